/*
 * Base lifecycle listener for the online document library that logs document-open and download
 * failures with their throwable, while every other event keeps the inherited behavior.
 */
package com.td.utils;

import android.util.Log;

import com.evtania.app.support.LifecycleListenerImpl;

/**
 * 在线编辑库的生命周期监听：打开失败与下载失败写入日志，其余事件由子类按需处理
 */
public class OfficeSDKLifecycleListener extends LifecycleListenerImpl {

	private static final String TAG = "软航移动";

	@Override
	public void onDocumentOpenFailed(Throwable throwable) {
		Log.e(TAG, "文档打开失败", throwable);
	}

	@Override
	public void onDownloadFailed(int error, String details, Throwable throwable) {
		Log.e(TAG, "文档下载失败: " + error + " " + details, throwable);
	}
}
