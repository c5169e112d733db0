/*
 * Carries the per-request display settings an image loader consults: size limits for decoding, the
 * pixel format, placeholder and failure drawables, an animation and the completion callback, plus
 * a link to the shared global settings.
 */
package x.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.animation.Animation;

import x.bitmap.callback.ImageLoadCallBack;
import x.bitmap.callback.SimpleImageLoadCallBack;

/**
 * 单次图片显示的配置。toString 描述解码参数，是内存缓存键的一部分。
 */
public class BitmapDisplayConfig {

    private int bitmapMaxWidth;
    private int bitmapMaxHeight;
    private Animation animation;
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    /**
     * Starts as a SimpleImageLoadCallBack, so a loaded image is set on the view without any setup.
     */
    private ImageLoadCallBack imageLoadCallBack = new SimpleImageLoadCallBack();
    /**
     * When true the size limits are left out of toString, so differently sized requests share one
     * key.
     */
    private boolean showOriginal = false;
    /**
     * RGB_565 uses 2 bytes per pixel and has no alpha channel.
     */
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
    private BitmapGlobalConfig bitmapGlobalConfig;

    public BitmapDisplayConfig(Context context) {
        // 默认最大尺寸为屏幕大小
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        bitmapMaxWidth = dm.widthPixels;
        bitmapMaxHeight = dm.heightPixels;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public void setBitmapMaxWidth(int bitmapMaxWidth) {
        this.bitmapMaxWidth = bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxHeight(int bitmapMaxHeight) {
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public BitmapGlobalConfig getBitmapGlobalConfig() {
        return bitmapGlobalConfig;
    }

    public void setBitmapGlobalConfig(BitmapGlobalConfig bitmapGlobalConfig) {
        this.bitmapGlobalConfig = bitmapGlobalConfig;
    }

    @Override
    public String toString() {
        // Only showOriginal, the size limits and bitmapConfig take part: 1080x1920 with RGB_565
        // gives "_1080_1920_RGB_565", and with showOriginal "__RGB_565". Drawables, animation,
        // callback and global config do not change the key.
        return "_" + (showOriginal ? "" : bitmapMaxWidth + "_" + bitmapMaxHeight) + "_" + bitmapConfig;
    }
}
