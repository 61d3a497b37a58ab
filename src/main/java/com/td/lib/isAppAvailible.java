/*
 * Reports whether a package with the given name is installed. It scans every installed package and
 * compares names exactly, returning false if the list is null or nothing matches.
 */
package com.td.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 判断手机上是否安装了某个应用（如WPS）
 */
public class isAppAvailible {

	public static boolean isAvilible(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				if (pinfo.get(i).packageName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
}
