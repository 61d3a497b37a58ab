/*
 * Requests are processed one at a time in the order given. Each one yields exactly one progress
 * item: a page count, a decoded page, or a failure wrapping whatever was thrown.
 */
package com.evtania.app.graphics.viewer;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

import java.io.FileNotFoundException;

/**
 * 在后台解码 TIFF：PAGE_SIZE 请求报告页数，PAGE_IMAGE 请求报告按期望大小缩小后的一页图像。
 * 结果与错误都以进度（onProgressUpdate）交出，每个请求一条。
 */
public class TiffDecoderTask extends AsyncTask<TiffDecodeParams, TiffDecodeProgress, Void> {

    @Override
    protected Void doInBackground(TiffDecodeParams... params) {
        for (TiffDecodeParams param : params) {
            // Cancellation is checked only between requests; a decode that is already running
            // completes.
            if (isCancelled()) {
                break;
            }
            try {
                publishProgress(decode(param));
            } catch (Throwable e) {
                publishProgress(TiffDecodeProgress.failed(e));
            }
        }
        return null;
    }

    private TiffDecodeProgress decode(TiffDecodeParams param) throws FileNotFoundException {
        TiffBitmapFactory.Options options = new TiffBitmapFactory.Options();
        if (param.getDecodeType() == TifDecodeType.PAGE_SIZE) {
            if (!param.checkParamsForSize()) {
                throw new FileNotFoundException(String.valueOf(param.getFile()));
            }
            // A bounds-only decode reads the file header without pixel data and fills
            // outDirectoryCount.
            options.inJustDecodeBounds = true;
            TiffBitmapFactory.decodeFile(param.getFile(), options);
            return new TiffDecodeProgress(options.outDirectoryCount);
        }
        if (!param.checkParamsForIndex()) {
            throw new FileNotFoundException(String.valueOf(param.getFile()));
        }
        options.inDirectoryNumber = param.getDecodeIndex();
        Bitmap bitmap = TiffBitmapFactory.decodeFile(param.getFile(), options);
        if (bitmap != null) {
            // The smaller ratio keeps the aspect ratio. For example, a 4000×3000 page with a
            // preferred size of 1000×1000 gives min(0.25, 0.333) = 0.25, which produces a 1000×750
            // bitmap. A ratio of 1 or more leaves the page as decoded, so pages are never
            // enlarged.
            float scale = Math.min((float) param.getPreferredWidth() / bitmap.getWidth(),
                    (float) param.getPreferredHeight() / bitmap.getHeight());
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                        Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap can return its input, which must not be recycled.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }
        // A null bitmap from a failed decode is passed on unchanged inside DecodedTiffImage.
        return new TiffDecodeProgress(new DecodedTiffImage(param.getDecodeIndex(), bitmap));
    }
}
