/*
 * Streams input through a DocumentDataProvider's decode or encode in chunks of up to 8 KB and
 * writes each result in order. The output stream is closed at the end; the input stays open.
 * Chunks are transformed one at a time, so the provider must handle arbitrary chunk boundaries.
 */
package com.evtania.app.utils;

import com.evtania.app.support.appcompat.DocumentDataProvider;

import java.io.InputStream;
import java.io.OutputStream;

public class DocumentDataProviderUtils {
    private static final int BUFFER_SIZE = 1024 * 8;

    public static void decode(DocumentDataProvider dataProvider,
                              InputStream inputStream,
                              OutputStream outputStream) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length = -1;
        while ((length = inputStream.read(buffer)) != -1) {
            // Copying to an array of exact length means the provider sees only the bytes read: a
            // final 300-byte read gives a 300-byte array, not 8192 bytes with a stale tail.
            byte[] raw = new byte[length];
            System.arraycopy(buffer, 0, raw, 0, length);
            byte[] decoded = dataProvider.decode(raw);
            outputStream.write(decoded, 0, decoded.length);
        }
        outputStream.close();
    }

    public static void encode(DocumentDataProvider dataProvider,
                              InputStream inputStream,
                              OutputStream outputStream) throws Exception {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length = -1;
        while ((length = inputStream.read(buffer)) != -1) {
            byte[] raw = new byte[length];
            System.arraycopy(buffer, 0, raw, 0, length);
            byte[] encoded = dataProvider.encode(raw);
            outputStream.write(encoded, 0, encoded.length);
        }
        outputStream.close();
    }
}
