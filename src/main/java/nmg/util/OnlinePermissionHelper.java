/*
 * Combines a connectivity check with per-page choices kept in the "pagekey" shared preferences:
 * checkNetworkStatus classifies the connection, getPermissionForPage reads a page's saved value,
 * and savePagekeyData on the inner helper writes one.
 */
package nmg.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for online pages, and the pages the user allowed over mobile data.
 */
public class OnlinePermissionHelper {

	private Context mContext;
	public PagekeyDBHelper pagekeyDBHelper;

	public OnlinePermissionHelper(Context context) {
		mContext = context;
		pagekeyDBHelper = new PagekeyDBHelper();
	}

	/** 0 没有网络，1 Wi-Fi 或其他，2 流动数据 */
	public int checkNetworkStatus() {
		if (!NMGNetworkHelper.checkNet(mContext)) {
			return 0;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// checkNet returned true, so an active connected network was seen; its type alone decides
		// mobile versus anything else.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
	}

	/** 0 允许上网不再询问，2 需要询问用户（未保存的页面） */
	public int getPermissionForPage(String pageKey) {
		return mContext.getSharedPreferences("pagekey", Context.MODE_PRIVATE).getInt(pageKey, 2);
	}

	public class PagekeyDBHelper {
		public void savePagekeyData(String pageKey, int value) {
			// Passes the same preference file name that getPermissionForPage reads, keyed by the
			// page key.
			NMGConfigHelper.setSharePref(mContext, "pagekey", pageKey, value);
		}
	}
}
