package com.td.list;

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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.utils.MyHttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smslist extends BaseActivity {
	private LinearLayout nodata_layout;
	private SharedPreferences Shared;
	private String weburl, readurl, OaUrl, Psession, phpsessidName, sms_id;
	private HttpRequest httprequest;
	private PullToRefreshListView mlistview;
	private ListView actualListView;
	private MyListAdapter adapter;
	private LinkedList<Map<String, Object>> mListItems;
	private LinearLayout layout;
	private Handler handler;
	private AnimationDrawable anim;
	private ImageView mTopImageView;
	private ImageView loadinggif;
	private View moreview;
	private RelativeLayout morebutton;
	private RelativeLayout loadingLayout;
	private TextView moretext;
	private static final int EXIT_DIALOG = 1;// 离开提示
	private static int newsnum;
	private float density;

	private HttpUtils httpUtils;
	private Boolean isFirstLoad = false;
	private String CheckNewUrl;
	private String Uid;
	private String last_update;
	
	private String tag = smslist.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smslist);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.sms_url);
		readurl = getString(R.string.sms_read_url);

		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");

		phpsessidName = getString(R.string.sessid_name);
		httprequest = new HttpRequest();

		layout = (LinearLayout) findViewById(R.id.linearLayout1);

		loadinggif = (ImageView) findViewById(R.id.imageView2);
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		handler = new Handler();
		
		httpUtils = MyHttpUtils.getHttpUtilsInstance();
		
		CheckNewUrl = OaUrl + "/mobile/default/count";
     	last_update = Shared.getString("last_update", "INIT");

		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		mlistview = (PullToRefreshListView) findViewById(R.id.smslistview);

		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
		mlistview.setBackToTopView(mTopImageView);

		actualListView = mlistview.getRefreshableView();
		moreview = getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout2);
		loadingLayout = (RelativeLayout) moreview
				.findViewById(R.id.relativeLayout1);
		moretext = (TextView) moreview.findViewById(R.id.textView1);

		morebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingLayout.setVisibility(View.VISIBLE);
				morebutton.setVisibility(View.GONE);
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									getMore(OaUrl + weburl);
								} catch (Exception e) {
									e.printStackTrace();
								}
								handler.post(new Runnable() {

									@Override
									public void run() {
										morebutton.setVisibility(View.VISIBLE);
										loadingLayout.setVisibility(View.GONE);
										adapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
					}

				}, 2000);
			}

		});

		anim = (AnimationDrawable) (loadinggif.getBackground());
		anim.stop();
		anim.start();
		DisplayMetrics dm = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		adapter = new MyListAdapter(this);
		mListItems = new LinkedList<Map<String, Object>>();

		actualListView.setOnItemClickListener(new ClickEvent());

		mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});

	}

	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		outSteam.close();
		inStream.close();
		return outSteam.toByteArray();

	}

	/**
	 * 解析json
	 * 
	 * @param myurl
	 *            服务器的路径
	 * 
	 * @return 数据库获取到的所有数据
	 * @throws Exception
	 */
	public LinkedList<Map<String, Object>> getJSONArray(String myurl)
			throws Exception {
		String tag = " ";
		LinkedList<Map<String, Object>> more = new LinkedList<Map<String, Object>>();
		String jsonstr = httprequest.getDataList(myurl, Psession, tag,Uid);
		if (jsonstr.equals("\"NODATA\"")) {
			return more;
		} else if (jsonstr.equals("IsLost")) {
			Intent forward = new Intent();
			forward.putExtra("RELOGIN", "isLost");
			forward.setClass(this, login.class);
			startActivity(forward);
			finish();
		}
		JSONArray jsonArray = new JSONArray(jsonstr);
		int howmuch = jsonArray.length();
		for (int i = 0; i < howmuch; i++) {
			JSONObject jsonobject = jsonArray.getJSONObject(i);
			String id = jsonobject.getString("id");
			String url = jsonobject.getString("detail_url");
			String time = jsonobject.getString("send_time");
			String from_user = jsonobject.getString("from_user");
			String subject = jsonobject.getString("subject");
			String sms_type = jsonobject.getString("sms_type");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("detail_url", url);
			map.put("time", time);
			map.put("from_user", from_user);
			map.put("subject", subject);
			map.put("sms_type", sms_type);

			more.add(map);

		}

		return more;

	}

	/**
	 * 下拉刷新获取最新的数据
	 * 
	 * @param myurl
	 *            服务器的路径
	 */
	public void getRefresh(String myurl) throws Exception {
		String tag = " ";
		String id = (String) mListItems.get(0).get("id");
		String jsonstr = httprequest.getDataRefresh(myurl, Psession, tag, id);

		JSONArray jsonArray = new JSONArray(jsonstr);
		newsnum = jsonArray.length();
		for (int i = newsnum - 1; jsonArray != null
				&& 0 + (newsnum - 1 - i) < newsnum; i--) {

			JSONObject jsonobject = jsonArray.getJSONObject(i);
			String idd = jsonobject.getString("id");
			String url = jsonobject.getString("detail_url");
			String time = jsonobject.getString("send_time");
			String from_user = jsonobject.getString("from_user");
			String subject = jsonobject.getString("subject");
			String sms_type = jsonobject.getString("sms_type");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", idd);
			map.put("detail_url", url);
			map.put("time", time);
			map.put("from_user", from_user);
			map.put("subject", subject);
			map.put("sms_type", sms_type);

			final Map<String, Object> item = map;
			handler.post(new Runnable() {

				@Override
				public void run() {
					mListItems.addFirst(item);
				}
			});

		}

	}

	/**
	 * 加载更多时，从服务器获取数据
	 * 
	 * @param myurl
	 *            服务器路径
	 */
	public void getMore(String myurl) throws Exception {

		String tag = " ";
		String nownum = String.valueOf(mListItems.size());

		String jsonstr = httprequest.getDataMore(myurl, Psession, tag, nownum);

		if (jsonstr.equals("\"NOMOREDATA\"")) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					actualListView.setOnScrollListener(null);
					moreview.setOnClickListener(null);
					moretext.setText(R.string.all_been_loaded);// 没有更多数据时，更换提示文字
					moreview.setFadingEdgeLength(0);
				}
			});
			return;
		}

		final LinkedList<Map<String, Object>> older = new LinkedList<Map<String, Object>>();
		JSONArray jsonArray = new JSONArray(jsonstr);
		int howmuch = jsonArray.length();
		for (int i = 0; i < howmuch; i++) {
			JSONObject jsonobject = jsonArray.getJSONObject(i);
			String id = jsonobject.getString("id");
			String url = jsonobject.getString("detail_url");
			String time = jsonobject.getString("send_time");
			String from_user = jsonobject.getString("from_user");
			String subject = jsonobject.getString("subject");
			String sms_type = jsonobject.getString("sms_type");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			map.put("detail_url", url);
			map.put("time", time);
			map.put("from_user", from_user);
			map.put("subject", subject);
			map.put("sms_type", sms_type);

			older.add(map);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				mListItems.addAll(older);
				adapter.notifyDataSetChanged();
			}
		});

	}

	public class MyListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MyListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItems.size();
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
			view = inflater.inflate(R.layout.smsitem, null);

			TextView from_userText = (TextView) view.findViewById(R.id.from_name);
			TextView timeText = (TextView) view.findViewById(com.evtania.app.R.id.time);
			TextView subjectText = (TextView) view.findViewById(com.evtania.app.R.id.content);
			TextView urlText = (TextView) view.findViewById(R.id.sms_url);
			TextView sms_typeText = (TextView) view.findViewById(R.id.sms_type);
			TextView id_Text = (TextView) view.findViewById(R.id.q_idText);

			timeText.setText((String) mListItems.get(position).get("time"));
			subjectText
					.setText((String) mListItems.get(position).get("subject"));
			from_userText.setText((String) mListItems.get(position).get(
					"from_user"));
			sms_typeText.setText((String) mListItems.get(position).get(
					"sms_type"));
			id_Text.setText((String) mListItems.get(position).get("id"));
			String smsurl = (String) mListItems.get(position).get("detail_url");
			urlText.setText(smsurl);
			 
			return view;
		}

	}

	private class ClickEvent implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TextView smstypeTextView = (TextView) view.findViewById(R.id.sms_type);
			TextView idTextView = (TextView) view.findViewById(R.id.q_idText);
			String sms_type = (String) smstypeTextView.getText();
			sms_id = (String) idTextView.getText();
			new ReadSms().execute();
			if (sms_type.equals("notify")) {
				Intent intent = new Intent(smslist.this, notifylist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("email")) {
				Intent intent = new Intent(smslist.this, emaillist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("calender")) {
				Intent intent = new Intent(smslist.this, calendarlist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("diary")) {
				Intent intent = new Intent(smslist.this, diarylist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("news")) {
				Intent intent = new Intent(smslist.this, newslist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("7") || sms_type.equals("40")
					|| sms_type.equals("41")) {
				Intent intent = new Intent(smslist.this, work_flow.class);
				intent.putExtra("detail_url", ((TextView) view.findViewById(R.id.sms_url)).getText().toString());
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("workflow")) {
				Intent intent = new Intent(smslist.this, work_flowlist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("document")) {
				Intent intent = new Intent(smslist.this,
						documentlist_todo.class);
				intent.putExtra("ftype", "todo");
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else if (sms_type.equals("meeting")) {
				Intent intent = new Intent(smslist.this, meetinglist.class);
				startActivity(intent);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				System.out.println("smslist-------sms_type=====" + sms_type);
				Toast toast = Toast.makeText(smslist.this, "请到OA上办理", Toast.LENGTH_LONG);
				mListItems.remove(position);
				adapter.notifyDataSetChanged();
				toast.setGravity(Gravity.BOTTOM, 0, (int) (50 * density));
				toast.show();
			}
		}

	}

	private class getlist extends
			AsyncTask<Void, Void, LinkedList<Map<String, Object>>> {

		@Override
		protected LinkedList<Map<String, Object>> doInBackground(Void... params) {
			try {
				return getJSONArray(OaUrl + weburl);// 获取服务器数据
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mListItems;
		}

		@Override
		protected void onPostExecute(LinkedList<Map<String, Object>> result) {

			mListItems = result;
			adapter.notifyDataSetChanged();
			anim.stop();
			layout.setVisibility(View.GONE);

			try {
				if (mListItems.size() == 0) {// 0条数据
					actualListView.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
					mTopImageView.setVisibility(View.GONE);
				} else if (mListItems.size() < 70) // 不足70条数据时不显示加载更多
				{
					adapter = new MyListAdapter(
							getApplicationContext());
					actualListView.setAdapter(adapter); // 更新适配器
				} else {
					if (!isFirstLoad)
						actualListView.addFooterView(moreview);
					actualListView.setFooterDividersEnabled(false);
					adapter = new MyListAdapter(
							getApplicationContext());
					actualListView.setAdapter(adapter); // 更新适配器

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			isFirstLoad = true;
			super.onPostExecute(result);
		}

	}

	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			try {
				getRefresh(OaUrl + weburl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			adapter.notifyDataSetChanged(); // 更新视图

			mlistview.onRefreshComplete();
			// 显示最新的news
			showtoast();
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onResume() {
		new getlist().execute();
		
		GetNewPush();
		
		super.onResume();
	}

	public void OnBackToMain(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == EXIT_DIALOG) {
			if (data.getIntExtra("exit", 0) == 1) {
				finish();
				System.exit(0);
			}
		}
	}

	public String readsms() {
		String result = "";
		HttpPost post = new HttpPost(OaUrl + readurl);
		post.setHeader("Cookie", phpsessidName + "=" + Psession);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ATYPE", "readsms"));
		params.add(new BasicNameValuePair("ID", sms_id));

		try {
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(post);
			StringBuilder sBuilder = new StringBuilder();

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				BufferedReader bf = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent()));

				for (String s = bf.readLine(); s != null; s = bf.readLine()) {
					sBuilder.append(s);
				}
				result = sBuilder.toString();
				System.out.println("smslist-------readsms()--------result===" + result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;

	}

	private class ReadSms extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String result = readsms();
			return result;
		}
	}
	
	/**
	 * 获取最新记录
	 */
	private void GetNewPush() {
		RequestParams params = new RequestParams();
		
	    params.addHeader("Cookie", phpsessidName + "=" + Psession);
		params.addBodyParameter("UID", Uid);
		params.addBodyParameter("LAST_UPDATE", last_update);
		params.addBodyParameter("MODULES", "INIT");
		params.addBodyParameter("p", Uid + ";" + Psession);

		httpUtils.send(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, CheckNewUrl, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (!TextUtils.isEmpty(result)) {
                	String smsnum = parseMessegeNumJson(result);
                	Intent intent = new Intent();
					intent.setAction("messagepush");
					intent.putExtra("smsnum", smsnum);
					intent.putExtra("jsonData", moduleJson);
					sendBroadcast(intent);
                }
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.e(tag, "GetNewPush: " + msg);
			}
		});
		
	}
	
	/**
	 * 解析消息数目的json数据
	 */
	/** 角标数据（服务器返回的 module 数组），随 messagepush 广播给 ispirittab */
	private String moduleJson;

	private String parseMessegeNumJson(String json) {
		String smsnum = null;
		JSONObject jsonresult;
		JSONArray jsonarry;

		try {
			jsonresult = new JSONObject(json);
			last_update = jsonresult.optString("last_update");
			if (json.contains("message")) {
				jsonarry = jsonresult.getJSONArray("module");
				moduleJson = jsonarry.toString();
				for (int i = 0; i < jsonarry.length(); i++) {
					smsnum = jsonarry.getJSONObject(i).getString("message");
				}
			}
		} catch (JSONException e) {
			Log.e(tag, e.getMessage());
		}

		return smsnum;
	}

	public void showtoast() {// 提示用户有多少条未读通知
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, null);
		Toast toast1 = new Toast(getApplicationContext());
		toast1.setView(layout);

		TextView infotv = (TextView) layout.findViewById(R.id.toastinfo);
		if (newsnum == 0) {
			infotv.setText(getString(R.string.no_newsms));
			infotv.setTextColor(Color.WHITE);
			toast1.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
					(int) (50 * density));
			toast1.show();
		} else {
			String item = getString(R.string.item_newemail);
			infotv.setText(String.valueOf(newsnum) + item);
			infotv.setTextColor(Color.WHITE);
			toast1.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,
					(int) (50 * density));
			toast1.show();
		}
		newsnum = 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
