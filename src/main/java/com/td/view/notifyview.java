/*
 * Shows a server page in a WebView with the saved login session synced as cookies for each URL,
 * and lets that page drive the native title bar and attachment handling through a JavaScript
 * bridge named Android. onCreate reads the session, server base URL, web version and attachment
 * root from the "login" preferences, then InitView wires the header buttons and InitWebView loads
 * the "detail_url" extra. The page calls buildHead to fill the title and buttons, and those
 * buttons call back into the page's M.page.run with the action names it supplied. Attachments
 * arrive through docFormAttachData or a WebView download; both fill attachment_url, filename and
 * fileExtension before attachshow offers read or download, and a read finishes in
 * onActivityResult.
 */
package com.td.view;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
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
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class notifyview extends BaseActivity {
	private WebView webview;
	private HttpRequest httprequest;
	private Button btnLeft, btnRight;
	private Handler mHandler = new Handler();
	private LinearLayout layout;
	private RelativeLayout layout2;
	private ImageView loadinggif, loadinghead;
	private AnimationDrawable anim;
	/**
	 * Read once in onCreate and handed to synCookies before the first load and before every
	 * in-page navigation, so it must be set before InitWebView runs.
	 */
	private String Psession;
	private SharedPreferences Shared;
	private String title;
	private String leftbtnname, rightbtnname;
	private String leftbtnfunc, rightbtnfunc;
	/**
	 * Only buildHead sets this, and only to true, so once a page sends opts the right button stays
	 * visible for later pages too.
	 */
	private boolean isbtnrightvisible = false;
	private String OaUrl, filemimetype;
	private String webVersion, allAttachmentBaseDir;

	private TextView textTitle;
	/************ 文件下载 ****************/
	private static final int FILE_DOWNLOAD_CODE = 0;
	/**
	 * attachment_url, filename and fileExtension are shared state: one of the two attachment entry
	 * points writes them, and the dialog handlers and onActivityResult read them later, so a newer
	 * attachment overwrites an older one.
	 */
	private String attachment_url;
	/**
	 * Keeps the download listener from stacking dialogs; attachshow sets it, and an item click or
	 * a cancel clears it.
	 */
	private boolean isAttachShow = false;
	private String[] itemstring;
	private String filename;
	public String fileExtension;
	public String tag = notifyview.class.getSimpleName();

	/*************** office文件在线预览 ******************/
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int REQUEST_DOWNLOAD_PATH = 6;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notifyview);
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		// Placeholder so anim.stop() in buildHead or onPageFinished has an object; onPageStarted
		// swaps in the loading image's own animation.
		anim = new AnimationDrawable();
		InitView();
		InitWebView();
	}

	public void InitView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		loadinghead = (ImageView) findViewById(R.id.loadinghead);
		// Both loading layouts stay hidden until onPageStarted shows them.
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
		Intent intent = getIntent();
		String detailurl = intent.getStringExtra("detail_url");
		HttpRequest hr = new HttpRequest();
		webview = (WebView) findViewById(R.id.webView1);
		WebSettings webV = webview.getSettings();
		webV.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true); // 支持缩放
		webview.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
		webview.getSettings().setDisplayZoomControls(false);// 是否启用缩放按钮
		webview.getSettings().setJavaScriptEnabled(true);
		// 添加js交互接口类，并起别名 Android
		webview.addJavascriptInterface(this, "Android");
		// Cookies are synced before loadUrl so the very first request already carries the session.
		hr.synCookies(this, detailurl, Psession);
		webview.loadUrl(detailurl);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
	}

	/**
	 * Expects JSON such as
	 * {"title":"T","left":{"n":"Back","a":"goBack"},"opts":[{"n":"Send","a":"send"}]}; "n" is the
	 * button text and "a" the page action. It runs on the JavaScript bridge thread, so view
	 * changes are posted to mHandler, which belongs to the main thread. If parsing fails partway,
	 * the fields keep their earlier values and the header is still refreshed.
	 */
	@JavascriptInterface
	public void buildHead(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject left = obj.getJSONObject("left");
			JSONArray right = obj.optJSONArray("opts");
			if (right != null) {
				isbtnrightvisible = true;
				// Only the first opts entry drives the right button; any further entries are
				// ignored.
				JSONObject rights = right.getJSONObject(0);
				rightbtnname = rights.getString("n");
				rightbtnfunc = rights.getString("a");
			}
			leftbtnname = left.getString("n");
			leftbtnfunc = left.getString("a");
			title = obj.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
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
				}
			}
		});
	}

	/**
	 * Hands the stored action name back to the page, e.g. leftbtnfunc "goBack" loads
	 * javascript:M.page.run('goBack').
	 */
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(url);
		}
	};
	private View.OnClickListener rightbtnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String url = "javascript:M.page.run('" + rightbtnfunc + "')";
			webview.loadUrl(url);
		}
	};

	public void OnBackToMain(View v) {
		this.finish();
	}

	/**
	 * Lets the page close this screen.
	 */
	@JavascriptInterface
	public void backToList() {
		this.finish();
	}

	/**
	 * Shows a custom toast pinned under the top edge; the 50 dp offset becomes pixels through
	 * density, so density 2.0 gives offsetY 100.
	 */
	@JavascriptInterface
	public void showTips(final String strtips) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DisplayMetrics metrics = new DisplayMetrics();
				metrics = notifyview.this.getResources().getDisplayMetrics();
				float density = metrics.density;
				// 加载Toast布局
				View toastRoot = notifyview.this.getLayoutInflater().inflate(
						R.layout.toast, null);
				Toast toast = new Toast(notifyview.this.getApplicationContext());
				// 设置Toast要显示的视图
				toast.setView(toastRoot);
				// 初始化布局控件
				TextView mTextView = (TextView) toastRoot
						.findViewById(R.id.toastinfo);
				mTextView.setText(strtips);
				mTextView.setTextColor(Color.WHITE);
				// 顶部显示
				int offsetY = (int) (50.0f * density);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetY);
				toast.show();
			}
		});

	}

	/**
	 * Opens the single-image viewer with the URL and name the page passed.
	 */
	@JavascriptInterface
	public void ShowPic(String picurl, String filename) {
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}

	/**
	 * 点开公共附件列表中的附件时 H5给android传递的数据 在此方法中接收
	 * 
	 * @param attachInfo
	 *            H5传递过来的附件信息（JsonOBJECT），包含 edit_priv、file_ext、file_name、
	 *            file_type、file_url、upload_url、file_size，可选 download_priv；
	 *            图片附件可带 image_list 与 image_id
	 **/
	@JavascriptInterface
	public void docFormAttachData(String attachInfo) {
		// Missing required keys throw JSONException, which is only logged and shows nothing; a
		// file_size that is not a whole number, e.g. "2 KB", goes to the NumberFormatException
		// branch and shows a toast.
		long file_size = 0;
		boolean can_download = false;
		boolean isImage = false;
		if (TextUtils.isEmpty(attachInfo)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		try {
			JSONObject jsonAttachObj = new JSONObject(attachInfo);
			String edit_priv = jsonAttachObj.getString("edit_priv");
			String fileExt = jsonAttachObj.getString("file_ext");
			// Directory parts are stripped so the name can be used directly as a local file name.
			String fileName = baseFileName(jsonAttachObj.getString("file_name"));
			String fileType = jsonAttachObj.getString("file_type");
			String fileUrl = jsonAttachObj.getString("file_url");
			String upLoadUrl = jsonAttachObj.getString("upload_url");
			String downloadPriv = jsonAttachObj.optString("download_priv");
			file_size = Long.valueOf(jsonAttachObj.getString("file_size"));
			// download_priv is optional: a missing value or anything other than "1" denies the
			// download option.
			if ("1".equals(downloadPriv)) {
				can_download = true;
			} else {
				can_download = false;
			}
			if ("1".equals(fileType)) {
				isImage = true;
			}
			// file_type "1" marks an image; with an image_list it opens the gallery preview at
			// image_id and never shows the read/download dialog.
			if (isImage) {
				if (jsonAttachObj.has("image_list")) {
					String imageId = jsonAttachObj.getString("image_id");
					JSONArray imageArray = jsonAttachObj
							.getJSONArray("image_list");
					Intent intent = new Intent(this, PicturesPreviewActivity.class);
					intent.putExtra("jsonArray", imageArray.toString());
					intent.putExtra("image_id", imageId);
					startActivity(intent);
				} else {
					// file_url is relative, so the server base from preferences is prefixed; both
					// branches set the same three fields that the dialog handlers read.
					attachment_url = OaUrl + fileUrl;
					filename = fileName;
					fileExtension = fileExt;
					attachshow(can_download, file_size);
				}
			} else {
				attachment_url = OaUrl + fileUrl;
				filename = fileName;
				fileExtension = fileExt;
				attachshow(can_download, file_size);

			}

		} catch (JSONException e) {
			Log.e("---work_flowview2---", e.getMessage());
		} catch (NumberFormatException e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context,
							getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public class MyWebViewClient extends WebViewClient { // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// openElsewhere decides, with the starting URL for reference, whether the link is
			// handled outside this view; otherwise cookies are synced and the link loads in this
			// same WebView.
			if (HttpRequest.openElsewhere(notifyview.this, url, getIntent().getStringExtra("detail_url"))) {
				return true;
			}
			httprequest.synCookies(notifyview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such pages stay blank rather than
			// loading.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The page is hidden while the loading image animates; onPageFinished shows the page
			// again but leaves layout2 visible.
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			Drawable draw = loadinggif.getBackground();
			// The cast assumes the loading image's background is an AnimationDrawable.
			anim = (AnimationDrawable) draw;
			// AnimationDrawable.start() has no effect on a running animation, so it is stopped
			// first to restart it from the first frame.
			if (anim.isRunning()) {
				anim.stop();
			}
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			attachment_url = url;
			// The name comes from Content-Disposition when present, otherwise from
			// URLUtil.guessFileName, and directories are then stripped.
			String dispositionName = dispositionFileName(contentDisposition);
			filename = baseFileName(TextUtils.isEmpty(dispositionName)
					? URLUtil.guessFileName(url, contentDisposition, mimetype) : dispositionName);
			if (!TextUtils.isEmpty(filename)) {
				// Takes the text after the last dot, e.g. "report.pdf" gives "pdf"; with no dot
				// lastIndexOf is -1, so the whole name becomes the extension.
				fileExtension = filename.substring(filename.lastIndexOf(".") + 1,
						filename.length());
			}else{
				Log.e(tag, "filename is empty");

			}
			filemimetype = mimetype;
			if (!isAttachShow) {
				// Downloads always allow saving, and the server's content length serves as the
				// expected size for the local-copy check.
				attachshow(true, contentLength);
			}
		}
	}

	/**
	 * For attachment; filename="a b.doc"; size=3 it returns a b.doc: 9 is the length of
	 * "filename=", the value ends at the next semicolon, and surrounding quotes are removed. With
	 * no header or no filename= it returns null.
	 */
	private static String dispositionFileName(String disposition) {
		if (disposition == null) {
			return null;
		}
		int index = disposition.indexOf("filename=");
		if (index < 0) {
			return null;
		}
		String name = disposition.substring(index + 9).trim();
		int end = name.indexOf(';');
		if (end >= 0) {
			name = name.substring(0, end).trim();
		}
		// Quotes are removed only when both ends have one, so a lone quote character is kept as
		// is.
		if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
			name = name.substring(1, name.length() - 1);
		}
		return name;
	}

	/**
	 * Keeps the text after the last forward or back slash, e.g. "dir\\sub/x.txt" gives "x.txt"; a
	 * trailing slash yields an empty string.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return index >= 0 ? name.substring(index + 1) : name;
	}

	/**
	 * Read mode returns through onActivityResult under FILE_DOWNLOAD_CODE so the file opens once
	 * downloaded.
	 */
	public void downloadfile(String url, String fileName) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", fileName);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * Save mode starts without waiting for a result and takes the name from the shared filename
	 * field.
	 */
	public void downloadfile2(String url) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case FILE_DOWNLOAD_CODE:
			// An empty filepath marks a failed download; otherwise the file opens with
			// fileExtension, which must still hold the value from when this download started.
			String filePath = intent.getStringExtra("filepath");
			if(filePath.equals("")){
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
			}else{
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filePath);
			}
			break;
		}
	}

	/**
	 * May be called from the JavaScript bridge thread, so the dialog is built here but shown
	 * through mHandler on the main thread.
	 */
	public void attachshow(boolean can_download, final long contentLength) {
		isAttachShow = true;
		boolean appInstalled = isAppAvailible.isAvilible(this,
				"com.olivephone.edit");
		itemstring = getResources().getStringArray(R.array.itemstring);
		String title = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		final boolean finalCanDownland = can_download;
		final long fileSize = contentLength;
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case 0: {
					String ReadDownloadFiles = Shared.getString("ReadDownloadFiles", "");
					// A local copy is reused only if it exists and its length equals the expected
					// size; File.length() is 0 for a missing file, and expected 2048 against local
					// 1024 downloads again.
					File f = new File(ReadDownloadFiles, filename);
					long fileLength = f.length();
					
					if (!f.exists() || fileLength != fileSize) {
						downloadfile(attachment_url,
								filename);
					} else {
						OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension,
								f.getAbsolutePath());
					}
					break;
				}
				case 1:
					if (finalCanDownland) {
						String attachmentRoot = Shared.getString("AttachmentRoot", "");
						// Saves go to the AttachmentRoot directory with the same exists-and-size
						// check, so a complete copy is not fetched twice.
						File f = new File(attachmentRoot, filename);
						long fileLength = f.length();
						if (!f.exists() || fileLength != fileSize) {
							downloadfile2(attachment_url);
						} else {
							// The version strings are compared character by character as text, not
							// as numbers, to pick which toast wording to show.
							if (webVersion.compareTo("2.0.20170731") >= 0) {
								ToastUtils.show(context, getString(R.string.toast_file_download_success));
							} else {
								ToastUtils.show(context, getString(R.string.file_exit_toast_text));
							}
						}
					} else {
						ToastUtils.show(context, getString(R.string.not_download_permission));
					}
					break;
				default:
					break;
				}
				// Cleared after any item so the next download can open a new dialog.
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
		final AlertDialog.Builder finalBuilder = builder;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				finalBuilder.create().show();
			}
		});
	}

	/**
	 * Only DIALOG_OFFICE_DOWNLOAD builds a dialog, an install prompt whose positive button opens
	 * the URL from resources through ACTION_VIEW; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_OFFICE_DOWNLOAD:
				String message = getString(R.string.install);
				String title = getString(R.string.td_oa);
				String downloadNow = getString(R.string.downloadnow);
				String notDownload = getString(R.string.notdownload);
				final String url = getString(R.string.url_olivephone);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton(downloadNow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(notDownload, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
		}
		return dialog;
	}
}
