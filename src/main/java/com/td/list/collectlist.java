/*
 * Shows a pull-to-refresh list of received items from the server, with paging and a way to create
 * a new item. onCreate reads the server address, session and user id from the "login" preferences,
 * then runs Getlist, which fills the static mListItems through getJSONArray and attaches
 * MyListAdapter; the adapter reads every row straight from that shared list. Pulling down runs
 * GetDataTask to replace the list, while the footer button or an idle scroll onto the footer runs
 * MoreTask, whose reply toJson appends. OnNewCollect fetches category codes with
 * GetCollectCategory and opens one of two creation screens; returning from either reloads the list
 * through Getlist.
 */
package com.td.list;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.newcollect;
import com.android.TongDagov.newcollectflow;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.collectview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//收信列表及操作主方法
public class collectlist extends BaseActivity implements
		AbsListView.OnScrollListener {
	private LinearLayout nodata_layout;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private LinearLayout layout;
	private Handler handler;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	/**
	 * Static, so it is shared by every instance of this activity; each row is a map with the keys
	 * q_id, subject, send_time, has_attachment, category and detail_url, and every task either
	 * replaces or appends to it.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private MyListAdapter adapter;
	private static final String LogTAG = "collectlist";
	private String Uid;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private View moreview;
	/**
	 * Guards addFooterView so that a later reload by Getlist, such as after returning from a
	 * creation screen, does not add the more bar a second time.
	 */
	private boolean footerAdded = false;
	private String weburl;
	private ImageView mTopImageView;
	private String Psession;
	private HttpRequest httprequest;
	private SharedPreferences Shared;
	private String OaUrl;
	private float density;
	/**
	 * Row count set by getRefresh and read by showtoast, which resets it to 0 after showing.
	 */
	private int newsnum;
	private TextView title;
	private String syscodeurl;
	/**
	 * Request code for both creation screens; onActivityResult reloads the list when it comes
	 * back.
	 */
	private static final int CREAT_NEWCOLLECT = 0;
	/**
	 * keylist and valuelist hold the category code pairs and the audit lists hold the audit_user
	 * pairs, both filled by GetCollectCategory and handed to newcollect in parallel order.
	 */
	private ArrayList<String> keylist = new ArrayList<String>();
	private ArrayList<String> valuelist = new ArrayList<String>();
	private ArrayList<String> auditkeylist = new ArrayList<String>();
	private ArrayList<String> auditvaluelist = new ArrayList<String>();
	private static String phpsessidName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectlist);
		// The cookie name and the URL paths come from resources; the paths are appended to OaUrl
		// from preferences, which is empty if never stored.
		phpsessidName = getString(R.string.sessid_name);
		weburl = getString(R.string.url_collect);
		syscodeurl = getString(R.string.url_syscode);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		title = (TextView) findViewById(R.id.textView1);
		final Intent intent = getIntent();
		final String title_text = intent.getStringExtra("title");
		title.setText(title_text);

		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// The footer bar is inflated once and reused; morebutton and the loadingLayout spinner
		// inside it are swapped by MoreTask while a page loads.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);

		httprequest = new HttpRequest();
		handler = new Handler();
		mlistview = (PullToRefreshListView) findViewById(R.id.notifylist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();

		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}

		});

		// Setting isLoadingMore here stops onScrollStateChanged from starting a second MoreTask
		// while this one runs; MoreTask.onPostExecute clears it.
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				MoreTask more = new MoreTask();
				more.execute();
			}
		});

		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The new AnimationDrawable is replaced by the ImageView's background, so the layout must
		// give that view an animation-list background or the cast fails; stopping before starting
		// restarts it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();

		// The loading layout stays on screen until Getlist.onPostExecute hides it.
		Getlist getdata = new Getlist();
		getdata.execute();

		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		// Used by showtoast to place the toast 50dp below the top, for example 100 pixels at a
		// density of 2.0.
		density = dm.density;

		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	// 异步加载List获取数据
	private class Getlist extends
	AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... arg0) {
			try {
				// Assigns the static list directly, so a successful load replaces any rows shown
				// before.
				mListItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				if (mListItems == null) {
					mListItems = new LinkedList<Map<String, Object>>();
				}
			}
			// If the request throws, mListItems keeps its previous value, or is empty on the
			// first load, so onPostExecute shows the no-data layout.
			return mListItems;
		}
		
		@Override
		protected void onPostExecute(
				LinkedList<Map<String, Object>> newListItems) {
			// The spinner and loading layout are hidden whatever the result, before the list or
			// the no-data layout is chosen.
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				actualListView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				// Three cases: no rows shows the no-data layout and sets no adapter; 1 to 6 rows
				// shows the list without the footer; 7 or more adds the more bar, for example 10
				// rows gets the footer but 5 do not.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 7) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);

				} else {
					if (!footerAdded) {
						actualListView.addFooterView(moreview);
						footerAdded = true;
					}
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(newListItems);
		}

	}

	// 异步刷新List内容
	private class GetDataTask extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		// 在后台请求服务器重新加载列表
		protected LinkedList<Map<String, Object>> doInBackground(
				Void... params) {
			// Starting from an empty list means a failed request clears the shown rows once
			// onPostExecute assigns it.
			LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
			try {
				newItems = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 return newItems;
		}

		@Override
		protected void onPostExecute(
				LinkedList<Map<String, Object>> newListItems) {
			// The adapter reads mListItems on every call, so swapping the static list and
			// notifying is enough and no new adapter is built.
			mListItems = newListItems;
			// 调用这个方法，ListView会自动使用新数据刷新内容
			adapter.notifyDataSetChanged();
			// 本次刷新完毕
			mlistview.onRefreshComplete();
			showtoast();
			super.onPostExecute(newListItems);
		}
	}

	// 点击事件的监听
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int arg2, long arg3) {

			// The q_id and detail_url are read back from hidden TextViews that getView filled,
			// rather than from mListItems by position.
			TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
			// The footer view has no q_idText, so a tap on the more bar ends here.
			if (q_idText == null) {
				return;
			}
			adapter.notifyDataSetChanged();
			String quid = (String) q_idText.getText();
			String detailUrl = detail_urlText.getText().toString();
			// The relative detail_url from the row is prefixed with the detail address HttpRequest
			// derives from OaUrl.
			detailUrl = httprequest.getDetailAddress(OaUrl) + detailUrl;
			Intent it = new Intent(collectlist.this, collectview.class);
			it.putExtra("q_id", quid);
			it.putExtra("detail_url", detailUrl);
			startActivity(it);
		}
	}

	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Counts the static list, so replacing mListItems changes what this adapter shows.
			return mListItems.size();
		}

		public Object getItem(int position) {
			return mListItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so no state such
			// as the attachment icon carries over between rows.
			View v = inflater.inflate(R.layout.collectitem, null);
			if (position == 0) {
				View view = v.findViewById(R.id.View1);
				view.setVisibility(View.GONE);
			}

			TextView categoryText = (TextView) v
					.findViewById(R.id.categoryText);
			TextView subjectText = (TextView) v.findViewById(R.id.subjectText);
			TextView send_timeText = (TextView) v
					.findViewById(R.id.send_timeText);
			TextView q_idText = (TextView) v.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) v.findViewById(R.id.detail_urlText);
			ImageView attachView = (ImageView) v.findViewById(R.id.attachView);
			categoryText.setText((String) mListItems.get(position).get(
					"category"));
			subjectText.setText((String) mListItems.get(position).get("subject"));
			send_timeText.setText((String) mListItems.get(position).get(
					"send_time"));
			detail_urlText.setText((String) mListItems.get(position).get(
					"detail_url"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			// Only the value "1" shows the attachment icon; any other value leaves it as the
			// layout sets it.
			if (((String) mListItems.get(position).get("has_attachment"))
					.equals("1")) {
				attachView.setVisibility(View.VISIBLE);
			}

			return v;
		}

	}

	/**
	 * Fetches with getDataList using the "notify" tag and Uid, then turns each object of the JSON
	 * array into a six-key map; a missing key makes getString throw JSONException, which aborts
	 * the whole parse and reaches the caller.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String webUrl)
			throws Exception {

		LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
		String jsonArray = httprequest.getDataList(webUrl, Psession, "notify",
				Uid);
		// The quoted string "NODATA" from the server yields an empty list without parsing.
		if (jsonArray.equals("\"NODATA\"")) {

		} else {
			// On "IsLost" the login screen is opened with the RELOGIN extra and this activity
			// finishes; the JSONArray constructor below then throws on that text, and the calling
			// task catches it.
			if (jsonArray.equals("IsLost")) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(collectlist.this, login.class);
				startActivity(intent);
				finish();
			}
			JSONArray json = new JSONArray(jsonArray);
			int length = json.length();
			for (int i = 0; i < length; i++) {
				JSONObject jsonobj = json.getJSONObject(i);
				String qid = jsonobj.getString("q_id");
				String subject = jsonobj.getString("subject");
				String sendTime = jsonobj
						.getString("send_time");
				String hasAttachment = jsonobj
						.getString("has_attachment");
				String detailUrl = jsonobj
						.getString("detail_url");
				String category = jsonobj.getString("category");

				// 添加数据给每一个Map
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", qid);
				map.put("subject", subject);
				map.put("send_time", sendTime);
				map.put("has_attachment", hasAttachment);
				map.put("category", category);
				map.put("detail_url", detailUrl);

				listItems.add(map);
			}
		}
		return listItems;
	}

	/**
	 * Asks for rows newer than the first row's q_id with the "news" tag; mListItems must not be
	 * empty or get(0) throws.
	 */
	public void getRefresh(String webUrl) throws Exception {
		String q_id = (String) mListItems.get(0).get("q_id");
		String jsonArray = httprequest.getDataRefresh(webUrl, Psession,
				"news", q_id);
		JSONArray json = new JSONArray(jsonArray);
		newsnum = json.length();
		int lenth = newsnum;
		// Walking from the last element down and adding each at the front keeps the server order
		// at the top: a reply of A, B, C adds C, then B, then A, so the list begins A, B, C.
		for (int i = lenth - 1; i + 1 > 0; i--) {
			JSONObject jsonobj = json.getJSONObject(i);
			String qid = jsonobj.getString("q_id");
			String subject = jsonobj.getString("subject");
			String sendTime = jsonobj.getString("send_time");
			String hasAttachment = jsonobj
					.getString("has_attachment");
			String detailUrl = jsonobj.getString("detail_url");
			String category = jsonobj.getString("category");

			// 添加数据给每一个Map
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", qid);
			map.put("subject", subject);
			map.put("send_time", sendTime);
			map.put("has_attachment", hasAttachment);
			map.put("category", category);
			map.put("detail_url", detailUrl);

			collectlist.mListItems.addFirst(map);
		}
	}

	public void getMore(String webUrl) throws Exception {
		// The offset is the current row count, for example "20" when 20 rows are loaded.
		String jsonArray = httprequest.getDataMore(webUrl, Psession, "notify",
				String.valueOf(mListItems.size()));
		// The unquoted NOMOREDATA reply turns off scroll paging and the footer click and shows the
		// all-loaded text; parsing of the same text follows.
		if (jsonArray.equals("NOMOREDATA")) {
			String more = getString(R.string.all_been_loaded);
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(more);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray json = new JSONArray(jsonArray);
		int length = json.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonobj = json.getJSONObject(i);
			String qid = jsonobj.getString("q_id");
			String subject = jsonobj.getString("subject");
			String sendTime = jsonobj.getString("send_time");
			String hasAttachment = jsonobj
					.getString("has_attachment");
			String detailUrl = jsonobj.getString("detail_url");
			String category = jsonobj.getString("category");

			// 添加数据给每一个Map
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", qid);
			map.put("subject", subject);
			map.put("send_time", sendTime);
			map.put("has_attachment", hasAttachment);
			map.put("category", category);
			map.put("detail_url", detailUrl);

			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	class MoreTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on the UI thread before the request, replacing the more button with the spinner.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The offset is read here in the background as the row count at that moment.
			return httprequest.getDataMore(OaUrl + weburl, Psession, "notify",
					String.valueOf(mListItems.size()));
		}

		@Override
		protected void onPostExecute(String arg0) {
			super.onPostExecute(arg0);
			// Cleared before parsing, so a later scroll or tap can page again even if the reply
			// fails to parse.
			isLoadingMore = false;
			try {
				// JSON errors are only logged, and the button is restored either way.
				toJson(arg0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}

	}

	private void toJson(String jsonArray) throws JSONException {
		// The quoted "NOMOREDATA" reply removes the scroll listener so onScrollStateChanged no
		// longer fires, clears the footer view's click listener and shows the all-loaded text; the
		// JSONArray constructor then throws on that text and nothing is appended.
		if (jsonArray.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray json = new JSONArray(jsonArray);
		int length = json.length();
		// New rows are appended to the end in server order.
		for (int i = 0; i < length; i++) {
			JSONObject jsonobj = json.getJSONObject(i);
			String qid = jsonobj.getString("q_id");
			String subject = jsonobj.getString("subject");
			String sendTime = jsonobj.getString("send_time");
			String hasAttachment = jsonobj
					.getString("has_attachment");
			String detailUrl = jsonobj.getString("detail_url");
			String category = jsonobj.getString("category");

			// 添加数据给每一个Map
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", qid);
			map.put("subject", subject);
			map.put("send_time", sendTime);
			map.put("has_attachment", hasAttachment);
			map.put("category", category);
			map.put("detail_url", detailUrl);

			mListItems.add(map);

		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads in 1024-byte chunks until read returns -1, closes both the buffer and the caller's
	 * stream, and returns all bytes read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Builds a custom toast across the top, 50dp down: with newsnum 0 it shows the no_collect
	 * text, otherwise the count before the text, for example 3 gives "3" followed by
	 * item_newsupervision.
	 */
	public void showtoast() {
		View v = getLayoutInflater().inflate(R.layout.toast, null);

		Toast toast = new Toast(getApplicationContext());

		toast.setView(v);
		TextView toastinfo = (TextView) v.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			// 无内容
			final String news = getString(R.string.no_collect);
			toastinfo.setText(news);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();

		} else {
			// 有内容
			final String news = getString(R.string.item_newsupervision);
			toastinfo.setText(String.valueOf(newsnum) + news);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();

		}
		// Reset so the next toast does not repeat the old count.
		newsnum = 0;
	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	public void OnNewCollect(View v) {
		GetCollectCategory getcategory = new GetCollectCategory();
		getcategory.execute();
	}

	private class GetCollectCategory extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false on a non-200 status or any exception, so those cases open newcollect
			// with whatever the lists then hold.
			Boolean userWorkFlow = false;
			HttpPost httppost = new HttpPost(OaUrl + syscodeurl);
			// Sends the session as a cookie named by the sessid_name resource, with the form field
			// CODE set to COLLECT.
			httppost.setHeader("Cookie", phpsessidName+"=" + Psession);
			// Post运作传送变数用NameValuePair列表储存
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("CODE", "COLLECT"));
			try {
				httppost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient()
						.execute(httppost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String json = EntityUtils.toString(response.getEntity());
					Log.d(LogTAG, json);
					// keylist and valuelist are cleared on each 200 response, but the audit lists
					// only when the reply has an audit_user key, so earlier audit entries remain
					// otherwise.
					keylist.clear();
					valuelist.clear();
					JSONObject json1 = new JSONObject(json);
					// audit_user is read as an object of string pairs, user_workflow as a boolean,
					// and every other key as a string value; a non-string value throws
					// ClassCastException, caught below with the lists partly filled.
					for (Iterator it = json1.keys(); it.hasNext();) {
						String key = (String) it.next();
						if (key.equals("audit_user")) {
							auditkeylist.clear();
							auditvaluelist.clear();
							JSONObject json2 = json1.getJSONObject(key);					
							for (Iterator audit = json2.keys(); audit.hasNext();) {
								String akey = (String) audit.next();
								String avalue = (String) json2.get(akey);
								auditkeylist.add(akey);
								auditvaluelist.add(avalue);
							}
						}else if (key.equals("user_workflow")){
							userWorkFlow = json1.getBoolean(key);
						}
						else {
							String value = (String) json1.get(key);
							keylist.add(key);
							valuelist.add(value);	
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return userWorkFlow;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// True opens the workflow screen with a fixed name extra; false opens newcollect with
			// the four lists, both under CREAT_NEWCOLLECT.
			if (result) {
				Intent it = new Intent(collectlist.this, newcollectflow.class);
				it.putExtra("name", "信息报送");
				startActivityForResult(it, CREAT_NEWCOLLECT);
			}else {
				Intent it = new Intent(collectlist.this, newcollect.class);
				it.putStringArrayListExtra("keylist", keylist);
				it.putStringArrayListExtra("valuelist", valuelist);
				it.putStringArrayListExtra("auditkeylist", auditkeylist);
				it.putStringArrayListExtra("auditvaluelist", auditvaluelist);
				startActivityForResult(it, CREAT_NEWCOLLECT);
			}
			super.onPostExecute(result);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return with CREAT_NEWCOLLECT reloads, whatever the result code; footerAdded keeps
		// Getlist from adding the footer again.
		switch (requestCode) {
		case CREAT_NEWCOLLECT:
			Getlist getdata = new Getlist();
			getdata.execute();
			break;

		default:
			break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
		// The footer sits at index getCount(), so with 10 rows, lastVisibleIndex 10 means the more
		// bar is the last visible view; without a footer the last index is count minus 1 and this
		// never matches.
		if (lastVisibleIndex == adapter.getCount() && !isLoadingMore) {
			if (arg1 == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				isLoadingMore = true;
				// isLoadingMore is set before posting, so further idle events during the 500 ms
				// delay start no second task.
				handler.postDelayed(new Runnable() {
					public void run() {
						try {
							MoreTask moreTask = new MoreTask();
							moreTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 500);
			}
		}
	}

	private int lastVisibleIndex;
	private boolean isLoadingMore = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible child, footer included, for example first 5 with 6 visible
		// gives 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}
}
