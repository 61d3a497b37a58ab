/*
 * Shows a pageable list of people fetched from the OA server and opens a record screen for the
 * tapped person. onCreate reads the server base URL and session token from the "login"
 * preferences, wires the pull-to-refresh list and its footer, and starts Getlist. Every fetch goes
 * through getData on a background thread, then toJson on the UI thread either replaces the rows
 * (loadList) or appends to them (getMore). The list is shared with the adapter, so each change to
 * it is followed by notifyDataSetChanged. Further pages come from the footer button or from
 * scrolling to the end, gated by isLoadingMore.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.model.PersonInfo;
import com.td.ui.adapter.PersonAdapter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Out_Supervisor_List extends BaseActivity implements AbsListView.OnScrollListener{
	/**
	 * Static, so it outlives the activity instance; onCreate replaces it with a fresh list and
	 * hands that same object to the adapter, so rows are changed in place rather than reassigned.
	 */
	private static List<PersonInfo> list;
	private Button imageButton1;
	private TextView title;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private ImageView mTopImageView;
	private float density;
	/**
	 * Cookie name sent with the session token in every getData request.
	 */
	private static String phpsessidName = "GOASESSID";

	private View moreview;
	private Handler handler;
	/**
	 * Starts true so scrolling cannot trigger a page load until the first MoreTask finishes and
	 * clears it; set true again before each load so loads do not overlap.
	 */
	private boolean isLoadingMore = true;
	private PersonAdapter adapter;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	/**
	 * Position of the last row on screen, written by onScroll and read by onScrollStateChanged.
	 */
	private int lastVisibleIndex;
	/**
	 * Count shown by showtoast, reset to zero after each toast.
	 */
	private static int newsnum;
	private TextView textnull;
	private HttpRequest httprequest;
	private LinearLayout layout;
	private LinearLayout nodata_layout;
	private AnimationDrawable anim;
	private ImageView loadinggif;
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	private String Uid;
	private String weburl;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaillist);
		
		// Base URL, session token and user id saved at login; empty strings when absent.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID",	"");		
		weburl=this.getString(R.string.out_supervisor_list);
		
		imageButton1=(Button) findViewById(R.id.imageButton1);
		imageButton1.setVisibility(View.GONE);
		
		list=new ArrayList<PersonInfo>();
		adapter=new PersonAdapter(list,this);
		
		title=(TextView) findViewById(R.id.textView1);
		title.setText(getResources().getString(R.string.out_supervise));
		
		layout=(LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif=(ImageView) findViewById(R.id.imageView2);
		nodata_layout=(LinearLayout) findViewById(R.id.nodata_layout);
		
		// Footer with a load-more button and a spinner; Getlist attaches it only when the first
		// page is large enough.
		moreview=getLayoutInflater().inflate(R.layout.morebar, null);
		textnull=(TextView) findViewById(R.id.textnull);
		textnull.setText("暂无数据");
		morebutton=(RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout=(RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView) moreview.findViewById(R.id.textView1);
		mlistview=(PullToRefreshListView) findViewById(R.id.emaillist);	
		
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		
		httprequest=new HttpRequest();
		anim=new AnimationDrawable();

		loadinggif.setVisibility(loadinggif.VISIBLE);
		handler=new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView=mlistview.getRefreshableView();
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setAdapter(adapter);
		
		// Pull-to-refresh reloads the first page and shows the toast at once, before the task
		// returns.
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() {
						new GetDataTask().execute();
						showtoast();
			}
		});
		
		morebutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				isLoadingMore=true;
				new MoreTask().execute();
			}
		});
		
		// Stopping before starting makes start take effect even if the animation was already
		// running.
		anim=(AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();		
		
		new Getlist().execute();
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());	
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	/* 解析列表数据 */
	private void toJson(String data, String arg) throws JSONException {
		// loadList clears first, so a refresh never duplicates rows; getMore appends to what is
		// there.
		if(arg.equals("loadList")){
			list.clear();
		}
		// The server answers with a quoted JSON string instead of an array when there are no rows.
		// Only NOMOREDATA while paging locks the footer: the scroll listener is removed and the
		// text changes, so no further page is requested by scrolling.
		if (data.equals("\"NOMOREDATA\"")||data.equals("\"NODATA\"")) {
			if(data.equals("\"NOMOREDATA\"")&&!arg.equals("loadList")){
				actualListView.setOnScrollListener(null);
				moreview.setOnClickListener(null);
				moretext.setText(R.string.all_been_loaded);
				moreview.setFadingEdgeLength(0);
			}
			adapter.notifyDataSetChanged();
		}else{
			// Each element must carry id, name and priv_name; a missing key throws JSONException,
			// leaving the rows parsed before it in the list.
			JSONArray array=new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				PersonInfo info = new PersonInfo();
				JSONObject json = array.getJSONObject(i);
				info.setId(json.getString("id"));
				info.setName(json.getString("name"));
				info.setPriv_name(json.getString("priv_name"));
				list.add(info);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void listViewRefresh(){
		new GetDataTask().execute();
	}
	
	public void itemClickEvent(View v, int arg1){
	}
	
	/**
	 * Pull-to-refresh task: reloads the first page, then onRefreshComplete hides the refresh
	 * header.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String>{
		protected String doInBackground(Void... params){
			try {
				return getData(  
						OaUrl + weburl, "loadList", "");
			} catch (Exception e) {
				e.printStackTrace();
			}  
			return "OK";
		}
		protected void onPostExecute(String str){
			try {
				toJson(str, "loadList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			super.onPostExecute(str);
		}
	}
	/**
	 * Posts a form with A=action, plus CURRITERMS for getMore, and the session cookie. The body is
	 * read line by line and joined without separators; a non-200 status or an exception yields an
	 * empty string. Example: with 10 rows loaded, the next page is requested as A=getMore,
	 * CURRITERMS=10.
	 */
	private String getData(String url, String action, String cIt){
		String rs = "";
		HttpPost post = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		post.addHeader("Cookie", phpsessidName+"="+Psession);
		params.add(new BasicNameValuePair("A", action));
		if(action.equals("getMore")){
			params.add(new BasicNameValuePair("CURRITERMS", cIt));
		}
		try{
			post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse re = new DefaultHttpClient().execute(post);
			InputStream in;
			StringBuilder sb = new StringBuilder();
			if(re.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				in = re.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String s = reader.readLine();
				while(s != null){
					sb.append(s);
					s = reader.readLine();
				}
				rs = sb.toString();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return rs;
	}
	public void getMore(String url) throws Exception {
		// The current row count serves as the paging offset; NOMOREDATA locks the footer the same
		// way toJson does.
		String result=httprequest.getDataMore(url, Psession, "email", String.valueOf(list.size()));
		if(result.equals("\"NOMOREDATA\"")){
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		JSONArray array=new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
		}
		adapter.notifyDataSetChanged();
	}
	/**
	 * onPreExecute swaps the button for the spinner; onPostExecute clears isLoadingMore, appends
	 * the page and swaps back. The offset is list.size() as read on the background thread.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(loadingLayout.VISIBLE);
			morebutton.setVisibility(morebutton.GONE);
			
		}

		@Override
		protected String doInBackground(Void... params) {
			return getData(OaUrl + weburl, "getMore", String.valueOf(list.size()));
		}

		protected void onPostExecute(String str) {
			super.onPostExecute(str);
			isLoadingMore = false;
			try {
				toJson(str, "getMore");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(morebutton.VISIBLE);
			loadingLayout.setVisibility(loadingLayout.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the record screen with the id and name of the row at the tapped position.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(Out_Supervisor_List.this, OutSupervisor_Record.class);
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("name", list.get(position).getName());
				startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = 0;  
        while( (len=inputStream.read(buffer)) != -1){  
            bout.write(buffer, 0, len);  
        }  
        bout.close();  
        inputStream.close();  
        return bout.toByteArray();  
	}
	/**
	 * Initial load: stops the spinner, hides the loading layout, parses, then picks the view. No
	 * rows hides the list and back-to-top button and shows the no-data layout; 7 or more rows
	 * attach the footer with its divider off; 1 to 6 rows get no footer, so no paging. Example: 5
	 * rows show without a footer.
	 */
	private class Getlist extends AsyncTask<Void, Void, String>{
		protected String doInBackground(Void... params){
			try {
				return getData(OaUrl + weburl, "loadList", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		} 
		protected void onPostExecute(String str){
			anim.stop();
			layout.setVisibility(layout.GONE);
			try {
				toJson(str, "loadList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try{
			if(list.size()==0){
				actualListView.setVisibility(actualListView.GONE);
				nodata_layout.setVisibility(nodata_layout.VISIBLE);
				mTopImageView.setVisibility(mTopImageView.GONE);
			}else if(list.size()>= 7){
				actualListView.addFooterView(moreview);
				actualListView.setFooterDividersEnabled(false);
			 }}catch(Exception e){
				e.printStackTrace();
			}
			super.onPostExecute(str);
		}
	}
	/**
	 * Uses a custom layout placed at the top across the full width, 50 density-independent pixels
	 * down; at density 2 that is 100 pixels. Zero shows the no_check text, otherwise the count
	 * leads the message.
	 */
	public void showtoast() {
		View toastRoot = this.getLayoutInflater().inflate(R.layout.toast, null);
		Toast toast = new Toast(this.getApplicationContext());
		toast.setView(toastRoot);
		TextView tv = (TextView) toastRoot.findViewById(R.id.toastinfo);
		
		if(newsnum==0){
			tv.setText(this.getString(R.string.no_check));
			tv.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}else {
			tv.setText(String.valueOf(newsnum) + "没有新的数据");
			tv.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		newsnum=0;		
	}
	public void OnBackToMain(View v){
		this.finish();
	}
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 and 6 visible gives index 10.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the last visible position equal to the number of data
		// rows, as when 10 rows are loaded and position 10 (just past them) is on screen, and no
		// load is running.
		if(lastVisibleIndex==adapter.getCount()&&!isLoadingMore&&(scrollState==SCROLL_STATE_IDLE)){
			isLoadingMore=true;
			// The 500 ms delay runs MoreTask on the UI thread, as AsyncTask.execute requires.
			handler.postDelayed(runnable,500);
		}
	}
	Runnable runnable=new Runnable(){
		@Override
		public void run() {
			try {
				new MoreTask().execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	///********以下处理从详情页传过来的更新标识已读/更新标识已删除*******/////
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		System.out.println("emailOutbox  onActivityResult ");
			// Only request code 10 is handled. For results 5 and 4, each returned position beyond
			// the last loaded row triggers a page load; result 4 also removes the row at
			// deletedPosition, 0 if absent.
			if (requestCode == 10) { 
				if(resultCode == 5){
				
					ArrayList<Integer> readPositionList=data.getIntegerArrayListExtra("readPositionList");
					System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---"+readPositionList);
					for(int i=0;i<readPositionList.size();i++){
						if(readPositionList.get(i)>list.size()-1){
							try {
								new MoreTask().execute();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				else if(resultCode == 4){
					System.out.println("resultCode==emailview.DELETE_RESULT_CODE");
					ArrayList<Integer> readPositionList=data.getIntegerArrayListExtra("readPositionList");
					System.out.println("resultCode==emailview.ISREAD_RESULT_CODE---"+readPositionList);
					for(int i=0;i<readPositionList.size();i++){
						if(readPositionList.get(i)>list.size()-1){
							try {
								getMore(OaUrl + weburl);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}						
					int deletedPosition=data.getIntExtra("deletedPosition",0);
					list.remove(deletedPosition);
										
				}
				// Runs for every result under request code 10, replacing the list with a fresh
				// first page.
				listViewRefresh(); //有时候要加载新的数据
			}
	}
}
