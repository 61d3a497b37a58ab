/*
 * Collects a handwritten signature on a LinePathView, saves it as a PNG on external storage and
 * uploads it to the address built from the login preferences. onCreate reads the session, base URL
 * and form ids the same way as the first signature screen, keyed on the "type" extra. The upload
 * button runs an AsyncTask only after the view reports a stroke; the task shows a progress dialog,
 * saves and sends the file, then dismisses the dialog and either shows a failure toast or closes
 * with result code 2. Back, OnBack and a finished upload all set that code, and a button handler
 * toggles the screen orientation.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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
import com.td.lib.LinePathView;
import com.td.lib.TuyaView;
import com.td.lib.UploadBitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class write_signature2 extends BaseActivity {
	public static final int WRITESIGNATURE_RESULT_CODE = 2;
	private String weburl,item_id,data_id,form_id;
	private String Psession,OaUrl;
	private SharedPreferences Shared;
	private String type,bind_data,taskPk,signOrder,keyId;
	private LinePathView signatureView;
	private TuyaView tuyaView = null;
	private ProgressDialog progressDialog;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_signature2);
		// The inherited mpDialog is reused as the saving dialog, shown in onPreExecute and
		// dismissed in onPostExecute on both outcomes.
		progressDialog = mpDialog;
		weburl = getString(R.string.url_upload_signature);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		Intent intent=getIntent();
		type = intent.getStringExtra("type");
		// The Intent must carry a "type" extra, since equals is called on it directly; "write"
		// reads the task, order and key ids, any other value reads bind_data.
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
		// This view is the one whose drawing is saved and uploaded.
		signatureView = (LinePathView) findViewById(R.id.signature_view);
		
		final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		layout.getViewTreeObserver().addOnGlobalLayoutListener( 
	              new ViewTreeObserver.OnGlobalLayoutListener() { 
	                  public void onGlobalLayout() { 
	                  // 这里可获得width与height 此数值等于  xml中LinearLayout大小值 
	                  int width = layout.getMeasuredWidth();   
	                  int height = layout.getMeasuredHeight(); 
	                  Log.i("--width;height--", width + ";" +height); 
	                  // onGlobalLayout runs on every layout pass; the null check keeps it to a
	                  // single TuyaView added to the container.
	                  if (width > 0 && height > 0 && tuyaView == null) {
	                	  tuyaView = new TuyaView(context, width, height);
	                	  layout.addView(tuyaView);
					}
	          } 
	      }); 		

	
		
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploading needs getTouched to report a stroke; otherwise a toast asks the user
				// to write and nothing is sent.
				if (signatureView.getTouched()) {
					new uploadsignature().execute();
				}else {
					Toast.makeText(write_signature2.this, getString(R.string.please_write), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signatureView.clear();
			}
		});
		
	}

	private class uploadsignature extends AsyncTask<Void, Void, String>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground, so the dialog is up while
			// the file is written and sent.
			progressDialog.setMessage(getString(R.string.dialog_msg_saving));
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			try {
				File file = new File(preparePath(), "img.png");
				// An IOException here or in the upload is only logged, and the task still returns
				// "OK" and closes the screen.
				signatureView.save(file.getAbsolutePath(), true, 10);
				FileInputStream fInputStream = new FileInputStream(file);
				if (!type.equals("write")) {
					UploadBitmap.uploadBitmap(OaUrl+weburl, Psession, fInputStream, form_id, data_id, item_id, bind_data);
				}else {
					// The countersign branch overwrites weburl and calls uploadBitmap2 with task,
					// order and key ids in place of bind_data.
					weburl = "/form/html/countersignSignature";
					UploadBitmap.uploadBitmap2(OaUrl + weburl, Psession, fInputStream, form_id, data_id, item_id, taskPk, signOrder, keyId);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
				return null;
			}
			return "OK";
		}
		
		@Override
	protected void onPostExecute(String result) {
		// Dismissed before the result check so the dialog is closed whether the upload failed or
		// not.
		progressDialog.dismiss();
			if (result == null) {
				Toast.makeText(write_signature2.this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent i=new Intent();
			setResult(WRITESIGNATURE_RESULT_CODE, i);
			finish();
	    	super.onPostExecute(result);
	    }
	}
	 
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	 
	public void changeOrientationClick(View v) {
		Configuration my_Config = this.getResources().getConfiguration();
		// Both checks read the configuration from before the request, so at most one matches; any
		// other orientation value leaves the request unchanged.
		if (my_Config.orientation == my_Config.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//强制横屏
		}
		if (my_Config.orientation == my_Config.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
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
		String dir = "/mnt/sdcard/TongDa/Signature";
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Checked again because mkdirs reports failure only through its return value; the thrown
		// exception becomes a null task result.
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
