/*
 * Holds the settings shared by all loads of one loader and lazily builds the heavy objects from
 * them: getBitmapCache creates the cache once and initialises its memory then disk parts,
 * getDownloader creates a SimpleDownloader carrying the current expiry, and getBitmapLoadExecutor
 * hands out a thread pool. Setters that change a live object push the new value into it when it
 * exists. The clear methods all go through getBitmapCache, so clearing before any load builds the
 * cache first.
 */
package x.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import x.bitmap.cache.BitmapCache;
import x.bitmap.cache.BitmapCacheListener;
import x.bitmap.download.Downloader;
import x.bitmap.download.SimpleDownloader;

/**
 * 一个 XBitmap 的全局配置：缓存路径与大小、下载器、线程池。缓存在第一次使用时建立。
 */
public class BitmapGlobalConfig {

    /**
     * 30 days in milliseconds, 2,592,000,000, computed as long because it does not fit in an int.
     */
    private static final long DEFAULT_EXPIRY = 30L * 24 * 60 * 60 * 1000; // 30 天
    /**
     * One pool for the whole process, shared by every instance that never calls setThreadPoolSize.
     */
    private static ExecutorService sharedExecutor;

    private String diskCachePath;
    /**
     * An eighth of the maximum heap in bytes, e.g. 32 MiB for a 256 MiB heap.
     */
    private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    /**
     * 50 MiB, that is 52,428,800 bytes.
     */
    private int diskCacheSize = 50 * 1024 * 1024;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;
    private long defaultCacheExpiry = DEFAULT_EXPIRY;
    private int threadPoolSize = 3;
    private ExecutorService executor;
    private Downloader downloader;
    private BitmapCache bitmapCache;
    private BitmapCacheListener bitmapCacheListener;
    private String compositePathSeparater;
    // Every uri gets its own folder under the disk cache: http://h/a/b.jpg -> <cache>/h/a/b
    private String splitUriStartSeparater = "//";
    private boolean dynamicFormat = true;
    private Bitmap.CompressFormat compressFormat;
    private int compressQuality = 100;

    public BitmapGlobalConfig(Context context, String diskCachePath) {
        // A null path falls back to an "xBitmapCache" folder chosen by BitmapCommonUtils.
        this.diskCachePath = diskCachePath != null ? diskCachePath : BitmapCommonUtils.getDiskCacheDir(context, "xBitmapCache");
    }

    public synchronized BitmapCache getBitmapCache() {
        // Synchronized lazy creation gives one cache per config, its memory part initialised
        // before the disk part.
        if (bitmapCache == null) {
            bitmapCache = new BitmapCache(this);
            bitmapCache.initMemoryCache();
            bitmapCache.initDiskCache();
        }
        return bitmapCache;
    }

    public synchronized Executor getBitmapLoadExecutor() {
        if (executor == null) {
            // The first instance to ask creates the shared pool with its own threadPoolSize; later
            // instances reuse that pool whatever their own size.
            synchronized (BitmapGlobalConfig.class) {
                if (sharedExecutor == null) {
                    sharedExecutor = Executors.newFixedThreadPool(threadPoolSize);
                }
                executor = sharedExecutor;
            }
        }
        return executor;
    }

    public void setThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0 && threadPoolSize != this.threadPoolSize) {
            this.threadPoolSize = threadPoolSize;
            // This instance now uses its own pool; because executor is set, getBitmapLoadExecutor
            // returns it instead of the shared one. A size that is not positive or equals the
            // current one is ignored.
            executor = Executors.newFixedThreadPool(threadPoolSize);
        }
    }

    public String getDiskCachePath() {
        return diskCachePath;
    }

    public void setDiskCachePath(String diskCachePath) {
        this.diskCachePath = diskCachePath;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public void setMemoryCacheSize(int memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        // A cache not built yet is left alone; a live cache is resized at once.
        if (bitmapCache != null) {
            bitmapCache.setMemoryCacheSize(memoryCacheSize);
        }
    }

    public void setMemCacheSizePercent(float percent) {
        // Fraction of the maximum heap, e.g. 0.25 of 256 MiB gives 64 MiB.
        setMemoryCacheSize((int) (percent * Runtime.getRuntime().maxMemory()));
    }

    public void setDiskCacheSize(int diskCacheSize) {
        this.diskCacheSize = diskCacheSize;
    }

    public boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    public void setDiskCacheEnabled(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
    }

    /** Every cache path works on one file per image. */
    public boolean getGenerateSingleFile() {
        return true;
    }

    public synchronized Downloader getDownloader() {
        if (downloader == null) {
            downloader = new SimpleDownloader();
            // Picks up whatever expiry was set before first use.
            downloader.setDefaultExpiry(defaultCacheExpiry);
        }
        return downloader;
    }

    public synchronized void setDownloader(Downloader downloader) {
        this.downloader = downloader;
    }

    public synchronized void setDefaultCacheExpiry(long defaultCacheExpiry) {
        this.defaultCacheExpiry = defaultCacheExpiry;
        // Creates the default downloader if needed so the expiry reaches it; a downloader passed
        // to setDownloader afterwards does not get this value.
        getDownloader().setDefaultExpiry(defaultCacheExpiry);
    }

    public void setBitmapCacheListener(BitmapCacheListener bitmapCacheListener) {
        this.bitmapCacheListener = bitmapCacheListener;
    }

    public String getCompositePathSeparater() {
        return compositePathSeparater;
    }

    public void setCompositePathSeparater(String compositePathSeparater) {
        this.compositePathSeparater = compositePathSeparater;
    }

    public String getSplitUriStartSeparater() {
        return splitUriStartSeparater;
    }

    public void setSplitUriStartSeparater(String splitUriStartSeparater) {
        this.splitUriStartSeparater = splitUriStartSeparater;
    }

    public boolean isDynamicFormat() {
        return dynamicFormat;
    }

    public void setDynamicFormat(boolean dynamicFormat) {
        this.dynamicFormat = dynamicFormat;
    }

    public Bitmap.CompressFormat getCompressFormat() {
        return compressFormat;
    }

    public void setCompressFormat(Bitmap.CompressFormat compressFormat) {
        this.compressFormat = compressFormat;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void clearCache() {
        getBitmapCache().clearCache();
    }

    public void clearMemoryCache() {
        getBitmapCache().clearMemoryCache();
    }

    public void clearDiskCache() {
        getBitmapCache().clearDiskCache();
    }

    public void clearCache(String uri, BitmapDisplayConfig config) {
        getBitmapCache().clearCache(uri, config);
    }

    public void clearMemoryCache(String uri, BitmapDisplayConfig config) {
        getBitmapCache().clearMemoryCache(uri, config);
    }

    public void clearDiskCache(String uri) {
        getBitmapCache().clearDiskCache(uri);
    }
}
