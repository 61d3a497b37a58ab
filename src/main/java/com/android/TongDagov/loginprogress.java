/*
 * Runs the login exchange behind a progress screen, launched with the server address, credentials,
 * client version and login path as intent extras. onCreate first ends the previously stored
 * session through LoginOutTask, and only when that finishes does Login post the credentials.
 * LoginCheck runs on the background thread and fills the response fields, which onPostExecute and
 * saveuser then read on the UI thread. On success it either offers an update dialog or saves the
 * session and opens the main tab screen; on failure it returns to the login screen with an error
 * code. A chosen update is downloaded, its signer is checked, and it is handed to the package
 * installer.
 */
package com.android.TongDagov;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.td.lib.BaseActivity;
import com.td.lib.HttpRequest;
import com.td.utils.MyFileUtils;
import com.td.view.downloadprogress;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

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
import org.json.JSONObject;

public class loginprogress extends BaseActivity {

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog for the upgrade prompt.
	 */
	private static final int DIALOG_UPDATE_ID = 0;
	/**
	 * Request code that lets onActivityResult tell the download result apart from other results.
	 */
	private static final int FILE_DOWNLOAD_CODE = 101;
	private String strName = null;
	private String strPassword = null;
	private String strURL = null;
	private String C_VER = null;
	private String uid;
	/**
	 * Set only when the server reports status YES, so a failed login leaves it null.
	 */
	private String pSession = null;
	private String username = "";
	private String webversion = "";
	private String weburl = null;
	private String im_port = "";
	private String im_host = "";
	private String login_func_str = null;

	private SharedPreferences Shared = null;

	private String app_title;
	private String loginOutSession;
	private String authorization_code;
	private String login_out_url;
	private HttpRequest httpRequest;
	private String has_newversion;
	private String download_url;
	private String push_alias;
	private String secure_key;
	private String user_app_list;
	private String components;
	private String mute_notification;
	private String alertJson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginprogress);

		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		// Session saved by the last successful login, read now so LoginOutTask can end it before
		// saveuser overwrites it.
		loginOutSession = Shared.getString("Psession", "");
		Intent intent_1 = getIntent();
		strName = intent_1.getStringExtra("username");
		strPassword = intent_1.getStringExtra("password");
		strURL = intent_1.getStringExtra("address");
		C_VER = intent_1.getStringExtra("C_VER");
		weburl = intent_1.getStringExtra("weburl");

		login_out_url = getString(R.string.login_out_url);

		httpRequest = new HttpRequest();

		// Login is started from LoginOutTask.onPostExecute, so the logout request always completes
		// before the new credentials are sent.
		new LoginOutTask().execute();
	}

	/**
	 * Sets the alias to empty first and only then, in the callback, sets push_alias. That way the
	 * new alias is applied after the clear has returned, whatever response code it gave.
	 */
	private void setJPushAlias() {
		JPushInterface.setAlias(this, "", new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias, Set<String> arg2) {
				JPushInterface.setAlias(loginprogress.this, push_alias, null);

				Log.i("--极光推送--", responseCode + " ; " + push_alias);
			}
		});
	}

	/**
	 * Stores the session data from LoginCheck in the "login" preferences and then copies part of
	 * it into the application object. It relies on LoginCheck having already filled the fields.
	 */
	public void saveuser() {
		Shared = getSharedPreferences("login", Context.MODE_PRIVATE);
		Editor ed = Shared.edit();
		ed.putString("port", im_port);
		ed.putString("im_host", im_host);
		// The cast works only when the application class is Userinfo.
		Userinfo userinfo = (Userinfo) this.getApplicationContext();
		ed.putString("UID", uid);
		ed.putString("Psession", pSession);
		ed.putString("OaUrl", strURL);
		ed.putString("login_func_str", login_func_str);
		ed.putString("app_title", app_title);
		ed.putString("Web_version", webversion);
		ed.putString("User_name", username);
		ed.putString("secure_key", secure_key);
		ed.putString("user_app_list", user_app_list);
		ed.putString("components", components);
		ed.putString("alertJson", alertJson);
		ed.putString("authorization_code", authorization_code);

		// String comparison, character by character: "2.0.20170101" gives true, while
		// "2.0.20161102" itself compares as 0 and gives false.
		if (webversion.compareTo("2.0.20161102") > 0) {
			ed.putBoolean("isMoreThan1102", true);
		} else {
			ed.putBoolean("isMoreThan1102", false);
		}

		// Both directories are keyed by push_alias, so each account gets its own download and
		// document folders.
		ed.putString("AttachmentRoot",
				MyFileUtils.createAttachmentBaseDir(getApplicationContext(), Environment.DIRECTORY_DOWNLOADS, push_alias));
		ed.putString("ReadDownloadFiles",
				MyFileUtils.createAttachmentBaseDir(getApplicationContext(), Environment.DIRECTORY_DOCUMENTS, push_alias));

		// commit writes synchronously, so the preferences are on disk before Userinfo is updated
		// and the next screen starts.
		ed.commit();
		userinfo.SetUid(uid);
		userinfo.SetPsession(pSession);
		userinfo.SetOaUrl(strURL);
		userinfo.Setlogin_func_str(login_func_str);
		userinfo.SetUser_name(username);
		userinfo.SetWeb_version(webversion);
		userinfo.Setapp_title(app_title);
		userinfo.SetSecure_Key(secure_key);
	}

	/**
	 * Posts the credentials as a UTF-8 form and returns 1 for status YES, 0 for any other status,
	 * and 2 for a non-200 reply or a request failure. Runs off the UI thread and stores the parsed
	 * values in fields.
	 */
	private int LoginCheck() {
		HttpPost httppost = new HttpPost(strURL + weburl);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("USERNAME", strName));
		params.add(new BasicNameValuePair("PASSWORD", strPassword));
		params.add(new BasicNameValuePair("P_VER", "6"));
		params.add(new BasicNameValuePair("C_VER", C_VER));
		try {
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);
			HttpClient httpclient = new DefaultHttpClient();
			// Connection and read each time out after 10000 ms. A timeout throws and ends in the
			// outer catch, giving 2.
			httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);  //连接超时
			httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);//读取超时

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				/* 读返回数据 */
				String strResult = EntityUtils.toString(response.getEntity());
				String strResult_status = "";
				String pSession_tmp = "";
				try {
					JSONObject jsonObject = new JSONObject(strResult);
					jsonObject.toString();
					strResult_status = jsonObject.optString("status");
					uid = jsonObject.optString("uid");
					username = jsonObject.optString("login_user_name");
					webversion = jsonObject.optString("td_myoa_version");
					pSession_tmp = jsonObject.optString("session_id");
					// optInt yields 0 when im_port is missing or not numeric, so the stored port
					// becomes "0".
					int port = jsonObject.optInt("im_port");
					im_host = jsonObject.optString("im_host");
					im_port = String.valueOf(port);
					login_func_str = jsonObject.optString("login_func_str");
					app_title = jsonObject.optString("app_title");
					has_newversion = jsonObject.optString("has_newversion");
					download_url = jsonObject.optString("download_url");
					secure_key = jsonObject.optString("secure_key");
					user_app_list = jsonObject.optString("user_app");
					components = jsonObject.optString("components");
					push_alias = jsonObject.optString("push_alias");
					authorization_code = jsonObject.optString("authorization_code");
					alertJson = jsonObject.optString("alert");
					mute_notification = jsonObject.optString("mute_notification");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// If the body is not valid JSON, the inner catch leaves strResult_status empty, so
				// the result is 0 (wrong credentials), not 2.
				if (strResult_status.equals("YES")) {
					pSession = pSession_tmp;
					return 1;
				} else {
					return 0;
				}
			} else {
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 2;
	}

	private class Login extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {

			return LoginCheck();
		}

		@Override
		protected void onPostExecute(Integer result) {
			int check_rtn = result;
			if (check_rtn == 1) // login sucess
			{
				// An update offer stops here; saving the session waits for the dialog choice or
				// the download result.
				if (has_newversion.equals("true")) {

					showDialog(DIALOG_UPDATE_ID);

				} else {

					setJPushAlias();

					saveuser();

					// Only this path stores mute_notification; skipUpdate does not.
					Shared.edit().putString("mute_notification", mute_notification).commit();

					Shared.edit().putString("secure_key", secure_key).commit();

					Intent intent = new Intent();
					intent.setClass(loginprogress.this, ispirittab.class);
					loginprogress.this.startActivity(intent);

					loginprogress.this.finish();
				}

			} else if (check_rtn == 0) // login fail
			{
				// loginerr 1 tells the login screen the server rejected the credentials.
				Intent intent = new Intent();
				intent.setClass(loginprogress.this, login.class);
				intent.putExtra("loginerr", 1);
				loginprogress.this.startActivity(intent);
				loginprogress.this.finish();
			} else {
				// loginerr 2 covers HTTP errors, timeouts and other exceptions from LoginCheck.
				Intent intent = new Intent();
				intent.setClass(loginprogress.this, login.class);
				intent.putExtra("loginerr", 2);
				loginprogress.this.startActivity(intent);
				loginprogress.this.finish();
			}

			super.onPostExecute(result);

		}

	}

	private class LoginOutTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Sends the previous session to the logout path. The reply is not checked, so the
			// login proceeds even if the logout fails.
			String url = strURL + login_out_url;
			String response = httpRequest.putRequest(url, loginOutSession);

			return response;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);

			new Login().execute();

		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DIALOG_UPDATE_ID fall through and return null.
		Dialog dialog = null;

		switch (id) {
			case DIALOG_UPDATE_ID:
				String upgrade = loginprogress.this.getString(R.string.whether_to_upgrade);
				String td_oa = loginprogress.this.getString(R.string.td_oa);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(upgrade);
				builder.setTitle(td_oa);
				builder.setPositiveButton(R.string.update_immediately, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						String url = strURL + download_url;

						// download_url is a path relative to the server address entered at login.
						downloadfile(url, "ExampleOA.apk");
					}
				});

				builder.setNegativeButton(R.string.not_to_upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						skipUpdate();
					}
				});
				dialog = builder.create();
				break;
		}
		return dialog;
	}

	// Declining the update, or an update that could not be downloaded, saves the login and
	// opens the main screen on this version.
	private void skipUpdate() {
		setJPushAlias();

		saveuser();

		Shared.edit().putString("secure_key", secure_key).commit();

		Intent intent = new Intent();
		intent.setClass(loginprogress.this, ispirittab.class);
		loginprogress.this.startActivity(intent);

		loginprogress.this.finish();
	}

	public void downloadfile(String url, String filename) {
		Intent downintent = new Intent(this, downloadprogress.class);
		downintent.putExtra("url", url);
		downintent.putExtra("filename", filename);
		// The cast picks the String overload of putExtra, because a bare null would match several
		// overloads.
		downintent.putExtra("cookie", (String) null);
		startActivityForResult(downintent, FILE_DOWNLOAD_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == FILE_DOWNLOAD_CODE) {
			String filepath = data.getStringExtra("filepath");
			String mimetype = data.getStringExtra("mimetype");
			// An empty path, or an archive whose package name or signatures differ from this
			// app's, counts as a failed download and continues on the installed version.
			if (filepath.equals("") || !hasSameSigner(filepath)) {
				Toast toast = Toast.makeText(loginprogress.this, R.string.download_failed, Toast.LENGTH_SHORT);
				toast.show();

				skipUpdate();
			} else {
				File f = new File(filepath);
				Intent intent = new Intent();
				// Starting the installer in a new task lets it outlive this activity, which
				// finishes right after.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
				startActivity(intent);
				loginprogress.this.finish();
			}
		}
	}

	/**
	 * Returns true only if the archive has at least one signature, has this app's package name and
	 * has a signature array equal to the installed one. Any exception, such as an unreadable file,
	 * gives false.
	 */
	private boolean hasSameSigner(String apkPath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null) {
				return false;
			}
			// Arrays.equals needs the same length and the same signatures in the same order.
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
