/*
 * Shows a signed or reviewed document list, chosen by the launching intent's "ftype", as a
 * pull-to-refresh list or grid, with the choice kept in the "login" preferences. Getlist loads the
 * first page into mListItems and installs a fresh ListAdapter1, which renders straight from that
 * shared list. MoreTask appends further pages, using the current item count as the offset. In list
 * mode, GetDataTask prepends items newer than the first row's q_id. The list's footer or the
 * grid's extra cell is the "more" bar, and it triggers loading by tap or by scrolling to the end.
 * Tapping an item opens documentview2 with the row's detail URL and q_id.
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
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.view.documentview2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentAlreadySign extends BaseActivity implements AbsListView.OnScrollListener{
	private ListAdapter1 adapter;
	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	/**
	 * Backing data for every adapter: Getlist replaces it wholesale, toJson and getMore1 append to
	 * it, and getRefresh1 prepends to it on the UI thread; each map carries the ten string fields
	 * parsed from the server's JSON.
	 */
	private LinkedList<Map<String,Object>> mListItems = new LinkedList<Map<String,Object>>();
	private ListView actualListView;
	private GridView actualGridView;
	private ImageView mTopImageView;
	/**
	 * Static, so it is shared by every instance of this screen; getRefresh1 sets it to the count
	 * of new items and showtoast reads it and resets it to zero.
	 */
	private static int newsnum;
	private float density;
	private SharedPreferences Shared;
	private SharedPreferences.Editor Editor;
	private String OaUrl;
	private String Psession;
	private boolean isGridView;
	private HttpRequest httprequest;
	private TextView titleText;
	/**
	 * Guards ListorGrid_addMoreView so the "more" footer is added to the list view at most once,
	 * however many times Getlist reloads.
	 */
	private boolean hadMoreview = false;
	private RadioGroup radioGroup;
	private String weburl;
	private String Uid;
	private MySDcardFile mySDcardFile;
	private LinearLayout nodata_layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private View moreview;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private ImageView moreImg, moreImg2;
	/**
	 * Last visible adapter position, recorded by onScroll and checked by onScrollStateChanged to
	 * detect that the end of the data is reached.
	 */
	private int lastVisibleIndex ;	
	private Handler handler;
	/**
	 * Set before a MoreTask is started by tap or by scroll, and cleared in its onPostExecute, so
	 * only one page request is outstanding at a time.
	 */
	private boolean isLoadingMore=false;
	/**
	 * Reads the session values, picks the title and endpoint from "ftype", wires the list or grid,
	 * starts the loading animation and fires the first Getlist; the view setup must come before
	 * Getlist, whose onPostExecute uses actualListView or actualGridView.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentlist);
		// OaUrl is the server base, Psession the session token sent with every request, and UID is
		// passed to the first-page request; each defaults to an empty string if the login screen
		// never stored it.
		Shared = getSharedPreferences("login",Context.MODE_PRIVATE);
		Editor = Shared.edit();
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		isGridView = Shared.getBoolean("IsGridView", false);
		mySDcardFile = new MySDcardFile();
		radioGroup = (RadioGroup)findViewById(R.id.radioGroup2);
		titleText = (TextView)findViewById(R.id.titleView);
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		moreImg = (ImageView)moreview.findViewById(R.id.img);
		moreImg2 = (ImageView)moreview.findViewById(R.id.img2);
		moretext = (TextView)moreview.findViewById(R.id.textView1);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		mListView = (PullToRefreshListView)findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView)findViewById(R.id.myGridView);
		mTopImageView = (ImageView)findViewById(R.id.btn_backtotop);
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		Intent titleins = getIntent();
		String ftype = titleins.getStringExtra("ftype");
		// Any ftype other than "alreadyPiyue", including a missing extra, falls back to the
		// signed-documents title and endpoint path; weburl is always appended to OaUrl.
		if("alreadyPiyue".equals(ftype))//已批阅文件
		{
			titleText.setText(getString(R.string.doc_already_piyue_text));
			weburl =getString(R.string.url_document_already_piyue);
		}
		else// 已签发文件
		{
			titleText.setText(getString(R.string.doc_already_sign_text));
			weburl = getString(R.string.url_document_alreadysign);
		}
		// Must run before any task starts, because it assigns actualListView or actualGridView for
		// the current mode.
		ListorGrid_Creat();
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
		// Takes the animation from the loading image's background, replacing the empty one created
		// above; stopping first restarts it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		new Getlist().execute();
		DisplayMetrics dMetrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
	}
	 /**
	  * Applies one "load more" response: the literal quoted string "NOMOREDATA" ends paging, while
	  * any other text must be a JSON array whose rows are appended to mListItems in order.
	  */
	 private void toJson(String result) throws JSONException{
			  // 当没有更多数据的时候，解除绑定的监听器
			  if(result.equals("\"NOMOREDATA\"")){
			   // With the scroll listener removed, onScrollStateChanged no longer fires, so
			   // reaching the end stops requesting pages; the footer text then tells the user
			   // everything has been loaded.
			   ListorGrid_setOnScrollListener_null();
			   moreview.setOnClickListener(null);
			   moretext.setText(R.string.all_been_loaded);
			   return ;
			  }
			  
			  // Every element must have all ten keys, or getString throws. Rows added before the
			  // failure stay in the list.
			  JSONArray jsonarray = new JSONArray(result);
			  int length = jsonarray.length();
			  for(int i=0;i<length;i++){
				  JSONObject jsonobject = jsonarray.getJSONObject(i);
				  String temp_detail_url = jsonobject.getString("detail_url");;
				  String temp_from_name=jsonobject.getString("from_name");
				  String temp_from_user_id=jsonobject.getString("from_user_id");
				  String temp_has_attachment=jsonobject.getString("has_attachment");
				  String temp_q_id=jsonobject.getString("q_id");
				  String temp_read_flag=jsonobject.getString("read_flag");
				  String temp_send_time=jsonobject.getString("send_time");
				  String temp_subject=jsonobject.getString("subject");
				  String temp_subject_color=jsonobject.getString("subject_color");
				  String temp_thumbnailUrl=jsonobject.getString("thumbnailUrl");
				  
				  Map<String, Object>map = new HashMap<String, Object>();
				  map.put("detail_url",temp_detail_url);
				  map.put("from_name", temp_from_name);
				  map.put("from_user_id", temp_from_user_id);
				  map.put("has_attachment",temp_has_attachment);
				  map.put("q_id", temp_q_id);
				  map.put("read_flag", temp_read_flag);
				  map.put("send_time", temp_send_time);
				  map.put("subject",temp_subject);
				  map.put("subject_color", temp_subject_color);
				  map.put("thumbnailUrl", temp_thumbnailUrl);
				 mListItems.add(map);
			  }
			adapter.notifyDataSetChanged();
		  }
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Click handler that switches to grid mode; the preference is committed synchronously so the
	 * next onCreate reads it, the "more" text is reset in case paging had ended, and the first
	 * page is reloaded.
	 */
	public void gridView(View view) {
		isGridView = true;
		Editor.putBoolean("IsGridView", isGridView);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}
	/**
	 * Mirror of gridView for list mode, with the same persistence, footer text reset and full
	 * reload.
	 */
	public void listView(View view) {
		isGridView = false;
		Editor.putBoolean("IsGridView", isGridView);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}
	/**
	 * Shows one refreshable view, hides the other, syncs the radio button and attaches the click,
	 * scroll and refresh listeners; calling it again re-registers them on the chosen view.
	 */
	private void ListorGrid_Creat() {
		if(isGridView) {
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioGrid);
			mGridView.setBackToTopView(mTopImageView);
			actualGridView = mGridView.getRefreshableView();
			mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new Getlist().execute();
				}
			});
			actualGridView.setOnItemClickListener(new ClickEvent());  
			actualGridView.setOnScrollListener(this);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);
			mListView.setBackToTopView(mTopImageView);
			actualListView = mListView.getRefreshableView();
			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
				@Override
				public void onRefresh() {
					new GetDataTask().execute();
				}
			});
			actualListView.setOnItemClickListener(new ClickEvent());  
			actualListView.setOnScrollListener(this);
			actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		}
	}
	/**
	 * Re-attaches this activity as the scroll listener of whichever view the current mode shows.
	 */
	private void ListorGrid_setOnScrollListener_this() {
		if(isGridView) {
			actualGridView.setOnScrollListener(this);
		} else {
			actualListView.setOnScrollListener(this);
		}
	}
	/**
	 * Detaches scrolling from the visible view so no further end-of-list loads are triggered.
	 */
	private void ListorGrid_setOnScrollListener_null() {
		if(isGridView) {
			actualGridView.setOnScrollListener(null);
		} else {
			actualListView.setOnScrollListener(null);
		}
	}
	private void ListorGrid_setVisibility(int val) {
		if(isGridView) {
			actualGridView.setVisibility(val);
		} else {
			actualListView.setVisibility(val);
		}
	}
	private void ListorGrid_setAdapter(BaseAdapter adapter) {
		if(isGridView) {
			actualGridView.setAdapter(adapter);
		} else {
			actualListView.setAdapter(adapter);
		}
	}
	/**
	 * Grid mode never gets a footer, because there the adapter itself serves moreview at position
	 * mListItems.size(); the list gets it once because hadMoreview is then set.
	 */
	private void ListorGrid_addMoreView() {
		if(!isGridView&&!hadMoreview) {
			actualListView.addFooterView(moreview);
			actualListView.setFooterDividersEnabled(false);
			hadMoreview=true;
		}
	}
	//加载更多的任务
		class MoreTask extends AsyncTask<Void, Void, String>{		
			
			/**
			 * MoreTask fetches the next page in the background; here the "more" button swaps for
			 * the loading spinner until onPostExecute swaps them back.
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
			}
			
			@Override
			protected String doInBackground(Void... params) {
				// The offset is the number of rows already held, so with 20 items loaded the
				// server is asked for the page starting at "20".
				String result = httprequest.getDataMore(OaUrl + weburl,Psession,"document_todo",String.valueOf(mListItems.size()));
				return result;
			}
			@Override protected void onPostExecute(String result)
			{
				super.onPostExecute(result);
				// Cleared before parsing, so a response that fails to parse still lets the user or
				// a scroll start another attempt.
				isLoadingMore = false;
				try {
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
	  * Blocking variant of MoreTask plus toJson in one method: it fetches the page at the current
	  * offset from the given address, then handles "NOMOREDATA" or appends the parsed rows exactly
	  * as toJson does.
	  */
	 public void getMore1(String address) throws Exception{
			String result=httprequest.getDataMore(address,Psession,"document_todo",String.valueOf(mListItems.size()));
			System.out.println("getMore1-----------result==="+result);
			if(result.equals("\"NOMOREDATA\"")){
				ListorGrid_setOnScrollListener_null();
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				return ;
			}
			JSONArray jsonarray = new JSONArray(result);
			int length = jsonarray.length();
			for(int i=0;i<length;i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String temp_q_id=jsonobject.getString("q_id");
				String temp_subject=jsonobject.getString("subject");
				String temp_read_flag=jsonobject.getString("read_flag");
				String temp_has_attachment =jsonobject.getString("has_attachment");
				String temp_detail_url=jsonobject.getString("detail_url");
				String temp_from_name=jsonobject.getString("from_name");
				String temp_from_user_id=jsonobject.getString("from_user_id");
				String temp_send_time=jsonobject.getString("send_time");
				String temp_subject_color =jsonobject.getString("subject_color");
				String temp_thumbnailUrl=jsonobject.getString("thumbnailUrl");
			
			    Map<String, Object>map = new HashMap<String, Object>();
				map.put("q_id", temp_q_id);
				map.put("subject",temp_subject);
				map.put("read_flag", temp_read_flag);
				map.put("has_attachment", temp_has_attachment);
				map.put("from_name", temp_from_name);
				map.put("from_user_id", temp_from_user_id);
				map.put("send_time", temp_send_time);
				map.put("subject_color", temp_subject_color);
				map.put("thumbnailUrl", temp_thumbnailUrl);
				map.put("detail_url", temp_detail_url);
			   mListItems.add(map);
			}
			adapter.notifyDataSetChanged();
		}
	 /**
	  * Fetches items newer than the first row's q_id and parses them off the UI thread, then posts
	  * their insertion at the top; any failure propagates to GetDataTask.
	  */
	 public void getRefresh1(String address) throws Exception{
		
			// On an empty list get(0) throws; GetDataTask catches it, and newsnum keeps the zero
			// showtoast last left in it.
			String LATEST_ID=(String) mListItems.get(0).get("q_id");
			System.out.println("documentlist---getRefresh1---LATEST_ID=="+LATEST_ID);
			String result=httprequest.getDataRefresh(address,Psession,"document",LATEST_ID);
			JSONArray jsonarray = new JSONArray(result);
			newsnum = jsonarray.length();
			final LinkedList<Map<String,Object>> newItems = new LinkedList<Map<String,Object>>();
			for(int i=0;i<newsnum;i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String temp_q_id=jsonobject.getString("q_id");
				String temp_subject=jsonobject.getString("subject");
				String temp_read_flag=jsonobject.getString("read_flag");
				String temp_has_attachment =jsonobject.getString("has_attachment");
				String temp_detail_url=jsonobject.getString("detail_url");
				String temp_from_name=jsonobject.getString("from_name");
				String temp_from_user_id=jsonobject.getString("from_user_id");
				String temp_send_time=jsonobject.getString("send_time");
				String temp_subject_color =jsonobject.getString("subject_color");
				String temp_thumbnailUrl=jsonobject.getString("thumbnailUrl");
			
			    Map<String, Object>map = new HashMap<String, Object>();
				map.put("q_id", temp_q_id);
				map.put("subject",temp_subject);
				map.put("read_flag", temp_read_flag);
				map.put("has_attachment", temp_has_attachment);
				map.put("from_name", temp_from_name);
				map.put("from_user_id", temp_from_user_id);
				map.put("send_time", temp_send_time);
				map.put("subject_color", temp_subject_color);
				map.put("thumbnailUrl", temp_thumbnailUrl);
				map.put("detail_url", temp_detail_url);
			   // addFirst reverses the server order: a response of [a, b, c] becomes [c, b, a],
			   // and that block then goes ahead of the existing rows.
			   newItems.addFirst(map);
			}
			// The shown list changes on the UI thread, before GetDataTask notifies the adapter.
			handler.post(new Runnable() {
				@Override
				public void run() {
					mListItems.addAll(0, newItems);
				}
			});
		}
	 
		/**
		 * Builds a custom top-of-screen toast from R.layout.toast reporting how many new documents
		 * the last refresh found, or that there were none.
		 */
		public void showtoast(){
			
				View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastRoot);
				TextView myToast = (TextView) toastRoot.findViewById(R.id.toastinfo);
				if(newsnum==0){
					myToast.setText(getString(R.string.no_newdocument));
					myToast.setTextColor(Color.WHITE);
					// The vertical offset is 50 density-independent pixels converted to pixels,
					// for example 50 × 2.0 = 100 px on a density-2.0 screen.
					toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
					toast.show();
				}else{
					String txt = getString(R.string.item_newdocumet);
					myToast.setText(String.valueOf(newsnum)+txt);
					myToast.setTextColor(Color.WHITE);
					toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
					toast.show();
				}
				// Reset so the next refresh starts its count from zero, even if that refresh fails
				// before getRefresh1 assigns it.
				newsnum=0;
		}
		/**
		 * Records the last visible position: first visible 5 with 8 visible gives 5 + 8 − 1 = 12.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		}
		
		/**
		 * Starts a page load only when the last visible position equals the adapter's count,
		 * scrolling has come to rest and no load is running; the flag is set before the 500 ms
		 * delay so further idle events cannot queue a second MoreTask.
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(lastVisibleIndex==adapter.getCount() && scrollState == SCROLL_STATE_IDLE&&!isLoadingMore){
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
		  * Runs on Getlist's background thread and returns a new list for the first page instead
		  * of touching mListItems; the literal quoted "NODATA" yields an empty list, which Getlist
		  * shows as the no-data layout.
		  */
		 public LinkedList<Map<String,Object>> getJSONArray1(String address) throws Exception{
			 LinkedList<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
			 String result = httprequest.getDataList(address,Psession,"document",Uid);
			 if(result.equals("\"NODATA\"")){
				  return list;
			 }
			 // "IsLost" sends the user to the login screen with a RELOGIN extra and finishes this
			 // activity.
			 if(result.equals("IsLost")){
					Intent intent = new Intent();
			    	intent.putExtra("RELOGIN", "isLost");
					intent.setClass(this, login.class);
					startActivity(intent);
					finish();
				} 
			 JSONArray jsonarray = new JSONArray(result);
			 int length = jsonarray.length();
			 for(int i=0;i<length;i++){
				 JSONObject jsonobject = jsonarray.getJSONObject(i);
				 String temp_detail_url = jsonobject.getString("detail_url");;
				 String temp_from_name=jsonobject.getString("from_name");
				 String temp_from_user_id=jsonobject.getString("from_user_id");
				 String temp_has_attachment=jsonobject.getString("has_attachment");
				 String temp_q_id=jsonobject.getString("q_id");
				 String temp_read_flag=jsonobject.getString("read_flag");
				 String temp_send_time=jsonobject.getString("send_time");
				 String temp_subject=jsonobject.getString("subject");
				 String temp_subject_color=jsonobject.getString("subject_color");
				 String temp_thumbnailUrl=jsonobject.getString("thumbnailUrl");
				  Map<String, Object>map = new HashMap<String, Object>();
				  map.put("detail_url",temp_detail_url);
				  map.put("from_name", temp_from_name);
				  map.put("from_user_id", temp_from_user_id);
				  map.put("has_attachment",temp_has_attachment);
				  map.put("q_id", temp_q_id);
				  map.put("read_flag", temp_read_flag);
				  map.put("send_time", temp_send_time);
				  map.put("subject",temp_subject);
				  map.put("subject_color", temp_subject_color);
				  map.put("thumbnailUrl", temp_thumbnailUrl);
			     list.add(map);
			 }
			 return list;
		 }

	/**
	 * Bound from the layout's back button; it only finishes this activity.
	 */
	public void OnBackToMain(View v) {
		DocumentAlreadySign.this.finish();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	/**
	 * Item click handler shared by both views: it reads q_id and detail_url from hidden TextViews
	 * inside the tapped row, so getView must keep binding both in each layout.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
			TextView temp_detail_url= (TextView)itemView.findViewById(R.id.detail_urlText);
			TextView temp_q_id= (TextView)itemView.findViewById(R.id.q_idText);
			String  qid=(String) temp_q_id.getText();
			String detail_url=(String) temp_detail_url.getText();
			// The row holds only a relative path, and the server address from
			// getDetailAddress(OaUrl) is prefixed to it.
			detail_url = httprequest.getDetailAddress(OaUrl)+detail_url;
			Intent intent = new Intent(DocumentAlreadySign.this, documentview2.class);
			intent.putExtra("detail_url", detail_url);
			intent.putExtra("q_id", qid);
			// Passed as "alreadysign" for both ftype values.
			intent.putExtra("ftype", "alreadysign");
			startActivity(intent);
			
		}
	}
	/**
	 * Adapter rendering mListItems directly, so adding to or removing from that list and then
	 * calling notifyDataSetChanged is enough to refresh the view.
	 */
	public class ListAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;	
		public ListAdapter1(Context c) {
			inflater = LayoutInflater.from(c);
		}
		@Override
		public int getCount() {
			System.out.println("documentlist--Adapter--getCount()return=="+mListItems.size());
			// Grid mode reports one extra slot for the "more" cell: 12 items give a count of 13,
			// with position 12 rendered as moreview; list mode shows that bar as a footer instead.
			return isGridView ? mListItems.size()+ 1 : mListItems.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View ly = convertView;
			// The position just past the data is the shared "more" bar, returned with its arrow
			// images shown; in list mode the arrows are hidden again when a regular row is bound.
			if(position == mListItems.size()) {
				System.out.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;
			}
			if(!isGridView) {
				moreImg.setVisibility(View.GONE);
				moreImg2.setVisibility(View.GONE);
			}
			// Re-inflates when there is nothing to recycle or when the recycled view is the "more"
			// bar, recognized by its lacking doc_titleText.
			if (ly == null || ly.findViewById(R.id.doc_titleText) == null) {
				if (isGridView) {
					ly = inflater.inflate(R.layout.document_grid_adapter, null);
				} else {
					ly = inflater.inflate(R.layout.documentitem2, null);
				}
			}
			
			if (isGridView) {
				TextView titletext=(TextView)ly.findViewById(R.id.doc_titleText);
				TextView q_idText=(TextView)ly.findViewById(R.id.q_idText);
				TextView detailUrl=(TextView)ly.findViewById(R.id.detail_urlText);
				q_idText.setText((String)mListItems.get(position).get("q_id"));
				titletext.setText((String)mListItems.get(position).get("subject"));
				detailUrl.setText((String)mListItems.get(position).get("detail_url"));
				ImageView imageView =(ImageView)ly.findViewById(R.id.img);
				String thumbnailUrl = (String)mListItems.get(position).get("thumbnailUrl");
				// Each grid bind shows the animated loading drawable first, then starts a
				// DownloadBitmapTask for OaUrl + thumbnailUrl that loads the thumbnail into this
				// image view.
				imageView.setImageResource(R.drawable.loading);
				anim = (AnimationDrawable) imageView.getDrawable();
				anim.stop();
				anim.start();
				new DownloadBitmapTask(OaUrl + thumbnailUrl,Psession,imageView, true , mySDcardFile).execute();
			} else {
				TextView q_idText=(TextView)ly.findViewById(R.id.q_idText);
				TextView subjectText=(TextView)ly.findViewById(R.id.subjectText);
				TextView from_nameText=(TextView)ly.findViewById(R.id.from_nameText);
				TextView send_timeText=(TextView)ly.findViewById(R.id.send_timeText);
				TextView detail_urlText =(TextView)ly.findViewById(R.id.detail_urlText);
				q_idText.setText((String)mListItems.get(position).get("q_id"));
				subjectText.setText((String)mListItems.get(position).get("subject"));
				from_nameText.setText((String)mListItems.get(position).get("from_name"));
				send_timeText.setText((String) mListItems.get(position).get("send_time"));
				detail_urlText.setText((String)mListItems.get(position).get("detail_url"));
			}
			return ly;
		}
	}
	/**
	 * First-page loader, run from onCreate, the mode switches and the grid's pull-to-refresh; it
	 * rebuilds the adapter each time so the count and layout follow the current mode.
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		private LinkedList<Map<String,Object>> items = new LinkedList<Map<String,Object>>();
		@Override
		protected String doInBackground(Void...params) {
			try {
				// This replaces the whole list rather than merging into it, in onPostExecute on
				// the UI thread. The grid's pull-to-refresh uses this task, while the list's uses
				// GetDataTask to prepend only newer items.
				items = getJSONArray1(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
				// On any failure the result is emptied, so onPostExecute shows the no-data layout
				// instead of a partial page.
				items.clear();
			}
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			// Assigned on the UI thread, so the adapter created below never sees the list change
			// while a background parse is running.
			mListItems = items;
			anim.stop();
			layout.setVisibility(View.GONE);
			if(isGridView) {
				mGridView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
			}
			try {
				// Zero items hides the list or grid and the back-to-top button and shows
				// nodata_layout; any other count reverses that.
				if(mListItems.size()==0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else{
					// Fewer than 10 items is treated as a single page, with no footer and no
					// back-to-top button; from 10 on, the list gets the "more" footer, for example
					// 9 items show none and 10 do.
					if(mListItems.size() < 10){
						mTopImageView.setVisibility(View.GONE);
						adapter = new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					} else {
						ListorGrid_addMoreView();
						adapter = new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					}
					ListorGrid_setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * The list's pull-to-refresh task: getRefresh1 does the fetch and queues the prepend, and the
	 * UI work follows here.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void...params) {
			try {
				getRefresh1(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";
		}
		@Override
		protected void onPostExecute(String result) {
			// The rows were prepended on the UI thread just before this, and the adapter is told
			// here.
			adapter.notifyDataSetChanged();
			if(isGridView){
				mGridView.onRefreshComplete();
			} else {
				mListView.onRefreshComplete();
			}
			// Shows the new-document count or the "none" message; this also runs after a failed
			// refresh, with whatever value newsnum then holds.
			showtoast();
			super.onPostExecute(result);
		}
	}
}
