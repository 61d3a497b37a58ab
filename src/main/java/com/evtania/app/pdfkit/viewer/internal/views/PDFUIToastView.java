/*
 * Shows short messages in a TextView that fades in, stays for a fixed time and fades out. A
 * PDF_TOAST_INFO event either hides the view at once or calls displayMessage. displayMessage
 * cancels any pending hide and fades the text in over 200 ms; when that fade ends, a hide is
 * scheduled on a daemon Timer. The timer task posts back to the view to start the 500 ms fade-out,
 * after which hide sets the view to GONE and restores full alpha.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewToastEvent;

import java.util.Timer;
import java.util.TimerTask;

public class PDFUIToastView extends PDFUIView {

    private final TextView mInfoView;

    public PDFUIToastView(PDFUIEditor mPdfEditor, TextView infoView) {
        super(mPdfEditor);
        mInfoView = infoView;
        // A daemon timer thread does not keep the process alive by itself.
        timer = new Timer("UIToast", true);
    }

    @Override
    public View getView() {
        return mInfoView;
    }

    @Override
    public View findView(int id) {
        return null;
    }

    @Override
    public void show() {
        mInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mInfoView.setVisibility(View.GONE);
        // Alpha is restored so that a later show() starts fully opaque.
        mInfoView.setAlpha(1);
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent name, Parcelable parcelable) {
        if (PDFSDKInternalEvent.PDF_TOAST_INFO.equals(name)) {
            onPDFViewToastEvent((PDFViewToastEvent) parcelable);
        }
    }

    private void onPDFViewToastEvent(PDFViewToastEvent evt) {
        switch (evt.getType()) {
            case HIDE: {
                hide();
                break;
            }
            case SHOW: {
                displayMessage(evt.getMessage(), evt.getDuration());
                break;
            }
        }
    }

    private void displayMessage(final String msg, final PDFViewToastEvent.Duration duration) {
        // Cancelling first keeps an earlier message's pending hide from cutting this one short.
        cancelHideTask();
        mInfoView.setAlpha(0f);
        mInfoView.setText(msg);
        mInfoView.setVisibility(View.VISIBLE);
        mInfoView.animate().alpha(1f).setDuration(200).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleToHide(toDuration(duration));
            }
        }).start();
    }

    private long toDuration(PDFViewToastEvent.Duration duration) {
        // LONG gives 5000 ms; SHORT, any other value or null gives 2000 ms.
        return (duration != null && duration.equals(PDFViewToastEvent.Duration.LONG)) ? 5000 : 2000;
    }

    private Timer timer;
    /**
     * The one pending hide; replaced on each schedule and cancelled before a new message.
     */
    private TimerTask hideTask;

    private void cancelHideTask() {
        if (hideTask != null) {
            hideTask.cancel();
            // purge clears cancelled tasks out of the timer's queue.
            timer.purge();
        }
    }

    private void scheduleToHide(long millis) {
        cancelHideTask();
        hideTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the timer thread, so the fade-out is posted to the view's
                // thread.
                mInfoView.post(new Runnable() {
                    @Override
                    public void run() {
                        mInfoView.animate().setDuration(500).alpha(0f).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hide();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                hide();
                            }
                        }).start();
                    }
                });
            }
        };

        timer.schedule(hideTask, millis);
    }

}
