/*
 * Static helpers over Android system services and the package manager. They resolve an implicit
 * service Intent to an explicit one, query running services and processes, kill and check
 * packages, and do small screen, storage, vibration and metadata lookups. Each method works only
 * from the Context it is given and keeps no state. Only isProcessRunning calls another helper,
 * getProcess.
 */
package com.evtania.app.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.util.Log;

import java.io.File;
import java.util.List;

public final class AppUtils {
    /**
     * Tag shared by the helpers here for logcat and stdout output.
     */
    public final static String TAG = "软航移动";

    /**
     * 将隐式 Intent 转换为 Explicit Intent
     *
     * @param implicitIntent - The original implicit intent
     * @return Explicit Intent created from the implicit original intent
     */
    public static Intent createExplicitFromImplicit(Context context, Intent implicitIntent) {

        // 从系统检索一组与给定 Intent 匹配的有效组件
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Returns null when no service matches the intent, so callers must check the result.
        if (null == resolveInfo || resolveInfo.isEmpty()) {
            Log.e(AppUtils.TAG, "resolve explicit from implicit failed:" + implicitIntent.getAction());
            return null;
        }
        /**
         * 如果在搜索匹配项时至少存在一个匹配项，则在此获取第一个匹配项（索引 0）。
         */
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        // 新建 Explicit Intent
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setPackage(serviceInfo.serviceInfo.packageName);
        // 设置组件以使此 Intent 变为显式。
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Diagnostic dump only. It prints the total count, then a numbered block of process, class,
     * package and short name for each service whose short name contains the fixed substring. The
     * counter i advances only on a match.
     */
    public static void getService(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // 列举出系统正在运行的服务信息集合
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(1000);
        System.out.println(TAG + " 所以注册的服务，共计 " + infos.size() + " 个。");
        int i = 1;
        for (ActivityManager.RunningServiceInfo info : infos) {
            if (info.service.toShortString().contains("moffice")) {
                System.out.println(TAG + " ----------- 第" + i + "个 ------------");
                System.out.println(TAG + " 所属进程: " + info.process);
                System.out.println(TAG + " 类名: " + info.service.getClassName());
                System.out.println(TAG + " 包名: " + info.service.getPackageName());
                System.out.println(TAG + " 名称: " + info.service.toShortString());
                i++;
            }
        }
    }

    /**
     * True when a running service's ComponentName has exactly this fully qualified class name. A
     * missing manager, an exception from the query, or an empty list all give false. Only the
     * first 100 services are scanned.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        try {
            if (activityManager != null) {
                serviceList = activityManager.getRunningServices(100);
            }
        } catch (Exception e) {
        }

        if (serviceList != null && serviceList.size() != 0) {
            boolean isRunning = false;
            int i = 0;
            while (i < serviceList.size()) {
                ComponentName cn = serviceList.get(i).service;

                if (cn != null && cn.getClassName().equals(className)) {
                    isRunning = true;
                    break;
                }
                i++;
            }
            return isRunning;
        } else {
            return false;
        }
    }

    /**
     * 判断某进程是否正在运行
     */
    public static boolean isProcessRunning(Context context, String proessName) {
        return getProcess(context, proessName) != null;
    }

    /**
     * 获取进程
     */
    public static ActivityManager.RunningAppProcessInfo getProcess(Context context, String processName) {
        // Returns the first running process whose name is exactly equal, or null when none
        // matches.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am
                .getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.equals(processName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 杀死指定包名的应用程序（进程）
     *
     * @param context - context 上下文环境
     * @param packageName - 查询包名（如：com.evtania.app）
     */
    public static void killAppByPackageName(Context context, String packageName) {
        // Scans installed apps and calls killBackgroundProcesses only for the one whose package
        // equals the argument. System apps and this app are skipped, so asking to kill either does
        // nothing. The call needs the KILL_BACKGROUND_PROCESSES permission.
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String myPackageName = context.getApplicationContext().getPackageName();
        for (ApplicationInfo packageInfo : packages) {
            // FLAG_SYSTEM is the lowest bit, so the masked value is either 0 or 1.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1 || packageInfo.packageName.equals(myPackageName)) {
                continue;
            }
            if (packageInfo.packageName.equals(packageName)) {
                activityManager.killBackgroundProcesses(packageInfo.packageName);
            }
        }
    }

    /**
     * 检查某包名应用程序是否安装
     *
     * @param context - context 上下文环境
     * @param packageName - 查询包名（如：com.evtania.app）
     */
    public static boolean checkAppInstallation(Context context, String packageName) {
        // The app counts as installed when getPackageInfo succeeds, and NameNotFoundException maps
        // to false. The activity data that GET_ACTIVITIES requests is discarded.
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Unlike checkAppInstallation, this rejects null or empty names up front.
     * GET_UNINSTALLED_PACKAGES also accepts packages that were uninstalled with their data kept.
     */
    public static boolean checkPackage(Context context, String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Keeps only the size bits of screenLayout. Both LARGE and XLARGE pass, since XLARGE has the
     * higher value.
     */
    public static boolean isXLargeTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * These are internal app-private folders, unlike the external-storage folders from
     * AppStorages.
     */
    public static File getAppFolder(Context context) {
        return context.getFilesDir();
    }

    public static File getAppCacheFolder(Context context) {
        return context.getCacheDir();
    }

    /**
     * 默认的震动设计
     */
    public static void vibrator(Context context, long millisecond) {
        // Vibrates once for the given number of milliseconds and skips a missing Vibrator service;
        // the VIBRATE permission is required.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            vibrator.vibrate(millisecond);
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. A missing key gives null from the
     * Bundle. Because Throwable is caught, a missing meta-data bundle or a failed lookup also
     * returns null.
     */
    public static String getAppMetaData(Context context, String metaName) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString(metaName);
        } catch (Throwable e) {
            return null;
        }
    }
}
