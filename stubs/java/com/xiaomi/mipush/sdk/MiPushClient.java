// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), a vendor SDK whose push service can't
// be reached here. Only the members the project calls: registering is logged, aliases are stored
// in SharedPreferences ("mipush_stand_in") and listed back; no messages are ever pushed.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

	private static final String PREFS = "mipush_stand_in";
	private static final String KEY_ALIASES = "aliases";

	public static void registerPush(Context context, String appID, String appToken, PushConfiguration configuration) {
		Logger.log("registerPush " + appID);
	}

	public static void setAlias(Context context, String alias, String category) {
		SharedPreferences sp = prefs(context);
		Set<String> aliases = new HashSet<String>(sp.getStringSet(KEY_ALIASES, new HashSet<String>()));
		aliases.add(alias);
		sp.edit().putStringSet(KEY_ALIASES, aliases).apply();
	}

	public static void unsetAlias(Context context, String alias, String category) {
		SharedPreferences sp = prefs(context);
		Set<String> aliases = new HashSet<String>(sp.getStringSet(KEY_ALIASES, new HashSet<String>()));
		aliases.remove(alias);
		sp.edit().putStringSet(KEY_ALIASES, aliases).apply();
	}

	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
