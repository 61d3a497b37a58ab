/*
 * Adds no behaviour to SubsamplingScaleImageView; its two constructors pass straight through, so
 * the view can be created in code or inflated from a layout.
 */
package com.evtania.app.graphics.viewer;

import android.content.Context;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * 图像编辑界面中显示图片的视图
 */
public class DrawableSubsamplingImageView extends SubsamplingScaleImageView {

    public DrawableSubsamplingImageView(Context context) {
        super(context);
    }

    public DrawableSubsamplingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
