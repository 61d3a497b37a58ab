/*
 * Collects a handwritten signature, writes it as a PNG to a fixed folder on external storage and
 * uploads it to a server address built from the login preferences. onCreate reads the session and
 * base URL from the "login" preferences and reads the form ids from the launching Intent, where
 * the "type" extra picks which extras are read. A global-layout listener then adds the drawing
 * view once the container has a size. The upload button starts an AsyncTask that saves and sends
 * the image in the background, then either shows a toast or closes the screen.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.TuyaView;
import com.td.lib.UploadBitmap;
import com.td.utils.MyBitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Screen for drawing a signature on a TuyaView, saving it as a PNG and uploading it. Back, OnBack
 * and a finished upload set result code 2 with an empty Intent; a failed upload stays on the screen.
 */
public class write_signature extends BaseActivity {
	public static final int WRITESIGNATURE_RESULT_CODE = 2;
	private String weburl,item_id,data_id,form_id;
	private String Psession,OaUrl;
	private SharedPreferences Shared;
	/**
	 * Filled in onCreate: taskPk, signOrder and keyId are set only when type is "write", and
	 * bind_data only otherwise.
	 */
	private String type,bind_data,taskPk,signOrder,keyId;
	/**
	 * Stays null until the layout listener has seen a non-zero width and height for the container.
	 */
	private TuyaView tuyaView = null;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_signature);
		// Relative path appended to OaUrl; the "write" upload branch overwrites it with the
		// countersign path.
		weburl = getString(R.string.url_upload_signature);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		Intent intent=getIntent();
		type = intent.getStringExtra("type");
		// The Intent must carry a "type" extra, since equals is called on it directly.
		if (type.equals("write")) {
			form_id = intent.getStringExtra("form_id");
			data_id = intent.getStringExtra("data_id");
			item_id = intent.getStringExtra("item_id");
			
			taskPk = intent.getStringExtra("taskPk");
			signOrder = intent.getStringExtra("signOrder");
			keyId = intent.getStringExtra("keyId");
		} else {
			form_id = intent.getStringExtra("form_id");
			data_id = intent.getStringExtra("data_id");
			item_id = intent.getStringExtra("item_id");
			bind_data = intent.getStringExtra("bind_data");
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float density = getResources().getDisplayMetrics().density;
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.getViewTreeObserver().addOnGlobalLayoutListener( 
	              new ViewTreeObserver.OnGlobalLayoutListener() { 
	                  public void onGlobalLayout() { 
	                  // 这里可获得width与height 此数值等于  xml中LinearLayout大小值 
	                  int width = layout.getMeasuredWidth();   
	                  int height = layout.getMeasuredHeight(); 
	                  Log.i("--width;height--", width + ";" +height); 
	                  // onGlobalLayout runs on every layout pass, so the null check adds just one
	                  // TuyaView, sized to the first non-zero measurement, e.g. a 1080x600
	                  // container gives a 1080x600 canvas.
	                  if (width > 0 && height > 0 && tuyaView == null) {
	                	  tuyaView = new TuyaView(context, width, height);
	                	  layout.addView(tuyaView);
					}
	          } 
	      }); 		

	
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task is built on each click because an AsyncTask instance can be
				// executed only once.
				uploadsignature uploadsignature = new uploadsignature();
				uploadsignature.execute();
			}
		});
		
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuyaView.clear();
			}
		});
		
	}

	/**
	 * doInBackground returns "OK" even when opening the file fails, so the screen closes. Only a
	 * RuntimeException (such as a missing signature folder) gives null, which keeps the screen open.
	 */
	private class uploadsignature extends AsyncTask<Void, Void, String>{
		
		@Override
		protected String doInBackground(Void... arg0) {
			
			// Any type other than "write" passes the drawing through zoomImg with 800 and 320
			// before saving, and sends bind_data with the upload.
			if (!type.equals("write")) {
				try {
					File f = new File(preparePath(), "img.png");
					Bitmap tBitmap = tuyaView.getBitmap();
					int width = tBitmap.getWidth();
					int height = tBitmap.getHeight();
					Bitmap bitmap = MyBitmapUtils.zoomImg(tBitmap, 800, 320);
					width = bitmap.getWidth();
					height = bitmap.getHeight();
		            FileOutputStream fOut = null; //把位图输出到指定的文件中  
						// Reuses img.png, replacing any earlier signature, so the upload always
						// reads the latest drawing.
						fOut = new FileOutputStream(f);						
					 bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
	
					// The file just written is reopened for reading and streamed to the server.
					FileInputStream fis = new FileInputStream(f);
					UploadBitmap.uploadBitmap(OaUrl+weburl, Psession, fis, form_id, data_id, item_id, bind_data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}else {
				// The countersign branch saves the bitmap at its drawn size and uploads through
				// uploadBitmap2 with task, order and key ids in place of bind_data.
				weburl = "/form/html/countersignSignature";
				try {
					File f = new File(preparePath(), "img.png");
					Bitmap tBitmap = tuyaView.getBitmap();
		            FileOutputStream fOut = null; //把位图输出到指定的文件中  
						fOut = new FileOutputStream(f);						
					tBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					FileInputStream fis = new FileInputStream(f);
					UploadBitmap.uploadBitmap2(OaUrl + weburl, Psession, fis, form_id, data_id, item_id, taskPk, signOrder, keyId);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}
			return "OK";
		}
		
		@Override
	protected void onPostExecute(String result) {
			// Staying on the screen keeps the drawing so the user can press upload again.
			if (result == null) {
				Toast.makeText(write_signature.this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i=new Intent();
			setResult(WRITESIGNATURE_RESULT_CODE, i);
			finish();
	    	super.onPostExecute(result);
	    }
	}
	 
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so the caller gets result code 2 instead of the default cancelled
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			setResult(WRITESIGNATURE_RESULT_CODE,i);
			finish();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@SuppressLint("SdCardPath")
	private String preparePath(){
		// mkdirs below also creates any missing parent folders of this path.
		String dir = "/mnt/sdcard/TongDa/Signature";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Checked again because mkdirs reports failure only through its return value; the thrown
		// exception reaches the upload task's RuntimeException handler.
		if (!file.exists()) {
			throw new RuntimeException("保存失败，请检查SD卡.");
		}
		return dir;
	}
	 
	
	/**
	 * Does the same as the Back key.
	 */
	public void OnBack(View v){
		Intent i = new Intent();
		setResult(WRITESIGNATURE_RESULT_CODE,i);
		finish();
	}

	

	
}
