/*
 * Static helpers that switch navigation tab buttons and image views between usable and unusable
 * states, skipping null arguments so callers can pass views that may be absent.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.utils.ImageTintUtils;

public class ViewUtils {
    public static void disableNavTabButtons(PDFNavTabButton... tabButtons) {
        for (PDFNavTabButton tabButton : tabButtons) {
            disableNavTabButton(tabButton);
        }
    }

    public static void disableNavTabButton(PDFNavTabButton tabButton) {
        if (tabButton != null) {
            tabButton.setEnable(false);
        }
    }

    public static void enableNavTabButtons(PDFNavTabButton... tabButtons) {
        for (PDFNavTabButton tabButton : tabButtons) {
            enableNavTabButton(tabButton);
        }
    }

    public static void enableNavTabButton(PDFNavTabButton tabButton) {
        if (tabButton != null) {
            tabButton.setEnable(true);
        }
    }

    public static void disableImageViews(Context context, ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            disableImageView(context, imageView);
        }
    }

    /**
     * Besides turning off click and focus, tints the image with the shared disabled color so the
     * state can be seen.
     */
    public static void disableImageView(Context context, ImageView imageView) {
        if (imageView != null) {
            imageView.setClickable(false);
            imageView.setFocusable(false);
            ImageTintUtils.setTintList(context, R.color.rhmo_btn_disabled, imageView);
        }
    }

    /**
     * Reverses disableImageView: restores click and focus, clears the tint through ImageTintUtils
     * with the given color, and on API 21 and later also removes the image tint list and mode set
     * on the view.
     */
    public static void enableImageView(ImageView imageView, int color) {
        if (imageView != null) {
            imageView.setClickable(true);
            imageView.setFocusable(true);
            ImageTintUtils.clearTintList(imageView, color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                imageView.setImageTintList(null);
                imageView.setImageTintMode(null);
            }
        }
    }
}
