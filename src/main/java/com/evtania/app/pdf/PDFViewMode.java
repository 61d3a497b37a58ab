package com.evtania.app.pdf;

/**
 * PDF 打开模式：阅读、书写（可批注）、正文（内容编辑）
 */
public enum PDFViewMode {
    READ,
    WRITE,
    CONTENT
}
