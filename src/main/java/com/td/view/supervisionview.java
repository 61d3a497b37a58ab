/*
 * Hosts a WebView page for a detail view, passed in as the "detail_url" extra, and lets that page
 * drive native UI through a JavaScript bridge. onCreate reads the session, server base URL and
 * download folders from the "login" preferences, then InitView and InitWebView set up the header
 * and load the page with session cookies attached. The page calls buildHead to fill the title bar,
 * showTips for toasts, and docFormAttachData or the download listener to open attachments.
 * Attachments go through attachshow, which offers read or download. Read downloads return through
 * onActivityResult to be opened.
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
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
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

public class supervisionview extends BaseActivity
{

	private WebView webview;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private LinearLayout layout;
	private RelativeLayout layout2;
	/**
	 * Holds the "login" preferences, read again at dialog time for the read and download folders
	 * ReadDownloadFiles and AttachmentRoot.
	 */
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	private String attachment_url;
	private String filename;
	private String filemimetype;
	private String allAttachmentBaseDir;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private HttpRequest httprequest;
	private Handler mHandler = new Handler();
	private Button btnLeft;
	private Button btnRight;
	private TextView textTitle;
	private String[] itemstring;
	private static final int FILE_DOWNLOAD_CODE = 0;
	public String fileExtension;
	private ImageView loadinghead;
	private String leftbtnname;
	private String title;
	/**
	 * Written by buildHead on the bridge thread and read inside its posted Runnable to decide
	 * whether the right header button is shown.
	 */
	private boolean isbtnrightvisible = false;
	private String rightbtnname;
	private String leftbtnfunc;
	private String rightbtnfunc;
	/**
	 * Header button handlers call back into the page, passing the function name buildHead stored
	 * in leftbtnfunc or rightbtnfunc.
	 */
	private View.OnClickListener leftbtnclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The name goes inside a single-quoted JavaScript string, so a quote character in it
			// would change the script that loadUrl runs.
			String runstr = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(runstr);
		}
	};
	private View.OnClickListener rightbtnclick = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			String runstr = "javascript:M.page.run('" + rightbtnfunc + "')";

			webview.loadUrl(runstr);
		}
	};
	private String webVersion;
	public String tag = supervisionview.class.getSimpleName();
	/**
	 * Set while the attachment chooser is open so a download event that arrives meanwhile does not
	 * stack a second dialog; attachshow clears it on item pick or cancel.
	 */
	private boolean isAttachShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supervisionview);
		// All four values default to the empty string when login has not stored them, so URLs
		// built from OaUrl become relative paths.
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		// Placeholder only; onPageStarted replaces it with the loading image's own background
		// animation before it is started.
		anim = new AnimationDrawable();

		InitView();
		InitWebView();
	}

	public void InitView()
	{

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

	public void InitWebView()
	{
		String detail_url = getIntent().getStringExtra("detail_url");
		webview = (WebView) findViewById(R.id.webView1);

		webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity to page script under the name "Android", so only the methods
		// marked @JavascriptInterface here are callable from the page.
		webview.addJavascriptInterface(this, "Android");
		httprequest = new HttpRequest();
		// Cookies are synced before the first loadUrl so the initial request already carries the
		// session.
		httprequest.synCookies(this, detail_url, Psession);
		webview.loadUrl(detail_url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * Expects JSON such as
	 * {"title":"T","left":{"n":"Back","a":"f1"},"opts":[{"n":"Save","a":"f2"}]}. Only the first
	 * "opts" entry becomes the right button, and a missing "opts" hides it. On a parse error the
	 * previous header values are kept and the UI update still runs.
	 */
	@JavascriptInterface
	public void buildHead(String value)
	{
		try
		{
			JSONObject headvalue = new JSONObject(value);
			JSONObject leftjo = headvalue.getJSONObject("left");
			JSONArray optjo = headvalue.optJSONArray("opts");
			if (optjo != null)
			{
				isbtnrightvisible = true;
				JSONObject rightjo = optjo.getJSONObject(0);
				rightbtnname = rightjo.getString("n");
				rightbtnfunc = rightjo.getString("a");
			} else
			{
				isbtnrightvisible = false;
			}
			leftbtnname = leftjo.getString("n");
			leftbtnfunc = leftjo.getString("a");
			title = headvalue.getString("title");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		// Bridge calls arrive off the main thread, so every view change is posted to mHandler,
		// which was created on the main thread with the activity.
		mHandler.post(new Runnable()
		{

			@Override
			public void run()
			{
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
				if (isbtnrightvisible)
				{
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				} else
				{
					btnRight.setVisibility(View.GONE);
				}
			}
		});
	}

	public void OnBackToMain(View v)
	{
		finish();
	}

	@JavascriptInterface
	public void backToList()
	{
		finish();
	}

	/**
	 * Shows page text in a custom toast pinned to the top of the screen.
	 */
	@JavascriptInterface
	public void showTips(final String strtips)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				DisplayMetrics metrics = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				TextView toastinfo = (TextView) view.findViewById(R.id.toastinfo);
				toastinfo.setText(strtips);
				toastinfo.setTextColor(Color.WHITE);
				// The offset is 50 dp converted to pixels, so a density of 2.0 gives 100 px below
				// the top edge.
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50.0f * density));
				toast.show();
			}
		});
	}

	/**
	 * Receives one attachment's JSON from the page. When file_type is "1" and image_list is
	 * present, it opens the picture preview. Otherwise it stores the URL, name and extension in
	 * fields and shows the read or download chooser.
	 */
	@JavascriptInterface
	public void docFormAttachData(final String data)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
		// An empty payload stops here with a failure toast.
		if (TextUtils.isEmpty(data))
		{
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{
			JSONObject jo = new JSONObject(data);
			String edit_priv = jo.getString("edit_priv");
			String file_ext = jo.getString("file_ext");
			// Reduced to its last path segment so a name such as "a/../b.doc" cannot point a later
			// File outside the download folder.
			String file_name = baseFileName(jo.getString("file_name"));

			String file_type = jo.getString("file_type");
			String file_url = jo.getString("file_url");
			String upload_url = jo.getString("upload_url");
			String download_priv = jo.getString("download_priv");
			// file_size arrives as a string, and a non-numeric value falls through to the
			// NumberFormatException toast below.
			long filesize = Long.valueOf(jo.getString("file_size"));
			boolean download_priv_b = "1".equals(download_priv);
			if ("1".equals(file_type))// 图片
			{
				if (jo.has("image_list"))
				{
					String imageId = jo.getString("image_id");
					JSONArray jsonArray = jo.getJSONArray("image_list");
					Intent intent = new Intent(supervisionview.this, PicturesPreviewActivity.class);
					intent.putExtra("jsonArray", jsonArray.toString());
					intent.putExtra("image_id", imageId);
					startActivity(intent);
				} else
				{
					attachment_url = OaUrl + file_url;
					filename = file_name;
					fileExtension = file_ext;
					attachshow(download_priv_b, filesize);
				}
				// 文件，按照之前方式处理
			} else
			{
				attachment_url = OaUrl + file_url;
				filename = file_name;
				fileExtension = file_ext;
				attachshow(download_priv_b, filesize);
			}

		} catch (JSONException e)
		{
			// A missing required key throws JSONException, which is only logged, so the user sees
			// nothing.
			Log.e("---work_flowview2---", e.getMessage());
		} catch (NumberFormatException nfe)
		{
			Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
		}

			}
		});
	}

	/**
	 * Starts the download screen for reading; its result comes back to onActivityResult, which
	 * opens the file.
	 */
	public void downloadfile(String attachment_url, String filename)
	{
		Intent intent = new Intent();
		intent.setClass(this, downloadprogress.class);
		intent.putExtra("url", attachment_url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * Starts a save-only download that returns no result and uses the current filename field.
	 */
	public void downloadfile2(String attachment_url)
	{
		Intent intent = new Intent();
		intent.setClass(this, downloadprogress.class);
		intent.putExtra("url", attachment_url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Branches on the result code, not the request code, so only code 0 from the download
		// screen is handled, and it is read as carrying "filepath".
		switch (resultCode)
		{

			case 0:
				// 取得展示路径
				String filepath = data.getStringExtra("filepath");
				// An empty path means the download produced no file; any other path opens with the
				// extension stored when the attachment was chosen.
				if (filepath.equals(""))
				{
					Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
				} else
				{
					OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filepath);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Builds the two-item chooser from R.array.itemstring: item 0 reads the file, item 1 saves it.
	 * Both reuse a local copy only when its size equals contentLength, so a partial or changed
	 * file is fetched again.
	 */
	public void attachshow(final boolean download_priv_b, final long contentLength)
	{
		isAttachShow = true;
		String packagename = getString(R.string.packagename_wps);
		isAppAvailible.isAvilible(this, packagename);

		itemstring = getResources().getStringArray(R.array.itemstring);
		String attachTitle = getString(R.string.attachweb_tosee);
		AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
		alertdialog.setIcon(android.R.drawable.ic_dialog_info);
		alertdialog.setTitle(attachTitle);
		alertdialog.setItems(itemstring, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
					{
						// Read copies live in a folder separate from saved downloads, so reading
						// never counts as having downloaded.
						String readDownloadDir = Shared.getString("ReadDownloadFiles", "");
						File attachmentFile = new File(readDownloadDir, filename);
						long curDownFileLen = attachmentFile.length();
						// For example, a 2048-byte local file with contentLength 2048 opens
						// directly, while 1500 bytes restarts the download.
						if (attachmentFile.exists() && curDownFileLen == contentLength)
						{
							OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,
									MyFileUtils.getFileExtensionName(filename), attachmentFile.getAbsolutePath());
						} else
						{
							downloadfile(attachment_url, filename);
						}
						break;
					}
					case 1:// 下载
					{
						String attachmentRoot = Shared.getString("AttachmentRoot", "");
						File attachmentFile = new File(attachmentRoot, filename);
						// A missing file or a size mismatch triggers the save download. Otherwise
						// only a toast says the file is already present.
						if (!attachmentFile.exists() || attachmentFile.length() != contentLength)
						{
							downloadfile2(attachment_url);
						} else
						{
							// A string comparison of the stored web version against a fixed
							// version string picks which of the two toast texts to show.
							if (webVersion.compareTo("2.0.20170731") >= 0)
							{
								ToastUtils.show(context, getString(R.string.toast_file_download_success));
							} else
							{
								ToastUtils.show(context, getString(R.string.file_exit_toast_text));
							}
						}
						break;
					}
				}
				// Cleared after any item so the next download event can show the chooser again.
				isAttachShow = false;
			}
		});
		// Back-button or outside-tap dismissal also clears the flag.
		alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{
				isAttachShow = false;
			}
		});
		alertdialog.setIcon(android.R.drawable.ic_dialog_info);

		alertdialog.create().show();

	}

	/**
	 * Legacy managed-dialog hook. For DIALOG_OFFICE_DOWNLOAD it asks whether to fetch the viewer
	 * app from url_olivephone, and declining falls back to the read download.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alertDialog1 = null;

		switch (id)
		{
			case DIALOG_OFFICE_DOWNLOAD:
			{
				String installmsg = this.getString(R.string.install);
				String tdoa = this.getString(R.string.td_oa);
				String downloadnow = this.getString(R.string.downloadnow);
				String notdownload = this.getString(R.string.notdownload);
				final String url_olivephone = this.getString(R.string.url_olivephone);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(installmsg);

				builder.setTitle(tdoa);

				builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Uri uri = Uri.parse(url_olivephone);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});

				builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						downloadfile(attachment_url, filename);
					}
				});

				alertDialog1 = builder.create();

				break;
			}
			default:
			{
				alertDialog1 = null;
			}
		}
		return alertDialog1;
	}

	/**
	 * Opens the image viewer for a page picture, with the name stripped to its last segment like
	 * attachment names.
	 */
	@JavascriptInterface
	public void ShowPic(String url, String filename)
	{
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", url);
		intent.putExtra("filename", baseFileName(filename));
		startActivity(intent);
	}

	/**
	 * Backslashes are treated as separators first, so "dir\\sub/x.pdf" gives "x.pdf". "." and ".."
	 * become "" because they name directories, and null passes through.
	 */
	private static String baseFileName(String name)
	{
		if (name == null)
		{
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (".".equals(base) || "..".equals(base))
		{
			return "";
		}
		return base;
	}

	/**
	 * Extracts the name from a Content-Disposition header, or returns null when there is no
	 * "filename=" part.
	 */
	private static String dispositionFileName(String contentDisposition)
	{
		int idx = contentDisposition == null ? -1 : contentDisposition.indexOf("filename=");
		if (idx < 0)
		{
			return null;
		}
		// The offset 9 is the length of "filename=".
		String value = contentDisposition.substring(idx + 9).trim();
		// A quoted value runs to the next quote, so `attachment; filename="r p.pdf"; x=1` gives "r
		// p.pdf". A missing closing quote keeps the rest.
		if (value.startsWith("\""))
		{
			int end = value.indexOf('"', 1);
			return end > 0 ? value.substring(1, end) : value.substring(1);
		}
		// An unquoted value ends at the first semicolon, so "r.pdf; size=3" gives "r.pdf".
		int semi = value.indexOf(';');
		return semi >= 0 ? value.substring(0, semi).trim() : value;
	}

	/**
	 * Keeps every navigation inside this WebView and drives the loading overlay on page start and
	 * finish.
	 */
	public class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// URLs that HttpRequest.openElsewhere handles itself are consumed here and never
			// loaded.
			if (HttpRequest.openElsewhere(supervisionview.this, url, OaUrl))
			{
				return true;
			}
			// Session cookies are set for each new URL before loading, since a link may lead to a
			// path that has not had them yet.
			httprequest.synCookies(supervisionview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Any certificate error cancels that load.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// Hides the page and shows both overlay layouts while loading; onPageFinished hides
			// only layout, so layout2 stays visible afterwards.
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			// The image's background must be an AnimationDrawable, or this cast throws.
			Drawable background = loadinggif.getBackground();
			anim = (AnimationDrawable) background;
			// Stopping before starting restarts the animation from its first frame on every page
			// start.
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			 anim.stop();
			 layout.setVisibility(View.GONE);
			 webview.setVisibility(View.VISIBLE);
			 webview.requestFocus();
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
	}

	public class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			// After the toast the default handling still runs, so the page gets the usual alert
			// behaviour too.
			return super.onJsAlert(view, url, message, result);

		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);

		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
		{
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// The window progress scale runs to 10000, so WebView progress 0..100 is multiplied by
			// 100; 45 becomes 4500.
			supervisionview.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	/**
	 * Handles file links the WebView cannot render by taking the name from the header or URL and
	 * offering the same read or download chooser.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			attachment_url = url;
			String dispositionName = dispositionFileName(contentDisposition);
			// The Content-Disposition name wins. Otherwise URLUtil.guessFileName derives one from
			// the URL and MIME type, and either is stripped to its last segment.
			filename = baseFileName(dispositionName != null ? dispositionName : URLUtil.guessFileName(url, null, mimetype));
			if (!TextUtils.isEmpty(filename))
			{
				// The extension is the text after the last dot; a name with no dot gives the whole
				// name, since lastIndexOf returns -1.
				fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			} else
			{
				Log.e(tag, "filename is empty");
			}
			filemimetype = mimetype;
			// Downloads from the WebView are always offered with download allowed, and repeat
			// events while the chooser is open are dropped.
			if (!isAttachShow)
			{
				attachshow(true, contentLength);
			}
		}
	}

}
