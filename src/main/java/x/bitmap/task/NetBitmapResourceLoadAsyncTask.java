/*
 * Loads a network image on a background thread, trying the disk cache, then a download, then an
 * older stored copy, and delivers the result on the UI thread. Before loading, the worker blocks
 * on a shared lock while paused and not cancelled; onCancelled notifies that lock so a parked
 * worker can exit. A successful bitmap goes to the listener when one is set. Otherwise the
 * config's ImageLoadCallBack receives success or failure, but only if the target view still maps
 * to this task. bitmapLoadTaskExist decides, from the view's attached task and its uri, whether a
 * new load is needed.
 */
package x.bitmap.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import x.bitmap.BitmapCommonUtils;
import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapLoadNetListener;
import x.util.FileUtils;

/**
 * 创建加载网络资源的异步任务（Asynctask）
 *
 *
 */
public class NetBitmapResourceLoadAsyncTask extends CompatibleAsyncTask<Object, Void, Bitmap> implements IPasueTaskListener {

    private final WeakReference<ImageView> targetImageViewReference;
    private final BitmapDisplayConfig displayConfig;
    /**
     * Passed unchanged to both the disk-cache lookup and the download so the cache can judge
     * freshness against it.
     */
    private long lastTime;
    private Context mContext;
    private BitmapLoadNetListener mBitmapLoadNetListener;
    /**
     * Recorded when work starts so bitmapLoadTaskExist can compare it with a newly requested url.
     */
    private String uri;
    private boolean pauseTask = false;
    private final Object pauseTaskLock;

    /**
     * Constructor of BitmapLoadTask
     *
     * @param context       上下文
     * @param imageView     加载图片的目标容器
     * @param displayConfig 加载的配置
     * @param lastTime      上次修改时间
     * @param pauseTaskLock 控制暂停回复的锁对象
     */
    public NetBitmapResourceLoadAsyncTask(Context context, BitmapLoadNetListener bitmapLoadNetListener, ImageView imageView, BitmapDisplayConfig displayConfig, long lastTime, Object pauseTaskLock) {
        mContext = context;
        mBitmapLoadNetListener = bitmapLoadNetListener;
        targetImageViewReference = new WeakReference<ImageView>(imageView);
        this.displayConfig = displayConfig;
        this.lastTime = lastTime;
        this.pauseTaskLock = pauseTaskLock;
        if (pauseTaskLock == null) {
            throw new RuntimeException("An error occured while create NetBitmapResourceLoadAsyncTask");
        }
    }

    @Override
    protected Bitmap doInBackground(Object... params) {

        Bitmap bitmap = null;
        // The literal string "null" skips all loading, so the task finishes with a null bitmap.
        if (params != null && params.length > 0 && !params[0].equals("null")) {
            uri = (String) params[0];
            synchronized (pauseTaskLock) {
                // Loops because wait can return while still paused; cancellation ends the wait
                // once the lock is notified.
                while (pauseTask && !this.isCancelled()) {
                    try {
                        pauseTaskLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The disk cache is tried first; the download is attempted only when it returns null
            // and the task is still not cancelled.
            if (!this.isCancelled()) {
                bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().getBitmapFromDiskCache(uri, displayConfig, lastTime);
            }
            if (bitmap == null && !this.isCancelled()) {
                bitmap = displayConfig.getBitmapGlobalConfig().getBitmapCache().downloadBitmap(uri, displayConfig, lastTime);
            }

            if (bitmap == null) {
                // The older-copy fallback runs whenever both steps produced nothing, including
                // after cancellation.
                File file = BitmapCommonUtils.getOldResource(uri, displayConfig.getBitmapGlobalConfig());
                if (file != null) {
                    byte[] fileResource = null;
                    try {
                        // A read failure is only logged and leaves the bitmap null, which leads to
                        // the failure callback.
                        fileResource = FileUtils.read(file);
                        bitmap = BitmapCommonUtils.getOldBitmap(uri, displayConfig, fileResource);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // The listener only ever sees successes; with no bitmap, control falls through to the view
        // callbacks even when a listener is set.
        if (bitmap != null && mBitmapLoadNetListener != null) {
            mBitmapLoadNetListener.onCompleted(bitmap, displayConfig);
        } else {
            final ImageView imageView = getTargetImageView();
            if (imageView != null) {
                if (bitmap != null) {
                    // The bitmap is wrapped with the context's resources before being handed to
                    // the success callback.
                    displayConfig.getImageLoadCallBack().loadCompleted(imageView, new BitmapDrawable(mContext.getResources(), bitmap), displayConfig);
                } else {
                    // Failure passes the config's failure drawable to the callback, and only when
                    // the view still belongs to this task.
                    displayConfig.getImageLoadCallBack().loadFailed(imageView, displayConfig.getLoadFailedDrawable());
                }
            }
        }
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

    /**
     * 取消异步任务
     *
     * @param bitmap
     */
    @Override
    protected void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        // Wakes a worker parked in the pause loop so it notices the cancellation.
        synchronized (pauseTaskLock) {
            pauseTaskLock.notifyAll();
        }
    }

    /**
     * 获得{@link ImageView}目标容器
     *
     * @return 加载图片的{@link ImageView}
     */
    private ImageView getTargetImageView() {
        // Returns the view only if it is still alive and its current drawable points back to this
        // task.
        final ImageView imageView = targetImageViewReference.get();
        final NetBitmapResourceLoadAsyncTask bitmapWorkerTask = getBitmapTaskFromImageView(imageView);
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
    public static NetBitmapResourceLoadAsyncTask getBitmapTaskFromImageView(ImageView imageView) {
        // Finds the task through the view's AsyncBitmapDrawable; any other drawable or task class
        // gives null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncBitmapDrawable) {
                final AsyncBitmapDrawable asyncBitmapDrawable = (AsyncBitmapDrawable) drawable;
                if (asyncBitmapDrawable.getBitmapWorkerTask() instanceof NetBitmapResourceLoadAsyncTask) {
                    return (NetBitmapResourceLoadAsyncTask) asyncBitmapDrawable.getBitmapWorkerTask();
                }
            }
        }
        return null;
    }

    /**
     * 在已经有同样的加载任务的情况进行处理
     *
     * @param imageView 加载图片的容器
     * @param url       需要加载的uri
     * @return 是否需要新的加载任务与之对应
     */
    public boolean bitmapLoadTaskExist(ImageView imageView, String url) {
        // Looks only at the task attached to the given view, not at this instance; e.g. old uri
        // "a" and new url "b" cancel the old task and return false, while "a" and "a" return true
        // so no new task is started.
        final NetBitmapResourceLoadAsyncTask loadAsyncTask = getBitmapTaskFromImageView(imageView);
        //已经开始的相同的加载事件
        if (loadAsyncTask != null) {
            final String oldUri = loadAsyncTask.uri;
            // An empty old uri, a different url, or a request for "null" all cancel the existing
            // task.
            if (TextUtils.isEmpty(oldUri) || !oldUri.equals(url) || url.equals("null")) {
                loadAsyncTask.cancel(true);
            } else {
                return true;
            }
        }
        return false;
    }
}
