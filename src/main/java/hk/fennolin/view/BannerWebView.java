/*
 * WebView subclass with only the context constructor, so it is built in code and cannot be
 * inflated from XML.
 */
package hk.fennolin.view;

import android.content.Context;
import android.webkit.WebView;

/** The WebView of a page's banner and its popup html. */
public class BannerWebView extends WebView {

	public BannerWebView(Context context) {
		super(context);
	}
}
