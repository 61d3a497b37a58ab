/*
 * Shows one inbox message as a web page inside a ViewFlipper and lets the user move to the
 * previous or next message, delete it, reply, forward it, or open its attachments. onCreate reads
 * the session and server address from the "login" preferences and the message details from the
 * launching intent, then loads the first page. The page calls back through the "Android" script
 * bridge: buildHead starts the neighbour lookup that fills jsonobjectLast and jsonobjectNext, and
 * docFormAttachData opens the attachment dialog. Buttons and fast horizontal swipes use those
 * neighbour records to rewrite detail_url and swap in a new WebView. Leaving always returns the
 * list of positions that were shown.
 */
package com.td.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup.LayoutParams;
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
import com.td.lib.isAppAvailible;
import com.td.utils.OpenAlreadyDownloadFileUtils;
import com.td.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class emailview extends BaseActivity {

	private Handler mHandler = new Handler();
	private WebView webview;

	private ImageView loadinggif;
	private LinearLayout layout;
	private RelativeLayout layout2;
	private HttpRequest httprequest;
	private String OaUrl;
	private String Psession;
	/**
	 * Address of the current message page; its "ID/" segment is replaced by changeUrlID each time
	 * another message is shown.
	 */
	private String detail_url;
	/**
	 * Id of the message on screen, read by the delete and neighbour requests and replaced on every
	 * move to another message.
	 */
	private String q_id;
	private final static int FILE_DOWNLOAD_CODE = 0;
	private final static int DIALOG_OFFICE_DOWNLOAD = 1;
	private String attachment_url;
	private String filename;
	private String[] itemstring;
	/**
	 * Index of the current message in the caller's list, taken from the "position" extra (default
	 * 0), then decremented or incremented on each move.
	 */
	private Integer position;
	private AnimationDrawable anim;
	private String webVersion;

	private ViewFlipper viewFlipper;
	private SharedPreferences Shared;
	private Button btnLeft;
	private TextView textTitle;
	private String leftbtnname;
	private String leftbtnfunc;
	private String title;
	/**
	 * Neighbour records from the getInboxneighbor response; both stay null until the first
	 * response parses, and a "q_id" of "NODATA" means there is no neighbour on that side.
	 */
	JSONObject jsonobjectLast;
	JSONObject jsonobjectNext;
	private Button btnLast;
	private Button btnNext;
	private Handler handler = null;
	private ImageView imgDelete;
	private ImageView imgReply;
	private LinearLayout email_operate_ll;
	/**
	 * Created on the first reply tap and reused afterwards, so its contents reflect the values
	 * current at that first tap.
	 */
	private PopupWindows popupWindows;
	private Context context;
	private ProgressDialog progressDialog;

	public static final int DELETE_RESULT_CODE = 4;// 删除邮件
	private String user_name;
	private String user_id;
	private String fileExtension;
	private String filemimetype;
	public static final int ISREAD_RESULT_CODE = 5;// 是否阅读过
	/**
	 * Every position shown, starting with the initial one and growing by one entry per move, so
	 * the same position can appear twice.
	 */
	private ArrayList<Integer> positionList;
	private String attachment_id;
	private String tag = emailview.class.getSimpleName();
	private String subject;
	private ImageView new_email_iv;
	private final int REPLY_REQUEST_CODE = 293;
	/**
	 * Only the value "1" makes the reply and forward row of the popup visible.
	 */
	private String isCanReply;

	private static final int REQUEST_DOWNLOAD_PATH = 6;

	/**
	 * Missing preference values become empty strings. The first position is recorded before any
	 * page loads, so the result list is never empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailview);
		context = this;
		progressDialog = mpDialog;

		Shared = getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		OaUrl = Shared.getString("OaUrl", "");

		webVersion = Shared.getString("Web_version", "");
		Intent i = getIntent();
		detail_url = i.getStringExtra("detail_url");
		q_id = i.getStringExtra("q_id");
		position = i.getIntExtra("position", 0);
		positionList = new ArrayList<Integer>();
		positionList.add(position);
		user_name = i.getStringExtra("from_name");
		subject = i.getStringExtra("subject");
		user_id = i.getStringExtra("from_user_id");
		attachment_id = i.getStringExtra("attachment_id");
		isCanReply = i.getStringExtra("isCanReply");

		anim = new AnimationDrawable();
		handler = new Handler();
		InitView();
		viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
		viewFlipper.addView(InitNewWebView());
		ViewConfiguration vc = ViewConfiguration.get(this);
		// Touch slop is the minimum finger travel for a swipe; the fixed 5000 px/s is the speed a
		// swipe must reach in showLastEmailDetail and showNextEmailDetail.
		mSlop = vc.getScaledTouchSlop();
		mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 8;
		mMaxFlingVelocity = 5000;
	}

	/**
	 * The loading overlays start hidden and are shown by MyWebViewClient.onPageStarted when a page
	 * begins to load.
	 */
	public void InitView() {
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		layout.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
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
		// Swaps the pressed and released background images; returning false lets the click
		// listener still receive the tap.
		btnLast.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnLast.setBackgroundResource(R.mipmap.btn_last_title);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnLast.setBackgroundResource(R.mipmap.btn_last_title0);
				}
				return false;
			}
		});
		btnNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					btnNext.setBackgroundResource(R.mipmap.btn_next_title);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					btnNext.setBackgroundResource(R.mipmap.btn_next_title0);
				}
				return false;
			}
		});
	}

	/**
	 * Wires the bottom bar: delete asks for confirmation, reply opens the reply/forward popup, and
	 * the new-mail icon opens an empty compose screen.
	 */
	public void initImagebtn() {
		email_operate_ll = (LinearLayout) findViewById(R.id.email_operate_ll);
		imgDelete = (ImageView) findViewById(R.id.img_delete);
		imgReply = (ImageView) findViewById(R.id.img_reply);
		new_email_iv = (ImageView) findViewById(R.id.new_email_iv);
		imgDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("点击了下端的删除图标!!!!!!!!q_id-----"+q_id);
				deleteEmailDialog(q_id);
			}
		});
		imgReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built on the first tap and kept for later taps.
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
	 * 删除邮件确认对话框
	 * 
	 * @param q_Id
	 */
	public void deleteEmailDialog(String q_Id) {
		// Confirming starts DeleteEmailTask, which sends the q_id field as it stands at that
		// moment; cancelling does nothing.
		new AlertDialog.Builder(this).setTitle("删除提示!")
				.setIcon(android.R.drawable.ic_menu_delete)
				.setMessage("确认删除此邮件吗？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DeleteEmailTask deleteEmailTask = new DeleteEmailTask();
						deleteEmailTask.execute();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	/**
	 * Deletes the current message on a background thread. The constructor runs on the UI thread
	 * inside the dialog click handler, so showing the progress dialog there is allowed.
	 */
	private class DeleteEmailTask extends AsyncTask<Void, Void, String> {

		public DeleteEmailTask() {
			progressDialog.setMessage(context.getString(R.string.dialog_msg_deleting_text));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = httprequest.putRequest(OaUrl + "/mobile/email/deleteinbox/id/" + q_id,
					Psession);
			return result;
		}

		/**
		 * Only the exact reply "OK" counts as success; then the activity finishes with
		 * DELETE_RESULT_CODE. Any other reply, including null, shows the failure toast and stays
		 * on the message.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if ("OK".equals(result)) {
				ToastUtils.show(context, context.getString(R.string.delete_email_sucess));
				finishAndResultDelete();
			} else {
				ToastUtils.show(context, context.getString(R.string.delete_eamil_failure));
			}
		}
	}

	/**
	 * 请求以前、以后的接口
	 */
	private class changebtnNextTask extends AsyncTask<Void, Void, String> {

		/**
		 * Fetches the previous and next messages of q_id off the UI thread and applies the result
		 * on it. A reply that is not valid JSON or lacks "Last" or "Next" leaves the old records
		 * and button states unchanged.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String url = OaUrl + "/mobile/email/getInboxneighbor/Q_ID/" + q_id;
			String result = httprequest.putRequest(url, Psession);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonobjecto = new JSONObject(result);
				jsonobjectLast = jsonobjecto.getJSONObject("Last");
				jsonobjectNext = jsonobjecto.getJSONObject("Next");
				System.out.println("Last===========" + jsonobjectLast);
				System.out.println("Next===========" + jsonobjectNext);
				if (jsonobjectLast.getString("q_id").equals("NODATA")) {
					btnLast.setVisibility(View.GONE);
				} else {
					btnLast.setVisibility(View.VISIBLE);
				}
				if (jsonobjectNext.getString("q_id").equals("NODATA")) {
					btnNext.setVisibility(View.GONE);
				} else if (btnNext.getVisibility() == View.GONE) {
					btnNext.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted to the main-thread handler by CountTimeThread so that visibility is only changed on
	 * the UI thread.
	 */
	Runnable runnableUi_btnVISIBLE = new Runnable() {
		public void run() {
			btnLast.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
		}
	};

	Runnable runnableUi_btnGONE = new Runnable() {
		public void run() {
			btnLast.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}
	};

	/**
	 * 计时器
	 */
	private class CountTimeThread extends Thread {
		/**
		 * Counts in ticks of 100 ms, so the seconds argument is multiplied by 10: with 3 seconds
		 * the buttons are re-shown on ticks 1 to 29, hidden once on tick 30, and left alone after
		 * that until reset() sets the counter back to 0. It is a daemon thread, so it does not
		 * keep the process alive.
		 */
		private int second;
		private int times;

		public CountTimeThread(int second) {
			this.second = second * 10;
			this.times = 0;
			setDaemon(true);
		}

		/**
		 * 重新计算时间
		 */
		public synchronized void reset() {
			this.times = 0;
		}

		@Override
		public void run() {
			times = 0;
			while (true) {
				++times;
				if (times < second) {
					System.out.println("小于时间");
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
	 * 控制两个按钮的显示和隐藏
	 */
	private void changeBtnNextLast() {
		String url = OaUrl + "/mobile/email/getInboxneighbor/Q_ID/" + q_id;
		String result = httprequest.putRequest(url, Psession);
		try {
			JSONObject jsonobjecto = new JSONObject(result);
			jsonobjectLast = jsonobjecto.getJSONObject("Last");
			jsonobjectNext = jsonobjecto.getJSONObject("Next");
			System.out.println("Last===========" + jsonobjectLast);
			System.out.println("Next===========" + jsonobjectNext);
			if (jsonobjectLast.getString("q_id").equals("NODATA")) {
				btnLast.setVisibility(View.GONE);
			} else {
				btnLast.setVisibility(View.VISIBLE);
			}
			if (jsonobjectNext.getString("q_id").equals("NODATA")) {
				btnNext.setVisibility(View.GONE);
			} else if (btnNext.getVisibility() == View.GONE) {
				btnNext.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 查看上一封邮件
	private void lastWebview() {
		// Moves to the previous message: takes its id and sender details from jsonobjectLast,
		// lowers position and records it in positionList.
		try {
			q_id = jsonobjectLast.getString("q_id");
			// 更新当前阅读的邮件位置
			position--;
			positionList.add(position);
			System.out.println("lastWebview---position===" + position);
			user_name = jsonobjectLast.getString("from_name");
			subject = jsonobjectLast.getString("subject");
			user_id = jsonobjectLast.getString("from_user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		detail_url = changeUrlID(detail_url, q_id);
		// The new view is added as the second child, shown with a slide animation, and then the
		// old child at index 0 is removed, so the flipper ends up holding exactly one WebView.
		viewFlipper.addView(InitNewWebView());
		// 构造动画   
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
		viewFlipper.showNext();
		viewFlipper.removeViewAt(0);
	}

	// 查看下一封邮件
	private void nextWebview() {
		// Mirror of lastWebview for the next message. With two children, showPrevious from index 0
		// wraps to index 1, so it also brings the new view forward.
		try {
			q_id = jsonobjectNext.getString("q_id");
			// 更新当前阅读的邮件位置
			position++;
			positionList.add(position);
			System.out.println("nextWebview---position===" + position);
			user_name = jsonobjectNext.getString("from_name");
			subject = jsonobjectNext.getString("subject");
			user_id = jsonobjectNext.getString("from_user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		detail_url = changeUrlID(detail_url, q_id);
		viewFlipper.addView(InitNewWebView());
		// 构造动画   
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
		viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
		viewFlipper.showPrevious();
		viewFlipper.removeViewAt(0);
	}

	public View InitNewWebView() {
		httprequest = new HttpRequest();
		webview = new WebView(this);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setSupportZoom(true); // 支持缩放
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(this, "Android");
		httprequest.synCookies(this, detail_url, Psession);
		webview.loadUrl(detail_url);
		System.out.println("emailview-------detail_url========" + detail_url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		webview.setOnTouchListener(webviewOnTouchListener);
		return webview;
	}


	/**
	 * Called when the page starts a download: the name comes from the Content-Disposition header,
	 * and the extension is the text after the last dot, so "report.pdf" gives "pdf" and a name
	 * without a dot gives the whole name. The isAttachShow check stops a second dialog from
	 * stacking, and downloading is always allowed on this path.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			attachment_url = url;
			filename = HttpRequest.nameAfterQuotedFilename(url, contentDisposition, mimetype);
			
			if (! TextUtils.isEmpty(filename)) {
				fileExtension = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
			} else {
				Log.e(tag, "filename is empty");
			}
			
			filemimetype = mimetype;
			if (! isAttachShow){
				attachshow(true, contentLength);
			} 
		}
	}

	/**
	 * 监听webview的加载进度
	 */
	public class MyWebViewClient extends WebViewClient {

		/**
		 * Links that openElsewhere handles are consumed; every other link loads in the same view
		 * after its cookies are synced, and returning true stops the default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (HttpRequest.openElsewhere(emailview.this, url, OaUrl)) {
				return true;
			}
			httprequest.synCookies(emailview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		/**
		 * Any certificate error cancels the load instead of proceeding.
		 */
		@Override
		@SuppressLint("NewApi")
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			/** 证书错误时取消加载 */
			handler.cancel();
		}

		/**
		 * Hides the message view and shows the loading layout with its frame animation; calling
		 * stop before start restarts the animation from its first frame. The cast requires
		 * imageView2's background to be an AnimationDrawable.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			viewFlipper.setVisibility(View.GONE);
			// 为了避免在整个加载页面完成后才显示loadinggif动画。在webview那里就让他显示....
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			Drawable da = loadinggif.getBackground();
			anim = (AnimationDrawable) da;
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

		// 每加载一个资源都会调用这个方法。所以这个方法里的代码量一定要小
		@Override
		public void onLoadResource(WebView view, String url) {
			// Session cookies are synced only for resources on the same host as OaUrl.
			if (HttpRequest.sameHost(url, OaUrl)) {
				httprequest.synCookies(emailview.this, url, Psession);
			}
			super.onLoadResource(view, url);
		}
	}

	/**
	 * Shows script alerts as a native dialog and returns true to mark them handled.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			String dialog = getString(R.string.dialog);
			AlertDialog.Builder builder = new AlertDialog.Builder(emailview.this);
			builder.setTitle(dialog);
			builder.setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();
			return true;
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

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The page reports 0 to 100 while the window progress bar runs 0 to 10000, so 45
			// becomes 4500.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
			super.onProgressChanged(view, newProgress);
		}
	}

	/** 客户端手指滑动界面切换 */
	private int mSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private VelocityTracker mVelocityTracker;
	float mx, my;
	float x, y;
	boolean canSwipe;

	/**
	 * Feeds every event to the velocity tracker and decides on a swipe at ACTION_UP. Returning
	 * false lets the WebView still scroll and zoom normally.
	 */
	private View.OnTouchListener webviewOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			acquireVelocityTracker(event);
			final int action = event.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					y = event.getY();
					System.out.println("按下事件------DOWN" + x + ";" + y);
					canSwipe = true;
					break;
				case MotionEvent.ACTION_MOVE:
					mx = event.getX();
					my = event.getY();
					System.out.println("移动事件" + mx + ";" + my);
					break;
				case MotionEvent.ACTION_UP:
					System.out.println("抬起事件------UP");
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
			return false;
		}
	};

	/**
	 * computeCurrentVelocity(1000) gives pixels per second; the sign of mx - x picks the
	 * direction, with a rightward move going to the previous message and a leftward one to the
	 * next.
	 */
	private void handleActionUp() {
		// 表示1000毫秒划过多少个像素
		mVelocityTracker.computeCurrentVelocity(1000);
		int xVelocity = (int) Math.abs(mVelocityTracker.getXVelocity());
		Log.w(tag, "" + xVelocity);
		// 手指向右滑动
		if ((mx - x) > 0) {
			showLastEmailDetail(xVelocity);
		}
		// 手指向左滑动
		else if ((mx - x) < 0) {
			showNextEmailDetail(xVelocity);
		}
	}

	/**
	 * Both the distance and the speed must pass their limits: a 200 px move to the right at 6000
	 * px/s goes back, while the same move at 3000 px/s does nothing. With no neighbour ("NODATA")
	 * a toast appears instead.
	 */
	private void showLastEmailDetail(int xVelocity) {
		if (Math.abs(mx - x) > mSlop && xVelocity >= mMaxFlingVelocity) {
			if (canSwipe == true && jsonobjectLast != null) {
				canSwipe = false;
				try {
					if (jsonobjectLast.getString("q_id").equals("NODATA")) {
						Toast.makeText(this, "无新邮件", Toast.LENGTH_SHORT).show();
					} else {
						lastWebview();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void showNextEmailDetail(int xVelocity) {
		if (Math.abs(x - mx) > mSlop && xVelocity >= mMaxFlingVelocity) {
			if (canSwipe == true && jsonobjectNext != null) {
				canSwipe = false;
				try {
					if (jsonobjectNext.getString("q_id").equals("NODATA")) {
						Toast.makeText(this, "无新邮件", Toast.LENGTH_SHORT).show();
					} else {
						nextWebview();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by the page script on a bridge thread after each load, so the UI changes are posted
	 * to the main thread. If parsing fails, the earlier title and left-button values stay. The
	 * posted work also starts the neighbour lookup, so the buttons and swipe targets follow the
	 * message now shown.
	 */
	@JavascriptInterface
	public void buildHead(String btninfo) {
		// 左上角返回按钮：[{"n":"返回","a":"javascript:backToList()"}]
		// 邮件详细页标题标题
		try {
			JSONObject jsonobject = new JSONObject(btninfo);
			JSONObject leftbtn0 = jsonobject.getJSONObject("left");
			leftbtnname = leftbtn0.getString("n");
			leftbtnfunc = leftbtn0.getString("a");
			title = jsonobject.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.post(new Runnable() {
			public void run() {
				btnLeft.setVisibility(View.VISIBLE);
				textTitle.setVisibility(View.VISIBLE);
				textTitle.setText(title);
				changebtnNextTask changebtnNextTask = new changebtnNextTask();
				changebtnNextTask.execute();
			}
		});

	}

	/**
	 * Hands the page-supplied action string from buildHead to the page's own M.page.run.
	 */
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String url = "javascript:M.page.run('" + leftbtnfunc + "')";
			webview.loadUrl(url);
		}
	};

	/**
	 * Shows the text in a custom toast across the top of the screen, offset by 50 dp converted to
	 * pixels: at density 2.0 that is 100 px.
	 */
	@JavascriptInterface
	public void showTips(final String strtips) {
		mHandler.post(new Runnable() {
			public void run() {
				DisplayMetrics dm = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density;
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(view);
				TextView toastinfo = (TextView) view.findViewById(R.id.toastinfo);
				toastinfo.setText(strtips);
				toastinfo.setTextColor(Color.WHITE);
				int top = 50;
				int height = (int) (top * density);
				toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, height);
				toast.show();
			}
		});
	}

	/**
	 * True while the attachment dialog is open; it is cleared when an item is chosen or the dialog
	 * is cancelled.
	 */
	private boolean isAttachShow = false;

	/**
	 * Runs on the main thread because it shows dialogs and starts activities. Images that come
	 * with an "image_list" open the gallery at "image_id"; every other attachment sets
	 * attachment_url, filename and fileExtension before the dialog opens. A missing key or a
	 * non-numeric "file_size" ends without a dialog.
	 */
	@JavascriptInterface
	public void docFormAttachData(final String attachData) {
		
		mHandler.post(new Runnable() {
			public void run() {
		if (TextUtils.isEmpty(attachData)) {
			Toast.makeText(context, "查看附件失败！", Toast.LENGTH_SHORT).show();
		} else {
			try {
				String edit_priv = "", file_ext = "", file_name = "", file_type = "", file_url = "", upload_url = "";

				JSONObject jsonobject = new JSONObject(attachData);
				edit_priv = jsonobject.getString("edit_priv");
				file_ext = jsonobject.getString("file_ext");
				file_name = jsonobject.getString("file_name");
				file_type = jsonobject.getString("file_type");
				file_url = jsonobject.getString("file_url");
				upload_url = jsonobject.getString("upload_url");
				String download_priv = jsonobject.optString("download_priv");
				String fileSizeText = jsonobject.getString("file_size");
				long fileSize = Long.valueOf(fileSizeText);
				boolean isCanDownload = true;
				// String.compareTo compares character by character, so download permission from
				// "download_priv" is enforced only when the stored web version sorts at or after
				// this string; lower versions allow downloading.
				if (webVersion.compareTo("2.0.20170731") >= 0) {
					isCanDownload = "1".equals(download_priv);
				}
				
				// 当图片时跳转到图片浏览器页面
				if ("1".equals(file_type)) {
					if (jsonobject.has("image_list")) {
						String image_id = jsonobject.getString("image_id");
						JSONArray array = jsonobject.getJSONArray("image_list");
						Intent intent = new Intent(emailview.this, PicturesPreviewActivity.class);
						intent.putExtra("jsonArray", array.toString());
						intent.putExtra("image_id", image_id);
						startActivity(intent);
					} else {
						attachment_url = OaUrl + file_url;
						filename = file_name;
						fileExtension = file_ext;
						attachshow(isCanDownload, fileSize);
					}
				} else {
					attachment_url = OaUrl + file_url;
					filename = file_name;
					fileExtension = file_ext;
					attachshow(isCanDownload, fileSize);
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

	@JavascriptInterface
	public void ShowPic(String piurl, String filename_pic) {
		Intent i = new Intent(emailview.this, imageview.class);
		i.putExtra("picurl", piurl);
		i.putExtra("filename", filename_pic);
		startActivity(i);
	}

	/**
	 * Returns every position shown with ISREAD_RESULT_CODE, so the caller learns each message
	 * opened during this visit.
	 */
	@JavascriptInterface
	public void backToList() {

		Intent intent = new Intent(); // intent 用于变量值得传递
		intent.putIntegerArrayListExtra("readPositionList", positionList);
		setResult(ISREAD_RESULT_CODE, intent);
		finish();
	}

	/**
	 * Like backToList but with DELETE_RESULT_CODE, and it adds the position of the deleted
	 * message.
	 */
	private void finishAndResultDelete() {
		Intent intent = new Intent(); // intent 用于变量值得传递
		intent.putExtra("deletedPosition", position.intValue());
		intent.putIntegerArrayListExtra("readPositionList", positionList);
		setResult(DELETE_RESULT_CODE, intent);
		finish();
	}

	public void OnBackToMain(View view) {
		backToList();
	}

	/** 程序后台处理按键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToList();
			return true;
		}
		return false;
	}

	/**
	 * "read" mode: the download screen returns the saved path under FILE_DOWNLOAD_CODE, and
	 * onActivityResult then opens the file.
	 */
	public void downloadfile(String url, String fileName) {
		Intent openprogress = new Intent(this, downloadprogress.class);
		openprogress.putExtra("url", url);
		openprogress.putExtra("filename", fileName);
		openprogress.putExtra("attachOperate", "read");
		openprogress.putExtra("cookie", Psession);
		startActivityForResult(openprogress, FILE_DOWNLOAD_CODE);
	}

	/**
	 * "download" mode: starts the download screen without waiting for a result, using the filename
	 * field.
	 */
	public void downloadfile2(String url) {
		Intent openprogress = new Intent(this, downloadprogress.class);
		openprogress.putExtra("url", url);
		openprogress.putExtra("filename", filename);
		openprogress.putExtra("attachOperate", "download");
		startActivity(openprogress);
	}

	/**
	 * An empty "filepath" means the download failed; otherwise the file opens using the extension
	 * of the attachment chosen last. A successful reply reloads the current page after re-syncing
	 * its cookies.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FILE_DOWNLOAD_CODE) {
			String path = data.getStringExtra("filepath");
			String mineType = data.getStringExtra("mimetype");

			if (path.equals("")) {
				Toast.makeText(this, R.string.download_failed, Toast.LENGTH_LONG).show();
			} else {
				OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, path);
			}
		}
		if (requestCode == REPLY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				httprequest.synCookies(this, detail_url, Psession);
				webview.loadUrl(detail_url);
			}
		}
	}

	/**
	 * Starts the compose screen in reply mode with the subject prefixed, and waits for its result
	 * so the message page can reload.
	 */
	public void OnReply() {
		Intent intent = new Intent(this, newemail.class);
		intent.putExtra("subject", "回复:" + subject);
		intent.putExtra("user_id", user_id);
		intent.putExtra("user_name", user_name);
		intent.putExtra("chooseintent", 1);
		intent.putExtra("url", detail_url);
		intent.putExtra("q_id", q_id);
		intent.putExtra("EmailOperateType", newemail.EMAIL_REPLY);
		intent.putExtra("EmailType", "inbox");
		startActivityForResult(intent, REPLY_REQUEST_CODE);
	}

	/**
	 * Full-screen popup whose outer area dismisses it on tap; the empty BitmapDrawable background
	 * and outside-touchable flag let touches outside the popup close it. The generic three-button
	 * layout is relabelled as reply, forward and cancel.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {
			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows_two, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isShowing()) {
						dismiss();
					}
				}
			});
			LinearLayout linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setText(context.getString(R.string.reply));
			bt2.setText(context.getString(R.string.email_forward_text));
			bt3.setText(context.getString(R.string.cancel));
			if("1".equals(isCanReply)){
				linearlayout.setVisibility(View.VISIBLE);
			}else{
				linearlayout.setVisibility(View.GONE);
			}
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//回复邮件
					OnReply();
					dismiss();
				}
			});

			// Forwarding passes the attachment ids from the launching intent and does not wait for
			// a result.
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//邮件转发
					Intent intent = new Intent(context, newemail.class);
					intent.putExtra("subject", "转发：" + subject);
					intent.putExtra("user_name", user_name);
					intent.putExtra("chooseintent", 1);
					intent.putExtra("url", detail_url);
					intent.putExtra("attachment_id", attachment_id);
					intent.putExtra("q_id", q_id);
					intent.putExtra("EmailOperateType", newemail.EMAIL_FORWARD);
					intent.putExtra("EmailType", "inbox");
					startActivity(intent);
					dismiss();
				}
			});

			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Item 0 opens a cached copy under "ReadDownloadFiles" when its size equals fileSize exactly,
	 * or else downloads in read mode; item 1 checks "AttachmentRoot" the same way and shows a
	 * toast when the file is already there. A 10240-byte attachment with a 10240-byte file on disk
	 * is never fetched again, while a partial or missing file is downloaded.
	 */
	public void attachshow(final boolean isCanDownload, final long fileSize) {

		/* 弹出查阅/下载附件的对话框 */
		isAttachShow = true;
		isAppAvailible.isAvilible(this, "com.olivephone.edit");
		itemstring = getResources().getStringArray(R.array.itemstring);
		String title = getString(R.string.attachweb_tosee);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setItems(itemstring, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {

				switch (which) {

					case 0: {
						// 查阅
						String pathname = Shared.getString("ReadDownloadFiles", "");
						File envFile = new File(pathname, filename);
						long fileSizeRead = envFile.length();
						if (envFile.exists() && (fileSizeRead == fileSize)) {
							OpenAlreadyDownloadFileUtils.openAlreadyDownloadFile(context, fileExtension, envFile.getAbsolutePath());
						} else {
							downloadfile(attachment_url, filename);
						}
					}
					break;
					case 1: {
						// 下载
						if (isCanDownload) {
							
							String pathname = Shared.getString("AttachmentRoot", "");
							File envFile = new File(pathname, filename);
							long fileSizeDown = envFile.length();
							if (envFile.exists() && (fileSizeDown == fileSize)) {
								// 文件已存在
								if (webVersion.compareTo("2.0.20170731") >= 0) {
									ToastUtils.show(context, getString(R.string.toast_file_download_success));
								} else {
									ToastUtils.show(context, getString(R.string.file_exit_toast_text));
								}
							} else {
								// 文件不存在
								downloadfile2(attachment_url);
							}
						} else {
							ToastUtils.show(context, getString(R.string.not_download_permission));
						}
					}
					break;
					
					default:
						break;
				
				}
				isAttachShow = false;
			}
		}
		);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isAttachShow = false;
			}
		});
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.create().show();
	}


	/**
	 * For DIALOG_OFFICE_DOWNLOAD it offers to open the install link from url_olivephone, or falls
	 * back to a read-mode download of the current attachment; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String message = null, title = null, downloadnow = null, notdownload = null;
		switch (id) {
		case DIALOG_OFFICE_DOWNLOAD:
			message = getString(R.string.install);
			title = getString(R.string.td_oa);
			downloadnow = getString(R.string.downloadnow);
			notdownload = getString(R.string.notdownload);
			final String url_olivephone = getString(R.string.url_olivephone);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(title);
			builder.setPositiveButton(downloadnow, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Uri uri = Uri.parse(url_olivephone);
					Intent instolivephone = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(instolivephone);
				}
			});
			builder.setNegativeButton(notdownload, new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downloadfile(attachment_url, filename);
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		}
		return dialog;
	}


	/** 将详细页地址中 "ID/" 之后的部分替换为新的 q_id */
	private String changeUrlID(String detail_url, String q_id) {
		char[] url_ID_ARRAY = detail_url.toCharArray();
		char id1 = 'I';
		char id2 = 'D';
		char id3 = '/';
		String url_head = "";

		for (int k = 0; k < url_ID_ARRAY.length; k++) {
			if (url_ID_ARRAY[k] == id1) {
				if (url_ID_ARRAY[k + 1] == id2) {
					if (url_ID_ARRAY[k + 2] == id3) {
						url_head = url_head + "ID/" + q_id;
						break;
					}
				}
			}
			url_head = url_head + url_ID_ARRAY[k];
		}
		return url_head;
	}

	/**
	 * Creates a tracker on the first event of a gesture and adds each event to it.
	 */
	private void acquireVelocityTracker(final MotionEvent event) {
		if (null == mVelocityTracker) {
			// 如果mVelocityTracker为空，获取一个新的滑动速度跟踪器
			mVelocityTracker = VelocityTracker.obtain();
		}
		// 加入移动事件
		mVelocityTracker.addMovement(event);
	}

	/**
	 * Recycling returns the tracker to the system pool; nulling the field makes the next gesture
	 * obtain a fresh one.
	 */
	private void releaseVelocityTracker() {
		if (null != mVelocityTracker) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
