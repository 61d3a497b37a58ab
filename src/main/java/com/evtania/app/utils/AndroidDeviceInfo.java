/*
 * Collects device identifiers and build fields. getUuid reads telephony identifiers and ANDROID_ID
 * through a context and adds the build serial. It hashes the concatenation into a name-based UUID,
 * so the same inputs always give the same UUID. Unreadable values become empty strings instead of
 * failing the call.
 */
package com.evtania.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息（授权校验上报的设备指纹）
 */
public class AndroidDeviceInfo {

    private final Context context;

    public AndroidDeviceInfo(Context context) {
        // Keeps the application context rather than an Activity, so no screen is held alive. A
        // null context is allowed.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * [0] 由后四项生成的设备 UUID，[1] 设备号，[2] SIM 卡序列号，[3] ANDROID_ID，[4] 设备序列号。
     * 读取不到的项为空串。
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String[] getUuid(Context context) {
        // A context passed in takes precedence over the stored one. With neither available, the
        // telephony fields and ANDROID_ID stay empty.
        Context ctx = context != null ? context : this.context;
        String deviceId = "";
        String simSerial = "";
        String androidId = "";
        if (ctx != null) {
            // Without the phone-state permission these calls throw SecurityException. Catching
            // Throwable keeps the values empty and lets ANDROID_ID still be read.
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceId = emptyIfNull(tm.getDeviceId());
                    simSerial = emptyIfNull(tm.getSimSerialNumber());
                }
            } catch (Throwable ignore) {
                // 没有读取电话状态的权限
            }
            androidId = emptyIfNull(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        }
        String esn = getOSSerial();
        // nameUUIDFromBytes makes an MD5-based version 3 UUID. getBytes uses the platform charset.
        String uuid = UUID.nameUUIDFromBytes((deviceId + simSerial + androidId + esn).getBytes()).toString();
        return new String[]{uuid, deviceId, simSerial, androidId, esn};
    }

    public String getUuidAsString() {
        return getUuid(context)[0];
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getOSSerial() {
        try {
            // Build.getSerial is used from API 26 and requires a permission. If it throws, the
            // deprecated SERIAL field is read instead.
            return emptyIfNull(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL);
        } catch (Throwable e) {
            return emptyIfNull(Build.SERIAL);
        }
    }

    /**
     * Turns null into an empty string, so concatenation never inserts the text null into the hash
     * input.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
