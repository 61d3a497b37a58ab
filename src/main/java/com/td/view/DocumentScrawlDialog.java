/*
 * Shows a dialog-styled screen where the user draws a signature on a PennableLayout, then saves
 * the drawing as a PNG and uploads it to the server. onCreate reads the session and server base
 * address from the "login" preferences and reads the form identifiers from the launching intent,
 * picking which extras to read by the "type" extra. The share button starts the uploadsignature
 * task. That task exports the ink, writes it to img.png in the folder from preparePath() and
 * passes a stream of that file to one of two UploadBitmap calls. On success the activity returns
 * WRITESIGNATURE_RESULT_CODE to its caller and closes; on failure it stays open so the user can
 * try again.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.ebensz.eink.api.PennableLayout;
import com.td.lib.BaseActivity;
import com.td.lib.UploadBitmap;
import com.td.utils.MyBitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DocumentScrawlDialog extends BaseActivity{
	/**
	 * Result code set only after a successful upload, so the caller can recognise a returned
	 * signature; the intent sent with it carries no extras.
	 */
	public static final int WRITESIGNATURE_RESULT_CODE = 2;
	/**
	 * Always true, so the bitmap that is saved and uploaded is always the one returned by
	 * MyBitmapUtils.clearBlank.
	 */
	private static final boolean INCLUDE_BLANK_AREA = true;
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	private PennableLayout mScrawlLayout;
	private String weburl;
	private String form_id;
	private String data_id;
	private String item_id;
	private String bind_data;
	private String taskPk;
	private String keyId;
	private String signOrder;
	/**
	 * Read once in onCreate and never changed, so the branch taken there and the branch taken in
	 * doInBackground always agree.
	 */
	private String type;//type决定上传签名时执行的操作，为write时走会签签名接口
	private ProgressDialog progressDialog;
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(android.R.style.Theme_Dialog);
		setContentView(R.layout.document_scrawl_dialog);
		// Reuses the progress dialog inherited from BaseActivity as mpDialog; uploadsignature
		// shows it before the upload and dismisses it afterwards.
		progressDialog=mpDialog;
		System.out.println("DocumentScrawlDialog---onCreate()");
		this.setFinishOnTouchOutside(true);
		weburl = getString(R.string.url_upload_signature);
		Shared=getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl","");
		//根据type读取参数
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		// The launching intent must carry a "type" extra, because equals is called on it. Only
		// "write" reads taskPk, signOrder and keyId; every other type reads bind_data instead, and
		// the fields of the branch not taken stay null.
		if(type.equals("write")){
			form_id = intent.getStringExtra("form_id");
			data_id = intent.getStringExtra("data_id");
			item_id = intent.getStringExtra("item_id");
			taskPk = intent.getStringExtra("taskPk");
			signOrder = intent.getStringExtra("signOrder");
			keyId = intent.getStringExtra("keyId");
		}else{
			form_id = intent.getStringExtra("form_id");
			data_id = intent.getStringExtra("data_id");
			item_id = intent.getStringExtra("item_id");
			bind_data = intent.getStringExtra("bind_data");
		}
		
		LinearLayout mInkContainer = (LinearLayout) findViewById(R.id.ink_container);
		mScrawlLayout = new PennableLayout(this);
		mScrawlLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mScrawlLayout.setEnabled(true);
		mScrawlLayout.setStrokeColor(Color.BLACK);
		mScrawlLayout.setStrokeWidth(5f);
		// Paired with onDestroy, which hides the pen icon again when the screen goes away.
		mScrawlLayout.showPenIconOnTaskBar(true);
		mInkContainer.addView(mScrawlLayout);
		//设置监听
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new uploadsignature().execute();
			}
		});
		findViewById(R.id.btn_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clear removes the strokes, and invalidate makes the view redraw so the old ink
				// disappears at once.
				mScrawlLayout.clear();
				mScrawlLayout.invalidate();
			}
		});
		changeWindowSize();
	}
	
	/**
	 * Sizes the dialog window to 90% of the display width and 80% of its height, truncated to int;
	 * a 1080x1920 display gives 972x1536. The current attributes are copied first so that only
	 * width and height change.
	 */
	private void changeWindowSize() {
		Display d = getWindowManager().getDefaultDisplay();
		Double width = (double) d.getWidth();
		Double height = (double) d.getHeight();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(getWindow().getAttributes());
		params.width = (int) (width * 0.9);
		params.height = (int) (height * 0.8);
		getWindow().setAttributes(params);
	}
	
	/**
	 * Creates the signature folder if it is missing and returns its path. If the folder still does
	 * not exist afterwards, it throws, and doInBackground catches that RuntimeException and
	 * reports the upload as failed.
	 */
	private String preparePath() {
		String pathString = "/mnt/sdcard/TongDa/Signature";
		File pathFile = new File(pathString);
		if (!pathFile.exists())
			pathFile.mkdirs();
		if (pathFile.exists())
			return pathString;
		else
			throw new RuntimeException("保存失败，请检查SD卡.");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("DocumentSrawlDialog---onKeyDown");
		this.finish();
		this.overridePendingTransition(R.anim.my_alpha_action, R.anim.alpha_scale_rotate2);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		mScrawlLayout.showPenIconOnTaskBar(false);
		super.onDestroy();
	}
	
	private class uploadsignature extends AsyncTask<Void, Void, String>{//上传本人签名图片
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_saving));
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Bitmap bitmap = mScrawlLayout.exportBitmap();
				if (INCLUDE_BLANK_AREA) {
					bitmap = MyBitmapUtils.clearBlank(bitmap, 10);
				}
			// Both branches write the same img.png, replacing any earlier signature, and then
			// upload a stream read back from that file; they differ only in the endpoint and in
			// which UploadBitmap method and parameters they use.
			if(!type.equals("write")){
				try {
					File file = new File(preparePath(), "img.png");
					FileOutputStream oss = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, oss);
					FileInputStream iStream = new FileInputStream(file);
					// The return value is not checked, so the task reports "OK" whenever no
					// FileNotFoundException or RuntimeException escapes.
					UploadBitmap.uploadBitmap(OaUrl + weburl, Psession, iStream,form_id,data_id,item_id,bind_data);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}else{
				// The countersign endpoint replaces the resource URL for the rest of this
				// activity's life; because type never changes, the non-write branch never sees the
				// replaced value.
				weburl = "/form/html/countersignSignature";
				try {
					File file = new File(preparePath(), "img.png");
					FileOutputStream oss = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, oss);
					FileInputStream iStream = new FileInputStream(file);
					UploadBitmap.uploadBitmap2(OaUrl + weburl, Psession, iStream,form_id,data_id,item_id,taskPk,signOrder,keyId);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (RuntimeException e) {
					e.printStackTrace();
					return null;
				}
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Null comes from either catch block; the dialog stays open with its ink still drawn
			// so the user can send again.
			if (result == null) {
				Toast.makeText(DocumentScrawlDialog.this, "上传失败", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
				DocumentScrawlDialog.this.setResult(WRITESIGNATURE_RESULT_CODE, intent);
			DocumentScrawlDialog.this.finish();
			DocumentScrawlDialog.this.overridePendingTransition(R.anim.my_alpha_action, R.anim.alpha_scale_rotate2);
			
		}
	}
	
}
