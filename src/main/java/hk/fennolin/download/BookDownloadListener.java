/*
 * BookDownloader calls DStart, DDownloading, DUnzip, DCompleted and DError on whatever thread runs
 * start(); it never calls DPause or DWait.
 */
package hk.fennolin.download;

/**
 * Progress of one book's download, each call carrying its downloader.
 */
public interface BookDownloadListener {
    void DStart(BookDownloader d);

    void DDownloading(BookDownloader d);

    void DUnzip(BookDownloader d);

    void DCompleted(BookDownloader d);

    void DError(BookDownloader d);

    void DPause(BookDownloader d);

    void DWait(BookDownloader d);
}
