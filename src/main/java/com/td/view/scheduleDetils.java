/*
 * Shows one schedule entry. onCreate reads the login preferences and the "title" and "detail_url"
 * extras, then starts Getlist. Getlist's background step calls getJSONArray to fetch and parse the
 * entry. Its UI step copies the resulting map into the TextViews, reading the same keys that
 * getJSONArray writes.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class scheduleDetils extends BaseActivity {
	private TextView start_time;
	private TextView end_time;
	private TextView issue;
	private TextView project;
	private TextView undertake;
	private TextView location;
	private TextView participants;
	private TextView attend_leadership;
	private TextView remarks;
	private TextView review;
	private TextView status;
	private TextView title;
	private HttpRequest httprequest;
	private String OaUrl, Psession, Uid;
	private SharedPreferences Shared;
	private String weburl;
	/**
	 * Written on the background thread by doInBackground. It stays null if the first fetch throws,
	 * and onPostExecute then leaves the views unfilled.
	 */
	private Map<String, String> mListItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_detils);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		title = (TextView) this.findViewById(R.id.textView1);
		start_time = (TextView) this.findViewById(R.id.start_time);
		end_time = (TextView) this.findViewById(R.id.end_time);
		issue = (TextView) this.findViewById(R.id.issue);
		project = (TextView) this.findViewById(R.id.project);
		undertake = (TextView) this.findViewById(R.id.undertake);
		location = (TextView) this.findViewById(R.id.location);
		participants = (TextView) this.findViewById(R.id.participants);
		attend_leadership = (TextView) this
				.findViewById(R.id.attend_leadership);
		remarks = (TextView) this.findViewById(R.id.remarks);
		review = (TextView) this.findViewById(R.id.review);
		status = (TextView) this.findViewById(R.id.status);
		Intent intent = getIntent();
		String subject = intent.getStringExtra("title");

		title.setText(subject);
		weburl = intent.getStringExtra("detail_url");
		httprequest = new HttpRequest();
		// The fetch runs in an AsyncTask so the network call stays off the UI thread; the title is
		// shown at once from the intent extra.
		new Getlist().execute();
	}

	// 获取详细信息
	public Map<String, String> getJSONArray(String url) throws Exception {
		// This local map hides the field of the same name; the field is set only from this
		// method's return value.
		Map<String, String> mListItems = new HashMap<String, String>();
		// 取回json字符串；
		String DataList = "";
		DataList = httprequest.getDataList(url, Psession, "schedule_detils",
				Uid);
		// A reply of the quoted JSON string NODATA returns an empty map, so every detail view ends
		// up blank. "IsLost" means the session is no longer valid: the login screen opens with
		// RELOGIN=isLost and this activity finishes.
		if (DataList.equals("\"NODATA\"")) {
			return mListItems;
		} else if (DataList.equals("IsLost")) {
			Intent reLogin = new Intent();
			reLogin.putExtra("RELOGIN", "isLost");
			reLogin.setClass(this, login.class);
			startActivity(reLogin);
			finish();
		}

		// Eleven values are copied under their JSON key names. onPostExecute reads these exact
		// keys, so renaming one means changing both places.
		JSONObject detail = new JSONObject(DataList);
		mListItems.put("subject", detail.getString("subject"));
		mListItems.put("location", detail.getString("location"));
		mListItems.put("begin_time", detail.getString("begin_time"));
		mListItems.put("end_time", detail.getString("end_time"));
		mListItems.put("schedule_type", detail.getString("schedule_type"));
		mListItems.put("undertake", detail.getString("undertake"));
		mListItems.put("attendee", detail.getString("attendee"));
		mListItems.put("leader", detail.getString("leader"));
		mListItems.put("approver", detail.getString("approver"));
		mListItems.put("status", detail.getString("status"));
		mListItems.put("remark", detail.getString("remark"));
		return mListItems;
	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	private class Getlist extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			try {
				// A network or parsing failure is only printed. mListItems then keeps its earlier
				// value, which is null on the first run.
				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {

			// Runs on the UI thread. For a key absent from the map, get returns null, and setText
			// shows that view as empty.
			if (result != null) {
				// 开始时间
				start_time.setText(result.get("begin_time"));
				// 2 结束时间
				end_time.setText(result.get("end_time"));
				// 3 事项
				issue.setText(result.get("subject"));
				// 4 项目
				project.setText(result.get("schedule_type"));
				// 5 经办人
				undertake.setText(result.get("undertake"));
				// 6 地点
				location.setText(result.get("location"));
				// 7 参与人员
				participants.setText(result.get("attendee"));
				// 8 参加领导
				attend_leadership.setText(result.get("leader"));
				// 9 备注
				remarks.setText(result.get("remark"));
				// 10 审批人
				review.setText(result.get("approver"));
				// 11 状态
				status.setText(result.get("status"));
			}

			super.onPostExecute(result);
		}

	}
}
