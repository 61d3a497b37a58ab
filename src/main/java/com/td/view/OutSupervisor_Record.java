/*
 * Shows the outdoor sign-in records for the id and name passed in the launching Intent, and lets
 * the user sign in with the current location. Records come from one URL. A post with action
 * loadList fetches the first page or a refresh, and getMore fetches the next page, using the
 * current row count as its offset. getData does the HTTP work on worker threads, and toJson fills
 * the shared list that the adapter displays. A location client fills addr, latitude and longitude,
 * which doSign later posts together with the signId and signType that singIn stores.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.list.ScearchOutList;
import com.td.model.DataInfo;
import com.td.model.OutRecordInfo;
import com.td.ui.adapter.Out_RecordAdapter2;
import com.td.ui.widget.DateSheet;
import com.td.ui.widget.PickDialog;
import com.td.utils.DateUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutSupervisor_Record extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	/**
	 * Request code for the new-record screen; onActivityResult matches it to reload the first page
	 * when that screen returns.
	 */
	private static int NEW_CODE = 101;
    /**
     * Static, yet onCreate builds a new client each time. It is stopped after one fix and again in
     * onDestroy.
     */
    public static LocationClient mLocationClient;
    private LinearLayout layout,nodata_layout;
    private ImageView add,loadinggif,mTopImageView;
    private AnimationDrawable anim;
    /**
     * Backing store shared by the adapter, toJson, MoreTask and ClickEvent. toJson mutates it,
     * MoreTask sends its size as the paging offset, and ClickEvent indexes it by row position.
     */
    private List<OutRecordInfo> list;
    private RelativeLayout morebutton ,loadingLayout;
    private float density;
    /**
     * Set by onScroll and compared with the adapter count in onScrollStateChanged to detect that
     * the footer is showing.
     */
    private int lastVisibleIndex;
    private ListView actualListView;
    private Out_RecordAdapter2 adapter;
    private TextView time_tv, year, month, day, week, text_null, title_tv, button1,  addr, moretext;
    private PullToRefreshListView mlistview;
    private View moreview;
    /**
     * Cookie name that is paired with Psession in the Cookie header of every request.
     */
    private static String phpsessidName = "GOASESSID";
    /**
     * OaUrl joined with weburl or signUrl forms the request URLs. OaUrl, Psession and Uid come
     * from the "login" preferences, and a missing key gives an empty string.
     */
    private String OaUrl, Psession, weburl, Uid, time_str, signId, signType;
    /**
     * latitude and longitude stay null until a fix with an address arrives; doSign posts them as
     * they are.
     */
    private String signUrl, longitude, latitude;
    private SharedPreferences Shared;
    private static int newsnum;
    private SimpleDateFormat dateFormat,mSimpleDateFormat;
    private Timer timer;
    private HttpRequest httprequest;
    private MoreTask moreTask;
    private String time_year = "1997";
    private String time_month = "1997-01";
    private boolean timer_state = true;
    private long time = 0, lcc_time;
    private String time2, myLocation;
    private String title;
    private String id;
    
    //人员地址控件
 	private ArrayList<DataInfo> addrList;
     
    @SuppressLint("SimpleDateFormat") @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.outsupervisor_layout);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mSimpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Intent it=getIntent();
        id=it.getStringExtra("id");
        title=it.getStringExtra("name");
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        Psession = Shared.getString("Psession", "");
        Uid = Shared.getString("UID", "");
        weburl = getString(R.string.out_sign_list_time);
        signUrl = getString(R.string.out_sign_url);
        
        addrList=new ArrayList<DataInfo>();
        list = new ArrayList<OutRecordInfo>();
        // The adapter is given the same list object, so toJson's changes show up after
        // notifyDataSetChanged.
        adapter = new Out_RecordAdapter2(list, this);
        button1 = (TextView) findViewById(R.id.button1);
       
        title_tv = (TextView) findViewById(R.id.TextView04);
        title_tv.setText(title);
        
        text_null = (TextView) findViewById(R.id.textnull);
        text_null.setText("暂无数据");
        addr = (TextView) findViewById(R.id.addr);

        time_tv = (TextView) findViewById(R.id.time);
        year = (TextView) findViewById(R.id.year);
        month = (TextView) findViewById(R.id.month);
        day = (TextView) findViewById(R.id.day);
        week = (TextView) findViewById(R.id.week);
        add = (ImageView) findViewById(R.id.add);
        layout = (LinearLayout) findViewById(R.id.linearLayout1);
        loadinggif = (ImageView) findViewById(R.id.imageView2);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.relativeLayout1);
        mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
        moreview = getLayoutInflater().inflate(R.layout.morebar, null);
        morebutton = (RelativeLayout) moreview.findViewById(R.id.relativeLayout2);
        // From here on, loadingLayout refers to the footer's progress view, which MoreTask shows
        // and hides.
        loadingLayout = (RelativeLayout) moreview.findViewById(R.id.relativeLayout1);
        moretext = (TextView) moreview.findViewById(R.id.textView1);
        mlistview = (PullToRefreshListView) findViewById(R.id.emaillist);
        mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);
        
        add.setOnClickListener(this);
        addr.setOnClickListener(this);
        year.setOnClickListener(this);
        month.setOnClickListener(this);
        day.setOnClickListener(this);
        button1.setOnClickListener(this);
        httprequest = new HttpRequest();
        anim = new AnimationDrawable();
        loadinggif.setVisibility(View.VISIBLE);
        actualListView = mlistview.getRefreshableView();
        // The footer is added before setAdapter and marked not selectable, so taps on it do not
        // reach ClickEvent and only morebutton reacts.
        actualListView.addFooterView(moreview, null, false);
        actualListView.setAdapter(adapter);
        actualListView.setOnScrollListener(this);
        actualListView.setOnItemClickListener(new ClickEvent());
        
        
        // Pulling down reloads the first page through loadList, which replaces the list.
        mlistview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetDataTask().execute();
			}
		});
        // Tapping the footer button appends the next page.
        morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MoreTask().execute();
			}
		});
        
        // Stopping before starting restarts the loading animation from its first frame;
        // Getlist.onPostExecute stops it.
        anim = (AnimationDrawable) loadinggif.getBackground();
        anim.stop();
        anim.start();
        // Initial load of the first page; its result hides the loading layout.
        new Getlist().execute();
        density = getResources().getDisplayMetrics().density;
        actualListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // 定位：签到时带上当前位置
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new MyLocationListener());
        // GPS is on, the address type "all" makes the fix carry an address string, and coordinates
        // use the bd09ll system.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setAddrType("all");
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        reLocate();
    }

	/**
	 * 收到位置后显示地址，并记下经纬度
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only a fix with an address changes the stored location; any other fix keeps the
			// previous values, and the label falls back to loca_no_attendance if no address was
			// ever received.
			if (location == null) {
				return;
			}
			if (!TextUtils.isEmpty(location.getAddrStr())) {
				myLocation = location.getAddrStr();
				longitude = String.valueOf(location.getLongitude());
				latitude = String.valueOf(location.getLatitude());
				// Clearing first keeps a single address in the picker list.
				addrList.clear();
				DataInfo info = new DataInfo();
				info.setKey("0");
				info.setValue(myLocation);
				addrList.add(info);
			}
			addr.setText(TextUtils.isEmpty(myLocation) ? getString(R.string.loca_no_attendance) : myLocation);
			// One fix is enough, so the client stops here; reLocate starts it again on demand.
			mLocationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.stop();
	}
    
    public void OnBackToList(View v) {
		finish();
	}
    
   
    @SuppressWarnings("resource")
	private String getData(String url,String way,String CURRITERMS) {
        String result = "";
        HttpPost httpPost = new HttpPost(url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        httpPost.addHeader("Cookie", phpsessidName + "=" + Psession);
        params.add(new BasicNameValuePair("A",way));
        params.add(new BasicNameValuePair("id", id));
        if (way.equals("getMore")) {
			params.add(new BasicNameValuePair("CURRITERMS", CURRITERMS));
		}
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));// 从请求返回的数据Entity中读取全部数据
                String line = reader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = reader.readLine();
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * action "loadList" replaces the list and any other value appends to it. The server answers
     * either a JSON array of records or a bare JSON string, which is why the markers are compared
     * with their quotes.
     */
    private void toJson(String result,String action) throws JSONException {
    	// A reload restores the scroll listener and the list views, which an earlier NOMOREDATA or
    	// NODATA answer may have removed or hidden.
    	if (action.equals("loadList")) {
    		list.clear();
    		actualListView.setOnScrollListener(this);
    		mlistview.setVisibility(View.VISIBLE);
    		actualListView.setVisibility(View.VISIBLE);
    		nodata_layout.setVisibility(View.GONE);
		}
        // Only a paging request can end paging. For example, a getMore that answers "NOMOREDATA"
        // detaches the scroll listener and labels the footer, so scrolling no longer triggers
        // MoreTask until the next loadList.
        if (result.equals("\"NOMOREDATA\"")&&!action.equals("loadList")) {
			actualListView.setOnScrollListener(null);
			moreview.setOnClickListener(null);
			moretext.setText(R.string.all_been_loaded);
			moreview.setFadingEdgeLength(0);
		}
        if (result.equals("\"NOMOREDATA\"")||result.equals("\"NODATA\"")) {
			adapter.notifyDataSetChanged();
		}else {
			// Any other text must be a JSON array, or a JSONException goes to the calling task,
			// which only logs it. For loadList the list is already cleared at that point.
			JSONArray jsonArray = new JSONArray(result);
			for (int i = 0; i < jsonArray.length(); i++) {
				OutRecordInfo info = new OutRecordInfo();
				JSONObject object = jsonArray.getJSONObject(i);
				
				// getString throws when a key is missing, so a record lacking any field ends
				// parsing; rows added before it stay in the list.
				info.setId(object.getString("id"));
				info.setArrive_address(object.getString("arrive_address"));
				info.setArrive_latitude(object.getString("arrive_latitude"));
				info.setArrive_longitude(object.getString("arrive_longitude"));
				info.setArrive_time(object.getString("arrive_time"));
				info.setCreate_time(object.getString("create_time"));
				info.setDetail_url(object.getString("detail_url"));
				info.setLeave_address(object.getString("leave_address"));
				info.setLeave_latitude(object.getString("leave_latitude"));
				info.setLeave_longitude(object.getString("leave_longitude"));
				info.setLeave_time(object.getString("leave_time"));
				info.setTitle(object.getString("title"));
				list.add(info);
			}
		}
        adapter.notifyDataSetChanged();
    }
    
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.add:// 新增：
			// Started for a result so that returning from the new-record screen reloads the list.
			Intent it=new Intent(this,NewOutCheckActivity.class);
	        startActivityForResult(it, NEW_CODE);
			break;
		case R.id.button1:
			startActivity(
                    new Intent(this, Out_Supervisor_List.class));
			break;
		case R.id.addr://地址
	      	// An empty list means no address has arrived yet, so it locates again instead of
	      	// showing an empty picker.
	      	if (addrList.size()==0) {
	      		reLocate();	
			}else {
				PickDialog pickDialog = new PickDialog(this,"请选择地址",addr);
		        pickDialog.show();
		        pickDialog.initListViewData(addrList);
			}
	      		
			break;
		case R.id.year:// 按年查看
            Intent it1 = new Intent(this, ScearchOutList.class);
            it1.putExtra("look_type", "year");
            // Year and month are cut from fixed positions 0-3 and 5-6 of the system date string,
            // which fits a yyyy-MM-dd layout.
            it1.putExtra("year", DateUtils.getSystemDate().substring(0, 4));
            it1.putExtra("month", DateUtils.getSystemDate().substring(5, 7));
            it1.putExtra("usertype", "other");
            it1.putExtra("id", id);
            startActivity(it1);
			break;
		case R.id.month:// 按月份查看
			Intent it2 = new Intent(this, ScearchOutList.class);
            it2.putExtra("look_type", "month");
            it2.putExtra("usertype", "other");
            it2.putExtra("year", DateUtils.getSystemDate().substring(0, 4));
            it2.putExtra("month", DateUtils.getSystemDate().substring(5, 7));
            it2.putExtra("id", id);
            startActivity(it2);
			break;
		case R.id.day:// day查看
			DateSheet.buttonClick2(day, this, day);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Expects a date of at least ten characters in yyyy-MM-dd layout, since year, month and day
	 * are taken from positions 0-3, 5-6 and 8-9; a shorter string makes substring throw.
	 */
	public void startAct(String date) {
        Intent it = new Intent(this, ScearchExractResult.class);
        it.putExtra("usertype", "other");
        it.putExtra("look_type", "exact");
        it.putExtra("year", date.substring(0, 4));
        it.putExtra("month", date.substring(5, 7));
        it.putExtra("day", date.substring(8, 10));
        it.putExtra("id", id);
        startActivity(it);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        	// The result code is not checked, so cancelling the new-record screen also refreshes.
        	if (requestCode == NEW_CODE) {
        		new GetDataTask().execute();
			}
	}

	/**
	 * The label shows the waiting text until MyLocationListener replaces it; a request is sent
	 * only once the client reports that it has started.
	 */
	public void reLocate() {
		mLocationClient.start();
		addr.setText(getString(R.string.waiting_for_loca));
		if(mLocationClient != null && mLocationClient.isStarted())
			mLocationClient.requestLocation();
	}
	
	/**
	 * 打卡
	 */
	public void singIn(String type,String id) {
		// type and id are kept in fields because SignTask reads them on its worker thread through
		// doSign, and the remark dialog passes signType on.
		signType=type;
		signId=id;
		new SignTask().execute();
		
	}
	/**
	 * Data becomes the message, while Timestamp is only printed. Confirming opens RemarkActivity
	 * with the signType stored by singIn.
	 */
	public void showDialog(String Title, String Data,String Timestamp) {
		System.out.println("path===" + Data);
		System.out.println("timestamp===" + Timestamp);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(Title);
        builder.setMessage(Data);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	Intent it=new Intent(OutSupervisor_Record.this,RemarkActivity.class);
                    	it.putExtra("type",signType);
                    	startActivity(it);
                    }
                });                
        builder.create().show();
    }
	@SuppressWarnings("resource")
	public String doSign(String url) {
    	String result="";
        HttpPost httpPost = new HttpPost(url);
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        httpPost.addHeader("Cookie", phpsessidName + "=" + Psession);
        params.add(new BasicNameValuePair("id",signId));
        params.add(new BasicNameValuePair("type",signType));
        params.add(new BasicNameValuePair("address", addr.getText().toString()));
        params.add(new BasicNameValuePair("latitude", latitude));
        params.add(new BasicNameValuePair("longitude", longitude));
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpPost.setEntity(entity);
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(httpPost);
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            	BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));// 从请求返回的数据Entity中读取全部数据
                String line = localBufferedReader.readLine();
                while (line != null) {
                    builder.append(line);
                    line = localBufferedReader.readLine();
                }
                result = builder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return result;
    }
	
	public void onBackToMain(View v) {
        this.finish();
    }
	
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // lastVisibleIndex equals the adapter count only when the footer is on screen, e.g.
        // first visible 15 plus 6 visible (footer included) gives 20 of 20 rows. The 500 ms
        // delay runs the load after scrolling has settled.
        if ((lastVisibleIndex == adapter.getCount()) && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
        	// The handler belongs to the main thread, so the delayed check and task start run
        	// there.
        	handler.postDelayed(new Runnable() {
				public void run() {
					try {
						// moreTask is still null on the first request, so a task is created
						// without checking its status.
						if (isFirstRequest) {
		                    moreTask = new MoreTask();
		                    moreTask.execute();
		                    isFirstRequest = false;
		                } else if (!isFirstRequest
		                        && moreTask.getStatus() == AsyncTask.Status.FINISHED) {
		                    // a finished AsyncTask cannot run again
		                    moreTask = new MoreTask();
		                    moreTask.execute();
		                }
					} catch (Exception e) {
						e.printStackTrace();
					}
		                
				}
			}, 500);
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Zero-based index of the last row on screen, footer included.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

    }
    /**
     * Writes a time string taken from msg.obj into time_tv, and also serves to post the delayed
     * paging check.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            time_tv.setText("时间：" + (String) msg.obj);
        }
    };
    private boolean isFirstRequest = true;
    
    /**
     * First-page load at startup. It does the same request as GetDataTask but ends by stopping the
     * loading animation instead of finishing a pull refresh.
     */
    private class Getlist extends AsyncTask<Void	, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				return getData(OaUrl + weburl,"loadList","");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			anim.stop();
			layout.setVisibility(View.GONE);
			// An empty result means getData failed, either through a bad status or an exception.
			if (result.equals("")) {
				Toast.makeText(OutSupervisor_Record.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				// NODATA swaps the list for the empty panel; a later successful loadList in toJson
				// brings the list back.
				if (result.equals("\"NODATA\"")) {
						mlistview.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						
				} else {				
					try {
						toJson(result,"loadList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			super.onPostExecute(result);
		}
	}
    /**
     * Sends the sign request while a progress dialog is shown. Its result decides between
     * reloading the list and showing the server's tips.
     */
    class SignTask extends AsyncTask<Void, Void, String> {
		protected void onPreExecute() {
			mpDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = OaUrl+signUrl;
			return doSign(url);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mpDialog.dismiss();
			try {
				// A failed request returns "", which makes this constructor throw; the exception
				// is only logged, and no message is shown.
				JSONObject jsonObject=new JSONObject(result);
				// On "ok" the list is reloaded and the remark dialog is offered. Otherwise the
				// server's tips text is shown, and optString gives "" if it is absent.
				if (jsonObject.getString("code").equals("ok")) {
					new GetDataTask().execute();
					showDialog("打卡成功", "是否要提交备注?","");
				}else {
					String tips = jsonObject.optString("tips");
					Toast.makeText(OutSupervisor_Record.this, tips, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Pull-to-refresh and post-save reload. It replaces the list through loadList and always ends
     * the refresh animation first.
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				return getData(OaUrl + weburl,"loadList","");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			mlistview.onRefreshComplete();
			if (result.equals("")) {
				Toast.makeText(OutSupervisor_Record.this, "请求失败", Toast.LENGTH_SHORT)
						.show();
			} else {
				if (result.equals("\"NODATA\"")) {
						mlistview.setVisibility(View.GONE);
						actualListView.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						
				} else {				
					try {
						toJson(result,"loadList");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			super.onPostExecute(result);
		}

	}
    
	/**
	 * Appends the next page. While loading, it swaps the footer button for the progress view.
	 */
	class MoreTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingLayout.setVisibility(View.VISIBLE);
			morebutton.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// The current row count is the offset, so with 20 rows loaded it sends CURRITERMS=20.
			return getData(OaUrl + weburl,"getMore",String.valueOf(list.size()));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A failed request gives "", so parsing throws and is only logged; the footer
				// button is restored all the same.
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
     * Opens the tapped record's detail_url in MyWebView, using the row position directly as the
     * index into the list.
     */
    private class ClickEvent implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	Intent it=new Intent(OutSupervisor_Record.this,MyWebView.class);
        	it.putExtra("detail_url", list.get(position).getDetail_url());
        	startActivity(it);
            
        }
    }
}
