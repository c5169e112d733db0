/*
 * Android Service that owns a DownloadManager and an ORM helper and drives them from start intents
 * and connectivity broadcasts. onCreate builds both, records the current network state code and
 * registers a CONNECTIVITY_ACTION receiver. onDestroy undoes this and stops every download. An
 * intent extra "type" selects the command: 4 deletes an issue by id, and 6 queues the serialized
 * IssueDB or rebroadcasts its current status if it is already known.
 */
package hk.fennolin.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;

import nmg.util.Logger;
import nmg.util.OnlinePermissionHelper;
import nmg.util.SQLiteHelperOrm;

public class DownloadService extends Service {
    /**
     * The same helper instance is handed to every IssueDownload, which persists issue and book
     * statuses through it.
     */
    public SQLiteHelperOrm helperOrm;
    public DownloadManager downloadManager;
    /**
     * This is the last network state code seen. It is set in onCreate so that later broadcasts
     * with an unchanged code do nothing.
     */
    private int netState;
    private OnlinePermissionHelper onlinePermissionHelper;
    public static final String TAG = "DownloadService";

    BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int temp_state = onlinePermissionHelper.checkNetworkStatus();
            Logger.i(TAG, "网络状态改变=netState=" + netState + "  temp_state=" + temp_state);
            if (netState != temp_state) {
                netState = temp_state;
                if (downloadManager != null) {
                    // 0 表示无网络，其余状态重新开始下载
                    if (netState == 0) {
                        downloadManager.pauseAll();
                    } else if (netState == 2) {
                        // Pausing first suspends the running issue and marks it WAIT. startAll
                        // then either clears that suspend flag or, when nothing is running, starts
                        // the first waiting issue.
                        downloadManager.pauseAll();
                        downloadManager.startAll();
                    } else if (netState == 1) {
                        downloadManager.pauseAll();
                        downloadManager.startAll();
                    }
                }

            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not supported; the service is used only through start intents handled in
        // onStartCommand.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager();
        onlinePermissionHelper = new OnlinePermissionHelper(this);
        netState = onlinePermissionHelper.checkNetworkStatus();
        helperOrm = OpenHelperManager.getHelper(this, SQLiteHelperOrm.class);
        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionChangeReceiver, connectionFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra("type", -1);
            switch (type) {
                case 4:
                    // A missing issue_id extra yields 0, which matches no issue unless one has
                    // that id.
                    int issue_id = intent.getIntExtra("issue_id", 0);
                    downloadManager.delete(issue_id);
                    break;
                case 6:
                    IssueDB issueDB = (IssueDB) intent.getSerializableExtra("issue");
                    // isHas searches mAll, so an issue that is already running or waiting is not
                    // queued twice. The caller instead gets its current status rebroadcast:
                    // DOWNLOADING if it is running, WAIT otherwise.
                    if (!downloadManager.isHas(issueDB.issue_id)) {
                        downloadManager.add(new IssueDownload(issueDB, helperOrm));
                        Logger.i(TAG, "添加");
                    } else {
                        Logger.i(TAG, "存在");
                        if (downloadManager.isCurrentIssueId(issueDB.issue_id)) {
                            IssueDownload issueDownload = downloadManager.getIssueDownload(issueDB.issue_id);
                            issueDownload.sendIssueStatus(DOWNLOAD_STATUS.DOWNLOADING.getValue());
                        } else {
                            IssueDownload issueDownload = downloadManager.getIssueDownload(issueDB.issue_id);
                            issueDownload.sendIssueStatus(DOWNLOAD_STATUS.WAIT.getValue());
                        }
                    }

                    break;
            }
        }
        // The system does not recreate the service after killing it; a new start intent is needed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed before stopAll sets the manager's lists to null, so connectivity
        // changes cannot reach the manager afterwards.
        unregisterReceiver(connectionChangeReceiver);
        downloadManager.stopAll();
        // This pairs with the getHelper call in onCreate.
        OpenHelperManager.releaseHelper();
        Logger.i(TAG, "onDestroy");
    }
}
