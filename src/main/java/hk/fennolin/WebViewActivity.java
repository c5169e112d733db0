/*
 * Full-screen web page with a back button: loads the "url" extra into a MyWebView from the layout
 * and closes when the button is tapped.
 */
package hk.fennolin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hk.fennolin.customer.view.MyWebView;

import nmg.util.Logger;

public class WebViewActivity extends Activity implements View.OnClickListener {
	private final String	TAG	= "WebViewActivity";
	private MyWebView		my_webview;
	private Button			bt_back;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web);
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(this);
		my_webview = (MyWebView) findViewById(R.id.my_webview);
		// init() is called on the web view before any URL is loaded into it.
		my_webview.init();
		String url = getIntent().getStringExtra("url");
		Logger.i(TAG, "url="+url);
		my_webview.loadUrl(url);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is destroyed after super.onDestroy, using the reference found in onCreate.
		my_webview.destroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_back:{
				finish();
			}
			break;
			default:
		}
	}

}
