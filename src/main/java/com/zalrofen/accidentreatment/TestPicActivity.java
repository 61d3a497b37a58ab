/*
 * Shows the device's image albums in a grid and, when one is tapped, opens ImageGridActivity with
 * that album's image list and then closes itself. Album data comes from the AlbumHelper singleton,
 * which is initialised with the application context before initData reads the bucket list, so
 * onCreate must run init, then initData, then initView. The incoming request code is passed on,
 * and FORWARD_RESULT sends the picked result back to whoever started this screen.
 */
package com.zalrofen.accidentreatment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.dynamic.selectpictrue.AlbumHelper;
import com.td.dynamic.selectpictrue.ImageBucket;
import com.td.dynamic.selectpictrue.ImageBucketAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class TestPicActivity extends BaseActivity {

	/**
	 * Extra key under which the tapped bucket's imageList is handed to ImageGridActivity.
	 */
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	ImageBucketAdapter adapter;
	AlbumHelper helper;
	List<ImageBucket> dataList;
	GridView gridView;
	/**
	 * Public and static so code outside this activity can read it; initData replaces it with a
	 * freshly decoded add-picture icon on every create.
	 */
	public static Bitmap bimap;
	private int requestCode;
	private String whichActivityFrom;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        // Defaults to 1 when the caller sent no request code; the value is forwarded unchanged to
        // ImageGridActivity.
        requestCode = getIntent().getIntExtra("requestCode", 1);
        whichActivityFrom = getIntent().getStringExtra("whichActivityFrom");
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());

        initData();
        initView();
    }
    
    
	private void initData() {
		dataList = new ArrayList<ImageBucket>();
		// The list returned by the helper replaces the empty one created just above, and it is
		// what the adapter and click handler index into.
		dataList = helper.getImagesBucketList(true);
		bimap = BitmapFactory.decodeResource(
				getResources(),
				R.mipmap.icon_addpic_unfocused);
	}

	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(TestPicActivity.this,ImageGridActivity.class);
				// The cast satisfies Intent.putExtra(String, Serializable); if the list's runtime
				// type is not Serializable it throws ClassCastException here.
				intent.putExtra(EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
	            intent.putExtra("requestCode", requestCode);
	            intent.putExtra("whichActivityFrom", "IllegalParkingView.class");
	            // 本页随即关闭，选择结果经它转交给打开本页的界面
	            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	            startActivity(intent);
	        	finish();
	            
			}
		});

	}
	
	
	public void OnBack(View view) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen and is still passed to super, which does its own back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}    

}
