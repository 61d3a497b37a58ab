/*
 * Shows a document dashboard of category rows, each opening a document list screen, with pending
 * counts next to some of them. onCreate reads the server address, session and web version from the
 * "login" preferences, and initView binds the rows and count labels. onStart runs GetNum each time
 * the screen becomes visible: getNum posts the category keys to the server off the UI thread, and
 * onPostExecute writes the returned counts into the labels. Operation and the mask toggle a pop-up
 * menu for new document, statistics and search, with hasClickOptation tracking whether it is open.
 */
package com.td.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.view.documentStatistView;
import com.td.view.documentlist_unread;

import java.util.ArrayList;
import java.util.List;

public class documentTable2 extends BaseActivity implements OnClickListener {

	private String OaUrl;
	private String Psession;
	/**
	 * Count strings filled by getNum on the background thread and read by onPostExecute on the UI
	 * thread; they start as "" so a label shows "()" until the server returns a value.
	 */
	private String todoNum = "";
	private String overNum = "";
	private String agentNum = "";
	private String unReadNum = "";
	private String unsignread = "";
	private String alreadyReadNum = "";
	private String alreadySignNum = "";
	private String docDraftNum = "";
	private TextView doc_todo_num_tv;
	private TextView doc_over_num_tv;
	private TextView doc_unread_num_tv;
	private TextView doc_wait_sign_num_tv;
	private TextView doc_wait_piyue_num_tv;

	private TextView doc_already_read_num_tv;
	private TextView doc_already_signs_num_tv;
	private TextView doc_already_piyue_num_tv;
	private RelativeLayout doc_draft_relativelayout;
	private TextView draft_num_tv;

	/**
	 * 概述：待办
	 */
	private RelativeLayout doc_todo_relativelayout;
	/**
	 * 概述：未读
	 */
	private RelativeLayout doc_wait_read_relativelayout;
	/**
	 * 概述：待签
	 */
	private RelativeLayout doc_wait_sign_relativelayout;
	/**
	 * 概述：待批阅
	 */
	private RelativeLayout doc_wait_piyue_relativelayout;
	/**
	 * 概述：办结
	 */
	private RelativeLayout doc_over_relativelayout;
	/**
	 * 概述：已批阅
	 */
	private RelativeLayout doc_already_piyue_rl;
	/**
	 * 概述：已读
	 */
	private RelativeLayout doc_already_read_relativelayout;
	/**
	 * 概述：已签
	 */
	private RelativeLayout doc_already_sign_rl;
	private LinearLayout operation_btn;

	private final int FIRST_ITEM_TYPE = 0;
	private final int SENCOND_ITEM_TYPE = 1;

	/**
	 * True while the pop-up menu and mask are shown; Operation reads it to decide between opening
	 * and closing, and every close path resets it.
	 */
	boolean hasClickOptation = false;

	private SharedPreferences Shared;
	private HttpRequest httprequest;
	private TextView titleText;
	private String title;
	private View mask;
	private String webVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.documenttable2);
		Log.e("------", "this is documentTable");
		// Server base address, session token and web version all come from the "login"
		// preferences; missing keys fall back to "".
		Shared = this.getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		webVersion = Shared.getString("Web_version", "");
		Intent intent = getIntent();
		// Null if the caller passed no "title" extra.
		title = intent.getStringExtra("title");
		httprequest = new HttpRequest();

		initView();
	}

	private void initView() {

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(title);
		operation_btn = (LinearLayout) findViewById(R.id.operation_btn);

		doc_draft_relativelayout = (RelativeLayout) findViewById(R.id.doc_draft_relativelayout);
		doc_todo_relativelayout = (RelativeLayout) findViewById(R.id.doc_todo_relativelayout);
		doc_wait_read_relativelayout = (RelativeLayout) findViewById(R.id.doc_wait_read_relativelayout);
		doc_wait_sign_relativelayout = (RelativeLayout) findViewById(R.id.doc_wait_sign_relativelayout);
		doc_wait_piyue_relativelayout = (RelativeLayout) findViewById(R.id.doc_wait_piyue_relativelayout);
		doc_over_relativelayout = (RelativeLayout) findViewById(R.id.doc_over_relativelayout);
		doc_already_read_relativelayout = (RelativeLayout) findViewById(R.id.doc_already_read_relativelayout);
		doc_already_sign_rl = (RelativeLayout) findViewById(R.id.doc_already_sign_rl);
		doc_already_piyue_rl = (RelativeLayout) findViewById(R.id.doc_already_piyue_rl);

		draft_num_tv = (TextView) findViewById(R.id.draft_num_tv);
		doc_todo_num_tv = (TextView) findViewById(R.id.doc_todo_num_tv);
		doc_unread_num_tv = (TextView) findViewById(R.id.doc_unread_num_tv);
		doc_wait_sign_num_tv = (TextView) findViewById(R.id.doc_wait_sign_num_tv);
		doc_wait_piyue_num_tv = (TextView) findViewById(R.id.doc_wait_piyue_num_tv);
		doc_over_num_tv = (TextView) findViewById(R.id.doc_over_num_tv);
		doc_already_read_num_tv = (TextView) findViewById(R.id.doc_already_read_num_tv);
		doc_already_signs_num_tv = (TextView) findViewById(R.id.doc_already_signs_num_tv);
		doc_already_piyue_num_tv = (TextView) findViewById(R.id.doc_already_piyue_num_tv);
		mask = findViewById(R.id.mask);

		doc_draft_relativelayout.setOnClickListener(this);
		doc_todo_relativelayout.setOnClickListener(this);
		doc_wait_read_relativelayout.setOnClickListener(this);
		doc_wait_sign_relativelayout.setOnClickListener(this);
		doc_wait_piyue_relativelayout.setOnClickListener(this);
		doc_over_relativelayout.setOnClickListener(this);
		doc_already_read_relativelayout.setOnClickListener(this);
		doc_already_sign_rl.setOnClickListener(this);
		doc_already_piyue_rl.setOnClickListener(this);
		// Tapping the dimmed mask outside the menu closes the menu the same way a second Operation
		// tap does, so the flag stays in step with what is shown.
		mask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				operation_btn.setVisibility(View.GONE);
				mask.setVisibility(View.GONE);
				hasClickOptation = false;
			}
		});

		// String.compareTo orders the versions character by character, not numerically; for
		// example "2.0.20180101" sorts after "2.0.20171116", so the draft row shows. A missing
		// version ("") sorts first, so the row is hidden.
		if (webVersion.compareTo("2.0.20171116") < 0) {
			doc_draft_relativelayout.setVisibility(View.GONE);
		} else {
			doc_draft_relativelayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Several rows open the same list screen and differ only in the "ftype" extra. For
		// example, the wait-sign row opens documentlist with "agent", the same key whose count is
		// shown in doc_wait_sign_num_tv.
		switch (v.getId()) {
		case R.id.doc_draft_relativelayout:
			intent = new Intent(this, DocumentlistDraft.class);
			startActivity(intent);
			break;
		case R.id.doc_todo_relativelayout:
			intent = new Intent(this, documentlist_todo.class);
			startActivity(intent);
			break;
		case R.id.doc_wait_read_relativelayout:
			intent = new Intent(this, documentlist_unread.class);
			startActivity(intent);
			break;
		case R.id.doc_wait_sign_relativelayout:
			intent = new Intent(this, documentlist.class);
			intent.putExtra("ftype", "agent");
			startActivity(intent);
			break;
		case R.id.doc_wait_piyue_relativelayout:
			intent = new Intent(this, documentlist.class);
			intent.putExtra("ftype", "waitPiyue");
			startActivity(intent);
			break;
		case R.id.doc_over_relativelayout:
			intent = new Intent(this, documentlist_over.class);
			startActivity(intent);
			break;
		case R.id.doc_already_read_relativelayout:
			intent = new Intent(this, documentlist.class);
			intent.putExtra("ftype", "alreadyread");
			startActivity(intent);
			break;
		// Opened without an "ftype" extra, unlike the already-piyue row below, which opens the
		// same screen with "alreadyPiyue".
		case R.id.doc_already_sign_rl:

			intent = new Intent(this, DocumentAlreadySign.class);
			startActivity(intent);
			break;
		case R.id.doc_already_piyue_rl:
			intent = new Intent(this, DocumentAlreadySign.class);
			intent.putExtra("ftype", "alreadyPiyue");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * 开启异步线程
	 */
	private class GetNum extends AsyncTask<Void, Void, String> {
		// 后台处理部分
		@Override
		protected String doInBackground(Void... params) {
			// Blocking network call, which is why it runs in doInBackground and not on the UI
			// thread.
			getNum();
			return "OK";
		}

		// 这里的result是上面doInBackground执行后的返回值，所以这里是"OK"
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread after getNum finishes. Each label wraps its count in
			// parentheses, e.g. "3" becomes "(3)". The wait-piyue label takes the "unsignread"
			// count.
			draft_num_tv.setText("("+docDraftNum+")");
			doc_todo_num_tv.setText("(" + todoNum + ")");
			doc_unread_num_tv.setText("(" + unReadNum + ")");
			doc_wait_sign_num_tv.setText("(" + agentNum + ")");
			doc_wait_piyue_num_tv.setText("(" + unsignread + ")");
		}
	}

	/**
	 * 在activity开始时执行
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Started from onStart, not onCreate, so the counts refresh each time the user comes back
		// from a list screen. A new task is created each time, because an AsyncTask can only be
		// executed once.
		new GetNum().execute();
	}

	/**
	 * 根据公文类型填充到相应的blank中
	 */
	private void getNum() {
		List<String> postList = new ArrayList<String>();
		postList.add("todo");
		postList.add("agent");
		postList.add("unread");
		postList.add("unsignread");
		postList.add("draft");
		List<String> numList = httprequest.getMessageNumList(OaUrl
				+ "/mobile/document/getNum", Psession, postList);
		System.out.println("numList=====" + numList);
		if (!(numList.size() == 0)) {
			for (int i = 0; i < numList.size(); i++) {
				if (i == 0) {
					todoNum = numList.get(0).toString();
				} else if (i == 1) {
					agentNum = numList.get(1).toString();
				} else if (i == 2) {
					unReadNum = numList.get(2).toString();
				} else if (i == 3) {
					unsignread = numList.get(3).toString();
				} else if (i == 4) {
					docDraftNum = numList.get(4).toString();
				}
			}
		}

	}

	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * 功能扩展
	 * 
	 * @param v
	 */
	public void Operation(View v) {
		// One handler both opens and closes the menu, choosing by hasClickOptation.
		if (hasClickOptation) {
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
		} else {
			hasClickOptation = true;
			mask.setVisibility(View.VISIBLE);
			operation_btn.setVisibility(View.VISIBLE);

			RelativeLayout new_doc_rl = (RelativeLayout) findViewById(R.id.new_doc_rl);
			// Same lexicographic version check as the draft row, with an older threshold, so the
			// new-document entry shows from version "2.0.20170731" on.
			if (webVersion.compareTo("2.0.20170731") >= 0) {
				new_doc_rl.setVisibility(View.VISIBLE);
			} else {
				new_doc_rl.setVisibility(View.GONE);
			}
			// The three menu listeners are set again each time the menu opens. Each one runs its
			// action, then closes the menu and clears the flag.
			new_doc_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					NewDocument();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});

			RelativeLayout statist_rl = (RelativeLayout) findViewById(R.id.group_chat);
			statist_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OnStatist();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});

			RelativeLayout search_rl = (RelativeLayout) findViewById(R.id.single_chat);
			search_rl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					OnSearch();
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
				}
			});
		}
	}

	/**
	 * 新建文档
	 */
	private void NewDocument() {
		Intent intent = new Intent(context, NewDocumentList.class);
		startActivity(intent);
	}

	/**
	 * 统计
	 * 
	 */
	private void OnStatist() {
		Intent intent = new Intent(this, documentStatistView.class);
		// Passes a path relative to the server, not a full URL.
		intent.putExtra("detail_url", "/mobile/document/total");
		startActivity(intent);
	}

	/**
	 * 搜索
	 */
	private void OnSearch() {
		System.out.println("点击了搜索按钮。");
		Intent intent = new Intent(this, document_search.class);
		startActivity(intent);
	}
}
