/*
 * Hosts a server workflow page in a WebView and lets the page's JavaScript drive a native header,
 * date pickers, image viewers, signature capture and attachment downloads. onCreate reads the
 * session, server address, web version and attachment root from the "login" preferences. InitView
 * then wires the header, and InitWebView loads the detail_url extra after syncing the session
 * cookie. The page calls the @JavascriptInterface methods through the "Android" object, and the
 * ones that change views post that work to mHandler. Header taps and picker results go back into
 * the page as javascript: URLs, and download or signature results return through onActivityResult.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry state between WebView callbacks, bridge calls and launched activities.
 * attachment_url and filename come from the latest download event. form_id, data_id and item_id
 * hold the field the page asked to fill until a picker or signature result comes back.
 */
@SuppressLint("ShowToast") public class work_flowview extends BaseActivity{
	
	private WebView webview;
	private LinearLayout layout;
	private RelativeLayout layout2;
	private String attachment_url;
	private String filename;
	private String filemimetype;
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	private String webVersion;
	private HttpRequest httprequest;
	private Handler mHandler = new Handler();
	private String leftbtnname;
	private String leftbtnfunc;
	private String rightbtnname;
	private String rightbtnfunc;
	private String title;
	private Button btnLeft; 
	private Button btnRight;
	private TextView textTitle;
	/**
	 * Set by buildHead on the bridge thread and read later by the runnable it posts, which decides
	 * whether the right button shows.
	 */
	private boolean isbtnrightvisible = false;
	/**
	 * Stops attachment dialogs from stacking: attachshow sets it, a choice or a cancel clears it,
	 * and onDownloadStart checks it.
	 */
	private boolean isAttachShow = false;
	private ImageView loadinggif;
	private ImageView loadinghead;
	/**
	 * Taken from the loading image's background in onPageStarted, and stopped by onPageFinished
	 * and by buildHead's posted runnable.
	 */
	private AnimationDrawable anim;
	private String form_id;
	private String data_id;
	private String item_id;
	private int jsonrightsize;
	/**
	 * FILE_DOWNLOAD_CODE and WRITESIGNATURE_REQUEST_CODE are matched in onActivityResult.
	 * DIALOG_OFFICE_DOWNLOAD selects the dialog in onCreateDialog.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int WRITESIGNATURE_REQUEST_CODE = 2;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int REQUEST_DOWNLOAD_PATH = 6;
	/**
	 * Directory from the "AttachmentRoot" preference where attachshow looks for an already
	 * downloaded copy.
	 */
	private String allAttachmentBaseDir;
	/**
	 * Dialog labels whose positions 0 and 1 match the two cases in attachshow.
	 */
	private String[] itemstring;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowview);
		System.out.println("work_flowview----onCreate()");
		// Each of the four values read below becomes an empty string when the preference is
		// absent.
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		// InitView must run first because the WebView callbacks set up in InitWebView use the
		// loading views and header fields it looks up.
		InitView();
		InitWebView();
	}
	
	/**
	 * Both loading containers stay hidden until a page starts. The header buttons run the page
	 * functions that buildHead stores later.
	 */
	public void InitView(){
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView)findViewById(R.id.imageView2);
		loadinghead = (ImageView)findViewById(R.id.loadinghead);
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnRight = (Button)findViewById(R.id.btnRight);
		textTitle = (TextView)findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);

	}
	/**
	 * Reads the page address from the "detail_url" extra, turns on zoom gestures without on-screen
	 * controls, enables JavaScript, and installs the clients that handle navigation, downloads and
	 * script dialogs.
	 */
	@SuppressLint("SetJavaScriptEnabled") public void InitWebView(){
		Intent intent = getIntent();
        String detail_url = intent.getStringExtra("detail_url");
		System.out.println("work_flowview---detail_url===" + detail_url);
		webview = (WebView)findViewById(R.id.webView1);
		//网页支持缩放的设置
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		//伸缩按钮的隐藏，缩放手势可用
		webview.getSettings().setDisplayZoomControls(false);
		//网页javascript的设置
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach every @JavascriptInterface method here as window.Android, e.g.
		// Android.buildHead(json) or Android.backToList().
		webview.addJavascriptInterface(this, "Android");
		//同步cookie
		httprequest = new HttpRequest();
		// The cookie is synced before loadUrl so that the first request already carries the
		// session.
		httprequest.synCookies(this, detail_url,Psession);
		//加载网页
		webview.loadUrl(detail_url);
		//加载网页的事件，android点击一个超级连接，如果不取代超级连接的系统事件，会自动打开一个浏览器
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());
	}
	/**
	 * Expects JSON such as
	 * {"title":"T","left":{"n":"Back","a":"back"},"opts":[{"n":"Submit","a":"submit"}]}, where "n"
	 * is a label and "a" is the page function the button runs. Only the first "opts" entry is
	 * used, and a missing "opts" hides the right button. If parsing throws, the fields keep their
	 * earlier values and the header update is still posted.
	 */
	@JavascriptInterface
	public void buildHead(String json){
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject leftbun = obj.getJSONObject("left");
			JSONArray rightbunarr = obj.optJSONArray("opts");
			System.out.println("work_flowview--------rightbunarr====" + rightbunarr);
			if(rightbunarr != null){
				isbtnrightvisible = true;
				jsonrightsize = rightbunarr.length();
				JSONObject jsonrightobj = rightbunarr.getJSONObject(0);
				rightbtnname = jsonrightobj.getString("n");
				rightbtnfunc = jsonrightobj.getString("a");
			}else{
				isbtnrightvisible = false;
			}
			leftbtnname = leftbun.getString("n");
			leftbtnfunc = leftbun.getString("a");
			title = obj.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Bridge calls arrive on a WebView background thread, so the view changes are posted to
		// the UI thread.
		mHandler.post(new Runnable() {
	           public void run() {
	        	  anim.stop();
	    		  loadinghead.setVisibility(View.GONE);
	    		  btnLeft.setVisibility(View.VISIBLE);
	    		  textTitle.setVisibility(View.VISIBLE);
	    		  textTitle.setText(title);
	    		  if(isbtnrightvisible){
	    		  	btnRight.setVisibility(View.VISIBLE);
	    			btnRight.setText(rightbtnname);
	    		  }else{
	    		  	btnRight.setVisibility(View.GONE);
	    		  }	
	           }
	    });
	}
	
	public void OnBackToMain(View v){
		finish();
	}
	@JavascriptInterface
	public void backToList(){
		finish();
	}
	/**
	 * Shows strtips in a custom toast layout, pinned to the top at full width.
	 */
	@JavascriptInterface
	public void showTips(final String strtips){
		mHandler.post(new Runnable() {  
	           public void run() {
	        	DisplayMetrics dm = new DisplayMetrics();  
	        	float scale=getResources().getDisplayMetrics().density;
	        	LayoutInflater layout = getLayoutInflater();
	        	View v = layout.inflate(R.layout.toast, null);
	        	Toast toast = new Toast(getApplicationContext());
	        	toast.setView(v);
	        	TextView textView=(TextView)v.findViewById(R.id.toastinfo);
	        	textView.setText(strtips);
	        	textView.setTextColor(Color.WHITE);
	        	// Converts a 50 dp offset to pixels with the screen density, so a density of 2.0
	        	// gives 100 px below the top.
	        	toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0,(int) (50*scale));
	        	toast.show();
	           }  
	    });
	}
	/**
	 * Passes the URL, the target name and the session as "cookie" to downloadprogress. Its result
	 * returns under FILE_DOWNLOAD_CODE, and onActivityResult then opens the file.
	 */
	public void downloadfile(String url,String filename){
  		Intent i = new Intent(work_flowview.this,downloadprogress.class);
		i.putExtra("url", url);
		i.putExtra("filename", filename);
		i.putExtra("cookie", Psession);
		startActivityForResult(i, FILE_DOWNLOAD_CODE);
	}
	/**
	 * Uses the filename field set by the latest download event, sends no cookie, and expects no
	 * result, so nothing opens the file afterwards.
	 */
	public void downloadfile2(String url){
		Intent i = new Intent(work_flowview.this,downloadprogress.class);
		i.putExtra("url", url);
		i.putExtra("filename", filename);
		startActivity(i);
	}
	@SuppressLint("ShowToast") @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		// Download result: an empty "filepath" extra is treated as failure. Any other path is
		// shown in a toast and handed to OpenFileUseOtherAPP.
		if(requestCode == FILE_DOWNLOAD_CODE){
			String filepath= result.getStringExtra("filepath");
			if(filepath.equals("")){
				Toast.makeText(work_flowview.this, R.string.download_failed, Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(work_flowview.this, getText(R.string.download_success) + filepath, Toast.LENGTH_LONG).show();
				OpenFileUseOtherAPP.openFile(work_flowview.this, filepath);
			}
		}else if(requestCode == WRITESIGNATURE_REQUEST_CODE){
			// Only the signature screen's success code triggers a reload. Any other result leaves
			// the page as it is.
			if(resultCode == write_signature.WRITESIGNATURE_RESULT_CODE){
				// Uses the ids saved by WriteSignature, so "12", "34" and "5" give
				// javascript:Forms.loadImage('12','34','5'), followed by a page reload.
				String strReloadForms = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
				webview.loadUrl(strReloadForms);
				webview.reload();
			}
		}
	}
	
	/**
	 * Keeps only the text after the last '/' or '\', whichever comes later. For example,
	 * "a/b\c.doc" gives "c.doc", "x.pdf" is unchanged, and "dir/" gives "". This way a
	 * server-supplied name resolves directly inside allAttachmentBaseDir.
	 */
	private static String stripPathComponents(String name){
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return index >= 0 ? name.substring(index + 1) : name;
	}
	
	/**
	 * filelength is the content length from the download event. A local file counts as fully
	 * downloaded only when it exists and its length equals that value.
	 */
	public void attachshow(long filelength){
		File file = new File(allAttachmentBaseDir,filename);
		isAttachShow = true;
		boolean oflicephoneisopen = isAppAvailible.isAvilible(this, "com.olivephone.edit");
		itemstring = getResources().getStringArray(R.array.itemstring);
		String title = getString(R.string.attachweb_tosee);
		AlertDialog.Builder attachalertdialogbuilder = new AlertDialog.Builder(this);
		attachalertdialogbuilder.setIcon(android.R.drawable.ic_dialog_info).setTitle(title)
								.setItems(itemstring,new AlertDialog.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										// which is the tapped position in itemstring.
										switch(which){
											// Opens a complete local copy with a handler chosen by
											// its extension. Otherwise it downloads with a result,
											// so the file opens once the download finishes.
											case 0:
												filename = filename.replace(':', '-');
												long attachActualSize = file.length();
												if(file.exists() && attachActualSize == filelength){
													String extendname = MyFileUtils.getFileExtensionName(filename);
													OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, extendname, file.getAbsolutePath());
												}else {
													downloadfile(attachment_url, filename);
												}
												break;
											// Only downloads. If a complete copy already exists,
											// one of two toasts is shown instead, chosen by
											// comparing webVersion as a string; compareTo orders
											// strings character by character.
											case 1:
												if(file.exists() && file.length() == filelength){
													if(webVersion.compareTo("2.0.20170731") >= 0){
														ToastUtils.show(context, getString(R.string.toast_file_download_success));
													}else{
														ToastUtils.show(context, getString(R.string.file_exit_toast_text));
													}
												}else{
													downloadfile2(attachment_url);
												}
												break;
										}
										// Cleared after either choice so that the next download
										// event can show the dialog again.
										isAttachShow = false;
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
										// Dismissing with back clears the guard as well, so later
										// downloads are not blocked.
										isAttachShow = false;
									}
								})
								.setIcon(android.R.drawable.ic_dialog_info).create().show();
	}
	
	/**
	 * 创建安装office的窗口
	 */
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		// Only DIALOG_OFFICE_DOWNLOAD builds a dialog. Any other id returns null.
		switch(id){
			case DIALOG_OFFICE_DOWNLOAD:
				// 如果都没有安装，就需要窗口提示下载
				String messageping = getString(R.string.install);
				String titleping = getString(R.string.td_oa);
				String btnDownPing = getString(R.string.downloadnow);
				String cancelping = getString(R.string.notdownload);
				final String url_olivephone = getString(R.string.url_olivephone);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(messageping);
				builder.setTitle(titleping);
				builder.setPositiveButton(btnDownPing, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The positive button opens the download URL from resources with
						// ACTION_VIEW.
						Uri uri = Uri.parse(url_olivephone);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(cancelping, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
		}
		return dialog;
	}
	/**
	 * Every download the page starts ends up here. The name comes from
	 * HttpRequest.nameAfterFilename using the URL, Content-Disposition and MIME type, and is then
	 * reduced to a bare file name. While a dialog is open, later events still overwrite
	 * attachment_url and filename but open no second dialog.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener{
        @Override
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
        	attachment_url = url;
        	System.out.println("work_flowview---attachment_url====" + attachment_url);
        	filename = stripPathComponents(HttpRequest.nameAfterFilename(url, contentDisposition, mimetype));
        	filemimetype = mimetype;
        	System.out.println("work_flowview-----filename=====" + filename);
        	if(isAttachShow == false){
        		attachshow(contentLength);
        	}
        }
    }
	/**
	 * 重写WebViewCLient，让点击页面的超级链接继续打开新的页面
	 */
    public class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When openElsewhere returns true, the link is already handled outside this WebView.
			// Otherwise the cookie is synced and the link loads here. Returning true keeps the
			// system browser from opening it.
			if(HttpRequest.openElsewhere(work_flowview.this, url, getIntent().getStringExtra("detail_url"))){
				return true;
			}
			//同步cookie
			httprequest.synCookies(work_flowview.this, url,Psession);
			view.loadUrl(url);
			return true;
		}
		/**
		 * Any certificate error cancels the request, so that page does not load.
		 */
		@Override
		@SuppressLint("NewApi") 
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 当 webview 访问网络证书有问题时，取消请求
			handler.cancel();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
    		layout2.setVisibility(View.VISIBLE);
			Drawable drawable = loadinggif.getBackground();  
			// The loading image's background must be an AnimationDrawable for this cast. Calling
			// stop before start lets start take effect even if the animation was still running.
			anim = (AnimationDrawable) drawable; 
			anim.stop();
			anim.start();
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webview.requestFocus();
			anim.stop();
			layout.setVisibility(View.GONE); 
			webview.setVisibility(View.VISIBLE);
		}
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			//同步cookie
			httprequest.synCookies(work_flowview.this, url,Psession);
		}
	}
	/**
     * 重写onJsXXX方法，拦截处理JS相应事件
     */
	public class MyWebChromeClient extends WebChromeClient {
    		
        /**
         * The message is shown as a toast, and returning the default result also lets the WebView
         * show its own alert.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message,JsResult result) {
        	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            return super.onJsAlert(view, url, message, result);
        }
          
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
        @Override
        public boolean onJsPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            getWindow().setFeatureInt(Window.FEATURE_PROGRESS,newProgress*100);
            super.onProgressChanged(view, newProgress);
        }  
    }
	
	//浏览大图
	@JavascriptInterface
	public void ShowPic(String imagepath,String filename){
		Intent intent = new Intent(work_flowview.this,imageview.class);
		intent.putExtra("picurl", imagepath);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}
	//从web界面传过来一个data_id 用来设置日期时间
	@JavascriptInterface
	public void mobileSelectDate(String data_id,final String type){
		this.data_id = data_id;
		mHandler.post(new Runnable() {
	           public void run() {
		if(type.equals("date")){
			showEditCalendarDialog();
		}else{
			showEditCalendarTimeDialog();
		}
	           }
	    });
	}
	@JavascriptInterface
	public void ShowSignature(String picpath){
		// Prefixes picpath with the address that getDetailAddress derives from OaUrl before
		// opening imageview.
		String OaUrlold = httprequest.getDetailAddress(OaUrl);
		Intent intent = new Intent(work_flowview.this,imageview.class);
		intent.putExtra("picurl", OaUrlold + picpath);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_scale_rotate0, R.anim.my_alpha_action);
	}
	//从web界面传过来一个data_id 用来电子签名
	@JavascriptInterface
	public void WriteSignature(String form_id, String data_id, String item_id,
			String bind_data) {
		// The ids are kept so that onActivityResult can reload this field's image after signing.
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		String model = android.os.Build.MODEL;
		System.out.println(" --------------"+model+"---"+model.indexOf("EBEN"));
		Intent intent = null;
		// A device model containing "EBEN" gets DocumentScrawlDialog, and all other models get
		// write_signature. Both report back under WRITESIGNATURE_REQUEST_CODE.
		if(model.indexOf("EBEN") != -1){
			intent = new Intent(work_flowview.this, DocumentScrawlDialog.class);
		}else{
			intent = new Intent(work_flowview.this, write_signature.class);
		}
		intent.putExtra("form_id",form_id);
		intent.putExtra("data_id", data_id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("bind_data",bind_data);
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1, R.anim.my_alpha_action);
	}
	
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Runs the page function stored by buildHead; "back" gives
			// javascript:M.page.run('back'). Before buildHead runs, the field is null and the
			// string contains 'null'.
			String strback = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(strback);
		}
	};
	
	private View.OnClickListener rightbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strrightClick = "javascript:M.page.run('" + rightbtnfunc + "')";
			webview.loadUrl(strrightClick);
		}
	};
	/**显示日期*/
	private void showEditCalendarDialog() {
		Calendar calendar = Calendar.getInstance();
		int cur_year = calendar.get(Calendar.YEAR);
        int cur_month = calendar.get(Calendar.MONTH);
        int cur_day = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener()  {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				String month = "";// 月份显示
				String day = "";// 日
				// DatePicker months start at 0, so monthOfYear 2 becomes "03", and day 5 is padded
				// to "05".
				int set_month = (monthOfYear+1);
				if (set_month < 10) {
					month = "0" + String.valueOf(set_month);
				} else {
					month = String.valueOf(set_month);
				}

				if (dayOfMonth < 10) {
					day = "0" + String.valueOf(dayOfMonth);
				} else {
					day = String.valueOf(dayOfMonth);
				}	
				String strday = year+"-"+month+"-"+day;
				final String jsfunc = "javascript:M.page.setDate('"+ data_id +"','"+ strday +"')";
				// The call goes through webview.post so that loadUrl runs on the WebView's own
				// message queue.
				webview.post(new Runnable() {
					@Override
					public void run() {
						webview.loadUrl(jsfunc);
					}
				});
			}
		};

		DatePickerDialog dialog = new DatePickerDialog(this,d, cur_year,  cur_month, cur_day);

		dialog.show();

	}
	
	/**
	 * 选择时间和日期
	 */
	private void showEditCalendarTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		builder.setView(view);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int Year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int dayInMonth = cal.get(Calendar.DAY_OF_MONTH);
		datePicker.init(Year, month, dayInMonth, null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		builder.setTitle("选择具体时间:");
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus commits any value still being typed into the picker
						// fields before they are read.
						datePicker.clearFocus();
						timePicker.clearFocus();
						StringBuffer sb = new StringBuffer();
						// The month index is 0-based, so month 0 with hour 9 and minute 5 gives
						// "-01-" and "09:05".
						sb.append(String.format("%d-%02d-%02d",
											datePicker.getYear(), 
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
						sb.append(" ");
						sb.append(String.format("%02d:%02d", 
											timePicker.getCurrentHour(),
											timePicker.getCurrentMinute()));
						System.out.println("datetime==------------=============="+sb);
						// The same M.page.setDate call as the date-only picker, so the page
						// receives either format for the field named by data_id.
						final String jsfunc = "javascript:M.page.setDate('"+ data_id +"','"+ sb +"')";
						webview.post(new Runnable() {
							@Override
							public void run() {
								webview.loadUrl(jsfunc);
							}
						});
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}
