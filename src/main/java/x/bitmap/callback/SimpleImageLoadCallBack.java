/*
 * Default completion handler: sets the loaded drawable on the view and plays the display config's
 * animation if it has one; on failure it sets the given drawable.
 */
package x.bitmap.callback;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import x.bitmap.BitmapDisplayConfig;

/**
 * 默认回调：显示图片，有动画时播放动画。
 */
public class SimpleImageLoadCallBack implements ImageLoadCallBack {

    @Override
    public void loadCompleted(ImageView imageView, Drawable bitmap, BitmapDisplayConfig config) {
        imageView.setImageDrawable(bitmap);
        Animation animation = config.getAnimation();
        if (animation != null) {
            // Resetting the start time makes a reused animation run from its beginning now.
            animation.setStartTime(AnimationUtils.currentAnimationTimeMillis());
            imageView.startAnimation(animation);
        }
    }

    @Override
    public void loadFailed(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }
}
