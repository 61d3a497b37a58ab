/*
 * Callback that returns a boolean decision for a given Android ComponentName.
 */
package com.evtania.app.support.callback;

import android.content.ComponentName;

public interface ComponentNameFilter {
     boolean filter(ComponentName componentName);
}
