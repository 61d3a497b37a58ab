// Stand-in for okhttputils (com.zhy:okhttputils), which Maven Central does not serve.
// Only the members the project calls; requests really go out over okhttp and the callbacks run on
// the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static volatile OkHttpClient sClient;
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	public static void initClient(OkHttpClient okHttpClient) {
		sClient = okHttpClient;
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static OkHttpClient getOkHttpClient() {
		if (sClient == null) {
			synchronized (OkHttpUtils.class) {
				if (sClient == null) {
					sClient = new OkHttpClient();
				}
			}
		}
		return sClient;
	}

	public static void runOnMain(Runnable r) {
		sMainHandler.post(r);
	}
}
