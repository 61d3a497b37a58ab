/*
 * Callback that receives a new connection quality together with the current bandwidth value.
 */
package com.evtania.app.networking.interfaces;

import com.evtania.app.networking.common.ConnectionQuality;

public interface ConnectionQualityChangeListener {
    void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth);
}
