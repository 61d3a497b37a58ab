/*
 * Static helpers that read device identity. Manufacturer and model come from the build constants,
 * and the device ID comes from the telephony service.
 */
package com.td.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneInfoUtils {
	/**
	 * 获取手机厂商
	 * @return（如华为 huawei）
	 */
	public static String getManufacturer(){
		return Build.MANUFACTURER;
	}
	
	/**
	 * 获取手机型号 
	 *  @return（如华为P6-C00）
	 */
	public static String getMobile(){
		return android.os.Build.MODEL;
	}
	/**
	 * 获取手机IMEI
	 */
	public static String getIMEI(Context ctx){
		// A null context gives an empty string, and the telephony service is never queried.
		if(ctx == null){
			return "";
		}
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE); 
        String imei = tm.getDeviceId();
        return imei;
	}
}
