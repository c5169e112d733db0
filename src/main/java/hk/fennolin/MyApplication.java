/*
 * Application subclass that, at process start, detects whether the build is debuggable, installs
 * the crash handler only in that case, publishes itself through the static instance, and creates
 * one XBitmap image loader whose loading and failure placeholders both use the cover_loading
 * drawable.
 */
package hk.fennolin;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import x.bitmap.XBitmap;

public class MyApplication extends Application {
    public static final String TAG="MyApplication";
    public static MyApplication  instance;
    public XBitmap xBitmap;
    public static boolean isDebugable = false;//用于判断是否为debug模式或者release模式,以及是否需要注册Crash日志。
    @Override
    public void onCreate() {
        super.onCreate();
        // 判断是否处于DEBUG状态
        try {
            ApplicationInfo info = this.getApplicationInfo();
            // A nonzero bitwise AND with FLAG_DEBUGGABLE means the manifest marks the app
            // debuggable.
            isDebugable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            isDebugable = false;
        }
        if (isDebugable) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());
        }
        if(instance==null){
            instance=this;
        }
        xBitmap=XBitmap.create(this);
        xBitmap.configDefaultLoadingImage(R.drawable.cover_loading);
        xBitmap.configDefaultLoadFailedImage(R.drawable.cover_loading);
    }
}
