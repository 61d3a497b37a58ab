// Stand-in for the Eben stylus SDK (com.ebensz), a device SDK: its log helper, which writes to
// Android's log.
package com.ebensz.utils.latest;

public class Log {

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, msg == null ? "null" : msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg == null ? "null" : msg);
	}
}
