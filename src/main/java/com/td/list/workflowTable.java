/*
 * Shows a two-row workflow menu, to-do and done, each with a count in brackets, plus a pop-up with
 * new-workflow and search actions. onCreate fills the list at once with empty counts, which the
 * adapter hides, and starts GetNum; its background step calls getNum to fetch both counts, and its
 * onPostExecute rebuilds data and sets a new adapter. onRestart repeats the fetch so the counts
 * refresh on return. Operation toggles the pop-up and its mask, and hasClickOptation records
 * whether they are shown.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class workflowTable extends BaseActivity {
	private HttpRequest httprequest;
	private TextView title;
	private LinearLayout operation_btn;
	private View mask;

	/**
	 * Row maps with keys img, title and num, rebuilt by getData whenever the counts change and
	 * read by MyAdapter through this field.
	 */
	private List<Map<String, Object>> data;
	private ListView myListView;
	/**
	 * Counts from the server, empty until GetNum finishes; putMap turns an empty count into "()".
	 */
	private String todoNum = "";
	private String overNum = "";

    private SharedPreferences Shared;
    private String OaUrl;
    private String Psession;
    /**
     * True while the pop-up menu and mask are shown; every path that hides them resets it.
     */
    boolean hasClickOptation = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.workflowtable);
        Log.e("------","this is workflow");
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");

		httprequest = new HttpRequest();

		title = (TextView) findViewById(R.id.textView1);

		Intent intent = getIntent();
		String titleName = intent.getStringExtra("title");
		title.setText(titleName);

		operation_btn = (LinearLayout) findViewById(R.id.operation_btn);
		mask = findViewById(R.id.mask);
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation_btn.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				hasClickOptation = false;
			}
		});

		new GetNum().execute();

		myListView = (ListView) findViewById(R.id.myListView);
		myListView.setFooterDividersEnabled(true);
		// Built before the counts arrive, so both rows first appear with their count hidden.
		data = getData();
		MyAdapter adapter = new MyAdapter(this);
		myListView.setAdapter(adapter);
		myListView.setOnItemClickListener(new OnItemClickListenerImpl());

	}

	@Override
	protected void onRestart() {
		new GetNum().execute();
		super.onRestart();
	}

	@SuppressWarnings("unchecked")
	private void getNum() {
		List<String> data = new ArrayList<String>();
		data.add("index");
		data.add("over");
		List<String> numList = httprequest
				.getMessageNumList(
						OaUrl + "/mobile/workflow/getNum",
						Psession, data);
		System.out.println("documentTable--getNum()--numList=====" + numList);

		if (numList.size() != 0) {
			todoNum = numList.get(0);
			overNum = numList.get(1);
		}

	}

	/**
	 * Row order fixes the click positions: row 0 is to-do and row 1 is done.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		putMap(R.mipmap.document_todo, getString(R.string.workflow_todo),
				todoNum, list);
		putMap(R.mipmap.document_over, getString(R.string.workflow_already_handle),
				overNum, list);

		return list;
	}

	private void putMap(int img, String title, String num,
			List<Map<String, Object>> list) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("title", title);
		// Wraps the count in brackets; an empty count yields "()", which MyAdapter treats as no
		// count.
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered and caches its three child
			// views in the tag, so recycled rows skip the lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.email_list_adapter,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.tv);
				holder.num = (TextView) convertView.findViewById(R.id.num);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			holder.img.setBackgroundResource((Integer) data.get(position).get(
					"img"));
			holder.title.setText((String) data.get(position).get("title"));
			holder.num.setText((String) data.get(position).get("num"));

			// Hides the bracket text for an empty count and sets it visible again otherwise, since
			// a recycled row may have been hidden.
			if (data.get(position).get("num").equals("()")) {
				holder.num.setVisibility(View.GONE);
			} else {
				holder.num.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Item的单击事件处理器
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Positions follow getData's order: 0 opens the to-do list and 1 the done list.
			switch (position) {
			case 0:
				Intent intent1 = new Intent(workflowTable.this,
						work_flowlist.class);
				workflowTable.this.startActivity(intent1);
				break;
			case 1:
				Intent intent2 = new Intent(workflowTable.this,
						work_flowlist_done.class);
				workflowTable.this.startActivity(intent2);
				break;
			case 3:
				System.out.println("Item 3 clicked!");
				break;

			}
		}
	}

	public void OnBackToMain(View view) {
		finish();
	}

	public void NewWork() {
		Intent intent = new Intent(workflowTable.this, new_workflow_list.class);
		startActivity(intent);
	}

	/**
	 * Toggles the pop-up. Opening it shows the mask and menu and attaches click handlers to the
	 * new-workflow and search items; each handler runs its action, then hides the menu and clears
	 * the flag, as a tap on the mask also does.
	 */
	public void Operation(View view) {
		if (hasClickOptation) {
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
		} else {
			hasClickOptation = true;
			mask.setVisibility(View.VISIBLE);
			operation_btn.setVisibility(View.VISIBLE);
			RelativeLayout newWorkItem = (RelativeLayout) findViewById(R.id.group_chat);
			newWorkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewWork();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
			RelativeLayout searchItem = (RelativeLayout) findViewById(R.id.single_chat);
			searchItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OnSearch();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
		}
	}

	public void OnSearch() {
		System.out.println("点击了搜索按钮。");
		Intent intent = new Intent(workflowTable.this, work_flow_search.class);
		startActivity(intent);
	}

	/**
	 * The result is always "OK" and unused; onPostExecute runs on the UI thread after getNum has
	 * set the counts, then rebuilds the rows and sets a fresh adapter.
	 */
	private class GetNum extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = "OK";
			getNum();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			data = getData();
			MyAdapter adapter = new MyAdapter(workflowTable.this);
			myListView.setAdapter(adapter);

			super.onPostExecute(result);
		}
	}
}
