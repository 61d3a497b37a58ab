/*
 * Loads a bitmap on a worker thread, optionally reading or writing an SD-card copy, then sets it
 * on the given view on the UI thread; a null result leaves the view unchanged.
 */
package com.td.lib;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileNotFoundException;

/**
 * 带会话cookie下载缩略图或头像并显示到ImageView，可缓存到SD卡
 */
public class DownloadBitmapTask extends AsyncTask<Void, Void, Bitmap> {

	private String url;
	private String psession;
	private ImageView imageView;
	private boolean useCache;
	private MySDcardFile cache;

	public DownloadBitmapTask(String url, String psession, ImageView imageView) {
		this(url, psession, imageView, false, null);
	}

	public DownloadBitmapTask(String url, String psession, ImageView imageView,
			boolean useCache, MySDcardFile cache) {
		this.url = url;
		this.psession = psession;
		this.imageView = imageView;
		// Caching is on only when it is requested and a cache object is supplied, so the later
		// calls on cache never see null.
		this.useCache = useCache && cache != null;
		this.cache = cache;
	}

	// 缓存文件名由地址得出
	private String cacheName() {
		// The same URL always maps to the same file name through its string hash in hex.
		return "thumb_" + Integer.toHexString(url.hashCode()) + ".png";
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		if (useCache && cache.hasFile(cacheName())) {
			try {
				// A cached file that fails to decode falls through to a fresh download.
				Bitmap bitmap = cache.getBitmap(cacheName());
				if (bitmap != null) {
					return bitmap;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Bitmap bitmap = new HttpRequest().GetImageBitmap(url, psession);
		if (bitmap != null && useCache) {
			cache.saveBitMap(cacheName(), bitmap);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
