/*
 * Creates a new collection entry on the OA server under a title the user can edit. onCreate loads
 * the server URL and session from the "login" preferences and prefills the title with the "name"
 * extra plus the current time. It also builds the progress dialog. On confirm, CreateAsync runs
 * CreateWork off the main thread to post the title with the session cookie. On code "OK" it opens
 * collectview with the full detail address, otherwise it shows detail_url in an alert. No lookup
 * runs at start, so the dialog first appears in OnOK.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.view.collectview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class newcollectflow extends BaseActivity {
	private String weburl;
	private SharedPreferences Shared;
	/**
	 * Static and shared by all instances; set from a resource in onCreate and used as the cookie
	 * name, with Psession as its value.
	 */
	private static String phpsessidName;
	private EditText editname;
	private String OaUrl;
	private String Psession;
	/**
	 * Built in InitProgress, shown in OnOK and cancelled in CreateAsync.onPostExecute.
	 */
	private ProgressDialog mpDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newcollectflow);
		weburl = this.getString(R.string.url_newcollect);
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		phpsessidName = this.getString(R.string.sessid_name);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		editname = (EditText) this.findViewById(R.id.editName);
		Intent intent = getIntent();
		String q_name = intent.getStringExtra("name");
		
		// 格式化日期时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = new Date();
		String timeStr = sdf.format(time);
		// If the "name" extra is missing, the title starts with "null".
		String name = q_name + "(" + timeStr + ")";
		editname.setText(name);
		// This must run in onCreate, because OnOK shows mpDialog and would fail if it were still
		// null.
		InitProgress();
	}

	public void OnBackToList(View v) {
		finish();
	}

	public void OnOK(View v) {

		// onPostExecute runs later on this main thread, so the dialog is shown before it is
		// cancelled.
		new CreateAsync().execute();
		mpDialog.show();

	}

	private void InitProgress() {
		String message = this.getString(R.string.creating_please_wait);
		mpDialog = new ProgressDialog(this);
		// 点击Dialog外部是否让Dialog消失，false表示不消失
		mpDialog.setCanceledOnTouchOutside(false);
		// 设置进度条风格，风格为圆形，旋转的
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 提示信息
		mpDialog.setMessage(message);

		mpDialog.setIndeterminate(false);
	}

	private class CreateAsync extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = CreateWork();

			System.out.println("newcollectflow---CreateAsync--result=="+result);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled before parsing so it closes on every outcome.
			mpDialog.cancel();
			String status = "";
			String detail_url = "";
			try {
				// CreateWork gives "" on failure, which throws JSONException here; status stays ""
				// and the else branch shows an empty alert.
				JSONObject jsonobj = new JSONObject(result);
				// This response reports success under "code", not "status", and only "OK" counts
				// as success.
				status = jsonobj.getString("code");
				detail_url = jsonobj.getString("detail_url");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (status.equals("OK")) {
				
				// The server prefix from getDetailAddress is joined with the relative detail_url.
				String webHead=new HttpRequest().getDetailAddress(OaUrl);
				String Url=webHead+detail_url;
				
				Intent intent = new Intent(newcollectflow.this,
						collectview.class);
				intent.putExtra("detail_url", Url);
				startActivity(intent);
				// Finishing keeps Back on the detail view from returning to this form.
				newcollectflow.this.finish();
			} else {
				erralert(detail_url);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Runs on the background thread and reads the title field there. Returns the body on HTTP 200
	 * and "" on any other status or exception.
	 */
	public String CreateWork() {
		String result = "";

		HttpPost httpPost = new HttpPost(OaUrl + this.weburl);
		String cookie = phpsessidName + "=" + Psession;
		httpPost.setHeader("Cookie", cookie);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// TITLE is the only form field; the entry is identified by the session cookie alone.
		params.add(new BasicNameValuePair("TITLE", editname.getText()
				.toString()));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response;
			response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				String entityStr = EntityUtils.toString(entity);
				result = entityStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows str under the save-failed title; the confirm button has no listener, so tapping it
	 * only closes the dialog.
	 */
	public void erralert(String str) {
		String title = this.getString(R.string.savefailed);
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(this);
		aBuilder.setTitle(title);
		aBuilder.setIcon(android.R.drawable.ic_dialog_info);
		aBuilder.setMessage(str);
		aBuilder.setPositiveButton(R.string.confirm, null);
		AlertDialog aDialog = aBuilder.create();
		aDialog.show();
	}

}
