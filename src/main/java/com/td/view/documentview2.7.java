package com.td.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.caltemex.showpdf.DJContentView;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.td.lib.BaseActivity;
import com.td.lib.ChooseTypeFileManager;
import com.td.lib.DocOperate;
import com.td.lib.UploadFile;
import com.td.utils.NTKOOfficeUtils;
import com.td.utils.PhoneInfoUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;
import java.io.File;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import org.json.JSONException;
import org.json.JSONObject;

import dallaVex.Base64;

/**
 * Document screen. It lazily loads the flow, comment and attachment lists. It opens the body
 * either in the embedded AIP viewer (DJContentView) or through the NTKO office SDK, depending on
 * isMoreThan1102, isHasAip and the server version.
 */
public class documentview2 extends BaseActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,AbsListView.OnScrollListener{
	private static int s = 5;
	private SharedPreferences Shared;
	private DJContentView contentView;
	private RelativeLayout aipLayout;
	private LinearLayout downloadLayout;
	private LinearLayout contentLayout;
	private final String TAG;
	private final String SEAL_FIEL_PATH;
	private Button b_shouxie, b_tanchu, b_xiangpi, b_gaizhang, b_shangye,
			b_xiaye, b_baocun, b_chexiao, b_shezhi;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	String filePath;
	private String Psession;
	private String upload_url,loginName;
	private String mobile_online_edit;
	private RequestCall requestCheckNtkoLicenseCall;
	private Resources resource;
	private ProgressDialog mpDialog;
	private RelativeLayout sendCommentLayout;
	private TextView loadingText;
	private EditText commentEditText;
	private ProgressDialog progressDialog;
	private boolean isCanEdit;
	private boolean isCanSeal;
	private boolean isAipCanWrite;
	private boolean isShouxie;
	private String attachment_url,document_id;
	private String fileUrl;
	private String fileName;
	private String fileExtension;
	private String ftype;
	private String authorization_code;
	private String phpsessidName;
	private String webVersion;
	private String username;
	private String filename;
	private String uploadUrl;
	private LinearLayout nodataLayout;
	private boolean isHasAip= false;
	private boolean isMoreThan1102;
	long docFileSize;
	private String OaUrl;
	private TextView titleText;
	private LinearLayout loadingLayout;
	private Context context;
	private Button readDocumentBtn;
	private Button downloadDocumentBtn;
	private DocumentsCompatAgent officeSdk;
	private LinkedList<Map<String, Object>> attachmentListItems;
	private LinkedList<Map<String, Object>> commentListItems;
	private LinkedList<Map<String, Object>> flowListItems;
	List<int[]> popAreas;

	public void onReadDocumentBtnClick(View view){
		final String finalFileUrl = OaUrl + fileUrl;
		if (isMoreThan1102 ){
			if(isHasAip){
				openZhengWenAip();
			}else{
//				文档是否是pdf格式
				boolean isPdf = "pdf".equals(fileExtension);
				String finalUploadUrl = "";
				if(!TextUtils.isEmpty(uploadUrl)){
					finalUploadUrl = OaUrl + uploadUrl;
				}
				downloadfile(finalFileUrl,filename);
			}
		}else{
			// Colons become '-' (for example "a:b.doc" becomes "a-b.doc"). openZhengWenAip and
			// choiceOpenWpsDocWay apply the same replacement, so every path builds the same local
			// name.
			if (!TextUtils.isEmpty(fileName) && fileName.contains(":")){
				filename = fileName.replace(':', '-');
			}else{
				filename = fileName;
			}
			downloadfile(finalFileUrl,filename);
		}
	}

	public void onDownloadDocumentBtnClick(View view){
		final  String ReadDownloadFiles;
		ReadDownloadFiles = Shared.getString("AttachmentRoot", "");
		File file = new File(ReadDownloadFiles,filename);
		if (file.exists()){
			// An existing file counts as already downloaded only when its length equals
			// docFileSize. A partial or stale copy is downloaded again.
			if (file.length() == docFileSize){
				// webVersion is compared as a string, which orders correctly only while versions
				// keep the fixed "2.0.YYYYMMDD" shape. For example, "2.0.20180101" >=
				// "2.0.20170731". webVersion must be non-null here.
				if(webVersion.compareTo("2.0.20170731")>=0){
					ToastUtils.show(context,getString(R.string.toast_file_download_success));
				}else {
					ToastUtils.show(context,getString(R.string.file_exit_toast_text));
				}
			}else{
				downloadfile2(attachment_url);
			}
		}else{
			downloadfile2(attachment_url);
		}
	}

	public void onNtkoOpenDocument(View view){
		String finalFileUrl = OaUrl + fileUrl;
		boolean isPdf = "pdf".equals(fileExtension);
		String finalUploadUrl = "";
		if(!TextUtils.isEmpty(uploadUrl)){
			finalUploadUrl = OaUrl + uploadUrl;
		}
//		打开文档
		//判断appServer版本
		if (webVersion.compareTo("2.0.20180710")>=0){
			requestCheckNtkoLicense(isPdf,fileName,finalFileUrl,finalUploadUrl,isCanEdit);
		}else{
			useNtkoOpenFile(isPdf,fileName,finalFileUrl,finalUploadUrl,isCanEdit);
		}
	}


	public void onWriteDocumentBtnClick(View view){
		document_id = q_id;
		String zhengwen = fileUrl;
		Intent intent = new Intent(documentview2.this,download_for_signature.class);
		intent.putExtra("url", OaUrl + zhengwen);
		startActivityForResult(intent, 22);
	}

	private class upload extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			return UploadFile.document_signature(upload_url, Psession,
					filePath);
		}

		@Override
		protected void onPostExecute(String jsonString) {
			// The dialog is cancelled before parsing, so it closes even when the JSON is
			// malformed. Parse errors are only logged.
			mpDialog.cancel();
			try {
				JSONObject result = new JSONObject(jsonString);
				// The server marks success with code "ok". Any other code is shown as a failure.
				if (result.getString("code").equals(
						"ok")) {
					File file = new File (filePath);
					Toast.makeText(documentview2.this, R.string.opeSuccess, Toast.LENGTH_SHORT).show();
				} else {
					String tips = result.getString("tips");
					Toast.makeText(documentview2.this, R.string.opeFailed, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.onPostExecute(jsonString);
		}

	}

	/**
	 * Reuses the cached copy under the "ReadDownloadFiles" folder only if its size matches
	 * docFileSize. Otherwise it downloads through download_for_signature with request code 2. This
	 * folder key differs from the "AttachmentRoot" key used by the download button. filename must
	 * be non-null.
	 */
	private void openZhengWenAip() {
		filename = filename.replace(':','-');
		final  String ReadDownloadFiles;
        ReadDownloadFiles = Shared.getString("ReadDownloadFiles", "");
		File file = new File(ReadDownloadFiles,filename);
		long length = file.length();
		if (file.exists() && (length == docFileSize)) {
			initOpenFile(file.getAbsolutePath(),"");
		} else {
			Intent intent = new Intent(documentview2.this,
					download_for_signature.class);
			intent.putExtra("url", attachment_url);
			intent.putExtra("fileName", filename);
			startActivityForResult(intent, 2);
		}
	}



	private void choiceOpenWpsDocWay(final boolean isCanDownloadFile,
									 final boolean isPdf, final String myFileName, long myFileSize,
									 final String myFileUrl,
									 final String myUploadUrl,
									 final boolean mIsCanEdit) {
		if (!TextUtils.isEmpty(myFileName) && myFileName.contains(":")){
			filename = myFileName.replace(':', '-');
		}else{
			filename = myFileName;
		}
		String[] items = null;
		// The third item, online editing, is offered only when mobile_online_edit is not "0". Item
		// indexes 0 to 2 in the switch below depend on this order.
		if ("0".equals(mobile_online_edit)){
			items = new String[]{getString(R.string.normal_open_file_text),getString(R.string.download_text)};
		}else{
			items = new String[]{getString(R.string.normal_open_file_text),getString(R.string.download_text),getString(R.string.online_open_file_text)};
		}
		new AlertDialog.Builder(context).setCancelable(true)
				.setTitle("请选择打开文档的方式：")
				.setItems(items, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(which){
						case 0:
							downloadfile(myFileUrl,filename);
							break;
						case 1:
							if(isCanDownloadFile){
								// attachment_url is overwritten so that later downloads of this
								// screen use the chosen file's URL.
								attachment_url = myFileUrl;
								downloadfile2(myFileUrl);
							}else{
								ToastUtils.show(context, getString(R.string.not_download_permission));
							}
							break;
						case 2:
							if (webVersion.compareTo("2.0.20180710")>=0){
								requestCheckNtkoLicense(isPdf,myFileName,myFileUrl,
										myUploadUrl,mIsCanEdit);
							}else{
								useNtkoOpenFile(isPdf,myFileName,myFileUrl,
										myUploadUrl,mIsCanEdit);
							}
							break;
						default:
							break;
						}
					}

				}).create().show();
	}


	private void useNtkoOpenFile(boolean isPdf,String fileName,String fileUrl,
								 String uploadUrl,boolean canEdit){
		if(isPdf){
			NTKOOfficeUtils.openPDFFromURL2(officeSdk,this, username, fileName, fileUrl, uploadUrl,canEdit);
		} else {
    		NTKOOfficeUtils.openSeverDocument(officeSdk,this, username, fileName, fileUrl, uploadUrl,canEdit);

		}
	}

	/**
	 * NTKO授权验证
			 * @param isPdf
			 * @param myFileName
			 * @param myFileUrl
     * @param myUploadUrl
	 * @param mIsCanEdit
     */
	public void checkNtkoBindStatus(final boolean isPdf, final String myFileName,
									final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit){
		// Only onLicenseRetrieved opens the document. A missing or invalid license is only logged,
		// and the user sees nothing.
		DocumentsLibrary.getInstance().retrieveLicense(context,authorization_code,new DocumentsLibrary.LicenseCallback() {
			@Override
			public void onLicenseNotFound() {
				Log.i(TAG, "onLicenseNotFound");
			}

			@Override
			public void onLicenseNotValid(String reason) {
				Log.i(TAG, "onLicenseNotValid");
			}

			@Override
			public void onLicenseRetrieved(String name, String version, int allowedUsers, int allowedDevices, Date expirationDate) {
				Log.i(TAG, name + ";" + version + ";" + allowedUsers + ";" + allowedDevices + ";" + expirationDate.toString());
				useNtkoOpenFile(isPdf,myFileName,myFileUrl,
						myUploadUrl,mIsCanEdit);
			}
		});
	}


	/**
	 * 检测NTKO授权
     */
	private void requestCheckNtkoLicense(final boolean isPdf,final String myFileName,final String myFileUrl,
										 final String myUploadUrl,final boolean mIsCanEdit){
		// The session travels as a Cookie header named phpsessidName. user_id and the device IMEI
		// let the server match the license binding.
		requestCheckNtkoLicenseCall = OkHttpUtils.post()
				.url(OaUrl + getString(R.string.check_ntko_liscense_url))
				.addHeader("Cookie",phpsessidName + "=" + Psession)
				.addParams("user_id",loginName)
				.addParams("imei",PhoneInfoUtils.getIMEI(getApplicationContext()))
				.build();
		requestCheckNtkoLicenseCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context,getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					// "200" continues to the local license check, and "-1" and "-2" show their own
					// messages. Any other code does nothing beyond dismissing the dialog.
					if ("200".equals(code)){
						checkNtkoBindStatus(isPdf,myFileName,myFileUrl,
								myUploadUrl,mIsCanEdit);
					}else if ("-1".equals(code)){
						ToastUtils.show(context,getString(R.string.ntko_check_error_one));
					}else if ("-2".equals(code)){
						ToastUtils.show(context,getString(R.string.ntko_check_error_two));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
		});
	}

	final Handler handler;

	private String q_id;

	// 流程列表：首次进入时加载，之后只切换无数据提示
	private void supportFlowLayout(){
		// null means the list was never requested, and an empty list means it loaded with no data.
		// Only the first call starts the task. Later calls just toggle the no-data hint.
		if(flowListItems == null){
			flowListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetFlowListTask().execute();
		}else if(flowListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	// 评论列表：只有待办时才显示发送评论栏
	private void supportCommentLayout(){
		if(commentListItems == null){
			commentListItems = new LinkedList<Map<String, Object>>();
			sendCommentLayout = (RelativeLayout)findViewById(R.id.sendCommentLayout);
			if(!"todo".equals(ftype)){
				sendCommentLayout.setVisibility(View.GONE);
			}else{
				commentEditText = (EditText)findViewById(R.id.editContent);
			}
			showLoading();
			new GetCommentListTask().execute();
		}else if(commentListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	public void OnSend(View view){
		String content = commentEditText.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		}else{
			// The input is cleared before the task runs, so the text is not kept if sending fails.
			commentEditText.setText("");
			new SendSuggestionTask(content).execute();
		}
	}

	private void supportAttachmentList(){
		if(attachmentListItems == null){
			attachmentListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetAttachmentListTask().execute();
		}else if(attachmentListItems.size() == 0){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Must run before showLoading or stopLoading, which use these views and the animation.
	 */
	private void initLoading() {
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		loadingText=(TextView)loadingLayout.findViewById(R.id.loadingText);
		nodataLayout=(LinearLayout)findViewById(R.id.nodataLayout);
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
	}
	private void showLoading(){
		showLoading(null);
	}

	private void showLoading(String content){
		if(content==null){
			loadingText.setText(R.string.loading);
		}else{
			loadingText.setText(content);
		}
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}
	/**
	 * Returns its argument so callers can stop the spinner and return the error flag in one
	 * statement. A null error would fail on unboxing.
	 */
	private Boolean stopLoading(Boolean error){
		loadingLayout.setVisibility(View.GONE);
		if(error){
			nodataLayout.setVisibility(View.VISIBLE);
		}else{
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return error;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		contentView.setKeepScreenOn(true);// 设置屏幕在显示时常亮
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////
	// 跳转AIP正文
    void initOpenFile(String path,String uploadUrl) {
		aipLayout.setVisibility(View.VISIBLE);
		readDocumentBtn.setVisibility(View.GONE);
		downloadDocumentBtn.setVisibility(View.GONE);
		titleText.setVisibility(View.GONE);
		filePath = path;
		upload_url = uploadUrl;
		System.out.println("openfile:" + filePath);
		resource = getResources();
		// Each call appends another entry, so the list grows with every document opened.
		popAreas.add(new int[] { 16700, 29600, 26400, 51300, 0 });
		contentLayout = (LinearLayout)findViewById(R.id.contentLayout1);
		downloadLayout.setVisibility(View.GONE);
		if (contentView != null) {
			//打开文档之前先清除浮动图片
			contentView.saveFile("");
			contentView.disposeResource();
		}
		contentView = new DJContentView(this);
		// The viewer is opened asynchronously. From 500 ms on, the timer posts what=1 to handler
		// every 500 ms. Timer(true) runs as a daemon thread.
		new openAipTask().execute();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		Timer timer = new Timer(true);
		timer.schedule(task, 500, 500);
		b_shouxie = (Button) findViewById(R.id.shouxie);
		b_tanchu = (Button) findViewById(R.id.tanchu);
		b_xiangpi = (Button) findViewById(R.id.xiangpi);
		b_gaizhang = (Button) findViewById(R.id.gaizhang);
		b_shangye = (Button) findViewById(R.id.shangye);
		b_xiaye = (Button) findViewById(R.id.xiaye);
		b_baocun = (Button) findViewById(R.id.baocun);
		b_chexiao = (Button) findViewById(R.id.chexiao);
		b_shezhi = (Button) findViewById(R.id.shezhi);
		// Editing tools start hidden for read-only uploads ("notEditAip") and finished or read
		// documents. upload_url must be non-null here.
		if(this.upload_url.equals("notEditAip")||ftype.equals("over")||"alreadyread".equals(ftype)){
			b_shouxie.setVisibility(View.GONE);
			b_tanchu.setVisibility(View.GONE);
			b_xiangpi.setVisibility(View.GONE);
			b_gaizhang.setVisibility(View.GONE);
			b_baocun.setVisibility(View.GONE);
			b_chexiao.setVisibility(View.GONE);
			b_shezhi.setVisibility(View.GONE);
		}
		//添加aip相关操作
		if(isMoreThan1102){
			if (!"over".equals(ftype) && !"alreadyread".equals(ftype)){
				//判断用户是否有盖章权限
				if (isCanSeal){
					b_gaizhang.setVisibility(View.VISIBLE);
				}else{
					b_gaizhang.setVisibility(View.GONE);
				}
				if (isAipCanWrite){
					b_shouxie.setVisibility(View.VISIBLE);
					b_xiangpi.setVisibility(View.VISIBLE);
					b_chexiao.setVisibility(View.VISIBLE);
					b_baocun.setVisibility(View.VISIBLE);
					b_shezhi.setVisibility(View.VISIBLE);
					b_shangye.setVisibility(View.VISIBLE);
					b_xiaye.setVisibility(View.VISIBLE);
				}else{
					b_shouxie.setVisibility(View.GONE);
					b_xiangpi.setVisibility(View.GONE);
					b_chexiao.setVisibility(View.GONE);
					b_baocun.setVisibility(View.GONE);
					b_shezhi.setVisibility(View.GONE);
					b_shangye.setVisibility(View.VISIBLE);
					b_xiaye.setVisibility(View.VISIBLE);
				}
			}
		}
		// 手写：在书写与不操作之间切换
		b_shouxie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The eraser and seal handlers set isShouxie to true, so the next handwriting
				// click takes the first branch.
				if (isShouxie) {
					contentView.setCurrAction(4);
				} else {
					contentView.setCurrAction(0);
				}
				isShouxie = !isShouxie;
			}
		});
		// 弹出手写窗口
		b_tanchu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Drawing is switched off before the popup opens, so it does not continue
				// underneath. The result returns with request code 102.
				contentView.setCurrAction(0);
				Intent intent = new Intent();
				intent.setClass(documentview2.this, PopWriteActivity.class);
				startActivityForResult(intent,102);
			}
		});
		// 橡皮擦
		b_xiangpi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShouxie = true; 
				contentView.setCurrAction(3);
			}
		});
		// 撤销
		b_chexiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.undoAll(true);
			}
		});
		// 设置
		b_shezhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialog();
			}
		});
		// 上页
		b_shangye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.changePage(-1);
			}
		});
		// 下页
		b_xiaye.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				contentView.changePage(1);
			}
		});
		// 盖章：选择印章文件
		b_gaizhang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isShouxie = true;
				Intent intent = new Intent();
				intent.putExtra("path", SEAL_FIEL_PATH);
				// Only ".sel" files from SEAL_FIEL_PATH are listed, with no directories. The
				// choice returns with request code 103.
				intent.putExtra("type", ".sel");
				intent.putExtra("hasDirectory", false);
				intent.setClass(documentview2.this, ChooseTypeFileManager.class);
				startActivityForResult(intent,103);
			}
		});
		// 保存
		b_baocun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The viewer's current content is written back to filePath. It is uploaded only
				// when saveDoc reports "true".
				byte[] b = Base64.decode(contentView.getTempFileBase64());
				String result = DocOperate.saveDoc(filePath, b);
				if ("true".equals(result)) {
					mpDialog.setMessage(getString(R.string.saveing));
					mpDialog.show();
					new upload().execute();
				} else {
					Toast.makeText(documentview2.this, R.string.opeFailed,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		String mypDialogmessage = getString(R.string.sending_please_wait);
		// Created at the end of every call. The save handler and the upload task use it, so it
		// exists before any button can be pressed.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(mypDialogmessage);
		mpDialog.setIndeterminate(false);
	}
}
