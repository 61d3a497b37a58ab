/*
 * Packs an internal SDK event into a local broadcast Intent and hands it to the app's
 * LocalBroadcastManager. The Intent has action "event.pdfsdk.internal" and the extras SessionId,
 * EventType (the enum constant's name) and EventArgs. The two methods build the Intent the same
 * way and differ only in how it is delivered.
 */
package com.evtania.app.pdfkit.viewer.internal.views;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.evtania.app.pdfkit.viewer.internal.event.PDFSDKInternalEvent;
import com.evtania.app.support.appcompat.SerializableSessionId;

public class PDFInternalIntents {

    /**
     * Delivers at once: any registered receivers run on the calling thread before this call
     * returns.
     */
    public static void broadcastSync(Context context, PDFSDKInternalEvent type,
                                     Parcelable arg, SerializableSessionId sessionId) {
        Intent intent = new Intent("event.pdfsdk.internal");

        intent.putExtra("SessionId", sessionId);
        intent.putExtra("EventType", type.name());
        intent.putExtra("EventArgs", arg);

        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }

    /**
     * Queues the Intent, so receivers run later on the main thread rather than inside this call.
     */
    public static void broadcast(Context context, PDFSDKInternalEvent type,
                                     Parcelable arg, SerializableSessionId sessionId) {
        Intent intent = new Intent("event.pdfsdk.internal");

        intent.putExtra("SessionId", sessionId);
        intent.putExtra("EventType", type.name());
        intent.putExtra("EventArgs", arg);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
