/*
 * Shows one workflow page from the OA server in a WebView. onCreate reads the server base URL and
 * session from the "login" preferences, sets the session as a cookie for that base, and loads the
 * base joined with the detail_url extra. MyWebViewClient keeps every link inside the same WebView
 * and swaps between a loading animation and the page; the anim field carries the animation from
 * its start callback to its finish callback. MyWebChromeClient replaces page alerts with a native
 * dialog, and MyWebViewDownLoadListener hands downloads to another app. GetAuthCode packs
 * telephony identifiers into JSON, encrypts it with XXTEA and returns it as Base64.
 */
package com.td.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.TongDagov.R;
import com.td.lib.XXTEA;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class work_flow extends Activity {
	
	
	/**
	 * Session value from preferences, sent to the page as a cookie whose name comes from
	 * R.string.sessid_name.
	 */
	private String Psession;
	private String OaUrl;
	private String weburl;
	private SharedPreferences Shared;
	private LinearLayout layout;
	/**
	 * Assigned in onPageStarted and stopped in onPageFinished, so it carries the loading animation
	 * between the two callbacks.
	 */
	private AnimationDrawable anim;
	private RelativeLayout layout2;
	private ImageView loadinggif;
	
	WebView webview;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.work_flow);
		// One map per toolbar option, with keys name and action, filled from the fixed JSON below.
		final LinkedList<Map<String, String>> ll = new LinkedList<Map<String, String>>();
		try {
		    JSONObject json = null;
		    JSONObject json2 = null;
		    String temp_title = null;
		    String temp_back_name = null;
		    String temp_back_a = null;
		    JSONArray tempArray = null;
		    // Parses a fixed description with a back button, a title and three options. A
		    // JSONException skips the rest of this block and leaves ll partly filled, but onCreate
		    // still goes on to load the page.
		    json = new JSONObject("{\"left\": {\"c\": \"back\", \"n\": \"返回\", \"a\": \"b_Back\"},\"title\": \"工作流\",\"opts\": [{\"c\": \"turn\", \"n\": \"转交\", \"a\": \"b_Turn\"},{\"c\": \"save\", \"n\": \"保存\", \"a\": \"b_Save\"},{\"c\": \"checkOrgForm\", \"n\": \"查看原始表单\", \"a\": \"b_CheckOrgForm\"},]}");
	        json2 = json.getJSONObject("left");
	        temp_back_a = json2.getString("a");
	        temp_title = json.getString("title");
	        tempArray = json.getJSONArray("opts");
	        int arrlen = tempArray.length();
	        for (int i = 0; i < arrlen; i++) {
	        	json2 = tempArray.getJSONObject(i);
	        	String temp_n = json2.getString("n");
	        	String temp_a = json2.getString("a");
	            Map<String, String> map = new HashMap<String, String>();
	            map.put("name", temp_n);
	            // For the first option this gives action = b_Turn.
	            map.put("action", temp_a);
	            ll.add(map);
	        }
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		// 载入提醒带来的工作页面（detail_url），会话经 cookie 传给页面
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		// Both default to an empty string when nothing is stored, and the cookie and URL below are
		// then built from empty values.
		OaUrl = Shared.getString("OaUrl", "");
		Psession = Shared.getString("Psession", "");
		weburl = getIntent().getStringExtra("detail_url");
		layout = (LinearLayout) findViewById(R.id.linearLayout1);
		layout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadinggif = (ImageView) findViewById(R.id.imageView2);
		webview = (WebView) findViewById(R.id.webView1);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new MyWebViewClient());
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setDownloadListener(new MyWebViewDownLoadListener());
		// The cookie is set before loadUrl so the first request already carries the session. It is
		// keyed to OaUrl, the same base that the page URL starts with.
		CookieManager.getInstance().setCookie(OaUrl, getString(R.string.sessid_name) + "=" + Psession);
		// A missing detail_url extra is null, and concatenation turns it into the text null in the
		// URL.
		webview.loadUrl(OaUrl + weburl);
	}
	
	//代表客户端 操作关闭当前页面

	public void backtomain()
	{
		finish();
	}
	
	/**
	 * Builds a JSON object by hand with the keys deviceId, phoneNumber, imsi, imei and model. It
	 * encrypts the string's default-charset bytes with XXTEA and returns the ciphertext as Base64.
	 * The TelephonyManager calls need the phone-state permission.
	 */
	public String GetAuthCode()
	{
		TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		String imsi = TelephonyMgr.getSubscriberId();
		// Null identifiers become empty strings, so the JSON gets "" for them. deviceId has no
		// such check, so a null device id is written as the text null.
		if(imsi==null)
			imsi="";
		// The value stored under the imei key is the SIM serial number, not getDeviceId.
		String imei = TelephonyMgr.getSimSerialNumber();
		if(imei==null)
			imei="";
		String deviceId = TelephonyMgr.getDeviceId(); 
		String phoneNumber = TelephonyMgr.getLine1Number();
		if (phoneNumber == null)
			phoneNumber="";
		String model = android.os.Build.MANUFACTURER+" "+android.os.Build.MODEL;
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"deviceId\":").append("\""+deviceId+"\"");
		sb.append(",");
		sb.append("\"phoneNumber\":").append("\""+phoneNumber+"\"");
		sb.append(",");
		sb.append("\"imsi\":").append("\""+imsi+"\"");
		sb.append(",");
		sb.append("\"imei\":").append("\""+imei+"\"");
		sb.append(",");
		sb.append("\"model\":").append("\""+model+"\"");
		sb.append("}");
		
		byte[] rs = XXTEA.encrypt(sb.toString().getBytes(), "XXTEA_KEY_PLACEHOLDER".getBytes());
		String 
		encode = Base64.encodeToString(rs, Base64.DEFAULT);
		
		return encode;
	}
	/**
	 * Only alerts get a custom dialog. Confirm and prompt fall through to the default
	 * WebChromeClient handling.
	 */
	public class MyWebChromeClient extends WebChromeClient {

		@Override  
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
		{  
		//可以在这里对alert的样式等进行处理 然后进行return true 表示我们自己使用我们自定义的Dialog样式   
			String title = work_flow.this.getString(R.string.dialog);
			// Returning true means this dialog replaces the page's alert. result.confirm() or
			// result.cancel() must run, or the page script stays blocked.
			AlertDialog.Builder b = new AlertDialog.Builder(work_flow.this);  
			b.setTitle(title);  
			b.setMessage(message);  
			// Handles a dismissal by the back key, where the button handler never runs, so the
			// page script is still released.
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog)
				{
					result.cancel();
				}
			});
			//确定按钮，是我们判断是否使用自定义Dialog的开始 我们暂定只对确认之类的进行自定义，对可选性的不处理，调原生的Dialog  
			b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {  
			@Override
			public void onClick(final DialogInterface dialog, final int which)  
			{  
				//这里没什么可写的了 确认后 关闭Dialog 告诉页面Js我们关闭了  
				result.confirm();  
			}  
		});  
			b.create().show();  
			return true;  
		}

		@Override  
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)  
		{  
			return super.onJsConfirm(view, url, message, result);  
		}

		@Override  
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result)  
		{  
			return super.onJsPrompt(view, url, message, defaultValue, result);  
		}  

		public void onProgressChanged(WebView view, int progress)
		{
			// FEATURE_PROGRESS takes values from 0 to 10000, so the 0–100 progress is scaled by
			// 100; for example, 45 becomes 4500.
			getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress * 100);
			super.onProgressChanged(view, progress);
		}
	}

	public class MyWebViewClient extends WebViewClient
	{

		//加载
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Loading the URL here and returning true keeps navigation inside this WebView instead
			// of opening a browser.
			view.loadUrl(url);
			return true;
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any page whose certificate fails verification is not loaded, and nothing here tells
			// the user why.
			handler.cancel();
		}
		//开始加载调用
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{

			super.onPageStarted(view, url, favicon);
			// Hides the page and shows the loading views until onPageFinished reverses this.
			// onPageFinished only hides layout, so layout2 stays visible.
			webview.setVisibility(View.GONE);  
			loadinggif.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.VISIBLE);
			Drawable imgDrawable3 = loadinggif.getBackground();
			// The loading image's background must be an AnimationDrawable, or this cast throws.
			// Calling stop() first lets start() begin again from the first frame if the animation
			// was already running.
			AnimationDrawable frameAnimation = (AnimationDrawable)imgDrawable3;
			anim= frameAnimation;
			frameAnimation.stop();
			frameAnimation.start();
		}
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Relies on onPageStarted having run first, since that is the only place anim is set.
			anim.stop();
			layout.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			webview.requestFocus();  
		}
		@Override
		public void onLoadResource(WebView view, String url)
		{
			super.onLoadResource(view, url);
		}
	}
	
	
	
	/**
	 * Opens the download URL with ACTION_VIEW so another app handles the file. startActivity
	 * throws if no app can handle the URL.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {  


		 @Override 
		 public void onDownloadStart(String url, String userAgent, String contentDisposition,  String mimetype, long contentLength) { 
			 Uri uri = Uri.parse(url); 
			 Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
			 startActivity(intent); 
		} 
		
	}
}
