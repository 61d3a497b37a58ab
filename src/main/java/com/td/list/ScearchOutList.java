/*
 * Shows one user's outing records for a chosen year or month in a pull-to-refresh list, loaded
 * page by page from a form-encoded POST endpoint. onCreate reads the session and server address
 * from the "login" preferences and the query from the Intent, then starts Getlist for the first
 * page. GetDataTask (pull-down) and MoreTask (footer button or scrolling to the end) call getData
 * on a background thread and pass the reply to toJson on the UI thread. toJson fills the shared
 * static list that the adapter displays. The isLoadingMore flag and the scroll listener, which
 * toJson detaches once the server reports no more data, keep more than one page load from being
 * queued.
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
import android.view.LayoutInflater;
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
import com.td.model.OutRecordInfo;
import com.td.ui.adapter.Out_RecordAdapter2;
import com.td.view.MyWebView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤外出查询（我的外出记录）该类用于查询展示
 */
public class ScearchOutList extends BaseActivity implements AbsListView.OnScrollListener {
	/**
	 * Set true when a MoreTask is queued, by the scroll listener or the footer button, and cleared
	 * only in MoreTask.onPostExecute, so scrolling cannot queue a second page load while one is
	 * pending.
	 */
	private boolean isLoadingMore = false;
	private SharedPreferences Shared;
	private String Psession;
	private String Uid;
	private String id;
	private String userType;
	private String OaUrl;
	private ListView actualListView;
	private ImageView mTopImageView;
	private PullToRefreshListView mlistview;
	/**
	 * Backing list handed to the adapter; toJson clears and refills it, and its size is sent as
	 * the CURRITERMS offset for the next page.
	 */
	private static List<OutRecordInfo> list;
	/**
	 * Count shown by showtoast, which resets it to 0 after each toast.
	 */
	private static int newsnum;
	private float density;
	private Out_RecordAdapter2 adapter;
	private RelativeLayout morebutton;
	private TextView moretext;
	private View moreview;
	private TextView textnull;
	private String weburl;
	private Handler handler;
	private String year_str;
	private String month_str;
	private TextView title;
	private String look_type;
	private Button imageButton1;
	private String day_str;
	private String time_str;
	private HttpRequest httprequest;
	/**
	 * Position of the last visible row, written by onScroll and compared against the adapter count
	 * in onScrollStateChanged.
	 */
	private int lastVisibleIndex ;
	// 标示客户端的PHPSESSION
	private static String phpsessidName = "GOASESSID";
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private RelativeLayout loadingLayout;
	private LinearLayout nodata_layout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaillist);
		Shared = getSharedPreferences("login",MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession  = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		weburl = getString(R.string.out_sign_list_time);
		//获取上一个界面传来的信息，用于查询的条件拼接
		Intent intent = getIntent();
		look_type = intent.getStringExtra("look_type");
		year_str = intent.getStringExtra("year");
		month_str = intent.getStringExtra("month");
		userType = intent.getStringExtra("usertype");
		
		imageButton1 = (Button) findViewById(R.id.imageButton1);
		imageButton1.setVisibility(View.GONE);
		// The "usertype" and "look_type" extras must be present, since equals is called on them
		// directly; only "other" reads an "id" extra, which getData then sends.
		if(userType.equals("other")){
			id = intent.getStringExtra("id");
		}
		
		list = new ArrayList<OutRecordInfo>();
		adapter = new Out_RecordAdapter2(list, getApplicationContext());
		title = (TextView) findViewById(R.id.textView1);
		// time_str becomes the "time" form field: "Y" for a year query, or "Y-M" for a month query
		// built from the year and month extras; any other look_type leaves it null.
		if(look_type.equals("year")){
			title.setText(year_str+"年");
			time_str = year_str;
		}else if(look_type.equals("month")){
			title.setText(year_str+"年"+month_str+"月");
			time_str = year_str+"-"+month_str;
		}
		
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		// The "load more" footer is inflated here but attached only by Getlist, and only when the
		// first page has at least 7 records.
		moreview = this.getLayoutInflater().inflate(R.layout.morebar, null);
		textnull = (TextView) findViewById(R.id.textnull);
		textnull.setText("暂无数据");
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);
		mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		httprequest = new HttpRequest();
		anim =  new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);  
		actualListView = mlistview.getRefreshableView();
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setAdapter(adapter);
		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {		
				@Override
				public void onRefresh() {
					// Reloads the first page; the toast is shown at once, before the task
					// finishes.
					new GetDataTask().execute();
					showtoast();
				}
			});
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLoadingMore = true;
				new MoreTask().execute();
			}
		});
		// Replaces the placeholder drawable with the loading image's own animation; stopping
		// before starting restarts it from the first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		//加载列表方法
		new Getlist().execute();
		DisplayMetrics dm = new DisplayMetrics();
		//用来调节Toast的y方向
		density  = this.getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		//滚动到底部时自动加载更多
		actualListView.setOnScrollListener(this);
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	/**
	 * 发送查询请求后，将响应返回的JSON 进行解析，用于数据加载到List中
	 * @throws JSONException
	 */
	private void toJson(String response,String loadType) throws JSONException {
		JSONObject object;
		// A first-page load replaces the list; a getMore reply is appended after the existing
		// records.
		if(loadType.equals("loadList")){
			list.clear();
		}
		// The server marks its end with a JSON string literal, quotes included, not an array; on a
		// getMore reply this detaches auto-loading and relabels the footer.
		if(response.equals("\"NOMOREDATA\"")&& !loadType.equals("loadList")){
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		if (response.equals("\"NOMOREDATA\"") || response.equals("\"NODATA\"")) {
			adapter.notifyDataSetChanged();
		}else{
			// Any other reply must be a JSON array, so an empty reply from a failed getData throws
			// JSONException here, which the calling task logs.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				OutRecordInfo myOut_RecordInfo = new OutRecordInfo();
				object = array.getJSONObject(i);
				// getString throws if any of these twelve keys is missing, which stops the loop
				// and leaves only the records added so far.
				myOut_RecordInfo.setId(object.getString("id"));
				myOut_RecordInfo.setArrive_address(object.getString("arrive_address"));
				myOut_RecordInfo.setArrive_latitude(object.getString("arrive_latitude"));
				myOut_RecordInfo.setArrive_longitude(object.getString("arrive_longitude"));
				myOut_RecordInfo.setArrive_time(object.getString("arrive_time"));
				myOut_RecordInfo.setCreate_time(object.getString("create_time"));
				myOut_RecordInfo.setDetail_url(object.getString("detail_url"));
				myOut_RecordInfo.setLeave_address(object.getString("leave_address"));
				myOut_RecordInfo.setLeave_latitude(object.getString("leave_latitude"));
				myOut_RecordInfo.setLeave_longitude(object.getString("leave_longitude"));
				myOut_RecordInfo.setLeave_time(object.getString("leave_time"));
				myOut_RecordInfo.setTitle(object.getString("title"));
				list.add(myOut_RecordInfo);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 该类用于重新加载列表，与数据的处理
	 */
	public void listViewRefresh(){
		new GetDataTask().execute();
	}
	/**
	 *向服务器提交请求，返回数据，并显示
	 * */
	private String getData(String url, String action, String typept, String timept,String CURRITERMS) {
		// Stays empty on a non-200 status or any exception, so callers get "" rather than an
		// error.
		String res = "";
		HttpPost request = new HttpPost(url);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The session id is sent as a cookie named by phpsessidName, so the server answers for the
		// logged-in user.
		request.addHeader("Cookie",phpsessidName+"="+Psession);
		list.add(new BasicNameValuePair("A", action));
		list.add(new BasicNameValuePair("time", timept));
		list.add(new BasicNameValuePair("type", typept));
		// CURRITERMS, the number of records already shown, is sent only with getMore, so the
		// server knows where the next page starts.
		if(action.equals("getMore")){
			list.add(new BasicNameValuePair("CURRITERMS", CURRITERMS));
		}
		if(userType.equals("other")){
			list.add(new BasicNameValuePair("id", id));
		}
		try {
			request.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(request);
			StringBuilder builder = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String line = reader.readLine();
				// Lines are joined without separators; this is harmless for JSON but drops any
				// newlines in the body.
				while (line != null) {
					builder.append(line);
					line = reader.readLine();
				}
				res = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * 下面代码用来将返回拿到的流读取为Byte数组
	 * @throws Exception
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// Copies in 1024-byte chunks until read returns -1, then closes both streams.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 该类用于刷新ListView该类实现了ListView 的下拉刷新，重新请求第一页数据
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
		    String loadAction = weburl;
			try {
				// Rebuilds the time value from look_type; if look_type is neither value, no
				// request is made and "OK" reaches toJson instead.
				if(look_type.equals("month")){
					return getData(OaUrl+loadAction, "loadList", look_type, year_str+"-"+month_str,"");
				}else if(look_type.equals("year")){
					return getData(OaUrl+loadAction, "loadList", look_type, year_str,"");	
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				toJson(result,"loadList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			mlistview.onRefreshComplete();
			// Reattaches the scroll listener in case a NOMOREDATA reply had removed it, so
			// auto-loading works again after a refresh.
			actualListView.setOnScrollListener(ScearchOutList.this);
			super.onPostExecute(result);
		}
	}
	/*
	 * 显示列表项
	 */
	public final class ViewHolder {
		public TextView subjectText;
		public TextView send_timeText;
		public TextView from_nameText;
		public TextView importantText;
		public TextView q_idText;
		public TextView subject_colorText;
		public TextView click_count;
		public  ImageView attachView;
	}
	/**
	 * 该类用于加载ListView的数据，之后将其存到列表中，并显示
	 *
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			anim.start();
		}
		@Override
		protected String doInBackground(Void... params) {
			try {
				return getData(OaUrl+weburl, "loadList", look_type, time_str, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			anim.stop();
			// Hides the loading layout whatever the result, even when parsing fails.
			layout.setVisibility(View.GONE);
			try {
				toJson(result,"loadList");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			try {
				// With no records the list is replaced by the empty-data layout; with 1 to 6
				// records no footer is added, so the only way to load more is scrolling.
				if(list.size() == 0){
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				}else if(list.size() >= 7){
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * 该类用于点击ListView打开详情界面，实现了AdatperView中的点击事件接口，将详情地址传给详情界面。
	 *
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
				// Clicks at or beyond the record count, such as on the footer row, have no record
				// to open and are ignored.
				if (position >= list.size()) {
					return;
				}
				Intent intent = new Intent(ScearchOutList.this, MyWebView.class);
				OutRecordInfo attInfo = list.get(position);
				intent.putExtra("detail_url", attInfo.getDetail_url());
				startActivity(intent);
		}
	}

	/**
	 * Fetches the next page, offset by the current record count: with 10 records loaded it sends
	 * CURRITERMS "10" and appends the reply.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swaps the footer button for the loading row while the request runs; onPostExecute
			// swaps them back.
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);

		}

		protected String doInBackground(Void... params) {
			return  getData(OaUrl+weburl, "getMore", look_type, time_str, String.valueOf(list.size()));
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared before parsing, so a failed page does not block later scroll-triggered
			// loads.
			isLoadingMore = false;
			try {
				toJson(result,"getMore");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			morebutton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
	public void showtoast() {
		LayoutInflater inflater = getLayoutInflater();
		View viewLayout =  inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(viewLayout);
		TextView textView = (TextView) viewLayout.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			textView.setText(getString(R.string.no_check));
			textView.setTextColor(Color.WHITE);
			// The y offset scales with screen density: at density 2.0 the toast sits 100 px below
			// the top.
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		} else {
			String str = getString(R.string.item_newemail);
			textView.setText(String.valueOf(newsnum) + str);
			textView.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
			toast.show();
		}
		newsnum = 0;
	}
	public void OnBackToMain(View view){
        finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		// For example, if the first visible item is 3 and 8 items are visible, the last visible
		// index is 10.
		lastVisibleIndex = firstVisiableItem+visibleItemCount-1;// 记录最后一个可见条目的位置
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Triggers only when the last visible index equals the adapter's item count (for example
		// index 10 with 10 records), the list has stopped scrolling, and no load is pending.
		if (lastVisibleIndex == adapter.getCount() && isLoadingMore == false && scrollState == SCROLL_STATE_IDLE) {
			isLoadingMore = true;
			handler.postDelayed(new Runnable() {// 加延时的原因是让加载更多的条目显示一会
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
	@Override
	protected void onResume() {
		super.onResume();
	};

}
