/*
 * Decodes regions of an image. init takes a Context and a Uri and returns a Point, and
 * decodeRegion turns a Rect and a sample size into a Bitmap.
 */
package com.evtania.app.graphics.subsampe.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.support.annotation.NonNull;

public interface ImageRegionDecoder {
    @NonNull
    Point init(Context context, @NonNull Uri uri) throws Exception;

    @NonNull
    Bitmap decodeRegion(@NonNull Rect sRect, int sampleSize);

    boolean isReady();

    void recycle();
}
