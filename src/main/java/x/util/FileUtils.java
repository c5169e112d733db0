/*
 * Small file helpers: a recursive directory clear that can spare one top-level entry, a suffix
 * extractor for paths or URIs, and a whole-file read.
 */
package x.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtils {

    /** Deletes everything inside dir but the file named keep (null keeps nothing). */
    public static void delete(File dir, String keep) {
        // listFiles gives null for a non-directory or an unreadable one, so those return at once,
        // as a null dir does.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().equals(keep)) {
                continue;
            }
            if (f.isDirectory()) {
                // Contents go first because File.delete fails on a non-empty directory. Passing
                // null means the kept name is spared only at the top level.
                delete(f, null);
            }
            f.delete();
        }
    }

    /** "a/b.jpg" gives ".jpg" or "jpg"; a uri without a dot after its last "/" gives "". */
    public static String getSuffix(String uri, boolean containDot) {
        int dot = uri == null ? -1 : uri.lastIndexOf('.');
        // A dot before the last slash belongs to a folder: in "a.b/c" the dot is at 1 and the
        // slash at 3, so the result is "".
        if (dot < 0 || dot < uri.lastIndexOf('/')) {
            return "";
        }
        return uri.substring(containDot ? dot : dot + 1);
    }

    public static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
