/*
 * Shows one document's detail page in a WebView and connects that page to native screens for
 * signing, date picking, attachment downloads and tabs. onCreate reads the session and server
 * address from the "login" preferences, then finds the views, syncs cookies and loads the
 * "detail_url" extra. Public methods such as buildHead, Signature, mobileSelectDate and
 * WriteSignature can be called from page script under the name "Android". Before a child activity
 * is started, the ids it will need later (form_id, data_id, item_id, document_id, attachment_url)
 * are stored in fields; onActivityResult reads them and pushes results back into the page through
 * javascript: URLs. Four tabs switch between the web view, a download panel, a flow list and a
 * comment list, and a sliding indicator view marks the selected tab.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.BaseActivity;
import com.td.lib.DialogUtils;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.HttpRequest;
import com.td.lib.ImageAnimation;
import com.td.lib.MyFilePathChooser;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own tab click listener, for layout1 to layout4. The "Android" bridge object
 * is the activity itself, so each of its public methods can be reached from page script.
 */
public class documentview_agent extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	private EditText commentEditText;
	private LinearLayout layout,linearLayoutMaintext,linearLayoutAttachment;
	private RelativeLayout layout1,layout2,layout3,layout4,relativeLayout2;
	private TextView textTitle,tabtext1,tabtext2,tabtext3,tabtext4;
	private Button btnLeft,btnRight;
	private ImageView loadinggif,loadinghead;
	/**
	 * Created on the main thread with the activity. Bridge methods such as buildHead and showTips
	 * post their view updates through it, because methods exposed with addJavascriptInterface are
	 * invoked off the UI thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout downloadLayout,flowLayout,commentLayout;
	private ListView flowList, commentList;
	/**
	 * This starts as an empty instance, so anim.stop() in buildHead does not hit null if the
	 * header arrives before any page start. onPageStarted replaces it with the loading image's
	 * background.
	 */
	private AnimationDrawable anim;
	/**
	 * Header state. buildHead writes these fields, the posted runnable reads them, and
	 * leftbtnclick and rightbtnclick read the two function names when the buttons are pressed.
	 */
	private boolean isbtnrightvisible=false;
	private String OaUrl,Psession,rightbtnname,rightbtnfunc,leftbtnfunc,title;
	/**
	 * Identifiers of the form element being edited. They are stored before a child activity or
	 * picker opens, and read back when its result returns, to address the right element in the
	 * page.
	 */
	private String item_id,form_id,data_id,taskPk;
	private HttpRequest httprequest;
    private SharedPreferences Shared; 
    private LinkedList<Map<String, Object>> flowListItems;
    private FlowListAdapter   flowAdapter;
    private LinkedList<Map<String, Object>> commentListItems;
    private CommentListAdapter commentAdapter;
    /**
     * The tab indicator bar. Initchooseview creates it and adds it to relativeLayout2, and onClick
     * moves it.
     */
    private View mSelectedItem; 
    /**
     * The width of one tab in pixels. onClick re-reads it from layout1 on every click, so the
     * value follows the current layout.
     */
    private int mItemWidth = 0;  
    private float density;	//屏幕密度
    /**
     * The indicator's current x offset in pixels. It is passed as the start of each slide and
     * replaced by that slide's end.
     */
    private int startX=0;
    private static final int WRITESIGNATURE_REQUEST_CODE = 3;
    /**
     * Set while the attachment-choice dialog is open. It keeps the download listener from opening
     * a second dialog, and it is cleared when an item is picked or the dialog is cancelled.
     */
    private boolean isAttachShow=false; 
    private String[] itemstring;
    /**
     * The download listener fills attachment_url, filename and filemimetype. Signature sets
     * document_id to the id taken from its URL, and the listener sets it to "notEditAip" for .aip
     * files.
     */
    private String attachment_url,filename,filemimetype,document_id;
    /**
     * Request codes used to route results in onActivityResult. The dialog id is used by
     * onCreateDialog.
     */
    private static final int DIALOG_OFFICE_DOWNLOAD = 1;//olivephone dialog
    private static final int FILE_DOWNLOAD_CODE=0;
    private static final int DOWNLOAD_SIGNATURE_CODE=2;
    private static final int REQUEST_DOWNLOAD_PATH = 6;
    /**
     * Set when Signature starts the signing download and cleared when that result returns. While
     * it is set, repeated Signature calls are ignored.
     */
    private boolean isSignature=false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentview);
        // Preferences are read before InitWebView, which needs Psession to set cookies for the
        // first request.
        Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
        Psession=Shared.getString("Psession", "");
        OaUrl=Shared.getString("OaUrl", "");
        anim=new AnimationDrawable();
        // The order matters. InitView assigns the webview field that InitWebView uses. Inside
        // InitView, Initchooseview needs relativeLayout2, layout1 and the content layouts already
        // found.
        InitView();
        InitWebView();
        initImagebtn();
    }
	
	public void InitView(){
		layout=(LinearLayout)findViewById(R.id.linearLayout1);
		relativeLayout2=(RelativeLayout)findViewById(R.id.relativeLayout2);
	    loadinggif = (ImageView)findViewById(R.id.imageView2);
	    loadinghead = (ImageView)findViewById(R.id.loadinghead);
	    // The loading overlay and the tab bar stay hidden until onPageStarted first shows them.
	    layout.setVisibility(View.GONE); //加载视图一开始隐藏
	    relativeLayout2.setVisibility(View.GONE);
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnRight=(Button)findViewById(R.id.btnRight);
        textTitle=(TextView)findViewById(R.id.textTitle);
        btnLeft.setOnClickListener(leftbtnclick);
        btnRight.setOnClickListener(rightbtnclick);
        tabtext1=(TextView)findViewById(R.id.tabtext1);
        tabtext2=(TextView)findViewById(R.id.tabtext2);
        tabtext3=(TextView)findViewById(R.id.tabtext3);
        tabtext4=(TextView)findViewById(R.id.tabtext4);
        layout1=(RelativeLayout)findViewById(R.id.layout1);
        layout2=(RelativeLayout)findViewById(R.id.layout2);
        layout3=(RelativeLayout)findViewById(R.id.layout3);
        layout4=(RelativeLayout)findViewById(R.id.layout4);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        webview=(WebView)this.findViewById(R.id.webView1);
        downloadLayout = (LinearLayout)findViewById(R.id.downloadLayout);
    	flowLayout = (LinearLayout)findViewById(R.id.flowLayout);
    	commentLayout = (LinearLayout)findViewById(R.id.commentLayout);
        // This runs after webview and the three content layouts are found, because it clicks tab
        // 1, whose handler changes their visibility. flowList and commentList are only used by
        // tabs 3 and 4, so finding them afterwards is enough.
        Initchooseview();
        flowList = (ListView)findViewById(R.id.flowlist);
        commentList = (ListView)findViewById(R.id.commentlist);
	}
    
    @SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(){
		String url= this.getIntent().getStringExtra("detail_url");
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setJavaScriptEnabled(true); 
        // Exposes this activity's public methods to page script under the name "Android".
        webview.addJavascriptInterface(this, "Android");
        httprequest=new HttpRequest();
        // Cookies for the session are set for the detail URL before it loads, so the first request
        // carries Psession.
        httprequest.synCookies(documentview_agent.this, url, Psession);
        webview.loadUrl(url);
        webview.setWebViewClient(new MyWebViewClient());
        webview.setDownloadListener(new MyWebViewDownLoadListener());//通过DownloadListener()监听WebView是否包含下载内容
        webview.setWebChromeClient(new MyWebChromeClient());
	}
	/**
	 * Expects JSON shaped like {"left":{"a":...},"title":...,"opts":[{"n":...,"a":...}]}. Only the
	 * first entry of "opts" is used, giving the right button's label and page function. If "opts"
	 * is absent, the right button is hidden; for example {"left":{"a":"x"},"title":"T"} shows only
	 * the left button and the title. A parse error is printed, earlier field values are kept, and
	 * the UI update still runs.
	 */
	public void buildHead(String jsonheader){
		System.out.println("documentview---buildHead----jsonheader===="+jsonheader);
		try {
			JSONObject json_header = new JSONObject(jsonheader);
			JSONObject json_left = json_header.getJSONObject("left");
			JSONArray json_rights = json_header.optJSONArray("opts");
			if(json_rights!=null)
			{
				isbtnrightvisible=true;
				JSONObject json_right = json_rights.getJSONObject(0);
				rightbtnname = json_right.getString("n");
				rightbtnfunc = json_right.getString("a");
			}else{
				isbtnrightvisible=false;
			}
			leftbtnfunc = json_left.getString("a");
			title = json_header.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The views are updated through mHandler because this method can be called from the bridge
		// thread.
		mHandler.post(new Runnable(){			
			public void run()
	 	    {
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);	//头标题一开始是隐藏的，这里显示
	 	        textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
	 	        if(isbtnrightvisible){
	 	        	btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				}else{
					btnRight.setVisibility(View.GONE); 
				}
	 	      }
	 		});
	}
	
	/**
	 * Attaches click listeners to the main-text and attachment areas; they only print to the
	 * console. The touch listeners return false, so they never block those clicks.
	 */
	public void initImagebtn(){
	    	linearLayoutMaintext = (LinearLayout) findViewById(R.id.linearLayoutMainText);
	    	linearLayoutAttachment = (LinearLayout) findViewById(R.id.linearLayoutAttachment);

	//添加点击图片事件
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
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
		}
		// Returning false leaves the event unconsumed, so the view's click handling still runs.
		return false;
	    }
	});

	linearLayoutAttachment.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
		}
		return false;
	    }
	});
    }
 	/**
 	 * Takes a View so it can be bound as a click handler. Like backToList, it just closes the
 	 * activity.
 	 */
 	public void OnBackToMain(View v){
		finish();
	}
	
	public void backToList(){
		finish();
	}
	
	/**
	 * Starts the signing download once. isSignature blocks further calls until the result comes
	 * back to onActivityResult under DOWNLOAD_SIGNATURE_CODE.
	 */
	public void Signature(String url){	//点击签批按钮，把 url 传给这里，再传给download_for_signature.java
		System.out.println("签批按钮的url====="+url);
		System.out.println("签批按钮的isSignature====="+isSignature);
		if(!isSignature){
			isSignature=true;
			// Keeps the text after the last "id/". For example, "/x/id/42" gives document_id "42",
			// which later becomes the end of the upload URL.
			document_id=url.substring(url.lastIndexOf("id/")+3);
			// The page passes a relative path, which is prefixed with the detail address built
			// from OaUrl.
			String url1 = httprequest.getDetailAddress(OaUrl)+url;
			Intent intent = new Intent(documentview_agent.this, download_for_signature.class);
			intent.putExtra("url", url1);
			startActivityForResult(intent, DOWNLOAD_SIGNATURE_CODE);//结果回到onActivityResult
		}
	}
	
	/**
	 * Stores the target element id for the picker callback. A timetype of "date" opens the
	 * date-only picker; any other value opens the date-and-time picker.
	 */
	public void mobileSelectDate(String Id,String timetype){
		data_id=Id;
		if(timetype.equals("date")){
			showEditCalendarDialog();
		}else{
			showEditCalendarTimeDialog();
		}
	}
	
	/**
	 * Prefixes the relative path with the detail address, then opens the image viewer.
	 */
	public void ShowSignature(String Url){
		Url = httprequest.getDetailAddress(OaUrl)+Url;
		Intent intent=new Intent(this,imageview.class);
		intent.putExtra("picurl", Url);
		startActivity(intent);
		overridePendingTransition(R.anim.alpha_scale_rotate0, R.anim.my_alpha_action);
	}
	
	/**
	 * Saves form_id, data_id and item_id so that onActivityResult can reload this element's image
	 * after signing. The editor is started with type "sign".
	 */
	public void WriteSignature(String formId,String dataId,String itemId,String bindData){
		form_id=formId;
		data_id=dataId;
		item_id=itemId;
		// The device model is only printed.
		String brand=Build.MODEL;
		System.out.println(" --------------"+brand+brand.indexOf("EBEN"));
		Intent intent=new Intent(this,write_signature.class);
		intent.putExtra("form_id", formId);
		intent.putExtra("data_id", dataId);
		intent.putExtra("item_id", itemId);
		intent.putExtra("bind_data", bindData);
		intent.putExtra("type", "sign");
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);//结果回到onActivityResult
		overridePendingTransition(R.anim.alpha_scale_rotate1, R.anim.my_alpha_action);
	}
	
	/**
	 * Starts the editor with type "write" plus task, order and key extras. Only form_id, taskPk
	 * and item_id are stored here for the result handler.
	 */
	public void mobile_WriteSignature(String formId,String dataId,String itemId,String taskid,String signOrder, String keyId){
		form_id=formId;
		taskPk=taskid;
		item_id=itemId;
		String brand=Build.MODEL;
		System.out.println(" --------------"+brand+brand.indexOf("EBEN"));
		Intent intent=new Intent(this,write_signature.class);
		intent.putExtra("type", "write");
		intent.putExtra("form_id", formId);
		intent.putExtra("data_id", dataId);
		intent.putExtra("item_id", itemId);
		intent.putExtra("taskPk", taskid);
		intent.putExtra("signOrder", signOrder);
		intent.putExtra("keyId", keyId);
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1, R.anim.my_alpha_action);
	}
	
	
	/**
	 * Asks for confirmation. Confirming closes the activity, and cancelling does nothing.
	 */
	public void OnSign(){
		Dialog alertDialog = new AlertDialog.Builder(documentview_agent.this).   
                setTitle(R.string.prompt).   
                setMessage("确定要签收吗？")   
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                    }   
                })   
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {   
                    public void onClick(DialogInterface dialog, int which) {   
                    
                    }   
                }).   
                create();// 创建对话框   
        alertDialog.show();// 显示对话框 
	}
	
	/**
	 * Shows a custom toast from any thread by posting to mHandler. It spans the screen width near
	 * the top, offset 50dp down; at density 2.0 that is 100 px.
	 */
	public void showTips(String strtips){
		mHandler.post(new Runnable(){			
			public void run()
	 	    {
		        DisplayMetrics dm = new DisplayMetrics(); 
		        float density  = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				TextView toastinfo=(TextView)view.findViewById(R.id.toastinfo);
				toastinfo.setText(strtips);
				toastinfo.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.FILL_HORIZONTAL|Gravity.TOP, 0, (int)(density*50));
				toast.show();
	 	      }
	 		});
	}
	
	//新增的文件下载功能实现方式
	public void downloadfile(String url,String fileName){
		// Sends the session as the "cookie" extra. The result comes back under FILE_DOWNLOAD_CODE
		// with a "filepath" extra.
		Intent intent = new Intent(this,downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", fileName);
		intent.putExtra("cookie", Psession);
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);//结果回到onActivityResult
	}
	
	//下载到指定路径
	public void downloadfile2(String url,String editPath) {
		// Downloads to a folder the user chose. The file name comes from the filename field, not a
		// parameter, and the activity is started without waiting for a result.
		Intent intent = new Intent(this,downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("editPath", editPath);
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// An empty "filepath" means the download failed. Otherwise the path is shown and the file
		// is handed to another app to open.
		if(requestCode==FILE_DOWNLOAD_CODE){
			String path = data.getStringExtra("filepath");
			if(path.equals(""))
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
			else
			{
				Toast.makeText(this, getText(R.string.download_success)+path, Toast.LENGTH_LONG).show();
				OpenFileUseOtherAPP.openFile(this, path);
			}
		}
		
		//签批按键处理，在download_for_signature.java处理完成后  回到此处
		if (requestCode == DOWNLOAD_SIGNATURE_CODE) //签批按钮操作
		{  
			String path;
			// There are three outcomes. The error result code shows a dialog, a result with no
			// data just clears isSignature, and a path opens the file viewer with an upload
			// target.
			if (resultCode == download_for_signature.DOWNLOAD_SIGNATURE_ERROR_CODE) {
				DialogUtils.showDialog(this, "抱歉！","文件读取失败，请联系系统管理员!");
			}else if(data==null){
				isSignature=false;
			}else{
				path= data.getStringExtra("filepath");
				
				String upload_url;
				// For an .aip file found by the download listener, the marker value itself is
				// passed as upload_url. Otherwise the upload URL is OaUrl, then the
				// url_upload_document string, then the document id.
				if(document_id.equals("notEditAip")){
					upload_url=document_id;
				}else{
					upload_url=OaUrl+getString(R.string.url_upload_document)+document_id;	
				}
				System.out.println("documentview--onActivityResult--upload_url===" +upload_url);
				Intent intent = new Intent();
				intent.setClass(documentview_agent.this, OpenFileActivity.class);
				intent.putExtra("filePath", path );
				intent.putExtra("upload_url", upload_url);
				intent.putExtra("Psession", Psession);
				startActivity(intent);
				isSignature=false;
			}
		}
		
		//签名完成后，重新加载签名图片
		if (requestCode == WRITESIGNATURE_REQUEST_CODE&&resultCode==write_signature.WRITESIGNATURE_RESULT_CODE) {
			System.out.println("移动签章回掉函数");
			String url="javascript:Forms.loadImage('"+form_id+"','"+data_id+"','"+item_id+"')";
			webview.loadUrl(url);
			webview.reload();
		}
		
		// The path chooser returns the folder in the "path" extra. A cancelled chooser returns no
		// data and nothing is downloaded.
		if(requestCode == REQUEST_DOWNLOAD_PATH ){
			System.out.println("requestCode == REQUEST_DOWNLOAD_PATH");
			if(data != null){
				String downLoadFilePath = data.getStringExtra("path");
				System.out.println("emailview---onActivity--保存路径为=="+downLoadFilePath);
				downloadfile2(attachment_url,downLoadFilePath);
			}
		}
	}
	
	/**
	 * Offers the download choices from R.array.itemstring. Item 0 downloads to the default
	 * location, item 1 first asks for a folder, and any other item does nothing. The result of the
	 * app-availability check is not used.
	 */
	public void attachshow(){
		isAttachShow=true;
		isAppAvailible.isAvilible(this, "com.olivephone.edit");
			itemstring=getResources().getStringArray(R.array.itemstring);
			String title = getString(R.string.attachweb_tosee);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle(title);

	        builder.setItems(itemstring, new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int which) {//回调函数参数：弹出对话框对象，点击项索引（点击第几个按钮）
	            	switch (which) {
					case 0:
						// A colon is not allowed in the saved name, so each one becomes a dash;
						// "a:b.doc" becomes "a-b.doc".
						filename=filename.replace(':', '-');	//文件名不能含有：
						downloadfile(attachment_url,filename);	
						System.out.println("attachment_url===="+attachment_url);
						break;
					case 1:
						Intent intent = new Intent(); 
						// isChooseFile false opens the chooser for picking a folder. Its answer
						// returns under REQUEST_DOWNLOAD_PATH.
						intent.putExtra("isChooseFile", false);
						intent.setClass(documentview_agent.this, MyFilePathChooser.class);
						startActivityForResult(intent,REQUEST_DOWNLOAD_PATH);
						break;
					default:
						break;
					}
	            // The flag is cleared for every item, so the next download can open the dialog
	            // again.
	            isAttachShow=false;
	            }
	        });
	        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isAttachShow=false;
				}
	        });
	        builder.setIcon(android.R.drawable.ic_dialog_info);
	        builder.create().show();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			String message = getString(R.string.install);
			String title = getString(R.string.td_oa);
			String download = getString(R.string.downloadnow);
			String downloadnot = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton(download,new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) 
								{
									dialog.dismiss();
									Uri uri = Uri.parse(url_olivephone);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}});
			builder.setNegativeButton(downloadnot,new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) { 
									downloadfile(attachment_url,filename);
									dialog.dismiss();
								}
							});
			Dialog dialog1 = builder.create();
			return dialog1;
		}
		return null;
	}
	
	/**
	 * Unlike ShowSignature, the URL is passed on unchanged and docid is passed as the file name.
	 */
	public void ShowPic(String Url,String docid){
		Intent intent=new Intent(this,imageview.class);
		intent.putExtra("picurl", Url);
		intent.putExtra("filename", docid);
		startActivity(intent);
	}
	
	//选择日期的特殊窗口
	private void showEditCalendarDialog(){
		//获取系统的日期
		//年
		int year=Calendar.getInstance().get(Calendar.YEAR);
		//月
		int month=Calendar.getInstance().get(Calendar.MONTH);
		//日
		int day=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		//显示日期选择对话框
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override	//日期选择对话框，点击确定，调用这个函数
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's month is zero-based, so it gets +1, and the month and day are
				// padded to two digits. monthOfYear 0 with dayOfMonth 5 gives "-01-05".
				String strDate = year + "-" 
						+ ((monthOfYear+1)<10?"0"+String.valueOf((monthOfYear+1)):String.valueOf((monthOfYear+1))) + "-" 
						+ (dayOfMonth<10?"0"+String.valueOf(dayOfMonth):String.valueOf(dayOfMonth));
				//把选中的日期传给网页
				String url="javascript:M.page.setDate('"+data_id+"','"+strDate+"')";
				// The date goes back to the element recorded in data_id through the page's
				// M.page.setDate.
				webview.loadUrl(url);
			}
		}
		//设置初始日期
		, year, month, day).show();
	}

		//日期加时间的选择窗口
		private void showEditCalendarTimeDialog(){
	
			// Builds a dialog from date and time pickers. The date starts at today, the hour at
			// the current hour in 24-hour view, and the minute at 12. Only a confirm button is
			// added.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			//获取布局
			View view = View.inflate(this, R.layout.date_time_picker, null);
			final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
			final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
			builder.setView(view);//将布局显示在对话框
			
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setIs24HourView(true);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(12);
			
			builder.setTitle("选择具体时间:");
			builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StringBuffer sb = new StringBuffer();
					// The output format is "%d-%02d-%02d %02d:%02d". A month index of 2, day 7,
					// hour 9 and minute 5 produce "-03-07 09:05" after the year.
					sb.append(String.format("%d-%02d-%02d",
							datePicker.getYear(),datePicker.getMonth() + 1,datePicker.getDayOfMonth()));
					sb.append(" ");
					sb.append(String.format("%02d:%02d",timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
					System.out.println("datetime==------------=============="+sb);
					String url="javascript:M.page.setDate('"+data_id+"','"+sb+"')";
					webview.loadUrl(url);
					dialog.cancel();
				}
			});
			builder.create().show();
		}
		
		/**
		 * Sizes the indicator to a quarter of the screen width minus 3dp of gaps, at 8dp high. At
		 * 1080 px and density 3, that is (1080-9)/4 = 267 px wide and 24 px high.
		 */
		public void Initchooseview(){
		    DisplayMetrics dm = new DisplayMetrics();
	        density = getResources().getDisplayMetrics().density;
	        Display display = getWindowManager().getDefaultDisplay();
	        int colval = display.getWidth();
	        mSelectedItem = new View(this);
	        mSelectedItem.setBackgroundResource(R.mipmap.line_black);
	        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
	        		(int)((colval-density*3)/4f),
	        		(int)(8*density)
	                );
	        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);//控件置于父控件的顶部
	        relativeLayout2.addView(mSelectedItem, lp);
	        // Selects tab 1 at start. This case needs no tab width, so it works before layout has
	        // given layout1 a size.
	        layout1.performClick();
	}

	@Override
	public void onClick(View v) {
		// Each tab's target offset is n*(tab width + 1dp) for n = 0 to 3. With a width of 267 and
		// density 3, the offsets are 0, 270, 540 and 810. The current and new offsets go to
		// ImageAnimation.SetImageSlide, and the new one is stored in startX.
		mItemWidth=layout1.getWidth();
		switch(v.getId())
		{
		case R.id.layout1:
			  ImageAnimation.SetImageSlide(mSelectedItem,startX,0,0,0);
			  startX=0;
			  tabtext1.setTextColor(Color.rgb(165, 42, 42));
			  tabtext2.setTextColor(Color.BLACK);
			  tabtext3.setTextColor(Color.BLACK);
			  tabtext4.setTextColor(Color.BLACK);
			  webview.setVisibility(View.VISIBLE);
			  downloadLayout.setVisibility(View.GONE);
			  flowLayout.setVisibility(View.GONE);
			  commentLayout.setVisibility(View.GONE);
		break;
		
		case R.id.layout2:
			  ImageAnimation.SetImageSlide(mSelectedItem,startX,(int)(mItemWidth+1*density),0,0);
			  startX=(int)(mItemWidth+1*density);
			  tabtext1.setTextColor(Color.BLACK);
			  tabtext2.setTextColor(Color.rgb(165, 42, 42));
			  tabtext3.setTextColor(Color.BLACK);
			  tabtext4.setTextColor(Color.BLACK);
			  webview.setVisibility(View.GONE);
			  downloadLayout.setVisibility(View.VISIBLE);
			  flowLayout.setVisibility(View.GONE);
			  commentLayout.setVisibility(View.GONE);
			  // The panel contents are rebuilt every time the tab is opened.
			  supportDownloadLayout();
		break;
	    
		case R.id.layout3:
			  ImageAnimation.SetImageSlide(mSelectedItem,startX,(int)(mItemWidth*2+2*density),0,0);
			  startX=(int)(mItemWidth*2+2*density);
			  tabtext1.setTextColor(Color.BLACK);
			  tabtext2.setTextColor(Color.BLACK);
			  tabtext3.setTextColor(Color.rgb(165, 42, 42));
			  tabtext4.setTextColor(Color.BLACK);
			  webview.setVisibility(View.GONE);
			  downloadLayout.setVisibility(View.GONE);
			  flowLayout.setVisibility(View.VISIBLE);
			  commentLayout.setVisibility(View.GONE);
			  supportFlowLayout();
		break;
		
		case R.id.layout4:
			  ImageAnimation.SetImageSlide(mSelectedItem,startX,(int)(mItemWidth*3+3*density),0,0);
			  startX=(int)(mItemWidth*3+3*density);
			  tabtext1.setTextColor(Color.BLACK);
			  tabtext2.setTextColor(Color.BLACK);
			  tabtext3.setTextColor(Color.BLACK);
			  tabtext4.setTextColor(Color.rgb(165, 42, 42));
			  webview.setVisibility(View.GONE);
			  downloadLayout.setVisibility(View.GONE);
			  flowLayout.setVisibility(View.GONE);
			  commentLayout.setVisibility(View.VISIBLE);
			  supportCommentLayout();
		break;
		}
	}
	
	/**
	 * Loads a thumbnail into imageView1 from a fixed path on OaUrl. The download runs on an async
	 * task that carries the session.
	 */
	private void supportDownloadLayout() { //显示logo图片
        ImageView icon = (ImageView)findViewById(R.id.imageView1);
    	String model="model/document";
        //logo图片地址添加
    	String logoUrl = OaUrl+"/portal/resources/thumb/"+model+"/id/18/size/m/division/1/prefix/_";
        DownloadBitmapTask downloadTask = new DownloadBitmapTask(logoUrl,Psession, icon);
        downloadTask.execute();		//开始执行异步线程
	}
	
	/**
	 * Replaces the flow list with four entries built from the loop index i = 1 to 4. It then sets
	 * a new adapter, which reads flowListItems directly.
	 */
	private void supportFlowLayout() {
		flowListItems = new LinkedList<Map<String, Object>>();
        // 生成动态数组，并且装载数据
		for (int i = 1; i < 5; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("step", "第"+i+"步:");
			map.put("title","起草单位拟稿");
			map.put("name","张三");
			map.put("startTime","开始于：2014-12-"+i);
			map.put("endTime", "结束于：2014-12-1"+i);
			map.put("useTime", "用时：1天");
			flowListItems.add(map);
		}
        flowAdapter = new FlowListAdapter(this);
        flowList.setAdapter(flowAdapter);
	}
	
	/**
	 * Replaces the comment list with three fixed entries and sets a new adapter. Each avatarUrl is
	 * relative and is appended to OaUrl in getView. commentEditText is found here, so OnSend
	 * relies on tab 4 having been opened first.
	 */
	private void supportCommentLayout() {
		commentListItems = new LinkedList<Map<String, Object>>();
        // 生成动态数组，并且装载数据
		System.out.println("1111111111111111111111111111111111111111111111111");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("avatarUrl", "");//初始化头像为空的情况
		map.put("name", "李四");
		map.put("content", "流程意见内容");
		map.put("time","2014-12-10 16:13");
		commentListItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("avatarUrl", "/static/images/avatars/0/male_m.png");
		map.put("name", "张三");
		map.put("content","比较赞同这个工作，继续努力。\n多行评论，长意见\n试试是否可行2132156321111111111111111111111111112222222222222222222222222222222222222222222222225555555555555555555555555555555555");
		map.put("time","2014-12-10 14:22");
		commentListItems.add(map);
		map = new HashMap<String, Object>();
		//评论者头像地址添加
		map.put("avatarUrl", "/portal/resources/thumb/model/document/id/18/size/m/division/1/prefix/_");
		map.put("name", "王五");
		map.put("content","嗯，不错，可以。");
		map.put("time","2014-12-10 15:33");
		commentListItems.add(map);
        commentAdapter = new CommentListAdapter(this);
        commentList.setAdapter(commentAdapter);
        commentEditText = (EditText)findViewById(R.id.editContent);
	}
	
	/**
	 * Empty input shows a prompt. Otherwise the text is only echoed in a toast, the field is
	 * cleared and the keyboard is hidden; nothing is added to commentListItems.
	 */
	public void OnSend(View v){
		commentAdapter.notifyDataSetChanged();
		String sendText = commentEditText.getText().toString();
		if(sendText.length()==0)
			Toast.makeText(this,R.string.enter_sendcontent,Toast.LENGTH_SHORT).show();
		else
		{
		Toast.makeText(this,sendText,Toast.LENGTH_SHORT).show();
		commentEditText.setText("");
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);  
		}
	}
	
	@SuppressWarnings("deprecation")
	public class CommentListAdapter extends BaseAdapter {  
        private LayoutInflater inflater;
        public CommentListAdapter(Context context) {  
        	inflater = LayoutInflater.from(context);
        	System.out.println("222222222222222222222222222222222222222222222222");
        }  
        public int getCount() {  
            return commentListItems.size();  
        }  
        public Object getItem(int position) {  
            return commentListItems.get(position);  
        }  
        public long getItemId(int id) {  
            return id;  
        }  
        public View getView(int position, View convertView, ViewGroup viewGroup) {
        	// A fresh row is inflated on every call, and a new avatar download is started for it,
        	// so scrolling repeats the downloads.
        	convertView = inflater.inflate(R.layout.commentitem, null);
        	ImageView avatarImage = (ImageView)convertView.findViewById(R.id.avatarImage);
        	TextView name=(TextView)convertView.findViewById(R.id.nameText);
        	TextView content=(TextView)convertView.findViewById(R.id.contentText);
        	TextView time=(TextView)convertView.findViewById(R.id.timeText);
        	String avatarUrl=(String)commentListItems.get(position).get("avatarUrl");
        	DownloadBitmapTask downloadTask = new DownloadBitmapTask(OaUrl+avatarUrl,Psession, avatarImage);
        	downloadTask.execute();
        	name.setText((String)commentListItems.get(position).get("name"));
        	content.setText((String)commentListItems.get(position).get("content"));
        	time.setText((String)commentListItems.get(position).get("time"));
            return convertView;  
        }
    } 
	
	@SuppressWarnings("deprecation")
	public class FlowListAdapter extends BaseAdapter {  
        private LayoutInflater inflater;//私有变量 在整个类中有效  
        public FlowListAdapter(Context context) { 
        	inflater = LayoutInflater.from(context);
        }  
        public int getCount() {  
            return flowListItems.size();  
        }  
        public Object getItem(int position) {  
            return flowListItems.get(position);  
        }  
        public long getItemId(int id) {  
            return id;  
        }  
        public View getView(int position, View convertView, ViewGroup viewGroup) { 
        	convertView = inflater.inflate(R.layout.flowitem, null);
        	TextView step=(TextView)convertView.findViewById(R.id.stepText);
        	TextView title=(TextView)convertView.findViewById(R.id.titleText);
        	TextView name=(TextView)convertView.findViewById(R.id.nameText);
        	TextView startTime=(TextView)convertView.findViewById(R.id.startTimeText);
        	TextView endTime=(TextView)convertView.findViewById(R.id.endTimeText);
        	TextView useTime=(TextView)convertView.findViewById(R.id.useTimeText);
        	
        	step.setText((String)flowListItems.get(position).get("step"));
        	title.setText((String)flowListItems.get(position).get("title"));
        	name.setText((String)flowListItems.get(position).get("name"));
        	startTime.setText((String)flowListItems.get(position).get("startTime"));
        	endTime.setText((String)flowListItems.get(position).get("endTime"));
        	useTime.setText((String)flowListItems.get(position).get("useTime"));
            return convertView;  
        }
    }
	
    /**
     * Runs the page function named by the header's left entry through M.page.run. It then selects
     * tab 1 so the web view is the visible panel.
     */
    private View.OnClickListener leftbtnclick=new View.OnClickListener() {
        public void onClick(View v) {
			String url="javascript:M.page.run('"+leftbtnfunc+"')";
			System.out.println("documentview---" +"leftbtnfunc==="+url);
			webview.loadUrl(url);
        	layout1.performClick();
        }
    };
	
	/**
	 * Same as the left button, using the function from the first "opts" entry.
	 */
	private View.OnClickListener rightbtnclick=new View.OnClickListener() {
        public void onClick(View v) {
			String url="javascript:M.page.run('"+rightbtnfunc+"')";
			System.out.println("documentview---" +"rightbtnfunc==="+url);
			webview.loadUrl(url);
        	layout1.performClick();
        }
    };
	
	/**
	 * Keeps navigation inside this view with the session cookie. It shows a loading overlay while
	 * a page loads and refreshes cookies for resources on the OA host.
	 */
	public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	// URLs that openElsewhere accepts are handled outside the WebView. All other URLs get
        	// their cookies synced and load here. True is returned in both cases, so the WebView
        	// never loads them by itself.
        	if (HttpRequest.openElsewhere(documentview_agent.this, url, OaUrl)) {
        		return true;
        	}
        	httprequest.synCookies(documentview_agent.this, url, Psession);
            view.loadUrl(url);
            return true;
        }
        
		@SuppressLint("NewApi")
	    @Override
	    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    	     // Any certificate error cancels the load instead of proceeding.
	    	     handler.cancel();// 证书无效时不加载页面
	    	     } 
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	     super.onPageStarted(view, url, favicon);
	     // While loading, the page is hidden, and the overlay and the tab bar are shown. The tab
	     // bar stays visible after loading finishes.
	     webview.setVisibility(View.GONE);    	     
	     loadinggif.setVisibility(View.VISIBLE);
		 layout.setVisibility(View.VISIBLE);     //显示加载视图
		 relativeLayout2.setVisibility(View.VISIBLE);
         Drawable img1 = loadinggif.getBackground();  
         anim=(AnimationDrawable)img1;  
         // Stopping before starting restarts the loading animation from its first frame when a new
         // page starts during a previous load.
         anim.stop();
         anim.start();			//开始播放加载动画
	    }
	    
	    
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	// Stops the animation and swaps the overlay back to the page.
	    	anim.stop();
	    	layout.setVisibility(View.GONE);
	    	webview.setVisibility(View.VISIBLE);
	    	webview.requestFocus();
	    }
	    
	    @Override
	    public void onLoadResource(WebView view, String url) {
	    	// Cookies are synced only for resources whose host matches OaUrl. Other hosts are left
	    	// untouched.
	    	if (HttpRequest.sameHost(url, OaUrl))
	    		httprequest.synCookies(documentview_agent.this, url, Psession);	//设置后面OA服务器资源地址的Cookies
	    	super.onLoadResource(view, url);
	    }
	}
	
	/**
	 * Handles links the WebView treats as downloads. It records the URL and file name for later
	 * download calls, then chooses between the signing flow and the choice dialog by file
	 * extension.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
	        @Override
	        public void onDownloadStart(String url, String userAgent,
	                String contentDisposition, String mimetype,
	                long contentLength) {
	        	attachment_url = url;	//附件的下载网址。
	        	filename=HttpRequest.nameInClosingQuotes(url, contentDisposition, mimetype);//获取文件名称
	        	// Keeps the part after the last '/' or '\'. For "dir\sub/a.doc", the max of the
	        	// two indexes plus one points at "a.doc". With no separator, -1+1 = 0 keeps the
	        	// whole name.
	        	filename=filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'))+1);	//只保留文件名，去掉路径部分
	        	System.out.println("filename====="+filename);
	        	filemimetype=mimetype;
	        	// The extension includes the dot; "a.doc" gives ".doc", and a name without a dot
	        	// gives "". The comparison with ".aip" is case-sensitive.
	        	String type=filename.lastIndexOf(".")>=0?filename.substring(filename.lastIndexOf(".")):"";	//查询file文件格式
	        	System.out.println("MyWebViewDownLoadListener-----type======="+type);//查看文件类型
	        	if(type.equals(".aip")){//file文件格式是aip的话，直接把文件下载
	        		// This marker makes onActivityResult pass it as upload_url instead of building
	        		// an upload URL from an id.
	        		document_id="notEditAip";
    				Intent intent = new Intent(documentview_agent.this, download_for_signature.class);
    				intent.putExtra("url", attachment_url);
    				startActivityForResult(intent, DOWNLOAD_SIGNATURE_CODE);//结果回到onActivityResult
	        	}else{//file文件格式不是aip的时候，弹出选择下载方式的对话框
	        		if(!isAttachShow)		//已经打开弹窗了,就不再打开其他的弹窗了。
	        			attachshow();
	        	}
	        }
	}
	public class MyWebChromeClient extends WebChromeClient {
		 /**
		  * Shows the alert text as a toast, then still hands the alert to the default handling.
		  */
		 public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			//这个是处理web的alert()提醒消息的  
			 Toast.makeText(getApplicationContext() , message, Toast.LENGTH_SHORT).show();  
			 return super.onJsAlert(view, url, message, result);  
	     }    
	         /**
	          * The confirm and prompt handlers pass straight to the default handling.
	          */
	         public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {  
	             //这个是处理web的confirm(yes/no)消息  
	             return super.onJsConfirm(view, url, message, result);  
	         }  
	         public boolean onJsPrompt(WebView view, String url,  
	                 String message, String defaultValue, JsPromptResult result) {  
	             return super.onJsPrompt(view, url, message, defaultValue, result);  
	         }  
	    @Override
		public void onProgressChanged(WebView view, int newProgress) {
		 // The window progress scale runs from 0 to 10000, so the page's 0–100 progress is
		 // multiplied by 100; 100% becomes 10000.
		 documentview_agent.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, 100 * newProgress);
				super.onProgressChanged(view, newProgress);
	     }
	}
}
