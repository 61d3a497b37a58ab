/*
 * Shows one card's detail page in a WebView, loading the saved server base URL plus the url extra
 * with session cookies synced first, and lets the user reply. Attachments arrive in two ways: page
 * JavaScript calls docFormAttachData with a JSON description, or the WebView's download listener
 * fires. Both paths fill the shared attachment_url, filename and fileExtension fields and then
 * call attachshow. The dialog either previews the file, reusing a local copy of matching size or
 * else launching downloadprogress for a result, or downloads it into the attachment root. The
 * isAttachShow flag stops the listener from stacking dialogs, and a returned refresh result code
 * reloads the page.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CardDetailActivity extends BaseActivity implements View.OnClickListener
{

	private WebView webView;
	private ImageView loadinggif;
	private SharedPreferences Shared;
	private String Psession;
	private LinearLayout layout;
	private String q_id;
	private String detail_url;
	/**
	 * Holds the same preference value as OaUrl, and both are used as the server base. With no
	 * saved value it is empty, so detail_url is loaded as given.
	 */
	private String oaUrl;
	private String allAttachmentBaseDir;
	private HttpRequest httprequest;
	private String attachment_url;
	private String filemimetype;
	private String Uid;
	private Button reply_btn;
	private String OaUrl;
	public String tag = CardDetailActivity.class.getSimpleName();

	/**
	 * Checked in onActivityResult whatever the request code was.
	 */
	private final int REFRESH_CARD_RESULT = 293;// 更新卡片详情返回码
	private String webVersion;// 服务端的版本号
	private final int REFRESH_CARD_REQUEST = 292;// 回复请求码

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_detail);
		Intent intent = getIntent();

		q_id = intent.getStringExtra("q_id");
		detail_url = intent.getStringExtra("url");

		Shared = getSharedPreferences("login", MODE_PRIVATE);
		oaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion=Shared.getString("Web_version", "");// 服务端的版本号
		allAttachmentBaseDir=Shared.getString("AttachmentRoot","");// 附件根目录

		reply_btn = (Button) findViewById(R.id.reply_btn);

		webView = (WebView) findViewById(R.id.webView1);
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// The loading overlay starts hidden. MyWebViewClient shows it when a page starts and hides
		// it when the page finishes.
		layout.setVisibility(View.GONE);

		InitNewWebView();
		reply_btn.setOnClickListener(this);
	}

	public void InitNewWebView()
	{
		httprequest = new HttpRequest();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page scripts under the name
		// Android.
		webView.addJavascriptInterface(this ,"Android");

		// Called before loadUrl, so whatever it sets up for this URL and session is in place for
		// the first request.
		httprequest.synCookies(this, oaUrl + detail_url,Psession);
		webView.loadUrl(oaUrl + detail_url);
		webView.setWebViewClient(new MyWebViewClient());

		webView.setDownloadListener(new MyWebViewDownLoadListener());

		
	}

	@JavascriptInterface
	public void docFormAttachData(final String formAttachData){
		// JavaScript interface calls arrive on a WebView background thread, so the toasts, dialogs
		// and activity starts are posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
		String edit_priv,file_ext,file_name,file_type,file_url,upload_url,download_priv,file_size;
			if (TextUtils.isEmpty(formAttachData)) {
				Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
			}else{
				try {
					// Every key read with getString is required. A missing key throws
					// JSONException, which is only logged, so no dialog appears.
					JSONObject attachJson = new JSONObject(formAttachData);
					edit_priv = attachJson.getString("edit_priv");
					file_ext = attachJson.getString("file_ext");
					file_name = baseFileName(attachJson.getString("file_name"));
					file_type = attachJson.getString("file_type");
					file_url = attachJson.getString("file_url");
					upload_url = attachJson.getString("upload_url");
					download_priv = attachJson.getString("download_priv");
					file_size = attachJson.getString("file_size");
					// file_size must parse as a long: "1024" gives 1024, while "1.5K" throws
					// NumberFormatException and shows the size-format toast.
					long contentLength = Long.valueOf(file_size);

					// Only the exact string "1" grants download permission.
					boolean is_can_download = "1".equals(download_priv)?true:false;
					// An image with an image_list opens the gallery preview, passing the list and
					// the required image_id. All other attachments, including images without a
					// list, go through the attachment dialog.
					if ("1".equals(file_type)){//图片
						if (attachJson.has("image_list")) {
							String image_id = attachJson.getString("image_id");
							JSONArray jsonArr = attachJson.getJSONArray("image_list");
							Intent intent = new Intent(CardDetailActivity.this, PicturesPreviewActivity.class);
							intent.putExtra("jsonArray", jsonArr.toString());
							intent.putExtra("image_id", image_id);
							startActivity(intent);
						}else{
							// The base URL is prefixed here, while the download listener path
							// stores its URL unchanged.
							attachment_url = OaUrl + file_url;
							filename = file_name;
							fileExtension = file_ext;
							attachshow(is_can_download,contentLength);
						}
					}else{
						attachment_url = OaUrl + file_url;
						filename = file_name;
						fileExtension = file_ext;
						attachshow(is_can_download,contentLength);
					}
				} catch (JSONException e) {
					Log.e("---work_flowview2---",e.getMessage());
				} catch (NumberFormatException e){
					Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
				}
			}
			}
		});
	}
	
	private String[] itemstring;
	/**
	 * The name of the attachment currently offered. Each attachment event overwrites it, and the
	 * dialog handlers and downloads read it later, so a newer event changes what an open dialog
	 * acts on.
	 */
	private String filename;
	private boolean isAttachShow = false;

	/**
	 * Keeps only the part after the last slash or backslash, so the result names a file directly
	 * inside the target directory. "a/b\\c.pdf" gives "c.pdf", "dir/" gives "", and "." or ".."
	 * also give "". Null passes through.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(sep + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}
	public void attachshow(final boolean is_can_download,final long contentLength){
		// Set before the dialog is built so that the download listener skips opening a second one.
		// The flag is cleared when an item is chosen or the dialog is cancelled.
		isAttachShow = true;
		itemstring = this.getResources().getStringArray(R.array.itemstring);
		String attachdialogtitle = getString(R.string.attachweb_tosee);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachdialogtitle);
		builder.setItems(itemstring, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:// 预览
						// A file in the ReadDownloadFiles directory is reused only if its length
						// equals the reported content length. File.length() is 0 for a missing
						// file, so the exists check separates a missing file from an empty one
						// when contentLength is 0.
						String path1 = Shared.getString("ReadDownloadFiles", "");
						File file = new File(path1, filename);
						long length = file.length();

						if(file.exists() && length == contentLength){
							// 打开本地已经下载好的文件
							OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,MyFileUtils.getFileExtensionName(filename),file.getAbsolutePath());
						}else{
							// 文件不存在，下载文件到临时目录再打开
							downloadfile(attachment_url,filename);
						}
						break;
					case 1:// 下载
						if (is_can_download) {
							String path = Shared.getString("AttachmentRoot", "");
							File file1 = new File(path,filename);
							if(file1.exists() && (file1.length()==contentLength)){
								// String compareTo is lexicographic, so the toast is chosen by
								// comparing the server version string with the fixed one character
								// by character. An empty webVersion sorts before it.
								if(webVersion.compareTo("2.0.20170731")>=0){
									ToastUtils.show(context, getString(R.string.toast_file_download_success));
								}else{
									ToastUtils.show(context, getString(R.string.file_exit_toast_text));
								}
							}else{
								// 文件不存在，下载到指定目录
								downloadfile2(attachment_url);
							}
						}else {
							ToastUtils.show(context, getString(R.string.not_download_permission));
						}
						break;
					default:
						break;
				}
				isAttachShow = false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false;
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}
	
	//用于预览文件
	public void downloadfile(String downloadurl,String filename){
		// A preview download passes the session cookie and uses request code 0. onActivityResult
		// treats that code as a preview and opens the returned file path.
		Intent intent = new Intent(CardDetailActivity.this,
				downloadprogress.class);
		intent.putExtra("url", downloadurl);
		intent.putExtra("filename", filename);
		intent.putExtra("cookie", Psession);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, 0);
	}

	//用于下载文件
	public void downloadfile2(String downloadurl){
		// A download-only request sends no cookie extra and awaits no result. The name comes from
		// the filename field, not from a parameter.
		Intent intent = new Intent(CardDetailActivity.this,
				downloadprogress.class);
		intent.putExtra("url", downloadurl);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 0 is the preview download, and an empty filepath means it failed.
		// fileExtension, set when the attachment was chosen, selects how the file is opened.
		if (requestCode == 0)
		{
			String filepath = data.getStringExtra("filepath");
			String mimetype = data.getStringExtra("mimetype");
			if (filepath.equals(""))
			{
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
				}else
				{
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,fileExtension,filepath);
				}
		}
		
		// The result code is checked on its own, so a REFRESH_CARD_RESULT from any launched
		// activity re-syncs cookies and reloads the page.
		switch (resultCode) {
		case REFRESH_CARD_RESULT:	// 刷新卡片详情
			httprequest.synCookies(this, oaUrl + detail_url,Psession);
			webView.loadUrl(oaUrl + detail_url);
			break;
					
		}
		
		
	}

	public void OnBackToMain(View V)
	{
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_btn:
			Intent intent = new Intent(CardDetailActivity.this,
					ReplyCardActivity.class);
			intent.putExtra("q_id", q_id);
			// The reply screen reports back through this request. A returned REFRESH_CARD_RESULT
			// reloads this page.
			startActivityForResult(intent, REFRESH_CARD_REQUEST);
			break;

		default:
			break;
		}
		
	}

	@JavascriptInterface
	public void controlPictureShowSize(String data){
		Intent intent=new Intent(CardDetailActivity.this, ZoomInOrOutPicActivity.class);
		// The page passes a path relative to the server base, which is prefixed before the zoom
		// viewer opens.
		intent.putExtra("pictureUrl", oaUrl + data);
		startActivity(intent);
	}
	

	public class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// URLs that openElsewhere handles are consumed here. Any other URL gets its cookies
			// synced and is loaded in this WebView, and returning true keeps the WebView from also
			// navigating on its own.
			if (HttpRequest.openElsewhere(CardDetailActivity.this, url, OaUrl)) {
				return true;
			}
			httprequest.synCookies(CardDetailActivity.this, url,Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,SslError error) {
			// Cancelling makes a page with a certificate error fail to load rather than go on.
			handler.cancel();// Android默认的处理方式
		}

		private AnimationDrawable anim;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favi)
		{
			super.onPageStarted(view, url, favi);

			layout.setVisibility(View.VISIBLE);
			loadinggif.setVisibility(View.VISIBLE);
			// AnimationDrawable.start() does nothing while the animation is already running, so it
			// is stopped first to restart it on each page start.
			anim = (AnimationDrawable) loadinggif.getBackground();
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);

			webView.setVisibility(View.VISIBLE);

		}

		public void onLoadResource(WebView view, String url)
		{

			// synCookies runs only for resource URLs that sameHost matches against OaUrl, and
			// other hosts are skipped.
			if (HttpRequest.sameHost(url, OaUrl))
				httprequest.synCookies(CardDetailActivity.this, url,Psession);

			super.onLoadResource(view, url);

		}

	}
	/**
	 * The extension of the current attachment. Both attachment paths set it, and onActivityResult
	 * reads it to open the previewed file.
	 */
	public String fileExtension;
	//WebView内置的下载监听
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			//获取下载地址、附件名称
			attachment_url = url;
			// Takes the text from 10 characters after "filename" up to the last character. For
			// attachment; filename="report.pdf", the start skips filename=" and the end drops the
			// closing quote, giving report.pdf. A header too short for this falls back to
			// guessFileName.
			int nameIndex = contentDisposition == null ? -1 : contentDisposition.indexOf("filename");
			if (nameIndex >= 0 && contentDisposition.length() > nameIndex + 10) {
				filename = baseFileName(contentDisposition.substring(nameIndex+10, contentDisposition.length()-1));
			} else {
				filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
			}
			if(!TextUtils.isEmpty(filename)){
				// Everything after the last dot becomes the extension. With no dot, lastIndexOf
				// returns -1, so "README" yields "README".
				fileExtension = filename.substring(filename.lastIndexOf(".")+1, filename.length());//文件扩展名（以后缀名标识）
			}else{
				Log.e(tag,"filename is empty");
			}
			filemimetype = mimetype;//文件类型（以mime类型标识）
			// On this path download is always allowed and the listener's content length becomes
			// the size check. An already open dialog suppresses a new one.
			if(!isAttachShow){
				attachshow(true,contentLength);
			}
		}
		
	}
	



}
