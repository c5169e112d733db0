/*
 * Downloads the books of one issue in turn on a MyThread. When the thread runs, downloadBooks
 * builds a BookDownloader for each book not yet COMPLETED and startDownload starts the first. Each
 * DCompleted removes that downloader and starts the next; when none remain, the issue is marked
 * COMPLETED and the manager's onFinish is called. Every status change is written through helperOrm
 * and broadcast with action "hk_fennolin": type 1001 carries the issue status and type 1002
 * carries a BookDB. Stopping, deleting and waiting all set each remaining downloader to state 3
 * and differ only in the book status they publish.
 */
package hk.fennolin.download;

import android.content.Intent;

import hk.fennolin.MyApplication;
import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import java.util.ArrayList;
import java.util.List;

import nmg.util.Logger;
import nmg.util.NMGFileHelper;
import nmg.util.SQLiteHelperOrm;

/**
 * 一条附有多个zip包的下载对象
 */
public class IssueDownload extends MyThread implements BookDownloadListener {
    /**
     * The manager and service match issues by issueDB.issue_id.
     */
    public IssueDB issueDB;
    private SQLiteHelperOrm helperOrm;

    public static final String TAG = "IssueDownload";
    private OnIssueDownload onIssueDownload;
    private List<BookDownloader> bookDownloaders;
    private BookDownloadListener listener;

    public BookDownloadListener getListener() {
        return listener;
    }

    /**
     * bookDownloaders starts empty and is filled by downloadBooks when the thread runs.
     */
    public IssueDownload(IssueDB issueDB, SQLiteHelperOrm helperOrm) {
        this.issueDB = issueDB;
        this.helperOrm = helperOrm;
        bookDownloaders = new ArrayList<BookDownloader>();
    }

    public void onPause() {
        // This is reached from DError and from DownloadManager.pauseAll. The issue status goes out
        // first, then each pending book is set to WAIT.
        sendIssueStatus(DOWNLOAD_STATUS.WAIT.getValue());
        issueWait();
        Logger.i(TAG, "pause()");
    }

    /**
     * 停止
     */
    public void issueStop() {
        Logger.i(TAG, "issueStop");
        // After completion this runs with an empty list, so only the stop flag is set.
        setStop(true);
        for (BookDownloader d : bookDownloaders) {
            d.setState(3);
            d.bookDB.download_status = DOWNLOAD_STATUS.PAUSE.getValue();
            send(d.bookDB);
        }
    }

    /**
     * 删除操作
     */
    public void issueDelete() {
        Logger.i(TAG, "issueStop");
        // Like issueStop, but books are reset to NOTHING and the issue status is broadcast as
        // NOTHING, which is how a deleted issue is reported.
        setStop(true);
        for (BookDownloader d : bookDownloaders) {
            d.setState(3);
            d.bookDB.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
            send(d.bookDB);
        }
        sendIssueStatus(DOWNLOAD_STATUS.NOTHING.getValue());
    }

    public void issueWait() {
        Logger.i(TAG, "issueWait");
        for (BookDownloader d : bookDownloaders) {
            d.setState(3);
            d.bookDB.download_status = DOWNLOAD_STATUS.WAIT.getValue();
            send(d.bookDB);
        }
    }

    @Override
    public void DDownloading(BookDownloader d) {
        send(d.bookDB);
    }

    @Override
    public void DCompleted(BookDownloader d) {
        send(d.bookDB);
        // Removing the finished downloader makes the next one the head of the list, which
        // startDownload then starts. This chain is what keeps the books sequential.
        bookDownloaders.remove(d);
        startDownload();
    }

    @Override
    public void DStart(BookDownloader d) {
        //更新状态
        send(d.bookDB);
    }

    @Override
    public void DPause(BookDownloader d) {
        //更新状态
        send(d.bookDB);
    }


    @Override
    public void DError(BookDownloader d) {
        Logger.i(TAG, "DError-出错=" + d.bookDB.issue_id);
        // The failing downloader stays in the list; the issue is suspended and marked WAIT until
        // startAll clears the suspend flag.
        setSuspend(true);
        onPause();
    }

    @Override
    public void DUnzip(BookDownloader d) {
        send(d.bookDB);
    }

    @Override
    public void DWait(BookDownloader d) {
        send(d.bookDB);
    }

    @Override
    protected void runDoSomething() {
        downloadBooks();
    }

    /**
     * 按顺序执行的下载
     */
    public void downloadBooks() {
        Logger.i(TAG, "IssueDownload run");
        // The list is cleared so that running the issue again does not keep stale downloaders.
        bookDownloaders.clear();
        sendIssueStatus(DOWNLOAD_STATUS.DOWNLOADING.getValue());
        for (int i = 0; i < issueDB.bookDB.size(); i++) {
            BookDB bookDB = issueDB.bookDB.get(i);
            // A book flagged isupdate has its files deleted and its status reset, so it is fetched
            // again even if it was complete. Example: book 1 COMPLETED, book 2 COMPLETED with
            // isupdate, book 3 NOTHING gives a list of books 2 and 3. If every book is already
            // complete, the list stays empty and startDownload finishes the issue at once.
            if (bookDB.isupdate) {
                bookDB.isupdate = false;
                bookDB.download_status = DOWNLOAD_STATUS.NOTHING.getValue();
                NMGFileHelper.deleteFiles(bookDB.save_dir, true);
            }
            if (!bookDB.download_status.equals(DOWNLOAD_STATUS.COMPLETED.getValue())) {
                bookDB.download_status = DOWNLOAD_STATUS.WAIT.getValue();
                send(bookDB);
                BookDownloader down = new BookDownloader(bookDB);
                down.setBookDownloadListener(this);
                bookDownloaders.add(down);
            }
        }
        startDownload();
    }

    /**
     * DownloadManager implements this interface and is registered through setOnIssueDownload.
     */
    interface OnIssueDownload {
        void onFinish(IssueDownload issueDownload);

        void onError(IssueDownload issueDownload);
    }

    /**
     * 更新期刊下载状态并广播
     */
    public synchronized void sendIssueStatus(String download_status) {
        // The status is set on the object and persisted before the broadcast goes out.
        issueDB.download_status = download_status;
        updateIssueDB(issueDB);
        Intent intent = new Intent("hk_fennolin");
        intent.putExtra("type", 1001);
        intent.putExtra("issue_id", issueDB.issue_id);
        intent.putExtra("download_status", issueDB.download_status);
        MyApplication.instance.sendBroadcast(intent);
    }

    public synchronized void send(BookDB bookDB) {
        updateBookDB(bookDB);
        Intent intent = new Intent("hk_fennolin");
        intent.putExtra("type", 1002);
        intent.putExtra("bookDB", bookDB);
        MyApplication.instance.sendBroadcast(intent);
        Logger.i(TAG, "update=send=" + bookDB.issue_id + "    " + bookDB.percent + "   " + bookDB.number);
    }

    public synchronized void updateIssueDB(IssueDB issueDB) {
        // When the helper is null or closed, for instance after the service releases it, nothing
        // is persisted but the broadcasts still go out.
        if (helperOrm != null && helperOrm.isOpen()) {
            IssueDB.updateIssueDBDownloadStatus(issueDB, helperOrm.getIssueDBDao());
            Logger.i(TAG, "hascode-updateIssueDB-status=  ormlite=" + helperOrm.hashCode());
        }
    }

    public synchronized void updateBookDB(BookDB bookDB) {
        if (helperOrm != null && helperOrm.isOpen()) {
            BookDB.updateBookDB(bookDB, helperOrm.getBookDBDao());
        }
    }

    public void setOnIssueDownload(OnIssueDownload onIssueDownload) {
        this.onIssueDownload = onIssueDownload;
    }

    public void startDownload() {
        Logger.i(TAG, "startDownload");
        // The loop exits after its first pass, so only the head downloader starts here; the rest
        // start from DCompleted. onIssueDownload must already be set, which DownloadManager.add
        // does before starting.
        if (!bookDownloaders.isEmpty()) {
            for (int i = 0; i < bookDownloaders.size(); i++) {
                BookDownloader b = bookDownloaders.get(i);
                b.start();
                break;
            }
        } else {
            sendIssueStatus(DOWNLOAD_STATUS.COMPLETED.getValue());
            issueStop();
            onIssueDownload.onFinish(this);
        }
    }


}
