/*
 * Decodes the image at a Uri into a whole Bitmap, using the given Context.
 */
package com.evtania.app.graphics.subsampe.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;

public interface ImageDecoder {
    @NonNull
    Bitmap decode(Context context, @NonNull Uri uri) throws Exception;
}
