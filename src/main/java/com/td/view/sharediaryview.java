/*
 * Shows a server page in a WebView and links it to native screens and dialogs. Page script calls
 * the "Android" interface to set the title bar, show tips, close the screen and pass attachment
 * metadata. Taps on the title-bar buttons call back into the page by loading a javascript: URL
 * that runs the stored function name. Attachments from the page or from the download listener fill
 * the shared fields attachment_url, filename and fileExtension, then attachshow's dialog opens a
 * matching local copy or starts downloadprogress to read or save the file. Interface methods do
 * not run on the main thread, so they post all UI work through mHandler.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sharediaryview extends BaseActivity 
{
	private String allAttachmentBaseDir;
	private String webVersion;
	private String Psession;
	private String OaUrl;
	private WebView webview;
	private HttpRequest httprequest;
	/**
	 * The handler is created while the activity is built on the main thread, so runnables posted
	 * to it run there.
	 */
	private Handler mHandler = new Handler();
	private SharedPreferences Shared;
	/**
	 * Placeholder until onPageStarted replaces it with the loading image's background animation;
	 * buildHead and onPageFinished stop whichever instance is current.
	 */
	private AnimationDrawable anim;
	 private LinearLayout layout;
	 private RelativeLayout layout2;
	 private String[] itemstring;
	 private ImageView loadinggif,loadinghead;
	 private String title;
	 private TextView textTitle;
	 /**
	  * Function names come from the page's header JSON (key "a") and are passed back to M.page.run
	  * when the matching button is tapped; they are null until buildHead succeeds.
	  */
	 private String leftbtnfunc;
	 private String leftbtnname;
	 private String rightbtnfunc;
	 private String rightbtnname;
	 private Button btnLeft, btnRight;
	 /**
	  * These describe the attachment offered most recently. Each docFormAttachData or download
	  * event overwrites them, and they are read later, when a dialog item is tapped.
	  */
	 private String attachment_url;
	 private String filename;
	 private String filemimetype;
	 public String fileExtension;
	 public String tag = sharediaryview.class.getSimpleName();
	 
	 /**
	  * Request code for the read path only; the save path starts downloadprogress without
	  * expecting a result.
	  */
	 private static final int FILE_DOWNLOAD_CODE = 0;
	 
	private Button.OnClickListener leftbtnclick = new Button.OnClickListener() {
		public void onClick(View v) {
			// Loading a javascript: URL runs the call inside the current page instead of
			// navigating away.
			String leftbtnact = "javascript:M.page.run('"+leftbtnfunc+"')";
			sharediaryview.this.webview.loadUrl(leftbtnact);
		}
	};
	
 
	
	private Button.OnClickListener rightbtnclick = new Button.OnClickListener() {
		public void onClick(View v) {
			String rightbtnact = "javascript:M.page.run('"+rightbtnfunc+"')";
			sharediaryview.this.webview.loadUrl(rightbtnact);
		}
	};
	
	private int jsonrightsize;
	/**
	 * Set to true once any header carries an opts array and never reset, so a later header without
	 * opts still shows the right button with its previous label.
	 */
	private boolean isbtnrightvisible = false;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharediaryview);
		
		// Session, server base URL, web version and attachment root all come from the login
		// preferences; a missing key becomes an empty string.
		Shared = this.getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		// Placeholder so that buildHead can call stop before any page has started loading.
		anim = new AnimationDrawable();
		InitView();
		InitWebView();
	}

	public void InitView()
	{
		layout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) this.findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) this.findViewById(R.id.imageView2);
		loadinghead = (ImageView) this.findViewById(R.id.loadinghead);
		
		// The loading overlays start hidden; onPageStarted shows them.
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		btnLeft = (Button) this.findViewById(R.id.btnLeft);
		btnRight = (Button)this.findViewById(R.id.btnRight);
		textTitle = (TextView)this.findViewById(R.id.textTitle);

		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);
	}
	
	@SuppressLint("SetJavaScriptEnabled")  
	public void InitWebView()
	{
		httprequest = new HttpRequest();
		// detail_url is both the page to show and the URL whose cookies are seeded.
		String url = this.getIntent().getStringExtra("detail_url");
		
		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);  
        webview.getSettings().setDisplayZoomControls(false);  
        webview.getSettings().setJavaScriptEnabled(true);  
        // Exposes this activity's @JavascriptInterface methods to page script as window.Android.
        webview.addJavascriptInterface(this, "Android");
 
        // Cookies are synced before loadUrl so that the first request already carries the session.
        httprequest.synCookies(this, url, Psession);
        
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());  
	}
	
	/**
	 * Page script calls this with a header JSON holding "title", "left" {"n","a"} and an optional
	 * "opts" array; only the first opts entry is used. A missing "left" or "title" throws
	 * JSONException, which is only printed, and the UI update below still runs with whatever
	 * fields were set before the failure.
	 */
	@JavascriptInterface
	public void buildHead(String headjson) 
	{
		try 
		{
			JSONObject json = new JSONObject(headjson);
			JSONObject leftobject = json.getJSONObject("left");
			JSONArray rightarray = json.optJSONArray("opts");
			
			if(rightarray != null)
			{
				isbtnrightvisible = true;
				jsonrightsize = rightarray.length();
				JSONObject rightobject = rightarray.getJSONObject(0);
				rightbtnname = rightobject.getString("n");
				rightbtnfunc = rightobject.getString("a");
			}
			
			leftbtnname = leftobject.getString("n");
			leftbtnfunc = leftobject.getString("a");
			title = json.getString("title");
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// Views may only be touched on the main thread, so the update is posted.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
				if(isbtnrightvisible)
				{
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				}
			}
		});
	}
	
	public void OnBackToMain(View v)
	{
		this.finish();
	}
	
	/**
	 * Lets page script close this screen.
	 */
	@JavascriptInterface
	public void backToList()
	{
		this.finish();
	}
	
	/**
	 * Shows strtips in a custom toast pinned to the top and stretched to full width, 50dp down;
	 * for example, at density 3.0 the y offset is 150 px.
	 */
	@JavascriptInterface
    public void showTips(final String strtips)
    {  
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				
				Resources re = getResources();
				dm=re.getDisplayMetrics();
		        float density = dm.density;
		        
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				
				TextView info = (TextView) view.findViewById(R.id.toastinfo);
				info.setText(strtips);
				info.setTextColor(Color.WHITE);
				
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50*density));
				toast.show();
			}
		});
    }  
	
	/**
	 * Receives attachment metadata JSON from page script. Every key read below is required: a
	 * missing key throws JSONException, which is only logged, so no dialog or toast appears.
	 */
	@JavascriptInterface
	public void  docFormAttachData(String attachdata)
    {
    	// Null or empty data shows a short failure toast on the main thread.
    	if(TextUtils.isEmpty(attachdata))
    	{
    		mHandler.post(new Runnable() {
    		@Override
    		public void run() {
    		Toast.makeText(context, "\u67e5\u770b\u9644\u4ef6\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
    		}
    		});
    	}
    	else
    	{
    		try 
    		{
    			boolean canDownload = false;
    			JSONObject json = new JSONObject(attachdata);
				String edit_priv = json.getString("edit_priv");
				String file_ext = json.getString("file_ext");
    			String file_name = json.getString("file_name");
    			String file_type = json.getString("file_type");
    			String file_url = json.getString("file_url");
    			String upload_url = json.getString("upload_url");
    			String download_priv = json.getString("download_priv");
    			String file_size = json.getString("file_size");
    			// Long.valueOf throws NumberFormatException on a non-numeric size, which is caught
    			// below; "2048" gives 2048, and attachshow compares that with local file lengths.
    			long contentLength = Long.valueOf(file_size);
    			
    			// Only the exact string "1" permits saving; viewing is always offered.
    			if("1".equals(download_priv))
    			{
    				canDownload = true;
    			}
    			
    			// An image that comes with an image_list opens the gallery preview at image_id; a
    			// single image falls through to the same dialog as other files.
    			if("1".equals(file_type))
    			{
    				if(json.has("image_list"))
    				{
    					String image_id = json.getString("image_id");
    					JSONArray image_list = json.getJSONArray("image_list");
    					Intent intent = new Intent(this, PicturesPreviewActivity.class);
    					intent.putExtra("jsonArray", image_list.toString());
    					intent.putExtra("image_id", image_id);
    					startActivity(intent);
    				}
    				else
    				{
    					// file_url is appended directly to OaUrl with no separator added.
    					attachment_url = OaUrl+ file_url;
    					// baseFileName strips any directory part so the name can be joined to the
    					// local download directories.
    					filename = baseFileName(file_name);
    					fileExtension = file_ext;
    					attachshow(canDownload, contentLength);
    				}
    			}
    			else
    			{
    				attachment_url = OaUrl+ file_url;
					filename = baseFileName(file_name);
					fileExtension = file_ext;
					attachshow(canDownload, contentLength);
    			}
			} 
    		catch (JSONException e) 
    		{
    			Log.e("---work_flowview2---",e.getMessage());
			}
    		catch(NumberFormatException e)
    		{
    			mHandler.post(new Runnable() {
    			@Override
    			public void run() {
    			Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
    			}
    			});
    		}
    	}
    	
    }	
	
	/**
	 * Turns backslashes into slashes, then keeps the last path segment: "a\\b/report.doc" gives
	 * "report.doc". "." and ".." become "" so they never name a directory, and null stays null.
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
	 * Takes the value after the first "filename" key and its '='. A quoted value ends at the next
	 * quote, or runs to the end if unclosed; an unquoted value ends at ';' and is trimmed. For
	 * example, attachment; filename="a b.pdf"; size=3 gives "a b.pdf". Returns null for a null
	 * header or when no '=' follows the key.
	 */
	private static String dispositionFileName(String contentDisposition)
	{
		int index = contentDisposition == null ? -1 : contentDisposition.indexOf("filename");
		int eq = index < 0 ? -1 : contentDisposition.indexOf('=', index);
		if (eq < 0)
		{
			return null;
		}
		String name = contentDisposition.substring(eq + 1).trim();
		if (name.startsWith("\""))
		{
			int end = name.indexOf('"', 1);
			return end < 0 ? name.substring(1) : name.substring(1, end);
		}
		int end = name.indexOf(';');
		return (end < 0 ? name : name.substring(0, end)).trim();
	}
	
	/**
	 * Read path: downloadprogress fetches the file for viewing and returns its local path through
	 * onActivityResult.
	 */
	public void downloadfile(String file_url,String file_name)
    {
    	Intent intent = new Intent(sharediaryview.this, downloadprogress.class);
		intent.putExtra("url", file_url);  
		intent.putExtra("filename", file_name);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
    }
	
	/**
	 * Save path: uses the current filename field instead of a parameter, and expects no result.
	 */
	public void downloadfile2(String file_url)
	{
		Intent intent = new Intent(sharediaryview.this, downloadprogress.class);
		intent.putExtra("url", file_url);  
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An empty filepath means the download failed; otherwise the file opens with
		// fileExtension, which still describes the attachment chosen last. Other request codes are
		// ignored.
		if (requestCode == FILE_DOWNLOAD_CODE) 
		{
			String filepath = data.getStringExtra("filepath");
			
			if (filepath.equals(""))
			{
				Toast.makeText(this, R.string.download_failed,Toast.LENGTH_LONG).show();
			} 
			else 
			{					
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filepath);
			}
		}
	};
    
	/**
	 * Builds a dialog on the main thread from R.array.itemstring: item 0 views and item 1 saves. A
	 * file already in the matching directory is reused only when its length equals contentLength;
	 * a 2048-byte attachment with a 1500-byte local file is downloaded again.
	 */
	public void attachshow(final boolean isCanDownload, final long contentLength)
	{
		mHandler.post(new Runnable() {
		@Override
		public void run() {
		itemstring = sharediaryview.this.getResources().getStringArray(R.array.itemstring);
		String attachTitle = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(sharediaryview.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachTitle);
		
		builder.setItems(itemstring,  new DialogInterface.OnClickListener() {
		 
		public void onClick(DialogInterface dialog,int item) {

			switch (item) 
			{
			case 0:
				// Viewing and saving use separate directories, so a copy saved under
				// AttachmentRoot is not reused for viewing.
				String ReadDownloadFilesdir = Shared.getString("ReadDownloadFiles","");
				File file = new File(ReadDownloadFilesdir, filename);
				long fileSize = file.length();
				
 				// A missing file or a size mismatch, such as a partial earlier download, starts a
 				// fresh download instead of opening the local copy.
 				if(!file.exists() || fileSize != contentLength)
 				{
					downloadfile(attachment_url, filename);
					break;
				}
				else
				{
					// Here the extension is derived from filename, not taken from fileExtension.
					OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(filename), file.getAbsolutePath());
					break;
				}
			case 1:
				// Without download permission nothing is fetched; only a toast is shown.
				if(isCanDownload)
				{
					String DownloadFilesdir = Shared.getString("AttachmentRoot","");
					File downloadfile = new File(DownloadFilesdir, filename);
 					if(!downloadfile.exists() || downloadfile.length() != contentLength)
 					{
						downloadfile2(attachment_url);
						break;
					}
					else
					{

						// This is a plain string comparison, not a numeric one; it only picks
						// which toast text to show when the file already exists.
						if( webVersion.compareTo("2.0.20170731") >= 0){
							ToastUtils.show(context, getString(R.string.toast_file_download_success));
						}else{
							ToastUtils.show(context, getString(R.string.file_exit_toast_text));
						}

						break;
					}
				}
				else
				{
					ToastUtils.show(context, getString(R.string.not_download_permission));
					break;
				}
				
		    default:
			break;
			}
		}
	});

	builder.setIcon(android.R.drawable.ic_dialog_info);
	builder.create().show();
		}
		});
    }
	
	/**
	 * Managed dialog id 1 shows the install prompt, and its positive button sends the URL from a
	 * string resource to whatever app handles ACTION_VIEW. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			String message = getString(R.string.install);
			String oa = getString(R.string.td_oa);
			String downloadnow = getString(R.string.downloadnow);
			String nodownload = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(oa);
			builder.setPositiveButton(downloadnow,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Uri uri = Uri
									.parse(url_olivephone);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});
			builder.setNegativeButton(nodownload,
					new DialogInterface.OnClickListener() {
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
	 * Catches links the WebView cannot display and sends them to the same dialog as page-described
	 * attachments, with saving always allowed.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  
  
        @Override  
        public void onDownloadStart(String url,   
                                        String userAgent,  
                                        String contentDisposition,   
                                        String mimetype,   
                                        final long contentLength) {  
        	attachment_url = url;
        	String dispositionName = dispositionFileName(contentDisposition);
        	// Prefers the Content-Disposition name, falls back to URLUtil's guess from the URL and
        	// MIME type, then drops any directory part.
        	filename = baseFileName(TextUtils.isEmpty(dispositionName) ? URLUtil.guessFileName(url, null, mimetype) : dispositionName);
        	
        	if(!TextUtils.isEmpty(filename))
			{
				// The extension is the text after the last dot. With no dot, lastIndexOf gives -1
				// and the whole name becomes the extension, so "README" gives "README".
				fileExtension = filename.substring(filename.lastIndexOf(".") + 1,  filename.length());
			}
        	else
        	{
        		Log.e(tag, "filename is empty");
        	}
        	
        	filemimetype = mimetype;
        	
        	attachshow(true, contentLength); 
        }  
    }  
	
	@JavascriptInterface
    public void ShowPic(String url,String filename)
    {  
		Intent intent = new Intent(sharediaryview.this,imageview.class);
		intent.putExtra("picurl", url);
		intent.putExtra("filename", filename);
		startActivity(intent);
    }  
	
	
	
	/**
	 * Keeps navigation inside this WebView with session cookies and drives the loading overlay.
	 */
	public class MyWebViewClient extends WebViewClient 
	{
		 
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) 
	    {
	    	
	    	// Links that openElsewhere takes are consumed; all others get cookies synced and load
	    	// here.
	    	if (HttpRequest.openElsewhere(sharediaryview.this, url, OaUrl))
	    	{
	    		return true;
	    	}
	    	httprequest.synCookies(sharediaryview.this, url, Psession);
	    	view.loadUrl(url);
	    	Log.v("url", url);
	    	return true;
	    }
	    
	    @SuppressLint("NewApi")
		@Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
	    {  
	    	// Any SSL error cancels the load.
	    	handler.cancel();
	    } 
	    
	    @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
	    {
			super.onPageStarted(view, url, favicon);
			
			// Hides the page and shows the overlay and loading image until onPageFinished.
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			
			Drawable drawable = loadinggif.getBackground();
			// The cast needs the loading image's background to be an AnimationDrawable; calling
			// stop before start restarts the animation from its first frame.
			anim = (AnimationDrawable) drawable;
			//anim对象一定要设为成员变量，不能在onPageFinished()中再获取对像
			sharediaryview.this.anim.stop();
			sharediaryview.this.anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			sharediaryview.this.anim.stop();
			// Only layout is hidden after loading; layout2 stays visible.
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) 
		{
			super.onLoadResource(view, url);
		}
   }   

}
