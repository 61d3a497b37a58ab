/*
 * Shows a list of outing approvals fetched from the server, with pull-to-refresh for newer entries
 * and paging for older ones. onCreate reads the session values from the "login" preferences,
 * builds the list and adapter, and starts Getlist, which loads the first page and decides whether
 * a "more" footer is shown. Pulling down runs GetDataTask, which fetches entries newer than the
 * top row and prepends them. Tapping the footer or stopping a scroll at the end runs MoreTask,
 * which appends the next page. All tasks share mListItems with the adapter, and tapping a row
 * opens its detail page.
 */
package com.td.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.td.model.OutApproveInfo;
import com.td.ui.adapter.GetOutApproveAdapter;
import com.td.view.work_flowview2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOutApproveList extends BaseActivity implements  AbsListView.OnScrollListener{

    private  SharedPreferences Shared;
	private  PullToRefreshListView mlistview;
	private ListView actualListView;
    /**
     * Static, so it is shared by all instances of this activity; each onCreate replaces it with a
     * new empty list bound to a new adapter.
     */
    private static List<OutApproveInfo> mListItems;
	private Handler handler;
	private RelativeLayout morebutton;
	private GetOutApproveAdapter adapter;
	private int lastVisibleIndex;
    /**
     * Set before a MoreTask starts and cleared in its onPostExecute, so a scroll stop while a page
     * is loading does not start a second one.
     */
    private boolean isLoadingMore = false;
	private HttpRequest httprequest;
	private String Psession,Uid,weburl,OaUrl;
	/**
	 * Count of entries from the last refresh, read by showtoast and reset there to 0.
	 */
	private static int newsnum;
	private AnimationDrawable anim;
	private ImageView loadinggif,mTopImageView;
	private LinearLayout layout,nodata_layout;
	private RelativeLayout loadingLayout;
	private float density;
	private View moreview;
	private TextView moretext,titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outapprovelist);
	    Shared=getSharedPreferences("login", MODE_PRIVATE);
	    OaUrl = Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession","");
		Uid=Shared.getString("UID", "");
		// The request URL is always OaUrl followed by this resource string, as in each task below.
		weburl=getString(R.string.url_getoutapprove);
		 titleText=(TextView)findViewById(R.id.titleView);
	        titleText.setText(getIntent().getStringExtra("title"));
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		// The footer is inflated here but only attached in Getlist.onPostExecute when the first
		// page has at least 7 rows.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);	
		mlistview=(PullToRefreshListView)findViewById(R.id.documentlist);
		mTopImageView =(ImageView)findViewById(R.id.btn_backtotop);
		httprequest=new HttpRequest();
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView=mlistview.getRefreshableView();
		mListItems=new ArrayList<OutApproveInfo>();
		adapter=new GetOutApproveAdapter(this,mListItems);
		actualListView.setAdapter(adapter);
		
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
			
		});

		
		
		morebutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLoadingMore=true;
				new MoreTask().execute();
				
			}
		});

		
		
     // The animation is taken from the ImageView's background; stopping before starting restarts
     // it from its first frame. Getlist stops it when the first page arrives.
     anim=(AnimationDrawable)loadinggif.getBackground();
     anim.stop();
	 anim.start();	

	  new Getlist().execute();
	  
	  DisplayMetrics metrics = new DisplayMetrics();
	  // Used by showtoast to place the toast 50 dp below the top.
	  density=this.getResources().getDisplayMetrics().density; 
	  actualListView.setOnItemClickListener(new ClickEvent());
	  actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

	  

	}
    /**
     * Reports how many entries the last refresh added: 0 gives the no-approvals text, otherwise
     * the count precedes the label. With density 2.0 the y offset is 100 pixels. Because newsnum
     * is reset afterwards, a refresh that throws before setting it shows the no-approvals text.
     */
    public void showtoast(){
        View view =getLayoutInflater().inflate(R.layout.toast, null);
      	Toast toast=new Toast(getApplicationContext());
      	toast.setView(view);
      	TextView toastText=(TextView)view.findViewById(R.id.toastinfo);
      	if(newsnum==0){
      	toastText.setText("无外出审批");
		toastText.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.TOP| Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
        toast.show();
        }
        else{
          	toastText.setText(newsnum+"外出审批");
    		toastText.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP| Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
            toast.show();	
        }
      	newsnum=0;
    }
    public void OnBackToMain(View view){
    	finish();
    }
    public void getRefresh(String weburl) throws Exception{
    	// The id of the current top row tells the server where newer entries start. With an empty
    	// list get(0) throws, GetDataTask's catch logs it, and nothing is added.
    	String fast_id=mListItems.get(0).getQ_id();
    	String  str=httprequest.getDataRefresh(weburl, Psession, "email", fast_id);
        JSONArray jsonarray=new JSONArray(str);
        int count=jsonarray.length();
        // Set before parsing, so it counts every returned element even if a later one fails to
        // parse.
        newsnum=count;
        final List<OutApproveInfo> newItems=new ArrayList<OutApproveInfo>();
		// newer entries go to the top, keeping their order
		for(int i=count-1;i+1>0;i--){
			JSONObject jsondata=jsonarray.getJSONObject(i);
			OutApproveInfo info=new OutApproveInfo();
			info.setQ_id(jsondata.getString("q_id"));
			info.setCheck_user(jsondata.getString("check_user"));
			info.setCheck_user_name(jsondata.getString("check_user_name"));
			// Only create_user_name may be missing, and then it becomes an empty string. Any other
			// missing field throws, and no entry reaches the list.
			info.setCreate_user_name(jsondata.optString("create_user_name"));
			info.setDetail_url(jsondata.getString("detail_url"));
			info.setSend_time(jsondata.getString("send_time"));
			info.setTitle(jsondata.getString("title"));
			info.setType(jsondata.getString("type"));
			info.setCreate_time(jsondata.getString("create_time"));
			newItems.add(0,info);
		}
		// The shown list changes on the UI thread, before GetDataTask notifies the adapter.
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListItems.addAll(0,newItems);
			}
		});
    	
    }
    /**
     * Runs getRefresh off the UI thread. doInBackground catches any exception and returns "OK", so
     * onPostExecute still runs and the refresh indicator is stopped.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
        try {
        	
			getRefresh(OaUrl+weburl);
		} catch (Exception e) {
			e.printStackTrace();
		}

			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
        adapter.notifyDataSetChanged();
		mlistview.onRefreshComplete();	
		showtoast();
		super.onPostExecute(result);
		}
			
    }	

    	
    /**
     * Loads the first page. On failure the caught exception yields an empty list, which leads to
     * the no-data view.
     */
    private class Getlist extends AsyncTask<Void, Void, List<OutApproveInfo>> {

		@Override
		protected List<OutApproveInfo> doInBackground(Void... params) {
			
			try {
				
				return getJSONArray(OaUrl+weburl);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return new ArrayList<OutApproveInfo>();
		}
		@Override
		protected void onPostExecute(List<OutApproveInfo> result) {
			// The rows reach the shown list here, on the UI thread, before the adapter is told.
			mListItems.addAll(result);
			anim.stop();
		    layout.setVisibility(View.GONE);
		    try{
		    	if(mListItems.size()==0){
		    		
		    		actualListView.setVisibility(View.GONE);
		    		nodata_layout.setVisibility(View.VISIBLE);
		    		mTopImageView.setVisibility(View.GONE);
		    	}
		    	else if(mListItems.size()<7){
		    		actualListView.setAdapter(adapter);
		    		adapter.notifyDataSetChanged();
		    	}
		    	else{
		    		// The footer is added before setAdapter is called again, an order older
		    		// Android versions require for a footer to appear.
		    		actualListView.addFooterView(moreview);
		    		actualListView.setFooterDividersEnabled(false);
		    		actualListView.setAdapter(adapter);
		    		adapter.notifyDataSetChanged();
		    		
		    	}
		    	

		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	      super.onPostExecute(result);
			
		}
    	
    }
    private class ClickEvent implements AdapterView.OnItemClickListener {

	  	@Override
	  	public void onItemClick(AdapterView<?> parent, View view, int position,
	  			long id) {
	  	    Intent intent=new Intent(GetOutApproveList.this,work_flowview2.class);
	  	    // The position indexes mListItems directly, and the stored relative detail_url is
	  	    // prefixed with OaUrl.
	  	    intent.putExtra("detail_url", OaUrl+mListItems.get(position).getDetail_url());
	  	    intent.putExtra("ftype", "OutApprove");
	        startActivity(intent);
	  		
	  	}

		

      }
    
    /**
     * Fetches the first page for Uid and parses each element into an OutApproveInfo in server
     * order. The quoted "NODATA" reply yields an empty list. On "IsLost" it starts the login
     * screen with RELOGIN set to "isLost" and finishes this activity. That reply then goes on to
     * JSON parsing, which throws for that text, so Getlist receives an empty list.
     */
    public List<OutApproveInfo> getJSONArray(String weburl) throws Exception{
        List<OutApproveInfo> list=new ArrayList<OutApproveInfo>();
    	String jsondata=null;
    	jsondata=httprequest.getDataList(weburl, Psession, "email", Uid);
    	if(jsondata.equals("\"NODATA\"")){
        	return list;
    		
    	}
    	if(jsondata.equals("IsLost")){
    		Intent intent=new Intent();
    		intent.putExtra("RELOGIN", "isLost");
    		intent.setClass(this,
					login.class);
			startActivity(intent);
			finish();
    	}
    	JSONArray jsonarray=new JSONArray(jsondata);
    	int count=jsonarray.length();
		
		for(int i=0;i<count;i++){
			JSONObject jsonobject=jsonarray.getJSONObject(i);
			OutApproveInfo info=new OutApproveInfo();
			info.setQ_id(jsonobject.getString("q_id"));
			info.setCheck_user(jsonobject.getString("check_user"));
			info.setCheck_user_name(jsonobject.getString("check_user_name"));
			info.setCreate_user_name(jsonobject.optString("create_user_name"));
			info.setDetail_url(jsonobject.getString("detail_url"));
			info.setSend_time(jsonobject.getString("send_time"));
			info.setTitle(jsonobject.getString("title"));
			info.setType(jsonobject.getString("type"));
			info.setCreate_time(jsonobject.getString("create_time"));
			list.add(info);
			
		}
		return list;
    	
    	
    }
    
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Zero-based position of the last visible row; for example, with the first visible at 3
		// and 5 visible, this gives 7.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
    	
	}
	
	
	/**
	 * Appends a page of entries to the end of mListItems and refreshes the adapter. On the quoted
	 * "NOMOREDATA" reply it first detaches the scroll listener, so scrolling no longer loads
	 * pages, and shows the all-loaded text. Parsing that text as an array then throws
	 * JSONException, which MoreTask logs.
	 */
	private void toJson(String jsondata) throws JSONException {
		int count;
		if(jsondata.equals("\"NOMOREDATA\"")){
			
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
    		
    	}
		JSONArray mData=new JSONArray(jsondata);
	   count=mData.length();
	    for(int i=0;i<count;i++){
			JSONObject jsondata1=mData.getJSONObject(i);
			OutApproveInfo info=new OutApproveInfo();
			info.setQ_id(jsondata1.getString("q_id"));
			info.setCheck_user(jsondata1.getString("check_user"));
			info.setCheck_user_name(jsondata1.getString("check_user_name"));
			info.setCreate_user_name(jsondata1.optString("create_user_name"));
			info.setDetail_url(jsondata1.getString("detail_url"));
			info.setSend_time(jsondata1.getString("send_time"));
			info.setTitle(jsondata1.getString("title"));
			info.setType(jsondata1.getString("type"));
			info.setCreate_time(jsondata1.getString("create_time"));
			mListItems.add(info);
		}
		adapter.notifyDataSetChanged();  
		
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once scrolling stops at the end of the list
		 if (lastVisibleIndex == adapter.getCount(  )
		            && !isLoadingMore
		            && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
		        {
			 isLoadingMore=true;    
			 // The task starts 500 ms later from the main thread via handler. isLoadingMore is
			 // already true, so idle events during the delay start nothing.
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
 * Shows the loading row in place of the more button while a page loads, then restores both after
 * parsing.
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
		// The current row count is the offset of the next page; with 20 rows loaded it sends "20".
		return httprequest.getDataMore(OaUrl+weburl, Psession, "email", String.valueOf(mListItems.size()));
		
	}
	 @Override
	 protected void onPostExecute(String str) {
	        super.onPostExecute(str);  
	        // Cleared before parsing, so a page that fails to parse still lets the next scroll or
	        // tap try again.
	        isLoadingMore=false;
	        try {
				toJson(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        morebutton.setVisibility(View.VISIBLE);
	        loadingLayout.setVisibility(View.GONE);
	        adapter.notifyDataSetChanged();
	 }


	
}
	


}
