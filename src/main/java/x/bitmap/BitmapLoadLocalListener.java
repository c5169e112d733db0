package x.bitmap;

import android.graphics.Bitmap;

/**
 * Callback receiving the resulting bitmap and its display config.
 */
public interface BitmapLoadLocalListener
{
    /**
     * 回调图片结果
     * 
     * @param bitmap
     * @param config
     */
    void onCompleted(Bitmap bitmap, BitmapDisplayConfig config);
}
