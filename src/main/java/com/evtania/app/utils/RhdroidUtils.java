/*
 * Returns a per-install identifier kept in private preferences. It is computed once from the
 * package name and the device UUID, and then read back on later calls.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用在本机的标识
 */
public final class RhdroidUtils {

    private RhdroidUtils() {
    }

    /**
     * 首次调用时以设备 UUID 生成并保存，之后返回保存的值
     */
    public static String getOrCreateRhdroidAppId(Context context, AndroidDeviceInfo deviceInfo) {
        SharedPreferences preferences = context.getSharedPreferences("rhdroid_app", Context.MODE_PRIVATE);
        String appId = preferences.getString("app_id", null);
        if (!StringUtils.validString(appId)) {
            // The two inputs are joined with ';' before MD5Utils.md5. If the stored value is blank
            // or missing, it is recomputed from the same inputs and saved with apply, which writes
            // asynchronously.
            appId = MD5Utils.md5(context.getPackageName() + ";" + deviceInfo.getUuidAsString());
            preferences.edit().putString("app_id", appId).apply();
        }
        return appId;
    }
}
