/*
 * Holds a page index together with its decoded Bitmap; both fields are final and are set once in
 * the constructor.
 */
package com.evtania.app.graphics.viewer;

import android.graphics.Bitmap;

public class DecodedTiffImage {
    final private int index;
    final private Bitmap image;

    public DecodedTiffImage(int index, Bitmap image) {
        this.index = index;
        this.image = image;
    }

    public int getIndex() {
        return index;
    }

    public Bitmap getImage() {
        return image;
    }
}
