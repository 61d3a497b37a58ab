/*
 * Collects one accident record on a single screen and posts it to the server as a multipart form.
 * The record is either new, or prefilled from a parcelable AccidentInfo when the intent carries
 * isEdit. Four pick lists (streets with child areas, claims centres, insurance companies and photo
 * categories) are read from local SQLite tables; when those are empty, getNeedCacheDataTask
 * downloads them as JSON, inserts the rows and reloads the lists. Car sections are inflated into
 * car_info_list, and photos live in the static maplist, one bitmap list per category position in
 * photo_categoryListString. OnSend copies the form into fields that SendAsync's background
 * uploadFile then reads, so those fields must be set before the task starts.
 */
package com.zalrofen.accidentreatment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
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
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.lib.BaseActivity;
import com.td.lib.DataBaseHelper;
import com.td.lib.TakePhotoUtils;
import com.td.dynamic.selectpictrue.Bimp;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class NewAccidentTreatment extends BaseActivity{
	/**
	 * Number of car sections currently in car_info_list. addCarsInfo refuses to go past 10,
	 * DeleteCars refuses to go below 2, and AddCars passes this count as the index of the next
	 * section.
	 */
	private int carCount = 0;//默认车辆数目

    /**
     * Most recently inflated car section; each addCarsInfo call replaces it, and
     * collision_partsClick finds its spinner through it.
     */
    private View car_info;
    private RelativeLayout content;//基本信息内容部分
    
    /**
     * Created during field initialization on the activity's thread, so runnables posted by
     * showTips run there even when showTips is called from a worker thread.
     */
    private Handler mHandler = new Handler();
    private TextView flow_idtext;
	private TextView Address1;
	private TextView Address2;
	private LinearLayout editloc1,editloc2;
	private EditText editloc3;
	private EditText editdate,edittime;
	private LinearLayout claims_center_ll;//受理中心
	private LinearLayout car_info_list;//车辆信息
	private LinearLayout photo;
	private ImageView syncOperatorImg,synctimeImg;
	private Spinner accident_form_spinner;
	private ImageView btn_backtotop;
	/**
	 * Read as carNames[index] in addCarsInfo, so it needs an entry for every index that can reach
	 * it, 0 through 9 under the 10-section cap.
	 */
	private String[] carNames;//0车辆一 1车辆二
	private String[] accident_forms;
	private String[] collision_parts;
	
	private SharedPreferences Shared;	
	HashMap<String,String> hmap = new HashMap<String,String>();;//参数map
	/**
	 * Cookie name sent with Psession on both server requests, as name=Psession.
	 */
	private String phpsessidName;
	private String Psession;
	
	/**
	 * Street rows keyed street_name and street_children; the latter is a comma-separated string
	 * that the second location dialog splits into choices.
	 */
	private List<Map<String, Object>> selectListString;
	/**
	 * Centre rows keyed centre_id and centre_name; OnSend maps the chosen name back to its id
	 * through this list.
	 */
	private List<Map<String, Object>> centreSelectListString;
	private List<Map<String, Object>> companySelectListString;
	/**
	 * Category rows keyed category_id and name; list position j pairs with maplist.get(j) in the
	 * adapter and in the upload part names.
	 */
	private List<Map<String, String>> photo_categoryListString;
	/**
	 * Set only in edit mode, from the "AccidentInfo" parcelable in the intent's "value" bundle;
	 * otherwise it stays null, which addCarsInfo checks before filling fields.
	 */
	private AccidentInfo accidentInfo;
	private ListView photo_list;
	private PhotoAdapter photoAdatper;
	private boolean isEdit;
	/**
	 * Keeps photoCategoryCaches from starting more than one download per activity instance,
	 * including when the reload after a download still finds no categories.
	 */
	private boolean categoryDownloadStarted = false;
	/**
	 * accident_no and flow_id start from intent extras; in edit mode OnSend overwrites both from
	 * accidentInfo before sending.
	 */
	private String accident_no = ""; 
	private String flow_id = "";
	
	private SQLiteDatabase mDbRead, mDbWrite;
	private Cursor mCursor = null;
	private DataBaseHelper mDatabaseHelper;
	
	/**
	 * Last chosen street and child-area positions, used to preselect items in the two location
	 * dialogs; whichChoose also decides which street's children editloc2 offers.
	 */
	int whichChoose = 0;
	int whichChoose2 = 0;
	/**
	 * Preselected item in the centre dialog; OnSend also reads it as the position of the centre
	 * whose id is sent.
	 */
	int whichCentreChoose = 0;
	private ScrollView scrollview;
	private TextView centre_text;
	
	private String weburl;
	private String myUid;
	/**
	 * Item array of whichever list dialog was opened last. The dialogs' click handlers read this
	 * field at click time, so it must still hold the shown list when an item is clicked.
	 */
	private String[] locselectList = null;
	/**
	 * Server base URL from the login preferences; each request appends a path taken from a string
	 * resource.
	 */
	private String OaUrl;
	

	/**
	 * Loads the session values and all four cached lists before InitView, because InitView sizes
	 * the photo lists from the category list and addCarsInfo needs the string arrays. Edit-mode
	 * data is also read before InitView, since the photo adapter is built there with old_maplist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_accident_treatment_layout);
		
		phpsessidName =	getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");	
		myUid = Shared.getString("UID", "");
		mDatabaseHelper = DataBaseHelper.getInstance(getApplicationContext(), myUid);
		mDatabaseHelper = new DataBaseHelper(getApplicationContext(), myUid);
		weburl = getString(R.string.url_accident_update);
		
		
		// photoCategoryCaches may start a download itself. The check below starts one for streets
		// only when categories were found, so at most one of the two starts here.
		selectListString = addressCaches();//得到事故地点缓存
		centreSelectListString = centreCaches();//得到受理中心缓存
		companySelectListString = companyCaches();//得到保险公司缓存
		photo_categoryListString = photoCategoryCaches();//得到照片类型缓存
		
		// An empty street table triggers a fetch from the server, unless photoCategoryCaches has
		// already started one for the same data. Its onPostExecute reloads all four lists.
		if((selectListString == null || selectListString.size() == 0) && photo_categoryListString.size() != 0){
			// Hidden again by LoadingHide in the task's onPostExecute.
			LoadingShow("加载中，请稍后");
			new getNeedCacheDataTask().execute();
		}
		/*车名列表*/
		Resources res =getResources(); 
		// Loaded before InitView, whose default car sections and spinner read these arrays.
		carNames = res.getStringArray(R.array.carnames);
		accident_forms = res.getStringArray(R.array.accident_forms); 
		collision_parts = res.getStringArray(R.array.collision_parts); 

		Intent intent = getIntent();
		accident_no = intent.getStringExtra("accident_no");//编号
		flow_id = intent.getStringExtra("id");
		isEdit =intent.getBooleanExtra("isEdit",false);//判断是否是编辑
		
		centre_text = (TextView) findViewById(R.id.centre_text);
		if(isEdit){
			
			// Throws if the "value" bundle or its parcelable is missing, so an edit launch must
			// supply both.
			Bundle  bundle = intent.getBundleExtra("value");
			accidentInfo = (AccidentInfo) bundle.getParcelable("AccidentInfo");
			old_maplist = accidentInfo.getImgInfolist();//获取保存在accidentinfo中的图片id列表 used by adapter
			
		}	
		// New records get two empty car sections inside InitView. Edit mode instead adds one
		// section per stored car in newSetData, after the views exist.
		InitView();//初始化View
		if(isEdit){
			newSetData();
		}
		
	}
	


	/**图片集合*/
	static List<List<Bitmap>> maplist;
	private List<List<ImgInfo>> old_maplist;	
	
	
    /**初始化View*/
    public void InitView(){
    	// Finds the views, wires the pickers and builds the accident form spinner. It then creates
    	// one empty bitmap list per photo category before attaching the photo adapter.
    	flow_idtext = (TextView) findViewById(R.id.flow_id);
    	flow_idtext.setText("NO."+accident_no);
    	flow_idtext.setFocusable(true);
    	flow_idtext.setFocusableInTouchMode(true);

    	scrollview = (ScrollView) findViewById(R.id.scrollview);
		editloc1 = (LinearLayout) findViewById(R.id.editloc1);//事故地点1 
		editloc2 = (LinearLayout) findViewById(R.id.editloc2);//事故地点2 
		claims_center_ll = (LinearLayout) findViewById(R.id.claims_center_ll);//受理中心
		editloc1.setOnClickListener(mClickListener);
		editloc2.setOnClickListener(mClickListener);
		claims_center_ll.setOnClickListener(mCentreClickListener);
		
    	
    	photo = (LinearLayout)findViewById(R.id.photo);//照片部分
    	
    	content = (RelativeLayout)findViewById(com.evtania.app.R.id.content);  	    	
    	syncOperatorImg = (ImageView) findViewById(R.id.syncOperatorImg);//日期选择器按钮
    	synctimeImg = (ImageView) findViewById(R.id.synctimeImg);//时间选择器按钮
    	
    	editdate = (EditText) findViewById(R.id.editdate);
    	edittime = (EditText) findViewById(R.id.edittime);
    	editloc3 = (EditText) findViewById(R.id.editloc3);
    	
    	btn_backtotop = (ImageView) findViewById(R.id.btn_backtotop);   	
    	btn_backtotop.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
				// Jumps the scroll view back to its top.
				scrollview.fullScroll(ScrollView.FOCUS_UP);				
			}
		});	
    	//时间选择器
    	synctimeImg.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				//弹出一个时间选择控件
				
				final Calendar c = Calendar.getInstance();  			    	
				// The dialog opens on the current time in 24-hour mode; mTimeSetListener writes
				// the chosen value into the field.
				int mHour = c.get(Calendar.HOUR_OF_DAY);  			    	
				int mMinute = c.get(Calendar.MINUTE); 
				TimePickerDialog tpd = new TimePickerDialog(NewAccidentTreatment.this,mTimeSetListener,mHour,mMinute,true);
				tpd.show();
			}
		});
	    	//日期选择器
		syncOperatorImg.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {					
				//弹出一个日期选择控件
				final Calendar c = Calendar.getInstance();  			    	
				// Calendar months are zero-based, as DatePickerDialog expects; mDateSetListener
				// adds one when it formats the text.
				int mYear = c.get(Calendar.YEAR);  			    	
		    	int mMonth = c.get(Calendar.MONTH);  			    
		    	int mDay = c.get(Calendar.DAY_OF_MONTH);  			    	
		    	DatePickerDialog dpd = new DatePickerDialog(NewAccidentTreatment.this, mDateSetListener, mYear, mMonth, mDay);
		    	dpd.show();   			    	
			}
		});
		
		car_info_list = (LinearLayout) findViewById(R.id.car_info_list);
		if(!isEdit){
			// Indexes 0 and 1 open expanded, as handled in addCarsInfo.
			for (int j = 0; j < 2; j++) {
				addCarsInfo(j);			
			}
		}
		
		Address1 = (TextView) findViewById(R.id.address1);
		Address2 = (TextView) findViewById(R.id.address2);
		//定损类型
		accident_form_spinner = (Spinner) findViewById(R.id.accident_form_spinner);

		String prompt =  getString(R.string.choose);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				accident_forms);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	

		accident_form_spinner.setPrompt(prompt);
		accident_form_spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		
		
		photo_list = (ListView) findViewById(R.id.photo_list);//照片类型列表
		// maplist is static, so this replaces whatever an earlier screen left in it. One empty
		// list per category keeps maplist.get(j) aligned with category j. When no categories are
		// cached yet, the list starts empty and getNeedCacheDataTask pads it later.
		maplist= new ArrayList<List<Bitmap>>();
		for (int j = 0; j < photo_categoryListString.size(); j++) {
			List<Bitmap> bitmapList= new ArrayList<Bitmap>();

			maplist.add(bitmapList);
		}	
		// The adapter is given maplist and old_maplist; old_maplist is null unless editing.
		photoAdatper = new PhotoAdapter(this,photo_categoryListString,maplist,old_maplist,false);
		photo_list.setAdapter(photoAdatper);
    }

    

	/**编辑 相关*/
	public void newSetData(){
		// Fills the form from accidentInfo and expects accident_time text shaped like yyyy-MM-dd
		// HH:mm.
		flow_idtext.setText("NO."+accidentInfo.getAccident_no());
		String date = accidentInfo.getAccident_time().toString();
		// lastIndexOf("-")+3 keeps the two day digits after the last dash, so "yyyy-MM-dd HH:mm"
		// yields "yyyy-MM-dd". The next line starts two characters before the first colon,
		// yielding "HH:mm"; a value with no colon makes that start index negative, and substring
		// throws.
		editdate.setText(date.substring(0,date.lastIndexOf("-")+3));
		edittime.setText(date.substring(date.indexOf(":")-2));
		String location = accidentInfo.getLocation();
		String centre = accidentInfo.getAccident_claims();
		centre_text.setText(centre);
		editloc3.setText(location);
		
		// A form not found in accident_forms leaves the spinner on its first item; with repeated
		// entries, the last match wins.
		for (int i = 0; i < accident_forms.length; i++) {
			if(accidentInfo.getForm().equals(accident_forms[i]))
				accident_form_spinner.setSelection(i);
		}
		// Stored cars beyond 10 are cut off by the cap in addCarsInfo.
		for (int j = 0; j < accidentInfo.getCarInfolist().size(); j++) {
			addCarsInfo(j);			
		}						
	}
    

    
    /**
     * basicMsgClick and takePhoto switch between the basic-information panel and the photo panel
     * by visibility alone; nothing is reloaded.
     */
    public void basicMsgClick(View v){
    	content.setVisibility(View.VISIBLE);
    	photo.setVisibility(View.GONE);
    }
    
    public void takePhoto(View v){
    	content.setVisibility(View.GONE);
    	photo.setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * Pads to two digits: 7 gives "07", and 12 stays "12".
     */
    private  String formateTime(int time){
    	if(time < 10)return "0"+String.valueOf(time);
    	else return String.valueOf(time);
    }
    
    //当日期改变时触发  
    
	 private DatePickerDialog.OnDateSetListener mDateSetListener =  		
		    	new DatePickerDialog.OnDateSetListener()  {  
		    		    		    	
		    // monthOfYear is zero-based, so year Y, month 0, day 5 gives "Y-01-05".
		    public void onDateSet(DatePicker view, int year, int monthOfYear,  			    
		    		int dayOfMonth)  {  

		    	// The log text has no separators between its parts.
		    	Log.i("DatePickerDialog:", 
		    	String.valueOf(year) + String.valueOf(monthOfYear + 1)  +   			    			
		    			String.valueOf(dayOfMonth));  

			    //更新EditText控件日期 小于10加0
		    	String s_month = formateTime(monthOfYear+1);
		    	String s_day = formateTime(dayOfMonth);		    	
		    	
		    	editdate.setText(new StringBuilder().append(year).append("-").append(s_month).append("-").append(s_day));
		    	}  
		};   
			//设置时间监听器类  
			 TimePickerDialog.OnTimeSetListener mTimeSetListener =  		
					    	new TimePickerDialog.OnTimeSetListener()  {  
					    		    		    	
					    // With hour 9 and minute 5, the field becomes "09:05".
					    public void onTimeSet(TimePicker view, int hourOfDay, int minute)  {  	

						    //更新EditText控件时间 小于10加0
					    	String s_hour = formateTime(hourOfDay);
					    	String s_minute = formateTime(minute);		    	
					    	
					    	edittime.setText(new StringBuilder().append(s_hour).append(":").append(s_minute));
					    	}  
					};   
    
    //添加车辆信息
    public void addCarsInfo(int index){    	    	
    	// Checked before counting, so carCount never passes 10 and an over-limit call inflates
    	// nothing.
    	if(carCount >= 10){
    		Toast.makeText(NewAccidentTreatment.this, getString(R.string.max_cars), 500).show();
    		return;
    	}
    	carCount = carCount +1;
    	
		// 将xml布局实例化，得到该布局对应的view对象
		LayoutInflater factory = (LayoutInflater) NewAccidentTreatment.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; addView below attaches it to the end of car_info_list.
		car_info = factory.inflate(
				R.layout.car_info_item_view, null);
		// 找到文本对象，并设置其内容
		TextView tv1 = (TextView) car_info.findViewById(R.id.text1);//车辆序号标识
		
		final ImageButton onbtn = (ImageButton) car_info.findViewById(R.id.onbtn);//显示车辆信息的按钮		
		final ImageButton offbtn = (ImageButton) car_info.findViewById(R.id.offbtn);//隐藏车辆信息的按钮
		final LinearLayout carinfo_ll = (LinearLayout) car_info.findViewById(R.id.carinfo_ll);//车辆表几信息滑动部分
		//碰撞部位
		Spinner collision_parts_spinner = (Spinner) car_info.findViewById(R.id.collision_parts_spinner);

		String prompt =  getString(R.string.choose);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				collision_parts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		
		collision_parts_spinner.setPrompt(prompt);
		collision_parts_spinner.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		//保险公司
		final String tips = "请选择";		
		// Insurance company picker. The chosen name is written into this section's own
		// company_text, and only the name is sent later.
		final LinearLayout company_ll = (LinearLayout) car_info.findViewById(R.id.insurance_company_ll);
		final TextView company_text=(TextView)car_info.findViewById(R.id.company_text);	
		company_ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int   whichChoose  =   0;  
				// This local whichChoose shadows the field, so choosing a company never moves the
				// street preselection. It starts at 0 and becomes the last company whose name
				// matches the current text.
				if(companySelectListString!=null&& !TextUtils.isEmpty(company_text.getText())){
					for (int i = 0; i < companySelectListString.size(); i++) {
						if(companySelectListString.get(i).get("company_name").equals(company_text.getText().toString()))
							whichChoose = i;
					}
				}
				
				if(companySelectListString != null){
					String[] selectLists = new String[companySelectListString.size()];
					for (int i=0;i<companySelectListString.size();i++){ 
					selectLists[i] = companySelectListString.get(i).get("company_name").toString();
			        } 
					locselectList = selectLists;
				}
				
				new AlertDialog.Builder(NewAccidentTreatment.this).setTitle(tips)
				.setSingleChoiceItems(locselectList, whichChoose, new DialogInterface.OnClickListener() { 
		         public void onClick(DialogInterface dialog, int which) { 
		        	 company_text.setText(locselectList[which]);
		             dialog.dismiss();   
		         } 
		         }).setNegativeButton("取消", null).show();
			}
		});	
		
		// Only indexes 0 and 1 are opened here; other sections keep the layout's own visibility
		// until onbtn is pressed.
		if(index<2){//默认展开前两辆车
			onbtn.setVisibility(View.INVISIBLE);
			offbtn.setVisibility(View.VISIBLE);
			carinfo_ll.setVisibility(View.VISIBLE);
		}
		
		//显示车辆信息滑块
		onbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onbtn.setVisibility(View.INVISIBLE);
				offbtn.setVisibility(View.VISIBLE);
				carinfo_ll.setVisibility(View.VISIBLE);	
			}
		});
		//隐藏车辆信息滑块
		offbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Collapsing uses GONE, so the hidden fields take no space in the list.
				onbtn.setVisibility(View.VISIBLE);
				offbtn.setVisibility(View.GONE);
				carinfo_ll.setVisibility(View.GONE);
			}
		});

		tv1.setText(carNames[index]);
		
		// 把得到的view对象动态的添加到父view中

		car_info_list.addView(car_info);
		if(accidentInfo != null && accidentInfo.getCarInfolist() != null){
			List<CarInfo> carInfolist = accidentInfo.getCarInfolist();
			if(isEdit){
				// Sections added beyond the stored cars, for example through AddCars, stay empty.
				if(index<carInfolist.size()){
				EditText nameEdit = (EditText) car_info.findViewById(R.id.edit1);//名字
				EditText carNoEdit = (EditText) car_info.findViewById(R.id.edit2);//车牌
				EditText insuranceNoEdit = (EditText) car_info.findViewById(R.id.edit4);//保单号
				EditText licenceEdit = (EditText) car_info.findViewById(R.id.edit6);//驾驶证号
				nameEdit.setText(carInfolist.get(index).getName());
				licenceEdit.setText(carInfolist.get(index).getDriver_licence());
				carNoEdit.setText(carInfolist.get(index).getCar_no());
				company_text.setText(carInfolist.get(index).getInsurance_company());
				insuranceNoEdit.setText(carInfolist.get(index).getInsurance_no());
				//碰撞部位spinner选择
				for (int i = 0; i < collision_parts.length; i++) {
					// A stored part not found in collision_parts leaves the spinner on its first
					// item.
					if(carInfolist.get(index).getHit_part().equals(collision_parts[i]))
						collision_parts_spinner.setSelection(i);
				}
				}
			}
		}//end if
	
	}//end addCarsInfo() 
    
    /*Spinner 定损类型和碰撞部位进行设置*/
    //定损类型
	public void accident_formClick(View v){        		
		// Opens the spinner's dropdown from a click on a surrounding view.
		accident_form_spinner.performClick();
	}
	//碰撞部位
	public void collision_partsClick(View v){
		// car_info is the section added last, so this opens that section's spinner whichever
		// section v belongs to.
		Spinner collision_parts_spinner = (Spinner) car_info.findViewById(R.id.collision_parts_spinner);
		collision_parts_spinner.performClick();		
	}
    

    /**
     * The 10-section cap is checked inside addCarsInfo.
     */
    public void AddCars(View v){
 	  
    	// carCount is used as the index, so the new section takes the next name in carNames.
    	addCarsInfo(carCount);
    }
    
    public void DeleteCars(View v){    
        // Two sections are the minimum, matching the two created for a new record.
        if(carCount <= 2){
        	Toast.makeText(NewAccidentTreatment.this, getString(R.string.min_cars), Toast.LENGTH_LONG).show();
        	return;
        }
    	carCount = carCount -1;
    	
    	// Removes the bottom section, which is the one added last, along with anything typed into
    	// it.
    	car_info_list.removeView(car_info_list.getChildAt(car_info_list.getChildCount()-1));
    }    
  
    
    public void OnBackToMain(View v){

	    finish();
   }

    public void backToList(){
    	finish();
    }    

    public void OnSearch(View v)
    {
        startActivity(new Intent(NewAccidentTreatment.this, PhotoExample.class));
    }
	
    /**
     * Shows a custom toast from any thread by posting to mHandler. The view comes from
     * R.layout.toast and sits 50 dp below the top, which is 100 px at density 2.0.
     */
    public void showTips(final String strtips)
	{
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {	
				DisplayMetrics    dm   =   new   DisplayMetrics();  

		        dm = getResources().getDisplayMetrics(); 
		        float    density   =   dm.density;   //屏幕密度（像素比例：0.75/1.0/1.5/2.0）

		        LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);		//获取自定义布局的view实例

				Toast toast =new Toast(getApplicationContext());  
				toast.setView(view); 
				
				TextView text = (TextView) view.findViewById(R.id.toastinfo);
				text.setText(strtips);
				text.setTextColor(Color.WHITE);
				
			    toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int)(50*density));			
				toast.show();
			}
		});				
	}  
    //onBack 销毁活动。实现返回list
	public void onBack(View v){
		finish();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called on key-down, and the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

        	finish();  
        } 
        return super.onKeyDown(keyCode, event);
    }

    //获取地点数据库中的地址缓存
    public List<Map<String, Object>> addressCaches(){
    	// Reads every street row into maps; an empty table yields an empty list, never null. The
    	// four cache readers share mDbRead and mCursor, so they must run one after another on one
    	// thread, as they do in onCreate and onPostExecute.
    	List<Map<String, Object>> listString = new ArrayList<Map<String, Object>>();
    	
      	  mDbRead = mDatabaseHelper.getReadableDatabase();
      	mCursor = mDbRead.rawQuery("select * from table_accident_street", null);
      	while(mCursor != null &&mCursor.moveToNext()){
      		Map<String, Object> street = new HashMap<String,Object>();
      		street.put("street_name", mCursor.getString(mCursor.getColumnIndex("street_name")));
      		street.put("street_children",  mCursor.getString(mCursor.getColumnIndex("street_children")));
      		listString.add(street);
      	}

      	// Closed here, so each reader opens its own readable database through the helper.
      	mDbRead.close();
      	mCursor.close();
		return listString;
    	
    }
    //得到受理中心缓存
    public List<Map<String, Object>> centreCaches(){
    	// Same pattern as addressCaches, applied to the centre table.
    	List<Map<String, Object>> listString = new ArrayList<Map<String, Object>>();
    	
      	  mDbRead = mDatabaseHelper.getReadableDatabase();
      	mCursor = mDbRead.rawQuery("select * from table_accident_centre", null);
      	while(mCursor != null &&mCursor.moveToNext()){
      		Map<String, Object> centre = new HashMap<String,Object>();
      		centre.put("centre_id", mCursor.getString(mCursor.getColumnIndex("centre_id")));
      		centre.put("centre_name",  mCursor.getString(mCursor.getColumnIndex("centre_name")));
      		listString.add(centre);
      	}

		mDbRead.close();
		mCursor.close();
		return listString;   	
    }
    
    //得到保险公司缓存
    public List<Map<String, Object>> companyCaches(){
    	// Company ids are loaded too, but only company_name is shown and sent.
    	List<Map<String, Object>> listString = new ArrayList<Map<String, Object>>();
    	
      	  mDbRead = mDatabaseHelper.getReadableDatabase();
      	mCursor = mDbRead.rawQuery("select * from table_accident_company", null);
      	while(mCursor != null &&mCursor.moveToNext()){
      		Map<String, Object> company = new HashMap<String,Object>();
      		company.put("company_id", mCursor.getString(mCursor.getColumnIndex("company_id")));
      		company.put("company_name",  mCursor.getString(mCursor.getColumnIndex("company_name")));
      		listString.add(company);
      	}

		mDbRead.close();
		mCursor.close();
		return listString;   	
    }
    
    //得到照片类型缓存
    public List<Map<String, String>> photoCategoryCaches(){
    	// Row order here fixes the category positions used by maplist, the adapter and the upload
    	// part names.
    	List<Map<String, String>> listString = new ArrayList<Map<String, String>>();
    	
      	  mDbRead = mDatabaseHelper.getReadableDatabase();
      	mCursor = mDbRead.rawQuery("select * from table_photo_category", null);
      	while(mCursor != null &&mCursor.moveToNext()){
      		Map<String, String> category = new HashMap<String,String>();
      		category.put("category_id", mCursor.getString(mCursor.getColumnIndex("category_id")));
      		category.put("name",  mCursor.getString(mCursor.getColumnIndex("name")));
      		listString.add(category);
      	}

		mDbRead.close();
		mCursor.close();
		// An empty category table also triggers the server fetch, at most once per screen.
		if(listString.size() == 0 && !categoryDownloadStarted){
			categoryDownloadStarted = true;
			LoadingShow("加载中，请稍后");
			new getNeedCacheDataTask().execute();
		}
		return listString;
		
    }
	
    /**
     * Handles three kinds of result. Codes 1 and 2 remove an existing server photo, RESULT_OK adds
     * a camera picture to category requestCode, and code 10 adds pictures picked from storage; any
     * other code changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(resultCode == 1 || resultCode == 2){
    		if(resultCode == 1)
    			photoAdatper.notifyDataSetChanged();
    		// When code 1 arrives without data, the adapter has been refreshed and nothing is
    		// removed.
    		if(data == null)return ;
    		
 			// Both extras default to 0, so a result missing them removes the first photo of the
 			// first category. old_maplist is set only in edit mode.
 			int index = data.getIntExtra("Position", 0);//获取删除图片的坐标
    		int area = data.getIntExtra("list_index", 0);//获取删除图片的位置索引
    		old_maplist.get(area).remove(index);//移除老照片列表
    		photoAdatper.notifyDataSetChanged();
    	}else if(resultCode == RESULT_OK){
    		
			// requestCode is used as the category position, so whatever started the capture must
			// pass that position as its request code.
			ArrayList<Bitmap> bitmaplist = (ArrayList<Bitmap>) maplist.get(requestCode);
			bitmaplist.add(saveImage(data));//图片存储保存
			// Removing and re-inserting at the same position puts the same list back; the adapter
			// is then rebuilt to show it.
			maplist.remove(requestCode);
			maplist.add(requestCode,bitmaplist);
			photoAdatper = new PhotoAdapter(this,photo_categoryListString,maplist,old_maplist,false);
			photo_list.setAdapter(photoAdatper);//刷新
    		
    	}else if(resultCode == 10){
    		if(data == null)return ;
    		Bundle bundle = data.getBundleExtra("bundle");
			List<Map<String,String>> photospathlist = (List<Map<String, String>>) bundle.get("photospathlist");
			
			// All picked entries go to the category named by the first entry's "position" value,
			// which is parsed as an int.
			int countlist = photospathlist.size();//选中的图片数量
			if(countlist == 0)return ;
			
			String str_position = photospathlist.get(0).get("position");//相应图片分类
			
			int position = Integer.parseInt(str_position);
			try {
				ArrayList<Bitmap> bitmaplist = (ArrayList<Bitmap>) maplist.get(position);	
				Bitmap bitmap;
				for(int i=0;i<countlist;i++){
					// An IOException stops the loop, keeps the bitmaps already added and skips the
					// adapter rebuild.
					bitmap = Bimp.revitionImageSize(photospathlist.get(i).get("path"));//图片缩放存储							
					bitmaplist.add(bitmap);
					}
				maplist.remove(position);
	    		maplist.add(position,bitmaplist);
	    		photoAdatper = new PhotoAdapter(this,photo_categoryListString,maplist,old_maplist,false);
				photo_list.setAdapter(photoAdatper);//刷新
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}

    super.onActivityResult(requestCode, resultCode, data);
}

    /**
     * Scales the camera result and writes it as a JPEG, named by the current milliseconds, into
     * TakePhotoUtils.PHOTO_DIR. It returns the scaled bitmap whether or not the write succeeded.
     */
    public Bitmap saveImage(Intent data){    	
    	Bundle bundle = data.getExtras();
		// Reads the bitmap from the "data" extra; a result without extras leaves bundle null here.
		Bitmap bmp = (Bitmap)bundle.get("data");
		Bitmap bitmap;
	
		bitmap = Bimp.decodeSampledBitmapFromResource(bmp, 480, 800); 

    	// The result of mkdirs is only logged; a failure shows up as the FileNotFoundException
    	// below.
    	if (!TakePhotoUtils.PHOTO_DIR.exists())
    		Log.e("YAO", ""+TakePhotoUtils.PHOTO_DIR.mkdirs());
  	//文件名
    	String fileName = System.currentTimeMillis()+".jpg";
    	File file = new File(TakePhotoUtils.PHOTO_DIR, fileName);
    	FileOutputStream fos = null;    

    	try {    
    		fos = new FileOutputStream(file);    
    		// The saved file is written at JPEG quality 100; size reduction for upload happens
    		// separately in getPressedImageInputStream.
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);    
    	} catch (FileNotFoundException e) {    
    		e.printStackTrace();    
    	}finally{    
    		try {    
    			if(fos != null){
    				fos.flush();
    				fos.close();
    			}
    			}    
    		catch (IOException e) {    
    			e.printStackTrace();    
    		}    
    	} 
    	
    	return bitmap;
    }



    /**发送表单*/

    public void OnSend(View v){
    	// Gathers the form into the fields uploadFile reads and checks the required fields. It
    	// then builds carInfolist from the sections and starts SendAsync.
    	if(isEdit){
    		flow_id = accidentInfo.getAccident_id();
    		accident_no = accidentInfo.getAccident_no();
    	}
    	date = editdate.getText().toString()+"  "+edittime.getText().toString();

    	// The location is the three parts joined with no separator.
    	loc = Address1.getText().toString()+Address2.getText().toString()+editloc3.getText().toString();
    	accident_claims = centre_text.getText().toString();    	
    	accident_form = accident_form_spinner.getSelectedItem().toString();
	    // Finds the centre by its shown name. With no match, whichCentreChoose keeps its earlier
	    // value; with an empty centre list, the get below throws.
	    for (int i = 0; i < centreSelectListString.size(); i++) {
			if(centreSelectListString.get(i).get("centre_name").equals(centre_text.getText().toString()))
				whichCentreChoose = i;
		}
    	claims_id = centreSelectListString.get(whichCentreChoose).get("centre_id").toString();
    	
    	// claims_id has already been looked up above by the time this check runs.
    	if (TextUtils.isEmpty(date) || TextUtils.isEmpty(Address1.getText().toString()+Address2.getText().toString()+editloc3.getText().toString()) ||
    			TextUtils.isEmpty(accident_form) || TextUtils.isEmpty(accident_claims)){
    		Toast.makeText(NewAccidentTreatment.this, getString(R.string.toast_must), 500).show();
    		return;
    	}

    	//车辆信息
    	carInfolist = new ArrayList<CarInfo>();
    	// One CarInfo per section, in display order. Names and plates are checked later in
    	// uploadFile, not here.
    	for (int i = 0; i < car_info_list.getChildCount(); i++) {
			CarInfo  carInfo = new CarInfo();
			EditText  nameEdit = (EditText) car_info_list.getChildAt(i).findViewById(R.id.edit1);//名字
			EditText  carNoEdit = (EditText) car_info_list.getChildAt(i).findViewById(R.id.edit2);//车牌
			TextView  company_text= (TextView) car_info_list.getChildAt(i).findViewById(R.id.company_text);
			EditText  insuranceNoEdit = (EditText) car_info_list.getChildAt(i).findViewById(R.id.edit4);//保单号
			EditText  licenceEdit = (EditText) car_info_list.getChildAt(i).findViewById(R.id.edit6);//驾驶证号
			Spinner collision_parts_spinner = (Spinner) car_info_list.getChildAt(i).findViewById(R.id.collision_parts_spinner);//碰撞部位
			
			carInfo.setName(nameEdit.getText().toString());
			carInfo.setDriver_licence(licenceEdit.getText().toString());
			carInfo.setCar_no(carNoEdit.getText().toString());
			carInfo.setInsurance_company(company_text.getText().toString());
			carInfo.setInsurance_no(insuranceNoEdit.getText().toString());
			carInfo.setHit_part(collision_parts_spinner.getSelectedItem().toString());
			carInfo.setUid("0");
			
			carInfolist.add(carInfo);
		}
    	
    	//发送
    	SendAsync sendAsync = new SendAsync();
    	// mpDialog stays up until SendAsync's onPostExecute cancels it.
    	sendAsync.execute();
    	mpDialog.show();
 
    }
	/**
	 * Runs uploadFile off the main thread and turns its result string into a message.
	 */
	private class SendAsync extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			return uploadFile(OaUrl+ weburl);
			
		}
		
		/**
		 * result is never null: uploadFile returns the response text, "err" after any exception,
		 * or "must" when a car name or plate is empty.
		 */
		protected void onPostExecute(String result) {
			mpDialog.cancel();
			
			if(result.equals("err")){
				Toast.makeText(NewAccidentTreatment.this, "发送失败，请检查网络连接状况！", Toast.LENGTH_LONG).show();
				
			}else if(result.equals("must")){
				String str = getString(R.string.toast_must);
			    Toast.makeText(NewAccidentTreatment.this, str, Toast.LENGTH_LONG).show();
			    return ;
			}else if(result.equals("\"OK\"")){//操作成功
				Toast.makeText(NewAccidentTreatment.this, getString(R.string.success), Toast.LENGTH_LONG).show();
				// After a successful edit, a "send_ok" broadcast goes out and Pendinglist opens
				// with status "1"; a new record stays on this screen.
				if(isEdit){

					Intent intent = new Intent();
					intent.setAction("send_ok");
					sendBroadcast(intent);
					Intent i = new Intent(NewAccidentTreatment.this,Pendinglist.class);
            		i.putExtra("status","1");
            		startActivity(i);
            		finish();
				}		
			
			}else {
			    Toast.makeText(NewAccidentTreatment.this, result, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	
	}
	//车辆信息列表
	List<CarInfo> carInfolist;
	/**
	 * Written by OnSend on the main thread before SendAsync starts, then read by uploadFile in the
	 * background.
	 */
	String accident_claims,accident_form,date,loc,claims_id;
	/*网络请求 sendHttpRequest*/
		
		private String uploadFile(String url) { 
			
			// Joins the per-car values, then writes every text field, the kept old photo ids and
			// each new photo as parts of one multipart POST. It returns the response body, and
			// makes no request when a name or plate is missing.
			String BOUNDARY = "---------------------------11538186919912"; // 定义数据分隔线  
			String names = "",insurance_companys="",insurance_nums="",car_nos="",cardIds="",collision_parts="";
			
			// Name and plate must be non-empty for every car; one empty value returns "must"
			// before anything is sent.
			for (int i = 0; i < carInfolist.size(); i++) {
				if(TextUtils.isEmpty(carInfolist.get(i).getName())){
					return "must";//名字为空不发送
				}
				names += carInfolist.get(i).getName();
				if(i<carInfolist.size()-1)
					names +=",";
			}
			
			for (int i = 0; i < carInfolist.size(); i++) {	
				if(TextUtils.isEmpty(carInfolist.get(i).getCar_no())){
					return "must";//车牌为空不发送
				}
				car_nos += carInfolist.get(i).getCar_no();
				if(i<carInfolist.size()-1)
					car_nos +=",";
			}
			
			for (int i = 0; i < carInfolist.size(); i++) {
				// A comma is added only once the joined text is non-empty, so empty values before
				// the first filled one vanish. For example, "", "B", "C" gives "B,C", while "A",
				// "", "C" gives "A,,C"; the same rule holds for the three loops below.
				insurance_companys += carInfolist.get(i).getInsurance_company();
				if(!TextUtils.isEmpty(insurance_companys)){
					if(i<carInfolist.size()-1)
						insurance_companys +=",";
				}
			}
			
			for (int i = 0; i < carInfolist.size(); i++) {
				insurance_nums += carInfolist.get(i).getInsurance_no();
				if(!TextUtils.isEmpty(insurance_nums)){
					if(i<carInfolist.size()-1)
						insurance_nums +=",";
				}
			}
			
			for (int i = 0; i < carInfolist.size(); i++) {
				cardIds += carInfolist.get(i).getDriver_licence();
				if(!TextUtils.isEmpty(cardIds)){
					if(i<carInfolist.size()-1)
						cardIds +=",";
				}
			}
			
			for (int i = 0; i < carInfolist.size(); i++) {
				collision_parts += carInfolist.get(i).getHit_part();
				if(!TextUtils.isEmpty(collision_parts)){
					if(i<carInfolist.size()-1)
						collision_parts +=",";
				}
			}
			
	        
			hmap.put("P", Psession);
			hmap.put("accident_id", flow_id);
			hmap.put("accident_no", accident_no);
			hmap.put("date", date);
			hmap.put("location", loc);
			hmap.put("form", accident_form);
			hmap.put("claims_id", claims_id);
			hmap.put("names", names);
			
			hmap.put("licenses", car_nos);
			
			hmap.put("insurance_companys", insurance_companys);
			hmap.put("insurance_nums", insurance_nums);
			
			hmap.put("cardIds", cardIds);	
			
			hmap.put("collision_parts", collision_parts);//碰撞部位
			
	        try {             
	             URL uri = new URL(url);             
	             HttpURLConnection  conn = (HttpURLConnection  ) uri  .openConnection();  			 
	             // Session cookie, the same one getNeedCacheDataTask sends.
	             conn.setRequestProperty("Cookie", phpsessidName+"="+Psession);  
	             conn.setDoInput(true);             
	             conn.setDoOutput(true);             
	             conn.setUseCaches(false); // Post方式不能使用缓存             
	             // Both timeouts are 100 seconds.
	             conn.setReadTimeout(100 * 1000);  
	             conn.setConnectTimeout(100 * 1000);
	             // 设置请求头信息             
	             conn.setRequestMethod("POST");        
	             conn.setRequestProperty("Connection", "Keep-Alive");             
	             // The boundary declared here must match the one written before every part and in
	             // the closing line.
	             conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY); 
	            
	            // ----------------------------------------   
	            DataOutputStream dos = new DataOutputStream(conn .getOutputStream());   
	 			String BOUNDARY_FLAG = "--";
	 			String LINE_END = "\r\n";
	          	
	          	// Each text part is "--boundary", its Content-Disposition line, an empty line and
	          	// then the value. writeBytes keeps only the low byte of each char, so names
	          	// written with it must be ASCII, while values go through getBytes in the default
	          	// charset.
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "accident_id" + "\"" + LINE_END);
	          	// The server sees these part names, not the hmap keys; for example, the time is
	          	// sent as accident_time and the centre id as the_centre.
	          	dos.write((LINE_END + flow_id+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "accident_no" + "\"" + LINE_END);
	          	dos.write((LINE_END + accident_no+ LINE_END).getBytes());

	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "accident_time" + "\"" + LINE_END);
	          	dos.write((LINE_END + date+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "location" + "\"" + LINE_END);
	          	dos.write((LINE_END + loc+ LINE_END).getBytes());

	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "form" + "\"" + LINE_END);
	          	dos.write((LINE_END + accident_form+ LINE_END).getBytes());

	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "the_centre" + "\"" + LINE_END);
	          	dos.write((LINE_END + claims_id+ LINE_END).getBytes());

	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "name" + "\"" + LINE_END);
	          	dos.write((LINE_END + names+ LINE_END).getBytes());

	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "car_no" + "\"" + LINE_END);
	          	dos.write((LINE_END + car_nos+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "insurance_company" + "\"" + LINE_END);
	          	dos.write((LINE_END + insurance_companys+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "insurance_no" + "\"" + LINE_END);
	          	dos.write((LINE_END + insurance_nums+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "driver_license" + "\"" + LINE_END);
	          	dos.write((LINE_END + cardIds+ LINE_END).getBytes());
	          	
	          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
	          	dos.writeBytes("Content-Disposition: form-data; name=\""+ "hit_part" + "\"" + LINE_END);
	          	dos.write((LINE_END + collision_parts+ LINE_END).getBytes());

	            // 写入所有文字信息-end   
	        	// 处理老图片id
	            if(isEdit){

					// Sends one part per old-photo category, named oldpic<category>_id, holding
					// the kept ids comma-joined. The category comes from the last image in the
					// list, so an emptied list sends a part named oldpic_id with an empty value.
					for (int j = 0; j < old_maplist.size(); j++) {
						List<ImgInfo> imgInfolist = old_maplist.get(j);
						String categoryId = "";
						String ids = "";
						for (int t = 0; t < imgInfolist.size(); t++) {
							ImgInfo img = imgInfolist.get(t);		
							categoryId= img.getCategory();
							ids += img.getId().toString();
							if(t<imgInfolist.size()-1)
								ids +=",";
						}				            
						
			          	dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
						dos.writeBytes("Content-Disposition: form-data; name=\""+"oldpic"+categoryId+"_id"+"\"" + LINE_END);
			          	dos.write((LINE_END + ids+ LINE_END).getBytes());
		            
		           }
	            }//end if			
	          	
	            // 写入所有图片信息-start
	            if(photo_categoryListString != null && photo_categoryListString.size() != 0){
	        	// Expects maplist to have at least as many lists as there are categories, which
	        	// InitView and the padding in getNeedCacheDataTask provide.
	        	int categoryCount = photo_categoryListString.size();//获取图片类别数量 
	        	for (int j = 0; j < categoryCount; j++) {
	        		int picCount = maplist.get(j).size();
	        		for (int t = 0; t < picCount; t++) {
	 
	        			Bitmap bitmap = maplist.get(j).get(t);
	        			dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + LINE_END);
						// The part name is uploadedfile_ + category_id + "0" + t, so category "3"
						// with t 12 gives uploadedfile_3012. The filename is the URL-encoded
						// category name plus t, which keeps writeBytes on ASCII.
						dos.writeBytes("Content-Disposition: form-data; name=\"" + "uploadedfile_" +
		    					photo_categoryListString.get(j).get("category_id") + "0" + t
								+ "\";filename=\"" + URLEncoder.encode(photo_categoryListString.get(j).get("name") + t,"UTF-8") + "\"" + LINE_END);
						dos.writeBytes(LINE_END);

						// Each bitmap is re-encoded as JPEG until it is about 100 KB or less, then
						// copied in 8 KB chunks.
						InputStream input = getPressedImageInputStream(bitmap);							
						byte[] bFile = new byte[8192];
						int len = 0;
						while ((len = input.read(bFile)) != -1) {
							dos.write(bFile, 0, len);
						} 
						input.close();
						dos.writeBytes(LINE_END);
						
					}
				}
	            }
	            // 写入所有图片信息-end
	           
	         // 表单发送结束
	            dos.writeBytes(BOUNDARY_FLAG + BOUNDARY + BOUNDARY_FLAG + LINE_END);//写唯一结束标记
	  
	            // Flushing and closing finish the request body before the response is read.
	            dos.flush();   
	            dos.close();    
	            
	            // 获得服务器上传文件后，输出的参数-start
	            InputStream is = conn.getInputStream();    
	            // The reply is decoded as GBK, and its lines are joined with no separators.
	            InputStreamReader isr = new InputStreamReader(is, "GBK");	            
	            BufferedReader br = new BufferedReader(isr);
	            String line = null;
	            StringBuilder builder = new StringBuilder();  // 根据服务器返回结果拼写字符串
	            while ((line = br.readLine()) != null) {
	                builder.append(line);
	            }
	            String text = builder.toString();
	            dos.close();   
	            is.close();
	            return text;

	        } catch (Exception e) {   	
	            e.printStackTrace();
	           return "err";    
	        }          
	}
	
	/**
	  * 压缩图片,最大100kb
	  * 
	  * @param bmp
	  * @return
	  */
	 public static InputStream getPressedImageInputStream(
	   Bitmap bmp) {
	  // Starts from quality 100 and lowers it by 10 after each re-encode while the data is too
	  // large.
	  int options = 100;

	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  bmp.compress(CompressFormat.JPEG, options, baos);
	  // Integer division by 1024 means the loop stops once the data is under 101 × 1024 = 103424
	  // bytes; a 102400-byte result counts as 100 and passes.
	  while ((baos.toByteArray().length / 1024) > 100) {
	   // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
	   baos.reset();// 重置baos即清空baos
	   bmp.compress(CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
	   options -= 10;// 每次都减少10
	  }

	  ByteArrayInputStream bais = new ByteArrayInputStream(
	    baos.toByteArray());
	  return bais;
	 }
	
	
    /**
     * Downloads all four pick lists in one POST and appends them to their local tables.
     * onPostExecute then rereads the tables on the main thread and rebuilds the photo adapter.
     */
    class getNeedCacheDataTask extends AsyncTask<Void, Void, String>{		
		@Override
		protected String doInBackground(Void... arg0) {
			
			
	       	  // The request body is an empty form; only the URL and the session cookie carry
	       	  // information.
	       	  HttpPost httpPost = new HttpPost(OaUrl+getString(R.string.url_accident_needcachedata));  // 创建 HttpPost 对象 
	          httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
	       	  List<NameValuePair> params = new ArrayList<NameValuePair>();   
			  HttpResponse httpResponse = null;
	          try {
	              // 设置参数实体
	              httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
	              // 获取 HttpClient 对象
	              HttpClient httpClient = new DefaultHttpClient();
	              // 获取服务端响应
	              httpResponse = httpClient .execute(httpPost);
	              StringBuilder builder = new StringBuilder();
				  // Any status other than 200 skips all inserts, and the task still returns "ok".
				  if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

					  BufferedReader br = new BufferedReader(
						  		new InputStreamReader(httpResponse.getEntity()
	                              .getContent()));
	              
					  // 读取响应
					  String text = br.readLine();
					  while (text != null) {
	                      builder.append(text);
	                      text = br.readLine();
					  }
					  String str = builder.toString();
					  // An HTML page instead of JSON opens the login screen with RELOGIN=isLost
					  // and finishes. The parse below then throws on the HTML, and the catch only
					  // prints it.
					  if(str.startsWith("<!DOCTYPE html")||str.startsWith("<html")){
	              		
	              	  	Intent intent = new Intent();
 	                  	intent.putExtra("RELOGIN","isLost");
 	                  	intent.setClass(NewAccidentTreatment.this, login.class);
 	                  	startActivity(intent);
 	                  	
 	                  	finish();
	              }
	              
					  // Expects the arrays street_info, the_centre_info, insurance_company_info
					  // and photo_category. A missing one throws, which leaves the tables before
					  // it filled and the rest empty.
					  JSONObject rootObject = new JSONObject(str);
					  JSONObject jsonObject;
				  
					  //打开数据库
					  mDbWrite = mDatabaseHelper.getWritableDatabase();
	              	
					  //地址缓存
					  JSONArray jsonArry = rootObject.getJSONArray("street_info");
	              // Rows are appended; nothing here clears the tables first.
	              String street_name,street_children;
	              ContentValues values;
	              for (int i = 0; i < jsonArry.length(); i++) {
	              	
	              	jsonObject = jsonArry.getJSONObject(i);
	              	street_name = jsonObject.get("name").toString();
	              	street_children = jsonObject.get("children").toString();

		              values = new ContentValues();
		              values.put("street_name", street_name);
		              values.put("street_children", street_children);
		            //插入数据
		              mDbWrite.insert("table_accident_street",null, values);
					
					  }
					
					  //受理中心缓存
					  jsonArry = rootObject.getJSONArray("the_centre_info");
					  String centre_id,centre_name;
	              for (int i = 0; i < jsonArry.length(); i++) {
	              	
	              	jsonObject = jsonArry.getJSONObject(i);
	              	centre_id = jsonObject.get("id").toString();
	              	centre_name = jsonObject.get("name").toString();

		              values = new ContentValues();
		              values.put("centre_id", centre_id);
		              values.put("centre_name", centre_name);
		            //插入数据
		              mDbWrite.insert("table_accident_centre",null, values);
					
					  }	
					
					  //保险公司缓存
					  jsonArry = rootObject.getJSONArray("insurance_company_info");
					  String company_id,company_name;
	              for (int i = 0; i < jsonArry.length(); i++) {
	              	
	              	jsonObject = jsonArry.getJSONObject(i);
	              	company_id = jsonObject.get("id").toString();
	              	company_name = jsonObject.get("name").toString();

		              values = new ContentValues();
		              values.put("company_id", company_id);
		              values.put("company_name", company_name);
		            //插入数据
		              mDbWrite.insert("table_accident_company",null, values);
					
					  }	
					
					  //照片类型缓存
					  jsonArry = rootObject.getJSONArray("photo_category");
					  String category_id,name;
	              for (int i = 0; i < jsonArry.length(); i++) {
	              	
	              	jsonObject = jsonArry.getJSONObject(i);
	              	category_id = jsonObject.get("id").toString();
	              	name = jsonObject.get("name").toString();

		              values = new ContentValues();
		              values.put("category_id", category_id);
		              values.put("name", name);
		            //插入数据
		              mDbWrite.insert("table_photo_category",null, values);
					
					  }
					
					// Reached only after all four arrays have been written.
					mDbWrite.close();		      
	              
				}
	              
	              
	          } catch (Exception e) {
	              e.printStackTrace();
	              // Failing to reach the host is treated like a lost session and sends the user to
	              // login.
	              if(e instanceof HttpHostConnectException){
	            	  
	              	Intent intent = new Intent();
	                  	intent.putExtra("RELOGIN","isLost");
	                  	intent.setClass(NewAccidentTreatment.this, login.class);
	                  	startActivity(intent);
		                  	
	                  	finish();
	              }
	          }
	          
	           // Always "ok"; onPostExecute does not look at it.
	           return "ok";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Runs whether or not the download worked. If categories are still empty,
			// categoryDownloadStarted stops photoCategoryCaches from starting another download.
			selectListString = addressCaches();//得到事故地点缓存
			centreSelectListString = centreCaches();//得到受理中心缓存
			companySelectListString = companyCaches();//得到保险公司缓存
			photo_categoryListString = photoCategoryCaches();//得到照片类型缓存
			// 分类是新读出的列表，照片列表按它补齐后重建适配器
			for (int j = maplist.size(); j < photo_categoryListString.size(); j++) maplist.add(new ArrayList<Bitmap>());
			// Lists are only appended, so photos already taken keep their positions; the adapter
			// is rebuilt on the fresh category list.
			photoAdatper = new PhotoAdapter(NewAccidentTreatment.this,photo_categoryListString,maplist,old_maplist,false);
			photo_list.setAdapter(photoAdatper);
			LoadingHide();		
			super.onPostExecute(result);
		}
		
	
	}
	/**受理中心 选择器*/
	private final View.OnClickListener mCentreClickListener = new View.OnClickListener() {
		// Preselects the centre whose name matches the current text, otherwise the previous
		// whichCentreChoose; an empty centre list gives a dialog with no items.
		public void onClick(View v) {

			if(centreSelectListString!=null&& !TextUtils.isEmpty(centre_text.getText())){
				for (int i = 0; i < centreSelectListString.size(); i++) {
					if(centreSelectListString.get(i).get("centre_name").equals(centre_text.getText().toString()))
						whichCentreChoose = i;
				}
			}
			
			String[] selectLists = new String[centreSelectListString.size()];
			for (int i=0;i<centreSelectListString.size();i++){ 
			selectLists[i] = centreSelectListString.get(i).get("centre_name").toString();
	        } 
			final String[] selectList = selectLists;
			final String tips = "请选择";		
			new AlertDialog.Builder(NewAccidentTreatment.this).setTitle(tips)
				.setSingleChoiceItems(selectList, whichCentreChoose, new DialogInterface.OnClickListener() { 
		         public void onClick(DialogInterface dialog, int which) { 
		        	 // Stored so OnSend can find the centre id by position.
		        	 whichCentreChoose = which;
		        	 centre_text.setText(selectList[which]);
		            dialog.dismiss();   
		        } 
		        }).setNegativeButton("取消", null).show();
		}
	};	
	/**
	 * Shared by both location rows; v.getId() selects the street dialog or the child-area dialog.
	 */
	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// whichChoose is not set when a street is picked. It is recomputed here from
			// Address1's text on every click, which keeps editloc2's child list tied to the street
			// that is shown.
			if(selectListString!=null&& !TextUtils.isEmpty(Address1.getText())){
				for (int i = 0; i < selectListString.size(); i++) {
					if(selectListString.get(i).get("street_name").equals(Address1.getText().toString()))
						whichChoose = i;
				}
			}			
			

			String[] selectLists = new String[selectListString.size()];
			for (int i=0;i<selectListString.size();i++){ 
				selectLists[i] = selectListString.get(i).get("street_name").toString();
		        } 
			
			switch(v.getId()){
	        case R.id.editloc1://选择事故地点1
	        	locselectList = selectLists;
	        	new AlertDialog.Builder(NewAccidentTreatment.this).setTitle("请选择")
				.setSingleChoiceItems(locselectList, whichChoose, new DialogInterface.OnClickListener() { 
	             public void onClick(DialogInterface dialog, int which) { 
	            	 // Changing the street clears the child area, since the old value belongs to
	            	 // another street.
	            	 Address1.setText(locselectList[which]);
	            	 Address2.setText("");
	            	 whichChoose2 = 0;//2设置一定不能少不然记忆数字之后无法重新设置
	                 dialog.dismiss();   
	             } 
	             }).setNegativeButton("取消", null).show();
	             break;
	        case R.id.editloc2://选择事故地点2
	        	// The child-area dialog needs a street first.
	        	if(TextUtils.isEmpty(Address1.getText().toString())){//未选择事故地点1时不弹出
	        		return ;
	        	}
	        	String ltsstring =  selectListString.get(whichChoose).get("street_children").toString();
	        	// Children come from one comma-separated string: "a,b" gives two items, while an
	        	// empty string gives a single empty item.
	        	String[] childsString = ltsstring.split(",");
        		locselectList = childsString;
        		for (int j = 0; j < childsString.length; j++) {
					if(childsString[j].equals(Address2.getText().toString()))
						whichChoose2 = j;
				}
	        	new AlertDialog.Builder(NewAccidentTreatment.this).setTitle("请选择")
				.setSingleChoiceItems(locselectList, whichChoose2, new DialogInterface.OnClickListener() { 
	             public void onClick(DialogInterface dialog, int which) { 
	                Address2.setText(locselectList[which]);
	                dialog.dismiss();   
	             } 
	             }).setNegativeButton("取消", null).show();
	
	    	break;
	        
			}
		}
	};
}
