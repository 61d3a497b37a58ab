// Stand-in for the Baidu location SDK (com.baidu.location), a native vendor SDK with no
// positioning here. A started client delivers a location only when one is handed to it through
// the static setLocation (as a test does): at once to every started client, and again on start()
// or requestLocation() while it is the current one. Listeners run on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final List<LocationClient> STARTED = new CopyOnWriteArrayList<LocationClient>();
	private static volatile BDLocation sCurrent;

	private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
	private LocationClientOption option;
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	/** Hands the device's current location to the stand-in (null: no location known). */
	public static void setLocation(BDLocation location) {
		sCurrent = location;
		if (location != null) {
			for (LocationClient client : STARTED) {
				client.deliver(location);
			}
		}
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Kept but never read, so unlike the Baidu SDK no repeated fixes follow at the scanSpan
	 * interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			STARTED.add(this);
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		STARTED.remove(this);
	}

	public boolean isStarted() {
		return started;
	}

	/** 0 when a request was made, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) return 1;
		BDLocation location = sCurrent;
		if (location != null) {
			deliver(location);
		}
		return 0;
	}

	/**
	 * A fixed text, where the Baidu SDK reports its own version string.
	 */
	public String getVersion() {
		return "stand-in";
	}

	private void deliver(final BDLocation location) {
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
