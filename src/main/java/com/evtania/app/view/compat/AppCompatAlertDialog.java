/*
 * Builds and shows support-library alert dialogs: plain alerts, two-button confirmations, password
 * and text prompts, and a progress dialog. Button presses become Message objects whose what field
 * is OK, NEGATIVE or NEUTRAL. They are delivered to the caller's handler through dispatchMessage,
 * and then the listener dismisses the dialog. Input dialogs attach a Bundle built by an
 * OptionsGetter at click time, so the typed text is read when the button is pressed. Below
 * Lollipop, the alert methods put title and message into an inflated custom layout instead of
 * using the builder's own title and message.
 */
package com.evtania.app.view.compat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evtania.app.R;

/**
 * 对话框相关接口
 */

public class AppCompatAlertDialog {

    /**
     * True for API levels below 21; showAlert and showAlertWithOptions then take the
     * inflated-layout branch.
     */
    private static boolean versionTooLow(){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * These are the what codes of messages sent to the caller's handler; NEUTRAL is -1 so all
     * three stay distinct.
     */
    public static final int OK = 0;
    public static final int NEGATIVE = 1;
    public static final int NEUTRAL = -1;

    /**
     * Positive-button listener: sends OK with no data, then dismisses; with a null handler it only
     * dismisses.
     */
    private static DialogInterface.OnClickListener okListener(final Handler handler){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(handler != null){
                    // dispatchMessage runs handleMessage directly on the clicking thread instead
                    // of queueing, so the handler finishes before dismiss is called.
                    handler.dispatchMessage(Message.obtain(null, OK));
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * Supplies the Bundle attached to a message; it is called inside onClick, so it captures input
     * as it is at press time.
     */
    private interface OptionsGetter{
        Bundle getOptions();
    }
    /**
     * Same as okListener but sets message data from optionsGetter; the getter is not called when
     * handler is null.
     */
    private static DialogInterface.OnClickListener okListenerWithOptions(final Handler handler, final OptionsGetter optionsGetter){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(handler != null){
                    Message msg = Message.obtain(null, OK);
                    msg.setData(optionsGetter.getOptions());
                    handler.dispatchMessage(msg);
                }
                dialog.dismiss();
            }
        };
    }
    /**
     * Negative-button listener: sends NEGATIVE with no data, then dismisses.
     */
    private static DialogInterface.OnClickListener negativeListener(final Handler handler){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(handler != null){
                    handler.dispatchMessage(Message.obtain(null, NEGATIVE));
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * Sends NEUTRAL with no data, then dismisses.
     */
    private static DialogInterface.OnClickListener neutralListener(final Handler handler){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(handler != null){
                    handler.dispatchMessage(Message.obtain(null, NEUTRAL));
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * Sends NEUTRAL carrying the getter's Bundle, then dismisses.
     */
    private static DialogInterface.OnClickListener neutralListenerWithOptions(final Handler handler, final OptionsGetter optionsGetter){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(handler != null){
                    Message msg = Message.obtain(null, NEUTRAL);
                    msg.setData(optionsGetter.getOptions());
                    handler.dispatchMessage(msg);
                }
                dialog.dismiss();
            }
        };
    }

    /**
     * The dialog is not cancelable, so back press cannot close it and the only exit is the button
     * that sends OK; the returned dialog is already showing.
     */
    public static AlertDialog showAlert(Context context, String title, String message, String okTitle, final Handler handler) {

        AlertDialog dlg;
        if(versionTooLow()){
            // Title and message go into this layout's text views, because in this branch the
            // builder's title and message are never set.
            View dialogView = LayoutInflater.from(context).inflate(R.layout.rhmo_compat_dialog_view, null);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_title)).setText(title);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_message)).setText(message);

            dlg = new AlertDialog.Builder(context).
                setCancelable(false).
                setView(dialogView).
                setPositiveButton(  okTitle, okListener(handler)).
                create();
        } else {
            dlg = new AlertDialog.Builder(context).
                    setTitle(title).
                    setCancelable(false).
                    setMessage(message).
                    setPositiveButton(  okTitle,okListener(handler)).
                    create();
        }
        dlg.show();
        return dlg;
    }

    /**
     * Cancelable alert with no handler; the null listener still closes the dialog because
     * AlertDialog buttons dismiss on click by default.
     */
    public static AlertDialog showAlert(Context context, String title, String message) {

        AlertDialog dlg;
        if(versionTooLow()){
            View dialogView = LayoutInflater.from(context).inflate(R.layout.rhmo_compat_dialog_view, null);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_title)).setText(title);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_message)).setText(message);

            dlg = new AlertDialog.Builder(context).
                    setCancelable(true).
                    setView(dialogView).
                    setPositiveButton(  "确定",null).
                    create();;
        } else {
            dlg = new AlertDialog.Builder(context).
                    setTitle(title).
                    setCancelable(true).
                    setMessage(message).
                    setPositiveButton(  "确定",null).
                    create();
        }
        dlg.show();
        return dlg;
    }

    /**
     * Non-cancelable two-button dialog: positive sends OK, negative sends NEGATIVE, so a non-null
     * handler always hears which one closed it.
     */
    public static AlertDialog showAlertWithOptions(Context context, String title, String message, String okTitle, String negTitle, final Handler handler) {

        AlertDialog dlg;
        if(versionTooLow()){
            View dialogView = LayoutInflater.from(context).inflate(R.layout.rhmo_compat_dialog_view, null);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_title)).setText(title);
            ((TextView)dialogView.findViewById(R.id.rhmo_dialog_message)).setText(message);

            dlg = new AlertDialog.Builder(context).
                    setView(dialogView).
                    setCancelable(false).
                    setPositiveButton(okTitle, okListener(handler)).
                    setNegativeButton(negTitle,negativeListener(handler)).
                    create();
        } else {
            dlg = new AlertDialog.Builder(context).
                    setTitle(title).
                    setMessage(message).
                    setCancelable(false).
                    setPositiveButton(  okTitle,okListener(handler)).
                    setNegativeButton(negTitle,negativeListener(handler)).
                    create();
        }
        dlg.show();
        return dlg;
    }

    /**
     * 带有MID数据的受保护文档密码输入提示框
     * @param context
     * @param title
     * @param midName
     */
    public static void showPasswordAlert(Context context, String title, String midName, final Handler handler){
        // The EditText is held in a final local so the OK getter can read it later, at click time.
        View inputView = LayoutInflater.from(context).inflate(R.layout.rhmo_dialog_password_input, null);
        final EditText editText = (EditText)inputView.findViewById(R.id.rhmo_password_text);
        // Positive sends OK with "Password" set to the typed text; negative sends NEGATIVE with no
        // data; neutral, labelled midName, sends NEUTRAL with an empty "Password".
        AlertDialog dlg = new AlertDialog.Builder(context).setView(inputView).
                setCancelable(false).
                setTitle(title).
                setPositiveButton("确定", okListenerWithOptions(handler, new OptionsGetter() {
                    @Override
                    public Bundle getOptions() {
                        Bundle bundle = new Bundle();
                        // Read at click time, so the Bundle holds whatever was typed when OK was
                        // pressed, possibly an empty string.
                        bundle.putString("Password", editText.getText().toString());
                        return bundle;
                    }
                })).
                setNegativeButton("取消", negativeListener(handler)).
                setNeutralButton(midName, neutralListenerWithOptions(handler, new OptionsGetter() {
                    @Override
                    public Bundle getOptions() {
                        Bundle bundle = new Bundle();
                        // The neutral path still sets the key, so getString("Password") returns an
                        // empty string rather than null here.
                        bundle.putString("Password", "");
                        return bundle;
                    }
                })).
                create();
        dlg.show();
    }

    /**
     * Two-button variant: OK carries the typed "Password", cancel sends NEGATIVE with no data.
     */
    public static void showPasswordAlert(Context context, String title, final Handler handler){
        View inputView = LayoutInflater.from(context).inflate(R.layout.rhmo_dialog_password_input, null);
        final EditText editText = (EditText)inputView.findViewById(R.id.rhmo_password_text);
        AlertDialog dlg = new AlertDialog.Builder(context).setView(inputView).
                setCancelable(false).
                setTitle(title).
                setPositiveButton("确定", okListenerWithOptions(handler, new OptionsGetter() {
                    @Override
                    public Bundle getOptions() {
                        Bundle bundle = new Bundle();
                        bundle.putString("Password", editText.getText().toString());
                        return bundle;
                    }
                })).
                setNegativeButton("取消", negativeListener(handler)).
                create();
        dlg.show();
    }

    /**
     * Same flow as the password prompt, but with the text-input layout; the result is stored under
     * the key "TextValue".
     */
    public static void showTextInputDialog(Context context, String title, final Handler handler) {
        View inputView = LayoutInflater.from(context).inflate(R.layout.rhmo_dialog_text_input, null);
        final EditText editText = (EditText)inputView.findViewById(R.id.rhmo_text_input);
        AlertDialog dlg = new AlertDialog.Builder(context).setView(inputView).
                setCancelable(false).
                setTitle(title).
                setPositiveButton("确定", okListenerWithOptions(handler, new OptionsGetter() {
                    @Override
                    public Bundle getOptions() {
                        Bundle bundle = new Bundle();
                        bundle.putString("TextValue", editText.getText().toString());
                        return bundle;
                    }
                })).
                setNegativeButton("取消", negativeListener(handler)).
                create();
        dlg.show();
    }

    /**
     * Progress dialog with no buttons, styled with RHMOAppTheme_Dialog_Alert; the message always
     * goes into the inflated view and the title through the builder, regardless of API level.
     */
    public static AlertDialog showProgressDialog(Context context, String title, String message) {
        View dialogContentView = LayoutInflater.from(context).inflate(R.layout.rhmo_progress_dialog, null);
        ((TextView)dialogContentView.findViewById(R.id.rhmo_progress_message)).setText(message);
        AlertDialog dialog = new AlertDialog.
                Builder(context, R.style.RHMOAppTheme_Dialog_Alert)
                .setView(dialogContentView)
                .setCancelable(true)
                .setTitle(title)
                .create();
        // getWindow can be null. A context that is not an Activity has no activity window to
        // attach to, so the overlay type is used: TYPE_APPLICATION_OVERLAY from API 26 and
        // TYPE_SYSTEM_ALERT before that; both need the overlay permission.
        Window window = dialog.getWindow();
        if(window != null && !(context instanceof Activity)){
            window.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // Nothing here closes the dialog except back-press cancel, so the caller dismisses the
        // returned dialog when the work ends.
        dialog.show();
        return dialog;
    }
}
