/*
 * Evaluates an expression in a WebView by loading a javascript: URL that calls back into setValue,
 * then blocks the caller on a latch until the callback arrives or one second passes. The instance
 * must be registered with the WebView under getInterfaceName for the callback to reach it.
 */
package nmg.util;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the value of a JavaScript expression from a page, waiting for the page to hand it back.
 */
public class SynchronousJavascriptInterface {

	private static final String NAME = "SynchJS";
	private CountDownLatch latch;
	private String value = "";

	public String getInterfaceName() {
		return NAME;
	}

	/** Never null: "" when the page does not answer in time. */
	public String getJSValue(WebView webView, String expression) {
		latch = new CountDownLatch(1);
		value = "";
		// The try wrapper turns a throwing expression into '', and +'' turns any result into a
		// string before it crosses to Java.
		webView.loadUrl("javascript:window." + NAME + ".setValue((function(){try{return " + expression
				+ ";}catch(e){return '';}})()+'')");
		try {
			latch.await(1, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return value == null ? "" : value;
	}

	@JavascriptInterface
	public void setValue(String value) {
		this.value = value;
		latch.countDown();
	}
}
