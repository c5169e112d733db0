package x.bitmap.callback;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import x.bitmap.BitmapDisplayConfig;

/**
 * 实现该接口用于加载图片后的回调
 *
 *
 */
public interface ImageLoadCallBack {

    /**
     * 加载成功后回调
     *
     * @param imageView 加载的目标容器
     * @param bitmap    加载的资源
     * @param config    加载的配置
     */
    void loadCompleted(ImageView imageView, Drawable bitmap, BitmapDisplayConfig config);

    /**
     * 加载失败回调
     *
     * @param imageView 加载的目标容器
     * @param drawable  失败后显示的默认图片
     */
    void loadFailed(ImageView imageView, Drawable drawable);
}
