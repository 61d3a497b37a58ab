package com.android.TongDagov;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private SharedPreferences Shared;
	// 重写onReceive方法
	@Override
	public void onReceive(Context context, Intent intent) {
		Shared=context.getSharedPreferences("login",Context.MODE_PRIVATE);
		if(intent.getAction().equals(ACTION)){
			// The push service starts on boot only when the saved imserverconfig is 1; a missing
			// key reads as 0.
			if(Shared.getInt("imserverconfig", 0)==1){
				Intent intent1=new Intent();
				intent1.setAction("com.td.ispirit.PushServer");
				intent1.setPackage(context.getPackageName());
				context.startService(intent1);
			}
		}
		
	}

	public static final String ACTION = "android.intent.action.BOOT_COMPLETED";
}
