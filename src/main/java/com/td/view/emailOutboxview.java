/*
 * Shows one outbox email as a server page in a WebView inside a ViewFlipper, and lets the user
 * step to the neighbouring email with the title buttons or a fast horizontal fling. The page calls
 * back into the activity through the "Android" JavaScript interface. buildHead fills the title bar
 * and starts the neighbour lookup that sets jsonobjectLast and jsonobjectNext, which lastWebview
 * and nextWebview read to rewrite detail_url and swap in a fresh WebView. Attachments reach
 * attachshow from docFormAttachData or from the WebView download listener, through the shared
 * filename, fileExtension and attachment_url fields. Leaving always sets a result that carries
 * every list position visited.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.TongDagov.R;
import com.android.TongDagov.newemail;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.utils.MyFileUtils;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JELLY_BEAN_MR1 is the API level that added RelativeLayout.LayoutParams.removeRule, which the
 * neighbour update calls when it shows the next button again.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class emailOutboxview extends BaseActivity {
	private WebView webview;
	private SharedPreferences Shared;
	private Context context;
	/**
	 * Server base URL and session cookie both come from the "login" preferences. Every request and
	 * every synCookies call uses them.
	 */
	private String OaUrl;
	private String Psession;
	/**
	 * Request code for downloads started only for viewing; onActivityResult handles no other code.
	 */
	private static final int FILE_DOWNLOAD_CODE = 0;
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private static final int REQUEST_DOWNLOAD_PATH = 6;

	/**
	 * Set while the attachment dialog is up, so the download listener does not stack a second
	 * dialog; cleared on any item click or on cancel.
	 */
	private boolean isAttachShow = false;


	/**
	 * Describes the attachment most recently picked, by the page or by the download listener, and
	 * is overwritten on each pick. The dialog callbacks, downloadfile2 and onActivityResult read
	 * whatever is here when they run.
	 */
	private String filename;
	public String fileExtension;
	private String filemimetype;
	private String attachment_url;

	private AnimationDrawable anim;

	/****** 标题栏 ******/
	private Button btnLeft;
	private String leftbtnname;
	private String leftbtnfunc;
	private String title;
	private TextView textTitle;

	/**
	 * x and y hold the ACTION_DOWN point and mx and my the ACTION_UP point; only the horizontal
	 * difference decides the swipe direction.
	 */
	float mx, my;
	float x, y;

	private Handler mHandler = new Handler();

	private LinearLayout layout;
	private RelativeLayout layout2;
	private ImageView loadinggif;
	private ViewFlipper viewFlipper;
	private String detail_url;
	private PopupWindows popupWindows;
	/**
	 * Neighbour records from the getOutboxneighbor response. They stay null until the first
	 * response; a missing neighbour has q_id "NODATA".
	 */
	JSONObject jsonobjectLast, jsonobjectNext;
	private Button btnLast;
	private Button btnNext;

	/**
	 * Id of the email now shown. Navigation replaces it, and delete, the neighbour lookup and
	 * forward all use the current value.
	 */
	private String q_id;
	private String allAttachmentBaseDir; // 所有附件根文件夹，用来所有存取附件
	/**
	 * Index of the shown email in the caller's list. It starts at the "position" extra (0 when
	 * absent) and moves by one per step.
	 */
	private Integer position; // webview所用
	/**
	 * Every position shown, the starting one included. Stepping back and forth adds duplicates,
	 * and both result intents return the whole list.
	 */
	private ArrayList<Integer> positionList; // webview所用
	private String subject, user_id, user_name; // 回复、转发用

	/**
	 * Replaced by InitNewWebView each time a page is built, so it exists from onCreate onward.
	 */
	private HttpRequest httprequest;

	private String webVersion;
	private ImageView imgDelete;
	private ImageView imgReply;
	private String attachment_id;

	// 已读已收件箱
	private LinearLayout email_operate_ll;// 整个布局
	private ImageView new_email_iv;
	public static final int DELETE_RESULT_CODE = 4;
	public static final int ISREAD_RESULT_CODE = 5;

	/**
	 * Re-armed on every ACTION_DOWN and cleared by the first accepted fling, so one gesture
	 * switches at most one email.
	 */
	boolean canSwipe;

	// 判断 webview Animation 滑动时间
	private int mMinFlingVelocity;
	/**
	 * The threshold the swipe checks actually compare against, in pixels per second: 5000.
	 */
	private int mMaxFlingVelocity;
	private int mSlop;
	/**
	 * Obtained on the first touch event and recycled on UP or CANCEL, so each gesture measures
	 * only its own movement.
	 */
	private VelocityTracker mVelocityTracker;

	private String[] itemstring; // attach operation

	// 给webview添加滑动手势监听
	private View.OnTouchListener webviewOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Every event, DOWN included, goes into the tracker before the switch, so the velocity
			// at UP covers the whole gesture.
			acquireVelocityTracker(event);

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				System.out.println("按下事件------DOWN");
				x = event.getX();
				y = event.getY();
				canSwipe = true;
				break;
			case MotionEvent.ACTION_UP:
				System.out.println("抬起事件------UP");
				mx = event.getX();
				my = event.getY();
				// handleActionUp reads the tracker, so it must run before releaseVelocityTracker
				// nulls it.
				handleActionUp();
				releaseVelocityTracker();
				break;
			case MotionEvent.ACTION_CANCEL:
				releaseVelocityTracker();
				break;

			default:
				System.out.println("其他事件---------DEFAULT");
				break;
			}
			// Returning false leaves the event to the WebView, so scrolling, zooming and link taps
			// keep working under the swipe detection.
			return false;
		}
	};

	private View.OnClickListener leftbtnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// leftbtnfunc is the page function name that buildHead delivered; the click runs it
			// inside the current page.
			String aurl = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(aurl);
		}

	};


	private Handler handler = null;
	private String tag = emailview.class.getSimpleName();

	// 网络请求是线程执行，所有改变UI需要用handler
	Runnable runnableUi_btnVISIBLE = new Runnable() {
		public void run() {
			// 更新界面
			btnLast.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}

	};
	Runnable runnableUi_btnGONE = new Runnable() {
		public void run() {
			// 更新界面
			btnLast.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailoutboxview);
		context = this;
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");
		webVersion = Shared.getString("Web_version", "");
		// Root folder for attachment files; attachshow checks it for an existing local copy before
		// downloading again.
		allAttachmentBaseDir = Shared.getString("AttachmentRoot", "");

		Intent intent = getIntent();
		detail_url = intent.getStringExtra("detail_url");// 地址
		q_id = intent.getStringExtra("q_id");// 邮件ID
		attachment_id = intent.getStringExtra("attachment_id");
		// The starting position is the first entry of positionList, so it is returned even if the
		// user never navigates.
		position = intent.getIntExtra("position", 0); // webview position
		positionList = new ArrayList<Integer>();
		positionList.add(position);
		user_name = intent.getStringExtra("to_name");// 收件人
		subject = intent.getStringExtra("subject");// 标题
		user_id = intent.getStringExtra("to_user_id");// ID

		System.out.println("this email's detail_url============" + detail_url);

		anim = new AnimationDrawable();

		handler = new Handler();

		// Views must be bound before the first WebView is added, because its client callbacks
		// touch layout, layout2 and loadinggif.
		InitView();

		/* 标题栏代码结束 */
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		viewFlipper.addView(InitNewWebView());

		ViewConfiguration configuration = ViewConfiguration.get(this);
		mSlop = configuration.getScaledTouchSlop();
		// mSlop is the least horizontal travel, in pixels, that the swipe checks accept.
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity()*8; // 判断滑动速度
		mMaxFlingVelocity = 5000;
	}

	public void InitView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		// The loading overlays stay hidden until onPageStarted shows them.
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);

		/****** 标题栏 *******/
		btnLeft = (Button) findViewById(R.id.btnLeft);
		textTitle = (TextView) findViewById(R.id.textTitle);
		btnLeft.setOnClickListener(leftbtnclick);
		initbtnLastNext();
		initImagebtn();
	}

	public void initbtnLastNext() {
		btnLast = (Button) findViewById(R.id.btn_last_title);
		btnNext = (Button) findViewById(R.id.btn_next_title);
		btnLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastWebview();
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextWebview();
			}
		});
		// 上一个下一个button点击背景颜色变化
		btnLast.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Pressing swaps in the pressed background and releasing restores it. Returning
				// false lets the click listener still fire.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					btnLast.setBackgroundResource(R.mipmap.btn_last_title);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					btnLast.setBackgroundResource(R.mipmap.btn_last_title0);
				}
				return false;
			}
		});
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					btnNext.setBackgroundResource(R.mipmap.btn_next_title);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					btnNext.setBackgroundResource(R.mipmap.btn_next_title0);
				}
				return false;
			}
		});
	}

	public void initImagebtn() {
		/** 删除与回复 **/
		email_operate_ll = (LinearLayout) findViewById(R.id.email_operate_ll);
		imgDelete = (ImageView) findViewById(R.id.img_delete);
		imgReply = (ImageView) findViewById(R.id.img_reply);
		new_email_iv = (ImageView) findViewById(R.id.new_email_iv);
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("点击了下端的删除图标!!!!!!!!q_id-----" + q_id);
				// 删除邮件是网络请求
				deleteEmailDialog(q_id);
			}
		});
		imgReply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 弹窗
				if (popupWindows == null) {
					popupWindows = new PopupWindows(context, email_operate_ll);
				}
				popupWindows.showAtLocation(email_operate_ll, Gravity.BOTTOM, 0, 0);
				popupWindows.update();

			}
		});
		new_email_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, newemail.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 删除默认处理方法
	 *
	 * @param q_id
	 */
	public void deleteEmailDialog(final String q_id) {
		// Only an exact "OK" response counts as success: it finishes with DELETE_RESULT_CODE. Any
		// other response shows the failure toast and keeps the email open. The request runs
		// synchronously inside the click callback.
		new AlertDialog.Builder(this).setTitle("删除提示!").setIcon(android.R.drawable.ic_menu_delete)
				.setMessage("确认删除此邮件吗？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						System.out.println("点击删除！！！");

						String result =httprequest.putRequest(OaUrl + "/mobile/email/deleteoutbox/id/" + q_id, Psession);
						if ("OK".equals(result)) {
							System.out.println("删除成功！！！！！！！！！！！");
							finishAndResultDelete();// 邮件列表要刷新
						} else {
							ToastUtils.show(context, getString(R.string.delete_eamil_failure));
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	/**
	 * 处理获取上篇与下篇的方式：点击按钮与左右滑动canvas视图
	 */
	private class changebtnNextTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return httprequest.putRequest(OaUrl + "/mobile/email/getOutboxneighbor/Q_ID/" + q_id, Psession);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// If the response is not valid JSON, the exception is only printed, and the old
				// neighbour records and button states remain.
				JSONObject objects = new JSONObject(result);
				jsonobjectLast = objects.getJSONObject("Last");
				jsonobjectNext = objects.getJSONObject("Next");

				System.out.println("Last===========" + jsonobjectLast);
				System.out.println("Next===========" + jsonobjectNext);

				// 如果上一封邮件是NODATA 则不显示上一封button
				if (jsonobjectLast.getString("q_id").equals("NODATA")) {
					btnLast.setVisibility(View.GONE);
				}  else {
					btnLast.setVisibility(View.VISIBLE);
				}
				// 如果下一封邮件是NODATA 则不显示下一封button
				if (jsonobjectNext.getString("q_id").equals("NODATA")) {
					btnNext.setVisibility(View.GONE);
					// With no next email, the previous button moves to the right edge. The else
					// branch removes that rule only when next had been hidden, so the rule is
					// added and removed in pairs.
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnLast.getLayoutParams();
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnLast.setLayoutParams(param);
				}  else {
					if (btnNext.getVisibility() == View.GONE) {
						btnNext.setVisibility(View.VISIBLE);
						RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnLast.getLayoutParams();
						param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						btnLast.setLayoutParams(param);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求新的email id 并携带该ID 和判断有无上下篇，接下来进行的操作是刷新
	 */
	private void changeBtnNextLast() {

		String result1 =httprequest.putRequest(OaUrl + "/mobile/email/getOutboxneighbor/Q_ID/" + q_id, Psession);

		try {
			JSONObject objects = new JSONObject(result1);
			jsonobjectLast = objects.getJSONObject("Last");
			jsonobjectNext = objects.getJSONObject("Next");

			System.out.println("Last===========" + jsonobjectLast);
			System.out.println("Next===========" + jsonobjectNext);

			// 如果上一封邮件是NODATA 则不显示上一封button
			if (jsonobjectLast.getString("q_id").equals("NODATA")) {
				btnLast.setVisibility(View.GONE);
			}  else {
				btnLast.setVisibility(View.VISIBLE);
			}
			// 如果下一封邮件是NODATA 则不显示下一封button
			if (jsonobjectNext.getString("q_id").equals("NODATA")) {
				btnNext.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnLast.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				btnLast.setLayoutParams(param);
			}  else {
				if (btnNext.getVisibility() == View.GONE) {
					btnNext.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) btnLast.getLayoutParams();
					param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					btnLast.setLayoutParams(param);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 创建新的viewFliper
	 */
	private void lastWebview() {
		try {
			q_id = jsonobjectLast.getString("q_id");// email ID
			position--;
			positionList.add(position);
			System.out.println("lastWebview---position===" + position);// 测试
			user_name = jsonobjectLast.getString("from_name");// 寄件人
			subject = jsonobjectLast.getString("subject");// 标题
			user_id = jsonobjectLast.getString("from_user_id");// 用户ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For example, ".../read/ID/12" with q_id 15 becomes ".../read/ID/15".
		detail_url = changeUrlID(detail_url, q_id);
		viewFlipper.addView(InitNewWebView());
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		// With two children, showNext and showPrevious both land on the new child, because
		// ViewFlipper wraps around. Removing index 0 then drops the old page, so the flipper holds
		// one child again. The direction only picks the animations.
		viewFlipper.showNext(); // 调用ViewFlipper的showNext()或showPrevious()就可以实现视图的切换
		viewFlipper.removeViewAt(0);

	}

	private void nextWebview() {
		try {
			q_id = jsonobjectNext.getString("q_id");// email ID
			position++;
			positionList.add(position);
			System.out.println("nextWebview---position===" + position);
			user_name = jsonobjectNext.getString("from_name");// 寄件人
			subject = jsonobjectNext.getString("subject");// 标题
			user_id = jsonobjectNext.getString("from_user_id");// 用户ID
		} catch (JSONException e) {
			e.printStackTrace();
		}

		detail_url = changeUrlID(detail_url, q_id);
		viewFlipper.addView(InitNewWebView());
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		viewFlipper.showPrevious();
		viewFlipper.removeViewAt(0);

	}

	/**
	 * 初始化WebView
	 */
	public View InitNewWebView() {
		// The webview field now points at the new page, so leftbtnclick and later calls target the
		// email just opened.
		httprequest = new HttpRequest();
		webview = new WebView(this);

		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);

		webview.getSettings().setSupportZoom(true); // 支持缩放
		webview.getSettings().setBuiltInZoomControls(true);
		// 隐藏缩放控件
		webview.getSettings().setDisplayZoomControls(false);

		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes every @JavascriptInterface method of this activity to the page as "Android".
		// Those methods run on a WebView thread, which is why they post UI work to mHandler.
		webview.addJavascriptInterface(this, "Android");
		// The session cookie is synced before loadUrl so the first page request is already
		// authenticated.
		httprequest.synCookies(this, detail_url, Psession);
		webview.loadUrl(detail_url);
		System.out.println("emailOutboxview-------detail_url========" + detail_url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());

		webview.setOnTouchListener(webviewOnTouchListener);
		return webview;
	}


	// 松手
	private void handleActionUp() {
		// 松开手的时候按滑动方向和速度决定是否切换到上一封或下一封
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) Math.abs(mVelocityTracker.getXVelocity());
		Log.w(tag, velocity + "");

		// Finger moving right (mx > x) asks for the previous email and moving left for the next.
		// For example, x = 100 and mx = 400 gives +300, so it goes to the previous one; zero
		// travel does nothing.
		if ((mx - x) > 0) {
			showLastEmailDetail(velocity);
		}else if ((mx - x) < 0) {
			showNextEmailDetail(velocity);
		}
	}

	/**
	 * 获取抚展的手势
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/* 释放 */
	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// 显示上一封邮件的detail
	private void showLastEmailDetail(int velocity) {
		// All four conditions must hold: travel beyond slop, speed at least 5000 px/s, no switch
		// yet in this gesture, and a neighbour record received. A 300 px, 6000 px/s drag with slop
		// 16 passes.
		if (Math.abs(mx - x) > mSlop && velocity >= mMaxFlingVelocity && canSwipe && jsonobjectLast != null) {
			canSwipe = false;
			try {
				// A "NODATA" neighbour shows a toast instead of switching; canSwipe is already
				// cleared, so the gesture still ends here.
				if (jsonobjectLast.getString("q_id").equals("NODATA")) {
					Toast.makeText(emailOutboxview.this, "无新邮件", Toast.LENGTH_SHORT).show();
				}  else {
					lastWebview();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 显示下一封邮件的detail
	private void showNextEmailDetail(int velocity) {
		if (Math.abs(x - mx) > mSlop && velocity >= mMaxFlingVelocity && canSwipe && jsonobjectNext != null) {
			canSwipe = false;
			try {
				if (jsonobjectNext.getString("q_id").equals("NODATA")) {
					Toast.makeText(emailOutboxview.this, "无新邮件", Toast.LENGTH_SHORT).show();
				}  else {
					nextWebview();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/****** 标题栏 *******/
	@JavascriptInterface
	public void buildHead(String json) {
		JSONObject jjs;
		try {
			jjs = new JSONObject(json);

			JSONObject jleft = jjs.getJSONObject("left");
			leftbtnname = jleft.getString("n");
			leftbtnfunc = jleft.getString("a");
			title = jjs.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);

				// The AsyncTask is created and executed inside the posted runnable, so it starts
				// from the main thread as AsyncTask requires. Each page that calls buildHead
				// refreshes the neighbours for the current q_id.
				new changebtnNextTask().execute();
			}
		});
	}

	private void finishAndResultDelete() {
		Intent intent = new Intent();
		// Reports the position of the email shown at delete time, which may differ from the one
		// first opened.
		intent.putExtra("deletedPosition", position.intValue());
		intent.putIntegerArrayListExtra("readPositionList", positionList);
		setResult(DELETE_RESULT_CODE, intent);
		finish();
	}

	public void OnBackToMain(View v) {
		backToList();
	}
	
	@JavascriptInterface
	public void backToList() {
		Intent intent = new Intent();
		intent.putIntegerArrayListExtra("readPositionList", positionList);
		setResult(ISREAD_RESULT_CODE, intent);
		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and leaves the activity, so it never walks the WebView's
		// history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToList();
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public void showTips(final String strtips) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				float scale = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(layout);
				TextView tips = (TextView) layout.findViewById(R.id.toastinfo);
				tips.setText(strtips);
				tips.setTextColor(Color.WHITE);
				// Full-width toast at the top, offset by 50 dp turned into pixels; at density 2.0
				// that is 100 px.
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, (int) (50 * scale));
				toast.show();
			}
		});
	}

	/****** 标题栏结束 *******/

	@JavascriptInterface
	public void docFormAttachData(final String docFormAttach) {
		mHandler.post(new Runnable() {
			public void run() {
		if (TextUtils.isEmpty(docFormAttach)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				JSONObject obj = new JSONObject(docFormAttach);
				String editPriv = obj.getString("edit_priv");// 编辑权限，有服务器决定，手机端无法操作
				String file_ext = obj.getString("file_ext");// 文件的扩展名
				String file_name = baseFileName(obj.getString("file_name"));// 文件名
				String file_type = obj.getString("file_type");// 附件类别
				String file_url = obj.getString("file_url");// 下载url
				String upload_url = obj.getString("upload_url");// 服务器上传url地址（本地目录）
				String downloadPriv = obj.optString("download_priv");// 下载权限
				String file_size = obj.getString("file_size");// 文件大小
				// file_size must parse as a long, for example "20480"; anything else shows the
				// format-error toast.
				long file_size_long = Long.valueOf(file_size);// 文件大小

				// 服务器版本不高于2.0.20170731时按下载权限判断，更高版本都可下载
				boolean canDownload = true;
				// This is a lexicographic string comparison, not a numeric one. A webVersion that
				// sorts at or before the fixed string gets the download_priv check; later ones may
				// always download.
				if ("2.0.20170731".compareTo(webVersion) >= 0) {
					if ("1".equals(downloadPriv)) {
						canDownload = true;
					} else {
						canDownload = false;
					}
				}

				// file_type "1" marks an image. With image_list it opens the scanned-page preview
				// at image_id; otherwise it gets the same dialog as any file.
				if ("1".equals(file_type)) {
					// 是图片，有image_list字段列表则表示为扫描上传图片
					if (obj.has("image_list")) {
						String image_id = obj.getString("image_id");
						JSONArray image_list = obj.getJSONArray("image_list");
						Intent picIntent = new Intent(emailOutboxview.this, PicturesPreviewActivity.class);
						picIntent.putExtra("jsonArray", image_list.toString());
						picIntent.putExtra("image_id", image_id);
						startActivity(picIntent);
					} else {
						// file_url is relative to the server, so it is joined to OaUrl.
						emailOutboxview.this.attachment_url = OaUrl + file_url;
						emailOutboxview.this.filename = file_name;
						emailOutboxview.this.fileExtension = file_ext;
						// 图片也要显示dialog
						attachshow(canDownload, file_size_long);
					}
				} else {
					emailOutboxview.this.attachment_url = OaUrl + file_url;
					emailOutboxview.this.filename = file_name;
					emailOutboxview.this.fileExtension = file_ext;
					attachshow(canDownload, file_size_long);
				}
			} catch (JSONException e) {
				Log.e("---work_flowview2---", e.getMessage());
			} catch (NumberFormatException e) {
				Toast.makeText(context, getString(R.string.file_size_format_error), Toast.LENGTH_SHORT).show();
			}
		}
			}
		});
	}

	/**
	 * Downloads in order to view. It passes the session cookie and waits for FILE_DOWNLOAD_CODE,
	 * so onActivityResult can open the saved file.
	 */
	public void downloadfile(String url, String filename) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("cookie", Psession);
		intent.putExtra("attachOperate", "read");
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	// 直接下载 无需显示
	public void downloadfile2(String url) {
		Intent intent = new Intent(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("attachOperate", "download");
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// An empty "filepath" from downloadprogress means the download failed. Otherwise the file
		// opens by the fileExtension of the last attachment picked.
		if (FILE_DOWNLOAD_CODE == requestCode) {
			String filePath = intent.getStringExtra("filepath");
			String mimeType = intent.getStringExtra("mimetype");
			if (filePath.equals("")) {
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
			} else {
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, filePath);
			}
		}
	}

	// 回复
	public void OnReply() {
		// Reply starts with a blank subject and the current sender; chooseintent 1 is the same
		// value forward uses.
		Intent intent_reply = new Intent(this, newemail.class);
		intent_reply.putExtra("subject", "");
		intent_reply.putExtra("user_id", user_id);
		intent_reply.putExtra("user_name", user_name);
		intent_reply.putExtra("chooseintent", 1);// 回复
		startActivity(intent_reply);
	}

	@JavascriptInterface
	public void ShowPic(String picurl, String filename) {
		Intent intent = new Intent(this, imageview.class);
		intent.putExtra("picurl", picurl);
		// The name is reduced to its last path segment before it reaches the image viewer.
		intent.putExtra("filename", baseFileName(filename));
		startActivity(intent);
	}

	/**
	 * Offers item 0 to view and item 1 to save. A file already in the attachment root is reused
	 * only when its length equals the reported size: reported 2048 with a local 2048 opens
	 * directly, while a local 1500 is downloaded again.
	 */
	public void attachshow(final boolean canDownload, final long fileSize) {
		final File file = new File(allAttachmentBaseDir, filename);

		isAttachShow = true;
		itemstring = getResources().getStringArray(R.array.itemstring);
		String title = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface, int paramInt) {
				switch (paramInt) {
				case 0:
					// 在线浏览
					int fileLength = (int) file.length();
					// 本地存在文件，直接本地浏览
					if (file.exists() && fileLength == fileSize) {
						String fileExtName = MyFileUtils.getFileExtensionName(filename);
						OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtName,
								file.getAbsolutePath());
					} else {
						downloadfile(attachment_url, filename);
					}
					break;
				case 1:
					if (canDownload) {
						// 文件已存在
						if (file.exists() && file.length() == fileSize) {
							// 2.0.20170731及以上版本提示已保存
							if (webVersion.compareTo("2.0.20170731") >= 0) {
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
				// Cleared after any item, so a later download link can open the dialog again.
				isAttachShow = false;
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false;// 用户点了空白的地方直接取消
			}
		});

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog = null;
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			String stringinstall = getString(R.string.install);
			String stringTD_OA = getString(R.string.td_oa);
			String stringyesinstall = getString(R.string.downloadnow);
			String stringnoinstall = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(stringinstall);
			builder.setTitle(stringTD_OA);
			builder.setPositiveButton(stringyesinstall, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					Uri uri = Uri.parse(url_olivephone);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(browserIntent);
				}
			});
			builder.setNegativeButton(stringnoinstall, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					downloadfile(attachment_url, filename);
					dialog.dismiss();
				}
			});
			alertDialog = builder.create();
			break;
		}
		return alertDialog;
	}

	// 把url中"ID/"之后的部分替换为新的ID
	private String changeUrlID(String old_url, String new_id) {
		String new_url = "";
		int old_url_length = old_url.length();
		for (int i = 0; i < old_url_length; i++) {
			if (old_url.charAt(i) == 'I' && old_url.charAt(i + 1) == 'D' && old_url.charAt(i + 2) == '/') {
				new_url += "ID/" + new_id;
				break;
			} else {
				new_url += old_url.charAt(i);
			}
		}
		return new_url;
	}

	// 只取文件名本身，不带目录部分
	private static String baseFileName(String name) {
		if (name == null) {
			return null;
		}
		String base = new File(name.replace('\\', '/')).getName();
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	/*** 弹窗Class ***/
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A PopupWindow needs a background drawable set before outside touches and the back
			// key will dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			bt1.setText(context.getString(R.string.reply));// 回复
			bt2.setText(context.getString(R.string.email_forward_text));// 转发
			bt3.setText(context.getString(R.string.cancel));

			View tv = view.findViewById(com.evtania.app.R.id.textView);
			tv.setVisibility(View.GONE);
			View ll = view.findViewById(R.id.linearlayout);// 线
			ll.setVisibility(View.GONE);

			// 点击空白处隐藏弹窗
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { // 隐藏弹窗
					if (isShowing()) {
						dismiss();
					}
				}
			});
			// 转发按钮
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {// 转发
					Intent intent_forward = new Intent(context, newemail.class);
					intent_forward.putExtra("subject", "转发：" + subject);
					intent_forward.putExtra("user_id", user_id);
					intent_forward.putExtra("user_name", user_name);
					intent_forward.putExtra("chooseintent", 1);

					// 给newemail传如下参数, newemail支持转发接口
					intent_forward.putExtra("url", detail_url);
					intent_forward.putExtra("attachment_id", attachment_id);
					intent_forward.putExtra("q_id", q_id);
					// 邮件操作类型
					intent_forward.putExtra("EmailOperateType", newemail.EMAIL_FORWARD);
					// 邮件类型: 外发箱
					intent_forward.putExtra("EmailType", "outbox");
					startActivity(intent_forward);

					dismiss();
				}
			});

			// 取消按钮
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { // 隐藏弹窗
					dismiss();
				}
			});
		}
	}

	/**
	 * Counts 100 ms ticks up to second × 10. With 3 it counts to 30: ticks 1 to 29 post the show
	 * runnable, tick 30 posts hide, and later ticks post nothing until reset sets the count back
	 * to zero. As a daemon thread, it does not keep the process alive.
	 */
	private class CountTimeThread extends Thread {

		private int times;
		private int second;

		public CountTimeThread(int second) {
			this.second = second * 10;
			this.times = 0;
			// 设置线程为后台线程，避免对其他线程造成影响，如果不设置该方法，在最后app退出时，会有crash
			this.setDaemon(true);
		}

		public synchronized void reset() {
			times = 0;
		}

		@Override
		public void run() {
			times = 0;
			while (true) {
				times++;
				if (times < second) {
					System.out.println("小于时间");
					// 需要改变UI,调用handler
					handler.post(runnableUi_btnVISIBLE);
				} else if (times == second) {
					System.out.println("等于时间");
					handler.post(runnableUi_btnGONE);
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Handles download links inside the page. It derives a sanitised name from the URL,
	 * Content-Disposition and MIME type, then opens the attachment dialog with the reported length
	 * and download always allowed.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			attachment_url = url;
			filename = baseFileName(HttpRequest.nameAfterFilename(url, contentDisposition, mimetype));

			if (!TextUtils.isEmpty(filename)) {
				// The extension is the text after the last dot, so "report.final.pdf" gives "pdf".
				// A name with no dot yields the whole name.
				fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			} else {
				Log.e(tag, "filename is empty");
			}
			filemimetype = mimetype;

			if (!isAttachShow) {
				attachshow(true, contentLength);
			}
		}
	}

	/*---------webview--------class---------------------------------------------------------------------------------------------------------------------*/
// webview client
	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links that openElsewhere accepts leave the WebView. All others get the session
			// cookie and load in the same view, so navigation stays inside the activity.
			if (HttpRequest.openElsewhere(emailOutboxview.this, url, OaUrl)) {
				return true;
			}
			httprequest.synCookies(emailOutboxview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error stops the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// While loading, the flipper is hidden behind the overlay. Calling stop before start
			// restarts the animation from its first frame. The loadinggif background must be an
			// AnimationDrawable for the cast to work.
			viewFlipper.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);

			Drawable drawable = loadinggif.getBackground();
			anim = (AnimationDrawable) drawable;
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
		}

		// 拦截请求，把Cookies注入请求
		@Override
		public void onLoadResource(WebView view, String url) {
			// Cookies are synced only for resources on the OaUrl host, so the session is not
			// attached to requests to other hosts.
			if (HttpRequest.sameHost(url, OaUrl)) {
				httprequest.synCookies(emailOutboxview.this, url, Psession);
			}
			super.onLoadResource(view, url);
		}
	}

	/**
	 * Shows page alert() messages in a native dialog; confirm and prompt fall back to the default
	 * handling.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			String mStrTitle = getString(R.string.dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(emailOutboxview.this);
			builder.setTitle(mStrTitle);
			builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int arg1) {
				}

			});
			builder.create().show();
			return true;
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
			// Activity和Webview根据加载程度决定进度条的进度大小
			// 当加载到100%的时候 进度条自动消失
			emailOutboxview.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}

	}

}
