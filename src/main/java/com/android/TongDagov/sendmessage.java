/*
 * Sends one text message from the signed-in user to a single recipient. The server address and
 * session come from the "login" preferences. The recipient either arrives in the intent extras or
 * is picked in Tree_Structure_Activity, whose result overwrites user_uid and user_name. The send
 * button validates the input, disables itself and starts SendTask, which closes the screen on an
 * "ok" status and otherwise shows the server's tips.
 */
package com.android.TongDagov;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.td.lib.BaseActivity;
import com.zalrofen.tree_structure.Tree_Structure_Activity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发微讯：给传入的人（user_uid、user_name）发一条消息；未传人时点收信人从组织树选人
 */
public class sendmessage extends BaseActivity {

	/**
	 * Request code for the recipient picker; onActivityResult ignores results that carry any other
	 * code.
	 */
	private static final int CHOOSE_USER_CODE = 1;

	private TextView receiver;
	private EditText editcontent;
	private Button btnsend;
	/**
	 * user_uid is shared by the picker result, the send check and the background request; an empty
	 * value means no recipient has been chosen yet.
	 */
	private String OaUrl, Psession, user_uid, user_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendmessage);
		SharedPreferences Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		// Both extras may be absent, in which case they are null and the recipient has to be
		// chosen by tapping the receiver field.
		user_uid = getIntent().getStringExtra("user_uid");
		user_name = getIntent().getStringExtra("user_name");

		receiver = (TextView) findViewById(R.id.receiver);
		editcontent = (EditText) findViewById(R.id.editcontent);
		btnsend = (Button) findViewById(R.id.btnsend);
		receiver.setText(user_name == null ? "" : user_name);
		// The picker is wired only when no uid was passed in, so a recipient supplied by the
		// caller cannot be changed on this screen.
		if (TextUtils.isEmpty(user_uid)) {
			receiver.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(sendmessage.this, Tree_Structure_Activity.class);
					intent.putExtra("request", 1);
					intent.putExtra("type", "message");
					startActivityForResult(intent, CHOOSE_USER_CODE);
				}
			});
		}
		btnsend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = editcontent.getText().toString();
				// The recipient is checked before the content. Content made only of whitespace is
				// rejected, but the untrimmed text is what gets sent.
				if (TextUtils.isEmpty(user_uid)) {
					Toast.makeText(sendmessage.this, "请选择收信人", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(content.trim())) {
					Toast.makeText(sendmessage.this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
				} else {
					// Stays disabled until onPostExecute re-enables it, so a double tap cannot
					// start two sends.
					btnsend.setEnabled(false);
					new SendTask().execute(content);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选人页以结果码2返回 mChoosedItems
		if (requestCode == CHOOSE_USER_CODE && resultCode == 2 && data != null) {
			// Only the first chosen item is used; each item is a map holding user_uid and
			// user_name values.
			ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>) data.getSerializableExtra("mChoosedItems");
			if (items != null && items.size() > 0) {
				user_uid = String.valueOf(items.get(0).get("user_uid"));
				user_name = String.valueOf(items.get(0).get("user_name"));
				receiver.setText(user_name);
			}
		}
	}

	/**
	 * Takes a View so it matches the signature a layout onClick attribute needs; it only closes
	 * the screen.
	 */
	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * POST url_sendmessage（CONTENT、DEST_UID），返回 {status:"ok"|"failed", tips}
	 */
	private class SendTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread and reads user_uid as it is when the task executes.
			HttpPost httppost = new HttpPost(OaUrl + getString(R.string.url_sendmessage));
			httppost.setHeader("Cookie", getString(R.string.sessid_name) + "=" + Psession);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("CONTENT", params[0]));
			values.add(new BasicNameValuePair("DEST_UID", user_uid));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(values, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(httppost);
				// Any status other than 200, and any exception, makes the result null.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			btnsend.setEnabled(true);
			String status = "", tips = "发送失败";
			try {
				// A null result makes the JSONObject constructor throw, so status stays empty and
				// the toast shows the default failure text. A reply with status "failed" and tips
				// shows those tips instead.
				JSONObject obj = new JSONObject(result);
				status = obj.getString("status");
				tips = obj.optString("tips", tips);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ("ok".equals(status)) {
				Toast.makeText(sendmessage.this, "发送成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(sendmessage.this, tips, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
