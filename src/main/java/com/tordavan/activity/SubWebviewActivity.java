/*
 * In-app browser with close, back, refresh and forward controls. The intent's action extra selects
 * the mode. The ad action loads its URL at once. Session, product and subscribe actions first set
 * BookApplication's access flags, then load only when a stored session exists, and otherwise ask
 * SessionLoader to request one. onRefresh with code 101 runs the load again. loadPage picks a URL
 * builder by action, configures the WebView for JavaScript with zoom disabled, and loads the URL
 * unless the builder returned "". Back reports RESULT_OK to the caller.
 */
package com.tordavan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.tordavan.BookApplication;
import com.tordavan.common.ApiUrls;
import com.tordavan.common.Constants;
import com.tordavan.common.DeviceInfo;
import com.tordavan.handle.ActionListener;
import com.tordavan.handle.Analytics;
import com.tordavan.handle.ScreenHelper;
import com.tordavan.handle.SessionLoader;

import hk.fennolin.R;

import java.lang.ref.WeakReference;

public class SubWebviewActivity extends BaseActivity implements
        View.OnClickListener, ActionListener {

    private WebView webView;

    private Button closeButton;
    private ImageView backButton;
    private ImageView refreshButton;
    private ImageView forwardButton;
    private String url = "";
    private String action = "";
    SubWebviewActivity activity;

    /**
     * Assigned in checkSessionAndLoad. The session and product URL builders read it, so loadPage
     * for those actions has to run after that call.
     */
    private SharedPreferences prefs;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subwebview);
        activity = this;

        ScreenHelper.showLoading(this);

        webView = (WebView) findViewById(R.id.webMain);
        closeButton = (Button) findViewById(R.id.btnClose);
        backButton = (ImageView) findViewById(R.id.imgWebBack);
        refreshButton = (ImageView) findViewById(R.id.imgWebRefresh);
        forwardButton = (ImageView) findViewById(R.id.imgWebForward);

        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        // Analytics
        new Analytics(getApplicationContext());

        // A launch without the action extra is handled as an ad view.
        action = this.getIntent().getExtras().getString("action", WebAction.ACTION_AD);

        // An action outside both groups loads nothing and records no screen, yet analytics are
        // still sent below.
        if (action.contentEquals(WebAction.ACTION_AD)) {
            loadPage();
            Analytics.trackScreen("Ad Webview");
        }

        if (action.contentEquals(WebAction.ACTION_WEB_SESSION) ||
                action.contentEquals(WebAction.ACTION_PRODUCT) ||
                action.contentEquals(WebAction.ACTION_SUBSCRIBE) ||
                action.contentEquals(WebAction.ACTION_SUBSCRIBE_2) ||
                action.contentEquals(WebAction.ACTION_SUBSCRIBE_3)) {

            // The access flags are set before the session check, so they are already set whether
            // or not a page is loaded afterwards.
            enableSubscriptionAccess();
            checkSessionAndLoad();
            Analytics.trackScreen("Subscription");
        }

        Analytics.send();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadPage() {

        // Any action other than the ad or web-session action goes to the product builder, which
        // returns "" itself for actions it does not handle.
        if (action.contentEquals(WebAction.ACTION_AD)) {
            url = buildAdUrl();
        } else if (action.contentEquals(WebAction.ACTION_WEB_SESSION)) {
            url = buildSubscriptionUrl();
        } else { // Product or subscription
            url = buildProductUrl();
        }

        // "" is the signal for no page: the WebView is then neither configured nor loaded.
        if (!url.contentEquals("")) {
            // add javascript support to webview
            webView.requestFocus();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setDisplayZoomControls(false);

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);

            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebClient(this));
            webView.loadUrl(url);
        }
    }

    /**
     * Code 101 runs loadPage again, rebuilding the URL from the current preferences; other codes
     * are ignored.
     */
    public void onRefresh(int eventCode) {
        switch (eventCode) {
            case 101:
                loadPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The analytics session is ended and RESULT_OK is set before the default Back handling
        // finishes the activity. The close button goes through here too, so it also returns
        // RESULT_OK.
        Analytics.end();
        Intent returnIntent = new Intent();
        setResult(RESULT_OK, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClose:
                onBackPressed();
                break;

            case R.id.imgWebBack:
                // Back and forward move only within the WebView's own history, and a tap at either
                // end does nothing.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;
            case R.id.imgWebRefresh:
                // Reload repeats the current page, including the systemCT value it was loaded
                // with.
                webView.reload();
                break;

            case R.id.imgWebForward:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            default:
                break;
        }
    }

    // ------------ Subscription Process -----------

    private void checkSessionAndLoad() {

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences(Constants.PREFS_NAME, 0);
        String session = prefs.getString(Constants.SESSION_KEY, null);

        // With no stored session, SessionLoader is asked for one and nothing is loaded now.
        if (session == null) {
            new SessionLoader(this, new WeakReference<SubWebviewActivity>(this)).requestSession();

        } else {
            loadPage();
        }
    }

    private void enableSubscriptionAccess() {
        BookApplication.subscriptionAccess = true;
        BookApplication.articleAccess = true;
        BookApplication.needsLogin = true;
    }

    private String buildAdUrl() {
        String result;
        String param;

        // A missing url extra gives "", which makes loadPage skip loading.
        result = this.getIntent().getExtras().getString("url", "");
        if (result.contentEquals("")) {
            return result;
        }

        // Avoid a second "?" in the web link
        if (result.contains("?")) {
            param = result + "&";
        } else {
            param = result + "?";
        }

        // For example, page?x=1 becomes page?x=1&systemCT= followed by the current time in
        // milliseconds, and page becomes page?systemCT=…, so each build yields a distinct URL.
        result = param + "systemCT=" + System.currentTimeMillis();
        return result;
    }

    /**
     * Starts from the ad URL, which always contains "?" once it is non-empty, so the device query
     * string is always joined with "&". The session and the token are added only when they are
     * stored.
     */
    private String buildSubscriptionUrl() {
        String result;
        result = buildAdUrl();

        if (!result.contentEquals("")) {
            String userToken = prefs.getString(Constants.TOKEN_KEY, null);
            String session = prefs.getString(Constants.SESSION_KEY, null);
            String param;

            if (result.contains("?")) {
                param = result + "&";
            } else {
                param = result + "?";
            }

            result = param + DeviceInfo.getQueryString(getApplicationContext());
            if (session != null) {
                result = result + "&device_session=" + session;
            }

            if (userToken != null) {
                result = result + "&user_token=" + userToken;
            }
        }

        return result;
    }

    private String buildProductUrl() {

        String result = "";
        String userToken = prefs.getString(Constants.TOKEN_KEY, null);
        String session = prefs.getString(Constants.SESSION_KEY, null);

        // Unlike the other builders, this one ignores the url extra and starts from
        // ApiUrls.WEB_URL plus the device query string.
        result = ApiUrls.WEB_URL + "?" +
                DeviceInfo.getQueryString(getApplicationContext());

        if (session != null) {
            result = result + "&device_session=" + session;
        }

        if (userToken != null) {
            result = result + "&user_token=" + userToken;
        }

        if (this.getIntent() != null) {
            String action = getIntent().getStringExtra("action");
            String name = getIntent().getStringExtra("issueID");
            boolean isSpecial = getIntent().getBooleanExtra("isSpecial", false);

            // The product action adds the issueID extra as name, while the subscribe variants send
            // the action value itself as name. Both add special=1 for special issues, and any
            // other action empties the result.
            if (action.contentEquals(WebAction.ACTION_PRODUCT)) {
                result = result + "&action=product&name=" + name;
                if (isSpecial) {
                    result = result + "&special=1";
                }
            } else if (action.contentEquals(WebAction.ACTION_SUBSCRIBE) ||
                    action.contentEquals(WebAction.ACTION_SUBSCRIBE_2) ||
                    action.contentEquals(WebAction.ACTION_SUBSCRIBE_3)) {
                result = result + "&action=subscribe&name=" + action;
                if (isSpecial) {
                    result = result + "&special=1";
                }
            } else {
                result = "";
            }
        } else {
            result = "";
        }

        // The timestamp is appended only to a non-empty URL, which keeps "" as loadPage's signal
        // that nothing should load.
        if (!result.contentEquals("")) {
            result = result + "&systemCT=" + System.currentTimeMillis();
        }

        return result;
    }

}
