/*
 * Lets the user switch a location-tracking service on for a preset or custom duration, and
 * restores that switch from saved preferences. onCreate looks up the views, restores the saved
 * state from the "state" preferences and registers a receiver for ACTION. FootOK starts
 * LocationService with a duration in seconds and records start, end and duration through
 * getBarTime. Unchecking the main toggle, or receiving ACTION, cancels the alarms and stops the
 * services through closeService. The on/off flag lives both in the flag field and under
 * "state_flag", and onCheckedChanged keeps the toggles and duration checkboxes consistent with
 * each other.
 */
package com.zalrofen.gis;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.Compare_Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class Footprint extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Action of the broadcast this screen listens for; closeService also cancels an alarm
	 * PendingIntent built from an intent with this action and request code 0.
	 */
	private static final String    ACTION                       = "com.android.TongDaAdv.SENDBROADCAST";
    /**
     * Preferences file "state": holds state_flag, bar_time (start in ms), diff (duration in
     * seconds), start_time and end_time text.
     */
    private SharedPreferences      shared;
	public  static ToggleButton    foot_btn;
	private ToggleButton           custom_time,foot_time;
	private LinearLayout  	       custom;
	private Button                 editendtime,editstarttime,footprint_detils;
	private CheckBox               thirty_m,one_h,three_h;
	/**
	 * Preferences file "login", read once in initView for the session and server address.
	 */
	private SharedPreferences      sharedPreferences;
	private String		           Psession, OaUrl, footPrints;
	private TextView               tv_time,tv_time2;
	/**
	 * pickingEndTime is set by the end-time button and cleared in onTimeSet; flag mirrors the
	 * persisted state_flag.
	 */
	private boolean                pickingEndTime=false,flag=false;
	/**
	 * timeDiff_result holds the custom duration in seconds computed in onTimeSet and used by
	 * FootOK; intendhour and intendminute seed the time picker.
	 */
	private int				       timeDiff_result,result_time,intendhour,intendminute;
	private LinearLayout           rl_end_time,foot_set_time,timeslot;
	private String                 endtimecache;
	/**
	 * Filled by getState: nowMillis and startMillis are epoch milliseconds, durationSeconds and
	 * diff_time are seconds.
	 */
	private long                   nowMillis=150,startMillis=0, durationSeconds,diff_time;

	
	/*************************************生命周期***************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.footprint);
		// initView must run first, because getState touches the views it looks up, and the
		// listeners it attaches fire when getState sets foot_btn.
		initView();
		getState();
		getReceiver();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in getReceiver, called from onCreate; without it the
		// receiver would stay registered after the activity is gone.
		unregisterReceiver(AlarmReceiver);
	}
	
	/***************************************转换逻辑***********************************/
	//设置状态
	public  void translationState(boolean flag){
		SharedPreferences.Editor editor=shared.edit();
		editor.putBoolean("state_flag", flag);
		// commit writes synchronously, so getState in a later onCreate sees the value.
		editor.commit();
	}
	
	//获取状态
	public void getState() {
		//系统当前时间的毫秒数
	   nowMillis=Compare_Time.getLongSystemTime();
	   flag=shared.getBoolean("state_flag", false);
	   startMillis=shared.getLong("bar_time", 0);
	   durationSeconds=shared.getLong("diff", 0);
	   // Elapsed seconds since the last start; e.g. a start 90,000 ms ago gives 90.
	   diff_time=(nowMillis-startMillis)/1000;
	   
		if (flag) {
			// The listener is already attached, so this runs the foot_btn branch of
			// onCheckedChanged, which checks and enables foot_time and custom_time; the lines
			// after the if/else then disable them again and hide both pickers.
			foot_btn.setChecked(true);
				foot_set_time.setVisibility(View.GONE);
				rl_end_time.setVisibility(View.VISIBLE);
				// Shows the start and end strings stored by getBarTime, or an empty string when
				// none were stored.
				tv_time.setText(getString(R.string.start_time)+ shared.getString("start_time",""));
				tv_time2.setText(getString(R.string.end_time)+ shared.getString("end_time",""));
			
		} else {
			foot_btn.setChecked(false);
			foot_set_time.setVisibility(View.VISIBLE);
			rl_end_time.setVisibility(View.GONE);
		}
		foot_time.setEnabled(false);
		custom_time.setEnabled(false);
		thirty_m.setChecked(false);
		three_h.setChecked(false);
		one_h.setChecked(false);
		timeslot.setVisibility(View.GONE);
		custom.setVisibility(View.GONE);
	}
	
	//初始化组件
	public void initView() {
		shared =getSharedPreferences("state", Context.MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("login",Context.MODE_PRIVATE);
		Psession = sharedPreferences.getString("Psession", "");
		OaUrl = sharedPreferences.getString("OaUrl", "");
		// The footprints_url resource is appended to the stored server address.
		footPrints=OaUrl+getString(R.string.footprints_url);

		foot_btn = (ToggleButton) findViewById(R.id.foot_btn);
		foot_time= (ToggleButton) findViewById(R.id.foot_time);
		footprint_detils = (Button) findViewById(R.id.footprint_detils);
		custom_time   =(ToggleButton) findViewById(R.id.custom_time);
		thirty_m = (CheckBox) findViewById(R.id.thirty_m);
		one_h = (CheckBox) findViewById(R.id.one_h);
		three_h = (CheckBox) findViewById(R.id.three_h);
		editstarttime=(Button) findViewById(R.id.editStart);
		rl_end_time=(LinearLayout) findViewById(R.id.end_time);
		foot_set_time=(LinearLayout) findViewById(R.id.foot_set_time);
		editstarttime.isEnabled();
		timeslot=(LinearLayout)findViewById(R.id.timeslot);
		custom=(LinearLayout) findViewById(com.evtania.app.R.id.custom);
		editendtime = (Button) findViewById(R.id.editEnd);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_time2=(TextView) findViewById(R.id.tv_time2);
		foot_btn.setOnCheckedChangeListener(this);
		foot_time.setOnCheckedChangeListener(this);
		custom_time.setOnCheckedChangeListener(this);
		thirty_m.setOnCheckedChangeListener(this);
		one_h.setOnCheckedChangeListener(this);
		three_h.setOnCheckedChangeListener(this);
		footprint_detils.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Footprint.this,
						GISView.class);
				startActivity(intent);
			}
		});

		editendtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the next onTimeSet as an end-time pick; the listener ignores calls while
				// this is false.
				pickingEndTime=true;
				// Id 2 is the only id onCreateDialog handles; any other id yields null.
				showDialog(2);
			}
		});
	}
	
	
	/*******************************点击确定设置的时间跳转服务  的方法***************************************/
		public void FootOK(View view){
			// Presets are checked in order; getFootSetOK clears the end-time text, so after a
			// preset the custom branch at the end is skipped. finish() does not return, so the
			// later checks still run.
			if (thirty_m.isChecked()) {
				// Each preset passes the same seconds to the service and to getBarTime: 10800
				// here, 18000 and 28800 below.
				getFootSetOK(10800);
				getBarTime(10800);
				finish();
			}
			if (one_h.isChecked()) {
				getFootSetOK(18000);
				getBarTime(18000);
				finish();
			}
			
			if (three_h.isChecked()) {
				getFootSetOK(28800);
				getBarTime(28800);
				finish();
			}
			
			// Custom branch: the text is set only when onTimeSet found a positive difference, and
			// timeDiff_result holds the seconds from the pick time to the chosen end.
			if(!editendtime.getText().toString().equals("")){
					getAlarmManager(timeDiff_result);
					getBarTime(timeDiff_result);
					one_h.setChecked(false);
					thirty_m.setChecked(false);
					three_h.setChecked(false);
					flag=true;
					translationState(flag);
				finish();
			}
		}
		
		/****************************设置起始时间给进度条*************/
		/**
		 * barTime为每次当前开始计时和结束计时时间差
		 */
		public void getBarTime(long barTime){
			//保存时间差及当前系统时间的毫秒数
			SharedPreferences.Editor bar_time=shared.edit();
			// Stores the duration in seconds under diff and the start moment in ms under bar_time;
			// getState reads both on the next launch.
			bar_time.putLong("diff", barTime);
			bar_time.commit();
			SharedPreferences.Editor bar_time2=shared.edit();
			bar_time2.putLong("bar_time", Compare_Time.getLongSystemTime());
			bar_time2.commit();

			//获取系统的当前时间并赋给开始时间
			String startTime=Compare_Time.getSystemTime();
			SharedPreferences.Editor start_time=shared.edit();
			start_time.putString("start_time", startTime);
			start_time.commit();
			
			
			//获取系统的当前时间的毫秒数加上用户所选择的时间再赋给结束时间
			String endtime=Compare_Time.formatDate3(Long.toString((Compare_Time.getLongSystemTime()+barTime*1000)));
			// end_time is now plus barTime in ms; e.g. barTime 10800 adds 10,800,000 ms, three
			// hours after start_time. The system time is read again here, separately from
			// bar_time.
			SharedPreferences.Editor stop_time=shared.edit();
			stop_time.putString("end_time", endtime);
			stop_time.commit();
		}
		
		/**
		 * Starts the service for the given seconds, persists the on state and clears the custom
		 * end time so FootOK does not also take its custom branch.
		 */
		public void getFootSetOK(int seconds){
			getAlarmManager(seconds);
			flag=true;
			translationState(flag);
			editendtime.setText("");
		}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			// Activity keeps a managed dialog after its first creation, so intendhour and
			// intendminute take effect only at the first showDialog(2).
			dialog = new MyTimePickerDialog(this, endTimeSetListener2,
					intendhour, intendminute, true);
			break;
		}
		return dialog;
	}
	
	//监听结束Dialog时间内传回时间
	private TimePickerDialog.OnTimeSetListener endTimeSetListener2 = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// pickingEndTime is set only by the end-time button and reset after one use, so any
			// further onTimeSet call from the same dialog is ignored.
			if (pickingEndTime) {
				String hours = null,minutes = null;
				// Zero-pads both parts to build an HH:mm string; e.g. 9 and 5 give 09:05.
				if(hourOfDay<10){
					hours="0"+String.valueOf(hourOfDay);
				}else {
					hours=String.valueOf(hourOfDay);
				}
				if(minute<10){
					minutes="0"+String.valueOf(minute);
				}else {
					minutes=String.valueOf(minute);
				}
				
				endtimecache = hours + ":"+ minutes;

				// Seconds from now to the chosen time within the same day; e.g. now 09:15 and end
				// 10:45 give 5400, while an end earlier than now gives a negative value.
				timeDiff_result = getTimeDiff(getNowDate(), endtimecache);

				// Zero or negative differences are rejected with a toast and the button text is
				// left as it was.
				if (timeDiff_result <= 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_time),
							Toast.LENGTH_SHORT).show();
				} else {
					editendtime.setText(endtimecache);
				}
				pickingEndTime = false;
			}
		}
	};
	
	
	/**
	 * Time picker whose onStop has an empty body, so none of TimePickerDialog's stop handling runs
	 * when the dialog stops.
	 */
	public class MyTimePickerDialog extends TimePickerDialog {  
		  
        public MyTimePickerDialog(Context context, TimePickerDialog.OnTimeSetListener callBack,  
                int hourOfDay, int minute, boolean is24HourView) {  
            super(context, callBack, hourOfDay, minute, is24HourView);  
        }  
      
        // 不调用父类的onStop
        @Override  
        protected void onStop() {  
        }  
      
    }  
	
	/**********************返回键的监听事件***************************/
	public void OnBackToMain(View v) {
		finish();
	}

	/**********************获取服务及访问接口************************/
	public void getAlarmManager(int time) {
		 // time is the duration in seconds, passed as the "time" extra; startService delivers it
		 // to a running LocationService or starts one.
		 Intent intent = new Intent(Footprint.this, LocationService.class);
		 intent.putExtra("time", time);
		 startService(intent);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// setChecked calls made inside this method re-enter it only when they actually change a
		// button's state.
		switch (buttonView.getId()) {

		case R.id.foot_btn:
			if (isChecked) {
				foot_btn.setBackgroundResource(R.mipmap.toggle_sliding2);
				foot_btn.setGravity(Gravity.CENTER);
				// Checking foot_time re-enters this method, and its branch shows the preset list
				// and unchecks custom_time.
				foot_time.setChecked(true);
				foot_time.setEnabled(true);;
				custom_time.setEnabled(true);
			} else {
				// Turning the main switch off cancels the alarms and stops the services, then
				// resets every control and persists state_flag as false.
				closeService();
				
			/*****************点击关闭服务之后，获取服务中的发送广播的闹钟管理器解除，再放入一个差值即可**************************/
				diff_time=durationSeconds+1;
				foot_set_time.setVisibility(View.VISIBLE);
				rl_end_time.setVisibility(View.GONE);
				foot_time.setChecked(false);
				custom_time.setChecked(false);
				foot_btn.setBackgroundResource(R.mipmap.toggle_sliding1);
				foot_btn.setGravity(Gravity.CENTER);
				foot_time.setEnabled(false);
				custom_time.setEnabled(false);
				thirty_m.setChecked(false);
				three_h.setChecked(false);
				one_h.setChecked(false);
				editendtime.setText("");
				flag=false;
				translationState(flag);
			}
			break;
			
		// foot_time and custom_time exclude each other: checking one unchecks the other.
		case R.id.foot_time:
			if (isChecked) {
				editendtime.setText("");
				timeslot.setVisibility(View.VISIBLE);
				custom_time.setChecked(false);
				foot_time.setBackgroundResource(R.mipmap.toggle_sliding2);
				foot_time.setGravity(Gravity.CENTER);
			} else {
				timeslot.setVisibility(View.GONE);
				foot_time.setBackgroundResource(R.mipmap.toggle_sliding1);
				foot_time.setGravity(Gravity.CENTER);
			}
			break;
		case R.id.custom_time:
			if (isChecked) {
				custom.setVisibility(View.VISIBLE);
				foot_time.setChecked(false);
				custom_time.setBackgroundResource(R.mipmap.toggle_sliding2);
				custom_time.setGravity(Gravity.CENTER);
				// Shows the current time as the start and captures the current hour and minute to
				// seed the end-time picker.
				editstarttime.setText(getNowDate());
				
				long time=System.currentTimeMillis();
				Calendar calendar=Calendar.getInstance();
				calendar.setTimeInMillis(time);
				intendhour=calendar.get(Calendar.HOUR_OF_DAY);
				intendminute=calendar.get(Calendar.MINUTE);
				
				thirty_m.setChecked(false);
				one_h.setChecked(false);
				three_h.setChecked(false);
			} else {
				custom.setVisibility(View.GONE);
				custom_time.setBackgroundResource(R.mipmap.toggle_sliding1);
				custom_time.setGravity(Gravity.CENTER);
			}
			break;

		// Checking any of the three duration boxes clears the other two, so at most one stays set.
		case R.id.thirty_m:
			if (isChecked) {
				one_h.setChecked(false);
				three_h.setChecked(false);
				}
			break;
		case R.id.one_h:
			if (isChecked) {
				thirty_m.setChecked(false);
				three_h.setChecked(false);
				}
			break;
		case R.id.three_h:
			if (isChecked) {
				thirty_m.setChecked(false);
				one_h.setChecked(false);
				}
			break;

		}
	}
	
	/******************************关闭定时发送广播和定时传送位置的服务********************************************/
	public void getReceiver(){
	    // Registered in onCreate and unregistered in onDestroy, so ACTION broadcasts reach this
	    // screen only while it exists.
	    IntentFilter filter=new IntentFilter();
	    filter.addAction(Footprint.ACTION);
	    registerReceiver(AlarmReceiver, filter);
	}
	
    public void closeService() {
		// Each cancel matches an alarm by an equivalent intent and request code 0: the ACTION
		// broadcast, the broadcast to Alarm, and the GetLocationService start.
		Intent intent2 = new Intent(ACTION);
		PendingIntent pend=PendingIntent.getBroadcast(this, 0, intent2,0 );
		AlarmManager am2=(AlarmManager)getSystemService(ALARM_SERVICE);
		am2.cancel(pend);
    	
        Intent alarmStart = new Intent(Footprint.this, LocationService.class);
        Intent intent = new Intent(this, Alarm.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        // Stops LocationService after its alarm is cancelled; GetLocationService is stopped the
        // same way below.
        stopService(alarmStart);

		Intent intent3 = new Intent(this,GetLocationService.class);
		PendingIntent pendingIntent3 = PendingIntent.getService(this, 0, intent3,
				0);
		AlarmManager am3 = (AlarmManager)getSystemService(ALARM_SERVICE);
		am3.cancel(pendingIntent3);
		stopService(intent3);
		
	}
	private BroadcastReceiver AlarmReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//收到广播后关闭开关，并解除服务中的发送广播的闹钟管理器
			foot_btn.setChecked(false);
			// If foot_btn was checked, the setChecked above already ran the off branch of
			// onCheckedChanged, which calls closeService, so this call repeats it; it is the only
			// call when the switch was already off.
			closeService();
		}
	};
	
	/********************************获取系统时间************************************/
	public String getNowDate(){
		// The pattern has a trailing space; getTimeDiff parses with HH:mm and stops before it.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm ");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String date_now= formatter.format(curDate);
		return date_now;
	}
	
	/**********************************获取输入的时间的时间差************************************/
	public int getTimeDiff(String date2, String date1) {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			try {
				Date d1 = format.parse(date1);
				Date d2 = format.parse(date2);
				// 相差的秒数
				long diff = (d1.getTime() - d2.getTime()) / 1000;
				result_time=new Long(diff).intValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
	        // On a ParseException this returns the value from the previous call, or 0 on the first
	        // call.
	        return result_time;
	    }
	    
	    /**************************半小时勾选框的点击*******************/
	    public void thirty_m(View view){

	    	// Inverts the box, and when turning it on also clears the other two.
	    	if (thirty_m.isChecked()) {
				thirty_m.setChecked(false);
			}else if(thirty_m.isChecked()==false){
				thirty_m.setChecked(true);
				one_h.setChecked(false);
				three_h.setChecked(false);
			}
		}
	    
	    /**************************一小时勾选框的点击*******************/
	    public void one_h(View view){

	    	// Same inversion for the one_h box, clearing the other two when it turns on.
	    	if (one_h.isChecked()) {
				one_h.setChecked(false);
			}else if(one_h.isChecked()==false){
				one_h.setChecked(true);
				thirty_m.setChecked(false);
				three_h.setChecked(false);
			}
		}
	    
	    /**************************三小时勾选框的点击*******************/
	    public void three_h(View view){
	    	// Same inversion for the three_h box; any cleared box that changes also re-enters
	    	// onCheckedChanged.
	    	if (three_h.isChecked()) {
				three_h.setChecked(false);
			}else if(three_h.isChecked()==false){
				three_h.setChecked(true);
				thirty_m.setChecked(false);
				one_h.setChecked(false);
			}
		}
}
