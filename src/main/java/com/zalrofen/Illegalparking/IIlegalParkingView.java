/*
 * Collects an illegal-parking report and sends it to the server: plate, colours, vehicle type,
 * time, road segment, intersection, location and photos grouped by category. Road segments are
 * read from the SQLite table table_road_code, and intersections come from a JSON blob in
 * table_intersection. When no segments are cached at startup, getNeedCacheDataTask downloads both
 * tables and then reloads them. Text watchers chain the fields together: the city or a typed
 * road-code prefix filters the segments, picking a segment rebuilds the intersection list, and
 * picking an intersection fills the location. Photos live in the static maplist, which
 * onActivityResult fills, uploadFile reads and OnFinished clears.
 */
package com.zalrofen.Illegalparking;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.login;
import com.td.dynamic.selectpictrue.Bimp;
import com.zalrofen.accidentreatment.ImgInfo;
import com.zalrofen.accidentreatment.PhotoAdapter;
import com.zalrofen.accidentreatment.TestPicActivity;
import com.td.lib.BaseActivity;
import com.td.lib.DataBaseHelper;
import com.td.lib.TakePhotoUtils;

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
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IIlegalParkingView extends BaseActivity
{
	/**
	 * Login cache named "login". It supplies the session value, the server base URL and the user
	 * id that keys the database helper.
	 */
	private SharedPreferences Shared;
	/**
	 * Session value sent as a cookie named by phpsessidName, both on the cache download and on the
	 * report upload.
	 */
	private String Psession;
	/**
	 * Base URL. Both request paths (weburl and the cache-download path) are appended to it.
	 */
	private String OaUrl;
	private String myUid;
	
	private String weburl;
	
	/**
	 * Created on the main thread, so work posted to it from showTips runs on the UI looper.
	 */
	private Handler mHandler = new Handler();
	private String phpsessidName;
	private EditText no_edit;//违停编号
	private EditText illegal_car_license_edit;//车牌号码
	private EditText road_code;
	private EditText intersection_km;
	HashMap<String, String> hmap=new HashMap<String, String>();
	
	private String[] licence_color_array;
	private String[] car_color_array;
	private String[] car_type_array; 
	private String[] city_code_array; 
	/**
	 * One entry per photo category. Its length sets how many entries photo_categoryListString and
	 * maplist get in InitView.
	 */
	String[] credentialsPics; 
	private TextView illegal_car_color_content_text;//车身颜色内容
	private LinearLayout illegal_car_color_ll;//车身颜色布局
	private LinearLayout illegal_car_type_ll;//车辆类型布局
	private LinearLayout illegal_car_license_color_ll;//车牌颜色布局
	private LinearLayout road_code_ll;//道路代码布局
	private LinearLayout city_ll;//行政区编码布局
	private LinearLayout intersection_km_ll;//交叉路口K和M布局
	
	private ImageView syncOperatorImg,synctimeImg;

	private EditText editdate;
	private EditText edittime;
	private TextView textTitle;
	private ImageView btn_backtotop;
	private ScrollView scrollview;
	private EditText illegal_location_edit;//违停地点
	private TextView illegal_car_license_color_content_text;//车牌颜色内容
	private TextView illegal_car_type_content_text;//车辆类型内容
	private LinearLayout photo;
	private RelativeLayout content;
	/**
	 * Index i holds the bitmaps taken or picked for category i. The field is static, so each
	 * InitView replaces it, and OnFinished empties it before closing.
	 */
	public static List<List<Bitmap>> maplist;
	/**
	 * Passed to every PhotoAdapter built here. Nothing in this class adds to it, so it stays
	 * empty.
	 */
	private List<List<ImgInfo>> old_maplist=new ArrayList<List<ImgInfo>>();
	private ListView photo_list;//拍照的listview
	/**
	 * Each map holds "category_id" (the index as a string) and "name". Both are reused in the
	 * multipart field name and file name of each uploaded photo.
	 */
	private List<Map<String,String>> photo_categoryListString;//照片的类别选择字符串
	private File mCurrentPhotoFile;

	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/ASoohue/CameraCache");
	
	private EditText illegal_km_edit;//交叉路口Km值
	
	/**
	 * Segments currently offered in the road dialog, as maps with "key" and "name". Its order
	 * matches getStringArray output, so a dialog index maps straight back to an entry.
	 */
	private List<Map<String,Object>> dldmSelectListString;//路段代码字符串
	/**
	 * Intersections of the currently chosen segment. Cleared and refilled whenever the segment
	 * text or the intersection filter changes.
	 */
	private List<Map<String,Object>> lkSelectListString=new ArrayList<Map<String,Object>>();//路口Km立交字符串
	private TextView road_code_text;
	private TextView intersection_km_text;//路口km和m值
	private TextView city_code_text;//行政区
	private String FileName;
	
	private DataBaseHelper mDatabaseHelper;
	private SQLiteDatabase mDbWrite,mDbRead;
	/**
	 * Text of a JSON object mapping a segment key to an array of {key,name} intersections. It is
	 * the empty string when table_intersection has no rows.
	 */
	private String intersectionSelectListString;
		
	/**
	 * Shared by every cache query. Each query reassigns it and closes it before returning.
	 */
	private Cursor mCursor=null;
	
	/**
	 * Preselected indexes for the single-choice dialogs. They are recomputed by getPosion just
	 * before each dialog opens.
	 */
	int whichLicenseChoose=0;
	int whichCartypeChoose=0;
	int whichCarcolorChoose=0;
	int whichRoadChoose=0;
	int whichlkChoose=0;
	int whichcityChoose=0;
	
	String date;
	
	
	private PhotoAdapter photoAdatper;
	/**
	 * Static path of the file the camera was told to write. photo sets it and saveImage decodes
	 * from it.
	 */
	private static String path = "";
	
	String accident_form;
	String loc;
	String accident_claims;
	String claims_id;
	String[] imgurls1,imgurls2,imgurls3;
	
    /**
     * Reads the login cache, opens the database, loads the cached segments and intersections, and
     * starts the download when no segments exist. It loads the string arrays before InitView,
     * because InitView builds the photo categories from credentialsPics.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_parking_view);

		phpsessidName=getString(R.string.sessid_name);
		//取出登陆信息缓存
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession=Shared.getString("Psession", "");
		OaUrl=Shared.getString("OaUrl", "");
		myUid = Shared.getString("UID", "");
		
		/***********数据库初始化************/
		mDatabaseHelper = DataBaseHelper.getInstance(getApplicationContext(), myUid);//从单例模式中获取DatabaseHelper
		// Replaces the instance just obtained, so every later query goes through this newly
		// constructed helper.
		mDatabaseHelper = new DataBaseHelper(getApplicationContext(),myUid);//创建表并初始化
		
		weburl=this.getString(R.string.url_illegal_create);
		// Passing null for both key and area loads every segment, without a prefix or area filter.
		dldmSelectListString=dldmCaches(null, null);
		intersectionSelectListString=intersectionCaches();
		// Only the segment list is checked. An empty intersection blob alone does not trigger a
		// download.
		if(dldmSelectListString==null||dldmSelectListString.size()==0)
		{
			//显示正在初始化
			LoadingShow("正在初始化道路信息,请稍候...");
			// The loading indicator is hidden in the task's onPostExecute after the caches are
			// reloaded.
			new getNeedCacheDataTask().execute();//执行获取路段、路口等信息的网络请求
		}
		
		//为违停项添加获取字符串
		Resources res =getResources();
		car_type_array = res.getStringArray(R.array.car_type_array);
		licence_color_array = res.getStringArray(R.array.licence_color_array);
		car_color_array=res.getStringArray(R.array.car_color_array);
		city_code_array=res.getStringArray(R.array.city_code);
		credentialsPics = res.getStringArray(R.array.pic_category_desc);
		InitView();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}
	
	/**
	 * Binds the views and attaches the picker, dialog and watcher listeners. It then builds one
	 * photo category per credentialsPics entry, with a matching empty bitmap list in maplist.
	 */
	public void InitView()
	{
		textTitle = (TextView)this.findViewById(R.id.textTitle);
		textTitle.setFocusable(true);  
		textTitle.setFocusableInTouchMode(true);  
	    scrollview=(ScrollView)findViewById(R.id.scrollview);
		no_edit=(EditText)findViewById(R.id.no_edit);
		illegal_car_license_edit=(EditText)findViewById(R.id.illegal_car_license_edit);
		illegal_car_color_content_text=(TextView)findViewById(R.id.illegal_car_color_content_text);
		illegal_car_color_ll=(LinearLayout)findViewById(R.id.illegal_car_color_ll);
		illegal_car_type_ll=(LinearLayout)findViewById(R.id.illegal_car_type_ll);
		illegal_car_license_color_ll=(LinearLayout)findViewById(R.id.illegal_car_license_color_ll);
		road_code=(EditText)findViewById(R.id.road_code);
		road_code_ll=(LinearLayout)findViewById(R.id.road_code_ll);
		city_ll=(LinearLayout)findViewById(R.id.city_ll);
		intersection_km=(EditText)findViewById(R.id.intersection_km);
		intersection_km_ll=(LinearLayout)findViewById(R.id.intersection_km_ll);
		
		illegal_location_edit=(EditText)findViewById(R.id.illegal_location_edit);
		illegal_car_license_color_content_text=(TextView)findViewById(R.id.illegal_car_license_color_content_text); 
		illegal_car_type_content_text=(TextView)findViewById(R.id.illegal_car_type_content_text);
		
		illegal_car_color_ll.setOnClickListener(mClickListener);
		illegal_car_type_ll.setOnClickListener(mClickListener);
		illegal_car_license_color_ll.setOnClickListener(mClickListener);
		road_code_ll.setOnClickListener(mClickListener);
		city_ll.setOnClickListener(mClickListener);
		intersection_km_ll.setOnClickListener(mClickListener);
		photo=(LinearLayout)findViewById(R.id.photo);
		content = (RelativeLayout) findViewById(com.evtania.app.R.id.content);
		syncOperatorImg=(ImageView)findViewById(R.id.syncOperatorImg);
		synctimeImg=(ImageView)findViewById(R.id.synctimeImg);
		editdate=(EditText)findViewById(R.id.editdate);
		edittime=(EditText)findViewById(R.id.edittime);
		btn_backtotop = (ImageView) findViewById(R.id.btn_backtotop);
		btn_backtotop.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				//返回顶部
				scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});
		// 为获取时间的按钮点击设置监听器
		synctimeImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Calendar c = Calendar.getInstance();
				int mHour = c.get(Calendar.HOUR_OF_DAY);
				int mMinute = c.get(Calendar.MINUTE);
				// Opens a 24-hour picker preset to the current time. mTimeSetListener writes the
				// chosen value into edittime.
				new TimePickerDialog(IIlegalParkingView.this, mTimeSetListener, mHour, mMinute, true).show();
			}
		});

		// 为获取日期的按钮点击设置监听器
		syncOperatorImg.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Calendar c = Calendar.getInstance();
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH is zero-based and is passed on unchanged; mDateSetListener adds
				// one back.
				new DatePickerDialog(IIlegalParkingView.this, mDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		road_code_text=(TextView) findViewById(R.id.road_code_text);
		intersection_km_text=(TextView) findViewById(R.id.intersection_km_text);
		city_code_text=(TextView) findViewById(R.id.city_code_text);
		illegal_km_edit=(EditText) findViewById(R.id.illegal_km_edit);
		// Fires whenever the dialog writes a "key+name" item or the road_code watcher clears the
		// text. It resolves the chosen segment key and rebuilds lkSelectListString from that key's
		// array in the intersection JSON.
		road_code_text.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Without this guard, get(whichRoadChoose) would throw on an empty list.
				if(dldmSelectListString==null||dldmSelectListString.size()==0)return;
				// getPosion returns 0 for empty or unmatched text, so clearing road_code_text
				// still loads the intersections of the first listed segment.
				whichRoadChoose=getPosion(getStringArray(dldmSelectListString), road_code_text.getText().toString());
				// Example: an entry with key "101" and name "Main" appears as "101Main", so that
				// text resolves to that index and to key "101".
				String road_code_numbers=dldmSelectListString.get(whichRoadChoose).get("key").toString();
				
				//根据具体路段代码获取对应路口Km立交
				intersectionSelectListString=intersectionCaches();
        		JSONObject jsonObject;
				try {
					// An empty cached string makes this constructor throw JSONException. The catch
					// then skips the clearing below, so the previous intersection list is kept.
					jsonObject = new JSONObject(intersectionSelectListString);
					lkSelectListString.clear();
	        		intersection_km_text.setText("");
	        		illegal_location_edit.setText("");
	        		// A substring test on the raw JSON decides whether to look the key up. If the
	        		// key text occurs only inside values, getJSONArray throws, and the catch
	        		// leaves the just-cleared list empty.
	        		boolean isContain=intersectionSelectListString.contains(road_code_numbers);
					if(isContain)
					{
						JSONArray interjsonArray = new JSONArray();
						interjsonArray =  jsonObject.getJSONArray(road_code_numbers);
						for (int i = 0; i< interjsonArray.length(); i++)
						{
							JSONObject oj = interjsonArray.getJSONObject(i);
							String key =oj.getString("key");
							String name =oj.getString("name");
							Map<String, Object> map= new HashMap<String, Object>();
							map.put("key", key);
							map.put("name",name);
							lkSelectListString.add(map);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// Typing a road-code prefix re-filters the segments by that prefix, plus the area when a
		// city is chosen. It then clears the chosen segment, which triggers the road_code_text
		// watcher above.
		road_code.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if(!TextUtils.isEmpty(city_code_text.getText()))
				{
					dldmSelectListString=dldmCaches(road_code.getText().toString(), city_code_text.getText().toString());
				}
				else
				{
					dldmSelectListString=dldmCaches(road_code.getText().toString(), null);
				}
				//重置road_code_text
				road_code_text.setText("");
			}
		});
		// Same rebuild as the segment watcher, but it keeps only the intersections whose key
		// contains the typed text. An empty filter keeps all of them, because contains("") is
		// true.
		intersection_km.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				if(dldmSelectListString==null||dldmSelectListString.size()==0)return;
				whichRoadChoose=getPosion(getStringArray(dldmSelectListString), road_code_text.getText().toString());
				String road_code_numbers=dldmSelectListString.get(whichRoadChoose).get("key").toString();
				
				//根据具体路段代码获取对应路口Km立交
				intersectionSelectListString=intersectionCaches();
        		JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(intersectionSelectListString);
					lkSelectListString.clear();
	        		intersection_km_text.setText("");
	        		illegal_location_edit.setText("");
	        		boolean isContain=intersectionSelectListString.contains(road_code_numbers);
					if(isContain)
					{
						JSONArray interjsonArray = new JSONArray();
						interjsonArray =  jsonObject.getJSONArray(road_code_numbers);
						for (int i = 0; i< interjsonArray.length(); i++)
						{
							JSONObject oj = interjsonArray.getJSONObject(i);
							String key =oj.getString("key");
							String name =oj.getString("name");
							// Example: typing "K1" keeps keys such as "K10" and "AK1", since the
							// match is anywhere in the key, not only at its start.
							if(key.contains(intersection_km.getText().toString()))
							{
								Map<String, Object> map= new HashMap<String, Object>();
								map.put("key", key);
								map.put("name",name);
								lkSelectListString.add(map);
								
								intersection_km_text.setText("");
				        		illegal_location_edit.setText("");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// When an intersection item is chosen, the location field gets the item text without its
		// first four characters. For example, "K001Main St" gives "Main St".
		intersection_km_text.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Clearing this text, as the watchers above do, leaves the location untouched
				// here; they clear the location themselves.
				if(!TextUtils.isEmpty(intersection_km_text.getText()))
				{
					illegal_location_edit.setText(intersection_km_text.getText().toString().substring(4));
				}
			}
		});
		// Changing the city re-filters the segment list with the current prefix. Unlike the
		// road_code watcher, it leaves the chosen segment text as it is.
		city_code_text.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty city means no area condition, so dldmCaches gets null for the area.
				if(!TextUtils.isEmpty(city_code_text.getText()))
				{
					dldmSelectListString=dldmCaches(road_code.getText().toString(), city_code_text.getText().toString());
				}
				else
				{
					dldmSelectListString=dldmCaches(road_code.getText().toString(), null);
				}
			}
		});


			/********************* 照片列表********************/
		photo_list = (ListView) findViewById(R.id.photo_list);
		// 照片作为listview表格的一列
		photo_categoryListString=new ArrayList<Map<String,String>>();
		for (int i = 0; i < credentialsPics.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// The category id is the list index. onActivityResult uses it as a maplist index, and
			// uploadFile uses it in the photo field names.
			map.put("category_id", i + "");
			map.put("name", credentialsPics[i]);
			photo_categoryListString.add(map);
		}
		// Replaces the static list with one empty bitmap list per category, so maplist.get(i) is
		// valid for every category index.
		maplist = new ArrayList<List<Bitmap>>();
		for (int i = 0; i < photo_categoryListString.size(); i++) {
			List<Bitmap> list = new ArrayList<Bitmap>();
			maplist.add(list);
		}

		// The final true is passed to PhotoAdapter unchanged. Each photo result later builds a new
		// adapter over the same lists.
		photoAdatper = new PhotoAdapter(this, photo_categoryListString, maplist, old_maplist, true);
		// 拍照
		photo_list.setAdapter(photoAdatper);
	}
	private OnDateSetListener mDateSetListener = new OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			// Logs year, month and day run together, with no padding or separators.
			Log.i("DatePickerDialog:",
			        String.valueOf(year) + String.valueOf(month + 1) + String.valueOf(day));
			String mMonth = formateTime(month + 1);
			String mDay = formateTime(day);
			// Example: month index 2 and day 7 are written as year-03-07.
			editdate.setText(year + "-" + mMonth + "-" + mDay);
		}
	};
	TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute)
		{
			String mHour = formateTime(hour);
			String mMinute = formateTime(minute);
			// Example: hour 9 and minute 5 are written as "09:05".
			edittime.setText(new StringBuilder().append(mHour).append(":").append(mMinute));
		}
	};
	/**
	 * Shows the form panel and hides the photo panel. takePhoto below does the opposite.
	 */
	public void basicMsgClick(View v)
	{
		// 基本信息界面
		content.setVisibility(View.VISIBLE);
		photo.setVisibility(View.GONE);
	}

	public void takePhoto(View v)
	{

		// 照片界面
		content.setVisibility(View.GONE);
		photo.setVisibility(View.VISIBLE);
	}
	/** 拍照或选择照片后返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode. RESULT_OK comes from the camera, where
		// requestCode carries the category index. 10 comes from the gallery picker, whose category
		// travels in the returned "position" field.
		switch (resultCode)
		{
			// A result code of 1 only redraws the existing photo list.
			case 1:
				photoAdatper.notifyDataSetChanged();
				break;
			case RESULT_OK:// 拍照成功，requestCode为照片类别
				// requestCode must be a valid category index, since it picks the bitmap list
				// directly.
				List<Bitmap> list = maplist.get(requestCode);
				list.add(saveImage(data));
				// Removing and re-adding the same list object at the same index keeps the category
				// order. The net change is the one appended bitmap.
				maplist.remove(requestCode);
				maplist.add(requestCode, list);
				// A new adapter is attached so the list view rebuilds with the new photo.
				photoAdatper = new PhotoAdapter(IIlegalParkingView.this, photo_categoryListString, maplist,
						old_maplist, true);
				photo_list.setAdapter(photoAdatper);
				break;
			case 10:

				if (data == null)
				{
					return;
				}

				Bundle bundle = data.getBundleExtra("bundle");
				// The picker returns maps with a "path" and a "position" entry. The position is
				// read as the category index.
				List<Map<String, String>> picList = (List<Map<String, String>>) bundle.get("photospathlist");
				int size = picList.size();
				if (size == 0)
				{
					return;
				}
				// Only the first entry's position is read, so every picked photo goes into that
				// one category.
				String category_id = picList.get(0).get("position");

				try {
					List<Bitmap> list1 = maplist.get(Integer.parseInt(category_id));
					// 本地照片
					String picpath;
					for (int i = 0; i < size; i++)
					{
						picpath = picList.get(i).get("path");
						// If loading any path throws IOException, the photos added before it stay
						// in list1, but the adapter is not rebuilt for them.
						Bitmap bmp = Bimp.revitionImageSize(picpath);
						list1.add(bmp);
					}

					maplist.remove(Integer.parseInt(category_id));
					maplist.add(Integer.parseInt(category_id), list1);

					photoAdatper = new PhotoAdapter(IIlegalParkingView.this, photo_categoryListString, maplist,
							old_maplist, true);
					photo_list.setAdapter(photoAdatper);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;

		}
	}
	/**
	 * Makes sure the camera directory exists and names the file by the current millisecond. It
	 * stores that path in the static path field and starts the camera with the category index as
	 * requestCode. The RESULT_OK branch of onActivityResult then appends the photo.
	 */
	protected void photo(int requestCode)
	{
		if (!PHOTO_DIR.exists())
		{
			PHOTO_DIR.mkdirs();// 创建照片的存储目录
		}
		FileName = System.currentTimeMillis() + ".jpg";
		mCurrentPhotoFile = new File(PHOTO_DIR, FileName);
		// 给新照的照片文件命名
		path = mCurrentPhotoFile.getPath();
		Intent intent = getTakePickIntent(mCurrentPhotoFile);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * The camera writes the full image to the given file. This is why saveImage decodes from path
	 * rather than from the returned intent.
	 */
	public static Intent getTakePickIntent(File f)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * Pads single digits with a leading zero, for example 7 becomes "07"; 12 stays "12".
	 */
	private String formateTime(int n)
	{
		String time = n < 10 ? "0" + String.valueOf(n) : String.valueOf(n);
		return time;
	}
	/**
	 * These three close the screen without clearing maplist; OnFinished clears it before closing.
	 */
	public void OnBack(View view)
	{
		finish();
	}	
	public void OnBackToMain(View view)
	{
		finish();
	}
	
	public void backToList()
	{
		finish();
	}
	/**
	 * Full-screen popup that the constructor shows at once, anchored at the bottom of parent. Its
	 * buttons take a photo, pick stored photos or cancel, and requestCode is the photo category
	 * the chosen action fills.
	 */
	public class PopupWindows extends PopupWindow
	{
		public PopupWindows(Context mContext, View parent, final int requestCode)
		{
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// PopupWindow needs a background drawable for outside touches and the back key to
			// dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			LinearLayout bt2 = (LinearLayout) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			// 拍照
			bt1.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Starts the camera for this category before dismissing the popup.
					photo(requestCode);
					dismiss();
				}
			});
			// 从本地选择照片
			bt2.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(IIlegalParkingView.this, TestPicActivity.class);
					// The category travels as an extra, because the picker is started with request
					// code 0. Its result is recognised by result code 10.
					intent.putExtra("requestCode", requestCode);
					intent.putExtra("whichActivityFrom", "IllegalParkingView");
					startActivityForResult(intent, 0);
					dismiss();
				}
			});
			// 取消
			bt3.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					dismiss();
				}
			});

		}

	}
	//Toast
	public void showTips(final String strtips)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				float density = dm.density;// 手机屏幕密度
				float row_center = 50 * density;
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				TextView info = (TextView) view.findViewById(R.id.toastinfo);
				info.setText(strtips);
				info.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) row_center);
				toast.show();
			}
		});
	}
	/** 发送违停信息 */
	public void OnSend(View v)
	{
		new SendAsync().execute();

		LoadingShow("正在发送,请稍候...");
	}

	/** 异步上传 */
	private class SendAsync extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... arg0)
		{
			String result = uploadFile(OaUrl + weburl);
			return result;
		}

		protected void onPostExecute(String result)
		{
			mpDialog.cancel();
			// Result strings: "err" means an exception occurred, "must" maps to a resource
			// message, a JSON-quoted "OK" means success, and anything else is shown as is. That
			// includes the local message returned when there are fewer than three photos.
			if (result.equals("err"))
			{
				Toast.makeText(IIlegalParkingView.this, "发送失败，请检查网络连接状况！", Toast.LENGTH_LONG).show();
			}
			else if (result.equals("must"))
			{
				result = getString(R.string.toast_must);
				Toast.makeText(IIlegalParkingView.this, result, Toast.LENGTH_LONG).show();
				return;
			}
			else if (result.equals("\"OK\""))
			{
				result = getString(R.string.success);
				Toast.makeText(IIlegalParkingView.this, result, Toast.LENGTH_LONG).show();
				// On success the photos are cleared and the screen closes.
				IIlegalParkingView.this.OnFinished();
			}
			else
			{
				Toast.makeText(IIlegalParkingView.this, result, Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Runs on the background thread. It reads the form fields, requires at least three photos, and
	 * writes the multipart body by hand. The body holds one part per text field, then one JPEG
	 * part per bitmap, then the closing boundary. It returns the response lines joined without
	 * line breaks, or "err" if anything throws.
	 */
	private String uploadFile(String urlString)
	{
		//----------------------为所有文字设置字符串-------------------------	
		String the_no=no_edit.getText().toString();//违停编号
		String car_no=illegal_car_license_edit.getText().toString();//车牌号
		String car_color=illegal_car_color_content_text.getText().toString();//车身颜色
		String car_type=illegal_car_type_content_text.getText().toString();//车辆类型
		String car_no_color=illegal_car_license_color_content_text.getText().toString();//牌照颜色
		String illegal_time=editdate.getText().toString()+"  "+edittime.getText().toString();
		String lkdm=road_code.getText().toString();//路段代码
		String lddm=road_code_text.getText().toString();//选中的道路
		String code_text=intersection_km.getText().toString();//路口编码
		String lddm_text=intersection_km_text.getText().toString();//交叉路口K\M立交桥立交类型
		String mi=illegal_km_edit.getText().toString();//交叉路口Km值
		String illegal_location=illegal_location_edit.getText().toString();//违停地点
		//检测照片合法性
		int count=0;
		for(int i=0;i<maplist.size();i++)
			count+=maplist.get(i).size();
		if(count<3)
			return "至少上传三张照片！";

		String urlPath = urlString;
		String crlf = "\r\n";
		// The Content-Type header carries the boundary without dashes. Each part opens with "--"
		// plus the boundary, and the body ends with "--" boundary "--".
		String boundary = "---------------------------11538186919912";
		String suffix="--";
		try
		{
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setReadTimeout(100000);
			conn.setConnectTimeout(100000);
			conn.setRequestMethod("POST");
			// The session cookie is the only authentication sent; it is the same value the cache
			// download uses.
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
			//-----------------------------------------首先处理字符串数据	
			//----------违停编号
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"the_no\"" + crlf);
			// The leading CRLF ends the part headers. The value itself goes through getBytes(),
			// which uses the platform default charset, so non-ASCII text is encoded and not
			// truncated.
			ds.write((crlf + the_no + crlf).getBytes());
			//----------车牌号码
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"car_no\"" + crlf);
			ds.write((crlf + car_no + crlf).getBytes());
			//----------车身颜色
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"car_color\"" + crlf);
			ds.write((crlf + car_color + crlf).getBytes());
			//----------车辆类型
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"car_type\"" + crlf);
			ds.write((crlf + car_type + crlf).getBytes());
			//----------车牌颜色
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"car_no_color\"" + crlf);
			ds.write((crlf + car_no_color + crlf).getBytes());
			//----------违停时间
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"illegal_time\"" + crlf);
			ds.write((crlf + illegal_time + crlf).getBytes());
			//----------违停地点
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"illegal_location\"" + crlf);
			ds.write((crlf + illegal_location + crlf).getBytes());
			//----------lkdm
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"lkdm\"" + crlf);
			ds.write((crlf + lddm + crlf).getBytes());
			//----------lddm
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"lddm\"" + crlf);
			ds.write((crlf + lddm_text + crlf).getBytes());
			//----------mi
			ds.writeBytes(suffix + boundary + crlf);
			ds.writeBytes("Content-Disposition: form-data; name=\"mi\"" + crlf);
			ds.write((crlf + mi + crlf).getBytes());
			//---------------------再处理图片
			if (photo_categoryListString != null && photo_categoryListString.size() != 0)
			{
				int category_length = photo_categoryListString.size();
				List<Bitmap> bitmaplist=null;
				//循环得到不同类别的照片列表
				for (int i = 0; i < category_length; i++)
				{
					bitmaplist = maplist.get(i);
					//循环上传列表照片，
					for(int j=0;j<bitmaplist.size();j++){
						ds.writeBytes(suffix + boundary + crlf);
						// Field names are "uploadedfile_" + category id + "0" + photo index. For
						// example, the second photo of category 1 is "uploadedfile_101". The file
						// name is the URL-encoded category name followed by the index.
						ds.writeBytes("Content-Disposition: form-data; name=\"uploadedfile_"
									+ photo_categoryListString.get(i).get("category_id") + "0" + j + "\";filename=\""
									+ URLEncoder.encode(photo_categoryListString.get(i).get("name") + j, "UTF-8")
									+ "\"" + crlf);
					ds.writeBytes(crlf);
						// Uses the static Bitmap overload, which re-encodes the bitmap as JPEG
						// until it is near or under 100KB.
						InputStream is=getPressedImageInputStream(bitmaplist.get(j) );
						byte[] byteBuffer = new byte[8192];
						int iRead = 0;
						while ((iRead = is.read(byteBuffer)) != -1)
						{
							ds.write(byteBuffer, 0, iRead);
						}
						is.close();
						ds.writeBytes(crlf);
					}
				}
			}

			ds.writeBytes(suffix + boundary + suffix + crlf);
			ds.flush();
			ds.close();
			// Reading the response sends the request. HttpURLConnection throws for error status
			// codes, and the catch then returns "err".
			InputStream is = conn.getInputStream();
			// The response is decoded as GBK, while the text fields were encoded with the platform
			// default charset.
			InputStreamReader isr = new InputStreamReader(is, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null)
			{
				sb.append(line);
			}
			String iss = sb.toString();
			is.close();
			return iss;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "err";
	}

	//清空图片后关闭界面
	public void OnFinished()
	{
		maplist.clear();
		finish();
	}
	public void onBack(View v)
	{
		this.OnFinished();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key clears the photos here and is still passed to super, which handles the back
		// press as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) 
		{
			this.OnFinished();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * First reads only the image bounds, then decodes with a sample size that brings the long side
	 * toward 720 or 1280. Example: 3000x2000 is landscape, and 3000/720 truncates to 4. A
	 * 2000x3000 portrait gives 3000/1280, which truncates to 2. Square images match neither branch
	 * and keep scale 1.
	 */
	public InputStream getPressedImageInputStream(String path)
	{

		/** 压缩 */
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		/** 设置图片的尺寸 */
		BitmapFactory.decodeFile(path, opts);

		float width = 720f;
		float height = 1280f;

		// 缩放的比例
		int scale = 1;
		if (opts.outWidth > opts.outHeight && opts.outWidth > width)
		{
			scale = (int) (opts.outWidth / width);
		}
		else if (opts.outWidth < opts.outHeight && opts.outHeight > height)
		{
			scale = (int) (opts.outHeight / height);
		}
		if (scale <= 0)
			scale = 1;
		opts.inSampleSize = scale;
		opts.inJustDecodeBounds = false;
		// 重新读入图片就获取的为指定大小的位图了，将位图写入ByteArrayOutputStream
		Bitmap	paramBitmap = BitmapFactory.decodeFile(path, opts);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int options = 100;
		// The first pass repeats quality 100, then each pass lowers it by 10. Integer division
		// means the loop stops once the size is under 101KB, that is below 103424 bytes.
		while (baos.toByteArray().length / 1024 > 100)
		{ // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			paramBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}

		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		return isBm;

	}	
	/**
	 * Posts an empty form with the session cookie. On HTTP 200 it stores the "lddm" object as one
	 * row of table_intersection and each "dldm" entry as one row of table_road_code. It always
	 * returns "ok", and onPostExecute reloads both caches whether or not the download worked.
	 */
	class getNeedCacheDataTask extends AsyncTask<Void,Void,String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			//创建需要获取路段代码、lkdm的网络请求
			String url = OaUrl+getString(R.string.url_illegal_needcachedata);
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", phpsessidName+"="+Psession);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try
			{
				String jsonString;
				HttpResponse response;
				BufferedReader reader;
				StringBuilder builder;
				JSONObject interJson;
				JSONObject roadJson;
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpClient httpClient = new DefaultHttpClient();
				response = httpClient.execute(httpPost);
				builder = new StringBuilder();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String str = reader.readLine();
					while (str != null)
					{
						builder.append(str);
						str = reader.readLine();
					}
					jsonString = builder.toString();
					// An HTML page instead of JSON is treated as an expired login: the login
					// screen is opened and this one finishes. Parsing the page below then throws
					// and ends in the catch.
					if(jsonString.startsWith("<!DOCTYPE html")||jsonString.startsWith("<html"))
					{
						Intent intent_login = new Intent();
					    intent_login.putExtra("RELOGIN", "isLost");
					    intent_login.setClass(IIlegalParkingView.this, login.class);
					    IIlegalParkingView.this.startActivity(intent_login);
					    IIlegalParkingView.this.finish();
					}
					
					JSONObject jobject=new JSONObject(jsonString);	
					
					mDbWrite = mDatabaseHelper.getWritableDatabase();
					//提取路口信息并插入到数据库
					interJson=jobject.getJSONObject("lddm");
					// The argument is only a capacity hint; three values are put into roadValues
					// the same way.
					ContentValues interdldmDetailValues=new ContentValues(1);
					interdldmDetailValues.put("street_info_array",interJson.toString());
					// Rows are appended, not replaced. intersectionCaches returns the last row its
					// cursor yields.
					mDbWrite.insert("table_intersection", null, interdldmDetailValues);
					//提取路段代码并插入到数据库
					JSONArray dldmjsonArray = jobject.getJSONArray("dldm");
					for (int i = 0; i < dldmjsonArray.length(); i++)
					{
						roadJson = dldmjsonArray.getJSONObject(i);
						//提取key和name
						String key = roadJson.get("key").toString();
						String name = roadJson.get("name").toString();
						String area = roadJson.get("area").toString();
						ContentValues roadValues=new ContentValues(1);
						roadValues.put("key",key);
						roadValues.put("name",name);
						roadValues.put("area",area);
						mDbWrite.insert("table_road_code", null, roadValues);	
					}
					// The database is closed only on this success path.
					mDbWrite.close();
				}
			}catch (Exception e)
			{
				e.printStackTrace();
				// A refused connection to the host is also treated as a lost login and opens the
				// login screen.
				if(e instanceof HttpHostConnectException)
				{
					Intent intent_login = new Intent();
				    intent_login.putExtra("RELOGIN", "isLost");
				    intent_login.setClass(IIlegalParkingView.this, login.class);
				    IIlegalParkingView.this.startActivity(intent_login);
				    IIlegalParkingView.this.finish();
				}
			}
			
			return "ok";
		}
		@Override
		protected void onPostExecute(String result)
		{
			// Reloads both caches from the database even after a failed download, so they may
			// still be empty.
			dldmSelectListString=dldmCaches(null, null);
			intersectionSelectListString=intersectionCaches();

			LoadingHide();
			super.onPostExecute(result);
		}
	}
	
	
	/**查询地址缓存
	 * @return 街道信息列表
	 */
	public List<Map<String,Object>> addressCaches(){
		mDbRead = mDatabaseHelper.getReadableDatabase();
		mCursor = mDbRead.rawQuery("select distinct * from table_accident_street",null);
		List<Map<String,Object>> addressList=new ArrayList<Map<String,Object>>();

		while(mCursor!=null && mCursor.moveToNext()){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("street_id", mCursor.getString(mCursor.getColumnIndex("street_id")));
			map.put("street_name", mCursor.getString(mCursor.getColumnIndex("street_name")));
			map.put("street_children", mCursor.getString(mCursor.getColumnIndex("street_children")));
			addressList.add(map);
		}

		mDbRead.close();
		mCursor.close();
		return addressList;
	}	
	//将得到的数据转换成字符串数组
	protected String[] getStringArray(List<Map<String,Object>> codeList){
		String[] texts=new String[codeList.size()];
		//往数组中添加字符串，把name加到key后面
		for(int i=0;i<texts.length;i++){
			texts[i]=codeList.get(i).get("key").toString()+codeList.get(i).get("name").toString();
		}
		return texts;
	}
	//用字符串获取下标
	 /**
	 * 
	 * @param items
	 * @param keyString
	 * @return 如果找到对应文本，则返回文本下标；
	 * 		  否则找不到，则返回0.
	 */
	protected int getPosion(String[] items,String keyString){
		if(items!=null &&!TextUtils.isEmpty(keyString)){
		for(int i=0;i<items.length;i++){
			if(items[i].equals(keyString))
				return i;
		}
		}
		return 0;
		
	}
	
	/**查询路段代码缓存
	 * @return 路段信息列表
	 */
	public List<Map<String,Object>> dldmCaches(String key,String area){
		mDbRead = mDatabaseHelper.getReadableDatabase();
		// The area clause is concatenated from fixed strings only; user text reaches the SQL only
		// through selectionArgs.
		if(!TextUtils.isEmpty(area)){
			String areaString="";
			if(area.equals("桥西区")){
				areaString="area = 130501";
			}
			else if(area.equals("桥东区")){
				areaString="area = 130502";
			}
			else
				areaString="area != 130501 and area != 130502";
			if(TextUtils.isEmpty(key)){
				String selectString="select distinct key,name from table_road_code where "+areaString;
				System.out.println(selectString);
				mCursor = mDbRead.rawQuery(selectString, null);
			}
			else{
				String selectString="select distinct key,name from table_road_code where key like ? and "+areaString;
				// Any "%" or "_" typed by the user acts as a LIKE wildcard inside the prefix.
				String[] selectionArgs = new String[]{key+"%"};
				System.out.println(selectString);
				mCursor=mDbRead.rawQuery(selectString,selectionArgs);
			}
			}
		else{
			if(TextUtils.isEmpty(key)){
				System.out.println("select distinct key,name from table_road_code");
				mCursor = mDbRead.rawQuery("select distinct key,name from table_road_code",null);
			}
			else{
				String[] selectionArgs = new String[]{key+"%"};
				System.out.println("select distinct key,name from table_road_code where key like ? ");
				mCursor=mDbRead.rawQuery("select distinct key,name from table_road_code where key like ? ",selectionArgs);
			}
	}
				
		List<Map<String,Object>> dldmList=new ArrayList<Map<String,Object>>();

		while(mCursor!=null && mCursor.moveToNext()){
			Map<String,Object> map=new HashMap<String,Object>();
			map.put("key", mCursor.getString(mCursor.getColumnIndex("key")));
			map.put("name", mCursor.getString(mCursor.getColumnIndex("name")));
			dldmList.add(map);
		}

		// Each call closes the database it opened; the cursor is closed right after.
		mDbRead.close();
		mCursor.close();
		return dldmList;
	}	

	/**查询路口缓存
	 * @return 路口信息的JSON字符串
	 */
	public String intersectionCaches(){
		String street_info_array_String="";
		mDbRead = mDatabaseHelper.getReadableDatabase();
		mCursor = mDbRead.rawQuery("select distinct * from table_intersection",null);
		
		while(mCursor!=null && mCursor.moveToNext()){
			street_info_array_String=mCursor.getString(mCursor.getColumnIndex("street_info_array"));
		}

		mDbRead.close();
		mCursor.close();
		return street_info_array_String;
	}	
	/**
	 * Shows a single-choice list with position preselected. A pick writes array[which] into target
	 * and so fires any watcher on that view; cancel leaves the text unchanged.
	 */
	public void showDialogChoose(final String[] array,final TextView target,int position)
	{
		new AlertDialog.Builder(IIlegalParkingView.this)
    	.setTitle("请选择")
    	.setSingleChoiceItems(array, position, new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {
    		target.setText(array[which]);
    		dialog.dismiss();
    	}
    	})
    	.setNegativeButton(getString(R.string.cancel), null)
    	.show();
	}
	

	/**
	 * Each row recomputes the current selection from its text before opening the dialog. The road
	 * and intersection rows build their items from the current filtered lists, so an empty list
	 * opens an empty dialog.
	 */
	private final OnClickListener mClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.illegal_car_license_color_ll:
					//选择对应的参数的id
					whichLicenseChoose=getPosion(licence_color_array, illegal_car_license_color_content_text.getText().toString());
					//显示单选菜单
					showDialogChoose(licence_color_array,illegal_car_license_color_content_text, whichLicenseChoose);
					break;
					
				case R.id.illegal_car_color_ll:
					//选择对应的参数的id
					whichCarcolorChoose=getPosion(car_color_array, illegal_car_color_content_text.getText().toString());
					//显示单选菜单
					showDialogChoose(car_color_array,illegal_car_color_content_text, whichCarcolorChoose);
					break;
					
				case R.id.illegal_car_type_ll:
					//选择对应的参数的id
					whichCartypeChoose=getPosion(car_type_array, illegal_car_type_content_text.getText().toString());
					//显示单选菜单
					showDialogChoose(car_type_array,illegal_car_type_content_text, whichCartypeChoose);
					break;
				case R.id.road_code_ll:
					//选择对应的参数的id
					whichRoadChoose=getPosion(getStringArray(dldmSelectListString), road_code_text.getText().toString());
					//显示单选菜单
					showDialogChoose(getStringArray(dldmSelectListString),road_code_text, whichRoadChoose);
					break;
				case R.id.intersection_km_ll:
					//选择对应的参数的id
					whichlkChoose=getPosion(getStringArray(lkSelectListString), intersection_km_text.getText().toString());
					//显示单选菜单
					showDialogChoose(getStringArray(lkSelectListString),intersection_km_text, whichlkChoose);
					break;
					
				case R.id.city_ll:
					//选择对应的参数的id
					whichcityChoose=getPosion(city_code_array, city_code_text.getText().toString());
					//显示单选菜单
					showDialogChoose(city_code_array,city_code_text, whichcityChoose);
					break;
					
					
			}
		}
	};

	public Bitmap saveImage(Intent data)
	{
		// Reads the photo the camera wrote to path (EXTRA_OUTPUT) and downsamples it through Bimp to 480x800. A
		// JPEG copy is written under TakePhotoUtils.PHOTO_DIR, named by the current millisecond.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// The returned bitmap is this downsampled one; the file written below is only a copy.
		bitmap = Bimp.decodeSampledBitmapFromResource(bitmap, 480, 800);
		
		//如果该目录不存在，则创建一个目录
		if(!TakePhotoUtils.PHOTO_DIR.exists()){
			
			// Logs whether the directory was created.
			Log.e("YAO", TakePhotoUtils.PHOTO_DIR.mkdirs()+"");
		}
		
		String fileName = System.currentTimeMillis()+".jpg";
		File photoFile = new File(TakePhotoUtils.PHOTO_DIR,fileName);
		FileOutputStream stream=null;
		
		try {
			stream = new FileOutputStream(photoFile);
			// If the file cannot be opened, the error is only logged and the bitmap is still
			// returned.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (stream != null) {
				try {
					stream.flush();
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;

	 }

	/**
	 * Re-encodes an in-memory bitmap, without resampling, lowering JPEG quality by 10 each pass
	 * until the size drops below 101KB. Example: an encoding of 150KB at quality 100 is redone at
	 * 100 and then at 90, and so on until it fits.
	 */
	public static InputStream getPressedImageInputStream(Bitmap paramBitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        int options = 100;  
        while (baos.toByteArray().length / 1024 > 100) {   //循环判断如果压缩后图片是否大于100kb,大于继续压缩         
               baos.reset();//重置baos即清空baos  
               paramBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中  
               options -= 10;//每次都减少10  
        }  
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中  
        return isBm;
	}
	
}
