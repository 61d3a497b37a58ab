/*
 * Starts a new workflow instance on the OA server for a category chosen on an earlier screen.
 * onCreate reads the server base URL and session value from the "login" preferences and prefills
 * the name field with the passed name plus the current time. It then runs getNameTask, which asks
 * the server for a name and puts it in the field. On confirm, CreateAsync posts the category id
 * and the edited name; on status "OK" it opens work_flowview2, otherwise it shows the returned
 * text in an alert. Both tasks share one progress dialog, which InitProgress must build before
 * either task runs.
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
import android.widget.Toast;

import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.list.new_workflow_list;
import com.td.view.work_flowview2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class new_workflow extends BaseActivity {
	private String weburl;
	private String nameUrl;
	private SharedPreferences Shared;
	/**
	 * Static, so every instance shares it; each onCreate sets it from a string resource, and it
	 * becomes the cookie name paired with Psession.
	 */
	private static String phpsessidName;
	private EditText editname;
	/**
	 * Taken from the "q_id" extra; sent as "id" for the name lookup and as "APPLICATION_ID" when
	 * creating.
	 */
	private String category_id;
	private String OaUrl;
	private String Psession;
	/**
	 * Built once in InitProgress, shown by getNameTask and OnOK, and closed in each task's
	 * onPostExecute.
	 */
	private ProgressDialog mpDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_work_flow);
		weburl = this.getString(R.string.url_new_workflow);
		nameUrl = this.getString(R.string.url_getworkflowname);
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		phpsessidName = this.getString(R.string.sessid_name);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		editname = (EditText) this.findViewById(R.id.editName);
		Intent intent = getIntent();
		String q_name = intent.getStringExtra("q_name");
		category_id = intent.getStringExtra("q_id");

		// 格式化日期时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date time = new Date();
		String timeStr = sdf.format(time);
		// A missing "q_name" extra makes the text start with "null", because Java string
		// concatenation prints a null reference that way.
		String name = q_name + "(" + timeStr + ")";

		editname.setText(name);
		// This must come before getNameTask, because that task's onPreExecute shows mpDialog.
		InitProgress();
		new getNameTask().execute();
	}

	/**
	 * Posts id as a form field with the session cookie and joins the body lines with no
	 * separators, which is harmless for JSON. Returns null on a non-200 status, and any exception
	 * is caught here too, so callers get null rather than an exception.
	 */
	public String getJSONArray(String webUrl, String id) throws Exception {
		HttpPost httpPost = new HttpPost(webUrl);
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", id));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void OnBackToList(View v) {
		finish();
	}

	/**
	 * The dialog is shown right after the task starts, but onPostExecute runs on this same main
	 * thread afterwards, so show always comes before cancel.
	 */
	public void OnOK(View v) {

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
			// CreateWork returns "" rather than null on failure.
			String result = CreateWork();

			System.out.println("new_workflow---CreateAsync--result=="+result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			mpDialog.cancel();
			String status = "";
			String detail_url = "";
			String q_id = "";
			try {
				// An empty result makes JSONObject throw, so status stays "" and the alert gets an
				// empty message.
				JSONObject jsonobj = new JSONObject(result);
				status = jsonobj.getString("status");

				detail_url = jsonobj.getString("detail_url");
				String str = "id/";
				String str2 = "/processId";
				// Takes the text between "id/" and "/processId", so ".../id/123/processId/..."
				// gives "123". When the markers are missing (an error message in detail_url),
				// substring throws and the catch below leaves the message for the alert.
				q_id = detail_url.substring(detail_url.indexOf(str)
						+ str.length(), detail_url.indexOf(str2));
			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
			}
			// Only the exact value "OK" opens the detail screen; any other value, including the
			// empty default left by a parse failure, leads to the alert.
			if (status.equals("OK")) {
				
				// The prefix from getDetailAddress is joined with the relative detail_url to form
				// the address the next screen loads.
				String webHead=new HttpRequest().getDetailAddress(OaUrl);
				String Url=webHead+detail_url;
				
				Intent intent = new Intent(new_workflow.this,
						work_flowview2.class);
				intent.putExtra("detail_url", Url);
				intent.putExtra("q_id", q_id);
				startActivity(intent);
				// Finishing removes this form from the back stack, so Back from the detail screen
				// does not return here.
				new_workflow.this.finish();
			} else {
				erralert(detail_url);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Called on CreateAsync's background thread. Returns the raw body on HTTP 200, otherwise the
	 * initial "".
	 */
	public String CreateWork() {
		String result = "";

		HttpPost httpPost=new HttpPost(OaUrl + this.weburl);
		String cookie = phpsessidName + "=" + Psession;
		httpPost.setHeader("Cookie", cookie);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("APPLICATION_ID", category_id));
		params.add(new BasicNameValuePair("PROCESS_NAME", editname.getText()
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

	/**
	 * Fetches the suggested name when the screen opens and shows the dialog while it waits.
	 */
	class getNameTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String jsonString = null;
			try {
				jsonString = getJSONArray(OaUrl + nameUrl, category_id);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog is dismissed before parsing so it closes even when parsing fails.
			mpDialog.dismiss();
			String name;

			try {
				// A null or non-array result throws and is caught, which leaves the prefilled name
				// in place; an empty array fails the same way at get(0).
				JSONArray a = new JSONArray(result);
				name = a.get(0).toString();
				// A first element of "FALSE" means no name was given, so the screen toasts and
				// goes back to new_workflow_list.
				if (!name.equals("FALSE")) {
					editname.setText(name);
				} else {
					Toast.makeText(new_workflow.this, "获取名称失败",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(new_workflow.this,
							new_workflow_list.class);
					startActivity(intent);
					new_workflow.this.finish();
				}

			} catch (JSONException | RuntimeException e) {
				e.printStackTrace();
			}

		}

	}

}
