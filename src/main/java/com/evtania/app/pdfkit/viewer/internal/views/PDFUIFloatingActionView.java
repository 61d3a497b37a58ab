/*
 * Controls a draggable floating action button in the PDF editor. A tap is passed to the hosting
 * editor activity, and internal mode and thumbnail events fade the button in or out. Show and hide
 * run a fade animation and change visibility only when it ends. An in-progress flag makes any show
 * or hide call during a fade do nothing. Editor settings can keep the button hidden, since show
 * returns early when isHideActionButton is set.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.os.Parcelable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evtania.app.R;
import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFFloatingActionViewClickedEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadOnlyModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.thumbnails.PDFPageThumbnailsViewEvent;
import com.evtania.app.pdfkit.viewer.internal.views.fab.DraggableFloatingActionButton;
import com.evtania.app.view.compat.AnimationListenerAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

public class PDFUIFloatingActionView extends PDFUIView {
    private final PDFUIEditor mPDFUIEditor;
    private final DraggableFloatingActionButton mFloatingActionButton;
    /**
     * True from the start of a fade until its end callback; it stops fades from overlapping.
     */
    private final AtomicBoolean mInAnimation = new AtomicBoolean(false);

    public PDFUIFloatingActionView(
            PDFUIEditor pdfUIEditor,
            DraggableFloatingActionButton floatingActionButton) {
        super(pdfUIEditor);
        mPDFUIEditor = pdfUIEditor;
        mFloatingActionButton = floatingActionButton;
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFloatActionButtonClicked();
            }
        });
    }

    public DraggableFloatingActionButton getFloatingActionButton() {
        return mFloatingActionButton;
    }

    /**
     * Casts the editor's activity to PDFEditorMainActivity, so the host must be that activity or a
     * subclass. The event carries no payload.
     */
    public void onFloatActionButtonClicked() {
        ((PDFEditorMainActivity) mPDFUIEditor.getActivity())
                .onPDFFloatingActionViewClicked(new PDFFloatingActionViewClickedEvent(null));
    }

    /**
     * Returns null for every id.
     */
    @Override
    public View findView(int viewId) {
        return null;
    }

    public void invalidatePosition() {
    }

    /**
     * Thumbnail, stamp and mode events change the button's visibility, and other types are
     * ignored. The payload is cast to the class that matches the type.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent messageType, Parcelable parcelable) {
        switch (messageType) {
            case PAGE_THUMBNAILS_VISIBLE_CHANGED:
                onPDFPageThumbnailsViewEvent((PDFPageThumbnailsViewEvent) parcelable);
                break;
            case SET_READ_MODE:
                onPDFViewReadModeEvent((PDFViewReadModeEvent) parcelable);
                break;
            case SET_READ_ONLY_MODE:
                onPDFViewReadOnlyModeEvent((PDFViewReadOnlyModeEvent) parcelable);
                break;
            case SET_CONTENT_MODE:
                onPDFViewContentModeEvent((PDFViewContentModeEvent) parcelable);
                break;
            case SET_FREE_DRAW_MODE:
                onPDFViewFreeDrawModeEvent((PDFViewFreeDrawModeEvent) parcelable);
                break;
            case SET_STAMP_MODE:
                onPDFViewStampModeEvent((PDFViewStampModeEvent) parcelable);
                break;
        }
    }

    @Override
    public View getView() {
        return mFloatingActionButton;
    }

    @Override
    public void show() {
        // A call made during a running fade is dropped, not queued. For example, a hide that
        // arrives during a fade-in is lost and the button ends up visible.
        if (mInAnimation.get()) {
            return;
        }

        if (null != mPDFUIEditor && mPDFUIEditor.getSettings().isHideActionButton()) {
            return;
        }

        // The view keeps its old visibility while the fade-in runs and becomes VISIBLE only in
        // onAnimationEnd.
        if (mFloatingActionButton.getVisibility() != View.VISIBLE) {
            mInAnimation.set(true);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rhmo_fade_in);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mFloatingActionButton.setVisibility(View.VISIBLE);
                    mInAnimation.set(false);
                }
            });
            mFloatingActionButton.startAnimation(animation);
        }
    }

    @Override
    public void hide() {
        if (mInAnimation.get()) {
            return;
        }

        // A button that is already GONE or INVISIBLE is left alone. A visible one fades out and is
        // set to GONE when the fade ends.
        if (mFloatingActionButton.getVisibility() == View.VISIBLE) {
            mInAnimation.set(true);

            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rhmo_fade_out);
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mInAnimation.set(false);
                    mFloatingActionButton.setVisibility(View.GONE);
                }
            });

            mFloatingActionButton.startAnimation(animation);
        }
    }

    /**
     * Decides from the current visibility. During a fade-in the button still counts as not
     * visible, so show is called, and show then returns at the in-animation check.
     */
    public void toggleVisibility() {
        if (mFloatingActionButton.getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Entering stamp mode hides the button and exiting shows it. Both the event and its type must
     * be non-null.
     */
    public void onPDFViewStampModeEvent(PDFViewStampModeEvent event) {
        switch (event.getType()) {
            case ENTER:
                hide();
                break;
            case EXIT:
                show();
                break;
        }
    }

    /**
     * Free-draw and content modes hide the button whatever the payload holds.
     */
    public void onPDFViewFreeDrawModeEvent(PDFViewFreeDrawModeEvent event) {
        hide();
    }

    public void onPDFViewContentModeEvent(PDFViewContentModeEvent event) {
        hide();
    }

    /**
     * Read and read-only modes show the button, subject to the hide setting and to any fade that
     * is running.
     */
    public void onPDFViewReadModeEvent(PDFViewReadModeEvent readModeEvent) {
        show();
    }

    public void onPDFViewReadOnlyModeEvent(PDFViewReadOnlyModeEvent readOnlyModeEvent) {
        show();
    }

    /**
     * The button does the opposite of the thumbnails panel: it shows when the thumbnails hide and
     * hides when they show.
     */
    public void onPDFPageThumbnailsViewEvent(PDFPageThumbnailsViewEvent pdfPageThumbnailsViewEvent) {
        switch (pdfPageThumbnailsViewEvent.getType()) {
            case HIDE:
                show();
                break;
            case SHOW:
                hide();
                break;
        }
    }
}
