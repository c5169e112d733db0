/*
 * Copies an image from a local file path or a URL into a caller-supplied output stream and works
 * out when the cached copy should expire. A path starting with "/" is read from disk; anything
 * else is fetched through URLConnection. The returned timestamp is an absolute time in
 * milliseconds, or -1 when reading or writing fails.
 */
package x.bitmap.download;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import x.util.IOUtils;

/**
 * {@link Downloader} 的简单实现（使用JDK默认网络请求API）
 */
public class SimpleDownloader implements Downloader {


    /**
     * 图片默认缓存过期时间
     */
    private long defaultExpiry;

    /**
     * 网络图片下载
     *
     * @param urlString      下载的地址
     * @param outputStream   把下载的资源读入的输出流
     * @return 返回图片缓存过期时间
     */
    @Override
    public long downloadToStream(String urlString, OutputStream outputStream) {
        URL url;
        InputStream inputStream = null;
        long expiryTimestamp = -1;
        BufferedInputStream bufferedInputStream = null;
        try {
            // A leading slash selects the local-file branch; local files never carry their own
            // expiry, so it is always now plus the default, e.g. now 1000 and default 500 give
            // 1500.
            if (urlString.startsWith("/")) {
                FileInputStream is = new FileInputStream(urlString);
                inputStream = is;
                bufferedInputStream = new BufferedInputStream(inputStream);
                expiryTimestamp = System.currentTimeMillis() + getDefaultExpiry();
            } else {
                url = new URL(urlString);
                URLConnection urlConnection = url.openConnection();
                //设置链接超时时间
                urlConnection.setConnectTimeout(15000);
                //设置读取数据超时时间
                urlConnection.setReadTimeout(30000);
                inputStream = urlConnection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream);
                // URLConnection.getExpiration returns 0 when the response has no Expires header,
                // so both a missing and a past expiry fall through to the default below.
                expiryTimestamp = urlConnection.getExpiration();
                if(expiryTimestamp<System.currentTimeMillis()){
                    expiryTimestamp = System.currentTimeMillis() + getDefaultExpiry();
                }
            }
            // Copies in 4096-byte chunks until read returns -1; only the bytes actually read are
            // written.
            byte[] array = new byte[4096];
            int current = 0;
            while ((current = bufferedInputStream.read(array)) != -1) {
                outputStream.write(array, 0, current);
            }
            outputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one partway through the copy, reports -1, even though some
            // bytes may already be in the output stream.
            expiryTimestamp = -1;
        } finally {
            // Closing the buffered wrapper also closes the underlying stream; the output stream is
            // left open for the caller who owns it.
            IOUtils.close(bufferedInputStream);
        }
        return expiryTimestamp;
    }

    /**
     * 设置图片默认缓存过期时间
     *
     * @param expiry 设置的时间（毫秒）
     */
    @Override
    public void setDefaultExpiry(long expiry) {
        defaultExpiry = expiry;
    }

    /**
     * @return 默认缓存过期时间
     */
    @Override
    public long getDefaultExpiry() {
        return defaultExpiry;
    }
}
