/*
 * Shows the signed-in user's diaries in one pull-to-refresh list that switches between three tabs:
 * personal, share and others. ftype chooses which backing list, which adapter and which server
 * list type apply. Background AsyncTasks fetch JSON from OaUrl plus weburl, either through
 * HttpRequest or through an HttpPost that carries the session cookie. Each row becomes a string
 * map that an adapter draws on the main thread. Pull-to-refresh prepends newer personal rows, and
 * the footer or reaching the list end appends the next page by sending the current row count. The
 * others tab walks a tree of levels and keeps parent ids on a stack for going back; a long press
 * deletes a row through OkHttp if its is_delete flag allows it.
 */
package com.td.list;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.android.TongDagov.newdiary;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.utils.ToastUtils;
import com.td.view.personaldiaryview;
import com.td.view.sharediaryview;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
	我的日记列表
*/
public class diarylist extends BaseActivity implements AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, DialogInterface.OnCancelListener {

	/**
	 * Request code for the new-diary editor; onActivityResult reacts only to this value and
	 * reloads the personal rows when it comes back.
	 */
	private static final int NEW_DIARY = 1;

	/**
	 * Preferences file "login"; the three values read from it in onCreate default to an empty
	 * string when absent.
	 */
	private SharedPreferences Shared;
	/**
	 * Static, so every instance of this activity shares the cookie name read from resources; it
	 * prefixes the session value in each Cookie header built here.
	 */
	private static String phpsessidName;
	/**
	 * Server base address; weburl, the delete path and the category path are all appended to it.
	 */
	private String OaUrl;
	/**
	 * Session value sent as the cookie value and passed to HttpRequest for each list call.
	 */
	private String Psession;
	private String Uid;
	private String weburl;

	private ListView actualListView;
	private LinearLayout layout;
    private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private View moreview;
	private LinearLayout textnull,textnullshare;
	private Handler handler;
	private HttpRequest httprequest;
	/**
	 * Index of the last visible row, updated by onScroll and compared with the adapter's count to
	 * detect that the footer has come into view.
	 */
	private int lastVisibleIndex;

	/**
	 * Backing rows for each tab. Each map holds string values under q_id, subject, content,
	 * detail_url, has_attachment and is_delete, plus count_all for personal rows or type and
	 * parent_id for others rows. The adapters read these fields on every call, so assigning a new
	 * list to a field is what they draw next.
	 */
	private LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();
	private LinkedList<Map<String, Object>> mListItemsshare = new LinkedList<Map<String, Object>>();
	private LinkedList<Map<String, Object>> mListItemsothers = new LinkedList<Map<String, Object>>();
	private MyListAdapter adapter;
	private ShareListAdapter shareadapter;
	private OthersListAdapter othersadapter;
	/**
	 * One of "personal", "share" or "others". It decides which list, adapter and server type every
	 * task, click and delete uses.
	 */
	private String ftype = "personal";
	private PullToRefreshListView mlistview;
	private ImageView mTopImageView;
	/**
	 * Set by toJson when the server answers that no further page exists for that tab; the tab
	 * switches and the first-load tasks read both flags.
	 */
	private boolean diarynomoredata = false;
	private boolean sharenomoredata = false;

	/**
	 * Current parent id on the others tab; parentIDList is a stack pushed on each drill-down and
	 * popped by the back handlers.
	 */
	private String parentID = "0";
	private LinkedList<String> parentIDList = new LinkedList<String>();
	/**
	 * Category keys and values filled by GetDaryCategory and passed to the new-diary editor; the
	 * audit pair holds the entries of the nested audit_user object.
	 */
	private ArrayList<String> keylist = new ArrayList<String>();
	private ArrayList<String> valuelist = new ArrayList<String>();

	private ArrayList<String> auditkeylist = new ArrayList<String>();
	private ArrayList<String> auditvaluelist = new ArrayList<String>();

	/**
	 * Count of rows found by the last pull refresh. The toast methods read it and then reset it to
	 * 0, so a later toast never shows an old count.
	 */
	private static int newsnum;
	/**
	 * Screen density, used to set the toast 50 dp below the top of the screen.
	 */
	private float density;

    private ImageView loadinggif;
	private AnimationDrawable anim;

    /**
     * Guards against queuing a second MoreTask for the same tab while one is still delayed or
     * running; MoreTask's post step clears them.
     */
    private boolean personalIsLoadingMore = false;   // 个人日志是否正在载入更多
    private boolean shareIsLoadingMore = false;  // 工作共享是否正在载入更多
    /**
     * Kept so that cancelling the progress dialog can cancel the delete request in flight.
     */
    private RequestCall requestCall;
    private AlertView alertView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// BaseActivity's onCreate runs first; mpDialog, used later for the delete progress, is not
		// created in this class.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diarylist);
		phpsessidName = getString(R.string.sessid_name);

		// Reads the session data stored at login; an empty OaUrl or Psession is passed on as is to
		// every request.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.url_diary);
		OaUrl = Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
        Uid=Shared.getString("UID","");
		//获取控件实例
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
		textnull = (LinearLayout) findViewById(R.id.nodata_layout);
		textnullshare = (LinearLayout) findViewById(R.id.nodata_layout2);
		// The footer is inflated once and reused. Its click target, loading spinner and text are
		// looked up inside it, not in the activity layout.
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.diarylist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);

		httprequest = new HttpRequest();
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		// The inner ListView carries the adapters, listeners and footer; the wrapper only handles
		// the pull gesture and the back-to-top button.
		actualListView = mlistview.getRefreshableView();

		//添加PullToRefresh监听器
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh task depends on the tab. The others tab has no refresh, so its pull
				// animation is ended at once.
				if (ftype.equals("personal")) {
					new GetDataTask().execute();
				} else if (ftype.equals("share")) {
					new GetDataTaskshare().execute();
				} else if (ftype.equals("others")){
					mlistview.onRefreshComplete();
				}
			}
		});

        // 打开"加载更多"
        morebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Marks the current tab as loading before the delay, the same flag the scroll path
				// checks, so reaching the end during those 500 ms does not queue another page.
				if ("personal".equals(ftype)) {
					personalIsLoadingMore = true;
				} else if ("share".equals(ftype)) {
					shareIsLoadingMore = true;
				}
                //延时执行任务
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
        });

		anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);
		// The drawable created just above is replaced by the ImageView's background. Calling stop
		// before start makes the frames play from the beginning.
		anim= (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();

		// ftype starts as "personal", so the first load fills the personal tab.
		new Getlist().execute();
		new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		// Multiple choice mode lets rows keep a checked state; item clicks still go to ClickEvent.
		actualListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		actualListView.setOnItemLongClickListener(this);
		// Cancelling the delete progress dialog leads to onCancel, which cancels requestCall.
		mpDialog.setOnCancelListener(this);

	}

	//后台获取首次访问时所需的日志数据
	public LinkedList<Map<String, Object>> getJSONArray(String path,String ftype) throws Exception {
		// A new list shadows the field of the same name; callers assign the returned list to
		// whichever field they fill.
		LinkedList<Map<String, Object>> mListItems = new LinkedList<Map<String, Object>>();

		String code="";
		// Maps ftype to the server list type: diary_personal, diary_share, or diary_others for any
		// other value.
		if(ftype.equals("personal")){
			code = httprequest.getDataList(path, Psession, "diary_personal", Uid);
		}else if(ftype.equals("share")){
			code = httprequest.getDataList(path, Psession, "diary_share", Uid);
		}else{
			code = httprequest.getDataList(path, Psession, "diary_others", Uid);
		}
		// The server sends the JSON string literal, quotes included, when a list is empty; the
		// caller then receives an empty list.
		if(code.equals("\"NODATA\"")){
			return mListItems;
		}else if(code.equals("IsLost")){
			Intent intent=new Intent();
			intent.putExtra("RELOGIN", "isLost");
			intent.setClass(diarylist.this, login.class);
			startActivity(intent);
    		diarylist.this.finish();
		}
		JSONArray jsonarray = new JSONArray(code);
		int length=jsonarray.length();

		// Rows on the others tab carry type and parent_id instead of count_all. getString throws
		// when a key is missing, which aborts the whole list; optString gives "" for a missing
		// is_delete.
		if(ftype.equals("others")){
			System.out.println("ftype.equals(others)");

			for(int i=0 ; i<length ; i++){
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String q_id = jsonobject.getString("q_id");
				String subject = jsonobject.getString("subject");
				String content = jsonobject.getString("content").trim();
				String detail_url = jsonobject.getString("detail_url");
				String has_attachment = jsonobject.getString("has_attachment");
				String type = jsonobject.getString("type");
				String parent_id = jsonobject.getString("parent_id");
                String is_delete = jsonobject.optString("is_delete");

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("subject", subject);
				map.put("content", content);
				map.put("has_attachment", has_attachment);
				map.put("detail_url", detail_url);
				map.put("type", type);
				map.put("parent_id", parent_id);
                map.put("is_delete", is_delete);
				mListItems.add(map);
				System.out.println("others--map---===="+map);
			}
			return mListItems;
		}

		// Personal and share rows have the same shape and are appended in server order.
		for (int i=0; i<length; i++) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String subject = jsonobject.getString("subject");
			String count_all = jsonobject.getString("count_all");
			String content = jsonobject.getString("content").trim();
			String detail_url = jsonobject.getString("detail_url");
			String has_attachment = jsonobject.getString("has_attachment");
            String is_delete = jsonobject.optString("is_delete");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("subject", subject);
			map.put("content", content);
			map.put("count_all", count_all);
			map.put("has_attachment", has_attachment);
			map.put("detail_url", detail_url);
            map.put("is_delete", is_delete);
			mListItems.add(map);
		}

		return mListItems;	
	}	

	//后台获取下拉刷新数据所需的个人日志数据
	public void getRefreshPersonal(String path) throws Exception {
		// The newest shown row's q_id tells the server where to start. With no rows, get(0) throws
		// and GetDataTask catches the exception.
		String latest_id=(String) mListItems.get(0).get("q_id");
		String result = httprequest.getDataRefresh(path, Psession, "diary_personal", latest_id);
		Log.d("path", path);
		Log.d("LATEST_ID",latest_id);
		Log.d("result",result);

		JSONArray jsonarray = new JSONArray(result);
	    // Kept for showtoast, which reports this count after the refresh finishes.
	    newsnum = jsonarray.length();
		final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();

		// Walks the array from last to first and adds each row at the front, so newItems keeps
		// server order. For server rows [A, B, C], C is added first, then B gives [B, C], then A
		// gives [A, B, C]; these then go above the existing rows.
		for (int i=newsnum-1; i+1>0; i--) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String subject = jsonobject.getString("subject");
			String count_all = jsonobject.getString("count_all");
			String content = jsonobject.getString("content").trim();
			String detail_url = jsonobject.getString("detail_url");
			String has_attachment = jsonobject.getString("has_attachment");
            String is_delete = jsonobject.optString("is_delete");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("subject", subject);
			map.put("content", content);
			map.put("count_all", count_all);
			map.put("has_attachment", has_attachment);
			map.put("detail_url", detail_url);
            map.put("is_delete", is_delete);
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

	//后台获取下拉刷新数据所需的工作共享数据
	public void getRefreshShare(String path) throws Exception {
		// Takes the first personal q_id and the first share row's count_all, and appends that
		// count to the type string sent to the server.
		String latest_id=(String) mListItems.get(0).get("q_id");
		String fcountall=(String) mListItemsshare.get(0).get("count_all");
		String result = httprequest.getDataRefresh(path, Psession, "diary_personal"+fcountall, latest_id);
		JSONArray jsonarray = new JSONArray(result);
		newsnum = jsonarray.length();

		// Walking backwards with addFirst leaves the new rows at the top in server order. This
		// method changes mListItemsshare on the thread that calls it.
		for (int i=newsnum-1; i+1>0; i--) {
			JSONObject jsonobject = jsonarray.getJSONObject(i);
			String q_id = jsonobject.getString("q_id");
			String subject = jsonobject.getString("subject");
			String count_all = jsonobject.getString("count_all");
			String content = jsonobject.getString("content").trim();
			String detail_url = jsonobject.getString("detail_url");
			String has_attachment = jsonobject.getString("has_attachment");
            String is_delete = jsonobject.optString("is_delete");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("q_id", q_id);
			map.put("subject", subject);
			map.put("content", content);
			map.put("count_all", count_all);
			map.put("has_attachment", has_attachment);
			map.put("detail_url", detail_url);
            map.put("is_delete", is_delete);
			mListItemsshare.addFirst(map);		
		}
	}
	
	//输入流转为字节函数
	public static byte[] readStream(InputStream inputStream) throws Exception {  
	    // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
	    // An empty stream gives an empty array.
	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
	    byte[] buffer = new byte[1024];  
	    int len = 0;  
	    while( (len = inputStream.read(buffer)) != -1 ){  
	        byteArrayOutputStream.write(buffer, 0, len); 
	    }  
	    byteArrayOutputStream.close();  
	    inputStream.close();  
	    return byteArrayOutputStream.toByteArray();  
	}

	//提示框
	public void showtoast(){
		// Builds a toast from the custom layout. With density 2.0 the vertical offset is 100 px.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);  
        Toast toast = new Toast(getApplicationContext());  
        toast.setView(toastRoot); 
        TextView toastinfo = (TextView) toastRoot.findViewById(R.id.toastinfo);	
		// Zero shows the no-new-diary text. Otherwise the count is prefixed to the item text, so 3
		// new rows show "3" followed by item_newdiary.
		if(newsnum==0){
			toastinfo.setText(getString(R.string.no_newdiary));
			toastinfo.setTextColor(0xffffffff);  
	        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
	        toast.show();
		}else{
			String item_new = getString(R.string.item_newdiary);
			toastinfo.setText(String.valueOf(newsnum) + item_new);
			toastinfo.setTextColor(0xffffffff);  
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		newsnum=0;
	}

	//工作共享提示框
	public void showtoastshare(){
		// Same toast as showtoast but with the share texts; it also resets newsnum.
		View toastRoot = getLayoutInflater().inflate(R.layout.toast, null);  
        Toast toast = new Toast(getApplicationContext());  
        toast.setView(toastRoot); 
        TextView toastinfo = (TextView) toastRoot.findViewById(R.id.toastinfo);	
		if(newsnum==0){
			toastinfo.setText(getString(R.string.no_newsharediary));
			toastinfo.setTextColor(0xffffffff);  
	        toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
	        toast.show();
		}else{
			String item_new_share = getString(R.string.item_newsharediary);
			toastinfo.setText(String.valueOf(newsnum) + item_new_share);
			toastinfo.setTextColor(0xffffffff);  
			toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		newsnum=0;
	}


	//返回上一级界面
	public void OnBackToMain(View v){

		// On the others tab with a non-empty stack, this pops the last parent id and reloads that
		// level. The type argument is null, so string concatenation puts "/TYPE/null" into the
		// URL. In any other case the activity closes.
		if( (ftype.equals("others")) && (!parentIDList.isEmpty()) ){

			actualListView.setVisibility(View.VISIBLE);
			textnull.setVisibility(View.GONE);
			parentID = parentIDList.removeLast();
			System.out.println("OnBackToMain-----parentID====="+parentID);
			anim.start();
			new GetlistOthersOrg().execute(parentID,null);

		}else{
			diarylist.this.finish();
		}

	}

	//返回上一级界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// Same navigation as OnBackToMain. Returning false lets the key event go on to default
		// handling.
		if( (ftype.equals("others")) && (!parentIDList.isEmpty()) ){

			actualListView.setVisibility(View.VISIBLE);
			textnull.setVisibility(View.GONE);
			parentID = parentIDList.removeLast();
			System.out.println("OnBackToMain-----parentID====="+parentID);
			anim.start();
			new GetlistOthersOrg().execute(parentID,null);

		}else{
			diarylist.this.finish();
		}

		return false;
	}

	//切换到工作共享列表
	public void sharediarylist(View v){
		// The share rows are fetched only the first time; after that the existing shareadapter is
		// attached again.
		ftype = "share";
		if(mListItemsshare==null || mListItemsshare.size()==0){
			new Getlistshare().execute();
		}else{
			actualListView.setVisibility(View.VISIBLE);
			textnull.setVisibility(View.GONE);
			actualListView.setAdapter(shareadapter);
		}
	}

	//切换到下属工作列表
	public void othersdiarylist(View v){
		// The root of the others tree is fetched only while the list is empty; otherwise the
		// current level's adapter is attached again.
		ftype = "others";
		if(mListItemsothers==null || mListItemsothers.size()==0){
			new GetlistOthers().execute();
		}else{
			actualListView.setVisibility(View.VISIBLE);
			textnull.setVisibility(View.GONE);
			textnullshare.setVisibility(View.GONE);
			actualListView.setAdapter(othersadapter);
		}
	}

	//切换到个人工作列表
	public void diary(View v){
		// Chooses between reattaching and refetching from the rows and both end flags. Rows
		// present with share not at its end: reattach. Share at its end but personal not: refetch.
		// Both at their ends: reattach without changing visibility. Any other case, such as no
		// rows: refetch.
		ftype = "personal";
	    if(mListItems.size()>0 && sharenomoredata==false){
			actualListView.setVisibility(View.VISIBLE);
			textnull.setVisibility(View.GONE);
			textnullshare.setVisibility(View.GONE);
			actualListView.setAdapter(adapter);
		}else if(sharenomoredata==true && diarynomoredata==false){
			new Getlist().execute();
		}
		else if(diarynomoredata==true && sharenomoredata==true){
			actualListView.setAdapter(adapter);
		}
		else{
			new Getlist().execute();
		}//else
	}

	//处理listview加载事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	int visibleItemCount, int totalItemCount) {
		//滚动时一直回调，直到停止滚动时才停止回调。单击时回调一次。
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	/**
	 * Runs on every scroll state change. With 10 rows plus the footer, a first visible index of 5
	 * and 6 visible items give a last index of 10, which equals getCount, so the footer is in view
	 * and the next page is requested.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//滚动状态变化时判断列表是否滚动到底部
		// The personal adapter is null until the personal list has rows; the share rows stay shown
		// while the personal tab loads.
		if(ftype.equals("personal") && adapter != null && lastVisibleIndex==adapter.getCount() && !personalIsLoadingMore){
            // Set before the 500 ms delay so later state changes cannot queue a second MoreTask.
            personalIsLoadingMore = true;
            //延时执行任务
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
		}else if(ftype.equals("share") && lastVisibleIndex==shareadapter.getCount() && !shareIsLoadingMore){
            // The share tab uses the same footer test and delay as the personal tab, with its own
            // flag.
            shareIsLoadingMore = true;
            //延时执行任务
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

	//加载更多异步任务
    class MoreTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Swaps the footer's button for its loading view until onPostExecute restores it.
            super.onPreExecute();
            //显示数据载入中界面
            loadingLayout.setVisibility(View.VISIBLE);
            morebutton.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(Void... params) {
            //获取系列数据
            String result = getMore(OaUrl + weburl);
            return result;
        }

        @Override
        protected void onPostExecute(String mData) {
            super.onPostExecute(mData);
			// Clears the loading flag of the tab that is current when the page arrives.
			if ("personal".equals(ftype)) {
				personalIsLoadingMore = false;
			} else if ("share".equals(ftype)) {
				shareIsLoadingMore = false;
			}
			try {
                //解析数据
				toJson(mData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			//恢复原来UI
            morebutton.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            //刷新Adapter
            // The personal adapter is built only once the personal list has rows, so it is still
            // null when a user without diaries loads more on the share tab.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

	/**
	 * Appends one page to the current tab's list. A failed getMore returns "". That string is not
	 * the end marker, and parsing it throws JSONException, which is caught, so nothing is added.
	 */
	private void toJson(String result) {
		// The end marker detaches the scroll listener and the footer view's click handler, shows
		// the all-loaded text and sets the tab's end flag. The parse that follows then fails on
		// the marker and adds no rows.
		if(result.equals("\"NOMOREDATA\"")){
			if (ftype.equals("personal")) {
				actualListView.setOnScrollListener(null);
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				diarynomoredata = true;
			} else {
				actualListView.setOnScrollListener(null);
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				sharenomoredata = true;
			}
		}
		try {
			JSONArray jsonarray = new JSONArray(result);
			int length = jsonarray.length();
			for (int i=0; i<length; i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String q_id = jsonobject.getString("q_id");
				String subject = jsonobject.getString("subject");
				String content = jsonobject.getString("content").trim();
				String detail_url = jsonobject.getString("detail_url");
				String has_attachment = jsonobject.getString("has_attachment");
                String is_delete = jsonobject.optString("is_delete");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("subject", subject);
				map.put("content", content);
				map.put("has_attachment", has_attachment);
				map.put("detail_url", detail_url);
                map.put("is_delete", is_delete);
				// Each row goes to the list of the tab current at this moment, and that tab's
				// adapter is told after each row.
				if (ftype.equals("personal")) {
					mListItems.add(map);
  				    adapter.notifyDataSetChanged();
				} else {
					mListItemsshare.add(map);
					shareadapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//加载更多数据,返回JSON字串
    public String getMore(String path) {
        // Posts a form whose CURRITERMS value is the number of rows already held for the tab. With
        // 20 personal rows it sends "20", and the server answers with the rows after them.
        String wholedata = "";

        HttpPost httppost = new HttpPost(path);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("ATYPE", "refreshList"));
        params.add(new BasicNameValuePair("A", "getMore"));
        params.add(new BasicNameValuePair("FTYPE", ftype));
        if (ftype.equals("personal")) {
            // Only the personal list is counted here; the share and others tabs both send the
            // share list's size.
            params.add(new BasicNameValuePair("CURRITERMS", String.valueOf(mListItems.size())));
        } else {
            params.add(new BasicNameValuePair("CURRITERMS", String.valueOf(mListItemsshare.size())));
        }

        // The session travels as a cookie named by the resource string, in the form name=value.
        httppost.setHeader("Cookie", phpsessidName+"="+Psession);
        // 设置字符集
        HttpEntity httpentity = null;
        try {
            httpentity = new UrlEncodedFormEntity(params, "UTF-8");
            // 请求httpRequest
            httppost.setEntity(httpentity);
            // 取得默认的HttpClient
            HttpClient httpclient = new DefaultHttpClient();
            // 取得HttpResponse
            HttpResponse httpResponse = httpclient.execute(httppost);
            // HttpStatus.SC_OK表示连接成功
            StringBuilder builder = new StringBuilder();
            // Only a 200 response is read; any other status, or any exception, returns the empty
            // string.
            if (httpResponse.getStatusLine().getStatusCode() ==HttpStatus.SC_OK) {
                // 取得返回的字符串
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));
                // readLine drops line breaks, so a multi-line body is joined into one string
                // before it is parsed as JSON.
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }
                wholedata = builder.toString();
            }
            return wholedata;
        } catch (Exception e) {
            e.printStackTrace();
            return wholedata;
        }
    }

	//申请写新日记
	public void OnNewBlog(View view){

		//获取日志类型
		new GetDaryCategory().execute();

	}


	/**
	 * Any result code counts. When personal rows exist, a pull refresh prepends the new diary;
	 * otherwise the whole list is fetched again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode == NEW_DIARY){
			if (mListItems!=null && mListItems.size() != 0) {
				new GetDataTask().execute();
			}else{
				new Getlist().execute();
				// Shows the list and attaches the current personal adapter while Getlist is still
				// running; Getlist's post step later attaches a new adapter.
				if(ftype.equals("personal")){
					actualListView.setVisibility(View.VISIBLE);
					textnull.setVisibility(View.GONE);
					textnullshare.setVisibility(View.GONE);
					actualListView.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Draws personal rows straight from the mListItems field. getView inflates a fresh row on each
	 * call and does not reuse convertView.
	 */
	public class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}//MyListAdapter

		@Override
		public int getCount() {
			return mListItems.size();
		}//getCount()

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}//getItem()

		@Override
		public long getItemId(int position) {
			return position;
		}//getItemId()

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.diaryitem, null);
			TextView contentText = (TextView) v.findViewById(R.id.contentText);
			TextView subjectText = (TextView) v.findViewById(R.id.subjectText);
			// detail_url and q_id are written into the row's own text views so that ClickEvent can
			// read them back from the clicked view.
			TextView detail_urlText = (TextView) v.findViewById(R.id.detail_urlText);
			TextView q_idText = (TextView) v.findViewById(R.id.q_idText);
			ImageView attachView = (ImageView) v.findViewById(R.id.attachView);

			contentText.setText((String) mListItems.get(position).get("content"));
			subjectText.setText((String) mListItems.get(position).get("subject"));
			detail_urlText.setText((String) mListItems.get(position).get("detail_url"));
			q_idText.setText((String) mListItems.get(position).get("q_id"));
			String temp = (String) mListItems.get(position).get("has_attachment");
			// The attachment icon is shown only for the string "1"; any other value leaves the
			// layout's default visibility.
			if(temp.equals("1")){
				attachView.setVisibility(View.VISIBLE);
			}
			return v;
		}//getView()
	}//MyListAdapter{}

	/**
	 * Same row drawing as MyListAdapter, reading from mListItemsshare.
	 */
	public class ShareListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		public ShareListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}//ShareListAdapter

		@Override
		public int getCount() {
			return mListItemsshare.size();
		}//getCount()

		@Override
		public Object getItem(int position) {
			return mListItemsshare.get(position);
		}//getItem()

		@Override
		public long getItemId(int position) {
			return position;
		}//getItemId()

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.diaryitem, null);
			TextView contentText = (TextView) v.findViewById(R.id.contentText);
			TextView subjectText = (TextView) v.findViewById(R.id.subjectText);
			TextView q_idText = (TextView) v.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) v.findViewById(R.id.detail_urlText);
			ImageView attachView = (ImageView) v.findViewById(R.id.attachView);

			contentText.setText((String) mListItemsshare.get(position).get("content"));
			subjectText.setText((String) mListItemsshare.get(position).get("subject"));
			q_idText.setText((String) mListItemsshare.get(position).get("q_id"));
			String temp = (String) mListItemsshare.get(position).get("has_attachment");
			detail_urlText.setText((String) mListItemsshare.get(position).get("detail_url"));
			if(temp.equals("1")){
				attachView.setVisibility(View.VISIBLE);
			}
			return v;
		}//getView()
	}//ShareListAdapter()

	/**
	 * Draws others rows and also stores type and parent_id in the row, which ClickEvent uses to
	 * decide between opening a diary and drilling down.
	 */
	public class OthersListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public OthersListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}//OthersListAdapter

		@Override
		public int getCount() {
			return mListItemsothers.size();
		}//getCount()

		@Override
		public Object getItem(int position) {
			return mListItemsothers.get(position);
		}//getItem()

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = inflater.inflate(R.layout.diaryitem, null);
			TextView contentText = (TextView) v.findViewById(R.id.contentText);
			TextView subjectText = (TextView) v.findViewById(R.id.subjectText);
			TextView q_idText = (TextView) v.findViewById(R.id.q_idText);
			ImageView attachView = (ImageView) v.findViewById(R.id.attachView);
			TextView typeText = (TextView) v.findViewById(R.id.typeText);
			TextView detail_urlText = (TextView) v.findViewById(R.id.detail_urlText);
			TextView parent_idText = (TextView) v.findViewById(R.id.parent_idText);


			contentText.setText((String) mListItemsothers.get(position).get("content"));
			subjectText.setText((String) mListItemsothers.get(position).get("subject"));
			q_idText.setText((String) mListItemsothers.get(position).get("q_id"));
			String temp = (String) mListItemsothers.get(position).get("has_attachment");
			typeText.setText((String) mListItemsothers.get(position).get("type"));
			detail_urlText.setText((String) mListItemsothers.get(position).get("detail_url"));
			parent_idText.setText((String) mListItemsothers.get(position).get("parent_id"));
			if(temp.equals("1")){
				attachView.setVisibility(View.VISIBLE);
			}
			return v;
		}//getView()

		@Override
		public long getItemId(int position) {
			return position;
		}//getItemId()
	}//OthersListAdapter()


	/**
	 * Rows are handled by tab: personal and share rows open their detail screens, and others rows
	 * either open a diary or load the next level.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (ftype.equals("personal")) {
				TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
				String str2 = detail_urlText.getText().toString();
				// The detail address is the prefix HttpRequest derives from OaUrl followed by the
				// row's detail_url.
				String str1 = httprequest.getDetailAddress(OaUrl);
				String address = str1 + str2;
				Intent intent = new Intent();
				intent.setClass(diarylist.this, personaldiaryview.class);
				intent.putExtra("detail_url", address);
				startActivity(intent);
			} else if (ftype.equals("share")) {
				TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
				String str2 = detail_urlText.getText().toString();
				String str1 = httprequest.getDetailAddress(OaUrl);
				String address = str1 + str2;
				Intent intent = new Intent();
				intent.setClass(diarylist.this, sharediaryview.class);
				intent.putExtra("detail_url", address);
				startActivity(intent);
			} else if(ftype.equals("others")){

				TextView q_idText = (TextView) view.findViewById(R.id.q_idText);
				String temp = q_idText.getText().toString();
				TextView typeText = (TextView) view.findViewById(R.id.typeText);
				String tempf = typeText.getText().toString();
				TextView parent_idText = (TextView) view.findViewById(R.id.parent_idText);
				// The clicked row's parent_id is pushed before its type is known. For a row with
				// q_id 5, type "dept" and parent_id 0, the stack becomes [0] and level
				// /Q_ID/5/TYPE/dept loads. Going back pops 0 and loads /Q_ID/0/TYPE/null.
				parentID = parent_idText.getText().toString();
				System.out.println("parentID======="+parentID);
				parentIDList.add(parentID);


				if (tempf.equals("diary")) {
					// A diary row does not change the level, so the id just pushed is popped again
					// before the viewer opens.
					parentIDList.removeLast();
					TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
					String str2 = detail_urlText.getText().toString();
					String str1 = httprequest.getDetailAddress(OaUrl);
					String address = str1 + str2;
					Intent intent = new Intent();
					intent.setClass(diarylist.this, personaldiaryview.class);
					intent.putExtra("detail_url", address);
					System.out.println("diarylist-----detail_url=========="+address);
					startActivity(intent);
				}else {
					anim.start();
					new GetlistOthersOrg().execute(temp,tempf);
				}
			}
		}
	}//ClickEvent{}

	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			// Clears the old rows, then replaces the field with the fetched list. If the fetch
			// throws, the cleared list stays and the empty view appears.
			mListItems.clear();
			try {
				mListItems = getJSONArray(OaUrl + weburl,ftype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}//doInBackground()

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				// Zero rows show the empty view. Fewer than 10 rows attach the adapter without a
				// footer. Ten or more also add the footer when the share tab has not reached its
				// end and has under 10 rows. If the share tab has reached its end, the scroll
				// listener that toJson removed is put back and the footer text reset.
				if (mListItems.size() == 0) {
					actualListView.setVisibility(View.GONE);
					textnullshare.setVisibility(View.GONE);
					textnull.setVisibility(View.VISIBLE);
				} else if (mListItems.size() < 10) {
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
					mTopImageView.setVisibility(View.GONE);
				} else {
					//取消禁用footer&点击事件
					if(sharenomoredata == true){
						actualListView.setOnScrollListener(diarylist.this);
						moretext.setText(R.string.lookmorecontent);
					}else if(mListItemsshare.size() < 10){
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(true);
					}
					actualListView.setVisibility(View.VISIBLE);
					textnullshare.setVisibility(View.GONE);
					adapter = new MyListAdapter(getApplicationContext());
					actualListView.setAdapter(adapter);
				}//else
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}//onPostExecute()
	}//Getlist{}

	/**
	 * Same flow as Getlist, for the share list.
	 */
	private class Getlistshare extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			mListItemsshare.clear();
			try {
				mListItemsshare = getJSONArray(OaUrl + weburl,ftype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItemsshare;
		}//doInBackground()

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			try {
				// Share rows go to the branch with footer handling when there are 10 or more, or
				// when the personal tab has reached its end. The footer is added only while the
				// personal list has fewer than 6 rows.
				if (mListItemsshare.size() == 0) {
					actualListView.setVisibility(View.GONE);
					textnull.setVisibility(View.GONE);
					textnullshare.setVisibility(View.VISIBLE);
				} else if (mListItemsshare.size() < 10 && diarynomoredata == false) {
					actualListView.setVisibility(View.VISIBLE);
					textnull.setVisibility(View.GONE);
					shareadapter = new ShareListAdapter(getApplicationContext());
					actualListView.setAdapter(shareadapter);
					mTopImageView.setVisibility(View.GONE);
				} else {
					if(mListItems.size() < 6){
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(true);
					}else if(diarynomoredata == true){
						actualListView.setOnScrollListener(diarylist.this);
						moretext.setText(R.string.lookmorecontent);
					}
					actualListView.setVisibility(View.VISIBLE);
					textnull.setVisibility(View.GONE);
					shareadapter = new ShareListAdapter(getApplicationContext());
					actualListView.setAdapter(shareadapter);
				}//else
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}//onPostExecute()
	}//Getlistshare{}

	private class GetlistOthers extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			mListItemsothers.clear();
			try {
				// The root level of the others tree is requested with Q_ID 0.
				mListItemsothers = getJSONArray(OaUrl + weburl+"/Q_ID/0",ftype);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItemsothers;
		}//doInBackground()

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			anim.stop();
			layout.setVisibility(View.GONE);

			try {
				// Same layout choices as Getlistshare, with the thresholds checked against this
				// list and the personal list.
				if (mListItemsothers.size() == 0) {
					actualListView.setVisibility(View.GONE);
					textnullshare.setVisibility(View.GONE);
					textnull.setVisibility(View.VISIBLE);
				} else if (mListItemsothers.size() < 10 && diarynomoredata == false) {
					actualListView.setVisibility(View.VISIBLE);
					textnullshare.setVisibility(View.GONE);
					othersadapter = new OthersListAdapter(getApplicationContext());
					actualListView.setAdapter(othersadapter);
					mTopImageView.setVisibility(View.GONE);
				} else {
					if(mListItems.size() < 6){
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(true);
					}else if(diarynomoredata == true){
						actualListView.setOnScrollListener(diarylist.this);
						moretext.setText(R.string.lookmorecontent);
					}
					actualListView.setVisibility(View.VISIBLE);
					textnullshare.setVisibility(View.GONE);
					othersadapter = new OthersListAdapter(getApplicationContext());
					actualListView.setAdapter(othersadapter);
				}//else
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}//onPostExecute()
	}//GetlistOthers{}

	private class GetlistOthersOrg extends AsyncTask<String, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected void onPreExecute() {
			anim.start();
		}

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(String... params) {
			// The level is fetched into its own list: the shown list stays attached and untouched
			// until onPostExecute puts this one in its place on the main thread.
			LinkedList<Map<String, Object>> level = new LinkedList<Map<String, Object>>();
			try {
				// params holds the level's id and its type; a null type becomes the text "null" in
				// the URL.
				level = getJSONArray(OaUrl + weburl+"/Q_ID/"+params[0]+"/TYPE/"+params[1],ftype);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return level;
		}//doInBackground()

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			anim.stop();
			// The fetched level replaces the others list. The old adapter is notified first, then
			// a new adapter is attached when the level has rows; an empty level shows the empty
			// view.
			mListItemsothers = result;
			othersadapter.notifyDataSetChanged();
			if (mListItemsothers.isEmpty()) {
				actualListView.setVisibility(View.GONE);
				textnull.setVisibility(View.VISIBLE);
			} else {
				othersadapter = new OthersListAdapter(getApplicationContext());
				actualListView.setAdapter(othersadapter);
			}
		}//onPostExecute()
	}//GetlistOthersOrg{}

	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {
			try {
				// Runs the personal refresh, whose posted prepend is queued on the main thread
				// before this task's onPostExecute.
				getRefreshPersonal(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			// Redraws the prepended rows, ends the pull animation and reports how many new rows
			// came.
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			showtoast();
			super.onPostExecute(result);
		}
	}//GetDataTask{}

	private class GetDataTaskshare extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) {
			// No request is made. The post step redraws the share list, ends the pull animation
			// and shows the share toast for the current newsnum.
			return mListItemsshare;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			shareadapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			showtoastshare();
			super.onPostExecute(result);
		}
	}//GetDataTaskshare{}

	private class GetDaryCategory extends AsyncTask<Void, Void, Boolean>{


		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false unless the response carries user_workflow, and it is returned as is when
			// the request or parsing fails.
			boolean auditWorkflow = false;
			// Posts an empty form with the session cookie to the category endpoint under OaUrl.
			String url = OaUrl+"/mobile/diary/gettype";
			HttpPost httppost = new HttpPost(url);
			httppost.setHeader("Cookie", phpsessidName+"="+Psession);
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			HttpEntity entity = null;
			try {
				// 设置字符集
				entity = new UrlEncodedFormEntity(paramspost, "UTF-8");
				httppost.setEntity(entity);

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){

					String result = EntityUtils.toString(response.getEntity());

					// The category lists are cleared before each parse so repeated taps do not
					// duplicate entries; the audit lists are cleared only when audit_user is
					// present.
					keylist.clear();
					valuelist.clear();

					JSONObject jsonObject = new JSONObject(result);
					Iterator<String> iterator = jsonObject.keys();
					while (iterator.hasNext()){

						String key = iterator.next();
						// audit_user is a nested object whose pairs fill the audit lists, and
						// user_workflow is read as a boolean. Every other key is cast to String,
						// so a value of another type throws ClassCastException and parsing stops.
						if(key.equals("audit_user")){

							auditkeylist.clear();
							auditvaluelist.clear();

							JSONObject auditObject = jsonObject.getJSONObject(key);
							Iterator<String> audititerator = auditObject.keys();
							while (audititerator.hasNext()){
								String auditkey = audititerator.next();
								String auditvalue = (String) auditObject.get(auditkey);
								auditkeylist.add(auditkey);
								auditvaluelist.add(auditvalue);
							}

						}else if(key.equals("user_workflow")){
							auditWorkflow = jsonObject.getBoolean(key);
						}else{
							String value = (String) jsonObject.get(key);
							keylist.add(key);
							valuelist.add(value);
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return auditWorkflow;
		}//doInBackground()

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			// The editor opens only when user_workflow is false, with whatever the four lists hold
			// at that point; true leaves the screen unchanged.
			if(!aBoolean){
				Intent intent=new Intent(diarylist.this, newdiary.class);
				intent.putStringArrayListExtra("keylist",keylist);
				intent.putStringArrayListExtra("valuelist",valuelist);
				intent.putStringArrayListExtra("auditkeylist",auditkeylist);
				intent.putStringArrayListExtra("auditvaluelist",auditvaluelist);
				diarylist.this.startActivityForResult(intent, NEW_DIARY);
			}
		}
	}//GetDaryCategory()

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the pending delete when its progress dialog is cancelled; nothing happens before
        // the first delete.
        if (requestCall != null) {
            requestCall.cancel();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // is_delete comes from the row of the current tab's list. A value of "1" permits deletion;
        // a missing flag reads as "" and gives the no-permission toast.
        String isDelete = "";
        if ("personal".equals(ftype)) {
            isDelete = (String) mListItems.get(position).get("is_delete");
        } else if ("others".equals(ftype)) {
            isDelete = (String) mListItemsothers.get(position).get("is_delete");
        } else if ("share".equals(ftype)) {
            isDelete = (String) mListItemsshare.get(position).get("is_delete");
        }
        if ("1".equals(isDelete)) {
            deleteDiaryShow(position);
        } else {
            ToastUtils.show(context, getString(R.string.dialog_msg_no_del_permission));
        }
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
    private void deleteDiaryShow(final int itemPosition) {
        String title = getString(R.string.prompt);
        String msg = getString(R.string.dialog_msg_del_diary);
        String cancel = getString(R.string.cancel);
        String confirm = getString(R.string.confirm);
        alertView = new AlertView.Builder().setContext(this).setStyle(AlertView.Style.Alert)
                .setTitle(title).setMessage(msg).setCancelText(cancel).setOthers(new String[]{confirm}).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The alert has one extra button, confirm, at index 0; only that choice sends the
                // delete.
                if (position != AlertView.CANCELPOSITION) {
                    if (position == 0) {
                        requestDeleteDiary(itemPosition);
                    }
                }
            }
        }).build().setCancelable(true);
        alertView.show();
    }
    private void requestDeleteDiary(final int position) {
        // The row's q_id is taken from the current tab's list at the same position that was
        // long-pressed.
        String deleteDiaryUrl = getString(R.string.delete_diaray_url);
        String id = "";
        if ("personal".equals(ftype)) {
            id = (String) mListItems.get(position).get("q_id");
        } else if ("others".equals(ftype)) {
            id = (String) mListItemsothers.get(position).get("q_id");
        } else if ("share".equals(ftype)) {
            id = (String) mListItemsshare.get(position).get("q_id");
        }
        requestCall = OkHttpUtils.post().url(OaUrl+deleteDiaryUrl).addHeader("Cookie", phpsessidName + "=" + Psession)
                .addParams("p", Uid + ";" + Psession).addParams("id", id).build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The progress dialog is shown before the request and dismissed in onAfter, which
                // runs on both success and failure.
                mpDialog.setMessage(getString(R.string.dialog_msg_deleting_diary));
                mpDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                mpDialog.dismiss();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(context, getString(R.string.doc_attach_del_fail));
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    String code = jobj.getString("code");
                    // An "ok" code in any letter case removes the row at the saved position from
                    // the current tab's list and redraws it; any other code shows the server's
                    // tips text.
                    if ("ok".equalsIgnoreCase(code)) {
                        if ("personal".equals(ftype)) {
                            mListItems.remove(position);
                            adapter.notifyDataSetChanged();
                        } else if ("others".equals(ftype)) {
                            mListItemsothers.remove(position);
                            othersadapter.notifyDataSetChanged();
                        } else if ("share".equals(ftype)) {
                            mListItemsshare.remove(position);
                            shareadapter.notifyDataSetChanged();
                        }
                        ToastUtils.show(context, getString(R.string.doc_attach_del_success));
                    } else {
                        String tips = jobj.getString("tips");
                        ToastUtils.show(context, tips);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

}//diarylist
