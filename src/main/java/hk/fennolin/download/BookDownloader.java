/*
 * Fetches a book as one or more zip parts listed comma-separated, keeping progress in the shared
 * BookDB and reporting it through the listener. start runs download for each part in order, then
 * unzips every part into the book folder, deletes the zips and writes an empty marker file.
 * Another thread stops the work with setState(STOP). The volatile state is checked between reads,
 * after each part and after each unzip, and a stop ends start with no completion or error
 * callback.
 */
package hk.fennolin.download;

import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nmg.util.Logger;
import nmg.util.NMGFileHelper;

/**
 * Downloads one book on the calling thread: every zip of download_url into save_dir (a partial
 * file resumes with a Range request), unzips them all, then writes bookIsReady.json. start()
 * returns when the book has completed, failed (DError) or was stopped with setState(3).
 */
public class BookDownloader {
    public static final String TAG = "BookDownloader";
    public static final int INIT = 1;
    public static final int DOWNLOADING = 2;
    public static final int STOP = 3;

    public BookDB bookDB;
    private BookDownloadListener listener;
    /**
     * Volatile because setState comes from another thread while start loops; only the comparison
     * with STOP matters.
     */
    private volatile int state = INIT;

    public BookDownloader(BookDB bookDB) {
        this.bookDB = bookDB;
    }

    public void setBookDownloadListener(BookDownloadListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void start() {
        if (state == STOP) {
            return;
        }
        state = DOWNLOADING;
        bookDB.download_status = DOWNLOAD_STATUS.DOWNLOADING.getValue();
        listener.DStart(this);
        try {
            // Part i is saved as book_part<i>.zip, so a restart finds each partial file under the
            // same name. For example, urls a,b give book_part0.zip and book_part1.zip.
            String[] urls = bookDB.download_url.split(",");
            File dir = new File(bookDB.save_dir);
            dir.mkdirs();
            File[] zips = new File[urls.length];
            for (int i = 0; i < urls.length; i++) {
                zips[i] = new File(dir, "book_part" + i + ".zip");
                // A stopped part leaves later parts untouched and keeps its partial file for the
                // next start.
                if (!download(urls[i].trim(), zips[i])) {
                    return; // stopped
                }
            }
            bookDB.download_status = DOWNLOAD_STATUS.UNZIP.getValue();
            listener.DUnzip(this);
            // All parts are unzipped before any is deleted. A stop seen after an unzip keeps the
            // zips, so the next start requests each one from its full length and unzips again.
            for (File zip : zips) {
                unzip(zip, dir);
                if (state == STOP) {
                    return;
                }
            }
            for (File zip : zips) {
                zip.delete();
            }
            // The empty bookIsReady.json is written only after every part is unpacked and the zips
            // are gone.
            new FileOutputStream(new File(dir, "bookIsReady.json")).close();
        } catch (IOException e) {
            Logger.i(TAG, "download failed: " + e);
            if (state != STOP) {
                listener.DError(this);
            }
            return;
        }
        bookDB.download_status = DOWNLOAD_STATUS.COMPLETED.getValue();
        bookDB.percent = 100;
        bookDB.finished_size = bookDB.file_size;
        bookDB.isupdate = false;
        listener.DCompleted(this);
    }

    /** False when stopped. file_size and finished_size count all parts downloaded so far. */
    private boolean download(String url, File file) throws IOException {
        long have = file.length();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (have > 0) {
            conn.setRequestProperty("Range", "bytes=" + have + "-");
        }
        try {
            int code = conn.getResponseCode();
            // Nothing is read here, and file_size and finished_size keep their values from before
            // this part.
            if (code == 416) {
                return true; // the file is already whole
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // A 200 reply ignores the Range and sends the whole file, so writing restarts at 0 and
            // setLength below drops the old bytes.
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            long doneBefore = finishedOfOtherParts(file);
            // The book total is earlier parts plus this part's full length, and it grows as each
            // part starts. For example, 1000 bytes of earlier parts, 400 on disk and 600 still to
            // come give 2000.
            bookDB.file_size = (int) (doneBefore + have + conn.getContentLength());
            bookDB.finished_size = (int) (doneBefore + have);
            InputStream in = conn.getInputStream();
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(have);
                // Truncating and seeking to have makes a 206 append to the kept bytes and a 200
                // overwrite from the start.
                out.seek(have);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Checked after every read of up to 8 KB. The chunk just read is dropped, and
                    // the bytes already written stay for resuming.
                    if (state == STOP) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    bookDB.finished_size += n;
                    // Multiplying as long keeps finished_size times 100 from overflowing int; 1500
                    // of 2000 gives 75. The listener hears only when the whole percent changes.
                    int percent = bookDB.file_size > 0 ? (int) (bookDB.finished_size * 100L / bookDB.file_size) : 0;
                    if (percent != bookDB.percent) {
                        bookDB.percent = percent;
                        listener.DDownloading(this);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            return state != STOP;
        } finally {
            conn.disconnect();
        }
    }

    // Earlier parts of this book, already on disk.
    private long finishedOfOtherParts(File part) {
        // Sums book_part0, book_part1 and so on up to this part or the first missing file. For
        // book_part2 with earlier parts of 500 and 700 bytes it returns 1200.
        long size = 0;
        for (int i = 0; ; i++) {
            File f = new File(part.getParentFile(), "book_part" + i + ".zip");
            if (f.equals(part) || !f.exists()) {
                return size;
            }
            size += f.length();
        }
    }

    /** Every entry into dir, none outside it. */
    private void unzip(File zip, File dir) throws IOException {
        // The trailing separator keeps a sibling folder whose name merely starts with this one
        // from passing the prefix test.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Canonical paths resolve .. and links, so an entry such as ../x falls outside
                // root and fails the whole unzip.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("zip entry outside the book folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    NMGFileHelper.dirChecker(root, entry.getName());
                    continue;
                }
                // File entries create their own parent folders, so zips without directory entries
                // still unpack.
                out.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        fos.write(buffer, 0, n);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
