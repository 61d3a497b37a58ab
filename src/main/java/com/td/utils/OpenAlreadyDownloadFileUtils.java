/*
 * Opens a downloaded local file with a viewer chosen from its type string. Types "aip" or "2" go
 * to OpenAipFileActivity, and types outside the listed office, text and PDF set go to
 * OpenFileUseOtherAPP. Listed types go to the first of two WPS packages found installed, through
 * an explicit VIEW intent with read-only options; if neither is installed, a toast is shown
 * instead.
 */
package com.td.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.android.TongDagov.R;
import com.td.lib.OpenFileUseOtherAPP;
import com.td.lib.isAppAvailible;
import com.td.view.OpenAipFileActivity;

import java.io.File;

public class OpenAlreadyDownloadFileUtils {


    /**
     * 打开已经下载到的文件
     * @param mContext  上下文
     * @param fileType  文件类型
     * @param AlreadyFilePath 文件地址
     */
    public static void openAlreadyDownloadFile(Context mContext, String fileType, String AlreadyFilePath) {
        // Both installations are checked before branching; if both are present, the first package
        // is used.
        boolean isAppInstalled = isAppAvailible.isAvilible(mContext, "cn.wps.moffice_eng");
        boolean isAppInstalled_CN = isAppAvailible.isAvilible(mContext, "com.kingsoft.moffice_pro");

        // Types are compared case-sensitively, so "DOCX" is not in the list below and is handed to
        // another app instead of WPS.
        if ("aip".equals(fileType) || "2".equals(fileType)) {
            Intent intent = new Intent(mContext, OpenAipFileActivity.class);
            intent.putExtra("filePath", AlreadyFilePath);
            mContext.startActivity(intent);
            //文件后缀名不是WPS打开的格式，交给其他应用打开
        } else if (!("doc".equals(fileType) || "docx".equals(fileType) || "ppt".equals(fileType) || "pptx".equals(fileType)
                || "xls".equals(fileType) || "xlsx".equals(fileType) || "pdf".equals(fileType) || "txt".equals(fileType))) {
            OpenFileUseOtherAPP.openFile(mContext, AlreadyFilePath);
        } else {
            //打开本地文件，第三方使用WPS打开
            if (isAppInstalled) {//英文版WPS
                useWpsOpenDocument(0, mContext, AlreadyFilePath);
            } else if (isAppInstalled_CN) {//专业版WPS
                useWpsOpenDocument(1, mContext, AlreadyFilePath);
            } else//WPS暂未安装，请先安装！
                Toast.makeText(mContext, mContext.getString(R.string.not_install_wps), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * type selects the target package: 0 for the first package and 1 for the second; callers only
     * pass 0 or 1.
     */
    private static void useWpsOpenDocument(int type, Context mContext, String fileAddress) {
        //使用WPS打开文档
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        //模式：ReadOnly 只读模式  edit只能编辑模式
        bundle.putString("OpenMode", "ReadOnly");
        bundle.putString("ThirdPackage", mContext.getPackageName());//第三方包名，用来区分标识
        bundle.putBoolean("ClearBuffer", false);//清除痕迹（同上）
        bundle.putBoolean("ClearTrace", true);//清除WPS的缓存数据和打开记录,通过此项来控制不保存历史打开记录
        bundle.putBoolean("ClearFile", false);//关闭后删除打开文件（同退出）
        bundle.putBoolean("SendCloseBroad", true);//关闭时发送广播，第三方打开，WPS关闭后会发送一个广播，通过注册一个广播接收器来监听当前WPS处于打开或关闭，true(通过),false(不通过)
        bundle.putBoolean("HomeKeyDown", true);//设置Home键是否可以退出WPS，通过true(通过),false(不通过)
        bundle.putBoolean("BackKeyDown", true);//设置返回键是否可以退出WPS，通过true(通过),false(不通过)

        // The context need not be an Activity, and starting an activity from a non-Activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //设置打开模式
        intent.setAction("android.intent.action.VIEW");

        //根据已安装的版本确定打开的包名
        if (type == 0) {//英文版
            intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
        } else if (type == 1) {//专业版
            intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
        }
        //设置数据源
        intent.setData(Uri.fromFile(new File(fileAddress)));
        intent.putExtras(bundle);//插入bundle数据，设置设置打开属性
        mContext.startActivity(intent);
    }
}
