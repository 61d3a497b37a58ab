package cn.jiguang.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.core.dispatch.ReportDispatcher;
import cn.jiguang.core.dispatch.HistoryReporter;
import cn.jiguang.core.dispatch.SdkDispatcher;
import cn.jiguang.core.task.TaskExecutor;
import cn.jiguang.log.Logger;
import cn.jiguang.stats.app.AppChangeReporter;
import cn.jiguang.util.NetUtils;
import cn.jiguang.util.PackageInfoBuilder;
import cn.jiguang.util.PackageUtils;
import cn.jpush.android.service.PushService;

import java.lang.reflect.Method;

import org.json.JSONObject;

public final class ServiceRunner {
	/**
	 * Each start method only wraps its arguments in a task and hands it to TaskExecutor; no work
	 * is done here.
	 */
	public static void startServiceTask(Service paramService) {
		Context context = paramService.getApplicationContext();
		TaskExecutor.getInstance().submit(new ServiceTask(context, paramService));
	}

	public static void startBootTask(Context paramContext) {
		Context context = paramContext.getApplicationContext();
		TaskExecutor.getInstance().submit(new BootTask(context));
	}

	public static void startReceiverTask(Context paramContext,
			Intent paramIntent, String paramString) {
		Context context = paramContext.getApplicationContext();
		TaskExecutor.getInstance().submit(new ReceiverTask(context, paramIntent, paramString));
	}

	public static void startPushTask(PushService paramPushService) {
		TaskExecutor.getInstance().submit(new PushServiceTask(paramPushService));
	}

	public static void startPushIntentTask(PushService paramPushService,
			Intent paramIntent) {
		TaskExecutor.getInstance().submit(new PushIntentTask(paramPushService, paramIntent));
	}

	/**
	 * Early returns (init failure, missing or skipped network info, bad package data) also skip
	 * the SDK dispatch at the end. Any Throwable, including one from a null action, is logged and
	 * dropped, so this never throws.
	 */
	static void handleReceiverIntent(Context context, Intent intent, String action) {
		try {
			int userPresentDelay = 0;
			// Nothing is reported unless JCoreInterface initialises first.
			if (!JCoreInterface.init(context, false)) {
				Logger.warn("ServiceRunner", "onReceive :JCoreInterface init failed");
				return;
			}
			if (!action.equals("android.intent.action.BOOT_COMPLETED")
					&& !action.equals("android.intent.action.USER_PRESENT")) {
				if (!action.equals("android.intent.action.PACKAGE_ADDED")
						&& !action.equals("android.intent.action.PACKAGE_REMOVED")) {
					boolean isConnectivityChange = action.equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE");
					// stays true unless the reflective PowerManager query reports otherwise
					boolean restricted = true;
					if (isConnectivityChange) {
						NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
						if (networkInfo == null) {
							return;
						}
						// skip MMS (2) and SUPL (3) mobile connections
						if (2 == networkInfo.getType() || 3 == networkInfo.getType()) {
							return;
						}
						boolean noConnectivity = intent.getBooleanExtra("noConnectivity", false);
						Bundle extras = intent.getExtras();
						if (extras == null) {
							extras = new Bundle();
						}
						// Only CONNECTED and DISCONNECTED set connection-state; other states
						// forward the extras without that key.
						if (noConnectivity) {
							extras.putBoolean("connection-state", false);
						} else {
							try {
								if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
									extras.putBoolean("connection-state", true);
									HistoryReporter.report(context);
								} else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
									extras.putBoolean("connection-state", false);
								}
							} catch (Throwable e) {
								boolean connected = NetUtils.isConnected(context);
								extras.putBoolean("connection-state", connected);
								if (connected) {
									HistoryReporter.report(context);
								}
							}
						}
						ReportDispatcher.getInstance().dispatch(context, "intent.CONNECTIVITY_CHANGE", extras);
					} else if (!action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")
							&& !action.equals("android.os.action.POWER_SAVE_MODE_CHANGED")) {
						// Any other action reports nothing here but still reaches the SDK dispatch
						// below.
						if (action.equals("cn.jpush.android.intent.ACTION_REPORT_HISTORY")) {
							HistoryReporter.report(context);
						}
					} else {
						// Both methods are looked up by name at run time. A missing method, a
						// failed call or a null result lands in the empty catch, restricted stays
						// true and no RTC is sent.
						PowerManager powerManager = (PowerManager) context.getSystemService("power");
						if (powerManager != null) {
							try {
								Class powerManagerClass = Class.forName("android.os.PowerManager");
								if (powerManagerClass != null) {
									Object result;
									if (action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
										Method declaredMethod = powerManagerClass.getDeclaredMethod("isDeviceIdleMode");
										if (declaredMethod != null) {
											result = declaredMethod.invoke(powerManager);
											restricted = (Boolean) result;
										}
									} else if (action.equals("android.os.action.POWER_SAVE_MODE_CHANGED")) {
										Method declaredMethod = powerManagerClass.getDeclaredMethod("isPowerSaveMode");
										if (declaredMethod != null) {
											result = declaredMethod.invoke(powerManager);
											restricted = (Boolean) result;
										}
									}
									// trigger an immediate RTC once the device leaves idle / power-save mode
									if (!restricted) {
										Bundle bundle = new Bundle();
										bundle.putInt("rtc_delay", 0);
										bundle.putString("rtc", "rtc");
										ReportDispatcher.getInstance().dispatch(context, "intent.RTC", bundle);
									}
								}
							} catch (Throwable e) {}
						}
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString == null) {
						Logger.warn("ServiceRunner", action + ": Get no data from intent.");
						return;
					}
					// "package:" is 8 characters, so at least one more character is needed. For
					// example, "package:com.a" gives "com.a".
					if (dataString.trim().length() <= 8 || !dataString.startsWith("package:")) {
						Logger.warn("ServiceRunner", "Get wrong data string from intent: " + dataString);
						return;
					}
					String packageName = dataString.substring(8);
					JSONObject object;
					if (action.equals("android.intent.action.PACKAGE_ADDED")) {
						object = PackageInfoBuilder.buildAddedJson(packageName,
								PackageUtils.extractInfo(PackageUtils.getPackageInfo(context, packageName)));
						AppChangeReporter.reportChange(context, object);
					} else if (!NetUtils.isPackageInstalled(context, packageName)) {
						object = PackageInfoBuilder.buildRemovedJson(packageName);
						AppChangeReporter.reportChange(context, object);
					}
					// Runs for both added and removed packages, whether or not a report was sent.
					AppChangeReporter.handlePackage(context, packageName);
				}
			} else {
				// Boot waits 500 before the RTC; USER_PRESENT uses userPresentDelay, which is
				// always 0.
				int delay = !action.equals("android.intent.action.USER_PRESENT") ? 500 : userPresentDelay;
				Bundle bundle = new Bundle();
				bundle.putInt("rtc_delay", delay);
				bundle.putString("rtc", "rtc");
				ReportDispatcher.getInstance().dispatch(context, "intent.RTC", bundle);
			}
			SdkDispatcher.init();
			SdkDispatcher.dispatch(context, intent.getStringExtra("sdktype"), intent);
			return;
		} catch (Throwable e) {
			Logger.warn("ServiceRunner", "onReceiver error:" + e.getMessage());
			return;
		}
	}

	public static void stopPushTask(PushService paramPushService) {
		TaskExecutor.getInstance().submit(new PushStopTask(paramPushService));
	}
}
