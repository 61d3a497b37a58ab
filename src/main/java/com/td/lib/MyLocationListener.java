/*
 * Wraps one Baidu LocationClient set up for GPS, address lookup and a fix every 3000 ms, and
 * forwards each GPS or network result to one registered callback with a label. startGetLocation
 * starts the client the first time and afterwards requests an extra fix. The callback should be
 * set before starting, because results that arrive without one are dropped.
 */
package com.td.lib;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位的封装：开始定位后，每次定位成功回调LocationSuccessListener
 */
public class MyLocationListener implements BDLocationListener {

	/**
	 * 定位成功回调，method为定位方式（GPS定位/网络定位）
	 */
	public interface LocationSuccessListener {
		void getLocation(BDLocation location, String method);
	}

	private LocationClient mLocationClient;
	private LocationSuccessListener locationSuccessListener;

	public MyLocationListener(Context context) {
		mLocationClient = new LocationClient(context);
		mLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setScanSpan(3000);
		mLocationClient.setLocOption(option);
	}

	public void setLocationSuccessListener(LocationSuccessListener listener) {
		this.locationSuccessListener = listener;
	}

	public void startGetLocation() {
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}
	}

	public void stopGetLocation() {
		mLocationClient.stop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || locationSuccessListener == null) {
			return;
		}
		// 只有GPS和网络定位算成功
		if (location.getLocType() == BDLocation.TypeGpsLocation) {
			locationSuccessListener.getLocation(location, "GPS定位");
		} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
			locationSuccessListener.getLocation(location, "网络定位");
		}
	}
}
