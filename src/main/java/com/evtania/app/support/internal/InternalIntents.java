/*
 * Wraps a typed event and its session id in a local broadcast Intent so components in the same
 * process can react to them. broadcastSync and broadcast build identical Intents and differ only
 * in how delivery is timed. The two notify helpers box an int in IntegerParcelable and send it
 * through broadcast.
 */
package com.evtania.app.support.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.evtania.app.support.appcompat.IntegerParcelable;
import com.evtania.app.support.appcompat.InternalEventType;
import com.evtania.app.support.appcompat.SerializableSessionId;

public class InternalIntents {

    public static void broadcastSync(final Context context,
                                     final InternalEventType.TypeName typeName,
                                     final Parcelable data,
                                     final SerializableSessionId sessionId) {
        // Receivers must register for this exact action string and read the extras under the keys
        // "SessionId" and "PostEvent"; broadcast repeats the same three literals, so any change
        // has to be made in both methods.
        Intent intent = new Intent("event.mo.internal");
        intent.putExtra("SessionId", sessionId);
        intent.putExtra("PostEvent", new InternalEventType(typeName, data));
        // sendBroadcastSync runs the matching receivers before it returns, so the caller can rely
        // on their effects right afterwards.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }


    public static void broadcast(final Context context,
                                 final InternalEventType.TypeName typeName,
                                 final Parcelable data,
                                 final SerializableSessionId sessionId) {
        Intent intent = new Intent("event.mo.internal");
        intent.putExtra("SessionId", sessionId);
        intent.putExtra("PostEvent", new InternalEventType(typeName, data));
        // sendBroadcast queues the Intent and returns at once; the receivers run later on the main
        // thread.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyContentModeChangedInternal(Context context, int modeValue, SerializableSessionId sessionId) {
        broadcast(context, InternalEventType.TypeName.PDF_CONTENT_MODE_CHANGED,
                new IntegerParcelable(modeValue), sessionId);
    }

    public static void notifyPageChangedInternal(Context context, int index, SerializableSessionId sessionId) {
        broadcast(context, InternalEventType.TypeName.PDF_PAGE_INDEX_CHANGED,
                new IntegerParcelable(index), sessionId);
    }

}
