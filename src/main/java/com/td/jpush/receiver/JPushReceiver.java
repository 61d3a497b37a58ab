/*
 * Handles JPush broadcast intents by branching on their action. Registration IDs, rich-push
 * callbacks and connection changes are only logged, and custom messages are logged and then passed
 * to processCustomMessage. When the app is in the foreground, a received notification fires in-app
 * broadcasts so that the open list or chat screen can refresh. Opening a notification launches the
 * app's login activity.
 */
package com.td.jpush.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.TongDagov.Userinfo;
import com.td.utils.ActivityTaskUtils;
import com.td.view.messageview;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
						
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			processCustomMessage(context, bundle);
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			
			// The application object is cast to Userinfo, so the app must run with Userinfo as its
			// Application class; its background flag decides whether any refresh broadcasts go
			// out.
			Userinfo mUserinfo=(Userinfo) context.getApplicationContext();
			boolean isInBackground=mUserinfo.isRunInBackground();
			
			// While the app is in the background, notifications send no broadcasts at all.
			if(!isInBackground){

				//发广播更新界面
				Intent intent_oa = new Intent();
				// "pushoa" is always sent while the app is in the foreground; exactly one of
				// "pushmsg_view" or "pushmsg_list" follows it.
				intent_oa.setAction("pushoa");
				intent_oa.putExtra("oadata", "n^message");
				context.sendBroadcast(intent_oa);
			

				// If messageview is the top activity the chat view is told to refresh; otherwise
				// the message list is.
				if(ActivityTaskUtils.isTopActivy(context, messageview.class.getName())){//接收到消息，并且和聊天有关
					//发广播更新聊天界面
					intent_oa = new Intent();
					intent_oa.setAction("pushmsg_view");
					intent_oa.putExtra("msgdata", "n^message");
					context.sendBroadcast(intent_oa);
				}else{
					intent_oa = new Intent();
					intent_oa.setAction("pushmsg_list");
					intent_oa.putExtra("msgdata","n^message");
					context.sendBroadcast(intent_oa);
				}
							
			}
			
		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
			
			//打开自定义的Activity
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// An explicit component is used, so the login class in package com.android.TongDagov
			// is started directly rather than resolved.
			ComponentName cn = new ComponentName("com.android.TongDagov","com.android.TongDagov.login");
			mIntent.setComponent(cn);
			// NEW_TASK is required to start an activity from a receiver context; SINGLE_TOP stops
			// a second copy being created when login is already on top.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			context.startActivity(mIntent);
			
		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			
		} else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			// Falls back to false if the extra is missing.
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	private void processCustomMessage(Context context, Bundle bundle) {
		
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per extra. NOTIFICATION_ID is read as an int and CONNECTION_CHANGE as a
		// boolean, to match how they are stored. EXTRA is expanded as JSON, and every other key is
		// read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if(key.equals("cn.jpush.android.EXTRA")){
				// An empty EXTRA adds nothing to the output and only logs a message.
				if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
					Log.i(TAG, "This message has no Extra data");
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						// Every inner JSON key repeats the outer key; for example, EXTRA {"a":"1"}
						// gives "key:cn.jpush.android.EXTRA, value: [a - 1]".
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
					// Lines appended before the JSON error are kept, and the loop moves on to the
					// remaining keys.
					Log.e(TAG, "Get message extra JSON error!");
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
