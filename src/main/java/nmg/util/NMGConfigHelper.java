/*
 * Reads and writes private SharedPreferences files by name. Reads pick a getter from the numeric
 * type code, and writes pick a putter from the value's runtime class.
 */
package nmg.util;

import android.content.Context;
import android.content.SharedPreferences;

import hk.fennolin.MyApplication;

/**
 * Typed SharedPreferences access. Types: 1 String (default null), 2 Integer (0), 3 Long (0),
 * 4 Boolean (false).
 */
public class NMGConfigHelper {

	/**
	 * Reading a key with the wrong type code makes SharedPreferences throw ClassCastException.
	 */
	public static Object getSharePref(Context context, String fileName, String key, int type) {
		SharedPreferences sp = prefs(context, fileName);
		switch (type) {
		case 1:
			return sp.getString(key, null);
		case 2:
			return sp.getInt(key, 0);
		case 3:
			return sp.getLong(key, 0L);
		case 4:
			return sp.getBoolean(key, false);
		default:
			return null;
		}
	}

	public static void setSharePref(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = prefs(context, fileName).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Any other class is stored as its toString text, so it reads back only as type 1.
			// Passing null removes the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		// commit writes to disk on the calling thread.
		editor.commit();
	}

	// DataLoadingTask built without a Context passes null here.
	private static SharedPreferences prefs(Context context, String fileName) {
		// Falls back to MyApplication.instance when no Context is given.
		Context c = context != null ? context : MyApplication.instance;
		return c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
