/*
 * Queues issue downloads so that add or startAll move at most one issue into mDownloads at a time,
 * while later issues sit in mWaits with a WAIT status broadcast. The static mAll list holds every
 * added issue, running or waiting, so lookups such as isHas, getIssueDownload and
 * getAllDownloadIssueId see both. A finished IssueDownload calls back onFinish, which drops it
 * from all three lists and calls startAll to promote the head of mWaits. delete, pauseAll and
 * startAll are driven from the service and share these lists under the manager's lock.
 */
package hk.fennolin.download;

import hk.fennolin.MyApplication;
import hk.fennolin.model.DOWNLOAD_STATUS;

import java.util.LinkedList;

import nmg.util.Logger;
import nmg.util.NMGNetworkHelper;

/**
 * 下载控制器
 */
public class DownloadManager implements IssueDownload.OnIssueDownload {
    private LinkedList<IssueDownload> mDownloads = new LinkedList<IssueDownload>();

    /**
     * Static, so it is shared across manager instances and readable through the static
     * getAllDownloadIssueId. After stopAll sets it to null, the next constructor or
     * getAllDownloadIssueId call creates a fresh empty list.
     */
    public static LinkedList<IssueDownload> mAll;
    private LinkedList<IssueDownload> mWaits = new LinkedList<IssueDownload>();

    public static final String TAG = "DownloadManager";

    public DownloadManager() {
        if (mAll == null) {
            mAll = new LinkedList<>();
        }
    }

    public synchronized void add(IssueDownload d) {
        // The callback is set before starting so that this issue's onFinish reaches this manager
        // and the next waiting issue can be started.
        d.setOnIssueDownload(this);
        mAll.addLast(d);
        if (mDownloads.isEmpty()) {
            mDownloads.addLast(d);
            d.start();
        }else{
            mWaits.addLast(d);
            d.sendIssueStatus(DOWNLOAD_STATUS.WAIT.getValue());
        }

    }

    public synchronized void pause(IssueDownload d) {

    }

    public synchronized void pauseAll() {

        // Only running issues are paused; waiting ones keep their state. Each is suspended, then
        // onPause broadcasts WAIT for the issue and its books.
        for(IssueDownload issueDownload:mDownloads) {
            issueDownload.setSuspend(true);
            issueDownload.onPause();
        }

    }

    public synchronized void delete(int issue_id) {
        // This is read before anything is removed, because afterwards isCurrentIssueId could no
        // longer find the issue. Example: deleting running issue 7 while 9 waits gives true, so
        // startAll later moves 9 into mDownloads and starts it. Deleting a waiting issue starts
        // nothing.
        boolean isCurrent=isCurrentIssueId(issue_id);
        // A running or waiting issue is also held in mAll; it is deleted once.
        boolean deleted=false;
        if (!mDownloads.isEmpty()) {
            for (int i = 0; i < mDownloads.size(); i++) {
                IssueDownload d = mDownloads.get(i);
                if (d.issueDB.issue_id == issue_id) {
                    d.issueDelete();
                    deleted=true;
                    mDownloads.remove(d);
                    Logger.i(TAG, "mDownloads 刪除成功=" + issue_id + "  size=" + mDownloads.size());
                }
            }
        }
        if (!mWaits.isEmpty()){
            for (int i = 0; i < mWaits.size(); i++) {
                IssueDownload d=mWaits.get(i);
                if (d.issueDB.issue_id==issue_id){
                    d.issueDelete();
                    deleted=true;
                    mWaits.remove(d);
                    Logger.i(TAG,"mWaits 刪除成功="+issue_id+"  size="+mWaits.size());
                }
            }
        }
        if (mAll!=null&&!mAll.isEmpty()) {
            for (int i = 0; i < mAll.size(); i++) {
                IssueDownload d=mAll.get(i);
                if (d.issueDB.issue_id==issue_id){
                    if (!deleted) {
                        d.issueDelete();
                    }
                    mAll.remove(d);
                    Logger.i(TAG, "mAll 刪除成功="+issue_id+"  size="+mAll.size());
                }
            }
        }

        if (isCurrent) {
            if (NMGNetworkHelper.checkNet(MyApplication.instance)) {//在网络连接的情况下，才开始继续下一条下载
                startAll();
            }
        }
    }

    public synchronized void stopAll() {
        if (mAll != null) {
            // An issue that is also in mDownloads or mWaits gets issueStop a second time in the
            // loops below.
            for (IssueDownload d : mAll) {
                d.issueStop();
            }
        }
        for (IssueDownload d : mDownloads) {
            d.issueStop();
        }
        for (IssueDownload d : mWaits) {
            d.issueStop();
        }
        mDownloads = null;
        mWaits = null;
        mAll = null;
        Logger.i(TAG, "stopAll");
    }

    /**
     * 开始全部已暂停的下载
     */
    public synchronized void startAll() {
        Logger.i(TAG, "开始全部");
        // With nothing running, the head of mWaits is promoted and started as a new thread. With
        // an issue still in mDownloads, for example after pauseAll, its suspend flag is cleared
        // instead of calling start again.
        if(mDownloads.isEmpty()){
            if (!mWaits.isEmpty())
                mDownloads.addLast(mWaits.removeFirst());
            for(IssueDownload issueD:mDownloads){
                issueD.start();
                Logger.i(TAG,"issueD.start()="+issueD.issueDB.issue_id);
            }
        } else {
            Logger.i(TAG, "开始全部 not empty");
            for (IssueDownload issueD : mDownloads) {
                issueD.setSuspend(false);
                Logger.i(TAG, "issueD.start()="+issueD.issueDB.issue_id);
            }
        }
    }

    /**
     * 查找并返回对象
     */
    public IssueDownload getIssueDownload(int issue_id) {
        IssueDownload download = null;
        // This is a linear scan of mAll that returns the first match, or null when no issue has
        // this id.
        for (int i = 0; i < mAll.size(); i++) {
            download = mAll.get(i);
            if (download.issueDB.issue_id == issue_id) {
                return download;
            }
        }
        return null;
    }

    /**
     * 是否存在
     */
    public boolean isHas(int issue_id) {
        for (IssueDownload issueDownload:mAll) {
            if (issueDownload.issueDB.issue_id == issue_id) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentIssueId(int issue_id){
        // This checks only the running list, so a waiting issue gives false.
        for(IssueDownload issueDownload:mDownloads){
            if (issueDownload.issueDB.issue_id==issue_id){
                return true;
            }
        }
        return false;
    }

    public static int[] getAllDownloadIssueId() {
        if (mAll == null) {
            mAll = new LinkedList<IssueDownload>();
        }
        // Ids follow the order of mAll, which is the order in which issues were added; the array
        // is empty when nothing is queued.
        int[] ids = new int[mAll.size()];
        int i = 0;
        for (IssueDownload d : mAll) {
            ids[i] = d.issueDB.issue_id;
            i++;
        }
        return ids;
    }

    @Override
    public void onFinish(IssueDownload issueDownload) {
        // This is called from IssueDownload.startDownload once the issue has no books left.
        // Removing the issue before startAll leaves mDownloads empty, so the next waiting issue is
        // promoted.
        mDownloads.remove(issueDownload);
        mAll.remove(issueDownload);
        mWaits.remove(issueDownload);
        startAll();
    }

    @Override
    public void onError(IssueDownload issueDownload) {

    }
}
