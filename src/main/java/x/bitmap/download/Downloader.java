package x.bitmap.download;

import java.io.OutputStream;

/**
 * 实现该接口用于网络下载图片到本存设置
 *
 */
public interface Downloader {

    /**
     * 网络图片下载
     *
     * @param url            下载的地址
     * @param outputStream   把下载的资源读入的输出流
     * @return 返回图片缓存过期时间
     */
    long downloadToStream(String url, OutputStream outputStream);

    /**
     * 设置图片默认缓存过期时间
     *
     * @param expiry 设置的时间（毫秒）
     */
    void setDefaultExpiry(long expiry);

    /**
     * @return 默认缓存过期时间
     */
    long getDefaultExpiry();
}
