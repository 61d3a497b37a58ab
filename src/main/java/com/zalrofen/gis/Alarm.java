/*
 * When the broadcast arrives it stores state_flag false in the "state" preferences, stops
 * LocationService, cancels the AlarmManager schedule for GetLocationService, and stops that
 * service.
 */
package com.zalrofen.gis;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Alarm extends BroadcastReceiver {
	private SharedPreferences shared;
	@Override
	public void onReceive(Context context, Intent intent) {
		saveState(context);	
		context.stopService(new Intent(context, LocationService.class));
		
		Intent serviceIntent = new Intent(context,GetLocationService.class);
		// Built with the same service component, request code 0 and no flags, so it matches an
		// equal PendingIntent already held by AlarmManager and cancel can remove that one.
		PendingIntent pIntent = PendingIntent.getService(context, 0,
				serviceIntent, 0);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pIntent);
		context.stopService(serviceIntent);

	}
	
	
	public void saveState(Context context){
		shared = context.getSharedPreferences("state", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = shared.edit();
		edit.putBoolean("state_flag", false);
		edit.commit();
	}
	
}
