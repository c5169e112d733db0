/*
 * Lists special issues with the same flow as MainActivity: a purchase check gates the building of
 * an IssueListPresenter of the SPECIAL type bound to a SpecialIssueView, followed by the login
 * refresh and analytics. It reuses the activity_main layout and keeps a Navigator. Back returns to
 * MainActivity instead of using the double-press exit. onRefresh with code 102 displays the list
 * and hides the loading overlay, and a successful login result clears and reloads the view.
 */
package com.tordavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.tordavan.BookApplication;
import com.tordavan.common.AppManager;
import com.tordavan.common.Constants;
import com.tordavan.common.IssueType;
import com.tordavan.handle.ActionListener;
import com.tordavan.handle.Analytics;
import com.tordavan.handle.BackgroundTask;
import com.tordavan.handle.IssueListPresenter;
import com.tordavan.handle.Navigator;
import com.tordavan.handle.PurchaseChecker;
import com.tordavan.handle.ScreenHelper;
import com.tordavan.handle.SessionLoader;
import com.tordavan.handle.SpecialIssueView;

import tracking.Tracker;

import hk.fennolin.R;

import java.lang.ref.WeakReference;

public class SpecialActivity extends BaseActivity implements ActionListener {

    private PurchaseChecker purchaseChecker;
    private IssueListPresenter issueView;
    private Navigator navigator;
    private SpecialIssueView specialIssueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This screen uses the same layout resource as MainActivity.
        setContentView(R.layout.activity_main);

        Tracker.reset();
        AppManager.getInstance().prepare();
        navigator = new Navigator(this);

        purchaseChecker = new PurchaseChecker(this);

        // When check() fails, issueView and specialIssueView are never built; the lifecycle
        // methods guard issueView.
        if (purchaseChecker.check()) {


            new BackgroundTask(new WeakReference<SpecialActivity>(this)).start();


            LinearLayout main = new LinearLayout(getApplicationContext());
            // IssueType.SPECIAL selects the special-issue list, and attachView links the presenter
            // to the view that renders it.
            issueView = new IssueListPresenter(this, IssueType.SPECIAL, main);
            specialIssueView = new SpecialIssueView(this, main);

            issueView.attachView(specialIssueView);


            if (BookApplication.needsLogin) {
                new SessionLoader(this, new WeakReference<SpecialActivity>(this)).refreshLogin();
            }

            // Analytics
            new Analytics(getApplicationContext());
            Analytics.trackScreen("Special Issue");
            Analytics.send();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Analytics.trackScreen("Special Issue");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The overlay is hidden on every refresh result, and only a non-null data intent updates
        // the view.
        if (requestCode == Constants.REQUEST_REFRESH) {
            ScreenHelper.hideLoading(this);

            if (data != null) {
                specialIssueView.update(data.getExtras());
            }
        }


        // Only RESULT_OK on a login request reloads: the login is refreshed, the overlay is shown
        // and the view is cleared and loaded, with the overlay hidden later by code 102.
        if (resultCode == RESULT_OK && requestCode == Constants.REQUEST_LOGIN) {
            // Re login
            new SessionLoader(SpecialActivity.this, new WeakReference<SpecialActivity>(this)).refreshLogin();
            ScreenHelper.showLoading(this);
            specialIssueView.clear();
            specialIssueView.load();
        }
    }

    @Override
    protected void onResume() {
        // issueView is null when the purchase check failed, so each lifecycle forward is guarded.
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
    public void onBackPressed() {
        navigator.goTo(MainActivity.class);
    }


    @Override
    public void onRefresh(int eventCode) {
        // Code 102 makes the view display its data and hides the overlay; other codes are ignored.
        switch (eventCode) {
            case 102:
                specialIssueView.display();
                ScreenHelper.hideLoading(this);
                break;
            default:
                break;
        }
    }
}
