/*
 * Lists the device's photo albums and lets the user pick one. onCreate prepares AlbumHelper with
 * the application context, then a GetImageBuckets task shows the progress dialog from
 * BaseActivity, loads the album list off the main thread, and either shows a failure toast or
 * builds the grid. Tapping an album sends its image list to ImageGridActivity for a result, and
 * this screen closes when that result comes back with the matching code.
 */
package com.td.dynamic.selectpictrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;

import java.io.Serializable;
import java.util.List;

public class TestPicActivity extends BaseActivity {

	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;
	AlbumHelper helper;
	/**
	 * Set only after a non-empty album list has loaded, so it stays null or keeps an older value
	 * until then.
	 */
	public static Bitmap bimap ;
	public final int SELECT_PIC_REQUEST_CODE = 101;
  	/**
  	 * onActivityResult closes this screen only when this code comes back together with
  	 * SELECT_PIC_REQUEST_CODE.
  	 */
  	public final int SELECT_PIC_RESULT_CODE = 102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_bucket);

		helper = AlbumHelper.getHelper();
		// The helper must be initialised before initData, because the background task calls
		// getImagesBucketList on it.
		helper.init( getApplicationContext() );
		
		initData();
		

	}

	/**
	 * 初始化数据
	 */
	private void initData(){
 		new GetImageBuckets().execute();
	}


	/**
	 * 初始化view视图
	 */
	private void initView(){

		gridView = (GridView) findViewById(R.id.gridview);	
		
		// dataList was filled by the background task, and initView runs only after a non-empty
		// result, so the adapter never gets a null list.
		adapter = new ImageBucketAdapter( TestPicActivity.this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent( TestPicActivity.this, ImageGridActivity.class);
				// The cast only succeeds if the imageList's runtime class implements Serializable.
				intent.putExtra( EXTRA_IMAGE_LIST, (Serializable)dataList.get(position).imageList );
                startActivityForResult(intent, SELECT_PIC_REQUEST_CODE);
			}
		});
	}
	
	/**
	  * 获取相册列表
	  */
	 private class GetImageBuckets extends AsyncTask< Void, Void, List<ImageBucket> >
	 {
		public GetImageBuckets() {
			// The constructor runs on the thread that creates the task, so the dialog appears
			// before the background work starts.
			mpDialog.setMessage("正在加载...");
			mpDialog.show();
		}

			 @Override
			 protected List<ImageBucket> doInBackground(Void... arg0) {
				 
				 // Writes the shared field from the worker thread as well as returning the list to
				 // onPostExecute.
				 dataList = 
						 helper.getImagesBucketList(false); 
			 	return dataList;
			 }
			//成功加载相册列表
			protected void onPostExecute(List<ImageBucket> result) {
				super.onPostExecute(result);
				mpDialog.dismiss();
				// A null list and an empty list both count as failure; the dialog is dismissed
				// first in either case.
				if(result == null || result.size() == 0){
					Toast.makeText(TestPicActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
				} else {
					bimap = BitmapFactory.decodeResource( getResources(), R.mipmap.icon_addpic_unfocused );
					initView();
				}
			 }
	  }

	
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == SELECT_PIC_REQUEST_CODE && resultCode == SELECT_PIC_RESULT_CODE){
			finish();
		}
			 
	}
	
	public void OnBack(View paramView) {
		finish();
    }

}
