/*
 * Hosts a document detail screen built around a WebView, with three native tabs next to it:
 * main-text download, workflow steps and comments. onCreate reads the session, the server base URL
 * and feature flags from the "login" preferences and reads the document id and list type from the
 * intent, then builds the views before loading the page. The page calls back into this activity
 * through the JavaScript bridge named "Android" to open attachments, signatures, date pickers and
 * voice notes. Child activities report back through onActivityResult, keyed by request code. Every
 * server request carries Psession as a cookie named by phpsessidName and uses OaUrl as its base
 * URL.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.td.lib.BaseActivity;
import com.td.lib.CommonUtils;
import com.td.lib.DialogUtils;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.ImageAnimation;
import com.td.lib.PreferenceHelper;
import com.td.model.DocFormAttachInfo;
import com.td.utils.MyFileUtils;
import com.td.utils.MyHttpUtils;
import com.td.utils.NTKOOfficeUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.PhoneInfoUtils;
import com.td.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class documentview extends BaseActivity implements View.OnClickListener {
	/**
	 * Dialog id that onCreateDialog answers with the install prompt; any other id yields a null
	 * dialog.
	 */
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	/**
	 * Request code for download_for_signature; onActivityResult uses it to open the downloaded
	 * file together with an upload URL.
	 */
	private static final int DOWNLOAD_SIGNATURE_CODE = 2;
	/**
	 * Request code for the handwriting activities; a matching result code makes the page reload
	 * the signed image.
	 */
	private static final int WRITESIGNATURE_REQUEST_CODE = 3;
	/**
	 * The "login" preferences; attachshow reads them again later to find the local download
	 * folders.
	 */
	private SharedPreferences Shared;
    private String detail_url;
    private String q_id;
    /**
     * Session id, sent as the value of the cookie named phpsessidName on every request this screen
     * makes.
     */
    private String Psession;
    private String username;
    private String Uid;
	private HttpRequest httprequest;
	private Button btnLeft,btnRight;
	private TextView textTitle;
	private TextView tabtext1,tabtext2,tabtext3,tabtext4;
	private RelativeLayout layout1,layout2,layout3,layout4;
	private RelativeLayout show_sinature_rl;
	private WebView webview;
	private LinearLayout downloadLayout,flowLayout,commentLayout;
	private ListView flowList,commentList;
	private LinearLayout linearLayoutMaintext,linearLayoutAttachment;
	
	/**
	 * Root folder under external storage. The three paths below are built once, when the activity
	 * object is created.
	 */
	private final String FirstFolder = "TongDa/Document";
	private final String SecondFolder = "RecordVoice";
	private final String voiceDownloadPth = "DownloadVoice";
	/**
	 * Ends with a separator, so appending a name gives a full path, e.g.
	 * "<external>/TongDa/Document/RecordVoice/".
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory()+File.separator+FirstFolder+File.separator;
	/**
	 * Folder that startRecording writes its .amr recordings into.
	 */
	private String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	/**
	 * Cache folder for played voice notes; ShowVoice refuses any file name that resolves outside
	 * it.
	 */
	private String downloadVoicePath = ALBUM_PATH + voiceDownloadPth + File.separator;
	
	private RelativeLayout record_voice_layout_rl,player_voice_rl;
	private EditText commentEditText;
	private Button voice_btn;
	private View record_voice_mask;
	private TextView player_text_tv;
	private String form_id;
	private String data_id;
	private String item_id;
	private String voiceUploadUrl;
	
	
	/**
	 * Filled by supportDownloadLayout. A null doc_title means the download tab has not loaded yet,
	 * and the read and download buttons need these values.
	 */
	String doc_title,thumbnail_url,main_url,aip_url;
	/**
	 * Stays null until the flow tab first opens. A non-null list tells supportFlowLayout that
	 * loading has already started.
	 */
	private LinkedList<Map<String, Object>> flowListItems;
	private LinkedList<Map<String, Object>> commentListItems;
	private FlowListAdapter flowAdapter;
	private CommentListAdapter commentAdapter;
	private ProgressDialog progressDialog ; 
	
	private Context context;		
	private static final int FILE_DOWNLOAD_CODE = 101;
	private String phpsessidName;
	private ProgressBar loading_signature_pic_pb;
	private LinearLayout layout;
	private RelativeLayout relativeLayout2;
	private ImageView loadinggif,loadinghead;
	/**
	 * Created on the main thread, so runnables posted here run on the UI thread. Bridge methods
	 * such as buildHead use it because the WebView calls them on its own thread.
	 */
	private Handler mHandler =new Handler();
	private ImageView show_signature_iv,dialog_img;
	/**
	 * Attachment URL and file name, shared by the download listener, attachshow, the document
	 * buttons and downloadfile2; each caller sets them before opening a dialog or download.
	 */
	private String attachment_url,filename,filemimetype,ftype;
	/**
	 * Set by buildHead from the presence of "opts" and read in its UI runnable.
	 */
	private boolean isbtnrightvisible=false;
	private String leftbtnfunc,rightbtnfunc,rightbtnname,title;

	/**
	 * Labels for the attachment dialog; the order matters because attachshow switches on the
	 * picked index.
	 */
	private String[] itemstring;

	private String OaUrl;
	private String webVersion;
	private String allAttachmentBaseDir;
    /**
     * Handle returned by NTKOOfficeUtils.initOfficeLib, passed to every open-in-office call.
     */
    private DocumentsCompatAgent officeSdk;
    private RequestCall requestCheckNtkoLicenseCall;
    /**
     * Either the id parsed from a signature URL, q_id, or the marker "notEditAip".
     * onActivityResult passes the marker on as the upload URL itself instead of building one.
     */
    private String document_id;
    private String authorization_code;
    private String mobile_online_edit;
    private String tag = getClass().getSimpleName();
    private String TAG = documentview.class.getSimpleName();

    /**
     * Runs the page function named by buildHead's "left.a" through M.page.run, then clicks the
     * first tab so the WebView is showing.
     */
    private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The function name is placed inside single quotes unchanged, so it must not contain a
			// quote.
			String url1 = "javascript:M.page.run('" + leftbtnfunc + "')";
			System.out.println("documentview---leftbtnfunc===" + url1);
			webview.loadUrl(url1);
			layout1.performClick();
		}
	};

    /**
     * Same as the left button, using the function from the first "opts" entry.
     */
    private View.OnClickListener rightbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url1 = "javascript:M.page.run('" + rightbtnfunc + "')";
			System.out.println("documentview---rightbtnfunc===" + url1);
			webview.loadUrl(url1);
			layout1.performClick();
		}
	};


    /**
     * Order matters. Theme colours are chosen before InitView because Initchooseview and the
     * simulated first tab click use them. InitView assigns webview before InitWebView uses it.
     * anim exists before any page callback can call anim.stop().
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentview);
		context = this;

		phpsessidName = getString(R.string.sessid_name);
		// Reuses the progress dialog field inherited from BaseActivity for the license check and
		// the voice upload.
		progressDialog = mpDialog;
		Shared = getSharedPreferences("login",Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		authorization_code = Shared.getString("authorization_code", "");
		mobile_online_edit = Shared.getString("mobile_online_edit","");

		if (TextUtils.isEmpty(authorization_code)){
			authorization_code = "";
		}
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		voiceUploadUrl = getString(R.string.doc_upload_voice_url);
		username = Shared.getString("username", "");

		// ftype must be present: InitView and Initchooseview call ftype.equals directly.
		Intent intent = this.getIntent();
		detail_url = intent.getStringExtra("detail_url");
		q_id = intent.getStringExtra("q_id");
		ftype=intent.getStringExtra("ftype");

		// Red and black themes share the same dark red tab text; any other theme gets the blue
		// line and blue text.
		int themeID = PreferenceHelper.getTheme(getApplicationContext());
		if (themeID== R.style.AppTheme_Red){
            lineImageID = R.mipmap.line_red;
		    textColorID = Color.rgb(165,42,42);
        }else if (themeID== R.style.AppTheme_Black){
            lineImageID = R.mipmap.line_black;
            textColorID = Color.rgb(165,42,42);
        }else {
            lineImageID = R.mipmap.line_blue;
            textColorID = Color.rgb(18, 136, 192);
        }
        anim = new AnimationDrawable();
        InitView();
		InitWebView();
		initImagebtn();
        setVoiceViewListener();
        // Set up last, after the views; only the online-open path in choiceOpenWpsDocWay uses it.
        officeSdk = NTKOOfficeUtils.initOfficeLib(this,authorization_code);
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Looks up and wires all views. It hides the title tab bar for "agent" and "waitPiyue" lists
	 * and ends with Initchooseview, which needs layout1 and titleItemsLayout assigned first.
	 */
	public void InitView(){
		layout=(LinearLayout) findViewById(R.id.linearLayout1);
		relativeLayout2=(RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif= (ImageView) findViewById(R.id.imageView2);
		loadinghead= (ImageView) findViewById(R.id.loadinghead);
		layout.setVisibility(View.GONE);
		relativeLayout2.setVisibility(View.GONE);
		btnLeft =(Button) findViewById(R.id.btnLeft);
		btnRight =(Button) findViewById(R.id.btnRight);
		textTitle=(TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);
		titleItemsLayout=(RelativeLayout)findViewById(R.id.titleItemsLayout);
		// The literal-first form guards only the second test; a null ftype throws here.
		if (ftype.equals("agent")||"waitPiyue".equals(ftype)) {
			titleItemsLayout.setVisibility(View.GONE);
		}
		tabtext1=(TextView)findViewById(R.id.tabtext1);
		tabtext2=(TextView)findViewById(R.id.tabtext2);
		tabtext3=(TextView)findViewById(R.id.tabtext3);
		tabtext4=(TextView)findViewById(R.id.tabtext4);
		layout1=(RelativeLayout)findViewById(R.id.layout1);
		layout2=(RelativeLayout)findViewById(R.id.layout2);
		layout3=(RelativeLayout)findViewById(R.id.layout3);
		layout4=(RelativeLayout)findViewById(R.id.layout4);
        record_voice_layout_rl = (RelativeLayout) findViewById(R.id.record_voice_layout_rl);
        voice_btn = (Button) findViewById(R.id.voice_btn);
        record_voice_mask = findViewById(R.id.record_voice_mask);
        player_voice_rl = (RelativeLayout) findViewById(R.id.player_voice_rl);
        player_text_tv = (TextView) findViewById(R.id.player_text_tv);
		show_sinature_rl=(RelativeLayout)findViewById(R.id.show_sinature_rl);
		show_signature_iv=(ImageView)findViewById(R.id.show_signature_iv);
		loading_signature_pic_pb=(ProgressBar)findViewById(R.id.loading_signature_pic_pb);
		show_sinature_rl.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		
		// Tab switching shows exactly one of the WebView, downloadLayout, flowLayout or
		// commentLayout.
		webview=(WebView) findViewById(R.id.webView1);
		downloadLayout=(LinearLayout)findViewById(R.id.downloadLayout);
		flowLayout=(LinearLayout)findViewById(R.id.flowLayout);
		commentLayout=(LinearLayout)findViewById(R.id.commentLayout);
		flowList=(ListView)findViewById(R.id.flowlist);
		commentList=(ListView)findViewById(R.id.commentlist);
		// Must come last: its simulated click on layout1 reaches onClick, which needs the content
		// views above.
		Initchooseview();
	}


	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(){
		webview.setScrollBarStyle(0);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "Android");
		httprequest=new HttpRequest();
		httprequest.synCookies(documentview.this,detail_url,Psession);
        //启用支持缩放
        webview.getSettings().setSupportZoom(true);
        //设置显示缩放按钮
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.loadUrl(detail_url);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());
        webview.setWebChromeClient(new MyWebChromeClient());

	}


/**
 * Bridge entry for opening a form attachment from JSON. The work is moved onto the UI thread
 * because it shows dialogs and starts activities. file_type "0" offers read, download or online
 * edit; "1" opens an image gallery when image_list is present, otherwise the attachment dialog;
 * "2" uses the attachment dialog with document_id set to "notEditAip". A missing required key ends
 * in the JSONException log and nothing is shown.
 */
@JavascriptInterface
public void docFormAttachData(final String attachInfo) {
	runOnUiThread(new Runnable() {
		@Override
		public void run() {
	// Empty or null input only shows a toast; nothing else happens.
	if (TextUtils.isEmpty(attachInfo)){
		Toast.makeText(context,"查看附件失败！",Toast.LENGTH_SHORT).show();
		return;
	}
	try {
		JSONObject jsonObject = new JSONObject(attachInfo);
		String edit_priv = jsonObject.getString("edit_priv");
		String file_ext = jsonObject.getString("file_ext");
		String file_name = jsonObject.getString("file_name");
		String file_type = jsonObject.getString("file_type");
		String file_url = jsonObject.getString("file_url");
		String upload_url = jsonObject.getString("upload_url");
		String download_priv = jsonObject.optString("download_priv");
		// Expected size in bytes; attachshow compares it with a local file's length to decide
		// whether to download again.
		long file_size =  Long.valueOf(jsonObject.getString("file_size"));

		/**
		 * 是否具备下载权限，download_priv==0时不能下载
		 */
		boolean is_pdf_download_able = true;
		// Plain string comparison, so it works only while version strings keep the same width.
		// Download stays allowed unless the server version sorts at or above the threshold and
		// download_priv is exactly "0".
		if (webVersion.compareTo("2.0.20170731")>=0){
            if ("0".equals(download_priv)){
                is_pdf_download_able = false;
            }
		}

		DocFormAttachInfo mDocFormAttachInfo = new DocFormAttachInfo();
		mDocFormAttachInfo.setEdit_priv(edit_priv);
		mDocFormAttachInfo.setFile_ext(file_ext);
		mDocFormAttachInfo.setFile_name(file_name);
		mDocFormAttachInfo.setFile_type(file_type);
		mDocFormAttachInfo.setFile_url(file_url);
		mDocFormAttachInfo.setUpload_url(upload_url);

		boolean mIsCanEdit = false;

		// An edit_priv other than "0" or "1" leaves editing off.
		if ("0".equals(file_type)){
			/**
			 * 当edit_priv==0时，不可编辑
			 * 当edit_priv==1时，可编辑
			 */
			if ("0".equals(edit_priv)){
				mIsCanEdit = false;
			}else if ("1".equals(edit_priv)){
				mIsCanEdit = true;
			}

			// file_url and upload_url are server-relative. An empty upload_url stays "" instead of
			// becoming the bare OaUrl.
			String fileUrl = OaUrl + file_url;
			String uploadUrl = "";
			if (!TextUtils.isEmpty(upload_url)) {
				uploadUrl = OaUrl + upload_url;
			}
			boolean isPdf = "pdf".equalsIgnoreCase(file_ext);
			// Only a case-insensitive "pdf" extension goes to the PDF opener on the online path.
			choiceOpenWpsDocWay(is_pdf_download_able,isPdf,file_name, file_size,fileUrl, uploadUrl,mIsCanEdit);
		} else if ("1".equals(file_type)){
			// A gallery request needs image_id as well; without it getString throws and nothing
			// opens.
			if (jsonObject.has("image_list")){
				String image_id =jsonObject.getString("image_id");
				JSONArray imageListArr = jsonObject.getJSONArray("image_list");
				Intent intentImageList = new Intent(documentview.this, PicturesPreviewActivity.class);
				intentImageList.putExtra("jsonArray", imageListArr.toString());
				intentImageList.putExtra("image_id", image_id);
				startActivity(intentImageList);
				return;
			}else {
				// attachment_url and filename are set before attachshow because its dialog
				// handlers read these fields, not arguments.
				attachment_url = OaUrl + file_url;
				filename = file_name;
				attachshow(is_pdf_download_able, file_size);
			}
		}else if ("2".equals(file_type)){
			// The marker makes the later signature result use "notEditAip" as its upload URL.
			document_id="notEditAip";
			attachment_url = OaUrl+ file_url;
			filename = file_name;
			attachshow(is_pdf_download_able,file_size);
		}

	} catch (JSONException e) {
		Log.w(tag,e.getMessage());
	}
		}
	});
}

/**
 * Offers read, download and, unless mobile_online_edit is "0", online open. Colons in the name
 * become dashes for local saving, e.g. "a:b.doc" becomes "a-b.doc". The online path still gets the
 * original myFileName.
 */
private void choiceOpenWpsDocWay(final boolean is_pdf_download_able,final boolean isPdf,final String myFileName, final long file_size,final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit){
	// The result goes into the filename field because downloadfile2 reads the field, not a
	// parameter.
	if (!TextUtils.isEmpty(myFileName)&&myFileName.contains(":")){
		filename =myFileName.replace(':', '-');
	}else {
		filename = myFileName;
	}

	String[] operationFiles;
	// With two items the online case 2 can never be picked, so index 2 always means online open
	// when it is shown.
	if ("0".equals(mobile_online_edit)){
		operationFiles = new String[] {getString(R.string.normal_open_file_text), getString(R.string.download_text)};
	}else {
		operationFiles = new String[] {getString(R.string.normal_open_file_text), getString(R.string.download_text),getString(R.string.online_open_file_text)};
	}
		new AlertDialog.Builder(context).setCancelable(true).setTitle("请选择打开文档的方式：")
				.setItems(operationFiles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								// Read mode; the path of the downloaded file returns through
								// FILE_DOWNLOAD_CODE and is opened there.
								downloadfile(myFileUrl,filename);
								break;
							case 1:/**下载文件*/
								// Plain download starts downloadprogress without a result, so
								// nothing is opened afterwards.
								if (is_pdf_download_able){
									attachment_url = myFileUrl;
									downloadfile2(attachment_url);
								}else {
									ToastUtils.show(context,getString(R.string.not_download_permission));
								}
								break;
							case 2:/**在线编辑文件*/
								// Servers at or above this version string must first pass the
								// license request and the device binding check; older ones open
								// directly.
								if (webVersion.compareTo("2.0.20180710") >= 0) {
									requestCheckNtkoLicense(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
								}else {
									useNtkoOpenFile(isPdf, myFileName, myFileUrl, myUploadUrl,mIsCanEdit);
								}
								break;
						}/*switch*/
					}
				}).create().show();

	}

    /**
     * Picks the PDF or the document opener of NTKOOfficeUtils; both get the user name, both URLs
     * and the edit flag.
     */
    private void useNtkoOpenFile(boolean isPdf, String mFileName, String myFileUrl, String myUploadUrl, boolean mIsCanEdit){

		if (isPdf){
			NTKOOfficeUtils.openPDFFromURL2(officeSdk, this, username, mFileName,
					myFileUrl, myUploadUrl,mIsCanEdit);
		}else {
			NTKOOfficeUtils.openSeverDocument(officeSdk, this, username, mFileName,
					myFileUrl, myUploadUrl,mIsCanEdit);

		}
	}

	/**
	 * Asks DocumentsLibrary for a license bound to authorization_code. Only onLicenseRetrieved
	 * goes on to open the file; the other two outcomes end with a toast.
	 */
	public void checkNtkoBindStatus(final boolean isPdf, final String mFileName, final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit){
		DocumentsLibrary.getInstance().retrieveLicense(context,authorization_code, new DocumentsLibrary.LicenseCallback() {
			@Override
			public void onLicenseNotFound() {
				Log.i(TAG, "onLicenseNotFound");
				ToastUtils.show(context,"未绑定的设备！");
			}

			@Override
			public void onLicenseNotValid(String s) {
				Log.i(TAG, "onLicenseNotValid");
				ToastUtils.show(context,"无效的序列号！");
			}

			// expireDate is dereferenced for the log line, so this callback expects a non-null
			// date.
			@Override
			public void onLicenseRetrieved(String toolsName, String licenseNo,
										   int usersMax, int autoScript, Date expireDate) {
				Log.i(TAG, toolsName + ";" + licenseNo + ";" + usersMax + ";"
						+ autoScript + ";" + expireDate.toString());
				useNtkoOpenFile(isPdf, mFileName, myFileUrl, myUploadUrl,mIsCanEdit);
			}
		});

	}

	/**
	 * Posts user_id and the device IMEI with the session cookie. Code "200" moves on to
	 * checkNtkoBindStatus; "-1" and "-2" show their own messages; any other code or unparsable
	 * body does nothing visible.
	 */
	private void requestCheckNtkoLicense(final  boolean isPdf,final  String myFile_name, final String myFile_url, final String myUpload_url, final boolean mIsCanEdit ){
		String url = OaUrl+getString(R.string.check_ntko_liscense_url);
		requestCheckNtkoLicenseCall = OkHttpUtils.post().url(url).addHeader("Cookie",(phpsessidName+"="+Psession)).addParams("user_id",username).
				addParams("imei", PhoneInfoUtils.getIMEI(getApplicationContext())).build();
		// The progress dialog opens in onBefore and closes in onAfter, so it closes on both
		// success and error.
		requestCheckNtkoLicenseCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context,getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int i) {
				try {
					JSONObject responseJsonObject = new JSONObject(response);
					// code is read as a string, so a numeric JSON 200 still matches "200" after
					// getString converts it.
					String code = responseJsonObject.getString("code");
					if ("200".equals(code)){ /**校验成功*/
						checkNtkoBindStatus(isPdf, myFile_name, myFile_url, myUpload_url,mIsCanEdit);
					}else if ("-1".equals(code)){ /**不是online版*/
						ToastUtils.show(context,getString(R.string.ntko_check_error_one));
					}else if ("-2".equals(code)){ /** 用户的模块权限无*/
						ToastUtils.show(context,getString(R.string.ntko_check_error_two));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Closes the dialog opened in onBefore, whatever the outcome.
			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
		});
	}


	/**
	 * Sets the native title bar from page JSON shaped like
	 * {"title":..,"left":{"a":..},"opts":[{"n":..,"a":..}]}. Only the first "opts" entry is used.
	 * Parsing runs on the calling thread and the view updates are posted to mHandler. On a
	 * JSONException the fields keep whatever values were parsed so far.
	 */
	@JavascriptInterface
	public void buildHead(String jsonstr) {
		System.out.println("documentview---buildHead----jsonheader===="+jsonstr);
		JSONObject jsonpHeadData = null;
		JSONArray jsonRightArr=null;
		JSONObject jsonLeftData=null;
		try {
			jsonpHeadData = new JSONObject(jsonstr);
			jsonLeftData = jsonpHeadData.getJSONObject("left");
			// optJSONArray returns null when "opts" is missing, which hides the right button
			// instead of failing.
			jsonRightArr = jsonpHeadData.optJSONArray("opts");
			if (jsonRightArr != null) {
				isbtnrightvisible=true;
				// An "opts" array that is present but empty throws here and skips reading left.a
				// and title.
				JSONObject JSONRight = jsonRightArr.getJSONObject(0);
				rightbtnname = JSONRight.getString("n");
				rightbtnfunc = JSONRight.getString("a");

			} else {
				isbtnrightvisible=false;
			}
			leftbtnfunc =jsonLeftData.getString("a");
			title = jsonpHeadData.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stops the loading animation and shows the left button and title; the right button is
		// made INVISIBLE, not GONE, so the title keeps its place.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
				if(isbtnrightvisible){
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				}
				else {
					btnRight.setVisibility(View.INVISIBLE);
				}
			}
		});

	}
	/**
	 * Binds the two bottom buttons. Their click handlers only print, and the touch listeners
	 * return false so clicks still arrive.
	 */
	public void initImagebtn(){
		linearLayoutMaintext = (LinearLayout) findViewById(R.id.linearLayoutMainText);
		linearLayoutAttachment = (LinearLayout) findViewById(R.id.linearLayoutAttachment);
		linearLayoutMaintext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的删除图标!!!!!!!!q_id-----");
			}
		});
		linearLayoutAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的回复图标!!!!!!!!!!!!");
			}
		});
		linearLayoutMaintext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_UP:

						break;
				}
				return false;
			}
		});
		linearLayoutAttachment.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_UP:

						break;
				}
				return false;
			}
		});
	}
    /**
     * Finishes the screen; takes a View, as a layout onClick handler needs.
     */
    public void OnBackToMain(View view){
        finish();
	}


/**
 * Lets the page close this screen.
 */
@JavascriptInterface
public void backToList(){
		finish();
}

	/**
	 * Keeps Signature from launching a second download while one is in progress; onActivityResult
	 * clears it on a null result or after opening the file.
	 */
	private boolean isSignature=false;

/**
 * Takes the id after the last "id/", e.g. "/x/id/42" gives "42", and prefixes the URL with the
 * detail address before starting the download for signing. Without "id/" the index is -1 and
 * substring(2) drops the first two characters.
 */
@JavascriptInterface
	public void Signature(String url) {
		System.out.println("签批按钮的url====="+url);
		System.out.println("签批按钮的isSignature====="+isSignature);

		if(!isSignature){
			isSignature=true;
			int index=url.lastIndexOf("id/");
			document_id=url.substring(index+3);
			url=httprequest.getDetailAddress(OaUrl)+url;
			Intent intent2=new Intent(this,download_for_signature.class);
			intent2.putExtra("url", url);
			startActivityForResult(intent2,DOWNLOAD_SIGNATURE_CODE);
		}

	}

/**
 * Stores data_id for the callback. "date" shows a date-only picker; any other type shows date and
 * time.
 */
@JavascriptInterface
public void mobileSelectDate(String data_id, String datetype){
		this.data_id=data_id;
		if (datetype.equals("date")){
			showEditCalendarDialog();
		}else {
			showEditCalendarTimeDialog();
		}
}
/**
 * Loads the signature picture from the detail address plus picurl; GetIamgeview shows it in the
 * overlay panel.
 */
@JavascriptInterface
public void ShowSignature(final String picurl){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String BASEURL=httprequest.getDetailAddress(OaUrl);
				String signatureUrl=BASEURL+picurl;
				new GetIamgeview().execute(signatureUrl);
			}
		});
	}
	/**
	 * Set by mobile_WriteSignature and held for later use in this activity.
	 */
	private String taskPk;
/**
 * Stores the three ids so the result handler can call Forms.loadImage for the same field. A device
 * whose Build.MODEL contains "EBEN" gets DocumentScrawlDialog, others get write_signature, and
 * both receive type "sign".
 */
@JavascriptInterface
public void WriteSignature(String  form_id, String data_id, String item_id,String bind_data) {
		this.form_id=form_id;
		this.data_id=data_id;
		this.item_id=item_id;

		String model=android.os.Build.MODEL;

		System.out.println(" --------------"+model+model.indexOf("EBEN"));
		Intent intent3;
		if(  model.indexOf("EBEN")!=-1){
			intent3 =new Intent(this,DocumentScrawlDialog.class);
		}else{
			intent3 =new Intent(this,write_signature.class);
		}
		intent3.putExtra("form_id",form_id );
		intent3.putExtra("data_id", data_id);
		intent3.putExtra("item_id", item_id);
		intent3.putExtra("bind_data", bind_data);
		intent3.putExtra("type", "sign");
		// The result comes back under WRITESIGNATURE_REQUEST_CODE, the same code
		// mobile_WriteSignature uses.
		startActivityForResult(intent3,WRITESIGNATURE_REQUEST_CODE);

		//activity跳转动画 设置进入和退出的动画效果
		overridePendingTransition(R.anim.alpha_scale_rotate1, R.anim.my_alpha_action);
}
/**
 * Like WriteSignature but with type "write" and extra task data. dataId goes only into the intent;
 * the data_id field keeps its earlier value, and the result handler passes that value to
 * Forms.loadImage.
 */
@JavascriptInterface
public void mobile_WriteSignature(String form_id, String dataId, String item_id, String taskPk, String signOrder, String keyId){
		this.form_id=form_id;
		this.taskPk=taskPk;
		this.item_id=item_id;
	String model=android.os.Build.MODEL;

	System.out.println(" --------------"+model+model.indexOf("EBEN"));
	Intent intent3;
	if(  model.indexOf("EBEN")!=-1){
		intent3 =new Intent(this,DocumentScrawlDialog.class);
	}else{
		intent3 =new Intent(this,write_signature.class);
	}
	intent3.putExtra("type",      "write"  );
		intent3.putExtra("form_id",form_id );
		intent3.putExtra("data_id", dataId);
		intent3.putExtra("item_id", item_id);
		intent3.putExtra("taskPk", taskPk);
		intent3.putExtra("signOrder", signOrder);
		intent3.putExtra("keyId", keyId);
		startActivityForResult(intent3,WRITESIGNATURE_REQUEST_CODE);
		//activity跳转动画 设置进入和退出的动画效果
		overridePendingTransition(R.anim.alpha_scale_rotate1, R.anim.my_alpha_action);
	}

/**
 * Asks for confirmation and closes the screen on confirm; cancel only closes the dialog.
 */
public void OnSign(){
    	AlertDialog.Builder ad=new AlertDialog.Builder(this);
    	ad.setTitle(R.string.prompt);
    	ad.setMessage("确定要签收吗？");
    	ad.setPositiveButton(R.string.confirm,  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
	    		finish();

			}
		});
    	ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
    	ad.create().show();
    }

	/**
	 * Shows page text as a custom toast across the top, offset 50 dp down; at density 2.0 the
	 * offset is 100 px.
	 */
	@JavascriptInterface
	public void showTips(final String strtips) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrics = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast,null);
				Toast toast =new Toast(getApplicationContext());
				toast.setView(layout);
				TextView textview =(TextView) layout.findViewById(R.id.toastinfo);
				textview.setText(strtips);
				textview.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0,(int) (50 * density));
				toast.show();
			}
		});
	}




    /**
     * Read download: downloadprogress gets the session and "read", and the saved path comes back
     * through FILE_DOWNLOAD_CODE.
     */
    public void downloadfile(String url,String filename) {
    	Intent intent1=new Intent(this,downloadprogress.class);
        intent1.putExtra("url",url);
        intent1.putExtra("filename", filename);
        intent1.putExtra("cookie", Psession );
        intent1.putExtra("attachOperate", "read");
        startActivityForResult(intent1, FILE_DOWNLOAD_CODE);
    }

	/**
	 * Plain download to the default folder, started without a result request.
	 */
	public void downloadfile2(String url) {
		Intent intent2 = new Intent(this, downloadprogress.class);
		intent2.putExtra("url", url);
		// Uses the filename field, not an argument, so callers set it before calling.
		intent2.putExtra("filename", filename);
		intent2.putExtra("attachOperate", "download");
		startActivity(intent2);

	}

	/**
	 * The three request codes are tested with separate ifs, so each is handled on its own. The
	 * file-download branch expects data with a "filepath" extra, where "" means the download
	 * failed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(requestCode== FILE_DOWNLOAD_CODE){
			String filepath=data.getStringExtra("filepath");
			if(filepath.equals("")){
				Toast.makeText(this, R.string.download_failed,
						Toast.LENGTH_LONG).show();
			}else{
				String fileExtensionName = MyFileUtils.getFileExtensionName(filepath);
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,fileExtensionName,filepath);
			}
		}
		// Error result shows a dialog. A null intent, e.g. after backing out, only clears
		// isSignature. Otherwise the file opens in OpenFileActivity with an upload URL built from
		// document_id.
		if(requestCode==DOWNLOAD_SIGNATURE_CODE){
			if (resultCode==download_for_signature.DOWNLOAD_SIGNATURE_ERROR_CODE) {
				DialogUtils.showDialog(this, "抱歉！", "文件读取失败，请联系系统管理员!");
			} else if (data == null) {
				isSignature=false;
			} else {
				String filepath = data.getStringExtra("filepath");
				String upload_url;
				// For the marker the literal "notEditAip" is passed on as upload_url.
				if (document_id.equals("notEditAip")){
					upload_url = document_id;
				}else {
					upload_url = OaUrl +getString(R.string.url_upload_document)+document_id;
				}
				System.out.println("documentview--onActivityResult--upload_url==="+upload_url);
				Intent intent3 = new Intent();
				intent3.setClass(this, OpenFileActivity.class);
				intent3.putExtra("filePath", filepath);
				intent3.putExtra("upload_url", upload_url);
				intent3.putExtra("Psession",Psession);
				startActivity(intent3);
				isSignature=false;
			}
		}

		// Only write_signature's success code is checked. The page then reloads the image for the
		// stored form, data and item ids and reloads the page.
		if(requestCode==WRITESIGNATURE_REQUEST_CODE){
			if(resultCode==write_signature.WRITESIGNATURE_RESULT_CODE){
				System.out.println("移动签章回掉函数");
					String url1="javascript:Forms.loadImage('"+form_id+"','"+data_id+"','"+item_id+"')";
					webview.loadUrl(url1);
					webview.reload();
			}
		}
	}


	/**
	 * Offers read or download for an attachment. Read reuses the file in ReadDownloadFiles when
	 * its length equals sessionFileSize and downloads otherwise; download does the same check
	 * against AttachmentRoot. A size of 2048 against a local 2048-byte file opens at once, while
	 * 1000 local bytes means a new download.
	 */
	public void attachshow(final boolean isCanDownloadFile, final long sessionFileSize){
    	// Set while the dialog is up so the WebView download listener does not stack a second one;
    	// cleared on a pick or on cancel.
    	isAttachShow = true;
    	itemstring=this.getResources().getStringArray(R.array.itemstring);
		String alertdialog_title=getString(R.string.attachweb_tosee);
		AlertDialog.Builder ad =new AlertDialog.Builder(this);

		ad.setIcon(android.R.drawable.ic_dialog_info);
		ad.setTitle(alertdialog_title);
		ad.setItems(itemstring,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:
					//点击阅读，查看本地有没有下载过该文件，有则直接打开，没有则下载。

					filename = filename.replace(':', '-');
					// File.length is 0 for a missing file, so an empty expected size with no local
					// file still fails exists() and downloads.
					String readDownloadPath = Shared.getString("ReadDownloadFiles","");
					File readDownloadFiles = new File(readDownloadPath, filename);
					long readFileSize = readDownloadFiles.length();
					// Same name alone is not enough; the size must match too.
					if (readDownloadFiles.exists()&&readFileSize==sessionFileSize){/**文件存在且大小相同*/
						String mFileExtensionName = MyFileUtils.getFileExtensionName(filename);
						String filepath = readDownloadFiles.getAbsolutePath();
						OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context,mFileExtensionName,filepath);
					}else {
						downloadfile(attachment_url,filename);
					}
					break;
				case 1:
					/**
					 * 请注意：这里的下载是指下到默认路径。
					 */
					if (isCanDownloadFile){/**具备下载权限*/
						// Download target is the attachment root folder, not the read-cache folder
						// used in case 0.
						String allAttachDir = Shared.getString("AttachmentRoot", "");
						File downloadFiles = new File(allAttachDir, filename);

						long fileSize = downloadFiles.length();
						// An existing file of the right size gives only a toast; the text depends
						// on the server version.
						if (downloadFiles.exists()&&fileSize==sessionFileSize){
							if (webVersion.compareTo("2.0.20170731") >= 0){
								ToastUtils.show(context,getString(R.string.toast_file_download_success));
							}else {
								ToastUtils.show(context,getString(R.string.file_exit_toast_text));
							}

						}else {/**不存在，去下载*/
							downloadfile2(attachment_url);
						}
					}else {
						ToastUtils.show(context,getString(R.string.not_download_permission));
					}
					break;
				}
				// Reached after either choice, so the listener can show the next attachment
				// dialog.
				isAttachShow = false;
			}
		});
	  	// Backing out of the dialog must clear the flag too, or later downloads would never show a
	  	// dialog.
	  	ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false;
			}
		});
		ad.setIcon(android.R.drawable.ic_dialog_info);
	  	ad.create().show();
	}

	/**
	 * Builds the install prompt for DIALOG_OFFICE_DOWNLOAD. Accepting opens the configured URL
	 * through ACTION_VIEW; declining falls back to a read download of the current attachment.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			String message_install = getString(R.string.install);
			String title = getString(R.string.td_oa);
			String downloadnow = getString(R.string.downloadnow);
			String notdownload = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message_install);
			builder.setTitle(title);
			builder.setPositiveButton(downloadnow, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Uri uri = Uri.parse(url_olivephone);
					Intent downloadOffice = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(downloadOffice);
				}
			});

			builder.setNegativeButton(notdownload, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Uses the attachment fields as they stand when the button is pressed.
					downloadfile(attachment_url, filename);
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		default:
			break;
		}
		return dialog;
	}
/**
 * Opens a single picture in imageview with its URL and name.
 */
@JavascriptInterface
	public void ShowPic(String picurl,String filename){
		Intent intent4=new Intent(this,imageview.class);
		intent4.putExtra("picurl", picurl);
		intent4.putExtra("filename", filename);
		startActivity(intent4);
	}
/**
 * Passes the page's JSON unchanged to the gallery activity.
 */
@JavascriptInterface
public void showPictures(String jsonDataStr){
		Intent intent4=new Intent(this,PicturesPreviewActivity.class);
		intent4.putExtra("jsonData", jsonDataStr);
		startActivity(intent4);
}

/**
 * Starts on today. The picked value is written back as "yyyy-MM-dd" through M.page.setDate for the
 * stored data_id.
 */
private void showEditCalendarDialog() {
	// 获取当前的年、月、日
	Calendar c = Calendar.getInstance();
	int year = c.get(Calendar.YEAR);
	int month = c.get(Calendar.MONTH);
	int day = c.get(Calendar.DAY_OF_MONTH);
	new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker dp, int year,int monthOfYear, int dayOfMonth) {
			// DatePicker months start at 0, so monthOfYear 2 with dayOfMonth 5 becomes "03" and
			// "05" after the increment and padding.
			monthOfYear++;
			String m, d;
			if (monthOfYear < 10)
				m = "0" + String.valueOf(monthOfYear);
			else
				m = String.valueOf(monthOfYear);
			if (dayOfMonth < 10)
				d = "0" + String.valueOf(dayOfMonth);
			else
				d = String.valueOf(dayOfMonth);
			String str=year+"-"+m+"-"+d;
			final String url1="javascript:M.page.setDate('"+data_id+"','"+str+"')";
			// Posted to the WebView so loadUrl runs on its thread.
			webview.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl(url1);
				}
			});

		}
	}, year, month, day).show();
}

/**
 * Date and time picker starting at now. Confirm sends "yyyy-MM-dd HH:mm" to M.page.setDate; there
 * is no cancel button, so back dismisses it.
 */
private void showEditCalendarTimeDialog(){

		AlertDialog.Builder builder =new AlertDialog.Builder(this) ;
		View dialogsView=View.inflate(this, R.layout.date_time_picker, null);
		final DatePicker datePicker=(DatePicker) dialogsView.findViewById(R.id.date_picker);
		final TimePicker timePicker=(TimePicker) dialogsView.findViewById(R.id.time_picker);
		builder.setView(dialogsView);
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// 初始化日期
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		// 初始化时间
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		
		builder.setTitle("选择具体时间:");
		// Format gives e.g. year 5, month index 0, day 7, hour 9, minute 5 as "5-01-07 09:05";
		// only month, day, hour and minute are padded.
		builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
     			StringBuffer buffer=new StringBuffer();
				buffer.append(String.format("%d-%02d-%02d",
						datePicker.getYear(),
						datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				buffer.append(" ");
				
				buffer.append(String.format("%02d:%02d",
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute()));
				System.out.println("datetime==------------=============="+buffer);
				
				// buffer is turned into its text by string concatenation.
				final String url1="javascript:M.page.setDate('"+data_id+"','"+buffer+"')";
				webview.post(new Runnable() {
					
					@Override
					public void run() {
						webview.loadUrl(url1);
					}
				});
				dialog.cancel();
			}
		});
		builder.create().show();
	}

/**
 * Builds the sliding tab indicator at one quarter of the screen width minus three 1 dp gaps; at
 * 1080 px and density 3 that is (1080-9)/4, cast to 267 px wide and 24 px tall. The indicator is
 * not added for "agent". It then clicks the first tab so the WebView starts visible.
 */
public void Initchooseview(){

		DisplayMetrics metrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		int mScreemWidth = getWindowManager().getDefaultDisplay().getWidth();
		//设置选中条
		mSelectedItem = new View(this);
		mSelectedItem.setBackgroundResource(lineImageID);
		android.widget.RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams((int) ((mScreemWidth - 1 * density*3)/4),
				(int) (8 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// "waitPiyue" still adds the indicator, but into the title bar InitView already hid.
		if(!ftype.equals("agent")){
			titleItemsLayout.addView(mSelectedItem, lp);
		}
		//模拟点击第一项
		layout1.performClick();
	}

	/**
	 * Indicator view that onClick slides between tabs.
	 */
	private View mSelectedItem;
	private int mItemWidth = 0;
	private float density;
	/**
	 * Current x offset of the indicator, used as the start of the next slide.
	 */
	private int startX = 0;
	private int lineImageID;/**主题颜色顶部表示线条*/
    private int textColorID;/**主题颜色的字体颜色*/
	private RelativeLayout titleItemsLayout;

	/**
	 * Each tab n (0 to 3) puts the indicator at n*(tab width + 1 dp) and shows one content view.
	 * With a 267 px tab at density 3, tab 3 sits at 540. Tabs 2 to 4 load their data the first
	 * time they are opened. The signature overlay is closed here too.
	 */
	@Override
	public void onClick(View v) {
		// Read at click time because widths are 0 before layout; the first simulated click targets
		// offset 0, so this does not matter there.
		mItemWidth = layout1.getWidth();
		switch (v.getId()) {
		case R.id.layout1:
			ImageAnimation.SetImageSlide(mSelectedItem, startX,0, 0, 0);
			startX=0;
			tabtext1.setTextColor(textColorID);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.VISIBLE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			break;
		case R.id.layout2:
			// Each tab branch stores its target as startX so the next slide starts from there.
			ImageAnimation.SetImageSlide(mSelectedItem, startX, (int) (mItemWidth+density*1),0, 0);
			startX=(int) (mItemWidth+density*1);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(textColorID);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			supportDownloadLayout();
			break;
			
		case R.id.layout3:
			ImageAnimation.SetImageSlide(mSelectedItem, startX, (int) (2*mItemWidth+2*density), 0, 0);
			startX=(int) (2*mItemWidth+2*density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(textColorID);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			supportFlowLayout();
			break;
			
		case R.id.layout4:
			ImageAnimation.SetImageSlide(mSelectedItem, startX,(int) (3*mItemWidth+3*density), 0, 0);
			startX=(int) (3*mItemWidth+3*density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(textColorID);
			webview.setVisibility(View.GONE);
			downloadLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			supportCommentLayout();
			break;

        case R.id.show_sinature_rl:
            show_sinature_rl.setVisibility(View.GONE);
            break;

		}
	}

	/**
	 * Loads title, thumbnail, main text and signing URLs once: the request runs on a new thread
	 * and the JSON is parsed on the UI thread. Until the reply arrives doc_title stays null, so
	 * each visit to the tab starts another request.
	 */
	private void supportDownloadLayout(){
		// The write button is hidden for "over" lists even before the reply arrives.
		if (doc_title==null) {
			final ImageView imageView = (ImageView) findViewById(R.id.imageView1);
			final TextView tv = (TextView) findViewById(R.id.titleText);
			Button writeDocumentBtn = (Button) findViewById(R.id.writeDocumentBtn);
			final String url = OaUrl + "/mobile/document/downloadurl/id/" + q_id;
			// getDataList is a network call, hence the background thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String result = httprequest.getDataList(url,Psession, "",Uid);
					System.out.println("supportDownloadLayout---------result======="+result);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(result);
								doc_title = jsonObject.getString("doc_title");
								thumbnail_url = jsonObject.getString("thumbnail_url");
								main_url = jsonObject.getString("main_url");
								aip_url = jsonObject.getString("aip_url");
								// Thumbnail path is server-relative and loaded with the session
								// into imageView.
								new DownloadBitmapTask(OaUrl+thumbnail_url,Psession,imageView).execute();
								tv.setText(doc_title);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).start();
			// Documents in the "over" list hide the write-signature button.
			if (ftype.equals("over")) {
				writeDocumentBtn.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Needs the download tab data: doc_title and main_url must already be filled. Colons become
	 * dashes in the local name.
	 */
	public void onReadDocumentBtnClick(View view){
		filename=doc_title.replace(':', '-');
		downloadfile(OaUrl+main_url,filename);

	}
	/**
	 * Same as reading, but a plain download to the default folder.
	 */
	public void onDownloadDocumentBtnClick(View view){
		attachment_url=OaUrl+main_url;
		filename=doc_title.replace(':', '-');
		downloadfile2(attachment_url);
	}

	
	/**
	 * Sets document_id to q_id so the signature result uploads to url_upload_document plus q_id.
	 */
	public void onWriteDocumentBtnClick(View view){
		document_id = q_id;
		Intent intent2=new Intent(this,download_for_signature.class);
		intent2.putExtra("url", OaUrl+aip_url);
		startActivityForResult(intent2,DOWNLOAD_SIGNATURE_CODE);
	}
	
	/**
	 * The list is created before the task, so the task fills it and later visits do not fetch
	 * again.
	 */
	private void supportFlowLayout() {
		if (flowListItems==null) {
			flowListItems = new LinkedList<Map<String, Object>>();
			new GetFlowListTask().execute();
		}

	}
	
	/**
	 * Creates the list, finds the input box and fetches once. OnSend needs commentEditText, which
	 * exists only after this has run.
	 */
	private void supportCommentLayout() {
		if (commentListItems==null) {
			commentListItems = new LinkedList<Map<String, Object>>();
			commentEditText = (EditText)findViewById(R.id.editContent);
			new GetCommentListTask().execute();
		}

	}

	/**
	 * Empty text only shows a toast. Otherwise the box is cleared at once; SendSuggestionTask puts
	 * the text back if the reply cannot be parsed.
	 */
	public void OnSend(View view) {
		String contenttext = commentEditText.getText().toString();
		if (TextUtils.isEmpty(contenttext)) {
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		}else{
			commentEditText.setText("");
			new SendSuggestionTask(contenttext).execute();
		}
	}

	/**
	 * Tapping the mask hides the record panel. A long press starts recording and any ACTION_UP
	 * stops it. The touch listener returns false so the long press can still be detected.
	 */
	private void setVoiceViewListener(){
		record_voice_mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId()==R.id.record_voice_mask){
					record_voice_layout_rl.setVisibility(View.GONE);
					voiceMaskIsShow = false;
				}
				return false;
			}
		});

		// Returning true consumes the long press, so no click follows.
		voice_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				voice_btn.setText(getResources().getString(R.string.unpresstalk));
				voiceOperate("talk");
				return true;
			}
		});
		// An ACTION_UP after a short tap calls stopRecording too; it does nothing because no file
		// was created.
		voice_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					voice_btn.setText(getResources().getString(R.string.presstalk));
					voiceOperate("stop");
				}
				return false;
			}
		});

		// While the player panel is showing, a touch hides it, cancels a pending download and
		// stops playback. Returning true keeps touches from reaching views behind it.
		player_voice_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				/**如果当前正在播放音频，或者音频播放控件遮罩正在显示，则触摸事件会被后面设置屏蔽，
				 * 所以需要设置一个标识，当触摸遮罩的时候让其消失，并在播放音乐的时候停止播放*/
				if (playerVoiceMaskIsShow){
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					/**如果音频正在下载，则停止下载*/
					if (playerVoiceHttpHandler != null){
						playerVoiceHttpHandler.cancel();
					}

					/**如果音乐正在播放，则停止播放*/
					if (mp != null && mp.isPlaying()){
						mp.stop();
						mp.release();
						mp = null;
					}
				}
				return true;
			}
		});
	}

	/**
	 * "talk" starts recording and shows the volume dialog; "stop" ends recording. Other tags do
	 * nothing.
	 */
	public void voiceOperate(String btnTag){
		if ("talk".equals(btnTag)){/**发起说话请求*/
			startRecording();
			showVoiceDialog();
		}else if ("stop".equals(btnTag)){/**停止说话请求*/
			stopRecording();
		}
	}

	/**
	 * Form context stored by mobile_Voice and sent as the text fields of the voice upload.
	 */
	private String voice_dataId,voice_formId,voice_itemId,voice_module,voice_dataValue;

	/**
	 * Stores the target field and shows the record panel on the UI thread.
	 */
	@JavascriptInterface
	public void mobile_Voice(String dataId, String formId, String itemId, String module, String dataValue){
		System.out.println(dataId);
		voice_dataId=dataId;
		voice_formId=formId;
		voice_itemId=itemId;
		voice_module=module;
		voice_dataValue=dataValue;
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				record_voice_layout_rl.setVisibility(View.VISIBLE);
				voiceMaskIsShow = true;
			}
		});

	}
	/**
	 * Kept so a touch on the mask or the back key can cancel a voice download in progress.
	 */
	private HttpHandler<File> playerVoiceHttpHandler;
	/**
	 * Plays a voice note from the cache folder, downloading it first when missing. The UI thread
	 * builds the file path and shows the panel.
	 */
	@JavascriptInterface
	public void ShowVoice(final String url, final String fileName){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerVoiceMaskIsShow = true;
				player_voice_rl.setVisibility(View.VISIBLE);
				player_text_tv.setText(getString(R.string.loading_please_wait));

				// fileName is joined to the folder path without cleaning, so the check below
				// decides whether it is used.
				File voiceFile = new File(downloadVoicePath+fileName);
				// A name such as "../x.amr" resolves outside the cache folder and is refused
				// before any read or write.
				if (!isInsideFolder(new File(downloadVoicePath), voiceFile)){
					ToastUtils.show(context,"无法播放该音频");
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					return;
				}
				// A cached copy is played without network access.
				if(voiceFile.isFile()&&voiceFile.exists()){
					playerVoice(downloadVoicePath+fileName);
				}else {
					HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
					// Downloads straight into the cache path, so the next request for the same
					// name plays locally.
					playerVoiceHttpHandler =  httpUtils.download(OaUrl+url, downloadVoicePath+fileName, new RequestCallBack<File>() {
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							File result = responseInfo.result;
							String filePath = result.getAbsolutePath();
							playerVoice(filePath);
						}
						@Override
						public void onFailure(HttpException e, String s) {
							ToastUtils.show(context,"无法播放该视频！");
							Log.e("---document2---",e.getMessage());
							player_voice_rl.setVisibility(View.GONE);
							playerVoiceMaskIsShow = false;
						}
					});
				}
			}
		});
	}

	/**
	 * Compares canonical paths. The added separator keeps a sibling like "DownloadVoiceX" from
	 * matching the prefix "DownloadVoice". An IOException counts as outside.
	 */
	private boolean isInsideFolder(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True while the player panel is visible; checked by the panel touch listener and by
	 * onKeyDown.
	 */
	private boolean playerVoiceMaskIsShow = false;
	private MediaPlayer mp;
	/**
	 * Creates a fresh player for each call. On completion it releases the player, clears the field
	 * and hides the panel. Any failure while opening or preparing hides the panel with a toast.
	 */
	private void playerVoice(String filePath){
		player_text_tv.setText(getString(R.string.voice_playing_text));
		mp = new MediaPlayer();
		// The callback's parameter hides the field, so documentview.this.mp is needed to clear the
		// field.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				documentview.this.mp = null;
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
			}
		});
		try {
			// The file is handed over by descriptor instead of by path.
			FileInputStream fis = new FileInputStream(filePath);
			mp.setDataSource(fis.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(context,"无法播放该音频");
			player_voice_rl.setVisibility(View.GONE);
			playerVoiceMaskIsShow = false;
		}
	}

	// 录音存储文件
	private File audioRecFile;
	// 音频记录对象
	private MediaRecorder mediaRecorder;
	
	/**
	 * Needs writable external storage, otherwise an alert is shown. Recording goes to a new file
	 * named R_6_ plus the current milliseconds with .amr, then the volume polling thread starts.
	 * An IOException is only printed.
	 */
	private void startRecording() {
		
		// Both checks must pass: the card is present and not read-only.
		if(!CommonUtils.isSdCardAvailable()||CommonUtils.isSdCardReadOnly()){
			sdcardalert();// 弹警告框
			return;
		}
		
			// mkdirs builds the whole root path; mkdir then works for the single subfolder below
			// it.
			File mpath=new File(ALBUM_PATH);
			if (!mpath.exists()) {
			mpath.mkdirs();
		}
			File recpath=new File(Second_PATH);
			if (!recpath.exists()) {
				recpath.mkdir();
			}
		try {
			boolean sdcardExist=CommonUtils.isSdCardStorageAvailable();
			if (sdcardExist) {
				// 刷新后形成的通用语音文件名称
				String filename = String.valueOf(System.currentTimeMillis());
				// Millisecond names keep recordings from overwriting each other, e.g.
				// R_6_123456.amr.
				audioRecFile = new File(recpath.getPath() + "/R_6_"
						+ filename + ".amr");
				audioRecFile.createNewFile();// 新建文件
				// 创建MediaRecorder对象
				mediaRecorder = new MediaRecorder();
				// 设置录音的声音来源
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mediaRecorder
						.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置录制的声音输出格式（必须在设置声音编码格式之前设置）
				mediaRecorder
						.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置声音编码格式
				mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());// 设置录制声音保存的文件
				mediaRecorder.prepare();// 准备录制
				mediaRecorder.start();// 开始录制

				// Started after mediaRecorder.start, since the polling thread reads the amplitude
				// from the recorder.
				mythread();// 显示图片线程

			}

		} catch (IOException e) {

			e.printStackTrace();
		}
	}
	
	
	/**
	 * 结束录音
	 */
	private void stopRecording() {

		// Only acts after a recording was started. It stops and releases the recorder, closes the
		// volume dialog, ends polling, clears the file so a repeated ACTION_UP does nothing, then
		// offers the upload.
		if (audioRecFile != null) {
			mediaRecorder.stop();  
			mediaRecorder.release();
		    	final String  mAudioPath = audioRecFile.getAbsolutePath();	    	

		    	if (dialog!=null &&dialog.isShowing()) {
	    		dialog.dismiss();
	    	}
	    	// Ends ImgThread's loop, which checks for RECORD_ING.
	    	RECODE_STATE =RECODE_ED;
	    	// The path was copied above, so clearing the field does not lose the file for
	    	// uploadDialog.
	    	audioRecFile = null;
	    	uploadDialog(mAudioPath);
	    

		}

	}
	
	/**
	 * Asks whether to upload the recording; cancel keeps the file on disk and sends nothing.
	 */
	private void uploadDialog(final String voiceFilePath){
		new AlertDialog.Builder(context).setTitle(getString(R.string.voice_upload_title)).setMessage(getString(R.string.voice_upload_message))
				.setNegativeButton(getString(R.string.voice_upload_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				}).setPositiveButton(getString(R.string.voice_upload_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						new UploadVoiceTask().execute(voiceFilePath);
					}
				}).create().show();
	}
	/**
	 * Uploads off the UI thread behind the progress dialog. A reply of "ok", in any case, reloads
	 * detail_url so the page shows the new note; an empty, null or other reply counts as failure.
	 */
	private class UploadVoiceTask extends AsyncTask<String,Void,String>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String filePath = params[0];
			return uploadVoiceFile(filePath);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progressDialog.dismiss();
			record_voice_layout_rl.setVisibility(View.GONE);
			voiceMaskIsShow = false;
			// uploadVoiceFile returns null on any exception, which lands here.
			if (TextUtils.isEmpty(s)){
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			}else if ("ok".equalsIgnoreCase(s)){
				ToastUtils.show(context,getString(R.string.voice_upload_success));
				// Reloading the same URL refreshes the form with the uploaded note.
				webview.loadUrl(detail_url);
			}else {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			}

		}
	}
	/**
	 * Writes a multipart/form-data body by hand: five text parts with the form context, then the
	 * file part, then the closing boundary. The reply is read as GBK text. Any exception leaves
	 * the result null.
	 */
	private String uploadVoiceFile(String mUploadVoiceFile){
		String result = null;
		// Must match the header value; each part starts with "--" plus this, and the last line
		// adds a trailing "--".
		String BOUNDARY = "---------------------------11538186919912";
		try {
			URL url = new URL(OaUrl+voiceUploadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			//允许输入、输出
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			//使用post方式
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection","Keep-Alive");
			httpURLConnection.setRequestProperty("Content-Type","multipart/form-data;" + "boundary=" + BOUNDARY);
			String cookieValue = phpsessidName + "=" + Psession;
			httpURLConnection.setRequestProperty("Cookie", cookieValue);

			DataOutputStream out = new DataOutputStream(httpURLConnection.getOutputStream());
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\""+ "\r\n");
			// Values are URL-encoded in UTF-8 and prefixed with "" so a null field is sent as the
			// text "null".
			out.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataId, "UTF-8") + "\r\n");
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\""+ "\r\n");
			out.writeBytes("\r\n" + URLEncoder.encode("" + voice_formId, "UTF-8") + "\r\n");
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\""+ "\r\n");
			out.writeBytes("\r\n" + URLEncoder.encode("" + voice_itemId, "UTF-8") + "\r\n");
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"MODULE\""+ "\r\n");
			out.writeBytes("\r\n" + URLEncoder.encode("" + voice_module, "UTF-8") + "\r\n");
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\""+ "\r\n");
			out.writeBytes("\r\n" + URLEncoder.encode(""+voice_dataValue, "UTF-8") + "\r\n");


			out.writeBytes("--" + BOUNDARY + "\r\n");
			// The part name is built from the item id, e.g. itemId "5" gives "5[5][]"; the file
			// name is the text after the last "/".
			out.writeBytes("Content-Disposition: form-data; name=\"" + voice_itemId + "[" + voice_itemId + "][]\";" + "filename=\""
					+ mUploadVoiceFile.substring(mUploadVoiceFile.lastIndexOf("/")+1) + "\"\r\n");
			out.writeBytes("\r\n");
			FileInputStream in = new FileInputStream(mUploadVoiceFile);
			byte buffer[] = new byte[8192];
			int count = 0;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			in.close();
			out.writeBytes("\r\n");
			out.writeBytes("--" + BOUNDARY + "--" + "\r\n");

			out.flush();
			out.close();

			InputStream inputStream = httpURLConnection.getInputStream();
			// The reply is read in GBK, not UTF-8.
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "GBK");
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder mStringBuilder = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				mStringBuilder.append(line);
			}
			result = mStringBuilder.toString();
			System.out.println("UploadFile------uploadVoice--------result==="+result);
			out.close();
			inputStream.close();

			System.out.println("UploadFile-----uploadFile----over  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 录音中状态
	 */
	private static final int RECORD_ING = 1;
	/**
	 * Sets RECORD_ING before starting the thread so its loop condition holds from the first check.
	 */
	void mythread() {
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();

	}

	/**
	 * Polls the recorder while RECODE_STATE is RECORD_ING.
	 */
	private Thread recordThread;
	private int recordduration;
	// 线程，显示音量动画
	private Runnable ImgThread = new Runnable() {

		@Override
		public void run() {
			// Every 200 ms it sends the recorder's maximum amplitude to voiceHandler. The state is
			// checked again after sleeping so nothing is sent once stopRecording has changed it.
			while (RECODE_STATE == RECORD_ING) {

				try {
					Thread.sleep(200);
					if (RECODE_STATE == RECORD_ING) {
						int fVolumn = mediaRecorder.getMaxAmplitude();
						Message msg = voiceHandler.obtainMessage();

						msg.what = VOICE_AMPLITUDE_SIGN;
						msg.arg1 = fVolumn;
						voiceHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * 0 before the first recording, RECORD_ING while recording, RECODE_ED after stop.
	 */
	private int RECODE_STATE = 0;
	private static final int RECODE_ED = 2;
	/**
	 * Full-screen dialog with no title and no outside-touch dismiss; dialog_img is stored for
	 * setDialogImage. stopRecording closes it.
	 */
	void showVoiceDialog() {
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();

	}

	/**
	 * 声音变化标志
	 */
	private final int VOICE_AMPLITUDE_SIGN = 17;
	// 当子线程知道音量变化时，调用这个方法来修改图片
	private Handler voiceHandler = new Handler() {
		// Handler was created on the main thread, so the image is changed on the UI thread. Only
		// VOICE_AMPLITUDE_SIGN messages are handled.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			if (what == VOICE_AMPLITUDE_SIGN) {
				int sound = msg.arg1;
				setDialogImage(sound);
			}
		}
	};

	private Dialog dialog;

	/**
	 * 设置说话音量提示图标
	 *
	 * @param volume 录音的最大振幅
	 */
	private void setDialogImage(int volume) {

		// Maps the amplitude to six images, e.g. 150 shows vol_1, 3000 shows vol_3 and 30000 shows
		// vol_6. Bounds are strict on both sides, so exact values like 200, 7000 or 28000 match no
		// branch and the image stays as it was.
		double volume1 = volume;

		if (volume1 < 200.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (volume1 > 200.0 && volume < 400) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume1 > 400.0 && volume < 800) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume1 > 800.0 && volume < 1600) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (volume1 > 1600.0 && volume < 3200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume1 > 3200.0 && volume < 5000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume1 > 5000.0 && volume < 7000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (volume1 > 7000.0 && volume1 < 10000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume1 > 10000.0 && volume1 < 14000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume1 > 14000.0 && volume1 < 17000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (volume1 > 17000.0 && volume1 < 20000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume1 > 20000.0 && volume1 < 24000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume1 > 24000.0 && volume1 < 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (volume1 > 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}

	/**
	 * Tells the user that recording cannot start because of the storage state; confirm only closes
	 * the dialog.
	 */
	public void  sdcardalert()  {
		String record_alert=getString(R.string.recordingfailed);
		String checksd=getString(R.string.checkSD);
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(record_alert);
		ab.setIcon(android.R.drawable.ic_dialog_info);
		ab.setMessage(checksd);
		ab.setPositiveButton(R.string.confirm, null);
		ab.create().show();
		return;
	}



    /**
     * Back closes the first open overlay, in this order: record panel, player panel (also
     * cancelling a download and stopping playback), signature image. With none open the key goes
     * to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (voiceMaskIsShow){
                record_voice_layout_rl.setVisibility(View.GONE);
                voiceMaskIsShow = false;
                return true;
            }else if (playerVoiceMaskIsShow){
                player_voice_rl.setVisibility(View.GONE);
                playerVoiceMaskIsShow = false;

				/**如果音频正在下载，则停止下载*/
				if (playerVoiceHttpHandler != null){
					playerVoiceHttpHandler.cancel();
				}

				/**如果音乐正在播放，则停止播放*/
				if (mp != null && mp.isPlaying()){
					mp.stop();
					mp.release();
					mp = null;
				}
                return true;
            }else if (show_sinature_rl.isShown()){
                show_sinature_rl.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


	/**
	 * Keeps links on the OA host inside the WebView after syncing cookies for the new URL. Other
	 * links go to an outside app through ACTION_VIEW, and a failure there is only logged.
	 */
	public class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (HttpRequest.sameHost(url, OaUrl)) {
				httprequest.synCookies(documentview.this,url,Psession);
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					Log.w(TAG, "cannot open url externally");
				}
			}
			// Always true, so the WebView never loads a URL on its own; loads for the same host go
			// through the explicit loadUrl above.
			return true;
		}

		/**
		 * Any certificate error cancels the load.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();// Android默认的处理方式
		}

		/**
		 * Hides the WebView behind the loading view while the page loads and restarts the
		 * animation from its first frame.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			relativeLayout2.setVisibility(View.VISIBLE);
			// loadinggif's background must be an AnimationDrawable; this replaces the empty one
			// made in onCreate.
			Drawable drawable=loadinggif.getBackground();
			anim=(AnimationDrawable) drawable;
			anim.stop();
			anim.start();

		}

		/**
		 * Stops the animation, hides the loading view and focuses the WebView.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.requestFocus();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}

	private AnimationDrawable anim;
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Shows the alert text as a toast, then still passes it to the default handling.
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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

		/**
		 * Window progress runs from 0 to 10000, so page progress 50 becomes 5000.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
			super.onProgressChanged(view, newProgress);
		}

	}

    private boolean voiceMaskIsShow = false;

    private boolean isAttachShow = false;
    /**
     * Handles downloads the page starts. A name ending in ".aip" goes to the signature download
     * with the "notEditAip" marker. Anything else opens the attachment dialog with download
     * allowed and the server's content length as the expected size, unless one is already showing.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			attachment_url=url;
			// Name comes from the URL, Content-Disposition and MIME type; the extension is the
			// text from the last dot, e.g. "report.aip" gives ".aip", and no dot gives "".
			filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype);
			filemimetype=mimetype;
			int dotIndex = filename.lastIndexOf(".");
			String extname = dotIndex >= 0 ? filename.substring(dotIndex) : "";

			if(extname.equals(".aip")){
				document_id="notEditAip";
				Intent intent2=new Intent(documentview.this,download_for_signature.class);
				intent2.putExtra("url", attachment_url);
				intent2.putExtra("fileName",filename );
				startActivityForResult(intent2,DOWNLOAD_SIGNATURE_CODE);
			}else {
				if (!isAttachShow){
					attachshow(true,contentLength);
				}
			}
		}
	}

	
	/**
	 * Lets DocumentsLibrary free what it holds for this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DocumentsLibrary.getInstance().destroy(this);
    }

    /**
     * Shows the signature panel with a spinner, fetches the image in the background and scales it
     * to the screen width; a null bitmap hides the panel and shows a toast.
     */
    private class GetIamgeview extends AsyncTask <String,Void,Bitmap>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            show_sinature_rl.setVisibility(View.VISIBLE);
            loading_signature_pic_pb.setVisibility(View.VISIBLE);
            show_signature_iv.setVisibility(View.GONE);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            return GetImage(url);
        }

        /**
         * Uses a width of widthPixels-32. newWidth is the smaller of that and the bitmap width. A
         * height at or above the screen is cut to screenHeight-48. Example: 1080 px screen gives
         * 1048, and a 524x300 bitmap gives newHeight 300*1048/524 = 600, so it is drawn at
         * 1048x600.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap==null){
                show_sinature_rl.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.failed_to_load,Toast.LENGTH_LONG).show();
            } else {
                loading_signature_pic_pb.setVisibility(View.GONE);
                show_signature_iv.setVisibility(View.VISIBLE);
                int mWidth = bitmap.getWidth();//图片原始宽高
                int mHeight = bitmap.getHeight();

                DisplayMetrics metrics = getResources().getDisplayMetrics();
                final float density = metrics.density;
                int screenWidth = metrics.widthPixels-32;//屏幕宽高
                int screenHeight = metrics.heightPixels;
                int newWidth = screenWidth;
                int newHeight;

                if (mWidth < newWidth){
                    newWidth = mWidth;
                }
                if (mHeight >= screenHeight){
                    mHeight = screenHeight-48;
                }

                // Multiplied before dividing, in integers, so little precision is lost.
                newHeight = mHeight*screenWidth/newWidth;
                Bitmap zoomImg = zoomImg(bitmap, screenWidth, newHeight);
                show_signature_iv.setImageBitmap(zoomImg);

                show_signature_iv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Plain GET with the session cookie and a 5 s connect timeout. The whole body is buffered
     * before decoding. Any exception returns null, and decodeByteArray also returns null for bytes
     * it cannot decode.
     */
    public Bitmap GetImage(String url2) {
        URL url;
        Bitmap bitmap = null;
        try {
            // new一个URL对象
            url = new URL(url2);
            // 打开链接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("Cookie", phpsessidName+"="+Psession);
            // 设置请求方式为"GET"
            conn.setRequestMethod("GET");
            // 超时响应时间为5秒
            conn.setConnectTimeout(5000);
            // 通过输入流获取图片数据
            conn.connect();
            InputStream is = conn.getInputStream();
            // 创建字节输出流对象
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // 定义数据缓冲区
            byte[] buffer = new byte[1024];
            // 定义读取长度
            int len = 0;
            // 读取图片数据
            while( (len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            // 获取图片数据
            byte[] bytes = os.toByteArray();
            os.close();
            is.close();
            // 生成Bitmap对象用于显示图片
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Scales to an exact size using separate x and y factors; 524 to 1048 is a factor of 2.0.
     * Filtering is on.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {

        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();

        // 计算缩放比例
        float scaleWidth = ((float)newWidth)/width;
        float scaleHeight = ((float)newHeight)/height;

        // 创建操作图片用matrix对象
        Matrix matrix = new Matrix();

        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);

        // 创建新的bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

        return bitmap;
    }

		/**
		 * Posts the comment as a UTF-8 form field CONTENT to createcomment for q_id with the
		 * session cookie. Any status other than 200, or an exception, leaves the result as "".
		 */
		private class SendSuggestionTask extends AsyncTask<Void, Void, String>{
			private String contenttext;
			
			public SendSuggestionTask(String contenttext) {
				this.contenttext=contenttext;
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				
				String page = "";
					page = "/mobile/document/createcomment/id/"+q_id;
					HttpPost httppost = new HttpPost(OaUrl +page);
					httppost.setHeader("Cookie", phpsessidName+"="+Psession);
					List<NameValuePair> list = new ArrayList<NameValuePair>();
				
				BasicNameValuePair pair = new BasicNameValuePair(	"CONTENT",contenttext);
					list.add(pair);
				
				try {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							list, "UTF-8");
					httppost.setEntity(entity);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(httppost);
					StringBuilder builder=new StringBuilder();
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity().getContent()));

						String lineStr = "";
						while (true) {
							lineStr = reader.readLine();
							if (lineStr == null) {
								break;
							} else {
								builder.append(lineStr);
							}
						}
						result=builder.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			/**
			 * On "success" the list is emptied and fetched again. On "error" the server's content
			 * text is shown. An empty or unparsable reply puts the typed text back and shows an
			 * error. The keyboard is hidden only when parsing succeeds.
			 */
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject jsonObj;
					jsonObj=new JSONObject(result);
					String type =jsonObj.getString("type");
					if(type!=null && type.equals("success")){
						commentListItems.clear();
						if (commentAdapter != null) {
							commentAdapter.notifyDataSetChanged();
						}
						new GetCommentListTask().execute();
					}else if(type!=null && type.equals("error")){
						String content =jsonObj.getString("content");
						Toast.makeText(documentview.this, content, Toast.LENGTH_SHORT).show();
					}
					commentEditText.setText("");
					((InputMethodManager) documentview.this.getSystemService(Context.INPUT_METHOD_SERVICE))
			    	        .hideSoftInputFromWindow(commentEditText.getWindowToken(),0);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(documentview.this, R.string.operate_error, Toast.LENGTH_SHORT).show();
					commentEditText.setText(contenttext);
				}
			}
		}

		/**
		 * Renders commentListItems, the same list the tasks fill. Each row is inflated new and its
		 * avatar loaded again on every getView call.
		 */
		public class CommentListAdapter extends  BaseAdapter  {
			
			private LayoutInflater inflater;
			public CommentListAdapter(Context content){
				inflater = LayoutInflater.from(content);
			}

			@Override
			public int getCount() {
				return commentListItems.size();


			}

			@Override
			public Object getItem(int position) {
				return commentListItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}


			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = inflater.inflate(R.layout.commentitem,null);

				ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
				TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
				TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
				TextView timeText = (TextView) convertView.findViewById(R.id.timeText);


				// Avatar path is server-relative and loaded with the session.
				String avatarUrl =(String) commentListItems.get(position).get("avatarUrl");
				new DownloadBitmapTask(OaUrl+avatarUrl,Psession,avatarImage).execute();

				nameText.setText((String)commentListItems.get(position).get("name"));
				contentText.setText((String)commentListItems.get(position).get("content"));
				timeText.setText((String)commentListItems.get(position).get("time"));

						TextView task_tv=(TextView)convertView.findViewById(R.id.task_tv);
						String task=(String)commentListItems.get(position).get("task");
						task_tv.setText(task);


				return  convertView;
			}

		}

		/**
		 * Parses the comment list on the worker thread into its own loadedItems. onPostExecute
		 * adds them to commentListItems on the UI thread, so the adapter's list only changes
		 * there. A "NODATA" reply or a bad entry still leads to an adapter with the items read so
		 * far.
		 */
		private class GetCommentListTask extends AsyncTask<Void, Void, String> {
			private final List<Map<String, Object>> loadedItems = new ArrayList<Map<String, Object>>();
			
			@Override
			protected String doInBackground(Void... params) {
				final String url = OaUrl + "/mobile/document/commentlist/id/"+q_id;
				String result = httprequest.getDataList(url,Psession,"",Uid);
				System.out.println("GetCommentListTask---------result======="+result);
				if (result.equals("\"NODATA\"")) {
					return null;
				}
				try {
					JSONArray array = new JSONArray(result);
					int length = array.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						String user_avatar = jsonObject.getString("user_avatar");
						String user_name = jsonObject.getString("user_name");
						String content = jsonObject.getString("content");
						String create_time = jsonObject.getString("create_time");
						String task= jsonObject.getString("task");
						Map<String,Object> item = new HashMap<String,Object>();
						item.put("avatarUrl", user_avatar);
						item.put("name", user_name);
						item.put("task", task);
						item.put("content", content);
						item.put("time", create_time);
						loadedItems.add(item);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return "OK";
			}


			/**
			 * A new adapter is set each time, which also redraws the list after SendSuggestionTask
			 * emptied it.
			 */
			@Override
			protected void onPostExecute(String result) {
				commentListItems.addAll(loadedItems);
				commentAdapter = new CommentListAdapter(documentview.this);
				commentList.setAdapter(commentAdapter);
				super.onPostExecute(result);
			}
			
		}

		/**
		 * Renders flowListItems, one row per workflow step, inflated new each time.
		 */
		public class FlowListAdapter extends BaseAdapter {
			
			private LayoutInflater inflater;


			public FlowListAdapter(Context context) {
				inflater = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return flowListItems.size();
			}

			@Override
			public Object getItem(int position) {
				return flowListItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}


			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = inflater.inflate(R.layout.flowitem, null);
				TextView stepText = (TextView) convertView.findViewById(R.id.stepText);
				TextView step_num_tv = (TextView) convertView.findViewById(R.id.step_num_tv);
				TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
				TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
				TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
				TextView endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
				TextView useTimeText = (TextView) convertView.findViewById(R.id.useTimeText);

				String step =(String) flowListItems.get(position).get("step");
				stepText.setText(step);
				String title =(String) flowListItems.get(position).get("title");
				titleText.setText(title);

				String name =(String) flowListItems.get(position).get("name");
				nameText.setText(name);
				startTimeText.setText((String)flowListItems.get(position).get("startTime"));
				endTimeText.setText((String)flowListItems.get(position).get("endTime"));
				useTimeText.setText((String)flowListItems.get(position).get("useTime"));

				step_num_tv.setText((String)flowListItems.get(position).get("step"));


				// Colours the duration: text starting with "结束" (ended) is red and with "办理中" (in
				// progress) green; anything else keeps the layout colour.
				String useTime =(String) flowListItems.get(position).get("useTime");
				if(!TextUtils.isEmpty(useTime)){
					try {
						SpannableString spannableString=new SpannableString(useTime);
						if(useTime.startsWith("结束")){
							useTimeText.setTextColor(getResources().getColor(R.color.normal_red));
						}else if(useTime.startsWith("办理中")){
							useTimeText.setTextColor(getResources().getColor(R.color.normal_green));
						}
						useTimeText.setText(spannableString);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				return convertView;
			}
		}

		/**
		 * Fetches the workflow steps for q_id and, unlike the comment task, adds them to
		 * flowListItems directly on the worker thread; the adapter is attached afterwards in
		 * onPostExecute. A "NODATA" reply leaves the list empty.
		 */
		private class GetFlowListTask extends AsyncTask<Void, Void, String> {
					
					@Override
					protected String doInBackground(Void... params) {
						final String url = OaUrl+"/mobile/document/flowlist/id/"+q_id;

						String result = httprequest.getDataList(url,Psession,"",Uid);
						System.out.println("GetFlowListTask---------result======="+result);
						if (result.equals("\"NODATA\"")) {
							return null;
						}
						try {
							JSONArray array = new JSONArray(result);
							int length = array.length();
							for (int i = 0; i < length; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								String task_num = jsonObject.getString("task_num");
								String task_name = jsonObject.getString("task_name");
								String task_user = jsonObject.getString("task_user");
								String start_time= jsonObject.getString("start_time");
								String end_time= jsonObject.getString("end_time");
								String task_time= jsonObject.getString("task_time");
								Map<String,Object> item = new HashMap<String,Object>();
								item.put("step", task_num);
								item.put("title", task_name);
								item.put("name", task_user);
								if("".equals(start_time)){
									item.put("startTime","");
								}else{
									item.put("startTime",start_time);
								}

								// A non-empty end time gets "至" ("to") in front, so it reads after
								// the start time as a range; an empty one stays empty.
								if("".equals(end_time)){
									item.put("endTime", "");
								}else{
									item.put("endTime", "至"+end_time);
								}
								item.put("useTime", task_time);
								flowListItems.add(item);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						return "OK";
					}

					/**
					 * Attaches the adapter once loading ends, after all rows have been added.
					 */
					@Override
					protected void onPostExecute(String result) {
						flowAdapter = new FlowListAdapter(documentview.this);
						flowList.setAdapter(flowAdapter);
						super.onPostExecute(result);
					}
					
				}
}
