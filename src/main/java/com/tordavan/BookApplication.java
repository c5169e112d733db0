/*
 * Holds process-wide static state: screen size, access flags, caches, the name of the current
 * screen and user values fetched from the issue-data API. onCreate registers the first instance so
 * that getContext() can hand the application context to code that has none of its own.
 * fetchIssueData requests the issue-data endpoint, and when the response's status is true it
 * copies four values from its data object into userInfo.
 */
package com.tordavan;

import android.app.Application;
import android.content.Context;

import com.tordavan.common.ApiUrls;
import com.tordavan.common.AppManager;
import com.tordavan.common.Constants;
import com.tordavan.common.DeviceInfo;
import com.tordavan.common.Logger;

import java.util.HashMap;

import org.json.JSONObject;

public class BookApplication extends Application {

    public static int screenWidth;
    public static int screenHeight;

    public static BookApplication instance = null;

    public static boolean subscriptionAccess = true;
    public static boolean articleAccess = true;
    public static boolean needsLogin = false;
    public static boolean trialMode = false;
    public static boolean pendingLogin = false;

    public static boolean dataLoaded = false;

    public static HashMap cacheMap = new HashMap();
    public static HashMap userInfo = new HashMap();

    /**
     * Stays "" until the first BaseActivity records its name; BaseActivity treats "" as the first
     * screen of the process.
     */
    private static String currentActivity = "";

    public void onCreate() {
        super.onCreate();

        if (instance == null) {
            instance = BookApplication.this;
        }

        DeviceInfo.init(getContext());
    }

    public static Context getContext() {
        if (instance == null) {
            instance = new BookApplication();
        }
        return instance.getApplicationContext();
    }

    public static String getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(String activityName) {
        currentActivity = activityName;
    }

    public static boolean isCurrentActivity(String activityName) {
        // This is an exact content match, so case and whitespace both count.
        return currentActivity.contentEquals(activityName);
    }

    /**
     * Returns true only when a response arrived, parsed as JSON and has a true status. A null
     * response, a missing status or data object, or any parse error yields false and leaves
     * userInfo untouched.
     */
    public static boolean fetchIssueData(String issueId, boolean isSpecial) {

        AppManager ai = AppManager.getInstance();
        HashMap params = Logger.createParams();

        // Only special issues send special=1 together with the issue id; for other issues, issueId
        // is not sent at all.
        if (isSpecial) {
            params.put("special", "1");
            params.put("issue", issueId);
        }

        String result = ai.request(ApiUrls.ISSUE_DATA_URL, params);
        if (result != null) {
            try {

                JSONObject feed = new JSONObject(result);
                if (Boolean.valueOf(feed.getBoolean("status"))) {

                    // Missing keys become "". All four values are read before any put, so userInfo
                    // is updated either completely or not at all.
                    String key1 = feed.getJSONObject("data").optString(Constants.DATA_KEY_1, "");
                    String key2 = feed.getJSONObject("data").optString(Constants.DATA_KEY_2, "");
                    String key3 = feed.getJSONObject("data").optString(Constants.DATA_KEY_3, "");
                    String key4 = feed.getJSONObject("data").optString(Constants.DATA_KEY_4, "");

                    userInfo.put(Constants.DATA_KEY_1, key1);
                    userInfo.put(Constants.DATA_KEY_2, key2);
                    userInfo.put(Constants.DATA_KEY_3, key3);
                    userInfo.put(Constants.DATA_KEY_4, key4);

                    return true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return false;
    }


}
