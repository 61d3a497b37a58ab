package com.zalrofen.gis;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 由 LocationService 的闹钟定时启动：取一次百度定位，把经纬度、地址和时间上传到 footprints_url，然后停止。
 */
public class GetLocationService extends Service {

	private static final String TAG = "GetLocationService";
	private LocationClient mLocationClient;
	private String OaUrl, Psession;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = shared.getString("OaUrl", "");
		Psession = shared.getString("Psession", "");
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
		}
		mLocationClient.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.stop();
			if (location == null) {
				stopSelf();
				return;
			}
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
			params.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
			params.add(new BasicNameValuePair("address", location.getAddrStr() == null ? "" : location.getAddrStr()));
			params.add(new BasicNameValuePair("loc_time", location.getTime() == null ? "" : location.getTime()));
			new Thread() {
				public void run() {
					upload(params);
					stopSelf();
				}
			}.start();
		}
	};

	/** 上传一个足迹点，回复 {code:"ok"} 为成功 */
	private void upload(List<NameValuePair> params) {
		HttpPost post = new HttpPost(OaUrl + getString(R.string.footprints_url));
		post.setHeader("Cookie", getString(R.string.sessid_name) + "=" + Psession);
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			Log.d(TAG, "upload: " + EntityUtils.toString(response.getEntity()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
