/*
 * Shows one accident record fetched from the server: basic fields, a collapsible read-only panel
 * per involved car, photos grouped by cached photo category, and an audit history. onCreate reads
 * the session values saved by login, loads photo categories from the local SQLite cache (starting
 * a lookup-data download when that cache is empty), looks up the views and starts GetDetails.
 * GetDetails fills the shared accidentInfo and maplist off the UI thread; its onPostExecute either
 * shows the no-data view or calls setData to populate the basic panel and the car panels. Click
 * handlers switch which of the content, photo and audit views is visible, editing is offered only
 * for status 2 once loading has finished, and a send_ok broadcast closes the screen.
 */
package com.zalrofen.accidentreatment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DataBaseHelper;
import com.td.lib.HomeListview;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects the intent extras accident_no, status and id; status decides whether the edit button
 * shows, and id is sent to the server as accident_id.
 */
public class AccidentShowView extends BaseActivity {

	private Button btnRight;
	private RelativeLayout basic_layout,content;
	private LinearLayout photo,car_info_list;
	private HomeListview auditlist;
	private TextView flow_idtext,accident_form,claims_center,editdate,editloc;
	private ShowPhotoAdapter photoAdatper;

	String[] imgurls;
	private AuditListAdapter auditAdapter;
	/* 动态添加车辆数目 */
	private int carCount=0;
	private String[] carNames,collision_parts;
	private View car_info;
	private String q_id = "";
	HashMap<String, String> hmap = new HashMap<String, String>();
	private String accident_no = "";
	private String status="";
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout loadingLayout,nodataLayout;
	/**
	 * Created once and filled in place by GetDetails on a background thread; setData and the audit
	 * adapter read it afterwards.
	 */
	private AccidentInfo accidentInfo = new AccidentInfo();
	String the_centre_info = "";
	private String Psession,OaUrl,phpsessidName,myUid;
	private SharedPreferences Shared;
	private List<Map<String,String>> photo_categoryListString;  //图片分类列表
	DataReceiver dataReceiver;
	private DataBaseHelper mDatabaseHelper; //sqlite 创建数据库
	private SQLiteDatabase mDbRead,mDbWrite;
	private Cursor mCursor = null;  //游标 
	/**
	 * Holds one image list per photo category, in the same order as photo_categoryListString, so
	 * index i of both lists refers to the same category.
	 */
	private List<List<ImgInfo>> maplist = new ArrayList<List<ImgInfo>>();
	ArrayList<ImgInfo> imglist;
	private HomeListview photo_list;
	/**
	 * Set only after GetDetails succeeds; OnEdit ignores clicks until then.
	 */
	private boolean isLoaded= false;
	/**
	 * Keeps photoCategoryCaches from starting more than one cache download per screen instance,
	 * even if a download leaves the category table empty.
	 */
	private boolean categoryDownloadStarted = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_show_view);
		phpsessidName = getString(R.string.sessid_name);
		// Session cookie value, server base URL and user id stored by the login screen; each one
		// defaults to an empty string when absent.
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		Psession=Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		myUid = Shared.getString("UID", "");
		mDatabaseHelper = DataBaseHelper.getInstance(getApplicationContext(),myUid);  //调用后如果没有数据库则新建一个
		mDatabaseHelper = new DataBaseHelper(getApplicationContext(),myUid);  //调用后如果没有数据库则新建一个
		// Must run after the database helper is set, because it queries table_photo_category; an
		// empty result also starts getNeedCacheDataTask.
		photo_categoryListString = photoCategoryCaches();
		
		Resources res = getResources();	
		carNames = res.getStringArray(R.array.carnames);
		collision_parts = res.getStringArray(R.array.collision_parts);
		
		accident_no = getIntent().getStringExtra("accident_no");
		status = getIntent().getStringExtra("status");
		q_id = getIntent().getStringExtra("id");
		
		initLoading();
		InitView();
		// Details load asynchronously, so onCreate carries on and the views stay empty until
		// GetDetails.onPostExecute runs.
		GetDetails loaddata = new GetDetails();
		loaddata.execute();
		
		// Only records with status 2 get the edit button; status must be non-null here because
		// equals is called on it.
		if(status.equals("2") ){
			btnRight.setVisibility(View.VISIBLE);
			btnRight.setText("编辑");
		}else{
			btnRight.setVisibility(View.GONE);
		}
		
		// The receiver stays registered until a send_ok broadcast arrives, and it unregisters
		// itself at that point.
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("send_ok");
	    this.registerReceiver(dataReceiver, filter);
	    /* 图片查看适配器 */
	    maplist = new ArrayList<List<ImgInfo>>();
	    // One empty image list per cached category gives the photo adapter a row for each category
	    // before any photos arrive.
	    for(int i=0;i<photo_categoryListString.size();i++){
		    ArrayList<ImgInfo> imglist = new ArrayList<ImgInfo>();	    		    	
		    maplist.add(imglist);	    	  
	    }
	    photoAdatper = new ShowPhotoAdapter(this, photo_categoryListString, maplist);
	    photo_list.setAdapter(photoAdatper);
	}

	/**
	 * Only looks up views; flow_idtext needs accident_no, so this has to run after the intent
	 * extras are read.
	 */
	public void InitView(){
		initLoading();
		basic_layout = (RelativeLayout) findViewById(R.id.basic_layout);
		btnRight = (Button) findViewById(R.id.btnRight);			
		flow_idtext = (TextView) findViewById(R.id.flow_id);
		flow_idtext.setText("NO."+accident_no);
		photo = (LinearLayout) findViewById(R.id.photo);
		auditlist = (HomeListview) findViewById(R.id.auditlist);
		content = (RelativeLayout) findViewById(com.evtania.app.R.id.content);
		accident_form = (TextView) findViewById(R.id.accident_form);
		claims_center = (TextView) findViewById(R.id.claims_center);
		editdate = (TextView) findViewById(R.id.editdate);
		editloc = (TextView) findViewById(R.id.editloc);
		car_info_list = (LinearLayout) findViewById(R.id.car_info_list);
		photo_list = (HomeListview) findViewById(R.id.photo_list);
		
	}
	/**
	 * Shows the basic-info panel and hides the loading, no-data, photo and audit views.
	 */
	public void basicMsgClick(View view){
		if(accidentInfo==null){return;}
		loadingLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);
		photo.setVisibility(View.GONE);
		auditlist.setVisibility(View.GONE);
	}
	/**
	 * Shows the photo panel, whose rows come from photoAdatper, bound in onCreate and refreshed by
	 * setData.
	 */
	public void takePhoto(View view){
		if(accidentInfo==null){return;}
		loadingLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		photo.setVisibility(View.VISIBLE);
		auditlist.setVisibility(View.GONE);
	}
	/**
	 * Shows the audit list; an adapter is created only once the record has an audit log list, and
	 * each click binds a new adapter.
	 */
	public void AuditFeedback(View view){
		loadingLayout.setVisibility(View.GONE);
		nodataLayout.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		photo.setVisibility(View.GONE);
		auditlist.setVisibility(View.VISIBLE);		
		if(accidentInfo!=null&&accidentInfo.getAuditLogslist()!=null){
			auditAdapter = new AuditListAdapter(this);
			auditlist.setAdapter(auditAdapter);
			supportAuditLayout();
		}
	}
	/**
	 * Shows the no-data view over the audit list when the log list is empty, for example a record
	 * with zero audit steps.
	 */
	private void supportAuditLayout(){
		if(accidentInfo.getAuditLogslist()==null){return;}
		if(accidentInfo.getAuditLogslist().size()==0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called from GetDetails.onPostExecute on the UI thread after a successful load; it adds one
	 * car panel per CarInfo in list order, so each call appends panels to car_info_list.
	 */
	public void setData(){
		editloc.setText(accidentInfo.getLocation());
		editdate.setText(accidentInfo.getAccident_time());
		accident_form.setText(accidentInfo.getForm());
		claims_center.setText(accidentInfo.getAccident_claims());
		for(int i=0;i<accidentInfo.getCarInfolist().size();i++){
			addCarsInfo(i);
		}
		// Tells the photo adapter that maplist was refilled by GetDetails.
		photoAdatper.notifyDataSetChanged();
	}
    
	/**
	 * Inflates one read-only car panel for the car at index car_iterat, which indexes both the car
	 * list and carNames and so must be valid in both. Once carCount reaches 10, any further call
	 * only shows a toast; an accident with twelve cars therefore shows the first ten.
	 */
	public void addCarsInfo(int car_iterat){
		if(carCount>=10){
			Toast.makeText(this, getString(R.string.max_cars), 500).show();
			return;
		}
		carCount++;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		car_info = inflater.inflate(R.layout.car_info_item_view, null);	
		TextView text1 = (TextView) car_info.findViewById(R.id.text1);    
		final ImageButton onbtn = (ImageButton) car_info.findViewById(R.id.onbtn);
		final ImageButton offbtn = (ImageButton) car_info.findViewById(R.id.offbtn);
		final LinearLayout carinfo_ll = (LinearLayout) car_info.findViewById(R.id.carinfo_ll);
	    final Spinner spinner;
	    final TextView textview1 = (TextView) car_info.findViewById(R.id.textview1);
	    final TextView textview2 = (TextView) car_info.findViewById(R.id.textview2);
	    final TextView textview3 = (TextView) car_info.findViewById(R.id.textview3);
	    final TextView textview4 = (TextView) car_info.findViewById(R.id.textview4);
	    final TextView textview5 = (TextView) car_info.findViewById(R.id.textview5);
	    final TextView textview6 = (TextView) car_info.findViewById(R.id.textview6);	      
	    spinner = (Spinner) car_info.findViewById(R.id.collision_parts_spinner);
	    final EditText edit1 = (EditText) car_info.findViewById(R.id.edit1);
		final EditText edit2 = (EditText) car_info.findViewById(R.id.edit2);
		final LinearLayout insurance_company_ll = (LinearLayout) car_info.findViewById(R.id.insurance_company_ll);
		final EditText insurance_no_EditText = (EditText) car_info.findViewById(R.id.edit4);
		LinearLayout collision_parts_ll = (LinearLayout) car_info.findViewById(R.id.collision_parts_ll);		
		EditText edit6 = (EditText) car_info.findViewById(R.id.edit6);
		// Shows the read-only labels and hides every input, so the shared car layout works as a
		// display only.
		textview1.setVisibility(View.VISIBLE);
	    textview2.setVisibility(View.VISIBLE);
	    textview3.setVisibility(View.VISIBLE);
	    textview4.setVisibility(View.VISIBLE);
	    textview5.setVisibility(View.VISIBLE);
	    textview6.setVisibility(View.VISIBLE);
	    edit1.setVisibility(View.GONE);
	    edit2.setVisibility(View.GONE);
		insurance_company_ll.setVisibility(View.GONE);
		insurance_no_EditText.setVisibility(View.GONE);
		collision_parts_ll.setVisibility(View.GONE);
		edit6.setVisibility(View.GONE);

		// The collision-parts spinner is filled with the resource array even though its container
		// is hidden above.
		ArrayAdapter<String> collisionPartsAdapter = new ArrayAdapter<String>(AccidentShowView.this,
				android.R.layout.simple_spinner_item, collision_parts);//设置数据  
		collisionPartsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setPrompt(getString(R.string.choose));  
		spinner.setAdapter(collisionPartsAdapter);
		collisionPartsAdapter.notifyDataSetChanged();
        CarInfo carinfo = accidentInfo.getCarInfolist().get(car_iterat);
        
        // A null field becomes an empty string, so its label shows blank text.
        String textview1String = carinfo.getName()!=null? carinfo.getName() : "";
        String textview2String = carinfo.getCar_no()!=null? carinfo.getCar_no() : "";
        String textview3String = carinfo.getInsurance_company()!=null? carinfo.getInsurance_company() : "";
        String textview4String = carinfo.getInsurance_no()!=null? carinfo.getInsurance_no() : "";
        String textview5String = carinfo.getHit_part()!=null? carinfo.getHit_part() : "";
        String textview6String = carinfo.getDriver_licence()!=null? carinfo.getDriver_licence() : "";
        textview1.setText(textview1String);
        textview2.setText(textview2String);
        textview3.setText(textview3String);
        textview4.setText(textview4String);
        textview5.setText(textview5String);
        textview6.setText(textview6String);
        // onbtn expands the details block and swaps itself for offbtn; offbtn below does the
        // reverse, so after any click exactly one of the two buttons is visible.
        onbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onbtn.setVisibility(View.GONE);
				offbtn.setVisibility(View.VISIBLE);
				carinfo_ll.setVisibility(View.VISIBLE);
				
			}
		});
        offbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onbtn.setVisibility(View.VISIBLE);
				offbtn.setVisibility(View.GONE);		
				carinfo_ll.setVisibility(View.GONE);
			}
		});
		// The header comes from the carnames resource by position, so the first car gets the first
		// name.
		text1.setText(carNames[car_iterat]);
		// Panels are appended in call order, which follows the order of cars in the server
		// response.
		car_info_list.addView(car_info);
		
	}
 	public void OnBackToMain(View v) {
 		finish();
	}
 	
	public void backToList(){
		finish();
	}
	
	/**
	 * Loading
	 */
	private void initLoading(){
		// The loading image's background must be an AnimationDrawable or the cast fails; both
		// onCreate and InitView call this, and each call stops the animation.
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
	}
	
	/**
	 * Hides the no-data view and starts the loading animation; GetDetails.onPreExecute calls it
	 * before the request is sent.
	 */
	private void showLoading(){
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}
	/**
	 * Hides the loader and returns its argument so the caller can branch on it. When emptydata is
	 * true, the no-data view replaces the whole basic layout; a failed load passes true, so
	 * basic_layout goes GONE.
	 */
	private Boolean stopLoading(Boolean emptydata){
		loadingLayout.setVisibility(View.GONE);
		if(emptydata){
			nodataLayout.setVisibility(View.VISIBLE);
			basic_layout.setVisibility(View.GONE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return emptydata;
	}
 	
 	/**
 	 * 编辑
 	 */
	public void OnEdit(View v) {
		// Clicks that arrive before GetDetails has finished do nothing, since accidentInfo would
		// still be incomplete.
		if(isLoaded){
			Operation();
		}
	}
	
	/**
	 * Opens NewAccidentTreatment in edit mode with the loaded record as a Parcelable inside a
	 * Bundle stored under the extra value, so the receiver has to unwrap that bundle.
	 */
	public void Operation(){
		Intent intent = new Intent(AccidentShowView.this,NewAccidentTreatment.class);
		Bundle bundle = new Bundle();  
		bundle.putParcelable("AccidentInfo", accidentInfo);
		intent.putExtra("value", bundle);
		intent.putExtra("isEdit", true);       
		startActivity(intent);
	}

	public void onBack(View view) {
    	finish();
    }    

	/**
	 * Reads accidentInfo's audit log list on every call instead of keeping its own copy, so it may
	 * only be bound after that list is set.
	 */
	public class AuditListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private AuditListAdapter(Context context) {
			//根据context上下文加载布局，这里是AccidentShowView本身，即this
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			//How many items are in the data set represented by this Adapter.
			//在此适配器中所代表的数据集中的条目数
			return accidentInfo.getAuditLogslist().size();
		}
		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the data set.
			//获取数据集中与指定索引对应的数据项
			return accidentInfo.getAuditLogslist().get(position);
		}
		@Override
		public long getItemId(int position) {
			//Get the row id associated with the specified position in the list.
			//获取在列表中与指定索引对应的行id
			return position;
		}
		//Get a View that displays the data at the specified position in the data set.
		//获取一个在数据集中指定索引的视图来显示数据
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			//如果缓存convertView为空，则需要创建View
			if(convertView == null) {
				holder = new ViewHolder();				
				//根据自定义的Item布局加载布局
				convertView = mInflater.inflate(R.layout.audit_item, null);			
				holder.id = (TextView)convertView.findViewById(R.id.id);
				holder.audit_status = (TextView)convertView.findViewById(R.id.audit_status);
				holder.audit_suggestion = (TextView)convertView.findViewById(R.id.audit_suggestion);
				holder.audit_user = (TextView)convertView.findViewById(R.id.audit_user);
				holder.audit_time = (TextView)convertView.findViewById(R.id.audit_time);	
				//convertView为ListView每项的布局，将holder与View绑定，目的是在下次刷新时直接从convertView中取出holder
				convertView.setTag(holder);							
			}else {
				holder = (ViewHolder) convertView.getTag();
			}			
			//绑定数据
			AuditLogs auditlogs = accidentInfo.getAuditLogslist().get(position);
			holder.id.setText(auditlogs.getId());
			// Step numbers are 1-based: the row at position 0 is labelled as step 1.
			holder.audit_status.setText("第"+(position+1)+"步  "+auditlogs.getAudit_status());
			holder.audit_suggestion.setText("审核意见：  "+auditlogs.getAudit_suggestion());
			holder.audit_user.setText("审  核  人：  "+auditlogs.getAudit_user());
			holder.audit_time.setText("审核时间：  "+auditlogs.getAudit_time());					

			return convertView;
			
		}
				
		/**
		 * Keeps a row's five TextViews so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public TextView id;
			public TextView audit_status;
			public TextView audit_suggestion;
			public TextView audit_user;
			public TextView audit_time;			
		}
	}
		
	/**
	 * Reads the cached photo categories as maps with "category_id" and "name". When the table is
	 * empty and this screen has not started a download yet, it starts one and returns the empty
	 * list straight away. The download's
	 * onPostExecute calls this method again to pick up the new rows.
	 */
	public List<Map<String,String>> photoCategoryCaches(){
		// Each call opens the readable database and closes it once the rows are read.
		mDbRead = mDatabaseHelper.getReadableDatabase();
		mCursor = mDbRead.rawQuery("select * from table_photo_category", null);
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		// Every row becomes one map, and the query's row order fixes the order of maplist and of
		// the photo list rows.
		while(mCursor!=null&&mCursor.moveToNext()){
			Map<String,String> map = new HashMap<String, String>();
			map.put("category_id",mCursor.getString(mCursor.getColumnIndex("category_id")));
			map.put("name",mCursor.getString(mCursor.getColumnIndex("name")));
			list.add(map);
		}
		mDbRead.close();
		mCursor.close();
		
		// On an empty cache, for example a user's first visit, the empty list is returned at once
		// and the rows appear only when the download's onPostExecute calls back in.
		if(list.size()==0 && !categoryDownloadStarted){
			categoryDownloadStarted = true;
			LoadingShow("加载中，请稍后");
			getNeedCacheDataTask getdata = new getNeedCacheDataTask(); 
			getdata.execute();
		}
		return list;
	}
	
	/**
	 * Downloads lookup data (streets, centres, insurance companies, photo categories) using the
	 * session cookie and inserts each array into its own local table. doInBackground returns ok
	 * after the try whether or not the download worked; onPostExecute then rereads the categories
	 * and rebinds the photo list.
	 */
	class getNeedCacheDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			HttpPost httpPost = new HttpPost(OaUrl + getString(R.string.url_accident_needcachedata));
			httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
			// The form body is empty; the cookie header is the only thing that identifies the
			// caller.
			List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
			String result;
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(paramsList, HTTP.UTF_8));
				HttpResponse response = new DefaultHttpClient().execute(httpPost);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					StringBuilder builder = new StringBuilder();
					BufferedReader bufferedReader2 = new BufferedReader(
							new InputStreamReader(response.getEntity().getContent()));
					for (String s = bufferedReader2.readLine(); s != null; s = bufferedReader2
							.readLine()) {
						builder.append(s);
					}
					result = builder.toString();
					// An HTML page in place of JSON is read as a lost session: the login screen
					// opens with RELOGIN set to isLost and this screen finishes.
					if (result.startsWith("<!DOCTYPE html")||result.startsWith("<html")) {
						Intent intent = new Intent();
						intent.putExtra("RELOGIN", "isLost");
						intent.setClass(AccidentShowView.this, login.class);
						startActivity(intent);
						finish();
					}
					// A missing key or a non-JSON body throws into the catch below, after any
					// inserts that already ran.
					JSONObject obj = new JSONObject(result);
					mDbWrite = mDatabaseHelper.getWritableDatabase();
					// Each street keeps its children value as raw JSON text in street_children.
					JSONArray street_array = obj.getJSONArray("street_info");
					for (int i = 0; i < street_array.length(); i++) {
						JSONObject j = street_array.getJSONObject(i);
						String name = j.get("name").toString();
						String children = j.get("children").toString();
						ContentValues values = new ContentValues();
						values.put("street_name", name);
						values.put("street_children", children);
						// Rows are inserted without clearing the table first.
						mDbWrite.insert("table_accident_street", null, values);
					}
					JSONArray centre_array = obj.getJSONArray("the_centre_info");
					for (int i = 0; i < centre_array.length(); i++) {
						JSONObject j = centre_array.getJSONObject(i);
						String id = j.get("id").toString();
						String name = j.get("name").toString();
						ContentValues values = new ContentValues();
						values.put("centre_id", id);
						values.put("centre_name", name);
						mDbWrite.insert("table_accident_centre", null, values);
					}
					JSONArray company_array = obj.getJSONArray("insurance_company_info");
					for (int i = 0; i < company_array.length(); i++) {
						JSONObject j = company_array.getJSONObject(i);
						String id = j.get("id").toString();
						String name = j.get("name").toString();
						ContentValues values = new ContentValues();
						values.put("company_id", id);
						values.put("company_name", name);
						mDbWrite.insert("table_accident_company", null, values);
					}
					JSONArray photo_category_array = obj.getJSONArray("photo_category");
					for (int i = 0; i < photo_category_array.length(); i++) {
						JSONObject j = photo_category_array.getJSONObject(i);
						String id = j.get("id").toString();
						String name = j.get("name").toString();
						ContentValues values = new ContentValues();
						values.put("category_id", id);
						values.put("name", name);
						mDbWrite.insert("table_photo_category", null, values);
					}
					mDbWrite.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Only a failed connection to the host sends the user back to login; other errors
				// are just printed.
				if(e instanceof HttpHostConnectException){
					Intent intent = new Intent();
					intent.putExtra("RELOGIN", "isLost");
					intent.setClass(AccidentShowView.this, login.class);
					startActivity(intent);
					finish();
				}
			}
			return "ok";
		}
		
		@Override
		protected void onPostExecute(String result) {		
			// categoryDownloadStarted is already true here, so this call cannot start a second
			// download even if the table is still empty.
			photo_categoryListString = photoCategoryCaches();  //缓存数据库存在照片所在数据库，不存在就创建并且查询 
			// A new adapter is bound with the refreshed categories and the existing maplist.
			photoAdatper = new ShowPhotoAdapter(AccidentShowView.this, photo_categoryListString, maplist);
			photo_list.setAdapter(photoAdatper);
			LoadingHide();
			super.onPostExecute(result);
		}
	}
	
    /**
     * Closes the screen when a send_ok broadcast arrives, after first unregistering itself.
     */
    private class DataReceiver extends BroadcastReceiver{
    	@Override
    	public void onReceive(Context context, Intent intent) 
    	{	 
    		AccidentShowView.this.unregisterReceiver(dataReceiver);
    		finish();
    	}
		
	}
 
	/**
	 * Fetches one accident by q_id and parses it into accidentInfo and maplist in the background.
	 * It returns OK on success and null on any exception; a non-200 reply leaves result empty,
	 * which fails JSON parsing and also gives null. onPostExecute turns null into the no-data
	 * view.
	 */
	private class GetDetails extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			String result = "";
			HttpPost httpPost = new HttpPost(OaUrl + getString(R.string.url_accident_detail));
			httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("accident_id",q_id));

			try{
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = httpClient.execute(httpPost);
				if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					result = EntityUtils.toString(httpResponse.getEntity());
				}
				JSONObject jsonObject = new JSONObject(result);
				accidentInfo.setAccident_id(jsonObject.getString("accident_id"));
				accidentInfo.setAccident_no(jsonObject.getString("accident_no"));
				accidentInfo.setAccident_time(jsonObject.getString("accident_time"));
				accidentInfo.setLocation(jsonObject.getString("location"));
				accidentInfo.setForm(jsonObject.getString("form"));
				accidentInfo.setAccident_claims(jsonObject.getString("the_centre"));			
				List<CarInfo> list =  new ArrayList<CarInfo>();
				JSONArray usersJsonArray = jsonObject.getJSONArray("users");
				for(int i=0;i<usersJsonArray.length();i++){
					JSONObject userObject = usersJsonArray.getJSONObject(i);					
					CarInfo carinfo = new CarInfo();
					carinfo.setCar_no(userObject.getString("car_no"));
					// getString turns a JSON null into the text null, so for driver licence,
					// insurance company and insurance number that text becomes an empty string;
					// the other fields are stored as received.
					carinfo.setDriver_licence(userObject.getString("driver_licence").equals("null")?"":userObject.getString("driver_licence"));
					carinfo.setHit_part(userObject.getString("hit_part"));
					carinfo.setInsurance_company(userObject.getString("insurance_company").equals("null")?"":userObject.getString("insurance_company"));
					carinfo.setInsurance_no(userObject.getString("insurance_no").equals("null")?"":userObject.getString("insurance_no"));
					carinfo.setName(userObject.getString("name"));
					carinfo.setUid(userObject.getString("id"));
					list.add(carinfo);			
				}
				accidentInfo.setCarInfolist(list);
				
				List<AuditLogs> listlog =  new ArrayList<AuditLogs>();
				JSONArray auditlogsJsonArray = jsonObject.getJSONArray("audit_logs");
				for(int k=0;k<auditlogsJsonArray.length();k++){
					JSONObject auditlogsJObject = auditlogsJsonArray.getJSONObject(k);
					AuditLogs auditlogs = new AuditLogs();
					auditlogs.setAudit_status(auditlogsJObject.getString("audit_status"));
					auditlogs.setAudit_suggestion(auditlogsJObject.getString("audit_suggestion"));
					auditlogs.setAudit_time(auditlogsJObject.getString("audit_time"));
					auditlogs.setAudit_user(auditlogsJObject.getString("audit_user"));
					auditlogs.setId(auditlogsJObject.getString("id"));
					listlog.add(auditlogs);
				}
				accidentInfo.setAuditLogslist(listlog);
				
				JSONArray photosJArray = jsonObject.getJSONArray("photos");
				// maplist is cleared and refilled in place, so the list object passed to the photo
				// adapter in onCreate is the one that receives the groups.
				maplist.clear();
				// Groups photos by category: with categories 1 and 2 and photos in categories 2,
				// 1, 2, maplist becomes the second photo for category 1 and the first and third
				// for category 2. A photo whose category matches no cached id is left out, and if
				// the category cache is still empty, maplist stays empty.
				for(int a=0;a<photo_categoryListString.size();a++){
					String categorys_id = photo_categoryListString.get(a).get("category_id").toString();
					List<ImgInfo> imgList = new ArrayList<ImgInfo>();
					for(int b=0;b<photosJArray.length();b++){
						JSONObject photosJobject = photosJArray.getJSONObject(b);
						String file_name = photosJobject.getString("file_name");
						String id = photosJobject.getString("id");
						String category = photosJobject.getString("category");
						// file_name is appended to OaUrl to form the image address stored in
						// ImgInfo.
						String imgurl = OaUrl + file_name;
						ImgInfo imginfo = new ImgInfo();
						imginfo.setFile_name(imgurl);
						imginfo.setCategory(category);
						imginfo.setId(id);  //图片ID可以删除
						if(category.equals(categorys_id)){  //获得的category等于分类列表中的category_id 则匹配塞进数组
							imgList.add(imginfo);
						}		
					}
					maplist.add(imgList); 
				}
				accidentInfo.setImgInfolist(maplist); //所有子元素包含的值放在{Accident_info} 里
				return "OK";
			}catch(Exception e){
				Log.e("accidentShowView", e.getMessage());
			}			
			return null;
		}
		@Override
		protected void onPostExecute(String _res) {
			// stopLoading returns its argument, so a null result shows the no-data view and stops
			// here; on success isLoaded enables editing and setData fills the views.
			if (stopLoading((_res==null))) {
				return;
			}
			isLoaded=true;
			setData();
			stopLoading(false);
			super.onPostExecute(_res);
		}
	}
}
