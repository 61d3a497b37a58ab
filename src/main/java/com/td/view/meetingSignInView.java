/*
 * Confirms attendance at a meeting after a QR code scan. onCreate loads the server address,
 * session and user from the "login" preferences and takes the scan text from the intent. It parses
 * the JSON that follows the "Meeting_Sign_In:" marker to fill in the meeting name, time and id.
 * ensureSignIn then runs SignTask, which posts meeting_id with the session cookie to the server's
 * sign-in path, and the "code" in the JSON reply decides the toast or dialog and button text. The
 * static session fields set in onCreate are also used by loadImageFromUrl, and ShowPic opens
 * imageview with a picture URL and file name.
 */
package com.td.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

/**   
* @ClassName : meetingSignInView.java 
* @Description : 针对手机版扫描二维码后做签到功能
* @Info : 扫描后获取到会议编号，然后根据具体要求进行调用
 */
public class meetingSignInView extends BaseActivity {
	private SharedPreferences Shared;
	/**
	 * Static so the static loadImageFromUrl can build its Cookie header; onCreate must run first
	 * to fill it.
	 */
	private static String Psession;
	private String OaUrl;
	private String weburl;
	private static String phpsessidName;
	private ImageView imageAvatar;
	private LinearLayout linearlayout;
	private LinearLayout signTimeLayout;
	private TextView signTimeText;
	private TextView meetingNameText;
	private TextView meetingTimeText;
	private TextView signUserText;
	private String userName;
	private String userUid;
	private String sign_time;
	private String meeting_id;
	private String scanningResult;
	private Button ensureButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingsigninview);
		
		getString(R.string.avatars);
		phpsessidName = getString(R.string.sessid_name);
		
		// Path relative to OaUrl; SignTask posts to OaUrl plus this path.
		weburl = "/mobile/meeting/createsign";
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		userName = Shared.getString("User_name","");
		userUid = Shared.getString("UID", "");
		
		Intent intent = getIntent();
		scanningResult = intent.getStringExtra("scanningResult");
		System.out.println("scanningResult========="+scanningResult);
		
		// Local time is shown until a successful or repeated sign-in replaces it with the server's
		// sign_time.
		sign_time = getTimeNow();
		meetingNameText = (TextView) findViewById(R.id.meetingNameText);
		meetingTimeText = (TextView) findViewById(R.id.meetingTimeText);
		signUserText = (TextView) findViewById(R.id.signUserText);
		signTimeLayout = (LinearLayout) findViewById(R.id.signTimeLayout);
		signTimeText = (TextView) findViewById(R.id.signTimeText);
		ensureButton = (Button) findViewById(R.id.ensure_button);
		
		// Shows the raw scan text until showMeetingInfo replaces it with the meeting name.
		meetingNameText.setText(scanningResult);
		signUserText.setText(userName);
		signTimeText.setText(sign_time);
		// 扫描结果中"Meeting_Sign_In:"之后为会议信息的JSON
		int strIndex = scanningResult.indexOf("Meeting_Sign_In:");
		String subStr = scanningResult.substring(strIndex + 16);
		showMeetingInfo(subStr);
		
		linearlayout = (LinearLayout) findViewById(R.id.linearLayout1);
		imageAvatar = (ImageView) findViewById(R.id.imageAvatar);
	}
	
	/**
	 * @Title: showMeetingInfo
	 * @Description: 获取JSON数据
	 * @param @param str    设定文件
	 * @return void    返回类型
	 * @throws
	 */
	private void showMeetingInfo(String str) {
		try {
			// Each getString throws if its key is missing, so any fields after that point are left
			// unset; meeting_id stays null if its key is absent.
			JSONObject jsonobject = new JSONObject(str);
			String meeting_title = jsonobject.getString("meeting_name");
			meetingNameText.setText(meeting_title);
			String meeting_time = jsonobject.getString("meeting_time");
			meetingTimeText.setText(meeting_time);
			meeting_id = jsonobject.getString("meeting_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @Title: getTimeNow
	 * @Description: 获取当前时间
	 * @return String    返回类型
	 * @throws
	 */
	private String getTimeNow(){
		Time t = null;  
		t=new Time();
		t.setToNow(); // 取得系统时间  
		int year = t.year;  
		// Time.month counts from 0, hence the +1; the values are not zero-padded, so minute 5
		// shows as "5".
		int month = t.month+1;  
		int date = t.monthDay;  
		int minute = t.minute;
		String time= year+"- "+month+"- "+date+"  "+t.hour+"： "+minute+"： "+t.second;  
		return time;
	}
	
	/** 
	 * @Title: loadImageFromUrl 
	 * @Description: 获取图片
	 * @param @param url
	 * @param @return    设定文件 
	 * @return Drawable    返回类型 
	 * @throws 
	 */
	public static Drawable loadImageFromUrl(String url) {
		System.out.println("loadImageFromUrl------url====" + url);
		URL m = null;
		InputStream i = null;
		try {
			m = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) m.openConnection();
			// Uses the static session fields, so this returns the logged-in user's image only
			// after an instance's onCreate has set them.
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setDoInput(true);
			conn.connect();
			i = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If connecting threw, i is still null when it reaches createFromStream.
		return Drawable.createFromStream(i, "src");
	}
	
	public void OnBack(View view) {
		finish();
	}
	
	public void ensureSignIn(View view){
		// The network request runs in SignTask's background thread, not on the UI thread.
		new SignTask().execute();
	}
	
	/** 
	  *类名: SignTask
	  *描述: 作签到时会调用
	  */ 
	private class SignTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Stays empty when the status is not 200 or the request throws; onPostExecute then
			// fails to parse it and shows the JSON conversion dialog.
			String result = "";
			try {
				HttpClient client = new DefaultHttpClient();
				HttpPost post = new HttpPost(OaUrl + weburl);
				post.setHeader("Cookie", phpsessidName + "=" + Psession);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The only form field sent is the meeting_id parsed in showMeetingInfo.
				nameValuePairs.add(new BasicNameValuePair("meeting_id",meeting_id));

				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					HttpEntity entity = response.getEntity();
					result = EntityUtils.toString(entity, "UTF-8");
				}
				System.out.println("HttpRequest--putRequest()--result=-=" + result);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
				try {
					// The reply must be a JSON object with a "code" field; OK and EXIST both show
					// the server's sign_time, FALSE reports failure, and any other code shows the
					// raw reply for debugging.
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("OK")) { 
						Toast.makeText(context, "签到成功！", Toast.LENGTH_SHORT).show();
						String sign_time = json.getString("sign_time");
						signTimeLayout.setVisibility(View.VISIBLE);
						signTimeText.setText(sign_time);
						ensureButton.setText("签到成功");
					}else if (code.equals("EXIST")){
						DialogUtils.showDialog(context, "提示", "您已签到，无需再次签到。");
						String sign_time = json.getString("sign_time");
						signTimeLayout.setVisibility(View.VISIBLE);
						signTimeText.setText(sign_time);
						ensureButton.setText("已签到");
					}else if (code.equals("FALSE")){
						DialogUtils.showDialog(context, "提示", "签到失败！");
					} else {
						DialogUtils.showDialog(context, "调试信息", result);
					}
				} catch (JSONException e) {
					DialogUtils.showDialog(context, "无法转换为JSON", result);
				}
			}
	}
	
	public void ShowPic(String urlPath, String fileName) {
		// imageview reads these extras as "picurl" for the download URL and "filename" for the
		// local cache lookup.
		Intent intent1 = new Intent(this, imageview.class);
		Bundle bundle = new Bundle();
		bundle.putString("picurl", urlPath);
		bundle.putString("filename", fileName);
		intent1.putExtras(bundle);
		startActivity(intent1);
	}
}
