/*
 * Shows a scrollable list of users fetched from a server, with pull-down refresh for newer rows
 * and a footer button or scroll trigger for older ones. onCreate reads the server base address and
 * session value from the "login" preferences, then starts GetList, which fills the static
 * mListItems and creates the adapter. GetDataTask prepends rows newer than the first row's q_id.
 * loadMoreLater runs getMore on a worker thread, which appends rows on the UI thread through
 * handler. Every request is a form-encoded POST that carries the session as a cookie, and tapping
 * a row opens userview with values read back from that row's views.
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
import com.td.lib.BaseActivity;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.userview;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class userlist extends BaseActivity implements AbsListView.OnScrollListener {
	private String phpsessidName;
	private TextView textnull, moretext;
	private MyListAdapter adapter;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	/**
	 * Number of rows returned by the last refresh. GetDataTask sets it and showtoast reads it and
	 * then resets it to 0; being static, it is shared by all instances of this screen.
	 */
	private static int newsnum;// 显示新消息条数
	private SharedPreferences Shared;
	private LinearLayout loading_ll;
	private ImageView loding_pic_iv;
	/**
	 * Holder of the row most recently bound or clicked. It is shared by the adapter and ClickEvent
	 * instead of being kept per row, so it is only meaningful right after it is assigned.
	 */
	private ViewHolder holder = null;
	private float density;
	private RelativeLayout morebutton;
	private ImageView mTopImageView;
	private RelativeLayout loadingLayout;
	private String weburl;
	private String Psession;
	private String OaUrl;
	/**
	 * Index of the last visible list row, kept current by onScroll and compared with the adapter
	 * count in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private View moreview;
	private Handler handler;

	/**
	 * Rows backing the adapter, each a map keyed by field names such as "user_name" and "q_id". It
	 * stays null until GetList finishes and is then replaced outright by that task's result.
	 */
	private static LinkedList<Map<String, Object>> mListItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_user_info);
		// Base server address; weburl is appended to it to form the URL of every request.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		textnull = (TextView) findViewById(R.id.textnull);
		// Footer inflated once here, but added to the list only when the first load returns seven
		// or more rows.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);

		handler = new Handler();

		mlistview = (PullToRefreshListView) findViewById(R.id.userlist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		loading_ll = (LinearLayout) findViewById(R.id.loading_ll);
		loding_pic_iv = (ImageView) findViewById(R.id.loding_pic_iv);
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		// 设置下拉刷新
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull before the first load has built the adapter only closes the pull
				// indicator, so GetDataTask never reads a list that is unset or empty.
				if (adapter == null) {
					mlistview.onRefreshComplete();
					return;
				}
				new GetDataTask().execute();
			}
		});

		// 设置加载更多
		// 点击加载更多
		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreLater();
			}
		});

		// Constructing GetList runs its instance initializer here on the UI thread, so the loading
		// animation is already showing before the request starts.
		new GetList().execute();

		actualListView.setOnItemClickListener(new ClickEvent());

		actualListView.setOnScrollListener(this);

		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		DisplayMetrics metric = new DisplayMetrics();
		// Kept for showtoast, which multiplies its dp offset by this factor.
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * Posts A=loadList, joins the response lines without separators and parses the body as a JSON
	 * array, making one map per element. A non-200 status or any exception, including a key
	 * missing from one element, ends parsing and returns the rows built so far, possibly none,
	 * instead of throwing. The server's dept_name is stored under dept_long_name so that the
	 * adapter reads a single key.
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String url) throws Exception {
		LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("ATYPE", "refreshList"));
		param.add(new BasicNameValuePair("A", "loadList"));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);
			StringBuilder builder = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
						.getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String mJson = builder.toString();

				JSONArray jsonlist = new JSONArray(mJson);
				int listsize = jsonlist.length();
				for (int i = 0; i < listsize; i++) {

					JSONObject item = jsonlist.getJSONObject(i);
					System.out.println("userlist---------item======" + item);
					String user_avatar = item.getString("user_avatar");
					String user_uid = item.getString("user_uid");
					String priv_name = item.getString("priv_name");
					String user_name = item.getString("user_name");
					String dept_long_name = item.getString("dept_name");
					String detail_url = item.getString("detail_url");
					String sex = item.getString("sex");
					Map<String, Object> map = new HashMap<String, Object>();

					map.put("user_avatar", user_avatar);
					map.put("user_uid", user_uid);
					// The q_id of the first row is the value GetDataTask later sends as LATEST_ID.
					map.put("q_id", item.getString("q_id"));// 下拉刷新送出第一行的 q_id
					map.put("priv_name", priv_name);
					map.put("dept_long_name", dept_long_name);
					map.put("user_name", user_name);
					map.put("detail_url", detail_url);
					map.put("sex", sex);
					mListItems.add(map);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return mListItems;
	}

	/**
	 * Posts A=getMore with CURRITERMS set to the current row count, so with 20 rows loaded the
	 * server is asked for rows after those 20. It runs on a worker thread, so the append to
	 * mListItems and every view change go through handler.post. Rows from this call carry user_id
	 * but no q_id or detail_url.
	 */
	public void getMore(String url) throws Exception {

		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("ATYPE", "refreshList"));
		param.add(new BasicNameValuePair("A", "getMore"));
		param.add(new BasicNameValuePair("CURRITERMS", String.valueOf(mListItems.size())));

		try {

			httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			StringBuilder builder = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
						.getContent()));
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				String mJson = builder.toString();
				// 没有更多数据时返回
				if (mJson.equals("NOMOREDATA")) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							String t = getString(R.string.all_been_loaded);
							actualListView.setOnScrollListener(null);
							moreview.setOnClickListener(null);
							moretext.setText(t);
							moreview.setFadingEdgeLength(0);
						}
					});
				}

				JSONArray jsonlist = new JSONArray(mJson);
				final LinkedList<Map<String, Object>> more = new LinkedList<Map<String, Object>>();
				int listsize = jsonlist.length();
				for (int i = 0; i < listsize; i++) {

					JSONObject item = jsonlist.getJSONObject(i);
					String user_id = item.getString("user_id");
					String user_uid = item.getString("user_uid");
					String priv_name = item.getString("priv_name");
					String user_name = item.getString("user_name");
					String dept_long_name = item.getString("dept_long_name");
					String sex = item.getString("sex");
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("user_id", user_id);
					map.put("user_uid", user_uid);
					map.put("priv_name", priv_name);
					map.put("dept_long_name", dept_long_name);
					map.put("user_name", user_name);
					map.put("sex", sex);
					more.add(map);

				}
				// The append happens on the UI thread because the adapter reads mListItems during
				// layout. Changing the list off that thread would race with getCount and getView.
				handler.post(new Runnable() {

					@Override
					public void run() {
						mListItems.addAll(more);
						adapter.notifyDataSetChanged();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh task that asks for rows newer than the current first row's q_id and puts them at the
	 * top of the list.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			HttpPost httpPost = new HttpPost(OaUrl + weburl);
			httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);

			// onRefresh starts this task only after the adapter exists, and GetList creates the
			// adapter only when at least one row was loaded, so index 0 is present.
			String latest_id = (String) mListItems.get(0).get("q_id");
			LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("ATYPE", "refreshList"));
			param.add(new BasicNameValuePair("A", "getNew"));
			param.add(new BasicNameValuePair("LATEST_ID", latest_id));

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(param, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);

				StringBuilder builder = new StringBuilder();
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity()
							.getContent()));
					String s = reader.readLine();
					while (s != null) {
						builder.append(s);
						s = reader.readLine();
					}
					String mJson = builder.toString();

					JSONArray jsonlist = new JSONArray(mJson);

					newsnum = jsonlist.length();
					int t = newsnum - 1;

					// 倒序插入表头，保持返回数据的顺序
					for (int i = t; i + 1 > 0; i--) {

						JSONObject itemarr = jsonlist.getJSONObject(i);
						String user_id = itemarr.getString("user_id");
						String user_uid = itemarr.getString("user_uid");
						String priv_name = itemarr.getString("priv_name");
						String user_name = itemarr.getString("user_name");
						String dept_long_name = itemarr.getString("dept_long_name");
						String sex = itemarr.getString("sex");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("user_id", user_id);
						map.put("user_uid", user_uid);
						map.put("q_id", itemarr.getString("q_id"));
						map.put("priv_name", priv_name);
						map.put("dept_long_name", dept_long_name);
						map.put("user_name", user_name);
						map.put("sex", sex);

						newItems.addFirst(map);

					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return newItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			// Inserting at index 0 keeps the newest rows on top. This runs on the UI thread before
			// notifyDataSetChanged, so the adapter never sees a half-updated list.
			mListItems.addAll(0, result);
			adapter.notifyDataSetChanged();

			// Call onRefreshComplete when the list has been refreshed.
			mlistview.onRefreshComplete();

			// showtoast reports the newsnum set in doInBackground.
			showtoast();

			super.onPostExecute(result);
		}
	}

	/**
	 * First load: fetches the whole list, then either shows the empty state or attaches the
	 * adapter.
	 */
	private class GetList extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		private AnimationDrawable animation;
		{
			loading_ll.setVisibility(View.VISIBLE);
			animation = (AnimationDrawable) loding_pic_iv.getBackground();
			if (animation.isRunning()) {
				animation.stop();
			}
			animation.start();
		}

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			LinkedList<Map<String, Object>> mlist = null;

			try {
				mlist = getJSONArray(OaUrl + weburl);
			} catch (Exception e) {

				e.printStackTrace();
			}

			return mlist;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			super.onPostExecute(result);
			// The adapter reads this field directly, so an adapter created below sees the list
			// assigned here.
			mListItems = result;

			animation.stop();
			loading_ll.setVisibility(View.GONE);
			// A null or empty result hides the list and the back-to-top button and shows the
			// empty-state text instead.
			if (mListItems == null || mListItems.size() == 0) {
				actualListView.setVisibility(View.GONE);
				textnull.setVisibility(View.VISIBLE);
				mTopImageView.setVisibility(View.GONE);
			} else {
				// 数据较多时才显示加载更多
				if (mListItems.size() < 7) {
					adapter = new MyListAdapter(userlist.this);
					actualListView.setAdapter(adapter);
				} else {
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(userlist.this);
					actualListView.setAdapter(adapter);
				}

			}
		}
	}

	/**
	 * Opens userview for the tapped row, taking the extras from the texts shown in that row's
	 * views rather than from mListItems.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tag is the holder that getView stored on this row view, and it overwrites the
			// shared holder field.
			holder = (ViewHolder) view.getTag();
			String q_id = (String) holder.textUser_uid.getText();
			String user_uid = (String) holder.textUser_uid.getText();
			String textname = (String) holder.textName.getText();
			Intent intent = new Intent(userlist.this, userview.class);
			intent.putExtra("q_id", q_id);
			intent.putExtra("user_uid", user_uid);
			intent.putExtra("user_name", textname);
			startActivity(intent);
		}

	}

	/**
	 * Reads the stream to its end in 1 KB chunks, closes both streams and returns all the bytes
	 * read.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();
	}

	/**
	 * Reports the result of a refresh near the top of the screen. The offset of 50 dp is converted
	 * to pixels, so a density of 2.0 gives 100 px.
	 */
	public void showtoast() {
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(toastRoot);
		TextView toastinfo = (TextView) toastRoot.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			String noti = getString(R.string.no_newusercontent);
			toastinfo.setText(noti);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		} else {
			String noti = getString(R.string.item_newusercontent);
			toastinfo.setText(String.valueOf(newsnum) + noti);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();

		}
		// Resetting here means that a later refresh whose request fails before parsing reports
		// zero rather than this count.
		newsnum = 0;
	}

	public void OnBackToMain(View v) {
		finish();
	}

	/**
	 * Caches the views of one row layout so that getView can skip findViewById on recycled rows.
	 */
	public final class ViewHolder {
		public TextView textName;
		public TextView textPriv_name;

		public TextView textDept_name;
		public TextView textUser_id;
		public TextView textUser_uid;
		public TextView textSex;
	}

	/**
	 * Reads mListItems at every call instead of keeping a copy, so replacing or changing the list
	 * takes effect at the next notifyDataSetChanged.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;

		public MyListAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated and gets its holder as a tag; a recycled row view reuses
			// the holder stored in its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.useritem, null);
				holder.textName = (TextView) convertView.findViewById(R.id.textView1);
				holder.textPriv_name = (TextView) convertView.findViewById(R.id.textView2);

				holder.textDept_name = (TextView) convertView.findViewById(R.id.textView5);
				holder.textUser_id = (TextView) convertView.findViewById(R.id.textView3);
				holder.textUser_uid = (TextView) convertView.findViewById(R.id.textView6);
				holder.textSex = (TextView) convertView.findViewById(R.id.textView7);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			// A missing key yields null. For example, rows from the first load have no user_id, so
			// that view gets null text, and the sex field shows "(null)" through string
			// concatenation.
			String user_id = (String) mListItems.get(position).get("user_id");
			String user_uid = (String) mListItems.get(position).get("user_uid");
			String user_name = (String) mListItems.get(position).get("user_name");
			String sex = (String) mListItems.get(position).get("sex");
			String priv_name = (String) mListItems.get(position).get("priv_name");
			String dept_long_name = (String) mListItems.get(position).get("dept_long_name");
			holder.textName.setText(user_name);
			holder.textSex.setText("(" + sex + ")");
			holder.textPriv_name.setText(priv_name);
			holder.textDept_name.setText(dept_long_name);
			holder.textUser_id.setText(user_id);
			holder.textUser_uid.setText(user_uid);

			return convertView;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// For example, with the first visible item at 5 and 8 items visible, the last visible
		// index is 12.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

	}

	/**
	 * Swaps the footer button for the loading spinner. After getMore returns, whether it succeeded
	 * or failed, the button comes back.
	 */
	private void loadMoreLater() {
		loadingLayout.setVisibility(View.VISIBLE);
		morebutton.setVisibility(View.GONE);

		// The Handler was created in onCreate, so this runnable runs on the UI thread
		// after 2000 ms and starts a separate thread for getMore's request.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							getMore(OaUrl + weburl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// This is posted after the try/catch, so the footer returns to its button
						// even when getMore threw.
						handler.post(new Runnable() {

							@Override
							public void run() {
								morebutton.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).start();
			}
		}, 2000);
	}

	/**
	 * Fires on each scroll state change and starts a load when the last visible index equals the
	 * adapter count, one past the last data row.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// 滚动到底部时自动加载更多
		if (lastVisibleIndex == adapter.getCount()) {
			loadMoreLater();

		}
	}

}
