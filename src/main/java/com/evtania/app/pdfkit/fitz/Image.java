/*
 * Wraps a native image handle kept as a raw long that subclasses can read.
 */
package com.evtania.app.pdfkit.fitz;

/**
 * 原生渲染库中的图片句柄（原生库不可得，句柄只作保存）
 */
public class Image {

    protected long pointer;

    protected Image(long pointer) {
        this.pointer = pointer;
    }
}
