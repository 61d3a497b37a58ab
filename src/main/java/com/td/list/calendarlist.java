/*
 * Shows the user's schedule list fetched from the server and copies it into the device calendar on
 * request. Each onResume starts a Getlist task, which posts to OaUrl+weburl with the stored
 * session cookie. getJSONArray flattens the JSON into one LinkedList of maps held in the static
 * mListItems, and MyListAdapter draws a one-key map as a date header and any larger map as a
 * schedule row. Tapping a row sends its values to calendarview, and returning from newcalendar
 * reloads the list. ToCalendarAsync2 walks the same list, clearing each date's device events once
 * before inserting that date's entries.
 */
package com.td.list;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.newcalendar;
import com.td.lib.BaseActivity;
import com.td.lib.Compare_Time;
import com.td.utils.CalanderTools;
import com.td.utils.DateUtils;
import com.td.view.calendarview;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that also acts as the click listener for the top-right button and the three entries of
 * the operations panel; onClick picks the action by view id.
 */
public class calendarlist extends BaseActivity  implements View.OnClickListener {

	/**
	 * The "login" preferences, read once in onCreate for the user id, server address, session and
	 * web version.
	 */
	private SharedPreferences Shared;
	/**
	 * Values read in onCreate with "" as the default, so a missing preference gives an empty
	 * string rather than null for the later compareTo calls and URL concatenation.
	 */
	private String OaUrl,weburl,Psession,titleText,curr_date,Web_version,Uid;
    /**
     * Cookie name set in onCreate from resources and paired with Psession in the request header
     * built by getJSONArray.
     */
    private static String phpsessidName;
    /**
     * Shared by the adapter, the row click handler and the sync task. Getlist replaces it with a
     * new list on each load, and it stays null until the first load has run.
     */
    private static LinkedList<Map<String, Object>> mListItems; //日程列表数据集合
    private MyListAdapter adapter;
    private AnimationDrawable anim;
    
    private ImageView loadinggif, mTopImageView;
    private LinearLayout layout,nodata_layout;
    private TextView title;
    private ListView mlistview;//日程列表
    private Button right_oeprate_btn;//右上角操作按钮
    /**
     * Request code passed by OnNewCalendar and checked in onActivityResult to trigger a reload.
     */
    private static final int NEW_CALENDAR = 1;
	/**
	 * Holds the date of the last header met while ToCalendarAsync2 walks the list, so rows can be
	 * matched to their date group.
	 */
	private String temp_cal_date = "";//临时保存分组显示的用户定位日期
	/**
	 * Reset at each header and set after the first delete, so each date's events are deleted only
	 * once per sync.
	 */
	private boolean currIsDelete = false;//标识本次新增是否按日期执行了删除动作
	
	private RelativeLayout show_operate_rl;
	private TextView new_calendar_tv/*--新建日程*/,assign_task_tv/*--任务指派*/,sync_calendar_tv/*--同步日历*/;
	private View mask_view;//遮罩层
    /*--逻辑处理--*/
    @SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendarlist);
		// Must be read before any Getlist runs, because getJSONArray builds the cookie from it.
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Uid = Shared.getString("UID", "");
		weburl = getString(R.string.url_calendar);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Web_version = Shared.getString("Web_version", "");
		titleText = getIntent().getStringExtra("title");
		
		// Runs after Web_version is read, because initView chooses the button label from it.
		initView();
		
		//设置动画播放
		anim = new AnimationDrawable();
		loadinggif.setVisibility(View.VISIBLE);
		// The animation actually played is the ImageView's background; stop then start restarts it
		// from the first frame. Both AsyncTasks stop it in onPostExecute.
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
		anim.start();
		
		// curr_date is kept as a "yyyy-MM-dd" string because Getlist compares it by string
		// equality with the server's cal_date headers, and OnNewCalendar passes it on as the
		// default date.
		java.text.SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间  
		curr_date   =   formatter.format(curDate);  
	}
	  
	/*--view定义--*/
	private void initView(){
		right_oeprate_btn = (Button) findViewById(R.id.right_oeprate_btn);//右上角操作按钮
		title = (TextView)findViewById(R.id.textView1);
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);//无数据提示
		mlistview = (ListView) findViewById(R.id.calendarlist);//日程列表
		mTopImageView = (ImageView) findViewById(R.id.btn_backtotop);//列表置顶工具按钮
		
		show_operate_rl = (RelativeLayout) findViewById(R.id.show_operate_rl);//操作集合布局
		mask_view = findViewById(R.id.mask_view);//遮罩层
		new_calendar_tv = (TextView) findViewById(R.id.new_calendar_tv);//新建日程
		assign_task_tv = (TextView) findViewById(R.id.assign_task_tv);//任务指派
		sync_calendar_tv = (TextView) findViewById(R.id.sync_calendar_tv);//同步日历
		
		// String.compareTo compares the two strings character by character. An empty Web_version
		// (the preference is missing) sorts before the threshold, so the button shows the "new"
		// label and opens newcalendar directly.
		if (Web_version.compareTo("2.0.20190430") >= 0) {
			right_oeprate_btn.setText(getString(R.string.operation));
		} else {
			right_oeprate_btn.setText(getString(R.string.newcreate));
		}
		title.setText(titleText);
		right_oeprate_btn.setOnClickListener(this);
		mlistview.setOnItemClickListener(new ClickEvent());
		// Multiple choice mode only changes how the ListView tracks checked rows; taps still go to
		// ClickEvent.
		mlistview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		//初始化监听
		new_calendar_tv.setOnClickListener(this);
		assign_task_tv.setOnClickListener(this);
		sync_calendar_tv.setOnClickListener(this);
		
		// Tapping the mask hides the operations panel. Returning true consumes the touch, so it is
		// not passed on to the views under the mask.
		mask_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (show_operate_rl.getVisibility() == View.VISIBLE) {
					show_operate_rl.setVisibility(View.GONE);
				}
				return true;
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_oeprate_btn:
			// Uses the same threshold check as initView, so the button's label and its action stay
			// consistent: newer servers toggle the panel, older ones open the new-schedule screen.
			if (Web_version.compareTo("2.0.20190430") >= 0) {
				if (show_operate_rl.getVisibility() == View.VISIBLE) {
					show_operate_rl.setVisibility(View.GONE);
				} else {
					show_operate_rl.setVisibility(View.VISIBLE);
				}
			} else {
                //打开新建日历界面
				OnNewCalendar();
			}
			break;
		case R.id.new_calendar_tv://新建日程
			show_operate_rl.setVisibility(View.GONE);
			//打开新建日历界面
			OnNewCalendar();
			break;
		case R.id.assign_task_tv://任务指派
			show_operate_rl.setVisibility(View.GONE);
			startActivity(new Intent(this, CalendarAssginUserList.class));
			break;
		case R.id.sync_calendar_tv://同步日历
			show_operate_rl.setVisibility(View.GONE);
			// The sync runs in the background over whatever mListItems holds at that moment, so a
			// sync before the first load finishes gets the "zero" result.
			new ToCalendarAsync2().execute();
			break;
		default:
			break;

		}
	}

    //Post方式获取JSON数组（cal_date类型是对象，cal_content类型是集合）
    public LinkedList<Map<String, Object>> getJSONArray(String url) throws Exception {
        // Output is flat: a response such as [{"cal_date":"D","cal_content":[a,b]}] becomes three
        // maps, {cal_date:D} and then a and b, each with cal_date2 set to D. A non-200 status
        // returns an empty list.
        LinkedList<Map<String, Object>> listItems = new LinkedList<Map<String, Object>>();
        HttpPost request = new HttpPost(url); // 实例化一个 HttpPost 对象
        // The session is sent as a cookie named by phpsessidName, so the server sees the logged-in
        // user without a login call here.
        request.setHeader("Cookie", phpsessidName + "=" + Psession);
        // 使用 BasicNameValuePair 对象保存参数
        List<NameValuePair> params1 = new ArrayList<NameValuePair>();
        // The form posts the action name "loadList" and an empty user_id.
        params1.add(new BasicNameValuePair("A", "loadList")); // 发送参数
        params1.add(new BasicNameValuePair("user_id", ""));
        try{
            // 向服务器发送请求
            request.setEntity(new UrlEncodedFormEntity(params1,"UTF-8"));
            HttpResponse httpResponse = new DefaultHttpClient()
                    .execute(request);
            //解析出JSONArray字符串
            StringBuilder builder = new StringBuilder();
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        httpResponse.getEntity().getContent()));
                // Lines are joined without separators; this is harmless for JSON because line
                // breaks are only whitespace there.
                for (String s = reader.readLine(); s != null; s = reader
                        .readLine()) {
                    builder.append(s);
                }
                String result = builder.toString();
                // 解析JSON数组,获取到每个cal_date
                JSONArray arrays = new JSONArray(result);
                for (int i=0; i<arrays.length(); i++){
                    JSONObject jsonObj = arrays.getJSONObject(i);
                    // The cast throws if cal_date is not a string. The catch below then returns
                    // whatever maps were added before the failure.
                    String cal_date = (String) jsonObj.get("cal_date"); // 获取cal_date
                    Map<String,Object> mapCalDate = new HashMap<String, Object>();
                    mapCalDate.put("cal_date", cal_date);
                    // A header map holds exactly one key. The adapter and ToCalendarAsync2 both
                    // rely on size()==1 to tell a header from a schedule row.
                    listItems.add(mapCalDate);

                    JSONArray arrayContent = (JSONArray) jsonObj.get("cal_content");
                    // 解析JSON数组,获取到每个日程的具体内容
                    for(int j=0;j<arrayContent.length();j++){
                        JSONObject jsonObj2 = arrayContent.getJSONObject(j);
                        // 获取JSON数组内容
                        String q_id    = jsonObj2.getString("q_id"); //获取日程列表id
                        String cal_time= jsonObj2.getString("cal_time"); // 获取具体列表的起始时间
                        String end_time= jsonObj2.getString("end_time"); // 获取具体列表的结束时间
                        String cal_level_desc  = jsonObj2.getString("cal_level_desc"); // 获取具体列表的日程重要性
                        String color   = jsonObj2.getString("cal_level_color"); // 日程重要性颜色
                        String content = jsonObj2.getString("content"); // 获取具体列表的具体内容
                        String type    = jsonObj2.getString("cal_type"); // 获取具体列表的日程类型
                        
                        //定义隐藏字段
                        String owner_name = jsonObj2.getString("owner_name"); //责任人名称
                        String tasker_name = jsonObj2.getString("tasker_name"); //执行人名称
                        String owner_id = jsonObj2.getString("owner_id"); //责任人id
                        String tasker_id = jsonObj2.getString("tasker_id"); //执行人id
                        // getString throws when a key is missing or null, which ends parsing at
                        // that entry; the rows parsed so far are still returned.
                        String is_create = jsonObj2.getString("is_create"); //是否新建日程
                        
                        // optString gives "" for a missing key, so remind_time is the only field a
                        // row may omit without stopping the parse.
                        String remind_time = jsonObj2.optString("remind_time");
                        Map<String,Object> map = new HashMap<String,Object>();
                        map.put("q_id",q_id); //映射q_id
                        map.put("cal_time", cal_time); // 映射起始时间
                        map.put("end_time", end_time); // 映射结束时间
                        // The date is stored under cal_date2 so that row maps never contain the
                        // key "cal_date". Getlist's positioning loop uses containsKey("cal_date")
                        // to find headers only.
                        map.put("cal_date2",cal_date); // 映射具体列表的日期
                        map.put("cal_level_desc",cal_level_desc); // 映射日程重要性字符串
                        map.put("content", content); // 映射日程内容
                        map.put("cal_level_color",color); // 映射日程重要性颜色
                        map.put("cal_type",type); // 映射日程类型字符串
                        
                        map.put("owner_name", owner_name); //责任人名称
                        map.put("tasker_name", tasker_name); //执行人名称
                        map.put("owner_id", owner_id); //责任人id
                        map.put("tasker_id", tasker_id); //执行人id
                        map.put("is_create", is_create); //是否新建日程
                        
                        map.put("remind_time",remind_time);
                        
                        listItems.add(map);
					}
				}
			}
		}catch(Exception e ){
            // Every failure inside the request or parse is caught here, so the caller gets a
            // possibly partial list and never an exception from this block.
            e.printStackTrace();
        }
        return listItems;
    }
    // InputStream 转 byte[]
    public static byte[] readStream(InputStream inStream)
            throws Exception {
        // Copies the stream in 1024-byte chunks until read returns -1, then closes both streams,
        // so the caller must not use inStream afterwards.
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] tempbytes = new byte[1024];
        int len = 0;
        while ((len = inStream.read(tempbytes)) != -1) {
            outStream.write(tempbytes, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    /**
     * Takes a View so it can be used as a click handler; it only finishes the activity.
     */
    public void OnBackToMain(View v){
         //结束当前Activity
        finish();
   }
	//打开新建日历界面
   public void OnNewCalendar(){
	   // Opens newcalendar with empty fields and today's date. Passing NEW_CALENDAR lets
	   // onActivityResult know that the list must be reloaded.
	   Intent intent = new Intent(calendarlist.this,newcalendar.class);
       intent.putExtra("q_id","");
       intent.putExtra("cal_time","");
       intent.putExtra("end_time","");
       intent.putExtra("content","");
       intent.putExtra("level_desc","");
       intent.putExtra("cal_date",curr_date);
       intent.putExtra("type","");
       startActivityForResult(intent,NEW_CALENDAR);
   }
   @Override
   protected void onActivityResult(int requestCode,int resultCode,Intent data){
	   // resultCode and data are not checked, so any return from the new-schedule screen,
	   // including a cancel, reloads the list.
	   if(requestCode==NEW_CALENDAR){
		   System.out.println("新建完日程后返回---刷新列表。");
		   new Getlist().execute();
	   }
   }
   // 定义我的适配器
   public class MyListAdapter extends BaseAdapter {
       private LayoutInflater inflater;//布局装载器对象

       public MyListAdapter(Context context) {
           inflater = LayoutInflater.from(context);
       }
       @Override
       public int getCount() {
           return mListItems.size();
       }
       @Override
       public Object getItem(int arg0) {
           return mListItems.get(arg0);
       }
       @Override
       public long getItemId(int arg0) {
           return arg0;
       }
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           // A new row view is inflated each time instead of reusing convertView, so a GONE arrow
           // or end time from an earlier row can never carry over to this one.
           convertView = inflater.inflate(R.layout.calendaritem,null);

           RelativeLayout date_layout=(RelativeLayout)convertView.findViewById(R.id.date_layout);//日期区域
           RelativeLayout cal_layout=(RelativeLayout)convertView.findViewById(R.id.cal_layout);//时间区域
           TextView cal_timeText=(TextView)convertView.findViewById(R.id.cal_timeText);//起始时间文本
           TextView end_timeText=(TextView)convertView.findViewById(R.id.end_timeText);//结束时间文本
           ImageView arrow = (ImageView)convertView.findViewById(R.id.arrow);//箭头
           TextView contentText=(TextView)convertView.findViewById(R.id.contentText);//内容文本
           TextView level_descText=(TextView)convertView.findViewById(R.id.level_descText);//重要性文本
           TextView date_Text=(TextView)convertView.findViewById(R.id.date_Text);//日期文本
           TextView q_idText=(TextView)convertView.findViewById(R.id.q_idText);//id文本（隐藏）
           TextView typeText=(TextView)convertView.findViewById(R.id.typeText);//日程类型文本（隐藏）
           TextView colorText=(TextView)convertView.findViewById(R.id.colorText);//色彩文本（隐藏）
           TextView gangText = (TextView)convertView.findViewById(R.id.gangText);
           TextView cal_dateText=(TextView)convertView.findViewById(R.id.cal_dateText);//日程日期文本（隐藏）

           // A one-key map is a date header: only the date area is shown and the time area is
           // hidden.
           if(mListItems.get(position).size()==1){
               cal_dateText.setText((String)mListItems.get(position).get("cal_date"));//日程日期
               date_layout.setVisibility(View.VISIBLE);
               cal_layout.setVisibility(View.GONE);
           }else{
               String color = (String)mListItems.get(position).get("cal_level_color");
               // getString gives the text "null" for a JSON null, so it is mapped to "" and the
               // level text keeps its default color.
               if (color.equals("null")) {
				color = "";
		}
               
               String q_id = (String)mListItems.get(position).get("q_id");
               String cal_time= (String)mListItems.get(position).get("cal_time");
               String end_time= (String)mListItems.get(position).get("end_time");
               colorText.setText(color); //色彩
               if(color.length() >0){
                   // Splitting on '#' drops the leading sign: "#FF8800" gives "FF8800", so R=255,
                   // G=136, B=0. The value needs at least six hex digits after the '#'.
                   StringTokenizer token=new StringTokenizer(color,"#");
                   String hex = token.nextToken();
                   int R= Integer.valueOf(hex.substring(0, 2), 16);
                   int G= Integer.valueOf(hex.substring(2, 4), 16);
                   int B= Integer.valueOf(hex.substring(4, 6), 16);
                   level_descText.setTextColor(Color.rgb(R, G, B));//重要程度
               }
               // With no end time, the end text and the dash between the two times are hidden,
               // leaving only the start time.
               if(end_time.equals("")){//没有结束时间
                   cal_timeText.setText(cal_time);//起始时间
                   end_timeText.setVisibility(View.GONE);
                   gangText.setVisibility(View.GONE);
               }else{
                   cal_timeText.setText(cal_time); //起始时间
                   end_timeText.setText(end_time);//结束时间
               }
               // A row with an empty q_id shows no arrow.
               if(q_id.length()==0){
                    arrow.setVisibility(View.GONE);
               }
               contentText.setText((String)mListItems.get(position).get("content")); //内容
               typeText.setText((String)mListItems.get(position).get("cal_type")); //日程类型
               // The hidden TextViews carry the row's values so that ClickEvent can read them back
               // from the tapped view.
               q_idText.setText(q_id); //id
               date_Text.setText((String)mListItems.get(position).get("cal_date2"));//日期

               String cal_level_desc = (String)mListItems.get(position).get("cal_level_desc");//重要程度
               if(cal_level_desc.length()>0){
                   level_descText.setVisibility(View.VISIBLE);
                   level_descText.setText(cal_level_desc);//重要程度
               }
           }
           return convertView;
       }
   }

	/*--数据绑定类--*/
	public final class ViewHolder{
       /**
        * Fields mirror the row views that getView looks up.
        */
       public TextView cal_timeText;
       public TextView end_timeText;
       public TextView colorText;
       public TextView typeText;
       public TextView level_descText;
       public TextView contentText;
       public TextView q_idText;
       public TextView gangText;
	}
    //异步加载列表
    private class Getlist extends AsyncTask<Void, Void, LinkedList<Map<String, Object>>>
    {
        @Override
        protected LinkedList<Map<String, Object>> doInBackground(Void... arg0)
        {
            try {
                // getJSONArray already catches its own failures, so this assignment normally
                // happens. The static field is replaced before the adapter is rebuilt in
                // onPostExecute.
                mListItems=getJSONArray(OaUrl+weburl);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mListItems;
        }
		@Override
        protected void onPostExecute(LinkedList<Map<String, Object>> rs)
        {
            super.onPostExecute(rs);
            anim.stop();
            layout.setVisibility(View.GONE);
            try{
                // An empty list shows the no-data layout and hides the list and the back-to-top
                // button.
                if(mListItems.size()==0){
                    mlistview.setVisibility(View.GONE);
                    nodata_layout.setVisibility(View.VISIBLE);
                    mTopImageView.setVisibility(View.GONE);
                }else{
                    mlistview.setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                    // A new adapter is set on each load rather than notifying the old one.
                    adapter=new MyListAdapter(getApplicationContext());
                    mlistview.setAdapter(adapter);
                    
                    //拿到日程列表数据集合，进行用户位置定位。
					for (int i = 0; i < mListItems.size(); i++) {
						Map<String, Object> map = mListItems.get(i);
						if (map.containsKey("cal_date")) {
							String cal_date = (String) map.get("cal_date");
							if (cal_date.equals(curr_date)) {
								mlistview.setSelection(i);
							} 
						}
					}
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
  //列表条目点击事件，打开日程详情
    private class ClickEvent implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            TextView cal_timeText=(TextView)view.findViewById(R.id.cal_timeText);//起始时间
            TextView end_timeText=(TextView)view.findViewById(R.id.end_timeText);//结束时间
            TextView contentText=(TextView)view.findViewById(R.id.contentText);//内容
            TextView level_descText=(TextView)view.findViewById(R.id.level_descText);//重要性
            TextView q_idText=(TextView)view.findViewById(R.id.q_idText);//id
            TextView typeText=(TextView)view.findViewById(R.id.typeText);//日程类型
            TextView colorText=(TextView)view.findViewById(R.id.colorText);//色彩
            TextView date_Text=(TextView)view.findViewById(R.id.date_Text);//日期文本

            // The casts assume each TextView holds plain String text, as set by setText(String) in
            // getView.
            String q_id         = (String) q_idText.getText();
            String cal_time = (String) cal_timeText.getText();
            String end_time = (String) end_timeText.getText();
            String content  = (String) contentText.getText();
            String level_desc = (String) level_descText.getText();
            String type     = (String) typeText.getText();
            String color    = (String) colorText.getText();
            String cal_date    = (String) date_Text.getText();
            //打开日历查看详情
            Intent intent = new Intent(calendarlist.this,calendarview.class);
            intent.putExtra("q_id",q_id);
            intent.putExtra("cal_time",cal_time);
            intent.putExtra("end_time",end_time);
            intent.putExtra("content",content);
            intent.putExtra("level_desc",level_desc);
            intent.putExtra("type",type);
            intent.putExtra("color",color);
            intent.putExtra("cal_date",cal_date);
            
            //将关于责任人和任务人、是否查看他人写入的日程发送至view日程界面
            intent.putExtra("owner_name", (String)mListItems.get(position).get("owner_name")); //责任人名称
            intent.putExtra("tasker_name", (String)mListItems.get(position).get("tasker_name")); //执行人名称
            intent.putExtra("owner_id", (String)mListItems.get(position).get("owner_id")); //责任人id
            intent.putExtra("tasker_id", (String)mListItems.get(position).get("tasker_id")); //执行人id
            intent.putExtra("is_create", (String)mListItems.get(position).get("is_create")); //是否新建日程
            intent.putExtra("remind_time", (String)mListItems.get(position).get("remind_time")); //提醒时间
            
    		startActivity(intent);
        }
    }
    @Override
	protected void onResume() {
		System.out.println("calendarlist---------onResume()");
		// onCreate starts no load itself, so this call covers the first display as well as every
		// return to the screen.
		new Getlist().execute();
		super.onResume();
	}
    /*--日程同步到日历--*/
  	private class ToCalendarAsync2 extends AsyncTask<Void, Void, String> {

  		@Override
  		protected String doInBackground(Void... params) {
  			// mListItems is null until the first Getlist background step has finished.
  			if (mListItems == null) {
  				return "zero";
  			}
  			for (int i = 0; i < mListItems.size(); i++) {

  				Map<String, Object> itemMap = mListItems.get(i);//获取当前对应条目的日程数据

  				// A header starts a new date group. Storing its date and clearing currIsDelete
  				// makes the first timed row of that date delete the day's existing events.
  				if (itemMap.size() == 1) {// 获取cal_date日期，并赋默认值，进行重复区分设置。
					String curr_cal_date = (String) itemMap.get("cal_date");
					temp_cal_date = curr_cal_date;
					currIsDelete = false;
				} else {
					String curr_cal_date2 = mListItems.get(i).get("cal_date2").toString();//定义当前日期
					String curr_cal_time = mListItems.get(i).get("cal_time").toString();//定义日程开始时间
					String curr_end_time = mListItems.get(i).get("end_time").toString();//定义日程结束时间
					//以下为将日程同步到手机日历中
					if(!TextUtils.isEmpty(curr_cal_time)){
					// The row's date and start time are joined with a space, then converted to a
					// time value by Compare_Time.
					long beginTime = Compare_Time.parseDateToLong(curr_cal_date2+" "+curr_cal_time);
					if (!TextUtils.isEmpty(curr_end_time)) {
						long endTime = Compare_Time.parseDateToLong(curr_cal_date2+" "+curr_end_time);
						String Content = mListItems.get(i).get("content").toString();//日程内容
						
						//当用户遍历执行时，发现日期有相同的，先执行删除已同步到手机日历的相同日期当天内的日程，再执行新增
						if (temp_cal_date.equals(curr_cal_date2) && !currIsDelete) {
							String temp_begin_time = DateUtils.parseDateToLong2(curr_cal_date2 + " " + "00:00:00") + "";//定义周期起始值
							String temp_end_time = DateUtils.parseTimeToLong2(curr_cal_date2 + " " + "23:59:59") + "";//定义周期结束值
							CalanderTools.deleteEventByTime(calendarlist.this, temp_begin_time, temp_end_time);//删除对应周期内日程
							currIsDelete = true;//将删除动作置为true
						}
						String remind_time = (String)mListItems.get(i).get("remind_time");//提醒时间
						String Title =(String)mListItems.get(i).get("content");//日程内容
						// Each event is inserted with the user id, the content, an empty string,
						// the start and end times, and remind_time ("" when the server sent none).
						CalanderTools.insertCalendarEvent(calendarlist.this, Uid, Content, "", beginTime, endTime, remind_time);
					}
					}
				}
			}
  			// Returns "OK" once the loaded list has been walked; "zero" if no list is loaded yet.
  			return "OK";
  		}

  		@Override
  		protected void onPostExecute(String result) {
  			super.onPostExecute(result);
  			anim.stop();//停止播放
  			layout.setVisibility(View.GONE);//隐藏动画背景布局
  			// "zero" means no list had been loaded yet and leads to a toast. Otherwise a dialog
  			// offers to close or to open the calendar app.
  			if(result.equals("zero")){
		   		   Toast.makeText(calendarlist.this, getString(R.string.synchroniza_schedule_zero2),Toast.LENGTH_LONG).show();
		   	}else{
		   		new AlertDialog.Builder(calendarlist.this).setTitle(getString(R.string.prompt))
		   		.setMessage(getString(R.string.synchronize_calendar_msg))
		   		.setPositiveButton(R.string.cancel,
		   		new DialogInterface.OnClickListener() {
		   		public void onClick(DialogInterface dialog,int whichButton) {
		   			dialog.dismiss();
		   		}
		   		}).setNegativeButton(R.string.jump_to_calender,
		   			new DialogInterface.OnClickListener() {
		   			public void onClick(DialogInterface dialog,int whichButton) {

		   			Intent i = new Intent();
		   			// An explicit component is used so the intent opens the calendar app's launch
		   			// activity by package and class name.
		   			ComponentName comp = new ComponentName(
		   			"com.android.calendar",
		   			"com.android.calendar.LaunchActivity");

		   			i.setComponent(comp);
		   			startActivity(i);
		   			}
		   		}).create().show();
		   	}
  		}
  	}

}
