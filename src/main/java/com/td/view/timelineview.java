/*
 * Hosts a detail page in a WebView and lets the page's script drive the native header, tips and
 * attachment handling through the "Android" bridge. onCreate reads the session, server base URL,
 * web version and attachment root from the "login" preferences, then loads the intent's
 * "detail_url" with the session cookie synced first. The page calls buildHead to fill the title
 * and buttons, and docFormAttachData or a WebView download to pick an attachment. Both routes
 * store the chosen URL, name and extension in shared fields, then open a read/download menu whose
 * choices start downloadprogress and open the file when it returns.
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
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.URLUtil;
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

public class timelineview extends BaseActivity {
	
	/**
	 * Bridge callbacks arrive off the main thread, so every view change they cause is posted
	 * through mHandler.
	 */
	private WebView webview;
    private Handler mHandler = new Handler();
    private HttpRequest httprequest;
    private Button btnLeft;
    private Button btnRight;
    private LinearLayout layout;
    private TextView textTitle;
    /**
     * Reassigned by onPageStarted and rightbtnclick; buildHead and onPageFinished stop whichever
     * animation was assigned last, so one of those must have run first.
     */
    private AnimationDrawable anim;
    private ImageView loadinggif;
    private boolean isbtnrightvisible=false;
    /**
     * The *func fields hold script names that header clicks pass to M.page.run in the page.
     */
    private String title,leftbtnname,leftbtnfunc,rightbtnname,rightbtnfunc,OaUrl,Psession;
    /**
     * Count of entries in the page's "opts" array; only the first entry becomes the right button.
     */
    private int jsonrightsize;
    private String[] itemstring;
    /**
     * attachment_url, filename and fileExtension form the current attachment; each new selection
     * overwrites them, and later menu actions and the download result read them.
     */
    private String attachment_url;
    private String filename;
    /**
     * Set true once a page finishes loading; the shown code never sets it back to false.
     */
    private boolean isloadingfinished=false;
    private String allAttachmentBaseDir;
    private String filemimetype;
    private static final int DIALOG_OFFICE_DOWNLOAD=1;
    private SharedPreferences Shared;
    private RelativeLayout layout2;
    private ImageView loadinghead;
    public String fileExtension;
    /**
     * Used both as the request code for downloadprogress and as the result code onActivityResult
     * checks for.
     */
    private static final int FILE_DOWNLOAD_CODE = 0;
    private String webVersion;
    public  String tag = timelineview.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timelineview);
		
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version","");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		System.out.println("timelineview---onCreat()");
		InitView();
	    InitWebView();
	}
	
	public void InitView(){
		    layout =(LinearLayout) findViewById(R.id.linearLayout1);
			layout2 =(RelativeLayout) findViewById(R.id.relativeLayout2);
			loadinggif = (ImageView) findViewById(R.id.imageView2);
			loadinghead =(ImageView) findViewById(R.id.loadinghead);
			// The loading overlay stays hidden until onPageStarted shows it.
			layout.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			btnLeft = (Button) findViewById(R.id.btnLeft);
			btnRight = (Button) findViewById(R.id.btnRight);
			textTitle = (TextView) findViewById(R.id.textTitle);	
			btnLeft.setOnClickListener(leftbtnclick);
		    btnRight.setOnClickListener(rightbtnclick);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(){
		Intent intent = getIntent();
		String url = intent.getStringExtra("detail_url");
		httprequest=new HttpRequest();
		webview =(WebView) findViewById(R.id.webView1);
		// Single-column layout plus pinch zoom without on-screen controls, so pages fit narrow
		// screens yet can still be enlarged.
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true); 
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes this activity's @JavascriptInterface methods to page script under the name
		// "Android".
		webview.addJavascriptInterface(this, "Android");
		// The session cookie is synced before loadUrl so the first request already carries it.
		httprequest.syncCookie2(this,url, Psession);
		webview.loadUrl(url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());

	}
	@JavascriptInterface
	public void buildHead(final String json){
		
		try {
			JSONObject obj=new JSONObject(json);//json是你传递的json字符串
			JSONObject leftjsonobj = obj.getJSONObject("left");
			JSONArray rightjsonarray = obj.optJSONArray("opts");
			// Without "opts" the right button stays hidden and jsonrightsize keeps its earlier
			// value.
			if(rightjsonarray!=null)
			{
				isbtnrightvisible=true;
				 JSONObject rightjsonobj;
				jsonrightsize=rightjsonarray.length();
				rightjsonobj = rightjsonarray.getJSONObject(0);
			    rightbtnname = rightjsonobj.getString("n");
			    rightbtnfunc = rightjsonobj.getString("a");
			}
			leftbtnname = leftjsonobj.getString("n");
			leftbtnfunc = leftjsonobj.getString("a");
			title = obj.getString("title");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // View updates run on the main thread; they also hide the spinner that a one-option right
		 // click started.
		 mHandler.post(new Runnable() { 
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
	
	   public void OnBack(View v){
			System.out.println("timelineview--OnBack()");
			finish();
		    }
	   	
	   private View.OnClickListener leftbtnclick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the first page finishes the left button simply closes the screen;
				// afterwards it hands the page's own left action to the script.
				if(!isloadingfinished)
				{
					System.out.println("leftbtnclick.OnClickListener--!=isloadingfinished--");
					finish();
				}else
				{
					System.out.println("leftbtnclick.OnClickListener--==isloadingfinished--");
					String jsb = "javascript:M.page.run('"+leftbtnfunc+"')";
					webview.loadUrl(jsb);
				}
			}
		};
		
		private View.OnClickListener rightbtnclick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With exactly one option the button is swapped for a header spinner until the
				// page calls buildHead again; with several options the action runs without the
				// spinner.
				if(jsonrightsize==1)
				{
					loadinghead.setVisibility(View.VISIBLE);
					btnRight.setVisibility(View.GONE);
					Drawable drawable = loadinghead.getBackground();
					anim = (AnimationDrawable)drawable;
					anim.stop();       
					anim.start();
				}
				String jsb = "javascript:M.page.run('"+rightbtnfunc+"')";
				webview.loadUrl(jsb);
				

			}
		};
		
	   @JavascriptInterface
	   public void backToList(){
		   finish();
	   }
	   

	   	@JavascriptInterface
	   	public void showTips(final String strtips){
		   mHandler.post(new Runnable() { 
		        public void run() { 		
		        	DisplayMetrics dm = new DisplayMetrics();
		    		dm = getResources().getDisplayMetrics();
		    		float density = dm.density;
		            View v = getLayoutInflater().inflate(R.layout.toast, null);
		            Toast toast = new Toast(getApplicationContext());
		            toast.setView(v);
		            TextView textView = (TextView) v.findViewById(R.id.toastinfo);
		            textView.setText(strtips);
		            textView.setTextColor(Color.WHITE);

		            // Shown along the top edge, 50 dp down: at density 2.0 that is (int)(50 * 2.0)
		            // = 100 px.
		            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
		            toast.show();
		        }
		   });
	   }
	   	
	   	@JavascriptInterface
	   	public void docFormAttachData(String docFormAttachData){
	   		if (TextUtils.isEmpty(docFormAttachData)) {
	   			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
	   		} else {
	   			try{
	   				JSONObject jsonObject = new JSONObject(docFormAttachData);
	   				@SuppressWarnings("unused")
	   				String edit_priv = jsonObject.getString("edit_priv");
	   				String file_ext = jsonObject.getString("file_ext");
	   				String file_name = baseFileName(jsonObject.getString("file_name"));
	   				String file_type = jsonObject.getString("file_type");
	   				String file_url = jsonObject.getString("file_url");
	   				String upload_url = jsonObject.getString("upload_url");
	   				String download_priv = jsonObject.optString("download_priv");
		   			long newfile_size = Long.valueOf(jsonObject.getString("file_size"));
		   			Boolean isCanDownload = true;
		   				// String comparison, not numeric: when the stored web version sorts at or
		   				// before the constant, download rights come from "download_priv" equal to
		   				// "1"; otherwise downloading stays allowed. An empty stored version sorts
		   				// first, so the permission check applies.
		   				if("2.0.20170731".compareTo(webVersion) >= 0){
		   					if ("1".equals(download_priv)) {
			   					isCanDownload = true;					
					   		}else {
					   			isCanDownload = false;
	
					   		}
		   				}
		   			// File type "1" with an "image_list" opens the image gallery at "image_id";
		   			// every other attachment goes to the read/download menu.
		   			if ("1".equals(file_type)){
						if (jsonObject.has("image_list")) {

							String image_id = jsonObject.getString("image_id");
							JSONArray imagelist = jsonObject.getJSONArray("image_list");
							Intent intent = new Intent(timelineview.this,PicturesPreviewActivity.class);
							intent.putExtra("jsonArray", imagelist.toString());
							intent.putExtra("image_id", image_id);
							startActivity(intent);
						}else {
							// The server base URL is joined to the relative file_url by plain
							// concatenation.
							attachment_url = OaUrl+file_url;
							filename = file_name;
							fileExtension = file_ext;
							
							// Posted because this runs on the bridge thread and attachshow builds
							// a dialog.
							postAttachshow(isCanDownload,newfile_size);		
						}
					}else {
						attachment_url = OaUrl+file_url;
						filename = file_name;
						fileExtension = file_ext;
						postAttachshow(isCanDownload,newfile_size);		
									}
	   			} catch (JSONException e) {
	   				Log.e("---work_flowview2---", e.getMessage());
	   			}catch (NumberFormatException e){
	   				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
	   			}
	   		}
	   	}
	   	
	   	public void downloadfile(String url,String filename)
	    {
	    	// "read" mode is started for a result so the returned file can be opened straight
	    	// away.
	    	Intent intent = new Intent(timelineview.this, downloadprogress.class);
	    	intent.putExtra("url", url);
	    	intent.putExtra("filename", filename);
	    	intent.putExtra("attachOperate", "read");
	    	startActivityForResult(intent, FILE_DOWNLOAD_CODE);	
	    }
	   
	   
	    public void downloadfile2(String url)
	    {
	    	// "download" mode saves the file without returning a result; it takes the name from
	    	// the filename field rather than a parameter.
	    	Intent intent = new Intent(timelineview.this, downloadprogress.class);
	    	intent.putExtra("url", url);
	    	intent.putExtra("filename", filename);
	    	intent.putExtra("attachOperate", "download");
	    	startActivity(intent);	
	    }
	   
	   /**
	     * 文件下载
	     */

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	// Acts only when the returned result code equals 0, and needs a "filepath" extra; an
	    	// empty path means the download failed.
	    	if (resultCode == FILE_DOWNLOAD_CODE){
	    		String filepath = data.getStringExtra("filepath");
	    		if (filepath.equals("")){
	    			Toast.makeText(timelineview.this, R.string.download_failed, Toast.LENGTH_LONG).show();
	    		} else {
	    			OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,fileExtension, filepath);
	    	}}
	    }
	    
	    public void attachshow(final boolean isCanDownload,final long newfilesize)
	    {
	    	
	    	@SuppressWarnings("unused")
			boolean ison = isAppAvailible.isAvilible(this,getString(R.string.packagename_wps));
	        // The menu's entries come from R.array.itemstring; position 0 reads the file and
	        // position 1 downloads it.
	        itemstring=getResources().getStringArray(R.array.itemstring);
	        String title=getString(R.string.attachweb_tosee);
	    	AlertDialog.Builder menudialog = new AlertDialog.Builder(timelineview.this);
			menudialog.setIcon(android.R.drawable.ic_dialog_info);           
			menudialog.setTitle(title);            
	          menudialog.setItems(itemstring, new DialogInterface.OnClickListener() {             
	                @Override
					public void onClick(final DialogInterface dialog, int which) {
						String allGwpDir = Shared.getString(
										"AttachmentRoot", "");
								// 文件大小
								long mFile_Size = 0;
	                    switch (which) {
								case 0: {
										String dir = Shared.getString(
													"ReadDownloadFiles", "");
									    // Reading uses the "ReadDownloadFiles" cache: a file of
									    // the same name is reused only if its length equals the
									    // expected size, otherwise it is fetched again.
									    File file = new File(dir, filename);
									    mFile_Size = file.length();								
									    if (file.exists()) {
												if (mFile_Size != newfilesize) {
													downloadfile(attachment_url, filename);
												} else {
													OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(filename), file.getAbsolutePath());
												}
											} else {
												downloadfile(attachment_url, filename);
											}
										break;
									}
								case 1: {
										if (isCanDownload) {
														// Downloading targets the attachment root; a
														// same-name file of equal size counts as already
														// downloaded and only a toast is shown, whose text
														// depends on the web version.
														File file = new File(allGwpDir,
																filename);
														if (file.exists()) {
															mFile_Size = file
																	.length();
														}

														if (file.exists()
																&& mFile_Size == newfilesize) {
															if(webVersion.compareTo("2.0.20170731") >= 0){
							            						ToastUtils.show(context, getString(R.string.toast_file_download_success));
								        					} else {
							            						ToastUtils.show(context, getString(R.string.file_exit_toast_text));
								        					}
														} else {
															 downloadfile2(attachment_url);
														}										
											
							} else {
								ToastUtils.show(context, getString(R.string.not_download_permission));
							}
							
							break;
						}
					}
				}
			});
			menudialog.setIcon(android.R.drawable.ic_dialog_info);
			menudialog.create().show();
	 }
	    
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        // Only DIALOG_OFFICE_DOWNLOAD builds a dialog; any other id returns null.
	        Dialog dialog = null;
	        AlertDialog.Builder builder;
	        String install=this.getString(R.string.install);
	        String title = this.getString(R.string.td_oa);
	        String downloadnow =this.getString(R.string.downloadnow);
	        String notdownload = this.getString(R.string.notdownload);
	        final String url_olivephone=this.getString(R.string.url_olivephone);
	        switch (id) {

	        case DIALOG_OFFICE_DOWNLOAD:
	            builder = new AlertDialog.Builder(this);
	            builder.setMessage(install);
	            builder.setTitle(title);
	            // The positive choice opens the install page from R.string.url_olivephone; the
	            // negative one downloads the attachment for reading anyway.
	            builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    Uri uri = Uri.parse(url_olivephone);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						timelineview.this.startActivity(it);

	                }
	            });
	            builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    downloadfile(attachment_url,filename);

	                }
	            });

	            dialog = builder.create();
	            break;
	        }
	        return dialog;
	    }
	    
	    @JavascriptInterface
	    public void ShowPic(String picurl,String filename){
	    	Intent intent = new Intent(timelineview.this, imageview.class);
            intent.putExtra("picurl", picurl);
            // The file name is reduced to its last path part before being passed on.
            intent.putExtra("filename", baseFileName(filename));
		    startActivity(intent);
	    }

	    private void postAttachshow(final boolean isCanDownload, final long newfilesize) {
	    	mHandler.post(new Runnable() {
	    		public void run() {
	    			attachshow(isCanDownload, newfilesize);
	    		}
	    	});
	    }

	    /**
	     * Keeps only the last path element so names from the page cannot carry directories:
	     * "a/b/report.pdf" gives "report.pdf", while "." and ".." become "_" and "__". Null passes
	     * through.
	     */
	    private static String baseFileName(String name) {
	    	if (name == null) {
	    		return null;
	    	}
	    	String base = new File(name).getName();
	    	if (".".equals(base) || "..".equals(base)) {
	    		base = base.replace('.', '_');
	    	}
	    	return base;
	    }
	   
	    public class MyWebViewClient extends WebViewClient{
	        @Override
	         public boolean shouldOverrideUrlLoading(WebView view, String url){
	                // Links that HttpRequest.openElsewhere handles are not loaded here; all others
	                // load in this view with the cookie re-synced for the new URL.
	                if (HttpRequest.openElsewhere(timelineview.this, url, OaUrl)) {
	                	return true;
	                }
	                httprequest.syncCookie2(timelineview.this,url,Psession);                   
	                view.loadUrl(url);
	                Log.v("url", url);
	                return true;
	        }
	        
	        // 证书校验失败时终止加载
	     		@Override
	     		@SuppressLint("NewApi") public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	     			// Any certificate error cancels the load, so the page never shows.
	     			handler.cancel();
	     		}
	 
	         @Override
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                super.onPageStarted(view, url, favicon);
	                
	                // The page is hidden behind the loading overlay and animation until
	                // onPageFinished reverses this.
	                webview.setVisibility(View.GONE);
	        		loadinggif.setVisibility(View.VISIBLE);
	                layout.setVisibility(View.VISIBLE);	
	        		layout2.setVisibility(View.VISIBLE);
	                Drawable drawable = loadinggif.getBackground();
	        		anim = (AnimationDrawable)drawable;
	        		anim.stop();       
	        		anim.start();
	        
		}
	         
		@Override
		public void onPageFinished(WebView view, String url) {
			        super.onPageFinished(view, url);
			        anim.stop();
			        layout.setVisibility(View.GONE);
			        webview.setVisibility(View.VISIBLE);
			        isloadingfinished=true;
		}
		@Override
		public void onLoadResource(WebView view, String url) {		
			        super.onLoadResource(view, url);

		}
		
}
	    private class MyWebViewDownLoadListener implements DownloadListener {
	    	@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				   // A download started by the page reuses the attachment menu, with downloading
				   // always allowed and the announced content length as the expected size.
				   attachment_url = url;
				   int nameIndex = contentDisposition == null ? -1 : contentDisposition.indexOf("filename");
				   int eqIndex = nameIndex < 0 ? -1 : contentDisposition.indexOf('=', nameIndex);
				   // The name is taken from the text after the first '=' following "filename" in
				   // Content-Disposition.
				   String name = eqIndex < 0 ? "" : contentDisposition.substring(eqIndex + 1).trim();
				   // Quoted: 'attachment; filename="rep.doc"' gives rep.doc. Unquoted:
				   // 'filename=a.txt; size=3' gives a.txt. A lone opening quote yields
				   // substring(1,1), the empty string.
				   name = name.startsWith("\"") ? name.substring(1, Math.max(1, name.lastIndexOf('"'))) : name.split(";")[0].trim();
				   // An empty parsed name falls back to URLUtil.guessFileName on the URL, header
				   // and MIME type.
				   filename = baseFileName(name.length() > 0 ? name : URLUtil.guessFileName(url, contentDisposition, mimetype));
				   if(!TextUtils.isEmpty(filename)) {
					   // Text after the last dot; a name without a dot gives lastIndexOf -1, so
					   // the whole name becomes the extension.
					   fileExtension = filename.substring(filename.lastIndexOf(".")+1,filename.length());
				   } else {
					   Log.e(tag, "filename is empty");
				   }
				   filemimetype = mimetype;
				   attachshow(true,contentLength);
			}
	    }

}
