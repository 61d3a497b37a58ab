/*
 * Wires the extra controls of the editor's navigation bar, which lives in a LinearLayout. The
 * account and close buttons send internal events synchronously when tapped. The bar specification
 * decides whether the close control sits at the start or at the end, and whether it shows as an
 * icon or as text. Incoming mode events enable or disable the expand button, and a user-defined
 * tab response shows or hides the whole layout. The expand state is kept as a current flag and a
 * previous flag, so callers can tell when it changed between updates.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtania.app.R;
import com.evtania.app.pdf.mod.NavigationBarSpecification;
import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewContentModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewFreeDrawModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewReadOnlyModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.mode.PDFViewStampModeEvent;
import com.evtania.app.pdfkit.viewer.internal.event.tab.PDFNavTabResponseUserDefined;

import java.util.concurrent.atomic.AtomicBoolean;

public class PDFUIAdditionalNavControllers extends PDFUIView {
    private final LinearLayout layout;
    private final NavigationBarSpecification specification;
    private View cLeft;
    private View cRight;

    /**
     * mNavExpandState holds the latest expand flag and mNavExpandOldState holds the value from
     * before the last updateExpandState call. Both start true, so stateChanged is false until an
     * update brings a different value.
     */
    private AtomicBoolean mNavExpandState = new AtomicBoolean(true);
    private AtomicBoolean mNavExpandOldState = new AtomicBoolean(true);

    public PDFUIAdditionalNavControllers(PDFUIEditor uiEditor,
                                         LinearLayout layout,
                                         NavigationBarSpecification specification) {
        super(uiEditor);
        this.layout = layout;

        // The specification is rebuilt from its two values, so this bar holds its own instance.
        // With no specification it falls back to START direction with icons instead of text. After
        // this block specification is never null.
        if (null != specification) {
            this.specification = new NavigationBarSpecification(specification.getButtonsDirection(),
                    specification.isPreferText());
        } else {
            this.specification = new NavigationBarSpecification(
                    NavigationBarSpecification.ButtonsDirection.START,
                    false);
        }

        // The left and right containers are looked up once and kept; the visibility setters
        // further down look them up again by id.
        cLeft = findView(getResource().id("editor_nav_additional_controllers_left"));
        cRight = findView(getResource().id("editor_nav_additional_controllers_right"));

        // The account and close icons are searched in the whole layout, while the right-side close
        // controls are searched only inside cRight. A lookup that returns null is skipped by
        // postEventOnClick. Three of the four controls send FILE_CLOSE.
        postEventOnClick(findAccountImageView(), PDFSDKInternalEvent.ACCOUNT_INFO);
        postEventOnClick(findCloseImageView(), PDFSDKInternalEvent.FILE_CLOSE);
        postEventOnClick(cRight.findViewById(R.id.nav_right_close_button), PDFSDKInternalEvent.FILE_CLOSE);
        postEventOnClick(cRight.findViewById(R.id.nav_right_close_button_text), PDFSDKInternalEvent.FILE_CLOSE);

        // Only END shows the right-side close control; START or any other direction shows the left
        // close button.
        if (this.specification.getButtonsDirection() == NavigationBarSpecification.ButtonsDirection.END) {
            showRightControllers();
        } else {
            showLeftControllers();
        }
    }

    /**
     * Left arrangement: the left close icon is visible and both right-side close controls are
     * GONE.
     */
    private void showLeftControllers() {
        cLeft.findViewById(R.id.nav_close_button)
                .setVisibility(View.VISIBLE);

        cRight.findViewById(R.id.nav_right_close_button)
                .setVisibility(View.GONE);
        cRight.findViewById(R.id.nav_right_close_button_text)
                .setVisibility(View.GONE);
    }

    /**
     * Hides the left close icon and makes exactly one right-side close control visible: the text
     * one when the specification prefers text, otherwise the icon.
     */
    private void showRightControllers() {
        cLeft.findViewById(R.id.nav_close_button)
                .setVisibility(View.GONE);

        if(null != specification && specification.isPreferText()) {
            cRight.findViewById(R.id.nav_right_close_button)
                    .setVisibility(View.GONE);
            cRight.findViewById(R.id.nav_right_close_button_text)
                    .setVisibility(View.VISIBLE);
        } else {
            cRight.findViewById(R.id.nav_right_close_button_text)
                    .setVisibility(View.GONE);
            cRight.findViewById(R.id.nav_right_close_button)
                    .setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each click sends the event with no arguments and this view's session id. Because
     * broadcastSync is used, the receivers run inside the click handler. A null view or event
     * registers no listener.
     */
    private void postEventOnClick(final View v, final PDFSDKInternalEvent event) {
        if (null != v && null != event)
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PDFInternalIntents.broadcastSync(getContext(),
                            event, null, getSessionId());
                }
            });
    }

    @Override
    public LinearLayout getView() {
        return layout;
    }

    @Override
    public View findView(int viewId) {
        return layout.findViewById(viewId);
    }

    @Override
    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        layout.setVisibility(View.GONE);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE. The container is found
     * again by id rather than through cLeft; the right-hand setter below works the same way.
     */
    public void setLeftControllerVisibility(int visibility) {
        findView(getResource().id("editor_nav_additional_controllers_left")).setVisibility(visibility);
    }

    public void setRightControllerVisibility(int visibility) {
        findView(getResource().id("editor_nav_additional_controllers_right")).setVisibility(visibility);
    }


    public ImageView findExpandNavImageView() {
        return layout.findViewById(getResource().id("nav_expand_button"));
    }

    public void enableExpandNavImageView() {
        ViewUtils.enableImageView(findExpandNavImageView(), R.drawable.ic_keyboard_arrow_up_white_24dp);
    }

    public void disableExpandNavImageView() {
        ViewUtils.disableImageView(getContext(), findExpandNavImageView());
    }

    public ImageView findAccountImageView() {
        return layout.findViewById(getResource().id("nav_account_button"));
    }

    public void enableAccountImageView() {
        ViewUtils.enableImageView(findAccountImageView(), R.drawable.ic_account_circle_white_36dp);
    }

    public void disableAccountImageView() {
        ViewUtils.disableImageView(getContext(), findAccountImageView());
    }

    public ImageView findCloseImageView() {
        return layout.findViewById(getResource().id("nav_close_button"));
    }

    public void enableCloseImageView() {
        ViewUtils.enableImageView(findCloseImageView(), R.drawable.ic_close_white_24dp);
    }

    public void disableCloseImageView() {
        ViewUtils.disableImageView(getContext(), findCloseImageView());
    }

    /**
     * Moves the current value into the old slot before storing the new one. For example, with
     * current true, updateExpandState(false) leaves old true and new false. stateChanged then
     * returns true until another update or clearNavExpandOldState.
     */
    public void updateExpandState(boolean expand) {
        mNavExpandOldState.set(mNavExpandState.get());
        mNavExpandState.set(expand);
    }

    public boolean stateChanged() {
        return mNavExpandOldState.get() != mNavExpandState.get();
    }

    public boolean isNavExpand() {
        return mNavExpandState.get();
    }

    /**
     * Marks the current state as seen, so stateChanged reads false until the next update that
     * brings a different value.
     */
    public void clearNavExpandOldState() {
        mNavExpandOldState.set(mNavExpandState.get());
    }


    /**
     * The parcelable is cast to the event class that matches the message type, so a payload of
     * another class throws ClassCastException. Message types not listed here are ignored.
     */
    @Override
    protected void handleInternalMessage(PDFSDKInternalEvent messageType, Parcelable parcelable) {
        switch (messageType) {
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
            case USER_DEFINED_NAV_RESPONSE:
                onPDFNavTabResponseUserDefined((PDFNavTabResponseUserDefined) parcelable);
                break;
        }
    }

    /**
     * Read and read-only modes enable the expand button, and content and free-draw modes disable
     * it. Each handler acts only for a non-null event that carries a view mode.
     */
    private void onPDFViewReadModeEvent(PDFViewReadModeEvent readModeEvent) {
        if (null != readModeEvent && null != readModeEvent.getViewMode()) {
            enableExpandNavImageView();
        }
    }

    private void onPDFViewReadOnlyModeEvent(PDFViewReadOnlyModeEvent readOnlyModeEvent) {
        if (null != readOnlyModeEvent && null != readOnlyModeEvent.getViewMode()) {
            enableExpandNavImageView();
        }
    }

    private void onPDFViewContentModeEvent(PDFViewContentModeEvent contentModeEvent) {
        if (null != contentModeEvent && null != contentModeEvent.getViewMode()) {
            disableExpandNavImageView();
        }
    }

    private void onPDFViewFreeDrawModeEvent(PDFViewFreeDrawModeEvent freeDrawModeEvent) {
        if (null != freeDrawModeEvent && null != freeDrawModeEvent.getViewMode()) {
            disableExpandNavImageView();
        }
    }

    /**
     * Entering stamp mode disables the expand button and exiting re-enables it. A null event or
     * type, or any other type, changes nothing.
     */
    private void onPDFViewStampModeEvent(PDFViewStampModeEvent stampModeEvent) {
        if (null != stampModeEvent && null != stampModeEvent.getType()) {
            switch (stampModeEvent.getType()) {
                case EXIT:
                    enableExpandNavImageView();
                    break;
                case ENTER:
                    disableExpandNavImageView();
                    break;
            }
        }
    }

    /**
     * Shows the bar when the response names a tab creator and hides it when that value is empty.
     * Unlike the mode handlers, this one needs a non-null response.
     */
    private void onPDFNavTabResponseUserDefined(PDFNavTabResponseUserDefined navTabResponseUserDefined) {
        if (!navTabResponseUserDefined.getTabCreator().isEmpty()) {
            show();
        } else {
            hide();
        }
    }
}
