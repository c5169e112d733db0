/*
 * Shows the library list. onCreate resets tracking, prepares AppManager, starts a BackgroundTask,
 * creates the LibraryList and attaches it to the Navigator. It then optionally clears items
 * through the navigator and refreshes the login when BookApplication.needsLogin is set. Refresh
 * results hide the loading overlay and pass any returned extras to the list. onDestroy releases
 * the list, and Back goes to MainActivity.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;

import com.tordavan.BookApplication;
import com.tordavan.common.AppManager;
import com.tordavan.common.Constants;
import com.tordavan.handle.Analytics;
import com.tordavan.handle.BackgroundTask;
import com.tordavan.handle.LibraryList;
import com.tordavan.handle.Navigator;
import com.tordavan.handle.ScreenHelper;
import com.tordavan.handle.SessionLoader;

import tracking.Tracker;

import hk.fennolin.R;

import java.lang.ref.WeakReference;

public class LibraryActivity extends BaseActivity {

    private LibraryList libraryList;
    private Navigator navigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_library);

        Tracker.reset();
        AppManager.getInstance().prepare();
        navigator = new Navigator(this);

        new BackgroundTask(new WeakReference<LibraryActivity>(this)).start();

        libraryList = new LibraryList(this);

        // The list is attached before the RemoveAll check below, which acts through the navigator.
        navigator.attach(libraryList);

        Intent intent = getIntent();

        // Only an intent carrying RemoveAll=true triggers navigator.removeAll().
        if(intent.getBooleanExtra("RemoveAll", false))
        {
            //Please note intent returns FALSE if cannot find key
            navigator.removeAll();
        }


        if(BookApplication.needsLogin){
            new SessionLoader(LibraryActivity.this,null).refreshLogin();
        }

        // Analytics
        new Analytics(getApplicationContext());
        Analytics.trackScreen("Library");
        Analytics.send();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Analytics.trackScreen("Library");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The overlay is hidden even when no data comes back; only a non-null data intent updates
        // the list.
        if (requestCode == Constants.REQUEST_REFRESH) {
            ScreenHelper.hideLoading(this);

            if (data != null) {
                libraryList.update(data.getExtras());
            }
        }


        if (requestCode == Constants.REQUEST_LOGIN) {
            // As in the other list screens, any login result triggers a refresh, whatever its
            // result code.
            new SessionLoader(LibraryActivity.this,null).refreshLogin();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate stopped before the list was created.
        if(libraryList != null) {
            libraryList.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        navigator.goTo(MainActivity.class);
    }
}
