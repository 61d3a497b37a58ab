/*
 * Runs a form screen for creating a calendar entry or, when the intent type is "assgin", an
 * assigned task. Intent extras prefill the form, and two background tasks load the reminder
 * options and the calendar types from the OA server. The user picks times, owners and joiners, and
 * then saves. Web_version decides whether times come from hour-minute pickers plus a separate date
 * row, or from one date-time dialog. On save, the entered values, the selected type key and the
 * comma-joined user ids are posted to the server, and the screen closes when the server answers
 * with HTTP 200.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.JSONObject;
import com.td.model.WarnTimeInfo;
import com.td.utils.DateUtils;
import com.td.utils.GsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class newcalendar extends BaseActivity{
	private LinearLayout dateLinearlayout;
	private EditText editdate;
	private Spinner spinner1;
	private Spinner spinner2;
	private TextView editstarttime;
	private TextView editendtime;
	private EditText editcontent;
	private ArrayAdapter<String> adapter1;
	private ArrayAdapter<String> adapter2;
	private String type; //日历类型
	private String level;   //日历优先级
	private String cal_time;  //&&开始时间
	private String end_time; //&& 结束时间
	private String cal_date;    //&&日期
	private String content;   //&& 日历内容
	/**
	 * start and end hold the same extras as cal_time and end_time; they are parsed to millis and
	 * seed the hour-minute pickers, while cal_time and end_time only prefill the text views.
	 */
	private String start;
	private String end;
	private String q_id;
	private String user_id;
	private String name;
	/**
	 * Millis from DateUtils for the chosen start and end. 0 means not set, and OnSave skips the
	 * order check while either one is 0.
	 */
	private long startTime = 0;
	private long endTime = 0;
	private static final int STARTTIME_DIALOG_ID = 1;
	private static final int ENDTIME_DIALOG_ID = 2;
	/**
	 * Parallel lists filled by GetCalendarType: typeKey entry i is the key posted for the label at
	 * typeName entry i, which the type spinner shows at position i.
	 */
	private List<String> typeKey = new ArrayList<>();
	private List<String> typeName = new ArrayList<>();
	private ProgressDialog mpDialog;
	/**
	 * Lists handed in through the intent; initView copies them into ownerList and joinerList,
	 * which are the lists that pickers, remove dialogs and saving work on.
	 */
	private List<Map<String, Object>> owners;
	private List<Map<String, Object>> joiners;
	private ArrayList<Map<String, Object>> ownerList = new ArrayList<>();
	private ArrayList<Map<String, Object>> joinerList = new ArrayList<>();
	private LinearLayout owner_first_ll;
	private LinearLayout owner_second_ll;
	private LinearLayout owner_third_ll;
	private LinearLayout joiner_first_linearlayout;
	private LinearLayout joiner_second_linearlayout;
	private LinearLayout joiner_third_linearlayout;
	private HttpRequest httpRequest;
	private String remind_time;
	private SharedPreferences Shared;
	private String weburl;
	private static String phpsessidName;// 保存SESSIONID关键字
	private String Psession;
	private String OaUrl; // OA服务地址
	private TextView titleTv;
	private String Web_version;

	/**
	 * Request codes for the tree picker activity; onActivityResult tells the two results apart by
	 * them.
	 */
	private final int ADD_OWNER_REQUEST_CODE = 0x83;
	private final int ADD_JOINER_REQUEST_CODE = 0x84;
	private String warnTimeUrl;// 工作提前提醒项URL
	/**
	 * Holds the value of the reminder chosen in showWarnTimeDialog and is posted as remind_time;
	 * it stays empty unless the user picks an option there.
	 */
	private String remindTime = "";// 请求提交的提醒项参数
	private LinearLayout remind_time_ll;
	private TextView warn_time_tv;
	/**
	 * Filled by GetWarnTimeTask; tapping the reminder label does nothing while this is empty.
	 */
	private List<WarnTimeInfo> warnTimeList=new ArrayList<WarnTimeInfo>();
	/**
	 * Preferences and intent data are read before initView, because initView prefills views from
	 * them and checks Web_version. Both tasks start after the views exist, because their
	 * onPostExecute touches spinner1 and warnTimeList.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcalendar);
		phpsessidName = getString(R.string.sessid_name);// 保存SESSIONID关键字
		httpRequest = new HttpRequest();
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Web_version = Shared.getString("Web_version", "");
		weburl = getString(R.string.url_newcalendar);
		warnTimeUrl = getString(R.string.warn_time_url);
		
	
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");

		getIntentData();
		initView();
		new GetWarnTimeTask().execute();
		new GetCalendarType().execute();
		
	}
	
	/**
	 * 解析工作提前提醒JSON数据
	 * @param json
	 */
	private List<WarnTimeInfo> parseJson(String json) {
		// Returns an empty list when the JSON is not an array. Any failure is caught, so the list
		// keeps the elements converted before it. Example: an array of three objects yields three
		// WarnTimeInfo in the same order.
		List<WarnTimeInfo> mWarnTimeList = new ArrayList<WarnTimeInfo>();
		JsonParser parser = new JsonParser();
		Gson gson = null;
		try {
			gson = GsonUtils.getInstance();
			JsonElement el = parser.parse(json);
			if (el.isJsonArray()) {
				JsonArray ja = el.getAsJsonArray();
				for (JsonElement je : ja) {
					WarnTimeInfo temp = gson.fromJson(je, WarnTimeInfo.class);
					mWarnTimeList.add(temp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mWarnTimeList;
	}

	private void initView(){
		titleTv=(TextView) findViewById(R.id.textView1);
		owner_first_ll=(LinearLayout) findViewById(R.id.owner_first_ll);
		owner_second_ll=(LinearLayout) findViewById(R.id.owner_second_ll);
		owner_third_ll=(LinearLayout) findViewById(R.id.owner_third_ll);
		joiner_first_linearlayout=(LinearLayout) findViewById(R.id.joiner_first_linearlayout);
		joiner_second_linearlayout=(LinearLayout) findViewById(R.id.joiner_second_linearlayout);
		joiner_third_linearlayout=(LinearLayout) findViewById(R.id.joiner_third_linearlayout);
		dateLinearlayout=(LinearLayout) findViewById(R.id.LinearLayout01);
		editdate=(EditText)findViewById(R.id.editDate);
		spinner1=(Spinner)findViewById(R.id.spinner1);
		spinner2=(Spinner)findViewById(R.id.spinner2);
		editstarttime=(TextView)findViewById(R.id.editStart);
		editendtime=(TextView)findViewById(R.id.editEnd);
		editcontent=(EditText)findViewById(R.id.editContent);
		warn_time_tv=(TextView)findViewById(R.id.warn_time_tv);
		remind_time_ll=(LinearLayout) findViewById(R.id.remind_time_ll);
		// Prefills the form from the intent; a missing extra leaves its view empty.
		editstarttime.setText(cal_time);
		editdate.setText(cal_date);
		editendtime.setText(end_time);
		editcontent.setText(content);
		
		
		if(!TextUtils.isEmpty(remind_time)&&!"null".equals(remind_time)){
		    warn_time_tv.setText(remind_time+"分钟");
		}
		
		// ownerList and joinerList are filled only from non-empty extras, and each row of buttons
		// is built once here.
		if(owners!=null&&owners.size()>0){
			ownerList.addAll(owners);
			initOnwer();
		}
		
		if(joiners!=null&&joiners.size()>0){
			joinerList.addAll(joiners);
			initJoiner();
		}
		
		
		
		// Parsing here lets OnSave compare an edited entry's times even if the user never opens a
		// picker.
		if(!TextUtils.isEmpty(start)){
			startTime = DateUtils.parseHourSecondToLong(start);
		}
		if(!TextUtils.isEmpty(end)){
			endTime = DateUtils.parseHourSecondToLong(end);
		}
		// Placeholder adapter with three entries, the first being loading text, until
		// GetCalendarType replaces it with server labels. Until then typeKey is empty, so OnSave
		// refuses to save.
		adapter1 = new ArrayAdapter<>(this, R.layout.spinnerstyle, getType());
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setAdapter(adapter1);
		adapter2 = new ArrayAdapter<String>(this, R.layout.spinnerstyle, getPriority());
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setAdapter(adapter2);
		if(type.equals(R.string.worktransaction)){
			spinner1.setSelection(0);
		}else if(type.equals(R.string.personalaffairs)){
			spinner1.setSelection(1);
		}
		// Selects the priority position whose label equals the intent's level_desc; that position
		// later becomes the level posted on save.
		if(level.length()>0){
			for(int i=0;i<getPriority().size();i++){
				if(getPriority().get(i).toString().equals(level)){
					spinner2.setSelection(i);
				}
			}  
		} 
		InitProgress();
		//为开始时间添加点击事件
		editstarttime.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Web_version is compared as a plain string, character by character. For example,
				// "2.1.0" is at least "2.0.20190430" and opens the date-time dialog, while the
				// empty default sorts lower and opens the old hour-minute picker.
				if (Web_version.compareTo("2.0.20190430")>=0){
					showDateDialog(StartOrEndTime.START_TIME);
				}else {
					showDialog(STARTTIME_DIALOG_ID);
				}
			}
		});
		
		//为结束时间添加点击事件
		editendtime.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Web_version.compareTo("2.0.20190430")>=0){
					showDateDialog(StartOrEndTime.END_TIME);
				}else {
					showDialog(ENDTIME_DIALOG_ID);
				}
			}
		});
		//为日期添加事件
		editdate.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
		warn_time_tv.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(warnTimeList.size()>0){
					showWarnTimeDialog();
				}
				
			}
		});
		
	// The reminder row is shown only when Web_version is at least "2.0.20181226" by the same
	// string comparison; otherwise it is hidden.
	if(Web_version.compareTo("2.0.20181226")>=0){
		 if(!TextUtils.isEmpty(remind_time)&&!"null".equals(remind_time)){
			    warn_time_tv.setText(remind_time+"分钟");
			}
	}else{
		remind_time_ll.setVisibility(View.GONE);
	}
	
	if("assgin".equals(type)){
		titleTv.setText(getString(R.string.new_assgin_task));
	}else{
		titleTv.setText(getString(R.string.createcalendar));
	}
		// With the newer version the date row is hidden, because the date-time dialog carries the
		// date; SaveCalendarAsync then posts an empty cal_date.
		if (Web_version.compareTo("2.0.20190430")>=0) {
			dateLinearlayout.setVisibility(View.GONE);
		}else {
			dateLinearlayout.setVisibility(View.VISIBLE);
		}

	}
	
	
	private void showWarnTimeDialog(){
		// items are built in warnTimeList order, so the clicked index which points back at the
		// same WarnTimeInfo for both its value and its label.
		if(warnTimeList.size()>0){
			String[] items = new String[warnTimeList.size()];
			for (int i = 0; i < warnTimeList.size(); i++) {
				items[i]=warnTimeList.get(i).getDesc();
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(newcalendar.this);
			builder.setTitle(getString(R.string.please_choice_warn_time));
			
			builder.setItems(items, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int 	which) {
					 remindTime = warnTimeList.get(which).getValue();
					 warn_time_tv.setText(warnTimeList.get(which).getDesc());
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * 获取参数
	 */
	private void getIntentData(){
		// Copies every extra into fields; cal_time and end_time are each read twice, once into
		// start/end for parsing and once for display.
		Intent intent = getIntent();
		q_id =intent.getStringExtra("q_id");
		user_id =intent.getStringExtra("user_id");
		name = intent.getStringExtra("name");
		start = intent.getStringExtra("cal_time");
		remind_time =intent.getStringExtra("remind_time");
		end = intent.getStringExtra("end_time");	
		cal_time = intent.getStringExtra("cal_time");
		cal_date = intent.getStringExtra("cal_date");
		end_time = intent.getStringExtra("end_time");
		content = intent.getStringExtra("content");
		type = intent.getStringExtra("type");
		level = intent.getStringExtra("level_desc");
		owners = (List<Map<String, Object>>) intent.getSerializableExtra("owners");
		joiners = (List<Map<String, Object>>) intent.getSerializableExtra("joiners");

	}
	
	/**
	 * Tells showDateDialog which text view its confirm callback writes into.
	 */
	enum StartOrEndTime{
		START_TIME,
		END_TIME;
	}
	/**
	 * 参与人添加按钮点击事件
	 * @param v
	 */
	public void addOwnerClick(View v){
		// Opens the tree picker with the current owners as "choosed", request 1. The reply comes
		// back through onActivityResult under ADD_OWNER_REQUEST_CODE.
		Intent intent=new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("choosed", ownerList);
		intent.putExtras(bundle);
		intent.putExtra("request", 1);
		intent.putExtra("type","calendar");
		intent.setClass(newcalendar.this, Tree_Structure_Activity.class);
		startActivityForResult(intent, ADD_OWNER_REQUEST_CODE);
	}
	
	/**
	 * 抄送人添加按钮点击事件
	 * @param v
	 */
	public void addJoinerClick(View v){
	// Same as addOwnerClick, but for joiners: request 2, with the reply under
	// ADD_JOINER_REQUEST_CODE.
	Intent intent=new Intent();
	Bundle bundle=new Bundle();
	bundle.putSerializable("choosed", joinerList);
	intent.putExtras(bundle);
	intent.putExtra("request", 2);
	intent.putExtra("type","calendar");
	intent.setClass(newcalendar.this, Tree_Structure_Activity.class);
	startActivityForResult(intent, ADD_JOINER_REQUEST_CODE);
	}
	
	/**
	 * Reached through Activity.showDialog(id) from the old-version click path. Managed dialogs are
	 * created once per id and then reused, so start and end set the initial hour and minute only
	 * when each picker is first opened.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case STARTTIME_DIALOG_ID:
			int hour,minute;
			// With no start value the picker opens at 00:00.
			if(!TextUtils.isEmpty(start)) {
				Date date = DateUtils.parseHourSecondToDate(start);
				hour = date.getHours();
				minute = date.getMinutes();
			}else{
				hour = 0;
				minute = 0;
			}
			dialog = new TimePickerDialog(this, startTimeSetListener, hour, minute,true){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//dialog没有clearFocus方法，去掉Focus
					View decorView = ((TimePickerDialog)dialog).getWindow().getDecorView();
					decorView.clearFocus();
					// super.onClick reports the time to the listener; focus is cleared first so a
					// value typed into the picker's text field is taken in before that.
					super.onClick(dialog, which);
				}
			};
			break;

		case ENDTIME_DIALOG_ID:
			int ehour,eminute;
			if(!TextUtils.isEmpty(end)) {
				Date date = DateUtils.parseHourSecondToDate(end);
				ehour = date.getHours();
				eminute = date.getMinutes();
			}else{
				ehour = 0;
				eminute = 0;
			}
			DateUtils.parseHourSecondToDate(end);
			dialog = new TimePickerDialog(this, endTimeSetListener2, ehour, eminute,true){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//dialog没有clearFocus方法，去掉Focus
					View decorView = ((TimePickerDialog)dialog).getWindow().getDecorView();
					decorView.clearFocus();
					super.onClick(dialog, which);
				}
			};
			break;
		default:
			break;
		}
		return dialog;
	}
	/**
	 * A strict comparison, so equal start and end, such as 09:00 and 09:00, count as wrong and
	 * make OnSave show timeError.
	 */
	private Boolean isRightTime(){
		if(startTime<endTime)
			return true;
		else
			return false;
	}
	/*日历类型选择*/
	private List<String> getType() {
		// Only the initial placeholder for spinner1; the entries after the loading text are
		// replaced once GetCalendarType finishes.
		String worktransaction = getString(R.string.worktransaction);
		String personalaffairs = getString(R.string.personalaffairs);
		List<String> list = new ArrayList<>();
		list.add("获取中...");
		list.add(worktransaction);
		list.add(personalaffairs);
		return list;
	}
	
	/*日历优先级选择*/
	private List<String> getPriority() {
		// The list position is the level code posted by SaveCalendarAsync: position 2 is sent as
		// "2", and position 0 (not specified) is sent as an empty string.
		String notSpecified = getString(R.string.not_specified);
		String importantturgent = getString(R.string.important_urgent);
		String importantnotturgent = getString(R.string.important_noturgent);
		String notimportantturgent = getString(R.string.notimportant_turgent);
		String notimportantnotturgent = getString(R.string.notimportant_notturgent);
	
		List<String> list = new ArrayList<>();
		list.add(notSpecified);
		list.add(importantturgent);
		list.add(importantnotturgent);
		list.add(notimportantturgent);
		list.add(notimportantnotturgent);
		return list;

	}
	public void OnBackToList(View v){
		finish();
	}
	
	//初始化进度条
	private void InitProgress(){
		// Built once per screen; OnSave shows it and SaveCalendarAsync.onPostExecute cancels it.
		String strSaving = getString(R.string.sending_please_wait);
		mpDialog=new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(strSaving);
		mpDialog.setIndeterminate(false);
	}
	
	/**
	 *  保存按钮点击事件
	 * @param v	 
	 */
	public void OnSave(View v){
		// The checks run in order and only the first failure is reported: start text, end text,
		// content, time order, then whether the selected type has a key.
		if(editstarttime.getText().toString().length()==0){
			startalert();
		}else if (editendtime.getText().toString().length()==0) {
			endalert();
		}else if (editcontent.getText().toString().length()==0) {
			contentalert();
		}else if(!isRightTime() && startTime!=0 && endTime!=0){
			timeError();
		}else if(spinner1.getSelectedItemPosition()<0 || spinner1.getSelectedItemPosition()>=typeKey.size()){
			// GetCalendarType has not filled typeKey yet, or its request failed.
			Toast.makeText(this, R.string.get_data_error, Toast.LENGTH_SHORT).show();
		}else {
			new SaveCalendarAsync().execute();
			mpDialog.show();
		} 
	}

	/**
	 * Opens the date-time dialog in year-month-day-hour-minute mode. Confirming writes the
	 * formatted time into the start or end text, depending on startOrEndTime; the millis fields
	 * are left unchanged.
	 */
	private void showDateDialog(StartOrEndTime startOrEndTime){

		DatePickDialog dialog = new DatePickDialog(context);
		//设置上下年分限制
		dialog.setYearLimt(5);
		//设置标题
		dialog.setTitle(context.getString(R.string.choice));
		//设置类型
		dialog.setType(DateType.TYPE_YMDHM);
		//设置消息体的显示格式，日期格式
		dialog.setMessageFormat("yyyy-MM-dd HH:mm");
		//设置选择回调
		dialog.setOnChangeLisener(null);
		//设置点击确定按钮回调
		dialog.setOnSureLisener(new OnSureLisener() {
			@Override
			public void onSure(Date date) {
				if (startOrEndTime==StartOrEndTime.START_TIME) {
					String str= DateUtils.formatMillsToYMDMH(date.getTime());
					if (!TextUtils.isEmpty(str))
						editstarttime.setText(str);
				} else if (startOrEndTime==StartOrEndTime.END_TIME) {
					String str= DateUtils.formatMillsToYMDMH(date.getTime());
					if (!TextUtils.isEmpty(str))
						editendtime.setText(str);
				}
			}
		});
		// These locals hold the text of the views and hide the long fields of the same names
		// within this method.
		String startTime=editstarttime.getText().toString();
		String endTime=editendtime.getText().toString();
		if (startOrEndTime==StartOrEndTime.START_TIME) {
			// dialog弹出时默认的日期
			if (!TextUtils.isEmpty(startTime)){
				// The dialog starts at the time already in the field only when that text parses;
				// otherwise the dialog keeps its own default.
				Date startDate = DateUtils.parseYMDHMToDate(startTime);
				if (startDate != null)
				dialog.setStartDate(startDate);
			}
		} else if (startOrEndTime==StartOrEndTime.END_TIME) {
			// dialog弹出时默认的日期
			if (!TextUtils.isEmpty(endTime)){
				Date endDate = DateUtils.parseYMDHMToDate(endTime);
				if (endDate != null)
			    dialog.setStartDate(endDate);
			}
		}
		dialog.show();
	}

	/**
	 * 开始时间提示框
	 */
	public void startalert(){
		// startalert, endalert, timeError and contentalert differ only in their message; each
		// shows a save-failed dialog whose confirm button just closes it.
		String savefailed = getString(R.string.savefailed);
		String input_the_starttime = getString(R.string.input_the_starttime);
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(savefailed);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(input_the_starttime);
		builder.setPositiveButton(R.string.confirm,null);
		builder.create().show();
	}
	
	/*结束时间*/
	public void endalert(){
		String savefailed = getString(R.string.savefailed);
		String input_the_endtime = getString(R.string.input_the_endtime);
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(savefailed);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(input_the_endtime);
		builder.setPositiveButton(R.string.confirm,null);
		builder.create().show();
	}
	
	/*结束时间错误*/
	public void timeError(){ 
		String savefailed = getString(R.string.savefailed);
		String wrong_endtime = getString(R.string.wrong_endtime);
		AlertDialog.Builder builder= new AlertDialog.Builder(this);
		builder.setTitle(savefailed);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(wrong_endtime);
		builder.setPositiveButton(R.string.confirm,null);
		builder.create().show();
	}
	
	/*内容为空*/
	public void contentalert(){
		String savefailed = getString(R.string.savefailed);
		String inputcontent = getString(R.string.inputcontent);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(savefailed);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(inputcontent);
		builder.setPositiveButton(R.string.confirm,null);
		builder.create().show();
	}
	
	//日期改变时间监听
	//当DatePickerDialog关闭时，更新日期显示
	private void showDialog() {    
		//获得日历的一个实例
		Calendar calendar = Calendar.getInstance();
		// The date picker always opens at today's date, not at the value already in editdate.
		int mYear = calendar.get(Calendar.YEAR);          
		int mMonth = calendar.get(Calendar.MONTH);          
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);    
		new DatePickerDialog(this, 
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, 
							int monthOfYear, int dayOfMonth) {
						// Calendar months start at 0, hence the +1. Nothing is zero-padded: month
						// index 2 and day 7 give "-3-7".
						editdate.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, mYear, mMonth, mDay).show();
	}
	
	//开始时间改变监听
	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {     
		// Writes a zero-padded HH:mm into the start text and stores the start as millis for
		// OnSave's order check.
		@Override    
		public void onTimeSet(TimePicker startTimePicker, int start_Hour, int start_Minute) {  
			String timehour="";
			String timeminute="";
			if (start_Hour>=10){
				timehour=String.valueOf(start_Hour);
			}else
				timehour="0"+String.valueOf(start_Hour);
			if (start_Minute>=10){
				timeminute=String.valueOf(start_Minute);
			}else
				timeminute="0"+String.valueOf(start_Minute);
			// The millis are parsed from the unpadded values, for example "9:5", while the view
			// shows the padded "09:05".
			startTime = DateUtils.parseHourSecondToLong(start_Hour+":"+start_Minute);
			editstarttime.setText(timehour+":"+timeminute);
		} 
	};   
	
	//结束时间改变监听
	private TimePickerDialog.OnTimeSetListener endTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {     
		// Mirrors startTimeSetListener for the end time and endTime.
		@Override    
		public void onTimeSet(TimePicker endTimePicker, int end_Hour, int end_Minute) {  
			String timehour="";
			String timeminute="";
			if (end_Hour>=10){
				timehour=String.valueOf(end_Hour);
			}else{
				timehour="0"+String.valueOf(end_Hour);
			}
			if (end_Minute>=10){
				timeminute=String.valueOf(end_Minute);
			}else{
				timeminute="0"+String.valueOf(end_Minute);
			}
			endTime = DateUtils.parseHourSecondToLong(end_Hour+":"+end_Minute);
			editendtime.setText(timehour+":"+timeminute);
		} 
	}; 
	
	/**
	 * Posts the form. onPreExecute snapshots the view values on the UI thread, so doInBackground
	 * works only on those strings and never touches views.
	 */
	private class SaveCalendarAsync extends AsyncTask<Void, Void, Integer>{
		/**
		 * These fields hide the activity fields of the same names; inside this task they hold the
		 * values read from the views.
		 */
		private String content;
		private String owner;
		private String joiner;
		private String cal_type;
		private String cal_level_desc;
		private String date;
		private String cal_time;
		private String end_time;
		
		/**
		 * Runs on the UI thread before the request, which is why the views and spinners are read
		 * here.
		 */
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			owner = "";
			joiner = "";
			// OnSave has checked that typeKey holds the selected position. Its keys were added
			// pairwise with typeName, so spinner position i maps to key i.
			cal_type = typeKey.get(spinner1.getSelectedItemPosition());
			cal_level_desc = String.valueOf(spinner2.getSelectedItemPosition());
			date=editdate.getText().toString();
			cal_time=editstarttime.getText().toString();
			end_time=editendtime.getText().toString();
			content=editcontent.getText().toString();
			// Position 0 of the priority spinner is sent as an empty level.
			if(cal_level_desc.equals("0")){
				cal_level_desc = "";
			}
			// Joins the user_uid values with commas and no trailing comma: three owners give
			// "uid1,uid2,uid3", and an empty list gives "".
			for(int j=0;j<ownerList.size();j++){
				 owner+=ownerList.get(j).get("user_uid");
				if(j<ownerList.size()-1){
				 owner+=",";
				}
			} 
			
			for(int j=0;j<joinerList.size();j++){	
				joiner+=joinerList.get(j).get("user_uid");
				if(j<joinerList.size()-1){
				    joiner+=",";
				}
			}
			
		}	

		@Override
		protected Integer doInBackground(Void... params) {
			
			// The session travels as a cookie named by the sessid_name string resource, with the
			// stored Psession as its value.
			String url = OaUrl + weburl;
			HttpPost post = new HttpPost(url);
			post.addHeader("Cookie", phpsessidName+"="+Psession);
			List<NameValuePair> paramsPost = new ArrayList<>();
			paramsPost.add(new BasicNameValuePair("q_id", q_id));
			paramsPost.add(new BasicNameValuePair("cal_type", cal_type));
			paramsPost.add(new BasicNameValuePair("cal_level_desc", cal_level_desc));
			paramsPost.add(new BasicNameValuePair("cal_time", cal_time));
			paramsPost.add(new BasicNameValuePair("end_time", end_time));
			paramsPost.add(new BasicNameValuePair("content", content));
			paramsPost.add(new BasicNameValuePair("owner", owner));
			paramsPost.add(new BasicNameValuePair("tasker", joiner));
			paramsPost.add(new BasicNameValuePair("remind_time", remindTime));
			paramsPost.add(new BasicNameValuePair("user_id", user_id));
			// Matches initView: the date row is hidden for these versions, so an empty cal_date is
			// sent.
			if (Web_version.compareTo("2.0.20190430")>=0){
				paramsPost.add(new BasicNameValuePair("cal_date", ""));
			}else {
				paramsPost.add(new BasicNameValuePair("cal_date", date));
			}

			try {
				post.setEntity(new UrlEncodedFormEntity(paramsPost,"UTF-8"));
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(post);
				// The body is read and discarded. The task returns 1 when the server answered,
				// and 0 when the request failed, so the form stays open with what was entered.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					EntityUtils.toString(response.getEntity());
					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}	
		
		@Override
		protected void onPostExecute(Integer result) {
			mpDialog.cancel();
			if (result == 1) {
				finish();
			} else {
				Toast.makeText(newcalendar.this, R.string.connection_failed, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
		
		
	}
	 //获取日程类型
	private class GetCalendarType extends AsyncTask<Void, Void, String>{
		/**
		 * Initialised when the task object is created on the UI thread, so each execute() starts
		 * from the bare resource URL.
		 */
		String getTypeUrl = getString(R.string.get_calendar_type_url);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Assigned tasks fetch the type list for the target user given by the user_id extra.
			if ("assgin".equals(type))
			    getTypeUrl+="?user_id="+user_id;
		}
		@Override
		protected String doInBackground(Void... params) {
			String url = OaUrl + getTypeUrl;
			String result = httpRequest.putRequest(url, Psession);
			try {
				JSONObject json = new JSONObject(result);
				for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
					String key = (String) iterator.next();
					String value = json.getString(key);
					// Keys and labels are added in pairs, which keeps typeKey entry i matched with
					// typeName entry i. Nothing clears these lists first, so they are meant to be
					// filled once per screen.
					typeKey.add(key);
					typeName.add(value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replaces the placeholder adapter, so spinner positions now match the typeKey indices
			// that OnSave checks.
			adapter1 = new ArrayAdapter<>(newcalendar.this, R.layout.spinnerstyle, typeName);
			adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner1.setAdapter(adapter1);
			System.out.println("type==========="+type);
			// Preselects the type whose label equals the intent's type; only the first two labels
			// are tried.
			if(typeName.size()>0 && type.equals(typeName.get(0))){
				spinner1.setSelection(0);
			}else if(typeName.size()>1 && type.equals(typeName.get(1))){
				spinner1.setSelection(1);
			}
		}
	}
	



	
	
	//获取工作提前提醒细则
	private class GetWarnTimeTask extends AsyncTask<Void, Void, String>{

		/**
		 * Fetches the reminder options and replaces warnTimeList only when parsing yields at least
		 * one entry, so an empty or failed reply leaves the earlier options in place.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String url = OaUrl + warnTimeUrl;
			String result = httpRequest.putRequest(url, Psession);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(result)){
				List<WarnTimeInfo> temp = parseJson(result);
				if( temp != null &&  temp.size() > 0){
					if(warnTimeList.size()>0){
						warnTimeList.clear();
					}
					warnTimeList.addAll(temp);
				}
			}
		}
	}
	
	
	/**
	 * Redraws the owner rows from ownerList: indexes 0–2 go to the first row, 3–5 to the second,
	 * and index 6 adds one "······" marker to the third row and ends the loop. Example: 8 owners
	 * give 3 buttons, 3 buttons and one marker.
	 */
	public void initOnwer() {
		owner_first_ll.removeAllViews();
		owner_second_ll.removeAllViews();
		owner_third_ll.removeAllViews();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.leftMargin = 5;
	
		ll.rightMargin = 5;
		ll.topMargin = 5;
		for (int i = 0; i < ownerList.size(); i++) {
			if (i < 3) {
				String username = (String) ownerList.get(i).get("user_name");
				Button button = new Button(this);
				// The tag is the owner's index in ownerList, which removeOwner uses to remove the
				// right entry.
				button.setTag(i);
				button.setText(username);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				owner_first_ll.addView(button, ll);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeOwner(v);
					}
				});

			}
			if (i > 2 && i < 6) {
				String username = (String) ownerList.get(i).get("user_name");
				Button button = new Button(this);
				button.setTag(i);
				button.setText(username);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				owner_second_ll.addView(button, ll);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeOwner(v);
					}
				});

			}

			if (i > 5) {
				TextView tvTextView = new TextView(this);
				tvTextView.setTextSize(14);
				tvTextView.setTextColor(Color.rgb(38, 38, 38));
				tvTextView.setText("······");
				owner_third_ll.addView(tvTextView, ll);
				break;
			}
		}
	}
	
	/*删除收件人*/
	public void removeOwner(final View v) {
		
		// Asks for confirmation before removing the tapped owner; cancel only closes the dialog.
		String delete_the_addresseer = getString(R.string.delete_the_addresseer);
		String prompt = getString(R.string.prompt);
		AlertDialog.Builder builder = new AlertDialog.Builder(newcalendar.this);
		builder.setMessage(delete_the_addresseer);
		builder.setTitle(prompt);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// tag is a primitive int, so List.remove(int) removes by position, not by matching
				// an object.
				int tag = (Integer) v.getTag();
				ownerList.remove(tag);
				
				owner_first_ll.removeView(v);
				// Rebuilding renumbers every button tag, so tags keep matching list positions
				// after the removal.
				initOnwer();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	
	/**
	 * Same row layout as initOnwer, drawn from joinerList into the joiner rows.
	 */
	public void initJoiner () {
		joiner_first_linearlayout.removeAllViews();
		joiner_second_linearlayout.removeAllViews();
		joiner_third_linearlayout.removeAllViews();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		ll.leftMargin = 5;
		ll.rightMargin = 5;
		ll.topMargin = 5;
		for (int i = 0; i < joinerList.size(); i++) {
			if (i < 3) {
				String username = (String) joinerList.get(i).get("user_name");
				Button button = new Button(this);
				button.setTag(i);
				button.setText(username);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				joiner_first_linearlayout.addView(button, ll);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeJoiner(v);
					}
				});

			}
			if (i > 2 && i < 6) {
				String username = (String) joinerList.get(i).get("user_name");
				Button button = new Button(this);
				button.setTag(i);
				button.setText(username);
				button.setTextColor(Color.WHITE);
				button.setBackgroundResource(R.drawable.btn_back);
				button.setPadding(4, 5, 4, 5);
				joiner_second_linearlayout.addView(button, ll);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						removeJoiner(v);
					}
				});

			}

			if (i > 5) {
				TextView tvTextView = new TextView(this);
				tvTextView.setTextSize(14);
				tvTextView.setTextColor(Color.rgb(38, 38, 38));
				tvTextView.setText("······");
				joiner_third_linearlayout.addView(tvTextView, ll);
				break;
			}
		}
	}
	
	/*删除抄送人*/
	public void removeJoiner(final View v) {
		// Confirms and removes the tapped joiner by its index tag, then rebuilds the rows.
		String delete_the_CC = getString(R.string.delete_the_CC);
		String prompt = getString(R.string.prompt);
		AlertDialog.Builder builder = new AlertDialog.Builder(newcalendar.this);
		builder.setMessage(delete_the_CC);
		builder.setTitle(prompt);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int tag = (Integer) v.getTag();
				// Removes by position for the same reason as in removeOwner: tag is a primitive
				// int.
				joinerList.remove(tag);
				joiner_second_linearlayout.removeView(v);
				initJoiner();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * The picker's reply is applied only when the owner request returns result code 2 or the
	 * joiner request returns 3 and data is present. The chosen list then replaces the current list
	 * completely and the rows are redrawn.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ADD_OWNER_REQUEST_CODE:
			if (resultCode == 2 && data != null) {
				ArrayList<Map<String, Object>> ranges = new ArrayList<>();
				ranges = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("mChoosedItems");
				ownerList.clear();
				// The field now points at a shallow copy of the returned list, so later edits do
				// not change the list inside the result intent.
				ownerList = (ArrayList<Map<String, Object>>) ranges.clone();
				initOnwer();

			}
			break;

		case ADD_JOINER_REQUEST_CODE:
			if (resultCode == 3 && data != null) {
				ArrayList<Map<String, Object>> ranges = new ArrayList<>();
				ranges = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("mChoosedItems");
				joinerList.clear();
				joinerList = (ArrayList<Map<String, Object>>) ranges.clone();
				initJoiner();

			}
			break;

		default:
			break;
		}
	}
	
}
