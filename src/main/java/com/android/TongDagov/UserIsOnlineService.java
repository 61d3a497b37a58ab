/*
 * Treats a reply that begins with HTML as the login page, broadcasts the offline action inside the
 * package and then stops itself.
 */
package com.android.TongDagov;

import android.content.Intent;

import com.td.constans.MyConstans;

/**
 * 检查用户是否仍然在线：会话失效（被踢下线）时服务器返回登录页面，
 * 这时发出 com.bjszt.user.offline 广播，ispirittab 收到后重新登录。
 */
public class UserIsOnlineService extends useronlientask {

	@Override
	protected void onReply(String result) {
		// A normal reply is not HTML, so nothing happens and polling goes on.
		if (result.startsWith("<!DOCTYPE html") || result.startsWith("<html")) {
			Intent intent = new Intent(MyConstans.BroadcastActions.OFFLINE_ACTION);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
			stopSelf();
		}
	}
}
