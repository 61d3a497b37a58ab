/*
 * An Android screen for choosing people from the server's user directory. It starts from the list
 * the caller passed as "choosed" and shows it in the ListView. Typing a keyword posts it to the
 * server on a background task, and the returned JSON users are shown with check boxes. Ticking a
 * row adds a copy of that user to mChoosedItems, and unticking removes it. OK either returns
 * mChoosedItems under a result code chosen by the "request" extra, or creates a group or adds
 * users to one over HTTP POST. Back returns the caller's original list instead.
 */
package com.td.list;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class humanchooselist extends BaseActivity {
	/**
	 * Rows of the latest search result, and the list the search adapter displays after SearchAsync
	 * copies into it. It is cleared on every keystroke, so the click handler reads an empty list
	 * as "the chosen list is on screen".
	 */
	private ArrayList<Map<String, Object>> mListItems;
	/**
	 * Working selection that OnOK returns and the check boxes are matched against, by user_uid. It
	 * begins as a copy of choosed and grows through row clicks and department results.
	 */
	private ArrayList<Map<String, Object>> mChoosedItems;
	/**
	 * adapter displays search results; firstadapter displays mChoosedItems itself, so changes to
	 * that list show after a notify.
	 */
	private MyListAdapter adapter, firstadapter;
	private EditText editname;
	private ListView humanchooselist_2;
	private String weburl, phpsessidName, Psession;
	/**
	 * Address is the server base from preferences plus the user search path; searchtext is the
	 * lower-cased box text sent as KWORD.
	 */
	private String Address, searchtext = "", type;
	private ProgressDialog mpDialog;
	private SharedPreferences Shared;
	private String OaUrl;
	final static private int DEPT_CHOOSE_CODE = 0;
	private TextView title;
	/**
	 * One holder shared by getView and the click handler; it points at whichever row was bound or
	 * clicked last.
	 */
	private ViewHolder holder = null;
	// 调用方传入的请求码，决定确定/返回时的处理方式
	private int requestcode = 0;
	/**
	 * Comma-joined user_uid values with a trailing comma, e.g. uids u1 and u2 give "u1,u2,".
	 */
	private String group_uid = "";
	private String group_name = "未定义的群组名";
	private String group_id = "";
	/**
	 * The list exactly as the caller passed it; Finish hands this back, so leaving without OK
	 * drops every change.
	 */
	private ArrayList<Map<String, Object>> choosed;

	/**
	 * Reads the server base and session cookie from the "login" preferences, seeds the selection
	 * from the intent, and wires the search box and row clicks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.humanchoose);
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_user_choose);
		humanchooselist_2 = (ListView) findViewById(R.id.humanchooselist);
		editname = (EditText) findViewById(R.id.editname);
		title = (TextView) findViewById(R.id.textView1);

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Address = OaUrl + weburl;
		mListItems = new ArrayList<Map<String, Object>>();
		mChoosedItems = new ArrayList<Map<String, Object>>();
		// The dialog must exist before the first keystroke, because afterTextChanged shows it when
		// a search starts.
		InitProgress();

		Intent intent = getIntent();
		requestcode = intent.getIntExtra("request", 0);
		type = intent.getStringExtra("type");
		choosed = new ArrayList<Map<String, Object>>();
		// getSerializableExtra gives null when the caller sent no "choosed"; then no adapter is
		// set and mChoosedItems stays the empty list made above.
		choosed = (ArrayList<Map<String, Object>>) intent
				.getSerializableExtra("choosed");
		//群组id标志
		group_id = intent.getStringExtra("group_id");

		if (choosed != null) {
			// ArrayList.clone is shallow: removing entries from mChoosedItems leaves choosed
			// intact, but the row maps themselves are shared.
			mChoosedItems = (ArrayList<Map<String, Object>>) choosed
					.clone();
			firstadapter = new MyListAdapter(mChoosedItems, this);
			humanchooselist_2.setAdapter(firstadapter);
		}
		if (requestcode == 3) {
			title.setText(getString(R.string.create_group_message));
		} else if (requestcode == 4) {
			title.setText(getString(R.string.add_group_message));
		}

		editname.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			public void afterTextChanged(Editable s) {
				searchtext = s.toString().toLowerCase();
				// Clearing first keeps mListItems empty while the chosen list is shown, which the
				// click handler relies on.
				mListItems.clear();
				// The shown adapter may be the search adapter whose list is mListItems, so the
				// ListView must be told the list just emptied.
				BaseAdapter shown = (BaseAdapter) humanchooselist_2.getAdapter();
				if (shown != null) {
					shown.notifyDataSetChanged();
				}
				// Clearing the box switches back to the chosen list; any other text starts a
				// server search with the spinner showing until SearchAsync cancels it.
				if (searchtext.equals("")) {
					firstadapter = new MyListAdapter(mChoosedItems,
							humanchooselist.this);
					humanchooselist_2.setAdapter(firstadapter);
				} else {
					new SearchAsync().execute();
					mpDialog.show();
				}
			}
		});
		humanchooselist_2.setOnItemClickListener(new ClickEvent());
	}

	/**
	 * Runs on the SearchAsync worker thread and builds a new list for the adapter; SearchAsync
	 * copies it into mListItems on the UI thread.
	 */
	public void getContactList(String url, String keyword) throws Exception {
		// The server knows the user by the session cookie, named by a string resource and valued
		// from preferences.
		HttpPost request = new HttpPost(url);
		request.addHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("KWORD", keyword));
		// Only "message" and "email" add a type field; any other type, including null, sends KWORD
		// alone.
		if ("message".equals(type)) {
			params.add(new BasicNameValuePair("type", "message"));
		} else if ("email".equals(type)) {
			params.add(new BasicNameValuePair("type", "email"));
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);

			StringBuilder sb = new StringBuilder();
			// Only a 200 reply replaces adapter; other statuses, and exceptions caught below,
			// leave adapter as it was, and SearchAsync shows whatever it holds.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				String result = sb.toString();
				System.out.println("humanchooselist----------result=============\n"+result);
				// The body must be a JSON array of objects carrying all five string keys; one
				// missing key throws JSONException, caught below, and the whole batch is dropped.
				JSONArray json = new JSONArray(result);
				JSONObject item;
				String user_uid, user_name, user_id, priv_name, dept_name;
				int length = json.length();
				ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < length; i++) {
					item = json.getJSONObject(i);
					user_uid = item.getString("user_uid");
					user_name = item.getString("user_name");
					user_id = item.getString("user_id");
					priv_name = item.getString("priv_name");
					dept_name = item.getString("dept_name");

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("user_uid", user_uid);
					map.put("user_name", user_name);
					map.put("user_id", user_id);
					map.put("priv_name", priv_name);
					map.put("dept_name", dept_name);
					items.add(map);
				}
				// The constructor compares each row's user_uid with mChoosedItems to pre-tick rows
				// already chosen, and it does so on this worker thread.
				adapter = new MyListAdapter(items, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void InitProgress() {
		String mCaption = getString(R.string.finding_please_wait);
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(mCaption);
		mpDialog.setIndeterminate(false);

	}

	/**
	 * Requests 1, 2 and 8 return the selection under result codes 2, 3 and 8; request 3 asks for a
	 * group name and creates the group; request 4 adds the chosen users to group_id.
	 */
	public void OnOK(View view) {

		if (requestcode == 1) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();

			// For "calendar", duplicates are dropped by user_uid into a new list; otherwise equal
			// maps are dropped in place from mChoosedItems.
			if ("calendar".equals(type)) {
				bundle.putSerializable("mChoosedItems",
						removeRepeatUser(mChoosedItems));
			} else {
				removeDuplicateWithOrder(mChoosedItems);
				bundle.putSerializable("mChoosedItems", mChoosedItems);
			}
			intent.putExtras(bundle);
			this.setResult(2, intent);
			this.finish();

		}
		if (requestcode == 2) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			if ("calendar".equals(type)) {
				bundle.putSerializable("mChoosedItems",
						removeRepeatUser(mChoosedItems));
			} else {
				removeDuplicateWithOrder(mChoosedItems);
				bundle.putSerializable("mChoosedItems", mChoosedItems);
			}
			intent.putExtras(bundle);
			this.setResult(3, intent);
			this.finish();
		}

		if (requestcode == 8) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(mChoosedItems);
			bundle.putSerializable("mChoosedItems", mChoosedItems);
			intent.putExtras(bundle);
			this.setResult(8, intent);
			this.finish();
		}
		// 新建群聊
		if (requestcode == 3) {
			// The default name is pre-selected so typing replaces it; the name is read only when
			// confirm is pressed.
			final EditText editText = new EditText(this);
			editText.setText("新建群组");
			editText.selectAll();
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle("请输入群组名：")
					.setIcon(android.R.drawable.ic_dialog_info).setView(editText)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									group_name = editText.getText().toString();
									new onCreateGroupTask().execute();
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

								}
							}).create();// 创建对话框
			alert.show();// 显示对话框
		}
		// 添加到群聊
		if (requestcode == 4) {
			group_uid = "";
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}

			// With nothing chosen group_uid stays empty and no request is sent.
			if (!TextUtils.isEmpty(group_uid)) {

				new AddGroupTask().execute();
			}

		}
	}

	public void OnFinish(View view) {
		Finish();
	}

	/**
	 * The department screen replies through onActivityResult under DEPT_CHOOSE_CODE.
	 */
	public void OnDeptChoose(View view) {
		Intent intent = new Intent(humanchooselist.this, deptchoose.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, DEPT_CHOOSE_CODE);
	}

	/**
	 * Appends every entry the department screen returned to mChoosedItems without checking for
	 * repeats, since OnOK removes duplicates before returning, then rebuilds the chosen-list
	 * adapter so its tick states are recomputed.
	 */
	@SuppressWarnings({ "unchecked", "null" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (0 == requestCode) {
			ArrayList<Map<String, Object>> mItems = new ArrayList<Map<String, Object>>();
			mItems = (ArrayList<Map<String, Object>>) data
					.getSerializableExtra("mChoosedItems");
			ArrayList<Map<String, Object>> deptList = new ArrayList<Map<String, Object>>();
			deptList = (ArrayList<Map<String, Object>>) mItems.clone();
			for (int j = 0; j < deptList.size(); j++) {
				Map<String, Object> item = new HashMap<String, Object>();
				item = deptList.get(j);
				mChoosedItems.add(item);
			}
			firstadapter = new MyListAdapter(mChoosedItems, this);
			humanchooselist_2.setAdapter(firstadapter);
		}
	}

	/**
	 * Returns the untouched choosed list for requests 1, 2 and 8; other requests close with no
	 * result set.
	 */
	public void Finish() {

		if (requestcode == 1) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(choosed);
			bundle.putSerializable("mChoosedItems", choosed);
			intent.putExtras(bundle);
			this.setResult(2, intent);

		} else if (requestcode == 2) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(choosed);
			bundle.putSerializable("mChoosedItems", choosed);
			intent.putExtras(bundle);
			this.setResult(3, intent);
		}

		else if (requestcode == 8) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			removeDuplicateWithOrder(choosed);
			bundle.putSerializable("mChoosedItems", choosed);
			intent.putExtras(bundle);
			this.setResult(8, intent);
		}
		finish();
	}

	/**
	 * Back with no key repeat goes through Finish so the caller still gets a result; every key
	 * returns true, so the default back handling never runs here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			Finish();
		}
		return true;
	}

	/**
	 * Keeps the first copy of each element, in order, and rewrites the given list in place.
	 * Equality is Map.equals, so two maps match only with identical keys and values: [A, B, A]
	 * becomes [A, B].
	 */
	public static void removeDuplicateWithOrder(List list) {
		Set set = new HashSet();
		List newList = new ArrayList();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (set.add(element))
				newList.add(element);
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * Works on a shallow clone and keeps the first entry for each user_uid. Scanning j from the
	 * end lets removal leave unchecked indices unchanged: uids [x, y, x, x] lose index 3 then 2,
	 * giving [x, y]. Each user_uid must be a non-null String.
	 */
	public ArrayList<Map<String, Object>> removeRepeatUser(
			ArrayList<Map<String, Object>> list) {
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		String str1;
		String str2;
		result = (ArrayList<Map<String, Object>>) list.clone();

		for (int i = 0; i < result.size() - 1; i++) {
			str1 = (String) result.get(i).get("user_uid");
			for (int j = result.size() - 1; j > i; j--) {
				str2 = (String) result.get(j).get("user_uid");
				if (str1.equals(str2)) {
					result.remove(j);
				}
			}
		}
		return result;

	}

	private class onCreateGroupTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// group_uid is rebuilt from the current selection on the worker thread, read later by
			// createGroupJson.
			group_uid = "";
			for (int i = 0; i < mChoosedItems.size(); i++) {
				group_uid += mChoosedItems.get(i).get("user_uid") + ",";
			}
			System.out.println("=====================" + group_uid);
			String url = OaUrl + getString(R.string.url_group_manage);
			return createGroupJson(url);

		}

		@Override
		protected void onPostExecute(String result) {
			// On "ok" the caller gets result code 4; otherwise the toast shows what
			// createGroupJson returned, the server's tips text or an empty string.
			if (!TextUtils.isEmpty(result) && result.equals("ok")) {
				Intent intent = new Intent();
				setResult(4, intent);
				finish();
			} else {

				Toast.makeText(humanchooselist.this, result, Toast.LENGTH_LONG)
						.show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Posts A=create with the joined uids and group name, then returns "ok", the server's tips on
	 * "failed", null when the host refuses the connection, and an empty string for any other
	 * outcome.
	 */
	public String createGroupJson(String url) {
		String str = "";
		List<Object> list = new LinkedList<Object>();
		HttpPost request = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		request.addHeader("Cookie", getString(R.string.sessid_name) + "="
				+ Psession);
		params.add(new BasicNameValuePair("A", "create"));
		params.add(new BasicNameValuePair("group_uid", group_uid));
		params.add(new BasicNameValuePair("group_name", group_name));
		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);
			StringBuilder sb = new StringBuilder();
			JSONObject obj;
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));

				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}

				String result = sb.toString();
				obj = new JSONObject(result);
				String status = obj.getString("status");
				if (status != null && status.equals("ok")) {
					return status;

				} else if (status != null && status.equals("failed")) {
					return obj.getString("tips");
				}
			}

		} catch (HttpHostConnectException e) {
			return null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	private class AddGroupTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.setMessage(getString(R.string.dialog_addgroup_success));
			mpDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The same group endpoint as group creation, told by A=adduser to add members to
			// group_id instead.
			String url = OaUrl + getString(R.string.url_group_manage);
			return addGroupJson(url);
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			mpDialog.dismiss();
			// null means the host refused the connection; the dialog is already gone and nothing
			// is shown.
			if (result == null) {
				return;
			}
			JSONObject obj;
			try {
				// An empty body from addGroupJson fails to parse here and is only logged.
				obj = new JSONObject(result);
				String status = obj.getString("status");

				if (status != null && status.equals("ok")) {
					ToastUtils.show(context, getString(R.string.toast_addgroup_success));
					Intent intent = new Intent();
					setResult(4, intent);
					finish();
				} else if (status != null && status.equals("failed")) {
					String tips = obj.getString("tips");
					ToastUtils.show(context, tips);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the raw reply body for a 200 reply, null on a refused connection, and an empty
	 * string otherwise; AddGroupTask parses it.
	 */
	public String addGroupJson(String url) {
		String str = "";
		HttpPost request = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		request.addHeader("Cookie", getString(R.string.sessid_name) + "="
				+ Psession);
		params.add(new BasicNameValuePair("A", "adduser"));
		params.add(new BasicNameValuePair("group_uid", group_uid));
		params.add(new BasicNameValuePair("group_id", group_id));

		try {
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(request);
			StringBuilder sb = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						httpResponse.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				str = sb.toString();
			}
		} catch (HttpHostConnectException e) {
			return null;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Cached row views stored in each row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView textName;
		public TextView textPriv_name;
		public TextView textDept_name;
		public TextView textUserid;
		public TextView textUid;
		public CheckBox checkchoosed;
	}

	/**
	 * Shows the list it was given. map holds the initial tick per position, and state records the
	 * positions ticked through setCheckItem.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Map<Integer, Boolean> map;
		private List<Integer> state;
		private ArrayList<Map<String, Object>> list;

		public MyListAdapter(ArrayList<Map<String, Object>> list, Context context) {
			inflater = LayoutInflater.from(context);
			this.list = list;
			map = new HashMap<Integer, Boolean>();
			state = new ArrayList<Integer>();
			// Every position gets an entry, so getView can unbox map.get safely. A match sets true
			// and stops, and a later match overwrites an earlier false.
			for (int i = 0; i < list.size(); i++) {

				if (mChoosedItems.size() != 0) {
					for (int j = 0; j < mChoosedItems.size(); j++) {
						if (list.get(i).get("user_uid")
								.equals((mChoosedItems.get(j)).get("user_uid"))) {
							// 存在相同项 设置checkbox 为选中
							map.put(i, true);
							break;

						} else {
							map.put(i, false);

						}

					}

				} else {
					map.put(i, false);
				}

			}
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

		/**
		 * The Integer cast makes remove take the object, not the index; without it, position 3
		 * would remove whatever sits at index 3.
		 */
		public void setCheckItem(int position, Boolean value) {
			map.put(position, value);
			if (state.contains(position)) {
				state.remove((Integer) position);
			}
			if (value) {
				state.add(position);// 添加角标
			}

		}

		/**
		 * Positions in the order they were last ticked.
		 */
		public long[] getCheckItemIds() {
			int size = state.size();
			long[] ids = new long[size];

			for (int i = 0; i < size; i++) {
				ids[i] = state.get(i);
			}

			return ids;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.humanitem, null);
				holder.textName = (TextView) convertView.findViewById(R.id.textView1);
				holder.textPriv_name = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.textDept_name = (TextView) convertView
						.findViewById(R.id.textView5);
				holder.textUid = (TextView) convertView.findViewById(R.id.textView3);
				holder.textUserid = (TextView) convertView.findViewById(R.id.textView4);
				holder.checkchoosed = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String dept = getString(R.string.department);

			String uid = (String) list.get(position).get("user_uid");
			String user_name = (String) list.get(position).get("user_name");
			String user_id = (String) list.get(position).get("user_id");
			String priv_name = (String) list.get(position).get("priv_name");
			String dept_name =  (String)list.get(position).get("dept_name");
			holder.textName.setText(user_name);
			// An empty role shows nothing, and "Manager" shows as "(Manager)".
			if(TextUtils.isEmpty( priv_name)){
				holder.textPriv_name.setText("");
			}else{
				holder.textPriv_name.setText("(" + priv_name + ")");
			}
			
			
			// The department label comes from a string resource and precedes the name.
			holder.textDept_name.setText(dept + dept_name);
			holder.textUid.setText(uid);
			holder.textUserid.setText(user_id);
			holder.checkchoosed.setChecked((boolean) map.get(position)); // 载入原始默认状态

			return convertView;
		}

	}

	private class SearchAsync extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				getContactList(Address, searchtext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The return value carries nothing; onPostExecute only reads the adapter field.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			mpDialog.cancel();
			MyListAdapter found = adapter;
			// Copying makes mListItems the list behind the shown rows, so the click handler's
			// mListItems.get(position) matches the clicked row. The identity check skips the copy
			// when adapter already uses mListItems, since clearing would empty its own source.
			if (found != null && found.list != mListItems) {
				// The worker's list is copied here on the UI thread, so mListItems and the shown
				// list only change where the ListView is told.
				mListItems.clear();
				mListItems.addAll(found.list);
				found.list = mListItems;
			}
			humanchooselist_2.setAdapter(found);
			super.onPostExecute(result);
		}
	}

	// list的监听事件
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The clicked row's own tag is used, and toggling it first means isChecked below gives
			// the new state.
			holder = (ViewHolder) view.getTag();
			holder.checkchoosed.toggle();

			// Here the shown list is mChoosedItems itself, so a click removes that person outright
			// and the notify redraws the list.
			if (mListItems.size() == 0) {
				mChoosedItems.remove(position);
				firstadapter.notifyDataSetChanged();
			} else {
				adapter.setCheckItem(position, holder.checkchoosed.isChecked());
				if (holder.checkchoosed.isChecked()) {

					// A fresh map with the five fields is added, so a user ticked twice with
					// unchanged fields becomes two equal maps, which removeDuplicateWithOrder
					// later collapses.
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("user_name",
							(mListItems.get(position)).get("user_name"));
					map.put("user_id",
							(mListItems.get(position)).get("user_id"));
					map.put("user_uid",
							(mListItems.get(position)).get("user_uid"));
					map.put("priv_name",
							(mListItems.get(position)).get("priv_name"));
					map.put("dept_name",
							(mListItems.get(position)).get("dept_name"));
					mChoosedItems.add(map);
				} else {

					// Unticking drops chosen entries with the same user_uid as the clicked row.
					for (int i = 0; i < mChoosedItems.size(); i++) {
						if (((String) (mChoosedItems.get(i)).get("user_uid"))
								.equals((String) (mListItems.get(position))
										.get("user_uid"))) {
							mChoosedItems.remove(i);

						}

					}

				}

			}

		}
	}

	public void InitListView() {

	}

}
