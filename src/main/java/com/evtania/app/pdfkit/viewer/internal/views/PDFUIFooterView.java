/*
 * Drives the PDF viewer's footer: a seek bar for jumping between pages, a status label that fades
 * out shortly after each message, and a label whose popup menu switches page scrolling between
 * horizontal and vertical. Incoming events reach it through handleInternalMessage.
 * PAGE_INDEX_CHANGED moves the seek bar, and PDF_STATUS_CHANGED sets the status label. Releasing
 * the seek bar at a new position broadcasts PAGE_INDEX_JUMPED with the seek bar's progress. The
 * seek bar is zero-based while incoming page indexes are one-based. A daemon Timer created in the
 * constructor and cancelled in destroy() schedules the status-clearing task.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Parcelable;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evtania.app.R;
import com.evtania.app.pdfkit.core.ReaderView;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewOrientationChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexChanged;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewPageIndexJumped;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewStatusChanged;
import com.evtania.app.vm.PageOrientation;

import java.util.Timer;
import java.util.TimerTask;

public class PDFUIFooterView extends PDFUIView {
    private LinearLayout layout;
    private SeekBar indexSeekBar;
    private TextView pageStatusLabel;
    private TextView orientationLabel;
    private PopupMenu mPopupMenu;

    private Timer timer;
    /**
     * Holds only the latest pending clear, so a newer status can cancel it.
     */
    private TimerTask cleanStatusInfoTask;

    public PDFUIFooterView(PDFUIEditor editor, LinearLayout layout) {
        super(editor);

        this.layout = layout;

        orientationLabel = (TextView) findView(getResource().id("page_orientation_label"));
        pageStatusLabel = (TextView) findView(getResource().id("page_status_label"));
        indexSeekBar = (SeekBar) findView(getResource().id("rhmo_index_seekbar"));
        indexSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Progress when the touch began. A jump is broadcast only when the release position
            // differs, so a tap that leaves the thumb in place sends nothing.
            private int mLast = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mLast = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mLast != seekBar.getProgress()) {
                    mLast = seekBar.getProgress();
                    PDFUIFooterView.this.broadcastEvent(PDFSDKInternalEvent.PAGE_INDEX_JUMPED, new PDFViewPageIndexJumped(mLast));
                }
            }

        });

        mPopupMenu = new PopupMenu(getContext(), orientationLabel);
        mPopupMenu.inflate(R.menu.rhmo_pdf_page_orientation);
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The static flag is true only for the horizontal item, and any other item means
                // vertical. This only relabels this view; nothing is broadcast from here.
                ReaderView.HORIZONTAL_SCROLLING = (item.getItemId() == R.id.rhmo_page_horizontal);

                PDFViewOrientationChanged orientationChanged = (ReaderView.HORIZONTAL_SCROLLING
                        ? PDFViewOrientationChanged.horizontal()
                        : PDFViewOrientationChanged.vertical());
                onPDFViewOrientationChanged(orientationChanged);

                return true;
            }
        });
        orientationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupMenu.show();
            }
        });
        
        // Daemon thread, so it does not keep the process alive.
        timer = new Timer("PageStatus", true);
    }

    public void init(int index, int total, PageOrientation orientation) {
        orientationLabel.setText(orientation.getOrientationInfo());
        // Fewer than four pages hides the bar, and INVISIBLE keeps its layout space. With index 3
        // of total 10, max becomes 9 and progress becomes 2.
        if (total < 4) {
            indexSeekBar.setVisibility(View.INVISIBLE);
        } else {
            indexSeekBar.setVisibility(View.VISIBLE);
            indexSeekBar.setMax(total - 1);
            indexSeekBar.setProgress(index - 1);
        }
    }

    @Override
    public View getView() {
        return layout;
    }

    @Override
    public View findView(int id) {
        return this.layout.findViewById(id);
    }

    @Override
    public void hide() {
    }

    @Override
    public void show() {
    }

    @Override
    public void destroy() {
        // Cancelling the timer drops any scheduled clear; the task reference is also released
        // before the parent teardown.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }

        if (null != cleanStatusInfoTask) {
            cleanStatusInfoTask.cancel();
            cleanStatusInfoTask = null;
        }
        super.destroy();
    }

    private void onPDFViewOrientationChanged(PDFViewOrientationChanged orientationChanged) {
        // A null event or orientation blanks the label.
        if (null != orientationChanged && null != orientationChanged.getOrientation()) {
            orientationLabel.setText(orientationChanged.getOrientation().getOrientationInfo());
        } else {
            orientationLabel.setText("");
        }
    }

    private void onPDFViewPageIndexChanged(PDFViewPageIndexChanged viewPageIndexChanged) {
        // Events with a non-positive total or index are ignored. The bar is only rewritten when it
        // is out of step; for example, index 5 with progress already at 4 changes nothing.
        // Programmatic progress changes do not call onStopTrackingTouch, so no jump is broadcast
        // back.
        if (null != viewPageIndexChanged && viewPageIndexChanged.getTotal() > 0 && viewPageIndexChanged.getIndex() > 0) {
            if (viewPageIndexChanged.getIndex() - 1 != indexSeekBar.getProgress()) {
                indexSeekBar.setMax(viewPageIndexChanged.getTotal() - 1);
                indexSeekBar.setProgress(viewPageIndexChanged.getIndex() - 1);
            }
        }
    }

    private void onPDFViewStatusChanged(PDFViewStatusChanged viewStatusChanged) {
        if (null != viewStatusChanged && null != viewStatusChanged.getStatusInfo()) {
            pageStatusLabel.setText(viewStatusChanged.getStatusInfo());
        } else {
            pageStatusLabel.setText("");
        }

        // Every status event, including an empty one, restarts the clear countdown.
        scheduleStatusInfoCleanTask();
    }

    private void scheduleStatusInfoCleanTask() {
        // Cancels the earlier clear and purges it from the timer queue, so the newest status
        // always gets the full delay.
        if (null != cleanStatusInfoTask) {
            cleanStatusInfoTask.cancel();
            timer.purge();
        }

        cleanStatusInfoTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer thread, so the fade is posted to the label's UI
                // thread.
                PDFUIFooterView.this.pageStatusLabel.post(new Runnable() {
                    @Override
                    public void run() {
                        PDFUIFooterView.this.pageStatusLabel.animate()
                                .setDuration(500)
                                .alpha(0)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        cleanStatusLabel();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                        cleanStatusLabel();
                                    }

                                    // Restores alpha to 1 so the next status shows at full
                                    // opacity. It also runs on cancel, so an interrupted fade does
                                    // not leave the label transparent.
                                    private void cleanStatusLabel() {
                                        PDFUIFooterView.this.pageStatusLabel.setText("");
                                        PDFUIFooterView.this.pageStatusLabel.setAlpha(1f);
                                    }
                                }).start();
                    }
                });
            }
        };

        // Fires 2000 ms after the latest status; with the 500 ms fade, the text is gone about 2.5
        // s after it appeared.
        timer.schedule(cleanStatusInfoTask, 2000);
    }

    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent sdkInternalEvent, Parcelable parcelable) {
        // The parcelable is cast to the type paired with each event, so a sender must match them.
        // Other events are ignored.
        switch (sdkInternalEvent) {
            case PDF_STATUS_CHANGED:
                onPDFViewStatusChanged((PDFViewStatusChanged) parcelable);
                break;
            case PAGE_INDEX_CHANGED:
                onPDFViewPageIndexChanged((PDFViewPageIndexChanged) parcelable);
                break;
            default:
                break;
        }
    }
}
