/*
 * Lets the user write an attendance explanation and posts it to the server together with the
 * attend_timestamp passed in by the intent. The session, user id and server base URL are read in
 * onCreate from the "login" SharedPreferences. Submitting runs sendReason, which posts off the
 * main thread. It then shows the server's tips and closes the screen when the status is "ok".
 */
package com.practice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 考勤说明：签到签退后填写原因（迟到、早退等），按登记返回的 attend_timestamp 提交
 */
public class Reason extends BaseActivity {
	private static String phpsessidName = "GOASESSID";
	private static final String reason_url = "/mobile/attendance/reason";
	private EditText content_edittex;
	private String Psession;
	private String Uid;
	private String OaUrl;
	private String attend_timestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reason);
		// Missing preferences default to empty strings; with an empty OaUrl, the request URL is
		// only the relative path.
		SharedPreferences Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		// Null if the caller did not supply the extra; the value is sent as it is.
		attend_timestamp = getIntent().getStringExtra("attend_timestamp");
		content_edittex = (EditText) findViewById(R.id.reason);
		((TextView) findViewById(R.id.user_nameText)).setText("考勤说明");
		((Button) findViewById(R.id.button1)).setText("提交");
	}

	// 提交
	public void onMyRecord(View view) {
		new sendReason().execute(content_edittex.getText().toString());
	}

	public void OnBackToMain(View view) {
		finish();
	}

	/**
	 * 返回服务器的 {status, tips}，失败时返回 null
	 */
	private JSONObject sendResult(String url, String reason) {
		HttpPost post = new HttpPost(url);
		// The session goes out twice: as a cookie named by phpsessidName, and inside the p form
		// field as Uid;Psession.
		post.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p", Uid + ";" + Psession));
		params.add(new BasicNameValuePair("attend_timestamp", attend_timestamp));
		params.add(new BasicNameValuePair("reason", reason));
		try {
			post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
			HttpResponse response = new DefaultHttpClient().execute(post);
			// Any status other than 200 returns null, and so does any exception, including a body
			// that is not valid JSON.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	class sendReason extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			mpDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs on a background thread and joins the stored base URL with the fixed reason
			// path.
			return sendResult(OaUrl + reason_url, params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is dismissed before either outcome is handled, so it never stays on
			// screen.
			mpDialog.dismiss();
			if (result == null) {
				Toast.makeText(Reason.this, getString(R.string.connection_failed), Toast.LENGTH_SHORT).show();
				return;
			}
			Toast.makeText(Reason.this, result.optString("tips"), Toast.LENGTH_SHORT).show();
			// 提交成功后回到考勤页
			if ("ok".equals(result.optString("status"))) {
				finish();
			}
		}
	}
}
