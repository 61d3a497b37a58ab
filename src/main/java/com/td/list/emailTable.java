/*
 * Shows the mail home list of three rows (inbox, sent and drafts), each with a count. GetNum runs
 * getNum on a background thread to fill the three count fields. Back on the UI thread it rebuilds
 * data from those fields and sets a fresh adapter. The task runs on create and again on every
 * restart, so counts refresh after returning from a mailbox. Row position decides which activity a
 * tap opens, so the row order in getData and the click switch must match.
 */
package com.td.list;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子邮件主页：收件箱（未读数）、已发送、草稿箱三行，右上角写信
 */
public class emailTable extends BaseActivity {
	private HttpRequest httprequest;
	private TextView title;

	private List<Map<String, Object>> data;
	private ListView myListView;
	/**
	 * 未取到时为空串，putMap 把它变成 "()"，列表里不显示
	 */
	private String inboxNum = "";
	private String outboxNum = "";
	private String draftboxNum = "";

	/**
	 * Login preferences give the server base and session, each defaulting to an empty string.
	 */
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailtable);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		httprequest = new HttpRequest();

		title = (TextView) findViewById(R.id.textView1);
		title.setText(getIntent().getStringExtra("title"));

		myListView = (ListView) findViewById(R.id.myListView);
		// Built first with empty counts so the three rows appear at once, with no numbers shown.
		data = getData();
		myListView.setAdapter(new MyAdapter(this));
		myListView.setOnItemClickListener(new OnItemClickListenerImpl());

		new GetNum().execute();
	}

	/**
	 * 从收件箱等页面返回时重新取数
	 */
	@Override
	protected void onRestart() {
		new GetNum().execute();
		super.onRestart();
	}

	/**
	 * 后台线程：按 inbox、outbox、draftbox 的顺序取数，取不到时保留原值
	 */
	private void getNum() {
		List<String> keys = new ArrayList<String>();
		keys.add("inbox");
		keys.add("outbox");
		keys.add("draftbox");
		// The request goes to the stored OaUrl plus the count path, with the session and the three
		// keys in order.
		List<String> numList = httprequest.getMessageNumList(OaUrl + "/mobile/email/getNum", Psession, keys);
		// Counts are applied only when exactly one value per key comes back; otherwise the earlier
		// values stay.
		if (numList.size() == keys.size()) {
			inboxNum = numList.get(0);
			outboxNum = numList.get(1);
			draftboxNum = numList.get(2);
		}
	}

	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		putMap(R.mipmap.email_inbox, "收件箱", inboxNum, list);
		putMap(R.mipmap.email_outbox, "已发送", outboxNum, list);
		putMap(R.mipmap.email_draftbox, "草稿箱", draftboxNum, list);
		return list;
	}

	private void putMap(int img, String title, String num, List<Map<String, Object>> list) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("title", title);
		// Wraps the count in parentheses, so 3 becomes "(3)" and an empty count becomes "()".
		map.put("num", "(" + num + ")");
		list.add(map);
	}

	static class ViewHolder {
		public ImageView img;
		public TextView title;
		public TextView num;
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		private MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled, and the holder keeps the three child views so findViewById runs
			// only once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.email_list_adapter, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource((Integer) data.get(position).get("img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.num.setText((String) data.get(position).get("num"));
			// "()" 表示没有数目
			if (data.get(position).get("num").equals("()")) {
				holder.num.setVisibility(View.GONE);
			} else {
				// Visibility is reset here because a reused row may still be hidden from an
				// earlier empty count.
				holder.num.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	/**
	 * 行的顺序与 getData 一致；三个信箱页按类名打开
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions outside 0 to 2 do nothing.
			switch (position) {
			case 0:
				startActivity(new Intent(emailTable.this, emaillist.class));
				break;
			case 1:
				startActivity(new Intent(emailTable.this, emailOutbox.class));
				break;
			case 2:
				startActivity(new Intent(emailTable.this, emailDraftbox.class));
				break;
			}
		}
	}

	public void OnBackToMain(View view) {
		finish();
	}

	/**
	 * 写信
	 */
	public void OnNewEmail(View view) {
		startActivity(new Intent(emailTable.this, newemail.class));
	}

	private class GetNum extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and writes the count fields that onPostExecute reads
			// afterwards.
			getNum();
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// Rows are rebuilt from the new counts, and the adapter is replaced rather than
			// notified.
			data = getData();
			myListView.setAdapter(new MyAdapter(emailTable.this));
			super.onPostExecute(result);
		}
	}
}
