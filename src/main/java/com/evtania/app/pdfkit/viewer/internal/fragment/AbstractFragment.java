/*
 * Base fragment that sends and receives internal viewer events over LocalBroadcastManager, scoped
 * to one editor session. Outgoing events go through PDFInternalIntents.broadcastSync together with
 * the session id of the hosting PDFEditorMainActivity. Broadcasts on the "event.pdfsdk.internal"
 * action are received between onAttach and onDetach. handleMessage unpacks each one and passes it
 * to the subclass's handleInternalMessage only when its session id matches this fragment's.
 */
package com.evtania.app.pdfkit.viewer.internal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.evtania.app.pdfkit.viewer.PDFEditorMainActivity;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewStatusChanged;
import com.evtania.app.pdfkit.viewer.internal.views.PDFInternalIntents;
import com.evtania.app.support.appcompat.SerializableSessionId;

public abstract class AbstractFragment extends Fragment {

    /**
     * Returns null when the host is not a PDFEditorMainActivity or there is no host, because
     * instanceof is false for null. In that case handleMessage drops every event, since under the
     * equals contract a received id never equals null.
     */
    SerializableSessionId getSessionId() {
        if (getActivity() instanceof PDFEditorMainActivity) {
            return ((PDFEditorMainActivity) getActivity()).getSessionId();
        } else {
            return null;
        }
    }

    /**
     * Convenient method for internal broadcast
     */
    public void broadcastEvent(final PDFSDKInternalEvent eventName, final Parcelable args) {
        // The event is sent under this fragment's session id, so only fragments of the same
        // session pass it on to handleInternalMessage.
        PDFInternalIntents.broadcastSync(getActivity(), eventName, args, getSessionId());
    }

    /**
     * Status changed
     */
    public void statusChanged(String statusText) {
        // Wraps the text in a PDFViewStatusChanged and sends it as PDF_STATUS_CHANGED through the
        // same session-scoped path as broadcastEvent.
        PDFInternalIntents.broadcastSync(getActivity(), PDFSDKInternalEvent.PDF_STATUS_CHANGED,
                new PDFViewStatusChanged(statusText), getSessionId());
    }

    private BroadcastReceiver mMessageReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new receiver is created on each attach and kept in mMessageReceiver, so that onDetach
        // unregisters the same instance it registered.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleMessage(intent);
            }
        };
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter("event.pdfsdk.internal"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering the instance stored at attach stops handleMessage from running for this
        // fragment after it is detached.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    private void handleMessage(Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            SerializableSessionId sessionId = data.getParcelable("SessionId");
            String eventType = data.getString("EventType");
            Parcelable args = data.getParcelable("EventArgs");
            // valueOf throws for an EventType name that is not a constant and for a missing one.
            // This happens before the session check, so a malformed broadcast fails here whichever
            // session it targets.
            PDFSDKInternalEvent event = PDFSDKInternalEvent.valueOf(eventType);
            boolean msgSentToMe = sessionId != null && sessionId.equals(getSessionId());
            if (msgSentToMe) {
                handleInternalMessage(event, args);
            }
        }
    }

    /**
     * Handles an internal {@link PDFSDKInternalEvent} sent to this fragment's session
     */
    abstract protected void handleInternalMessage(PDFSDKInternalEvent event, Parcelable args);

}
