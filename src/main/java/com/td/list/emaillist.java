/*
 * Shows the user's inbox as a pull-to-refresh list, backed by one static LinkedList of string maps
 * that the adapter, the background tasks and the result handler all read and change. On creation
 * it reads the server base URL, session and user id from the "login" preferences and runs Getlist.
 * Getlist fills the list off the main thread and then shows either an empty view, a plain adapter,
 * or an adapter with a "load more" footer. Pulling down runs GetDataTask, which sends the first
 * row's q_id and puts the returned rows on top. Reaching the footer runs MoreTask, which appends
 * the next page using the current size as offset. Taps open the mail view for a result, and long
 * presses offer delete or mark-read through PUT requests that then update rows in place.
 */
package com.td.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.android.TongDagov.newemail;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.view.emailview;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class emaillist extends BaseActivity implements AbsListView.OnScrollListener{
	 /**
	  * The inner ListView of the pull-to-refresh wrapper; click, long-click, scroll and footer
	  * handling are all attached here, not on mlistview.
	  */
	 private ListView actualListView;
	 private PullToRefreshListView mlistview;
	 private AnimationDrawable anim;
	 private MyListAdapter adapter;
	 private String Uid;
	 private String weburl,Psession,OaUrl;
	 /**
	  * Each map holds string values under the keys q_id, read_flag, subject, send_time, from_name,
	  * has_attachment, important_desc, from_user_id, detail_url, content, attachment_id and
	  * isCanReply. Being static, it outlives one activity instance. Getlist replaces it wholesale
	  * and the other paths change it in place. The adapter reads it on every getView, so each
	  * change needs notifyDataSetChanged on the main thread.
	  */
	 private static LinkedList<Map<String, Object>> mListItems;  
	 private HttpRequest httprequest;	
	 private Handler handler;
	 private ImageView loadinggif,mTopImageView;
	 private LinearLayout layout,nodata_layout;
	 /**
	  * Row count of the last refresh, set by getRefresh on a worker thread and read then reset to
	  * 0 by showtoast.
	  */
	 private static int newsnum;
	 /**
	  * Display density, used to turn the toast's 50 dp top offset into pixels.
	  */
	 private float density;
	 private SharedPreferences Shared;
	 private View moreview;
	 private RelativeLayout morebutton,loadingLayout;
	 private TextView moretext;
	 /**
	  * Index of the last visible row, refreshed on every scroll callback and compared with the
	  * adapter count when scrolling stops.
	  */
	 private int lastVisibleIndex;
	 private Button btnDel;
	/**
	 * The views and the footer are built before Getlist starts, because Getlist's onPostExecute
	 * adds the footer and sets the adapter. The adapter field stays null until then.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaillist);
		
		// All later requests reuse these three values; each falls back to an empty string when the
		// preference is absent.
		Shared = getSharedPreferences("login",Context.MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession","");
		Uid = Shared.getString("UID","");	
		// A path that is appended to OaUrl for the first load, the refresh and the paging
		// requests.
		weburl = getString(R.string.url_email);
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);
		//创建加载更多布局
        moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
        loadingLayout = (RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
	    moretext = (TextView)moreview.findViewById(R.id.textView1);
       
		mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);//回到顶部
       //init httprequest
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(android.view.View.VISIBLE);
		handler = new Handler();  
		mlistview.setBackToTopView(mTopImageView);//将回到顶部图标的view添加进listview
		actualListView = mlistview.getRefreshableView();
		// A pull gesture always starts a fresh GetDataTask.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
			 public void onRefresh() {
				 new GetDataTask().execute();
			 }
		 });
		
		// Setting the flag stops the scroll trigger in onScrollStateChanged from starting a second
		// MoreTask while this one runs; MoreTask.onPostExecute clears it.
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
	
		// The cast needs the loading image's background to be an animation drawable; stop() before
		// start() makes it restart from its first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();//开始动画
		new Getlist().execute();//获取列表
		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setOnItemLongClickListener(listViewLongClickListener);
		// The activity itself is the scroll listener; toJson and getMore remove it once the server
		// answers that there is no more data.
		actualListView.setOnScrollListener(this);
		//设置单选或多选模式
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	 
	 public final class ViewHolder{  
	        public TextView from_nameText;//名称 
	        public TextView subjectText; //主题
	        public TextView send_timeText;//时间
	        public TextView click_count;//当前点击个数
	        public TextView q_idText;//旧数据库id
	        public TextView subject_colorText;//颜色
	        public TextView importantText;//重 要
	        public ImageView attachView;
	    }  
	private boolean isClick=false;
	    /**
	     * Adapter over the shared mListItems, where a row's position is both its list index and
	     * its item id.
	     */
	    public class MyListAdapter extends BaseAdapter{  
	        private LayoutInflater inflater; 
	        private float x,ux; 
	        public MyListAdapter(Context context){  
	            this.inflater = LayoutInflater.from(context);  
	        } 
	        @Override  
	        public int getCount() {  
	            // Reads the list size live, so the count follows every add, remove and replace
	            // once the adapter is notified.
	            return mListItems.size();  
	        }  

	        @Override  
	        public Object getItem(int arg0) {  
	            return mListItems.get(arg0);  
	        }  

	        @Override  
	        public long getItemId(int arg0) {  
	            return arg0;  
	        }  
	        @Override  
	        public View getView(final int position, View contentView, ViewGroup parent) {  

	        		// A fresh row is inflated on every call and the recycled contentView is
	        		// ignored. Visibility shown for one mail therefore never leaks into another
	        		// row. The importance label, unread dot and attachment icon keep the layout's
	        		// own setting unless the checks below show them.
	        		contentView = inflater.inflate(R.layout.emailitem, null);
	        		Button btn = (Button) contentView.findViewById(R.id.btnDelete);
	        		// The listener captures this row's position and opens the delete confirmation
	        		// for that index.
	        		btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							System.out.println("点击了弹出来的删除按钮-----------position===="+position);
							deleteEmailDialog(position);
						}
					});
	        		
	        		ImageView unread_flag = (ImageView)contentView.findViewById(R.id.unread_flag) ;
	        		TextView from_nameText = (TextView) contentView.findViewById(R.id.from_nameText); 
	                TextView subjectText = (TextView) contentView.findViewById(R.id.subjectText); 
	                TextView send_timeText = (TextView) contentView.findViewById(R.id.send_timeText); 
	                // The q_id, sender id and detail URL views are filled so that itemClickEvent
	                // can read the values back from the clicked row view.
	                TextView q_idText = (TextView) contentView.findViewById(R.id.q_idText);
	                TextView importantText = (TextView) contentView.findViewById(R.id.importantText);
	                TextView from_user_idText = (TextView) contentView.findViewById(R.id.from_user_idText);
	                TextView detail_urlText = (TextView) contentView.findViewById(R.id.detail_urlText);
	                ImageView attachView = (ImageView) contentView.findViewById(R.id.attachView);
	                TextView contenttext = (TextView) contentView.findViewById(R.id.contentText);
	               
	                from_nameText.setText((String) mListItems.get(position).get("from_name")); 
	                subjectText.setText((String) mListItems.get(position).get("subject")); 
	                send_timeText.setText((String)mListItems.get(position).get("send_time")); 
	                q_idText.setText((String)mListItems.get(position).get("q_id")); 
	                from_user_idText.setText((String)mListItems.get(position).get("from_user_id")); 
	                detail_urlText.setText((String)mListItems.get(position).get("detail_url"));
	                contenttext.setText((String)mListItems.get(position).get("content"));

	                // These three values are used with equals below, so every row must hold them
	                // as non-null strings. The JSON parsers use getString for them, which throws
	                // when a key is missing.
	                final String read_flag = (String)mListItems.get(position).get("read_flag");
	                final String has_attachment = (String)mListItems.get(position).get("has_attachment");
	                final String important_desc =(String)mListItems.get(position).get("important_desc");
				
					// An important_desc of "1" shows the "important" label and "2" shows "very
					// important", both in red. Any other value leaves the label as the layout sets
					// it.
					if(important_desc.equals("1")){
						importantText.setVisibility(android.view.View.VISIBLE);
						importantText.setText(getString(R.string.important));
						importantText.setTextColor(Color.RED);
					}
					if(important_desc.equals("2")){
						importantText.setVisibility(android.view.View.VISIBLE);
						importantText.setText(getString(R.string.verymuchimportant));
						importantText.setTextColor(Color.RED);
					}
					// A read_flag of "0" marks the mail unread and shows the unread dot; "1" is
					// written by the mark-read paths.
					if(read_flag.equals("0")){
						unread_flag.setVisibility(android.view.View.VISIBLE);
					}
					if(has_attachment.equals("1")){
						attachView.setVisibility(android.view.View.VISIBLE);
					}
	            return contentView;
	        }  
	    }
	    
	    /**
	     * 删除邮件-获取用户选择的操作
	     */
	    public void deleteEmailDialog(final int position)
		{
			   // The row is kept as a map, not an index. contains and remove compare HashMaps by
			   // their entries, so two mails with exactly equal fields would match each other.
			   final Map<String, Object> item = mListItems.get(position);
			   // The negative button does nothing beyond the dialog's own dismissal.
			   new AlertDialog.Builder(this)
		       .setTitle("删除提示!")
		       .setIcon(android.R.drawable.ic_menu_delete)
		       .setMessage("确认删除此邮件吗？")
		       .setPositiveButton("确认",
		    		   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The item from the dialog is deleted if it is still listed when the user
							// confirms; the task keeps it for the request and for the local removal.
							if(!mListItems.contains(item)) return;
							DeleteEmailTask deleteEmailTask = new DeleteEmailTask(item);
							deleteEmailTask.execute();
						}
					})
		       .setNegativeButton("取消",
		    		   new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create().show();
		}
	/**
	* 向Web服务器发出请求删除此邮件
	*/
    private class DeleteEmailTask extends AsyncTask<Void, Void, String>{
		private Map<String, Object> item;

		public DeleteEmailTask(Map<String, Object> item) {
			this.item = item;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mpDialog stays up from here until onPostExecute, blocking input during the request.
			mpDialog.setMessage(getString(R.string.dialog_msg_deleting_text));
			mpDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// The q_id is read from the item captured when the task was created.
			String q_id = (String) item.get("q_id");
			// Runs on a worker thread; for q_id "123" the PUT goes to OaUrl +
			// "/mobile/email/deleteinbox/id/123" with the session value.
			return httprequest.putRequest(OaUrl+"/mobile/email/deleteinbox/id/" + q_id, Psession);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			// Only the exact reply "OK" counts, and writing "OK".equals(result) avoids a
			// NullPointerException when the result is null; any other reply leaves the list
			// unchanged without a message.
			if("OK".equals(result)){
				System.out.println("删除成功！！！！！！！！！！！！");
				// remove(Object) drops the first map equal to the captured one, wherever it sits
				// after any refresh or paging.
				mListItems.remove(item);
				adapter.notifyDataSetChanged();
			}
		}
    }
    
    /**
     * 向Web服务器发出请求，标记为已读
     */
    private class ChangeReadStatesTask extends AsyncTask<Void, Void, String>{
    	private int position;

		public ChangeReadStatesTask(int position) {
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mpDialog.setMessage(getString(R.string.dialog_msg_change_read_states));
			mpDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Reads the shared list from the worker thread to build the changeflag URL.
			String q_id = (String) mListItems.get(position).get("q_id");
			return httprequest.putRequest(OaUrl + "/mobile/email/changeflag/id/" + q_id, Psession);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			// Unlike the delete task, this reply check ignores case.
			if("OK".equalsIgnoreCase(result)){
				System.out.println("标记成功！！！！！！！！！！！！");
				//重新组装数据，标记为已读
				Map<String, Object> map1 = mListItems.get(position);
				Map<String, Object> map2 = new HashMap<String, Object>();
				map2.put("q_id", (String)map1.get("q_id"));
				map2.put("read_flag", "1");
				map2.put("subject", (String)map1.get("subject"));
				map2.put("send_time", (String)map1.get("send_time"));
				map2.put("from_name", (String)map1.get("from_name"));
				map2.put("has_attachment", (String)map1.get("has_attachment"));
				map2.put("important_desc", (String)map1.get("important_desc"));
				map2.put("from_user_id", (String)map1.get("from_user_id"));
				map2.put("detail_url", (String)map1.get("detail_url"));
				map2.put("attachment_id", (String)map1.get("attachment_id"));
				map2.put("content", (String)map1.get("content"));
				map2.put("isCanReply", (String)map1.get("isCanReply"));	
				mListItems.set(position, map2);
				adapter.notifyDataSetChanged();
			}
		}
    }
	
	    /**
	     * Parses one page from MoreTask on the main thread and appends it. The reply
	     * "\"NOMOREDATA\"" is compared with its quotes; it turns off the scroll trigger and
	     * changes the footer text. The JSONArray constructor then throws for that reply, MoreTask
	     * catches it, and nothing is appended.
	     */
	    private void toJson(String result) throws JSONException { 	
		if(result.equals("\"NOMOREDATA\"")){
			 actualListView.setOnScrollListener(null);
			 moreview.setOnClickListener(null);
			 moretext.setText(R.string.all_been_loaded);
			 moreview.setFadingEdgeLength(0);
		 }
		// Each element must be an object with the ten keys read by getString; a missing one throws
		// and ends the loop with the earlier rows already added.
		JSONArray a =new JSONArray(result);
		int len = a.length(); 		
		for(int i=0;i<len;i++){		
				JSONObject b = a.getJSONObject(i);
                String q_id = b.getString("q_id");
                String read_flag = b.getString("read_flag");
                String subject = b.getString("subject");
                String send_time = b.getString("send_time");
                String from_name = b.getString("from_name");
                String has_attachment = b.getString("has_attachment");
                String important_desc = b.getString("important_desc");
                String from_user_id = b.getString("from_user_id");
                String detail_url = b.getString("detail_url");
                String content =b.getString("content");
                // optString gives "" rather than throwing when attachment_id or whitelist is
                // absent.
                String attachment= b.optString("attachment_id");
                String whitelist= b.optString("whitelist");
                
                //filling the map
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", q_id);
				map.put("read_flag", read_flag);
				map.put("subject", subject);
				map.put("send_time", send_time);
				map.put("from_name", from_name);
				map.put("has_attachment", has_attachment); 
				map.put("important_desc", important_desc);
				map.put("from_user_id", from_user_id);
				map.put("detail_url", detail_url);
				map.put("content", content);
				map.put("attachment_id", attachment);
				// The server's whitelist value is stored as isCanReply, which itemClickEvent
				// forwards to the mail view.
				map.put("isCanReply", whitelist);
				mListItems.add(map);
			}
		adapter.notifyDataSetChanged();
	}
	   /*-------------------下拉刷新-----------------------*/ 
	    public void listViewRefresh(){
	    	// Starts the same refresh as the pull gesture, without the gesture.
	    	new GetDataTask().execute();
	    }
	    /**
	     * Sends the mark-read PUT on the caller's thread, so it blocks the main thread if called
	     * from there; the result is only logged and the list is not changed.
	     */
	    public void isRead(int position){
	    	System.out.println("------------正在执行标记已读邮件   isRead() ------------");
	    	String value = httprequest.putRequest(OaUrl+"/mobile/email/changeflag/id/" + (String) mListItems.get(position).get("q_id"), Psession);
			 if(value.equals("OK"))
			 System.out.println("标记成功！！！！！！！！！！！！");
	    }
	    /**
	     * Sends the delete PUT on the caller's thread; the result is only logged and no row is
	     * removed.
	     */
	    public void deleteEmail(int position){
	    	System.out.println("------------正在执行标记已读邮件   isRead() ------------");
	    	String value = httprequest.putRequest(OaUrl+"/mobile/email/deleteinbox/id/" + (String) mListItems.get(position).get("q_id"), Psession);
			 if(value.equals("OK"))
			 System.out.println("删除成功！！！！！！！！！！！！");
	    }
	    /**
	     * Most values are read back from the clicked row's text views, but isCanReply and
	     * attachment_id come from mListItems at the same position. The detail URL is the relative
	     * detail_url appended to getDetailAddress(OaUrl).
	     */
	    public void itemClickEvent(View v,int position){
			TextView q_id= (TextView) v.findViewById(R.id.q_idText);
			TextView from_name= (TextView) v.findViewById(R.id.from_nameText);
			TextView send_time= (TextView) v.findViewById(R.id.send_timeText);
			TextView subject= (TextView) v.findViewById(R.id.subjectText);
			TextView important_desc= (TextView) v.findViewById(R.id.importantText);
			TextView from_user_id= (TextView) v.findViewById(R.id.from_user_idText);
			TextView detail_url= (TextView) v.findViewById(R.id.detail_urlText);
			final String mq_id = (String)q_id.getText();
			final String mfrom_name = (String)from_name.getText();
			final String msend_time = (String)send_time.getText();
			final String msubject = (String)subject.getText();
			final String mdesc = (String)important_desc.getText();
			final String from_user = (String)from_user_id.getText();
			final String url = (String) detail_url.getText();
			final String details_url =  httprequest.getDetailAddress(OaUrl)+url; 
			String isCanReply  = "1";
			// String compareTo is lexicographic: a stored version of "2.1" sorts after
			// "2.0.20170116", so the per-mail isCanReply is used. An empty or missing version
			// sorts before it, so "1" is kept.
			if("2.0.20170116".compareTo(Shared.getString("Web_version",""))<0){
				isCanReply = (String) mListItems.get(position).get("isCanReply");
			}
			 final Intent intent = new Intent(emaillist.this,emailview.class);
			 intent.putExtra("q_id",mq_id);
			 intent.putExtra("position",position);
			 intent.putExtra("from_name",mfrom_name);
			 intent.putExtra("send_time",msend_time);
			 intent.putExtra("subject",msubject);
			 intent.putExtra("important_desc",mdesc);
			 intent.putExtra("from_user_id",from_user);
			 intent.putExtra("detail_url",details_url);
			 intent.putExtra("isCanReply",isCanReply);
			 // toString() needs attachment_id to be present; the parsers always store it, using
			 // optString, so it is at least "".
			 intent.putExtra("attachment_id", mListItems.get(position).get("attachment_id").toString());

			 // Request code 10 is the one onActivityResult handles, and the position extra is what
			 // the mail view sends back in its position lists.
			 startActivityForResult(intent, 10);
	    }
	    
	    /* 
	     * 邮件详情页返回时标记为已读
	     */
	    private void markRead(int position){	//position 有为0的情况
	    	// Requires a non-empty list. A position past the end is clamped to the last index, so
	    	// with 5 rows, position 7 becomes 4.
	    	String read_flag = "";
	    	Log.i("我的位置啊", position+"");
	    	if(position>=mListItems.size())
	    		position = mListItems.size()-1;
	    	read_flag = mListItems.get(position).get("read_flag").toString();
	    	// Only unread rows are replaced, with a copy of the same twelve keys and read_flag
	    	// "1". No notify happens here; onActivityResult notifies once after its loop.
	    	if("0".equals(read_flag)){
	    		Map<String, Object> map = new HashMap<String, Object>();
				map.put("q_id", mListItems.get(position).get("q_id"));
				map.put("subject", mListItems.get(position).get("subject"));
				map.put("send_time", mListItems.get(position).get("send_time"));
				map.put("from_name", mListItems.get(position).get("from_name"));
				map.put("has_attachment", mListItems.get(position).get("has_attachment")); 
				map.put("important_desc", mListItems.get(position).get("important_desc"));
				map.put("read_flag", "1");
				map.put("from_user_id", mListItems.get(position).get("from_user_id"));
				map.put("detail_url", mListItems.get(position).get("detail_url"));
				map.put("content", mListItems.get(position).get("content"));
				
				map.put("isCanReply", mListItems.get(position).get("isCanReply"));
				map.put("attachment_id", mListItems.get(position).get("attachment_id"));
				mListItems.set(position, map);
	    	}
	    }
	    /**
	     * The menu's choice is read only when the dialog is dismissed. Both flags are checked on
	     * their own, so if both were true, the delete confirmation and the mark-read task would
	     * both start. Returning true consumes the long press, so the item click does not also
	     * fire.
	     */
	    private AdapterView.OnItemLongClickListener listViewLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				System.out.println("邮件被长按，应弹出操作菜单。----");
				final emailItemMenuDialog dialog = new emailItemMenuDialog(emaillist.this, mListItems.get(position));
				dialog.show();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface arg0) {
						if(dialog.isDelete()){//删除
							deleteEmailDialog(position);
						}
						if(dialog.isRead()){//标记已读
							new ChangeReadStatesTask(position).execute();
						}
					}
				});
				return true;
			}
		};
	   


		/**
		 * Hands every row tap to itemClickEvent with the clicked view and its position.
		 */
		private class ClickEvent implements AdapterView.OnItemClickListener{
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClickEvent(view,position);			
	    	}
	    }


		/**
		 * Runs in Getlist's worker thread and returns a new list that Getlist stores as
		 * mListItems. "\"NODATA\"" yields an empty list. "IsLost" starts the login screen with the
		 * RELOGIN extra and finishes this activity. Parsing still goes on after that, and the
		 * JSONArray constructor throws on that reply, which Getlist catches.
		 */
		public LinkedList<Map<String, Object>> getJSONArray(String myurl) throws Exception { 	
			LinkedList<Map<String, Object>> fillMaps = new LinkedList<Map<String, Object>>();	
			String value = httprequest.getDataList(myurl, Psession,"email",Uid);
			if(value.equals("\"NODATA\""))//判断服务器返回状态，NODATA表示没有返回，不执行后面的代码
			{
				return fillMaps;
			}else if(value.equals("IsLost")){//会话失效，重新登录
				Intent it = new Intent();
				it.putExtra("RELOGIN", "isLost");
				it.setClass(this, login.class);
				startActivity(it);
				finish();
			}
			JSONArray a =new JSONArray(value);
			int len = a.length(); 		
			for(int i=0;i<len;i++){		
					JSONObject b = a.getJSONObject(i);
	                String q_id = b.getString("q_id");
	                String read_flag = b.getString("read_flag");
	                String subject = b.getString("subject");
	                String send_time = b.getString("send_time");
	                String from_name = b.getString("from_name");
	                String has_attachment = b.getString("has_attachment");
	                String important_desc = b.getString("important_desc");
	                String from_user_id = b.getString("from_user_id");
	                String detail_url = b.getString("detail_url");
	                String content =b.getString("content");
	                String attachment= b.optString("attachment_id");
	                String whitelist= b.optString("whitelist");
	                
	                //filling the map
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id", q_id);
					map.put("read_flag", read_flag);
					map.put("subject", subject);
					map.put("send_time", send_time);
					map.put("from_name", from_name);
					map.put("has_attachment", has_attachment); 
					map.put("important_desc", important_desc);
					map.put("from_user_id", from_user_id);
					map.put("detail_url", detail_url);
					map.put("attachment_id", attachment);
					map.put("content", content);					
					map.put("isCanReply", whitelist);
					fillMaps.add(map);
				}
			return fillMaps;	
		}
		
		  //访问服务器端最新
	    public void getRefresh(String myurl) throws Exception { 
				// Needs at least one row, because the first row's q_id is the marker sent with the
				// refresh request.
				String mid = (String) mListItems.get(0).get("q_id");
				String value = httprequest.getDataRefresh(myurl, Psession,"email",mid);
				final LinkedList<Map<String, Object>> newItems = new LinkedList<Map<String, Object>>();
				JSONArray a =new JSONArray(value);
				// Saved for showtoast, which reports this count after the refresh.
				newsnum= a.length(); 
				// Walks the array from its last index down to 0 and uses addFirst, so the order is
				// kept: [A,B,C] is visited as C,B,A and ends as A,B,C.
				for(int i=newsnum-1;i+1>0;i--){		
					JSONObject b = a.getJSONObject(i);
					String q_id = b.getString("q_id");
	                String read_flag = b.getString("read_flag");
	                String subject = b.getString("subject");
	                String send_time = b.getString("send_time");
	                String from_name = b.getString("from_name");
	                String has_attachment = b.getString("has_attachment");
	                String important_desc = b.getString("important_desc");
	                String from_user_id = b.getString("from_user_id");
	                String detail_url = b.getString("detail_url");
	                String content =b.getString("content");
	                String attachment= b.optString("attachment_id");
	                String whitelist= b.optString("whitelist");
				
	                //filling the map
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id",q_id);
					map.put("read_flag", read_flag);
					map.put("subject", subject);
					map.put("send_time", send_time);
					map.put("from_name", from_name);
					map.put("has_attachment", has_attachment); 
					map.put("important_desc", important_desc);
					map.put("from_user_id", from_user_id);
					map.put("detail_url", detail_url);
					map.put("content", content);
					map.put("attachment_id", attachment);
					map.put("isCanReply", whitelist);		
					newItems.addFirst(map);
				}
				// The shared list is changed only on the main thread through the handler made in
				// onCreate; GetDataTask's onPostExecute notifies the adapter again.
				handler.post(new Runnable() {
					public void run() {
						mListItems.addAll(0, newItems);
						adapter.notifyDataSetChanged();
					}
				});
	}
	    /**
	     * Does the same work as MoreTask and toJson, but on the caller's thread, with the current
	     * size as the offset. Its rows get no isCanReply key, so itemClickEvent would pass null
	     * for them when the version check applies.
	     */
	    public void getMore(String myurl) throws Exception { 
	    	String len = String.valueOf(mListItems.size());
			String value = httprequest.getDataMore(myurl, Psession,"email",len);
			if(value.equals("\"NOMOREDATA\"")){
			 actualListView.setOnScrollListener(null);
			 moreview.setOnClickListener(null);
			 moretext.setText(R.string.all_been_loaded);
			 moreview.setFadingEdgeLength(0);
		 }
			JSONArray a =new JSONArray(value);
			int len1 = a.length(); 		
			for(int i=0;i<len1;i++){		
					JSONObject b = a.getJSONObject(i);
	                String q_id = b.getString("q_id");
	                String read_flag = b.getString("read_flag");
	                String subject = b.getString("subject");
	                String send_time = b.getString("send_time");
	                String from_name = b.getString("from_name");
	                String has_attachment = b.getString("has_attachment");
	                String important_desc = b.getString("important_desc");
	                String from_user_id = b.getString("from_user_id");
	                String detail_url = b.getString("detail_url");
	                String content =b.getString("content");
	                String attachment= b.optString("attachment_id");
	                
	                //filling the map
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("q_id", q_id);
					map.put("read_flag", read_flag);
					map.put("subject", subject);
					map.put("send_time", send_time);
					map.put("from_name", from_name);
					map.put("has_attachment", has_attachment); 
					map.put("important_desc", important_desc);
					map.put("from_user_id", from_user_id);
					map.put("detail_url", detail_url);
					map.put("content", content);
					map.put("attachment_id", attachment);
					mListItems.add(map);
				}
			adapter.notifyDataSetChanged();	
}
	    
	/**
	 * Copies the whole stream into a byte array in 1024-byte chunks until read returns -1, then
	 * closes both streams.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while( (len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        outStream.close();  
        inStream.close();  
        return outStream.toByteArray();  
      } 
	
	/**
	 * Shows a custom toast across the top, offset 50 dp down; at density 2.0 that is 100 px.
	 * Resetting newsnum makes each toast report only the latest refresh.
	 */
	public void showtoast(){
		View v = getLayoutInflater().inflate(R.layout.toast, null);
		Toast m = new Toast(getApplicationContext());
		m.setView(v);
		TextView toastinfo = (TextView)v.findViewById(R.id.toastinfo);
		if(newsnum==0){
			toastinfo.setText(getString(R.string.no_newemail));
			toastinfo.setTextColor(Color.WHITE);
			m.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (density * 50));
			m.show();
		}else {
			String newCountText = getString(R.string.item_newemail);
			toastinfo.setText(newsnum+newCountText);
			toastinfo.setTextColor(Color.WHITE);
			m.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (density * 50));
			m.show();
		    } 
		newsnum=0;
	}
	
	/**
	 * Exceptions are printed and "OK" is returned anyway, so the refresh indicator always
	 * completes and the toast still shows.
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
		protected void onPostExecute(String result) {//更新数据
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();//完成
			showtoast();//显示已刷新的Toast提示
			super.onPostExecute(result);
		}
	}
	/**
	 * startTime is set after the fetch, so the logged time covers only the span from the fetch's
	 * end to onPostExecute. If the fetch throws, mListItems keeps its previous value, which is
	 * null on the first load of the process.
	 */
	private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {
		long startTime =0 ;
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				mListItems =  getJSONArray(OaUrl+weburl);
				startTime =System.currentTimeMillis();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}
		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {
			anim.stop();
			layout.setVisibility(android.view.View.GONE);
			try{
				if(mListItems == null || mListItems.size() == 0){
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else if(mListItems.size()<7){
					adapter = new MyListAdapter(getApplicationContext());  
					actualListView.setAdapter(adapter);
				}else{
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(getApplicationContext());  
					actualListView.setAdapter(adapter);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(result);
			Log.i("时间",System.currentTimeMillis() - startTime+"");
		}
	}
	/**
	 * 点击事件，点返回到主页面
	 * @param view
	 */
	   public void OnBackToMain(View view) {
			finish();//回到主页面
		}
	   @Override
	   public void onScroll(AbsListView view, int firstVisibleItem,
	   		int visibleItemCount, int totalItemCount) {
	   	//获得最后一个可见的item在整个list中的索引
	   	lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	   } 
	   
	   private boolean isLoadingMore = false;
	   
	   @Override
	   public void onScrollStateChanged(AbsListView view, int scrollState) {
	   	// The footer is a list row that the adapter does not count, so the last visible index
	   	// equals getCount exactly when the footer is the last visible row. With 20 mails, the
	   	// footer sits at index 20. The flag and the idle state make sure one stop starts only one
	   	// load.
	   	if (lastVisibleIndex == adapter.getCount() &&
	   			isLoadingMore == false && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	   		isLoadingMore = true;
	   		// The 500 ms delay lets the footer's spinner show before the request begins.
	   		handler.postDelayed(new Runnable() {//加上延时加载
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
	    * Swaps the footer button for its spinner, fetches the next page on a worker thread, and
	    * lets toJson parse and append it on the main thread.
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
				// The offset is the current row count, so 20 rows ask for mails from "20" onward.
				String len = String.valueOf(mListItems.size());
				String value = httprequest.getDataMore(OaUrl+weburl, Psession,"email",len);
				return value;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The flag is cleared before parsing, so a reply that fails to parse still allows
				// the next scroll to try again.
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
		 * 点击事件，点击新建邮件，跳转至新建邮件页面
		 * @param view
		 */
		   public void OnNewEmail(View view) {
				// Opens the compose screen without asking for a result.
				Intent intent = new Intent();
				intent.setClass(emaillist.this, newemail.class);
				startActivity(intent);
			}
		   @Override
		protected void onResume() {
			super.onResume();
			
		}
	/**
	 * Handles replies to request code 10 from itemClickEvent. Result 5 marks the listed positions
	 * read. Result 4 does that and also removes deletedPosition, which defaults to 0 when the
	 * extra is absent. Both need a non-null data intent. The read marks run before the removal, so
	 * their positions refer to the list before it shrinks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		System.out.println("emailOutbox  onActivityResult ");
		if(requestCode == 10){
			if(resultCode ==5){
				ArrayList<Integer> listPosition = data.getIntegerArrayListExtra("readPositionList");
				System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---"+listPosition);
				for (int i = 0; i < listPosition.size(); i++) {
					markRead(listPosition.get(i));
				}
				adapter.notifyDataSetChanged();
				
			}else if(resultCode == 4){
				ArrayList<Integer> listPosition = data.getIntegerArrayListExtra("readPositionList");
				for (int i = 0; i < listPosition.size(); i++) {
					markRead(listPosition.get(i));
				}
				int deletedPosition = data.getIntExtra("deletedPosition", 0);
				mListItems.remove(deletedPosition);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
