/*
 * XImageView calls this with the fling's final event and its velocities in pixels per second.
 */
package x.imageview;

import android.view.MotionEvent;
import android.view.View;

/** 图片快速滑动的回调，返回 true 表示已处理 */
public interface XEnabledDistributedFlingListener {
    boolean onXFling(View view, MotionEvent event, float velocityX, float velocityY);
}
