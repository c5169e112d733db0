/*
 * Stand-in for MuPDF's page view, with the members the app's reader hooks call: a page that is
 * either a web view page (reloaded or blanked) or a rendered page (whose high-quality layer is
 * dropped; there is none here).
 */
package com.artifex.mupdfdemo;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class PageView extends FrameLayout {
    public boolean isWebViewPage;
    private WebView webView;

    public PageView(Context context, WebView webView) {
        super(context);
        this.webView = webView;
        isWebViewPage = webView != null;
        if (webView != null) {
            addView(webView);
        }
    }

    public void reloadWebView() {
        webView.reload();
    }

    public void blankWebView() {
        webView.loadUrl("about:blank");
    }

    public void removeHq() {
    }
}
