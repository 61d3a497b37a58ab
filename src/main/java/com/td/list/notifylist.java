/*
 * Shows a server-fetched list of notifications, with pull-to-refresh and paging. onCreate reads
 * the server base, session and user id from the "login" preferences and builds the request path
 * from the intent's "model" extra. It then starts Getlist, which fills the static mListItems and
 * installs MyListAdapter. GetDataTask replaces that list on pull-to-refresh. MoreTask appends the
 * next page and sends the current row count as the offset. The adapter reads mListItems directly
 * on every call, so each change to that list is followed by notifyDataSetChanged, and
 * isLoadingMore keeps scrolling from starting a second page load while one is pending.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.td.view.notifyview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
@TargetApi(3) 
public class notifylist extends BaseActivity implements AbsListView.OnScrollListener
{

	/**
	 * Rows shown by the adapter; each is a map of string values under q_id, read_flag, subject,
	 * send_time, from_name, has_attachment, top, subject_color and detail_url. Being static, one
	 * list is shared by every instance of this activity; the first load and each refresh replace
	 * it, and paging appends to it.
	 */
	private static LinkedList<Map<String, Object>> mListItems;
	/**
	 * OaUrl is the server base read from preferences; weburl is the request path appended to it
	 * for every list request.
	 */
	private String OaUrl,Psession,Uid,weburl;
	private TextView title;
	private float density;
	private LinearLayout layout,nodata_layout;
	private ImageView loadinggif,mTopImageView;
	private AnimationDrawable anim;
	private MyListAdapter adapter;
	private SharedPreferences Shared;
	private Handler handler;
	private RelativeLayout morebutton,loadingLayout;
	private HttpRequest httprequest;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private View moreview;
	private TextView moretext;
	/**
	 * Set when a page load is scheduled or the footer is tapped, cleared in
	 * MoreTask.onPostExecute; onScrollStateChanged starts nothing while it is true.
	 */
	private boolean isLoadingMore = false;
	/**
	 * Index of the last visible list position, kept current by onScroll and compared with the row
	 * count when scrolling stops.
	 */
	private int lastVisibleIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifylist);
		Shared = getSharedPreferences("login",MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid =Shared.getString("UID", "");
		mListItems = new LinkedList<Map<String, Object>>();
		title =(TextView)findViewById(R.id.title_tv);
		Intent i=getIntent();
		String strtitle=i.getStringExtra("title");
		String URL=i.getStringExtra("model");
		// With a "model" extra, String.replace swaps every "%" in the template resource for it, so
		// a template "a%b" with model "x" gives "axb"; without one the fixed notify path is used.
		if(!TextUtils.isEmpty(URL)){
			String url=getString(R.string.custome_notify_type_url);
			url=url.replace("%",URL);
			weburl=url;
		}else{
			weburl=getString(R.string.url_notify);
		}
		title.setText(strtitle);
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif=(ImageView)findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout)findViewById(R.id.nodata_layout);
		// The footer is inflated once here but only attached by Getlist when the first page has 7
		// or more rows; its button and loading indicator are swapped by MoreTask.
		moreview = this.getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		httprequest = new HttpRequest();
		handler = new Handler();
		mlistview = (PullToRefreshListView) findViewById(R.id.notifylist);
        
        mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		mlistview.setBackToTopView(mTopImageView);
		
        actualListView = mlistview.getRefreshableView();
        
        //下拉刷新监听所要做的事件
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
    		@Override
    		public void onRefresh() {
    			new GetDataTask().execute();
    		}
    	});
        morebutton.setOnClickListener(new MoreButtonClickListener());
		// The new AnimationDrawable is replaced at once by the view's background cast; stop
		// followed by start restarts the loading animation from its first frame.
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		anim = (AnimationDrawable) loadinggif.getBackground(); 
		anim.stop();
		anim.start();
		// The first load is started before the click and scroll listeners are set, which still
		// works because its onPostExecute runs on the UI thread only after onCreate returns.
		new Getlist().execute();
		DisplayMetrics dm = new DisplayMetrics(); 
		// Used by showtoast to turn a 50 dp offset into pixels, e.g. density 2.0 gives 100 px.
		density = getResources().getDisplayMetrics().density; 
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	public final class ViewHolder
	{
		public TextView from_nameText,q_idText,subject_colorText;
		public TextView subjectText,send_timeText;
		public ImageView attachView,topView;
	}
	
	/**
	 * Runs the first load: the background step fills mListItems, and the UI step hides the loading
	 * layout and either shows the no-data layout or installs the adapter.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> 
	{
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... arg0) 
		{	
			try 
			{
				// On any exception mListItems keeps the empty list made in onCreate, so
				// onPostExecute shows the no-data layout.
				mListItems = getJSONArray(OaUrl+weburl);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			return mListItems;
		}
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result)
		{
			anim.stop();
			layout.setVisibility(View.GONE);
			try
			{
				System.out.println("notifylist-----ListItems.size() == "+mListItems.size());
				if(mListItems.size() == 0)
				{
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
					
				}
				else
				{
					// Below 7 rows no "more" footer is added; otherwise the footer is added before
					// setAdapter, the order ListView needs on older Android versions for footers
					// to appear.
					if(mListItems.size()<7){
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);	
					}else{
						actualListView.addFooterView(moreview);
						actualListView.setFooterDividersEnabled(false);
						adapter = new MyListAdapter(getApplicationContext());
						actualListView.setAdapter(adapter);	
					}
				}

			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}	
	}
	
	private class GetDataTask extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>>
	{
		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) 
		{
			// The new list replaces the field in onPostExecute, and the adapter reads the field
			// directly, so notifyDataSetChanged sees the new rows.
			LinkedList<Map<String, Object>> items = null;
			try 
			{
				items = getJSONArray(OaUrl+weburl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return items;
		}
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) 
		{
			super.onPostExecute(result);
			// An empty or failed refresh keeps the old rows and marks the footer as fully loaded.
			// A non-empty one replaces the rows and re-attaches the scroll and footer listeners
			// that toJson may have cleared, so paging works again after reaching the end.
			if(result != null && result.size()>0){
				mListItems = result;
				actualListView.setOnScrollListener(notifylist.this);
				morebutton.setOnClickListener(new MoreButtonClickListener());
				moretext.setText(getString(R.string.lookmorecontent));
				adapter.notifyDataSetChanged();
			}else{
				moretext.setText(getString(R.string.all_been_loaded));
			}
			// The pull header is reset and the toast shown whether or not the refresh returned
			// rows.
			mlistview.onRefreshComplete();
			showtoast();
		}
	}
	
	private class ClickEvent implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) 
		{
			TextView q_idText = (TextView)arg1.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) arg1.findViewById(R.id.detail_urlText);
			Map<String, Object> map;
			// Positions at or past the row count, such as the footer, open nothing.
			if(position >= mListItems.size()){
				return;
			}
			// An unread row is replaced by a copy with read_flag "1", so the redraw drops its
			// unread background; rows already read are left as they are.
			if(mListItems.get(position).get("read_flag").equals("0")){
				Object q_id = mListItems.get(position).get("q_id");
				Object subject = mListItems.get(position).get("subject");
				Object send_time = mListItems.get(position).get("send_time");
				Object from_name = mListItems.get(position).get("from_name");
				Object attach = mListItems.get(position).get("has_attachment");
				Object top = mListItems.get(position).get("top");
				Object subject_color = mListItems.get(position).get("subject_color");
				Object detail_url = mListItems.get(position).get("detail_url");
				map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("subject", subject);
				map.put("send_time", send_time);
				map.put("from_name", from_name);
				map.put("has_attachment", attach);
				map.put("top", top);
				map.put("subject_color", subject_color);
				map.put("detail_url", detail_url);
				map.put("read_flag", "1");
				mListItems.set(position, map);
			}
			adapter.notifyDataSetChanged();
			// q_id and detail_url come from hidden TextViews filled by getView, not from the row
			// map.
			String q_id = (String) q_idText.getText();
			String detail_url = detail_urlText.getText().toString();
			// The relative detail_url is prefixed with the detail address HttpRequest derives from
			// OaUrl, and notifyview receives it together with q_id.
			String realurl=httprequest.getDetailAddress(OaUrl)+detail_url;
			Intent notifyintent = new Intent(notifylist.this, notifyview.class);
			notifyintent.putExtra("q_id", q_id);
			notifyintent.putExtra("detail_url", realurl);
			startActivity(notifyintent);
		}
	}
	
	public class MyListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		
		public MyListAdapter(Context context) 
		{
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder = null;
			// Every call inflates a new row and ignores convertView, so ViewHolder only groups the
			// lookups inside this call.
			View view = inflater.inflate(R.layout.notifyitem, null);
			// Only the first row hides View1.
			if(position==0)
				view.findViewById(R.id.View1).setVisibility(View.GONE);
			holder = new ViewHolder();
			holder.from_nameText = (TextView) view.findViewById(R.id.from_nameText);
			holder.subjectText = (TextView) view.findViewById(R.id.subjectText);
			holder.send_timeText = (TextView) view.findViewById(R.id.send_timeText);
			holder.q_idText = (TextView) view.findViewById(R.id.q_idText);
			TextView detail_urlText = (TextView) view.findViewById(R.id.detail_urlText);
			holder.attachView = (ImageView) view.findViewById(R.id.attachView);
			holder.subject_colorText = (TextView) view.findViewById(R.id.subject_colorText);
			TextView topView = (TextView) view.findViewById(R.id.imgtop);
			
			holder.from_nameText.setText((String)mListItems.get(position).get("from_name"));  
			holder.subjectText.setText((String)mListItems.get(position).get("subject"));
			holder.send_timeText.setText((String)mListItems.get(position).get("send_time"));
			detail_urlText.setText((String)mListItems.get(position).get("detail_url"));
			holder.q_idText.setText((String)mListItems.get(position).get("q_id"));
			String read_flag =(String)mListItems.get(position).get("read_flag");
			String subject_color =(String)mListItems.get(position).get("subject_color");
			String attach =(String)mListItems.get(position).get("has_attachment");
			String top =(String)mListItems.get(position).get("top");
			holder.subject_colorText.setText(subject_color);
			
			// Only unread rows get the readflag background; read rows keep the layout's default.
			if(read_flag.equals("0"))
			{
				view.setBackgroundResource(R.drawable.readflag);
			}
			if(top != null && top.equals("1"))
			{
				topView.setVisibility(View.VISIBLE);
			}
			// A value like "#FF8800" splits on "#" into "FF8800", and its hex pairs parse to red
			// 255, green 136, blue 0; an empty string keeps the layout's text color.
			if(!subject_color.equals(""))
			{
				//对快要插入的颜色字符串进行解析
			
				  StringTokenizer token = new StringTokenizer(subject_color, "#");
				  String val=token.nextToken();
				  Integer valueRed = Integer.valueOf(val.substring(0, 2), 16);
				  Integer valueGreen = Integer.valueOf(val.substring(2, 4), 16);
				  Integer valueBlue = Integer.valueOf(val.substring(4, 6), 16);
				holder.subjectText.setTextColor(Color.rgb(valueRed, valueGreen, valueBlue));
			}
			// The attachment icon is shown only for "1"; the layout decides what other values
			// show.
			if(attach.equals("1"))
			{
				holder.attachView.setVisibility(View.VISIBLE);
			}
			
			return view;
		}
		
	}
	
	//解析 获取更多过来的JSON数据并填充到ListItem
	private void toJson(String temp) throws JSONException {
				// The quoted end marker detaches the scroll listener and the footer click, so
				// paging stays off until a successful refresh re-attaches them.
				if(temp.equals("\"NOMOREDATA\""))
				{  
					actualListView.setOnScrollListener(null);
					morebutton.setOnClickListener(null);
					moretext.setText(R.string.all_been_loaded);
					moreview.setFadingEdgeLength(0);
				} 
				
				// Each element becomes a row map with the same keys as in getJSONArray. "top" may
				// be absent and becomes an empty string through optString; a missing required key
				// throws JSONException, which MoreTask catches, keeping the rows added before it.
				JSONArray json = new JSONArray(temp);
				int length = json.length();
				for (int i = 0; i < length; i++)
				{   
					JSONObject item = json.getJSONObject(i);		
					String q_id = item.getString("q_id");
					String read_flag = item.getString("read_flag");
					String subject = item.getString("subject");
					String send_time = item.getString("send_time"); 
					String from_name = item.getString("from_name");
					String attach = item.getString("has_attachment");
					String top =item.optString("top");
					String subject_color = item.getString("subject_color");
					String detail_url = item.getString("detail_url");
					
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id", q_id);
					map.put("read_flag", read_flag);
					map.put("subject", subject);
					map.put("send_time", send_time);
					map.put("from_name", from_name);
					map.put("has_attachment", attach); 
					map.put("top", top);
					map.put("subject_color", subject_color);
					map.put("detail_url", detail_url);
					mListItems.add(map);
				}
				// Tells the list the row count grew.
				adapter.notifyDataSetChanged();
	}
	
	//解析json文件
		public LinkedList<Map<String, Object>> getJSONArray(String weburl) throws Exception 
		{
			LinkedList<Map<String, Object>> nosListItems = new LinkedList<Map<String, Object>>();
			// The request carries the session, the fixed "notify" type and the user id.
			String temp = httprequest.getDataList(weburl,Psession,"notify",Uid);
			
			 // The quoted NODATA marker yields an empty list, which Getlist shows as the no-data
			 // layout and GetDataTask treats as nothing new.
			 if(temp.equals("\"NODATA\""))
			    {
				    return nosListItems;
			    } 
			 
			else if(temp.equals("IsLost"))
		  {
			  // A lost session opens the login screen with RELOGIN set and closes this activity.
			  Intent intent = new Intent();
	  		intent.putExtra("RELOGIN", "isLost");
	  		intent.setClass(notifylist.this, login.class);
	  		startActivity(intent);
	  		notifylist.this.finish();
		  }
			JSONArray json = new JSONArray(temp);
			int length = json.length();
			for (int i = 0; i < length; i++)
			{   
				JSONObject item = json.getJSONObject(i);		
				String q_id = item.getString("q_id");
				String read_flag = item.getString("read_flag");
				String subject = item.getString("subject");
				String send_time = item.getString("send_time");
				String from_name = item.getString("from_name");
				String attach = item.getString("has_attachment");
				// optString gives an empty string when "top" is absent, and getView then leaves
				// the top marker hidden.
				String top =item.optString("top");
				String subject_color = item.getString("subject_color");
				String detail_url = item.getString("detail_url");
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("read_flag", read_flag);
				map.put("subject", subject);
				map.put("send_time", send_time);
				map.put("from_name", from_name);
				map.put("has_attachment", attach); 
				map.put("top", top);
				map.put("subject_color", subject_color);
				map.put("detail_url", detail_url);
				nosListItems.add(map);
			}
			return nosListItems;
		}
		
		
		/**
		 * Fetches the next page on the calling thread and appends it to mListItems; the offset is
		 * the current row count, so with 20 rows loaded it asks for "20".
		 */
		public void getMore(String weburl) throws Exception 
		{
			String temp = httprequest.getDataMore(weburl,Psession,"notify",String.valueOf(mListItems.size()));
			
			// On NOMOREDATA the scroll trigger and the footer view's click listener are cleared,
			// and the footer text says everything is loaded.
			if(temp.equals("NOMOREDATA"))
			{  
				            String nomorestr = this.getString(R.string.all_been_loaded);
							actualListView.setOnScrollListener(null);
							moreview.setOnClickListener(null);
							moretext.setText(nomorestr);
							moreview.setFadingEdgeLength(0);
			} 
			
			JSONArray json = new JSONArray(temp);
			int length = json.length();
			for (int i = 0; i < length; i++) {   
			
				JSONObject item = json.getJSONObject(i);
			
				String q_id = item.getString("q_id");
				String read_flag = item.getString("read_flag");
				String subject = item.getString("subject");
				String send_time = item.getString("send_time");
				String from_name = item.getString("from_name");
				String attach = item.getString("has_attachment");
				String top =item.optString("top");
				String subject_color = item.getString("subject_color");
				String detail_url = item.getString("detail_url");
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("read_flag", read_flag);
				map.put("subject", subject);
				map.put("send_time", send_time);
				map.put("from_name", from_name);
				map.put("has_attachment", attach);
				map.put("top", top);
				map.put("subject_color", subject_color);
				map.put("detail_url", detail_url);
				mListItems.add(map);
			}
			adapter.notifyDataSetChanged();
		}
		/**
		 * Copies the stream in chunks of up to 1024 bytes until read returns -1, closes both
		 * streams and returns the collected bytes.
		 */
		public static byte[] readStream(InputStream inputStream) throws Exception  
		{  
			
			ByteArrayOutputStream bout = new ByteArrayOutputStream();  
			byte[] buffer = new byte[1024];  
			int len = 0;  
			while((len=inputStream.read(buffer)) != -1)  
			{  
				
			bout.write(buffer,0, len);  
			}  
			bout.close();  
			inputStream.close();  
			return bout.toByteArray();  
		}   


	/*显示通知的方法 和xml文件*/
	public void showtoast() 
	{	
		View view = this.getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(view);
		TextView toastinfo =(TextView)view.findViewById(R.id.toastinfo); 
		toastinfo.setText("刷新完毕");
		toastinfo.setTextColor(Color.WHITE);
		// The toast spans the full width at the top, 50 dp down, e.g. 150 px at density 3.
		toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
		toast.show();
	}
	
	
	public void OnBackToMain(View view)
	{
        finish();
	}
	
	/*滚动到底部加载更多*/
	class MoreTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//显示加载动画
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}
		
		@Override
		protected String doInBackground(Void... params) 
		{
			// The offset is the row count when the background step runs, so rows added by a
			// concurrent load would shift it.
			return httprequest.getDataMore(OaUrl+weburl, Psession,"notify", String.valueOf(mListItems.size()));
		}
		
		@Override
		protected void onPostExecute(String temp) {
			super.onPostExecute(temp);
			// The flag is cleared before parsing, so a later scroll can start a new load even when
			// parsing throws.
			isLoadingMore = false;
			
			try {
				toJson(temp);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			//隐藏加载动画
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			
			adapter.notifyDataSetChanged();
		}
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		 // E.g. first visible 10 with 8 visible gives 17.
		 lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state)
	{
		// A load starts only when lastVisibleIndex equals MyListAdapter's row count, none is
		// pending, and scrolling has stopped. The flag is set at once so further scroll events do
		// nothing during the 500 ms delay before MoreTask starts.
		if(lastVisibleIndex == adapter.getCount() && !isLoadingMore)
		{
			if(state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				isLoadingMore = true;
				handler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						try 
						{
							new MoreTask().execute();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
		        }, 500);
			}
		}
	}
	
	
	private class MoreButtonClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Setting the flag keeps a scroll from starting a second load while this one runs.
			isLoadingMore = true;
			new MoreTask().execute();
		}
	}
}
