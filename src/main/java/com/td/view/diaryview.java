/*
 * Shows one diary entry fetched from the OA server and lets the user open its attachments or go on
 * to edit it. onCreate reads the server address and session from the "login" preferences. A worker
 * thread then posts to the diary-read endpoint, fills the header fields and the content WebView on
 * the UI thread, and, when the reply flags an attachment, loads the attachment page into a second
 * WebView. A download started in that page saves its URL, file name and MIME type in fields and
 * opens a chooser that downloads at once or asks for a save path first; onActivityResult handles
 * both results. OnEdit splits the stored attachment lists into maps and hands everything to the
 * edit screen.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.android.TongDagov.editdiary;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadPathDialog;
import com.td.lib.HttpRequest;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class diaryview extends BaseActivity 
{
	private SharedPreferences Shared;
	private String OaUrl;
	private String Psession;
	/**
	 * Set by the download listener and read later by the chooser and by onActivityResult, so it
	 * always holds the last download the attachment page started.
	 */
	private String attachment_url;
	private String weburl;
	/**
	 * Built by HttpRequest.nameAfterFilename from the URL, Content-Disposition and MIME type, then
	 * reused by both download paths.
	 */
	private String filemimetype;
	private String filename;
	String q_id;
	private HttpRequest httprequest ;
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int REQUEST_DOWNLOAD_PATH = 6;
	private String[] itemstring;
	/**
	 * Starts as "" so the equals("1") checks in the worker thread and OnEdit do not throw when the
	 * read request fails before it is set.
	 */
	String has_attachment="";
	private Button editButton;
	private String phpsessidName;
	/**
	 * Ids and names keep the server's separators (',' and '*'); optString leaves them "" when the
	 * reply lacks the keys.
	 */
	String attachment_id="";
	String attachment_name="";
	String subject;
	String dia_type_desc="";
	String dia_date;
	String content;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaryview);
		System.out.println("diaryview----onCreate()");
		
		phpsessidName=getString(R.string.sessid_name);	
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		// Relative path appended to OaUrl, so OaUrl must not end with a slash if this path starts
		// with one.
		weburl=getString(R.string.url_diary_read);
		OaUrl=Shared.getString("OaUrl", "");
		Psession=Shared.getString("Psession", "");
		q_id=getIntent().getStringExtra("q_id");//从日志列表传递过来
		
		httprequest =new HttpRequest();
		
		final TextView dia_typeText=(TextView) findViewById(R.id.dia_typeText);
		final TextView dia_dateText=(TextView) findViewById(R.id.dia_dateText);
		final TextView subjectText=(TextView) findViewById(R.id.subjectText);
		editButton=(Button) findViewById(R.id.editButton);
		
		final WebView webView=(WebView) findViewById(R.id.webView1);
		final WebView attachwebView=(WebView) findViewById(R.id.attachwebView);
		
		// Single-column layout wraps the diary HTML to the screen width; zoom lets the user
		// enlarge it.
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		attachwebView.getSettings().setJavaScriptEnabled(true);////附件展示里面的js
		// Registers this activity with the attachment page's scripts under the name "Android".
		attachwebView.addJavascriptInterface(this, "Android");
		attachwebView.setWebViewClient(new MyWebViewClient());
		attachwebView.setDownloadListener(new MyWebViewDownLoadListener());
		
		// Network work runs off the UI thread; every view change inside is posted back through
		// runOnUiThread.
		new Thread(){
			public void run(){
        String url=OaUrl+weburl;
        HttpPost httppost_readdiary=new HttpPost(url);
        // The session is sent as a cookie whose name comes from the sessid_name resource.
        httppost_readdiary.setHeader("Cookie", phpsessidName+"="+Psession);
		ArrayList<BasicNameValuePair> param_readdiary = new ArrayList<BasicNameValuePair>();
		param_readdiary.add(new BasicNameValuePair("ATYPE", "getDiaryContent"));
		param_readdiary.add(new BasicNameValuePair("Q_ID", q_id));
		try {
			httppost_readdiary.setEntity(new UrlEncodedFormEntity(param_readdiary, "UTF-8"));
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpresponse = httpclient.execute(httppost_readdiary);
			// Only a 200 reply is parsed; otherwise the fields keep their defaults and the
			// attachment step below is skipped.
			if(httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){		
				String responseStr = EntityUtils.toString(httpresponse.getEntity());
				// getString throws if a key is missing; the catch below then leaves the later
				// fields unset and the screen unfilled.
				JSONObject readdiaryObj=new JSONObject(responseStr);
				dia_type_desc=readdiaryObj.getString("dia_type_desc");
				dia_date=readdiaryObj.getString("dia_date");
				subject=readdiaryObj.getString("subject");
				has_attachment=readdiaryObj.getString("has_attachment");
				content=readdiaryObj.getString("content");
				// Declared final so the UI runnable can read it; the edit button is shown only for
				// "1".
				final String editable=readdiaryObj.getString("editable");
				attachment_id=readdiaryObj.optString("attachment_id");
				attachment_name=readdiaryObj.optString("attachment_name");
				
				runOnUiThread(new Runnable() {
					public void run() {
				subjectText.setText(subject);
				if (editable.equals("1")) {
					editButton.setVisibility(View.VISIBLE);
				}		
				dia_typeText.setText(dia_type_desc);
				dia_dateText.setText(dia_date);	
				
				String content2="";
				// Only the first "img src" is rewritten. For content <img src="/a.png">, indexOf
				// finds "img src=" and +9 also skips the opening quote, so OaUrl lands right after
				// it, giving <img src="OaUrl/a.png">.
				if (content.contains("img src")) {
					StringBuffer sBuffer=new StringBuffer(content);
					int img_src_Index=sBuffer.indexOf("img src=")+9;
					sBuffer.insert(img_src_Index, OaUrl);
					content2=sBuffer.toString();			
				}else {
					content2=content;
				}			
			  // With a null base URL the page has no origin, which is why relative image paths
			  // must be made absolute above.
			  webView.loadDataWithBaseURL(null, content2, "text/html", "UTF-8", null);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs on the worker thread after the read request, so it sees the has_attachment value
		// that request stored.
		if(has_attachment.equals("1")){
			runOnUiThread(new Runnable() {
				public void run() {
			attachwebView.setVisibility(View.VISIBLE);		
				}
			});
			String attach_url=OaUrl+"/mobile/attach.php";
	        HttpPost httppost_attach=new HttpPost(attach_url);
	        httppost_attach.setHeader("Cookie", phpsessidName+"="+Psession);
			ArrayList<BasicNameValuePair> param_attachment = new ArrayList<BasicNameValuePair>();
			// Sends the raw separated id and name lists exactly as the read reply gave them.
			param_attachment.add(new BasicNameValuePair("ATTACHMENT_ID", attachment_id));
			param_attachment.add(new BasicNameValuePair("ATTACHMENT_NAME", attachment_name));
			
			HttpResponse httpresponse2;
			try {
				httppost_attach.setEntity(new UrlEncodedFormEntity(param_attachment, "UTF-8"));
				HttpClient httpclient2 = new DefaultHttpClient();
				httpresponse2 = httpclient2.execute(httppost_attach);
				if(httpresponse2.getStatusLine().getStatusCode() == HttpStatus.SC_OK){		
					final String responseStr2 = EntityUtils.toString(httpresponse2.getEntity());
					runOnUiThread(new Runnable() {
						public void run() {
					// The attachment page HTML is shown as returned; its links and downloads go
					// through MyWebViewClient and MyWebViewDownLoadListener.
					attachwebView.loadDataWithBaseURL(null, responseStr2, "text/html", "UTF-8", null);					
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
		}
			}
		}.start();
		
	}
	
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links off the OA server go to an external app via ACTION_VIEW; if none can handle
			// them, the error is only printed.
			if (!isOaServerUrl(url)) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					diaryview.this.startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			// Links on the server get the session cookie copied into the WebView cookie store
			// before loading, so the request stays logged in.
			httprequest.synCookies(diaryview.this, url,Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		private boolean isOaServerUrl(String url) {
			if (url == null || OaUrl == null) {
				return false;
			}
			Uri target = Uri.parse(url);
			Uri base = Uri.parse(OaUrl);
			return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
					&& HttpRequest.sameHost(url, OaUrl)
					&& target.getPort() == base.getPort();
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so the page stops instead of continuing.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);			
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
    		  // Stores the download details in fields because the chooser dialog acts on them
    		  // later, after this callback returns.
    		  attachment_url=url;
    		  filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype);
    		  filemimetype=mimetype;
			  attachshow();
    	  }  
    	}  
	
	public void OnBack(View v){
		this.finish();
	}
	
	/**
	 * Passes the session as "cookie" so the download request is authenticated.
	 */
	public void downloadfile(String url,String filenamestr){
		Intent intent=new Intent(diaryview.this,downloadprogress.class);
		
		intent.putExtra("url", url);
		intent.putExtra("filename", filenamestr );
		intent.putExtra("cookie", Psession);
		
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}
	
	public void downloadfile2(String url,String editPath){
		Intent intent=new Intent(diaryview.this,downloadprogress.class);		
		intent.putExtra("url", url);
		// Uses the filename field from the last download, not a parameter, and sends no cookie,
		// unlike downloadfile.
		intent.putExtra("filename", filename );
		intent.putExtra("editPath", editPath);
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both download methods share this request code, so their results are handled the same
		// way.
		if (requestCode == FILE_DOWNLOAD_CODE) {
			String filepath=data.getStringExtra("filepath");
			// An empty path is how the download screen signals failure.
			if (filepath.equals("")) {
				Toast.makeText(diaryview.this, R.string.download_failed, Toast.LENGTH_LONG).show();		
			}else{
			    OpenFileUseOtherAPP.openFile(diaryview.this, filepath);
			}
		}	
    	if (requestCode==REQUEST_DOWNLOAD_PATH){
 		   System.out.println("requestCode == REQUEST_DOWNLOAD_PATH");
 		   // Only the picker's own result code means a path was chosen; cancelling does nothing.
 		   if (resultCode==DownloadPathDialog.DOWNLOADPATHDIALOG_RESULT_CODE) {
				String resultPath=data.getStringExtra("resultPath");//获取下载路径，获取后下载附件。
				System.out.println("emailview---onActivity--保存路径为=="+resultPath);
				downloadfile2(attachment_url,resultPath);
			}
 	}
	}
	
	    /**
	     * Opens the image viewer with the picture URL and display name.
	     */
	    public void ShowPic(String furl,String name){
	    	
			Intent intent=new Intent(this,imageview.class);
			intent.putExtra("picurl", furl);
			intent.putExtra("filename", name);
			startActivity(intent);
	    }
	 

	 public void attachshow() {
			// ------选择附件文件操作---------------------------------------------------
			isAppAvailible.isAvilible(this,"com.olivephone.edit");
			// Item 0 downloads straight away with the stored name; item 1 first asks for a save
			// folder.
			itemstring = this.getResources().getStringArray(R.array.itemstring);
			String AttachWeb_Tosee=getString(R.string.attachweb_tosee);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(AttachWeb_Tosee);	
			
			builder.setItems(itemstring,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					switch (whichButton) {
					case 0:
						System.out.println("点击00000000000000000--attachment_url=="+attachment_url+"----filename=="+filename);
						downloadfile(attachment_url,filename);
						break;
					case 1:
						System.out.println("点击1111111111111");
						Intent intent=new Intent();
						// The starting folder is passed as the intent data for the path picker.
						Uri fileUri =Uri.fromFile(new File("/sdcard/TongDa"));
						intent.setDataAndType(fileUri, "*/*");
						intent.setClass(diaryview.this, DownloadPathDialog.class);
						diaryview.this.startActivityForResult(intent, REQUEST_DOWNLOAD_PATH);
						break;
					}
				}
			});
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.create().show();
		}
	 @Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
			case DIALOG_OFFICE_DOWNLOAD:
				String Install=getString(R.string.install);
				String TDOA=getString(R.string.td_oa);
				String DownloadNow=getString(R.string.downloadnow);
				String NotDownload=getString(R.string.notdownload);
				String url_olivephone=getString(R.string.url_olivephone);
				 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(Install);
				builder.setTitle(TDOA);
				
				builder.setPositiveButton(DownloadNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss(); 
						// Opens the editor's download page from the url_olivephone resource in an
						// external app.
						Uri uri = Uri.parse(url_olivephone);
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						diaryview.this.startActivity(it);
					}
				});
				builder.setNegativeButton(NotDownload, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog = builder.create();
				break;
			}
			return dialog;
		}
	 
	//read all bytes from the input stream 
	public static byte[] readStream(InputStream inputStream) throws Exception { 
	    // Copies in 1024-byte chunks until read returns -1, then closes both streams, so the
	    // caller must not reuse inputStream.
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
	    byte[] buffer = new byte[1024]; 
	    int len = 0; 
	    while( (len=inputStream.read(buffer)) != -1 ){ 
	        outputStream.write(buffer, 0, len); 
	    } 
	    outputStream.close(); 
	    inputStream.close(); 
	    return outputStream.toByteArray(); 
	} 

	/**
	 * Rebuilds the attachment list from the stored strings, passes the diary fields to editdiary
	 * and closes this screen.
	 */
	public void OnEdit(View v){
		//------把已有附件传过去----------
		ArrayList<Map<String, String>> existattachlist=new ArrayList<Map<String,String>>();
		String tempAttachID=attachment_id;
		String tempAttachNAME=attachment_name;
		
	    if (has_attachment.equals("1")) {//有已选附件
	    	     ////获取附件个数----------------------
	    	    int attachcount=0;//附件个数
				// Each id is expected to end with a comma, so the comma count equals the
				// attachment count; an id list without a trailing comma counts one short.
				for (int i = 0; i < attachment_id.length(); i++) {
					if (attachment_id.charAt(i)==',') {
						attachcount++;
					}
				}
			    for (int i = 0; i < attachcount; i++) {
			    	
			    	Map<String, String> map=new HashMap<String, String>();
			    	 // With ids "12,34," and names "a.doc*b.pdf*", the loop runs twice and yields
			    	 // {12, a.doc} then {34, b.pdf}; names are cut at '*', ids at ','.
			    	 int id_index=tempAttachID.indexOf(",");
			    	 int name_index=tempAttachNAME.indexOf("*");
			    	 
			    	 String fileid=tempAttachID.substring(0, id_index);
			    	 String fileName=tempAttachNAME.substring(0, name_index);
			    	 
			    	 map.put("fileId", fileid);
			    	 map.put("fileName", fileName);
			    	
			    	 // Drops the consumed piece and its separator so the next pass starts at the
			    	 // next attachment.
			    	 tempAttachID=tempAttachID.substring(id_index+1);
			    	 tempAttachNAME=tempAttachNAME.substring(name_index+1);
			    	
			    	 existattachlist.add(map);
				}
			}
		
		Intent intent=new Intent(this,editdiary.class);
		Bundle bundle=new Bundle(); 
		// The list of HashMaps is serializable, so it can travel in the bundle.
		bundle.putSerializable("existattachlist",existattachlist);//填充已有在附件列表
		intent.putExtras(bundle);
		//----把已有附件传过去----END----------
		intent.putExtra("q_id", q_id);
		intent.putExtra("dia_type_desc", dia_type_desc);
		intent.putExtra("dia_date", dia_date);
		intent.putExtra("content", content);
		intent.putExtra("subject", subject);
		
		startActivity(intent);
	    // Finishing here means returning from the editor does not show this unedited copy.
	    this.finish();
	}
}
