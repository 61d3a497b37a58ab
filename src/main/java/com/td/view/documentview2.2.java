package com.td.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.evtania.app.support.DocumentsCompatAgent;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.PreferenceHelper;
import com.td.lib.PullToRefreshBase;
import com.td.lib.PullToRefreshListView;
import com.td.model.DocFormAttachInfo;
import com.td.model.DocTabConfigInfo;
import com.td.utils.NTKOOfficeUtils;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class documentview2 extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, AbsListView.OnScrollListener {
	private View mask;
	private Dialog dialog;
	private Context context;
	private WebView webview;
	private LinearLayout operation_btn;
	private RelativeLayout popupwindow_layout;
	private Button btnLeft, btnRight;
	private TextView textTitle;
	private String detail_url;//表单表单地址
	private String attachment_url;//表单附件地址
	private RelativeLayout morebutton,moreLoadingLayout;
	private View moreview;
	private DocumentsCompatAgent officeSdk;
	private ListView attachmentList, commentList, flowList;
	private TextView tabtext1, tabtext2, tabtext3, tabtext4, tabtext5, tabtext6,moretext;
	private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6;
	private ImageView imageView01, imageView02, imageView03, imageView04,imageView05, imageView06, loadinghead;
	private LinearLayout downloadLayout, flowLayout, commentLayout,attachmentLayout, loadingLayout;
	private String q_id, ftype, authorization_code, mobile_online_edit;;
	private String webVersion;
	private String title, document_id, filename;
	private HttpRequest httprequest;
	private AnimationDrawable anim;
	private ProgressDialog progressDialog;
	private SharedPreferences Shared;
	private String Psession, username, loginName, Uid, OaUrl;
	private String phpsessidName;
	private String allAttachmentBaseDir; // 全部附件列表的跟目录
	private int btn_popwindowID, lineImageID, textColorID;
	private String[] defaultTabs;// 默认的标签
	private Button downloadDocumentBtn, ntko_open_btn;
	private List<DocTabConfigInfo> docTabConfigInfos;
	private String filePickerBgColor;
	private boolean isMoreThan1102;// 是否大于11.02版本
	private String voiceUploadUrl;
	private RelativeLayout titleItemsLayout;
	private LinearLayout titleItemsLayout00;
	private LinearLayout relation_ll;
	private ListView relation_listview;
	private PullToRefreshListView pullToRefreshListView;
	private Button upload_attach_btn, voice_btn;
	private RelativeLayout record_voice_layout_rl, player_voice_rl, show_sinature_rl;
	private View record_voice_mask;
	private TextView player_text_tv;
	private ImageView show_signature_iv, signatureIv, loading_pic_iv;
	private ProgressBar loading_signature_pic_pb;
	
	private boolean isLoadingMore = false;
	private String relationsUrl;
	private AdapterView.OnItemClickListener relationsItemClickListener;

	private View.OnClickListener leftbtnclick;

	private View.OnClickListener rightbtnclick;

	private View.OnClickListener maskclick;

	private AdapterView.OnItemLongClickListener commentOnLongItemClickListener;
	private AdapterView.OnItemLongClickListener attachmentItemLongClickListener;
	private AdapterView.OnItemClickListener attachmentItemClickListener;
	private String tag;

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Toast.makeText(documentview2.this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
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

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			documentview2.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.documentview2);
		context = this;
		progressDialog = mpDialog;
		
		moreView();
		
		httprequest = new HttpRequest();
		phpsessidName = getString(R.string.sessid_name);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		Uid = Shared.getString("UID", "");
		OaUrl = Shared.getString("OaUrl", "");
		voiceUploadUrl=getString(R.string.doc_upload_voice_url);
		
		relationsUrl=OaUrl+getString(R.string.doc_relations_list_url);
		
		username = Shared.getString("User_name", "");
		loginName = Shared.getString("username", "");
		webVersion = Shared.getString("Web_version", "");
		authorization_code = Shared.getString("authorization_code", "");
		mobile_online_edit = Shared.getString("mobile_online_edit", "");
		if (android.text.TextUtils.isEmpty(authorization_code))
			authorization_code = "";
		isMoreThan1102 = Shared.getBoolean("isMoreThan1102", false);// 默认不大于1102版本
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		Intent intent = getIntent();
		detail_url = intent.getStringExtra("detail_url");// 表单详情地址
		q_id = intent.getStringExtra("q_id");// 单据id
		ftype = intent.getStringExtra("ftype");
		title = intent.getStringExtra("title");// 单据标题
		/******** 动态标签 ******************/
		docTabConfigInfos = (List<DocTabConfigInfo>) intent.getSerializableExtra("tabconfig");
		defaultTabs = new String[] { "form", "doc", "flow", "comment",
				"attachment" };
		int theme = PreferenceHelper.getTheme(getApplicationContext());
		titleItemsLayout00 = (LinearLayout) findViewById(R.id.titleItemsLayout00);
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

		anim = new AnimationDrawable();

		InitView();

		InitWebView(true);
		initDialog();
		officeSdk = NTKOOfficeUtils.initOfficeLib(this, authorization_code);
	}

	/**
	 * 加载更多
	 */
	private void moreView(){
		moreview=this.getLayoutInflater().inflate(R.layout.morebar, null);
		morebutton=(RelativeLayout)moreview.findViewById(R.id.relativeLayout2);
		moreLoadingLayout=(RelativeLayout)moreview.findViewById(R.id.relativeLayout1);
		moretext=(TextView) moreview.findViewById(R.id.textView1);
		morebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				isLoadingMore = true;
				new GetRelationsMoreTask().execute();//加载更多相关文档
			}
		});
	}
	
	private void initDialog() {
		dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_show_signature, null);
		signatureIv = (ImageView) view.findViewById(R.id.show_signature_imageview);
		loading_pic_iv = (ImageView) view.findViewById(R.id.loading_pic_iv);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
	}

	public void InitView() {

		popupwindow_layout = (RelativeLayout) findViewById(R.id.popupwindow_layout);
		initLoading();
		loadinghead = (ImageView) findViewById(R.id.loadinghead);

		loadingLayout.setVisibility(View.GONE);

		operation_btn = (LinearLayout) findViewById(R.id.operation_btn);

		mask = (View) findViewById(R.id.mask);

		mask.setOnClickListener(maskclick);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnRight = (Button) findViewById(R.id.btnRight);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		btnRight.setOnClickListener(rightbtnclick);
		textTitle.setText(title);

		titleItemsLayout = (RelativeLayout) findViewById(R.id.titleItemsLayout);
		webview = (WebView) findViewById(R.id.webView1);
		if (ftype.equals("alreadysign")) {
			titleItemsLayout00.setVisibility(View.GONE);
			titleItemsLayout.setVisibility(View.GONE);
		}
		downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);
		relation_ll=(LinearLayout) findViewById(R.id.relation_ll);
		
		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.relations_ptrlistview);
		relation_listview=pullToRefreshListView.getRefreshableView();
		upload_attach_btn = (Button) findViewById(R.id.upload_attach_btn);

		downloadDocumentBtn = (Button) findViewById(R.id.downloadDocumentBtn);
		ntko_open_btn = (Button) findViewById(R.id.ntko_open_btn);

		tabtext1 = (TextView) findViewById(R.id.tabtext1);
		tabtext2 = (TextView) findViewById(R.id.tabtext2);
		tabtext3 = (TextView) findViewById(R.id.tabtext3);
		tabtext4 = (TextView) findViewById(R.id.tabtext4);
		tabtext5 = (TextView) findViewById(R.id.tabtext5);
		tabtext6 = (TextView) findViewById(R.id.tabtext6);
		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		
		record_voice_layout_rl=(RelativeLayout)findViewById(R.id.record_voice_layout_rl);
		voice_btn=(Button)findViewById(R.id.voice_btn);
		record_voice_mask=(View)findViewById(R.id.record_voice_mask);
		
		player_voice_rl=(RelativeLayout)findViewById(R.id.player_voice_rl);
		
		player_text_tv=(TextView)findViewById(R.id.player_text_tv);
		show_sinature_rl = (RelativeLayout) findViewById(R.id.show_sinature_rl);
		show_signature_iv = (ImageView) findViewById(R.id.show_signature_iv);
		loading_signature_pic_pb = (ProgressBar) findViewById(R.id.loading_signature_pic_pb);

		upload_attach_btn.setOnClickListener(this);

		show_sinature_rl.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);

		imageView01 = (ImageView) findViewById(R.id.imageView01);
		imageView02 = (ImageView) findViewById(R.id.imageView02);
		imageView03 = (ImageView) findViewById(R.id.imageView03);
		imageView04 = (ImageView) findViewById(R.id.imageView04);
		imageView05 = (ImageView) findViewById(R.id.imageView05);
		imageView06 = (ImageView) findViewById(R.id.imageView06);

		imageView01.setBackgroundResource(lineImageID);
		imageView02.setBackgroundResource(lineImageID);
		imageView03.setBackgroundResource(lineImageID);
		imageView04.setBackgroundResource(lineImageID);
		imageView05.setBackgroundResource(lineImageID);
		imageView06.setBackgroundResource(lineImageID);

		initTab();
		webview = (WebView) findViewById(R.id.webView1);

		downloadLayout = (LinearLayout) findViewById(R.id.downloadLayout);
		flowLayout = (LinearLayout) findViewById(R.id.flowLayout);
		commentLayout = (LinearLayout) findViewById(R.id.commentLayout);
		attachmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout);

		flowList = (ListView) findViewById(R.id.flowlist);
		commentList = (ListView) findViewById(R.id.commentlist);
		attachmentList = (ListView) findViewById(R.id.attachmentlist);

		attachmentList.setOnItemClickListener(attachmentItemClickListener);
		attachmentList.setOnItemLongClickListener(attachmentItemLongClickListener);
		commentList.setOnItemLongClickListener(commentOnLongItemClickListener);

		relation_listview.setOnItemClickListener(relationsItemClickListener);
		
		Initchooseview();
		setVoiceViewListener();
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new GetRelationsListTask(false).execute();
			}
		});
	}

	/**
	 * 加载标签 大于11.02版本且非已签时按标签配置显示，配置为空则隐藏标签；其他情景默认显示标签
	 */
	private void initTab() {
		if (isMoreThan1102 && !"alreadysign".equals(ftype)) {
			if (docTabConfigInfos != null && docTabConfigInfos.size() == 0) {
				titleItemsLayout00.setVisibility(View.GONE);
				titleItemsLayout.setVisibility(View.GONE);
				formOperate();
			} else {
				for (int i = 0; i < docTabConfigInfos.size(); i++) {
					String value = docTabConfigInfos.get(i).getValue();
					if (i == 0) {
						tabtext1.setText(value);
						layout1.setVisibility(View.VISIBLE);
						imageView01.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 1) {
						tabtext2.setText(value);
						layout2.setVisibility(View.VISIBLE);
						imageView02.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 2) {
						tabtext3.setText(value);
						layout3.setVisibility(View.VISIBLE);
						imageView03.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 3) {
						tabtext4.setText(value);
						layout4.setVisibility(View.VISIBLE);
						imageView04.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 4) {
						tabtext5.setText(value);
						layout5.setVisibility(View.VISIBLE);
						imageView05.setVisibility(RelativeLayout.VISIBLE);
					} else if (i == 5) {
						tabtext6.setText(value);
						layout6.setVisibility(View.VISIBLE);
						imageView06.setVisibility(RelativeLayout.VISIBLE);
					}
				}
			}
		} else {
			InitWebView(false);

			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			layout3.setVisibility(View.VISIBLE);
			layout4.setVisibility(View.VISIBLE);
			layout5.setVisibility(View.VISIBLE);
		}
	}

	public boolean contains(String[] arr, String targetValue) {
		if (Arrays.asList(arr).contains(targetValue)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView(boolean type) {
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "Android");
		httprequest.synCookies(this, detail_url, Psession);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.loadUrl(detail_url);
		if (type) {
			webview.setWebViewClient(new MyWebViewClient());
			webview.setDownloadListener(new MyWebViewDownLoadListener());
			// 设置webChromeClient类
			webview.setWebChromeClient(new MyWebChromeClient());
		}
	}

	/**
	 * 切换到表单的标签
	 */
	public void switchFormTab2() {
		if (docTabConfigInfos == null || docTabConfigInfos.size() <= 0)
			return;
		int tabIndex = -1;
		for (int i = 0; i < docTabConfigInfos.size(); i++) {
			if ("form".equals(docTabConfigInfos.get(i).getKey())) {
				tabIndex = i;
				break;
			}
		}
		if (tabIndex == 0) {
			viewPerformClick(layout1);
		} else if (tabIndex == 1) {
			viewPerformClick(layout2);
		} else if (tabIndex == 2) {
			viewPerformClick(layout3);
		} else if (tabIndex == 3) {
			viewPerformClick(layout4);
		} else if (tabIndex == 4) {
			viewPerformClick(layout5);
		}
	}

	/**
	 * 前台调用后台方法
	 */
	@JavascriptInterface
	public void switchFormTab() {
		Log.i("documentview2", "后台调用了切换表单页签方法");
	}

	private void viewPerformClick(final ViewGroup layout) {
		webview.post(new Runnable() {
			@Override
			public void run() {
				layout.performClick();
			}
		});
	}

	@JavascriptInterface
	public void docFormAttachData(String docFormAttachData) {
		if (TextUtils.isEmpty(docFormAttachData)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(docFormAttachData);
			String edit_priv = json.getString("edit_priv");
			String file_ext = json.getString("file_ext");
			String file_name = json.getString("file_name");
			String file_type = json.getString("file_type");
			String file_url = json.getString("file_url");
			String upload_url = json.getString("upload_url");
			String download_priv = json.optString("download_priv");
			long file_size = Long.valueOf(json.getString("file_size"));
			boolean download_permission = true;
			if (webVersion.compareTo("2.0.20170731") >= 0) {//如果版本号大等于此值，则判断是否有权限下载
				download_permission = !"0".equals(download_priv);
			}
			DocFormAttachInfo docFormAttachInfo = new DocFormAttachInfo();
			docFormAttachInfo.setEdit_priv(edit_priv);
			docFormAttachInfo.setFile_ext(file_ext);
			docFormAttachInfo.setFile_name(file_name);
			docFormAttachInfo.setFile_type(file_type);
			docFormAttachInfo.setFile_url(file_url);
			docFormAttachInfo.setUpload_url(upload_url);

			if ("0".equals(file_type)) {
				boolean isCanEdit = "0".equals(edit_priv) ? false : "1".equals(edit_priv);
				String myFileUrl = OaUrl + file_url;
				String myUploadUrl = "";
				if (!TextUtils.isEmpty(upload_url)) {
					myUploadUrl = OaUrl + upload_url;
				}
				String myFileName = file_name;
				boolean isPdf = "pdf".equals(file_type);
				if ("over".equals(this.ftype)) {
					this.choiceOpenWpsDocWay(download_permission, isPdf, myFileName, file_size, myFileUrl, myUploadUrl, false);
				} else {
					this.choiceOpenWpsDocWay(download_permission, isPdf, myFileName, file_size, myFileUrl, myUploadUrl, isCanEdit);
				}
			} else if ("1".equals(file_type)) {//进入图片浏览器
				if (json.has("image_list")) {
					String image_id = json.getString("image_id");
					JSONArray jsonArray = json.getJSONArray("image_list");
					// 跳转到图片浏览界面
					Intent intent = new Intent(this,PicturesPreviewActivity.class);
					intent.putExtra("jsonArray", jsonArray.toString());
					intent.putExtra("image_id", image_id);
					startActivity(intent);
				} else {
					attachment_url = OaUrl + file_url;
					filename = file_name;
					attachshow(download_permission, file_size);
				}
			} else if ("2".equals(file_type)) {
				document_id = "notEditAip";
				attachment_url = OaUrl + file_url;
				filename = file_name;
				attachshow(download_permission, file_size);
			}
		} catch (JSONException e) {
			Log.w(this.tag, e.getMessage());
		}
	}
}
