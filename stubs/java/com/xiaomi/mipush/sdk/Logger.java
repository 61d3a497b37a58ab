// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a vendor SDK: takes the app's log
// sink; the stand-in logs its calls to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	static volatile LoggerInterface sLogger;

	public static void setLogger(Context context, LoggerInterface logger) {
		sLogger = logger;
	}

	static void log(String content) {
		LoggerInterface logger = sLogger;
		if (logger != null) {
			logger.log(content);
		}
	}
}
