/*
 * Shows or fetches a position. In display mode it prints the coordinates passed in and hides the
 * send button without starting location. Otherwise it starts a location client and shows the
 * address, or the raw coordinates, of each accepted fix. Sending is enabled only once a fix
 * exists, so the click handler can rely on mLocation being set.
 */
package com.td.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 位置：isShowLocation 为 true 时显示传入的经纬度（latitude、lontitude），
 * 否则用百度定位取当前位置，点“发送”返回 latitude、lontitude、address（均为字符串）
 */
public class MyBaiduMap extends BaseActivity {

	private TextView locationText;
	private Button sendButton;
	private LocationClient mLocClient;
	private BDLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybaidumap);
		locationText = (TextView) findViewById(R.id.location_text);
		sendButton = (Button) findViewById(R.id.location_send);

		Intent intent = getIntent();
		if (intent.getBooleanExtra("isShowLocation", false)) {
			// 聊天里传的是Double，签到页传的是double，也可能是字符串
			Bundle extras = intent.getExtras();
			locationText.setText("纬度：" + toText(extras.get("latitude")) + "\n"
					+ "经度：" + toText(extras.get("lontitude")));
			sendButton.setVisibility(View.GONE);
			return;
		}
		locationText.setText("正在定位…");
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("latitude", String.valueOf(mLocation.getLatitude()));
				data.putExtra("lontitude", String.valueOf(mLocation.getLongitude()));
				data.putExtra("address", mLocation.getAddrStr() == null ? "" : mLocation.getAddrStr());
				setResult(RESULT_OK, data);
				finish();
			}
		});
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}
				int type = location.getLocType();
				// Only GPS, network, offline and cached results are kept; error results leave the
				// previous fix and the button state unchanged.
				if (type != BDLocation.TypeGpsLocation && type != BDLocation.TypeNetWorkLocation
						&& type != BDLocation.TypeOffLineLocation && type != BDLocation.TypeCacheLocation) {
					return;
				}
				mLocation = location;
				locationText.setText(location.getAddrStr() == null ? location.getLatitude() + "," + location.getLongitude()
						: location.getAddrStr());
				sendButton.setEnabled(true);
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll yields Baidu's latitude/longitude coordinates, which are what the send result
		// carries.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	public void OnBackToMain(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		// In display mode the client is never created, so it can be null here.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
