/*
 * loadImage serves a cached bitmap at once. Otherwise it queues a decode task and submits a runner
 * to the fixed pool, which takes one task from the queue's head or tail depending on the chosen
 * Type. The task decodes from disk or HTTP, scaled for the view's size, and caches the bitmap
 * under its path. It then posts the bitmap to the view on the main thread if the view's tag still
 * holds that path. The queue is shared across threads and guarded by locking on itself.
 */
package com.td.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器：内存LruCache + 线程池，任务按FIFO或LIFO顺序执行。
 * 加载本地路径或http地址的图片，按ImageView大小压缩。
 */
public class ImageLoader {

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool;
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private final Type mType;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		// The budget is in bytes, matching sizeOf: a 256 MB heap limit gives 32 MB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		mThreadPool = Executors.newFixedThreadPool(threadCount);
	}

	/**
	 * The arguments only matter on the first call; later calls return the existing loader
	 * unchanged.
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	public void loadImage(final String path, final ImageView imageView) {
		// The tag records the latest path requested for this view, and older tasks check it before
		// setting their bitmap.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		// 480 is used when the view has no size yet, for example before layout.
		final int reqWidth = imageView.getWidth() > 0 ? imageView.getWidth() : 480;
		final int reqHeight = imageView.getHeight() > 0 ? imageView.getHeight() : 480;
		synchronized (mTaskQueue) {
			mTaskQueue.add(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = decode(path, reqWidth, reqHeight);
					// Failures are not cached, so a later load of the same path tries again.
					if (bitmap == null) {
						return;
					}
					mLruCache.put(path, bitmap);
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							// 列表复用时只给仍显示该地址的ImageView设置图片
							if (path.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			});
		}
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable task;
				synchronized (mTaskQueue) {
					// A runner need not run the task queued alongside it. Under LIFO the newest
					// queued request is decoded first.
					task = mType == Type.FIFO ? mTaskQueue.pollFirst() : mTaskQueue.pollLast();
				}
				if (task != null) {
					task.run();
				}
			}
		});
	}

	private static Bitmap decode(String path, int reqWidth, int reqHeight) {
		try {
			byte[] data = null;
			// Remote images are read fully into memory because the bytes are decoded twice, once
			// for bounds and once for pixels.
			if (path.startsWith("http://") || path.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				conn.disconnect();
				data = out.toByteArray();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			if (data != null) {
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
			} else {
				BitmapFactory.decodeFile(path, options);
			}
			int inSampleSize = 1;
			// For example, a 2000x1500 image with a 480x480 request: halving to 1000x750 passes,
			// but 500x375 does not, so inSampleSize 2 decodes 1000x750.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
			return data != null ? BitmapFactory.decodeByteArray(data, 0, data.length, options)
					: BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
