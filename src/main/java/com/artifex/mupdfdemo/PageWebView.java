package com.artifex.mupdfdemo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.fennolin.R;

import nmg.util.Logger;
import nmg.util.NMGJSHelper;
import nmg.util.OnlinePermissionHelper;
import nmg.util.SynchronousJavascriptInterface;

class PageWebView extends WebView {
	private float initialX;
	private float initialY;
	/**
	 * Touch slop in pixels; an intercepted vertical move must exceed it before it reaches the
	 * WebView's own scrolling.
	 */
	private int slop;

	private Handler mWebviewHandler;
	/**
	 * Window in milliseconds: a down within 500 ms of the last recorded down counts as a double
	 * tap and is not passed on.
	 */
	private static final long MAX_DURATION = 500;
	OnlinePermissionHelper onlinePermissionHelper;
	private String mPath;
	private SynchronousJavascriptInterface javascriptInterface;
	/**
	 * Starts true and is overwritten by either autoIsScroll method; it is true only when
	 * bIsScroll() yields "1".
	 */
	public boolean isScroll = true;

	public PageWebView(Context context, String path, int subpageNo, int position, Handler handler) {

		super(context);
		mContext = context;
		onlinePermissionHelper = new OnlinePermissionHelper(mContext);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		// For example, path "a.html", subpageNo 2 and position 5 give "a.html.2_5". A null path
		// becomes "null". This key is used to look up and save the page's online permission.
		mPageKey = String.valueOf(path) + "." + subpageNo + "_" + position;
		mWebviewHandler = handler;

		javascriptInterface = new SynchronousJavascriptInterface();

		// Registered before any page loads; the synchronous getJSValue calls below go through this
		// object.
		this.addJavascriptInterface(javascriptInterface, javascriptInterface.getInterfaceName());

		getSettings().setJavaScriptEnabled(true);
		getSettings().setLightTouchEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		getSettings().setPluginState(WebSettings.PluginState.ON);

		getSettings().setAllowFileAccess(true);
		getSettings().setBuiltInZoomControls(false);
		getSettings().setSupportZoom(false);
		getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		getSettings().setSupportMultipleWindows(false);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);

		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setLongClickable(false);

		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		setScrollbarFadingEnabled(false);

		// 设置WebViewClient
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				Logger.i("PageWebView", "PageWebView=shouldOverrideUrlLoading=" + url);
				if (url.startsWith("localvideo://")) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				} else if (url.startsWith("interaction://")) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				} else if (url.startsWith("jump://")) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				} else if (url.startsWith("openwin://")) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				} else if (!url.startsWith("file://")) {
					Message msg = new Message();
					msg.what = 10002;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				// evaluateJavascript exists from API 19. Older versions take the synchronous
				// interface path instead.
				if (Build.VERSION.SDK_INT >= 19) {
					doWebiVewContent(view);
					NMGJSHelper.autoStartJavascriptForWebView(view);
				} else {
					doNormalWebiViewContent(view);
					NMGJSHelper.autoStartNormalWebiView(view, javascriptInterface);
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			}
		});

	}

	public void autoIsScrollJavascriptForWebView(WebView webView) {
		// The callback value is JSON-encoded, so only a numeric 1 returned by bIsScroll() matches
		// "1". A quoted string "1" arrives as "\"1\"" and gives false.
		String autorunResultJS = getJavaScriptFunction("bIsScroll()");
		webView.evaluateJavascript(autorunResultJS, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				if (value != null && value.equals("1")) {
					isScroll = true;
				} else
					isScroll = false;
			}
		});
	}

	public void autoIsScrollWebiView(WebView view) {
		// Synchronous read through the JavaScript interface; the trimmed result must be exactly
		// "1" for isScroll to be true.
		String autorunResultJS =
				javascriptInterface.getJSValue(view, "bIsScroll()").trim();
		System.out.println("autorunResultJS = " + autorunResultJS);
		if (autorunResultJS != null && autorunResultJS.equals("1")) {
			isScroll = true;
		} else
			isScroll = false;
	}

	private void doResult(final WebView view, String result) {
		// Returns early unless the result is exactly "1" and the network status is not 0. For
		// example, result "1" with status 2 and permission 2 shows the dialog, while status 1 goes
		// online directly.
		if (!result.equals("1") || onlinePermissionHelper.checkNetworkStatus() == 0) {
			return;
		}
		int permissionType = onlinePermissionHelper.getPermissionForPage(this.mPageKey);
		if (onlinePermissionHelper.checkNetworkStatus() == 2
				&& permissionType == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
			builder.setTitle(R.string.dialog_data_service_title_text);
			builder.setMessage(R.string.dialog_data_service_content_text);
			builder.setPositiveButton(R.string.dialog_button_continue,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Continue stores 0 for this page key, then allows online content.
							// Both buttons call go_online(); only the allow flag differs.
							onlinePermissionHelper.pagekeyDBHelper.savePagekeyData(mPageKey, 0);
							view.loadUrl("javascript:set_allow_online(1)");
							view.loadUrl("javascript:go_online()");
						}
					});
			builder.setNegativeButton(R.string.dialog_button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							view.loadUrl("javascript:set_allow_online(0)");
							view.loadUrl("javascript:go_online()");
						}
					}).show();
		} else {
			view.loadUrl("javascript:set_allow_online(1)");
			view.loadUrl("javascript:go_online()");
		}
	}

	private void doWebiVewContent(final WebView webView) {
		// The callback hands the JSON-encoded result to doResult, so the "1" check has the same
		// meaning as in autoIsScrollJavascriptForWebView.
		String requireJS = getJavaScriptFunction("require_online()");
		webView.evaluateJavascript(requireJS, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				String result = value;
				doResult(webView, result);
			}
		});
	}

	private void doNormalWebiViewContent(final WebView view) {
		String requireUrl =
				javascriptInterface.getJSValue(view, "require_online()").trim();
		doResult(view, requireUrl);
	}

	private String getJavaScriptFunction(String functionName) {
		// "bIsScroll()" becomes "(function(){try{return bIsScroll();}catch(js_eval_err){return
		// '';}})();". Any thrown error, such as an undefined function, yields an empty string
		// instead of failing.
		String jsFunctionString = "(function(){try{return " + functionName + ";}catch(js_eval_err){return '';}})();";
		return jsFunctionString;
	}

	class JSHandler {
		public String require_online(String jsResult) {
			String result = jsResult;
			return result;
		}
	}

	class WebGestureDetector extends GestureDetector.SimpleOnGestureListener {
	}

	/**
	 * Its listener overrides nothing; it is fed only the down event in onInterceptTouchEvent.
	 */
	GestureDetector gestureDetector = new GestureDetector(new WebGestureDetector());
	private long startTime = 0;
	Context mContext;
	String mPageKey;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		boolean isDispath = false;
		// Down records the start point and returns true. A move is passed to the WebView's own
		// onTouchEvent when ReaderView.SCROLL_STATE is set, or when the vertical drag dominates
		// beyond slop (for example dx 3, dy 20, slop 8 forwards it). Up is always passed on. The
		// value returned is whatever that call returns.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			System.out.println("state ==== " + ReaderView.SCROLL_STATE);
			gestureDetector.onTouchEvent(event);
			initialX = event.getX();
			initialY = event.getY();
			isDispath = true;
			break;

		case MotionEvent.ACTION_MOVE:
			System.out.println("state ---- " + ReaderView.SCROLL_STATE);
			if (ReaderView.SCROLL_STATE) {
				isDispath = super.onTouchEvent(event);
			} else {
				float dx = Math.abs(event.getX() - initialX);
				float dy = Math.abs(event.getY() - initialY);
				if (dy > dx && dy > slop) {

					isDispath = super.onTouchEvent(event);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			isDispath = super.onTouchEvent(event);
			break;
		}

		return isDispath;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Boolean isDoubleTap = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// startTime changes only on a down that is passed on. With downs at 0, 300 and 600 ms:
			// 0 is recorded, 300 is swallowed without updating, and 600 passes and is recorded.
			// The method always returns false.
			if (System.currentTimeMillis() - startTime <= MAX_DURATION) {
				isDoubleTap = true;
			} else {
				startTime = System.currentTimeMillis();
				isDoubleTap = false;
			}
			if (!isDoubleTap)
				super.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_UP:

			break;

		}
		return false;
	}
}
