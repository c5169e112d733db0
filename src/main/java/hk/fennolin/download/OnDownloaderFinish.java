/*
 * Callback for a BookDownloader finishing, or failing with a message.
 */
package hk.fennolin.download;

public interface OnDownloaderFinish {
    void onDownloadFinish(BookDownloader bookDownloader);
    void onDownloadError(BookDownloader bookDownloader,String message);
}
