/*
 * Changes how ImageViews are tinted or greyed out. setTintList uses setImageTintList on Lollipop
 * and above and a wrapped DrawableCompat tint below it. clearTintList undoes either route and
 * reloads the image resource. disable and enable add or remove a zero-saturation colour filter.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.widget.ImageView;

public class ImageTintUtils {

    public static void setTintList(Context context, @ColorRes int color, ImageView... imageView) {

        for (ImageView v : imageView) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                v.setImageTintList(AppCompatResources.getColorStateList(context, color));
            } else {
                ColorStateList stateList = AppCompatResources.getColorStateList(context, color);
                // Below Lollipop the tint lives on the wrapped drawable, so the wrapped drawable
                // must be set back on the view.
                Drawable drawable = DrawableCompat.wrap(v.getDrawable());
                DrawableCompat.setTintList(drawable, stateList);
                v.setImageDrawable(drawable);
            }
        }
    }

    public static void clearTintList(final ImageView imageView, @DrawableRes final int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageView.setImageTintList(null);
        } else {
            imageView.setImageDrawable(null);
        }

        // The resource is set in a posted Runnable, after the tint or drawable has been cleared in
        // this pass, so the view loads a fresh untinted image. Before Lollipop this drops the
        // wrapped, tinted drawable.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(resId);
            }
        });
    }

    /**
     * 设置 Gray 滤色
     */
    public static void disable(ImageView... imageViews) {
        for (ImageView img : imageViews) {
            ColorMatrix cMatrix = new ColorMatrix();
            // Saturation 0 turns every colour into its grey equivalent.
            cMatrix.setSaturation(0);
            img.setColorFilter(new ColorMatrixColorFilter(cMatrix));
        }
    }

    /**
     * 禁用滤色
     */
    public static void enable(ImageView... imageViews) {
        for (ImageView img : imageViews) {
            img.setColorFilter(null);
            // Also resets the image alpha to fully opaque, 255.
            img.setImageAlpha(255); // API 16
        }
    }
}
