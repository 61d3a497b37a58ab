/*
 * Lets the user drill through three levels of places, province then city then county, loaded level
 * by level from a weather endpoint, and returns the chosen names. cityCodes is a stack of the
 * codes picked so far, with root "0" at the bottom; its depth sets the TYPE sent with each
 * request. shownCodes holds the stack matching the level on screen, so a failed request can roll
 * cityCodes back. Picking a county ends the activity with RESULT_OK, and the back button pops one
 * level or finishes at the root.
 */
package com.td.list;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.JSONObject;
import com.td.model.CityInfo;
import com.td.ui.adapter.CityList2Adapter;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;

/**
 * 天气模块 城市列表
 */

public class CityList2 extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String url;//请求天气的URL

    private TextView title_tv;
    private Button back_btn;
    private ListView listview;

    /**
     * The places on the current level, indexed by the tapped list position.
     */
    private List<CityInfo> cityInfoList;

    // 返回上一层要用到的code栈
    private LinkedList<String> cityCodes = new LinkedList<String>();
    // 当前显示层级对应的code栈
    private LinkedList<String> shownCodes = new LinkedList<String>();

    // 省市县，拼接后用于显示和传回
    private String province = "";
    /**
     * province and city hold the names picked at depth 1 and 2 until a county completes the
     * selection.
     */
    private String city = "";
    private String county = "";

    // 显示进度
    private LinearLayout loading_linearlayout;
    private ImageView loading_pic_iv;
    private AnimationDrawable anim;

    private SharedPreferences Shared;
    private String OaUrl;
    private String Psession;
    private String weburl;
    private String phpsessidName;

    // 无数据时候的显示
    private LinearLayout nodata_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list2);

        phpsessidName = getString(R.string.sessid_name);
        Intent intent = getIntent();
        String model = intent.getStringExtra("model");
        // The "model" extra picks which of two endpoint paths is appended to the saved server
        // address.
        if("new".equals(model)){
            weburl = getString(R.string.url_new_weather);
        }else{
            weburl = getString(R.string.url_weather2);
        }
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        OaUrl = Shared.getString("OaUrl", "");
        url = OaUrl+weburl;
        Psession = Shared.getString("Psession", "");
        initView();
        // Both stacks start with the root code, and TYPE "0" with CODE "0" asks for the top level.
        cityCodes.add("0");
        shownCodes.add("0");
        getData("0","0");
    }

    /**
     * Posts TYPE and CODE with the session cookie; the callback shows the loading layout, replaces
     * the list on success and hides the loading layout when the call finishes.
     */
    private void getData(String type,String code) {
        OkHttpUtils.post().url(url)
                .addHeader("Cookie", phpsessidName+"="+Psession)
                .addParams("TYPE", String.valueOf(type))
                .addParams("CODE", code)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        loading_linearlayout.setVisibility(View.VISIBLE);
                        // A running animation is stopped first so start restarts it.
                        if(anim.isRunning()){
                            anim.stop();
                        }
                        anim.start();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On error the list keeps showing the previous level, so its code stack is restored.
                        cityCodes.clear();
                        cityCodes.addAll(shownCodes);
                        ToastUtils.show(context,getString(R.string.request_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // A reply is accepted as the new level, so the current stack becomes the
                        // shown one even when the level is empty.
                        cityInfoList = parseJsonData(response);
                        shownCodes = new LinkedList<String>(cityCodes);
                        if(cityInfoList != null && cityInfoList.size() != 0){
                            nodata_layout.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                            listview.setAdapter(new CityList2Adapter(context,R.layout.item_lv_city2list,cityInfoList));
                        } else {
                            nodata_layout.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        anim.stop();
                        loading_linearlayout.setVisibility(View.GONE);
                    }
                });
    }


    /**
     * Turns a reply object into one CityInfo per key, with the key as id and the value's text as
     * name. A JSONException is logged and the entries read so far are returned.
     */
    private List<CityInfo> parseJsonData(String response) {
        List<CityInfo> list = new ArrayList<>();
        JSONObject json;
        try {
            json = new JSONObject(response);
            Iterator keys = json.keys();
            while (keys.hasNext()){
                String key = keys.next().toString();
                Object value = json.get(key);
                CityInfo cityInfo = new CityInfo();
                cityInfo.setId(key);
                cityInfo.setCityName(value.toString());
                list.add(cityInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  list;
    }


    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_tv);
        back_btn = (Button) findViewById(R.id.back_btn);
        listview = (ListView) findViewById(R.id.listview);
        //网络错误view
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
        //数据加载时显示
        loading_linearlayout = (LinearLayout) findViewById(R.id.loading_linearlayout);
        loading_pic_iv = (ImageView) findViewById(R.id.loading_pic_iv);
        anim = (AnimationDrawable) loading_pic_iv.getBackground();

        // Only the back button's clicks are handled by onClick.
        back_btn.setOnClickListener(this);
       listview.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://推出返回上一层或finish
                myFinish();
                break;
        }
    }


    /**
     * At the root the activity finishes; otherwise the top code is popped and the parent level is
     * requested again. Example: ["0","11","1101"] becomes ["0","11"], and getData("1","11")
     * reloads the cities of 11.
     */
    private void myFinish(){
        String lastCode = cityCodes.getLast();
        if("0".equals(lastCode)){
            finish();
        }else {
            cityCodes.removeLast();
            String topCode = cityCodes.getLast();
            getData(String.valueOf(cityCodes.indexOf(topCode)),topCode);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Taps are ignored while a request is loading, so one level cannot be pushed twice.
        if (loading_linearlayout.getVisibility() == View.VISIBLE) {
            return;
        }
        CityInfo cityInfo = cityInfoList.get(i);
        String cityCode = cityInfo.getId();
        cityCodes.add(cityCode);
        // The stack position of the new code is the depth: 1 is a province, 2 a city and 3 a
        // county. Example: ["0"] plus "11" gives index 1, so TYPE "1" with CODE "11" fetches its
        // cities.
        int codeIndex = cityCodes.indexOf(cityCode);
        if(codeIndex == 1){
            province = cityInfo.getCityName();
        } else if(codeIndex == 2){
            city = cityInfo.getCityName();
        }
        // A county ends the selection: its code is popped so the stack still matches the shown
        // level, and the names go back joined, for example "P_C_X", with RESULT_OK.
        if(3 == codeIndex){
            county = cityInfo.getCityName();
            cityCodes.removeLast();
            //拼接省市县，返回上一层
            Intent intent = new Intent();
            intent.putExtra("cityName",province+"_"+city+"_"+county);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            getData(String.valueOf(codeIndex), cityCode);
        }
    }
}
