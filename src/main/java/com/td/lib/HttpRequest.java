/*
 * Talks to the app's server over HTTP with a session cookie, and keeps the WebView cookie store in
 * step with that session. The list methods post a form with an action name ("loadList", "getNew"
 * or "getMore") and a list selector, then read the reply as text. getDataList turns an HTML page
 * into "IsLost" and a missing body into "\"NODATA\"". getDataListLength chains getDataList and
 * getDataMore to count a list page by page. The upload methods write multipart bodies by hand and
 * decode replies as GBK. The cookie helpers write phpsessidName=value into the shared
 * CookieManager and sync it, and the static helpers route links by host and pick download file
 * names.
 */
package com.td.lib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;

import com.td.model.FormUploadAttamentInfo;
import com.td.utils.LogToFile;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取列表数据、同步cookie和上传附件的网络请求类
 */
public class HttpRequest {

	private static final String LogTAG = "HttpRequest";
	/**
	 * Cookie name for the session in every Cookie header and cookie-store entry here, except the
	 * list-taking getDataList, which sends its phpsessid argument as the whole header.
	 */
	private static String phpsessidName = "GOASESSID";

	/**
	 * Builds the form in the order A, p, an optional status, then FTYPE, and posts it with the
	 * session cookie. It returns the body on HTTP 200, "IsLost" when the body is an HTML document,
	 * and "\"NODATA\"" when no 200 body was read because of a failed request or another status.
	 */
	public String getDataList(String path, String phpsessid, String listStatus,
			String uid) {
		Log.d(LogTAG, "getDataList---path==" + path);

		String result = "";
		HttpResponse Response = null;
		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Cookie", phpsessidName + "=" + phpsessid);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("A", "loadList"));
		// The user id and session id are joined with ';'; for example, uid "7" and session "abc"
		// give p=7;abc.
		params.add(new BasicNameValuePair("p", uid + ";" + phpsessid));
		if (listStatus.equals("1")) {
			// 我的草稿箱状态
			params.add(new BasicNameValuePair("status", "1"));
		} else if (listStatus.equals("2")) {
			// 我的待办任务状态
			params.add(new BasicNameValuePair("status", "2"));
		} else if (listStatus.equals("3")) {
			// 我的办结任务
			params.add(new BasicNameValuePair("status", "3"));
		} else if (listStatus.equals("00")) {
			// 公文分支中的待办状态
			params.add(new BasicNameValuePair("STATUS", "0"));
		} else if (listStatus.equals("01")) {
			// 公文分支中的已办状态
			params.add(new BasicNameValuePair("STATUS", "1"));
		} else if (listStatus.equals("02")) {
			// 公文分支中的办结状态
			params.add(new BasicNameValuePair("STATUS", "2"));
		}

		// Only the three diary_ selectors are mapped to short FTYPE words; any other selector,
		// status codes included, is sent as FTYPE exactly as given.
		if (listStatus.equals("diary_personal")) {
			// 个人分支(动态加载)
			params.add(new BasicNameValuePair("FTYPE", "personal"));
		} else if (listStatus.equals("diary_share")) {
			// 共享日志分支(动态加载)
			params.add(new BasicNameValuePair("FTYPE", "share"));
		} else if (listStatus.equals("diary_others")) {
			// 任务分支(动态加载)
			params.add(new BasicNameValuePair("FTYPE", "other"));
		} else {
			params.add(new BasicNameValuePair("FTYPE", listStatus));
		}

		try {
			// The form is encoded as UTF-8, so non-ASCII selectors and ids reach the server
			// percent-encoded.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// A new DefaultHttpClient is built on every call, so no connection or cookie state
			// carries over between requests; the session travels only in the header set above.
			Response = new DefaultHttpClient().execute(httpPost);
			// Any status other than 200 leaves result at its initial empty value, which the check
			// below maps to the no-data marker.
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String getResult = EntityUtils.toString(Response.getEntity());
				StringBuffer sbf = new StringBuffer(getResult);
				result = sbf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(LogTAG, "getDataList---result==" + result);
		// A reply that opens as an HTML document instead of data is logged as a dropped login and
		// replaced by the marker "IsLost".
		if (result.startsWith("<!DOCTYPE html") || result.startsWith("<html")) {
			System.out.println("用户已经掉线，请重新登录！！！000000000");
			result = "IsLost";
		} else if (result == "") {
			System.out.println("用户无网络，请检查网络连接");
			result = "\"NODATA\"";
		}
		return result;
	}

	/**
	 * Counts every item in a list. It loads the first page with an empty uid, then calls
	 * getDataMore with the running count as the offset until that returns "\"NOMOREDATA\"" or a
	 * reply that is not a JSON array. For example, a first page of 20 items followed by pages of
	 * 20 and 5 and then the no-data marker gives 45.
	 */
	public int getDataListLength(String path, String phpsessid,
			String listStatus) {
		// LoadDataLength is both the result and the offset sent as CURRITERMS on the next page
		// request.
		int LoadDataLength = 0;
		int NewLenght = 0;
		// An empty uid makes the p parameter ";" followed by the session id.
		String resultList = getDataList(path, phpsessid, listStatus, "");
		// Only the no-data marker returns early. "IsLost" goes on to the JSON parse, fails there,
		// and leaves the count at 0 before the paging loop starts.
		if (resultList.equals("\"NODATA\"")) {
			return LoadDataLength;
		}
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(resultList);
			LoadDataLength = jsonArray.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The loop ends only on the NOMOREDATA marker or on a reply that fails to parse as a JSON
		// array.
		while (true) {
			// The offset is the number of items already counted. After a first page of 20, the
			// next request asks for items after 20.
			String resultMore = getDataMore(path, phpsessid, listStatus,
					String.valueOf(LoadDataLength));
			if (resultMore.equals("\"NOMOREDATA\"")) {
				break;
			} else {
				try {
					jsonArray = new JSONArray(resultMore);
					NewLenght = jsonArray.length();
				} catch (JSONException e) {
					e.printStackTrace();
					// An empty string from a failed request, or any non-array reply, throws here
					// and stops the count at the total gathered so far.
					break;
				}
				LoadDataLength = LoadDataLength + NewLenght;
			}
		}
		return LoadDataLength;
	}

	// 带会话cookie的POST请求
	public String putRequest(String path, String phpsessid) {
		// Posts with no form body, carrying only the session cookie, and returns the 200 body
		// decoded as UTF-8, or "" on another status or on any exception. Both getMessageNumList
		// and isNewVersions build on it.
		String result = "";
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(path);
			// String concatenation turns a null phpsessid into the text "null", so the header
			// still goes out as phpsessidName plus "=null".
			httppost.setHeader("Cookie", phpsessidName + "=" + phpsessid);

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
			System.out.println("HttpRequest--putRequest()--result=-=" + result);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions other than protocol errors are also written through LogToFile under the
			// tag "loginout_error".
			LogToFile.e("loginout_error", e.getMessage());
		}
		return result;
	}

	/**
	 * 按key获取返回数据中的消息数
	 * 
	 * @param keyList
	 *            传递的key的数组
	 */
	public List<String> getMessageNumList(String path, String phpsessid,
			List<String> keyList) {
		// The returned list is parallel to keyList: entry i holds the string value of key i from
		// the JSON object in the reply.
		List<String> messageNumList = new ArrayList<String>();
		String result = putRequest(path, phpsessid);
		System.out.println("HttpRequest---getMessageNum--result===" + result);
		JSONObject jsonobjectFather;
		try {
			// An empty reply from a failed request cannot be parsed as a JSONObject, so the method
			// returns an empty list.
			jsonobjectFather = new JSONObject(result);
			System.out.println("HttpRequest---getMessageNum--jsonobjectFather=="
					+ jsonobjectFather);
			// getString throws JSONException for a missing key, which ends the loop early. For
			// keys [a, b, c] with b missing, the list holds only a's value.
			for (int i = 0; i < keyList.size(); i++) {
				String messageNum = jsonobjectFather
						.getString(keyList.get(i).toString());
				messageNumList.add(messageNum);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return messageNumList;
	}

	/**
	 * 判断是否需要更新版本
	 */
	public List<String> isNewVersions(String path) {
		// Returns [code, url] as strings from the JSON reply. It returns an empty list when the
		// reply does not parse, and only [code] when "url" is missing, because get throws after
		// the first add.
		List<String> versionList = new ArrayList<String>();
		// No session is sent; putRequest's header then carries the text "null" as the cookie
		// value.
		String phpsessid = null;
		String result = putRequest(path, phpsessid);
		JSONObject jsonobjectFather;
		try {
			System.out.println("HttpRequest---isNewVersions--result==" + result);
			jsonobjectFather = new JSONObject(result);
			String is_new_version = jsonobjectFather.get("code").toString();
			versionList.add(jsonobjectFather.get("code").toString());
			versionList.add(jsonobjectFather.get("url").toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return versionList;
	}

	/**
	 * Issues a GET with the session cookie and a 5-second connect timeout, buffers the whole body
	 * in memory, and decodes it. It returns null on any exception, and also when BitmapFactory
	 * cannot decode the bytes.
	 */
	public Bitmap GetImageBitmap(String path, String phpsessid) {
		URL url;
		Bitmap bitmap = null;
		try {
			url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestProperty("Cookie", phpsessidName + "=" + phpsessid);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.connect();

			InputStream inputStream = conn.getInputStream(); // get
																// inputstream

			ByteArrayOutputStream byteArrayOutputstream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// read returns -1 at end of stream; each pass copies only the len bytes actually read,
			// so the final partial chunk is not padded.
			while ((len = inputStream.read(buffer)) != -1) {
				byteArrayOutputstream.write(buffer, 0, len);
			}
			byte[] data = byteArrayOutputstream.toByteArray();// get all data by
																// array
			byteArrayOutputstream.close();
			inputStream.close();
			// Decoding happens only after the full body is in memory, so a large image is held
			// twice: once as the byte array and once as the bitmap.
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 下拉刷新
	 */
	public String getDataRefresh(String path, String phpsessid,
			String listStatus, String latestId) {
		// Posts A=getNew with LATEST_ID and a FTYPE mapping for the pull-to-refresh reply. It
		// returns the body lines joined, or "" on failure. Unlike getDataList, it does not map
		// HTML or empty replies to markers.
		String result = "";
		HttpResponse Response = null;

		HttpPost httpPost = new HttpPost(path);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		httpPost.addHeader("Cookie", phpsessidName + "=" + phpsessid);
		params.add(new BasicNameValuePair("A", "getNew"));
		params.add(new BasicNameValuePair("LATEST_ID", latestId));

		// Only the share branch matches by prefix, so the selector can carry an id after
		// "diary_share"; the other two diary_ branches need an exact match.
		if (listStatus.equals("diary_personal")) {
			// 个人分支(动态加载)
			params.add(new BasicNameValuePair("FTYPE", "personal"));
		} else if (listStatus.startsWith("diary_share")) {
			// 共享日志分支(动态加载)
			String shareId=listStatus.substring(11);
			// FTYPE is added twice, first as "share" and then as the id taken after the
			// 11-character "diary_share" prefix. For example, "diary_share42" sends FTYPE=share
			// and FTYPE=42.
			params.add(new BasicNameValuePair("FTYPE", "share"));
			params.add(new BasicNameValuePair("FTYPE", shareId));
		} else if (listStatus.equals("diary_others")) {
			// 任务分支(动态加载)
			params.add(new BasicNameValuePair("FTYPE", "other"));
		} else {
			params.add(new BasicNameValuePair("FTYPE", listStatus));
		}

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Response = new DefaultHttpClient().execute(httpPost);
			String strResult = null;

			BufferedReader reader;
			StringBuilder strBuilder = new StringBuilder();
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The InputStreamReader is built without a charset, so the body is decoded with
				// the platform default.
				reader = new BufferedReader(new InputStreamReader(Response
						.getEntity().getContent()));
				// readLine strips line endings, so a multi-line body comes back joined with no
				// separators between the lines.
				strResult = reader.readLine();
				while (strResult != null) {
					strBuilder.append(strResult);
					strResult = reader.readLine();
				}
				result = strBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上拉刷新
	 */
	public String getDataMore(String path, String phpsessid, String listStatus,
			String currentItems) {
		// Posts A=getMore with a selector parameter and the CURRITERMS offset, returning the
		// joined body lines. The server's "\"NODATA\"" reply becomes "\"NOMOREDATA\"", which
		// getDataListLength uses as its stop signal.
		String result = "";
		HttpResponse Response = null;

		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Cookie", phpsessidName + "=" + phpsessid);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("A", "getMore"));

		// The two document selectors send ACTION instead of FTYPE, so those requests carry no
		// FTYPE. Here "diary_share" must match exactly, and "diary_personal" and "diary_others"
		// are sent verbatim as FTYPE, unlike in getDataList and getDataRefresh.
		if (listStatus.equals("document_todo")) {
			//文档的待办：index
			params.add(new BasicNameValuePair("ACTION", "index"));
		} else if (listStatus.equals("document_over")) {
			//文档的已完成：over
			params.add(new BasicNameValuePair("ACTION", "over"));
		} else if (listStatus.equals("diary_share")) {
			//日志的分享
			params.add(new BasicNameValuePair("FTYPE", "share"));
		} else {
			params.add(new BasicNameValuePair("FTYPE", listStatus));
		}

		// CURRITERMS is the count of items the caller already has; getDataListLength passes its
		// running total.
		params.add(new BasicNameValuePair("CURRITERMS", currentItems));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Response = new DefaultHttpClient().execute(httpPost);
			String strResult = null;
			BufferedReader reader;
			StringBuilder strBuilder = new StringBuilder();
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reader = new BufferedReader(new InputStreamReader(Response
						.getEntity().getContent()));
				strResult = reader.readLine();
				while (strResult != null) {
					strBuilder.append(strResult);
					strResult = reader.readLine();
				}
				result = strBuilder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the exact quoted no-data reply is renamed. Every other reply, including "" after a
		// failure, is returned as is.
		if (result.equals("\"NODATA\"")) {
			return "\"NOMOREDATA\"";
		} else {
			return result;
		}
	}

	/**
	 * 获取图片和附件的前缀地址
	 */
	public String getDetailAddress(String attask_adress) {
		String result = "";
		if (attask_adress.startsWith("http://")) {
			String string = attask_adress.substring(7);
			if (string.contains("/")) {
				result = "http://"
						+ string.substring(0, string.lastIndexOf("/"));
			} else {
				result = "http://" + string;
			}
		} else if (attask_adress.startsWith("https://")) {
			String string = attask_adress.substring(8);
			if (string.contains("/")) {
				result = "https://"
						+ string.substring(0, string.lastIndexOf("/"));
			} else {
				result = "https://" + string;
			}
		}
		return result;
	}

	/**
	 * 附件和图片添加cookie信息
	 * 
	 * @param url
	 *            同步的url地址
	 * @param sendInfo
	 *            cookie的信息（sessionId）
	 */
	public void synCookies(Context context, String url, String sendInfo) {
		// A javascript: address runs in the page already loaded, which carries the session.
		if (url.startsWith("javascript:")) return;
		// createInstance has to run before CookieSyncManager.getInstance() at the end of this
		// method, which fails if no instance was ever created.
		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();
		System.out.println("cookieManager.getCookie(" + url + ")0000======="
				+ cookieManager.getCookie(url));
		String phpsessidNameValue = phpsessidName + "=" + sendInfo;
		// getCookie returns every cookie for the URL joined as "name=value" pairs, so the test
		// passes only when this session cookie is the single cookie stored. Any other or extra
		// cookie leads to a full reset.
		if (!phpsessidNameValue.equals(cookieManager.getCookie(url))) {
			// removeAllCookie clears the cookies of every site in the WebView store, not just
			// those for url, before the session cookie is written back.
			cookieManager.removeAllCookie();// 删除所有的
			cookieManager.setAcceptCookie(true);
			cookieManager.setCookie(url, phpsessidName + "=" + sendInfo);
			System.out.println("cookieManager.getCookie(url)1111======="
					+ cookieManager.getCookie(url));
		}
		CookieSyncManager.getInstance().sync();
	}

	/** url的主机与base的主机相同（不区分大小写，base的主机为空时不算）时返回true */
	public static boolean sameHost(String url, String base) {
		// Compares hosts only, so scheme, port and path are ignored. It returns false for a null
		// url or base, and for a url with no host part, because equalsIgnoreCase(null) is false.
		String host = base == null ? null : Uri.parse(base).getHost();
		return host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/** url不在base的主机上时交给其他应用打开并返回true，否则返回false */
	public static boolean openElsewhere(Context context, String url, String base) {
		// True means the URL left this screen. It was handed to another app, or dropped after a
		// log line when no activity can open it. A null base never matches, so every url goes to
		// other apps.
		if (sameHost(url, base)) return false;
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			Log.e(LogTAG, "no activity for " + url);
		}
		return true;
	}

	/** 取Content-Disposition中filename="与其后第一个引号之间的文件名，没有时用URLUtil.guessFileName */
	public static String fileNameFrom(String url, String contentDisposition, String mimetype) {
		// Reads the text between the opening 'filename="' (10 characters) and the next double
		// quote. For 'attachment; filename="r.pdf"', start lands on 'r' and end on the closing
		// quote, giving r.pdf. An empty name (end equal to start) or a missing closing quote falls
		// back to URLUtil.guessFileName.
		if (contentDisposition != null) {
			int start = contentDisposition.indexOf("filename=\"");
			if (start >= 0) {
				start += 10;
				int end = contentDisposition.indexOf('"', start);
				if (end > start) {
					return contentDisposition.substring(start, end);
				}
			}
		}
		return URLUtil.guessFileName(url, contentDisposition, mimetype);
	}

	/** 取Content-Disposition中第一个filename后第10个字符起到末字符之前的部分，不够长时用URLUtil.guessFileName */
	public static String nameAfterFilename(String url, String contentDisposition, String mimetype) {
		// Searches for the bare key "filename" but still skips ten characters from its index, as
		// nameAfter always does. For 'attachment; filename="a.pdf"', that skips 'filename="' and
		// the result is a.pdf.
		return nameAfter("filename", url, contentDisposition, mimetype);
	}

	/** 取Content-Disposition中第一个filename="之后到末字符之前的部分，没有时用URLUtil.guessFileName */
	public static String nameAfterQuotedFilename(String url, String contentDisposition, String mimetype) {
		// This key is exactly ten characters long, so nameAfter's fixed offset lands on the first
		// character after the opening quote.
		return nameAfter("filename=\"", url, contentDisposition, mimetype);
	}

	/** Content-Disposition以引号结尾时同nameAfterQuotedFilename，否则用URLUtil.guessFileName */
	public static String nameInClosingQuotes(String url, String contentDisposition, String mimetype) {
		// A null header or one not ending in a quote goes straight to URLUtil.guessFileName;
		// otherwise the last character dropped by nameAfter is that closing quote.
		return contentDisposition != null && contentDisposition.endsWith("\"")
				? nameAfterQuotedFilename(url, contentDisposition, mimetype)
				: URLUtil.guessFileName(url, contentDisposition, mimetype);
	}

	/**
	 * The start is always the key's index plus 10, whatever the key's length, and the end is one
	 * character before the end of the whole header. Text after the closing quote therefore stays
	 * in the result, minus its last character.
	 */
	private static String nameAfter(String key, String url, String contentDisposition, String mimetype) {
		int index = contentDisposition == null ? -1 : contentDisposition.indexOf(key);
		// The header must extend past index + 10, so a header that ends right after 'filename="'
		// falls back to URLUtil.guessFileName instead of returning an empty or negative-length
		// substring.
		if (index >= 0 && contentDisposition.length() > index + 10) {
			return contentDisposition.substring(index + 10, contentDisposition.length() - 1);
		}
		return URLUtil.guessFileName(url, contentDisposition, mimetype);
	}

	/**
	 * android 同步cookie的方法
	 */
	public static boolean syncCookie2(Context context, String url, String cookieValue) {
		// Writes the session cookie for url and persists the store. It returns true when a cookie
		// already existed for url before the call.
		String cookie = phpsessidName + "=" + cookieValue;
		CookieManager cookieManager = CookieManager.getInstance();
		String oldCookie = cookieManager.getCookie(url);
		if (TextUtils.isEmpty(oldCookie)) {
			cookieManager.setCookie(url, cookie);
		} else {
			// oldCookie is the stored string in "name=value" form while cookieValue is the bare
			// value, so this comparison is false only if the stored text equals the bare value.
			if (!cookieValue.equals(oldCookie)) {
				cookieManager.setCookie(url, cookie);
			}
		}

		// Before Android 5.0 (API 21) cookies are persisted through CookieSyncManager; from API 21
		// CookieManager.flush() does this directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(context);
			CookieSyncManager.getInstance().sync();
		} else {
			CookieManager.getInstance().flush();
		}

		// The return value depends only on whether a cookie was present before the call, not on
		// whether setCookie ran.
		return !TextUtils.isEmpty(oldCookie);
	}

	/**
	 * 进入页面之前同步cookie
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            同步的url地址
	 * @param sessionId
	 *            cookie的信息（sessionId）
	 */
	public void setCookie(Context context, String url, String sessionId) {
		// Adds or replaces only the session cookie for url and leaves other cookies in place,
		// unlike synCookies, which may clear the whole store. javascript: addresses are skipped,
		// as in synCookies.
		if (url.startsWith("javascript:")) return;
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url, phpsessidName + "=" + sessionId);

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 获取Cookie
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            同步的url地址
	 */
	public void getCookie(Context context, String url) {
		// Only prints the cookies stored for url; nothing is returned, and sync() persists the
		// store unchanged.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		System.out.println("getCookie()-----cookieManager.getCookie(" + url
				+ ")=======" + cookieManager.getCookie(url));

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * 清除Cookie
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            同步的url地址
	 */
	public void clearCookies(Context context, String url) {
		// Removes the cookies of every site, not only those for url, then persists the empty
		// store.
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();// 删除所有的
		CookieSyncManager.getInstance().sync();
	}

	// 录入的创建和修改附件上传的接口
	public String formUploadAttachments(String urlServer, String phpsessidValue,
			FormUploadAttamentInfo uploadmodel, List<String> filePathList) {
		// Sends one multipart POST with five text parts (DATA_ID, FORM_ID, ITEM_ID, MODULE,
		// DATA_VALUE), then one part per file. It returns the reply decoded as GBK with its lines
		// joined, or null if anything throws, including a missing file or an HTTP error status.
		String result = null;
		String boundary = "---------------------------11538186919912";
		// The item id is both the ITEM_ID value and the file field name; item "12" gives file
		// parts named 12[12][].
		String item_id = uploadmodel.getItemId();

		try {
			// 建立连接
			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// ---设置请求头和输出流格式
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");// "POST"
			conn.setRequestProperty("Connection", "Keep-Alive");
			// Every part below starts with "--" + boundary, and the body ends with "--" + boundary
			// + "--", so the boundary in this header must be the same string.
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("Cookie", phpsessidName + "=" + phpsessidValue);

			// ----写入分割线
			DataOutputStream outputStream = new DataOutputStream(
					conn.getOutputStream());

			// ---参数
			outputStream.writeBytes("--" + boundary + "\r\n");
			String param = "DATA_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			// Prefixing "" turns a null getter result into the text "null" instead of throwing in
			// URLEncoder.encode.
			String value = "" + uploadmodel.getDataId();
			// Text values are URL-encoded inside the multipart body, so the server receives "a b"
			// as "a+b" and non-ASCII text as %XX UTF-8 escapes.
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "FORM_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getFormId();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "ITEM_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + item_id;
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "MODULE";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getModule();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "DATA_VALUE";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getDataValue();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			// This separator is followed at once by the first file part's own separator line. With
			// an empty filePathList it is followed by the closing boundary.
			outputStream.writeBytes("--" + boundary + "\r\n");

			for (int i = 0; i < filePathList.size(); i++) {
				// Only the part of the path after its last '/' is sent as the file name,
				// URL-encoded; "/sdcard/a b.jpg" is sent as a+b.jpg.
				String filePath = filePathList.get(i).toString();
				outputStream.writeBytes("--" + boundary + "\r\n");
				// 文件的路径
				outputStream
						.writeBytes("Content-"
								+ "Disposition: form-data; name="
								+ "\""
								+ item_id
								+ "["
								+ item_id
								+ "][]\""
								+ ";filename=\""
								+ URLEncoder.encode(filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8")
								+ "\"\r\n");
				outputStream.writeBytes("\r\n");

				// File bytes are copied raw in 8 KB chunks. The parts carry no Content-Type header
				// of their own.
				FileInputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				fis.close();
				// The CRLF ends the file's data, so the next boundary line starts on a line of its
				// own.
				outputStream.writeBytes("\r\n");
			}
			// The closing boundary, with two trailing dashes, ends the body; the server stops
			// reading parts there.
			outputStream.writeBytes("--" + boundary + "--" + "\r\n");
			outputStream.flush();
			outputStream.close();

			// 读取服务器端返回的内容
			InputStream responseStream = conn.getInputStream();
			// The reply is decoded as GBK, not UTF-8, while the field values above were encoded as
			// UTF-8.
			InputStreamReader ins = new InputStreamReader(responseStream, "GBK");
			BufferedReader reader = new BufferedReader(ins);
			StringBuilder strBuilder = new StringBuilder();
			String strResult;
			while ((strResult = reader.readLine()) != null) {
				strBuilder.append(strResult);
			}
			result = strBuilder.toString();
			System.out.println("UploadFile------uploadVoice--------result==="
					+ result);

			outputStream.close();
			responseStream.close();
			System.out.println("UploadFile-----uploadFile----over  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	//文档的创建和修改附件上传的接口
	public String docUploadAttachments(String urlServer, String phpsessidValue,
			List<String> filePathList, String docId) {
		// Uploads the files with a single "id" text part and returns the GBK-decoded reply, or
		// null if anything throws. It uses the same body layout and boundary as
		// formUploadAttachments.
		String result = null;
		String boundary = "---------------------------11538186919912";
		try {

			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 请求头
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");// "POST"
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("Cookie", phpsessidName + "="
					+ phpsessidValue);
			// 分割线
			DataOutputStream outputStream = new DataOutputStream(
					conn.getOutputStream());

			// ---参数
			outputStream.writeBytes("--" + boundary + "\r\n");
			String param = "id";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			// A null docId is sent as the text "null".
			String value = "" + docId;
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");

			for (int i = 0; i < filePathList.size(); i++) {
				String filePath = filePathList.get(i).toString();
				outputStream.writeBytes("--" + boundary + "\r\n");
				// 文件的路径
				outputStream
						.writeBytes("Content-"
								+ "Disposition: form-data; name="
								+ "\""
								+ "Document[attachment][]"
								+ "\";filename=\""
								+ URLEncoder.encode(filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8")
								+ "\"\r\n");
				outputStream.writeBytes("\r\n");

				FileInputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				fis.close();
				outputStream.writeBytes("\r\n");
			}
			outputStream.writeBytes("--" + boundary + "--" + "\r\n");
			outputStream.flush();
			outputStream.close();

			// 读取服务器端返回的内容
			InputStream responseStream = conn.getInputStream();
			InputStreamReader ins = new InputStreamReader(responseStream, "GBK");
			BufferedReader reader = new BufferedReader(ins);
			StringBuilder strBuilder = new StringBuilder();
			String strResult;
			while ((strResult = reader.readLine()) != null) {
				strBuilder.append(strResult);
			}
			result = strBuilder.toString();
			System.out.println("UploadFile------uploadVoice--------result==="
					+ result);

			outputStream.close();
			responseStream.close();
			System.out.println("UploadFile-----uploadFile----over  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	/*workflow */
	public String workflowUploadAttachments(String urlServer, String phpsessidValue,
			List<String> filePathList, String attachId) {
		// Same request as docUploadAttachments, but the id part carries attachId and the files go
		// into WfRtApplication[attachment][]. It returns the GBK-decoded reply, or null on any
		// exception.
		String result = null;
		String boundary = "---------------------------11538186919912";
		try {
			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// ---设置请求头和输出流格式
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");// "POST"
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			conn.setRequestProperty("Cookie", phpsessidName + "="
					+ phpsessidValue);
			DataOutputStream outputStream = new DataOutputStream(
					conn.getOutputStream());

			// ---参数
			outputStream.writeBytes("--" + boundary + "\r\n");
			String param = "id";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			String value = "" + attachId;
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");

			for (int i = 0; i < filePathList.size(); i++) {
				String filePath = filePathList.get(i).toString();
				outputStream.writeBytes("--" + boundary + "\r\n");
				// 文件的路径
				outputStream
						.writeBytes("Content-"
								+ "Disposition: form-data; name="
								+ "\""
								+ "WfRtApplication[attachment][]"
								+ "\";filename=\""
								+ URLEncoder.encode(filePath.substring(filePath.lastIndexOf("/") + 1), "UTF-8")
								+ "\"\r\n");
				outputStream.writeBytes("\r\n");

				FileInputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					outputStream.write(buffer, 0, count);
				}
				fis.close();
				outputStream.writeBytes("\r\n");
			}
			outputStream.writeBytes("--" + boundary + "--" + "\r\n");
			outputStream.flush();
			outputStream.close();

			// 读取服务器端返回的内容
			InputStream responseStream = conn.getInputStream();
			InputStreamReader ins = new InputStreamReader(responseStream, "GBK");
			BufferedReader reader = new BufferedReader(ins);
			StringBuilder strBuilder = new StringBuilder();
			String strResult;
			while ((strResult = reader.readLine()) != null) {
				strBuilder.append(strResult);
			}
			result = strBuilder.toString();
			System.out.println("UploadFile------uploadVoice--------result==="
					+ result);

			outputStream.close();
			responseStream.close();
			System.out.println("UploadFile-----uploadFile----over  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	// 录入文档的创建和修改图片上传模块
	public String formUploadPicture(String urlServer, String phpsessidValue,
			FormUploadAttamentInfo uploadmodel, String pathfile) {
		// Sends the same five text parts as formUploadAttachments followed by one file part. It
		// returns the GBK-decoded reply, or null on any exception, including a missing file.
		String result = null;
		String boundary = "---------------------------11538186919912";
		String item_id = uploadmodel.getItemId();

		try {
			// 建立连接
			URL url = new URL(urlServer);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// ---设置请求头和输出流格式
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.setRequestMethod("POST");// "POST"
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			// Only the single file at pathfile is uploaded.
			conn.setRequestProperty("Cookie", phpsessidName + "=" + phpsessidValue);

			// ----写入分割线
			DataOutputStream outputStream = new DataOutputStream(
					conn.getOutputStream());

			// ---参数
			outputStream.writeBytes("--" + boundary + "\r\n");
			String param = "DATA_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			String value = "" + uploadmodel.getDataId();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "FORM_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getFormId();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "ITEM_ID";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + item_id;
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "MODULE";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getModule();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			param = "DATA_VALUE";
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + param + "\"" + "\r\n");
			value = "" + uploadmodel.getDataValue();
			outputStream.writeBytes("\r\n" + URLEncoder.encode(value, "UTF-8")
					+ "\r\n");

			// This separator is immediately followed by the file part's own separator below, the
			// same layout as in formUploadAttachments.
			outputStream.writeBytes("--" + boundary + "\r\n");

			outputStream.writeBytes("--" + boundary + "\r\n");
			// 文件的路径
			outputStream.writeBytes("Content-" + "Disposition: form-data; name="
					+ "\"" + item_id + "[" + item_id + "][]\""
					 + ";filename=\"" + URLEncoder.encode(pathfile.substring(pathfile.lastIndexOf("/") + 1))
					+ "\"\r\n");
			outputStream.writeBytes("\r\n");

			FileInputStream fis = new FileInputStream(pathfile);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, count);
			}
			fis.close();
			outputStream.writeBytes("\r\n");
			// The closing boundary directly follows the single file's trailing CRLF.
			outputStream.writeBytes("--" + boundary + "--" + "\r\n");
			outputStream.flush();
			outputStream.close();

			// 读取服务器端返回的内容
			InputStream responseStream = conn.getInputStream();
			InputStreamReader ins = new InputStreamReader(responseStream, "GBK");
			BufferedReader reader = new BufferedReader(ins);
			StringBuilder strBuilder = new StringBuilder();
			String strResult;
			while ((strResult = reader.readLine()) != null) {
				strBuilder.append(strResult);
			}
			result = strBuilder.toString();

			outputStream.close();
			responseStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	// 移动端附件删除的接口
	public String docAttachDelete(String urlServer, String PHPSESSID,
			String id) {
		// Posts file_id with the session cookie. It returns the reply lines joined, or "" on a
		// non-200 status or any exception.
		String result = "";
		HttpResponse Response = null;
		HttpPost httpPost = new HttpPost(urlServer);
		httpPost.setHeader("Cookie", phpsessidName + "=" + PHPSESSID);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("file_id", id));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Response = new DefaultHttpClient().execute(httpPost);
			String line = null;

			BufferedReader reader;
			StringBuilder strBuilder = new StringBuilder();
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reader = new BufferedReader(new InputStreamReader(Response
						.getEntity().getContent()));
				line = reader.readLine();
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

	// 文档分支中评论删除的接口
	public String docCommentDelete(String urlServer, String PHPSESSID,
			String id) {
		// Same request shape as docAttachDelete, but the id is sent as comment_id.
		String result = "";
		HttpResponse Response = null;
		HttpPost httpPost = new HttpPost(urlServer);
		httpPost.setHeader("Cookie", phpsessidName + "=" + PHPSESSID);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("comment_id", id));

		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			Response = new DefaultHttpClient().execute(httpPost);
			String line = null;

			BufferedReader reader;
			StringBuilder strBuilder = new StringBuilder();
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				reader = new BufferedReader(new InputStreamReader(Response
						.getEntity().getContent()));
				line = reader.readLine();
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

	/**
	 * Unlike the other getDataList, the caller supplies every form pair, and phpsessid becomes the
	 * entire Cookie header, so it must already be "name=value". The reply gets the same "IsLost"
	 * and "\"NODATA\"" mapping.
	 */
	public String getDataList(String path, String phpsessid,
			List<NameValuePair> values) {
		String result = "";
		HttpResponse Response = null;
		HttpPost httpPost = new HttpPost(path);
		httpPost.setHeader("Cookie", phpsessid);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(values, "UTF-8"));
			Response = new DefaultHttpClient().execute(httpPost);
			if (Response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String getResult = EntityUtils.toString(Response.getEntity());
				StringBuffer sbf = new StringBuffer(getResult);
				result = sbf.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs at error level, unlike the debug log in the other getDataList, so the reply shows
		// even when lower log levels are filtered.
		Log.e(LogTAG,"getDataList---result==" + result);
		if (result.startsWith("<!DOCTYPE html") || result.startsWith("<html")) {
			System.out.println("用户已经掉线，请重新登录！！！000000000");
			result = "IsLost";
		} else if (result == "") {
			System.out.println("用户无网络，请检查网络连接");
			result = "\"NODATA\"";
		}

		return result;
	}
}
