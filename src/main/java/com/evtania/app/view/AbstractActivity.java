/*
 * Base activity for screens that need runtime permissions. Subclasses report which permissions are
 * still missing and request them, and they can send the user to the system settings page for this
 * app.
 */
package com.evtania.app.view;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.evtania.app.vm.PermissionRequirement;

/**
 * 需要运行时权限的界面的基类
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * Subclasses compare against this code in onActivityResult to recognize the return from the
     * settings page opened by openAppDetails.
     */
    protected static final int APP_DETAILS_REQUEST_CODE = 309;

    /**
     * 检查所需权限，返回的对象中 pending 为尚未授予的权限
     */
    protected abstract PermissionRequirement checkPermission();

    /**
     * 向系统申请尚未授予的权限
     */
    protected abstract void requestPermission();

    /**
     * 打开本应用的系统设置页，供用户手动授予权限；返回时收到 onActivityResult
     */
    protected void openAppDetails() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, APP_DETAILS_REQUEST_CODE);
    }
}
