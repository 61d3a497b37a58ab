/*
 * Answers questions about an installed app edition. Two switch methods map each WPSAppEdition to a
 * package name and a service class name. The public checks resolve one of those names first, then
 * use PackageManager to test whether the package exists, is enabled or is older than a fixed
 * minimum version code. The running-service check is handed to AppUtils instead. All members are
 * static and share no state.
 */
package com.evtania.app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evtania.app.support.WPSOfficeAgent;

import java.util.List;

/**
 * WPS 相关 SDK 工具
 */
public final class WPSAppHelper {

    /**
     * Minimum version codes per edition; isWPSAppOutDate reports an installed copy below these as
     * out of date.
     */
    public static final int latestVersionCodeCN = 235;
    public static final int latestVersionCodePRO = 148;

    @Nullable
    public static String getWpsAppPackageName(@NonNull WPSOfficeAgent.WPSAppEdition edition) {
        // Stays null for any edition the switch does not handle.
        String pkgName = null;
        switch (edition) {
            case PROFESSIONAL: {
                // WPS Professional
                pkgName = "com.kingsoft.moffice_pro";
                break;
            }
            case PERSONAL: {
                // WPS China
                pkgName = "cn.wps.moffice_eng";
                break;
            }
        }
        return pkgName;
    }

    public static boolean isWPSAppInstalled(@NonNull PackageManager pm, @NonNull WPSOfficeAgent.WPSAppEdition edition) {
        try {
            // Only existence matters: the returned info is discarded, and a missing package
            // surfaces as NameNotFoundException.
            pm.getPackageInfo(getWpsAppPackageName(edition), PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException nnfE) {
            return false;
        }
    }

    public static boolean isWPSAppInstalled(@NonNull Context context, @NonNull WPSOfficeAgent.WPSAppEdition edition) {
        if (context != null) {
            return isWPSAppInstalled(context.getPackageManager(), edition);
        }
        return false;
    }


    public static boolean isWPSAppOutDate(@NonNull Context context, @NonNull WPSOfficeAgent.WPSAppEdition edition) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(getWpsAppPackageName(edition), 0);
                // The minimum is picked by edition. For example, a PERSONAL install with
                // versionCode 200 gives 200 < 235, so true; 235 or more gives false.
                return pi.versionCode < (edition == WPSOfficeAgent.WPSAppEdition.PERSONAL ? latestVersionCodeCN : latestVersionCodePRO);
            } catch (PackageManager.NameNotFoundException nnfE) {
                // A missing package counts as out of date, whereas a null context gives false.
                return true;
            }
        }
        return false;
    }

    public static boolean isWPSAppEnabled(@NonNull PackageManager pm, @NonNull WPSOfficeAgent.WPSAppEdition edition) {
        // Scans the installed applications and returns the enabled flag of the first matching
        // package name; no match means false.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo ai : apps) {
            if (ai.packageName.equals(getWpsAppPackageName(edition))) {
                return ai.enabled;
            }
        }
        return false;
    }

    public static boolean isWPSServiceRunning(@NonNull Context context, @NonNull WPSOfficeAgent.WPSAppEdition edition) {
        String serviceName = getWPSServiceName(edition);
        // A null name short-circuits, so AppUtils is never called with it.
        return serviceName != null && AppUtils.isServiceRunning(context, serviceName);
    }

    @Nullable
    private static String getWPSServiceName(@NonNull WPSOfficeAgent.WPSAppEdition edition) {
        String serviceName = null;
        switch (edition) {
            case PERSONAL: {
                // WPS China
                serviceName = "cn.wps.moffice.service.OfficeService";
                break;
            }
            case PROFESSIONAL: {
                // WPS Professional
                serviceName = "cn.wps.moffice.service.impl.MOfficeService";
                break;
            }
        }
        return serviceName;
    }

}
