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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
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
import com.android.TongDagov.login;
import com.zalrofen.tree_structure.Tree_Structure_Activity;
import com.td.lib.BaseActivity;
import com.td.lib.DownloadPathDialog;
import com.td.lib.HttpRequest;
import com.td.lib.JSONObject;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.MultiPickDialog;
import kankan.wheel.widget.MultiPickDialogListener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;

public class meetingview  extends BaseActivity implements View.OnClickListener{
	
	private static final int DIALOG_OFFICE_DOWNLOAD = 1;
	private WebView webview;
	private Handler mHandler = new Handler();
	private LinearLayout layout;
	private ImageView loadinggif;
	private AnimationDrawable anim;
	private HttpRequest httprequest;
	private SharedPreferences Shared;
	private String Psession;
	private String OaUrl;
	private String leftbtnfunc;
	private String rightbtnfunc;
	private String leftbtnname;
	private String rightbtnname;
	private boolean isbtnrightvisible = false;
	Intent intent3;
	private TextView textview;
	private TextView textview01;
	private TextView textview02;
	private Button imageButton1;
	private int flag;
	private String Id;
	private String Mid;
	private String signURl;
	private String turnUrl;
	private String enturnUrl;
	private String refuseUrl;
	private String q_id;
	private String title;
	private LinearLayout operation_btn;
	private View mask;
	// 添加收件人请求码
    private static final int ADD_RECEIVER_CODE = 2;
    private MultiPickDialog picDialog;
    private String content;
    private String content_idea;
	private static final int REQUEST_DOWNLOAD_PATH = 6;
    private static final int FILE_DOWNLOAD_CODE = 0;
	private String attachment_url;
	private String filename;
	private String filemimetype;
	
	private String[] itemstring;
	private static String phpsessidName="GOASESSID";
	ArrayList<Map<String, Object>> choosedhuman = new ArrayList<Map<String,Object>>();

	// 页面按钮：调用网页中对应的函数
	private View.OnClickListener leftbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webview.loadUrl("javascript:M.page.run('" + leftbtnfunc + "')");
		}
	};
	private View.OnClickListener rightbtnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			webview.loadUrl("javascript:M.page.run('" + rightbtnfunc + "')");
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.meetingview);
		
		Shared = this.getSharedPreferences("login", MODE_PRIVATE);
		Psession = Shared.getString("Psession", "");
		anim = new AnimationDrawable();
		OaUrl = Shared.getString("OaUrl", "");
		signURl = getResources().getString(R.string.sign_url);
		turnUrl =getResources().getString(R.string.turn_url);
		enturnUrl = getResources().getString(R.string.enturn_url);
		refuseUrl = getResources().getString(R.string.refuse_url);
		intent3 = this.getIntent();
		Id=intent3.getStringExtra("id");
		q_id = intent3.getStringExtra("meeting_id");
		Mid = intent3.getStringExtra("Mid");
		flag = Integer.parseInt(Id);
		
		
		InitView();
		InitWebView();
	}
	public void InitView(){
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		imageButton1 = (Button) findViewById(R.id.imageButton1);
		anim = new AnimationDrawable();
		layout.setVisibility(View.GONE);
		operation_btn=(LinearLayout)findViewById(R.id.operation_btn);
		mask=findViewById(R.id.mask);
		RelativeLayout group_chat = (RelativeLayout) findViewById(R.id.group_chat);
		RelativeLayout single_chat = (RelativeLayout) findViewById(R.id.single_chat);
		RelativeLayout rufuse_chat = (RelativeLayout) findViewById(R.id.rufuse_chat);
		textview = (TextView) findViewById(R.id.textView1);
		textview01 = (TextView) findViewById(R.id.TextView01);
		textview02 = (TextView) findViewById(R.id.TextView02);

		if (flag == 1 || flag == 4) {
			imageButton1.setVisibility(View.VISIBLE);
			group_chat.setVisibility(View.VISIBLE);
			single_chat.setVisibility(View.VISIBLE);
			rufuse_chat.setVisibility(View.VISIBLE);
			textview.setText("签收");
			textview01.setText("委托");
			textview02.setText("拒签");
		} else if (flag == 2) {
			imageButton1.setVisibility(View.VISIBLE);
			group_chat.setVisibility(View.VISIBLE);
			single_chat.setVisibility(View.GONE);
			rufuse_chat.setVisibility(View.GONE);
			textview.setText("转发");
		} else {
			imageButton1.setVisibility(View.GONE);

		}
		mask.setOnClickListener(this);
		single_chat.setOnClickListener(this);
		group_chat.setOnClickListener(this);
		rufuse_chat.setOnClickListener(this);
	}
	@SuppressLint("JavascriptInterface")
	public void InitWebView()
    {
		httprequest = new HttpRequest();
		Intent intent  = this.getIntent();
    	String url = intent.getStringExtra("detail_url");
		HttpRequest htt = new HttpRequest();
		webview=(WebView) findViewById(R.id.myweb);
		WebSettings settings  = webview.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setSupportZoom(true);
		 settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		
		webview.addJavascriptInterface(this, "Android");
		htt.synCookies(this, OaUrl+url, Psession);
		webview.loadUrl(OaUrl+url);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());

    	
    }
	
	public void OnBackToMain(View v)
	{
		this.finish();
	}
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (HttpRequest.openElsewhere(meetingview.this, url, OaUrl)) {
				return true;
			}
			httprequest.synCookies(meetingview.this, url, Psession);
			view.loadUrl(url);
			Log.v("url", url);
			return true;
		}

		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			webview.setVisibility(View.GONE);
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			Drawable loading = loadinggif.getBackground();
			anim = (AnimationDrawable) loading;
			anim.stop();
			anim.start();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
		}
		
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}

	}
	@JavascriptInterface
	public void buildHead(String head ) {
	}

	
	@JavascriptInterface
	public void backToList() {
		this.finish();
	}
	public void OnBack(View v)
	{
		this.finish();
	}
	@JavascriptInterface
	public void showTips(final String strtips){
		
		mHandler.post(new Runnable() {
			public void run() {

				DisplayMetrics metric = new DisplayMetrics();
				float density = getResources().getDisplayMetrics().density; // 屏幕密度

				LayoutInflater inflater = getLayoutInflater();
				View toastView = inflater
						.inflate(R.layout.toast, null);
				Toast toast = new Toast(getApplicationContext());
				toast.setView(toastView);

				TextView tv = (TextView) toastView.findViewById(R.id.toastinfo);
				tv.setText(strtips);
				tv.setTextColor(Color.WHITE);
				toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, (int) (50 * density));
				toast.show();

			}
		});

	}
	
	//直接下载附件===============================================
		public void downloadfile(String attachment_url, String filename) {
			Intent intent = new Intent(this, downloadprogress.class);
			intent.putExtra("url", attachment_url);
			intent.putExtra("filename", filename);
			startActivityForResult(intent, FILE_DOWNLOAD_CODE);
		}

		// 下载附件到指定目录===============================================
		public void downloadfile2(String attachment_url, String editPath) {
			Intent intent = new Intent(this, downloadprogress.class);
			intent.putExtra("url", attachment_url);
			intent.putExtra("filename", filename);
			intent.putExtra("editPath", editPath);
			startActivityForResult(intent, FILE_DOWNLOAD_CODE);
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode,Intent data) {
			if (requestCode == FILE_DOWNLOAD_CODE) {
				String downloadFilePath = data.getStringExtra("filepath");
				if (downloadFilePath.equals("")) {
					Toast.makeText(meetingview.this, R.string.download_failed,Toast.LENGTH_LONG).show();
				} else {
					String stmp = getText(R.string.download_success).toString();
					stmp += downloadFilePath;
					Toast.makeText(meetingview.this, stmp, Toast.LENGTH_LONG).show();

					OpenFileUseOtherAPP.openFile(this, downloadFilePath);
				}
			} else if (requestCode == REQUEST_DOWNLOAD_PATH) {
				System.out.println("requestCode == REQUEST_DOWNLOAD_PATH");
				if (resultCode == DownloadPathDialog.DOWNLOADPATHDIALOG_RESULT_CODE) {
					String resultPath = data.getStringExtra("resultPath");

					System.out.println("emailview---onActivity--保存路径为=="
							+ resultPath);

					downloadfile2(attachment_url, resultPath);
				}
			} else if (requestCode == ADD_RECEIVER_CODE) {
				ArrayList<Map<String, Object>> tempChoosed = new ArrayList<Map<String, Object>>();
				tempChoosed = (ArrayList<Map<String, Object>>) data
						.getSerializableExtra("mChoosedItems");
				choosedhuman = (ArrayList<Map<String, Object>>) tempChoosed
						.clone();
				String ToItems = "";
				if (choosedhuman.size() > 0) {
					picDialog.show();
					nameID ="";
					for (int i = 0; i < choosedhuman.size(); i++) {
						ToItems += choosedhuman.get(i).get("user_name") + ",";
						nameID += choosedhuman.get(i).get("user_uid") + ","; 
					}
					picDialog.content.setText(ToItems);
				} else {
					Toast.makeText(meetingview.this, "请选择人员", Toast.LENGTH_SHORT).show();
					picDialog.show();
				}
			}
		}
		private boolean isAttachShow = false;
		public String nameID="";
		public void attachshow() {

			isAttachShow = true;
			isAppAvailible.isAvilible(meetingview.this, "com.olivephone.edit");
			itemstring = getResources().getStringArray(R.array.itemstring);
			String title = getString(R.string.attachweb_tosee);

			AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
			downloadDialog.setIcon(android.R.drawable.ic_dialog_info);
			downloadDialog.setTitle(title);
			downloadDialog.setItems(itemstring,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								downloadfile(attachment_url, filename);
								break;
							case 1:
								Intent intent = new Intent();
								intent.setDataAndType(
										Uri.fromFile(new File("/sdcard/TongDa")),
										"*/*");
								intent.setClass(meetingview.this,
										DownloadPathDialog.class);
								startActivityForResult(intent,
										REQUEST_DOWNLOAD_PATH);
								break;
							default:
								break;
							}
							isAttachShow = false;
						}

					});

			downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isAttachShow = false;
				}

			});

			downloadDialog.setIcon(android.R.drawable.ic_dialog_info);
			downloadDialog.create().show();
		}
		private class MyWebViewDownLoadListener implements DownloadListener {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				attachment_url = url;
				filename = HttpRequest.nameAfterFilename(url, contentDisposition, mimetype);
				filemimetype = mimetype;
				if (isAttachShow == false)
					attachshow();
			}

		}
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			switch (id) {
			case DIALOG_OFFICE_DOWNLOAD: // 弹出对话框
				String message = getString(R.string.install);
				String title = getString(R.string.td_oa);
				String downloadnow = getString(R.string.downloadnow);
				String notdownload = getString(R.string.notdownload);
				final String downurl = getString(R.string.url_olivephone);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(message);
				builder.setTitle(title);
				builder.setPositiveButton(downloadnow,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Uri uri = Uri.parse(downurl);
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
							}
						});
				builder.setNegativeButton(notdownload,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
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

		public void ShowPic(String pic_url,String filename){
			Intent intent=new Intent(this, imageview.class);
			intent.putExtra("picurl", pic_url);
			intent.putExtra("filename", filename);
			this.startActivity(intent);
		}

	

	public class SignTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String response = postSign(OaUrl+signURl);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				toSignJson(result);
			}else{
				Toast.makeText(meetingview.this, "请求有错", Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	public class PostTurnTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String response = postTurn(OaUrl+turnUrl);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				toSignJson(result);
			}else{
				Toast.makeText(meetingview.this, "请求有错", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	public class PostEnTurnTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String response = postEnTurn(OaUrl+enturnUrl);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				toSignJson(result);
			}else{
				Toast.makeText(meetingview.this, "请求有错", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	public class RefuseTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String response = postRefuse(OaUrl+refuseUrl);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result!=null) {
				toSignJson(result);
			}else{
				Toast.makeText(meetingview.this, "请求有错", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	public void Operation(View v) {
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
	
	public void toSignJson(String jsonstring) {

		try {
			JSONObject jsontype;
			jsontype = new JSONObject(jsonstring);
			String resultType = jsontype.getString("type");
			
			if (resultType.equals("success")) {
				Toast.makeText(meetingview.this, jsontype.getString("msg"), Toast.LENGTH_SHORT).show();
				this.finish();
			}else{
				Toast.makeText(meetingview.this, jsontype.getString("msg"), Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 

	}
	
	private String postSign(String Url) {
		String response = "";
		HttpPost httppost = new HttpPost(Url);
		httppost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Q_ID", q_id));
		try {
			HttpEntity entityrequest = new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8);
			httppost.setEntity(entityrequest);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpresponse = httpClient.execute(httppost);

			StringBuilder builder = new StringBuilder();
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpresponse.getEntity();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				// 添加到sb去
				String s = bufferedReader.readLine();
				while (s != null) {
					builder.append(s);
					s = bufferedReader.readLine();
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(meetingview.this, login.class);
				startActivity(intent);
				finish();
			}
		}
		return response;
	}
	
	private String postRefuse(String Url) {
		String response = "";
		HttpPost httppost = new HttpPost(Url);
		httppost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Q_ID", q_id));
		parameters.add(new BasicNameValuePair("REFUSE_OPINION", content_idea));
		try {
			HttpEntity entityrequest = new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8);
			httppost.setEntity(entityrequest);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpresponse = httpClient.execute(httppost);

			StringBuilder builder = new StringBuilder();
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpresponse.getEntity();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				// 添加到sb去
				String s = bufferedReader.readLine();
				while (s != null) {
					builder.append(s);
					s = bufferedReader.readLine();
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(meetingview.this, login.class);
				startActivity(intent);
				finish();
			}
		}
		return response;
	}
	
	private String postTurn(String Url) {
		String response = "";
		HttpPost httppost = new HttpPost(Url);
		httppost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("ID", Mid));
		parameters.add(new BasicNameValuePair("READ_USER", nameID));
		parameters.add(new BasicNameValuePair("TRANSMIT_OPINION", content_idea));
		try {
			HttpEntity entityrequest = new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8);
			httppost.setEntity(entityrequest);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpresponse = httpClient.execute(httppost);

			StringBuilder builder = new StringBuilder();
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpresponse.getEntity();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				// 添加到sb去
				String s = bufferedReader.readLine();
				while (s != null) {
					builder.append(s);
					s = bufferedReader.readLine();
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(meetingview.this, login.class);
				startActivity(intent);
				finish();
			}
		}
		return response;
	}
	
	private String postEnTurn(String Url) {
		String response = "";
		HttpPost httppost = new HttpPost(Url);
		httppost.setHeader("Cookie", phpsessidName+"="+Psession);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("Q_ID", q_id));
		parameters.add(new BasicNameValuePair("MANDATARY", nameID));
		parameters.add(new BasicNameValuePair("ENTUST_OPINION", content_idea));
		try {
			HttpEntity entityrequest = new UrlEncodedFormEntity(parameters,
					HTTP.UTF_8);
			httppost.setEntity(entityrequest);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpresponse = httpClient.execute(httppost);

			StringBuilder builder = new StringBuilder();
			if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = httpresponse.getEntity();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				// 添加到sb去
				String s = bufferedReader.readLine();
				while (s != null) {
					builder.append(s);
					s = bufferedReader.readLine();
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
				Intent intent = new Intent();
				intent.putExtra("RELOGIN", "isLost");
				intent.setClass(meetingview.this, login.class);
				startActivity(intent);
				finish();
			}
		}
		return response;
	}
	boolean hasClickOptation= false;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_chat: 
			if (flag==2) {
				picDialog = new MultiPickDialog(meetingview.this, flag,false,new MultiPickDialogListener() {
					
					@Override
					public void onSelect() {
						// 选择人员
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
		                bundle.putSerializable("choosed", (Serializable) choosedhuman);
		                intent.putExtras(bundle);
						intent.putExtra("request", 1);
						intent.setClass(meetingview.this, Tree_Structure_Activity.class);
						startActivityForResult(intent, ADD_RECEIVER_CODE);
						
					}
					
					@Override
					public void onFinish() {
						// 点击确定
						content = nameID;
						content_idea = picDialog.content_idea.getText().toString();
						new PostTurnTask().execute();
					}
					
					@Override
					public void onClear() {
						// 清除
						choosedhuman.clear();
					}
					
					@Override
					public void onCancel() {
						
					}
				});
				picDialog.show();
			}else {
				new SignTask().execute();
			}
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
			break;
		case R.id.single_chat: 
			picDialog = new MultiPickDialog(meetingview.this, flag,false,new MultiPickDialogListener() {
				
				@Override
				public void onSelect() {
					// 选择人员
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
	                bundle.putSerializable("choosed", (Serializable) choosedhuman);
	                intent.putExtras(bundle);
					intent.putExtra("request", 1);
					intent.setClass(meetingview.this, Tree_Structure_Activity.class);
					startActivityForResult(intent, ADD_RECEIVER_CODE);
					
				}
				
				@Override
				public void onFinish() {
					// 点击确定
					content = nameID;
					content_idea = picDialog.content_idea.getText().toString();
					new PostEnTurnTask().execute();
				}
				
				@Override
				public void onClear() {
					// 清除
					choosedhuman.clear();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			picDialog.show();
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
			break;
		case R.id.rufuse_chat: 
			picDialog = new MultiPickDialog(meetingview.this, flag,true,new MultiPickDialogListener() {
				
				@Override
				public void onSelect() {
					
				}
				
				@Override
				public void onFinish() {
					// 点击确定
					content_idea = picDialog.content_idea.getText().toString();
					new RefuseTask().execute();
				}
				
				@Override
				public void onClear() {
					// 清除
					choosedhuman.clear();
				}
				
				@Override
				public void onCancel() {
					
				}
			});
			picDialog.show();
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
			break;
		case R.id.mask: 
			operation_btn.setVisibility(View.GONE);
			mask.setVisibility(View.GONE);
			hasClickOptation = false;
			break;
		default:
			break;
		}
	}
}
