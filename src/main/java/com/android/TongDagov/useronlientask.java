/*
 * Background service that requests the corner-count URL with the saved session on its own thread,
 * then again every period milliseconds, handing each reply to onReply. On Android O and later it
 * first posts a minimal notification and becomes a foreground service.
 */
package com.android.TongDagov;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.td.lib.HttpRequest;

/**
 * 用户在线任务：登录后定时带会话访问服务器，保持用户在线状态。
 * PushServer 和 UserIsOnlineService 沿用这个轮询，各自处理服务器的返回。
 */
public class useronlientask extends Service {
	/** 前台服务通知的编号，退出时 ispirittab 按此编号清除 */
	public static final int NOTIFY_ID = 303;
	/**
	 * Delay between polls, 60 000 ms. It is read on every reschedule, so a subclass change takes
	 * effect after the next poll.
	 */
	protected long period = 60 * 1000;
	private HandlerThread thread;
	private Handler handler;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			SharedPreferences Shared = getSharedPreferences("login", MODE_PRIVATE);
			String OaUrl = Shared.getString("OaUrl", "");
			if (OaUrl.length() > 0) {
				onReply(new HttpRequest().putRequest(OaUrl + getString(R.string.corner_count_url),
						Shared.getString("Psession", "")));
			}
			// Rescheduled even when no URL is saved, so polling picks up a URL stored later
			// without a restart.
			handler.postDelayed(this, period);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread(getClass().getSimpleName());
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// siximage 用 startForegroundService 启动，须在5秒内转为前台服务
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel("online", getString(R.string.app_name),
					NotificationManager.IMPORTANCE_MIN));
			Notification n = new Notification.Builder(this, "online")
					.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.app_name)).build();
			startForeground(NOTIFY_ID, n);
		}
		// Removing first keeps repeated start commands from stacking several polling chains on the
		// same handler.
		handler.removeCallbacks(poll);
		handler.post(poll);
		return START_STICKY;
	}

	/** 服务器对在线轮询的返回 */
	protected void onReply(String result) {
	}

	@Override
	public void onDestroy() {
		// Pending polls are removed before the looper quits, so none is left queued.
		handler.removeCallbacks(poll);
		thread.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
