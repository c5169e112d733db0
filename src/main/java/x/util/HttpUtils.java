/*
 * Fetches a URL fully into memory over HttpURLConnection. Any non-200 status or exception becomes
 * null, and the stream and connection are always released.
 */
package x.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /** 下载整个内容，失败时返回 null */
    public static byte[] downloadByHttpClient(String uri) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            // That is 15 s to connect, and 30 s for each single read rather than for the whole
            // body.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            // Any failure, even in mid-body, discards what was read so far.
            return null;
        } finally {
            // Runs after every return above, including the non-200 one, where in is still null.
            IOUtils.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
