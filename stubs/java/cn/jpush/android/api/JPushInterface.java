// Stand-in for the JPush SDK (cn.jpush.android), whose old API Maven Central does not serve and
// whose push service can't be reached here. Only the members the project calls: the alias is
// stored (SharedPreferences "jpush_stand_in", key "alias") and the callback answers 0 (success)
// on the main thread; no messages are ever pushed.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static final String PREFS = "jpush_stand_in";

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Empty here; the JPush SDK's init starts its push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit().putString("alias", alias).apply();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Always 0 here, unlike the SDK's server result.
					callback.gotResult(0, alias, null);
				}
			});
		}
	}
}
