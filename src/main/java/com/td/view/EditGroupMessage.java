/*
 * Lets the user edit a group's name, remark, introduction and subject, which are prefilled from
 * the launching intent's extras, and posts the changes to the group management URL. The save
 * button runs updateTask, whose background step calls updateJson; the result decides whether to
 * return to GroupMessage or to show the server's message. Both a successful save and the back
 * button open GroupMessage with the group id as "q_uid" and finish this screen.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class EditGroupMessage extends BaseActivity {
	
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private EditText groupname,group_introduction_text,remark,subject;
	/**
	 * Copied from the intent. group_id is sent with every update and passed back to GroupMessage,
	 * while the other values only prefill the edit boxes.
	 */
	private String group_name,group_introduction,group_remark,group_subject,group_id;
	private Button saveBtn,backBtn;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_group_message);
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		groupname = (EditText) findViewById(R.id.groupname);
		remark = (EditText) findViewById(R.id.remark);
		group_introduction_text = (EditText) findViewById(R.id.group_introduction);
		subject = (EditText) findViewById(R.id.subject);
		saveBtn = (Button) findViewById(R.id.imageButton1);
		backBtn = (Button) findViewById(R.id.imageButton7);
		Intent intent = getIntent();
		group_name = intent.getStringExtra("group_name");
		group_introduction = intent.getStringExtra("group_introduction");
		group_subject = intent.getStringExtra("group_subject");
		group_remark = intent.getStringExtra("group_remark");
		group_id = intent.getStringExtra("group_id");
		groupname.setText(group_name);
		remark.setText(group_remark);
		subject.setText(group_subject);
		group_introduction_text.setText(group_introduction);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onSave();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OnBack();
			}
		});
	}
	
	/**
	 * Starts a new GroupMessage for the same group instead of only finishing, so the group screen
	 * is opened again with q_uid.
	 */
	private void OnBack(){
		Intent intent = new Intent(EditGroupMessage.this,GroupMessage.class);
		intent.putExtra("q_uid", group_id);
		startActivity(intent);
		this.finish();
	}
	
	private void onSave() {// 编辑群组信息
		new updateTask().execute();
	}
	
	/**
	 * Returns "ok" when the JSON status is "ok" and the server's "tips" text when the status is
	 * "failed". It returns null when the host refuses the connection, and "" for any other
	 * outcome, such as a non-200 reply, another status or unparsable JSON.
	 */
	private String updateJson(String url) {
		String result = "";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String Sessname = getString(R.string.sessid_name);
		// The session travels as a cookie whose name comes from the sessid_name string resource
		// and whose value is the stored Psession.
		httpPost.setHeader("Cookie", Sessname + "=" + Psession);
		// A=update selects the update action. The four values after it are the current text of the
		// edit boxes, not the values received in the intent.
		nameValuePairs.add(new BasicNameValuePair("A", "update"));
		nameValuePairs.add(new BasicNameValuePair("group_id",group_id));
		nameValuePairs.add(new BasicNameValuePair("remark",remark.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("group_introduction",group_introduction_text.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("group_subject", subject.getText().toString()));
		nameValuePairs.add(new BasicNameValuePair("group_name", groupname.getText().toString()));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			StringBuilder builder = new StringBuilder();
			int statusCode = response.getStatusLine().getStatusCode();
			String responseString = null;
			if (statusCode == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				responseString = builder.toString();
				// getString throws if "status" is missing, and the generic catch turns that into
				// the empty result.
				JSONObject jsonObject = new JSONObject(responseString);
				String status = jsonObject.getString("status");
				if (status != null && status.equals("ok")) {
					return status;
				}else if (status != null && status.equals("failed")) {
					result = jsonObject.getString("tips");
				}
			}
		} catch (HttpHostConnectException e) {
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private class updateTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			return updateJson(OaUrl + getString(R.string.url_group_manage));
		}

		@Override
		protected void onPostExecute(String result) {
			// Empty and null results show nothing, so a refused connection or an unreadable reply
			// leaves the screen unchanged. Any other text that is not "ok" is the server's tips
			// and is shown as a toast.
			if (!TextUtils.isEmpty(result)&&result.equals("ok")){
				Intent intent = new Intent(EditGroupMessage.this,GroupMessage.class);
				intent.putExtra("q_uid", group_id);
				startActivity(intent);
				EditGroupMessage.this.finish();
			} else if (!TextUtils.isEmpty(result)) {
				Toast.makeText(EditGroupMessage.this, result, 5000).show();
			}
			super.onPostExecute(result);
		}
	}
	
}
