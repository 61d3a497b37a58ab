/*
 * Loads the department tree from the server and returns the department the user taps to the
 * activity that started this one. onCreate builds the address from the stored server URL and
 * session, then runs GetList under a progress dialog. On the background thread, getContactList
 * posts the request and appends one map per department straight into mListItems. onPostExecute
 * then shows either the list or the no-data layout. Rows are indented by their rating level, and a
 * tap sets RESULT_OK with the department's id and name and closes the activity.
 */
package com.td.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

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
import org.json.JSONArray;
import org.json.JSONObject;

public class NewDocDepartChoiceList extends BaseActivity {
	private ListView humanchooselist;

	private LinearLayout nodata_layout;

	// data
	private MyListAdapter adapter, firstadapter;

	private SharedPreferences Shared;

	private ArrayList<Map<String, Object>> mListItems;

	private String Address, OaUrl, weburl, Psession, phpsessidName;

	private ViewHolder holder = null;

	private String type;

	private ProgressDialog mpDialog;

	private static final int DEPT_CHOOSE_CODE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_doc_depart_choose);

		Shared = getSharedPreferences("login", MODE_PRIVATE);
		phpsessidName = getString(R.string.sessid_name);
		weburl = getString(R.string.url_dept_choose);

		humanchooselist = (ListView) findViewById(R.id.humanchooselist);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Address = OaUrl + weburl;
		type = getIntent().getStringExtra("type");
		mListItems = new ArrayList<Map<String, Object>>();

		// Must run before GetList, because onPreExecute shows this dialog.
		InitProgress();
		new GetList().execute();
		humanchooselist.setOnItemClickListener(new ClickEvent());
	}

	private class GetList extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... path) {
			try {
				// Errors are only logged, so a failed load ends with an empty or partly filled
				// list.
				getContactList(Address);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value is not used. onPostExecute decides from the size of mListItems.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();

			// mListItems is filled before this runs and gets an adapter only now, so the
			// background writes never reach a ListView that is showing it.
			if (mListItems != null && mListItems.size() != 0) {
				nodata_layout.setVisibility(View.GONE);
				humanchooselist.setVisibility(View.VISIBLE);
				adapter = new MyListAdapter(mListItems,
						NewDocDepartChoiceList.this);
				humanchooselist.setAdapter(adapter);

			} else {
				nodata_layout.setVisibility(View.VISIBLE);
				humanchooselist.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Appends to mListItems from the background thread and returns nothing.
	 */
	public void getContactList(String path) throws Exception {
		HttpPost request = new HttpPost(path);
		System.out.println("按部门选取--deptchoose--getContactList--path==" + path);
		// Sends the session as a cookie named by the sessid_name resource.
		request.addHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> iparams = new ArrayList<NameValuePair>();
		iparams.add(new BasicNameValuePair("A", "get_Dept"));

		try { // 设置参数
			request.setEntity(new UrlEncodedFormEntity(iparams, "UTF-8"));

			// 读取内容
			HttpResponse response = new DefaultHttpClient().execute(request);

			StringBuilder builder = new StringBuilder();
			// A status other than 200 leaves the list unchanged.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// 取得JSON数据
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				String result = builder.toString();
				System.out.println("按部门选取--deptchoose--getContactList--result=="
						+ result);
				String deptName, rate, deptId;
				JSONArray Jarray = new JSONArray(result);
				int count = Jarray.length();
				for (int i = 0; i < count; i++) {
					JSONObject object = Jarray.getJSONObject(i);
					// optString gives an empty string for a missing field instead of throwing.
					rate = object.optString("rating");
					deptName = object.optString("dept_name");
					deptId = object.optString("dept_id");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("dept_name", deptName);
					map.put("dept_id", deptId);
					map.put("rate", rate);

					// Rows are added one at a time, so if parsing fails partway, the rows already
					// added stay.
					mListItems.add(map);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitProgress() {
		String text = getString(R.string.finding_please_wait);
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(text);
		// The spinner has no progress value, and the dialog is shown and dismissed by GetList.
		mpDialog.setIndeterminate(false);
	}

	public void OnFinish(View view) {
		this.finish();
	}

	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast holds because getContactList stores only Strings.
			String deptId = (String) mListItems.get(position).get("dept_id");
			String deptName = (String) mListItems.get(position).get(
					"dept_name");
			Intent aIntent = new Intent();
			aIntent.putExtra("depart_id", deptId);
			aIntent.putExtra("depart_name", deptName);
			// The caller receives depart_id and depart_name in the result Intent.
			setResult(RESULT_OK, aIntent);
			finish();
		}
	}

	public final class ViewHolder {

		public CheckBox checkchoosed;

		public TextView deptName;

		public TextView deptid;

	}

	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		private ArrayList<Map<String, Object>> list;

		public MyListAdapter(ArrayList<Map<String, Object>> t, Context context) {
			inflater = LayoutInflater.from(context);
			list = t;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// 适配器的数据实时显示
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.new_doc_deptitem, null);
				holder.deptName = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.deptid = (TextView) convertView
						.findViewById(R.id.textView4);
				holder.checkchoosed = (CheckBox) convertView
						.findViewById(R.id.checkBox1);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// rate is the department's level as a string of digits.
			String rate = (String) list.get(position).get("rate");
			String deptName = (String) list.get(position).get("dept_name");
			String deptId = (String) list.get(position).get("dept_id");
			int rate_i = Integer.parseInt(rate);
			// 按层级缩进部门名称
			for (int i = 1; i < rate_i; i++) {
				// Each pass adds two spaces. Rating 3 runs the loop twice for four leading spaces,
				// and rating 1 or less adds none.
				deptName = "  " + deptName;
			}
			holder.deptName.setText(deptName);
			holder.deptid.setText(deptId);

			return convertView;
		}
	}

}
