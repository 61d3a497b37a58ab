/*
 * Fetches message attachments and image thumbnails by POSTing form fields to a server and storing
 * the response body in folders on external storage. Each method first checks that the name stays
 * inside its folder. If a file with that name already exists, it is returned without a request.
 * Otherwise the body is downloaded and written, and the local path is returned. A failed request
 * or write deletes the file and throws an IOException.
 */
package com.td.lib;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

@SuppressLint("NewApi")
public class DownloadFile {

	static String FirstFolder = "TongDa";
	static String SecondFolder = "MessageAttach";
	static String TempFolder = "Temp";
	/**
	 * Paths are built once at class load from the external storage root.
	 */
	static String ALBUM_PATH = Environment.getExternalStorageDirectory()
			+ File.separator + FirstFolder + File.separator;
	static String Second_PATH = ALBUM_PATH + SecondFolder + File.separator;
	static String Temp_PATH = ALBUM_PATH + TempFolder + File.separator;

	/**
	 * 下载消息附件，已存在时直接返回本地路径
	 * 
	 * @param url
	 *            基础地址
	 * @param P
	 * @param ATTACHMENT_ID
	 * @param ATTACHMENT_NAME
	 * @return 本地文件路径
	 * @throws Exception
	 */
	public static String getmessagefile(String url, String P, String ATTACHMENT_ID, String ATTACHMENT_NAME) throws Exception {
		
		// mkdir makes a single level, so the parent folder is created before the subfolder.
		File parentPathFile = new File(ALBUM_PATH);
		if (!parentPathFile.exists())
			parentPathFile.mkdir();

		File secondPathFile = new File(Second_PATH);
		if (!secondPathFile.exists())
			secondPathFile.mkdir();
		File attachmentFile = new File(secondPathFile.getPath() + "/" + ATTACHMENT_NAME);
		// Runs before the cache check, so a name like "../x" is rejected rather than returning or
		// overwriting a file outside the folder.
		ensureInsideFolder(secondPathFile, attachmentFile);
		// Cached by file name only: a later call with the same name but another ATTACHMENT_ID
		// returns the old file.
		if (attachmentFile.exists()) {
			return attachmentFile.getPath();
		}
		HttpPost post = new HttpPost(url+"/ispirit/im/down.php");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("P", P));
		pairs.add(new BasicNameValuePair("ATTACHMENT_ID", ATTACHMENT_ID));
		pairs.add(new BasicNameValuePair("ATTACHMENT_NAME", ATTACHMENT_NAME));
		InputStream is = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(post);

			int statusCode = response.getStatusLine().getStatusCode();

			// Any other status leaves is null, which the next block turns into an IOException;
			// request exceptions end up there too after being printed.
			if (statusCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (is == null)
				throw new IOException("Download failed");
			attachmentFile.createNewFile();
			// The whole body is read into memory before the file is written.
			byte[] data = ReadInputStream(is);
			FileOutputStream fileOuputStream = new FileOutputStream(attachmentFile);
			fileOuputStream.write(data);
			fileOuputStream.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			// Deleting the partial file keeps a later call from returning it as a cached hit.
			attachmentFile.delete();
			throw e;
		}

		return attachmentFile.getPath();
	}

	public static String getImageThumb(String url, String P,String ATTACHMENT_ID, String ATTACHMENT_NAME) throws Exception {
		File parentPathFile = new File(ALBUM_PATH);
		if (!parentPathFile.exists())
			parentPathFile.mkdir();
		File tempPathFile = new File(Temp_PATH);
		if (!tempPathFile.exists())
			tempPathFile.mkdir();
		
		File thumbFile = new File(tempPathFile.getPath() + "/" + ATTACHMENT_NAME);
		ensureInsideFolder(tempPathFile, thumbFile);
		if (thumbFile.exists()) {
			return thumbFile.getPath();
		}

		HttpPost post = new HttpPost(url+"/ispirit/im/down.php");
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("P", P));
		pairs.add(new BasicNameValuePair("ATTACHMENT_ID", ATTACHMENT_ID));
		pairs.add(new BasicNameValuePair("ATTACHMENT_NAME", ATTACHMENT_NAME));
		// Adds THUMB=1 to the same fields; results are kept in the Temp folder, apart from full
		// attachments.
		pairs.add(new BasicNameValuePair("THUMB", "1"));

		InputStream is = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			HttpResponse response = new DefaultHttpClient().execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (is == null)
				throw new IOException("Download failed");
			thumbFile.createNewFile();
			byte[] data = ReadInputStream(is);
			FileOutputStream fileOuputStream = new FileOutputStream(thumbFile);
			fileOuputStream.write(data);
			fileOuputStream.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			thumbFile.delete();
			throw e;
		}
		return thumbFile.getPath();
	}

	private static void ensureInsideFolder(File folder, File file) throws IOException {
		// The trailing separator stops a sibling such as "MessageAttach2/a" from passing as inside
		// "MessageAttach".
		String base = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException("Invalid attachment name: " + file.getName());
		}
	}

	public static byte[] ReadInputStream(InputStream instream) throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies 1024-byte chunks until read returns -1, then closes the stream it was given.
		while ((len = instream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}
		instream.close();
		byte[] data = outstream.toByteArray();// 流中读取的全部数据
		return data;
	}

}
