/*
 * Stands in for an image while it loads, drawing an optional placeholder and letting a loader find
 * the task bound to a view through getBitmapWorkerTask. Every Drawable call is forwarded to the
 * placeholder, with fallbacks when there is none.
 */
package x.bitmap.task;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.lang.ref.WeakReference;

/**
 * 加载中显示的图片，同时记住正在加载的任务。base 可以为 null。
 */
public class AsyncBitmapDrawable extends Drawable {

    private final Drawable baseDrawable;
    /**
     * Weak so the drawable does not keep a finished task alive; getBitmapWorkerTask returns null
     * once the task has been collected.
     */
    private final WeakReference<CompatibleAsyncTask> taskReference;

    public AsyncBitmapDrawable(Drawable drawable, CompatibleAsyncTask task) {
        baseDrawable = drawable;
        taskReference = new WeakReference<CompatibleAsyncTask>(task);
    }

    public CompatibleAsyncTask getBitmapWorkerTask() {
        return taskReference.get();
    }

    @Override
    public void draw(Canvas canvas) {
        if (baseDrawable != null) {
            baseDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (baseDrawable != null) {
            baseDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (baseDrawable != null) {
            baseDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return baseDrawable == null ? PixelFormat.TRANSPARENT : baseDrawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the view there is no intrinsic size.
        return baseDrawable == null ? -1 : baseDrawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return baseDrawable == null ? -1 : baseDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (baseDrawable != null) {
            // Keeps the placeholder drawn over the same area as this drawable.
            baseDrawable.setBounds(bounds);
        }
    }
}
