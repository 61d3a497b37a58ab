/*
 * Small UI helpers: dp-to-pixel conversion using the system display metrics, release of navigation
 * buttons that skips nulls, and a modal password prompt. The prompt reports its outcome only
 * through the ResultCallback, either as callback with a non-empty password or as error on cancel.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.support.callback.ResultCallback;

/**
 * 界面辅助方法
 */
public final class UIHelper {

    private UIHelper() {
    }

    public static int convertDpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp is 7.5 and becomes 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * 释放导航按钮，null 跳过
     */
    public static void destroyNavButtons(PDFNavTabButton... buttons) {
        if (buttons == null) {
            return;
        }
        for (PDFNavTabButton button : buttons) {
            if (button != null) {
                button.destroy();
            }
        }
    }

    /**
     * 弹出密码输入框。输入为空时重新要求输入；取消时以错误回调。
     */
    public static void inputPasswordWithRetry(final Context context, final ResultCallback<String> callback) {
        // Only the context may be null here; the callback is still used to report the error.
        if (context == null) {
            callback.error(new IllegalStateException("invalid context!"));
            return;
        }
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input.setHint("请输入文档密码");
        // Not cancelable, so the back key and outside taps do nothing. The dialog ends only
        // through one of its two buttons.
        new AlertDialog.Builder(context)
                .setTitle("文档已加密")
                .setView(input)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is not trimmed, so a password made only of spaces is passed on;
                        // only length 0 triggers the retry.
                        String password = input.getText().toString();
                        if (password.length() == 0) {
                            // The current dialog closes after the click and a new dialog with an
                            // empty field appears. This repeats until a non-empty password is
                            // entered or the user cancels.
                            inputPasswordWithRetry(context, callback);
                        } else {
                            callback.callback(password);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.error(new IllegalArgumentException("用户取消了密码输入"));
                    }
                })
                .show();
    }
}
