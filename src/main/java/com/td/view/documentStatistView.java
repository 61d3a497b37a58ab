/*
 * Shows a document-statistics page from the OA server in a WebView, wrapped in a native header, an
 * address bar and download handling. onCreate reads the session and base URL from the "login"
 * preferences and resolves detail_url. InitView then wires the widgets, and InitWebView loads
 * detail_url plus the current statistType and viewType path segments. The chart/table and grouping
 * buttons change those segments and reload through webviewShow, which syncs session cookies first.
 * Page scripts call back through the "Android" bridge, which setBridgeFor keeps attached only for
 * OA-host URLs; downloads record attachment_url and filename for the attachment dialog and
 * onActivityResult.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.MyFilePathChooser;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class documentStatistView extends BaseActivity{
	/**
	 * Session token read from preferences, empty if never saved; passed to synCookies so WebView
	 * requests to the OA host carry the login.
	 */
	private String Psession ;
	private String OaUrl ;
	private SharedPreferences Shared ;
	private HttpRequest httprequest ;
	private RelativeLayout layout2 ;
	private ImageView loadinggif ,loadinghead ;
	private LinearLayout layout ;
	public static String FirstFolder = "TongDa" ;
	// 存储路径
	private static final String ALBUM_PATH
	= Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator ;
	/**
	 * Request codes that onActivityResult tells apart, plus the dialog id handled by
	 * onCreateDialog; the two request codes must stay distinct.
	 */
	private final static int FILE_DOWNLOAD_CODE = 0 ;
	private final static int DIALOG_OFFICE_DOWNLOAD = 1 ;
	private final static int REQUEST_DOWNLOAD_PATH = 6 ;
	private Button btnLeft ;
	private Button btnRight ;
	private TextView textTitle ;
	/**
	 * Filled by buildHead from the page's header JSON; the func names are inserted into
	 * javascript: URLs by the button listeners.
	 */
	private String rightbtnname ;
	private String rightbtnfunc ;
	private String leftbtnfunc ;
	private String title ;
	/**
	 * Starts as an empty instance so buildHead can call stop() before any page has started;
	 * onPageStarted replaces it with the loading image's background.
	 */
	private AnimationDrawable anim ;
	/**
	 * Path segments appended to detail_url by webviewShow; the defaults give detail_url +
	 * "/type/org/viewType/table".
	 */
	private String statistType = "/type/org" ;
	private String viewType = "/viewType/table" ;
	private WebView webview ;
	/**
	 * Created with the activity on the main thread, so runnables posted from bridge calls run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler() ;
	/**
	 * Only ever set to true by buildHead, so once a header with options arrives the right button
	 * stays shown on later headers.
	 */
	private boolean isbtnrightvisible = false ;
	private AutoCompleteTextView textUrl;
	String[] urlSuggestions = new String[] {
			"http://www.sina.com",
			"http://www.baidu.com",
			"http://qq.com",
			"www.baidu.com",
			"www.163.com",
			"www.sina.com",
			"www.sohu.com",
			"www.ifeng.com",
			"www.qq.com"
		};
	private String detail_url ;
	// 附件下载时被赋值为文件下载路径
	private String attachment_url ;
	/**
	 * While false, onDownloadStart hands the URL to an external viewer; both attachment-dialog
	 * handlers set it back to false.
	 */
	private boolean isAttachShow = false ;
	private String filename ;
	private String filemimetype ;
	/**
	 * Loaded in attachshow; the dialog's switch treats index 0 as open-now and index 1 as
	 * choose-a-save-path.
	 */
	private String[] itemstring ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		this.setContentView(R.layout.document_statist_view) ;
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE) ;
		Psession = Shared.getString("Psession", "") ;
		OaUrl = Shared.getString("OaUrl", "") ;
		anim = new AnimationDrawable() ;
		// The intent must carry detail_url; a value not starting with "http" is taken as relative,
		// so OaUrl "H" and "/p" give "H/p".
		detail_url = getIntent().getStringExtra("detail_url") ;
		if(!detail_url.startsWith("http"))
		detail_url = OaUrl + detail_url ;
		// InitView must run first because InitWebView's myBuildHead and buttons use the views it
		// looks up.
		InitView() ;
		InitWebView() ;
	}

	public void InitView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout1) ;
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2) ;
		loadinggif = (ImageView) findViewById(R.id.imageView2) ;
		loadinghead = (ImageView) findViewById(R.id.loadinghead) ;
		// Loading overlays stay hidden until onPageStarted shows them.
		layout.setVisibility(View.GONE) ;
		layout2.setVisibility(View.GONE) ;
		btnLeft = (Button) findViewById(R.id.btnLeft) ;
		btnRight = (Button) findViewById(R.id.btnRight) ;
		textTitle = (TextView) findViewById(R.id.textTitle) ;
		// This listener is replaced by closeClick when InitWebView calls myBuildHead, so the left
		// button finishes the activity.
		btnLeft.setOnClickListener(leftbtnclick) ;
		btnRight.setOnClickListener(rightbtnclick) ;
		textTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the address bar; textUrl is assigned below, but taps only arrive after
				// onCreate has finished.
				if(textUrl.getVisibility() == View.VISIBLE)
					textUrl.setVisibility(View.GONE) ;
				else
					textUrl.setVisibility(View.VISIBLE) ;
			}
		}) ;
		// 实现浏览器的跳转
		textUrl = (AutoCompleteTextView)this.findViewById(R.id.textUrl);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, urlSuggestions);
		textUrl.setAdapter(adapter);
		textUrl.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String url = textUrl.getText().toString() ;
					String pattern = "(?:(?!^(http://|https://)).)*" ;
					if(Pattern.compile(pattern).matcher(url).matches())
						url = "http://" + url ;
					
					// The bridge is set for the destination before loading so the new page gets
					// the matching interface.
					setBridgeFor(url) ;
					webview.loadUrl(url);
					webview.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(documentStatistView.this.INPUT_METHOD_SERVICE);
					// Hides the soft keyboard once navigation starts.
					imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		textUrl.setOnItemClickListener(new OnItemClickListener()
		  {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// By the time this fires the adapter has copied the chosen suggestion into
				// textUrl, so the same normalisation as the Enter path applies.
				String url = textUrl.getText().toString() ;
				String pattern = "(?:(?!^(http://|https://)).)*" ;
				if(Pattern.compile(pattern).matcher(url).matches())
					url = "http://" + url ;
				
				setBridgeFor(url) ;
				webview.loadUrl(url);
				webview.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(documentStatistView.this.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(webview.getWindowToken(), 0);
			}
		 }) ;
	}
	
	private OnClickListener closeClick =	new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish() ;
		}	
	} ;
	
	// 左侧按钮点击事件
	private OnClickListener leftbtnclick =	new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The function name is placed between single quotes in a javascript: URL that calls
			// M.page.run on the current page; before buildHead has run the name is null and the
			// string "null" is sent.
			String url = "javascript:M.page.run('" + leftbtnfunc + "')" ;
			webview.loadUrl(url);
		}	
	} ;
	
	// 右侧按钮侦听事件
	private  OnClickListener rightbtnclick =  new OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = "javascript:M.page.run('" + rightbtnfunc + "')" ;
			webview.loadUrl(url);
		}	
	} ;

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void InitWebView() {
		// Sets the fixed local title and rebinds the left button to closeClick.
		myBuildHead("公文查询统计") ;
		httprequest = new HttpRequest() ;
		webview = (WebView) findViewById(R.id.webView1) ;
		WebSettings webSettings = webview.getSettings();
 		// 设计可以对网页进行缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true) ;
		// 自适应屏幕大小
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// 供网页脚本调用本页面的方法
		webview.addJavascriptInterface(this, "Android") ;
		// First load of the statistics page using the default segments.
		webviewShow() ;
		// 改写了WebViewClient,在shouldOverrideUrlLoading中加载url 
		webview.setWebViewClient(new MyWebViewClient()) ;
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// 收到网页标题时重设页头标题和地址栏
		final WebChromeClient mWebChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				System.out.println("WebChromeClient------TITLE=======" + title);
				// The page's own title is ignored; the header keeps the fixed title while the
				// address bar shows the current URL.
				textTitle.setText("公文查询统计") ;
				textUrl.setText(view.getUrl()) ; 
			}
		};
		webview.setWebChromeClient(mWebChromeClient) ;
	}

	// 根据json返回结果解析生成页头
	public void buildHead(String jsonheader) {
		// Expects {"left":{"a":..},"opts":[{"n":..,"a":..}],"title":..} with only the first opts
		// entry used; on a JSONException, fields parsed before the failure keep their new values,
		// and the UI update below is still posted.
		System.out.println("buildHead()-----jsonheader====" + jsonheader) ;
		JSONObject jsonobj ;
		try {
			  jsonobj = new JSONObject(jsonheader) ;
			  JSONObject jsonleft = jsonobj.getJSONObject("left") ;
			  JSONArray jsonarray = jsonobj.optJSONArray("opts") ;
			  if(jsonarray != null) {
			  	isbtnrightvisible = true ;
			  	JSONObject jsonobjright = jsonarray.getJSONObject(0) ;
			  	rightbtnname = jsonobjright.getString("n") ;
			  	rightbtnfunc = jsonobjright.getString("a") ;
			  }
			  leftbtnfunc = jsonleft.getString("a") ;
			  title = jsonobj.getString("title") ;
		} catch (JSONException e) {
		e.printStackTrace();
		}
		// Bridge methods are called off the main thread, so the view changes are posted to
		// mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				anim.stop() ;
				loadinghead.setVisibility(View.GONE) ;
				btnLeft.setVisibility(View.VISIBLE) ;
				textTitle.setVisibility(View.VISIBLE) ;
				textTitle.setText(title) ;
				if(isbtnrightvisible) {
					btnRight.setVisibility(View.VISIBLE) ;
					btnRight.setText(rightbtnname) ;
				}
			}
		}) ;
	}
	
	// 使用本地标题生成页头
		public void myBuildHead(String title) {
			System.out.println("LocalBuildHead-----------title==========" + title) ;
			btnLeft.setVisibility(View.VISIBLE) ;
			textTitle.setVisibility(View.VISIBLE) ;
			textTitle.setText(title) ;
			btnLeft.setOnClickListener(closeClick) ;
		}
	
	// 页面返回
	public void onGoBack(View view) {
		// Walks WebView history first and closes the activity only when there is no page to go
		// back to.
		if (webview.canGoBack())
			webview.goBack();
		else
			finish() ;
	}
		
	// 页面前进
	public void onGoForward(View view) {
		if (webview.canGoForward())
			webview.goForward();
	}
	
	// 改写物理按键——返回的逻辑
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key navigates within the WebView while history exists; otherwise the default
		// handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack() ;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//基于HTTP请求的相关控制
	public class MyWebViewClient extends WebViewClient {
			@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 同步cookies信息，防止重新登录
				if(isOaHost(url))
					httprequest.synCookies(documentStatistView.this, url, Psession);
				// Loading here and returning true keeps every link navigation inside this WebView
				// and routed through setBridgeFor.
				setBridgeFor(url) ;
				view.loadUrl(url);
				Log.v("url", url) ;
			return true;
		}
		
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such a page is never shown.
			handler.cancel();
		}
		
		// 开始加载网页时要做的工作
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon) ;
			// Hides the WebView behind the loading overlay until onPageFinished.
			webview.setVisibility(View.GONE) ;
				loadinggif.setVisibility(View.VISIBLE) ;
				layout.setVisibility(View.VISIBLE) ;
				layout2.setVisibility(View.VISIBLE) ;
				// 初始化动画页面
				Drawable d = loadinggif.getBackground();
			// The loading image's background must be an AnimationDrawable or this cast throws;
			// stop before start restarts it from the first frame.
			anim = (AnimationDrawable) d;
			anim.stop() ;
			anim.start() ;
		}

		// 结束加载网页时要做的工作
		@Override
		public void onPageFinished(WebView view, String Url) {
			super.onPageFinished(view, Url);
			anim.stop() ;
			// Only layout is hidden again; layout2 stays visible after the first page start.
			layout.setVisibility(View.GONE) ;
			webview.setVisibility(View.VISIBLE) ;
		}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
	} ;

	public void OnBackToMain(View view) {
			finish() ;
	  }
		
	  public void backToList() {
			finish() ;
	}
	
	/**
	 *
	 * @功能描述 : 显示提示
	 * @输入参数 : 提示文字
	 * @返回值 : 无
	 */
	public void showTips(final String strtips) {
		// Posted so it can be called from the bridge thread as well as the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast,null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				TextView toastInfo = (TextView)layout.findViewById(R.id.toastinfo) ;
				toastInfo.setText(strtips) ;
				toastInfo.setTextColor(Color.WHITE) ;
				// Places the toast 50dp below the top, converted to pixels; at density 2.0 that is
				// 100px.
				toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int) (density * 50));
				toast.show(); 
			}
		}) ;
	}

	public void downloadfile(String url,String filename) {
		  Intent intent = new Intent(this , downloadprogress.class) ;
		  intent.putExtra("url",url) ;
		  intent.putExtra("filename",filename) ;
		  // The result arrives in onActivityResult under FILE_DOWNLOAD_CODE, which reads the
		  // "filepath" extra.
		  startActivityForResult(intent, FILE_DOWNLOAD_CODE) ;
		  // 只要调用startActivityForResult就应该重写onActivityResult
	}
	
	public void downloadfile2(String url,String filepath) {
		 Intent intent = new Intent(this , downloadprogress.class) ;
		 intent.putExtra("url",url) ;
		 // Sends the filename field rather than a parameter, plus the chosen folder as editPath;
		 // started without waiting for a result.
		 intent.putExtra("filename",filename) ;
		 intent.putExtra("editPath", filepath) ;
		 startActivity(intent) ;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// filepath 是理论的存储路径
		if(requestCode == FILE_DOWNLOAD_CODE) {
			// For this request the result intent must be present; an empty filepath marks a failed
			// download.
			String filepath = intent.getStringExtra("filepath") ;
			if(filepath.equals("")) {
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show() ;
				return ;
			}
			Toast.makeText(this, getText(R.string.download_success) + filepath, Toast.LENGTH_LONG).show() ;
			// 使用其他第三方APP打开文件
			OpenFileUseOtherAPP.openFile(this, filepath) ;
		} else if(requestCode == REQUEST_DOWNLOAD_PATH) {
			System.out.println("requestCode == REQUEST_DOWNLOAD_PATH") ;
			// The path chooser can return without data, in which case nothing is downloaded.
			if(intent == null)return ;
			final String filepathtips = intent.getStringExtra("path") ;
			System.out.println("emailview---onActivity--保存路径为==" + filepathtips) ;
			// Reuses the URL recorded by the most recent onDownloadStart.
			downloadfile2(attachment_url,filepathtips) ;
		}
	}
	
	public void attachshow() {
		// Checks whether the viewer app named by the package string resource is installed; item 0
		// downloads straight away if so, otherwise it offers the install dialog.
		final boolean isavailible = isAppAvailible.isAvilible(this, getString(R.string.packagename_wps)) ;
		//item string资源,用于呈现对话框详情
		itemstring = getResources().getStringArray(R.array.itemstring) ;
		String attachTip = getString(R.string.attachweb_tosee) ;
		AlertDialog.Builder builder = new AlertDialog.Builder(documentStatistView.this) ;
		builder.setIcon (android.R.drawable.ic_dialog_info) ;
		builder.setTitle (attachTip) ;
		builder.setItems (itemstring, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					if(isavailible)
						downloadfile(attachment_url, filename) ;
					else
						showDialog(DIALOG_OFFICE_DOWNLOAD) ;
						break ;
				case 1:
						// 用于选择自定义的存储路径
						Intent chooserIntent = new Intent() ;
						chooserIntent.putExtra("isChooseFile", false);
						chooserIntent.putExtra("isMyWebView", true) ;
						chooserIntent.setClass(documentStatistView.this , MyFilePathChooser.class) ;
						// Item 1 picks a folder first; onActivityResult then downloads into it via
						// downloadfile2.
						startActivityForResult(chooserIntent, REQUEST_DOWNLOAD_PATH) ;
					break ;
				}
				isAttachShow = false ;
			}
		}) ;
		builder.setOnCancelListener (new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false ;
			}
		}) ;
		builder.setIcon (android.R.drawable.ic_dialog_info) ;
		builder.create().show() ;
	}
	
	protected Dialog onCreateDialog(int id) {
		// Only DIALOG_OFFICE_DOWNLOAD builds a dialog; any other id returns null.
		Dialog dialog = null ;
	 	switch(id) {
	 		case DIALOG_OFFICE_DOWNLOAD:
	 			String install = getString(R.string.install) ;
	 			final String tdoa = getString(R.string.td_oa) ;
	 			String downloadnow = getString(R.string.downloadnow) ;
	 			String notdownload = getString(R.string.notdownload) ;
	 			final String url_olivephone = getString(R.string.url_olivephone) ;
	 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	 			builder.setMessage(install);
	 			builder.setTitle(tdoa) ;
	 			builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int which) {
	 					dialog.dismiss();
	 					// Opens the install page from resources in an external viewer instead of
	 					// downloading the attachment.
	 					Uri uri = Uri.parse(url_olivephone);
	 					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent); 
	 				}
	 			});
	 			// 取消按钮
	 			builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {
	 				public void onClick(DialogInterface dialog, int which) 
	 	               {
	 	            	  dialog.dismiss();
	 	            	  // Declining the install still downloads the attachment with the last
	 	            	  // recorded URL and name.
	 	            	  downloadfile(attachment_url, filename) ;
	 	               }
	 	            });
	 				// 生成对话框
	 				dialog = builder.create();
	 			return dialog ;
	 		}
	 		return dialog ;
	 }
	
	private class MyWebViewDownLoadListener implements DownloadListener {
 		// contentLength为文件长度
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {
			// Records URL, derived filename and MIME type before anything else so later dialog
			// choices and results use this download.
			attachment_url = url ;
			filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype) ;
			filemimetype = mimetype ;
			if(isAttachShow == false) {
				// While no attachment dialog is marked open, the file URL is handed to whatever
				// app handles ACTION_VIEW.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent); 
			}
		}
	}
	
	/**
	 * 
	 * @功能描述 :查看图片
	 * @返回值 : 无
	 */
	public void ShowPic(String url, String filename) {
		// Opens the image viewer activity with the picture URL and name.
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", url);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}
	
	public void OnGragh(View view) {
		// Switches to the bar-chart view and reloads, keeping the current grouping.
		viewType = "/viewType/bar" ;
		webviewShow() ;
	}
	
	public void OnForm(View view) {
		viewType = "/viewType/table" ;
		webviewShow() ;
	}
	

	public void OnBtnClick1(View view) {
		 // Grouping buttons set only statistType; for example OnBtnClick2 after OnGragh loads
		 // detail_url + "/type/year/viewType/bar".
		 statistType = "/type/org" ;
		webviewShow() ;
	}
	
	public void OnBtnClick2(View view) {
		 statistType = "/type/year" ;
		webviewShow() ;
	}

	public void OnBtnClick3(View view) {
		 statistType = "/type/type" ;
		webviewShow() ;
	}

	public void OnBtnClick4(View view) {
		 statistType = "/type/user" ;
		webviewShow() ;
	}
	
	private boolean isOaHost(String url) {
		// True when HttpRequest.sameHost matches the URL against either the base OA URL or the
		// resolved detail_url.
		return HttpRequest.sameHost(url, OaUrl) || HttpRequest.sameHost(url, detail_url) ;
	}

	@SuppressLint({"NewApi", "JavascriptInterface"})
	private void setBridgeFor(String url) {
		if(isOaHost(url))
			webview.addJavascriptInterface(this, "Android") ;
		else
			webview.removeJavascriptInterface("Android") ;
	}

	private void webviewShow() {
		String url = detail_url + statistType + viewType ;
		// Cookies are synced before loading so the request carries the stored session.
		httprequest.synCookies(this, url, Psession) ;
		webview.loadUrl(url) ;
	}
}
