package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;
import com.evtania.app.support.DocumentsLibrary;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.ColorPickerDialog;
import com.td.lib.DocOperate;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.UploadFile;
import com.td.utils.MyFileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import dallaVex.Base64;

@SuppressWarnings("deprecation")
public class documentview2 extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {
	private static SeekBar seekBar1;
	private static SeekBar seekBar2;
	private static SeekBar seekBar3;
    private static SeekBar seekBar4;
	/**
	 * These values are static, so the last colour and width survive closing the dialog and are
	 * shared by every instance in the process.
	 */
	private static int r = 255;
	private static int g = 0;
	private static int b = 0;
	private static int s = 5;
	private static View colorview;
	private DJContentView contentView;
	private LinkedList<Map<String, Object>> attachmentListItems;// 附件列表
	private Resources resource;
	private ProgressDialog mpDialog;
	private File takePhotoAvatarFile;
	private WebView webview;
	String filePath;
	private String OaUrl, Psession;
	private Context context;
	private String form_id, data_id, item_id, bind_data, signOrder,taskPk,keyId;
	private String upload_url;
	private String detail_url;
	private String tag;
	private AnimationDrawable anim;
	private LinearLayout contentLayout;
	private LinearLayout downloadLayout;
	
// 设置画笔
	public void showDialog() {

		View myView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.setting, (ViewGroup) findViewById(R.id.customDialog));
        SharedPreferences mySharedPreferences = getSharedPreferences("VERIFY",
				Context.MODE_PRIVATE);
        
		AlertDialog penset = new AlertDialog.Builder(this)
				.setView(myView)
				.setPositiveButton(resource.getString(R.string.button_confirm), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The pen gets its channels in b, g, r order, while the swatch and picker
						// use r, g, b. With the defaults 255, 0, 0 the swatch shows Color.rgb(255,
						// 0, 0) but the pen receives Color.rgb(0, 0, 255). Keep the saved penColor
						// in the same order as this call so both stay in step.
						contentView
								.setPenProp(
										s,
										Color.rgb(b, g,
												r));
						// Pen width and colour go to "djsignDemo", while the licence key and the
						// handwriting switch live in "VERIFY". Readers must open the matching
						// file.
						SharedPreferences mySharedPreferences = getSharedPreferences("djsignDemo", Context.MODE_PRIVATE);
						
						SharedPreferences.Editor sharedata=mySharedPreferences.edit();
						sharedata.putInt("penWidth", s);
						int penColor = Color.rgb(b, g, r);
						sharedata.putInt("penColor", penColor);		
						sharedata.commit();
						
					}
					
				})
				.setNegativeButton(resource.getString(R.string.button_cancel), null)
				.create();
		colorview = myView.findViewById(com.evtania.app.R.id.view1);
		final documentview2 context = this;
		// 触发事件，选择画笔的颜色
		colorview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ColorPickerDialog(context, Color.rgb(r, g,
						b), "点击中心颜色确认", new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						colorview.setBackgroundColor(color);
						// The picker updates r, g and b but not the bars, so the next bar change
						// replaces this choice.
						r = Color.red(color);
						g = Color.green(color);
						b = Color.blue(color);
					}
				}).show();

			}
		});

		// button_zhuce===点击注册
		Button button_zhuce = (Button) myView.findViewById(R.id.zhuce);
		button_zhuce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView serialno = (TextView) myView
						.findViewById(R.id.serialno);

				EditText editText = (EditText) myView
						.findViewById(R.id.regis_code);
				System.out.println(editText.getText().toString());
				int lic = contentView.verifyLic(editText.getText().toString());
				System.out.println("lic:" + lic);

				// Only a verifyLic result of 1 stores the key. Any other value leaves the old key
				// in place.
				if (lic == 1) {
					SharedPreferences mySharedPreferences = getSharedPreferences(
							"VERIFY", Context.MODE_PRIVATE);
					SharedPreferences.Editor sharedata = mySharedPreferences
							.edit();
					sharedata.putString("STRING_KEY", editText.getText()
							.toString());
					sharedata.commit();

					Toast.makeText(documentview2.this,
							resource.getString(R.string.opeSuccess), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(documentview2.this,
							resource.getString(R.string.opeFailed), Toast.LENGTH_SHORT).show();
				}

			}

		});
		RadioGroup radioGroup = (RadioGroup) myView
				.findViewById(R.id.radioGroup);
		// An unset preference means handwriting is enabled. openAipTask uses the same default.
		boolean isshoucan = mySharedPreferences.getBoolean("RADIOHANDWRITE",
				true);
		Log.d("SP", String.valueOf(isshoucan));
		if (isshoucan) {
			radioGroup.check(R.id.radioEnable);
		} else {
			radioGroup.check(R.id.radioDisable);
		}

		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radioB = (RadioButton) myView
								.findViewById(checkedId);
						SharedPreferences mySharedPreferences = getSharedPreferences(
								"VERIFY", Context.MODE_PRIVATE);
						SharedPreferences.Editor sharedata = mySharedPreferences
								.edit();
						// The choice is matched by the button's label text, so it depends on that
						// label equalling the finger_enable string.
						if (resource.getString(R.string.finger_enable).equals(radioB.getText()
								.toString())) {

							sharedata.putBoolean("RADIOHANDWRITE", true);
							sharedata.commit();
							contentView.setUseFingerWrite(true);
						} else {

							sharedata.putBoolean("RADIOHANDWRITE", false);
							sharedata.commit();
							contentView.setUseFingerWrite(false);
						}
					}
				});

		String SerialNo = contentView.getserialno();
		System.out.println("serialno:" + SerialNo);
		TextView serialno = (TextView) myView.findViewById(R.id.serialno);
		serialno.setText(SerialNo);
		// The field is prefilled only when the stored key still verifies as 1. An invalid or
		// missing key leaves it empty.
		if (contentView.verifyLic(mySharedPreferences.getString("STRING_KEY",
				"none")) == 1) {
			EditText editText2 = (EditText) myView
					.findViewById(R.id.regis_code);
			editText2.setText(mySharedPreferences.getString("STRING_KEY",
					"none"));
		}

		penset.show();
		// 触发事件，选择画笔的颜色和大小
		seekBar1 = (SeekBar) myView.findViewById(R.id.seek1);
		seekBar2 = (SeekBar) myView.findViewById(R.id.seek2);
		seekBar3 = (SeekBar) myView.findViewById(R.id.seek3);
		seekBar4 = (SeekBar) myView.findViewById(R.id.seek4);
		colorview.setBackgroundColor(Color.rgb(r, g, b));
		seekBar1.setProgress(r);
		seekBar2.setProgress(g);
		seekBar3.setProgress(b);
		seekBar4.setProgress(s);
		// Listeners are attached only after setProgress, so seeding the bars does not call
		// onProgressChanged.
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		seekBar4.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		// All four bars are read whichever one moved, so r, g, b and s always mirror the bars.
		// This also overwrites any colour chosen in the picker once a bar is touched.
		r = seekBar1.getProgress();
		g = seekBar2.getProgress();
		b = seekBar3.getProgress();
		s = seekBar4.getProgress();
		colorview.setBackgroundColor(Color.rgb(r, g, b));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
	/**
	 * 拍照获取图片
	 */
	private void takePhoto() {
		File dir = new File(MyConstans.FORM_PICTRURE_PATH);
		if (!dir.exists()) {
			Log.e("--头像图片存储路径", "" + dir.mkdirs());
		}
		Calendar c = Calendar.getInstance();
		long time = c.getTimeInMillis();
		// The file name is the current time in milliseconds, so each shot gets a new file unless
		// two fall in the same millisecond.
		takePhotoAvatarFile = new File(MyConstans.FORM_PICTRURE_PATH,
				time + ".jpg");// 指定图片存储路径
		if (takePhotoAvatarFile.exists()) {
			takePhotoAvatarFile.delete();
		}
		try {
			// The file is created before the camera starts, so EXTRA_OUTPUT points at an existing
			// path.
			takePhotoAvatarFile.createNewFile();// 创建新文件
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(takePhotoAvatarFile));// 指定存储路径
			// Request code 129 marks a camera result. The gallery pick uses 130.
			startActivityForResult(intent, 129);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出窗
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext,
					R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// PopupWindow needs a background for outside touches and the back key to dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The window fills the screen, so a tap on any area outside the buttons closes it.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isShowing()) {
						dismiss();
					}
				}
			});
              			
			Button bt_take_photo = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt_pick_photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			
			bt_take_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					takePhoto();
					dismiss();
				}
			});
			bt_pick_photo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, 130);
					dismiss();
				}
			});

			bt_cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	
	// 文档上传操作
	private class upload extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String docJSONStr = UploadFile.document_signature(
					upload_url, Psession, filePath);
			return docJSONStr;
		}

		@Override
		protected void onPostExecute(String docJSONStr) {
			// The dialog is cancelled first so it closes even when parsing the response fails.
			mpDialog.cancel();
			try {

				JSONObject docJSON = new JSONObject(docJSONStr);
				// A reply without "code" throws JSONException, and no toast is shown.
				if (docJSON.getString("code").equals("ok")) {
					File srcFile = new File(filePath);
					Toast.makeText(documentview2.this, R.string.opeSuccess,
							Toast.LENGTH_SHORT).show();
					
				} else {
					docJSON.getString("tips");
					Toast.makeText(documentview2.this, R.string.opeFailed,
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(docJSONStr);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	
	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {
		// The argument is only a label for the log line. The cookie is always read for detail_url.
		getCookie("onPause()");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Close the library,你的文档--之后关闭该文档,释放资源
		DocumentsLibrary.getInstance().destroy(this);
		// contentView is used only when it was created.
		if (contentView != null) {
			// 你的文档--关闭时,保存该文档
			contentView.saveFile("");
			// 释放所有资源/缓存资源
			contentView.disposeResource();
		}
	}

	private void getCookie(String url) {
		String rt = CookieManager.getInstance().getCookie(detail_url);
		System.out.println(url + "-------cookie====" + rt);
	}

	// 保存公章
	private class savesealTask extends AsyncTask<Void, Void, String> {
		private String result = "";
		private String type = "";
		private String seal_pic = "";

		public savesealTask(String type, String seal_pic) {
			this.type = type;
			this.seal_pic = seal_pic;
		}

		@Override
		protected String doInBackground(Void... params) {
			// 保存公章
			String url = "";
			// "electronSign" selects the countersign endpoint and adds TASK_PK, SIGN_ORDER and
			// KEY_ID. Any other type uses saveseal with the five base fields.
			if ("electronSign".equals(type)) {
				url = OaUrl + "/mobile/document/SaveCountersignSeal";
			} else {
				url = OaUrl + "/mobile/document/saveseal";
			}
			HttpPost request = new HttpPost(url);
			// The session is sent as a cookie whose name comes from the sessid_name resource.
			request.setHeader("Cookie",
					getString(R.string.sessid_name) + "=" + Psession);
			List<NameValuePair> params1 = new ArrayList<NameValuePair>();
			params1.add(new BasicNameValuePair("FORM_ID", form_id));
			params1.add(new BasicNameValuePair("DATA_ID", data_id));
			params1.add(new BasicNameValuePair("ITEM_ID", item_id));
			params1.add(new BasicNameValuePair("BIND_DATA", bind_data));
			params1.add(new BasicNameValuePair("seal_pic", seal_pic));
			if ("electronSign".equals(type)) {
				params1.add(new BasicNameValuePair("TASK_PK", taskPk));
				params1.add(new BasicNameValuePair("SIGN_ORDER", signOrder));
				params1.add(new BasicNameValuePair("KEY_ID", keyId));
			}
			try {
				request.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(request);
				String conString = "";
				// On a status other than 200, or on any exception, result stays "" and
				// onPostExecute does nothing.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent()));
					StringBuilder stringBuilder = new StringBuilder();

					// Lines are joined without separators, so the whole body must be exactly "OK"
					// (any case) to count as success.
					String line = bufferedReader.readLine();
					while (line != null) {
						stringBuilder.append(line);
						line = bufferedReader.readLine();
					}
					conString = stringBuilder.toString();
					result = conString;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("OK".equalsIgnoreCase(result)) {
				// The loadImage arguments must match the type: six for electronSign, three
				// otherwise.
				if ("electronSign".equals(type)) {
					String url = "javascript:Forms.loadImage('" + form_id
							+ "','" + data_id + "','" + item_id + "','"+signOrder +"','"+taskPk+"','"+keyId+"')";
					webview.loadUrl(url);
					webview.reload();
				} else {
					String url = "javascript:Forms.loadImage('" + form_id
							+ "','" + data_id + "','" + item_id + "')";
					webview.loadUrl(url);
					webview.reload();
				}

			}
		}

	}
	
	/**
	 * Opens filePath in contentView, applies the pen, licence and handwriting settings, then shows
	 * the view.
	 */
	private  class openAipTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading("正在打开AIP文件，请稍后....");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// All document work is posted to the main thread, and doInBackground returns at once.
			// The Runnable is queued before the result, so it runs before onPostExecute adds
			// contentView to the layout.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					contentView.setValue("SET_FONTFILES_PATH",MyConstans.CALTEMEX_FOLDER_PATH);
					contentView.openTempFile(filePath);
					// 获取文档的base64数据
					String strBase64 = contentView.getTempFileBase64();
					// The engine's base64 copy of the opened file is decoded and written back over
					// filePath.
					byte[] dataBuf = Base64.decode(strBase64);
					DocOperate.saveDoc(filePath,dataBuf);							

					// 设置画笔颜色，线宽
					contentView.setPenProp(6,
							Color.rgb(b, g, r));
					

					// 验证硬件设备授权

					SharedPreferences mySharedPreferences = getSharedPreferences(
							"VERIFY", Context.MODE_PRIVATE);

					// The stored key, or "none" when unset, is checked again on every open. The
					// result is not used here.
					contentView.verifyLic(mySharedPreferences.getString(
							"STRING_KEY", "none"));// 硬件设备授权
					boolean isShoucan = mySharedPreferences.getBoolean(
							"RADIOHANDWRITE", true);
					contentView.setUseFingerWrite(isShoucan);// 设置手写

					// 加载印章
					if (1 == contentView.login("HWSEALDEMO1", 4,
	                       		 "")) {
	                       	 Log.i(tag, "点聚登录成功");
	                        }
				}
			});
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// The view is added only here, after the document has been opened on the main thread.
			downloadLayout.setVisibility(LinearLayout.VISIBLE);
			contentLayout.addView(contentView);
			stopLoading(false);
			super.onPostExecute(result);
		}	
		
	}
	
	// 附件列表适配器
	public class AttachmentListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public AttachmentListAdapter(Context context){
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return attachmentListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return attachmentListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_attachment, null);
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			
			// Rows are recycled, so the hidden time field and the default icon are reset on every
			// bind before the new image loads.
			timeText.setVisibility(View.GONE);		
			avatarImage.setImageResource(R.mipmap.file_64);
			
			// 从map中取出数据显示
			String fileUrl = (String) attachmentListItems.get(position).get("fileUrl");	
			String fileName = (String) attachmentListItems.get(position).get("fileName");
			String fileSize = (String) attachmentListItems.get(position).get("fileSize");
			String imageUrl = (String) attachmentListItems.get(position).get("imageUrl");

			// 显示图片
			new DownloadBitmapTask(OaUrl + imageUrl,
					Psession, avatarImage).execute();
			
			// 转换文件大小
			try{
				// A size that is not a number is shown as the raw string. For example, 2048 is
				// passed through getReadableFileSize.
				long size = Long.parseLong(fileSize);
				fileSize = MyFileUtils.getReadableFileSize(size);
			}catch(NumberFormatException e){
				Log.e("--work_flowview2--", "无法将文件大小转换成long型");
			}
			
			// 显示标题和内容
			nameText.setText(fileName);
			contentText.setText(fileSize);
			
			return convertView;
		}
	}

}
