/*
 * Hosts a JavaScript-enabled WebView that shows the page named in the intent, copies the stored
 * session into its cookies for OA-host requests, and shows a loading animation while each page
 * loads. The page drives the native header through the "Android" bridge: buildHead sets the title
 * and button actions, and button taps send those actions back to the page. Attachments arrive
 * either as WebView downloads or as JSON from docFormAttachData. Both paths fill the shared
 * attachment_url, filename and fileExtension fields before attachshow offers to read or download
 * the file. Reading goes through downloadprogress for a result, and onActivityResult then opens
 * the downloaded file.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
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
import com.td.lib.HttpRequest;
import com.td.lib.isAppAvailible;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class personaldiaryview extends BaseActivity {
	// 显示的网页
	private WebView webview;
	private TextView textTitle;
	/**
	 * Session token read from the "login" preferences in onCreate; it is written into the WebView
	 * cookies for the start URL and for later navigation on the same host.
	 */
	private String Psession;
	/**
	 * Base OA address, used both for the same-host check in shouldOverrideUrlLoading and as the
	 * prefix joined to the relative file_url values in docFormAttachData.
	 */
	private String OaUrl;
	private SharedPreferences Shared;
	// 网页请求类
	private HttpRequest httprequest;
	// /四个控件
	// 加载动画
	private LinearLayout layout;
	/**
	 * InitView hides layout and layout2, and every page start shows both; only layout is hidden
	 * again when a page finishes.
	 */
	private RelativeLayout layout2;
	private ImageView loadinggif;
	/**
	 * Header placeholder, hidden by buildHead once the page has supplied its title.
	 */
	private ImageView loadinghead;
	/**
	 * Replaced by the loadinggif background in onPageStarted; onPageFinished and buildHead stop
	 * whichever instance is current.
	 */
	private AnimationDrawable anim;

	private Button btnLeft;
	private Button btnRight;
	private String title;// /标题
	private String leftbtnfunc;// 左按钮事件
	/**
	 * Page action names from buildHead; a tap sends them to the page as M.page.run('name').
	 */
	private String rightbtnfunc;// 右按钮事件
	private String leftbtnname;// 左按钮名称
	private String rightbtnname;// 右按钮名称
	/**
	 * Set only when buildHead receives an opts array and never reset, so the right button stays
	 * visible once shown.
	 */
	private boolean isbtnrightvisible = false;
	// 等待JS加载完成执行UI线程

	private Handler mHandler = new Handler();
	/**
	 * Compared as a plain string in attachshow, so ordering is character by character, not
	 * numeric.
	 */
	private String webVersion;// 网页版本

	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	/**
	 * Request code passed by downloadfile and matched in onActivityResult to open the finished
	 * file.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int REQUEST_DOWNLOAD_PATH = 6;

	public String tag = personaldiaryview.class.getSimpleName();
	/**
	 * attachment_url, filename and fileExtension are shared by the download listener,
	 * docFormAttachData, the menu handlers and onActivityResult; a newer attachment overwrites
	 * them before an earlier menu choice is acted on.
	 */
	private String attachment_url;
	private String filename;
	public String fileExtension;// //文件后缀
	/**
	 * Keeps a second download event from stacking another menu; cleared when an item is picked or
	 * the menu is cancelled.
	 */
	private boolean isAttachShow = false;
	private String allAttachmentBaseDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personaldiaryview);
		// 获取session
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		// Placeholder so anim.stop() has an object before the first page has started.
		anim = new AnimationDrawable();
		// InitView must run first, because the WebView client callbacks started by InitWebView use
		// the views it looks up.
		InitView();
		InitWebView();
	}

	public void InitView() {

		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		loadinghead = (ImageView) findViewById(R.id.loadinghead);
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);
	}

	public void InitWebView() {

		httprequest = new HttpRequest();
		// The page to show comes only from the "detail_url" intent extra.
		String url = getIntent().getStringExtra("detail_url");
		webview = (WebView) findViewById(R.id.webView1);

		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// 设置自己实现的javascript接口
		webview.addJavascriptInterface(this, "Android");
		// 同步远程Session与本地Session
		httprequest.synCookies(this, url, Psession);
		// 载入远程数据
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Only DIALOG_OFFICE_DOWNLOAD is built; any other id returns null.
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:

			String message = getString(R.string.install);
			String dialogTitle = getString(R.string.td_oa);
			String positiveText = getString(R.string.downloadnow);
			String negativeText = getString(R.string.notdownload);
			// Declared final so the positive-button listener can read it.
			final String url_olivephone = getString(R.string.url_olivephone);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(dialogTitle);
			builder.setPositiveButton(positiveText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// 提示下载wps office app
							Uri uri = Uri.parse(url_olivephone);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);

						}
					});
			builder.setNegativeButton(negativeText,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Declining the install still goes on to download the current
							// attachment for reading, through the same path as menu item 0.
							dialog.dismiss();
							// 文件下载dialog
							downloadfile(attachment_url, filename);
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Cookies are re-synced only for URLs on OaUrl's host. Every URL is then loaded in
			// this same WebView, and returning true stops the default handling.
			if (HttpRequest.sameHost(url, OaUrl)) {
				httprequest.synCookies(personaldiaryview.this, url, Psession);
			}
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		/**
		 * Any certificate error cancels the load; the page never proceeds past it.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书校验失败时取消加载
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The WebView is hidden while loading, and the loading panel takes its place.
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			// 设定动画
			Drawable drawable = loadinggif.getBackground();
			// The cast requires loadinggif's background to be an AnimationDrawable; any other
			// drawable throws ClassCastException here.
			anim = (AnimationDrawable) drawable;
			// Stopping first makes start() restart the animation from its first frame even if it
			// is still running from an earlier page.
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// 停止动画
			anim.stop();
			// Only layout is hidden; layout2 stays visible after the load.
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}
		// /加载资源
		public void onLoadResource(WebView view, String Url) {
			super.onLoadResource(view, Url);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("onActivityResult---" + requestCode + "---"
				+ resultCode);
		switch (requestCode) {
		case FILE_DOWNLOAD_CODE:
			// downloadprogress reports failure as an empty "filepath" extra and success as the
			// saved path.
			String filepath = data.getStringExtra("filepath");
			if (filepath.equals("")) {
				// 文件下载失败
				Toast.makeText(this, R.string.download_failed,
						Toast.LENGTH_LONG).show();
			} else {
				// 文件下载成功，打开文件
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(
						this.context, fileExtension, filepath);
			}
			break;
		}
	}

	// 返回按钮
	public void OnBackToMain(View v) {
		this.finish();
	}

	// 左边按钮功能
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		public void onClick(View v) {

			// For example, a leftbtnfunc of "back" loads javascript:M.page.run('back'), which runs
			// that action inside the current page.
			String url = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(url);
		}
	};
	// 右边按钮功能
	private View.OnClickListener rightbtnclick = new View.OnClickListener() {
		public void onClick(View v) {
			String url = "javascript:M.page.run('" + rightbtnfunc + "')";
			webview.loadUrl(url);
		}
	};
	private String[] itemstring;
	private String filemimetype;

	// WebView下载监听器
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype,
				long contentLength) {

			// 超链接点击文件下载
			attachment_url = url;
			// Trims any directory part from the derived name; for example, "docs/report.pdf"
			// becomes "report.pdf", giving the extension "pdf".
			filename = baseFileName(HttpRequest.fileNameFrom(url, contentDisposition, mimetype));
			if (!TextUtils.isEmpty(filename)) {
				int index = filename.lastIndexOf(".");
				int len = filename.length();
				// With no dot, lastIndexOf returns -1 and substring(0) takes the whole name, so
				// "README" gives the extension "README".
				fileExtension = filename.substring(index + 1, len);
			} else {
				Log.e(tag, "filename is empty");
			}
			filemimetype = mimetype;

			if (isAttachShow != true)
				attachshow(true, contentLength);
		}

	}

	// 只保留文件名部分，去掉目录
	private static String baseFileName(String name) {
		// A null name stays null; callers then store a null filename.
		if (name == null) {
			return null;
		}
		// Keeps only the text after the last '/'. With no slash, lastIndexOf returns -1, so the
		// start index is 0 and the name is returned unchanged.
		String base = name.substring(name.lastIndexOf('/') + 1);
		// "." and ".." would name a directory rather than a file, so they become empty names.
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	// 弹出文件操作菜单
	public void attachshow(final boolean canDownload, final long contentLength) {
		// Set before the dialog is built so download events arriving meanwhile are ignored by the
		// listener.
		isAttachShow = true;
		isAppAvailible.isAvilible(this,
				getString(R.string.packagename_wps));
		// Array positions 0 and 1 map to the read and download cases of the switch below.
		itemstring = getResources().getStringArray(R.array.itemstring);

		String tip = getString(R.string.attachweb_tosee);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(tip);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String filepath;
				switch (which) {
				case 0:

					// 网页版本 打开
					filepath = Shared.getString("ReadDownloadFiles", "");
					File attachfile = new File(filepath, filename);

					long fileLength = attachfile.length();
					boolean isExsitFileInSdcard = attachfile.exists();

					// 本地文件存在且大小和服务器一致时，直接使用
					if (isExsitFileInSdcard && fileLength == contentLength) {
						OpenAlreadyDownloadFileUtils
								.openAlreadyDownloadFile(context,
										MyFileUtils.getFileExtensionName(filename),
										attachfile.getAbsolutePath());
					} else {
						downloadfile(attachment_url, filename);
					}
					break;
				case 1:
					// 下载到手机或sdcard
					filepath = Shared.getString("AttachmentRoot", "");
					attachfile = new File(filepath, filename);
					long nativeFileLength = attachfile.length();
					boolean isExsitInNative = attachfile.exists();

					// 若原生页面下载目录存在，并且文件大小与服务器相同，提示“文件已下载”，否则直接下载
					if (isExsitInNative && nativeFileLength == contentLength) {
						// Web版本为2017.07.31及以后的，文件存在时作为下载后的状态
						if (webVersion.compareTo("2.0.20170731") >= 0) {
							// 下载成功
							ToastUtils.show(context,
									getString(R.string.toast_file_download_success));
						} else {
							ToastUtils.show(context,
									getString(R.string.file_exit_toast_text));
						}

					} else {
						downloadfile2(attachment_url);
					}
					break;

				}
				// Cleared after either choice so the next attachment can show the menu again.
				isAttachShow = false;
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// A back press or outside tap also clears the guard; without this, no later
				// download would open the menu.
				isAttachShow = false;
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}

	/**
	 * Marked "read" and started for a result, so onActivityResult opens the file once it is
	 * downloaded.
	 */
	public void downloadfile(String url, String fileName) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", fileName);
		intent.putExtra("attachOperate", "read");
		// 下载完成后在onActivityResult中打开文件
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);

	}

	/**
	 * Uses the filename field rather than a parameter, and starts without a result, so nothing
	 * opens automatically afterwards.
	 */
	public void downloadfile2(String url) {

		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);

		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	// JS调用Activity接口
	// //////////////////////////////////////////////////////////////////////////////////////////////
	// 返回上层菜单
	@JavascriptInterface
	public void backToList() {

		finish();
	}

	// 显示提示框
	@JavascriptInterface
	public void showTips(final String strtips) {
		// Bridge calls arrive off the UI thread, so the toast is built and shown through mHandler.
		mHandler.post(new Runnable() {
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				TextView text = (TextView) layout.findViewById(R.id.toastinfo);
				text.setText(strtips);
				text.setTextColor(Color.WHITE);
				// Converts 50dp to pixels; at density 2.0 the toast sits 100px below the top.
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
				toast.show();
			}

		});

	}

	// 构造标题与按钮
	@JavascriptInterface
	public void buildHead(String strHead) {

		try {
			// Expected shape: a "title" string, a "left" object and an optional "opts" array,
			// where each object has "n" (label) and "a" (action). Only the first opts entry is
			// used.
			JSONObject json = new JSONObject(strHead);

			JSONObject jsonleft = json.getJSONObject("left");
			JSONArray jsonright = json.optJSONArray("opts");
			if (jsonright != null) {
				isbtnrightvisible = true;
				JSONObject jsonrightobject = jsonright.getJSONObject(0);
				rightbtnname = jsonrightobject.getString("n");
				rightbtnfunc = jsonrightobject.getString("a");
			}
			leftbtnname = jsonleft.getString("n");
			leftbtnfunc = jsonleft.getString("a");
			title = json.getString("title");

		} catch (JSONException e) {
			// A parse error leaves earlier values in place, and the header below is still updated
			// with whatever fields were set before the failure.
			e.printStackTrace();
		}

		mHandler.post(new Runnable() {
			public void run() {
				// 停止动画
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);

				textTitle.setText(title);
				if (isbtnrightvisible) {
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				}
			}

		});

	}

	// 查看图片
	public void ShowPic(String picurl, String filename) {
		// Opens imageview with the picture URL and file name.
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}

	/**
	 * 档案夹附件接口
	 * 
	 * @param data
	 */
	@JavascriptInterface
	public void docFormAttachData(final String data) {
		// The whole handler runs on the UI thread, since it shows toasts, starts activities and
		// opens dialogs.
		mHandler.post(new Runnable() {
			public void run() {
		if (TextUtils.isEmpty(data)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		} else {

			try {
				// Every key below is read with getString, so a single missing key throws
				// JSONException; it is only logged and nothing is shown.
				JSONObject jsonobj = new JSONObject(data);
				// 可编辑 1：是，0：否
				String edit_priv = jsonobj.getString("edit_priv");

				String file_ext = jsonobj.getString("file_ext");
				String file_name = jsonobj.getString("file_name");
				String file_type = jsonobj.getString("file_type");
				String file_url = jsonobj.getString("file_url");
				// 上传地址
				String upload_url = jsonobj.getString("upload_url");
				// 下载权限 1：是，0：否
				String download_priv = jsonobj.getString("download_priv");
				// 文件大小字节
				long file_size = Long.valueOf(jsonobj.getString("file_size"));

				// 下载权限是否打开
				boolean isDownLoad = "1".equals(download_priv);

				// 判断文件类型 1：图片,2：分隔符 ，4：音频 ，5：视频，6：文档
				if ("1".equals(file_type)) {
					// 添加排除一般图片的逻辑
					if (jsonobj.has("image_list")) {
						String image_id = jsonobj.getString("image_id");
						JSONArray image_list = jsonobj.getJSONArray("image_list");

						Intent intent = new Intent(personaldiaryview.this, PicturesPreviewActivity.class);
						intent.putExtra("jsonArray", image_list.toString());
						intent.putExtra("image_id", image_id);
						startActivity(intent);
					}
					// 一般图片的逻辑，包括gif图
					else {
						// OaUrl and file_url are joined by plain concatenation with no separator
						// added.
						attachment_url = OaUrl + file_url;
						// Directory parts from the server name are trimmed before it becomes a
						// local file name under the download directories.
						filename = baseFileName(file_name);
						fileExtension = file_ext;

						// 只能下载附件处理
						attachshow(isDownLoad, file_size);
					}

				} else {

					// 附件链接url
					attachment_url = OaUrl + file_url;
					// 附件名称
					filename = baseFileName(file_name);
					// 附件扩展名
					fileExtension = file_ext;

					// 只能下载附件处理
					attachshow(isDownLoad, file_size);
				}

			} catch (JSONException e) {
				Log.e("---work_flowview2---", e.getMessage());
			} catch (NumberFormatException e) {
				Toast.makeText(context, getString(R.string.file_size_format_error),
						Toast.LENGTH_SHORT).show();
			}
		}
			}
		});
	}

}
