/*
 * Collects screen, device, app and network details into static fields of NMGPublicData. getAppInfo
 * runs getResolution first, which stores the screen size minus the status bar and derives a
 * maximum image size, then fills in the device id, model, OS and app versions, MAC address and a
 * local IP. Exceptions are caught and printed, so fields set before a failure keep their new
 * values and later ones keep their old values.
 */
package nmg.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

public class NMGDeviceHelper {

	private static final String TAG = "NMGDeviceHelper";
	
	public static void getResolution(Activity context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		NMGPublicData.mScreenWidth = dm.widthPixels;
		NMGPublicData.mScreenHeight = dm.heightPixels;
		Logger.i(TAG, "h="+NMGPublicData.mScreenHeight+"   w="+NMGPublicData.mScreenWidth);
		Logger.i(TAG, "   top="+getStatusBarHeight(context)+"  name=  name="+context.getClass().getName());
		// The stored height excludes the status bar, so later code sees the usable height, not the
		// full panel.
		NMGPublicData.mScreenHeight = NMGPublicData.mScreenHeight - getStatusBarHeight(context);

		int height = 0;
		// Uses the longer side, so the image limit is the same in portrait and landscape.
		if (NMGPublicData.mScreenWidth > NMGPublicData.mScreenHeight) {
			height = NMGPublicData.mScreenWidth;
		}else {
			height = NMGPublicData.mScreenHeight;
		}
		// For a long side of 1024 or less the limit is 1.28 times that side, so 800 gives 1024. A
		// longer side is used as is, so 1280 gives 1280.
		if (height<=1024) {
			NMGPublicData.maxImageHeight  = (int) (height*1.28);
			NMGPublicData.maxImageWidth   = (int) (height*1.28);
		}else {
			NMGPublicData.maxImageHeight  = (int) (height*1);
			NMGPublicData.maxImageWidth   = (int) (height*1);
		}
		Logger.i(TAG, "height="+NMGPublicData.maxImageHeight+"  width="+NMGPublicData.maxImageWidth);
	}
	
	public static int getStatusBarHeight(Context cx){  
       int sbar = 0;
       try {  
    	// Reads the internal dimen ids by reflection. If the first lookup fails, the result is 0.
    	// If only system_bar_height fails, the status bar height found so far is returned.
    	Class<?> c = Class.forName("com.android.internal.R$dimen");  
        Object obj = c.newInstance();
        int ret = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
        sbar = cx.getResources().getDimensionPixelSize(ret); 
        ret = Integer.parseInt(c.getField("system_bar_height").get(obj).toString());
        int sysbar = cx.getResources().getDimensionPixelSize(ret); 
        // a status bar as tall as the system bar counts as none
        if (sbar == sysbar) {
			sbar = 0;
		}
       } catch (Exception e1) {
            e1.printStackTrace();      
       }      
       return sbar;  
	} 
	
	
	/**
	 * 取得设备信息、APP信息及WIFI的IP等
	 */
	public static void getAppInfo(Activity context){
		TelephonyManager tm;
		getResolution(context);
		
		try {
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
			// A null device id makes trim throw. That exception, or a permission failure, falls
			// through to the ANDROID_ID fallback.
			NMGPublicData.mDeviceUID = tm.getDeviceId().trim();
		} catch (Exception e) {
			NMGPublicData.mDeviceUID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			e.printStackTrace();
		}
		try {
			// The model is URL-encoded as UTF-8, so a space becomes "+".
			NMGPublicData.mModel = URLEncoder.encode(android.os.Build.MODEL, "utf-8");
			NMGPublicData.mSDKVersion = Build.VERSION.SDK;
			NMGPublicData.mOSVersion = Build.VERSION.RELEASE;
			PackageManager manager = context.getPackageManager();
			// Each field calls getPackageInfo again for the same package with flags 0.
			NMGPublicData.mAppVersion = manager.getPackageInfo(context.getPackageName(), 0).versionName;
			NMGPublicData.mVersionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
			NMGPublicData.mPackageName = manager.getPackageInfo(context.getPackageName(), 0).packageName;
			NMGPublicData.mAppName = manager.getPackageInfo(context.getPackageName(), 0).applicationInfo.loadLabel(manager).toString();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			NMGPublicData.mMacAddress = info.getMacAddress();
			NMGPublicData.mIPAddress = getLocalIpAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Returns the first non-loopback address in interface enumeration order. This may be IPv6 or
     * from a non-Wi-Fi interface. Returns null when none exists or when a SocketException occurs.
     */
    public static String getLocalIpAddress() {  
        try {  
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en  
                    .hasMoreElements();) {  
                NetworkInterface intf = en.nextElement();  
                for (Enumeration<InetAddress> enumIpAddr = intf  
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {  
                    InetAddress inetAddress = enumIpAddr.nextElement();  
                    if (!inetAddress.isLoopbackAddress()) {  
                        return inetAddress.getHostAddress().toString();
                    }  
                }  
            }  
        } catch (SocketException ex) {  
            Log.e("WifiPreference IpAddress", ex.toString());  
        }  
        return null;  
    }  
}
