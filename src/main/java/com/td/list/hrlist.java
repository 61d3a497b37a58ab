/*
 * Provides a personnel lookup screen that sends a typed keyword to the server and lists the
 * matching people. Three header tabs choose whether the keyword is matched by name, by department
 * or by role. Each tab click or text edit clears the working list and calls dosearch. dosearch
 * starts a SearchAsync task: its background step posts the keyword with the stored session cookie
 * and parses the JSON reply into a new MyListAdapter held in the adapter field, and its UI step
 * installs that adapter or the no-data panel. Tapping a row opens userview with the person's uid
 * and name read back from the row's views.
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
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
import com.td.view.userview;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人事查询
 */
@SuppressLint("ResourceAsColor")
public class hrlist extends BaseActivity implements View.OnClickListener {

	private ListView humanchooselist;
	private LinearLayout layout;
	private LinearLayout nodataLayout;
	private TextView title;
	private ImageView loadinggif;
	private EditText editname;
	private MyListAdapter adapter,firstadapter;
	private RadioGroup radio;
	private AnimationDrawable anim;

	/**
	 * One holder object is shared. getView fills it for each row it binds, and ClickEvent
	 * overwrites it with the tag of the tapped row, so its value only means something right after
	 * either call.
	 */
	private ViewHolder holder = null;
	/**
	 * mChoosedItems backs the list shown while the keyword is empty, and mListItems is cleared
	 * before every new search.
	 */
	private ArrayList<Map<String, Object>> mListItems, mChoosedItems;

	private String weburl,OaUrl/*主网地址*/, Psession/*session*/,
			Address/*网络查询地址*/, phpsessidName;
	private SharedPreferences Shared;
	private String searchtext = "";/*查询关键字*/
	private String q_type="name";/*name 姓名查询 | org 部门查询 | role 角色查询*/

	private RelativeLayout headerlayout,layout1,layout2,layout3;
	private View mSelectedItem;
	/**
	 * Pixels per dp, read in Initchooseview and used to size the tab indicator and the 1dp gaps
	 * between tabs.
	 */
	private float density;
	private int mItemWidth = 0;/*被选择的项的宽度*/
	/**
	 * Current left offset of the indicator in pixels, passed as the starting point of the next
	 * slide.
	 */
	private int startX = 0;/*起始位置X坐标*/
	private TextView tabtext1, tabtext2, tabtext3;
	private LinearLayout chooselayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrlist);

		// Cookie name paired with Psession in getContactList to send the session id.
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_user_choose);

		title = (TextView) findViewById(R.id.TextView01);
		String titleName = this.getIntent().getStringExtra("title");
		title.setText(titleName);

		humanchooselist = (ListView) findViewById(R.id.humanchooselist);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		editname = (EditText) findViewById(R.id.editname);
		
		headerlayout = (RelativeLayout) findViewById(R.id.chooselayout);
		tabtext1 = (TextView) findViewById(R.id.tabtext1);
		tabtext2 = (TextView) findViewById(R.id.tabtext2);
		tabtext3 = (TextView) findViewById(R.id.tabtext3);
		
		layout1 = (RelativeLayout) findViewById (R.id.layout1);
		layout2 = (RelativeLayout) findViewById (R.id.layout2);
		layout3 = (RelativeLayout) findViewById (R.id.layout3);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		
		// This runs before mListItems is assigned, so the tab click it triggers finds mListItems
		// null and does not search yet.
		Initchooseview();
		
		// Both values come from the "login" preferences. If they are missing, the empty defaults
		// leave Address equal to weburl alone.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Address = OaUrl + weburl;

		mListItems = new ArrayList<Map<String, Object>>();
		mChoosedItems = new ArrayList<Map<String, Object>>();
		// 初始化列表
		firstadapter = new MyListAdapter(mChoosedItems, this);
		humanchooselist.setAdapter(firstadapter);
		editname.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every edit lowercases the keyword and fires a new request. Clearing the box returns
			// to the empty-keyword view without contacting the server.
			public void afterTextChanged(Editable s) {
				searchtext = s.toString().toLowerCase();
				mListItems.clear();
				dosearch();
			}
		});
		
		humanchooselist.setOnItemClickListener(new ClickEvent());		
	}

	/**初始化选择框图层**/
	public void Initchooseview ()
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		density=dm.density;
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		mSelectedItem = new View (this);
		mSelectedItem.setBackgroundColor(Color.rgb(165, 42, 42));
		// The indicator is a third of the screen width less two dp, and 3dp tall. For example,
		// width 1080 and density 3 give (1080 - 6) / 3 = 358 px by 9 px.
		RelativeLayout.LayoutParams mlayoutparams = new RelativeLayout.LayoutParams((int)((width-density*2*1)/3), (int)(3*density));
		mlayoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		headerlayout.addView(mSelectedItem,mlayoutparams);
		// Selects the name tab at start, so q_type begins as "name" and the first tab text is
		// highlighted.
		layout1.performClick();
	}
	
	/** 执行关键字搜索 **/
	public void dosearch() {
		// An empty keyword shows the local mChoosedItems list instead of querying the server.
		if (searchtext.equals("")) {
			firstadapter = new MyListAdapter(mChoosedItems, this);
			humanchooselist.setAdapter(firstadapter);
		} else {
			// The task is started before anim is assigned below. onPostExecute, which stops anim,
			// runs on the UI thread only after this method has returned, so anim is set by then.
			SearchAsync search = new SearchAsync();
			search.execute();
			anim = new AnimationDrawable();
			layout.setVisibility(View.VISIBLE);
			nodataLayout.setVisibility(View.GONE);
			anim = (AnimationDrawable) loadinggif.getBackground();
			// stop comes first because start has no effect on an animation that is already
			// running, as when a previous search is still loading.
			anim.stop();
			anim.start();
		}
	}

	/** 查询任务 **/
	private class SearchAsync extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Any exception escaping getContactList becomes a null result, which onPostExecute
			// treats like NODATA.
			String result;
			try {
				result = getContactList(Address, searchtext, q_type);
			} catch (Exception e) {
				result = null;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			if (result == null || result.equals("NODATA")) {
				nodataLayout.setVisibility(View.VISIBLE);
				adapter = null;
			} else {
				nodataLayout.setVisibility(View.GONE);
			}
			// A result that arrives after the keyword was cleared leaves the chosen-items view.
			if (searchtext.equals("")) {
				nodataLayout.setVisibility(View.GONE);
				return;
			}
			// adapter is replaced only after a response parses. On NODATA or failure it is null,
			// so no rows from an earlier search are shown.
			humanchooselist.setAdapter(adapter);
		}

	}

	/** 获取查找 **/
	public String getContactList(String url, String searchtext, String search_type)
			throws Exception {
		// Sends the keyword as form field KWORD, the tab's q_type as QTYPE and a fixed type of
		// user, UTF-8 encoded, with the session cookie attached.
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("KWORD", searchtext));
		nameValuePairs.add(new BasicNameValuePair("QTYPE", search_type));
		nameValuePairs.add(new BasicNameValuePair("type", "user"));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(httpPost);
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without separators, so the checks below see the whole body as
				// one string: either NODATA or a JSON array.
				String s = reader.readLine();
				while (s != null) {
					builder.append(s);
					s = reader.readLine();
				}
				// 处理json
				String result = builder.toString();

				if (result.equals("NODATA")) {
					return result;
				}

				// A reply that is neither NODATA nor a JSON array throws here, and the method
				// returns null.
				JSONArray list = new JSONArray(result);
				ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

				int countlength = list.length();
				for (int i = 0; i < countlength; i++) {
					JSONObject jsonobject = list.getJSONObject(i);
					// getString throws if any field is missing. That ends parsing and returns
					// null, and rows already added are dropped.
					String q_id = jsonobject.getString("user_uid");
					String q_name = jsonobject.getString("user_name");
					String priv_name = jsonobject.getString("priv_name");
					String dept_name = jsonobject.getString("dept_name");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("user_uid", q_id);
					map.put("user_name", q_name);
					map.put("priv_name", priv_name);
					map.put("dept_name", dept_name);

					// Filled on the background thread into a new list, so the displayed list is
					// never touched here.
					items.add(map);

				}
				// Here this is the activity, used as the inflater context. The new adapter is not
				// shown until onPostExecute sets it on the list.
				adapter = new MyListAdapter(items, this);

				// The raw body is returned only as a success marker. Rows reach the screen through
				// the adapter field.
				return result;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Reached for a non-200 status or any caught exception.
		return null;
	}

	/**
	 * list适配器
	 */
	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Map<String, Object>> list;

		/**
		 * Keeps a reference to the given list rather than a copy, so getCount and getView follow
		 * later changes to it.
		 */
		public MyListAdapter(ArrayList<Map<String, Object>> list, Context c) {
			this.inflater = LayoutInflater.from(c);
			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its ViewHolder as a tag, so the lookups by id happen
			// only for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.humanitem, null);
				holder.textName = (TextView) convertView
						.findViewById(R.id.textView1);
				holder.textPriv_name = (TextView) convertView
						.findViewById(R.id.textView2);
				holder.textDept_name = (TextView) convertView
						.findViewById(R.id.textView5);
				holder.textUid = (TextView) convertView
						.findViewById(R.id.textView3);
				holder.textDetail_url = (TextView) convertView
						.findViewById(R.id.textView4);
				holder.checkchoosed = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//部门
			String department = getString (R.string.department);
			
			String user_uid = (String) list.get(position).get("user_uid");
			String user_name = (String) list.get(position).get("user_name");
			String priv_name = (String) list.get(position).get("priv_name");
			String dept_name = (String) list.get(position).get("dept_name");
			holder.textName.setText(user_name);
			// The role is shown in parentheses, so a priv_name of "Manager" becomes "(Manager)".
			holder.textPriv_name.setText("(" + priv_name + ")");
			holder.textDept_name .setText(department + dept_name);
			// The uid is written into a row view so that ClickEvent can read it back on tap.
			holder.textUid.setText(user_uid);
			// The checkbox in the row layout is hidden, because rows on this screen are only
			// opened, never selected.
			holder.checkchoosed.setVisibility(View.GONE);

			return convertView;
		}

	}

	/** 视图缓冲存放 **/
	public final class ViewHolder {
		public TextView textName;
		public TextView textPriv_name;
		public TextView textDept_name;
		public TextView textUid;
		public TextView textDetail_url;
		public CheckBox checkchoosed;
	}

	// 查看详细信息
	private class ClickEvent implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The data comes from the tapped row's views, not from the adapter list, so it
			// reflects what getView last bound to that row.
			holder = (ViewHolder) view.getTag();
			String qid = (String) holder.textUid.getText();
			String q_name = (String) holder.textName.getText();
			// Same text as qid, so userview receives it under both q_id and user_uid.
			String q_uid=(String) holder.textUid.getText();
	
			Intent intent = new Intent();
			intent.setClass(hrlist.this, userview.class);
			intent.putExtra("q_id", qid);
			intent.putExtra("user_name", q_name);
			intent.putExtra("user_uid", q_uid);
			hrlist.this.startActivity(intent);

		}
	}
	
	/** 查看全部组织架构 **/
	public void OnAll (View view)
	{
		// Opens the full organization list in userlist. This activity stays on the back stack.
		Intent intent = new Intent ();
		intent.setClass(this, userlist.class);
		this.startActivity(intent);
	}

	/** 返回首页 **/
	public void OnBackToMain (View view)
	{
		// Ends this screen and returns to whatever activity launched it.
		this.finish();
	}

	public void onClick(View v) {
		// The first tab's width serves as every tab's width when computing the offsets below.
		mItemWidth = layout1.getWidth();
		switch (v.getId()) {
		case R.id.layout1:
			// Slides the indicator from its previous offset, held in startX, to the new one, then
			// records the new offset.
			ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
			startX = 0;
			tabtext1.setTextColor(Color.rgb(165, 42, 42));
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			this.q_type = "name";
			// Guards the click made from Initchooseview during onCreate, when mListItems is still
			// null. The other tabs are clicked only by the user, after onCreate has finished.
			if (mListItems!=null)
			{
				mListItems.clear();
				dosearch();
			}
			break;
		case R.id.layout2:
			// The second tab sits one tab width plus a 1dp gap from the left. With a 358 px tab
			// and density 3 that is 361 px, and the third tab works out the same way to 716 + 6 =
			// 722 px.
			ImageAnimation.SetImageSlide(mSelectedItem, startX, (int)(mItemWidth+density*1), 0, 0);
			startX = (int)(mItemWidth+1*density);
			tabtext2.setTextColor(Color.rgb(165, 42, 42));
			tabtext1.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			this.q_type = "org";
			// Rerunning the search with the new q_type requeries the current keyword. With an
			// empty keyword it just shows the local list again.
			mListItems.clear();
			dosearch();
			break;
		case R.id.layout3:
			ImageAnimation.SetImageSlide(mSelectedItem, startX, (int)(mItemWidth*2+2*density), 0, 0);
			startX = (int)(mItemWidth*2+2*density);
			tabtext3.setTextColor(Color.rgb(165, 42, 42));
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			this.q_type = "role";
			mListItems.clear();
			dosearch();
			break;
		}
	}

}
