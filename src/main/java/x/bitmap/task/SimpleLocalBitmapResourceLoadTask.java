/*
 * Loads a plain local bitmap on a background thread through the global config's bitmap cache and
 * gives it to a listener or to an ImageView. The worker first blocks on the shared pause lock
 * while the pause flag is set and the task is not cancelled. One load is followed by retries while
 * the result is null. On the UI thread a listener receives the result, including a null one;
 * without a listener the bitmap is set only on a view that still maps to this task.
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
public class SimpleLocalBitmapResourceLoadTask extends CompatibleAsyncTask<Object, Void, Bitmap> implements IPasueTaskListener {

    private static final String TAG = "SimpleLocalBitmapResourceLoadTask";

    private String fileName;
    /**
     * Weak so a pending load does not hold on to a view that has been discarded.
     */
    private final WeakReference<ImageView> targetImageViewReference;
    private final BitmapDisplayConfig displayConfig;
    private Context mContext;
    private BitmapLoadLocalListener mBitmapLoadLocalListener;
    /**
     * Written through onPause and read by the worker inside pauseTaskLock.
     */
    private boolean pauseTask = false;
    /**
     * Shared lock; onCancelled notifies it so a worker waiting while paused can stop.
     */
    private final Object pauseTaskLock;

    /**
     * Constructor of BitmapLoadTask
     *
     * @param context           上下文
     * @param imageView         加载图片的目标容器
     * @param displayConfig     加载的配置
     * @param pauseTaskLock     控制暂停回复的锁对象
     */
    public SimpleLocalBitmapResourceLoadTask(Context context, BitmapLoadLocalListener bitmapLoadLocalListener, ImageView imageView, BitmapDisplayConfig displayConfig, Object pauseTaskLock) {
        mContext = context;
        targetImageViewReference = new WeakReference<ImageView>(imageView);
        this.displayConfig = displayConfig;
        mBitmapLoadLocalListener = bitmapLoadLocalListener;
        this.pauseTaskLock = pauseTaskLock;
        if(pauseTaskLock == null){
            throw new RuntimeException("An error occured while create SimpleLocalBitmapResourceLoadTask");
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap bitmap = null;
        // A null first parameter or the literal string "null" means no load and a null result.
        if (params != null && params.length > 0 && params[0]!= null && !params[0].equals("null")) {
            fileName = (String) params[0];
            synchronized (pauseTaskLock) {
                // After a wake-up the flag is checked again, so resuming needs onPause(false) plus
                // a notify on the lock.
                while (pauseTask && !this.isCancelled()) {
                    try {
                        pauseTaskLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            //业务判断
            boolean success = (displayConfig != null && displayConfig.getBitmapGlobalConfig() != null);
            if (success) {
                bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().loadBitmap(fileName, displayConfig);
            }
            // 重试
            synchronized (pauseTaskLock) {
                int count = 0;
                // count runs 0 through 3, so at most four retries follow the first load, all made
                // while holding the pause lock.
                while (bitmap == null && success && count <= 3) {
                    bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().loadBitmap(fileName, displayConfig);
                    count++;
                }
            }
        }
        return bitmap;
    }

    /**
     * 暂停恢复线程
     *
     * @param pause
     */
    @Override
    public void onPause(boolean pause) {
        this.pauseTask = pause;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        // With a listener, the view is never touched and the listener receives the result even
        // when it is null.
        if (mBitmapLoadLocalListener != null) {
            mBitmapLoadLocalListener.onCompleted(result, displayConfig);
        } else {
            final ImageView imageView = getTargetImageView();
            if (imageView != null) {
                imageView.setImageBitmap(result);
            }
        }
    }

    /**
     * 获得{@link ImageView}目标容器
     *
     * @return 加载图片的{@link ImageView}
     */
    private synchronized ImageView getTargetImageView() {
        // Returns the view only while it is alive and its current drawable's task is this one,
        // which keeps an outdated load from replacing a newer image.
        final ImageView imageView = targetImageViewReference.get();
        final SimpleLocalBitmapResourceLoadTask bitmapWorkerTask = getBitmapTaskFromImageView(imageView);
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
    public synchronized static SimpleLocalBitmapResourceLoadTask getBitmapTaskFromImageView(ImageView imageView) {
        // Looks up the task through the view's AsyncBitmapDrawable; any other drawable or task
        // class gives null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncBitmapDrawable) {
                final AsyncBitmapDrawable asyncBitmapDrawable = (AsyncBitmapDrawable) drawable;
                if (asyncBitmapDrawable.getBitmapWorkerTask() instanceof SimpleLocalBitmapResourceLoadTask) {
                    return (SimpleLocalBitmapResourceLoadTask) asyncBitmapDrawable.getBitmapWorkerTask();
                }
            }
        }
        return null;
    }
}
