/*
 * Shows the bookmark list. onCreate resets tracking, prepares AppManager, starts a BackgroundTask,
 * loads the BookmarkList and refreshes the login when BookApplication.needsLogin is set. A refresh
 * result clears the reading session, reloads the list and applies any returned extras. A login
 * result refreshes the login again. Back always goes to MainActivity.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tordavan.BookApplication;
import com.tordavan.common.AppManager;
import com.tordavan.common.Constants;
import com.tordavan.handle.Analytics;
import com.tordavan.handle.BackgroundTask;
import com.tordavan.handle.BookmarkList;
import com.tordavan.handle.Navigator;
import com.tordavan.handle.SessionLoader;

import tracking.Tracker;
import reader.ReadingSession;

import hk.fennolin.R;

import java.lang.ref.WeakReference;

public class BookMarkActivity extends BaseActivity {

    private BookmarkList bookmarkList;
    private Navigator navigator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookmark);

        Tracker.reset();
        AppManager.getInstance().prepare();
        navigator = new Navigator(this);

        // The task holds the activity only through a WeakReference, so a running task does not
        // keep the activity from being collected.
        new BackgroundTask(new WeakReference<BookMarkActivity>(this)).start();

        bookmarkList = new BookmarkList(this);
        bookmarkList.load();

        if (BookApplication.needsLogin) {
            new SessionLoader(this, null).refreshLogin();
        }

        // Analytics
        new Analytics(getApplicationContext());
        Analytics.trackScreen("Universal Bookmark");
        Analytics.send();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Analytics.trackScreen("Universal Bookmark");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_REFRESH) {

            // The overlay is hidden and the session is cleared before the list reloads; returned
            // extras are applied only after the reload.
            findViewById(R.id.page_loading).setVisibility(View.GONE);

            ReadingSession.clear();
            bookmarkList.load();

            if (data != null) {
                bookmarkList.update(data.getExtras());
            }
        }

        // The result code is not checked here, so any login result, including a cancelled one,
        // triggers a refresh.
        if (requestCode == Constants.REQUEST_LOGIN) {
            new SessionLoader(this, null).refreshLogin();
        }
    }


    @Override
    public void onBackPressed() {
        navigator.goTo(MainActivity.class);
    }
}
