/*
 * Shows the details and photos of one illegal-parking record whose id arrives in the launching
 * intent. onCreate reads the session value, server base URL and user id from the "login"
 * preferences, binds the views, then starts GetDetails. GetDetails posts the id to the detail URL,
 * fills the shared illegalParking model and appends three single-image lists to maplist off the
 * main thread. On success onPostExecute calls setData to copy the model into the text views and
 * attach a ShowPhotoAdapter; on failure stopLoading shows the no-data panel instead. basicMsgClick
 * and takePhoto switch between the content and photo panels, and a "send_ok" broadcast closes the
 * screen.
 */
package com.zalrofen.Illegalparking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.zalrofen.accidentreatment.ImgInfo;
import com.zalrofen.accidentreatment.ShowPhotoAdapter;
import com.td.lib.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class IllegalParkingShowView extends BaseActivity {
    private LinearLayout photo;
    private ListView photo_list;
    
    /**
     * Read-only text fields that setData fills from the matching illegalParking getters; road_code
     * and intersection_km are bound, but only their _text partners receive values.
     */
    private TextView no_edit;
    private TextView illegal_car_license_edit;
    private LinearLayout basic_layout;
    private TextView editdate;
    private TextView illegal_car_color_content_text;
    private TextView illegal_car_type_content_text;
    private TextView illegal_car_license_color_content_text;
    private TextView edittime;
    private TextView road_code;
    private TextView road_code_text;
    private TextView intersection_km;
    private TextView intersection_km_text;
    private TextView illegal_km_edit;
    private TextView illegal_location_edit;
  
    /*登录的信息*/
    private SharedPreferences Shared;
    private String Psession;//登录的session
    /*请求的路径*/
    private String OaUrl;
    /*UID*/
    private String Uid;
    /*sessid name*/
    private String phpsessidName;
    private RelativeLayout content;
    private ShowPhotoAdapter photoAdatper;
    /*照片的分类名称*/
    private String[] picCategoryDesc;
    /*传递参数*/
    private String id;		
    //本发现照片的分类名称
    private List<Map<String, String>> photo_categoryListString;
    private ImageView loadinggif;
    private LinearLayout loadingLayout;
    private LinearLayout nodataLayout;
    /**
     * Frame animation taken from the loading image's background in initLoading; showLoading starts
     * it and stopLoading stops it.
     */
    private AnimationDrawable anim;
    private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();//图片数据
    private HashMap<String, String> hmap = new HashMap<String, String>();
    /**
     * Shared between threads: GetDetails writes it in doInBackground, and setData reads it
     * afterwards on the main thread.
     */
    private IllegalParking illegalParking = new IllegalParking();
    /**
     * GetDetails adds one single-element list per picture, so after a successful load this holds
     * SHOW_PICTRUE_NUM lists.
     */
    private List<List<ImgInfo>> maplist = new ArrayList<List<ImgInfo>>();  //存放的是图片url的二维数组
    
    private final int SHOW_PICTRUE_NUM = 3; //下载的案件照片数量为3张
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.illegal_parking_show_view);
        phpsessidName = getString(R.string.sessid_name);
        // The "login" preferences supply the session value sent as a cookie, the base URL prefixed
        // to the detail path and picture paths, and the user id; each is an empty string when
        // absent.
        Shared = this.getSharedPreferences("login", MODE_PRIVATE);
        Psession = Shared.getString("Psession", "");
        OaUrl = Shared.getString("OaUrl", "");
        Uid = Shared.getString("UID", "");
        picCategoryDesc = getResources().getStringArray(R.array.pic_category_desc);  //设置分类的名字
        
        
        initLoading();
        
        // Must be read before GetDetails runs, because doInBackground posts it as the only form
        // parameter.
        id = this.getIntent().getStringExtra("id");
        
        //获取违停详情数据 
        InitView();
        // InitView must run first: it resets maplist and builds the category list that setData
        // later hands to the adapter.
        new GetDetails().execute();
        
        // Listens for the "send_ok" action; on the first such broadcast the receiver unregisters
        // itself and closes this screen.
        dataReceiver = new DataReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_ok");
        registerReceiver(dataReceiver, filter);
	}
    /*
	 * 按照界面中的布局，进行子件的初始化 
	 */ 
    public void InitView(){
    	initLoading();
    	basic_layout = (LinearLayout) findViewById(R.id.basic_layout);
    	photo = (LinearLayout) findViewById(R.id.photo);
		content = (RelativeLayout) findViewById(com.evtania.app.R.id.content);
		
		no_edit = (TextView) findViewById(R.id.no_edit);
	   	illegal_car_license_edit = (TextView) findViewById(R.id.illegal_car_license_edit);
	   	editdate = (TextView) findViewById(R.id.editdate);
	   	
	   	illegal_car_color_content_text = (TextView) findViewById(R.id.illegal_car_color_content_text);
	   	illegal_car_type_content_text = (TextView) findViewById(R.id.illegal_car_type_content_text);
	   	illegal_car_license_color_content_text = (TextView) findViewById(R.id.illegal_car_license_color_content_text);
	   	
	   	edittime = (TextView) findViewById(R.id.edittime);
	   	
	   	road_code = (TextView) findViewById(R.id.road_code);
	   	road_code_text = (TextView) findViewById(R.id.road_code_text);
	   	intersection_km = (TextView) findViewById(R.id.intersection_km);
	   	intersection_km_text = (TextView) findViewById(R.id.intersection_km_text);
	   	illegal_km_edit = (TextView) findViewById(R.id.illegal_km_edit);
	   	illegal_location_edit = (TextView) findViewById(R.id.illegal_location_edit);
	   	
	   	 photo_list = (ListView) findViewById(R.id.photo_list);
	   	photo_categoryListString = new ArrayList<Map<String,String>>();
         for(int i=0;i< picCategoryDesc.length;i++){  //把图片分类的type和名字 hmap不能清空，否则不能获取到 图片分类的名字
         	// A new map per category keeps the entries distinct; category_id is the array index as
         	// text, so the first description gets "0" and the second "1".
         	Map<String, String> hmap = new HashMap<String, String>();
         	hmap.put("category_id", i+"");
         	hmap.put("name", picCategoryDesc[i]);
         	photo_categoryListString.add(hmap);
         	
         }
         // Cleared here so that GetDetails appends its picture lists to an empty list.
         maplist = new ArrayList<List<ImgInfo>>();
    }
    /*
     * 按照界面的布局，进行子件相应时间的监听
     */
    //显示基本信息
    public void basicMsgClick(View v){
    	if(illegalParking == null){
    		return;
    	}
    	// Shows the basic-information panel and hides the photo panel along with the loading and
    	// no-data layouts.
    	loadingLayout.setVisibility(View.GONE);
    	nodataLayout.setVisibility(View.GONE);
    	content.setVisibility(View.VISIBLE);
    	photo.setVisibility(View.GONE);
    }
    //显示照片
    public void takePhoto(View v){
    	if(illegalParking == null){
    		return;
    	}
    	// Mirror of basicMsgClick: hides the content panel and shows the photo list instead.
    	loadingLayout.setVisibility(View.GONE);
    	nodataLayout.setVisibility(View.GONE);
    	content.setVisibility(View.GONE);
    	photo.setVisibility(View.VISIBLE);
    }
    
    /**
     * 从服务器端请求到数据后，对页面上的子件进行赋值
     */
    public void setData(){
    	 // Must run on the main thread after GetDetails has filled illegalParking and maplist.
    	 no_edit.setText(illegalParking.getThe_no());
    	illegal_car_license_edit.setText(illegalParking.getCar_no());
    	edittime.setText(illegalParking.getIllegal_time());
    	
    	illegal_car_color_content_text.setText(illegalParking.getCar_color());
    	illegal_car_type_content_text.setText(illegalParking.getCar_type());
    	illegal_car_license_color_content_text.setText(illegalParking.getCar_no_color());
    	
    	road_code_text.setText(illegalParking.getLkdm());
    	intersection_km_text.setText(illegalParking.getLddm());
    	illegal_km_edit.setText(illegalParking.getMi());
    	illegal_location_edit.setText(illegalParking.getIllegal_location());
    	
    	// The adapter receives both the category names and the per-picture lists; each call
    	// replaces any earlier adapter with a new one.
    	photoAdatper = new ShowPhotoAdapter(this, photo_categoryListString, maplist);
    	photo_list.setAdapter(photoAdatper);
    }
    
    /*
   	 * 返回 
   	 */ 
    public void OnBackToMain(View v){
    	this.finish();
    }
    
  
    /**
     * 返回列表
     */
    public void backToList(){
    	this.finish();
    }
    /*
     * 初始化载入示意图片的子件
     */
    private void initLoading() {
		// Binds the loading and no-data layouts, then stops the animation so it stays idle until
		// showLoading; both onCreate and InitView call this.
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
	}
    /**
     * 显示问题载入示意图片
     */
    private void showLoading() {
		// Hides the no-data panel first so that it and the loading layout are not visible
		// together.
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}
    /**
     * 读取完数据后，更换读取页面
     * @param nodata true:http网络连接无响应，显示nodata的页面,false:网络连接正常 
     * @return 返回网络ht好否的布尔型
     */
    private Boolean stopLoading(Boolean nodata) {
		// Returns its argument so onPostExecute can test and branch in one call; stopLoading(true)
		// hides the loading layout and basic_layout and shows the no-data panel.
		loadingLayout.setVisibility(View.GONE);
		if (nodata) { // 网络异常，应该显示 nothing界面提示。
			nodataLayout.setVisibility(View.VISIBLE);
			basic_layout.setVisibility(View.GONE);
		} else {
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return nodata;
	}
    /**
     * 返回键控制
     */
    public void onBack(View v) {
    	finish();
    }
    
    /**
     * 从服务端返回 案件详情并将这个返回结果赋值给IllegalParking中的成员变量,然后更改页面信息
     */
    private class GetDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the spinner is visible during the
            // request.
            showLoading();
        }

        @Override
        protected String doInBackground(Void... arg0) {
        	
            
            String responseData = "";

            // The endpoint is the stored base URL plus a path from string resources; the session
            // travels as a cookie named by R.string.sessid_name.
            HttpPost httpRequest = new HttpPost(OaUrl + getString(R.string.url_illegal_detail)); //OA路径+获取违停详情路径
            httpRequest.setHeader("Cookie", phpsessidName + "=" + Psession);
            List<NameValuePair> Params = new ArrayList<NameValuePair>();
            Params.add(new BasicNameValuePair("id", id)); //相应参数
            try {
                 httpRequest.setEntity(new UrlEncodedFormEntity(Params, "UTF-8"));
                 HttpResponse response = new DefaultHttpClient().execute(httpRequest);
                 // A non-200 status leaves responseData empty, so the JSONObject constructor below
                 // throws and the task returns null, which signals failure.
                 if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                     responseData = EntityUtils.toString(response.getEntity());
                 }

                 JSONObject record = new JSONObject(responseData);
                 // Each getString throws when its key is missing, which also ends in the catch
                 // block with a null result.
                 illegalParking.setThe_no(record.getString("the_no"));   
                 illegalParking.setCar_no(record.getString("car_no"));
                 illegalParking.setCar_color(record.getString("car_color"));
                 illegalParking.setCar_type(record.getString("car_type"));
                 illegalParking.setCar_no_color(record.getString("car_no_color"));
                 illegalParking.setIllegal_time(record.getString("illegal_time"));
                 illegalParking.setIllegal_location(record.getString("illegal_location"));
                 illegalParking.setLkdm(record.getString("lkdm"));
                 illegalParking.setLddm(record.getString("lddm"));
                 illegalParking.setMi(record.getString("mi"));
                 
                 // Reads the keys pic1 to pic3; for m = 0 the entry gets file name OaUrl plus the
                 // value of "pic1" and id "0", wrapped in its own list.
                 for(int m= 0; m<SHOW_PICTRUE_NUM; m++){   
                 	List<ImgInfo> list1 = new ArrayList<ImgInfo>();
     				ImgInfo imgInfo = new ImgInfo();
     				imgInfo.setFile_name(OaUrl+record.getString("pic"+ (m + 1)));
     				imgInfo.setId(m+"");
     				list1.add(imgInfo);
     				maplist.add(list1);
     				}
                 // onPostExecute treats any non-null string as success.
                 return "OK";
             } catch (Exception e) {
                 Log.e("accidentShowView", e.getMessage());
                 return null;
             }
                  
        }

        @Override
        protected void onPostExecute(String result) {
            // stopLoading(true) returns true, so a null result shows the no-data panel and skips
            // setData.
            if (stopLoading(result == null)){
            	return;
            }
            
            setData();
            stopLoading(false);
            super.onPostExecute(result);
        }
    }
	DataReceiver dataReceiver;
    
    private class DataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // Unregisters before finishing so the receiver registered in onCreate is released
            // once.
            unregisterReceiver(dataReceiver);
            finish();
        }
    }
}
