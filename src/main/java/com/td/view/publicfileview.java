/*
 * Shows a server-rendered public-folder page in a WebView, hands any file the page offers to the
 * downloadprogress activity, and opens the saved file in another app. onCreate builds the page URL
 * from the login preferences (OaUrl, Psession) and the q_id and sort_id extras. MyWebViewClient
 * keeps later navigation inside the WebView and shows a loading animation while each page loads.
 * MyWebViewDownLoadListener stores the URL and file name in fields that downloadfile, attachshow
 * and the install dialog reuse, and onActivityResult receives the saved path.
 */
package com.td.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;

public class publicfileview extends BaseActivity {
	private String OaUrl, Psession;
	private WebView webview;
	private String weburl;
	private String attachment_url;
	private HttpRequest httprequest;
	private String filemimetype;
	private String filename;
	/**
	 * FILE_DOWNLOAD_CODE is both the request code passed to startActivityForResult and the result
	 * code that onActivityResult checks for. DIALOG_OFFICE_DOWNLOAD is the only id that
	 * onCreateDialog answers.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private String[] itemstring;
	private SharedPreferences Shared;
	private LinearLayout layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	String attachment_name, attachment_id, has_attachment;
	private RelativeLayout layout2;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicfileview);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		weburl = getString(R.string.url_file_folderpublic);
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		anim = new AnimationDrawable();
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		webview = (WebView) findViewById(R.id.webView1);
		Intent intent = getIntent();
		String q_id = intent.getStringExtra("q_id");
		String sort_id = intent.getStringExtra("sort_id");

		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this activity's public methods under the name "Android".
		webview.addJavascriptInterface(this, "Android");

		httprequest = new HttpRequest();
		// For example, OaUrl "H", weburl "/p", Psession "abc", sort_id 3 and q_id 7 give
		// H/p?P=abc&SORT_ID=3&CONTENT_ID=7. A missing extra becomes the text "null" through string
		// concatenation.
		final String url = OaUrl + weburl + "?" + "P=" + Psession
				+ "&SORT_ID=" + sort_id + "&CONTENT_ID=" + q_id;
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());

	}

	public void OnBackToMain(View v) {
		this.finish();
	}

	// 下载方法
	public void downloadfile(String url, String filename) {
		// The download runs in downloadprogress, and its answer comes back through
		// onActivityResult.
		Intent filedownload = new Intent(this, downloadprogress.class);
		filedownload.putExtra("url", url);
		filedownload.putExtra("filename", filename);
		startActivityForResult(filedownload, FILE_DOWNLOAD_CODE);
	}

	// intent回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Acts only when the returned result code equals FILE_DOWNLOAD_CODE (0) and data came
		// back. An empty "filepath" extra means the download failed; any other value is opened in
		// an external app.
		if (resultCode == FILE_DOWNLOAD_CODE && intent != null) {
			String filepath = intent.getStringExtra("filepath");
			if (filepath.equals("")) {
				Toast.makeText(this, R.string.download_failed,
						Toast.LENGTH_LONG).show();
			} else {
				OpenFileUseOtherAPP.openFile(this, filepath);
			}
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL that HttpRequest.openElsewhere claims, judged against OaUrl, is consumed and
			// never loaded here. Any other URL gets the session cookie synced first. Returning
			// true stops the WebView from loading the URL a second time after view.loadUrl.
			if (HttpRequest.openElsewhere(publicfileview.this, url, OaUrl)) {
				return true;
			}
			httprequest.synCookies(publicfileview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so such a page is never displayed.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The WebView is hidden and both overlays are shown while loading. The loading image's
			// background must be an AnimationDrawable or the cast throws. Calling stop before
			// start restarts the frames, because start does nothing on an animation that is
			// already running.
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			Drawable anime = loadinggif.getBackground();
			anim = (AnimationDrawable) anime;
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only layout is hidden here, so layout2 stays visible once any page has started
			// loading.
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView webView, String url) {
			super.onLoadResource(webView, url);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// The URL and the bare file name are kept in fields so that attachshow and the install
			// dialog can download the same file later; here the download starts at once.
			attachment_url = url;
			filename = baseName(HttpRequest.fileNameFrom(url, contentDisposition, mimetype));
			filemimetype = mimetype;
			isAppAvailible.isAvilible(publicfileview.this,
					"com.olivephone.edit");
			downloadfile(attachment_url, filename);
		}

	}

	private static String baseName(String name) {
		// Cuts after the last forward or back slash. With neither slash, lastIndexOf gives -1 and
		// the whole name is kept: "a\\b/c.pdf" gives "c.pdf", and "c.pdf" stays "c.pdf".
		int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(cut + 1);
	}

	public void attachshow() {

		// Only the first list item acts. It downloads at once when the package named by
		// R.string.packagename_wps is installed, and otherwise shows DIALOG_OFFICE_DOWNLOAD first.
		// attachment_url and filename must already be set by onDownloadStart.
		final boolean showpic = isAppAvailible.isAvilible(this,
				getString(R.string.packagename_wps));
		itemstring = getResources().getStringArray(R.array.itemstring);
		String attachweb_tosee = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachweb_tosee);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (showpic) {
						downloadfile(attachment_url, filename);
					} else {
						showDialog(DIALOG_OFFICE_DOWNLOAD);
					}
				}
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog creates this dialog once per activity and then reuses it. Any id other than
		// DIALOG_OFFICE_DOWNLOAD returns null.
		AlertDialog dialog = null;
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			String messagewps = getString(R.string.install);
			String title_wpsdialog = getString(R.string.td_oa);
			String downloadnow = getString(R.string.downloadnow);
			String notdownload = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			AlertDialog.Builder dialognew = new AlertDialog.Builder(this);

			dialognew.setMessage(messagewps);
			dialognew.setTitle(title_wpsdialog);
			dialognew.setPositiveButton(downloadnow,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Uri uri = Uri.parse(url_olivephone);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					});

			dialognew.setNegativeButton(notdownload,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Reads the fields at click time, so it downloads whichever attachment
							// was recorded last.
							downloadfile(attachment_url, filename);
						}
					});
			dialog = dialognew.create();
		}
		return dialog;
	}

	public void ShowPic(String picurl, String filename) {

		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		startActivity(intent);

	}

}
