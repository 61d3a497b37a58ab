/*
 * Schedules location sampling for a fixed recording period: each start sets a repeating wake-up
 * alarm that starts GetLocationService, beginning at once, plus two one-shot alarms at the end
 * time that broadcast to Alarm and send the close action. After returning, the service does no
 * more work; everything that follows is driven by the alarms.
 */
package com.zalrofen.gis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 足迹记录的计时服务。由足迹界面启动，extra "time" 为记录时长（秒）。
 * 启动后用闹钟每隔 INTERVAL 启动一次 GetLocationService 取位置并上传；到结束时间时发出
 * Alarm 广播（清掉记录状态、停掉本服务和取位置的闹钟）和 Footprint 的关闭广播（足迹界面开着时把开关拨回）。
 * 这些 PendingIntent 的写法与 Footprint.closeService 和 Alarm 取消时用的一致，才能被取消。
 */
public class LocationService extends Service {

	/** 两次取位置的间隔（毫秒） */
	private static final long INTERVAL = 5 * 60 * 1000;
	/** Footprint 收到后关掉开关 */
	private static final String ACTION_CLOSE = "com.android.TongDaAdv.SENDBROADCAST";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra gives zero seconds, so both end alarms are set for now
		// and fire right away.
		int time = intent == null ? 0 : intent.getIntExtra("time", 0);
		long now = System.currentTimeMillis();
		// The long multiplier stops large durations from overflowing int arithmetic before the
		// add.
		long end = now + time * 1000L;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// 定时取位置并上传，第一次立刻执行
		PendingIntent locate = PendingIntent.getService(this, 0, new Intent(this, GetLocationService.class), 0);
		am.setRepeating(AlarmManager.RTC_WAKEUP, now, INTERVAL, locate);

		// 到结束时间停止记录
		PendingIntent stop = PendingIntent.getBroadcast(this, 0, new Intent(this, Alarm.class), 0);
		am.set(AlarmManager.RTC_WAKEUP, end, stop);
		PendingIntent close = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_CLOSE), 0);
		am.set(AlarmManager.RTC_WAKEUP, end, close);
		return START_NOT_STICKY;
	}
}
