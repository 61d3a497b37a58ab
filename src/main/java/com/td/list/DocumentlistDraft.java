/*
 * Shows documents fetched from the draft URL resource as a pull-to-refresh list or grid, chosen by
 * a saved preference, and opens a tapped document in documentview2. onCreate reads session values
 * from the "login" preferences, wires the chosen view through ListorGrid_Creat and starts Getlist,
 * which replaces mListItems with a full load. Pulling down reloads through Getlist in grid mode,
 * or prepends newer items through GetDataTask in list mode. Reaching the end or tapping the more
 * bar runs MoreTask, which appends a page offset by the current item count. All these paths write
 * the shared mListItems, which ListAdapter1 reads on every call, and isLoadingMore keeps the
 * scroll path from starting another MoreTask while one is pending.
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
import com.ebensz.utils.latest.Log;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshGridView;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocTabConfigInfo;
import com.td.view.documentview2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnScrollListener itself so the same instance can be attached to, and detached from,
 * whichever of the two views is active.
 */
public class DocumentlistDraft extends BaseActivity implements AbsListView.OnScrollListener{

	private PullToRefreshListView mListView;
	private PullToRefreshGridView mGridView;
	/**
	 * isGridView picks the grid or the list and is saved under IsGridView; when isMoreThan1102 is
	 * set, each parsed item's tabconfig array is read into DocTabConfigInfo objects.
	 */
	private boolean isGridView,isMoreThan1102;
	private RelativeLayout morebutton,loadingLayout;
	private ImageView moreImg,moreImg2;
	private TextView moretext;
	private View moreview;
	private ListAdapter1 adapter;
	/**
	 * Static, so the value is shared by every instance of this activity; getRefresh1 sets it to
	 * the number of new items, and showtoast reports it and then resets it to zero.
	 */
	private static int newsnum;
	private HttpRequest httprequest;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout,nodata_layout;
	private SharedPreferences Shared;	
	private String OaUrl,weburl,Psession,Uid,webVersion;
	private SharedPreferences.Editor Editor;
	/**
	 * Adapter position of the last visible row, recomputed on each onScroll and compared with the
	 * adapter count in onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	private RadioGroup radioGroup;
	private TextView titleText;
	/**
	 * Backing data for ListAdapter1: each map holds q_id, doc_title, type, detail_url and
	 * thumbnailUrl strings plus a tabconfig list. Getlist replaces the whole list, MoreTask
	 * appends to it and getRefresh1 prepends to it.
	 */
	private LinkedList<Map<String, Object>> mListItems =new LinkedList<Map<String, Object>>();;
	/**
	 * hadMoreview records that the footer was added, so ListorGrid_addMoreView adds it at most
	 * once; isLoadingMore is set when a MoreTask is started and cleared in its onPostExecute.
	 */
	private boolean hadMoreview,isLoadingMore = false;
	private MySDcardFile mySDcardFile; 
	private String tag=getClass().getSimpleName();
	private Handler handler;
	private float density;
	private GridView actualGridView;
	private ListView actualListView;
	private ImageView mTopImageView;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentlist);

		// Session and server values saved under the "login" preferences; a missing key reads as an
		// empty string or false.
		Shared = getSharedPreferences("login",Context.MODE_PRIVATE);
		Editor=Shared.edit();
		OaUrl=Shared.getString("OaUrl","");
		Psession=Shared.getString("Psession","");
		Uid=Shared.getString("UID","");
		webVersion=Shared.getString("Web_version","");
		isGridView=Shared.getBoolean("IsGridView",false);
		isMoreThan1102=Shared.getBoolean("isMoreThan1102",false);
		Log.i("-----------"+tag+"-----Psession:------", Psession);
		weburl=getString(R.string.url_document_draft);
		mySDcardFile=new MySDcardFile();

		radioGroup=(RadioGroup)findViewById(R.id.radioGroup2);		
		titleText=(TextView)findViewById(R.id.titleView);
		titleText.setText(getString(R.string.doc_draft_text));
		
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		
		// The more bar is inflated once and shared: it becomes the list footer, and ListAdapter1
		// returns this same view as the extra grid cell.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null); 
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreImg=(ImageView)moreview.findViewById(R.id.img);
		moreImg2=(ImageView)moreview.findViewById(R.id.img2);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);

		mListView = (PullToRefreshListView) findViewById(R.id.documentlist);
		mGridView = (PullToRefreshGridView)findViewById(R.id.myGridView); 
		mTopImageView = (ImageView)findViewById(R.id.btn_backtotop);
		
		

		httprequest=new HttpRequest();
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler=new Handler();

		// Must run before Getlist and before any scroll callback, since it sets actualListView or
		// actualGridView, which the ListorGrid helpers use.
		ListorGrid_Creat();

		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks a load as pending so the scroll path in onScrollStateChanged does not
				// start another one.
				isLoadingMore=true;
				new MoreTask().execute();
			}
		});
		// The loading image's background must be an AnimationDrawable; stopping it first lets
		// start() take effect even if it was already running.
		anim=(AnimationDrawable)loadinggif.getBackground();
		anim.stop();
		anim.start();

		new Getlist().execute();
	
		DisplayMetrics dm=new DisplayMetrics(); 
		// Screen density converts the toast's 50 dp top offset to pixels in showtoast.
		density = getResources().getDisplayMetrics().density; 
	}

	/**
	 * Handles a MoreTask response on the UI thread. The quoted text NOMOREDATA ends paging: the
	 * scroll listener is detached, so reaching the end no longer loads, and the bar reads
	 * all-been-loaded until onRestart re-attaches the listener. Any other text must be a JSON
	 * array, whose items are appended in server order.
	 */
	private void toJson(String result) throws JSONException{
		if(result.equals("\"NOMOREDATA\"")){
			ListorGrid_setOnScrollListener_null();
			moreview .setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
		}else {
			JSONArray arr=new JSONArray(result);
			int size=arr.length();
			for(int i=0;i<size;i++){
				JSONObject obj=arr.getJSONObject(i);
				String q_id=obj.getString("q_id");
				String doc_title=obj.getString("doc_title");
				String type=obj.getString("type");
				String detail_url=obj.getString("detail_url");
				String thumbnailUrl=obj.getString("thumbnailUrl");
				List<DocTabConfigInfo> tList = new ArrayList<DocTabConfigInfo>(); 
				// tabconfig is read only in this mode; otherwise the item carries an empty list,
				// never null.
				if(isMoreThan1102){
					JSONArray tabconfigArr=obj.getJSONArray("tabconfig");
					for(int k=0;k<tabconfigArr.length();k++){
						DocTabConfigInfo docTabConfigInfo=new DocTabConfigInfo(); 
						JSONObject docTabKey=tabconfigArr.getJSONObject(k);
						String key=docTabKey.getString("key");
						String value=docTabKey.getString("value");
						docTabConfigInfo.setKey(key);
						docTabConfigInfo.setValue(value);
						tList.add(docTabConfigInfo);
					}
				}
				Map<String,Object>	item = new HashMap<String, Object>();
				item.put("q_id", q_id);
				item.put("doc_title", doc_title);
				item.put("type", type);
				item.put("detail_url", detail_url);				
				item.put("thumbnailUrl", thumbnailUrl);
				item.put("tabconfig", tList);
				
				mListItems.add(item);
			}
			// If parsing throws part way, the items already appended stay, and MoreTask's own
			// notify afterwards still shows them.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called from the layout's switch control. Saves the choice with commit so it persists,
	 * rewires the grid, and reloads through Getlist, which also sets a new adapter on the grid.
	 */
	public void gridView(View v){
		isGridView=true;
		Editor.putBoolean("IsGridView", true);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/**
	 * Mirror of gridView for list mode; the footer may already be attached from an earlier list
	 * load, which hadMoreview tracks.
	 */
	public void listView(View v){
		isGridView=false;
		Editor.putBoolean("IsGridView", false);
		Editor.commit();
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_Creat();
		new Getlist().execute();
	}

	/**
	 * Shows one view, hides the other, checks the matching radio button and attaches refresh,
	 * click and scroll listeners to the visible view's inner AbsListView. Pull-to-refresh differs
	 * by mode: the grid reloads everything with Getlist, while the list fetches only newer items
	 * with GetDataTask. The setters replace any earlier listener, so switching modes repeatedly
	 * does not stack them.
	 */
	private void ListorGrid_Creat(){
		if(isGridView){
			mGridView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioGrid);
			mGridView.setBackToTopView(mTopImageView);
			actualGridView=mGridView.getRefreshableView();
			mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {
					new Getlist().execute();

				}
			});
			actualGridView.setOnItemClickListener(new ClickEvent());
			actualGridView.setOnScrollListener(this);

		}else{
			mListView.setVisibility(View.VISIBLE);
			mGridView.setVisibility(View.GONE);
			radioGroup.check(R.id.radioList);
			mListView.setBackToTopView(mTopImageView);
			actualListView=mListView.getRefreshableView();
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
	 * Re-attaches this activity as scroll listener, undoing the detach done when the server
	 * reported no more data.
	 */
	private void ListorGrid_setOnScrollListener_this(){
		if(isGridView){
			actualGridView.setOnScrollListener(this);
		}else{
			actualListView.setOnScrollListener(this);
		}
	}
	
	/**
	 * Detaching stops onScroll tracking and the automatic end-of-list load for the active view.
	 */
	private void ListorGrid_setOnScrollListener_null(){
		if(isGridView){
			actualGridView .setOnScrollListener(null);
		}else{
			actualListView.setOnScrollListener(null);
		}
	}
	
	private void ListorGrid_setVisibility(int visibility){
		if(isGridView){
			actualGridView .setVisibility(visibility);
		}else{
			actualListView.setVisibility(visibility);
		}
	}

	private void ListorGrid_setAdapter(BaseAdapter adapter){
		if(isGridView){
			actualGridView .setAdapter(adapter);
		}else{
			actualListView.setAdapter(adapter);
		}
	}

	/**
	 * The footer applies to the list only; the grid shows the more bar as its extra last cell
	 * instead. Getlist calls this before setAdapter, the order older ListView versions require for
	 * footers.
	 */
	private void ListorGrid_addMoreView(){
		if(!isGridView ){
			if(!hadMoreview){
				actualListView.addFooterView(moreview);
				actualListView.setFooterDividersEnabled(false);
				hadMoreview=true;
			}
		}
	}

	/**
	 * Fetches and appends a page like MoreTask plus toJson, but in a single call on the caller's
	 * thread and without tabconfig, so items added here give ClickEvent a null tabconfig extra.
	 * The offset is the current item count: with 20 items loaded it sends "20". It updates views
	 * and the adapter directly.
	 */
	public void getMore1(String url) throws Exception{
		String result=httprequest.getDataMore(url,Psession,"document_todo",String.valueOf(mListItems.size()));
		System.out.println("getMore1-----------result===" + result);
		if(result.equals("\"NOMOREDATA\"")){
			ListorGrid_setOnScrollListener_null();
			moreview .setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
		}else {
			JSONArray arr=new JSONArray(result);
			int size=arr.length();
			for(int i=0;i<size;i++){
				JSONObject obj=arr.getJSONObject(i);
				String q_id = obj.getString("q_id");
				String doc_title = obj.getString("doc_title");
				String type=obj.getString("type");
				String detail_url=obj.getString("detail_url");
				String thumbnailUrl=obj.getString("thumbnailUrl");
				Map<String, Object>	item = new HashMap<String, Object>();
				item.put("q_id", q_id);
				item.put("doc_title", doc_title);
				item.put("type", type);
				item.put("detail_url", detail_url);
				item.put("thumbnailUrl", thumbnailUrl);
				mListItems.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs on GetDataTask's background thread. The first item's q_id serves as the newest known
	 * id, so mListItems must not be empty; otherwise get(0) throws, GetDataTask catches it and
	 * newsnum keeps its old value. Parsed items go into a separate list, and only the Runnable
	 * posted to handler, which was created on the UI thread in onCreate, touches mListItems.
	 */
	public void getRefresh1(String url) throws Exception{
		String LATEST_ID = (String)mListItems.get(0).get("q_id");
		System.out.println("documentlist---getRefresh1---LATEST_ID=="+LATEST_ID);
		String result=httprequest.getDataRefresh(url,Psession,"document",LATEST_ID);
		JSONArray arr=new JSONArray(result);
		int size=arr.length();
		// Count of new items, reported by showtoast once the task ends.
		newsnum=size;
		final LinkedList<Map<String, Object>> fresh=new LinkedList<Map<String, Object>>();
		for(int i=0;i<size;i++){
			JSONObject obj=arr.getJSONObject(i);
			String q_id=obj.getString("q_id");
			String doc_title=obj.getString("doc_title");
			String type=obj.getString("type");
			String detail_url=obj.getString("detail_url");
			String thumbnailUrl=obj.getString("thumbnailUrl");
			List<DocTabConfigInfo> tList = new ArrayList<DocTabConfigInfo>(); 
			if(isMoreThan1102){
				JSONArray tabconfigArr=obj.getJSONArray("tabconfig");
				for(int k=0;k<tabconfigArr.length();k++){
					DocTabConfigInfo docTabConfigInfo=new DocTabConfigInfo(); 
					JSONObject docTabKey=tabconfigArr.getJSONObject(k);
					String key=docTabKey.getString("key");
					String value=docTabKey.getString("value");
					docTabConfigInfo.setKey(key);
					docTabConfigInfo.setValue(value);
					tList.add(docTabConfigInfo);
				}
			}
			Map<String,Object>	item = new HashMap<String, Object>();
			item.put("q_id", q_id);
			item.put("doc_title", doc_title);
			item.put("type", type);
			item.put("detail_url", detail_url);
			item.put("thumbnailUrl", thumbnailUrl);
			item.put("tabconfig", tList);
			// addFirst reverses the server order: items A, B, C become C, B, A, and addAll(0, ...)
			// then puts that block ahead of the existing items.
			fresh.addFirst(item);
		}
		// Queued during doInBackground, before the task posts its onPostExecute, so the new items
		// are in place when that method notifies and shows the toast.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListItems.addAll(0, fresh);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds a toast from the custom toast layout, pinned to the top, stretched across the width
	 * and 50 dp down; at density 2.0 that is 100 pixels. A newsnum of 0 shows the no-new-document
	 * text; otherwise the count is followed by the item suffix, so 3 gives "3" plus that string.
	 * The count is reset afterwards, so a later refresh that fails before counting reports zero.
	 */
	public void showtoast(){
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast=new Toast(getApplicationContext());
		toast.setView(toastRoot);
		TextView info=(TextView)toastRoot.findViewById(R.id.toastinfo);
		if(newsnum==0){
			String nonews=getString(R.string.no_newdocument);
			info.setText(nonews);
			info.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL,0, (int) (50 * density));
			toast.show();
		}else{
			String newCountText=getString(R.string.item_newdocumet);
			info.setText(String.valueOf(newsnum)+newCountText);
			info.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL,0, (int) (50 * density));
			toast.show();
		}
		newsnum=0;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Index of the last row on screen: first visible 15 with 6 rows visible gives 20.
		lastVisibleIndex=firstVisibleItem+visibleItemCount-1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {	
		// Triggers only when the last visible index equals the adapter count (20 against a count
		// of 20 in the example above) and no load is pending, and only once scrolling comes to
		// rest.
		if(lastVisibleIndex==adapter.getCount() && !isLoadingMore){
			if(scrollState==SCROLL_STATE_IDLE){
				isLoadingMore=true;
				// MoreTask starts 500 ms after scrolling settles; isLoadingMore is already set, so
				// further idle events within that delay start nothing.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							new MoreTask().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				},500);
			}
		}
	}

	/**
	 * Runs on Getlist's background thread and returns a new list instead of touching mListItems.
	 * The quoted text NODATA gives an empty list.
	 */
	public LinkedList<Map<String, Object>> getJSONArray1(String url) throws Exception{
		LinkedList<Map<String, Object>> list=new LinkedList<Map<String, Object>>();
		String result= httprequest.getDataList(url,Psession,"document",Uid);
		Log.i("-----------"+tag+"-----result:------", result);
		if(result.equals("\"NODATA\"")){
			return list;
		}
		// On IsLost the login screen is opened with RELOGIN and this activity finishes. The code
		// then falls through to parsing, where this text throws JSONException, and Getlist
		// substitutes an empty list.
		if(result.equals("IsLost")){
			Intent itent=new Intent();
			itent.putExtra("RELOGIN", "isLost");
			itent.setClass(this, login.class);
			startActivity(itent);
			finish();
		}	
		JSONArray arr=new JSONArray(result);
		int size=arr.length();
		for(int i=0;i<size;i++){
			JSONObject obj=arr.getJSONObject(i);
			String q_id=obj.getString("q_id");
			String doc_title=obj.getString("doc_title");
			String type=obj.getString("type");
			String detail_url=obj.getString("detail_url");
			String thumbnailUrl=obj.getString("thumbnailUrl");
			List<DocTabConfigInfo> tList = new ArrayList<DocTabConfigInfo>(); 
			if(isMoreThan1102){
				JSONArray tabconfigArr=obj.getJSONArray("tabconfig");
				for(int k=0;k<tabconfigArr.length();k++){
					DocTabConfigInfo docTabConfigInfo=new DocTabConfigInfo(); 
					JSONObject docTabKey=tabconfigArr.getJSONObject(k);
					String key=docTabKey.getString("key");
					String value=docTabKey.getString("value");
					docTabConfigInfo.setKey(key);
					docTabConfigInfo.setValue(value);
					tList.add(docTabConfigInfo);
				}
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("doc_title", doc_title);
			map.put("type", type);
			map.put("detail_url", detail_url);
			map.put("thumbnailUrl", thumbnailUrl);
			map.put("tabconfig", tList);
			list.add(map);
		}
		return list;
	}

	/**
	 * Reads q_id, title and detail_url back from the tapped row's text views, which getView fills,
	 * and ignores taps on the more bar. getDetailAddress(OaUrl) is prefixed to detail_url, while
	 * tabconfig comes from mListItems at the same position, so the row position must match the
	 * list index.
	 */
	private class ClickEvent implements  AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			String detail_url,q_id,title;
			TextView detail_urlText;
			TextView q_idText;
			TextView titleText;

			if(v==moreview){
				return;
			}
			detail_urlText=(TextView)v.findViewById(R.id.detail_urlText);
			q_idText=(TextView)v.findViewById(R.id.q_idText);
			titleText=(TextView)v.findViewById(R.id.doc_titleText);

			q_id=(String) q_idText.getText();
			title=titleText.getText().toString();
			detail_url=(String) detail_urlText.getText();

			String OAURL=httprequest.getDetailAddress(OaUrl);
			String DocUrl=OAURL+detail_url;
			Intent intent =new Intent(DocumentlistDraft.this,documentview2.class);
			intent.putExtra("detail_url", DocUrl);
			intent.putExtra("q_id", q_id);
			intent.putExtra("ftype", "todo");
			intent.putExtra("title", title);
			intent.putExtra("tabconfig", (Serializable)mListItems.get(position).get("tabconfig"));
			startActivity(intent);
		}
	}


	/**
	 * Reads mListItems on every call, so replacing or changing that list needs only a
	 * notifyDataSetChanged.
	 */
	public class ListAdapter1 extends BaseAdapter {
		private LayoutInflater inflater;
		
		public ListAdapter1(Context context){
			inflater=LayoutInflater.from(context);	
		}

		@Override
		public int getCount() {
			// the grid shows the "more" bar as an extra last cell
			if(isGridView){
				return mListItems.size()+1;
			}else{
				return mListItems.size();
			}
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
		public View getView(int position, View view, ViewGroup parent) {
			// A position equal to the item count is the grid's extra cell, so the shared more bar
			// is returned with its images shown. List rows hide those images, since in list mode
			// the same view serves as the footer.
			if(position==mListItems.size()){
				System.out.println("isGridView&&moreViewEnable&& position == list.size()");
				moreImg.setVisibility(View.VISIBLE);
				moreImg2.setVisibility(View.VISIBLE);
				return moreview;
			}else if(!isGridView){
				moreImg.setVisibility(View.GONE);
				moreImg2.setVisibility(View.GONE);
			}

			View actualView=view;

			// A recycled view without doc_titleText is the more bar, so a fresh row is inflated
			// instead of reusing it.
			if(actualView==null || actualView.findViewById(R.id.doc_titleText)==null){
				if(isGridView){
					actualView=inflater.inflate(R.layout.document_grid_adapter, null);
				}else{
					actualView=inflater.inflate(R.layout.documentitem1, null);
				}
			}

			TextView typetext=(TextView)actualView.findViewById(R.id.typeText);
			TextView doc_titleText=(TextView)actualView.findViewById(R.id.doc_titleText);
			TextView q_idText=(TextView)actualView.findViewById(R.id.q_idText);
			TextView detail_urlText=(TextView)actualView.findViewById(R.id.detail_urlText);

			// Each grid bind shows the loading animation and starts a new DownloadBitmapTask for
			// OaUrl plus the item's thumbnailUrl; the shared anim field is reassigned to this
			// cell's drawable.
			if(isGridView){
				ImageView img=(ImageView)actualView.findViewById(R.id.img);	
				String url=(String)mListItems.get(position).get("thumbnailUrl");
				
				img.setImageResource(R.drawable.loading);
				anim=(AnimationDrawable)img.getDrawable();
				anim.stop();
				anim.start();
				DownloadBitmapTask task=new DownloadBitmapTask(OaUrl+url,Psession,img,true,mySDcardFile);
				task.execute();		
			}

			// These text views also carry the values that ClickEvent reads back on a tap.
			q_idText.setText((String)mListItems.get(position).get("q_id"));
			doc_titleText.setText((String)mListItems.get(position).get("doc_title"));
			typetext.setText((String) mListItems.get(position).get("type"));
			detail_urlText.setText((String)mListItems.get(position).get("detail_url"));

			return actualView;
		}
	}


	/**
	 * Full reload, used at start, on a mode switch, on grid refresh and on restart.
	 */
	private class Getlist extends AsyncTask<Void, Void, String>{
		private LinkedList<Map<String, Object>> loaded;

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The field is replaced by a new list in onPostExecute. The adapter reads mListItems
				// on each call, so it sees the new contents. On failure an empty list is used instead.
				loaded=getJSONArray1(OaUrl+weburl);
			} catch (Exception e) {
				e.printStackTrace();
				loaded=new LinkedList<Map<String, Object>>();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// The existing adapter reads the new list at once; notifying it keeps the view in step
			// until a new adapter is set below.
			mListItems=loaded;
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			anim.stop();
			layout.setVisibility(View.GONE);
			if(isGridView){
				mGridView.onRefreshComplete();
			}else{
				mListView.onRefreshComplete();
			}
			try {
				// An empty result hides the view and shows the no-data layout. Fewer than 10 items
				// get no footer and no back-to-top button, while 10 or more add the list footer. A
				// new adapter is set each time. hadMoreview stays true, so a later short reload
				// keeps a footer that was already added.
				if(mListItems.size()==0){
					ListorGrid_setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else{
					if(mListItems.size()<10){
						mTopImageView.setVisibility(View.GONE);
						adapter=new ListAdapter1(getApplicationContext());
						ListorGrid_setAdapter(adapter);
					}else{
						ListorGrid_addMoreView();
						adapter=new ListAdapter1(getApplicationContext());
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
	 * List-mode pull-to-refresh: fetches items newer than the first one and reports their count in
	 * a toast.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				getRefresh1(OaUrl+weburl);
			} catch (Exception e) {	
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			// getRefresh1 hands the new items to the UI thread; the adapter is refreshed here as
			// well.
			adapter.notifyDataSetChanged();
			if(isGridView){
				mGridView.onRefreshComplete();
			}else{
				mListView.onRefreshComplete();
			}
			showtoast();
			super.onPostExecute(result);
		}
	}

	/**
	 * Pages in more items: the bar switches to its loading state, the request sends the current
	 * item count as the offset with "document_todo", and toJson parses the reply on the UI thread.
	 */
	class MoreTask extends AsyncTask<Void, Void, String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}
		@Override
		protected String doInBackground(Void... params) {
			// The offset is the item count at request time, so 30 items send "30".
			String result= httprequest.getDataMore(OaUrl+weburl,Psession,"document_todo",String.valueOf(mListItems.size()));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a reply that throws JSONException does not block later
			// scroll loads; the bar is restored either way.
			isLoadingMore=false;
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

	public void OnBackToMain(View v){
		finish();	
	}
	
	/**
	 * Returning to this activity resets the more bar text, re-attaches the scroll listener that
	 * NOMOREDATA may have removed, and reloads the list from the server.
	 */
	@Override
	protected void onRestart() {
		moretext.setText(R.string.lookmorecontent);
		ListorGrid_setOnScrollListener_this();
		new Getlist().execute();
		super.onRestart();
	}
}
