/*
 * Shows a meeting sign-in screen with a live clock, a one-time location fix and a confirm button
 * that drives sign-in. A background thread posts the time to the UI handler every second, and the
 * location callback fills the address fields and the map coordinates. Pressing the button with no
 * meeting_id opens CaptureActivity. onActivityResult parses the JSON after the "Meeting_Sign_In:"
 * marker through parseMeetingInfo and calls ensureSignIn again. ensureSignIn posts meeting_id with
 * the session cookie on a worker thread and shows the server's code on the UI thread.
 */
package com.td.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.CaptureActivity;
import com.android.TongDagov.R;
import com.baidu.location.BDLocation;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;
import com.td.lib.MyBaiduMap;
import com.td.lib.MyLocationListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInView extends BaseActivity {
	private Handler handler;
	private Thread thread;
	private TextView weekText,timeText,meetingNameText,meetingTimeText,signUserText,signTimeText;
	private LinearLayout signTimeLayout,linearlayout;
	private Button ensureButton;
	/**
	 * sign_time is the local time when the screen opens, shown until the server returns its own
	 * sign time; weburl is appended to OaUrl to form the sign-in endpoint.
	 */
	private String sign_time,weburl,userName,userUid,OaUrl,meeting_id;
	private ImageView imageAvatar;
	/**
	 * Static so the static loadImageFromUrl can send the same Cookie header as the sign-in
	 * request; each onCreate overwrites them from the login preferences.
	 */
	private static String Psession,phpsessidName;
	private SharedPreferences Shared;
	/**
	 * These stay 0.0 until the first location fix, so showOnMap used before a fix sends 0.0, 0.0.
	 */
	private double lat=0.0,lon=0.0;
	/**
	 * Request code passed to CaptureActivity and matched in onActivityResult to pick out the
	 * meeting scan.
	 */
	private static final int SCAN_MEETING = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.signinview);
				
		getString(R.string.avatars);
		phpsessidName=getString(R.string.sessid_name);
		weburl = "/mobile/meeting/createsign";
		
		Shared = getSharedPreferences("login", Activity.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		
		userName = Shared.getString("User_name", "");
		userUid = Shared.getString("UID", "");
		sign_time = getTimeNow();

		weekText = (TextView) findViewById(R.id.weekText);
		timeText = (TextView) findViewById(R.id.timeText);
		
		meetingNameText = (TextView) findViewById(R.id.meetingNameText);
		meetingTimeText = (TextView) findViewById(R.id.meetingTimeText);

		signUserText = (TextView) findViewById(R.id.signUserText);
		signTimeLayout = (LinearLayout) findViewById(R.id.signTimeLayout);
		signTimeText = (TextView) findViewById(R.id.signTimeText);
		ensureButton = (Button) findViewById(R.id.ensure_button);
		
		signUserText.setText(userName);
		signTimeText.setText(sign_time);
		
		linearlayout = (LinearLayout) findViewById(R.id.linearLayout1);
		imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
		// Created on the UI thread in onCreate, so its messages change views safely; only what ==
		// 100 is handled, the clock tick carrying an HH:mm:ss string in obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 100) {
					String time = (String) msg.obj;
					timeText.setText(time);
					
				}
			}

		};
		
		// EEEE gives the full weekday name in the default locale; it is set once here, so it stays
		// unchanged if the screen is left open past midnight.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		String week = formatter.format(new Date());
		weekText.setText(week);
		
		// Ticks once a second until onDestroy interrupts it; the interrupt arrives as
		// InterruptedException from sleep and ends the loop. Views are changed only through
		// handler, because this is not the UI thread.
		thread  = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(true){
						SimpleDateFormat formatter = new   SimpleDateFormat    ("HH:mm:ss");     
					    String time = formatter.format(new Date());
					    handler.sendMessage(handler.obtainMessage(100,time));
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		
		// Final so the callback can stop it after the first fix, giving one reading per screen.
		final MyLocationListener  myLocationListener = new MyLocationListener(getApplicationContext());
		myLocationListener.setLocationSuccessListener(new MyLocationListener.LocationSuccessListener() {
			
			@Override
			public void getLocation(BDLocation location, String method) {
				// These two fields show the address and the fix time until parseMeetingInfo
				// overwrites them with the meeting's name and time.
				meetingNameText.setText(location.getAddrStr());
				meetingTimeText.setText(location.getTime());
				lat = location.getLatitude();
				lon = location.getLongitude();
				myLocationListener.stopGetLocation();
			}
		});
		
		myLocationListener.startGetLocation();
			
	}
   
	/**
	 * Expects an object with meeting_name, meeting_time and meeting_id. getString throws on a
	 * missing key, so fields set before that key stay set; with meeting_id missing, meeting_id
	 * keeps its earlier value.
	 */
	private void parseMeetingInfo(String jsonstr) {
		try {
			JSONObject jsonobject = new JSONObject(jsonstr);
			String meeting_name = jsonobject.getString("meeting_name");
			meetingNameText.setText(meeting_name);
			
			String meeting_time = jsonobject.getString("meeting_time");
			meetingTimeText.setText(meeting_time);
			
			// meeting_id stays null until this runs, and while it is null ensureSignIn scans the
			// meeting's code first.
			meeting_id = jsonobject.getString("meeting_id");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds year-month-day hour：minute：second with full-width colons and no zero padding, so
	 * minute 5 prints as 5; Time.month counts from zero, hence the +1.
	 */
	private String getTimeNow(){
		Time time = new Time();
		time.setToNow();
		StringBuilder sb = new StringBuilder();
		sb.append(time.year);
		sb.append("-");
		sb.append(time.month+1);
		sb.append("-");
		sb.append(time.monthDay);
		sb.append(" ");
		sb.append(time.hour);
		sb.append("：");
		sb.append(time.minute);
		sb.append("：");
		sb.append(time.second);
		return sb.toString();
	}
	
	/**
	 * Opens the URL with the session cookie and decodes the body into a Drawable; connection
	 * errors are only printed, which leaves the stream null.
	 */
	public static Drawable loadImageFromUrl(String url){
   	    System.out.println("loadImageFromUrl------url===="+url);
   	    URL m;
	    InputStream i = null;
	     try {
			m = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) m.openConnection();  
	   	    conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);  
	   	    conn.setDoInput(true);  
	   	    conn.connect(); 
	   	    i = conn.getInputStream();
		    } catch (MalformedURLException e) {
			e.printStackTrace();
		    } catch (IOException e) {
			e.printStackTrace();
		}
		return Drawable.createFromStream(i, "src");
   }
	
	public void OnBack(View v){
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock thread, which would otherwise keep posting ticks to a finished activity.
		thread.interrupt();
	}
	
	public void ensureSignIn(View v){
		// 还没有会议时先扫描会议签到码，扫描结果经parseMeetingInfo得到meeting_id后再签到
		if(meeting_id==null){
			startActivityForResult(new Intent(this, CaptureActivity.class), SCAN_MEETING);
			return;
		}
		// The request runs on its own thread, and the reply is shown back on the UI thread.
		new Thread(){
			public void run(){
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse httpResponse = null;
				HttpPost httppost = new HttpPost(OaUrl+weburl);
				String strResult = "";
				httppost.setHeader("Cookie", phpsessidName + "=" + Psession);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("meeting_id",meeting_id));
				try {
					httppost.setEntity(new UrlEncodedFormEntity(params));
					httpResponse = httpclient.execute(httppost);
					// Only a 200 reply is read. Any other status leaves strResult empty, which
					// fails JSON parsing below and shows the conversion dialog with an empty body.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				
					}
					System.out.println("HttpRequest--putRequest()--result=-="+ strResult);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Copied into a final local so the UI runnable can capture it.
				final String reply = strResult;
				runOnUiThread(new Runnable(){
					public void run(){
						try {
							JSONObject jsonobject = new JSONObject(reply);
							// OK and EXIST both show the server's sign_time and relabel the
							// button. FALSE shows a failure dialog, and any other code shows the
							// raw reply.
							String code = jsonobject.getString("code");
							if(code.equals("OK")){
								Toast.makeText(SignInView.this, "签到成功！", Toast.LENGTH_SHORT).show();
								String sign_time = jsonobject.getString("sign_time");
								signTimeLayout.setVisibility(View.VISIBLE);
								signTimeText.setText(sign_time);
								ensureButton.setText("签到成功");
							}else if(code.equals("EXIST")){
				
								DialogUtils.showDialog(SignInView.this,"提示", "您已签到，无需再次签到。");
								String sign_time = jsonobject.getString("sign_time");
								signTimeLayout.setVisibility(View.VISIBLE);
								signTimeText.setText(sign_time);
								ensureButton.setText("已签到");
							}else if(code.equals("FALSE")){
								DialogUtils.showDialog(SignInView.this,"提示", "签到失败！");
							}else{
								DialogUtils.showDialog(SignInView.this,"调试信息", reply);
							}
						} catch (JSONException e) {
							DialogUtils.showDialog(SignInView.this,"无法转换为JSON", reply);
						}
					}
				});
			}
		}.start();

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or any other request code leaves meeting_id unchanged.
		if(requestCode==SCAN_MEETING && resultCode==RESULT_OK){
			String scanningResult = data.getStringExtra("scanningResult");
			// 扫到的不是会议签到码时不签到
			if(!scanningResult.contains("Meeting_Sign_In:")){
				return;
			}
			// 16 is the length of "Meeting_Sign_In:", so the JSON starts right after the marker; a
			// scan of "Meeting_Sign_In:{...}" passes "{...}".
			parseMeetingInfo(scanningResult.substring(scanningResult.indexOf("Meeting_Sign_In:") + 16));
			// Sign-in goes ahead only when parsing set meeting_id; calling ensureSignIn while it
			// is still null would just reopen the scanner.
			if(meeting_id!=null){
				ensureSignIn(ensureButton);
			}
		}
	}

	/**
	 * Hands the last fix to MyBaiduMap under the keys latitude and lontitude.
	 */
	public void showOnMap(View v){
		Intent intent = new Intent(this,MyBaiduMap.class);
		intent.putExtra("isShowLocation", true);
		intent.putExtra("latitude", lat);
		intent.putExtra("lontitude", lon);
		startActivity(intent);
	}
	
}
