/*
 * Stores downloaded image bytes as files, one folder per uri, with the lastModify stamp in the
 * file name so each version of an image is a separate file. save writes a version, getImageData
 * finds it only for the same stamp, and delete and deleteAll remove whole folders.
 */
package x.bitmap.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import x.bitmap.BitmapCommonUtils;
import x.bitmap.BitmapDisplayConfig;
import x.bitmap.BitmapGlobalConfig;
import x.util.FileUtils;

/**
 * 磁盘缓存：每个 uri 一个文件夹（BitmapCommonUtils.getDownloadDir），里面的文件名为
 * lastModify 加 uri 的后缀，例如 1371234567.jpg。
 */
public class LruDiskFileCache {

    private final File root;

    public LruDiskFileCache(String diskCachePath) throws IOException {
        root = new File(diskCachePath);
        // Construction fails when the root folder is missing and cannot be made.
        if (!root.exists() && !root.mkdirs()) {
            throw new IOException("cannot create " + diskCachePath);
        }
    }

    public boolean save(String uri, byte[] data, BitmapDisplayConfig config, long lastModify) {
        File file = fileFor(uri, config.getBitmapGlobalConfig(), lastModify);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            // A failed write removes the partial file so a later read does not return truncated
            // bytes.
            file.delete();
            return false;
        }
    }

    public File getCacheFile(String uri, BitmapGlobalConfig globalConfig) {
        return BitmapCommonUtils.getOldResource(uri, globalConfig);
    }

    public byte[] getImageData(String uri, BitmapGlobalConfig globalConfig, long lastModify) {
        File file = fileFor(uri, globalConfig, lastModify);
        try {
            // A missing file, or one saved under another lastModify, reads as null.
            return file.isFile() ? FileUtils.read(file) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean deleteAll() {
        // Reports true without checking whether the removal succeeded.
        FileUtils.delete(root, null);
        return true;
    }

    public boolean delete(String uri, BitmapGlobalConfig globalConfig) {
        // Removes the uri's whole folder, so every stored version goes at once.
        FileUtils.delete(new File(BitmapCommonUtils.getDownloadDir(uri, globalConfig)), null);
        return true;
    }

    private File fileFor(String uri, BitmapGlobalConfig globalConfig, long lastModify) {
        return new File(BitmapCommonUtils.getDownloadDir(uri, globalConfig), lastModify + FileUtils.getSuffix(uri, true));
    }
}
