/*
 * Deletes everything inside the cache, files and external cache folders, keeping the three folders
 * themselves.
 */
package nmg.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's caches and files. Shared preferences and databases stay: the first-start flag
 * is written just before this runs, and the database helper may be open.
 */
public class DataCleanManager {

	public static void cleanApplicationData(Context context) {
		deleteChildren(context.getCacheDir());
		deleteChildren(context.getFilesDir());
		deleteChildren(context.getExternalCacheDir());
	}

	private static void deleteChildren(File dir) {
		// dir is null when there is no external storage. listFiles also returns null for a plain
		// file, which ends the recursion.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Children go first because File.delete fails on a folder that is not empty.
			deleteChildren(f);
			f.delete();
		}
	}
}
