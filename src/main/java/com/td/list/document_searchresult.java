/*
 * Shows the rows a document search returns, and lets the user page through them and open one.
 * onCreate reads the server address and session from the login preferences and picks the endpoint
 * and row kind from the intent. It then starts SearchAsync, which posts a loadList request through
 * getSearchResultList and parses the reply into the shared static mListItems. MyListAdapter
 * renders that list. MoreTask, started from the footer button or by scrolling to the end, posts
 * getMore with the current row count, and toJson appends the reply. The test doc_type == 3 or
 * ftype agent or alreadysign picks the message-style row shape in first-page parsing, in toJson
 * and in getView, so all three must stay in step.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.PushServer;
import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.useronlientask;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.view.documentview2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scroll callbacks are implemented here so that reaching the end of the list can start
 * MoreTask without a tap.
 */
public class document_searchresult extends BaseActivity implements AbsListView.OnScrollListener {
	private MyListAdapter adapter;
	private ImageView mTopImageView;
	private HttpRequest httprequest;
	/**
	 * Static, so every instance of this activity shares one list. SearchAsync replaces it on each
	 * search and MoreTask appends to it, while the adapter and ClickEvent read it by position.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private ListView actualListView;
	private String OaUrl, Psession;
	/**
	 * run_id and run_name are the search terms sent with both loadList and getMore; weburl is the
	 * path appended to OaUrl for both requests.
	 */
	private String run_id, run_name, weburl, type;
	private String ftype;// over,agent,todo,myworkflow,alreadysign,splitApp
	private LinearLayout datanull;
	private ImageView loadinggif;
	private TextView textView1, textNull;
	private Button imageButton1;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private int doc_type;
	private View moreview;
	/**
	 * Index of the last visible row, counting any header or footer rows the ListView holds. It is
	 * updated on every scroll and compared when scrolling stops.
	 */
	private int lastVisibleIndex;
	private PullToRefreshListView mlistview;
	/**
	 * Keeps a second MoreTask from starting while one is pending; it is set before each start and
	 * cleared in MoreTask.onPostExecute.
	 */
	private boolean isLoadingMore = false;
	private Handler handler;
	private RelativeLayout morebutton, loadingLayout;
	private TextView moretext;
	private SharedPreferences Shared;
	private static String phpsessidName;
	/**
	 * Read from the login preferences; when true, each row's tabconfig array is parsed into
	 * DocTabConfigInfo items, which are later passed to the detail screen.
	 */
	private boolean isMoreThan1102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowlist);
		// Psession is sent on every request as the cookie value, under the cookie name read from
		// the sessid_name resource.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		phpsessidName = this.getString(R.string.sessid_name);
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);
		textView1 = (TextView) this.findViewById(R.id.textView1);
		textView1.setText("查询结果");
		textNull = (TextView) this.findViewById(R.id.textnull);
		textNull.setText("无查询结果");
		imageButton1 = (Button) this.findViewById(R.id.imageButton1);
		imageButton1.setVisibility(View.GONE);
		Intent intentinfo = getIntent();
		// doc_type falls back to 1 when the extra is absent.
		doc_type = intentinfo.getIntExtra("doc_type", 1);
		run_id = intentinfo.getStringExtra("run_id");
		run_name = intentinfo.getStringExtra("run_name");
		type = intentinfo.getStringExtra("type");
		if ("splitApp".equals(type)) {
			ftype = intentinfo.getStringExtra("ftype");
			String id = intentinfo.getStringExtra("id");
			if (doc_type == 1) {
				weburl = "/mobile/custom/index/id/" + id + "/action/index";
			} else {
				weburl = "/mobile/custom/index/id/" + id + "/action/over";
			}
		} else {
			if (doc_type == 1) {
				ftype = "over";
				weburl = this.getString(R.string.url_document_over);
			} else if (doc_type == 2) {
				ftype = "todo";
				weburl = this.getString(R.string.url_document_todo);
			} else {
				ftype = "agent";
				weburl = this.getString(R.string.url_document_agent);
			}
		}

		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		datanull = (LinearLayout) findViewById(R.id.nodata_layout);
		// The footer bar is inflated once here; SearchAsync attaches it only when the first page
		// holds ten or more rows.
		moreview = this.getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
		mTopImageView = (ImageView) this.findViewById(R.id.btn_backtotop);
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		// isLoadingMore is set before the task starts, so a scroll stop during the request does
		// not start a second one.
		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
		// The spinner is the ImageView's background, so the instance created above is replaced by
		// it. Calling stop before start makes start take effect even if the animation is already
		// running.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		// The first page loads off the main thread, and the adapter is only created in
		// SearchAsync.onPostExecute. The scroll listener below reads the adapter, so it depends on
		// that order.
		new SearchAsync().execute();
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	/**
	 * Appends one getMore page to mListItems; the caller refreshes the adapter afterwards. A reply
	 * that is not a JSON array, such as the empty string MoreTask returns on failure or the quoted
	 * NOMOREDATA marker, throws in the JSONArray constructor and is caught, so nothing is added.
	 */
	private void toJson(String result) {
		try {
			System.out.println("getMore()---------result====" + result);
			// On either end marker, scroll-triggered loading is switched off by removing the
			// scroll listener, and the footer text reports that all rows are loaded. "[]" then
			// parses to zero rows.
			if (result.equals("\"NOMOREDATA\"") || result.equals("[]")) {
				actualListView.setOnScrollListener(null);
				moreview.setOnClickListener(null);
				moretext.setText(getString(R.string.all_been_loaded));
				moreview.setFadingEdgeLength(0);
			}
			JSONArray array = new JSONArray(result);
			int l = array.length();
			// The row shape is chosen by the same condition as the first load and getView.
			if (doc_type == 3 || "agent".equals(ftype) || "alreadysign".equals(ftype)) {
				for (int i = 0; i < l; i++) {
					JSONObject ob = array.getJSONObject(i);
					String q_id = ob.getString("q_id");
					String read_flag = ob.getString("read_flag");// 阅读标记
					String subject = ob.getString("subject");
					String send_time = ob.getString("send_time");
					String from_name = ob.getString("from_name");// 获取来源
					String subject_color = ob.getString("subject_color");
					String has_attachment = ob.getString("has_attachment");// 获取附件标记
					String from_user_id = ob.getString("from_user_id");// 获取来源用户Id
					String detail_url = ob.getString("detail_url");
					List<DocTabConfigInfo> tabList = new ArrayList<DocTabConfigInfo>();
					// getJSONArray is used here rather than optJSONArray, so a row with no
					// tabconfig throws. Rows already appended from this page stay, and the rest of
					// the page is dropped.
					if (isMoreThan1102) {
						JSONArray jsonArray = ob.getJSONArray("tabconfig");
						for (int j = 0; j < jsonArray.length(); j++) {
							DocTabConfigInfo info = new DocTabConfigInfo();
							JSONObject tabOb = jsonArray.getJSONObject(j);
							String key = tabOb.getString("key");
							String value = tabOb.getString("value");
							info.setKey(key);
							info.setValue(value);
							tabList.add(info);
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id", q_id);
					map.put("read_flag", read_flag);
					map.put("subject", subject);
					map.put("send_time", send_time);
					map.put("from_name", from_name);
					map.put("has_attachment", has_attachment);
					map.put("subject_color", subject_color);
					map.put("from_user_id", from_user_id);
					map.put("detail_url", detail_url);
					map.put("tabconfig", tabList);
					mListItems.add(map);
				}
			} else {
				for (int i = 0; i < l; i++) {
					JSONObject ob = array.getJSONObject(i);
					String q_id = ob.getString("q_id");
					String doc_title = ob.getString("doc_title");
					String type = ob.getString("type");
					String detail_url = ob.getString("detail_url");
					String thumbnailUrl = ob.getString("thumbnailUrl");
					List<DocTabConfigInfo> tabList = new ArrayList<DocTabConfigInfo>();
					if (isMoreThan1102) {
						JSONArray jsonArray = ob.getJSONArray("tabconfig");
						for (int j = 0; j < jsonArray.length(); j++) {
							DocTabConfigInfo info = new DocTabConfigInfo();
							JSONObject tabOb = jsonArray.getJSONObject(j);
							String key = tabOb.getString("key");
							String value = tabOb.getString("value");
							info.setKey(key);
							info.setValue(value);
							tabList.add(info);
						}
					}
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id", q_id);
					map.put("doc_title", doc_title);
					map.put("type", type);
					map.put("detail_url", detail_url);
					map.put("thumbnailUrl", thumbnailUrl);
					map.put("tabconfig", tabList);
					mListItems.add(map);
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Parses a first-page reply into document-style rows holding title, type, thumbnail and detail
	 * path. An empty body or an HTML page is taken as a lost session: both background services are
	 * stopped, the login screen opens with RELOGIN and this activity finishes. Parsing still runs
	 * afterwards, throws on the non-JSON text, and the caller returns an empty list.
	 */
	public LinkedList<Map<String, Object>> getJSONArray1(String result) throws Exception {
		System.out.println("documentlist----------getJSONArray1");
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		if ("".equals(result) || result.startsWith("<!DOCTYPE html") || result.startsWith("<html")) {
			System.out.println("用户无网络，或已掉线。----------------请检查网络连接");
			Intent stopintent = new Intent(this, useronlientask.class);
			this.stopService(stopintent);
			Intent stoppushintent = new Intent(this, PushServer.class);
			this.stopService(stoppushintent);
			Intent loginintent = new Intent();
			loginintent.putExtra("RELOGIN", "TRUE");
			loginintent.setClass(this, login.class);
			startActivity(loginintent);
			finish();
		}
		// The quoted NODATA marker means no matches and yields an empty list, which SearchAsync
		// shows as the no-result panel.
		if (result.equals("\"NODATA\"")) {
			return list;
		} else {
			JSONArray array = new JSONArray(result);
			int l = array.length();
			for (int i = 0; i < l; i++) {
				JSONObject ob = array.getJSONObject(i);
				String q_id = ob.getString("q_id");
				String doc_title = ob.getString("doc_title");
				String type = ob.getString("type");
				String detail_url = ob.getString("detail_url");
				String thumbnailUrl = ob.getString("thumbnailUrl");
				List<DocTabConfigInfo> tabList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					// optJSONArray lets rows without tabconfig through, each with an empty tab
					// list.
					JSONArray jsonArray = ob.optJSONArray("tabconfig");
					if (jsonArray != null) {
						for (int j = 0; j < jsonArray.length(); j++) {
							DocTabConfigInfo info = new DocTabConfigInfo();
							JSONObject tabOb = jsonArray.getJSONObject(j);
							String key = tabOb.getString("key");
							String value = tabOb.getString("value");
							info.setKey(key);
							info.setValue(value);
							tabList.add(info);
						}
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("doc_title", doc_title);
				map.put("type", type);
				map.put("detail_url", detail_url);
				map.put("thumbnailUrl", thumbnailUrl);
				map.put("tabconfig", tabList);
				list.add(map);
			}

		}
		return list;
	}

	/**
	 * Parses a first-page reply into message-style rows carrying sender, subject, send time, read
	 * flag, subject colour and attachment flag. Unlike getJSONArray1, it has no HTML or empty-body
	 * check; such text throws in the JSONArray constructor.
	 */
	public LinkedList<Map<String, Object>> getJSONArray2(String result) throws Exception {
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		if (result.equals("\"NODATA\"")) {
			return list;
		} else {
			JSONArray array = new JSONArray(result);
			int l = array.length();
			for (int i = 0; i < l; i++) {
				JSONObject ob = array.getJSONObject(i);
				String q_id = ob.getString("q_id");
				String read_flag = ob.getString("read_flag");// 阅读标记
				String subject = ob.getString("subject");
				String send_time = ob.getString("send_time");
				String from_name = ob.getString("from_name");// 获取来源
				String subject_color = ob.getString("subject_color");
				String has_attachment = ob.getString("has_attachment");// 获取附件标记
				String from_user_id = ob.getString("from_user_id");// 获取来源用户Id
				String detail_url = ob.getString("detail_url");
				List<DocTabConfigInfo> tabList = new ArrayList<DocTabConfigInfo>();
				if (isMoreThan1102) {
					JSONArray jsonArray = ob.optJSONArray("tabconfig");
					if (jsonArray != null) {
						for (int j = 0; j < jsonArray.length(); j++) {
							DocTabConfigInfo info = new DocTabConfigInfo();
							JSONObject tabOb = jsonArray.getJSONObject(j);
							String key = tabOb.getString("key");
							String value = tabOb.getString("value");
							info.setKey(key);
							info.setValue(value);
							tabList.add(info);
						}
					}
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("read_flag", read_flag);
				map.put("subject", subject);
				map.put("send_time", send_time);
				map.put("from_name", from_name);
				map.put("has_attachment", has_attachment);
				map.put("subject_color", subject_color);
				map.put("from_user_id", from_user_id);
				map.put("detail_url", detail_url);
				map.put("tabconfig", tabList);
				list.add(map);
			}

		}
		return list;
	}

	/* 获得服务器信息 */
	public LinkedList<Map<String, Object>> getSearchResultList(String currItem) throws Exception {
		// Posts the loadList action with the search terms and session cookie, reads the whole
		// body, and hands it to the parser that matches the row shape. A failure while building or
		// executing the request propagates to SearchAsync. A non-200 status returns the empty
		// list, and a parse error is caught below and also returns an empty list.
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		HttpPost post = new HttpPost(OaUrl + weburl);
		post.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("A", "loadList"));
		params.add(new BasicNameValuePair("RUN_ID", run_id));
		params.add(new BasicNameValuePair("RUN_NAME", run_name));
		post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
		HttpResponse response = new DefaultHttpClient().execute(post);
		try {
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String s = reader.readLine();
				// readLine drops line breaks, so the lines are joined without separators before
				// parsing.
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String result = builder.toString();
				System.out.println("getSearchResultList------result======"+result);
				if (doc_type == 3 || "agent".equals(ftype) || "alreadysign".equals(ftype)) {
					list = getJSONArray2(result);
				} else {
					list = getJSONArray1(result);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, rows 5 to 14 on screen give 5 + 10 - 1 = 14.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible index equal to the adapter's row count,
		// which is the position just past the last data row, such as the footer. With 20 rows that
		// is index 20. isLoadingMore is set at once, so scroll stops during the 500 ms delay start
		// nothing more.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore && scrollState == SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						new MoreTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 500);

		}

	}

	/**
	 * Finishes the activity, returning to the previous screen.
	 */
	public void OnBackToMain(View v) {
		this.finish();
	}

	/**
	 * Reads mListItems directly, so notifyDataSetChanged must follow every change to that list.
	 */
	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not used.
			View view = inflater.inflate(R.layout.work_flowitem2, null);
			TextView create_userText = (TextView) view.findViewById(R.id.create_userText);
			TextView process_nameText = (TextView) view.findViewById(R.id.process_nameText);
			TextView create_timeText = (TextView) view.findViewById(R.id.create_timeText);
			// q_id and detail_url go into the row's views because ClickEvent reads them back from
			// the tapped row rather than from the list.
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
			if (doc_type == 3 || "agent".equals(ftype) || "alreadysign".equals(ftype)) {
				create_userText.setText((String) mListItems.get(position).get("from_name"));
				process_nameText.setText((String) mListItems.get(position).get("subject"));
				create_timeText.setText((String) mListItems.get(position).get("send_time"));
				q_idText.setText((String) mListItems.get(position).get("q_id"));
				detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			} else {
				// Document rows put the type in the sender slot and the title in the subject slot,
				// and leave the time blank.
				create_userText.setText((String) mListItems.get(position).get("type"));
				process_nameText.setText((String) mListItems.get(position).get("doc_title"));
				create_timeText.setText("");
				q_idText.setText((String) mListItems.get(position).get("q_id"));
				detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			}
			return view;
		}
	}

	/**
	 * Fetches the next page with the getMore action and returns the raw body. It returns an empty
	 * string on any exception or non-200 status, and toJson adds nothing from that.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The footer shows its loading row in place of the button until onPostExecute swaps
			// them back.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			HttpPost post = new HttpPost(OaUrl + weburl);
			post.setHeader("Cookie", phpsessidName + "=" + Psession);
			List<NameValuePair> p = new ArrayList<NameValuePair>();
			p.add(new BasicNameValuePair("A", "getMore"));
			p.add(new BasicNameValuePair("RUN_ID", run_id));
			p.add(new BasicNameValuePair("RUN_NAME", run_name));
			// The current row count acts as the offset; with 10 rows loaded, CURRITERMS is "10".
			p.add(new BasicNameValuePair("CURRITERMS", String.valueOf(mListItems.size())));
			try {
				post.setEntity(new UrlEncodedFormEntity(p, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(post);
				StringBuilder builder = new StringBuilder();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}
					result = builder.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so the next scroll to the end can request again even when
			// this page failed.
			isLoadingMore = false;
			toJson(result);
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Opens documentview2 for the tapped row. The address is HttpRequest.getDetailAddress(OaUrl)
	 * followed by the row's detail_url. The tabconfig list is taken from mListItems at the same
	 * position and passed as a Serializable extra, along with q_id and ftype.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView detail_url_text = (TextView) view.findViewById(R.id.detail_urlText);
			TextView q_id_text = (TextView) view.findViewById(R.id.q_idText);
			String q_id = (String) q_id_text.getText();
			adapter.notifyDataSetChanged();
			String detail_url = (String) detail_url_text.getText();
			String url = httprequest.getDetailAddress(OaUrl) + detail_url;
			Intent intent = new Intent(document_searchresult.this, documentview2.class);
			intent.putExtra("detail_url", url);
			intent.putExtra("q_id", q_id);
			intent.putExtra("ftype", ftype);
			@SuppressWarnings("unchecked")
			List<DocTabConfigInfo> tabConfigList = (List<DocTabConfigInfo>) mListItems.get(position).get("tabconfig");
			intent.putExtra("tabconfig", (Serializable) tabConfigList);
			startActivity(intent);
		}
	}

	/**
	 * Loads the first page in the background and then sets up the list, the footer or the empty
	 * panel.
	 */
	private class SearchAsync extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				System.out.println("run_id====" + run_id + ",run_name====" + run_name);
				// If the request throws, the list is empty and shown as no results, as for a
				// reply that cannot be read, instead of an earlier search's rows.
				mListItems = getSearchResultList("0");
			} catch (Exception e) {

				e.printStackTrace();
				mListItems = new LinkedList<Map<String, Object>>();
			}

			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			anim.stop();
			// The loading layout is hidden whatever the outcome.
			layout.setVisibility(View.GONE);
			try {
				// Fewer than 10 rows is taken as the whole result, so only 10 or more rows get the
				// footer: 10 rows get it and 9 do not. The footer is added before setAdapter,
				// which older Android versions require. With no rows, no adapter is created.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					datanull.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 10) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				} else {
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

	}

}
