/*
 * Shows an attendance calendar for one month, or a week strip, and lists punch records under it,
 * fetched over HTTP with session values read from the "login" preferences. onCreate builds the
 * month grid through generateContetView, which sets YEAR and MONTH, then starts getList. getList
 * fetches the month's day states and today's records off the main thread and copies them into
 * state_day_list and content_list on the main thread; the grid adapter and myAdapter draw from
 * those lists. Tapping a day builds DAY and starts getDay, which replaces content_list with that
 * day's records. Month navigation clears both lists and starts a new getList.
 */
package com.practice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.list.kaoQinDetailListActivity;
import com.td.model.SignInfo;
import com.td.ui.widget.HomeListview;
import com.td.utils.DateUtils;
import com.td.view.JiaBanRegisterActivity;
import com.td.view.NewOutActivity;
import com.td.view.PatchCardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both shared lists, content_list and state_day_list, are changed only on the main thread;
 * background work parses into fresh lists that onPostExecute copies over.
 */
public class MyRecord extends BaseActivity {
	
	TextView current_authority_txt;
	TextView current_vip_level_txt;
	TextView sign_description_text;
	RelativeLayout get_qidian_money_authority_layout;
	LinearLayout current_vip_level_layout;
	LinearLayout tequan_layout;
	ImageView icon_01;
	ImageView icon_02;
	ImageView icon_03;
	private GridView privilegeGridview;
	private LinearLayout task_content_layout;

	private RelativeLayout mCalendarMainLayout;// 承载日历layout
	
	private Context mContext;// 上下文
	private static final int CAL_LAYOUT_ID = 55;
	/**
	 * generateContetView resets this from calSelected, and onPreMonth and onNextMonth move it by
	 * one month, so it always holds the month on screen.
	 */
	private Calendar calStartDate = Calendar.getInstance();// 当前显示的日历
	private Calendar calSelected = Calendar.getInstance(); // 被选中的时间
	private Calendar calToday = Calendar.getInstance(); // 今日
	private int iFirstDayOfWeek = Calendar.MONDAY;// 星期一是一周第一天
	
	private Button btnBack;

	/**
	 * YEAR and MONTH are derived from calStartDate in generateContetView and in the month
	 * handlers; MONTH is 1-based (Calendar.MONTH plus one) and goes unpadded into the getList URL.
	 */
	private int YEAR;
	private int MONTH;
	private LinearLayout gridview_layout;
	private GridView currentGridView;
	private GridView currentWeekGridView;
	private WeekCalendarGridViewAdapter currentWeekGridAdapter;
	/**
	 * Psession, OaUrl and Uid come from the "login" preferences in initView; a missing key yields
	 * "", which is then concatenated into request URLs as is.
	 */
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	
	private CalendarGridViewAdapter currentGridAdapter;
	
	private HomeListview lv_history;
	private LinearLayout extend_btn;
	TextView extend_btn_arrow;

	/**
	 * Both paths come from string resources and are appended to OaUrl; the query always starts
	 * with "?p=" + Uid + ";" + Psession.
	 */
	private String attendance_url;
	private String attendance_url2;

	private String Uid;
	/**
	 * Date key sent by getDay and to PatchCardActivity; a day tap rebuilds it as YEAR-MM-DD with
	 * zero padding, so MONTH 3 and day 7 give YEAR + "-03-07".
	 */
	private String DAY;

	private LinearLayout morePrivilegeLayout;
	
	private View mView;
	private View mView2;

	TextView NowData;
	TextView current_time_text;

	private List<Map<String, Object>> mList;
	/**
	 * Rows shown by myAdapter, each a map of string fields (register_type, attend_time,
	 * attend_result, attend_type and others). getList, getDay and the month handlers replace its
	 * contents instead of the list itself.
	 */
	private List<Map<String, Object>> content_list;
	private myAdapter mAdapter;
	
	// 任务
	private JSONArray taskJsonArray;
	private String signInMsg;
	
	/**
	 * Per-day states for the month grid. The same object is given to CalendarGridViewAdapter, so
	 * it is refilled with clear and addAll and never reassigned.
	 */
	private List<SignInfo> state_day_list;
	
	public LayoutInflater inflater;
	
	private String current_vip_level_txt_name="";

	private List<String> timeList = new ArrayList<String>();
	private SimpleDateFormat dateFormat;

	/**
	 * Shared by every getView call, which sets it before any use; the row click listener reads
	 * content_list by position and does not depend on it.
	 */
	private myAdapter.MyViewHolder viewHolder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws, so these two
		// calls keep this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mContext = this;
		
		setContentView(R.layout.my_record);
		
		dateFormat = new SimpleDateFormat("yyyy-M-dd");
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		// initView must run first: it finds btnBack and extend_btn, and it creates the lists that
		// BindMonthView hands to the grid adapter.
		initView();
		btnBack.setOnClickListener(clickListener);
		extend_btn.setOnClickListener(clickListener);

		System.out.println("ri======" + getStateDate());

		// Builds the grid and sets YEAR and MONTH, which the getList request below reads.
		BindMonthView();

		initTimeList();
		// 当前日期
		DAY = DateUtils.formatMillsToYMD(System.currentTimeMillis());
		// This must run after BindMonthView, which sets the YEAR and MONTH used in the
		// request URL.
		new getList().execute();
		
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnBack)
				finish();
			else if (v.getId() == R.id.extend_btn) {
				// The arrow label doubles as the view-mode flag: "收起" while the month grid is
				// shown, "展开" for the week strip. It is changed before the bind call because
				// generateContetView reads it to pick which grid to build.
				if (extend_btn_arrow.getText().toString().equals("收起")) {
					extend_btn_arrow.setText("展开");
					// 收起之后，显示当周的日期
					BindWeekView();
				} else if (extend_btn_arrow.getText().toString().equals("展开")) {
					extend_btn_arrow.setText("收起");
					BindMonthView();
				}
				// After either switch the header shows today's date as yyyy年MM月dd日, whatever month
				// is displayed.
				current_time_text.setText(getNowDate());
			}

		}
	};

	private void initTimeList() {
		getNowDate();
	}
	
	// 星期
	private void BindWeekView() {
		updateStartDateForWeek();

		generateContetView(mCalendarMainLayout);
	}
	
	// 月
	private void BindMonthView() {
		updateStartDateForMonth();
		generateContetView(mCalendarMainLayout);
	}
	
	private void initView() {

		// MODE_PRIVATE keeps the preference file readable only by this app.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		Uid = Shared.getString("UID", "");

		attendance_url = getString(R.string.myattendance_url);
		attendance_url2 = getString(R.string.myattendance_url2);

		mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);

		btnBack = (Button) findViewById(R.id.btnBack);

		mView = findViewById(R.id.V1);
		mView2 = findViewById(R.id.V2);

		extend_btn = (LinearLayout) findViewById(R.id.extend_btn);
		extend_btn_arrow = (TextView) findViewById(R.id.extend_btn_arrow);

		current_time_text = (TextView) findViewById(R.id.current_time_text);

		NowData = (TextView) findViewById(R.id.tv_select_month);
		
		lv_history = (HomeListview) findViewById(R.id.lv_history);
		mList = new ArrayList<Map<String, Object>>();
		content_list = new ArrayList<Map<String, Object>>();
		// Created here, before BindMonthView below, so the grid adapter never receives a null
		// state list.
		state_day_list = new ArrayList<SignInfo>();
		
		// Forces month mode: the label becomes "收起" so generateContetView builds the month grid,
		// and extend_btn is hidden so the user cannot switch to the week strip from here.
		if (extend_btn_arrow.getText().toString().equals("展开")) {
			extend_btn_arrow.setText("收起");

			extend_btn.setVisibility(View.GONE);
			BindMonthView();
			current_time_text.setText("今日打卡记录");
		}

	}

	/**
	 * Opens the monthly detail list with currDateYD as YEAR-MM; a one-digit month is zero padded,
	 * so MONTH 3 gives YEAR + "-03" and MONTH 11 gives YEAR + "-11".
	 */
	public void onkaoQinDetail(View view) {
		Intent it = new Intent(this, kaoQinDetailListActivity.class);

		if (String.valueOf(MONTH).length() == 1
				&& !String.valueOf(MONTH).startsWith("0")) {
			it.putExtra("currDateYD", YEAR + "-0" + MONTH);
		} else {
			it.putExtra("currDateYD", YEAR + "-" + MONTH);
		}

		it.putExtra("user_id", Uid);
		it.putExtra("isShowRightBtn", true);

		startActivity(it);

	}
	
	/**
	 * Loads one month: doInBackground fetches and parses into the task's own days list and result,
	 * and onPostExecute applies them on the main thread only if the month has not changed.
	 */
	public class getList extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		// Month shown when this load was started. A result for another month is dropped.
		private final int year = YEAR;
		private final int month = MONTH;
		/**
		 * Filled on the background thread and only copied into state_day_list in onPostExecute, so
		 * the adapter's list is never touched off the main thread.
		 */
		private final List<SignInfo> days = new ArrayList<SignInfo>();

		// 子线程访问网络
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {
			// Example query tail for a month: "&YEAR=" + YEAR + "&MONTH=3", with no zero padding
			// on the month.
			String queryStuUrl = OaUrl + attendance_url + "?p=" + Uid + ";"
					+ Psession + "&YEAR=" + YEAR + "&MONTH=" + MONTH;
			return getFirstTime(queryStuUrl, days);
		}

		// 更新ui
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			// A load started for month 4 that finishes after onNextMonth set MONTH to 5 compares 4
			// with 5 and returns, leaving the lists as the month change emptied them.
			if (year != YEAR || month != MONTH) {
				return;
			}
			// getFirstTime returns an empty list instead of null on any failure, so addAll is safe
			// here.
			content_list.clear();
			content_list.addAll(result);
			state_day_list.clear();
			state_day_list.addAll(days);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// An empty result keeps the current adapter, which was notified above.
			if (result.size() != 0) {
				// A fresh adapter over the same content_list is bound so lv_history redraws from
				// the new rows.
				mAdapter = new myAdapter(getApplicationContext());
				lv_history.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			
			// The month grid redraws from state_day_list, which was refilled just above.
			if (currentGridAdapter != null) {
				currentGridAdapter.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the records for the single day in DAY; a tap on a new day or a return from
	 * PatchCardActivity cancels any running instance first.
	 */
	public class getDay extends
			AsyncTask<Void, Void, List<Map<String, Object>>> {

		// 子线程访问网络
		@Override
		protected List<Map<String, Object>> doInBackground(Void... params) {

			// DAY is read when the task runs, so it uses the value set by the most recent tap.
			String queryStuUrl = OaUrl + attendance_url2 + "?p=" + Uid + ";"
					+ Psession + "&ATYPE=getDayAttend&DAY=" + DAY;
			return getDayTime(queryStuUrl);
		}

		// 更新ui
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);

			System.out.println("res=====" + result);
			if (result != null && result.size() >= 0) {
				// getDayTime returns an empty list on failure, so each completed run replaces
				// content_list and shows lv_history, possibly with no rows.
				content_list.clear();
				content_list.addAll(result);

				lv_history.setVisibility(View.VISIBLE);
				mAdapter = new myAdapter(getApplicationContext());
				lv_history.setAdapter(mAdapter);
			}else{
				lv_history.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Renders content_list rows; getCount reads the list live, so clearing it and calling
	 * notifyDataSetChanged empties the list view.
	 */
	public class myAdapter extends BaseAdapter {

		private LayoutInflater inflater;// 实例化

		public myAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return content_list.size();
		}

		@Override
		public Object getItem(int position) {
			return content_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			
			// Inflates record_item only when no recycled row is offered; the four child views are
			// looked up once and kept in the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.record_item, null);
				viewHolder = new MyViewHolder();
				viewHolder.address = (TextView) convertView.findViewById(R.id.address);
				viewHolder.tv_now_time = (TextView) convertView.findViewById(R.id.tv_now_time);
				viewHolder.bt_state = (Button) convertView.findViewById(R.id.bt_state);
				viewHolder.sign_time_job = (TextView) convertView.findViewById(R.id.sign_time_job);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MyViewHolder) convertView.getTag();

			}

			String attend_type = (String) content_list.get(position).get("attend_type");// 请假定义为leave,加班overtime，外出out,补卡addduty,考勤duty,缺卡queka
			String register_status = (String) content_list.get(position).get("register_status");

			// optString stores "" for a missing attend_type, so rows without a type take the plain
			// punch branch below.
			if(!TextUtils.isEmpty(attend_type)){
				if("duty".equals(attend_type)){
					String register_type = (String) content_list.get(position).get("register_type");
					if(!TextUtils.isEmpty(register_type)){
						
						// register_type is parsed as an integer: odd values ("1", "3") show "上班",
						// even ones ("2", "4") show "下班"; a non-numeric value throws
						// NumberFormatException.
						if(Integer.valueOf(register_type)%2!=0){
							viewHolder.sign_time_job.setText("上班");
						}else{
							viewHolder.sign_time_job.setText("下班");
						}
						
					}
					// attend_result is always present because the parsers store it with getString;
					// "早退" and "迟到" pick their own colours and any other text the normal colour.
					if (content_list.get(position).get("attend_result").equals("早退")) {
						viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.early));
					}else if (content_list.get(position).get("attend_result").equals("迟到")) {
						viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.late));
					}else{
						viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.normal));
					}
				}else if("out".equals(attend_type)){
					
					viewHolder.sign_time_job.setText(register_status);
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.out));
				}else if("leave".equals(attend_type)){
					
					viewHolder.sign_time_job.setText(register_status);
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.qingjia));
				}else if("addduty".equals(attend_type)){
					
					viewHolder.sign_time_job.setText(register_status);
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.normal));
				}else if("overtime".equals(attend_type)){
					
					viewHolder.sign_time_job.setText(register_status);
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.jiaban));
				}else if("queka".equals(attend_type)){
					
					viewHolder.sign_time_job.setText(register_status);
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
				}
				
				// The listener is set again on every bind so it captures this row's position; it
				// checks attend_type at click time and only queka rows open the dialog.
				viewHolder.bt_state.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if("queka".equals(content_list.get(position).get("attend_type"))){
							addDutyShowDialog(position);
						}
					}
				});
			}else{
				// Rows with no attend_type use the same odd/even rule on register_type and the
				// same result colours as duty rows.
				String register_type = (String) content_list.get(position).get("register_type");

				if(!TextUtils.isEmpty(register_type)){
					String register_time = (String) content_list.get(position).get("register_time");
					String attend_time = (String) content_list.get(position).get("attend_time");
					if(Integer.valueOf(register_type)%2!=0){
						viewHolder.sign_time_job.setText("上班");
					}else{
						viewHolder.sign_time_job.setText("下班");
					}
					
				}

				
				if (content_list.get(position).get("attend_result").equals("早退")) {
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.early));
				}else if (content_list.get(position).get("attend_result").equals("迟到")) {
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.late));
				}else{
					viewHolder.bt_state.setBackgroundColor(getResources().getColor(R.color.normal));
				}

			}
			
			
			
			// These values were stored as strings by getString, so toString never sees null here.
			viewHolder.bt_state.setText((String) content_list.get(position).get("attend_result"));
			viewHolder.address.setText(content_list.get(position).get("attend_location").toString());
			viewHolder.tv_now_time.setText(content_list.get(position).get("attend_time").toString());
			
			
			
			return convertView;

		}

		/**
		 * Caches a row's four child views so recycled rows skip findViewById.
		 */
		public class MyViewHolder {
			private TextView sign_time_job;
			private TextView tv_now_time;
			private TextView address;
			private Button bt_state;

		}

	}

	
	/**
	 * Offers the add_duty_items choices for a missing-punch row; the array's order must match the
	 * cases: 0 leave request, 1 overtime registration, 2 out request, 3 patch card. Other indices
	 * do nothing.
	 */
	private void addDutyShowDialog(final int position) {
		final String[] items = getResources().getStringArray(R.array.add_duty_items);
		new AlertDialog.Builder(this).setTitle(getString(R.string.please_operate_ways)).setItems(getResources().getStringArray(R.array.add_duty_items), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intent = new Intent(context, NewOutActivity.class);
					intent.putExtra("type", "请假");
					startActivity(intent);
					break;
				case 1:
					// 加班
					Intent intent_jiaban = new Intent(context, JiaBanRegisterActivity.class);
					startActivity(intent_jiaban);

					break;
				case 2:
					Intent intent2 = new Intent(context, NewOutActivity.class);
					intent2.putExtra("type", "外出");
					startActivity(intent2);

					break;
				case 3:
					Intent intent3 = new Intent(context, PatchCardActivity.class);
					intent3.putExtra("date", DAY);
					// The patch card screen receives DAY and this row's register_type, so it acts
					// on the tapped missing punch.
					intent3.putExtra("register_type", (String)content_list.get(position).get("register_type"));
					// Request code 304 is matched in onActivityResult, which reloads the day's
					// records on RESULT_OK.
					startActivityForResult(intent3, 304);
					break;
				default:
					break;
				}

			}
		}).show();
	}

	/**
	 * 创建日历主面板
	 */
	private void CreateGirdView() {

		// 代表此对象
		Calendar mycalendar = Calendar.getInstance();
		// The adapter gets its own Calendar, so later add calls on calStartDate in the month
		// handlers do not move the grid already built.
		mycalendar.setTime(calStartDate.getTime());

		currentGridView = new CalendarGridView(mContext);
		currentGridAdapter = new CalendarGridViewAdapter(this, mycalendar, state_day_list);
		currentGridView.setAdapter(currentGridAdapter);
		currentGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的选中背景
		currentGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The tapped position is passed to the adapter before the range check; taps
				// outside firstday..lastday then stop here with no other change.
				if (currentGridAdapter != null) {
					currentGridAdapter.setCurrClickPosition(position);
				}
				if ((position < (currentGridAdapter.firstday)) || (position > currentGridAdapter.lastday))
					return;

				view.setEnabled(false);
				
				// Cells are found by the id position + 5000; when no view has that id, the white
				// recolouring is skipped.
				View dayOfMonth = currentGridView.findViewById(position + 5000);
				if (dayOfMonth != null) {
					CalendarGridViewAdapter.ViewHolder holder = (CalendarGridViewAdapter.ViewHolder) dayOfMonth.getTag();
					holder.day_state.setTextColor(getResources().getColor(R.color.white));
					holder.dayTxt.setTextColor(getResources().getColor(R.color.white));
				}
				
				// When nothing has been clicked since the last rebuild, the adapter's todayCell is
				// taken as the previous selection so its colours can be restored.
				if (CalendarGridViewAdapter.todayCell !=-1&&click_position == -1) {
					click_position = CalendarGridViewAdapter.todayCell;
					
				}
				// The previously selected cell gets its day number back in the Text colour and its
				// status colour from changeColor, undoing the white set when it was selected.
				if (click_position != -1 && click_position != position) {

					View dayView = currentGridView.findViewById(click_position + 5000);
					if (dayView != null) {
						CalendarGridViewAdapter.ViewHolder holder = (CalendarGridViewAdapter.ViewHolder) dayView.getTag();
						holder.dayTxt.setTextColor(getResources().getColor(R.color.Text));

						Log.i("MyRecord", holder.day_state.getText().toString()+";"+holder.dayTxt.getText().toString());
						changeColor(holder.day_state);
					}

				}
				// Remembered so the next tap can restore this cell; the month handlers reset it to
				// -1.
				click_position = position;

				for (int i = 0; i < currentGridAdapter.viewList.size(); i++) {
					if (position == i) {
						continue;
					} else {
						// The day reload sits in the branch for the adapter's POSITION tile, or
						// for the first other tile when POSITION itself is clicked. It runs at
						// most once per click.
						if (currentGridAdapter.POSITION == i
								|| (currentGridAdapter.POSITION == position && i == (position == 0 ? 1 : 0))) {
							currentGridAdapter.viewList.get(i).setEnabled(true);
							currentGridAdapter.viewList.get(i).setBackgroundResource(R.drawable.sign_calendar_bg);
							
							mView.setVisibility(View.VISIBLE);
							mView2.setVisibility(View.VISIBLE);
							current_time_text.setVisibility(View.VISIBLE);
							
							// 获取被点击的实际日期

							Date date = currentGridAdapter.dates.get(position);

							String dateString = StringUtil.formatDate(date);
							Calendar ca1 = Calendar.getInstance();
							ca1.setTime(date);
							int dd1 = date.getDate();

							// Header is the month label plus the day, for example the month text
							// followed by "7日".
							current_time_text.setText(NowData.getText().toString() + String.valueOf(dd1) + "日");

							String DD, MM;
							// Pads both parts to two digits: day 7 becomes "07", MONTH 12 stays
							// "12".
							if (dd1 > 9) {
								DD = String.valueOf(dd1);
							} else {
								DD = "0" + String.valueOf(dd1);
							}

							if (MONTH > 9) {
								MM = String.valueOf(MONTH);
							} else {
								MM = "0" + String.valueOf(MONTH);
							}
							DAY = YEAR + "-" + MM + "-" + DD;

							System.out.println("DAY===" + DAY);

							// A running getDay is cancelled; AsyncTask then skips its
							// onPostExecute, so an older day's result cannot overwrite this one.
							if (getday != null) {
								if (getday.getStatus() == AsyncTask.Status.RUNNING) {
									getday.cancel(true);
								}
							}

							// Hidden until the new getDay's onPostExecute shows it again.
							lv_history.setVisibility(View.GONE);
							getday = new getDay();
							getday.execute();
						} else {
							currentGridAdapter.viewList.get(i).setEnabled(true);
							currentGridAdapter.viewList.get(i).setBackgroundResource(R.drawable.sign_calendar_bg);
						}
					}
				}

			}

			// Colours a status label by its text; a hidden label or an unlisted text keeps its
			// current colour.
			private void changeColor(TextView day_state) {
				if(day_state.getVisibility()==View.VISIBLE){
					String day_state_status = day_state.getText().toString();
					if("正常".equals(day_state_status)||"补卡".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(R.color.normal));
					}else if("早退".equals(day_state_status)||"迟到".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(R.color.early));
					}else if(day_state_status.equals("假期")){
						day_state.setTextColor(getResources().getColor(R.color.blue));
					}else if("加班".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(R.color.jiaban));
					}else if("请假".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(android.R.color.holo_red_light));
					}else if("外出".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(R.color.out));
					}else if("缺卡".equals(day_state_status)){
						day_state.setTextColor(getResources().getColor(android.R.color.holo_red_light));
					}
				}
			}
		});
		
		//如果gridview的layout加载出来，先清除所有的子视图
		if (gridview_layout.getChildCount() != 0) {
			gridview_layout.removeAllViews();
		}
		gridview_layout.addView(currentGridView);
	}

	/**
	 * 创建日历周
	 */
	private void CreateCurrentWeekGirdView() {

		// 代表此对象
		Calendar mycalendar = Calendar.getInstance();
		mycalendar.setTime(calStartDate.getTime());

		currentWeekGridView = new CalendarGridView(mContext);
		currentWeekGridAdapter = new WeekCalendarGridViewAdapter(this, mycalendar);
		currentWeekGridView.setAdapter(currentWeekGridAdapter);
		currentWeekGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的选中背景
		currentWeekGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Disables the tapped week cell and re-enables the others; only the adapter's
				// POSITION cell gets its background reset.
				view.setEnabled(false);

				for (int i = 0; i < currentWeekGridAdapter.viewList.size(); i++) {

					View view2 = currentWeekGridAdapter.viewList.get(i);

					if (position == i) {
						continue;
					} else {
						if (currentWeekGridAdapter.POSITION == i) {
							view2.setEnabled(true);
							view2.setBackgroundResource(R.drawable.sign_calendar_bg);
						} else {
							view2.setEnabled(true);

						}

					}

				}

				// Reads the month grid's cell with the same id (position + 5000) and shows the
				// text stored in its day tag.
				View dayOfMonth = currentGridView.findViewById(position + 5000);
				if (dayOfMonth != null) {
					CalendarGridViewAdapter.ViewHolder holder = (CalendarGridViewAdapter.ViewHolder) dayOfMonth.getTag();
					current_time_text.setText((String)holder.dayTxt.getTag());
				}
				
			}

		});

		if (gridview_layout.getChildCount() != 0) {
			gridview_layout.removeAllViews();
		}
		gridview_layout.addView(currentWeekGridView);
	}

	/**
	 * 绘制所有的view视图
	 * 
	 * @param layout
	 */
	private void generateContetView(RelativeLayout layout) {
		layout.removeAllViews();// 清除所有的view视图

		// A new container is made on each redraw; the grid builders add into this one.
		gridview_layout = new LinearLayout(this);
		// 获取开始的日期
		calStartDate = getCalendarStartDate();
		// Header example: calStartDate in March shows YEAR + "年3月"; Calendar.MONTH is 0-based,
		// hence the plus one.
		NowData.setText(calStartDate.get(Calendar.YEAR) + "年" + (calStartDate.get(Calendar.MONTH) + 1) + "月");

		YEAR = calStartDate.get(Calendar.YEAR);
		MONTH = (calStartDate.get(Calendar.MONTH) + 1);

		// Each builder clears gridview_layout before adding, so only the grid chosen by the label
		// remains after this block.
		CreateGirdView();

		if (extend_btn_arrow.getText().toString().equals("收起")) {
			CreateGirdView();
		} else {
			CreateCurrentWeekGirdView();
		}

		RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.addView(gridview_layout, lllp);

	}

	/**
	 * 上一个月
	 * 
	 * @param currentDate
	 */
	public void onPreMonth(View currentDate) {
		// calSelected follows calStartDate so a later generateContetView, through
		// getCalendarStartDate, starts from the month now shown.
		calStartDate.add(Calendar.MONTH, -1);
		calSelected.setTimeInMillis(calStartDate.getTimeInMillis());

		if (extend_btn_arrow.getText().toString().equals("收起")) {

			CreateGirdView();

		} else {

			CreateCurrentWeekGirdView();

		}

		// With -1 the next tap treats the adapter's todayCell as the previous selection.
		click_position = -1;

		NowData.setText(calStartDate.get(Calendar.YEAR) + "年" + (calStartDate.get(Calendar.MONTH) + 1) + "月");

		YEAR = calStartDate.get(Calendar.YEAR);
		MONTH = (calStartDate.get(Calendar.MONTH) + 1);

		// Both sides use an unpadded month, for example "3月", so the day header and dividers show
		// only while the current month is displayed.
		if (getStateDate().equals(YEAR + "年" + MONTH + "月")) {
			mView.setVisibility(View.VISIBLE);
			mView2.setVisibility(View.VISIBLE);
			current_time_text.setVisibility(View.VISIBLE);
		} else {
			mView.setVisibility(View.GONE);
			mView2.setVisibility(View.GONE);
			current_time_text.setVisibility(View.GONE);
		}

		// These lists are emptied before refetching, so the old month's entries are not shown
		// while the new month loads.
		content_list.clear();
		state_day_list.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		new getList().execute();

	}

	/**
	 * 下一个月
	 * 
	 * @param currentDate
	 */
	public void onNextMonth(View currentDate) {

		// Mirrors onPreMonth one month forward: same grid rebuild, header, visibility rule, list
		// clearing and reload.
		calStartDate.add(Calendar.MONTH, 1);
		calSelected.setTimeInMillis(calStartDate.getTimeInMillis());

		if (extend_btn_arrow.getText().toString().equals("收起")) {

			CreateGirdView();

		} else {

			CreateCurrentWeekGirdView();

		}

		click_position = -1;

		NowData.setText(calStartDate.get(Calendar.YEAR) + "年" + (calStartDate.get(Calendar.MONTH) + 1) + "月");

		YEAR = calStartDate.get(Calendar.YEAR);
		MONTH = (calStartDate.get(Calendar.MONTH) + 1);

		if (getStateDate().equals(YEAR + "年" + MONTH + "月")) {
			mView.setVisibility(View.VISIBLE);
			mView2.setVisibility(View.VISIBLE);
			current_time_text.setVisibility(View.VISIBLE);
		} else {
			mView.setVisibility(View.GONE);
			mView2.setVisibility(View.GONE);
			current_time_text.setVisibility(View.GONE);
		}

		content_list.clear();
		state_day_list.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		new getList().execute();
	}

	/**
	 * Returns calStartDate itself, set to calSelected's time, or to now when calSelected is zero,
	 * with Monday as the first weekday.
	 */
	private Calendar getCalendarStartDate() {
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		return calStartDate;
	}

	// 星期
	private void updateStartDateForWeek() {

		int iDay = 0;
		int iWeekDay = -1;

		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); for day 10 on a Wednesday (4) the date
		// becomes 10 - 4 - 1 = 5. Calendar is lenient by default, so results below 1 roll into the
		// previous month.
		iWeekDay = calStartDate.get(Calendar.DAY_OF_WEEK);
		iDay = calStartDate.get(Calendar.DATE);

		calStartDate.set(Calendar.DATE, iDay - iWeekDay - 1);

	}

	// 月
	private void updateStartDateForMonth() {

		int iWeekDay = -1;

		calStartDate.set(Calendar.DATE, 1);

		iWeekDay = calStartDate.get(Calendar.DAY_OF_WEEK);

		int iOffset = 0;
		// Steps back to the Monday on or before the 1st: a Thursday 1st (5) gives offset 3; a
		// Sunday 1st (1) gives -1, which becomes 6.
		iOffset = iWeekDay - Calendar.MONDAY;
		iOffset = (iOffset < 0 ? 6 : iOffset);

		calStartDate.add(Calendar.DAY_OF_WEEK, -iOffset);

	}

	/**
	 * Zero padded, yyyy年MM月dd日; used for the header after a view switch.
	 */
	public String getNowDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		String dateString = format.format(date);
		return dateString;
	}

	/**
	 * Unpadded month so it equals the YEAR + "年" + MONTH + "月" text built in the month handlers.
	 */
	public String getStateDate() {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy年M月");
		String dateString = format.format(date);
		return dateString;
	}

	/**
	 * Runs on getDay's background thread. Only a 200 response is parsed; any exception is printed
	 * and the rows parsed so far are returned, so the result is never null.
	 */
	public List<Map<String, Object>> getDayTime(String queryStuUrl) {

		List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		HttpGet request = new HttpGet(queryStuUrl);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;

		try {
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String result1 = EntityUtils.toString(response.getEntity(),
						"utf-8");

				// Drops anything before the first "{"; with no brace indexOf is -1, substring
				// throws, and the method returns an empty list.
				String result = result1.substring(result1.indexOf("{"),
						result1.length());

				final JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				// A response with "tips" yields no rows; otherwise "data" must be an array.
				if (jsonObject.has("tips")) {
					String tips = jsonObject.getString("tips");
				} else {
					JSONArray jsonArray_today = jsonObject.getJSONArray("data");

					for (int k = 0; k < jsonArray_today.length(); k++) {

						JSONObject tmpObj = jsonArray_today.getJSONObject(k);
						String register_status = tmpObj.optString("register_status");
						String attend_type = tmpObj.optString("attend_type");
						
						Map<String, Object> map = new HashMap<String, Object>();
						// getString throws on a missing field, ending the loop with earlier rows
						// kept; optString below stores "" instead.
						map.put("register_type", tmpObj.getString("register_type"));
						map.put("register_time", tmpObj.getString("register_time"));
						map.put("duty_type", tmpObj.getString("duty_type"));
						map.put("attend_time", tmpObj.getString("attend_time"));
						map.put("attend_location", tmpObj.getString("attend_location"));
						map.put("attend_result", tmpObj.getString("attend_result"));
						map.put("register_status", register_status);
						map.put("attend_type", attend_type);
						
						mlist.add(map);

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mlist;
	}

	/**
	 * Adds the month's day states to days and parses the day's records into a new list, which it
	 * returns. It does not touch state_day_list or content_list.
	 */
	public List<Map<String, Object>> getFirstTime(String queryStuUrl, List<SignInfo> days) {
		List<Map<String, Object>> mlist = new ArrayList<Map<String, Object>>();
		HttpGet request = new HttpGet(queryStuUrl);
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;

		try {
			response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result1 = EntityUtils.toString(response.getEntity(), "utf-8");
				System.out.println("result===" + result1);
				String result = result1.substring(result1.indexOf("{"), result1.length());

				final JSONObject jsonObject = new JSONObject(result);
				// 返回data

				JSONObject jsonObject_data = jsonObject.getJSONObject("data");

				// "data" and its "month" array are required; each entry's day and name go into the
				// caller's days list, which keeps entries added before any failure.
				JSONArray jsonArray_month = jsonObject_data.getJSONArray("month");
				for (int j = 0; j < jsonArray_month.length(); j++) {
					SignInfo info = new SignInfo();
					JSONObject tmpObj = jsonArray_month.getJSONObject(j);
					info.setDay(tmpObj.getString("day"));
					info.setName(tmpObj.getString("name"));
					days.add(info);
					
				}

				// "today" is optional; its rows have the same keys as getDayTime's, so myAdapter
				// draws both.
				if (jsonObject_data.has("today")) {

					JSONArray jsonArray_today = jsonObject_data.getJSONArray("today");

					for (int k = 0; k < jsonArray_today.length(); k++) {

						JSONObject tmpObj1 = jsonArray_today.getJSONObject(k);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("register_type", tmpObj1.getString("register_type"));
						map.put("register_time", tmpObj1.getString("register_time"));
						map.put("duty_type", tmpObj1.getString("duty_type"));
						map.put("attend_time", tmpObj1.getString("attend_time"));
						map.put("attend_location", tmpObj1.getString("attend_location"));
						map.put("attend_result", tmpObj1.getString("attend_result"));
						
						String register_status = tmpObj1.optString("register_status");
						String attend_type = tmpObj1.optString("attend_type");
						
						map.put("register_status", register_status);
						map.put("attend_type", attend_type);

						mlist.add(map);

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mlist;
	}

	/**
	 * The latest day load, kept so a new tap or a patch-card result can cancel it before starting
	 * another.
	 */
	private getDay getday;

	/**
	 * Last tapped month cell, or -1 when none has been tapped since the last month change.
	 */
	private int click_position = -1;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from PatchCardActivity (code 304) reloads the records for DAY;
		// other results are ignored.
		if(requestCode==304 && resultCode==RESULT_OK){
			if (getday != null) {
				if (getday.getStatus() == AsyncTask.Status.RUNNING) {
					getday.cancel(true);
				}
			}
			getday = new getDay();
			getday.execute();
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Two public int fields with no behaviour.
	 */
	class TagBean {
		public int Status;
		public int taskType;
	}
	
	
	/**
	 * Holder of six string fields with plain getters and setters and no logic.
	 */
	private class PrivilegeBean{
		private String rewardType;
		private String rewardLastAssignTime;
		private String rewardNowStatus;
		private String msg1;
		private String msg2;
		private String icon;

		
		public String getRewardType() {
			return rewardType;
		}
		public void setRewardType(String rewardType) {
			this.rewardType = rewardType;
		}
		public String getRewardLastAssignTime() {
			return rewardLastAssignTime;
		}
		public void setRewardLastAssignTime(String rewardLastAssignTime) {
			this.rewardLastAssignTime = rewardLastAssignTime;
		}
		public String getRewardNowStatus() {
			return rewardNowStatus;
		}
		public void setRewardNowStatus(String rewardNowStatus) {
			this.rewardNowStatus = rewardNowStatus;
		}
		public String getMsg1() {
			return msg1;
		}
		public void setMsg1(String msg1) {
			this.msg1 = msg1;
		}
		public String getMsg2() {
			return msg2;
		}
		public void setMsg2(String msg2) {
			this.msg2 = msg2;
		}
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}

	}
	
}
