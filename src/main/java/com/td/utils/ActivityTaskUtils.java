/*
 * Answers which activity or app is in front by reading ActivityManager's running-task list. Each
 * method fetches the list afresh from the system service, so calls share no state and need no
 * order; isTopActivy looks only at the first task returned, while the other two scan up to 50
 * tasks in list order.
 */
package com.td.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Activity Task 工具类
 */
public class ActivityTaskUtils {

    /**
     * 判断指定Activity是否位于栈顶
     *
     * @param className Activity类名
     */
    public static boolean isTopActivy(Context context, String className) {
        String topClassName = null;
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for one task limits the list to the first entry, whose top activity's class name
        // is compared with className; a null name gives false.
        List < ActivityManager.RunningTaskInfo > runningTaskInfos = manager
                .getRunningTasks(1);
        if (null != runningTaskInfos) {
            topClassName = (runningTaskInfos.get(0).topActivity)
                    .getClassName();
        }
        if (null == topClassName) {
            return false;
        }
        return topClassName.equals(className);
    }

    /**
     * 判断页面顶部是否是目标应用
     * @param packageName 包名
     */
    public static boolean appIsRunning(Context mContext, String packageName){
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> info = am.getRunningTasks(50);
        for (ActivityManager.RunningTaskInfo aInfo : info) {
            // A task counts only if both its root and its current activity belong to packageName,
            // so a task rooted elsewhere, or one showing another app's activity on top, is passed
            // over.
            if (aInfo.topActivity.getPackageName().equals(packageName) && aInfo.baseActivity.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取前台activityclass name
     * @param packageName 包名
     */
    public static String getTopActivityName(Context context, String packageName) {
        String topActivityClassName=null;
        ActivityManager activityManager =(ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(50) ;
        for(ActivityManager.RunningTaskInfo info:runningTaskInfos){
            // Matching is on the task's base activity, so the result is the class on top of the
            // first task rooted in packageName, or null when no such task is found.
            if(packageName.equals(info.baseActivity.getPackageName())){
                topActivityClassName=info.topActivity.getClassName();
                break;
            }
        }
        return  topActivityClassName;
    }
}
