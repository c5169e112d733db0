/*
 * Process-wide mutable statics with no locking; each reads as 0, false or null until some code
 * assigns it.
 */
package nmg.util;

import android.os.Environment;

/**
 * Values shared across the app: the screen and image limits, the reader's orientation and the
 * device and app details that NMGDeviceHelper.getAppInfo fills in.
 */
public class NMGPublicData {
	public static int mScreenWidth;
	public static int mScreenHeight;
	/**
	 * Plain storage for image size limits; nothing here checks or clamps them.
	 */
	public static int maxImageWidth;
	public static int maxImageHeight;
	public static int maxCombineImageWidth;
	public static int maxCombineImageHeight;
	/** GPU 最大纹理尺寸，0 表示未知 */
	public static int mGpuTextureSize;
	/** 阅读器是否竖屏 */
	public static boolean isVertical;

	/**
	 * Device and app identity strings, each null until filled in.
	 */
	public static String mDeviceUID;
	public static String mModel;
	public static String mSDKVersion;
	public static String mOSVersion;
	public static String mAppVersion;
	public static int mVersionCode;
	public static String mPackageName;
	public static String mAppName;
	public static String mMacAddress;
	public static String mIPAddress;

	/** 外部存储根目录 */
	public static final String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
}
