/*
 * Keeps decoded bitmaps in a size-bounded in-memory LRU of soft references and, when the global
 * config asks for single-file storage, keeps raw image bytes on disk in an LruDiskFileCache.
 * Network images come in through downloadBitmap or getBitmapFromDiskCache, which get bytes, decode
 * them and store the bitmap under a key built from the resolved path, the display config and
 * lastModify. Local files come in through loadBitmap or loadCombineBitmap and are keyed by path
 * plus config.toString(). Disk creation, reads and writes run while holding mDiskCacheLock.
 * initMemoryCache and initDiskCache must run first; until then memory stores are skipped and disk
 * lookups return null.
 */
package x.bitmap.cache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

import nmg.util.NMGPublicData;

import x.bitmap.BitmapCommonUtils;
import x.bitmap.BitmapDecoder;
import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapGlobalConfig;
import x.util.FileUtils;
import x.util.HttpUtils;
import x.util.IOUtils;

/**
 * bitmap的缓存,包括内存缓存和硬盘缓存
 */
public class BitmapCache {

    private static final String TAG = "BitmapCache";
    private BitmapGlobalConfig globalConfig;

    private LruDiskFileCache mLruDiskFileCache;

    /**
     * Values are soft references, so the garbage collector may clear a bitmap under memory
     * pressure; get() then yields null and lookups report a miss even though the entry is still in
     * the LRU.
     */
    private LruMemoryCache<String, SoftReference<Bitmap>> mMemoryCache;
    /**
     * Guards creation of mLruDiskFileCache and every disk read, write and delete in this class;
     * initDiskCache also calls notifyAll on it.
     */
    private final Object mDiskCacheLock = new Object();

    public BitmapCache(BitmapGlobalConfig config) {
        this.globalConfig = config;
    }

    public void initMemoryCache() {
        if (!globalConfig.isMemoryCacheEnabled())
            return;
        // Re-initialising replaces the cache, so the old entries are evicted first and a failure
        // while clearing does not stop the new cache from being built.
        if (mMemoryCache != null) {
            try {
                clearMemoryCache();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMemoryCache = new LruMemoryCache<String, SoftReference<Bitmap>>(globalConfig.getMemoryCacheSize()) {
            /**
             * Measure item size in bytes rather than units which is more practical for a bitmap cache
             */
            @Override
            protected int sizeOf(String key, SoftReference<Bitmap> bitmap) {
                // Each entry is measured by its bitmap's size in bytes, so the limit from
                // getMemoryCacheSize acts as a byte budget rather than an entry count.
                return BitmapCommonUtils.getBitmapSize(bitmap.get());
            }
        };
    }

    public void initDiskCache() {
        // Set up disk cache
        if (!globalConfig.isDiskCacheEnabled()) return;
        synchronized (mDiskCacheLock) {
            // Only the first call builds the disk cache; later calls skip straight to notifyAll.
            if (mLruDiskFileCache == null) {
                File diskCacheDir = new File(globalConfig.getDiskCachePath());
                if (!diskCacheDir.exists()) {
                    diskCacheDir.mkdirs();
                }
                BitmapCommonUtils.getAvailableSpace(diskCacheDir);
                try {
                    // The disk cache object exists only in single-file mode; otherwise it stays
                    // null and every disk method below returns null or false.
                    if (globalConfig != null && globalConfig.getGenerateSingleFile()) {
                        mLruDiskFileCache = new LruDiskFileCache(globalConfig.getDiskCachePath());
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            mDiskCacheLock.notifyAll(); // Wake any waiting threads
        }
    }

    /**
     * Changes the byte budget of a live cache; before initMemoryCache it does nothing.
     */
    public void setMemoryCacheSize(int maxSize) {
        if (mMemoryCache != null)
            mMemoryCache.setMaxSize(maxSize);
    }

    /**
     * Downloads uri, saves the bytes to disk under lastModify, decodes them and stores the bitmap
     * in memory. Returns null when disk caching is off, single-file mode is off, the download is
     * empty, decoding fails or any exception is thrown.
     */
    public Bitmap downloadBitmap(String uri, BitmapDisplayConfig config, long lastModify) {
        BitmapMeta bitmapMeta = new BitmapMeta();
        OutputStream outputStream = null;

        try {
            if (!globalConfig.isDiskCacheEnabled()) return null;

            synchronized (mDiskCacheLock) {
                // The flag is read again after the lock is taken, so a change made while this
                // thread waited is still honoured.
                if (!globalConfig.isDiskCacheEnabled()) return null;
                if (globalConfig != null && globalConfig.getGenerateSingleFile()) {
                    // The download runs while the lock is held, so other disk reads and writes
                    // wait for the network transfer to finish.
                    byte[] data = HttpUtils.downloadByHttpClient(uri);

                    if (data != null && data.length > 0) {
                        // After a successful save, every other file in the uri's download dir
                        // is deleted; the one named lastModify followed by the uri suffix stays.
                        boolean saveResult = mLruDiskFileCache.save(uri, data, config, lastModify);
                        // Older versions are deleted only after a successful save; if the save
                        // fails, earlier files in the download dir stay.
                        if (saveResult) {
                            FileUtils.delete(new File(BitmapCommonUtils.getDownloadDir(uri, globalConfig)), lastModify + "" + FileUtils.getSuffix(uri, true));
                        }

                        bitmapMeta.data = data;
                        bitmapMeta.globalConfig = globalConfig;
                        bitmapMeta.lastModify = lastModify;
                        // With a default expiry of 60000 ms, the memory entry expires one minute
                        // after this moment.
                        bitmapMeta.expiryTimestamp = System.currentTimeMillis() + globalConfig.getDownloader().getDefaultExpiry();

                        // Decoding uses the downloaded bytes held in memory, not the file that was
                        // just written.
                        return addBitmapToMemoryCache(uri, config, bitmapMeta);
                    }
                }
            }

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(outputStream);
        }
        return null;
    }

    /**
     * Decodes a local file, limited to the GPU texture size, and caches it under pathFileName plus
     * config.toString(); returns null if the file is missing or cannot be decoded.
     */
    public Bitmap loadBitmap(String pathFileName, BitmapDisplayConfig config) {
        BitmapMeta bitmapMeta = new BitmapMeta();
        synchronized (mDiskCacheLock) {
            Bitmap b = getBitmapFromLocalFile(pathFileName, config, bitmapMeta);
            bitmapMeta.expiryTimestamp = System.currentTimeMillis() + globalConfig.getDownloader().getDefaultExpiry();
            return addBitmapToMemoryCacheByLocalFile(b, pathFileName, config, bitmapMeta);
        }
    }

    /**
     * pathFileName carries two file paths joined by the composite separator; the two images are
     * combined into one bitmap and cached like a single local file.
     */
    public Bitmap loadCombineBitmap(String pathFileName, BitmapDisplayConfig config) {
        BitmapMeta bitmapMeta = new BitmapMeta();
        synchronized (mDiskCacheLock) {
            Bitmap b = getCombineBitmapFromLocalFile(pathFileName, config, bitmapMeta);
            bitmapMeta.expiryTimestamp = System.currentTimeMillis() + globalConfig.getDownloader().getDefaultExpiry();
            return addBitmapToMemoryCacheByLocalFile(b, pathFileName, config, bitmapMeta);
        }
    }

    /**
     * 获取两张合成的bitmap
     */
    private Bitmap getCombineBitmapFromLocalFile(String pathFileName, BitmapDisplayConfig config, BitmapMeta bitmapMeta) {
        if (pathFileName == null || null == config || null == bitmapMeta || null == config.getBitmapGlobalConfig() || null == config.getBitmapGlobalConfig().getCompositePathSeparater()) {
            return null;
        }
        // String.split treats the separator as a regular expression, so regex metacharacters in it
        // need escaping. With separator "," the value "a.png,b.png" yields a.png and b.png; any
        // parts after the second are ignored.
        String[] files = pathFileName.split(config.getBitmapGlobalConfig().getCompositePathSeparater());
        if (files.length < 2) {
            return null;
        }
        Bitmap bitmapLeft = null;
        Bitmap bitmapRight = null;
        /*首先获取bitmap*/
        if (config.isShowOriginal()) {
            bitmapLeft = BitmapDecoder.decodeByteArray(
                    BitmapCommonUtils.getBitmapByteFromFile(files[0]));

            bitmapRight = BitmapDecoder.decodeByteArray(
                    BitmapCommonUtils.getBitmapByteFromFile(files[1]));
        } else {
            bitmapLeft = BitmapDecoder.decodeSampledBitmapFromByteArray(
                    BitmapCommonUtils.getBitmapByteFromFile(files[0]),
                    config.getBitmapMaxWidth(),
                    config.getBitmapMaxHeight(),
                    config.getBitmapConfig());

            bitmapRight = BitmapDecoder.decodeSampledBitmapFromByteArray(
                    BitmapCommonUtils.getBitmapByteFromFile(files[1]),
                    config.getBitmapMaxWidth(),
                    config.getBitmapMaxHeight(),
                    config.getBitmapConfig());
        }

        if (bitmapLeft == null || bitmapRight == null)
            return null;

        /*合成两张图*/
        Bitmap compositeBitmap = BitmapCommonUtils.compositeBitmap(bitmapLeft, bitmapRight);
        // Example: mGpuTextureSize 2048 and a composite 2100 wide gives a recycle of all three
        // bitmaps, limits lowered by 20 in the caller's config, and a retry. This repeats until
        // the result fits; a texture size below 512 turns the check off.
        if (compositeBitmap != null && (compositeBitmap.getWidth() > NMGPublicData.mGpuTextureSize || compositeBitmap.getHeight() > NMGPublicData.mGpuTextureSize)
                && NMGPublicData.mGpuTextureSize >= 512) {
            compositeBitmap.recycle();
            bitmapLeft.recycle();
            bitmapRight.recycle();
            config.setBitmapMaxHeight(config.getBitmapMaxHeight() - 20);
            config.setBitmapMaxWidth(config.getBitmapMaxWidth() - 20);
            return getCombineBitmapFromLocalFile(pathFileName, config, bitmapMeta);
        } else {
            // The two halves are recycled once the composite exists, so only the combined bitmap
            // stays alive.
            bitmapLeft.recycle();
            bitmapRight.recycle();
        }

        return compositeBitmap;
    }

    /**
     * Only single-file mode decodes and stores anything; in every other mode this returns null.
     */
    private Bitmap addBitmapToMemoryCache(String uri, BitmapDisplayConfig config, BitmapMeta bitmapMeta) {
        if (uri == null || bitmapMeta == null)
            return null;
        if (bitmapMeta.globalConfig != null && bitmapMeta.globalConfig.getGenerateSingleFile()) {
            return addBitmapToMemoryCacheBySingleFile(uri, config, bitmapMeta);
        }
        return null;
    }

    private Bitmap addBitmapToMemoryCacheBySingleFile(String uri, BitmapDisplayConfig config, BitmapMeta bitmapMeta) {
        if (uri != null && bitmapMeta != null && bitmapMeta.globalConfig != null && bitmapMeta.globalConfig.getGenerateSingleFile()) {
            Bitmap bitmap = null;
            String distPath;

            if (bitmapMeta.data != null && bitmapMeta.data.length > 0) {
                // showOriginal decodes at full size; otherwise the bytes are sampled down toward
                // the config's max width and height.
                if (config != null && config.isShowOriginal()) {
                    bitmap = BitmapDecoder.decodeByteArray(bitmapMeta.data);
                } else {
                    bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(bitmapMeta.data,
                            config.getBitmapMaxWidth(),
                            config.getBitmapMaxHeight(),
                            config.getBitmapConfig());
                }
            } else {
                return null;
            }

            if (bitmap == null) {
                return null;
            }

            if (globalConfig.isMemoryCacheEnabled() && mMemoryCache != null) {
                distPath = BitmapCommonUtils.getPath(globalConfig, uri);
                // The key is made from the path resolved by getPath, then combined with the config
                // and lastModify; lookups must build the same key to hit this entry.
                distPath = BitmapCommonUtils.getNetResourceMemoryCacheKey(config, distPath, bitmapMeta.lastModify);
                mMemoryCache.put(distPath, new SoftReference<Bitmap>(bitmap), bitmapMeta.expiryTimestamp);
            }
            return bitmap;
        }
        return null;
    }

    /**
     * The network key of a bitmap displayed without a time (lastModify -1): getPath plus
     * config.toString().
     */
    public Bitmap getBitmapFromMemCache(String pathFileName, BitmapDisplayConfig config) {
        Bitmap bitmap = null;
        if (pathFileName != null && config != null) {
            // Lookups here use lastModify -1, so they hit only entries that a download or disk
            // read stored with lastModify -1.
            pathFileName = BitmapCommonUtils.getNetResourceMemoryCacheKey(config, BitmapCommonUtils.getPath(globalConfig, pathFileName), -1);
            if (mMemoryCache != null) {
                SoftReference<Bitmap> bitmapReference = mMemoryCache.get(pathFileName);
                if (bitmapReference != null) {
                    bitmap = bitmapReference.get();
                }
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapFromMemCache(String pathFileName, BitmapDisplayConfig config, long lastModify) {
        SoftReference<Bitmap> bitmapReference = null;
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(pathFileName) && config != null && mMemoryCache != null) {
            // The path is used as given, without getPath, so the caller must pass the
            // already-resolved path for the key to match those stored in
            // addBitmapToMemoryCacheBySingleFile.
            pathFileName = BitmapCommonUtils.getNetResourceMemoryCacheKey(config, pathFileName, lastModify);
            bitmapReference = mMemoryCache.get(pathFileName);
            if (bitmapReference != null) {
                bitmap = bitmapReference.get();
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapFromMemoryCacheByLocalFile(String pathFileName, BitmapDisplayConfig config) {
        Bitmap bitmap = null;
        if (pathFileName != null && config != null) {
            // Same local-file key as addBitmapToMemoryCacheByLocalFile and clearMemoryCache(path,
            // config): the path followed by config.toString().
            pathFileName += config.toString();
            if (mMemoryCache != null) {
                SoftReference<Bitmap> bitmapReference = mMemoryCache.get(pathFileName);
                if (bitmapReference != null) {
                    bitmap = bitmapReference.get();
                }
            }
        }
        return bitmap;
    }

    private Bitmap addBitmapToMemoryCacheByLocalFile(Bitmap bitmap, String pathFileName, BitmapDisplayConfig config, BitmapMeta bitmapMeta) {

        if (bitmap != null && pathFileName != null && config != null && bitmapMeta != null) {
            pathFileName += config.toString();
            if (globalConfig.isMemoryCacheEnabled() && mMemoryCache != null) {
                // The entry carries its expiry timestamp, so an entry loaded from a local file
                // expires after the same default period as one that was downloaded.
                mMemoryCache.put(pathFileName, new SoftReference<Bitmap>(bitmap), bitmapMeta.expiryTimestamp);
            }
            return bitmap;
        } else {
            return null;
        }
    }

    private Bitmap getBitmapFromLocalFile(String pathFileName, BitmapDisplayConfig config, BitmapMeta bitmapMeta) {
        Bitmap bitmap = null;
        byte[] buffer = null;

        if (pathFileName != null && config != null && bitmapMeta != null) {
            if (config.isShowOriginal()) {
                // Full-size decoding has no texture-size check and no retry.
                bitmap = BitmapDecoder.decodeByteArray(BitmapCommonUtils.getBitmapByteFromFile(pathFileName));

            } else {
                buffer = BitmapCommonUtils.getBitmapByteFromFile(pathFileName);
                // A missing or empty file ends the load with null before any decoding.
                if (null == buffer || buffer.length == 0)
                    return null;
                bitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(buffer,
                        config.getBitmapMaxWidth(),
                        config.getBitmapMaxHeight(),
                        config.getBitmapConfig());

                // Example: texture size 4096, limits 4200x3000 and a decoded width of 4200 give a
                // recycle, new limits of 4180x2980 and another decode. This repeats until both
                // sides are no larger than 4096.
                if (bitmap != null && (bitmap.getWidth() > NMGPublicData.mGpuTextureSize || bitmap.getHeight() > NMGPublicData.mGpuTextureSize)
                        && NMGPublicData.mGpuTextureSize >= 512) {
                    bitmap.recycle();
                    int newHeight = config.getBitmapMaxHeight() - 20;
                    int newWidth = config.getBitmapMaxWidth() - 20;

                    // The reduced limits are written back to the caller's config, so it keeps the
                    // smaller values after this call returns.
                    config.setBitmapMaxHeight(newHeight);
                    config.setBitmapMaxWidth(newWidth);
                    return getBitmapFromLocalFile(pathFileName, config, bitmapMeta);
                }
            }
            return bitmap;
        } else {
            return null;
        }
    }

    /**
     * Returns the file the disk cache maps this path to; returns null outside single-file mode or
     * before initDiskCache has built the cache.
     */
    public File getBitmapFileFromDiskCache(String pathFileName) {
        if (mLruDiskFileCache != null && globalConfig != null && globalConfig.getGenerateSingleFile()) {
            return mLruDiskFileCache.getCacheFile(pathFileName, globalConfig);
        }
        return null;
    }

    public boolean setBitmapFileLastModified(String pathFileName, long lastModified) {
        File cacheFile = null;
        boolean flag = false;

        // A lastModified of 0 is treated as "no time" and returns false without touching the disk;
        // true means a cache file was found and its time was set.
        if (lastModified != 0) {
            cacheFile = getBitmapFileFromDiskCache(pathFileName);
            if (cacheFile != null) {
                cacheFile.setLastModified(lastModified);
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Reads the stored bytes for this path and lastModify while holding the lock, then decodes
     * them and stores the bitmap in memory under the network key; a missing or empty file gives
     * null.
     */
    public Bitmap getBitmapFromDiskCache(String pathFileName, BitmapDisplayConfig config, long lastModify) {
        Bitmap bitmap = null;
        if (pathFileName != null) {
            if (!globalConfig.isDiskCacheEnabled()) return null;
            synchronized (mDiskCacheLock) {
                if (mLruDiskFileCache != null && globalConfig != null && globalConfig.getGenerateSingleFile()) {
                    BitmapMeta bitmapMeta = new BitmapMeta();
                    bitmapMeta.data = getByteFromDiskCacheBySingleFile(pathFileName, config, lastModify);
                    bitmapMeta.lastModify = lastModify;
                    bitmapMeta.expiryTimestamp = System.currentTimeMillis() + globalConfig.getDownloader().getDefaultExpiry();
                    bitmapMeta.globalConfig = globalConfig;
                    bitmap = addBitmapToMemoryCache(pathFileName, config, bitmapMeta);
                }
            }
        }
        return bitmap;
    }

    /**
     * Decodes straight from disk bytes and never touches the memory cache; a miss or empty data
     * returns null.
     */
    private Bitmap getBitmapFromDiskCacheBySingleFile(String pathFileName, BitmapDisplayConfig config, long lastModify) {
        if (!globalConfig.isDiskCacheEnabled()) return null;

        if (mLruDiskFileCache == null) return null;

        if (globalConfig != null && globalConfig.getGenerateSingleFile()) {
            byte[] data = mLruDiskFileCache.getImageData(pathFileName, globalConfig, lastModify);

            if (config.isShowOriginal()) {
                if (data != null && data.length > 0) {
                    return BitmapDecoder.decodeByteArray(data);
                }

            } else {
                if (data != null && data.length > 0) {
                    return BitmapDecoder.decodeSampledBitmapFromByteArray(data,
                            config.getBitmapMaxWidth(),
                            config.getBitmapMaxHeight(),
                            config.getBitmapConfig());
                }
            }
        }

        return null;
    }

    /**
     * Returns the raw bytes the disk cache holds for this path and version, or null if any guard
     * fails.
     */
    private byte[] getByteFromDiskCacheBySingleFile(String pathFileName, BitmapDisplayConfig config, long lastModify) {
        if (pathFileName == null) return null;
        if (globalConfig == null) return null;
        if (!globalConfig.isDiskCacheEnabled()) return null;

        if (mLruDiskFileCache == null) return null;

        if (globalConfig != null && globalConfig.getGenerateSingleFile()) {
            return mLruDiskFileCache.getImageData(pathFileName, globalConfig, lastModify);
        }
        return null;
    }

    /**
     * Memory is cleared first, then disk.
     */
    public void clearCache() {
        clearMemoryCache();
        clearDiskCache();
    }

    public void clearMemoryCache() {

        if (mMemoryCache != null) {
            // Drops every entry, network and local keys alike.
            mMemoryCache.evictAll();
        }
    }

    public void clearDiskCache() {
        synchronized (mDiskCacheLock) {
            if (mLruDiskFileCache != null && globalConfig != null && globalConfig.getGenerateSingleFile()) {
                try {
                    mLruDiskFileCache.deleteAll();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // mLruDiskFileCache is still set after deleteAll, so initDiskCache skips creating the
        // directory and only wakes waiting threads.
        initDiskCache();
    }

    public void clearCache(String pathFileName, BitmapDisplayConfig config) {
        clearMemoryCache(pathFileName, config);
        clearDiskCache(pathFileName);
    }

    public void clearMemoryCache(String pathFileName, BitmapDisplayConfig config) {
        // Removes only the local-file key (path plus config.toString()); network entries keyed
        // with getPath and lastModify stay. config must be non-null or toString throws
        // NullPointerException.
        pathFileName += config.toString();
        if (mMemoryCache != null) {
            mMemoryCache.remove(pathFileName);
        }
    }

    public void clearDiskCache(String pathFileName) {
        synchronized (mDiskCacheLock) {
            if (mLruDiskFileCache != null && globalConfig != null && globalConfig.getGenerateSingleFile()) {
                try {
                    // Deletes only the disk file for this path, leaving other cached images in
                    // place.
                    mLruDiskFileCache.delete(pathFileName, globalConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Carries the downloaded or disk bytes, version and expiry from the loading methods to the
     * memory-cache methods that decode and store them.
     */
    private class BitmapMeta {
        public FileInputStream inputStream;
        public byte[] data;
        public BitmapGlobalConfig globalConfig;
        /**
         * Absolute time in epoch milliseconds at which the memory entry expires, computed as now
         * plus the downloader's default expiry.
         */
        public long expiryTimestamp;
        /**
         * Version stamp that is part of both the saved file name and the network memory key.
         */
        public long lastModify;
    }
}
