/*
 * Four plain constants whose ordinals follow the order READ, READ_ONLY, CONTENT, FREE_DRAW.
 */
package com.evtania.app.vm;

/**
 * 文档视图模式
 */
public enum ViewMode {
    READ,
    READ_ONLY,
    CONTENT,
    FREE_DRAW
}
