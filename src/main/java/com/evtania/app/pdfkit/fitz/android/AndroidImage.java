/*
 * Builds an Image from an Android Bitmap: the superclass gets a zero handle, then a native call
 * supplies the real one.
 */
package com.evtania.app.pdfkit.fitz.android;

import android.graphics.Bitmap;

import com.evtania.app.pdfkit.fitz.Image;

public final class AndroidImage extends Image {

    public AndroidImage(Bitmap bitmap, AndroidImage image) {
        super(0);
        this.pointer = newAndroidImageFromBitmap(bitmap, image.pointer);
    }

    private native long newAndroidImageFromBitmap(Bitmap bitmap, long pointer);

}
