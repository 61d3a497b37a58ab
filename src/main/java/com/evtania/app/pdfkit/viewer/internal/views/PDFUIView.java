/*
 * Base for the viewer's UI pieces that belong to one editor and talk to each other through local
 * broadcasts. The constructor uses the editor's activity for resources and a weakly held context,
 * then registers a receiver for the "event.pdfsdk.internal" action. Each received intent is
 * unpacked and passed to the subclass's handleInternalMessage only when its session id matches the
 * editor's. Outgoing events from broadcastEvent and statusChanged carry the same session id, so
 * views of other editors ignore them. destroy must be called when the view is dropped, because
 * only there is the receiver unregistered.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.evtania.app.pdfkit.viewer.internal.PDFUIEditor;
import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.pdfkit.viewer.internal.event.PDFViewStatusChanged;
import com.evtania.app.res.AppCompatResource;
import com.evtania.app.res.AppCompatResourceImpl;
import com.evtania.app.support.appcompat.SerializableSessionId;

import java.lang.ref.WeakReference;

public abstract class PDFUIView extends Handler {
    protected static final String TAG = "ExampleSoft";

    private PDFUIEditor editor;
    /**
     * Held weakly so this view does not keep the activity alive; getContext returns null once it
     * is cleared or collected.
     */
    private WeakReference<android.content.Context> contextWeakReference;
    private final AppCompatResource resource;


    private BroadcastReceiver mMessageReceiver;

    public PDFUIView(PDFUIEditor editor) {
        this.editor = editor;
        resource = new AppCompatResourceImpl(editor.getActivity().getResources(), this.editor.getActivity().getPackageName());
        contextWeakReference = new WeakReference<>(this.editor.getActivity());

        // Forwards each intent of the registered action to handleMessage below.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                handleMessage(intent);
            }
        };

        LocalBroadcastManager.getInstance(editor.getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("event.pdfsdk.internal"));
    }

    /**
     * Reads SessionId, EventType and EventArgs from the extras; an intent with no extras is
     * ignored.
     */
    private void handleMessage(Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            final SerializableSessionId sessionId = extras.getParcelable("SessionId");
            final String eventType = extras.getString("EventType");
            final Parcelable eventArgs = extras.getParcelable("EventArgs");

            final PDFSDKInternalEvent event = PDFSDKInternalEvent.valueOf(eventType);

            // A missing session id counts as not addressed to this view, so broadcasts of other
            // editors or without a session never reach the subclass.
            final boolean target = sessionId != null && sessionId.equals(editor.getSessionId());

            if (target) {
                handleInternalMessage(event, eventArgs);
            }
        }
    }

    public void broadcastEvent(PDFSDKInternalEvent event, Parcelable parcelable) {
        PDFInternalIntents.broadcastSync(editor.getActivity(), event, parcelable, getSessionId());
    }

    /**
     * Wraps the status text in a PDFViewStatusChanged and sends it as a PDF_STATUS_CHANGED event
     * for this session.
     */
    public void statusChanged(String status) {
        PDFInternalIntents.broadcastSync(editor.getActivity(), PDFSDKInternalEvent.PDF_STATUS_CHANGED, new PDFViewStatusChanged(status), getSessionId());
    }

    protected PDFUIEditor getEditor() {
        return editor;
    }

    protected SerializableSessionId getSessionId() {
        return editor.getSessionId();
    }

    /**
     * Called by handleMessage only for events of this editor's session; the arguments may be null
     * if the sender put none.
     */
    protected abstract void handleInternalMessage(PDFSDKInternalEvent event, Parcelable parcelable);


    public abstract View getView();

    /**
     * The receiver stays registered until this runs; after it, getContext returns null.
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(editor.getActivity()).unregisterReceiver(mMessageReceiver);
        if (contextWeakReference != null) {
            contextWeakReference.clear();
        }
    }

    protected android.content.Context getContext() {
        return contextWeakReference != null ? contextWeakReference.get() : null;
    }

    public AppCompatResource getResource() {
        return resource;
    }

    public void invalidateLayout() {

    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void info(String message) {
        Log.i(TAG, message);
    }

    public void error(String message, Throwable err) {
        Log.e(TAG, message, err);
    }

    public void error(String message) {
        Log.e(TAG, message);
    }

    public abstract void hide();

    public abstract void show();

    /**
     * 视图是否可见
     */
    public boolean isVisible() {
        // False when the subclass has no view yet, as well as when the view is INVISIBLE or GONE.
        View view = getView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public abstract View findView(int id);
}
