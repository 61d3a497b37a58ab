package standin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.TongDagov.R;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * For app tests: starts the stand-in server on a free port, logs in over HTTP as loginprogress does
 * (USERNAME, PASSWORD, P_VER=6, C_VER to OaUrl + R.string.url_login) and writes the "login" preferences
 * that login / loginprogress store after a successful login.
 */
public class LoggedIn {

	/** Seeded user the tests act as (李娜, 人事处) */
	public static final String USER = "lina", PASSWORD = "ln1234";

	public final OaServer server;
	public final String url, sess, uid;

	private LoggedIn(OaServer server, String url, String sess, String uid) {
		this.server = server;
		this.url = url;
		this.sess = sess;
		this.uid = uid;
	}

	public static LoggedIn start() throws Exception {
		OaServer s = new OaServer(0);
		s.start();
		try {
			Context app = RuntimeEnvironment.getApplication();
			String url = s.getUrl();
			String body = "USERNAME=" + URLEncoder.encode(USER, "UTF-8") + "&PASSWORD=" + URLEncoder.encode(PASSWORD, "UTF-8")
					+ "&P_VER=6&C_VER=" + URLEncoder.encode(String.valueOf(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName), "UTF-8");
			JSONObject j = new JSONObject(post(url + app.getString(R.string.url_login), body));
			if (!"YES".equals(j.optString("status"))) throw new IllegalStateException("login refused: " + j);
			String version = j.optString("td_myoa_version"), alias = j.optString("push_alias");
			SharedPreferences.Editor ed = app.getSharedPreferences("login", Context.MODE_PRIVATE).edit();
			// login.WriteConfig
			ed.putString("username", USER).putString("password", "").putInt("spinnerposition", 0)
					.putBoolean("savepwd", false).putBoolean("autologin", false)
					.putString("mobile_online_edit", j.optString("mobile_online_edit"));
			// loginprogress.saveuser (login.saveuser stores the same, plus MessageView)
			ed.putString("port", String.valueOf(j.optInt("im_port"))).putString("im_host", j.optString("im_host"))
					.putString("UID", j.optString("uid")).putString("Psession", j.optString("session_id")).putString("OaUrl", url)
					.putString("login_func_str", j.optString("login_func_str")).putString("app_title", j.optString("app_title"))
					.putString("Web_version", version).putString("User_name", j.optString("login_user_name"))
					.putString("secure_key", j.optString("secure_key")).putString("user_app_list", j.optString("user_app"))
					.putString("components", j.optString("components")).putString("alertJson", j.optString("alert"))
					.putString("authorization_code", j.optString("authorization_code"))
					.putString("mute_notification", j.optString("mute_notification")).putInt("MessageView", 0)
					.putBoolean("isMoreThan1102", version.compareTo("2.0.20161102") > 0);
			// AttachmentRoot / ReadDownloadFiles come from MyFileUtils.createAttachmentBaseDir, as the app computes them
			try {
				java.lang.reflect.Method dir = Class.forName("com.td.utils.MyFileUtils")
						.getMethod("createAttachmentBaseDir", Context.class, String.class, String.class);
				ed.putString("AttachmentRoot", (String) dir.invoke(null, app, Environment.DIRECTORY_DOWNLOADS, alias));
				ed.putString("ReadDownloadFiles", (String) dir.invoke(null, app, Environment.DIRECTORY_DOCUMENTS, alias));
			} catch (ClassNotFoundException | NoSuchMethodException e) {
				// without MyFileUtils on the class path the two paths stay unset
			}
			ed.commit();
			return new LoggedIn(s, url, j.optString("session_id"), j.optString("uid"));
		} catch (Exception e) {
			s.stop();
			throw e;
		}
	}

	public void close() {
		server.stop();
	}

	/** 替身服务器内存里的一张表：测试改它，服务器的下一次应答就按改过的回 */
	public List<JsonObject> table(String name) {
		return server.db.t(name);
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream o = c.getOutputStream();
		o.write(body.getBytes("UTF-8"));
		o.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
		in.close();
		return b.toString("UTF-8");
	}
}
