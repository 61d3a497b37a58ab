/*
 * Shows a swipeable gallery of images described by a JSON string extra and opens it at the tapped
 * image. onCreate reads the server base URL from preferences and parses the "jsonArray" extra into
 * Images whose URLs are prefixed with it. It then finds the start index from the "image_id" extra,
 * which is why parsing must come first. Only when the list is not empty are the pager, its adapter
 * and a page listener wired up; the listener keeps the "n/total" title in step with swiping.
 */
package com.td.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.model.Images;
import com.td.ui.adapter.TPPreviewPicVPAdatepr;
import com.td.ui.widget.ViewPagerFixed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 图片浏览界面
 */
public class PicturesPreviewActivity extends BaseActivity {

    private final String tag = "PicturesPreviewActivity";

    private ViewPagerFixed viewPagerFixed;
    private TextView title_tv;//显示当前的图片位置
    /**
     * Filled only by parseJsonData, in the order of the JSON array.
     */
    private ArrayList<Images> imagesList = new ArrayList<Images>();
    /**
     * Zero-based; the title shows it plus one.
     */
    private int currPosition;   //当前浏览第几张图片

    private String OaUrl;
    private SharedPreferences Shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pictures_preview);
        Shared = getSharedPreferences("login", MODE_PRIVATE);
        // Empty string when absent, in which case each file_url is used unchanged.
        OaUrl = Shared.getString("OaUrl", "");

        Intent intent = getIntent();
        String jsonArray = intent.getStringExtra("jsonArray");
        String image_id = intent.getStringExtra("image_id");
        parseJsonData(jsonArray);
        // Must follow parseJsonData, since it searches the parsed list.
        currPosition = getClickPicPosition(image_id);


        title_tv = (TextView) findViewById(R.id.title_tv);

        viewPagerFixed = (ViewPagerFixed) findViewById(R.id.viewpager_fixed);
        // With no images the pager gets no adapter and the title keeps its layout text.
        if (imagesList.size() > 0) {
            viewPagerFixed.addOnPageChangeListener(new MyOnPagerChangeListener());
            viewPagerFixed.setAdapter(new TPPreviewPicVPAdatepr(context, imagesList));
            // E.g. the third of five images gives index 2 and the title "3/5".
            title_tv.setText((currPosition + 1) + "/" + imagesList.size());
            viewPagerFixed.setCurrentItem(currPosition);
        }
    }

    /**
     * 解析json数据
     */
    private void parseJsonData(String jsonArray) {
        try {
            if (imagesList.size() > 0) {
                imagesList.clear();
            }
            // Any exception, such as a missing key or a null extra, ends parsing; images added
            // before it stay in the list.
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonOBJ = array.getJSONObject(i);
                String image_id = jsonOBJ.getString("file_id");
                String file_name = jsonOBJ.getString("file_name");
                String file_url = jsonOBJ.getString("file_url");
                Images image = new Images();
                image.setImageId(image_id);
                image.setUrl(OaUrl + file_url);
                image.setName(file_name);
                imagesList.add(image);
            }
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    /**
     * 获取当前点击图片的位置
     *
     * @return ：当前浏览第几张图片，从arraylist的0开始
     */
    private int getClickPicPosition(String id) {
        // Stays 0 when the id is empty or matches no image, so the gallery opens at the first one.
        int currentIndex = 0;
        if (!TextUtils.isEmpty(id)) {
            for (int i = 0; i < imagesList.size(); i++) {
                String imageId = imagesList.get(i).getImageId();
                if (id.equals(imageId)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        return currentIndex;
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void OnBackToMain(View v) {
        finish();
    }

    private class MyOnPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i(tag, "state-->" + state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            Log.i(tag, position + ";" + positionOffset + ";" + positionOffsetPixels);
            // Updated on every scroll step from the position passed in, so the title changes while
            // the user is still swiping.
            title_tv.setText((position + 1) + "/" + imagesList.size());
        }

        @Override
        public void onPageSelected(int position) {
        }

    }
}
