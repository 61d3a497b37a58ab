/*
 * Lists the seals described by the bind_data JSON extra and saves the one the user taps to the
 * server. onCreate turns bind_data into a list of maps that feeds both ElectronicAdapter and the
 * click handler. A seal with a non-empty password is saved only after the typed text matches it.
 * savesealTask picks the endpoint and the extra form fields from the "type" extra, posts the seal
 * picture and form identifiers, and treats a body of "OK" as success. The result code sent to the
 * caller tells countersign saves apart from plain ones, while leaving by Back or OnBack always
 * returns ElcSIGNATURE_RESULT_CODE.
 */
package com.td.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.ElectronicAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class Electronic_signature extends BaseActivity {
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	/**
	 * All of these come from intent extras or resources. taskPk, signOrder and keyId are sent only
	 * for the electronSign and workflow_sign types.
	 */
	private String form_id,data_id,item_id,taskPk,signOrder,keyId,bind_data,type,weburl;
	/**
	 * Returned instead of ElcSIGNATURE_RESULT_CODE after a successful save when the type is
	 * electronSign or workflow_sign.
	 */
	private final int ELECTRON_SIGN_RESULT_CODE = 123;//电子签章返回码
	public static final int ElcSIGNATURE_RESULT_CODE = 4;//电子签章返回码
	private ElectronicAdapter adapter;
	private ListView listview;
	/**
	 * Holds one map per seal with the keys id, seal_pic, password and seal_name. Its order matches
	 * the ListView rows, so the click handler and savesealTask index it by position.
	 */
	ArrayList<Map<String,String>>list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_sign_list);
		weburl = getString(R.string.url_upload_signature);
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl","");
		Intent intent = getIntent();
		form_id = intent.getStringExtra("form_id");
		data_id = intent.getStringExtra("data_id");
		item_id = intent.getStringExtra("item_id");
		taskPk = intent.getStringExtra("taskPk");
		signOrder = intent.getStringExtra("signOrder");
		keyId = intent.getStringExtra("keyId");
		bind_data = intent.getStringExtra("bind_data");
		type = intent.getStringExtra("type");
		list = new ArrayList<Map<String,String>>();
		try {
			// bind_data must be a JSON array of objects that each hold all four keys. A missing
			// key or bad JSON ends the loop through the catch, keeping only the seals parsed
			// before it.
			JSONArray array = new JSONArray(bind_data);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String id = object.getString("id");
				String seal_pic = object.getString("seal_pic");
				String password = object.getString("password");
				String seal_name = object.getString("seal_name");
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("seal_pic", seal_pic);
				map.put("password", password);
				map.put("seal_name", seal_name);
				list.add(map);
			}
		} catch (Exception e) {
			Log.e("log", e.getMessage());
		}
		listview = (ListView) this.findViewById(R.id.listview);
		adapter = new ElectronicAdapter(this, list,OaUrl);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A seal with an empty or missing password is saved at once. Otherwise a dialog
				// asks for the password, and the task runs only when the typed text equals the
				// stored one exactly; any mismatch shows a toast and saves nothing.
				if (TextUtils.isEmpty(list.get(position).get("password"))){
					new savesealTask().execute(position);
				}else {
					final EditText passwordInput = new EditText(Electronic_signature.this);  
					new AlertDialog.Builder(Electronic_signature.this).setTitle("请输入签章密码")  
				            .setIcon(android.R.drawable.ic_dialog_info)  
				            .setView(passwordInput).setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				                public void onClick(DialogInterface dialog, int which) {
				                	if(list.get(position).get("password")!=null&&list.get(position).get("password").equals(passwordInput.getText().toString())){
				                		new savesealTask().execute(position);
				                	}else{
				                		Toast.makeText(Electronic_signature.this, "密码输入错误", Toast.LENGTH_SHORT).show();
				                	}
				                }  
				            }).setNegativeButton("取消", null).show();  
				}
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns the plain result code even when nothing was saved, so this code alone does
		// not show whether a plain save happened.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			Electronic_signature.this.setResult(ElcSIGNATURE_RESULT_CODE, intent);
			Electronic_signature.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ends the screen exactly as the Back key does, with ElcSIGNATURE_RESULT_CODE and an empty
	 * intent.
	 */
	public void OnBack(View v) {
		Intent intent = new Intent();
		Electronic_signature.this.setResult(ElcSIGNATURE_RESULT_CODE, intent);
		Electronic_signature.this.finish();
	}
	
	private class savesealTask extends AsyncTask<Integer, Void, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String url = null;
			// workflow_sign and electronSign go to SaveCountersignSeal under workflow and under
			// document, and workflow_form_sign goes to the workflow saveseal. Any other value,
			// null included, goes to the document saveseal; putting the constant first keeps a
			// null type from throwing.
			if("workflow_sign".equals(type)){
				url = OaUrl + "/mobile/workflow/SaveCountersignSeal";
			}else if("workflow_form_sign".equals(type)){
				url = OaUrl + "/mobile/workflow/saveseal";
			}else if("electronSign".equals(type)){
				url = OaUrl + "/mobile/document/SaveCountersignSeal";
			}else{
				url = OaUrl + "/mobile/document/saveseal";
			}
			HttpPost httpPost = new HttpPost(url);
			String Sessname = getString(R.string.sessid_name);
			httpPost.setHeader("Cookie", Sessname + "=" + Psession);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("FORM_ID", form_id));
			nameValuePairs.add(new BasicNameValuePair("DATA_ID", data_id));
			nameValuePairs.add(new BasicNameValuePair("ITEM_ID", item_id));
			// bind_data is sent whole, while seal_pic is taken from the tapped row whose position
			// arrives as params[0].
			nameValuePairs.add(new BasicNameValuePair("BIND_DATA", bind_data));
			nameValuePairs.add(new BasicNameValuePair("seal_pic", list.get(params[0]).get("seal_pic")));
			if("electronSign".equals(type)||"workflow_sign".equals(type)){
				nameValuePairs.add(new BasicNameValuePair("TASK_PK", taskPk));
				nameValuePairs.add(new BasicNameValuePair("SIGN_ORDER", signOrder));
				nameValuePairs.add(new BasicNameValuePair("KEY_ID", keyId));
			}
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				StringBuilder builder = new StringBuilder();
				int statusCode = response.getStatusLine().getStatusCode();
				// Only a 200 reply yields a body; other statuses and any exception return null,
				// which onPostExecute reports as a failed save.
				if (statusCode == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String line = reader.readLine();
					while (line != null) {
						builder.append(line);
						line = reader.readLine();
					}
					// readLine drops line breaks and the lines are joined with no separator, so a
					// reply of "OK" followed by a newline arrives as "OK".
					return builder.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Success needs the body to equal OK ignoring case: "ok" passes, while null or a JSON
			// body fails and keeps the screen open.
			if (!"OK".equalsIgnoreCase(result)) {
				Toast.makeText(Electronic_signature.this, "签章保存失败", Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
				return;
			}
			Intent intent = new Intent();
			// For example, type electronSign returns 123, while workflow_form_sign or no type
			// returns 4.
			if("electronSign".equals(type)||"workflow_sign".equals(type)){
				Electronic_signature.this.setResult(ELECTRON_SIGN_RESULT_CODE, intent);
			}else{
				Electronic_signature.this.setResult(ElcSIGNATURE_RESULT_CODE, intent);
			}
			Electronic_signature.this.finish();
			super.onPostExecute(result);
		}
		
	}
	
}
