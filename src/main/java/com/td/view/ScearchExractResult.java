/*
 * Shows the sign records for one day, month or year chosen on an earlier screen. onCreate reads
 * the server address and session from the "login" preferences and the date parts, look_type,
 * usertype and optional id from the Intent, then starts Getlist. getData posts form fields with
 * the session as a GOASESSID cookie and returns the raw body; toJson turns a JSON array into
 * OutRecordInfo rows in the shared list and refreshes the adapter. Getlist and GetDataTask replace
 * the rows ("loadList"), MoreTask appends them ("getMore") with the current row count as offset,
 * and tapping a row opens its detail_url in MyWebView.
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
import android.view.LayoutInflater;
import android.view.View;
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
import com.td.lib.PullToRefreshListView;
import com.td.model.OutRecordInfo;
import com.td.ui.adapter.Out_RecordAdapter2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class ScearchExractResult extends BaseActivity {
	private ListView actualListView;
	private ImageView mTopImageView;
	private Handler handler;
	private Button imageButton1;
	/**
	 * Count shown by showtoast, which sets it back to zero after every toast; being static, the
	 * value is shared by all instances.
	 */
	private static int newsnum = 0;
	private RelativeLayout morebutton = null;
	private RelativeLayout loadingLayout = null;
	private Out_RecordAdapter2 adapter;
	private HttpRequest httprequest;
	private TextView textnull;
	private TextView title;
	private PullToRefreshListView mlistview;
	private LinearLayout nodata_layout;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private ImageView loadinggif;
	private View moreview;
	private SharedPreferences Shared;
	private String OaUrl, Psession, Uid;
	private String weburl;
	private String month_str,year_str,day_str,look_type,time_str;
	private String UserType;
	private String id;
	private TextView moretext;
	private int lastVisibleIndex;
	/**
	 * Static and recreated in each onCreate together with the adapter that wraps it; the tasks,
	 * toJson and the click handler all read and write this one list.
	 */
	private static List<OutRecordInfo> list;

	private static String phpsessidName = "GOASESSID";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emaillist);
		
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		
		weburl = getString(R.string.out_sign_list_time);
		
		Intent intent=this.getIntent();
		look_type= intent.getStringExtra("look_type");
		year_str =intent.getStringExtra("year");
		month_str = intent.getStringExtra("month");
		day_str = intent.getStringExtra("day");
		UserType= intent.getStringExtra("usertype");
		imageButton1=(Button) this.findViewById(R.id.imageButton1);
		imageButton1.setVisibility(View.GONE);
		// usertype must be present or equals throws; for any value other than "me" the viewed
		// user's id is read here and then added to every getData request.
		if(!UserType.equals("me")){
			id= intent.getStringExtra("id");
		}
		list = new ArrayList<OutRecordInfo>();
		adapter = new Out_RecordAdapter2(list, getApplicationContext());
		
		title = (TextView) this.findViewById(R.id.textView1);
		title.setText(year_str+"年"+month_str+"月"+day_str+"日");
		// This joined string is the date sent to the server: extras year "Y", month "M", day "D"
		// give "Y-M-D", joined as given with no padding.
		time_str = year_str+"-"+month_str+"-"+day_str;
		
		layout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) this.findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		LayoutInflater layoutInflater = this.getLayoutInflater();
		// The footer is inflated now but attached only after the first load, in
		// Getlist.onPostExecute.
		moreview = layoutInflater.inflate(R.layout.morebar, null);
		
		textnull = (TextView)this.findViewById(R.id.textnull);	
		textnull.setText("暂无数据");
		
		morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);// 列表底部的重新获取
		loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
		moretext = (TextView)moreview.findViewById(R.id.textView1);
	    mlistview = (PullToRefreshListView) this.findViewById(R.id.emaillist);
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		httprequest = new HttpRequest();
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		mlistview.setBackToTopView(mTopImageView);
		actualListView = mlistview.getRefreshableView();
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setAdapter(adapter);
		
		// The running animation is the one set as loadinggif's background, replacing the instance
		// created above; stop before start makes it restart from its first frame.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		
		Getlist getlist = new Getlist();
		getlist.execute();
		

		// Kept for showtoast, which turns its 50 dp top offset into pixels, e.g. density 2.0 gives
		// 100 px.
		density = getResources().getDisplayMetrics().density;
		actualListView.setOnItemClickListener(new ClickEvent());
		actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	/**
	 * the Getlist class 获取数据
	 */
	private class Getlist extends AsyncTask<Void, Void, String> {
		
		/**
		 * Fetches the first page for the exact day in time_str off the UI thread; an exception
		 * here is logged and the result is null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				return getData(OaUrl+weburl,"loadList",look_type,time_str,"");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			
			try {
				toJson(result,"loadList");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				// Zero rows swap the list for the no-data panel and hide the back-to-top button;
				// only the branch below attaches the footer whose click starts MoreTask.
				if (list.size() == 0) {
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} 
				else if(list.size() >= 7){//当所加的数据小于7的时候不显示底部更多按钮
					actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					moreview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new MoreTask().execute();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
			}
 }
	
	/**
	 * Builds a form POST with A=action, time and type, adds CURRITERMS only for "getMore" and id
	 * only when viewing another user, and returns the body; a non-200 status or any exception
	 * returns the empty string.
	 */
	private String getData(String url, String action,String lookType, String time,String CURRITERMS) {
		String jsonlist = "";
		HttpPost httpRequest = new HttpPost(url);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		httpRequest.addHeader("Cookie", phpsessidName + "=" + Psession);
		param.add(new BasicNameValuePair("A", action));
		param.add(new BasicNameValuePair("time", time));
		param.add(new BasicNameValuePair("type", lookType));
		if(action.equals("getMore")){
			param.add(new BasicNameValuePair("CURRITERMS", CURRITERMS));
		}
		if(!UserType.equals("me")){
			param.add(new BasicNameValuePair("id", id));
		}
		
	
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			StringBuilder builder = new StringBuilder();
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpResponse.getEntity();
				// readLine drops line breaks, so the lines are joined without separators, which
				// does not affect JSON parsing; the reader uses the platform default charset.
				BufferedReader reader=new BufferedReader(new InputStreamReader(entity.getContent()));
				String line = reader.readLine();  
				while (line != null) {    
				    builder.append(line);  
				    line = reader.readLine();  
				}
				jsonlist = builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonlist;
	}
	
	/**
	 * "loadList" clears first so a reload replaces the rows, while "getMore" appends. Every listed
	 * key is required: getString throws on a missing one, which stops the loop with earlier rows
	 * already added and skips the notify call. It runs from onPostExecute, on the UI thread,
	 * because it changes the adapter's data.
	 */
	private void toJson(String json,String action) throws JSONException {
		if (action.equals("loadList")) {
			list.clear();
		}
		
		JSONArray jsonarray = new JSONArray(json);

		for (int i = 0; i < jsonarray.length(); i++) {
			OutRecordInfo info = new OutRecordInfo();
			JSONObject json_one = jsonarray.getJSONObject(i);
			info.setId(json_one.getString("id"));
			info.setArrive_address(json_one.getString("arrive_address"));
			info.setArrive_latitude(json_one.getString("arrive_latitude"));
			info.setArrive_longitude(json_one.getString("arrive_longitude"));
			info.setArrive_time(json_one.getString("arrive_time"));
			info.setCreate_time(json_one.getString("create_time"));
			info.setDetail_url(json_one.getString("detail_url"));
			info.setLeave_address(json_one.getString("leave_address"));
			info.setLeave_latitude(json_one.getString("leave_latitude"));
			info.setLeave_longitude(json_one.getString("leave_longitude"));
			info.setLeave_time(json_one.getString("leave_time"));
			info.setTitle(json_one.getString("title"));
			
			list.add(info);
		}

		adapter.notifyDataSetChanged();
	}

	public void listViewRefresh() {
		new GetDataTask().execute();
	}
	
	/**
	 * Asks httprequest for more rows with the list size as offset; the quoted NOMOREDATA reply
	 * removes the scroll and footer listeners and shows the all-loaded text.
	 */
	public void getMore(String url) throws Exception {
		String result = httprequest.getDataMore(url, Psession, "email", String.valueOf(list.size()));
		if (result.equals("\"NOMOREDATA\"")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
		int length = new JSONArray(result).length();
		for (int i = 0; i < length; i++) {
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds the time value from look_type: "month" sends "Y-M" from year "Y" and month "M",
	 * "year" sends the year alone.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				String time =null;
				if(look_type.equals("month")){
					time = year_str+ "-"+month_str;
					return getData(OaUrl + weburl,
							"loadList", look_type,time,"");
				}
				else if(look_type.equals("year")){
					time =year_str;
					return getData(OaUrl + weburl,
							"loadList", look_type,time,"");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any other look_type reloads the day string, as the first load does.
			return getData(OaUrl + weburl,
					"loadList", look_type, time_str, "");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				toJson(result,"loadList");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
			// Called after the try, so the pull-to-refresh header is reset even when parsing
			// failed.
			mlistview.onRefreshComplete();
			super.onPostExecute(result);
		}

	}
	
	public void itemClickEvent(View arg1, int pos) {
	}

	/**
	 * Opens the tapped row's detail_url in MyWebView, using the reported position as an index into
	 * list unchanged.
	 */
	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowId) {
			
			Intent intent = new Intent(ScearchExractResult.this,MyWebView.class);
			intent.putExtra("detail_url", list.get(position).getDetail_url());
			startActivity(intent);
		}

	}
	
	
	/**
	 * Swaps the footer button for its spinner while fetching and requests rows after the current
	 * count, e.g. 10 loaded rows send CURRITERMS "10". It then appends them and restores the
	 * button.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);

		}

		@Override
		protected String doInBackground(Void... params) {
			return getData(OaUrl+weburl,"getMore",look_type,time_str,String.valueOf(list.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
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

	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
	 * exception from read propagates before either close runs.
	 */
	public static byte[] readStream(InputStream in) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		in.close();
		return outStream.toByteArray();
	}
	
	public final class ViewHolder {
		public TextView q_idText;
		public TextView send_timeText;
		public TextView importantText;
		public TextView subjectText;
		public TextView from_nameText;
		public ImageView attachView;
		public TextView subject_colorText;
		public TextView click_count;
	}

	private float density;
	
	/**
	 * Shows a custom toast stretched across the top, 50 * density pixels down: the no_check text
	 * when newsnum is 0, otherwise the count followed by the item_newemail text.
	 */
	public void showtoast() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(layout);

		TextView toastinfo = (TextView) layout.findViewById(R.id.toastinfo);

		if (newsnum == 0) {
			toastinfo.setText(this.getString(R.string.no_check));
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
					(int) (50 * density));
			toast.show();
		} else {
			String str = this.getString(R.string.item_newemail);
			toastinfo.setText(String.valueOf(newsnum) + str);
			toastinfo.setTextColor(Color.WHITE);
			toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0,
					(int) (50 * density));
			toast.show();
		}
		newsnum = 0;
	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	protected void onResume() {
		super.onResume();
	}
	

	
}
