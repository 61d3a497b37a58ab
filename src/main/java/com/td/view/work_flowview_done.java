/*
 * Shows a workflow entry's detail page: a WebView loads detail_url with the session cookie, and
 * four tabs switch between that page and attachment, flow-step and comment lists that are fetched
 * the first time each tab opens. Script in the page calls back into the activity through the
 * "Android" JavaScript bridge to set the title bar, open attachments, show signatures and voice
 * clips, and start picture, file or voice uploads. Bridge calls arrive off the UI thread, so they
 * store their arguments in fields and post the UI work through mHandler, runOnUiThread or
 * webview.post. Uploads read formUploadAttamentInfo or the voice_* fields set by the latest bridge
 * call, show the shared progressDialog, and reload detail_url when the server answers "ok".
 * Opening an attachment goes through attachshow or choiceOpenWpsDocWay, which either reuse a local
 * copy whose length equals the server's size or start downloadprogress.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

@SuppressLint("ShowToast")
public class work_flowview_done extends BaseActivity implements View.OnClickListener
{

	/**
	 * Created while the activity is constructed on the main thread, so the runnables that bridge
	 * methods post to it run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private static final int REQUEST_DOWNLOAD_PATH = 6;
	/**
	 * Only downloadfile waits for this request code; onActivityResult then opens the returned
	 * "filepath", while downloadfile2 starts its download without waiting for a result.
	 */
	private static final int FILE_DOWNLOAD_CODE = 101;

	private HttpRequest httprequest;
	/**
	 * filename is shared state: attachshow, downloadfile2 and choiceOpenWpsDocWay read or
	 * overwrite it, so whoever sets it last decides which name the next download is saved under.
	 */
	private String detail_url, filename, form_id;
	private String data_id, item_id;
	private String rightbtnname, leftbtnname, rightbtnfunc, leftbtnfunc, title;
	private SharedPreferences Shared;
	/**
	 * When true and FileUtil.isWpsCanOpen accepts the extension, a tap in the attachment list goes
	 * to choiceOpenWpsDocWay instead of the plain attachshow dialog.
	 */
	private boolean isMoreThan1102;
	/**
	 * Psession is sent as the cookie phpsessidName=Psession on every raw request here and is also
	 * passed to the httprequest helpers; Uid goes only to getDataList.
	 */
	private String Uid, Psession;
	private String phpsessidName;
	private String OaUrl, q_id;
	private Context context;
	private ImageView loadinghead;
	private WebView webview;
	private String attachment_url, filemimetype;
	private AnimationDrawable anim;
	private Button btnLeft, btnRight;
	private RelativeLayout titleItemsLayout;
	private View mSelectedItem;
	private TextView textTitle, tabtext1, tabtext2, tabtext3, tabtext4;
	private RelativeLayout layout1, layout2, layout3, layout4, popupwindow_layout;
	private float density;
	/**
	 * Number of entries in buildHead's "opts" array; rightbtnclick shows the header spinner only
	 * when it is exactly 1.
	 */
	private int jsonrightsize;
	protected String attachmentFileType;

	private AlertView alertView;
	/**
	 * Refreshed from layout1's width on every tab click, because a view has no width until it has
	 * been laid out.
	 */
	private int mItemWidth = 0;
	/**
	 * X offset the tab indicator currently sits at, so the next slide animation starts from there
	 * rather than from the left edge.
	 */
	private int startX = 0;
	/**
	 * Both are picked from the current theme in onCreate: the image for the tab indicator and the
	 * colour of the selected tab's text.
	 */
	private int lineImageID, textColorID;
	/**
	 * Only ever set to true, so once one buildHead call has carried "opts", later calls keep
	 * showing the right button.
	 */
	private boolean isbtnrightvisible = false;
	private String[] itemstring;

	private LinearLayout loadingLayout, flowLayout, commentLayout, attachmentLayout;
	private ImageView loadinggif;
	private LinearLayout nodataLayout;
	private FlowListAdapter flowAdapter;
	private ListView flowList;
	/**
	 * Stays null until the flow tab is first opened; null means never fetched, while an empty list
	 * means fetched with nothing to show.
	 */
	private LinkedList<Map<String, Object>> flowListItems;
	private CommentListAdapter commentAdapter;
	private ListView commentList;

	/**
	 * Set by mobile_Uploadattachments or mobile_Uploadimage and read by the upload tasks, so the
	 * bridge call must come before the picker or camera result it belongs to; a later bridge call
	 * replaces it.
	 */
	private FormUploadAttamentInfo formUploadAttamentInfo;
	private LinkedList<Map<String, Object>> commentListItems;
	private EditText commentEditText;
	private String loginName;
	private PopupWindows popupWindows;
	/**
	 * Returned by MyFileUtils.takePhoto and read only in the 244 branch of onActivityResult.
	 */
	private File photoFile;
	/**
	 * Created by takePhoto() and read in the TAKE_PHOTO_REQUESTCODE branch.
	 */
	private File takePhotoFile;
	private final int TAKE_PHOTO_REQUESTCODE = 129;
	private final int CHOICE_PICTURE_REQUESTCODE = 130;
	private final String TAG = this.getClass().getSimpleName();
	private AttachmentListAdapter attachmentAdapter;
	private ListView attachmentList;
	private LinkedList<Map<String, Object>> attachmentListItems;

	/**
	 * "0" drops the online-open choice from choiceOpenWpsDocWay's dialog; any other value keeps
	 * it.
	 */
	private String mobile_online_edit;
	private DocumentsCompatAgent officeSdk;
	private String username;
	/**
	 * Passed both to NTKOOfficeUtils.initOfficeLib in onCreate and to the license lookup in
	 * checkNtkoBindStatus.
	 */
	private String authorization_code;
	private Button voice_btn;
	private RelativeLayout record_voice_layout_rl;
	private View record_voice_mask;

	private String voiceUploadUrl;
	/**
	 * Filled by mobile_Voice and written by uploadVoiceFile as the DATA_ID, FORM_ID, ITEM_ID,
	 * MODULE and DATA_VALUE multipart fields.
	 */
	private String voice_itemId, voice_dataId, voice_formId, voice_module, voice_dataValue;
	private RelativeLayout player_voice_rl;
	private RelativeLayout show_sinature_rl;
	private ImageView show_signature_iv;
	private RelativeLayout sendCommentLayout;
	private ProgressBar loading_signature_pic_pb;
	/**
	 * Compared as a plain string against dotted version literals, so it only orders correctly
	 * while the stored value has the same shape, for example "2.0.20180101".
	 */
	private String webVersion;
	private ProgressDialog progressDialog;
	private String filePickerBgColor;
	private RequestCall requestCheckNtkoLicenseCall;
	private final int FILE_PICKER_REQUEST_CODE = 127;
	/**
	 * Raw "edit_priv" text of the last tapped list row; only the exact string "true" later allows
	 * editing.
	 */
	private String attachmentIsCanEdit;
	/**
	 * Folder where choiceOpenWpsDocWay looks for an existing copy of a file.
	 */
	private String allAttachmentBaseDir;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_flowview2);
		// Taken from BaseActivity's mpDialog; the three upload tasks and the license request all
		// use this single dialog, each setting its message before showing it.
		progressDialog = this.mpDialog;
		context = work_flowview_done.this;
		System.out.println("work_flowview--------onCreat()");

		phpsessidName = getString(R.string.sessid_name);
		// All session and server settings come from the "login" preferences; a missing key yields
		// "" or false, which then flows into URLs and version checks unchanged.
		Shared = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");
		voiceUploadUrl = getString(R.string.doc_upload_voice_url);
		webVersion = Shared.getString("Web_version", "");
		username = Shared.getString("User_name", "");
		loginName = Shared.getString("username", "");
		authorization_code = Shared.getString("authorization_code", "");
		mobile_online_edit = Shared.getString("mobile_online_edit", "");
		if (TextUtils.isEmpty(authorization_code))
		{
			authorization_code = "";
		}
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);

		// detail_url is the page to show and q_id is the id appended to the flow, comment,
		// attachment and create-comment URLs.
		Intent intent = getIntent();
		detail_url = intent.getStringExtra("detail_url");
		q_id = intent.getStringExtra("q_id");

		// Any theme other than Red or Black falls to the blue values; for example AppTheme_Red
		// gives line_red_no, rgb(165, 42, 42) and "#CA0000" for the file picker.
		int currentThemeID = PreferenceHelper.getTheme(getApplicationContext());
		if (currentThemeID == R.style.AppTheme_Red)
		{
			lineImageID = R.mipmap.line_red_no;
			textColorID = Color.rgb(165, 42, 42);
			filePickerBgColor = "#CA0000";
		} else if (currentThemeID == R.style.AppTheme_Black)
		{
			lineImageID = R.mipmap.line_black_no;
			textColorID = Color.rgb(165, 42, 42);
			filePickerBgColor = "#02162B";
		} else
		{
			lineImageID = R.mipmap.line_blue_no;
			textColorID = Color.rgb(18, 136, 192);
			filePickerBgColor = "#1288C0";
		}
		// InitView must run first: InitWebView uses webview, btnLeft and textTitle, which are only
		// found there.
		InitView();
		InitWebView();
		// Set up last; useNtkoOpenFile hands this object to NTKOOfficeUtils when a document is
		// opened online.
		officeSdk = NTKOOfficeUtils.initOfficeLib(this, authorization_code);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void InitView()
	{
		popupwindow_layout = (RelativeLayout) findViewById(R.id.popupwindow_layout);
		// Runs before the other lookups because it assigns loadingLayout, nodataLayout and anim,
		// which the next line and the layout1 branch of onClick (reached from Initchooseview) use.
		initLoading();

		loadinghead = (ImageView) findViewById(R.id.loadinghead);
		loadingLayout.setVisibility(View.GONE);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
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

		record_voice_layout_rl = (RelativeLayout) findViewById(R.id.record_voice_layout_rl);
		voice_btn = (Button) findViewById(R.id.voice_btn);
		record_voice_mask = findViewById(R.id.record_voice_mask);
		player_voice_rl = (RelativeLayout) findViewById(R.id.player_voice_rl);
		// player_text_tv is declared with the voice fields near the end of the class; Java fields
		// can be used anywhere in the class body.
		player_text_tv = (TextView) findViewById(R.id.player_text_tv);
		show_sinature_rl = (RelativeLayout) findViewById(R.id.show_sinature_rl);
		show_signature_iv = (ImageView) findViewById(R.id.show_signature_iv);
		loading_signature_pic_pb = (ProgressBar) findViewById(R.id.loading_signature_pic_pb);
		show_sinature_rl.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);

		webview = (WebView) findViewById(R.id.webView1);

		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);

		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);

		// Only the attachment list responds to row taps; flow and comment rows are display only.
		attachmentList.setOnItemClickListener(attachmentItemClickListener);

		// Called after every view above is found, since its performClick runs the layout1 branch
		// of onClick, which touches webview, the three list layouts and nodataLayout.
		Initchooseview();
		setVoiceViewListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView()
	{
		httprequest = new HttpRequest();
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page script reaches every @JavascriptInterface method of this activity as
		// Android.methodName(...).
		webview.addJavascriptInterface(this, "Android");
		btnLeft.setVisibility(View.VISIBLE);
		textTitle.setVisibility(View.VISIBLE);
		textTitle.setText("查看工作流");
		// The session cookie is synced for detail_url before loading, so the very first request
		// already carries the session.
		httprequest.synCookies(context, detail_url, Psession);
		webview.loadUrl(detail_url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setWebChromeClient(new MyWebChromeClient());
	}

	/**
	 * Receives a JSON string describing a form attachment: file_type "0" goes to
	 * choiceOpenWpsDocWay, "1" opens a picture gallery or attachshow, "2" goes to attachshow, and
	 * any other type is ignored. An empty string only shows a failure toast, a missing key is
	 * logged, and a non-numeric file_size shows a format-error toast.
	 */
	@JavascriptInterface
	public void docFormAttachData(String jsonString)
	{

		if (TextUtils.isEmpty(jsonString))
		{
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		} else
		{
			try
			{
				JSONObject jsonObject = new JSONObject(jsonString);
				String editPriv = jsonObject.getString("edit_priv");
				String fileExt = jsonObject.getString("file_ext");
				final String fileName = jsonObject.getString("file_name");
				String fileType = jsonObject.getString("file_type");
				String fileUrl = jsonObject.getString("file_url");
				String uploadUrl = jsonObject.getString("upload_url");
				String downloadPriv = jsonObject.optString("download_priv");
				final long fileSize = Long.valueOf(jsonObject.getString("file_size"));

				boolean isCanDownloadFile = true;
				// Lexicographic compare: "2.0.20180101" is greater than "2.0.20170731", so
				// download_priv is honoured; against older servers it is ignored and downloading
				// is always allowed.
				if (webVersion.compareTo("2.0.20170731") >= 0)
				{
					if ("0".equals(downloadPriv))
					{
						isCanDownloadFile = false;
					}
				}

				final boolean canDownload = isCanDownloadFile;
				if ("0".equals(fileType))
				{ // WPS
					// Maps "1" to true and "0" or any other value to false.
					final boolean mIsCanEdit = "0".equals(editPriv) ? false : "1".equals(editPriv);
					final String myFileUrl = OaUrl + fileUrl;
					// An empty upload_url stays "" instead of becoming the bare OaUrl, which
					// downstream code can tell apart as no upload target.
					final String myUploadUrl = TextUtils.isEmpty(uploadUrl) ? "" : OaUrl + uploadUrl;
					final boolean isPdf = "pdf".equals(fileExt);
					// Bridge methods run on a WebView background thread, so the dialog is built on
					// the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							choiceOpenWpsDocWay(canDownload, isPdf, fileName, fileSize, myFileUrl, myUploadUrl, mIsCanEdit);
						}
					});
				} else if ("1".equals(fileType))
				{ // 图片
					// With image_list present the whole gallery is previewed, passed as a JSON
					// string together with image_id to start from; otherwise only this one file is
					// offered.
					if (jsonObject.has("image_list"))
					{
						String imageId = jsonObject.getString("image_id");
						JSONArray jsonArray = jsonObject.getJSONArray("image_list");
						Intent intent = new Intent(this, PicturesPreviewActivity.class);
						intent.putExtra("jsonArray", jsonArray.toString());
						intent.putExtra("image_id", imageId);
						startActivity(intent);
					} else
					{
						// The fields are set before attachshow because its dialog's click handler
						// reads filename and attachment_url only later, when the user chooses.
						filemimetype = fileType;
						attachment_url = OaUrl + fileUrl;
						filename = fileName;
						attachmentFileType = "1";
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								attachshow(canDownload, fileSize);
							}
						});
					}
				} else if ("2".equals(fileType))
				{

					filemimetype = fileType;
					attachment_url = OaUrl + fileUrl;
					filename = fileName;
					attachmentFileType = "2";
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							attachshow(canDownload, fileSize);
						}
					});
				}

			} catch (JSONException e)
			{
				Log.e("---work_flowview2---", e.getMessage());
			} catch (NumberFormatException e)
			{
				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sets the title bar from JSON shaped as {"left":{"n","a"},"opts":[{"n","a"},...],"title"},
	 * where "n" is a button label and "a" a script function name. Only the first "opts" entry
	 * becomes the right button. If parsing fails partway, the UI update still runs with whatever
	 * values were set before.
	 */
	@JavascriptInterface
	public void buildHead(final String jsonstring)
	{
		System.out.println("work_flowview----buildHead" + jsonstring);
		try
		{
			JSONObject buildhead_json = new JSONObject(jsonstring);
			JSONObject left_obj = buildhead_json.getJSONObject("left");
			JSONArray rightarray = buildhead_json.optJSONArray("opts");
			if (rightarray != null)
			{
				isbtnrightvisible = true;
				// The count is kept even though only element 0 is used, because rightbtnclick
				// decides from it whether to show the spinner.
				jsonrightsize = rightarray.length();
				JSONObject right_obj = rightarray.getJSONObject(0);
				rightbtnname = right_obj.getString("n");
				rightbtnfunc = right_obj.getString("a");
			}
			leftbtnname = left_obj.getString("n");
			leftbtnfunc = left_obj.getString("a");
			title = buildhead_json.getString("title");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// Posted to the UI thread because the bridge thread must not touch views.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// Stops whichever drawable anim points at now; after a right-button tap that is
				// the loadinghead spinner set in rightbtnclick.
				anim.stop();
				loadinghead.setVisibility(View.GONE);
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
				if (isbtnrightvisible == true)
				{
					btnRight.setVisibility(View.VISIBLE);
					btnRight.setText(rightbtnname);
				}
			}
		});
	}

	public void OnBackToMain(View view)
	{

		finish();
	}

	@JavascriptInterface
	public void backToList()
	{
		finish();
	}

	@JavascriptInterface
	public void showTips(final String strtips)
	{
		mHandler.post(new Runnable()
		{
			public void run()
			{
				DisplayMetrics metrics = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				TextView text = (TextView) layout.findViewById(R.id.toastinfo);
				text.setText(strtips);
				text.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50 * density));
				toast.show();
			}
		});
	}

	/**
	 * "read" mode with a request code, so onActivityResult receives the downloaded path and opens
	 * it.
	 */
	public void downloadfile(String url, String strname)
	{

		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", strname);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * "download" mode takes the name from the filename field, so the caller must set filename
	 * first; no result comes back.
	 */
	public void downloadfile2(String url)
	{
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	@SuppressLint("ShowToast")
	@Override
	protected void onActivityResult(int requestCode, int Resultcode, Intent data)
	{
		String mAttachmentFilePath;
		if (requestCode == FILE_DOWNLOAD_CODE)
		{
			// downloadprogress reports failure as an empty "filepath".
			mAttachmentFilePath = data.getStringExtra("filepath");
			if (mAttachmentFilePath.equals(""))
			{
				Toast.makeText(context, R.string.download_failed, Toast.LENGTH_LONG).show();
			} else
			{

				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(mAttachmentFilePath), mAttachmentFilePath);
			}
		} else if (2 == requestCode)
		{
			// Result of the WriteSignature screen, handled whatever the result code; the ids
			// stored by WriteSignature are passed to the page's Forms.loadImage before the page
			// reloads.
			String jsfunc = "javascript:Forms.loadImage('" + form_id + "','" + data_id + "','" + item_id + "')";
			webview.loadUrl(jsfunc);
			webview.reload();
		} else if (requestCode == FILE_PICKER_REQUEST_CODE)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// The picker returns file paths under Constant.RESULT_INFO; all of them go to the
				// server in one UploadPickerAttachment request.
				List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
				if (list != null && list.size() > 0)
				{
					new UploadPickerAttachment(list).execute();
					System.out.println(list.toString());
				}

			}
		} else if (requestCode == TAKE_PHOTO_REQUESTCODE)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// takePhoto creates an empty file before the camera opens, so a length of 0 means
				// nothing was written and the error toast is shown.
				if (takePhotoFile != null && takePhotoFile.exists() && takePhotoFile.length() >= 1)
				{

					takePhotoFile.length();
					// The long division truncates before BigDecimal sees it: 2,500,000 bytes gives
					// 2, so fileSize is 2.0 and the photo is recompressed; 1,900,000 bytes gives
					// 1.0, which is not above 1, so the original file is uploaded.
					BigDecimal decimal = new BigDecimal(takePhotoFile.length() / (1024 * 1024));
					double fileSize = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					String uploadFilePath = "";
					if (fileSize > 1)
					{
						try
						{
							Bitmap bitmap = BitmapFactory.decodeFile(takePhotoFile.getAbsolutePath());
							File file = new File(MyConstans.FORM_PICTRURE_PATH);
							if (!file.exists())
							{
								file.mkdirs();
							}
							// Every compression writes the same temp.jpg, so each new photo
							// overwrites the previous compressed one; quality is 80 here and 55 in
							// the 244 branch.
							File compressedFile = new File(file, "temp.jpg");
							FileOutputStream fileOutputStream = new FileOutputStream(compressedFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileOutputStream);
							uploadFilePath = compressedFile.getAbsolutePath();
							fileOutputStream.close();
						} catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						}

					} else
					{
						uploadFilePath = takePhotoFile.getAbsolutePath();
					}

					new UploadPictureTask(uploadFilePath).execute();
				} else
				{
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				}
			}
		} else if (requestCode == CHOICE_PICTURE_REQUESTCODE)
		{
			if (Resultcode == RESULT_OK)
			{
				// The album result is a content Uri; its file path is read from the MediaStore
				// DATA column of the first row.
				Uri uri = data.getData();
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
				String imageUrl = null;
				if (cursor != null)
				{
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (columnIndex >= 0 && cursor.moveToFirst()) imageUrl = cursor.getString(columnIndex);
					cursor.close();
				}
				// A missing cursor, missing column, empty result or empty path all end in the same
				// error toast instead of an upload.
				if (imageUrl == null || imageUrl.equals(""))
				{
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				} else
				{
					new UploadPictureTask(imageUrl).execute();
				}
			}
		}
		else if (requestCode == 246)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// Results under request code 246 carry their paths in the "files" extra.
				List<String> list = data.getStringArrayListExtra("files");
				if (list != null && list.size() > 0)
				{
					new UploadPickerAttachment(list).execute();
				}
			}
		} else if (requestCode == 247)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// Request code 247 returns paths under Constant.RESULT_INFO, the same key as
				// FILE_PICKER_REQUEST_CODE.
				List<String> list = data.getStringArrayListExtra(Constant.RESULT_INFO);
				if (list != null && list.size() > 0)
				{
					new UploadPickerAttachment(list).execute();
				}

			}
		} else if (requestCode == 244)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// Same size rule as the TAKE_PHOTO branch, but for photoFile and with JPEG quality
				// 55.
				if (photoFile != null && photoFile.exists() && photoFile.length() >= 1)
				{

					BigDecimal decimal = new BigDecimal(photoFile.length() / (1024 * 1024));
					double fileSize = decimal.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
					String uploadFilePath = "";
					if (fileSize > 1)
					{
						try
						{
							Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
							File file = new File(MyConstans.FORM_PICTRURE_PATH);
							if (!file.exists())
							{
								file.mkdirs();
							}
							File compressedFile = new File(file, "temp.jpg");
							FileOutputStream fileOutputStream = new FileOutputStream(compressedFile);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 55, fileOutputStream);
							uploadFilePath = compressedFile.getAbsolutePath();
							fileOutputStream.close();
						} catch (FileNotFoundException e)
						{
							e.printStackTrace();
						} catch (IOException e)
						{
							e.printStackTrace();
						}

					} else
					{
						uploadFilePath = photoFile.getAbsolutePath();
					}

					new UploadPictureTask(uploadFilePath).execute();
				} else
				{
					ToastUtils.show(context, getString(R.string.get_album_pic_error));
				}
			}
		} else if (requestCode == 245)
		{
			if (Resultcode == Activity.RESULT_OK)
			{
				// Request code 245 carries its paths in the "select_result" extra.
				List<String> list = data.getStringArrayListExtra("select_result");
				if (list != null && list.size() > 0)
				{
					new UploadPickerAttachment(list).execute();
				}
			}
		}
	}

	/**
	 * Offers the itemstring choices for the current filename and attachment_url. Choice 0 opens
	 * the file, reusing a copy in the "ReadDownloadFiles" folder when its length equals fileSize;
	 * choice 1 saves it to "AttachmentRoot" unless the server denied downloading.
	 */
	public void attachshow(final boolean isCanDownloadFile, long fileSize)
	{
		final long ss = fileSize;
		itemstring = context.getResources().getStringArray(R.array.itemstring);
		String attachTitle = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(work_flowview_done.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(attachTitle);
		builder.setItems(itemstring, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						// A colon becomes a dash before building the local path, for example
						// "a:b.doc" becomes "a-b.doc"; the field itself is changed, so later
						// downloads use the cleaned name.
						filename = filename.replace(':', '-');
						String download_floder = Shared.getString("ReadDownloadFiles", "");
						File file = new File(download_floder, filename);
						long le = file.length();
						// File.length() is 0 for a missing file, so the exists() check keeps a
						// server size of 0 from matching a file that is not there.
						if (file.exists() && le == ss)
						{
							OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, MyFileUtils.getFileExtensionName(filename), file.getAbsolutePath());
						} else
						{
							downloadfile(attachment_url, filename);
						}
						break;
					case 1:
						if (isCanDownloadFile)
						{
							String defaultPath = Shared.getString("AttachmentRoot", "");
							File f = new File(defaultPath, filename);
							long fileLength = f.length();
							if (f.exists() && fileLength == ss)
							{
								// Same string-compare version gate as elsewhere; newer servers get
								// the download-success wording for an already saved file.
								if (webVersion.compareTo("2.0.20170731") >= 0)
								{
									ToastUtils.show(context, getString(R.string.toast_file_download_success));
								} else
								{
									ToastUtils.show(context, getString(R.string.file_exit_toast_text));
								}
							} else
							{
								downloadfile2(attachment_url);
							}
						} else
						{
							ToastUtils.show(context, getString(R.string.not_download_permission));
						}
						break;
					default:
						break;
				}
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only dialog id 1 is built here: it offers to open the url_olivephone string in a viewer,
		// and any other id returns null.
		Dialog dialog = null;

		switch (id)
		{
			case 1:
			{
				String msg = getString(R.string.install);
				String dialogTitle = getString(R.string.td_oa);
				String downloadNow = getString(R.string.downloadnow);
				String notDownload = getString(R.string.notdownload);
				final String olivephoneUrl = getString(R.string.url_olivephone);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(msg);
				builder.setTitle(dialogTitle);
				builder.setPositiveButton(downloadNow, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Uri uri = Uri.parse(olivephoneUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
				builder.setNegativeButton(notDownload, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				dialog = builder.create();
			}
			break;
			default:
				break;
		}
		return dialog;
	}

	@JavascriptInterface
	public void ShowPic(String picurl, String filename)
	{
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", picurl);
		intent.putExtra("filename", filename);
		startActivity(intent);
	}

	@JavascriptInterface
	public void showPictures(String jsonData)
	{
		Intent intent = new Intent(this, PicturesPreviewActivity.class);
		intent.putExtra("jsonData", jsonData);
		startActivity(intent);
	}

	@JavascriptInterface
	public void ShowSignature(final String picurl)
	{


		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String address = httprequest.getDetailAddress(OaUrl);
				GetIamgeview imageview = new GetIamgeview();
				imageview.execute(address + picurl);
			}
		});
	}

	@JavascriptInterface
	public void WriteSignature(String formId, String dataId, String itemId, String bindData)
	{
		this.form_id = formId;
		this.data_id = dataId;
		this.item_id = itemId;
		Intent intent = new Intent(this, write_signature.class);
		intent.putExtra("form_id", formId);
		intent.putExtra("data_id", dataId);
		intent.putExtra("item_id", itemId);
		intent.putExtra("bind_data", bindData);
		startActivityForResult(intent, 2);
	}

	@JavascriptInterface
	public void mobile_Uploadattachments(String dataId, String formId, String itemId, String module, String dataValue)
	{

		this.formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(dataId);
		formUploadAttamentInfo.setFormId(formId);
		formUploadAttamentInfo.setItemId(itemId);
		formUploadAttamentInfo.setModule(module);
		// The value arrives URL-encoded and is decoded before storing, for example "a%2Cb" becomes
		// "a,b" and "+" becomes a space; mobile_Uploadimage stores its value as given.
		String dataValue2 = URLDecoder.decode(dataValue);
		formUploadAttamentInfo.setDataValue(dataValue2);

		webview.post(new Runnable()
		{
			@Override
			public void run()
			{
				showChoiceAttachDialog();
			}
		});
	}

	@JavascriptInterface
	public void mobile_Uploadimage(String dataId, String formId, String itemId, String module, String dataValue)
	{
		this.formUploadAttamentInfo = new FormUploadAttamentInfo();
		formUploadAttamentInfo.setDataId(dataId);
		formUploadAttamentInfo.setFormId(formId);
		formUploadAttamentInfo.setItemId(itemId);
		formUploadAttamentInfo.setModule(module);
		formUploadAttamentInfo.setDataValue(dataValue);
		webview.post(new Runnable()
		{
			@Override
			public void run()
			{
				showChoicePictureDialog();
			}
		});
	}

	private void showChoicePictureDialog()
	{
		alertView = new AlertView.Builder().setContext(context).setStyle(AlertView.Style.ActionSheet)
				.setTitle(getString(R.string.choice_operate)).setMessage(null).setCancelText(getString(R.string.cancel))
				.setDestructive(getResources().getStringArray(R.array.choice_upload_pic_texts)).setOthers(null)
				.setOnItemClickListener(new OnItemClickListener()
				{
					@Override
					public void onItemClick(Object o, int position)
					{
						if (position != -1)
						{
							if (position == 0)
							{
								photoFile = MyFileUtils.takePhoto(work_flowview_done.this);
							} else if (position == 1)
							{
								Intent pictureIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								startActivityForResult(pictureIntent, CHOICE_PICTURE_REQUESTCODE);
							}
						}
					}
				}).build().setCancelable(true);
		alertView.show();
	}


	private void showChoiceAttachDialog()
	{
		// Posted again onto the view's queue, so the sheet is built after any work already queued;
		// choice 0 and 1 hand the activity, 9 and, for 1, filePickerBgColor to MyFileUtils.
		webview.post(new Runnable()
		{
			@Override
			public void run()
			{
				AlertView.Builder alertViewBuilder = new AlertView.Builder().setContext(context).setStyle(AlertView.Style.ActionSheet)
						.setTitle(getString(R.string.choice_operate)).setMessage(null).setCancelText(getString(R.string.cancel))
						.setOthers(getResources().getStringArray(R.array.file_operate_items)).setOnItemClickListener(new OnItemClickListener()
						{
							@Override
							public void onItemClick(Object o, int position)
							{
								if (position != -1)
								{
									if (position == 0)
									{
										MyFileUtils.getDownloadLocalFiles(work_flowview_done.this, 9);
									} else if (position == 1)
									{
										MyFileUtils.getSDCardFiles(work_flowview_done.this, filePickerBgColor, 9);
									}
								}
							}
						});
				alertView = alertViewBuilder.build().setCancelable(true);
				alertView.show();
			}
		});
	}

	/**
	 * Uploads the chosen files in one request with the current formUploadAttamentInfo. The result
	 * text "ok" in any letter case counts as success and reloads detail_url; null, empty or
	 * anything else shows the failure toast.
	 */
	private class UploadPickerAttachment extends AsyncTask<Void, Void, String>
	{

		private List<String> filePaths;

		public UploadPickerAttachment(List<String> filePaths)
		{
			super();
			this.filePaths = filePaths;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// Runs on the background thread, so a slow server only keeps the progress dialog up.
			String url = OaUrl + getString(R.string.form_attachment_upload_url);
			String result = httprequest.formUploadAttachments(url, Psession, formUploadAttamentInfo, filePaths);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			}
		}

	}

	public void Initchooseview()
	{
		// Sizes the tab indicator to a quarter of the screen minus the three 1 dp gaps, 8 dp tall;
		// for a 1080 px screen at density 3 that is (1080 - 9) / 4 = 267 px wide and 24 px high.
		DisplayMetrics metrics = new DisplayMetrics();
		density = getResources().getDisplayMetrics().density;

		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		mSelectedItem = new View(this);
		mSelectedItem.setBackgroundResource(lineImageID);
		android.widget.RelativeLayout.LayoutParams flp = new android.widget.RelativeLayout.LayoutParams((int) ((screenWidth - 3 * 1 * density) / 4), (int) (8 * density));
		flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		titleItemsLayout.addView(mSelectedItem, flp);
		// Selects the first tab at startup; its branch ignores mItemWidth, so running before
		// layout, when widths are still 0, is harmless.
		layout1.performClick();
	}

	@Override
	public void onClick(View v)
	{
		mItemWidth = layout1.getWidth();

		switch (v.getId())
		{
			case R.id.show_sinature_rl:
				show_sinature_rl.setVisibility(View.GONE);
				break;
			case R.id.layout1:
				ImageAnimation.SetImageSlide(mSelectedItem, startX, 0, 0, 0);
				startX = 0;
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
				// The target is one tab width plus one dp gap per tab passed: with width 267 and
				// density 3, tab 2 lands at 270, tab 3 at 540 and tab 4 at 810.
				ImageAnimation.SetImageSlide(mSelectedItem, startX, (int) (1 * mItemWidth + 1 * density), 0, 0);
				startX = (int) (1 * mItemWidth + 1 * density);
				tabtext1.setTextColor(Color.BLACK);
				tabtext2.setTextColor(textColorID);
				tabtext3.setTextColor(Color.BLACK);
				tabtext4.setTextColor(Color.BLACK);
				webview.setVisibility(View.GONE);
				attachmentLayout.setVisibility(View.VISIBLE);
				flowLayout.setVisibility(View.GONE);
				commentLayout.setVisibility(View.GONE);
				// Loading or the empty state is decided only after attachmentLayout is visible, so
				// the overlay shows over the right content.
				supportAttachmentList();
				break;
			case R.id.layout3:
				ImageAnimation.SetImageSlide(mSelectedItem, startX, (int) (2 * mItemWidth + 2 * density), 0, 0);
				startX = (int) (2 * mItemWidth + 2 * density);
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
				ImageAnimation.SetImageSlide(mSelectedItem, startX, (int) (3 * mItemWidth + 3 * density), 0, 0);
				startX = (int) (3 * mItemWidth + 3 * density);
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
			default:
				break;
		}
	}

	private void supportAttachmentList()
	{
		if (attachmentListItems == null)
		{
			attachmentListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetAttachmentListTask().execute();
		} else
		{
			if (attachmentListItems.size() == 0)
			{
				nodataLayout.setVisibility(View.VISIBLE);
			} else
			{
				nodataLayout.setVisibility(View.GONE);
			}
		}
	}

	private AdapterView.OnItemClickListener attachmentItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			String editPriv = attachmentListItems.get(position).get("edit_priv").toString();
			attachmentIsCanEdit = editPriv;
			String fileExt = attachmentListItems.get(position).get("file_ext").toString();
			String uploadUrl = attachmentListItems.get(position).get("upload_url").toString();
			attachmentFileType = attachmentListItems.get(position).get("file_type").toString();

			String fileUrl = (String) attachmentListItems.get(position).get("fileUrl");
			String fName = (String) attachmentListItems.get(position).get("fileName");
			String downloadPriv = (String) attachmentListItems.get(position).get("download_priv");
			long fileSize;
			try
			{
				// A size that is not a number stops the tap with a toast, since both later paths
				// compare the local copy's length against it.
				fileSize = Long.valueOf((String) attachmentListItems.get(position).get("fileSize"));
			} catch (NumberFormatException e)
			{
				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
				return;
			}
			attachment_url = OaUrl + fileUrl;
			filename = fName;
			// Rows that fail this check reach attachshow with downloading always allowed.
			if (isMoreThan1102 && FileUtil.isWpsCanOpen(fileExt))
			{
				boolean mIsCanEdit = "true".equals(attachmentIsCanEdit);
				String myUploadUrl = TextUtils.isEmpty(uploadUrl) ? "" : OaUrl + uploadUrl;
				boolean isPdf = "pdf".equals(fileExt);
				boolean isCanDownloadFile = true;
				if (webVersion.compareTo("2.0.20170731") >= 0)
				{
					if ("false".equals(downloadPriv))
					{
						isCanDownloadFile = false;
					}
				}
				choiceOpenWpsDocWay(isCanDownloadFile, isPdf, fName, fileSize, attachment_url, myUploadUrl, mIsCanEdit);
			} else
			{
				attachshow(true, fileSize);
			}
		}
	};

	private void choiceOpenWpsDocWay(final boolean isCanDownloadFile, final boolean isPdf, final String myFileName, final long fileSize, final String myFileUrl,
			final String myUploadUrl, final boolean mIsCanEdit)
	{
		String trimFileName;
		if (!TextUtils.isEmpty(myFileName) && myFileName.contains(":"))
		{
			trimFileName = myFileName.replace(':', '-');
		} else
		{
			trimFileName = myFileName;
		}
		filename = trimFileName;

		File file = new File(allAttachmentBaseDir, filename);
		String[] items;
		if ("0".equals(mobile_online_edit))
		{
			items = new String[]
			{ getString(R.string.normal_open_file_text), getString(R.string.download_text) };
		} else
		{
			items = new String[]
			{ getString(R.string.normal_open_file_text), getString(R.string.download_text), getString(R.string.online_open_file_text) };
		}
		new AlertDialog.Builder(context).setCancelable(true).setTitle("请选择打开文档的方式：").setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case 0:
						downloadfile(myFileUrl, myFileName);
						break;
					case 1:
						if (isCanDownloadFile)
						{
							attachment_url = myFileUrl;
							downloadfile2(attachment_url);
						} else
						{
							ToastUtils.show(context, getString(R.string.not_download_permission));
						}
						break;
					case 2:
						// Newer servers first confirm the license through requestCheckNtkoLicense;
						// older ones open the document directly.
						if (webVersion.compareTo("2.0.20180710") >= 0)
						{
							requestCheckNtkoLicense(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
						} else
						{
							useNtkoOpenFile(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
						}
						break;
					default:
						break;
				}
			}
		}).create().show();
	}

	private View.OnClickListener leftbtnclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};

	private View.OnClickListener rightbtnclick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			if (jsonrightsize == 1)
			{
				loadinghead.setVisibility(View.VISIBLE);
				btnRight.setVisibility(View.GONE);
				Drawable drawable = loadinghead.getBackground();

				anim = (AnimationDrawable) drawable;
				anim.stop();
				anim.start();
			}

			final String jsfunc = "javascript:M.page.run('" + rightbtnfunc + "')";
			System.out.println("work_flowview----jsfunc===" + jsfunc);

			webview.loadUrl(jsfunc);
		}
	};

	private void supportFlowLayout()
	{

		if (flowListItems == null)
		{
			flowListItems = new LinkedList<Map<String, Object>>();
			showLoading();
			new GetFlowListTask().execute();
		} else
		{
			if (flowListItems.size() == 0)
			{
				nodataLayout.setVisibility(View.VISIBLE);
			} else
			{
				nodataLayout.setVisibility(View.GONE);
			}
		}
	}

	private void supportCommentLayout()
	{

		if (commentListItems == null)
		{
			commentListItems = new LinkedList<Map<String, Object>>();
			sendCommentLayout = (RelativeLayout) findViewById(R.id.sendCommentLayout);
			sendCommentLayout.setVisibility(View.GONE);
			showLoading();
			new GetCommentListTask().execute();
		} else
		{
			if (commentListItems.size() == 0)
			{
				nodataLayout.setVisibility(View.VISIBLE);
			} else
			{
				nodataLayout.setVisibility(View.GONE);
			}
		}
	}

	public void OnSend(View view)
	{
		String contentString = commentEditText.getText().toString();
		if (contentString.length() == 0)
		{
			Toast.makeText(this, R.string.enter_sendcontent, Toast.LENGTH_SHORT).show();
		} else
		{
			HttpPost httppost = new HttpPost(OaUrl + "/mobile/workflow/createcomment/id/" + q_id);
			httppost.setHeader("Cookie", phpsessidName + "=" + Psession);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("CONTENT", contentString));

			try
			{
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse response = httpclient.execute(httppost);
				StringBuilder builder = new StringBuilder();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				{
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					String s = bufferedReader.readLine();
					while (s != null)
					{
						builder.append(s);
						s = bufferedReader.readLine();
					}
					String result = builder.toString();
					System.out.println("OnSend----result======" + result);
					JSONObject jsonObject = new JSONObject(result);
					String typeString = jsonObject.getString("type");
					if (typeString != null && typeString.equals("success"))
					{
						// GetCommentListTask appends to the list, so it is cleared first or every
						// comment would appear twice.
						commentListItems.clear();
						new GetCommentListTask().execute();
					} else if (typeString != null && typeString.equals("error"))
					{
						String contentStrings = jsonObject.getString("content");
						Toast.makeText(this, contentStrings, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			commentEditText.setText("");

			InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Kept so that closing the voice overlay, by touch or back key, can cancel a download still in
	 * progress.
	 */
	private HttpHandler<File> playerVoiceHttpHandler;

	private void initLoading()
	{
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		nodataLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		Drawable drawable = loadinggif.getBackground();
		anim = (AnimationDrawable) drawable;
		anim.stop();
	}

	private void showLoading()
	{
		nodataLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		anim.start();
	}

	private Boolean stopLoading(Boolean empty)
	{
		loadingLayout.setVisibility(View.GONE);
		if (empty)
		{
			nodataLayout.setVisibility(View.VISIBLE);
		} else
		{
			nodataLayout.setVisibility(View.GONE);
		}
		anim.stop();
		return empty;
	}

	public class FlowListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public FlowListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return flowListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return flowListItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.flowitem, null);
			}
			TextView stepText = (TextView) convertView.findViewById(R.id.stepText);
			TextView stepNum = (TextView) convertView.findViewById(R.id.step_num_tv);
			TextView titleText = (TextView) convertView.findViewById(R.id.titleText);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView startTimeText = (TextView) convertView.findViewById(R.id.startTimeText);
			TextView endTimeText = (TextView) convertView.findViewById(R.id.endTimeText);
			TextView useTimeText = (TextView) convertView.findViewById(R.id.useTimeText);

			stepText.setText((String) flowListItems.get(position).get("step"));
			titleText.setText((String) flowListItems.get(position).get("title"));
			nameText.setText((String) flowListItems.get(position).get("name"));
			startTimeText.setText((String) flowListItems.get(position).get("startTime"));
			endTimeText.setText((String) flowListItems.get(position).get("endTime"));
			useTimeText.setText((String) flowListItems.get(position).get("useTime"));
			String useTimeSt = (String) flowListItems.get(position).get("useTime");
			// Only the first two characters of a "结束" value turn red and the first three of an
			// "办理中" value turn green, the lengths of those prefixes; other values keep their plain
			// text.
			if (!TextUtils.isEmpty(useTimeSt))
			{
				try
				{
					SpannableString spannableString = new SpannableString(useTimeSt);
					if (useTimeSt.startsWith("结束"))
					{
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
						spannableString.setSpan(colorSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						useTimeText.setText(spannableString);
					} else if (useTimeSt.startsWith("办理中"))
					{
						ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#00FF00"));
						spannableString.setSpan(colorSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						useTimeText.setText(spannableString);
					}else{
						useTimeText.setText(spannableString);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return convertView;
		}
	}

	private class GetFlowListTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String urlString = OaUrl + "/mobile/workflow/flowlist/id/" + q_id;
			String result = httprequest.getDataList(urlString, Psession, "", Uid);
			System.out.println("GetFlowListTask---------result=======" + result);
			// The server's no-data reply includes the JSON quote marks, so the comparison is
			// against "\"NODATA\"".
			if (result.equals("\"NODATA\""))
			{
				return null;
			}
			try
			{
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				if (length == 0)
				{
					return null;
				}
				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String step = jsonObject.getString("task_num");
					String title = jsonObject.getString("task_name");
					String name = jsonObject.getString("task_user");
					String startTime = jsonObject.getString("start_time");
					String endTime = jsonObject.getString("end_time");
					String useTime = jsonObject.getString("task_time");
					Map<String, Object> flowItem = new HashMap<String, Object>();
					flowItem.put("step", step);
					flowItem.put("title", title);
					flowItem.put("name", name);
					if ("".equals(startTime))
					{
						flowItem.put("startTime", "");
					} else
					{
						flowItem.put("startTime", startTime);
					}
					if ("".equals(endTime))
					{
						flowItem.put("endTime", "");
					} else
					{
						// A non-empty end time gets the "至" prefix; an empty one stays blank.
						flowItem.put("endTime", "至" + endTime);
					}

					flowItem.put("useTime", useTime);
					flowListItems.add(flowItem);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result)
		{
			// The adapter is created only when data arrived; a null result leaves the empty state
			// showing.
			if (stopLoading(result == null))
			{
				return;
			}
			flowAdapter = new FlowListAdapter(work_flowview_done.this);
			flowList.setAdapter(flowAdapter);
			super.onPostExecute(result);
		}
	}

	private class GetCommentListTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String urlString = OaUrl + "/mobile/workflow/commentlist/id/" + q_id;
			String result = httprequest.getDataList(urlString, Psession, "", Uid);
			System.out.println("GetCommentListTask---------result=======" + result);
			if (result.equals("\"NODATA\""))
			{
				return null;
			}
			try
			{
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				if (length == 0)
				{
					return null;
				}
				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					String avatarUrl = jsonObject.getString("user_avatar");
					String name = jsonObject.getString("user_name");
					String content = jsonObject.getString("content");
					String time = jsonObject.getString("create_time");
					String task = jsonObject.getString("task");
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("avatarUrl", avatarUrl);
					item.put("name", name);
					item.put("task", task);
					item.put("content", content);
					item.put("time", time);
					commentListItems.add(item);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return "OK";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (stopLoading(result == null))
			{
				return;
			}
			commentAdapter = new CommentListAdapter(work_flowview_done.this);
			commentList.setAdapter(commentAdapter);
			super.onPostExecute(result);
		}
	}

	public class CommentListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public CommentListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return commentListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return commentListItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.commentitem, null);
			}
			ImageView avatarImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);

			String avatarUrl = (String) commentListItems.get(position).get("avatarUrl");
			DownloadBitmapTask dt = new DownloadBitmapTask(OaUrl + avatarUrl, Psession, avatarImage);
			dt.execute();
			nameText.setText((String) commentListItems.get(position).get("name"));
			contentText.setText((String) commentListItems.get(position).get("content"));
			timeText.setText((String) commentListItems.get(position).get("time"));
			TextView taskTextView = (TextView) convertView.findViewById(R.id.task_tv);
			taskTextView.setText((String) commentListItems.get(position).get("task"));
			return convertView;
		}
	}

	public class MyWebViewClient extends WebViewClient
	{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// When openElsewhere returns false, cookies are synced for the new URL and it loads
			// here; true always comes back, so the WebView never follows the link on its own.
			if (!HttpRequest.openElsewhere(work_flowview_done.this, url, OaUrl))
			{
				httprequest.synCookies(work_flowview_done.this, url, Psession);
				view.loadUrl(url);
			}
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
			// Pages with a certificate error are not loaded at all.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			// The WebView is hidden while loading and shown again in onPageFinished.
			webview.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			Drawable drawable = loadinggif.getBackground();
			anim = (AnimationDrawable) drawable;
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			webview.requestFocus();
			anim.stop();
			loadingLayout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
			// Cookies are synced for every sub-resource too, so images and scripts fetched by the
			// page carry the session.
			httprequest.synCookies(work_flowview_done.this, url, Psession);
		}
	}

	private class MyWebViewDownLoadListener implements DownloadListener
	{
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
		{
			attachment_url = url;
			filename = getDispositionFileName(contentDisposition);
			if (TextUtils.isEmpty(filename))
			{
				filename = URLUtil.guessFileName(url, null, mimetype);
			}
			filemimetype = mimetype;
			attachshow(true, contentLength);
		}

		private String getDispositionFileName(String contentDisposition)
		{
			int index = contentDisposition == null ? -1 : contentDisposition.indexOf("filename=");
			if (index < 0)
			{
				return "";
			}
			String name = contentDisposition.substring(index + 9).trim();
			int end = name.startsWith("\"") ? name.indexOf('"', 1) + 1 : name.indexOf(';');
			if (end >= 0)
			{
				name = name.substring(0, end).trim();
			}
			if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
			{
				name = name.substring(1, name.length() - 1);
			}
			return name;
		}
	}

	public class MyWebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			System.out.println("work_flowview--MyWebChromeClient--onJsAlert--");
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
				final JsPromptResult result)
		{

			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			// Window progress runs from 0 to 10000, so the WebView's 0 to 100 percent is
			// multiplied by 100.
			work_flowview_done.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	public class PopupWindows extends PopupWindow
	{
		public PopupWindows(Context mContext, View parent)
		{
			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (isShowing())
					{
						dismiss();
					}
				}
			});
			bt1.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					takePhoto();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(albumIntent, CHOICE_PICTURE_REQUESTCODE);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
	}

	private void takePhoto()
	{
		File takePhotoDirectory = new File(MyConstans.FORM_PICTRURE_PATH);
		if (!takePhotoDirectory.exists())
		{
			boolean mkdirs = takePhotoDirectory.mkdirs();
			Log.e("--头像图片存储路径", mkdirs + "");
		}
		Calendar calendar = Calendar.getInstance();
		long timeInMillis = calendar.getTimeInMillis();
		takePhotoFile = new File(MyConstans.FORM_PICTRURE_PATH, timeInMillis + ".jpg");
		if (takePhotoFile.exists())
		{
			takePhotoFile.delete();
		}
		try
		{
			takePhotoFile.createNewFile();
			Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takePhotoFile));
			startActivityForResult(takePhotoIntent, TAKE_PHOTO_REQUESTCODE);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	private class GetAttachmentListTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String urlString = OaUrl + "/mobile/workflow/attachmentlist/id/" + q_id;
			String result = httprequest.getDataList(urlString, Psession, "", Uid);
			System.out.println("GetAttachmentListTask---------result=======" + result);
			if (result.equals("\"NODATA\""))
			{
				return null;
			}
			try
			{
				JSONArray jsonArray = new JSONArray(result);
				int length = jsonArray.length();
				if (length == 0)
				{
					return null;
				}
				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String editPriv = jsonObject.optString("edit_priv");
					String uploadUrl = jsonObject.optString("upload_url");
					String fileExt = jsonObject.getString("file_ext");
					String fileName = jsonObject.getString("file_name");
					String fileSize = jsonObject.getString("file_size");
					String fileType = jsonObject.getString("file_type");
					String isImage = jsonObject.getString("is_image");
					String fileUrl = jsonObject.getString("file_url");
					String imageUrl = jsonObject.getString("image_url");

					String downloadPriv = jsonObject.optString("download_priv");

					Map<String, Object> item = new HashMap<String, Object>();
					item.put("fileName", fileName);
					item.put("fileUrl", fileUrl);
					item.put("imageUrl", imageUrl);
					item.put("fileSize", fileSize);
					item.put("file_ext", fileExt);
					item.put("file_type", fileType);
					item.put("is_image", isImage);
					item.put("edit_priv", editPriv);
					item.put("upload_url", uploadUrl);
					item.put("download_priv", downloadPriv);
					attachmentListItems.add(item);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return "OK";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (stopLoading(result == null))
			{
				return;
			}
			attachmentAdapter = new AttachmentListAdapter(work_flowview_done.this);
			attachmentList.setAdapter(attachmentAdapter);
			super.onPostExecute(result);
		}
	}

	public class AttachmentListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public AttachmentListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return attachmentListItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return attachmentListItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.commentitem, null);
			}
			ImageView fileTypeImage = (ImageView) convertView.findViewById(R.id.avatarImage);
			TextView nameText = (TextView) convertView.findViewById(R.id.nameText);
			TextView contentText = (TextView) convertView.findViewById(R.id.contentText);
			TextView timeText = (TextView) convertView.findViewById(R.id.timeText);

			timeText.setVisibility(View.GONE);
			fileTypeImage.setImageResource(R.mipmap.file_64);

			String fileUrl = (String) attachmentListItems.get(position).get("fileUrl");
			String fileName = (String) attachmentListItems.get(position).get("fileName");
			String fileSize = (String) attachmentListItems.get(position).get("fileSize");
			String imageUrl = (String) attachmentListItems.get(position).get("imageUrl");
			// The icon starts as file_64 and is then replaced by the row's image_url picture if
			// that download succeeds.
			DownloadBitmapTask dt = new DownloadBitmapTask(OaUrl + imageUrl, Psession, fileTypeImage);
			dt.execute();
			try
			{
				// A numeric size is shown in readable units; a non-numeric one is shown exactly as
				// the server sent it.
				fileSize = MyFileUtils.getReadableFileSize(Long.parseLong(fileSize));
			} catch (NumberFormatException e)
			{
				Log.e("--work_flowview2--", "无法将文件大小转换成long型");
			}
			nameText.setText(fileName);
			contentText.setText(fileSize);
			return convertView;
		}
	}

	private class UploadPictureTask extends AsyncTask<Void, Void, String>
	{

		private String picturePath;

		public UploadPictureTask(String picturePath)
		{
			super();
			this.picturePath = picturePath;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String url = OaUrl + getString(R.string.form_picture_upload_url);
			String result = httprequest.formUploadPicture(url, Psession, formUploadAttamentInfo, picturePath);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			}
		}
	}

	private class GetIamgeview extends AsyncTask<String, Void, Bitmap>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			show_sinature_rl.setVisibility(View.VISIBLE);
			loading_signature_pic_pb.setVisibility(View.VISIBLE);
			show_signature_iv.setVisibility(View.GONE);
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			String address = params[0];
			Bitmap bitmap = GetImage(address);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			if (result == null)
			{
				show_sinature_rl.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.failed_to_load, Toast.LENGTH_LONG).show();
			} else
			{
				loading_signature_pic_pb.setVisibility(View.GONE);
				show_signature_iv.setVisibility(View.VISIBLE);
				int width = result.getWidth();
				int height = result.getHeight();
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				float density = metrics.density;
				// The target width is the screen width minus 32 px, for example 1080 - 32 = 1048.
				int targetWidth = metrics.widthPixels - 16 * 2;
				int target_height = metrics.heightPixels;
				int _width = 0;
				if (width >= targetWidth)
				{
					_width = targetWidth;
				} else
				{
					_width = width;
				}
				int _height = 0;
				if (height >= target_height)
				{
					// A picture at least as tall as the screen is first clamped to the screen
					// height minus 48 px.
					_height = target_height - 16 * 3;
				} else
				{
					_height = height;
				}
				// scale the height by the same factor that brings the width to targetWidth
				_height = _height * targetWidth / _width;
				// Worked case: a 524 x 300 picture on that screen keeps _width 524 and _height
				// 300, then _height becomes 300 * 1048 / 524 = 600 and _width 1048.
				_width = targetWidth;
				Bitmap bitmap = zoomImg(result, _width, _height);

				show_signature_iv.setImageBitmap(bitmap);
				show_signature_iv.setVisibility(View.VISIBLE);
			}
		}
	}

	public Bitmap GetImage(String address)
	{
		try
		{
			// 根据地址创建URL
			URL url = new URL(address);
			// 根据创建的URL打开连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			// 设置连接超时的时间5秒
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			conn.connect();

			// 接收服务器响应的输入流
			InputStream is = conn.getInputStream();
			// 创建字节流对象
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// 存储读取的字节数组
			byte[] bytes = new byte[1024];
			int length = 0;
			while ((length = is.read(bytes)) != -1)
			{
				baos.write(bytes, 0, length);
			}

			byte[] bitmap = baos.toByteArray();
			baos.close();
			is.close();
			return BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the document library once the activity goes away.
		DocumentsLibrary.getInstance().destroy(this);
	}

	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight)
	{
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
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	public void checkNtkoBindStatus(final boolean isPdf, final String myFileName, final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit)
	{
		final String token = authorization_code;

		DocumentsLibrary.getInstance().retrieveLicense(context, token, new DocumentsLibrary.LicenseCallback()
		{
			@Override
			public void onLicenseRetrieved(String name, String serial, int version, int validDays, Date expiredAt)
			{
				Log.i(TAG, name + ";" + serial + ";" + version + ";" + validDays + ";" + expiredAt.toString());

				useNtkoOpenFile(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
			}

			@Override
			public void onLicenseNotValid(String serial)
			{
				Log.i(TAG, "onLicenseNotValid");
				ToastUtils.show(context, "无效的序列号！");
			}

			@Override
			public void onLicenseNotFound()
			{
				Log.i(TAG, "onLicenseNotFound");
				ToastUtils.show(context, "未绑定的设备！");
			}
		});

	}

	private void useNtkoOpenFile(final boolean isPdf, final String myFileName, final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit)
	{
		if (isPdf)
		{
			NTKOOfficeUtils.openPDFFromURL2(officeSdk, this, username, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
		} else
		{
			NTKOOfficeUtils.openSeverDocument(officeSdk, this, username, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
		}
	}

	private void requestCheckNtkoLicense(final boolean isPdf, final String myFileName, final String myFileUrl, final String myUploadUrl, final boolean mIsCanEdit)
	{
		String url = OaUrl + getString(R.string.check_ntko_liscense_url);
		requestCheckNtkoLicenseCall = OkHttpUtils.post().url(url).addHeader("Cookie", phpsessidName + "=" + Psession).addParams("user_id", loginName)
				.addParams("imei", PhoneInfoUtils.getIMEI(getApplicationContext())).build();
		requestCheckNtkoLicenseCall.execute(new StringCallback()
		{

			@Override
			public void onBefore(Request request, int id)
			{
				super.onBefore(request, id);
				progressDialog.setMessage(getString(R.string.loading));
				progressDialog.show();
			}

			@Override
			public void onAfter(int id)
			{
				super.onAfter(id);
				progressDialog.dismiss();
			}

			@Override
			public void onError(Call call, Exception e, int id)
			{
				ToastUtils.show(context, getString(R.string.operate_error));
			}

			@Override
			public void onResponse(String response, int id)
			{
				try
				{
					JSONObject jsonObject = new JSONObject(response);
					String code = jsonObject.getString("code");
					if ("200".equals(code))
					{
						checkNtkoBindStatus(isPdf, myFileName, myFileUrl, myUploadUrl, mIsCanEdit);
					} else if ("-1".equals(code))
					{
						ToastUtils.show(context, getString(R.string.ntko_check_error_one));
					} else if ("-2".equals(code))
					{
						ToastUtils.show(context, getString(R.string.ntko_check_error_two));
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		});
	}

	private final String FirstFolder = "TongDa/Workflow";
	private final String SecondFolder = "RecordVoice";
	private final String voiceDownloadPth = "DownloadVoice";
	/**
	 * Field initializers run in declaration order, so ALBUM_PATH must come before Second_PATH and
	 * downloadVoicePath, which are built from it.
	 */
	private String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator + FirstFolder + File.separator;

	private String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	private String downloadVoicePath = ALBUM_PATH + voiceDownloadPth + File.separator;

	// 音频获取源
	private MediaRecorder mediaRecorder;
	private int RECORD_ING = 1;
	private int RECODE_ED = 2;
	/**
	 * Volatile because the amplitude thread reads it in its loop condition while the UI thread
	 * changes it.
	 */
	private volatile int RECODE_STATE = 0;// 录音的状态
	private Thread recordThread;
	private boolean voiceMaskIsShow = false;
	private Dialog dialog;
	private ImageView dialog_img;
	private final int VOICE_AMPLITUDE_SIGN = 17;

	private TextView player_text_tv;
	private MediaPlayer mp;
	private boolean playerVoiceMaskIsShow = false;

	@SuppressLint("HandlerLeak")
	private void setVoiceViewListener()
	{
		record_voice_mask.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (v.getId() == R.id.record_voice_mask)
				{
					record_voice_layout_rl.setVisibility(View.GONE);
					voiceMaskIsShow = false;
				}
				// Returns false so the touch still reaches the views under the mask.
				return false;
			}
		});

		voice_btn.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				voice_btn.setText(getResources().getString(R.string.unpresstalk));
				voiceOperate("talk");
				return true;
			}
		});
		voice_btn.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					voice_btn.setText(getResources().getString(R.string.presstalk));
					voiceOperate("stop");
				}
				// Returns false so the button keeps its normal handling and the long press is
				// still detected; on a short tap stopRecording finds no recorder and does nothing.
				return false;
			}
		});

		player_voice_rl.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (playerVoiceMaskIsShow)
				{
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					if (playerVoiceHttpHandler != null)
					{
						playerVoiceHttpHandler.cancel();
					}
					if (mp != null && mp.isPlaying())
					{
						mp.stop();
						mp.release();
					}
				}
				// Consumes every touch on the player overlay, so nothing under it reacts while a
				// clip loads or plays.
				return true;
			}
		});

	}

	public void voiceOperate(String operate)
	{
		if ("talk".equals(operate))
		{
			startRecording();
			showVoiceDialog();
		} else if ("stop".equals(operate))
		{
			stopRecording();
		}
	}

	@JavascriptInterface
	public void mobile_Voice(String dataId, String formId, String itemId, String module, String dataValue)
	{
		System.out.println(dataId);
		voice_dataId = dataId;
		voice_formId = formId;
		voice_itemId = itemId;
		voice_module = module;
		voice_dataValue = dataValue;

		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				record_voice_layout_rl.setVisibility(View.VISIBLE);
				voiceMaskIsShow = true;
			}
		});
	}

	@JavascriptInterface
	public void ShowVoice(final String url, final String fileName)
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				playerVoiceMaskIsShow = true;
				player_voice_rl.setVisibility(View.VISIBLE);
				player_text_tv.setText(getString(R.string.loading_please_wait));

				File file = new File(downloadVoicePath + fileName);
				// For example a fileName of "../a.amr" resolves to the Workflow folder itself, so
				// playback is refused and the overlay closes.
				if (!isInsideFolder(new File(downloadVoicePath), file))
				{
					ToastUtils.show(context, "无法播放该音频");
					player_voice_rl.setVisibility(View.GONE);
					playerVoiceMaskIsShow = false;
					return;
				}
				if (file.isFile() && file.exists())
				{
					playerVoice(downloadVoicePath + fileName);
				} else
				{
					HttpUtils httpUtils = MyHttpUtils.getHttpUtilsInstance();
					playerVoiceHttpHandler = httpUtils.download(OaUrl + url, downloadVoicePath + fileName, new RequestCallBack<File>()
					{

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo)
						{
							String path = responseInfo.result.getAbsolutePath();
							playerVoice(path);
						}

						@Override
						public void onFailure(HttpException error, String msg)
						{
							ToastUtils.show(context, "无法播放该视频！");
							Log.e("---document2---", error.getMessage());
							player_voice_rl.setVisibility(View.GONE);
							playerVoiceMaskIsShow = false;
						}
					});
				}
			}
		});
	}

	private boolean isInsideFolder(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e)
		{
			return false;
		}
	}

	private void playerVoice(String filePath)
	{
		player_text_tv.setText(getString(R.string.voice_playing_text));
		mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{

			@Override
			public void onCompletion(MediaPlayer playerTemp)
			{
				playerTemp.release();
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;

			}
		});

		try
		{
			FileInputStream fis = new FileInputStream(filePath);
			mp.setDataSource(fis.getFD());
			mp.prepare();
			mp.start();
		} catch (Exception e)
		{
			e.printStackTrace();
			ToastUtils.show(context, "无法播放该音频");
			player_voice_rl.setVisibility(View.GONE);
			playerVoiceMaskIsShow = false;
		}
	}

	private File audioRecFile;

	/**
	 * 开始录音
	 */
	private void startRecording()
	{

		// Recording needs mounted, writable storage; otherwise sdcardalert explains why nothing
		// happens.
		if (CommonUtils.isSdCardAvailable() && !CommonUtils.isSdCardReadOnly())
		{
			File destDir = new File(ALBUM_PATH);
			if (!destDir.exists())
			{
				destDir.mkdir();
			}
			File destDir2 = new File(Second_PATH);
			if (!destDir2.exists())
			{
				destDir2.mkdir();
			}

			try
			{
				// create file for audio recording
				if (CommonUtils.isSdCardStorageAvailable())
				{
					// The clip is named R_6_<current millis>.amr in Second_PATH and recorded from
					// the microphone as AMR narrow band.
					long time = System.currentTimeMillis();
					String timeStr = String.valueOf(time);
					audioRecFile = new File(destDir2.getPath() + "/R_" + 6 + "_" + timeStr + ".amr");
					audioRecFile.createNewFile();
					mediaRecorder = new MediaRecorder();
					mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mediaRecorder.setOutputFile(audioRecFile.getAbsolutePath());
					mediaRecorder.prepare();
					mediaRecorder.start();

					// The amplitude thread starts only after the recorder is running, since it
					// reads getMaxAmplitude from it.
					mythread();
				}
			} catch (IOException exception)
			{
				exception.printStackTrace();
			}
		} else
		{
			sdcardalert();
		}

	}

	private void stopRecording()
	{
		if (audioRecFile != null && mediaRecorder != null)
		{
			// The state change and release share the activity lock with ImgThread, so the thread
			// never reads the amplitude of a released recorder.
			synchronized (this)
			{
				RECODE_STATE = RECODE_ED;
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
			}
			String filePath = audioRecFile.getAbsolutePath();
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			uploadDialog(filePath);
		}
	}

	private void uploadDialog(final String filePath)
	{
		new AlertDialog.Builder(context).setTitle(getString(R.string.voice_upload_title)).setMessage(getString(R.string.voice_upload_message))
				.setNegativeButton(getString(R.string.voice_upload_cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.voice_upload_ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				new UploadVoiceTask().execute(filePath);
			}
		}).create().show();
	}

	private class UploadVoiceTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.uploading_voice_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			String filePath = params[0];
			String result = uploadVoiceFile(filePath);
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			progressDialog.dismiss();
			record_voice_layout_rl.setVisibility(View.GONE);
			voiceMaskIsShow = false;
			if (TextUtils.isEmpty(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			} else if ("ok".equalsIgnoreCase(result))
			{
				ToastUtils.show(context, getString(R.string.voice_upload_success));
				webview.loadUrl(detail_url);
			} else
			{
				ToastUtils.show(context, getString(R.string.voice_upload_failture));
			}
		}
	}

	private String uploadVoiceFile(String input)
	{
		String result = null;
		try
		{

			URL url = new URL(OaUrl + voiceUploadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");

			String BOUNDARY = "---------------------------11538186919912";
			con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
			con.setRequestProperty("Cookie", phpsessidName + "=" + Psession);
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());

			// / DATA_ID
			String itemChartset = "UTF-8";
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_ID\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("" + URLEncoder.encode("" + voice_dataId, itemChartset) + "\r\n");
			// /// FORM_ID
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"FORM_ID\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("" + URLEncoder.encode("" + voice_formId, itemChartset) + "\r\n");
			// / ITEM_ID
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"ITEM_ID\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("" + URLEncoder.encode("" + voice_itemId, itemChartset) + "\r\n");
			// / MODULE
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MODULE\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("" + URLEncoder.encode("" + voice_module, itemChartset) + "\r\n");
			// // DATA_VALUE
			dos.writeBytes("--" + BOUNDARY + "\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"DATA_VALUE\"" + "\r\n");
			dos.writeBytes("\r\n");
			dos.writeBytes("" + URLEncoder.encode("" + voice_dataValue, itemChartset) + "\r\n");

			dos.writeBytes("--" + BOUNDARY + "\r\n");
			// The file part is named from the item id, for example item "12" gives 12[12][], and
			// its filename is the text after the last "/" of the path.
			dos.writeBytes("Content-Disposition: form-data; name=\"" + voice_itemId + "[" + voice_itemId + "][]\";" + "filename=\"" + input.substring(input.lastIndexOf("/") + 1) + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(input);
			byte[] buffer = new byte[8192];

			int count = 0;
			while ((count = fis.read(buffer)) != -1)
			{
				dos.write(buffer, 0, count);
			} // 写成用户上传的文件的内容

			fis.close();

			dos.writeBytes("\r\n");
			dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			dos.flush();
			dos.close();

			InputStream is = con.getInputStream();
			// The response is decoded as GBK.
			InputStreamReader isr = new InputStreamReader(is, "GBK");
			BufferedReader br = new BufferedReader(isr);
			StringBuilder builder = new StringBuilder();
			String line = "NODATA";
			while ((line = br.readLine()) != null)
			{
				builder.append(line);
			}
			result = builder.toString();
			System.out.println("UploadFile------uploadVoice--------result===" + result);
			dos.close();
			is.close();
			System.out.println("UploadFile-----uploadFile----over  ");

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	void mythread()
	{
		RECODE_STATE = RECORD_ING;
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}

	void showVoiceDialog()
	{
		dialog = new Dialog(context, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.my_dialog);
		dialog_img = (ImageView) dialog.findViewById(R.id.dialog_img);
		dialog.show();

	}

	@SuppressLint("HandlerLeak")
	private Handler voiceHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == VOICE_AMPLITUDE_SIGN)
			{
				int amplitude = msg.arg1;
				setDialogImage(amplitude);
			}
		}
	};

	private void setDialogImage(int amplitude)
	{
		if (amplitude < 200.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_1);
		} else if (amplitude > 200.0 && amplitude < 400)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (amplitude > 400.0 && amplitude < 800)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (amplitude > 800.0 && amplitude < 1600)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_2);
		} else if (amplitude > 1600.0 && amplitude < 3200)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (amplitude > 3200.0 && amplitude < 5000)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (amplitude > 5000.0 && amplitude < 7000)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_3);
		} else if (amplitude > 7000.0 && amplitude < 10000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (amplitude > 10000.0 && amplitude < 14000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (amplitude > 14000.0 && amplitude < 17000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_4);
		} else if (amplitude > 17000.0 && amplitude < 20000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (amplitude > 20000.0 && amplitude < 24000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (amplitude > 24000.0 && amplitude < 28000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_5);
		} else if (amplitude > 28000.0)
		{
			dialog_img.setImageResource(R.mipmap.toast_vol_6);
		}
	}

	private Runnable ImgThread = new Runnable()
	{
		public void run()
		{
			while (RECODE_STATE == RECORD_ING)
			{
				try
				{
					Thread.sleep(200);
					synchronized (work_flowview_done.this)
					{
						if (RECODE_STATE == RECORD_ING)
						{
							int amplitude = mediaRecorder.getMaxAmplitude();
							Message msg = voiceHandler.obtainMessage();
							msg.what = VOICE_AMPLITUDE_SIGN;
							msg.arg1 = amplitude;
							voiceHandler.sendMessage(msg);

						}
					}

				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	public void sdcardalert()
	{
		String recordingFailed = getString(R.string.recordingfailed);
		String checkSdMessage = getString(R.string.checkSD);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(recordingFailed);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(checkSdMessage);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (voiceMaskIsShow)
			{
				record_voice_layout_rl.setVisibility(View.GONE);
				voiceMaskIsShow = false;
				return true;
			} else if (playerVoiceMaskIsShow)
			{
				player_voice_rl.setVisibility(View.GONE);
				playerVoiceMaskIsShow = false;
				if (playerVoiceHttpHandler != null)
				{
					playerVoiceHttpHandler.cancel();
				}
				if (mp != null && mp.isPlaying())
				{
					mp.stop();
					mp.release();
				}
				return true;
			} else if (show_sinature_rl.isShown())
			{
				show_sinature_rl.setVisibility(View.GONE);
				return true;
			}
			else if (keyCode == KeyEvent.KEYCODE_BACK && alertView != null && alertView.isShowing())
            {
                alertView.dismiss();
                return true;
            }
		}
		return super.onKeyDown(keyCode, event);
	}

}
