/*
 * Polls on the inherited timer and compares the unread message count with the previous reply. When
 * the count rises it sends three package-local broadcasts so the badge and message screens
 * refresh.
 */
package com.android.TongDagov;

import android.content.Intent;

import org.json.JSONObject;

/**
 * 消息推送服务：定时查询未读微讯数，有新消息时像 JPush 通知一样广播
 * pushoa（刷新应用角标）和 pushmsg_list / pushmsg_view（刷新微讯列表和对话）。
 */
public class PushServer extends useronlientask {
	/**
	 * -1 means nothing has been read yet, so the first reply only sets the baseline. From 3 to 5
	 * it broadcasts; from 5 to 2 it stays silent and the baseline drops to 2.
	 */
	private int lastMessage = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		// Sets the inherited period field to 30 * 1000 = 30000.
		period = 30 * 1000;
	}

	@Override
	protected void onReply(String result) {
		try {
			JSONObject module = new JSONObject(result).getJSONArray("module").getJSONObject(0);
			int message = Integer.parseInt(module.optString("message", "0"));
			if (lastMessage >= 0 && message > lastMessage) {
				send("pushoa", "oadata");
				send("pushmsg_list", "msgdata");
				send("pushmsg_view", "msgdata");
			}
			lastMessage = message;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send(String action, String extra) {
		Intent intent = new Intent(action);
		// setPackage keeps the broadcast inside this app.
		intent.setPackage(getPackageName());
		intent.putExtra(extra, "n^message");
		sendBroadcast(intent);
	}
}
