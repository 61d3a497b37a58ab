/*
 * Shows one workflow item in a WebView loaded from detail_url and exposes this activity to the
 * page's JavaScript as "Android". Page scripts call the @JavascriptInterface methods to set the
 * title bar, open attachments, sign, pick dates, upload files and record or play voice. Results go
 * back to the page through "javascript:" URLs (M.page.run, M.page.setDate, Forms.loadImage) or
 * through a reload. Three more tabs show attachment, flow-step and comment lists, each fetched
 * once by an AsyncTask into a LinkedList of maps that its adapter reads. Many bridge calls store
 * ids in fields before they launch another activity, and onActivityResult reads those fields back.
 */
package com.td.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.leon.lfilepickerlibrary.utils.Constant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.DocumentsLibrary;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.CommonUtils;
import com.td.lib.DownloadBitmapTask;
import com.td.lib.FileUtil;
import com.td.lib.HttpRequest;
import com.td.lib.ImageAnimation;
import com.td.lib.PreferenceHelper;
import com.td.model.FormUploadAttamentInfo;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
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

/**
 * Implements OnClickListener so that one onClick handles the four tab headers, the upload button
 * and the signature overlay. The title buttons and the mask use the separate listener fields
 * declared below.
 */
@SuppressLint("ShowToast")
public class work_flowview2 extends BaseActivity implements OnClickListener {

	/**
	 * The activity itself, kept in a field so inner classes, AsyncTasks and library callbacks can
	 * pass it to Toast, AlertView and dialog builders.
	 */
	private Context context;

	private View mask;
	/**
	 * Shared progress dialog, taken from BaseActivity's mpDialog in onCreate. Every upload, delete
	 * and licence-check task reuses it and only changes its message, so overlapping tasks show and
	 * dismiss the same dialog.
	 */
	private ProgressDialog progressDialog;
	private RelativeLayout popupwindow_layout;
	/**
	 * Drop-down column of extra page actions built by initMenu. It is shown together with mask
	 * when the right title button is pressed and the page sent more than one action.
	 */
	private LinearLayout operation_btn;
	private TextView textTitle;
	private Button btnLeft, btnRight;
	/**
	 * Set by buildHead on the bridge thread from whether the page sent an "opts" array. It is read
	 * later in the posted runnable to show or hide btnRight.
	 */
	private boolean isbtnrightvisible;
	private String leftbtnname;
	private String rightbtnname;
	/**
	 * Page function names taken from the "a" keys in buildHead. They are passed to M.page.run
	 * inside the page.
	 */
	private String leftbtnfunc;
	private String rightbtnfunc;
	private String title;
	private TextView tabtext1, tabtext2, tabtext3, tabtext4;
	private WebView webview;
	private RelativeLayout layout1, layout2, layout3, layout4;
	private LinearLayout attachmentLayout, flowLayout, commentLayout;
	private RelativeLayout titleItemsLayout, record_voice_layout_rl, show_sinature_rl, player_voice_rl;
	private TextView player_text_tv;
	/**
	 * Dialog id handled by onCreateDialog. It is the only id for which that method builds a
	 * dialog.
	 */
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int REQUEST_DOWNLOAD_PATH = 6;
	/**
	 * Request codes for startActivityForResult. Each branch in onActivityResult must test the same
	 * constant its launcher used, or the result is silently ignored.
	 */
	private static final int WRITESIGNATURE_REQUEST_CODE = 2;// 手写签章
	private static final int WRITESIGNATURE_RESULT_CODE = 3;// 手写签章
	private static final int ElcSIGNATURE_REQUEST_CODE = 4;// 电子签章
	private static final int FILE_DOWNLOAD_CODE = 101;
	/**
	 * Cookie name from a string resource. Requests send "name=Psession" in a Cookie header so the
	 * server sees the logged-in session.
	 */
	private String phpsessidName;
	/**
	 * Ids of the form field being signed. The signature bridge methods set them, and the result
	 * branches and savesealTask read them back to refresh the image through Forms.loadImage.
	 */
	private String form_id;
	private String taskPk;
	private String keyId;
	private String signOrder;
	private String bind_data;
	protected String attachmentFileType;
	private String attachmentIsCanEdit;
	private String isCanDelAttach,isCanUploadAttach;
	private String data_id;
	private String item_id;
	private Button voice_btn;
	private View record_voice_mask;
	private HttpRequest httprequest;
	private ListView attachmentList, commentList, flowList;
	private EditText commentEditText;
	private CommentListAdapter commentAdapter;
	private FlowListAdapter flowAdapter;
	private AttachmentListAdapter attachmentAdapter;
	/**
	 * Backing lists for the three tab adapters. Null means the tab was never opened, which the
	 * support* methods use to fetch only once. An empty list means the server returned nothing.
	 */
	private LinkedList<Map<String, Object>> attachmentListItems, commentListItems, flowListItems;
	private LinearLayout nodataLayout, loadingLayout;
	private String detail_url;
	/**
	 * Workflow item id from the launching intent. It is appended to the attachment, flow, comment,
	 * comment-create and workflow upload endpoints.
	 */
	private String q_id;
	/**
	 * Session value from the "login" preferences. It is sent as a cookie, or as the P parameter,
	 * on every request this screen makes.
	 */
	private String Psession;
	private String Uid;
	private String attachment_url;
	private String filename;
	private String filemimetype;
	private String loginName;
	private String username;
	private SharedPreferences Shared;
	private Dialog dialog;
	private ImageView dialog_img;
	private ImageView loadinggif, loadinghead;
	private AnimationDrawable anim;
	/**
	 * Server base URL from preferences. Every relative path from the page or from the string
	 * resources is prefixed with it.
	 */
	private String OaUrl;
	private float density;

	private Button upload_attach_btn;
	/**
	 * Theme-dependent values chosen in onCreate. They set the tab underline image, the
	 * selected-tab text colour and the menu row background.
	 */
	private int textColorID, lineImageID;
	private int btn_popwindowID;
	private MediaRecorder mediaRecorder;

	private MediaPlayer mp;
	private String[] itemstring;

	private int jsonrightsize; // json数组中的btns数量

	private PopupWindows popupWindows;
	private boolean isMoreThan1102;

	private String ftype;

	/**
	 * takePhotoFile is created by takePhoto and read in the TAKE_PHOTO_REQUESTCODE branch.
	 * photoFile is returned by MyFileUtils.takePhoto and read by the 244 and
	 * DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE branches.
	 */
	private File takePhotoFile;
	private File photoFile;

	private String voiceUploadUrl;

	private RequestCall requestCheckNtkoLicenseCall;

	/**
	 * Server version string and online-edit flag from preferences. Several branches compare
	 * webVersion as a string with literal thresholds to decide which server features to use.
	 */
	private String webVersion, authorization_code, mobile_online_edit;

	private ImageView show_signature_iv;

	private ProgressBar loading_signature_pic_pb;

	private static final int TAKE_PHOTO_REQUESTCODE = 129;
	private static final int CHOICE_PICTURE_REQUESTCODE = 130;

	/**
	 * Attachment download directory read from preferences. attachshow reads the same key again
	 * when it checks for an existing download.
	 */
	private String allAttachmentBaseDir;

	private final int ELECTRON_SIGN_REQUEST_CODE = 121;
	private final int ELECTRON_SIGN_RESULT_CODE = 123;

	// --文档中心NTKO--
	private AlertView alertView;// 弹出Dialog
	/**
	 * Document SDK handle created in onCreate by NTKOOfficeUtils.initOfficeLib with
	 * authorization_code. It is passed to every online open in useNtkoOpenFile.
	 */
	private DocumentsCompatAgent officeSdk;
	private final int DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE = 302;
	private final int DOC_ABLUM_UPLOAD_REQEST_CODE = 303;
	private final int DOC_LOCAL_FILE_UPLOAD_REQEST_CODE = 304;
	private final int DOC_SDCARD_FILE_UPLOAD_REQEST_CODE = 305;
	
	private final int DOC_SIGN_REQUEST_CODE = 406;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * JavaScript bridge threads run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Guards the view/download dialog for downloads the WebView starts. attachshow resets it after
	 * each choice.
	 */
	private boolean isAttachShow = false;
	/**
	 * mItemWidth is re-read from layout1 on every click. startX holds the underline's current x so
	 * the next slide animates from where the last one ended.
	 */
	private int mItemWidth=0;
	private int startX=0;
	/**
	 * True while the multi-action menu is open. A second press on btnRight, a mask tap or a menu
	 * row closes it.
	 */
	boolean hasClickOptation=false;
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Actions from the page's "opts" array, kept in order. Index 0 labels btnRight and the rest
	 * become menu rows.
	 */
	private ArrayList<MenuItem> menuItems = new ArrayList<>();

	/**
	 * Runs the page function named by the header's "left" entry through M.page.run, then switches
	 * to the form tab so the page's response is visible. Unlike javascript(), it does not sync
	 * cookies first.
	 */
	private OnClickListener leftbtnclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String script = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(script);
			layout1.performClick();
		}
	};

	/**
	 * With exactly one action, the button runs it at once. With several, it toggles the menu and
	 * mask, using hasClickOptation to tell an open menu from a closed one. Example: three actions
	 * give a menu with two rows, items 1 and 2.
	 */
	private OnClickListener rightbtnclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (jsonrightsize == 1) {
				javascript(rightbtnfunc);
			} else {
				// 再次点击时收起操作菜单
				if (hasClickOptation) {
					operation_btn.setVisibility(View.GONE);
					mask.setVisibility(View.GONE);
					hasClickOptation = false;
					return;
				}
				hasClickOptation = true;
				mask.setVisibility(View.VISIBLE);
				operation_btn.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Tapping the dimmed area closes the menu and resets hasClickOptation, so the next btnRight
	 * press opens it again. Menu rows reach this through mask.performClick before they run their
	 * action.
	 */
	private OnClickListener maskclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
		}
	};

	/**
	 * Order matters here. Session values, versions and theme colours are read before InitView,
	 * because Initchooseview uses lineImageID and InitWebView needs detail_url and Psession.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowview2);
		this.context = work_flowview2.this;
		progressDialog = mpDialog;
		System.out.println("work_flowview----onCreate()");
		phpsessidName = getString(R.string.sessid_name);
		// All session data comes from the "login" preferences. A missing key gives an empty
		// string, or false for the boolean flag.
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		username = Shared.getString("User_name", "");
		loginName = Shared.getString("username", "");
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		voiceUploadUrl = getString(R.string.doc_upload_voice_url);
		webVersion = Shared.getString("Web_version", "");
		authorization_code = Shared.getString("authorization_code", "");
		mobile_online_edit = Shared.getString("mobile_online_edit", "");
		if (TextUtils.isEmpty(authorization_code)) {
			authorization_code = "";
		}

		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		Intent intent = this.getIntent();
		detail_url = intent.getStringExtra("detail_url");
		q_id = intent.getStringExtra("q_id");
		ftype = intent.getStringExtra("ftype");

		// 判断主题--- 获取主题ID
		int theme = PreferenceHelper.getTheme(this.getApplicationContext());
		// Each theme picks the underline image, the selected-tab text colour, the menu row
		// background and the colour handed to the SD-card file picker. Any theme other than red or
		// black gets the third set.
		if (theme == R.style.AppTheme_Red) {
			lineImageID = R.mipmap.line_red_no;
			textColorID = Color.rgb(165, 42, 42);
			btn_popwindowID = R.drawable.btn_popwindow2;
			filePickerBgColor = "#CA0000";
		} else if (theme == R.style.AppTheme_Black) {
			lineImageID = R.mipmap.line_black_no;
			textColorID = Color.rgb(165, 42, 42);
			btn_popwindowID = R.drawable.btn_popwindow3;
			filePickerBgColor = "#02162B";
		} else {
			lineImageID = R.mipmap.line_blue_no;
			textColorID = Color.rgb(18, 136, 192);
			btn_popwindowID = R.drawable.btn_popwindow1;
			filePickerBgColor = "#1288C0";
		}

		// InitView runs first because it looks up the WebView that InitWebView configures, and
		// because setVoiceViewListener needs the voice views found there.
		InitView();
		InitWebView();
		setVoiceViewListener();
		officeSdk = NTKOOfficeUtils.initOfficeLib(this, authorization_code);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Looks up views and wires listeners. initLoading runs first because loadingLayout and
	 * nodataLayout, used right after and by the tab switch, are found there. Initchooseview comes
	 * last because it clicks layout1, which touches the WebView and the list layouts found above.
	 */
	public void InitView() {

		popupwindow_layout = (RelativeLayout) findViewById(R.id.popupwindow_layout);
		initLoading();
		loadinghead = (ImageView) findViewById(R.id.loadinghead);
		loadingLayout.setVisibility(View.GONE);
		operation_btn = (LinearLayout) findViewById(R.id.operation_btn);
		mask = findViewById(R.id.mask);
		mask.setOnClickListener(maskclick);
		btnLeft = (Button) findViewById(R.id.btnLeft);//返回按钮
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);//返回点击事件
		btnRight.setOnClickListener(rightbtnclick);
		titleItemsLayout = (RelativeLayout) findViewById(R.id.titleItemsLayout);
		
		tabtext1 = (TextView) findViewById(R.id.tabtext1);
		tabtext2 = (TextView) findViewById(R.id.tabtext2);
		tabtext3 = (TextView) findViewById(R.id.tabtext3);
		tabtext4 = (TextView) findViewById(R.id.tabtext4);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		
		//定制界面中的显示与隐藏
		if("OutApprove".equals(ftype)){
			// Hiding the header row leaves only the form visible, because the tabs can no longer
			// be selected.
			titleItemsLayout.setVisibility(View.GONE);
		}
		record_voice_layout_rl = (RelativeLayout) findViewById(R.id.record_voice_layout_rl);
		voice_btn = (Button) findViewById(R.id.voice_btn);
		record_voice_mask = findViewById(R.id.record_voice_mask);

		player_voice_rl = (RelativeLayout) findViewById(R.id.player_voice_rl);
		player_text_tv = (TextView) findViewById(R.id.player_text_tv);

		show_sinature_rl = (RelativeLayout) findViewById(R.id.show_sinature_rl);
		show_signature_iv = (ImageView) findViewById(R.id.show_signature_iv);
		loading_signature_pic_pb = (ProgressBar) findViewById(R.id.loading_signature_pic_pb);

		upload_attach_btn = (Button) findViewById(R.id.upload_attach_btn);
		upload_attach_btn.setOnClickListener(this);
		show_sinature_rl.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webView1);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);
		upload_attach_btn = (Button) findViewById(R.id.upload_attach_btn);
		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);
		// A tap opens an attachment. A long press deletes an attachment when buildHead granted
		// delete, or deletes a comment the current user created.
		attachmentList.setOnItemClickListener(attachmentItemClickListener);
		attachmentList.setOnItemLongClickListener(attachmentItemLongClickListener);
		commentList.setOnItemLongClickListener(commentOnLongItemClickListener);
		Initchooseview();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView() {
		System.out.println("work_flowview---detail_url===" + detail_url);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "Android");
		httprequest = new HttpRequest();
		httprequest.synCookies(this, detail_url, Psession);
		webview.loadUrl(detail_url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * JavaScript bridge calls arrive on a WebView thread, not the UI thread, so the tab switch is
	 * posted to the WebView's queue.
	 */
	@JavascriptInterface
	public void switchFormTab() {
		webview.post(new Runnable() {
			@Override
			public void run() {
				layout1.performClick();
			}
		});
	}

	/**
	 * Routes an attachment described by the page on file_type. "0" documents go to the open-method
	 * dialog. "1" images go to the picture viewer when image_list is present, otherwise to
	 * attachshow. "2" goes to attachshow, and other values do nothing. A missing required key
	 * throws JSONException, which is only logged; a non-numeric file_size shows a toast.
	 */
	@JavascriptInterface
	public void docFormAttachData(String attachData) {
		if (TextUtils.isEmpty(attachData)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(attachData);
				String edit_priv = jsonObject.getString("edit_priv");
				String file_ext = jsonObject.getString("file_ext");
				String file_name = jsonObject.getString("file_name");
				String file_type = jsonObject.getString("file_type");
				String file_url = jsonObject.getString("file_url");
				String upload_url = jsonObject.getString("upload_url");
				String download_priv = jsonObject.optString("download_priv");
				long file_size = Long.valueOf(jsonObject.getString("file_size"));

				// 兼容老版本
				boolean canDownloadFile = true;
				// Servers whose version string sorts at or after the literal threshold send
				// download_priv, and "0" there forbids downloading. Older servers always allow it.
				if (webVersion.compareTo("2.0.20170731") >= 0) {
					if ("0".equals(download_priv)) {
						canDownloadFile = false;
					} else {
						canDownloadFile = true;
					}
				} else {
					canDownloadFile = true;
				}

				if ("0".equals(file_type)) {
					boolean mIsCanEdit = false;
					// edit_priv "1" enables editing, and "0" or any other value leaves it off.
					if ("0".equals(edit_priv)) {
						mIsCanEdit = false;
					} else if ("1".equals(edit_priv)) {
						mIsCanEdit = true;
					}

					// Both URLs are relative to OaUrl. An absent upload_url stays "" so the open
					// routines get no save-back address.
					String myFileUrl = OaUrl + file_url;
					String myUploadUrl = "";
					if (!TextUtils.isEmpty(upload_url)) {
						myUploadUrl = OaUrl + upload_url;
					}

					boolean isPdf = "pdf".equals(file_ext);

					choiceOpenWpsDocWay(canDownloadFile, isPdf, file_name, file_size, myFileUrl, myUploadUrl,
							mIsCanEdit);
				} else if ("1".equals(file_type)) {
					// With a gallery list, the whole array and the starting image_id go to
					// PicturesPreviewActivity unparsed, and the fields used by attachshow are left
					// untouched.
					if (jsonObject.has("image_list")) {
						String image_id = jsonObject.getString("image_id");
						JSONArray jsonArray = jsonObject.getJSONArray("image_list");
						Intent intent = new Intent(this, PicturesPreviewActivity.class);
						intent.putExtra("jsonArray", jsonArray.toString());
						intent.putExtra("image_id", image_id);
						startActivity(intent);
					} else {
						// attachshow's choices read these fields later: attachment_url for both
						// downloads and filename for the local lookup and the saved name.
						this.filemimetype = file_type;
						this.attachment_url = OaUrl + file_url;
						this.filename = file_name;
						this.attachmentFileType = "1";
						attachshow(canDownloadFile, file_size);
					}
				} else if ("2".equals(file_type)) {
					this.filemimetype = file_type;
					this.attachment_url = OaUrl + file_url;
					this.filename = file_name;
					this.attachmentFileType = "2";
					attachshow(canDownloadFile, file_size);
				}

			} catch (JSONException e) {
				Log.e("---work_flowview2---", e.getMessage());
			} catch (NumberFormatException e) {
				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 显示标题和左按键
	@JavascriptInterface
	public void buildHead(String result) {

		// Reads the page header. "left" and "title" are required. "opts" is an optional array of
		// {"n","a"} actions, and "attachment" optionally grants "delete" and "upload" as "0"/"1".
		// Fields are filled on the bridge thread, and the runnable posted to mHandler then applies
		// them on the UI thread. A parse error stops filling part-way, but the runnable still runs
		// with whatever the fields hold.
		try {
			JSONObject object = new JSONObject(result);
			System.out.println("work_flowview--------buildHead====" + object);
			JSONObject jsonleft = object.getJSONObject("left");
			JSONArray jsonarray = object.optJSONArray("opts");
			JSONObject attachmentJsonObject = object.optJSONObject("attachment");
			if(attachmentJsonObject != null){
				isCanDelAttach = attachmentJsonObject.getString("delete");// "0"表示不能删除，“1”表示可以删除
				isCanUploadAttach = attachmentJsonObject.getString("upload");// "0"表示不能上传，“1”表示可以上传
			}
			// Cleared before refilling so that a repeated header call replaces the old actions
			// instead of appending to them.
			menuItems.clear();
			if (jsonarray != null) {
				this.isbtnrightvisible = true;
				this.jsonrightsize = jsonarray.length();// 获取数组长度

				for (int i = 0; i < jsonrightsize; i++) {
					JSONObject jsonbtn = jsonarray.getJSONObject(i);
					MenuItem menuItem = new MenuItem();
					menuItem.name = jsonbtn.getString("n");
					menuItem.action = jsonbtn.getString("a");
					menuItems.add(menuItem);
				}

				// The first action becomes btnRight's label and its direct action when it is the
				// only one. initMenu builds rows only from index 1.
				rightbtnname = menuItems.get(0).name;
				rightbtnfunc = menuItems.get(0).action;
			} else {
				this.isbtnrightvisible = false;
			}
			leftbtnname = jsonleft.getString("n");
			leftbtnfunc = jsonleft.getString("a");
			title = object.getString("title");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Stops the loading animation left running by onPageStarted and shows the header controls
		// with the parsed title.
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

					initMenu();
				} else {
					btnRight.setVisibility(View.GONE);
				}

				// Only "1" shows the upload button, so a page that sent no "attachment" object
				// keeps it hidden.
				if("1".equals(isCanUploadAttach)){
					upload_attach_btn.setVisibility(View.VISIBLE);//上传附件显示
				} else {
					upload_attach_btn.setVisibility(View.GONE);
				}
			}
		});
	}

	// 返回OA
	public void OnBackToMain(View view) {
		myFinish();
	}

	@JavascriptInterface
	public void backToList() {
		myFinish();
	}

	/**
	 * Both the header's back call and the page's backToList end here. Only "patch_card" launches
	 * return RESULT_OK; all others finish with the default result.
	 */
	private void myFinish() {
		if ("patch_card".equals(ftype)) {
			setResult(Activity.RESULT_OK);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the NTKOOfficeUtils.initOfficeLib call in onCreate by calling
		// DocumentsLibrary's destroy for this activity.
		DocumentsLibrary.getInstance().destroy(this);
	}

	/**
	 * Shows the page's tip as a custom toast spanning the width, 50dp below the top. At density 3
	 * that is a 150 px offset. It is posted to mHandler because it is called from the bridge
	 * thread.
	 */
	@JavascriptInterface
	public void showTips(final String strtips) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				View view = getLayoutInflater().inflate(R.layout.toast, null);
				Toast toastinfo = new Toast(getApplicationContext());
				toastinfo.setView(view);
				TextView textview = (TextView) view.findViewById(R.id.toastinfo);
				textview.setText(strtips);
				textview.setTextColor(Color.WHITE);
				toastinfo.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
				toastinfo.show();
			}
		});
	}

	/**
	 * Rebuilds the action menu from menuItems index 1 onward. removeAllViewsInLayout runs first so
	 * repeated buildHead calls do not stack rows. Rows are 40dp high, rounded to the nearest
	 * pixel: density 3 gives 3*40+0.5 = 120.5, truncated to 120 px. A 1 px divider precedes each
	 * row.
	 */
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	private void initMenu() {
		int mHeight = (int) (context.getResources().getDisplayMetrics().density * 40 + 0.5f);
		operation_btn.removeAllViewsInLayout();
		System.out.println("initMenu------menuItems.size()===" + menuItems.size());
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		RelativeLayout.LayoutParams RelativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeight);
		for (int i = 1; i < menuItems.size(); i++) {
			final MenuItem item = menuItems.get(i);
			RelativeLayout layout = new RelativeLayout(context);
			layout.setLayoutParams(RelativeParams);
			layout.setBackgroundResource(btn_popwindowID);
			layout.setGravity(Gravity.CENTER);
			TextView textView = new TextView(context);
			textView.setText(item.name);
			textView.setTextColor(Color.WHITE);
			layout.addView(textView);
			layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mask.performClick();
					javascript(item.action);
				}
			});

			View lineView = new View(context);
			lineView.setLayoutParams(lineParams);
			lineView.setBackgroundColor(Color.rgb(200, 207, 212));
			operation_btn.addView(lineView);
			operation_btn.addView(layout);
		}
	}

	/**
	 * Wraps a page function name, so "save" becomes javascript:M.page.run('save'). The name sits
	 * between single quotes unescaped, so it must not contain one. The session cookie is synced
	 * before the load, and the form tab is selected to show the outcome.
	 */
	private void javascript(String script) {
		script = "javascript:M.page.run('" + script + "')";
		httprequest.synCookies(this, script, Psession);
		webview.loadUrl(script);
		layout1.performClick();
	}

	/**
	 * Starts downloadprogress in "read" mode and waits for its result. The FILE_DOWNLOAD_CODE
	 * branch receives the saved path and opens it.
	 */
	public void downloadfile(String strUrl, String strFileName) {// 文件预览下载

		Intent intent = new Intent();
		intent.setClass(this, downloadprogress.class);
		intent.putExtra("url", strUrl);
		intent.putExtra("filename", strFileName);
		intent.putExtra("attachOperate", "read");// 下载方式
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * Starts downloadprogress in "download" mode without waiting for a result. It names the file
	 * from this.filename, so callers set filename first.
	 */
	public void downloadfile2(String strUrl) {// 下载文件

		Intent intent = new Intent();
		intent.setClass(this, downloadprogress.class);
		intent.putExtra("url", strUrl);
		intent.putExtra("filename", this.filename);
		intent.putExtra("attachOperate", "download");// 下载方式
		startActivity(intent);
	}


	/**
	 * Dispatches on request code. Picker branches read extras whose keys depend on the picker
	 * launched: "files", "select_result" or Constant.RESULT_INFO. Form uploads
	 * (UploadPickerAttachment, UploadPictureTask) target the field stored in
	 * formUploadAttamentInfo by an earlier bridge call. The DOC_* codes upload into the workflow's
	 * own attachments through DocAttachmentUploadTask.
	 */
	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// downloadprogress returns an empty filepath on failure. Otherwise the file is opened by
		// its extension through OpenAlreadyDownloadFileUtils.
		if (requestCode == FILE_DOWNLOAD_CODE) {// 文件预览

			String filePath = data.getStringExtra("filepath");
			if (filePath.equals("")) {
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();//下载失败
			} else {
				String fileType = MyFileUtils.getFileExtensionName(filePath);
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileType, filePath);
			}
		} else if (requestCode == WRITESIGNATURE_REQUEST_CODE) {
			// Only a completed signature refreshes the page, and a cancelled one leaves it as is.
			// Forms.loadImage runs with the stored ids, then the whole page is reloaded.
			if (resultCode == write_signature2.WRITESIGNATURE_RESULT_CODE) {
				String imgUrl = "javascript:Forms.loadImage('" + form_id + "','"
						+ data_id + "','" + item_id + "')";
				webview.loadUrl(imgUrl);
				webview.reload();
			}
		} else if (requestCode == ElcSIGNATURE_REQUEST_CODE) {

			// This branch refreshes whatever result code the electronic signature screen returns.
			String imgUrl = "javascript:Forms.loadImage('" + form_id + "','"
					+ data_id + "','" + item_id + "')";
			webview.loadUrl(imgUrl);
			webview.reload();
		} else if (requestCode == ELECTRON_SIGN_REQUEST_CODE// ---会签盖章
				&& resultCode == ELECTRON_SIGN_RESULT_CODE) {

			// The countersign refresh adds signOrder, taskPk and keyId, which were stored by
			// mobile_SealSignature.
			String imgUrl = "javascript:Forms.loadImage('" + form_id + "','"
					+ data_id + "','" + item_id + "','" + signOrder + "','"
					+ taskPk + "','" + keyId + "')";
			webview.loadUrl(imgUrl);
			webview.reload();
		} else if (requestCode == FILE_PICKER_REQUEST_CODE) {// 选取附件

			if (resultCode == Activity.RESULT_OK) {
				List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
				if (list != null && list.size() > 0) {
					// 开启上传文件任务
					new UploadPickerAttachment(list).execute();
					System.out.println(list.toString());
				}
			}
		} else if (requestCode == TAKE_PHOTO_REQUESTCODE) {// 拍照

			if (resultCode == RESULT_OK) {
				long length = takePhotoFile.length();
				Log.i(TAG, "" + length);
				if (takePhotoFile != null && takePhotoFile.exists() && takePhotoFile.length() >=1) {
					String filePath = "";
					long fileSize = takePhotoFile.length();
					// Size is counted in whole MiB by integer division before the BigDecimal, so
					// only files of 2 MiB or more are re-encoded. Example: 1.9 MiB gives 1 → 1.0,
					// which is not above 1, so the photo is sent as taken. 2.5 MiB gives 2 → 2.0
					// and is recompressed at JPEG quality 80.
					BigDecimal lengthM = new BigDecimal(takePhotoFile.length() / 1024 / 1024);
					double dLengthM = lengthM.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

					if (dLengthM > 1) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(takePhotoFile.getAbsolutePath());
							File picDir = new File(MyConstans.FORM_PICTRURE_PATH);
							if (!picDir.exists()) {
								picDir.mkdirs();
							}
							// The fixed name temp.jpg is overwritten by each compressed photo. The
							// upload task reads it right after, by path.
							File picFile = new File(picDir, "temp.jpg");
							FileOutputStream out = new FileOutputStream(picFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
							filePath = picFile.getAbsolutePath();
							out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						filePath = takePhotoFile.getAbsolutePath();
					}

					// 开启上传图片任务
					UploadPictureTask uploadPictureTask = new UploadPictureTask(filePath);
					uploadPictureTask.execute();
				} else {
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				}
			}
		} else if (requestCode == CHOICE_PICTURE_REQUESTCODE) {// 相册

			if (resultCode == RESULT_OK) {

				// Resolves the picked content Uri to a file path through the MediaStore DATA
				// column. A missing cursor, column or row leaves imagePath null, and the error
				// toast is shown.
				Uri mImageUri = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(mImageUri, filePathColumns, null, null, null);
				String imagePath = null;
				if (c != null) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					if (columnIndex >= 0 && c.moveToFirst()) imagePath = c.getString(columnIndex);
					c.close();
				}
				if (imagePath == null || imagePath.equals("")) {
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				} else {
					// 开启上传图片任务
					UploadPictureTask uploadPictureTask = new UploadPictureTask(imagePath);
					uploadPictureTask.execute();
				}
			}
		}else if(requestCode == 246 && resultCode == RESULT_OK){// 选取附件

			// This code's picker returns its paths under "files". They go to the same form-field
			// upload as the FILE_PICKER_REQUEST_CODE branch.
			List<String> list = data.getStringArrayListExtra("files");
			if (list != null && list.size() > 0) {
				// 开启上传文件任务
				new UploadPickerAttachment(list).execute();
			}
		} else if (requestCode == 247) {// 选取SD卡文件

				// This code's picker returns its paths under Constant.RESULT_INFO, and they are
				// uploaded to the form field.
				if (resultCode == RESULT_OK) {
					List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
					if (list != null && list.size() > 0) {
						// 开启上传文件任务
						new UploadPickerAttachment(list).execute();
					}
				}
		} else if (requestCode == 244) {// 拍照

			// Reads photoFile with the same 2 MiB rule as the camera branch above, but
			// recompresses at quality 75 into temp.jpg before UploadPictureTask.
			if (resultCode == RESULT_OK) {
				if (photoFile != null && photoFile.exists() && photoFile.length() >= 1) {
					String filePath = "";
					BigDecimal lengthM = new BigDecimal(photoFile.length() / 1024 / 1024);
					double dLengthM = lengthM.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

					if (dLengthM > 1) {
						try {
							Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
							File picDir = new File(MyConstans.FORM_PICTRURE_PATH);
							if (!picDir.exists()) {
								picDir.mkdirs();
							}
							File picFile = new File(picDir, "temp.jpg");
							FileOutputStream out = new FileOutputStream(picFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
							filePath = picFile.getAbsolutePath();
							out.close();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						filePath = photoFile.getAbsolutePath();
					}

					// 开启上传图片任务
					UploadPictureTask uploadPictureTask = new UploadPictureTask(filePath);
					uploadPictureTask.execute();
				} else {
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				}
			}
		} else if(requestCode == 245 && resultCode == RESULT_OK){
			// This code's picker returns paths under "select_result", and they are uploaded as
			// form-field attachments.
			List<String> list = data.getStringArrayListExtra("select_result");
			if (list != null && list.size() > 0) {
				// 开启上传文件任务
				new UploadPickerAttachment(list).execute();
			}
		} else if(requestCode == DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE && resultCode == RESULT_OK){
			// An absent, missing or empty photoFile shows the error toast instead of uploading.
			if (photoFile != null && photoFile.exists() && photoFile.length() >=1) {
				List<String> filenames = new ArrayList<>();
				String filePath = "";
				BigDecimal lengthM = new BigDecimal(photoFile.length() / 1024 / 1024);
				double dLengthM = lengthM.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

				if (dLengthM > 1) {
					try {
						Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
						File picDir = new File(MyConstans.FORM_PICTRURE_PATH);
						if (!picDir.exists()) {
							picDir.mkdirs();
						}
						// Unlike the form branches, the compressed copy keeps photoFile's own name
						// instead of temp.jpg, and it is recompressed at quality 55.
						File picFile = new File(picDir, photoFile.getName());
						FileOutputStream out = new FileOutputStream(picFile);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 55, out);
						filePath = picFile.getAbsolutePath();
						out.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					filePath = photoFile.getAbsolutePath();
				}

				// 开启上传图片任务
				filenames.add(filePath);
				DocAttachmentUploadTask docAttachmentUploadTask = new DocAttachmentUploadTask(filenames);
				docAttachmentUploadTask.execute();
			} else {
				ToastUtils.show(context, getString(R.string.get_album_pic_error));
			}
		} else if(requestCode == DOC_ABLUM_UPLOAD_REQEST_CODE && resultCode == RESULT_OK){
			// Album picks for the workflow's attachment list arrive under "select_result" and go
			// to DocAttachmentUploadTask as one batch.
			List<String> list = data.getStringArrayListExtra("select_result");
			if (list != null && list.size() > 0) {
				// 开启上传文件任务
				DocAttachmentUploadTask docAttachmentUploadTask = new DocAttachmentUploadTask(list);
				docAttachmentUploadTask.execute();
			}
		} else if(requestCode == DOC_LOCAL_FILE_UPLOAD_REQEST_CODE && resultCode == RESULT_OK){
			List<String> list = data.getStringArrayListExtra("files");
			if (list != null && list.size() > 0) {
				// 开启上传文件任务
				DocAttachmentUploadTask docAttachmentUploadTask = new DocAttachmentUploadTask(list);
				docAttachmentUploadTask.execute();
			}
		} else if(requestCode == DOC_SDCARD_FILE_UPLOAD_REQEST_CODE && resultCode == RESULT_OK){
			List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
			if (list != null && list.size() > 0) {
				// 开启上传文件任务
				DocAttachmentUploadTask docAttachmentUploadTask = new DocAttachmentUploadTask(list);
				docAttachmentUploadTask.execute();
			}
		} else if (requestCode == DOC_SIGN_REQUEST_CODE && resultCode == RESULT_OK){
			webview.reload();
		}
	}

	/**
	 * Offers view or download for the attachment whose URL and name are stored in attachment_url
	 * and filename. A local copy is reused only when it exists and its length equals file_size.
	 * Example: a server size of 20480 with a 20480-byte local file opens directly, while a
	 * 20000-byte file is downloaded again. canDownload gates only the download choice.
	 */
	public void attachshow(boolean canDownload, long file_size) {

		itemstring = getResources().getStringArray(R.array.itemstring);
		String attachTitle = getString(R.string.attachweb_tosee);
		Builder builder = new Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachTitle);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {
				case 0:// 在线预览
					// Colons become dashes in the on-disk name, so "a:b.doc" is stored as
					// "a-b.doc". Preview copies are looked up in the "ReadDownloadFiles" directory
					// from preferences.
					filename = filename.replace(':', '-');
					String Spath = Shared.getString("ReadDownloadFiles", "");
					File file = new File(Spath, filename);
					long localFileSize = file.length();
					if (file.exists() && localFileSize == file_size) {// 本地查找文件
						String fileType = MyFileUtils.getFileExtensionName(filename);
						OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileType, file.getAbsolutePath());
					} else {
						downloadfile(attachment_url, filename);
					}
					break;
				case 1:// 下载附件
						//判断是否有下载权限
					if(canDownload){
						// Downloads are looked up in the "AttachmentRoot" directory, a different
						// place from the preview copies.
						String downloadDirPath = Shared.getString("AttachmentRoot", "");
						File downloadFile = new File(downloadDirPath, filename);
						long longDwonloadFileSize = downloadFile.length();
						if (downloadFile.exists() && longDwonloadFileSize == file_size) {
							// Only the toast wording depends on the server version. In both cases
							// an existing full-size file is not downloaded again.
							if(webVersion.compareTo("2.0.20170731") >= 0){
								ToastUtils.show(context,getString(R.string.toast_file_download_success));
							} else{
								ToastUtils.show(context,getString(R.string.file_exit_toast_text));
							}
						} else {
							downloadfile2(attachment_url);
						}
					} else{
						ToastUtils.show(context,getString(R.string.not_download_permission));
					}
					break;
				}
				// Reset after either choice so the WebView download listener may open the dialog
				// again.
				isAttachShow = false;
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);// 设置图标
		builder.create().show();
	}

	/**
	 * Managed-dialog hook. Only DIALOG_OFFICE_DOWNLOAD builds a dialog, whose positive button
	 * opens the URL from a string resource with ACTION_VIEW. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			String message = getString(R.string.install);
			String title = getString(R.string.td_oa);
			String ok_button = getString(R.string.downloadnow);
			String cancel_button = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);

			Builder builder = new Builder(this);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton(ok_button,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Uri uri = Uri.parse(url_olivephone);
							Intent intent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					});

			builder.setNegativeButton(cancel_button,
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

	// ---------------------------------------
	@JavascriptInterface
	public void ShowPic(String picurl, String filename) {
		// Opens the single-image viewer with the URL and name exactly as the page passed them.
		Intent intent = new Intent(work_flowview2.this,
				com.td.view.imageview.class);
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}

	/**
	 * 
	 * @param jsonData
	 *            图片列表的JSON数据
	 */
	@JavascriptInterface
	public void showPictures(String jsonData) {
		// Hands the page's JSON image list to PicturesPreviewActivity unparsed.
		Intent intent = new Intent(this, PicturesPreviewActivity.class);
		intent.putExtra("jsonData", jsonData);
		startActivity(intent);
	}

	@JavascriptInterface
	public void mobileSelectDate(String data_id, String dateTime) {
		// data_id is stored so the dialog callback knows which page field to fill. "date" opens a
		// date-only picker, and any other value opens a date-and-time picker.
		this.data_id = data_id;
		if (dateTime.equals("date")) {
			showEditCalendarDialog();
		} else {
			showEditCalendarTimeDialog();
		}
	}

	// ---------------------------------------
	@JavascriptInterface
	public void ShowSignature(String picurl) {
		// 这里执行的代码需要是顺序执行的
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The picture path from the page is appended to the base that
				// httprequest.getDetailAddress derives from OaUrl. GetIamgeview then fetches it
				// and shows the overlay while it loads.
				String baseUrl = httprequest.getDetailAddress(OaUrl);
				GetIamgeview task = new GetIamgeview();// 创建一个任务
				task.execute(baseUrl + picurl);
			}
		});

	}

	// --------------------------------------------------------------------
	@JavascriptInterface
	public void WriteSignature(String form_id, String data_id, String item_id,
			String bind_data) {
		// Stores the field ids for the WRITESIGNATURE_REQUEST_CODE branch. It opens
		// DocumentScrawlDialog when Build.MODEL contains the checked marker, and write_signature2
		// otherwise. type "" marks plain form signing.
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;

		String model = Build.MODEL;
		System.out.println(" --------------" + model + "---"
				+ model.indexOf("EBEN"));
		Intent intent = null;
		if (model.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", data_id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("bind_data", bind_data);
		intent.putExtra("type", "");
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}

	@JavascriptInterface
	public void mobile_WriteSignature(String form_id, String data_id,
			String item_id, String taskPk, String signOrder, String keyId) {
		// Countersign variant with type "write" and the task ids. Its result goes through the same
		// WRITESIGNATURE_REQUEST_CODE branch, which refreshes with the three field ids.
		this.form_id = form_id;
		this.taskPk = taskPk;
		this.item_id = item_id;
		String model = Build.MODEL;
		System.out.println(" --------------" + model + model.indexOf("EBEN"));
		Intent intent = null;
		if (model.indexOf("EBEN") != -1) {
			intent = new Intent(this, DocumentScrawlDialog.class);
		} else {
			intent = new Intent(this, write_signature2.class);
		}
		intent.putExtra("type", "write");
		intent.putExtra("form_id", form_id);
		intent.putExtra("data_id", data_id);
		intent.putExtra("item_id", item_id);
		intent.putExtra("taskPk", taskPk);
		intent.putExtra("signOrder", signOrder);
		intent.putExtra("keyId", keyId);
		startActivityForResult(intent, WRITESIGNATURE_REQUEST_CODE);
		overridePendingTransition(R.anim.alpha_scale_rotate1,
				R.anim.my_alpha_action);
	}

	@JavascriptInterface
	public void ElectronicSignature(String form_id, String data_id,
			String item_id, String bind_data) {
		// bind_data is a JSON array of seals. One seal with an empty password is saved at once by
		// savesealTask. A password, or several seals, opens Electronic_signature to choose or
		// verify. A seal without a "password" key throws JSONException, which is only logged.
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(bind_data);
			if (jsonArray.length() == 1) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String seal_pic = jsonObject.optString("seal_pic");
				String password = jsonObject.getString("password");
				if (!TextUtils.isEmpty(password)) {
					Intent intent = new Intent(this, Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id", data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "workflow_form_sign");
					startActivityForResult(intent, ElcSIGNATURE_REQUEST_CODE);
				} else {
					new savesealTask(seal_pic, "workflow_form_sign").execute();
				}
			} else {
				Intent intent = new Intent(this, Electronic_signature.class);

				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id", data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "workflow_form_sign");
				startActivityForResult(intent, ElcSIGNATURE_REQUEST_CODE);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void mobile_SealSignature(String form_id, String data_id,
			String item_id, String taskPk, String signOrder, String keyId,
			String bind_data) {
		// Countersign seal. All ids, including bind_data, are stored first because savesealTask
		// posts them and the ELECTRON_SIGN_REQUEST_CODE branch refreshes with them. The seal rules
		// match ElectronicSignature.
		this.form_id = form_id;
		this.data_id = data_id;
		this.item_id = item_id;
		this.taskPk = taskPk;
		this.signOrder = signOrder;
		this.keyId = keyId;
		this.bind_data = bind_data;

		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(bind_data);
			if (jsonArray.length() == 1) {
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				String seal_pic = jsonObject.optString("seal_pic");
				String password = jsonObject.getString("password");
				if (!TextUtils.isEmpty(password)) {
					Intent intent = new Intent(this, Electronic_signature.class);
					intent.putExtra("form_id", form_id);
					intent.putExtra("data_id", data_id);
					intent.putExtra("item_id", item_id);
					intent.putExtra("taskPk", taskPk);
					intent.putExtra("signOrder", signOrder);
					intent.putExtra("keyId", keyId);
					intent.putExtra("bind_data", bind_data);
					intent.putExtra("type", "workflow_sign");
					startActivityForResult(intent,
							ELECTRON_SIGN_REQUEST_CODE);
				} else {
					new savesealTask(seal_pic, "workflow_sign").execute();
				}
			} else {
				Intent intent = new Intent(this, Electronic_signature.class);

				intent.putExtra("form_id", form_id);
				intent.putExtra("data_id", data_id);
				intent.putExtra("item_id", item_id);
				intent.putExtra("taskPk", taskPk);
				intent.putExtra("signOrder", signOrder);
				intent.putExtra("keyId", keyId);
				intent.putExtra("bind_data", bind_data);
				intent.putExtra("type", "workflow_sign");
				startActivityForResult(intent, ELECTRON_SIGN_REQUEST_CODE);

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void mobile_CountersignVoice(final String json) {
		// Posted to the WebView's queue because it is called from the bridge thread. A successful
		// result reloads the page through DOC_SIGN_REQUEST_CODE.
		webview.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(work_flowview2.this, DocCounterSignActivity.class);
				intent.putExtra("signData", json);
				startActivityForResult(intent, DOC_SIGN_REQUEST_CODE);
			}
		});
	}

	/**
	 * Saves one seal without user interaction. "workflow_sign" posts to the countersign endpoint
	 * and adds TASK_PK, SIGN_ORDER and KEY_ID; "workflow_form_sign" posts to the form-field
	 * endpoint. Ids are read from the activity's fields, so they must be set before execute.
	 * result stays "" on a non-200 status or any exception.
	 */
	private class savesealTask extends AsyncTask<Void, Void, String> {
		private String result = "";
		private String seal_pic = "";
		private String type = "";

		public savesealTask(String seal_pic, String type) {
			this.seal_pic = seal_pic;
			this.type = type;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "";
			if ("workflow_sign".equals(type)) {
				url = OaUrl + "/mobile/workflow/SaveCountersignSeal";
			} else if ("workflow_form_sign".equals(type)) {
				url = OaUrl + "/mobile/workflow/saveseal";
			}
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
			List<NameValuePair> params_nv = new ArrayList<NameValuePair>();
			params_nv.add(new BasicNameValuePair("FORM_ID", form_id));
			params_nv.add(new BasicNameValuePair("DATA_ID", data_id));
			params_nv.add(new BasicNameValuePair("ITEM_ID", item_id));
			params_nv.add(new BasicNameValuePair("BIND_DATA", bind_data));
			params_nv.add(new BasicNameValuePair("seal_pic", seal_pic));
			if ("workflow_sign".equals(type)) {
				params_nv.add(new BasicNameValuePair("TASK_PK", taskPk));
				params_nv.add(new BasicNameValuePair("SIGN_ORDER", signOrder));
				params_nv.add(new BasicNameValuePair("KEY_ID", keyId));
			}

			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params_nv, "UTF-8"));
				HttpResponse respon = new DefaultHttpClient()
						.execute(httpPost);

				BufferedReader reader = null;
				StringBuilder strBuilder = new StringBuilder();
				// The body's lines are joined without separators, so the success reply compares as
				// a single word.
				if (respon.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					reader = new BufferedReader(new InputStreamReader(respon
							.getEntity().getContent()));
					String line = reader.readLine();
					while (line != null) {
						strBuilder.append(line);
						line = reader.readLine();
					}
					result = strBuilder.toString();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("workflow_sign".equals(type)) {
				// The reply is compared with "OK" ignoring case. Anything else, including "",
				// leaves the page untouched with no message.
				if ("OK".equalsIgnoreCase(result)) {

					String imgUrl = "javascript:Forms.loadImage('" + form_id + "','"
							+ data_id + "','" + item_id + "','" + signOrder + "','"
							+ taskPk + "','" + keyId + "')";
					webview.loadUrl(imgUrl);
					webview.reload();
				}
			} else if ("workflow_form_sign".equals(type)) {
				if ("OK".equalsIgnoreCase(result)) {
					String imgUrl = "javascript:Forms.loadImage('" + form_id + "','"
							+ data_id + "','" + item_id + "')";
					webview.loadUrl(imgUrl);
					webview.reload();
				}
			}

		}

	}
	/**
	 * Opens at today's date and builds yyyy-MM-dd by hand. The picker's month is zero-based, so
	 * month index 2 with day 7 yields the suffix "-03-07". The result is handed to M.page.setDate
	 * with the stored data_id through the WebView's queue.
	 */
	private void showEditCalendarDialog() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int year,
							int month, int day) {
						// 需要知道data_id和具体日期
						String monthString, dayString;
						// Adding 1 converts the zero-based month before padding, so index 8
						// becomes "09" and index 9 becomes "10".
						if (month + 1 < 10) {
							monthString = "0" + String.valueOf(month + 1);
						} else {
							monthString = String.valueOf(month + 1);
						}
						if (day < 10) {
							dayString = "0" + String.valueOf(day);
						} else {
							dayString = String.valueOf(day);
						}
						final String date = year + "-" + monthString + "-"
								+ dayString;
						webview.post(new Runnable() {
							@Override
							public void run() {
								String setDateCallback = "javascript:M.page.setDate('"
										+ data_id + "','" + date + "')";
								webview.loadUrl(setDateCallback);
							}
						});
					}
				}, year, month, day);
		datePickerDialog.show();
	}

	/**
	 * Combines a date picker and a 24-hour time picker in one dialog. The value is formatted as
	 * "%d-%02d-%02d %02d:%02d", so hour 9 and minute 5 end in " 09:05".
	 */
	private void showEditCalendarTimeDialog() {
		Builder ad = new Builder(this);
		View view = View.inflate(this, R.layout.date_time_picker, null);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.date_picker);
		final TimePicker timePicker = (TimePicker) view
				.findViewById(R.id.time_picker);
		ad.setView(view);

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(12); // 参数控制第一次弹出的分钟位置，定死也无所谓哈
		ad.setTitle("选择具体时间:");
		ad.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// Clearing focus commits any value typed into a picker's field before the getters
				// are read.
				datePicker.clearFocus();
				timePicker.clearFocus();
				// 总时间控件
				final StringBuffer datetime = new StringBuffer();

				datetime.append(String.format("%d-%02d-%02d",
						datePicker.getYear(), datePicker.getMonth() + 1,
						datePicker.getDayOfMonth()));
				datetime.append(" ");// 分割日期和时间
				datetime.append(String.format("%02d:%02d",
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute()));
				System.out.println("datetime==------------==============" + datetime);
				webview.post(new Runnable() {
					@Override
					public void run() {
						String setDateCallback = "javascript:M.page.setDate('"
								+ data_id + "','" + datetime + "')";
						webview.loadUrl(setDateCallback);
					}
				});
				arg0.cancel(); // 对话框退出
			}
		});
		ad.create().show();

	}

	/**
	 * Keeps navigation inside this screen only for the OA server and shows a loading animation for
	 * every page load.
	 */
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links to a host other than OaUrl's open outside the app with ACTION_VIEW; a missing
			// handler is only logged. Same-host links get the session cookie synced and load here.
			// Returning true in both cases stops the WebView from navigating by itself.
			if (!HttpRequest.sameHost(url, OaUrl)) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
			httprequest.synCookies(work_flowview2.this, url, Psession);
			view.loadUrl(url);
			return true;
		}

		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// 证书无效时不继续加载
			handler.cancel();
		}

		/**
		 * Hides the WebView and runs the frame animation on every load, including reloads after
		 * signing or uploading. anim is refreshed from loadinggif's background so stop and start
		 * act on the drawable being shown.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			super.onPageStarted(view, url, favicon);
			webview.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			Drawable mDrawable = loadinggif.getBackground();
			anim = (AnimationDrawable) mDrawable;
			anim.stop();
			anim.start();
		}

		/**
		 * Reverses onPageStarted and gives the WebView focus so page inputs can take the keyboard.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			webview.requestFocus();
			anim.stop();
			loadingLayout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		/**
		 * Shows the alert text as a toast and then lets the default alert handling run too.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// 拦截Alert事件
			Toast.makeText(getApplicationContext(), message,
					Toast.LENGTH_SHORT).show();
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {

			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		// 获取网页的加载进度，并显示
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The window progress feature uses a 0–10000 scale, so page progress 0–100 is
			// multiplied by 100; 45 becomes 4500.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
					newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

	}

	/**
	 * Creates the sliding underline under the tab headers: a quarter of the screen after three 1dp
	 * gaps, and 8dp tall. A 1080 px screen at density 3 gives (1080 − 9) / 4 = 267 px by 24 px.
	 * The final click selects the form tab at x 0.
	 */
	public void Initchooseview() {
		DisplayMetrics dm = new DisplayMetrics();
		this.density = this.getResources().getDisplayMetrics().density;// 当前使用设备的屏幕密度因子（一个被用来包装设备上实际像素的抽象单位）
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mSelectedItem = new View(this);
		mSelectedItem.setBackgroundResource(lineImageID);
		RelativeLayout.LayoutParams RelativeParams = new RelativeLayout.LayoutParams(
				(int) ((screenWidth - 3 * density * 1) / 4), (int) (7 * density + density));
		RelativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		titleItemsLayout.addView(mSelectedItem, RelativeParams);
		layout1.performClick();
	}

	/**
	 * Each tab slides the underline from startX to index × item width + index × 1dp. With layout1
	 * 267 px wide at density 3, tab 3 goes to 2 × 267 + 6 = 540. mItemWidth is read on every click
	 * because it is 0 before layout, which only matters for the initial form-tab click.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		mItemWidth=layout1.getWidth();
		switch (v.getId()) {
		case R.id.upload_attach_btn:// 上传附件

			showUploadDocAttachDialog();
			break;
		case R.id.show_sinature_rl:// 查看签章图片

			show_sinature_rl.setVisibility(View.GONE);
			break;
		case R.id.layout1:
			// The form tab also hides nodataLayout, which a list tab may have left visible.
			ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
			startX=0;
			tabtext1.setTextColor(textColorID);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.GONE);
			break;
		case R.id.layout2:
			ImageAnimation.SetImageSlide(mSelectedItem, startX,(int) (mItemWidth+1*density), 0, 0);
			startX=(int) (mItemWidth+1*density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(textColorID);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.VISIBLE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
			supportAttachmentList();
			break;
		case R.id.layout3:
			ImageAnimation.SetImageSlide(mSelectedItem,startX,(int) (mItemWidth*2+2*density), 0, 0);
			startX=(int) (mItemWidth*2+2*density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(textColorID);
			tabtext4.setTextColor(Color.BLACK);
			webview.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			supportFlowLayout();
			break;
		case R.id.layout4:
			ImageAnimation.SetImageSlide(mSelectedItem,startX,(int) (mItemWidth*3+3*density), 0, 0);
			startX=(int) (mItemWidth*3+3*density);
			tabtext1.setTextColor(Color.BLACK);
			tabtext2.setTextColor(Color.BLACK);
			tabtext3.setTextColor(Color.BLACK);
			tabtext4.setTextColor(textColorID);
			webview.setVisibility(View.GONE);
			attachmentLayout.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			supportCommentLayout();
			break;
		}
	}
	
	
	/**
	 * Opens the delete dialog only when buildHead received delete "1". Returning true consumes the
	 * press so no item click follows.
	 */
	private AdapterView.OnItemLongClickListener attachmentItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			if("1".equals(isCanDelAttach)){//判断是否具有删除权限
				showDelDocAttachmentDialog(position);
			}
			return true;
		}
	};
	
	/**
	 * is_create "1" lets the author delete the comment, "0" explains why not, and a missing value
	 * does nothing.
	 */
	private AdapterView.OnItemLongClickListener commentOnLongItemClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			String is_create = (String) commentListItems.get(position).get("is_create");
			if("1".equals(is_create)){//判断是否具有删除权限
				showDelDocCommentDialog(position);
			} else if("0".equals(is_create)){
				ToastUtils.showForLong(context,getString(R.string.not_can_delete_comment));
			}
			return true;
		}
	};

	/**
	 * Reads the map built by GetAttachmentListTask. This list encodes permissions as
	 * "true"/"false" strings, not the "0"/"1" parsed in docFormAttachData. When isMoreThan1102 is
	 * set and FileUtil.isWpsCanOpen accepts the extension, the open-method dialog is offered.
	 * Otherwise attachshow runs with download allowed. A non-numeric fileSize stops with a toast.
	 */
	private AdapterView.OnItemClickListener attachmentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Map<String, Object> item = attachmentListItems.get(position);
			attachmentIsCanEdit = item.get("edit_priv").toString();
			attachmentFileType = item.get("file_type").toString();
			String fileUrl = (String) item.get("fileUrl");
			String uploadUrl = item.get("upload_url").toString();
			String fileName = (String) item.get("fileName");
			String fileExt = item.get("file_ext").toString();
			String downloadPriv = (String) item.get("download_priv");
			long fileSize;
			try {
				fileSize = Long.valueOf((String) item.get("fileSize"));
			} catch (NumberFormatException e) {
				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
				return;
			}
			attachment_url = OaUrl + fileUrl;
			filename = fileName;
			if (isMoreThan1102 && FileUtil.isWpsCanOpen(fileExt)) {
				boolean mIsCanEdit = "true".equals(attachmentIsCanEdit);
				String myUploadUrl = !TextUtils.isEmpty(uploadUrl) ? OaUrl + uploadUrl : "";
				boolean isPdf = "pdf".equals(fileExt);
				// Servers at or after the version threshold refuse download only when
				// download_priv is exactly "false". Older ones always allow it.
				boolean canDownload = webVersion.compareTo("2.0.20170731") >= 0 ? !"false".equals(downloadPriv)
						: true;
				choiceOpenWpsDocWay(canDownload, isPdf, fileName, fileSize, attachment_url, myUploadUrl,
						mIsCanEdit);
			} else {
				attachshow(true, fileSize);
			}
		}
	};



	/**
	 * Fetches once. The first open creates the list and starts GetAttachmentListTask, and later
	 * opens only show or hide the empty state by the list size.
	 */
	private void supportAttachmentList() {/* 初始化附件列表 */


		if (attachmentListItems == null) {
			attachmentListItems = new LinkedList<Map<String, Object>>();
			showLoading();

			GetAttachmentListTask task = new GetAttachmentListTask(); // 创建一个任务
			task.execute();
		} else if (attachmentListItems.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
		} else {
			nodataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads attachments for q_id. A literal "NODATA" JSON string or an empty array returns null,
	 * which onPostExecute turns into the empty state without setting an adapter. Items are added
	 * from the background thread. A JSON error part-way keeps the earlier items and still returns
	 * "OK".
	 */
	private class GetAttachmentListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {

			String urlstr = OaUrl + "/mobile/workflow/attachmentlist?P="
					+ Psession + "&id=" + q_id;

			if(isMoreThan1102 && "todo".equals(ftype)){
				String para = "&type=handle";
				urlstr = urlstr + para;
			}

			String result = httprequest.getDataList(urlstr, Psession, "", Uid);
			System.out.println("GetAttachmentListTask---------result=======" + result);
			if (result.equals("\"NODATA\"")) {
				return null;
			}
			try {
				JSONArray jsonarray = new JSONArray(result);
				int length = jsonarray.length();
				if (length == 0) {
					// 数据为空
					return null;
				}
				for (int i = 0; i < length; ++i) {
					Map<String, Object> item = new HashMap<String, Object>();
					String fileName, fileUrl, fileSize, imageUrl, fileExt, fileType, isImage;
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					//有关文档中心的附件操作（删除，上传，下载）
					String edit_priv = jsonobject.optString("edit_priv");
					// Fields read with optString become "" when the server omits them, while the
					// getString fields are required and a missing one ends the loop through
					// JSONException.
					String upload_url = jsonobject.optString("upload_url");
					fileExt = jsonobject.getString("file_ext");
					fileName = jsonobject.getString("file_name");
					fileSize = jsonobject.getString("file_size");
					fileType = jsonobject.getString("file_type");
					isImage = jsonobject.getString("is_image");
					fileUrl = jsonobject.getString("file_url");
					imageUrl = jsonobject.getString("image_url");
					
					String download_priv = jsonobject.optString("download_priv");
					String fileId = jsonobject.optString("file_id");

					 item.put("fileName", fileName);
					 item.put("fileUrl", fileUrl);
					 item.put("imageUrl",imageUrl);
					 item.put("fileSize",fileSize);
					 item.put("file_ext",fileExt);
					 item.put("file_type",fileType);
					 item.put("is_image",isImage);
					 item.put("edit_priv", edit_priv);
					item.put("upload_url", upload_url);
					item.put("download_priv", download_priv);
					item.put("file_id",fileId);

					attachmentListItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "OK";

		}

		@Override
		protected void onPostExecute(String result) {
			// stopLoading returns its argument, so a null result stops here before any adapter is
			// created.
			if (stopLoading(result==null))return;//判断是否有数据为空了。
			attachmentAdapter = new AttachmentListAdapter(work_flowview2.this);
			attachmentList.setAdapter(attachmentAdapter);
			super.onPostExecute(result);
		}
	}



	/**
	 * Reads attachmentListItems live, so removing a map and calling notifyDataSetChanged is enough
	 * to refresh the rows.
	 */
	public class AttachmentListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AttachmentListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return attachmentListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return attachmentListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_attachment,	null);
			}

			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			timeText.setVisibility(View.GONE);
			
			String fileName, fileUrl, fileSize, imageUrl;

			fileUrl = (String) attachmentListItems.get(position).get("fileUrl");
			fileName = (String) attachmentListItems.get(position).get("fileName");
			fileSize = (String) attachmentListItems.get(position).get("fileSize");
			imageUrl = (String) attachmentListItems.get(position).get("imageUrl");
			// Each bind starts a DownloadBitmapTask for the icon at OaUrl + imageUrl, sending the
			// session, into the row's ImageView.
			DownloadBitmapTask task = new DownloadBitmapTask(OaUrl + imageUrl, Psession,avatarImage);
			task.execute();
			try {
				// The byte count is shown in readable units. A non-numeric size is logged and
				// shown as received.
				fileSize = MyFileUtils.getReadableFileSize(Long.parseLong(fileSize));
			} catch (NumberFormatException e){
				Log.e("--work_flowview2--", "无法将文件大小转换成long型");
			}

			nameText.setText(fileName);

			contentText.setText(fileSize);

			return convertView;
		}
	}



	// 删除附件确认对话框
	private void showDelDocAttachmentDialog(final int itemPosition) {
		// Confirmation alert with one confirm entry at position 0. Cancel reports
		// AlertView.CANCELPOSITION and does nothing. Keeping it in alertView lets onKeyDown close
		// it on back.
		alertView = new AlertView.Builder()
				.setContext(this)
				.setStyle(AlertView.Style.Alert)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.dialog_msg_delete_attach_text))
				.setOthers(new String[] { getString(R.string.confirm_text) })//确定
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != AlertView.CANCELPOSITION) {
							if (position == 0) {// 删除附件
								
								new DocAttachDeleteTask(itemPosition).execute();
								
							}
						}
					}
				}).build().setCancelable(true);

		alertView.show();
	}
	
	
	// 初始化会查看评论时弹出对话框--“删除评论”
	private void showDelDocCommentDialog(final int itemPosition) {
		// Same confirm-or-cancel shape as the attachment dialog, but it starts the comment delete
		// task.
		alertView = new AlertView.Builder()
				.setContext(this)
				.setStyle(AlertView.Style.Alert)
				.setTitle(getString(R.string.prompt))
				.setMessage(getString(R.string.dialog_msg_delete_comment))
				.setOthers(new String[] { getString(R.string.confirm_text) })//确定
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != AlertView.CANCELPOSITION) {
							if (position == 0) {// 删除评论
								
								new DocCommenteleteTask(itemPosition).execute();
								
							}
						}
					}
				}).build().setCancelable(true);

		alertView.show();
	}
	
	/**
	 * file_id and position are captured when the task is created, and on an "ok" result the row at
	 * that position is removed. The reply must be JSON with a "result" key; anything else is only
	 * logged and leaves the list unchanged.
	 */
	private class DocAttachDeleteTask extends AsyncTask<Void, Void, String> {
		private String file_id;
		private int position;
		
		public DocAttachDeleteTask(int itemPosition) {
			position = itemPosition;
			file_id = (String) attachmentListItems.get(itemPosition).get("file_id");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_attach));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String deleteUrl = OaUrl + getString(R.string.workflow_attachment_delete_url);
			String strResult = httprequest.docAttachDelete(deleteUrl, Psession, file_id);
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			try {
				
				JSONObject jsonObj = new JSONObject(result);
				String resultStr = jsonObj.getString("result");
				if ("ok".equalsIgnoreCase(resultStr)) {
					ToastUtils.show(context,getString(R.string.doc_attach_del_success));
					// The row is removed only after the server confirms, so a failed delete keeps
					// the list in step with the server.
					attachmentListItems.remove(position);
					attachmentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(context,getString(R.string.doc_attach_del_fail));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Comment counterpart of DocAttachDeleteTask. It captures comment_id and position up front and
	 * removes the row only on an "ok" result.
	 */
	private class DocCommenteleteTask extends AsyncTask<Void, Void, String> {
		private String comment_id ;
		private int position;
		
		public DocCommenteleteTask(int itemPosition) {
			position = itemPosition;
			comment_id = (String) commentListItems.get(itemPosition).get("comment_id");
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.dialog_msg_deleting_comment));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String deleteUrl = OaUrl + getString(R.string.workflow_delete_comment_url);
			String strResult = httprequest.docCommentDelete(deleteUrl, Psession, comment_id);
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			try {
				JSONObject jsonObj = new JSONObject(result);
				String resultStr = jsonObj.getString("result");
				if ("ok".equalsIgnoreCase(resultStr)) {
					ToastUtils.show(context,getString(R.string.doc_comment_del_success));
					commentListItems.remove(position);
					commentAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.show(context,getString(R.string.doc_comment_del_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	

	// 选择文档打开方式对话框
	private void choiceOpenWpsDocWay(final boolean canDownload,
			final boolean isPdf, final String myFileName, long myFileSize,
			final String myFileUrl, final String myUploadUrl,
			final boolean mIsCanEdit) {
		// 文件名称可能含有“：”，需要过滤掉
		String newFileName;
		// Colons are replaced in the stored name, so "a:b.docx" becomes "a-b.docx" for
		// downloadfile2. The read option still passes the original myFileName to downloadprogress.
		if (!TextUtils.isEmpty(myFileName) && myFileName.contains(":")) {
			newFileName = myFileName.replace(':', '-');
		} else {
			newFileName = myFileName;
		}
		filename = newFileName;

		String[] items;
		// Only "0" hides the online option. Any other value, including "", adds it as the third
		// item, which is why case 2 exists.
		if ("0".equals(mobile_online_edit)) {// 0:不支持在线编辑。 1:支持在线编辑
			items = new String[] { getString(R.string.normal_open_file_text),
					getString(R.string.download_text) };
		} else {
			items = new String[] { getString(R.string.normal_open_file_text),
					getString(R.string.download_text),
					getString(R.string.online_open_file_text) };
		}

		new AlertDialog.Builder(context).setCancelable(true)
				.setTitle("请选择打开文档的方式：").setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							downloadfile(myFileUrl, myFileName);// 附件下载到本地查看
							break;

						case 1:

							if (canDownload) {
								attachment_url = myFileUrl;
								downloadfile2(attachment_url);// 下载文件
							} else {
								ToastUtils.show(context, getString(R.string.not_download_permission));
							}
							break;

						case 2:

							// 判断版本号。兼容老版本。
							if (webVersion.compareTo("2.0.20180710") >= 0) {
								// Servers at or after this version threshold first pass the
								// server-side device check in requestCheckNtkoLicense. Older
								// servers open the document directly.
								requestCheckNtkoLicense(isPdf, myFileName,
										myFileUrl, myUploadUrl, mIsCanEdit);
							} else {
								useNtkoOpenFile(isPdf, myFileName, myFileUrl,
										myUploadUrl, mIsCanEdit);
							}

							break;
						}
					}
				}).create().show();
	}

	/**
	 * PDFs and other documents use different NTKOOfficeUtils entry points. Both receive the user
	 * name, the download URL, the save-back URL and whether editing is allowed.
	 */
	private void useNtkoOpenFile(boolean isPdf, String myFileName,
			String myFileUrl, String myUploadUrl, boolean mIsCanEdit) {
		if (isPdf) {
			NTKOOfficeUtils.openPDFFromURL2(officeSdk, this, username, myFileName,
					myFileUrl, myUploadUrl, mIsCanEdit);
		} else {
			NTKOOfficeUtils.openSeverDocument(officeSdk, this, username,
					myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
		}
	}

	/**
	 * Asks DocumentsLibrary for the licence bound to authorization_code. Only onLicenseRetrieved
	 * opens the document; the other two callbacks just show a toast.
	 */
	public void checkNtkoBindStatus(final boolean isPdf, final String myFileName,
			final String myFileUrl, final String myUploadUrl,
			final boolean mIsCanEdit) {

		DocumentsLibrary.getInstance().retrieveLicense(
				context,
				authorization_code,
				new DocumentsLibrary.LicenseCallback() {
					
					@Override
					public void onLicenseRetrieved(String s1, String s2, int i1, int i2, Date d) {
						
						Log.i(TAG, s1 + ";" + s2 + ";" + i1 + ";" +i2 + ";" + d.toString() );
						useNtkoOpenFile(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
					}

					@Override
					public void onLicenseNotValid(String s) {
						Log.i(TAG, "onLicenseNotValid");
						ToastUtils.show(context,"无效的序列号！");
					}

					@Override
					public void onLicenseNotFound() {
						Log.i(TAG, "onLicenseNotFound");
						ToastUtils.show(context,"未绑定的设备！");
					}
					
				});
	}

	/**
	 * Posts the login name and the device IMEI to the licence-check endpoint with the session
	 * cookie. Code "200" continues to checkNtkoBindStatus, "-1" and "-2" show their messages, and
	 * any other code or an unparseable body does nothing visible. The progress dialog is shown in
	 * onBefore and dismissed in onAfter.
	 */
	private void requestCheckNtkoLicense(final boolean isPdf, final String myFileName,
			final String myFileUrl, final String myUploadUrl,
			final boolean mIsCanEdit) {
		
		requestCheckNtkoLicenseCall = OkHttpUtils.post().
				url(OaUrl + getString(R.string.check_ntko_liscense_url)).
				addHeader("Cookie", phpsessidName + "=" + Psession).
				addParams("user_id", loginName).
				addParams("imei", PhoneInfoUtils.getIMEI(getApplicationContext())).
				build();
		
		requestCheckNtkoLicenseCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.show(context,getString(R.string.operate_error));//操作失败
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					if ("200".equals(code)) {
						checkNtkoBindStatus(isPdf, myFileName,
								myFileUrl, myUploadUrl, mIsCanEdit);
					} else if ("-1".equals(code)) {
						ToastUtils.show(context,getString(R.string.ntko_check_error_one));//该职能职位未配置设备！
					} else if ("-2".equals(code)) {
						ToastUtils.show(context,getString(R.string.ntko_check_error_two));//无效的设备号！
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
			
		});
	}


	// 文档流程
	@JavascriptInterface
	public void mobile_Uploadattachments(String data_id, String form_id,
			String item_id, String module, String data_value) {

		// Stores the target field in formUploadAttamentInfo, which UploadPickerAttachment reads
		// when a picker returns. data_value is URL-decoded here but not in mobile_Uploadimage.
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		String decodeDataValue = URLDecoder.decode(data_value);// 防止中文乱码
		formUploadAttamentInfo.setDataValue(decodeDataValue);

		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoiceAttachDialog();
			}
		});
	}

	// 会签拍照上传
	@JavascriptInterface
	public void mobile_Uploadimage(String data_id, String form_id,
			String item_id, String module, String data_value) {

		// Stores the target field for a picture upload and opens the camera-or-album sheet.
		// UploadPictureTask later sends the result to this field.
		formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(data_id);
		formUploadAttamentInfo.setFormId(form_id);
		formUploadAttamentInfo.setItemId(item_id);
		formUploadAttamentInfo.setModule(module);
		formUploadAttamentInfo.setDataValue(data_value);

		webview.post(new Runnable() {
			@Override
			public void run() {
				showChoicePictureDialog();
			}
		});
	}

	/**
	 * Fetches a signature image for the full-screen overlay. The overlay and spinner are shown in
	 * onPreExecute, before the download begins.
	 */
	private class GetIamgeview extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			show_sinature_rl.setVisibility(View.VISIBLE);
			loading_signature_pic_pb.setVisibility(View.VISIBLE);
			show_signature_iv.setVisibility(View.GONE);

		}

		@Override
		protected Bitmap doInBackground(String... url) {
			String tempurl = url[0];

			Bitmap bitmap = GetImage(tempurl);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A null bitmap, from a network or decode failure, closes the overlay and shows a
			// toast.
			if (bitmap == null) {
				show_sinature_rl.setVisibility(View.GONE);
				Toast.makeText(work_flowview2.this.getApplicationContext(),
						R.string.failed_to_load, Toast.LENGTH_LONG).show();
			} else {
				loading_signature_pic_pb.setVisibility(View.GONE);
				show_signature_iv.setVisibility(View.VISIBLE);

				// Scales the signature to the screen width minus 32 px. On a 1080 px screen a
				// 500×300 bitmap gives vw 1048 and h = 300 × 1048 / 500 = 628, so it is drawn at
				// 1048×628. w is capped to vw first, so a bitmap wider than vw keeps its height.
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				DisplayMetrics dm = work_flowview2.this.getResources()
						.getDisplayMetrics();
				float density = dm.density;
				int vw = dm.widthPixels - 32;

				if (w >= vw) {
					w = vw;
				}
				if (h >= dm.heightPixels) {
					h = dm.heightPixels - 48;
				}

				h = h * vw / w;
				show_signature_iv.setImageBitmap(zoomImg(bitmap, vw, h));
				show_signature_iv.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Downloads with the session cookie and a 5 s connect timeout, buffering the whole body in
	 * memory before decoding. Any exception, or bytes BitmapFactory cannot decode, yields null.
	 */
	public Bitmap GetImage(String url) {

		Bitmap bitmap = null;
		try {
			URL httpurl = new URL(url);
			HttpURLConnection http = (HttpURLConnection) httpurl.openConnection();
			http.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			http.setRequestMethod("GET");
			http.setConnectTimeout(5 * 1000);
			http.connect();

			InputStream inputStream = http.getInputStream();

			byte[] data = null;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			data = outStream.toByteArray();
			outStream.close();
			inputStream.close();
			// 生成位图
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Scales bm to exactly newWidth×newHeight with separate x and y factors and filtering. 500×300
	 * to 1048×628 uses 2.096 and about 2.093.
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				true);
		return newbm;
	}

	// 加载界面
	private void initLoading() {
		// Finds the shared loading and empty-state views used by all three list tabs. The
		// animation is the ImageView background and stays stopped until a load starts.
		loadingLayout = (LinearLayout) this.findViewById(R.id.loadingLayout);
		loadinggif = (ImageView) this.findViewById(R.id.imageView2);
		nodataLayout = (LinearLayout) this.findViewById(R.id.nodataLayout);
		anim = (AnimationDrawable) loadinggif.getBackground();
		anim.stop();
	}

	private void showLoading() {
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}

	/**
	 * Hides the spinner and shows or hides the empty state, then returns its argument. Callers can
	 * therefore write if (stopLoading(result == null)) return.
	 */
	private Boolean stopLoading(Boolean is_no_data) {
		loadingLayout.setVisibility(View.GONE);
		if(is_no_data) {
			nodataLayout.setVisibility(View.VISIBLE);
		} else {
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return is_no_data;
	}

	/**
	 * Empty text shows a prompt. Otherwise the box is cleared at once and SendSuggestionTask posts
	 * the text. commentEditText is looked up in supportCommentLayout, so the comments tab must
	 * have been opened first.
	 */
	public void OnSend(View v) {
		String contentText = commentEditText.getText().toString();
		if (TextUtils.isEmpty(contentText)) {
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		} else {
			commentEditText.setText("");
			SendSuggestionTask task = new SendSuggestionTask(contentText); // 创建一个任务
			task.execute();
		}
	}

	// 发表评论
	private class SendSuggestionTask extends AsyncTask<Void, Void, String> {

		/**
		 * Text to post as the CONTENT form field to the create-comment endpoint for q_id.
		 */
		private String contentText;

		public SendSuggestionTask(String contentText) {
			this.contentText = contentText;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			// The reply stays "" on a non-200 status or an exception, and onPostExecute then fails
			// to parse it and only logs.
			HttpPost httpPost = new HttpPost(OaUrl + "/mobile/workflow/createcomment/id/" + q_id);
			httpPost.setHeader("Cookie", phpsessidName + "=" + Psession);
			List<NameValuePair> params_nv = new ArrayList<NameValuePair>();
			params_nv.add(new BasicNameValuePair("CONTENT", contentText));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params_nv, "UTF-8"));
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse respon = httpClient.execute(httpPost);
				StringBuilder strBuilder = new StringBuilder();
				if (respon.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(respon
							.getEntity().getContent()));
					String line = reader.readLine();
					while (line != null) {
						strBuilder.append(line);
						line = reader.readLine();
					}
					result = strBuilder.toString();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Expects {"type":"success"} or {"type":"error","content":...}. Success clears the
				// list and refetches it so the new comment appears, and error shows the server's
				// text. Both then hide the keyboard.
				JSONObject jsonObj = new JSONObject(result);
				String type = jsonObj.getString("type");
				if (type != null && type.equals("success")) {
					commentListItems.clear();
					new GetCommentListTask().execute();
				} else if (type != null && type.equals("error")) {
					String content = jsonObj.getString("content");
					Toast.makeText(work_flowview2.this, content, Toast.LENGTH_SHORT).show();
				}
				commentEditText.setText("");
				// 收起软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fetches comments once and also finds the comment input box on the first open, which OnSend
	 * depends on.
	 */
	private void supportCommentLayout() {
		if (commentListItems == null) {
			commentListItems = new LinkedList<Map<String, Object>>();
			commentEditText = (EditText) findViewById(R.id.editContent);
			showLoading();
			GetCommentListTask task = new GetCommentListTask(); // 创建一个任务
			task.execute();
		} else if (commentListItems.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
		} else {
			nodataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Fetches the flow steps once. Later opens only show or hide the empty state by the list size.
	 */
	private void supportFlowLayout() {
		if (flowListItems == null) {
			flowListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			GetFlowListTask task = new GetFlowListTask(); // 创建一个任务
			task.execute();
		} else if (flowListItems.size() == 0) {
			nodataLayout.setVisibility(View.VISIBLE);
		} else {
			nodataLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same null/"OK" contract as GetAttachmentListTask, with the same empty and partial-parse
	 * behaviour.
	 */
	private class GetCommentListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String urlstr = OaUrl + "/mobile/workflow/commentlist/id/" + q_id;
			String result = httprequest.getDataList(urlstr, Psession, "", Uid);
			System.out.println("GetCommentListTask---------result=======" + result);
			if (result.equals("\"NODATA\"")){
				return null;
			}
			try {
				JSONArray jsonarray = new JSONArray(result);
				int length = jsonarray.length();
				if (length == 0){
					// 数据为空
					return null;
				}
				// Iterates from the last array element to the first, so the list shows the
				// server's order reversed; a three-item reply [a,b,c] is displayed c, b, a.
				for (int i = length - 1; i >= 0; --i) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					String avatarUrl = jsonobject.getString("user_avatar");
					String name = jsonobject.getString("user_name");
					String content = jsonobject.getString("content");
					String time = jsonobject.getString("create_time");
					String task = jsonobject.getString("task");
					String comment_id = jsonobject.optString("comment_id");
					String is_create = jsonobject.optString("is_create");

					Map<String, Object> item = new HashMap<String, Object>();
					item.put("avatarUrl", avatarUrl);
					item.put("name", name);
					item.put("task", task);
					item.put("content", content);
					item.put("time", time);
					item.put("comment_id",comment_id);
					item.put("is_create",is_create);
					commentListItems.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result) {
			if (stopLoading(result==null))return;//判断是否有数据为空了。
			commentAdapter = new CommentListAdapter(work_flowview2.this);
			commentList.setAdapter(commentAdapter);
			super.onPostExecute(result);
		}
	}

	public class CommentListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public CommentListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.commentitem, null);
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView taskText = (TextView) convertView.findViewById(R.id.task_tv);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);
			String avatarUrl = (String) commentListItems.get(position).get("avatarUrl");
			DownloadBitmapTask task = new DownloadBitmapTask(OaUrl + avatarUrl,	Psession, avatarImage);
			task.execute();
			nameText.setText((String) commentListItems.get(position).get("name"));
			contentText.setText((String) commentListItems.get(position).get("content"));
			timeText.setText((String) commentListItems.get(position).get("time"));
			taskText.setText((String) commentListItems.get(position).get("task"));
			return convertView;
		}
	}

	/**
	 * One map per workflow step, with the same null/"OK" contract as the other list tasks.
	 */
	private class GetFlowListTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String urlstr = OaUrl + "/mobile/workflow/flowlist/id/" + q_id;
			String result = httprequest.getDataList(urlstr, Psession, "", Uid);
			System.out.println("GetFlowListTask---------result=======" + result);
			if (result.equals("\"NODATA\"")){
				return null;
			}
			try {
				JSONArray jsonarray = new JSONArray(result);
				int length = jsonarray.length();
				if (length == 0){
					// 数据为空
					return null;
				}
				for (int i = 0; i < length; ++i) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);

					String step = jsonobject.getString("task_num");
					String title = jsonobject.getString("task_name");
					String name = jsonobject.getString("task_user");
					String startTime = jsonobject.getString("start_time");
					String endTime = jsonobject.getString("end_time");
					String useTime = jsonobject.getString("task_time");

					Map<String, Object> item = new HashMap<String, Object>();

					item.put("step", step);
					item.put("title", title);
					item.put("name", name);

					if ("".equals(startTime)) {
						item.put("startTime", "");
					} else {
						item.put("startTime", startTime);
					}

					// An empty end time stays empty. Otherwise it is prefixed with "至", so "10:30"
					// is shown as "至10:30" after the start time.
					if ("".equals(endTime)) {
						item.put("endTime", "");
					} else {
						item.put("endTime", "至" + endTime);
					}
					item.put("useTime", useTime);
					flowListItems.add(item);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return "OK";
		}


		@Override
		protected void onPostExecute(String result) {
			if (stopLoading(result==null))return;//判断是否有数据为空了。
			flowAdapter = new FlowListAdapter(work_flowview2.this);
			flowList.setAdapter(flowAdapter);
			super.onPostExecute(result);
		}

	}

	/**
	 * Reads flowListItems live and shows the step number in two places, the header and the number
	 * badge.
	 */
	public class FlowListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public FlowListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.flowitem, null);
			}
			// 下方工作步骤的头部
			TextView stepText = (TextView) convertView.findViewById(R.id.stepText);
			TextView stepNumText = (TextView) convertView.findViewById(R.id.step_num_tv);
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			// 下方个人信息实体
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
			TextView endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
			TextView useTimeText = (TextView) convertView.findViewById(R.id.useTimeText);
			// 下方工作步骤的头部数据
			stepText.setText((String) flowListItems.get(position).get("step"));
			titleText.setText((String) flowListItems.get(position).get("title"));
			nameText.setText((String) flowListItems.get(position).get("name"));
			startTimeText.setText((String) flowListItems.get(position).get("startTime"));
			endTimeText.setText((String) flowListItems.get(position).get("endTime"));
			stepNumText.setText((String) flowListItems.get(position).get("step"));
			// 根据办理状态设置用时文字颜色
			String useTimeStr = (String) flowListItems.get(position).get("useTime");
			// The use-time text is coloured by its prefix: "结束" red and "办理中" green.
			if (!TextUtils.isEmpty(useTimeStr)) {
				try {
					SpannableString sp = new SpannableString(useTimeStr);
					if (useTimeStr.startsWith("结束")) {
						useTimeText.setTextColor(getResources().getColor(R.color.normal_red));
					} else if (useTimeStr.startsWith("办理中")){
						useTimeText.setTextColor(getResources().getColor(R.color.normal_green));
					}
					useTimeText.setText(sp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	// 上传流程附件对话框
	private void showUploadDocAttachDialog() {

		// Four upload sources with their own request codes, so onActivityResult sends the picked
		// files to DocAttachmentUploadTask: camera, album, files under the local download
		// directory, and SD card using the theme colour.
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setOthers(
						getResources().getStringArray(
								R.array.attach_operate_items))
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != AlertView.CANCELPOSITION) {
							if (position == 0) {// 点击拍照
								photoFile = MyFileUtils.takePhoto(work_flowview2.this, DOC_TAKE_PHOTO_UPLOAD_REQEST_CODE);
							} else if (position == 1) {// 点击相册
								MyFileUtils.gallery(work_flowview2.this, 9, DOC_ABLUM_UPLOAD_REQEST_CODE);
							} else if(position == 2){//点击选取本地
								MyFileUtils.getDownloadLocalFiles(work_flowview2.this, 9, DOC_LOCAL_FILE_UPLOAD_REQEST_CODE);
							} else if(position == 3){//点击选取SD卡
								MyFileUtils.getSDCardFiles(work_flowview2.this, filePickerBgColor, 9, DOC_SDCARD_FILE_UPLOAD_REQEST_CODE);
							}
						}
					}
				}).build().setCancelable(true);

		alertView.show();
	}

	// 上传图片对话框
	private void showChoicePictureDialog() {

		// Choices are passed as destructive items, so position 0 is the camera and 1 is the album.
		// The camera file comes back in photoFile, and the album uses CHOICE_PICTURE_REQUESTCODE.
		alertView = new AlertView.Builder()
				.setContext(context)
				.setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate))
				.setMessage(null)
				.setCancelText(getString(R.string.cancel))
				.setDestructive(
						getResources().getStringArray(
								R.array.choice_upload_pic_texts))
				.setOthers(null)
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position != AlertView.CANCELPOSITION) {
							if (position == 0) {// 点击拍照
								photoFile = MyFileUtils.takePhoto(work_flowview2.this);
							} else if (position == 1) {// 点击从相册选择
								Intent intent = new Intent(
										Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(intent,
										CHOICE_PICTURE_REQUESTCODE);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}

	// 上传附件对话框
	private void showChoiceAttachDialog() {

		// Posted to the WebView's queue so the sheet is built on the UI thread. Its pickers return
		// through FILE_PICKER_REQUEST_CODE or the numbered codes handled in onActivityResult.
		webview.post(new Runnable() {
			@Override
			public void run() {
				alertView = new AlertView.Builder()
						.setContext(context)
						.setStyle(AlertView.Style.ActionSheet)
						.setTitle(getString(R.string.choice_operate))
						.setCancelText(getString(R.string.cancel))
						.setOthers(
								getResources().getStringArray(
										R.array.file_operate_items))
						.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(Object o, int position) {
								if (position != AlertView.CANCELPOSITION) {
									if (position == 0) {// 点击选取本地文件
										MyFileUtils.getDownloadLocalFiles(work_flowview2.this, 9);
									} else if (position == 1) {// 点击选取SD卡文件
										MyFileUtils.getSDCardFiles(work_flowview2.this, filePickerBgColor, 9);
									}
								}
							}
						}).build().setCancelable(true);

				alertView.show();
			}
		});
	}

	/**
	 * Full-screen popup with camera, album and cancel. A tap outside the buttons dismisses it, and
	 * the two choices dismiss it after starting their activity.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(final Context mContext, View parent) {
			super(mContext);

			View view = View
					.inflate(mContext, R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShowing()) {
						dismiss();
					}
				}
			});

			Button item_popupwindows_camera = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button item_popupwindows_Photo = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button item_popupwindows_cancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);

			item_popupwindows_camera.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击拍照
					takePhoto();

					dismiss();
				}
			});
			item_popupwindows_Photo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 相册选择图片
					Intent getImageByalbum = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(getImageByalbum,
							CHOICE_PICTURE_REQUESTCODE);

					dismiss();
				}
			});
			item_popupwindows_cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Creates an empty file named <current millis>.jpg under FORM_PICTRURE_PATH and passes it to
	 * the camera as EXTRA_OUTPUT. The TAKE_PHOTO_REQUESTCODE branch then reads the result from
	 * takePhotoFile.
	 */
	private void takePhoto() {

		File rootFile = new File(MyConstans.FORM_PICTRURE_PATH);
		if (!rootFile.exists()) {
			boolean isCreateSuccess = rootFile.mkdirs();
			Log.e("--头像图片存储路径", "" + isCreateSuccess);
		}
		long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
		takePhotoFile = new File(MyConstans.FORM_PICTRURE_PATH, currentTimeMillis + ".jpg");
		if (takePhotoFile.exists()) {
			takePhotoFile.delete();
		}

		try {
			takePhotoFile.createNewFile();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
			startActivityForResult(intent, TAKE_PHOTO_REQUESTCODE);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs when the page links to a download. It derives the name from the URL,
	 * Content-Disposition and MIME type, then offers view or download, using contentLength as the
	 * expected size for the local-copy check.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {

			attachment_url = url;
			filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype);
			filemimetype = mimetype;
			System.out.println("work_flowview-----filename=====" + filename);
			if (!isAttachShow) {
				attachshow(true, contentLength);
			}
		}
	}

	/**
	 * One header action: name from "n" is the label, and action from "a" is the page function run
	 * through M.page.run.
	 */
	private class MenuItem {
		public String name;
		public String action;
	}

	// 上传选择文件
	private class UploadPickerAttachment extends AsyncTask<Void, Void, String>{

		/**
		 * Uploads the chosen paths as attachments of the field in formUploadAttamentInfo. A plain
		 * "ok" reply in any case reloads detail_url. Anything else, including an empty reply,
		 * shows the failure toast.
		 */
		private List<String> filePaths;
		
		public UploadPickerAttachment(List<String> filePaths) {
			this.filePaths = filePaths;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String formuploadattachments = OaUrl
					+ getString(R.string.form_attachment_upload_url);

			return httprequest.formUploadAttachments(formuploadattachments,
					Psession, formUploadAttamentInfo, filePaths);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			}
		}
	}

	/**
	 * Uploads one picture to the field in formUploadAttamentInfo, with the same "ok" and reload
	 * rules as UploadPickerAttachment.
	 */
	private class UploadPictureTask extends AsyncTask<Void, Void, String> {

		private String picturePath;

		public UploadPictureTask(String picturePath) {
			this.picturePath = picturePath;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String formuploadpicture = OaUrl
					+ getString(R.string.form_picture_upload_url);
			return httprequest.formUploadPicture(formuploadpicture, Psession,
					formUploadAttamentInfo, picturePath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			}
		}
	}

	/**
	 * Uploads into the workflow's own attachment list for q_id. The reply is JSON with a "result"
	 * key. On "ok" the list is cleared and fetched again behind the spinner, and other replies
	 * show the failure toast.
	 */
	private class DocAttachmentUploadTask extends AsyncTask<Void, Void, String> {

		private List<String> filePaths;

		public DocAttachmentUploadTask(List<String> filePaths) {
			this.filePaths = filePaths;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			String formuploadpicture = OaUrl + getString(R.string.workflow_attachment_upload_url);
			return httprequest.workflowUploadAttachments(formuploadpicture, Psession, 
					filePaths, q_id);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			} else {
				try {
					JSONObject jsonObj = new JSONObject(result);
					String resultStr = jsonObj.getString("result");
					if ("ok".equalsIgnoreCase(resultStr)) {
						ToastUtils.show(context,getString(R.string.voice_upload_success));
						attachmentListItems.clear();
						showLoading();
						GetAttachmentListTask task = new GetAttachmentListTask(); // 创建一个任务
						task.execute();
					} else {
						ToastUtils.show(context,getString(R.string.voice_upload_failture));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stores the target field in the voice_* fields for uploadVoiceFile. The permission check and
	 * panel change run on the UI thread. Without the microphone permission, a request is made and
	 * onRequestPermissionsResult opens the panel if it is granted.
	 */
	@JavascriptInterface
	public void mobile_Voice(String data_id, String form_id, String item_id,
			String module, String data_value) {

		System.out.println(data_id);
		this.voice_dataId = data_id;
		this.voice_formId = form_id;
		this.voice_itemId = item_id;
		this.voice_module = module;
		this.voice_dataValue = data_value;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 进行权限的判断
				if (ContextCompat.checkSelfPermission(work_flowview2.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(work_flowview2.this, new String[]{Manifest.permission.RECORD_AUDIO},
							REQUEST_CODE_RECORD_AUDIO);
				} else {
					record_voice_layout_rl.setVisibility(View.VISIBLE);
					voiceMaskIsShow = true;
				}
			}
		});

	}

	/**
	 * Only the record-audio request is handled. A grant opens the recording panel, and a denial or
	 * an empty result shows a toast.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 表示权限被允许
				record_voice_layout_rl.setVisibility(View.VISIBLE);
				voiceMaskIsShow = true;
				Log.i("CMCC", "权限被允许");
			} else {
				// 表示无法录音
				Log.i("CMCC", "权限被拒绝");
				ToastUtils.show(context,"无法录制语音,请开启录音权限！");
			}
		}
	}

	private void setVoiceViewListener() {
		// Touching the mask hides the recording panel, but returning false lets the touch continue
		// to other handlers.
		record_voice_mask.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int viewId = v.getId();
				if (viewId == R.id.record_voice_mask) {
					record_voice_layout_rl.setVisibility(View.GONE);
					voiceMaskIsShow = false;
				}
				return false;
			}
		});

		// A long press starts recording and swaps the label. Returning true stops a click from
		// also firing.
		voice_btn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				voice_btn.setText(getResources().getString(
						R.string.unpresstalk));
				voiceOperate("talk");
				return true;
			}
		});

		// Lifting the finger ends the recording started by the long press. Returning false keeps
		// the long-press detector receiving the same events.
		voice_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					voice_btn.setText(getResources().getString(R.string.presstalk));
					voiceOperate("stop");
				}
				return false;
			}
		});

		// While playing, any touch on the player overlay cancels a pending download and stops
		// playback. Returning true swallows the touch.
		player_voice_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 表示播放语音时。界面可触摸
				if (playerVoiceMaskIsShow) {
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					if (playerVoiceHttpHandler != null) {
						playerVoiceHttpHandler.cancel();
					}
					if (mp != null && mp.isPlaying()) {
						mp.stop();
						mp.release();
					}
				}
				return true;
			}
		});
	}

	/**
	 * Running voice download, cancelled when the player overlay is closed by touch or back.
	 */
	private HttpHandler<File> playerVoiceHttpHandler;
	private boolean playerVoiceMaskIsShow = false;
	private boolean isRecording = false;

	/**
	 * The cached copy lives at downloadVoicePath + filename, and names whose canonical path leaves
	 * that directory, such as "../x.amr", are refused. An existing file plays at once. Otherwise
	 * it is downloaded there first and played when the download succeeds.
	 */
	@JavascriptInterface
	public void ShowVoice(String voice_url, String filename) {
		// 这里执行的代码需要是顺序执行的
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				playerVoiceMaskIsShow = true;
				player_voice_rl.setVisibility(View.VISIBLE);
				player_text_tv.setText(getString(R.string.loading_please_wait));
				String filePth = downloadVoicePath + filename;
				File file = new File(filePth);
				if (!isInsideVoiceDir(file)) {
					ToastUtils.show(context,"无法播放该音频");
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					return;
				}
				if (file.isFile() && file.exists()) {
					playerVoice(downloadVoicePath + filename);
				} else {
					HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
					playerVoiceHttpHandler = httpUtils.download(OaUrl + voice_url,	downloadVoicePath + filename, new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							// 下载完成了。开始播放音频。
							String path = responseInfo.result.getAbsolutePath();
							playerVoice(path);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtils.show(context,"无法播放该视频！");
							Log.e("---document2---", error.getMessage());
							player_voice_rl.setVisibility(View.GONE);
							playerVoiceMaskIsShow = false;
						}
					});
				}
			}
		});
	}

	/**
	 * The base gets a trailing separator before the prefix test, so a sibling directory whose name
	 * only starts with the same text does not match. An IOException counts as outside.
	 */
	private boolean isInsideVoiceDir(File file) {
		try {
			String base = new File(downloadVoicePath).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Creates a new MediaPlayer for each play. Completion releases it and closes the overlay. The
	 * file is opened through its descriptor, and any failure shows a toast and closes the overlay.
	 */
	private void playerVoice(String path) {
		player_text_tv.setText(getString(R.string.voice_playing_text));
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
			}
		});
		try {
			FileInputStream fis = new FileInputStream(path);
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

	/**
	 * "talk" starts recording and the level dialog, "stop" ends it and offers the upload, and any
	 * other value does nothing.
	 */
	public void voiceOperate(String operateType) {// 录音操作
		if ("talk".equals(operateType)) {
			startRecording();
			showVoiceDialog();
			isRecording = true;
		} else if ("stop".equals(operateType)) {
			stopRecording();
			isRecording = false;
		}
	}

	/**
	 * Creates the base folder before the recordings folder because mkdir makes only one level. The
	 * file is Second_PATH + "R_6_" + millis + ".amr", recorded from the microphone as AMR
	 * narrowband, and mythread then starts sampling levels. Missing or read-only storage shows
	 * sdcardalert instead.
	 */
	private void startRecording() {
		if (CommonUtils.isSdCardAvailable() && !CommonUtils.isSdCardReadOnly()) {
			File fileF = new File(ALBUM_PATH);
			if (!fileF.exists()) {
				fileF.mkdir();
			}
			File file = new File(Second_PATH);
			if (!file.exists()) {
				file.mkdir();
			}
			try {
				if (CommonUtils.isSdCardStorageAvailable()) {
					String now = String.valueOf(System.currentTimeMillis());
					audioRecFile = new File(file.getPath() + "/R_" + 6 + "_" + now + AMR_EXTENSION);
					audioRecFile.createNewFile();
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 音频输入源
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出格式
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频的编码
					mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();// 开始录音
					mythread();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			sdcardalert();
		}
	}

	protected static final String AMR_EXTENSION = ".amr";
	/**
	 * Does nothing unless a recording file exists. The state change and stop happen under the
	 * activity lock that the sampling thread also takes, so it never samples a stopped recorder.
	 * audioRecFile is cleared before the prompt, making a second stop a no-op.
	 */
	private void stopRecording() {
		if (audioRecFile != null) {
			synchronized (this) {
				RECODE_STATE = RECODE_ED;
				mediaRecorder.stop();
				mediaRecorder.release();
			}
			String path = audioRecFile.getAbsolutePath();
			audioRecFile = null;
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			uploadDialog(path);
		}
	}

	/**
	 * Cancel closes the recording panel and keeps the file on disk. Confirm starts UploadVoiceTask
	 * with the recording's path.
	 */
	private void uploadDialog(final String path) {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.voice_upload_title))
				.setMessage(getString(R.string.voice_upload_message))
				.setNegativeButton(getString(R.string.voice_upload_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								record_voice_layout_rl.setVisibility(View.GONE);
								voiceMaskIsShow = false;
							}
						})
				.setPositiveButton(getString(R.string.voice_upload_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								UploadVoiceTask task = new UploadVoiceTask();
								task.execute(path);
							}
						})
				.create().show();
	}

	/**
	 * Closes the recording panel whatever the outcome. An "ok" reply in any case reloads the page
	 * so the voice item appears.
	 */
	private class UploadVoiceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			String uploadPath = params[0];

			return uploadVoiceFile(uploadPath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			record_voice_layout_rl.setVisibility(View.GONE);
			voiceMaskIsShow = false;
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result)) {
				ToastUtils.show(context,getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else {
				ToastUtils.show(context,getString(R.string.voice_upload_failture));
			}
		}
	}

	/**
	 * Fixed multipart boundary. Each part starts with "--" + BOUNDARY, and the body ends with "--"
	 * + BOUNDARY + "--".
	 */
	private static final String PREFIX = "---------------------------";
	private static final String BOUNDARY = PREFIX + "11538186919912";

	/**
	 * Builds the multipart body by hand: five URL-encoded text parts from the voice_* fields set
	 * by mobile_Voice, then the file part. A null field is sent as the text "null" because of the
	 * "" + concatenation. The reply is read as GBK and returned whole; any exception returns null,
	 * which the task treats as failure.
	 */
	private String uploadVoiceFile(String path) {
		String result = null;
		try {
			URL url = new URL(OaUrl + voiceUploadUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataId, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_formId, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_itemId, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MODULE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_module, "UTF-8")
					+ "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("" + voice_dataValue, "UTF-8") + "\r\n");
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			// The file part's name repeats the item id, so "x1" gives x1[x1][], and its filename
			// is the last path segment of the recording.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + voice_itemId + "["
					+ voice_itemId + "][]" + "\";" + "filename=\""
					+ path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(path);
			int count = 0;
			byte[] buffer = new byte[8192];
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();

			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "" + "--" + "\r\n");
			dos.flush();
			dos.close();

			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			System.out.println("UploadFile------uploadVoice--------result===" + result);
			dos.close();
			is.close();
			System.out.println("UploadFile-----uploadFile----over  ");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * RECORD_ING is set before the thread starts, so its loop condition is already true when it
	 * first runs.
	 */
	void mythread() {
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	/**
	 * Full-screen untitled dialog that an outside touch cannot close. setDialogImage updates
	 * dialog_img, and stopRecording dismisses the dialog.
	 */
	void showVoiceDialog() {
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();
	}

	private int recordduration;

	private File audioRecFile;
	private Thread recordThread;

	private int RECORD_ING = 1;
	private int RECODE_ED = 2;
	/**
	 * volatile so the sampling thread sees a state change written on the UI thread at its next
	 * loop check.
	 */
	private volatile int RECODE_STATE = 0;
	/**
	 * Message code that voiceHandler uses to tell amplitude samples from other messages.
	 */
	private static final int VOICE_AMPLITUDE_SIGN = 17;

	/**
	 * Request code passed to requestPermissions in mobile_Voice and matched in
	 * onRequestPermissionsResult.
	 */
	private final int REQUEST_CODE_RECORD_AUDIO = 0x787;
	// 根据音量大小切换录音对话框图片
	private void setDialogImage(int voiceValue) {
		Log.w("----voiceValue----", voiceValue + "");

		// Maps the highest amplitude since the last sample to six level images: under 200 the
		// first, up to 1600 the second, up to 7000 the third, up to 17000 the fourth, up to 28000
		// the fifth, and above that the sixth. Example: 5500 shows the third.
		if (voiceValue < 200.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (voiceValue > 200.0 && voiceValue < 400) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (voiceValue > 400.0 && voiceValue < 800) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (voiceValue > 800.0 && voiceValue < 1600) {
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (voiceValue > 1600.0 && voiceValue < 3200) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (voiceValue > 3200.0 && voiceValue < 5000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (voiceValue > 5000.0 && voiceValue < 7000) {
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (voiceValue > 7000.0 && voiceValue < 10000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (voiceValue > 10000.0 && voiceValue < 14000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (voiceValue > 14000.0 && voiceValue < 17000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (voiceValue > 17000.0 && voiceValue < 20000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (voiceValue > 20000.0 && voiceValue < 24000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (voiceValue > 24000.0 && voiceValue < 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (voiceValue > 28000.0) {
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}

	/**
	 * Every 200 ms while recording, it reads getMaxAmplitude under the activity lock and sends the
	 * value to voiceHandler, because dialog_img can only be changed on the UI thread. The state is
	 * checked again inside the lock after the sleep.
	 */
	Runnable ImgThread = new Runnable() {
		@Override
		public void run() {
			while (RECODE_STATE == RECORD_ING) {
				try {
					Thread.sleep(200);
					synchronized (work_flowview2.this) {
						if (RECODE_STATE == RECORD_ING) {
							int vuSize = mediaRecorder.getMaxAmplitude();
							Message msg = voiceHandler.obtainMessage();
							msg.what = VOICE_AMPLITUDE_SIGN;
							msg.arg1 = vuSize;
							voiceHandler.sendMessage(msg);
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage, and with it setDialogImage,
	 * runs on the UI thread.
	 */
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == VOICE_AMPLITUDE_SIGN) {
				int vuSize = msg.arg1;
				setDialogImage(vuSize);
			}
		}
	};

	/**
	 * Shown by startRecording when external storage is missing or read-only, so no recording
	 * starts.
	 */
	public void sdcardalert() {
		String alert = getString(R.string.recordingfailed);
		String alert2 = getString(R.string.checkSD);

		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle(alert);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(alert2);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	/**
	 * Underline view created in Initchooseview and slid by onClick under the selected tab.
	 */
	private View mSelectedItem;

	private final int FILE_PICKER_REQUEST_CODE = 127;
	/**
	 * Background colour passed to the SD-card file picker, set per theme in onCreate.
	 */
	private String filePickerBgColor;


	/**
	 * Target form field for picture and attachment uploads, set by the upload bridge methods and
	 * read by the upload tasks.
	 */
	private FormUploadAttamentInfo formUploadAttamentInfo;
	/**
	 * Target field for a voice upload, stored by mobile_Voice and written into the multipart body
	 * by uploadVoiceFile.
	 */
	private String voice_dataId;
	private String voice_formId;
	private String voice_itemId;
	private String voice_module;
	private String voice_dataValue;

	/**
	 * True while the recording panel is open. It is set together with the panel's visibility and
	 * decides the first back-key case.
	 */
	private boolean voiceMaskIsShow = false;
	private final String FirstFolder = "TongDa/Workflow";
	private final String SecondFolder = "RecordVoice";
	private final String voiceDownloadPth = "DownloadVoice";
	/**
	 * External storage root + FirstFolder. Second_PATH holds recordings and downloadVoicePath
	 * holds voice downloads; both end in a separator so file names can be appended directly.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + FirstFolder + File.separator;
	private String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	private String downloadVoicePath = ALBUM_PATH + voiceDownloadPth + File.separator;

	/**
	 * Back closes the topmost overlay first, in this order: recording panel, voice player,
	 * signature image, AlertView sheet. Only when none is open does the key fall through to the
	 * default and leave the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 录音语音界面处于活动状态 以弹出界面处于活动状态

			if (voiceMaskIsShow) {
				if (mp != null) {
					if (isRecording) {
						// 说明正在录音
						mp.stop();
						mp.release();
					}
				}
				record_voice_layout_rl.setVisibility(View.GONE);
				voiceMaskIsShow = false;
				return true;
			} else if (playerVoiceMaskIsShow) {
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
				if (playerVoiceHttpHandler != null) {
					playerVoiceHttpHandler.cancel();
				}
				if (mp != null && mp.isPlaying()) {
					mp.stop();
					mp.release();
				}
				return true;
			} else if (show_sinature_rl.isShown()) {
				show_sinature_rl.setVisibility(View.GONE);
				return true;
			} else if(keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing()){
				alertView.dismiss();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
