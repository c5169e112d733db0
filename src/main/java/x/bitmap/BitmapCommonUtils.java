/*
 * Static helpers for an image loader: they work out cache and download locations and file names
 * from a URL and a BitmapGlobalConfig, measure storage and bitmap sizes, read image files into
 * bytes and decode them, and join two bitmaps side by side. The path helpers build on one another:
 * getFileName(String, BitmapGlobalConfig) first cuts the last URL segment, then swaps its
 * extension to match the configured compress format. getOldResource uses getDownloadDir to look
 * for a cached file. The only mutable state is the set of static bitmap, canvas and size fields
 * that compositeBigpictureBitmap reuses between calls.
 */
package x.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

import nmg.util.XOR;

import x.util.IOUtils;

public class BitmapCommonUtils
{
    private static final String TAG = "BitmapCommonUtils";
    /**
     * Default pixel format for the thumbnail and in-place composite methods when the caller passes
     * a null config.
     */
    private static final Bitmap.Config config = Bitmap.Config.RGB_565;

    /**
     * The bitmap and canvas are kept across calls to compositeBigpictureBitmap. The three sizes
     * record the dimensions mBitmap was built for, so a new bitmap is made only when those
     * dimensions change.
     */
    private static Bitmap mBitmap;
    private static Canvas mCanvas;
    private static int mFirstHeight;
    private static int mFirstWidth;
    private static int mSecondWidth;

    /**
     * Every member is static, so the private constructor keeps the class from being instantiated.
     */
    private BitmapCommonUtils()
    {

    }

    /**
     * 获取cache目录
     * 
     * @param context
     * @param uniqueName
     * @return
     */
    public static String getDiskCacheDir(Context context, String uniqueName)
    {

        // When external storage is mounted, the app's external cache directory is used; otherwise
        // the internal cache directory is used.
        final String cachePath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? context
                .getExternalCacheDir().getPath() : context.getCacheDir().getPath();

        return cachePath + File.separator + uniqueName;
    }

    /**
     * 获取Bitmap实际大小
     * 
     * @param bitmap
     * @return
     */
    public static int getBitmapSize(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return 0;
        }
        // Bytes per row times rows counts any row padding too. For example, 200 row bytes × 100
        // rows gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取磁盘剩余空间多少
     * 
     * @param path
     * @return
     */
    @SuppressWarnings("deprecation")
    public static long getAvailableSpace(File path)
    {
        try
        {
            // Any exception from StatFs or the block getters is caught below and reported as -1,
            // so callers must treat a negative result as unknown.
            StatFs statfs = new StatFs(path.getPath());
            long nBlocSize = statfs.getBlockSize();// 获得每个block 的大小

            long nAvailaBlock = statfs.getAvailableBlocks();// 获得可供程序使用的
                                                            // Block 的数量
            return nAvailaBlock * nBlocSize;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;

    }

    /**
     * 根据byte 长度 转成具体bype/KB/MB/GB字符
     * 
     * @param byteLength
     * @return
     */
    public static String getByteSizeData(long byteLength)
    {
        // Zero and negative lengths are rejected up front, so the unit branches below only ever
        // see positive values.
        if (byteLength <= 0)
        {
            return "size error";
        }
        String transformup = null;
        DecimalFormat df = new DecimalFormat("####.00");// 保留两位小数
        // Each branch divides by the largest unit the value reaches, and the "####.00" pattern
        // keeps two decimals. For example, 500 gives "500.00byte" and 1536 gives 1536/1024 = 1.5,
        // that is "1.50KB". Values of 1024 GB or more fall through to "size error".
        if (byteLength < 1024.0f)
        {
            transformup = String.valueOf(df.format(byteLength)) + "byte";
        } else if (byteLength < 1024.0f * 1024.0f)
        {
            float kb = byteLength / 1024.0f;
            transformup = String.valueOf(df.format(kb)) + "KB";
        } else if (byteLength < 1024.0f * 1024.0f * 1024.0f)
        {
            float mb = byteLength / (1024.0f * 1024.0f);
            transformup = String.valueOf(df.format(mb)) + "MB";
        } else if (byteLength < 1024.0f * 1024.0f * 1024.0f * 1024.0f)
        {
            float gb = byteLength / (1024.0f * 1024.0f * 1024.0f);
            transformup = String.valueOf(df.format(gb)) + "GB";
        } else
        {
            transformup = "size error";
        }
        return transformup;
    }

    /**
     * 获取内部储存剩余的空间
     * 
     * @return
     */
    public static long getAvailableInternalMemorySize()
    {
        // Measures the data partition with the same block-size × block-count arithmetic as
        // getAvailableSpace, but without its catch, so a StatFs failure propagates.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * 获取内部内存空间
     * 
     * @return
     */
    public static long getTotalInternalMemorySize()
    {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * 获取sdcard剩余空间
     * 
     * @return
     */
    public static long getAvailableExternalMemorySize()
    {
        // Unlike the internal-storage methods, this throws a RuntimeException instead of returning
        // a sentinel when no external storage is mounted.
        if (externalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        throw new RuntimeException("Don't have sdcard.");
    }

    /**
     * 获取sdcard内存空间
     * 
     * @return
     */
    public static long getTotalExternalMemorySize()
    {
        if (externalMemoryAvailable())
        {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        }
        throw new RuntimeException("Don't have sdcard.");
    }

    /**
     * 计算宽高比例
     * 
     * @param bm
     */
    public static double getBitmapWHRatio(Bitmap bm)
    {
        int imgWidth = bm.getWidth();
        int imgHeight = bm.getHeight();
        // The cast to double keeps the fraction, so a 300×200 bitmap gives 1.5 rather than 1.
        return (double) imgWidth / (double) imgHeight;
    }

    /**
     * 判读sdcard是否可用
     * 
     * @return
     */
    public static boolean externalMemoryAvailable()
    {

        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * 将指定路径图片文件读取成二进制文件
     * 
     * @param imageUri
     * @return
     */
    public static byte[] getBitmapByteFromFile(String imageUri)
    {
        byte[] data = null;
        boolean encrypt = false;
        // An empty path or a missing file leaves data null, and null is returned without trying to
        // read.
        if (!TextUtils.isEmpty(imageUri) && new File(imageUri).exists())
        {
            // The suffix test runs on a lowercased copy, so ".XJPG" is matched as well as ".xjpg".
            String lowerUri = imageUri.toLowerCase();
            try
            {
                if (lowerUri.endsWith(".xjpg"))
                {// 加密的图片文件
                    encrypt = true;
                }
                // The stream is closed whether reading ends or fails.
                try (FileInputStream fis = new FileInputStream(imageUri))
                {
                    // Reads in 1024-byte chunks into a growable buffer, because the final length
                    // is not known before reading.
                    byte[] buffer = new byte[1024];
                    int len;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    while ((len = fis.read(buffer)) != -1)
                    {
                        baos.write(buffer, 0, len);
                    }
                    baos.flush();
                    // 从数组缓冲区创建一个新分配的数组
                    data = baos.toByteArray();
                    IOUtils.close(baos);
                }

                if (encrypt)
                {
                    // Only files flagged above have their bytes passed through XOR.encrypt before
                    // being returned; other files are returned exactly as read.
                    data = XOR.encrypt(data);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                // Any read or transform failure is reported as null rather than as partial data.
                data = null;
            }
        }
        return data;
    }

    /**
     * 合并图片
     * 
     * @param firstBitmap
     * @param secondBitmap
     * @return
     */
    public static Bitmap compositeBitmap(Bitmap firstBitmap, Bitmap secondBitmap)
    {
        Bitmap newBitmap = null;
        if (firstBitmap != null && secondBitmap != null)
        {
            int w = firstBitmap.getWidth(), h = firstBitmap.getHeight();
            // The result is as wide as both inputs together and as tall as the first. For example,
            // 100×50 and 80×60 give 180×50, so rows of the second image below row 50 are not
            // drawn.
            int w2 = w + secondBitmap.getWidth(), h2 = h;
            try
            {
                // A failure to create the bitmap is caught and returned as null; a null input also
                // yields null because newBitmap stays unset.
                newBitmap = Bitmap.createBitmap(w2, h2, Bitmap.Config.RGB_565);
            } catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
            Canvas canvas = new Canvas(newBitmap);
            // 在 0，0坐标开始画入第一个图片
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            // 在 第一张图片宽度的位置，0高度位置开始画入
            canvas.drawBitmap(secondBitmap, w, 0, null);
        }
        return newBitmap;
    }

    /**
     * 合成缩略图实现高效轻量级的图片合并
     * 
     * @param firstBitmap
     * @param secondBitmap
     * @param config
     * @return
     */
    public static Bitmap compositeThumbnailBitmap(Bitmap firstBitmap, Bitmap secondBitmap,
            Bitmap.Config config)
    {
        Bitmap newBitmap = null;
        if (firstBitmap != null && secondBitmap != null)
        {
            if (config == null)
            {
                // Falls back to the class default RGB_565 when no pixel format is given. Unlike
                // compositeBitmap, a creation failure here is not caught.
                config = BitmapCommonUtils.config;
            }
            int w = firstBitmap.getWidth(), h = firstBitmap.getHeight();
            int w2 = w + secondBitmap.getWidth(), h2 = h;

            newBitmap = Bitmap.createBitmap(w2, h2, config);
            Canvas canvas = new Canvas(newBitmap);
            // 在 0，0坐标开始画入第一个图片
            canvas.drawBitmap(firstBitmap, 0, 0, null);
            // 在 第一张图片宽度的位置，0高度位置开始画入
            canvas.drawBitmap(secondBitmap, w, 0, null);
        }
        return newBitmap;
    }

    /**
     * 原位合成新的图片无需创建再大图片实现高效轻量级的图片合并
     * 
     * @param firstBitmap
     * @param secondBitmap
     * @param config
     * @return
     */
    public static Bitmap compositeBigpictureBitmap(Bitmap firstBitmap, Bitmap secondBitmap, Bitmap.Config config)
    {
        Bitmap newBitmap = null;
        if (firstBitmap != null && secondBitmap != null)
        {
            if (config == null)
            {
                config = BitmapCommonUtils.config;
            }
            int w = firstBitmap.getWidth(), h = firstBitmap.getHeight();
            int w2 = w + secondBitmap.getWidth(), h2 = h;

            // The cached bitmap is rebuilt only when its recorded sizes differ from this call's.
            // The same bitmap object is returned each time, so a bitmap returned earlier is
            // redrawn by the next call with matching sizes.
            if (mBitmap == null || mFirstHeight != h || mFirstWidth != w || mSecondWidth != secondBitmap
                    .getWidth())
            {
                mBitmap = Bitmap.createBitmap(w2, h2, config);
                mFirstHeight = h;
                mFirstWidth = w;
                mSecondWidth = secondBitmap.getWidth();
                // 新建的图片需要新的画布
                mCanvas = null;
            }

            // After the block above, the stored sizes always equal the current ones, so in effect
            // a canvas is created only when mCanvas was cleared or never set.
            if (mCanvas == null || mFirstHeight != h || mFirstWidth != w || mSecondWidth != secondBitmap.getWidth())
                mCanvas = new Canvas(mBitmap);
                
            // 在 0,0坐标开始画入第一个图片
            mCanvas.drawBitmap(firstBitmap, 0, 0, null);
            // 在 第一张图片宽度的位置,0高度位置开始画入
            mCanvas.drawBitmap(secondBitmap, w, 0, null);
            newBitmap = mBitmap;
        }
        return newBitmap;
    }

    /**
     * 根据当前格式原始路径返回另外一个路径
     * 
     * @param compressFormat
     * @param url
     * @return
     */
    public static String getPathByCompressFormat(
            Bitmap.CompressFormat compressFormat, String url)
    {
        // Replaces everything after the last dot with "png". For example, "a/b.jpg" becomes
        // "a/b.png"; with no dot, lastIndexOf gives -1, so the result is just "png".
        if (url != null && compressFormat == Bitmap.CompressFormat.PNG)
            url = url.substring(0, url.lastIndexOf(".") + 1) + "png";
        return url;
    }

    /**
     * 根据当前格式原始路径返回另外一个路径
     * 
     * @param globalConfig
     * @param url
     * @return
     */
    public static String getPathByCompressFormat(BitmapGlobalConfig globalConfig,
            String url)
    {
        if (url != null && globalConfig != null && globalConfig.getCompressFormat() == Bitmap.CompressFormat.PNG)
            url = url.substring(0, url.lastIndexOf(".") + 1) + "png";
        return url;
    }

    /**
     * 获取地址
     * 
     * @return
     */
    public static String getPath(BitmapGlobalConfig globalConfig, String urlPath)
    {
        String path = null;
        if (TextUtils.isEmpty(urlPath) || globalConfig == null)
        {
            return path;
        }
        // In dynamic-format mode the URL keeps its own extension; otherwise it is forced to ".png"
        // for PNG and to ".jpg" for any other non-null format.
        if (globalConfig.isDynamicFormat())
        {
            path = urlPath;
            return path;
        }

        path = urlPath;
        if (globalConfig.getCompressFormat() != null)
        {
            if (globalConfig.getCompressFormat() == Bitmap.CompressFormat.PNG)
            {
                // removeSuffix without the dot requires a '.' in the URL, so "img/a.jpeg" under
                // PNG becomes "img/a.png".
                path = removeSuffix(urlPath, false) + ".png";
            } else
            {
                path = removeSuffix(urlPath, false) + ".jpg";
            }
        }
        return path;
    }

    /**
     * 返回压缩质量
     * 
     * @param globalConfig
     * @return
     */
    public static int getCompressQuality(BitmapGlobalConfig globalConfig)
    {
        int rightCompressQuality = 100;
        // Only values in 0..100 are taken from the config. For example, 80 stays 80, while -1 or
        // 150 fall back to 100.
        if (globalConfig.getCompressQuality() >= 0 && globalConfig.getCompressQuality() <= 100)
            rightCompressQuality = globalConfig.getCompressQuality();
        return rightCompressQuality;
    }

    /**
     * 获取网络唯一图片id属性
     * 
     * @param url
     * @param config
     * @param fileTime
     * @return
     */
    public static String getNetResourceMemoryCacheKey(BitmapDisplayConfig config,
            String url, long fileTime)
    {
        // A negative fileTime leaves the timestamp out of the key, so "a.jpg" with time 5 gives
        // "a.jpg5" plus the config string, and with time -1 gives "a.jpg" plus the config string.
        return fileTime >= 0 ? (url + fileTime + config.toString()) : (url + config.toString());
    }

    /**
     * 移除图片没有的后缀名
     * 
     * @param url
     * @return
     */
    public static String removeSuffix(String url, boolean isCantainDot)
    {
        if (TextUtils.isEmpty(url))
            return null;
        // With the dot kept, "a.b.jpg" gives "a.b."; without it, "a.b". Only the last dot counts.
        return isCantainDot ? url.substring(0, url.lastIndexOf(".") + 1)
                : url.substring(0, url.lastIndexOf("."));
    }

    /**
     * 获取图片后缀名
     * 
     * @param url
     * @return
     */
    public static String getSuffix(String url, boolean isCantainDot)
    {
        if (TextUtils.isEmpty(url))
            return null;
        // For "a/b.JPG", keeping the dot gives ".JPG" and dropping it gives "JPG"; case is left as
        // is.
        return isCantainDot ? url.substring(url.lastIndexOf("."), url.length())
                : url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    /**
     * 获取图片后缀名（不保留点）
     * 
     * @param url
     * @return
     */
    public static String getSuffix(String url)
    {
        return getSuffix(url, false);
    }

    /**
     * 根据文件后缀名返回压缩格式
     * 
     * @param globalConfig
     * @param url
     * @return
     */
    public static Bitmap.CompressFormat getCompressFormat(BitmapGlobalConfig globalConfig,
            String url)
    {
        if (globalConfig == null || TextUtils.isEmpty(url))
        {
            return Bitmap.CompressFormat.JPEG;
        }

        // Only a "png" suffix, in any letter case, selects PNG. Every other suffix, a null config
        // or an empty URL gives JPEG.
        return "png".equalsIgnoreCase(getSuffix(url)) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
    }

    /**
     * 返回图片的文件名称使用指定的后缀名
     * 
     * @param globalConfig
     * @param uri
     * @return
     */
    public static String getFileName(BitmapGlobalConfig globalConfig, String uri)
    {
        String path = null;
        if (TextUtils.isEmpty(uri) || globalConfig == null)
        {
            return path;
        }
        if (globalConfig.isDynamicFormat())
        {
            path = uri;
            return path;
        }

        path = uri;
        if (globalConfig.getCompressFormat() != null)
        {
            if (globalConfig.getCompressFormat() == Bitmap.CompressFormat.PNG)
            {
                // The two-argument getFileName drops the extension, so "a.jpg" under PNG becomes
                // "a.png" and under JPEG becomes "a.jpg".
                path = getFileName(uri, false) + ".png";
            } else
            {
                path = getFileName(uri, false) + ".jpg";
            }
        }
        return path;
    }

    /**
     * 返回图片的文件名称
     * 
     * @param globalConfig
     * @param uri
     * @return
     */
    public static String getFileName(String uri, BitmapGlobalConfig globalConfig)
    {
        if (TextUtils.isEmpty(uri) || globalConfig == null)
        {
            return null;
        }
        String path = getFileName(uri);
        path = getFileName(globalConfig, path);
        return path;
    }

    /**
     * 从链接里面获取文件名称
     * 
     * @param url
     * @return
     */
    public static String getFileName(String url)
    {
        // With no '/' present, lastIndexOf gives -1, so the whole string is returned.
        return TextUtils.isEmpty(url) ? null : url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 从链接里面获取文件名称
     * 
     * @param url
     * @return
     */
    public static String getFileName(String url, boolean isContainSuffix)
    {
        if (url == null)
            return null;
        // Dropping the suffix requires a '.' after the last '/', since the end index comes from
        // lastIndexOf(".").
        return isContainSuffix ? url.substring(url.lastIndexOf("/") + 1) : url.substring(url
                .lastIndexOf("/") + 1, url.lastIndexOf("."));
    }

    /**
     * 获取图片下载保存文件夹
     * 
     * @param globalConfig
     * @param uri
     * @return
     */
    public static String getDownloadDir(String uri, BitmapGlobalConfig globalConfig)
    {
        if (TextUtils.isEmpty(uri) || globalConfig == null)
        {
            return null;
        }
        // The subdirectory is the URL without its extension, cut at the configured separator,
        // which String.split treats as a regular expression; only the piece after the first match
        // is kept.
        String subdir = uri.substring(0, uri.lastIndexOf("."));

        String startSeparater = globalConfig.getSplitUriStartSeparater();

        if (!TextUtils.isEmpty(startSeparater))
        {
            String[] timeData = subdir.split(startSeparater);
            subdir = (timeData != null && timeData.length >= 2) ? timeData[1] : "";
        } else
        {
            subdir = "";
        }

        String rootdir = globalConfig.getDiskCachePath();

        // A trailing slash on the root and a leading slash on the subdirectory are both trimmed,
        // so joining with File.separator yields exactly one separator. For example, "/cache/" and
        // "/p/a" become "/cache/p/a".
        if (rootdir.endsWith("/"))
        {
            rootdir = rootdir.substring(0, rootdir.lastIndexOf("/"));
        }
        if (rootdir.endsWith("\\"))
        {
            rootdir = rootdir.substring(0, rootdir.lastIndexOf("\\"));
        }

        if (subdir != null && subdir.startsWith("/"))
        {
            subdir = subdir.substring(1);
        }
        if (subdir != null && subdir.startsWith("\\"))
        {
            subdir = subdir.substring(1);
        }

        String savedir = rootdir + File.separator + subdir;

        return savedir;
    }

    /**
     * 判断原来文件是否存在
     */
    public static File getOldResource(String url, BitmapGlobalConfig globalConfig)
    {
        File file = null;
        String dirPath = getDownloadDir(url, globalConfig);
        if (!TextUtils.isEmpty(dirPath))
        {
            File dir = new File(dirPath);
            File[] files = null;
            if (dir != null && dir.exists() && (files = dir.listFiles()) != null)
            {
                // Returns the first regular file the listing yields. File.listFiles has no
                // guaranteed order, so with several files any one of them may be chosen. Null
                // means the directory is missing, unreadable or holds no files.
                for (File tempFile : files)
                {
                    if (tempFile.isFile())
                    {
                        return tempFile;
                    }
                }
            }
        }

        return file;
    }

    public static Bitmap getOldBitmap(String url, BitmapDisplayConfig config, byte[] resource)
    {
        Bitmap oldBitmap = null;
        // Decoding is attempted only when the URL, the bytes, the display config and its global
        // config are all present; otherwise null is returned.
        if (!TextUtils.isEmpty(url) && resource != null && resource.length > 0 && config != null && config
                .getBitmapGlobalConfig() != null)
        {
            if (config != null && config.isShowOriginal())
            {
                // Original mode decodes the bytes at full size; otherwise the decode is sampled
                // down to the configured maximum width and height using the configured pixel
                // format.
                oldBitmap = BitmapDecoder.decodeByteArray(resource);
            } else
            {
                oldBitmap = BitmapDecoder.decodeSampledBitmapFromByteArray(resource, config
                        .getBitmapMaxWidth(), config.getBitmapMaxHeight(), config.getBitmapConfig());
            }
            if (oldBitmap == null)
            {
                oldBitmap = null;
            }
        }
        return oldBitmap;
    }
}
