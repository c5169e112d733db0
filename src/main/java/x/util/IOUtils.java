/*
 * Catching Throwable means even an Error raised by close is swallowed, not only an IOException.
 */
package x.util;

import java.io.Closeable;

public class IOUtils {

    /** 关闭流，忽略 null 与异常 */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                // ignored
            }
        }
    }
}
