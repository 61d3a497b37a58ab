/*
 * The caller supplies the category and reviewer lists; each spinner shows the values, and the key
 * at the same index is sent. OnOK checks the title and starts CreateAsync, which posts a
 * URL-encoded form with the session cookie. The reply JSON either closes the screen with RESULT_OK
 * or shows a failure dialog.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建信息报送（不走工作流）：标题、类别、审核人、内容，提交到 url_newcollect。
 * 类别和审核人由 collectlist 从 url_syscode 取得，以 keylist/valuelist、auditkeylist/auditvaluelist 传入。
 */
public class newcollect extends BaseActivity {
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private String weburl;
	/**
	 * Static, so every instance shares it, and each onCreate sets it again from resources.
	 */
	private static String phpsessidName;
	private EditText editTitle;
	private EditText editContent;
	private Spinner categorySpinner;
	private Spinner auditSpinner;
	/**
	 * keylist/valuelist and auditkeylist/auditvaluelist are parallel lists: index i of the value
	 * list is shown and index i of the key list is sent.
	 */
	private ArrayList<String> keylist;
	private ArrayList<String> valuelist;
	private ArrayList<String> auditkeylist;
	private ArrayList<String> auditvaluelist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcollect);
		weburl = getString(R.string.url_newcollect);
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		Intent intent = getIntent();
		keylist = intent.getStringArrayListExtra("keylist");
		valuelist = intent.getStringArrayListExtra("valuelist");
		auditkeylist = intent.getStringArrayListExtra("auditkeylist");
		auditvaluelist = intent.getStringArrayListExtra("auditvaluelist");

		editTitle = (EditText) findViewById(R.id.editName);
		editContent = (EditText) findViewById(R.id.editContent);
		categorySpinner = (Spinner) findViewById(R.id.spinner1);
		auditSpinner = (Spinner) findViewById(R.id.spinner2);
		// A missing extra gives an empty spinner instead of a null adapter list.
		categorySpinner.setAdapter(spinnerAdapter(valuelist));
		auditSpinner.setAdapter(spinnerAdapter(auditvaluelist));
		// mpDialog is inherited; only its message is set here, and OnOK shows it.
		mpDialog.setMessage(getString(R.string.creating_please_wait));
	}

	private ArrayAdapter<String> spinnerAdapter(List<String> items) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinnerstyle,
				items == null ? new ArrayList<String>() : items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	public void OnBackToList(View v) {
		finish();
	}

	public void OnOK(View v) {
		// Only the trimmed title is checked for emptiness, while the untrimmed text is what gets
		// sent.
		if (editTitle.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "请输入标题", Toast.LENGTH_SHORT).show();
			return;
		}
		// Argument order must match params[0..3] in doInBackground: title, category key, reviewer
		// key, content.
		new CreateAsync().execute(editTitle.getText().toString(), selectedKey(keylist, categorySpinner),
				selectedKey(auditkeylist, auditSpinner), editContent.getText().toString());
		mpDialog.show();
	}

	/** 下拉框选中项对应的键（类别号、审核人 uid），没有选项时为空 */
	private String selectedKey(List<String> keys, Spinner spinner) {
		int position = spinner.getSelectedItemPosition();
		// Guards against a null list, no selection (-1) or a spinner longer than its key list; for
		// example position 2 with 2 keys gives "".
		if (keys == null || position < 0 || position >= keys.size()) {
			return "";
		}
		return keys.get(position);
	}

	private class CreateAsync extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "";
			HttpPost httpPost = new HttpPost(OaUrl + weburl);
			// The session id goes in as a cookie under the resource-configured name.
			httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("TITLE", params[0]));
			pairs.add(new BasicNameValuePair("CATEGORY", params[1]));
			pairs.add(new BasicNameValuePair("AUDIT_USER", params[2]));
			pairs.add(new BasicNameValuePair("CONTENT", params[3]));
			try {
				// UTF-8 is set explicitly so Chinese titles and content survive the form encoding.
				httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				// Any status other than 200, or any exception, leaves result as "", which the JSON
				// parse in onPostExecute then rejects.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed before the reply is parsed, so it closes whether the save
			// worked or not.
			mpDialog.cancel();
			String code = "";
			String message = "";
			try {
				JSONObject jsonobj = new JSONObject(result);
				code = jsonobj.getString("code");
				// optString gives "" when detail_url is missing, and this text becomes the failure
				// dialog's message.
				message = jsonobj.optString("detail_url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only the exact string "OK" counts as success; a parse failure leaves code empty and
			// shows the failure dialog with an empty message.
			if ("OK".equals(code)) {
				Toast.makeText(newcollect.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
			} else {
				AlertDialog.Builder aBuilder = new AlertDialog.Builder(newcollect.this);
				aBuilder.setTitle(R.string.savefailed);
				aBuilder.setIcon(android.R.drawable.ic_dialog_info);
				aBuilder.setMessage(message);
				aBuilder.setPositiveButton(R.string.confirm, null);
				aBuilder.create().show();
			}
		}
	}
}
