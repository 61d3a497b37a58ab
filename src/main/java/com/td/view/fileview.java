/*
 * Shows the personal file cabinet page of the OA server in a WebView and turns the page's requests
 * into native actions. The page calls back through the methods exposed as "Android" to build the
 * header, show toasts, close the screen or open an attachment. Attachments and WebView downloads
 * both lead to attachshow, which offers read or save and either reuses a file already on disk with
 * the expected size or starts downloadprogress. Shared fields such as attachment_url, filename and
 * fileExtension are set just before that dialog and read later when an item is chosen or a read
 * download returns in onActivityResult.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;
import com.td.lib.HttpRequest;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *@ClassName: fileview
 *@Desc:  文件--我的文件柜
 */
public class fileview extends BaseActivity{

	private WebView webview;
	private TextView textTitle;
	private Button btnLeft;
	private Button btnRight;

	/**
	 * Name of a page function, passed to M.page.run when the right button is tapped; filled by
	 * buildHead.
	 */
	private String rightbtnfunc;
	private String leftbtnfunc;
	private String title;
	private String leftbtnname;
	private String rightbtnname;
	private boolean isbtnrightvisible=false;
	private String OaUrl;
	private String weburl;
	private String Psession;
	private SharedPreferences Shared;
	private LinearLayout layout;
	private RelativeLayout layout2;
	private ImageView loadinghead;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	
	private Handler mHandler = new Handler();
	/**
	 * Bare file name of the attachment in play, written by docFormAttachData or onDownloadStart
	 * and read by the dialog and download helpers.
	 */
	private String filename;
	private String[] itemstring;
	private String filemimetype;
	public String fileExtension;
	/**
	 * Count of entries in the header's "opts" array, even though only the first one is read.
	 */
	private int jsonrightsize;

	private String attachment_url;
	String attachment_id;
	String attachment_name;
	String has_attachment;

	private String webVersion;
	private String allAttachmentBaseDir;
	/**
	 * Kept as a field so MyWebViewClient can sync cookies for every in-site navigation.
	 */
	private HttpRequest httprequest;

	private static final int FILE_DOWNLOAD_CODE = 0;// 访问附件
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;// office组件下载对话框
	/**
	 * True while the attachment dialog is open, so repeated download events do not stack several
	 * dialogs.
	 */
	private boolean isAttachShow = false;
	private static final int REQUEST_DOWNLOAD_PATH = 6;
	public String tag=fileview.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.out.println("文件查看类-----onCreate被调用.");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileview);
		
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		weburl = getString(R.string.url_file_folderpersonal);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		// Placeholder so anim.stop() in buildHead has an object before any page has started;
		// onPageStarted swaps in the image's own animation.
		anim = new AnimationDrawable();

		InitView();
		InitWebView();
		
	}//onCreate

	/**
	 * 初始化loading控件
	 */
	public void InitView(){
		layout = (LinearLayout)findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout)findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView)findViewById(R.id.imageView2);

		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
	}
	/**
	 * 初始化Web控件
	 */
	public void InitWebView(){

		httprequest = new HttpRequest();
		Intent intent = getIntent();
		String q_id = intent.getStringExtra("q_id");
		// This local instance shadows the field and is used only for the first page's cookie sync.
		HttpRequest httprequest = new HttpRequest();
		String weburl2;

		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDisplayZoomControls(false);

		// Exposes every @JavascriptInterface method of this activity to page scripts as the object
		// "Android".
		webview.addJavascriptInterface(this, "Android");

		// Page address is the server base, the folder path and the query id, e.g. q_id "12" ends
		// in "/Q_ID/12".
		weburl2 = OaUrl + weburl + "/Q_ID/" + q_id;

		// Cookies are synced before loadUrl so the very first request already carries the session.
		httprequest.synCookies(this, weburl2, Psession);

		webview.loadUrl(weburl2);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());

	}

	/**
	 *构造标题栏
	 */
	@JavascriptInterface
	public void buildHead(String HeadData){
		// Fails on a missing "left", "n", "a" or "title" key; the exception is only printed, so
		// header fields keep any earlier values.
		try {
			JSONObject jsonobj = new JSONObject(HeadData);
			JSONObject leftbtn = jsonobj.getJSONObject("left");
			JSONArray rightarray = jsonobj.optJSONArray("opts");
			if (rightarray!= null){
				isbtnrightvisible = true;
				jsonrightsize = rightarray.length();
				// Only the first entry of "opts" is read into the right button's name and
				// function.
				for (int m = 0; m < 1; m++) {
					JSONObject rightbtn = rightarray.getJSONObject(m);
					rightbtnname = rightbtn.getString("n");
					rightbtnfunc = rightbtn.getString("a");
				}
			}
			leftbtnname = leftbtn.getString("n");
			leftbtnfunc = leftbtn.getString("a");
			title = jsonobj.getString("title");
		}catch (JSONException e){
			e.printStackTrace();
		}
		// JavaScript calls arrive off the UI thread, so the view changes are posted to the main
		// thread through mHandler.
		mHandler.post(new Runnable(){
			public void run(){
				   
				anim.stop();

				if(isbtnrightvisible && btnRight != null){
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);

				}
			}
		});
	}
	
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Runs the page's own handler by name, e.g. a leftbtnfunc of "back" loads
			// javascript:M.page.run('back').
			String jsUrl = "javascript:M.page.run('"+ leftbtnfunc +"')";
			webview.loadUrl(jsUrl);
			System.out.println("文件查看类-----leftbtnclick.onClick被调用.");
		}
	};
	private View.OnClickListener rightbtnclick = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			String jsUrl = "javascript:M.page.run('"+ rightbtnfunc +"')";
			webview.loadUrl(jsUrl);
		}
	};
	/**
	 * 返回上一页面
	 */
	public void OnBackToMain(View v){
		
		fileview.this.finish();
		
	}

	/**
	 * 返回上一页面
	 */
	@JavascriptInterface
	public void backToList(){

		System.out.println("文件查看类-----backToList被调用.");
		fileview.this.finish();

	}
	/**
	 * 显示toast提示消息框
	 */
	@JavascriptInterface
	public void showTips(final String strtips){
		
		mHandler.post(new Runnable(){
			public void run(){
				
				// The instance created here is replaced by the resources' metrics on the next
				// line; only its density is used.
				DisplayMetrics dp = new DisplayMetrics(); 
		        dp = getResources().getDisplayMetrics();
		        float density  = dp.density;
		        
				LayoutInflater layoutinflater = getLayoutInflater();
				View toastlayout = layoutinflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastlayout);
				TextView toastinfo = (TextView) toastlayout.findViewById(R.id.toastinfo);
				toastinfo.setText(strtips);
				toastinfo.setTextColor(Color.WHITE);
				// Places the toast at the top across the full width, 50 dp down; density converts
				// dp to pixels, e.g. 50 × 2.0 = 100 px.
				toast.setGravity(Gravity.TOP|Gravity.FILL_HORIZONTAL, 0, (int)(50*density));
				toast.show();
				
			}
		});
		
	}

	/**
	 * 转org表单附件
	 * @param	attachJson
	 */
	@JavascriptInterface
	public void docFormAttachData(final String attachJson){
		// Posted to the main thread because it shows toasts, starts activities and opens dialogs.
		mHandler.post(new Runnable(){
			public void run(){
		if (TextUtils.isEmpty(attachJson)){
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		}else {

			try {
				JSONObject jsonobj = new JSONObject(attachJson);
				// All fields are read with getString, so any missing key throws JSONException and
				// nothing opens; only the log records it.
				String edit_priv = jsonobj.getString("edit_priv");
				String file_ext = jsonobj.getString("file_ext");
				String file_name = jsonobj.getString("file_name");
				String file_type = jsonobj.getString("file_type");
				String file_url  = jsonobj.getString("file_url");
				String upload_url = jsonobj.getString("upload_url");

				String download_priv = jsonobj.getString("download_priv");
				// The size is parsed from a string; a non-numeric value throws
				// NumberFormatException and shows a format-error toast.
				long file_size = Long.valueOf(jsonobj.getString("file_size"));

				// Download permission holds only when download_priv is exactly "1"; any other
				// value leaves only reading.
				boolean isDownloadAuth = "1".equals(download_priv);

				// A file_type of "1" marks an image; with an "image_list" it opens the gallery
				// preview at image_id instead of the attachment dialog.
				if("1".equals(file_type)){//图片
					//找一下json数据中是否有image_list
					//如果有image_list,我们取出来处理，
					// 如果没有原先的逻辑下载到本地查看
					if (jsonobj.has("image_list")) {
						String image_id = jsonobj.getString("image_id");
						JSONArray jsonArray = jsonobj.getJSONArray("image_list");
						Intent intent = new Intent(fileview.this, PicturesPreviewActivity.class);

						intent.putExtra("jsonArray", jsonArray.toString());
						intent.putExtra("image_id", image_id);
						startActivity(intent);
					} else {
						// The server gives a relative file_url, so the OA base address is prefixed
						// before downloading.
						attachment_url = OaUrl + file_url;
						filename = baseName(file_name);
						fileExtension = file_ext;
						attachshow(isDownloadAuth, file_size);
					}
				}else{
					attachment_url = OaUrl + file_url;
					filename = baseName(file_name);
					fileExtension = file_ext;
					attachshow(isDownloadAuth, file_size);
				}
			} catch (JSONException e) {

				Log.e("---work_flowview2---", e.getMessage());
			}
			catch (NumberFormatException nfe){
				Toast.makeText(context,getString(R.string.file_size_format_error),Toast.LENGTH_SHORT).show();
			}
		}
			}
		});

	}


	
	/**
	 * Handles files the WebView itself cannot show by routing them into the same attachment dialog
	 * used for page attachments.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			
			
			attachment_url=url;
			// A name from Content-Disposition wins; URLUtil.guessFileName is used only when none
			// can be read from it.
			String name=dispositionName(contentDisposition);
			filename=baseName(TextUtils.isEmpty(name) ? URLUtil.guessFileName(url, contentDisposition, mimetype) : name);
            if (!TextUtils.isEmpty(filename)){
                // Takes the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name with no
                // dot yields the whole name.
                fileExtension=filename.substring(filename.lastIndexOf(".")+1,filename.length());
            }else {
                Log.e(tag, "filename is empty");
            }

			filemimetype = mimetype;

			// A second download event while the dialog is up is ignored apart from updating the
			// shared fields above.
			if (!isAttachShow) {

				// WebView downloads are always offered for saving; the length is later compared
				// with a file already on disk.
				attachshow(true,contentLength);
			}
		}
	}

	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name).getName();
		return ".".equals(base) || "..".equals(base) ? "" : base;
	}

	private static String dispositionName(String cd) {
		// Finds the first "filename=" and reads what follows; no header or no such key gives an
		// empty string.
		int i = cd == null ? -1 : cd.indexOf("filename=");
		if (i < 0) {
			return "";
		}
		String v = cd.substring(i + 9).trim();
		// A quoted value ends at the next quote, e.g. `attachment; filename="r.pdf"; x=1` gives
		// "r.pdf"; with no closing quote the rest after the opening quote is kept.
		if (v.startsWith("\"")) {
			int end = v.indexOf('"', 1);
			return end > 0 ? v.substring(1, end) : v.substring(1);
		}
		int semi = v.indexOf(';');
		// An unquoted value stops at the first ';', e.g. "filename=a.txt; x=1" gives "a.txt".
		return semi >= 0 ? v.substring(0, semi).trim() : v;
	}

	/**
	 * 下载文件到本地目录
	 */
	public void downloadfile(String url, String filename){
		
		Intent intent = new Intent(fileview.this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "read");
		// Started for a result so onActivityResult can open the file once it has been read down.
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
		
	}
	
	/**
	 * 下载文件到本地目录
	 */
	public void downloadfile2(String url){
		
		// Save-only download: started without a result, it uses the shared filename field rather
		// than a parameter.
		Intent intent = new Intent(fileview.this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
		
	}


	/**
	 * activity返回时结果处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case FILE_DOWNLOAD_CODE:
				// 下载页被直接关闭时没有返回数据
				String filePath = data == null ? null : data.getStringExtra("filepath");

				if (TextUtils.isEmpty(filePath)) {
					Toast.makeText(fileview.this, R.string.download_failed, Toast.LENGTH_LONG).show();
				} else {
					try {
						// Any exception while opening, such as no app for this extension, shows an
						// unsupported-format dialog instead.
						OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filePath);
					}catch (Exception e ){
						DialogUtils.showDialog(this,"政务OA","不支持该格式文件");
					}

				}

				break;

		}

	}




	public class MyWebViewClient extends WebViewClient{
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			Uri target = Uri.parse(url);
			// Links to another host than the configured OA server are handed to an outside app; if
			// none can open them they are dropped and only logged.
			if (!TextUtils.equals(target.getHost(), Uri.parse(OaUrl).getHost())) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, target));
				} catch (ActivityNotFoundException e) {
					Log.e(tag, "no activity for " + url);
				}
				return true;
			}

			// In-site links get the session cookie synced first and are loaded in this WebView, so
			// the OA session carries over.
			httprequest.synCookies(fileview.this, url, Psession);
			
			view.loadUrl(url);
			Log.v("url", url);
			
			return true;

		}
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError err) {

			// Any certificate error cancels the load; the page is never shown over that
			// connection.
			handler.cancel();

		}
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			// The WebView stays hidden behind the loading layout until onPageFinished.
			webview.setVisibility(View.GONE);
			
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);

			Drawable gifanim = loadinggif.getBackground();
			// Replaces anim with the image's background animation; stop before start restarts it
			// from the first frame.
			anim = (AnimationDrawable) gifanim;
			anim.stop();
			anim.start();
			
		}
		public void onPageFinished(WebView view, String url){
			
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);

		}
		public void onLoadResource(WebView view, String url){
			
	        super.onLoadResource(view, url);
	        
	    }
	}

	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// 以Toast显示网页中的alert消息
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			// After the toast the default handling still runs, which completes the page's alert
			// call.
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 设定加载进度
			fileview.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			// 更新进度信息
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * 列出的操作项
	 * @param isDownloadAuth
	 * @param contentLength
	 */
	public void attachshow(final boolean isDownloadAuth, final long contentLength){

		// Set before the dialog opens and cleared on an item choice or a cancel, which ends the
		// guard used by onDownloadStart.
		isAttachShow = true;

		itemstring = getResources().getStringArray(R.array.itemstring);
		String webtosee = getString(R.string.attachweb_tosee);
		AlertDialog.Builder attachshow = new AlertDialog.Builder(fileview.this);
		attachshow.setIcon(android.R.drawable.ic_dialog_info);
		attachshow.setTitle(webtosee);
		attachshow.setItems(itemstring, new DialogInterface.OnClickListener(){
			
			public void onClick(DialogInterface dialogInterface, int which) {
				
				// Item 0 reads the file and item 1 saves it, following the order of the itemstring
				// array.
				switch (which) {
				case 0:
					String filepath = Shared.getString("ReadDownloadFiles", "");
					// A read copy in the "ReadDownloadFiles" folder is reused only when its size
					// equals the expected length; otherwise it is downloaded again.
					File file = new File(filepath, filename);
					long length = file.length();
                    if (file.exists() && length == contentLength){
                        OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,fileExtension,file.getAbsolutePath());
                    }else {
                        downloadfile(attachment_url, filename);
                    }

					break;
				case 1:
					if (isDownloadAuth){
						// Saved copies live under AttachmentRoot; an existing file of the expected
						// size is not fetched again.
						String filepath2  = Shared.getString("AttachmentRoot", "");
                        File file2 = new File(filepath2, filename);
                        if (file2.exists() && file2.length() == contentLength) {
                            // Plain string comparison of the stored web version against a fixed
                            // version string picks which toast text to show.
                            if (webVersion.compareTo("2.0.20170731") >= 0) {
                                ToastUtils.show(context, getString(R.string.toast_file_download_success));
                            } else {
                                ToastUtils.show(context, getString(R.string.file_exit_toast_text));
                            }
                        }else {
                            downloadfile2(attachment_url);

                        }
					}else {
						ToastUtils.show(context,getString(R.string.not_download_permission));
					}

					break;
				default:
					break;
				}
				isAttachShow = false;
			}
		});

		attachshow.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false;
			}
		});
		attachshow.setIcon(android.R.drawable.ic_dialog_info);
		AlertDialog attachDialog = attachshow.create();
		attachDialog.show();
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog = null;
		
		String install = getString(R.string.install);
		String td_oa = getString(R.string.td_oa);
		String downloadnow = getString(R.string.downloadnow);
		String notdownload = getString(R.string.notdownload);
		final String url_olivephone = getString(R.string.url_olivephone);
		
		switch (id) {
		
		// Offers either to fetch an external app through its address or, on refusal, to download
		// the attachment for reading anyway.
		case DIALOG_OFFICE_DOWNLOAD:
			
			AlertDialog.Builder builder = new AlertDialog.Builder(fileview.this);
			builder.setMessage(install);
			builder.setTitle(td_oa);
			
			builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Uri uri = Uri.parse(url_olivephone);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
					
				}
			});
			
			builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {
					
					downloadfile(attachment_url, filename);
					dialog.dismiss();
					
				}
			});
			
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	@JavascriptInterface
    public void ShowPic(String imagePath, String fileName) {

        // Page scripts open a single image natively, passing its path and name to imageview.
        Intent intent = new Intent(this, imageview.class);
        intent.putExtra("picurl",imagePath);
        intent.putExtra("filename",fileName);
        startActivity(intent);
    }
}
