/*
 * Home screen that lists weekly issues. onCreate stores the screen size in BookApplication and
 * prepares the shared helpers. Only when PurchaseChecker.check() passes does it build a weekly
 * IssueListPresenter bound to a WeeklyIssueView on a detached LinearLayout, then refresh the login
 * and send analytics. The presenter receives the lifecycle calls, and onRefresh with code 102
 * shows the list and hides the loading overlay. Back needs two presses within two seconds to
 * finish, and a user guide is scheduled on focus while the stored UserGuide value is "".
 */
package com.tordavan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.tordavan.BookApplication;
import com.tordavan.common.AppManager;
import com.tordavan.common.Constants;
import com.tordavan.common.IssueType;
import com.tordavan.common.Logger;
import com.tordavan.handle.ActionListener;
import com.tordavan.handle.Analytics;
import com.tordavan.handle.BackgroundTask;
import com.tordavan.handle.IssueListPresenter;
import com.tordavan.handle.Navigator;
import com.tordavan.handle.PurchaseChecker;
import com.tordavan.handle.ScreenHelper;
import com.tordavan.handle.SessionLoader;
import com.tordavan.handle.WeeklyIssueView;

import tracking.Tracker;

import hk.fennolin.R;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements ActionListener {

    private PurchaseChecker purchaseChecker;
    private WeeklyIssueView weeklyIssueView;
    private IssueListPresenter issueView;

    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Crashlytics.start(getApplicationContext());
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // The size is read once at creation and stored statically, so it reflects the orientation
        // at that moment.
        BookApplication.screenWidth = metrics.widthPixels;
        BookApplication.screenHeight = metrics.heightPixels;

        Tracker.reset();
        AppManager.getInstance().prepare();
        new Navigator(this);

        purchaseChecker = new PurchaseChecker(this);

        // When check() returns false, no presenter or view is built and issueView stays null,
        // which the lifecycle methods below test for.
        if (purchaseChecker.check()) {

            new BackgroundTask(new WeakReference<MainActivity>(this)).start();

            // The container is never passed to setContentView here; the presenter and the view
            // both receive it.
            LinearLayout main = new LinearLayout(getApplicationContext());
            issueView = new IssueListPresenter(MainActivity.this, IssueType.WEEKLY, main);
            weeklyIssueView = new WeeklyIssueView(this, main);

            issueView.attachView(weeklyIssueView);


            if(BookApplication.needsLogin){
                new SessionLoader(this,new WeakReference<MainActivity>(this)).refreshLogin();
            }

            // Analytics
            new Analytics(getApplicationContext());
            Analytics.trackScreen("Weekly Issue");
            Analytics.send();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Analytics.trackScreen("Weekly Issue");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.REQUEST_REFRESH) {
            // The overlay is hidden on any refresh result, and the weekly view is updated only
            // when data came back.
            ScreenHelper.hideLoading(this);

            if (data != null) {
                weeklyIssueView.update(data.getExtras());
            }
        }

        // Only a successful login result reloads: the login is refreshed, the overlay is shown and
        // the weekly view is cleared and loaded. The overlay is hidden again by onRefresh on code
        // 102.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_LOGIN){
            // Re login
            new SessionLoader(this,new WeakReference<MainActivity>(this)).refreshLogin();
            ScreenHelper.showLoading(this);
            weeklyIssueView.clear();
            weeklyIssueView.load();
        }
    }

    @Override
    protected void onResume() {
        // issueView is null when the purchase check failed, so each lifecycle forward is guarded;
        // purchaseChecker is always set.
        if (issueView != null) {
            issueView.resume();
        }
        purchaseChecker.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (issueView != null) {
            issueView.pause();
        }
        purchaseChecker.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (issueView != null) {
            issueView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Each time the window gains focus while the stored UserGuide value is still "",
            // message 1 is posted with a 1000 ms delay.
            String userInfo = Logger.readValue(this, "UserGuide");
            if (userInfo.contentEquals("")) {
                Handler handle = new UserGuideHandler(this);
                handle.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast and stores 0. A second press at t=1500 is within
        // 2000 ms and finishes the activity, while a press at t=2500 shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, Logger.getText(this, "exit_confirm"), Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    @Override
    public void onRefresh(int eventCode) {
        switch (eventCode) {
            // Only code 102 is acted on: the weekly view displays its data and the overlay is
            // hidden.
            case 102:
                weeklyIssueView.display();
                ScreenHelper.hideLoading(this);
                break;
            default:
                break;
        }
    }

}
