/*
 * Selects which branch TiffDecoderTask.decode takes for each request.
 */
package com.evtania.app.graphics.viewer;

/**
 * TIFF 解码请求的类型：只取页数，或解码一页图像
 */
public enum TifDecodeType {
    PAGE_SIZE,
    PAGE_IMAGE
}
