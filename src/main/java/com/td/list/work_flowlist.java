/*
 * Shows the user's to-do workflow items in a pull-to-refresh list, loaded over HTTP with the
 * session values saved at login. Each resume runs Getlist, which fetches the first page in the
 * background, swaps the static mListItems list in on the UI thread and sets a fresh MyListAdapter.
 * The adapter reads that static field on every call, so it sees whichever list is current. Pulling
 * down runs GetDataTask, which sends the first row's q_id and replaces the rows with the response
 * when it has any. Scrolling to the end or tapping the footer runs MoreTask, which sends the
 * current row count and appends the rows it gets back; tapping a row opens the detail screen for
 * that row.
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
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.work_flowview2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own scroll listener, so that stopping at the end of the list can trigger the next
 * page.
 */
public class work_flowlist extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Path of the workflow list service, appended to OaUrl to build the request URL for every kind
	 * of load.
	 */
	private String weburl;
	private String Psession;
	private String OaUrl;
	private String Uid;
	private TextView title_tv;
	private ImageView mTopImageView;
	private ImageView loadinggif;
	private LinearLayout layout;
	/**
	 * Static, so all instances of this activity share one row list: onCreate starts it empty,
	 * Getlist replaces the reference, and the refresh and load-more paths change its contents.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	private ListView actualListView;
	private MyListAdapter adapter;
	private AnimationDrawable anim;
	private PullToRefreshListView mlistview;
	private SharedPreferences Shared;
	private HttpRequest httprequest;
	private float density;
	/**
	 * Footer row holding the load-more button and its loading indicator; Getlist attaches it only
	 * when a load returns 7 or more rows.
	 */
	private View moreview;
	private TextView moretext;// 加载更多界面
	private RelativeLayout morebutton;// 加载更多界面
	private RelativeLayout loadingLayout;// 加载更多界面
	/**
	 * Set before a MoreTask starts and cleared in its onPostExecute, so a scroll stop cannot queue
	 * a second page request while one is pending.
	 */
	private boolean isLoadingMore = false;
	private LinearLayout nodata_layout;
	private TextView nodata_tv;
	private Boolean isListChange=false;
	
	/**
	 * Index of the lowest visible list position, refreshed on every scroll and compared with the
	 * row count when scrolling stops.
	 */
	private int lastVisibleIndex;
	private Handler handler;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.work_flowlist);
		// Missing keys come back as empty strings.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid=Shared.getString("UID", "");
		weburl = getString(R.string.url_work_flow);
		title_tv=(TextView)findViewById(R.id.textView1);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		nodata_tv=(TextView)findViewById(R.id.textnull);
		// Inflated once and reused, so Getlist can remove and re-add the same footer view.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		mListItems = new LinkedList<Map<String, Object>>(); 
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.work_flowlist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE); 
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);

		actualListView = mlistview.getRefreshableView();
		// Pull-down gesture runs a refresh task; the pull view's indicator stays up until
		// GetDataTask calls onRefreshComplete.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});

		// 加载更多
		morebutton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						isLoadingMore = true;
						new MoreTask().execute();
					}
				});
		// The animation is the image's background drawable, which replaces the instance created
		// above; it is kept stopped.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();

		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		// toJson removes this listener once the server reports no more data, which ends automatic
		// page loads.
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		title_tv.setText(getString(R.string.workflow_todo));
		nodata_tv.setText(getString(R.string.no_workflowtodo));
				
	}

	/**
	 * Appends one page of rows parsed from a JSON array whose objects hold q_id, process_name,
	 * create_time, create_user and detail_url; any missing key throws JSONException.
	 */
	private void toJson(String str) throws JSONException {
		if (str.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		// The no-more-data marker is a JSON string, not an array, so parsing it throws here and
		// the exception goes to the caller with the list unchanged.
		JSONArray ja = new JSONArray(str);
		int length = ja.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = ja.getJSONObject(i);

			String q_id = jsonObject.getString("q_id");
			String process_name = jsonObject.getString("process_name");
			String create_time = jsonObject.getString("create_time");
			String create_user = jsonObject.getString("create_user");
			String detail_url = jsonObject.getString("detail_url");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("process_name", process_name);
			map.put("create_user", create_user);
			map.put("create_time", create_time);
			map.put("detail_url", detail_url);

			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();// 更新
	}
	/**
	 * Serves rows straight from the static mListItems, so its count follows the latest list
	 * without a new adapter.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on each call and convertView is not reused; each row keeps
			// q_id and detail_url in its own text views so ClickEvent can read them back.
			convertView = this.inflater.inflate(R.layout.work_flowitem2, null); 
			TextView create_userText = (TextView) convertView.findViewById(R.id.create_userText);
			TextView process_nameText = (TextView) convertView.findViewById(R.id.process_nameText);
			TextView create_timeText = (TextView) convertView.findViewById(R.id.create_timeText);
			TextView q_idText = (TextView) convertView.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) convertView.findViewById(R.id.detail_urlText);
			
			
			create_userText.setText((String) mListItems.get(position).get("create_user"));
			process_nameText.setText((String) mListItems.get(position).get("process_name"));
			create_timeText.setText((String) mListItems.get(position).get("create_time"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			
			return convertView;
		}
	}
	 /**
	  * Builds the detail request from the tapped row's text views, not from the list data, then
	  * opens work_flowview2 in to-do mode.
	  */
	 private class ClickEvent implements AdapterView.OnItemClickListener{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv = (TextView) view.findViewById(R.id.detail_urlText);
				TextView tv1 = (TextView) view.findViewById(R.id.q_idText);
				String q_id = (String) tv1.getText();
				String detail_url=(String) tv.getText();
				// The address from getDetailAddress is put in front of the row's detail_url.
				String urladdress=httprequest.getDetailAddress(OaUrl);
				detail_url=urladdress+detail_url;
				Intent it=new Intent(work_flowlist.this,work_flowview2.class);
				it.putExtra("detail_url", detail_url);
				it.putExtra("q_id",q_id);
				it.putExtra("ftype","todo");
				work_flowlist.this.startActivity(it);
			}
		}

	/**
	 * Runs on the Getlist worker thread and returns a new list, leaving the shown one untouched
	 * until onPostExecute.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String urlpath)
			throws Exception {
		LinkedList<Map<String, Object>> list = new LinkedList<Map<String, Object>>();
		String data=httprequest.getDataList(urlpath, Psession,"index",Uid);
		
		// This marker means there are no items, so an empty list comes back and Getlist shows the
		// no-data view.
		if(data.equals("\"NODATA\"")){
			System.out.print(data.equals("\"NODATA\""));
		}
		else{
					// A lost session opens the login screen with RELOGIN set and finishes this
					// activity; the marker then fails to parse as an array and the exception
					// reaches Getlist.
					if(data.equals("IsLost")){
						Intent it = new Intent();
						it.putExtra("RELOGIN", "isLost");
						it.setClass(work_flowlist.this, login.class);
						work_flowlist.this.startActivity(it);
						work_flowlist.this.finish();
					}
					JSONArray ja = new JSONArray(data);
					int length = ja.length();
					
						for (int i = 0; i < length; i++) {
								JSONObject jsonObject = ja.getJSONObject(i);

								String q_id = jsonObject.getString("q_id");
								String process_name = jsonObject.getString("process_name");
								String create_time = jsonObject.getString("create_time");
								String create_user = jsonObject.getString("create_user");
								String detail_url = jsonObject.getString("detail_url");

								Map<String, Object> map = new HashMap<String, Object>();
								map.put("q_id", q_id);
								map.put("process_name", process_name);
								map.put("create_user", create_user);
								map.put("create_time", create_time);
								map.put("detail_url", detail_url);

								list.add(map);
							}
		}
		
		return list;
	}

	/**
	 * Reads row 0 for its q_id, so an empty list throws before any request; GetDataTask catches
	 * that.
	 */
	public void getRefresh(String urlpath) throws Exception {
		String data=(String) mListItems.get(0).get("q_id");
		String data_refresh=httprequest.getDataRefresh(urlpath, Psession, "index", data);
		JSONArray ja = new JSONArray(data_refresh);
		int length = ja.length();
		final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
		// The loop runs from the last index down to 0 and adds each row at the front, so the order
		// matches the response: for [A,B,C] it builds [C], then [B,C], then [A,B,C].
		for (int i = length-1; i+1> 0; i--) {
			JSONObject jsonObject = ja.getJSONObject(i);

				String q_id = jsonObject.getString("q_id");
				String process_name = jsonObject.getString("process_name");
				String create_time = jsonObject.getString("create_time");
				String create_user = jsonObject.getString("create_user");
				String detail_url = jsonObject.getString("detail_url");
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("process_name", process_name);
				map.put("create_user", create_user);
				map.put("create_time", create_time);
				map.put("detail_url", detail_url);
				
				newItems.addFirst(map);
			} 
		// The shown list changes on the UI thread, and the adapter is told at once.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// An empty response leaves the rows as they are; otherwise the old rows are
				// dropped and the response rows take their place.
				if(length>0){
					mListItems.clear();
				}
				mListItems.addAll(0, newItems);
				adapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sends the current row count as the offset and appends the returned page; the marker case
	 * ends auto-loading the same way toJson does.
	 */
	public void getMore(String urlpath) throws Exception {
		String data=String.valueOf(mListItems.size());
		String data_more=httprequest.getDataMore(urlpath, Psession, "index", data);
		if(data_more.equals("\"NOMOREDATA\"")){
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray ja = new JSONArray(data_more);
		int length = ja.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = ja.getJSONObject(i);

			String q_id = jsonObject.getString("q_id");
			String process_name = jsonObject.getString("process_name");
			String create_time = jsonObject.getString("create_time");
			String create_user = jsonObject.getString("create_user");
			String detail_url = jsonObject.getString("detail_url");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("process_name", process_name);
			map.put("create_user", create_user);
			map.put("create_time", create_time);
			map.put("detail_url", detail_url);

			mListItems.add(map);
		}
		adapter.notifyDataSetChanged();// 更新
	}

	/**
	 * Loads the first page, so the list starts over each time it runs.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
			private LinkedList<Map<String, Object>> items = mListItems;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				layout.setVisibility(View.VISIBLE);
				if(anim.isRunning())
				{
					anim.stop();
				}

				anim.stop();

			}
			@Override
			protected LinkedList<Map<String, Object>> doInBackground(Void... url) {
				try {
					// On an exception the static list keeps its previous contents, and
					// onPostExecute shows those. The new list replaces the shown one in
					// onPostExecute, on the UI thread, where the adapter is set or told.
					items=getJSONArray(OaUrl + weburl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return items;
			}
			@Override
			protected void onPostExecute(LinkedList<Map<String, Object>> result) {
				mListItems = items;
				anim.stop();
				layout.setVisibility(View.GONE);
				
				try {
					// The list shows again when rows come after an earlier empty load.
					actualListView.setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
					mTopImageView.setVisibility(View.VISIBLE);
					if (mListItems.size() == 0) {
						actualListView.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						mTopImageView.setVisibility(View.GONE);
						// A pull-to-refresh after an empty load still needs an adapter to notify.
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					}else if(mListItems.size()<7){
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);
					} 
					else{
						// Removing first keeps a single footer when Getlist runs again on a later
						// resume.
						actualListView.removeFooterView(moreview);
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
		//下拉刷新
	private class GetDataTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				try {
					getRefresh(OaUrl + weburl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returns OK whether or not the refresh worked, so the refresh indicator and toast
				// finish either way.
				return "OK";
			}

			@Override
			protected void onPostExecute(String result) {
				// The list was changed on the UI thread just before this, and the adapter is told
				// here.
				adapter.notifyDataSetChanged();// 更新adapter
				mlistview.onRefreshComplete();
				showtoast();
				
				// A refresh that leaves no rows switches to the no-data view.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}
				super.onPostExecute(result);
			}
		}
	/**
	 * Fetches the next page in the background and parses it on the UI thread, where the rows are
	 * appended.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
			}

			@Override
			protected String doInBackground(Void... params) {
				// The row count is the offset sent to the server: with 20 rows shown it asks for
				// items after the first 20.
				return httprequest.getDataMore(OaUrl + weburl, Psession,
						"index", String.valueOf(mListItems.size()));
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				isLoadingMore = false;
				try {
					// On the marker, parsing throws after auto-loading is switched off; the
					// exception is caught, so the footer is still restored below.
					toJson(result);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				morebutton.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}

	/**
	 * Copies the whole stream into a byte array in chunks of up to 1024 bytes, then closes both
	 * streams.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	public void showtoast() {
		// 设置toast提示的View
		View view = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		TextView tv = (TextView) view.findViewById(R.id.toastinfo);
		tv.setText("刷新完毕");
		tv.setTextColor(Color.WHITE);
		// The vertical offset is 50 density-independent pixels turned into pixels: at a density of
		// 2.0 the toast sits 100 px from the top.
		toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
				(int) (density * 50.0F));
		toast.show();
	}

	/**
	 * Takes a View so it can serve as a click handler; it just closes this screen.
	 */
	public void OnBackToMain(View v)
	{
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With first 4 and 7 visible positions, the last index is 4 + 7 - 1 = 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last visible index equal to the row count,
		// e.g. 10 rows (indexes 0 to 9) and a last visible index of 10, and no load is pending.
		if (lastVisibleIndex == adapter.getCount()&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoadingMore) {
			isLoadingMore = true;
			// The flag is set at once and the task starts after 500 ms; MoreTask clears the flag
			// when it finishes.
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
	public void NewWork(View v){
		
		Intent ir=new Intent(work_flowlist.this,new_workflow_list.class);
		work_flowlist.this.startActivity(ir);
		
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen was left; the list itself is reloaded in onResume.
		isListChange=true;
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, the first one included, so coming back from a detail screen
		// reloads the list from the first page.
		new Getlist().execute();
	}
	
}
