/*
 * Builds and sends multipart/form-data POST requests to a caller-supplied URL, each method opening
 * its own HttpURLConnection and working in a fixed order: set request properties, write the body
 * through a DataOutputStream, then read the whole response. Each body is a series of text fields
 * followed by one or more file parts, all delimited by the same hard-coded boundary string, which
 * must match the one named in the Content-Type header. Most methods send the session id as a
 * cookie named by phpsessidName, and several also repeat it in a form field. Exceptions are caught
 * and printed, so callers get an empty string, false or nothing instead of an exception.
 */
package com.td.lib;

import android.app.Activity;
import android.util.Log;

import com.android.TongDagov.R;
import com.td.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class UploadFile {
	/**
	 * Cookie name shared by every method that sets a Cookie header, sent as name=value, e.g. a
	 * session id "abc" becomes "GOASESSID=abc".
	 */
	private static String phpsessidName = "GOASESSID";

	/**
	 * Sends the session id only as form field P, with no Cookie header, and returns nothing; the
	 * response body is read into a builder but not passed back, so the caller cannot tell success
	 * from failure.
	 */
	public static void uploadVoice000(String RequestURL, int duration, String session_id, String uid, String path) {
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setUseCaches(false);
	        connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			// The header carries the bare boundary; every delimiter in the body adds a leading
			// "--" to it, and the final one also adds a trailing "--", as multipart/form-data
			// requires.
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			// The first delimiter opens the first part; each text part follows the pattern
			// delimiter line, Content-Disposition line, blank line, value, CRLF.
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"P\"" + "\r\n");
	        // The leading CRLF ends the part's header block. URLEncoder turns spaces into "+" and
	        // escapes other non-alphanumeric characters, and the ""+ concatenation turns a null
	        // session_id into the text "null" rather than throwing.
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+session_id,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+uid,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"DURATION\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+duration,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        // The filename is the text after the last "/"; for "/sdcard/rec/a.amr" that is
	        // "a.amr", and with no slash lastIndexOf returns -1, so +1 gives 0 and the whole path
	        // is used. Unlike the image methods, the name is written without URL encoding.
	        dos.writeBytes("Content-Disposition: form-data; name=\"ATTACHMENT\";filename=\"" + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
	        dos.writeBytes("\r\n");
			
			// Copies the file in 8192-byte chunks; read returns -1 at end of file, and only count
			// bytes are written because the last read usually fills the buffer only partly.
			FileInputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			// This CRLF separates the file bytes from the closing delimiter, so it must come after
			// the copy loop.
			dos.writeBytes("\r\n");
			
	        // The closing delimiter, with its trailing "--", marks the end of the body and must be
	        // the last thing written.
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			// The body is finished before getInputStream is called; that call completes the
			// exchange and throws an IOException for an HTTP error status, which lands in the
			// catch below.
			dos.close();

			InputStream is = connection.getInputStream();
			// The response is decoded as GBK; readLine strips line terminators, so a multi-line
			// reply is joined into one line with no separators.
			InputStreamReader isr = new InputStreamReader(is,"GBK");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends the session id only as a cookie, adds MSG_CATE "voice", and names the file part
	 * uploadedfile_1; returns the joined response text, or "" if any step throws.
	 */
	public static String uploadVoice(String RequestURL, int duration, String session_id, String uid, String path) {
		String res = "";
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setUseCaches(false);
	        connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");
			// Request properties must be set before getOutputStream connects the request, since
			// setting them afterwards throws IllegalStateException.
			connection.setRequestProperty("Cookie",  phpsessidName + "=" + session_id);
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+uid,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"DURATION\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+duration,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("voice","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        // The file part name here is uploadedfile_1, while the image and file methods use
	        // bracketed names such as Message[attachment].
	        dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile_1\";filename=\"" + path.substring(path.lastIndexOf("/") + 1) + "\"" + "\r\n");
	        dos.writeBytes("\r\n");
	        
			FileInputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			dos.writeBytes("\r\n");
			
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is,"GBK");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// res is assigned only after the whole response has been read, so an exception at any
			// earlier point leaves the return value as "".
			res = resultBulider.toString();
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	//上传签章文档
	public static String document_signature(String RequestURL, String session_id, String path) {
		// Uploads one file with no text fields, relying on the cookie alone for the session;
		// returns the joined GBK-decoded response or "" on failure.
		String res = "";
		try {
			URL url = new URL(RequestURL);
			// Prints the full request URL to standard output on every call.
			System.out.println("document_signature-----url======"+url);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Cookie", phpsessidName + "=" + session_id);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			// The part name ends in [] and the filename is always "temp.aip", whatever the path's
			// own name is; only the bytes come from path.
			dos.writeBytes("Content-Disposition: form-data; name=\"Attachment[aip][]\";filename=\"" + "temp.aip" + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			// path must name a readable file; if it does not, FileInputStream throws and the
			// method returns "" without sending anything useful.
			FileInputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			dos.writeBytes("\r\n");

			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();
			InputStream is = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is,"GBK");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// The GBK-decoded lines are joined without separators before being returned.
			res = resultBulider.toString();
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Reads the image from bis, and path supplies only the filename. Session_id goes both in the
	 * cookie and in field P, and the response is logged rather than returned. Returns false when
	 * the request fails.
	 */
	public static boolean uploadImage2(String RequestURL, String session_id, String uid, InputStream bis, String path) {
		// A failure anywhere from opening the URL to reading the reply falls to the catch, which
		// prints the trace and leads to the final return false.
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setUseCaches(false);
	        connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");
			connection.setRequestProperty("Cookie",  phpsessidName + "=" + session_id);
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"A\"" + "\r\n");
	        // Field A is fixed to "send", and MSG_CATE below is fixed to "image"; only session_id,
	        // uid and the filename vary between calls.
	        dos.writeBytes("\r\n" + URLEncoder.encode("send","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"P\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+session_id,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode(""+uid,"UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("image","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
	        dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
	        // The filename is URL-encoded, so "my pic.jpg" is sent as "my+pic.jpg" and non-ASCII
	        // names become %XX escapes, which keeps the header within the single bytes that
	        // writeBytes emits.
	        dos.writeBytes("Content-Disposition: form-data; name=\"Message[attachment]\";filename=\"" + URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1) , "UTF-8") + "\"" + "\r\n");
	        dos.writeBytes("\r\n");
			
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			// The image bytes come from the caller's stream, not from path, and this method closes
			// that stream, so the caller must not read from it again afterwards.
			while ((count = bis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			bis.close();
			dos.writeBytes("\r\n");
			
	        dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			// This reply is decoded as UTF-8, whereas the voice and signature methods decode
			// theirs as GBK.
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// The response is only logged, at error level with tag "image"; the caller never sees
			// its content.
			Log.e("image", resultBulider.toString());
			dos.close();
			is.close();
			// true means the HTTP exchange finished without an exception; the response text is not
			// inspected, so a reply that reports a rejected upload still yields true.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Group version of uploadImage2: gid is sent as GROUP_ID in place of DEST_UID and the file
	 * part is named ImGroupMsg[attachment]; it closes the caller's stream and returns true once
	 * the response has been read, or false on any exception.
	 */
	public static boolean uploadImage3(String RequestURL, String session_id, String gid, InputStream bis, String path) {
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setUseCaches(false);
	        connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");
			connection.setRequestProperty("Cookie",  phpsessidName + "=" + session_id);
			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"A\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("send","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode(""+session_id,"UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"GROUP_ID\"" + "\r\n");
			// ""+gid sends "null" as the group id when gid is null.
			dos.writeBytes("\r\n" + URLEncoder.encode(""+gid,"UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("image","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			// Same filename rule as uploadImage2: the text after the last "/" of path,
			// URL-encoded, while the bytes come from bis.
			dos.writeBytes("Content-Disposition: form-data; name=\"ImGroupMsg[attachment]\";filename=\"" + URLEncoder.encode(path.substring(path.lastIndexOf("/") + 1) , "UTF-8") + "\"" + "\r\n");
			dos.writeBytes("\r\n");

			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = bis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			bis.close();
			dos.writeBytes("\r\n");

			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is,"UTF-8");
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// The group reply goes to the log under the same "image" tag as the personal one.
			Log.e("image", resultBulider.toString());
			dos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * * personal:个人发文件,必须传DEST_ID,session_id,path;
	 * group:群里成员发文件,必须传GROUP_ID,,session_id,path;
	 */
	public static String uploadFile(Activity mActivity,String RequestURL, String session_id,String DEST_ID ,List<String> path,String type) {
		// Sends fields A, P, UPLOAD_MODE, a target field picked by type, MSG_CATE "file" and
		// P_VER, then one file part per entry in path; returns the joined response or "".
		String res = "";
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Cookie", phpsessidName + "=" + session_id);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// Connect and read timeouts of 25000 ms each; the two uploadFile methods are the only
			// ones here that set timeouts, so a stalled read surfaces as an exception caught below
			// instead of blocking indefinitely.
			connection.setReadTimeout(25000);
			connection.setConnectTimeout(25000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"A\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("send","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode(""+session_id,"UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");

			// Comparing with the literal first means a null type makes equals return false instead
			// of throwing; a type that is neither "personal" nor "group" writes no target field at
			// all.
			if("personal".equals(type)){
				dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + "\r\n");
				// DEST_ID is sent as DEST_UID for "personal" and, below, as GROUP_ID for "group",
				// so one parameter carries either a user id or a group id depending on type.
				dos.writeBytes("\r\n" + URLEncoder.encode(""+DEST_ID,"UTF-8")+"\r\n");
			}
			else if("group".equals(type)){
				dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"GROUP_ID\"" + "\r\n");
				dos.writeBytes("\r\n" + URLEncoder.encode(""+DEST_ID,"UTF-8")+"\r\n");
			}
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("file","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");

			// The loop index becomes part of the field name, so three paths give parts indexed
			// [0], [1] and [2]; an empty list sends the text fields and the closing delimiter with
			// no file parts.
			for (int i = 0; i < path.size(); i++) {
				String p = path.get(i);
				File file = new File(p);
				// Each file is checked just before its part is written, so earlier files may
				// already be in the body when a later one is missing.
				if (!file.exists()) {
					ToastUtils.showInMainThread(mActivity, mActivity.getString(R.string.not_find_file) + ": " + file.getName());
					// On a missing file the method shows the not_find_file message with the file's
					// name through ToastUtils on the main thread, then returns "" at once, without
					// writing the closing delimiter or reading a response.
					return "";
				}
				dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
				// The bracket prefix follows type: Message for "personal", ImGroupMsg for "group";
				// the filename is the URL-encoded text after the last "/" of the path.
				if("personal".equals(type))
				{
					// 可以上传多个文件
					dos.writeBytes("Content-Disposition: form-data; name=\"Message[attachment][" + i + "]\";filename=\"" + URLEncoder.encode("" + p.substring(p.lastIndexOf("/") + 1),"UTF-8") + "\"" + "\r\n");
				}
				else if("group".equals(type)){// 可以上传多个文件
					dos.writeBytes("Content-Disposition: form-data; name=\"ImGroupMsg[attachment][" + i + "]\";filename=\"" + URLEncoder.encode("" + p.substring(p.lastIndexOf("/") + 1),"UTF-8") + "\"" + "\r\n");
				}

				// Blank line that ends this part's headers; the file bytes follow directly after
				// it.
				dos.writeBytes("\r\n");
				FileInputStream fis = new FileInputStream(file);
				byte[] buffer = new byte[8192]; // 8k
				int count = 0;
				while ((count = fis.read(buffer)) != -1) {
					dos.write(buffer, 0, count);
				}
				fis.close();
				// Each file part ends with its own CRLF, so the next delimiter starts on a fresh
				// line.
				dos.writeBytes("\r\n");
			}
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			// No charset is given, so the platform default is used, which on Android is UTF-8.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// The joined response is the return value; any exception before this line leaves it as
			// "".
			res = resultBulider.toString();
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * * personal:个人发文件,必须传DEST_ID,session_id,path;
	 * group:群里成员发文件,必须传GROUP_ID,,session_id,path;
	 */
	public static String uploadFile(Activity mActivity,String RequestURL,String session_id,String DEST_ID ,String path,String type) {
		// Single-file version of the list method above: same fields, timeouts and type rules, with
		// the file part index always 0.
		String res = "";
		try {
			URL url = new URL(RequestURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Cookie", phpsessidName + "=" + session_id);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setReadTimeout(25000);
			connection.setConnectTimeout(25000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + "---------------------------" + "11538186919912");

			DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"A\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("send","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode(""+session_id,"UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"UPLOAD_MODE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("1","UTF-8")+"\r\n");

			if("personal".equals(type)){
				dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"DEST_UID\"" + "\r\n");
				// As in the list version, DEST_ID goes out as DEST_UID or GROUP_ID depending on
				// type, and any other type sends neither.
				dos.writeBytes("\r\n" + URLEncoder.encode(""+DEST_ID,"UTF-8")+"\r\n");
			}
			else if("group".equals(type)){
				dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"GROUP_ID\"" + "\r\n");
				dos.writeBytes("\r\n" + URLEncoder.encode(""+DEST_ID,"UTF-8")+"\r\n");
			}
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"MSG_CATE\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("file","UTF-8")+"\r\n");
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			dos.writeBytes("Content-Disposition: form-data; name=\"P_VER\"" + "\r\n");
			dos.writeBytes("\r\n" + URLEncoder.encode("6","UTF-8")+"\r\n");
			// The existence check runs after all the text fields are written, so a missing file
			// still leaves them in the body when the method returns "".
			File p = new File(path);
			if (!p.exists()) {
				ToastUtils.showInMainThread(mActivity, mActivity.getString(R.string.not_find_file) + ": " + p.getName());
				return "";
			}
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"\r\n");
			if("personal".equals(type))
			{
				// The filename comes from the path string, not from p.getName(); for a path
				// without "/" both give the whole string.
				dos.writeBytes("Content-Disposition: form-data; name=\"Message[attachment][0]\";filename=\"" + URLEncoder.encode("" + path.substring(path.lastIndexOf("/") + 1),"UTF-8") + "\"" + "\r\n");
			}
			else if("group".equals(type)){
				dos.writeBytes("Content-Disposition: form-data; name=\"ImGroupMsg[attachment][0]\";filename=\"" + URLEncoder.encode("" + path.substring(path.lastIndexOf("/") + 1),"UTF-8") + "\"" + "\r\n");
			}
			dos.writeBytes("\r\n");
			// The FileInputStream is opened on the File object already checked above, and its
			// bytes are copied 8192 at a time like the other methods.
			FileInputStream fis = new FileInputStream(p);
			byte[] buffer = new byte[8192]; // 8k
			int count = 0;
			while ((count = fis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			fis.close();
			dos.writeBytes("\r\n");
			// The closing delimiter comes right after the single file part's CRLF, ending the
			// body.
			dos.writeBytes("--"+"---------------------------" + "11538186919912"+"--"+"\r\n");
			dos.flush();
			dos.close();

			InputStream is = connection.getInputStream();
			// The reply is decoded with the platform default charset, as in the list version.
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferedReader = new BufferedReader(isr);
			StringBuilder resultBulider = new StringBuilder();

			String line;
			while ((line = bufferedReader.readLine()) != null) {
				resultBulider.append(line);
			}
			// The joined response text is what the caller gets; "" means an exception occurred or
			// the file was missing.
			res = resultBulider.toString();
			dos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
