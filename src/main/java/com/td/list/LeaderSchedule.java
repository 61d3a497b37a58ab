/*
 * Shows one week of schedule entries fetched from a server, and lets the user move between weeks,
 * pull to refresh and load more rows. onCreate reads the session and base URL from the "login"
 * preferences and starts Getlist. Getlist posts the week and year through getDataList, parses the
 * JSON with getJSONArray and installs the list and adapter. MyListAdapter and ClickEvent both read
 * the shared mListItems list. GetDataTask's getRefresh puts the rows its request returns at the
 * top, and the footer button's getMore appends rows, each changing the list through the Handler on
 * the UI thread.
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
import com.td.view.scheduleDetils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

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
import org.json.JSONObject;

public class LeaderSchedule extends BaseActivity  implements AbsListView.OnScrollListener{

	private PullToRefreshListView mlistview;
	private MyListAdapter mAdapter;
	private List<Map<String, Object>> mListItems = new ArrayList<Map<String,Object>>();
	private float density;
	/**
	 * Static, so every instance shares it. getRefresh sets it to the number of rows received, and
	 * showtoast reads it and resets it to 0.
	 */
	private static int newsnum;
	private ListView actualListView;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private HttpRequest httprequest;
	private TextView moretext;
	private ImageView mTopImageView;
	private View moreview;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private TextView title;
	private String Psession;
	private String weburl;
	private String OaUrl;
	/**
	 * Kept as strings because they are sent as form values; WeekOn and WeekDown parse week and
	 * write it back.
	 */
	private String week;
	private String year;			//年
	private SharedPreferences Shared;
	private Handler handler;
	private LinearLayout layout;
	private LinearLayout nodata_layout;
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leader_schedule);
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		OaUrl=Shared.getString("OaUrl", "");
		weburl=getString(R.string.url_schedule);
		Psession=Shared.getString("Psession", "");
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		title = (TextView)findViewById(R.id.textView1);
		Intent intent = getIntent();
		String titlename=intent.getStringExtra("title");
		title.setText(titlename);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		moreview=getLayoutInflater().inflate(R.layout.morebar, null); 
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView)moreview.findViewById(R.id.textView1);
		mlistview=(PullToRefreshListView)findViewById(R.id.emaillist);
		httprequest=new HttpRequest();
		mTopImageView=(ImageView)findViewById(R.id.btn_backtotop);
		// Loading starts on the current week and year in GMT+08:00.
		week=String.valueOf(getWeek());
		year=String.valueOf(getYear());
		anim=new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler=new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView=mlistview.getRefreshableView();
		
		// getRefresh reads the first row's q_id, so refreshing an empty list throws inside the
		// task. The task catches it and still ends the refresh and shows the toast.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
			
		});
		
		morebutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
			    morebutton.setVisibility(View.GONE);
			    // The Handler was created in onCreate, so this Runnable runs on the UI thread
			    // after a 2000 ms delay and starts a separate thread for getMore's request. The
			    // footer swaps back to the button whether getMore succeeds or throws.
			    handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
							    getMore(OaUrl+weburl);
							    } catch (Exception e) {
								e.printStackTrace();
							}
							handler.post(new Runnable() {
								@Override
								public void run() {
									morebutton.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.GONE);
									mAdapter.notifyDataSetChanged();
								}
							});
						}
					}).start();
			   }
		    },2000);
		}
	});
	// The placeholder AnimationDrawable is replaced by the image's background, which must be an
	// animation drawable or the cast fails. Stopping before starting restarts it from the first
	// frame.
	anim=(AnimationDrawable)loadinggif.getBackground();
	anim.stop();
	anim.start();
	new Getlist().execute();
	
	DisplayMetrics metric = new DisplayMetrics();
	// density turns the toast's 50 dp top offset into pixels, so 2.0 gives 100 px.
	density=getResources().getDisplayMetrics().density;
	
	actualListView.setOnItemClickListener(new ClickEvent());
	actualListView.setOnScrollListener(this);
	actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

/**
 * Returns an empty list for the quoted "NODATA" marker. For "IsLost" it opens the login screen
 * with RELOGIN=isLost and finishes this activity; parsing then fails on that text, the exception
 * is caught, and an empty list is returned. Each row keeps five string fields under the JSON's own
 * keys. A row missing any key stops the loop there, keeping the rows before it.
 */
public List<Map<String,Object>>getJSONArray(String myurl,String week,String year) {
	List<Map<String, Object>> listItems=new ArrayList<Map<String,Object>>(); 
	String result = getDataList(myurl, Psession, week, year);
	if(result.equals("\"NODATA\"")){
		return listItems;
	}
	if(result.equals("IsLost")){
		Intent intent=new Intent();
		intent.putExtra("RELOGIN", "isLost");
	    intent.setClass(this, login.class);
	    startActivity(intent);
	    finish();
	}
	try
{
	JSONArray array = new JSONArray(result);
	int n=array.length();
	int i;
	for(i=0;i<n;i++){
		JSONObject object = array.getJSONObject(i);
		Map<String,Object> map = new HashMap<String,Object>();
		String qid=object.getString("q_id");
		String starttime=object.getString("start_time");
		String subject=object.getString("subject");
		String location=object.getString("location");
		String detailurl=object.getString("detail_url");
        map.put("q_id", qid);
        map.put("start_time",starttime);
        map.put("subject", subject);
        map.put("location", location);
        map.put("detail_url", detailurl);
        listItems.add(map);
	}
}catch(Exception e){
	e.printStackTrace();
}
 return listItems;
}


/**
 * Posts A=loadList with WEEK and YEAR as a UTF-8 form, sending the session as the GOASESSID
 * cookie. A non-200 status or a thrown exception leaves the body empty. An HTML page becomes
 * "IsLost", an empty body becomes the quoted "NODATA" marker, and any other text is returned as
 * received. The HTML check runs first, so the empty check only sees non-HTML text.
 */
public String getDataList(String url,String psession,String week,String year){
	 String result="";
	 HttpPost request = new HttpPost(url);
	 request.setHeader("Cookie", "GOASESSID="+psession);
	 List <NameValuePair> params = new ArrayList <NameValuePair>(); 
	 params.add(new BasicNameValuePair("A", "loadList"));
	 params.add(new BasicNameValuePair("WEEK", week));
	 params.add(new BasicNameValuePair("YEAR", year));
	 try {
		  request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
	      HttpResponse response = new DefaultHttpClient().execute(request);
	      if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){
	      result = EntityUtils.toString(response.getEntity());
	      }
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
	 if(result.startsWith("<!DOCTYPE html")||result.startsWith("<html")){
    	 System.out.println("用户已经掉线，请重新登录！！！000000000");
    	 result="IsLost";
 	        return result;
     }
	 if(result.isEmpty()){
		 System.out.println("用户无网络，请检查网络连接");
		 result="\"NODATA\"";
		 return result;
	 }
	 return result;
}

public int getWeek(){
	//获取当前周数
	Calendar myCalendar = Calendar.getInstance();
	// WEEK_OF_YEAR follows the calendar's locale rules for the first day of the week, so the same
	// date can give different numbers on different devices.
	myCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	return  myCalendar.get(Calendar.WEEK_OF_YEAR);
}

public int getYear(){
	//获取当期日历的年份	
	Calendar yearCalendar = Calendar.getInstance();
	yearCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
	return yearCalendar.get(Calendar.YEAR);
}

/**
 * Only the week number changes here. The year is re-read from today's date on every click. The
 * list is cleared, and the ListView told, before Getlist replaces it.
 */
public void WeekOn(View view){
	//点击上一周按钮，加载上一周的日程
	mListItems.clear();
	if (mAdapter != null) {
		mAdapter.notifyDataSetChanged();
	}
	int weeknum=Integer.parseInt(week)-1;
	week=String.valueOf(weeknum);
	System.out.println("------------------------"+week);
	year=String.valueOf(getYear());			
	new Getlist().execute();
}

public void WeekDown(View view){
	//点击下一周按钮，加载下一周的日程
	mListItems.clear();
	if (mAdapter != null) {
		mAdapter.notifyDataSetChanged();
	}
	// Same steps as WeekOn with the week raised by one, so week 20 loads week 21.
	int weeknum=Integer.parseInt(week)+1;
	week=String.valueOf(weeknum);
	System.out.println("+++++++++++++++"+week);
	year=String.valueOf(getYear());			
	new Getlist().execute();
}
	
  /**
   * getRefresh runs in the background and any exception is only printed. onPostExecute therefore
   * always ends the refresh animation and shows the count toast.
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
		mAdapter.notifyDataSetChanged();
		mlistview.onRefreshComplete();
		showtoast();
		super.onPostExecute(result);
    }
  }
	
	
	/**
	 * Caches a row's three TextViews in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		private TextView location;
		private TextView name;
		private TextView time;
	}
	
	/**
	 * Reads the outer mListItems field on every call instead of keeping its own copy. When Getlist
	 * replaces that field or the loaders add rows, notifyDataSetChanged is enough to show the
	 * change.
	 */
	public class MyListAdapter extends BaseAdapter{
		private Context mContext;
		
		public MyListAdapter(Context mcontext){
			super();
			this.mContext=mcontext;
		}

		@Override
		public int getCount() {
			return 	mListItems.size();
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
			ViewHolder holder;
			// A null view means no recycled row is available, so the layout is inflated and its
			// holder stored in the tag.
			if(view==null){
				LayoutInflater inflater=LayoutInflater.from(mContext);
				view=inflater.inflate(R.layout.schedule_item, null);
				holder=new ViewHolder();
				holder.name=(TextView)view.findViewById(R.id.name);
				// The time view id comes from com.evtania.app.R, not from this app's R.
				holder.time=(TextView)view.findViewById(com.evtania.app.R.id.time);
				holder.location=(TextView)view.findViewById(R.id.location);
				view.setTag(holder);
			}else{
				holder=(ViewHolder)view.getTag();
			}
			holder.location.setText((String) mListItems.get(position).get("location"));
			holder.time.setText((String) mListItems.get(position).get("start_time"));
			holder.name.setText((String) mListItems.get(position).get("subject"));
			return view;
		}
	}
	
	
	/**
	 * Shows a custom toast across the top of the screen, 50 dp down. With newsnum 0 it shows the
	 * no-new text; with 3 it shows "3" followed by the item text. newsnum is then reset, so the
	 * next refresh counts from zero.
	 */
	public void showtoast(){
		View layout=getLayoutInflater().inflate(R.layout.toast, null);
	    Toast toast=new Toast(getApplicationContext());
	    toast.setView(layout);
	    TextView text=(TextView)layout.findViewById(R.id.toastinfo);
	    if(newsnum==0){
	    	String noNewText=getString(R.string.no_newemail);
			text.setText(noNewText);
			text.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(density*50));
			toast.show();
			
		}else{
			String newCountText=getString(R.string.item_newemail);
			text.setText(String.valueOf(newsnum)+newCountText);
			text.setTextColor(Color.WHITE);
		    toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int)(density*50));
			toast.show();
		}
		newsnum = 0;
	}
	

	/**
	 * Opens scheduleDetils for the tapped row, passing its subject as the title along with its
	 * detail URL; position indexes mListItems directly.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(LeaderSchedule.this,scheduleDetils.class);
			intent.putExtra("title", (String)mListItems.get(position).get("subject"));
			intent.putExtra("detail_url", (String)mListItems.get(position).get("detail_url"));
		    startActivity(intent);     
		}
  }
	
	/**
	 * doInBackground returns the parsed list, and onPostExecute puts it in mListItems on the UI
	 * thread. Because the field starts as an empty list, onPostExecute never receives null.
	 */
	private class Getlist extends AsyncTask<Void, Void, List<Map<String,Object>>>{
		@Override
		protected List<Map<String,Object>> doInBackground(Void... params) {
			try {
				return getJSONArray(OaUrl+weburl,week,year);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// Replacing the field is enough because the adapter reads mListItems itself; the
			// change shows once the adapter is set or notified below.
			mListItems=result;
			anim.stop();
			layout.setVisibility(View.GONE);
			if (result.size() != 0) {
				actualListView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				// Fewer than seven rows, such as 6, shows the list without the load-more footer,
				// and seven or more adds it. The footer is added before setAdapter, which older
				// Android versions require for footer views.
				if (result.size() < 7) {
					mAdapter = new MyListAdapter(LeaderSchedule.this);
					actualListView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				} else {
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					mAdapter = new MyListAdapter(LeaderSchedule.this);
					actualListView.setAdapter(mAdapter);
				}
			}else{
				// With no rows, the list and the back-to-top button are hidden and the empty-state
				// layout is shown.
				actualListView.setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
				mTopImageView.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
}
	
	public void OnBackToMain(View view){
		finish();
	}
		
	/**
	 * Sends the first row's q_id to getDataRefresh. The loop walks the array from the end and
	 * inserts each row at index 0, so newItems ends in array order: for [a, b, c] it builds [c],
	 * then [b, c], then [a, b, c]. newsnum is set before the rows are built, so the toast still
	 * gets the count if a later row fails.
	 */
	public void getRefresh(String url)throws Exception{
		String qid=(String)mListItems.get(0).get("q_id");
		String result=httprequest.getDataRefresh(url, Psession,"schedule",qid);
		JSONArray array=new JSONArray(result);
		newsnum=array.length();
		final List<Map<String, Object>> newItems = new ArrayList<Map<String,Object>>();
		for(int i=newsnum-1;i+1>0;i--){
			JSONObject object = array.getJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			String _qid=object.getString("q_id");
			String starttime=object.getString("start_time");
			String subject=object.getString("subject");
			String location=object.getString("location");
			String detailurl=object.getString("detail_url");
	        map.put("q_id", _qid);
	        map.put("start_time",starttime);
	        map.put("subject", subject);
	        map.put("location", location);
	        map.put("detail_url", detailurl);
	        newItems.add(0, map);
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
	 * Runs off the UI thread. The offset sent is the current row count, so 10 loaded rows send
	 * "10". New rows are appended in array order, on the UI thread.
	 */
	public void getMore(String url)throws Exception{
		String result=httprequest.getDataMore(url, Psession, "schedule", String.valueOf(mListItems.size()));
		// When the server reports no more rows, the footer text changes and the scroll listener is
		// removed on the UI thread. The marker is not a JSON array, so the parse below throws to
		// the caller, whose handler still swaps the footer button back.
		if(result.equals("\"NOMOREDATA\"")){
			handler.post(new Runnable() {
				@Override
				public void run() {
					actualListView.setOnScrollListener(null);
					moreview.setOnClickListener(null);
			        moretext.setText(R.string.all_been_loaded);
			        moreview.setFadingEdgeLength(0);
				}
			});
		}
		JSONArray array=new JSONArray(result);
		int n=array.length();
		int i;
		final List<Map<String, Object>> more = new ArrayList<Map<String,Object>>();
		for(i=0;i<n;i++){
			JSONObject object = array.getJSONObject(i);
			Map<String,Object> map = new HashMap<String,Object>();
			String qid=object.getString("q_id");
			String starttime=object.getString("start_time");
			String subject=object.getString("subject");
			String location=object.getString("location");
			String detailurl=object.getString("detail_url");
	        map.put("q_id", qid);
	        map.put("start_time",starttime);
	        map.put("subject", subject);
	        map.put("location", location);
	        map.put("detail_url", detailurl);
	        more.add(map);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				mListItems.addAll(more);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Both scroll callbacks do nothing; getMore unregisters this listener once all rows are
	 * loaded.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
