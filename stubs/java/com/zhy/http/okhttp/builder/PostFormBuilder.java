// Stand-in for okhttputils (com.zhy:okhttputils): POST form builder; with files it sends multipart.
package com.zhy.http.okhttp.builder;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

	private final List<String[]> fileNames = new ArrayList<String[]>();
	private final List<File> files = new ArrayList<File>();

	public PostFormBuilder addFile(String name, String filename, File file) {
		fileNames.add(new String[]{name, filename});
		files.add(file);
		return this;
	}

	@Override
	public Request createRequest() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> e : params.entrySet()) {
				multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			for (int i = 0; i < files.size(); i++) {
				String[] names = fileNames.get(i);
				File file = files.get(i);
				RequestBody fileBody = RequestBody.create(file, MediaType.parse(guessMimeType(names[1])));
				multipart.addFormDataPart(names[0], names[1], fileBody);
			}
			body = multipart.build();
		}
		// This stub never calls Callback.inProgress during an upload, whereas okhttputils wraps
		// the body and reports upload progress on the main thread while the body is sent.
		return requestBuilder(url).post(body).build();
	}

	private static String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String type = path == null ? null : fileNameMap.getContentTypeFor(path);
		return type == null ? "application/octet-stream" : type;
	}
}
