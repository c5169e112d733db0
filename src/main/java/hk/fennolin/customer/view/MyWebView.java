/*
 * Stacks a WebView over a row of three equal buttons that drive its history. init must be called
 * to turn on JavaScript and install the link filter; until then every link gets the WebView's
 * default handling.
 */
package hk.fennolin.customer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A web page with a bottom bar to go back, go forward and reload. Links that are not http(s) are
 * handled as the app's own actions.
 */
public class MyWebView extends LinearLayout implements View.OnClickListener {
	private WebView webView;
	private LinearLayout layout_bottom;
	private Button bt_web_back, bt_web_forward, bt_web_reload;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		webView = new WebView(context);
		// Height 0 with weight 1 lets the page take all the space the button bar leaves.
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		layout_bottom = new LinearLayout(context);
		bt_web_back = addButton("後退");
		bt_web_forward = addButton("前進");
		bt_web_reload = addButton("重新整理");
		addView(layout_bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private Button addButton(String text) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(this);
		// Width 0 with weight 1 gives the three buttons equal shares of the row.
		layout_bottom.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The "http" prefix also matches https. Returning false lets the WebView load the
				// page itself, and true means the app has taken the link.
				if (url.startsWith("http")) {
					return false;
				}
				HiliteView.bannerAction(url, getContext());
				return true;
			}
		});
	}

	public void setLayoutBottomVisiable(boolean visiable) {
		// GONE rather than INVISIBLE, so the page grows into the freed space.
		layout_bottom.setVisibility(visiable ? View.VISIBLE : View.GONE);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * After destroy the inner WebView must not be used again.
	 */
	public void destroy() {
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		// Back and forward do nothing when there is no history in that direction.
		if (v == bt_web_back && webView.canGoBack()) {
			webView.goBack();
		} else if (v == bt_web_forward && webView.canGoForward()) {
			webView.goForward();
		} else if (v == bt_web_reload) {
			webView.reload();
		}
	}
}
