// Stand-in for xUtils 2 (com.lidroid.xutils): BitmapUtils loads an image from a URL (or a local
// path) off the main thread and shows it in the ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final OkHttpClient CLIENT = new OkHttpClient();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The last URI asked for each view, so a late answer for an older one is dropped. */
	private final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	/**
	 * The context is ignored and nothing is cached, so every display() loads the image again;
	 * xUtils keeps a memory and a disk cache of loaded bitmaps.
	 */
	public BitmapUtils(Context context) {
	}

	public void display(final ImageView container, final String uri) {
		if (container == null || uri == null || uri.length() == 0) return;
		requested.put(container, uri);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null) return;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(requested.get(container))) {
							container.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
				return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			Response response = CLIENT.newCall(new Request.Builder().url(uri).build()).execute();
			try {
				if (!response.isSuccessful()) return null;
				InputStream in = response.body().byteStream();
				return BitmapFactory.decodeStream(in);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
