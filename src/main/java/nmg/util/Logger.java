/*
 * Wraps android.util.Log so each level writes only while MyApplication.isDebugable is true.
 */
package nmg.util;

import android.util.Log;

import hk.fennolin.MyApplication;

public class Logger {
	
	public static void d(String tag, String msg) {
		
		if (MyApplication.isDebugable && isLoggable(tag, Log.DEBUG)) {
			Log.d(tag, msg);
		}
		
	}

	public static void v(String tag, String msg) {
		
		if (MyApplication.isDebugable && isLoggable(tag, Log.VERBOSE)) {
			Log.v(tag, msg);
		}
		
	}

	public static void i(String tag, String msg) {
		
		if (MyApplication.isDebugable && isLoggable(tag, Log.INFO)) {
			Log.i(tag, msg);
		}
		
	}

	public static void w(String tag, String msg) {
		
		if (MyApplication.isDebugable && isLoggable(tag, Log.WARN)) {
			Log.w(tag, msg);
		}

	}

	public static void e(String tag, String msg) {
		
		if (MyApplication.isDebugable && isLoggable(tag, Log.ERROR)) {
			Log.e(tag, msg);
		}
		
	}

	/**
	 * Answers true for every tag and level, so the debug flag alone decides whether d, v, i, w and
	 * e write anything.
	 */
	public static boolean isLoggable(String tag, int level) {
		return true;
	}
}
