/*
 * A page number, a key and a byte payload held in final fields. Callback receives a batch of these
 * records as one array.
 */
package com.evtania.app.pdfkit.core.vm;

/**
 * 页面图片（印章）上附加的自定义数据
 */
public class CustomData {

    private final int page;
    private final String key;
    private final byte[] data;

    public CustomData(int page, String key, byte[] data) {
        this.page = page;
        this.key = key;
        this.data = data;
    }

    public int getPage() {
        return page;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show through.
     */
    public byte[] getData() {
        return data;
    }

    public interface Callback {
        void onResult(CustomData[] customData);
    }
}
