/*
 * Builds a color dialog from a fluent Builder. show creates a Picker that keeps the Builder itself
 * as its options, along with its own mutable type and color. buildContent rebuilds the whole view
 * for the current type, and every swatch tap or slider move goes through setColor, which stores
 * the color and repaints the preview. OK reports the last color together with the dialog id, and
 * every dismissal reports the id.
 */
package com.evtania.app.view.color;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 取色对话框。
 * <p>TYPE_PRESETS 显示一组预置颜色，TYPE_CUSTOM 用红、绿、蓝滑块调色；允许切换时对话框上多一个"自定义/预置"按钮。
 * 显示透明度滑块时可调整颜色的 alpha。点"确定"回调 onColorSelected，对话框关闭时回调 onDialogDismissed。
 */
public class ColorPickerDialog {

    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_PRESETS = 1;

    private static final int[] PRESETS = {
            0xFF000000, 0xFF444444, 0xFF888888, 0xFFFFFFFF,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7,
            0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4,
            0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722
    };

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Defaults are the preset grid, switching allowed, black, no alpha slider and no listener. The
     * setters only store values; nothing is checked.
     */
    public static final class Builder {
        private int dialogType = TYPE_PRESETS;
        private boolean allowPresets = true;
        private int dialogId;
        private int color = Color.BLACK;
        private boolean showAlphaSlider;
        private ColorPickerDialogListener listener;

        private Builder() {
        }

        /**
         * Any value other than TYPE_PRESETS gives the slider view, because buildContent only tests
         * for TYPE_PRESETS.
         */
        public Builder setDialogType(int dialogType) {
            this.dialogType = dialogType;
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            this.allowPresets = allowPresets;
            return this;
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            this.showAlphaSlider = showAlphaSlider;
            return this;
        }

        public Builder setDialogListener(ColorPickerDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the current settings, so one builder can be shown
         * more than once.
         */
        public void show(Activity activity) {
            new Picker(activity, this).show();
        }
    }

    private static final class Picker {
        private final Activity activity;
        /**
         * This is the builder itself, not a copy. The listener, dialog id and showAlphaSlider are
         * read when they are used, so changing the builder while the dialog is open changes what
         * happens.
         */
        private final Builder options;
        /**
         * Starts as the builder's type and is flipped by the neutral button.
         */
        private int type;
        private int color;
        private View preview;
        private LinearLayout content;

        Picker(Activity activity, Builder options) {
            this.activity = activity;
            this.options = options;
            this.type = options.dialogType;
            // Without an alpha slider the alpha is forced to opaque, e.g. 0x80112233 becomes
            // 0xFF112233, because the user would have no way to change it.
            this.color = options.showAlphaSlider ? options.color : (options.color | 0xFF000000);
        }

        void show() {
            content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = dp(16);
            content.setPadding(padding, padding, padding, 0);
            // The content layout must be filled before it is handed to setView; buildContent also
            // paints the preview.
            buildContent();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle("选择颜色")
                    .setView(content)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (options.listener != null) {
                                options.listener.onColorSelected(options.dialogId, color);
                            }
                        }
                    })
                    .setNegativeButton("取消", null);
            if (options.allowPresets) {
                // Registered with a null listener only so that the button exists; its click
                // handler is replaced once the dialog is shown.
                builder.setNeutralButton(type == TYPE_PRESETS ? "自定义" : "预置", null);
            }
            final AlertDialog dialog = builder.create();
            // Fires for every dismissal, including after OK, so a listener receives
            // onColorSelected and then onDialogDismissed with the same id.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (options.listener != null) {
                        options.listener.onDialogDismissed(options.dialogId);
                    }
                }
            });
            // getButton only returns the buttons once the dialog has been shown, so the neutral
            // handler must be set after this call.
            dialog.show();
            if (options.allowPresets) {
                // 切换预置与自定义时对话框不关闭
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The label always names the other type. The current color carries over
                        // into the rebuilt view.
                        type = type == TYPE_PRESETS ? TYPE_CUSTOM : TYPE_PRESETS;
                        ((TextView) v).setText(type == TYPE_PRESETS ? "自定义" : "预置");
                        buildContent();
                    }
                });
            }
        }

        private void buildContent() {
            // Rebuilding from scratch drops the old preview, grid and sliders. New sliders start
            // from the current color.
            content.removeAllViews();
            preview = new View(activity);
            content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(36)));
            if (type == TYPE_PRESETS) {
                GridLayout grid = new GridLayout(activity);
                // With four columns, the twenty presets fill five rows.
                grid.setColumnCount(4);
                for (final int preset : PRESETS) {
                    View swatch = new View(activity);
                    swatch.setBackground(swatchDrawable(preset));
                    // Labels the swatch with its eight hex digits, e.g. 0xFF112233 gives
                    // "#FF112233".
                    swatch.setContentDescription(String.format("#%08X", preset));
                    swatch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Keeps the current alpha and takes only the swatch's RGB: with color
                            // 0x80112233 and swatch 0xFF445566 the result is 0x80445566.
                            setColor((Color.alpha(color) << 24) | (preset & 0x00FFFFFF));
                        }
                    });
                    GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                    params.width = dp(48);
                    params.height = dp(48);
                    params.setMargins(dp(4), dp(4), dp(4), dp(4));
                    grid.addView(swatch, params);
                }
                content.addView(grid);
            } else {
                // The shift places each channel's byte: red in bits 16–23, green in 8–15, blue in
                // 0–7.
                addSlider("红", Color.red(color), 16);
                addSlider("绿", Color.green(color), 8);
                addSlider("蓝", Color.blue(color), 0);
            }
            if (options.showAlphaSlider) {
                // Alpha uses shift 24 and is added below either the grid or the RGB sliders.
                addSlider("透明度", Color.alpha(color), 24);
            }
            // Gives the new preview its background right away; without this call it would stay
            // blank until the first change.
            setColor(color);
        }

        private void addSlider(String label, int value, final int shift) {
            TextView title = new TextView(activity);
            title.setText(label);
            content.addView(title);
            SeekBar seekBar = new SeekBar(activity);
            seekBar.setMax(255);
            // The progress is set before the listener is attached, so the initial value does not
            // call setColor.
            seekBar.setProgress(value);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Clears only this channel's byte and inserts the new value. For example,
                    // color 0xFF112233 with red at 0xAA gives (0xFF112233 & 0xFF00FFFF) |
                    // 0x00AA0000 = 0xFFAA2233. Alpha works the same way: 0xFF << 24 wraps to a
                    // negative int, and the mask becomes 0x00FFFFFF.
                    setColor((color & ~(0xFF << shift)) | (progress << shift));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(seekBar);
        }

        /**
         * The single write path for color; the null check covers calls made before any preview
         * exists.
         */
        private void setColor(int newColor) {
            color = newColor;
            if (preview != null) {
                preview.setBackground(swatchDrawable(color));
            }
        }

        /**
         * Used for both the swatches and the preview. The 1 dp light gray border keeps white and
         * near-white fills visible against the dialog.
         */
        private GradientDrawable swatchDrawable(int fill) {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(fill);
            drawable.setStroke(dp(1), Color.LTGRAY);
            return drawable;
        }

        /**
         * Converts using the activity's own display metrics, rounded to the nearest pixel.
         */
        private int dp(int value) {
            return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    activity.getResources().getDisplayMetrics()));
        }
    }
}
