/*
 * Provides a shared base for navigation-tab fragments. Each subclass supplies its layout resource
 * and title, and this class inflates the layout and keeps the instance across activity recreation.
 * A helper wires a nav button so that a click broadcasts an internal event with the session id,
 * provided the button is enabled, and then runs an optional callback.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.fragment.button.PDFNavTabButton;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;

public abstract class PlaceholderFragment extends AbstractFragment {

    @Override
    public String toString() {
        return "未命名";
    }

    @LayoutRes
    protected abstract int layout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment survives activity recreation with its fields intact, so state such
        // as a running task is carried over rather than rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is taken from the activity instead of the parameter, so getActivity() must
        // not be null here.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(layout(), container, false);
    }

    /**
     * Same as the four-argument form with no callback.
     */
    protected void setupNavTabButtonEvent(PDFNavTabButton button,
                                       final PDFSDKInternalEvent event,
                                       final Parcelable args) {
        setupNavTabButtonEvent(button, event, args, null);
    }

    protected void setupNavTabButtonEvent(PDFNavTabButton button,
                                       final PDFSDKInternalEvent event,
                                       final Parcelable args,
                                       final Runnable callback) {
        button.setActionListener(new PDFNavTabButton.ActionListenerAdapter() {
            @Override
            public void onButtonClicked(PDFNavTabButton button) {

                // Clicks on a disabled button do nothing; the callback runs only after a
                // synchronous broadcast, so it sees the event already delivered.
                if (!button.isDisabled()) {
                    PDFInternalIntents.broadcastSync(getContext(), event, args, getSessionId());
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
        });
    }

    /**
     * A no-op by default, which subclasses may override to refresh their buttons.
     */
    public void invalidateActionViews(){

    }

    /**
     * Each tab returns its own label here.
     */
    public abstract String getTitle();
}
