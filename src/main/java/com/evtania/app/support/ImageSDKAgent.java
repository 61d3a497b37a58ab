/*
 * Declares three ways to open an image document, two local and one server; the server method takes
 * path before file name.
 */
package com.evtania.app.support;

public interface ImageSDKAgent {
    void openLocalImageDocument(String fileName, String path, Params.ImageFileType imageFileType);

    void openLocalImageDocument(Params params, Params.ImageFileType imageFileType);

    void openServerImageDocument(String path, String fileName, Params.ImageFileType imageFileType);
}
