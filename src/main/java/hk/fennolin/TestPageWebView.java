package hk.fennolin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nmg.util.Logger;
import nmg.util.OnlinePermissionHelper;
import nmg.util.SynchronousJavascriptInterface;

@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class TestPageWebView extends WebView {
	private float														initialX;
	private float														initialY;
	private static final long											MAX_DURATION			= 500;
	private long														startTime				= 0;
	private int															slop;
	private String														mPath;
	private Handler														mWebviewHandler;
	Context																mContext;
	String																mPageKey;
	OnlinePermissionHelper												onlinePermissionHelper;
	private SynchronousJavascriptInterface												javascriptInterface;


	// Builds the page key from the three parts: ("123456", 1, 0) gives "123456.1_0". That key is
	// looked up and stored by onlinePermissionHelper.
	public TestPageWebView(Context context, String IssueName, int SubIssueName, int PageNum, Handler handler) {
		super(context);
		mContext = context;
		onlinePermissionHelper = new OnlinePermissionHelper(mContext);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	
		mPageKey=IssueName+"."+SubIssueName+"_"+PageNum;
		mWebviewHandler = handler;
		javascriptInterface = new SynchronousJavascriptInterface();
		// Registers the bridge under its own interface name, so onPageFinished can read the return
		// values of JavaScript calls.
		this.addJavascriptInterface(javascriptInterface, javascriptInterface.getInterfaceName());
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setLightTouchEnabled(true);
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		this.getSettings().setPluginState(WebSettings.PluginState.ON);
		this.getSettings().setAllowFileAccess(true);
		this.getSettings().setBuiltInZoomControls(false);
		this.getSettings().setSupportZoom(false);
		this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		this.getSettings().setSupportMultipleWindows(false);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.i("PageWebView", "PageWebView=shouldOverrideUrlLoading=" + url);
				if (url.startsWith("localvideo://")) {
					Message msg = Message.obtain();
					msg.what = TestMuPDFActivity.WEBVIEW_ACTION;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				}
				else if (url.startsWith("interaction://")) {
			
					Message msg = Message.obtain();
					msg.what = TestMuPDFActivity.WEBVIEW_ACTION;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				}
				else if (url.startsWith("jump://")) {
				
					Message message = new Message();
					message.what = TestMuPDFActivity.WEBVIEW_ACTION;
					message.obj = url;
					mWebviewHandler.sendMessage(message);
					
					
					
				}
				else if (url.startsWith("openwin://")) {
					Message msg = Message.obtain();
					msg.what = TestMuPDFActivity.WEBVIEW_ACTION;
					msg.obj = url;
					mWebviewHandler.sendMessage(msg);
				}
				else if (url.startsWith("file://")) {
					view.loadUrl(url);
					
				}
				else {
					Message message = new Message();
					message.what = TestMuPDFActivity.WEBVIEW_ACTION;
					message.obj = url;
					mWebviewHandler.sendMessage(message);
					
				}
				return true;
			}

			@Override
			public void onPageFinished(final WebView view, String url) {
				super.onPageFinished(view, url);
				// The page signals that it needs the network by returning "1" from
				// require_online(). Any other value skips the whole online setup.
				String requireOnline = javascriptInterface.getJSValue(view, "require_online();");
				if (requireOnline.equals("1")) {
					if (onlinePermissionHelper.checkNetworkStatus() != 0) {
						// Permission stored for this page key. Only the value 2, together with
						// network status 2, leads to the dialog.
						int allow_online = onlinePermissionHelper.getPermissionForPage(mPageKey);						
							if (onlinePermissionHelper.checkNetworkStatus() == 2 && allow_online==2) {
							AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
							alert.setTitle(R.string.dialog_data_service_title_text);
							alert.setMessage(R.string.dialog_data_service_content_text);
							alert.setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									// Continuing stores 0 for this page key, so later loads of the
									// page no longer match allow_online == 2 and skip the dialog.
									onlinePermissionHelper.pagekeyDBHelper.savePagekeyData(mPageKey, 0);
									// set_allow_online always runs before go_online, so the page
									// knows its permission before it acts on it.
									view.loadUrl("javascript:set_allow_online(1)");
									view.loadUrl("javascript:go_online()");
								}
							}).setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int whichButton) {
									view.loadUrl("javascript:set_allow_online(0)");
									view.loadUrl("javascript:go_online()");
								}
							}).show();
						}
						else {
							// All other status and permission pairs allow online use without
							// asking.
							view.loadUrl("javascript:set_allow_online(1)");
							view.loadUrl("javascript:go_online()");
						}
					}
				}

				
			}

			

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

		});
		this.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			}
		});
	}

	class JSHandler {
		public String require_online(String online) {
			return online;
		}

	}

}
