package com.td.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.lidroid.xutils.http.HttpHandler;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.model.FormUploadAttamentInfo;
import com.td.utils.MyFileUtils;
import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示html页的activity
 */
public class documentview2 extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {

	private WebView webview;
	private String OaUrl;
	private TextView textTitle;
	private Button btnLeft, btnRight,voice_btn,upload_attach_btn;
	private RelativeLayout player_voice_rl,record_voice_layout_rl;
	private View record_voice_mask;
	private String isCanDelAttach, isCanUploadAttach;
	private LinearLayout linearLayoutMaintext, linearLayoutAttachment;
	private Context context;
	private boolean isSignature;
	private static int s = 5;
	// 按钮后台执行的表达式和按钮的名字，是在json字符串中传过来的
	private String leftbtnfunc, rightbtnfunc, rightbtnname;
	private boolean isbtnrightvisible;
	private String ftype;
	private String data_id, form_id, item_id,bind_data,title,taskPk,signOrder,keyId;// 用于标识当前的表单是哪一个,占位的data_id
	private HttpRequest httprequest;
	private String document_id;
	private int jsonrightsize;
	private FormUploadAttamentInfo formUploadAttamentInfo;
	private String filePickerBgColor;

	private File takePhotoFormUploadAttachFile, photoFile;
	private AlertView alertView;
	private Handler mHandler;
	private ImageView loadinghead;
	private AnimationDrawable anim;
	private String voice_dataId,voice_formId,voice_itemId,voice_module,voice_dataValue;
	private MediaPlayer mp;
	private HttpHandler<File> playerVoiceHttpHandler;
	private boolean voiceMaskIsShow, playerVoiceMaskIsShow;
	private ArrayList<MenuItem> menuItems;

	// 标题栏右侧菜单项：名字和执行的表达式
	private class MenuItem {
		public String action;
		public String name;
	}

	public void OnBackToMain(View v) {
		finish();
	}

	// 以下是供javascript调用的方法
	// 供javascript调用的buildHead方法，用于获得json配置数据从而生成按钮
	@JavascriptInterface
	public void buildHead(String jsonheader) {
		System.out.println("documentview---buildHead----jsonheader===="
				+ jsonheader);
		try {
			JSONObject jsonObject = new JSONObject(jsonheader);
			JSONObject jsonleft = jsonObject.getJSONObject("left");
			JSONArray jsonrightArr = jsonObject.optJSONArray("opts");
			JSONObject jsonAttachment = jsonObject.optJSONObject("attachment");

			if (jsonAttachment != null) {
				isCanDelAttach = jsonAttachment.getString("delete");
				isCanUploadAttach = jsonAttachment.getString("upload");
			}

			menuItems.clear();
			if (jsonrightArr != null) {
				isbtnrightvisible = true;
				jsonrightsize = jsonrightArr.length();
				for (int j = 0; j < jsonrightsize; j++) {
					JSONObject entry = jsonrightArr.getJSONObject(j);
					MenuItem item = new MenuItem();
					item.name = entry.getString("n");
					item.action = entry.getString("a");
					menuItems.add(item);
				}
				rightbtnname = menuItems.get(0).name;
				rightbtnfunc = menuItems.get(0).action;
			} else {
				isbtnrightvisible = false;
			}
			leftbtnfunc = jsonleft.getString("a");
			title = jsonObject.getString("title");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					anim.stop(); 
					loadinghead.setVisibility(View.GONE);
					btnLeft.setVisibility(View.VISIBLE);
					textTitle.setVisibility(View.VISIBLE);
					textTitle.setText(title);
					if (isbtnrightvisible) {
						btnRight.setVisibility(View.VISIBLE);
						btnRight.setText(rightbtnname);
						initMenu();
					} else {
						btnRight.setVisibility(View.INVISIBLE);
					}
					
					if ("1".equals(isCanUploadAttach)) {
						upload_attach_btn.setVisibility(View.VISIBLE);
					} else {
						upload_attach_btn.setVisibility(View.GONE);
					}
				}

			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 初始化正文和附件按钮的点击与触摸监听
	 */
	private void initImagebtn() {
		linearLayoutMaintext = (LinearLayout) findViewById(R.id.linearLayoutMainText);
		linearLayoutAttachment = (LinearLayout) findViewById(R.id.linearLayoutAttachment);
		linearLayoutMaintext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的删除图标!!!!!!!!q_id-----");
			}
		});
		linearLayoutAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的回复图标!!!!!!!!!!!!");
			}
		});

		linearLayoutMaintext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 0) {
				} else if (event.getAction() == 1) {
				}
				return false;
			}
		});

		linearLayoutAttachment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == 0) {
				} else if (event.getAction() == 1) {
				}
				return false;
			}
		});
	}


	// 供javascript调用的backToList方法，用于返回列表
	@JavascriptInterface
	public void backToList() {
		if ("over".equals(ftype)) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	/**
	 * 签批功能(不要随便改动方法名字 需要在js里调用)
	 */
	@JavascriptInterface
	public void Signature(String url) {
		System.out.println("签批按钮的url=====" + url);
		System.out.println("签批按钮的isSignature=====" + isSignature);
		if (!isSignature) {
			isSignature = true;
			document_id = url.substring(url.lastIndexOf("id/") + 3);
			String oa = httprequest.getDetailAddress(OaUrl);
			url = oa + url;
			Intent intent = new Intent(this, download_for_signature.class);
			intent.putExtra("url", url);
			startActivityForResult(intent, 22);
		}
	}

	@JavascriptInterface
	public void mobileSelectDate(String data_id, String type) {
		this.data_id = data_id;
		if (type.equals("date")) {
			showEditCalendarDialog();
		} else {
			showEditCalendarTimeDialog();

		}
	}

	/**
	 * 该方法为了实显示签名
	 */
	@JavascriptInterface
	public void ShowSignature(String str) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String oaurl = httprequest.getDetailAddress(OaUrl);
				new GetIamgeview().execute(oaurl + str);
			}
		});
	}

	/**
	 * 手写新方法 用于控件手写签批
	 */
	@JavascriptInterface
	public void WriteSignature(String form_id, String data_id, String item_id,
			String bindData) {// 手写签批
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		Intent intent;
		String s = android.os.Build.MODEL;
		System.out.println(" --------------" + s + s.indexOf("EBEN"));
		if (s.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", data_id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("bind_data", bindData);
		intent.putExtra("type", "sign");// 用于标识是否为手写签批
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}
	
	/*
	 * 电子印章
	 */
	@JavascriptInterface
	public void ElectronicSignature(String form_id, String data_id,
			String item_id,String bind_data) {

		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		this.bind_data = bind_data;
		try {
			JSONArray array = new JSONArray(bind_data);
			if(array.length()==1){
				JSONObject jsonobj = array.getJSONObject(0);
				String seal_pic = jsonobj.optString("seal_pic");
				if(TextUtils.isEmpty(jsonobj.getString("password"))){
					new savesealTask("sign",seal_pic).execute();
				}else{
					Intent intent = new Intent(this,Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id",data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "sign");
					startActivityForResult(intent, 4);
				}
			}else{
				Intent intent = new Intent(this,Electronic_signature.class);
				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id",data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "sign");
				startActivityForResult(intent, 4);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 手机公文 电子印章方法
	 */
	@JavascriptInterface
	public void mobile_SealSignature(String form_id, String dataId,
			String item_id,String taskPk,String signOrder,String keyId,String bind_data) {
		this.form_id = form_id;
		this.data_id = dataId;
		this.item_id = item_id;
		this.taskPk = taskPk;
		this.signOrder = signOrder;
		this.keyId = keyId;
		this.bind_data = bind_data;
		try {
			JSONArray array = new JSONArray(bind_data);
			if(array.length()==1){
				JSONObject jsonobj = array.getJSONObject(0);
				String seal_pic = jsonobj.optString("seal_pic");
				if(TextUtils.isEmpty(jsonobj.getString("password"))){
					new savesealTask("electronSign",seal_pic).execute();
				}else{
					Intent intent = new Intent(this,Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id",data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("taskPk", taskPk);
					intent.putExtra("signOrder", signOrder);
					intent.putExtra("keyId", keyId);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "electronSign");
					startActivityForResult(intent, 121);
				}
			}else{
				Intent intent = new Intent(this,Electronic_signature.class);
				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id",data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("taskPk", taskPk);
				intent.putExtra("signOrder", signOrder);
				intent.putExtra("keyId", keyId);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "electronSign");
				startActivityForResult(intent, 121);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 手机公文手写方法
	 */
	@JavascriptInterface
	public void mobile_WriteSignature(String form_id, String dataId,
			String item_id,String taskPk,String signOrder,String keyId) {// 手写签批
		this.form_id = form_id;
		this.taskPk = taskPk;
		this.item_id = item_id;
		Intent intent;
		String s = android.os.Build.MODEL;
		System.out.println(" --------------" + s + s.indexOf("EBEN"));
		if (s.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("type", "write");// 用于标识是否为手写签批
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", dataId);
		intent.putExtra("item_id", item_id);
		intent.putExtra("taskPk", taskPk);
		intent.putExtra("signOrder", signOrder);
		intent.putExtra("keyId", keyId);
		startActivityForResult(intent, 3);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}
	
	@JavascriptInterface
	public void mobile_CountersignVoice(final String json){
		webview.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(documentview2.this,
						DocCounterSignActivity.class);
				intent.putExtra("signData", json);
				startActivityForResult(intent, 406);
			}
		});
	}


	/**
	 * 手机公文上传附件
	 */
	@JavascriptInterface
	public void mobile_Uploadattachments(String data_id, String form_id,
			String item_id, String module, String data_value) {
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		data_value = URLDecoder.decode(data_value);
		formUploadAttamentInfo.setDataValue(data_value);
		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoiceAttachDialog();

			}
		});
	}

	/**
	 * * 手机公文上传图片
	 */
	@JavascriptInterface
	public void mobile_Uploadimage(String data_id, String form_id,
			String item_id, String module, String data_value) {
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		formUploadAttamentInfo.setDataValue(data_value);
		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoicePictureDialog();
			}
		});
	}

	/**
	 * 手机公文上传附件--选择操作弹窗
	 */
	private void showChoiceAttachDialog() {
		webview.post(new Runnable() {
			@Override
			public void run() {
				alertView = new AlertView.Builder()
						.setContext(context)
						.setStyle(AlertView.Style.ActionSheet)
						.setTitle(getString(R.string.choice_operate))
						.setCancelText(getString(R.string.cancel))
						.setOthers(
								getResources().getStringArray(
										R.array.attach_operate_items))
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != -1) {
									if (position == 0) {// 照相
										takePhotoFormUploadAttachFile = MyFileUtils
												.takePhoto(documentview2.this, 501);
									} else if (position == 1) {// 从相册中选择
										MyFileUtils
												.gallery(
														documentview2.this,
														9);
									} else if (position == 2) {// 从下载文件中选择
										MyFileUtils
												.getDownloadLocalFiles(
														documentview2.this,
														9);
									} else if (position == 3) {// 从手机文件中选择
										MyFileUtils
												.getSDCardFiles(
														documentview2.this,
														filePickerBgColor,
														9);
									}
								}
							}
						}).build().setCancelable(true);
				alertView.show();
			}
		});
	}
	private void showChoicePictureDialog() {
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setDestructive(
						getResources().getStringArray(
								R.array.choice_upload_pic_texts)).setOthers(null)
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(Object o, int position) {
						if (position != -1) {
							if (position == 0) {
								photoFile = MyFileUtils.takePhoto(documentview2.this);
							} else if (position == 1) {
								Intent intent = new Intent(Intent.ACTION_PICK,
										android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(
										intent,
										130);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}
	

	/**
	 * 工作流上传附件--选择操作弹窗
	 */
	private void showUploadDocAttachDialog() {
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setOthers(
						getResources().getStringArray(
								R.array.attach_operate_items))
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != -1) {
							if (position == 0) {
								photoFile = MyFileUtils
										.takePhoto(
												documentview2.this,
												302);
							} else if (position == 1) {
								MyFileUtils
										.gallery(
												documentview2.this,
												9,
												303);
							} else if (position == 2) {
								MyFileUtils
										.getDownloadLocalFiles(
												documentview2.this,
												9,
												304);
							} else if (position == 3) {
								MyFileUtils
										.getSDCardFiles(
												documentview2.this,
												filePickerBgColor,
												9,
												305);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}

	/**
	 * 设置按钮被长按和抬起事件的监听器
	 */
	private void setVoiceViewListener() {
		/** 触摸背景透明图层时隐藏录音界面 */
		record_voice_mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getId()==R.id.record_voice_mask){
					record_voice_layout_rl.setVisibility(View.GONE);
					voiceMaskIsShow = false;
				}
				
				return true;
			}
		});
		
		
		voice_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				voice_btn.setText(getResources().getString(R.string.unpresstalk));
				voiceOperate("talk");
				return false;
			}
		});
		voice_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					voice_btn.setText(getResources().getString(R.string.presstalk));
					voiceOperate("stop");
				}
				return false;
			}
		});
		
		player_voice_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(playerVoiceMaskIsShow){
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					if(playerVoiceHttpHandler!=null){
						playerVoiceHttpHandler.cancel();
					}
					if(mp!=null && mp.isPlaying()){
						mp.stop();
						mp.release();
					}
				}
				return true;
			}
		});
	}
	
	public void voiceOperate(String command){
		if ("talk".equals(command)) {
			startRecording();
			showVoiceDialog();
		} else if ("stop".equals(command)) {
			stopRecording();
		}
	}
	/**
	 * 手机公文录音
	 */
	@JavascriptInterface
	public void mobile_Voice(String data_id, String form_id,
			String item_id, String module, String data_value) {
		System.out.println(data_id);
		this.voice_dataId = data_id;
		this.voice_formId = form_id;
		this.voice_itemId = item_id;
		this.voice_module = module;
		this.voice_dataValue = data_value;
		//申请权限
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 调用系统麦克风权限申请
				int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
				if (permissionState != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(documentview2.this, new String[] { Manifest.permission.RECORD_AUDIO }, 1927);
				} else {
					record_voice_layout_rl.setVisibility(View.VISIBLE);
					voiceMaskIsShow = true;
				}
			}
		});
	}
	
}
