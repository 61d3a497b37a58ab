/*
 * Searches the server's contacts by keyword and lists the matching short names and user names.
 * Each edit of the search field clears the rows and calls dosearch. dosearch starts a SearchAsync
 * and shows a loading animation. On a background thread, getContactList posts the keyword with the
 * session cookie and builds an adapter from the JSON reply. Back on the UI thread, onPostExecute
 * drops replies to an outdated keyword, copies the rows into mListItems and shows them. Tapping a
 * row opens messageview for that contact, and each of the three header tabs slides a coloured bar
 * under itself and searches again.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.ImageAnimation;
import com.td.view.messageview;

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

/**
 * mListItems is shared by the search task, the adapter's getView and the row click handler, and
 * all three index it by row position.
 */
@SuppressLint("ResourceAsColor")
public class MessegeSearchActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * The loading area, shown by dosearch and hidden again in onPostExecute.
	 */
	private LinearLayout layout;

	private LinearLayout chooselayout;

	private RelativeLayout headerlayout;

	/**
	 * Taken from loadinggif's background in dosearch, so it is set before any SearchAsync can
	 * finish.
	 */
	private AnimationDrawable anim;

	private ListView humanchooselist;

	private ImageView loadinggif;

	private TextView title;

	private EditText editname;

	/**
	 * The lower-cased text of the search field. While it is empty, the list shows mChoosedItems
	 * and no request is sent.
	 */
	private String searchtext = "";

	// data
	private MyListAdapter adapter, firstadapter;

	private SharedPreferences Shared;

	/**
	 * mChoosedItems backs the list shown for an empty keyword. mListItems holds the current
	 * search's rows.
	 */
	private ArrayList<Map<String, Object>> mChoosedItems, mListItems;

	/**
	 * Address is the OaUrl stored in the "login" preferences followed by the search path resource.
	 * Psession is sent as the value of the session cookie.
	 */
	private String Address, OaUrl, weburl, Psession, phpsessidName;

	private ViewHolder holder = null;

	private RelativeLayout layout1, layout2, layout3;

	private TextView tabtext1, tabtext2, tabtext3;
	// 选择框图片
	private View mSelectedItem;

	private LinearLayout nodataLayout;

	private RadioGroup radio;

	private String q_type = "name";

	/**
	 * The width of the first tab, read again on each click. The bar's offset for each tab is a
	 * multiple of it.
	 */
	private int mItemWidth = 0;

	private float density;

	/**
	 * Where the bar sits now, used as the start of its next slide.
	 */
	private int startX = 0;// 起始位置 x坐标

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrlist);

		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.message_contacts_search_list_url);

		title = (TextView) findViewById(R.id.TextView01);
		Intent inti = getIntent();
		String titletext = inti.getStringExtra("title");

		title.setText(titletext);

		humanchooselist = (ListView) findViewById(R.id.humanchooselist);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);		
		editname = (EditText) findViewById(R.id.editname);

		headerlayout = (RelativeLayout) findViewById(R.id.chooselayout);
		tabtext1 = (TextView) findViewById(R.id.tabtext1);
		tabtext2 = (TextView) findViewById(R.id.tabtext2);
		tabtext3 = (TextView) findViewById(R.id.tabtext3);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);

		// Runs before mListItems is created, so the first-tab click it triggers finds mListItems
		// null and starts no search.
		Initchooseview();
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Address = OaUrl + weburl;

		mListItems = new ArrayList<Map<String, Object>>();
		mChoosedItems = new ArrayList<Map<String, Object>>();
		// The list starts out on the empty mChoosedItems list.
		firstadapter = new MyListAdapter(mChoosedItems,
				MessegeSearchActivity.this);
		humanchooselist.setAdapter(firstadapter);
		editname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {// 过滤器实现
				searchtext = s.toString().toLowerCase();
				// Clear first, so the last search's rows do not stay in mListItems while the new
				// one runs.
				mListItems.clear();
				dosearch();
			}
		});

		humanchooselist.setOnItemClickListener(new ClickEvent());

	}

	/**
	 * 设置第一层
	 * 
	 */
	public void Initchooseview() {
		DisplayMetrics dm = new DisplayMetrics();
		// 当前屏幕的密度
		density = getResources().getDisplayMetrics().density;

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		RelativeLayout.LayoutParams lp;
		mSelectedItem = new View(this);
		mSelectedItem.setBackgroundColor(Color.rgb(165, 42, 42));
		// The bar is a third of the screen less 2dp wide and 3dp tall. On a 1080 px screen at
		// density 3 that gives (1080 - 6) / 3 = 358 px by 9 px.
		lp = new RelativeLayout.LayoutParams(
				(int) ((screenWidth - density * 2.0f) / 3.0f),
				(int) (3 * density));
		// Pins the indicator to the bottom of the header.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		headerlayout.addView(mSelectedItem, lp);
		// Runs onClick for the first tab. Before layout the tab's width is 0, which is harmless
		// here because this tab's target offset is 0.
		layout1.performClick();
	}

	/*
	 * 搜索
	 */
	public void dosearch() {
		// An empty keyword sends no request. Any task still running is left alone, and its reply
		// is then dropped because the keyword no longer matches.
		if (searchtext.equals("")) {
			firstadapter = new MyListAdapter(mChoosedItems,
					MessegeSearchActivity.this);
			humanchooselist.setAdapter(firstadapter);
		} else {
			// Every caller has just cleared mListItems, which the shown adapter reads.
			BaseAdapter shown = (BaseAdapter) humanchooselist.getAdapter();
			if (shown != null) {
				shown.notifyDataSetChanged();
			}

			// onPostExecute runs on the UI thread after this method returns, so it finds anim
			// already set below.
			new SearchAsync().execute();
			anim = new AnimationDrawable();
			layout.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			anim = (AnimationDrawable) loadinggif.getBackground();
			// Stopping first lets start restart a running animation from its first frame.
			anim.stop();
			anim.start();
		}
	}

	/**
	 * Runs on the background thread. It returns the raw body, or NODATA, or null on a non-200
	 * status or any exception. As a side effect it builds adapter on a new list, which
	 * SearchAsync copies into mListItems on the UI thread.
	 */
	public String getContactList(String path, String keyword) throws Exception {
		HttpPost request = new HttpPost(path);

		// The session is sent as a cookie named by the sessid_name resource.
		request.setHeader("Cookie", phpsessidName + "=" + Psession);

		List<NameValuePair> iparams = new ArrayList<NameValuePair>();

		// Only KWORD varies, and the other two parameters are fixed.
		iparams.add(new BasicNameValuePair("KWORD", keyword));
		iparams.add(new BasicNameValuePair("ATYPE", "refreshList"));
		iparams.add(new BasicNameValuePair("A", "loadList"));

		try { // 设置参数
			request.setEntity(new UrlEncodedFormEntity(iparams, "UTF-8"));

			// 读取内容
			HttpResponse response = new DefaultHttpClient().execute(request);

			StringBuilder builder = new StringBuilder();
			// Any status other than 200 falls through to return null.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 取得JSON数据
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));

				String line;
				// readLine drops line breaks, so a reply over several lines is joined into one
				// string before it is compared and parsed.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				String result = builder.toString();

				if (result.equals("NODATA")) {
					return result;
				} else {
					JSONArray Jarray = new JSONArray(result);
					String id, short_name, user_name;
					ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

					int count = Jarray.length();
					for (int i = 0; i < count; i++) {

						JSONObject object = Jarray.getJSONObject(i);

						// getString throws if a field is missing. The catch below then returns
						// null, and rows already added are dropped.
						id = object.getString("id");
						short_name = object.getString("short_name");
						user_name = object.getString("user_name");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", id);
						map.put("short_name", short_name);
						map.put("user_name", user_name);
						items.add(map);
					}
					// Set from the background thread and read in onPostExecute. A reply of NODATA
					// or a failure leaves the previous adapter in place.
					adapter = new MyListAdapter(items,
							MessegeSearchActivity.this);
				}
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	public void OnAll(View view) {
		Intent intent = new Intent(this, userlist.class);
		startActivity(intent);

	}

	public void OnBackToMain(View view) {
		this.finish();
	}

	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Intent intent = new Intent(context, messageview.class);
			// The position indexes mListItems, which onPostExecute keeps as the list of the shown
			// search adapter.
			intent.putExtra("q_id", mListItems.get(position).get("id")
					.toString());
			intent.putExtra("q_name", mListItems.get(position).get("user_name")
					.toString());

			startActivity(intent);
		}
	}

	/**
	 * One task per search. Several can overlap while the user types.
	 */
	private class SearchAsync extends AsyncTask<Void, Void, String> {
		// The keyword typed when this search was started, not the one typed since.
		private final String keyword = searchtext;

		@Override
		protected String doInBackground(Void... path) {
			String Sdata = null;

			try {
				Sdata = getContactList(Address, keyword);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return Sdata;
		}

		@Override
		protected void onPostExecute(String result) {

			// The loading state is ended even for a reply that is then dropped.
			anim.stop();
			layout.setVisibility(View.GONE);
			// The reply to a keyword that has since been changed or deleted is not shown.
			if (!keyword.equals(searchtext)) {
				return;
			}
			// A null result (failure) and NODATA both show the no-data layout.
			if (!TextUtils.isEmpty(result) && !result.equals("NODATA")) {

				nodataLayout.setVisibility(View.GONE);
			} else {
				nodataLayout.setVisibility(View.VISIBLE);
				// No rows from an earlier search that finished in between stay shown.
				mListItems.clear();
			}
			// adapter is the one getContactList built on the background thread. Its list is
			// copied here on the UI thread, so mListItems and the shown list only change where
			// the ListView is told.
			MyListAdapter found = adapter;
			// The identity check covers an adapter already adopted by an earlier reply. For
			// example, if a search fails, adapter is still the last successful one, whose list is
			// mListItems and was just cleared, so that empty adapter is shown.
			if (found != null && found.list != mListItems) {
				mListItems.clear();
				mListItems.addAll(found.list);
				// From here on, the adapter's own list and mListItems are one object, so getCount
				// and getView agree.
				found.list = mListItems;
			}
			// found is null until a search has succeeded, and setting null leaves the list empty.
			humanchooselist.setAdapter(found);

		}
	}

	public final class ViewHolder {

		TextView shortNameVh;

		TextView nameVh;

	}

	/**
	 * Counts and items come from the adapter's own list, but getView reads its text from
	 * mListItems.
	 */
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

			// A recycled row keeps its holder in its tag, so the views are looked up only once.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.item_listview_message_list, null);
				holder.shortNameVh = (TextView) convertView
						.findViewById(R.id.short_name_tv);
				holder.nameVh = (TextView) convertView
						.findViewById(R.id.name_tv);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reads mListItems by position, so it relies on onPostExecute having made this
			// adapter's list mListItems.
			holder.shortNameVh.setText(mListItems.get(position)
					.get("short_name").toString());
			holder.nameVh.setText(mListItems.get(position).get("user_name")
					.toString());
			return convertView;
		}
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Read on each click. Before the first layout pass it is 0.
		mItemWidth = layout1.getWidth();
		switch (v.getId()) {
		case R.id.layout1:
			ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
			startX = 0;

			tabtext1.setTextColor(Color.rgb(165, 42, 42));
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			q_type = "name";

			// Only this tab checks for null, because the click from Initchooseview reaches it
			// before onCreate creates mListItems.
			if (null != mListItems) {
				mListItems.clear();
				dosearch();
			}
			break;
		case R.id.layout2:
			// The second tab's offset is one tab width plus 1dp. With a width of 358 at density 3
			// that is 361.
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth + 1 * density), 0, 0);
			startX = (int) (mItemWidth + 1 * density);

			tabtext2.setTextColor(Color.rgb(165, 42, 42));
			tabtext1.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			q_type = "org";
			mListItems.clear();
			dosearch();
			break;
		case R.id.layout3:
			ImageAnimation.SetImageSlide(mSelectedItem, startX,
					(int) (mItemWidth * 2 + 2 * density), 0, 0);
			// Two tab widths plus 2dp, for example 716 + 6 = 722.
			startX = (int) (mItemWidth * 2 + 2 * density);

			tabtext3.setTextColor(Color.rgb(165, 42, 42));
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			q_type = "role";
			mListItems.clear();
			dosearch();
			break;

		}

	}

}
