/*
 * Decodes a combined local bitmap on a background thread through the global config's bitmap cache
 * and hands the result to a listener or to an ImageView. Before loading, the worker blocks on a
 * shared lock while the pause flag is set and the task is not cancelled. A first load is followed
 * by retries while the result is still null. On the UI thread the result goes to the listener if
 * there is one; otherwise it is shown only if the view's current AsyncBitmapDrawable still points
 * at this task.
 */
package x.bitmap.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadLocalListener;

/**
 * 创建加载本地资源的任务执行任务（Asynctask）
 *
 */
public class CombineLocalBitmapResourceLoadTask extends CompatibleAsyncTask<Object, Void, Bitmap> implements IPasueTaskListener {

    private static final String TAG = "CombineLocalBitmapResourceLoadTask";

    private String combineFileName;
    /**
     * Held weakly so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> targetImageViewReference;
    private final BitmapDisplayConfig displayConfig;
    private Context mContext;
    private BitmapLoadLocalListener mBitmapLoadLocalListener;
    /**
     * Set through onPause and read by the worker's wait loop while holding pauseTaskLock.
     */
    private boolean pauseTask = false;
    /**
     * Shared with other tasks; a thread parked in wait on it only wakes when someone calls notify
     * on this same object, such as onCancelled here.
     */
    private final Object pauseTaskLock;

    /**
     * Constructor of BitmapLoadTask
     *
     * @param context           上下文
     * @param imageView         加载图片的目标容器
     * @param displayConfig     加载的配置
     * @param pauseTaskLock     控制暂停恢复的锁对象
     */
    public CombineLocalBitmapResourceLoadTask(Context context, BitmapLoadLocalListener bitmapLoadLocalListener,ImageView imageView, BitmapDisplayConfig displayConfig, Object pauseTaskLock) {
        mContext = context;
        targetImageViewReference = new WeakReference<ImageView>(imageView);
        this.displayConfig = displayConfig;
        mBitmapLoadLocalListener = bitmapLoadLocalListener;
        this.pauseTaskLock = pauseTaskLock;
        if(pauseTaskLock == null){
            throw new RuntimeException("An error occured while create CombineLocalBitmapResourceLoadTask");
        }
    }


    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        // A null first parameter, or the literal string "null", skips all work and yields a null
        // bitmap.
        if (params != null && params.length > 0 && params[0]!= null && !params[0].equals("null")) {
            combineFileName = (String) params[0];
            synchronized (pauseTaskLock) {
                // Re-checks the flag after every wake-up, so leaving the paused state needs both
                // onPause(false) and a notify on the lock.
                while (pauseTask && !this.isCancelled()) {
                    try {
                        pauseTaskLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //业务判断
            boolean success = (!this.isCancelled() && displayConfig != null && displayConfig.getBitmapGlobalConfig() != null);
            if (success) {
                bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().loadCombineBitmap(combineFileName, displayConfig);
            }
            synchronized (pauseTaskLock) {
                int count = 0;
                // Up to four retries follow the first attempt: count runs 0, 1, 2, 3, giving at
                // most five loads in total; they run while holding the pause lock.
                while (bitmap == null && success && count <= 3) {
                    bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().loadCombineBitmap(combineFileName, displayConfig);
                    count++;
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A listener takes priority and receives the result even when it is null; the view is then
        // left untouched.
        if (mBitmapLoadLocalListener != null) {
            mBitmapLoadLocalListener.onCompleted(bitmap, displayConfig);
        } else {
            // Null here means the view was collected or has since been bound to another task, so a
            // stale result is not shown.
            final ImageView imageView = getTargetImageView();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        // Wakes threads waiting in the pause loop so they see isCancelled and stop waiting.
        synchronized (pauseTaskLock) {
            pauseTaskLock.notifyAll();
        }
    }

    @Override
    public void onPause(boolean pause) {
        this.pauseTask = pause;
    }

    /**
     * 获得{@link ImageView}目标容器
     *
     * @return 加载图片的{@link ImageView}
     */
    private ImageView getTargetImageView() {
        final ImageView imageView = targetImageViewReference.get();
        final CombineLocalBitmapResourceLoadTask bitmapWorkerTask = getBitmapTaskFromImageView(imageView);
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        return null;
    }

    /**
     * Retrieve the currently active work task (if any) associated with this imageView.
     * null if there is no such task.
     *
     * @param imageView The imageView whose attached task should be retrieved.
     * @return The attached task, or null.
     */
    public static CombineLocalBitmapResourceLoadTask getBitmapTaskFromImageView(ImageView imageView) {
        // The task is found through the view's current drawable; any other drawable type, or a
        // task of a different class, gives null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncBitmapDrawable) {
                final AsyncBitmapDrawable asyncBitmapDrawable = (AsyncBitmapDrawable) drawable;
                if (asyncBitmapDrawable.getBitmapWorkerTask() instanceof CombineLocalBitmapResourceLoadTask) {
                    return (CombineLocalBitmapResourceLoadTask) asyncBitmapDrawable.getBitmapWorkerTask();
                }
            }
        }
        return null;
    }
}
