/*
 * Runs the login screen of an OA client. It fills the server spinner and the credential fields
 * from the "login" SharedPreferences and can bring up a Sangfor SSL VPN before posting the
 * credentials to the selected server. On success it stores the session data and opens the main tab
 * screen. A button press goes OnLoginClick, then WriteConfig, then either the VPN chain
 * (initSslVpn, GetInetAddressTask, vpnCallback, doVpnLogin, vpnCallback again) or LoginOutTask;
 * both end in LoginThread, which runs LoginCheck off the main thread and routes on its string
 * code. These steps share StrAddress, strURL, pSession, the parsed response fields and mpDialog,
 * while autologin hands the credentials to loginprogress instead.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;
import com.sangfor.ssl.service.setting.SystemConfiguration;
import com.td.constans.MyConstans;
import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.lib.MySDcardFile;
import com.td.utils.CalanderTools;
import com.td.utils.LogToFile;
import com.td.utils.MyFileUtils;
import com.td.utils.ToastUtils;
import com.td.view.FindPasswordActivity;
import com.td.view.downloadprogress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing IVpnDelegate is what lets SangforAuth report its initialisation, authentication and
 * relogin results back through vpnCallback, reloginCallback and vpnRndCodeCallback.
 */
public class login extends BaseActivity implements IVpnDelegate {

	/**
	 * Request code used to start addressedit; onActivityResult reloads the address list whenever
	 * the result code is 1, whatever the request code.
	 */
	private static final int EDIT_ADDRESS_CODE = 0;
	/**
	 * Dialog ids passed to showDialog and built in onCreateDialog: exit confirmation and upgrade
	 * prompt.
	 */
	private static final int DIALOG_LOGOUT_ID=0;
	private static final int DIALOG_UPDATE_ID=1;
	/**
	 * Request code for downloadprogress; its result leads to the APK install attempt in
	 * onActivityResult.
	 */
	private static final int FILE_DOWNLOAD_CODE = 101;
	private String uid ;
	private String weburl;
	private String pSession;
	/**
	 * Protocol version, fixed to "6" in onCreate and sent as P_VER with every login post.
	 */
	private String P_VER;
	private String C_VER;
	
	private String components;
	private String download_url;
	private String app_title;
	/**
	 * Captured once in onCreate, so every login attempt from the same screen instance sends the
	 * same SYSTIME value.
	 */
	private Long systime;
	/**
	 * The selected address with a scheme ensured, set by LoginCheck and LoginOutTask; GetImageTask
	 * prefixes it to the logo path.
	 */
	private String strURL;
	/**
	 * Compared against "true" in LoginThread to decide between the upgrade prompt and going
	 * straight to the main screen.
	 */
	private String has_newversion;
	
	private SharedPreferences Shared;
	private ProgressDialog mpDialog;

	private EditText Username, Password;
	private CheckBox Savepwd, Autologin;
	/**
	 * Display names kept parallel with AddressList2, so a spinner position indexes the same entry
	 * in both lists.
	 */
	private List<String> AddressList;
	private Spinner Address;
	private ArrayList<Map<String, String>> AddressList2 = null;
	/**
	 * Session id stored by the previous login, read once in onCreate and sent by LoginOutTask
	 * before a new login.
	 */
	private String loginOutSession;
	private String login_out_url;
	private HttpRequest httpRequest;

	private String username = "";
	private String webversion = "";
	private String im_port = "";
	private String im_host = "";
	private String login_func_str;
	/**
	 * Taken from the launching intent: 1 stops onCreate right after the config is read, 2 shows
	 * the connection-timeout alert.
	 */
	private int loginerr;
	private int ismessageview = 0;
	private String StrAddress;
	
	private String secure_key;
	private String user_app_list;
	
	private ImageView logoView;
	private String logoUrl;
	private String logoMd5;
	/**
	 * File name of the cached logo. It becomes the server's logo md5 after a download and "nologo"
	 * when there is none, so LoginThread downloads again only when the md5 differs.
	 */
	private String logoName;
	private TextView forget_pwd_tv;
	private String push_alias;
	private String authorization_code;
	private String mute_notification;
	private String mobile_online_edit;
	private boolean isMoreThan1102;
	private String alertJson;
	private RequestCall requestIsShowForgetPwdViewCall;

	private static final String TAG = login.class.getSimpleName();

	private boolean isOpenVpn;
	private String vpn_ip;
	private String vpn_username;
	private String vpn_password;
	private String vpn_port;
	private SangforAuth sfAuth;
	/**
	 * Port used for vpnInit when vpn_port is empty or not a number.
	 */
	private int VPN_PORT = 443;
	private InetAddress m_iAddr = null;
	/**
	 * True only between onBefore and onAfter of the forgot-password probe, so onDestroy cancels
	 * just a request still in flight.
	 */
	private boolean isRequestingIsShowForgetPwdView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// avoidAppRestart may call finish(); the isFinishing check below then skips all screen
		// setup.
		avoidAppRestart();
		if (isFinishing()) {
			return;
		}
		
		this.setContentView(R.layout.login);
		
		
		final Intent intent = getIntent(); 
		
		weburl = getString(R.string.url_login);
		login_out_url = getString(R.string.login_out_url);
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		loginOutSession = Shared.getString("Psession", "");
		isMoreThan1102=Shared.getBoolean("isMoreThan1102", false);
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The app's versionName, sent as C_VER in the login post and passed on to loginprogress.
		C_VER = info.versionName;
		logoView = (ImageView) findViewById(R.id.logoView);
		Address = (Spinner) findViewById(R.id.address);
		Username = (EditText) findViewById(R.id.Username);
		Password = (EditText) findViewById(R.id.Password);
		Savepwd = (CheckBox) findViewById(R.id.savepwd);
		forget_pwd_tv = (TextView) findViewById(R.id.forget_pwd_tv);
		
		httpRequest = new HttpRequest();
		isOpenVpn = Shared.getBoolean("is_open_vpn", false);
		Autologin = (CheckBox) findViewById(R.id.autologin);
		P_VER = "6";
		systime = System.currentTimeMillis();
		
		// Must run before any path that shows mpDialog, including the autologin and VPN branches.
		InitProgress();
		
				// An error extra of 1 suppresses autologin even when the checkbox is saved as
				// checked.
				int error = intent.getIntExtra("error", 0); 
				String str_relogin = intent.getStringExtra("RELOGIN");
				loginerr = intent.getIntExtra("loginerr", 0);
				
				
				// Fills the fields, checkboxes and spinner from preferences; the branches below
				// depend on it because they read Autologin.
				ReadConfig();
				
		// With loginerr 1 the method returns before the Enter-key listener and the logo are set
		// up, leaving only the restored fields.
		if (loginerr == 1) {
			return;
		}
		if (loginerr == 2) {
			
			addresserr();
			return;
		}
		// Autologin saves the current form, copies the last stored session data into preferences
		// and the Userinfo application, then leaves for loginprogress.
		if (Autologin.isChecked() && str_relogin == null&&error!=1){
			WriteConfig();
			saveuser();
			Login();
			
			
		} 
		else if (str_relogin != null) {
			// "isLost" marks a dropped session: the user is told to log in again and
			// is_already_login is cleared.
			if (str_relogin.equals("isLost")) {
				Toast.makeText(login.this,"您已掉线，请重新登录",Toast.LENGTH_SHORT).show();	
				Shared.edit().putBoolean("is_already_login", false).commit();

				
			}
		} 
		
		
		
		// Releasing Enter in the password field clicks the login button; the button is looked up
		// once, when the listener is built.
		Password.setOnKeyListener(new View.OnKeyListener() {
			Button loginButton = (Button) findViewById(R.id.loginButton);
			
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					loginButton.performClick();
					return true;
				}
				return false;
			}
		});
		
		
	
		getLogo();
		
		
		vpn_ip = Shared.getString("vpn_ip", "");
		vpn_username = Shared.getString("vpn_username", "");
		vpn_password = Shared.getString("vpn_password", "");
		vpn_port = Shared.getString("vpn_port", "");
		
	}

	public void onForgetPwdClick(View view) {
		if (isBlank(StrAddress)) {
			ToastUtils.show(this, getString(R.string.please_config_oaurl));
			return;
		}
		Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
		Matcher m = p.matcher(StrAddress);
		if (m.matches()) {
			StrAddress = "http://" + StrAddress;
		}
		android.content.Intent i = new android.content.Intent(this, FindPasswordActivity.class);
		i.putExtra("OaUrl", StrAddress);
		startActivity(i);
	}

	/**
	 * Asks the selected server whether it offers password recovery and shows or hides the
	 * forgot-password link to match.
	 */
	private void requestIsShowForgetPwdView()
	{
		Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
		Matcher m = p.matcher(StrAddress);
		if (m.matches()) {
			StrAddress = "http://" + StrAddress;
		}
		// The probe path comes from a string resource appended to the normalised address.
		String url = StrAddress + getString(R.string.is_show_forgetpwd_url);
		requestIsShowForgetPwdViewCall = OkHttpUtils.get().url(url).build();
		requestIsShowForgetPwdViewCall.execute(new StringCallback() {
			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				isRequestingIsShowForgetPwdView = true;
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				Log.e(TAG, e.getMessage());
				forget_pwd_tv.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject json = new JSONObject(response);
					String code = json.getString("code");
					// Only a JSON code of "200" shows the link; any other code, a network error or
					// unparsable JSON hides it.
					if ("200".equals(code)) {
						forget_pwd_tv.setVisibility(View.VISIBLE);
					} else {
						forget_pwd_tv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					forget_pwd_tv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				isRequestingIsShowForgetPwdView = false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush is told about resume and pause so its session tracking follows this activity.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * Shows the cached logo file named by logoName if MySDcardFile has it; otherwise records
	 * "nologo" so a later md5 comparison forces a download.
	 */
	private void getLogo() {
		MySDcardFile sdcardFile=new MySDcardFile();
		if(sdcardFile.hasFile(logoName)){
			
			try {
				Bitmap logoBitmap = sdcardFile.getBitmap(logoName);
				logoView.setImageBitmap(logoBitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			logoName="nologo";
		}
	}

	
	@Override
	protected void onDestroy() {
		// Cancels only an unfinished probe so its callback does not touch forget_pwd_tv after the
		// activity is gone.
		if(requestIsShowForgetPwdViewCall != null && isRequestingIsShowForgetPwdView)
		{
			requestIsShowForgetPwdViewCall.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Asks whether to update and, on confirm, downloads the given URL as TongDaAPP.apk; cancel
	 * just closes the dialog.
	 */
	private void UpdateDialog(final String url) {
				Dialog dialog = new AlertDialog.Builder(login.this).setTitle("更新提示!")
				.setIcon(android.R.drawable.ic_menu_info_details).setMessage("发现有新版本客户端，是否更新？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						System.out.println("点击确认！！！url=="+url);
						downloadfile(url,"TongDaAPP.apk");

					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
				dialog.show();
	}

	/**
	 * Starts downloadprogress for a result; the file path and MIME type it returns arrive in
	 * onActivityResult under FILE_DOWNLOAD_CODE.
	 */
	public void downloadfile(String url, String filename) {
		
		Intent intent = new Intent();
		intent.setClass(this, downloadprogress.class);
		intent.putExtra("url", url);
		intent.putExtra("filename", filename);
		intent.putExtra("cookie", (String) null);
		startActivityForResult(intent, FILE_DOWNLOAD_CODE);
	}

	/**
	 * Validates the username first, then the address, and only then saves the form and starts
	 * either the VPN chain or the logout-then-login chain.
	 */
	public void OnLoginClick(View v) {
		if ("".equals(Username.getText().toString().trim())) {
			usernamealert();
		
		} else if (isBlank(StrAddress)) {
			addressalert();
		} else {
			// WriteConfig stores the spinner position that LoginCheck and LoginOutTask read back,
			// so it must run before either task starts.
			WriteConfig();
			if (isOpenVpn){
				initSslVpn();
			}else {
				new LoginOutTask().execute();
			}
		}
	}
	
	/**
	 * Only hides the soft keyboard; it does not leave the screen.
	 */
	public void OnBackClick(View v) {
		EditText usernameEdit = (EditText) findViewById(R.id.Username);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(usernameEdit.getWindowToken(), 0); 
	
	}
	

	public void addressClick(View v) {
		Address.performClick();
	}

	
	



	/**
	 * Restores credentials, checkboxes, VPN settings and logo name, and builds the spinner from up
	 * to three stored server entries.
	 */
	private void ReadConfig() {
		isOpenVpn = Shared.getBoolean("is_open_vpn", false);
		vpn_ip = Shared.getString("vpn_ip", "");
		vpn_username = Shared.getString("vpn_username", "");
		vpn_password = Shared.getString("vpn_password", "");
		vpn_port = Shared.getString("vpn_port", "");
		
		logoName=Shared.getString("logoname", "logo");
		Username.setText(Shared.getString("username", null));
		Password.setText(Shared.getString("password", null));
		Savepwd.setChecked(Shared.getBoolean("savepwd", false));
		Autologin.setChecked(Shared.getBoolean("autologin", false));

		AddressList = new ArrayList<String>();

		AddressList2 = new ArrayList<Map<String, String>>();

		// Entries are stored under p_name1..p_name3 and p_address1..p_address3; i runs 1 to 3.
		for (int i = 1; i < 4; i++) {

			String strp_name = Shared.getString(
					"p_name" + String.valueOf(i), null);
			String strp_address = Shared.getString("p_address"
					+ String.valueOf(i), null);
			// Entries with a blank address are skipped, so with only slots 1 and 3 filled the
			// spinner shows two items at positions 0 and 1.
			if (!isBlank(strp_address)) {
				AddressList.add(strp_name);
				Map<String, String> map = new HashMap<String, String>();
				map.put("p_name", strp_name);
				map.put("p_address", strp_address);
				AddressList2.add(map);
			}

		}

		final android.widget.ArrayAdapter<String> arrayAdapter = new android.widget.ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,

				AddressList);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String promptString = getString(R.string.select_the_network_environment);

		Address.setPrompt(promptString);
		Address.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		// Restores the last saved selection; selecting an item fires the listener below, which
		// sets StrAddress and starts the forgot-password probe.
		Address.setSelection(Shared.getInt("spinnerposition", 0));
		
		Log.d("readposition",
				String.valueOf(Shared.getInt("spinnerposition", 0)));
		Address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The position is used directly on AddressList2, which relies on it staying
				// parallel with the adapter's AddressList.
				StrAddress = AddressList2.get(position).get(
						"p_address");
				Log.d("StrAddress", StrAddress);
				if (!TextUtils.isEmpty(StrAddress)) {
					requestIsShowForgetPwdView();
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				StrAddress = "";
			}

		});

	}

	/**
	 * Same address loading as ReadConfig but leaves the credential fields, checkboxes and logo
	 * name untouched; used after addressedit returns result code 1.
	 */
	private void ReadConfigForAddress() {
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		isOpenVpn = Shared.getBoolean("is_open_vpn", false);
		vpn_ip = Shared.getString("vpn_ip", "");
		vpn_username = Shared.getString("vpn_username", "");
		vpn_password = Shared.getString("vpn_password", "");
		vpn_port = Shared.getString("vpn_port", "");
		
		AddressList = new ArrayList<String>();

		AddressList2 = new ArrayList<Map<String, String>>();

		for (int i = 1; i < 4; i++) {

			String strp_name = Shared.getString(
					"p_name" + String.valueOf(i), null);
			String strp_address = Shared.getString("p_address"
					+ String.valueOf(i), null);
			if (!isBlank(strp_address)) {
				AddressList.add(strp_name);
				Map<String, String> map = new HashMap<String, String>();
				map.put("p_name", strp_name);
				map.put("p_address", strp_address);
				AddressList2.add(map);
			}

		}

		final android.widget.ArrayAdapter<String> arrayAdapter = new android.widget.ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item,

				AddressList);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		String promptString = getString(R.string.select_the_network_environment);
		Address.setPrompt(promptString);
		Address.setAdapter(arrayAdapter);
		arrayAdapter.notifyDataSetChanged();
		Address.setSelection(Shared.getInt("spinnerposition", 0));

		Log.d("readposition",
				String.valueOf(Shared.getInt("spinnerposition", 0)));
		Address.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				StrAddress = AddressList2.get(position).get(
						"p_address");
				Log.d("StrAddress", StrAddress);
				if (!TextUtils.isEmpty(StrAddress)) {
					requestIsShowForgetPwdView();
				}
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				StrAddress = "";
			}

		});

	}

	/**
	 * Builds the spinner dialog shown during login; it cannot be dismissed by touching outside it.
	 */
	private void InitProgress() {
		mpDialog = new ProgressDialog(this);
		mpDialog.setCanceledOnTouchOutside(false);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		
		
		String promptstr = getString(R.string.login_please_wait);
		mpDialog.setMessage(promptstr);
		mpDialog.setIndeterminate(false);

	}


	/**
	 * Saves the form and the last parsed login response fields, and prepares the attachment
	 * directories for the user.
	 */
	private void WriteConfig() {
		Shared = getSharedPreferences("login", MODE_PRIVATE);
		SharedPreferences.Editor ed = Shared.edit();
		ed.putString("username", Username.getText().toString());
		// The password is kept only when Savepwd is checked; otherwise an empty string overwrites
		// any saved one.
		if (Savepwd.isChecked()) {
			ed.putString("password", Password.getText().toString());
		} else {
			ed.putString("password", "");
		}
		ed.putInt("spinnerposition", Address.getSelectedItemPosition());
		ed.putBoolean("savepwd", Savepwd.isChecked());
		ed.putBoolean("autologin", Autologin.isChecked());
		// These come from the latest LoginCheck; before any login in this instance they are still
		// null.
		ed.putString("authorization_code", authorization_code);
		ed.putString("mute_notification", mute_notification);
		ed.putString("mobile_online_edit", mobile_online_edit);
		ed.putString("alertJson", alertJson);

		// String comparison, not numeric: "2.0.20170101" compares greater than "2.0.20161102" at
		// the eighth character, so the flag is true; an empty webversion gives false.
		if(webversion.compareTo("2.0.20161102")>0) {
			ed.putBoolean("isMoreThan1102",true);
		}
		else{
			ed.putBoolean("isMoreThan1102",false);
		}

		// Directory paths from MyFileUtils, keyed by push_alias, are saved for downloads and
		// documents; the documents path is also put in a static MyConstans field.
		ed.putString("AttachmentRoot",
				MyFileUtils.createAttachmentBaseDir(
						getApplicationContext(),
						Environment.DIRECTORY_DOWNLOADS,push_alias));

		ed.putString("ReadDownloadFiles",
				MyFileUtils.createAttachmentBaseDir(
						getApplicationContext(),
						Environment.DIRECTORY_DOCUMENTS,push_alias));
		MyConstans.WEI_XUN_FILE_CACHE=MyFileUtils.createAttachmentBaseDir(getApplicationContext(), Environment.DIRECTORY_DOCUMENTS,push_alias);
		ed.commit();
	}

	/**
	 * Posts the credentials synchronously and returns a code: "1" for status YES, "0" for NO, "2"
	 * for a non-200 reply or any exception, otherwise the raw status text.
	 */
	private String LoginCheck() {

		String strusername = Username.getText().toString();
		String strpassword = Password.getText().toString();
		strURL = "";

		// Uses the saved spinner position when it is in range and falls back to entry 0; at least
		// one address entry must exist.
		if (AddressList2.size() > Shared.getInt("spinnerposition", 0)) {
			StrAddress = AddressList2.get(Shared.getInt(
					"spinnerposition", 0)).get("p_address");
		} else {
			StrAddress = AddressList2.get(0).get("p_address");
		}
		strURL = StrAddress;

		Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
		Matcher m = p.matcher(strURL);
		if (m.matches()) {
			strURL = "http://" + strURL;
		}
		try {
			// The login path from resources is appended to the normalised address; the form fields
			// are URL-encoded as UTF-8.
			HttpPost request = new HttpPost(strURL + weburl);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("USERNAME", strusername));
			params.add(new BasicNameValuePair("PASSWORD", strpassword));
			params.add(new BasicNameValuePair("SYSTIME", String
					.valueOf(systime)));
			params.add(new BasicNameValuePair("P_VER", P_VER));
			params.add(new BasicNameValuePair("C_VER", C_VER));
			// getIMEI supplies the device id sent with the form.
			params.add(new BasicNameValuePair("device_id",getIMEI()));
			System.out.println("C_VERC_VERC_VERC_VERC_VER=========="+C_VER);
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			request.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			// Connect and read timeouts are both 10 seconds; a timeout throws and ends in the "2"
			// code.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 10000);
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(response.getEntity());
				JSONObject json;
				String psession = "";
				String statuscode = "";
				try {
					json = new JSONObject(strResult);

					// Only the status is logged; the response carries the session id and secure key
					LogToFile.i("login_json",json.optString("status"));
					Log.i("login：", json.optString("status"));
					// optString returns an empty string for missing keys and optInt returns 0, so
					// a reply without im_port stores the port as "0".
					statuscode = json.optString("status");
					uid = json.optString("uid");
					username = json.optString("login_user_name");
					webversion = json.optString("td_myoa_version");
					psession = json.optString("session_id");
					int im_portint = json.optInt("im_port");
					im_host = json.optString("im_host");
					System.out.println("获取的IM服务:地址和接口======"+im_host+":"+im_portint);
					im_port = String.valueOf(im_portint);
					login_func_str = json.optString("login_func_str");
					app_title = json.optString("app_title");
					has_newversion = json.optString("has_newversion");
					download_url = json.optString("download_url");
					secure_key = json.optString("secure_key");
					user_app_list = json.optString("user_app");
					logoUrl=json.optString("logo_url");
					logoMd5=json.optString("logo_md5");
					components = json.optString("components");
					push_alias = json.optString("push_alias");
					authorization_code = json.optString("authorization_code");
					mute_notification = json.optString("mute_notification");
					mobile_online_edit = json.optString("mobile_online_edit");
					alertJson = json.optString("alert");
				} catch (Exception e) {
					e.printStackTrace();
					LogToFile.e("login_jsonError",e.getMessage());
				}

				if (statuscode.equals("YES")) {
					// pSession is updated only on success, so a failed attempt keeps the previous
					// value.
					pSession = psession;
					return "1";
				} else if (statuscode.equals("NO")) {
					return "0";

				} else {

					return statuscode;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			LogToFile.e("login_Exception",e.getMessage());

		}

		return "2";
	}
	
	/**
	 * Copies the IM endpoint, session, normalised address and other response values into
	 * preferences and into the Userinfo application object.
	 */
	public void saveuser() {

		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Shared.edit().putString("port", im_port)
				.commit();
		Shared.edit().putString("im_host", im_host)
				.commit();
		// Same address choice as LoginCheck: saved position if in range, else entry 0.
		if (AddressList2.size() > Shared.getInt("spinnerposition", 0)) {
			StrAddress = AddressList2.get(Shared.getInt(
					"spinnerposition", 0)).get("p_address");
		} else {
			StrAddress = AddressList2.get(0).get("p_address");
		}
		String tempaddress = StrAddress;
		Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
		Matcher m = p.matcher(tempaddress);
		if (m.matches()) {
			tempaddress = "http://" + tempaddress;
		}
		// The cast requires the application class to be Userinfo.
		Userinfo myapp = (Userinfo) getApplicationContext();

		Shared.edit().putString("UID", uid)
				.commit();
		Shared.edit().putString("Psession", pSession)
		.commit();
		Shared.edit().putString("OaUrl", tempaddress)
				.commit();
		Shared.edit().putString("login_func_str", login_func_str)
				.commit();
		Shared.edit().putString("app_title", app_title)
				.commit();
		Shared.edit().putString("Web_version", webversion)
				.commit();
		Shared.edit().putString("User_name", username)
				.commit();
		Shared.edit().putInt("MessageView", ismessageview)
				.commit();
		Shared.edit().putString("secure_key", secure_key)
				.commit();
		Shared.edit().putString("user_app_list", user_app_list).commit();
		Shared.edit().putString("components", components).commit();
		
		
		// Only whether a session is present is logged, not the session itself
		Log.w("TestOnLine", "---------存入的 session--------" + !TextUtils.isEmpty(pSession));
		Log.w("TestOnLine", "---------读取的session--------"
				+ !TextUtils.isEmpty(Shared.getString("Psession", "")));
		// The application object gets the same values just written to preferences.
		myapp.SetUid(uid);
		myapp.SetPsession(pSession);
		myapp.SetOaUrl(tempaddress);
		myapp.Setlogin_func_str(login_func_str);
		myapp.SetUser_name(username);
		myapp.SetWeb_version(webversion);
		myapp.Setapp_title(app_title);
		myapp.SetMessageView(ismessageview);
		myapp.SetSecure_Key(secure_key);
		
	}

	/**
	 * Clears the push alias first and, once JPush reports back, sets it to push_alias from the
	 * latest login response.
	 */
	private void setJPushAlias(){

		JPushInterface.setAlias(this, "" , new TagAliasCallback() {
			@Override
			public void gotResult(int i, String s, Set<String> set) {
				JPushInterface.setAlias(login.this,  push_alias, null);

			}
		});

	}

	/**
	 * Autologin path: does not contact the server here but passes the credentials and the
	 * normalised address to loginprogress and closes this screen.
	 */
	public void Login() {
		if (AddressList2.size() > Shared.getInt("spinnerposition", 0)) {
			StrAddress = AddressList2.get(Shared.getInt(
					"spinnerposition", 0)).get("p_address");
		} else {
			StrAddress = AddressList2.get(0).get("p_address");
		}
		String usernameString = Username.getText().toString();
		String passwordString = Password.getText().toString();
		String tempaddress = StrAddress;
		Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
		Matcher m = p.matcher(tempaddress);
		if (m.matches()) {
			tempaddress = "http://" + tempaddress;
		}
		Intent intent = new Intent();
		intent.putExtra("username", usernameString);
		intent.putExtra("password", passwordString);
		intent.putExtra("address", tempaddress);
		intent.putExtra("C_VER", C_VER);
		intent.putExtra("weburl", weburl);
		intent.setClass(this, loginprogress.class);
		startActivity(intent);
		finish();
}

	/**
	 * This alert and the five below share the "login failed" title and an OK button and differ
	 * only in message; addresserr serves both the "2" code and loginerr 2.
	 */
	public void usernamealert() {
		String title = getString(R.string.login_failed);
		String message = getString(R.string.inputusername);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
	public void addressalert() {
		String title = getString(R.string.login_failed);
		String message = getString(R.string.inputOAaddress);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
	public void erroralert(String strerror) {
		String title = getString(R.string.login_failed);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(strerror);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
	public void loginerroralert() {
		String title = getString(R.string.login_failed);
		String message = getString(R.string.login_again);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	public void illegalHostAlert() {
		String title = getString(R.string.login_failed);
		String message = getString(R.string.login_host_illegal);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	public void addresserr() {
		String title = getString(R.string.login_failed);
		String message = getString(R.string.connection_timed_out);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}


	/**
	 * Every key event reaching this method is reported as handled; a first, non-repeated Back
	 * press opens the exit confirmation.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(DIALOG_LOGOUT_ID);
		}

		return true;
	}

	/**
	 * Builds the dialogs behind showDialog; the activity creates each id once and reuses it
	 * afterwards.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {

		case DIALOG_LOGOUT_ID:

			String message = getString(R.string.exitnote);
			String title = getString(R.string.prompt);
			builder = new AlertDialog.Builder(this);
			builder.setMessage(message);
			builder.setTitle(title);

			builder.setPositiveButton(R.string.confirm,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Confirming exit sends the user to the home screen and then ends the
							// process.
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							System.exit(0);

						}
					});
			builder.setNegativeButton(R.string.cancel,
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});

			dialog = builder.create();
			break;
		case DIALOG_UPDATE_ID:
			String message2 = getString(R.string.whether_to_upgrade);
			String positiveText = getString(R.string.update_immediately);
			String strtitle = getString(R.string.td_oa);
			builder = new AlertDialog.Builder(this)
					.setTitle(strtitle)
					.setMessage(message2)
					.setPositiveButton(positiveText,
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									String url = StrAddress + download_url;

									Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
									Matcher m = p.matcher(url);
									if (m.matches()) {
										url = "http://" + url;
									}
									downloadfile(url, "TongDaAPP.apk");

								}
							})
					.setNegativeButton(R.string.not_to_upgrade,
							new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog,
										int which) {

									// Declining the upgrade follows the same steps as
									// LoginThread's success path: push alias, save form and
									// session, open ispirittab, close this screen.
									dialog.dismiss();
									setJPushAlias();
									WriteConfig();
									saveuser();
									Shared.edit().putString("secure_key", secure_key).commit();
									Intent intent = new Intent();
									intent.setClass(login.this, ispirittab.class);
									startActivity(intent);
									overridePendingTransition(R.anim.slide_bottom_in, 0);
									finish();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = null;
	}
		return dialog;
	}
	/**
	 * True for null, empty or whitespace-only strings, e.g. "  ".
	 */
	public static boolean isBlank(String str) {

		return (str == null || str.trim().length() == 0);
	}

	public void editaddress(View v) {
				Intent intent1 = new Intent(this, addressedit.class);
				startActivityForResult(intent1, EDIT_ADDRESS_CODE);
			
	
	}
	@Override
	protected void onActivityResult(int requestCode, 
			int resultCode, Intent data) { 
		// A result code of 1 from any started activity reloads the address entries.
		if(resultCode==1)
		{
			ReadConfigForAddress();
		}
		switch (requestCode) {
		case FILE_DOWNLOAD_CODE:
			String fn = "";
			String mime = "";
			// With no result data the path stays empty and the download-failed toast is shown.
			if (data == null) {
				fn = "";
			} else {
				fn = data.getStringExtra("filepath");
				mime = data.getStringExtra("mimetype");
			}
			if (!fn.equals("")) {
				
				Intent newintent = new Intent();
				newintent.setAction(Intent.ACTION_VIEW);
				newintent.addCategory(Intent.CATEGORY_DEFAULT);
				File file=new File(fn);
				if (file.exists())
				{
					// Opens the downloaded file with the package-archive MIME type so the system
					// installer handles it; a missing file shows a toast instead.
					Uri uri = Uri.fromFile(file);
					newintent.setDataAndType(uri,"application/vnd.android.package-archive");
					newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(newintent);
				}
				else
				{
					ToastUtils.show(this,getString(R.string.not_find_apk));
				}
            
			         

			} else {
				Toast.makeText(this, R.string.download_failed,
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
		
	}
	
	public void onAboutClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, helpview.class);
		startActivity(intent);
	}


	/**
	 * Logs out any earlier VPN session, initialises SangforAuth with this activity as delegate and
	 * resolves the VPN host off the main thread; the dialog stays up until a VPN callback or error
	 * dismisses it.
	 */
	private void initSslVpn()
	{
		SangforAuth.getInstance().vpnLogout();
		sfAuth = SangforAuth.getInstance();
		try{
			sfAuth.init(this, this, 1);
			// The connect timeout parameter is set to "5".
			sfAuth.setLoginParam("Auth.Connect.timeout", String.valueOf(5));
		}catch(SFException e){
			e.printStackTrace();
		}
		mpDialog.show();
		new GetInetAddressTask().execute();
	}

	/**
	 * Only authType 1 is handled, with the stored VPN username and password; any other type is
	 * only logged.
	 */
	private void doVpnLogin(int authType){
		Log.d(TAG, "doVpnLogin authType " +authType);
		SangforAuth authManager = SangforAuth.getInstance();
		boolean loginSuccess = false;
		switch (authType) {
			case 1:
				authManager.setLoginParam("NamePasswordAuth.name", this.vpn_username);
				authManager.setLoginParam("NamePasswordAuth.password", this.vpn_password);
				// The boolean only reports whether the call was accepted; the authentication
				// result arrives later in vpnCallback.
				loginSuccess = authManager.vpnLogin(authType);
				break;
			default:
				Log.w(TAG, "default authType " + authType);
		}
		if(loginSuccess){
			Log.i(TAG, "success to call login method");
		}else{
			Log.i(TAG, "fail to call login method");
		}
	}


	/**
	 * Only logs: stage 0 is the start, stage 1 the end, where reserved -1 is logged as success.
	 */
	public void reloginCallback(int stage, int reserved) {
		switch (stage) {
			case 0:
				Log.e(TAG, "relogin callback start relogin start ...");
				break;
			case 1:
				Log.e(TAG, "relogin callback end relogin ...");
				if (reserved == -1) {
					Log.e(TAG, "relogin callback, relogin success!");
				} else {
					Log.e(TAG, "relogin callback, relogin failed");
				}
				break;
		}
	}

	/**
	 * Drives the VPN chain from SangforAuth results; the log texts name each case.
	 */
	public void vpnCallback(int result, int authType) {
		SangforAuth authManager = SangforAuth.getInstance();
		switch (result) {
			// Case logged as init success: continues with name and password authentication.
			case 1:
				Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is "
						+ authManager.vpnQueryStatus());
				Log.i(TAG, "vpnResult===================" + result + "\nauthType ==================" + authType);
				doVpnLogin(1);
				break;
			// Init and auth failures both close the progress dialog and show an alert, ending the
			// attempt.
			case -2:
				Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + authManager.vpnGeterr());
				mpDialog.dismiss();
				erroralert("vpn初始化vpn失败！");
				break;
			case -1:
				authManager.vpnGeterr();
				Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + authManager.vpnGeterr());
				mpDialog.dismiss();
				erroralert("vpn认证失败！");
				break;
			case 4:
				Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
				break;
			case -3:
				Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + authManager.vpnGeterr());
				break;
			case 5:
				Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS ===== " + SystemConfiguration.getInstance().getSessionId());
				break;
			// Only authType 17 counts here; the OA login starts only when getModuleUsed() returns
			// 1, otherwise the dialog stays open.
			case 2:
				if (authType == 17) {
					Log.i(TAG, "welcom to sangfor sslvpn!");
					displayToast("vpn认证成功！");
					if(SangforAuth.getInstance().getModuleUsed() == 1){
						doResourceRequest();
					}
				}
				break;
			case 3:
				Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
				break;
			case 12:
				Log.i(TAG, "online");
				displayToast("online");
				break;
			case 13:
				Log.i(TAG, "offline");
				displayToast("offline");
				break;
			default:
				Log.i(TAG, "default result, vpn result is " + result);
				break;
		}
	}

	/**
	 * Starts the OA login once the VPN is up.
	 */
	private void doResourceRequest(){
		new LoginThread().execute();
	}

	private void displayToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
		// Logs only whether the random code is null.
		Log.d(TAG, "vpnRndCodeCallback data: " + Boolean.toString(rndCode == null));
	}


    /**
     * Runs LoginCheck in the background and routes its code on the main thread.
     */
    private class LoginThread extends AsyncTask<Void, Void, String> {

    		@Override
		protected String doInBackground(Void... arg0) { 
    			return LoginCheck();
		}

    		protected void onPostExecute(String webdata) {
    			// The dialog opened by LoginOutTask or initSslVpn is closed before any result is
    			// shown.
    			mpDialog.cancel();

			if (webdata.equals("1")) {
				if(has_newversion.equals("true")){
					showDialog(DIALOG_UPDATE_ID);
				}
				else {
					String preUid = Shared.getString("UID", "");
					// With server version "2.0.20181226" or later and a different stored UID,
					// calendar events are deleted through CalanderTools; the old UID is read
					// before saveuser overwrites it.
					if (webversion.compareTo("2.0.20181226")>=0&&!TextUtils.isEmpty(preUid)&&!preUid.equals(uid)){
						CalanderTools.deleteCalendarEventByUid(context, uid);
					}
					// WriteConfig and saveuser must run before ispirittab starts so it finds the
					// new session in preferences.
					setJPushAlias();
					WriteConfig();
					saveuser();
					Shared.edit().putString("secure_key", secure_key).commit();
					Intent intent = new Intent();
					intent.setClass(login.this, ispirittab.class);
					startActivity(intent);
					finish();
					// The logo is fetched only when the cached name differs from the server's md5;
					// the task outlives this finished activity.
					if (!logoName.equals(logoMd5)){
						new GetImageTask().execute();
					}
				}
			} else if (webdata.equals("2")) {
				addresserr();
			} else if (webdata.equals("0")) {
				loginerroralert();
			} else if("3".equals(webdata)) {
				illegalHostAlert();
			}else {
				erroralert(webdata);
			}
			super.onPostExecute(webdata);
		}
    }



	/**
	 * Asks the upgrade endpoint for the current versionName and, if the first list item is "OK",
	 * offers the URL built from the address, port 8021 and the second item.
	 */
	private class CheckNewTask extends AsyncTask<Void, Void, List<String>> {
		protected List<String> doInBackground(Void... arg0) {
			HttpRequest httpRequest = new HttpRequest();

			List<String> resultList = new ArrayList<String>();
			PackageManager manager = login.this.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(login.this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String version = info.versionName;

			System.out.println("当前应用程序的版本号为：" + version);
			resultList = httpRequest.isNewVersions("http://"+ StrAddress + "/mobile/default/Upgrade/VERSION/"
					+ version);
			
			System.out.println("http://"+ StrAddress + "/mobile/default/Upgrade/VERSION/"
					+ version);
			System.out.println("CheckNewTask---resultList===" + resultList);
			return resultList;
		}

		protected void onPostExecute(List<String> webdata) {
			if (webdata.size() > 0 && webdata.get(0).toString().equals("OK")) {
				UpdateDialog("http://" + StrAddress + ":8021"
						+ webdata.get(1).toString());
			}
		}
	}
	
	/**
	 * Downloads the logo from strURL plus logoUrl using the new session cookie and decodes it into
	 * a Bitmap, or returns null on any failure.
	 */
	private class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
		protected Bitmap doInBackground(Void... arg0) {
			Bitmap bitmap = null;
			String urlName = strURL + logoUrl;
			String strSessidName = getString(R.string.sessid_name);
			try {	
			    InputStream raw =null;
			    URL url = new URL(urlName);
			    HttpURLConnection conn =(HttpURLConnection) url.openConnection();
			    // The cookie name comes from a string resource and its value is pSession from
			    // LoginCheck, so this task needs a successful login first.
			    conn.setRequestProperty("Cookie", strSessidName + "=" + pSession);
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.connect();
				raw = conn.getInputStream();
			    ByteArrayOutputStream out=new ByteArrayOutputStream();
			    byte buffer[]=new byte[1024];
			    int read;
			    // Copies the stream in 1024-byte chunks into memory before decoding.
			    while((read=raw.read(buffer))!=-1)
			    {
			    	out.write(buffer,0,read);
			    }
			    byte[] data=out.toByteArray();
			    out.close();
			    raw.close();
			    bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);   
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("----------------------------------------------");
			} 
			return bitmap;
		}

	
		protected void onPostExecute(Bitmap result) {
			System.out.println("Bitmap result============"+result);
			// A failed fetch records "nologo", so the next successful login tries again because
			// the md5 will not match.
			if(result==null){
				logoName="nologo";
				Shared.edit().putString("logoname", logoName).commit();
			}else{
				// The md5 becomes the file name, and a later login with an unchanged md5 skips the
				// download.
				logoName=logoMd5;
				Shared.edit().putString("logoname", logoName).commit();
				logoView.setImageBitmap(result);
				MySDcardFile msdcard=new MySDcardFile();
				msdcard.saveBitMap(logoName, result);
			}
			
		}
	}


	/**
	 * Resolves vpn_ip off the main thread, then starts VPN initialisation with the resulting IPv4
	 * value and port.
	 */
	private class GetInetAddressTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				m_iAddr = InetAddress.getByName(vpn_ip);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An unresolved host ends the attempt with an alert; m_iAddr keeps the last successful
			// lookup between attempts.
			if(m_iAddr == null || m_iAddr.getHostAddress() == null){
				Log.d(TAG, "vpn host error");
				mpDialog.dismiss();
				erroralert("vpn地址错误！");
				return ;
			}

			long vpnHost = VpnCommon.ipToLong(m_iAddr.getHostAddress());
			int port = VPN_PORT;
			// vpn_port "8443" gives 8443, while empty or "abc" falls back to 443.
			if (!TextUtils.isEmpty(vpn_port)) {
				try {
					port = Integer.parseInt(vpn_port);
				} catch (NumberFormatException e) {
					Log.w("login", "字符串转化为整数异常！");
					port = VPN_PORT;
				}
			}
			// On success the chain continues in vpnCallback; a false result is only logged here.
			boolean vpnInitResult = sfAuth.vpnInit(vpnHost,port );
			if (!vpnInitResult) {
				Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
			}

		}

	}

	/**
	 * Sends a logout for the previously stored session and then always starts LoginThread,
	 * whatever the logout returned.
	 */
	private class LoginOutTask extends AsyncTask<Void, Void, String> {
		
		/**
		 * The constructor runs on the calling thread, so the dialog appears before the background
		 * work starts.
		 */
		private LoginOutTask() {
			if (!mpDialog.isShowing()){
				mpDialog.show();
			}
		}

		protected String doInBackground(Void... arg0) {
			
			strURL = "";

				if (AddressList2.size() > Shared.getInt("spinnerposition", 0)) {
					StrAddress = AddressList2.get(Shared.getInt(
							"spinnerposition", 0)).get("p_address");
				} else {
					StrAddress = AddressList2.get(0).get("p_address");
				}
				strURL = StrAddress;

			Pattern p = Pattern.compile("(?:(?!^(http://|https://)).)*");
			Matcher m = p.matcher(strURL);
			if (m.matches()) {
				strURL = "http://" + strURL;
			}

			// Uses loginOutSession read in onCreate, not a session from this screen's own login.
			String data = httpRequest.putRequest(strURL + login_out_url,
					loginOutSession);

			return data;
		}
		

		protected void onPostExecute(String webdata) {
			new LoginThread().execute();

			super.onPostExecute(webdata);

		}
	}

	/**
	 * Returns the telephony device id, which LoginCheck sends as device_id.
	 */
	public String getIMEI()
	{
		TelephonyManager tm = (TelephonyManager)getApplicationContext().getSystemService(TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * If the launcher starts this activity inside a task it is not the root of, it finishes at
	 * once, so tapping the icon returns to the running task instead of stacking a second login
	 * screen.
	 */
	private void avoidAppRestart(){
		if(!isTaskRoot()){
			Intent intent = getIntent();
			if(intent != null){
				String action = intent.getAction();
				if(intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)){
					finish();
					return;
				}
			}
		}
	}
	}
