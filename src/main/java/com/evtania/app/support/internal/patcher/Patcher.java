/*
 * A one-step action run against an Android Context that reports success as a boolean.
 */
package com.evtania.app.support.internal.patcher;

import android.content.Context;

public interface Patcher {

    boolean patch(Context context);
}
