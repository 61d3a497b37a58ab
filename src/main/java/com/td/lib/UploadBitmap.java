/*
 * Posts a signature image as multipart/form-data with a session cookie. The two public methods
 * build different text fields and share upload. upload writes each field, then the image stream as
 * the "SIGNATURE" part, then the closing boundary, and reads the response as GBK text. The network
 * I/O blocks the calling thread, so Android's main thread cannot run it. Any failure is rethrown
 * as a RuntimeException.
 */
package com.td.lib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传手写签名图片（multipart表单，带会话cookie）
 */
public class UploadBitmap {

	private static final String BOUNDARY = "---------------------------11538186919912";
	/**
	 * Cookie name that is paired with psession in the Cookie header.
	 */
	private static String phpsessidName = "GOASESSID";

	/**
	 * 表单中的手写签名
	 */
	public static void uploadBitmap(String url, String psession, FileInputStream fis,
			String form_id, String data_id, String item_id, String bind_data) {
		// LinkedHashMap keeps the insertion order, so the fields appear in the body in the order
		// they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("FORM_ID", form_id);
		params.put("DATA_ID", data_id);
		params.put("ITEM_ID", item_id);
		params.put("BIND_DATA", bind_data);
		upload(url, psession, fis, params);
	}

	/**
	 * 会签中的手写签名
	 */
	public static void uploadBitmap2(String url, String psession, FileInputStream fis,
			String form_id, String data_id, String item_id, String taskPk,
			String signOrder, String keyId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("FORM_ID", form_id);
		params.put("DATA_ID", data_id);
		params.put("ITEM_ID", item_id);
		params.put("TASK_PK", taskPk);
		params.put("SIGN_ORDER", signOrder);
		params.put("KEY_ID", keyId);
		upload(url, psession, fis, params);
	}

	private static void upload(String urlServer, String psession, FileInputStream fis,
			Map<String, String> params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlServer).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			conn.setRequestProperty("Cookie", phpsessidName + "=" + psession);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each part is a boundary line, a disposition header, a blank line, the value and a
			// CRLF. A null value is sent as an empty string.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// writeBytes keeps only the low byte of each char, so it is used only for ASCII
				// framing; field values go through UTF-8 bytes instead.
				out.writeBytes("--" + BOUNDARY + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				out.writeBytes("\r\n");
				out.write((entry.getValue() == null ? "" : entry.getValue()).getBytes("UTF-8"));
				out.writeBytes("\r\n");
			}
			// 签名图片
			out.writeBytes("--" + BOUNDARY + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"SIGNATURE\";filename=\"img.png\"\r\n");
			out.writeBytes("Content-Type: image/png\r\n");
			out.writeBytes("\r\n");
			byte[] buffer = new byte[8192];
			int count;
			// Copies the image in 8KB chunks until the stream ends. The stream is closed here when
			// the copy succeeds.
			while ((count = fis.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			fis.close();
			out.writeBytes("\r\n");
			// The boundary with a trailing "--" marks the end of the multipart body.
			out.writeBytes("--" + BOUNDARY + "--\r\n");
			out.flush();
			out.close();

			// 读取服务器端返回的内容
			InputStream in = conn.getInputStream();
			// The response is decoded as GBK, and its lines are joined without separators.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "GBK"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			System.out.println("UploadBitmap--result==" + sb);
		} catch (Exception e) {
			throw new RuntimeException("UploadBitmap--upload failed", e);
		}
	}
}
