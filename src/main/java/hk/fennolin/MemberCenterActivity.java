package hk.fennolin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import hk.fennolin.customer.view.MyWebView;

import nmg.util.NMGConfigHelper;
import nmg.util.NMGPublicData;

/**
 * Member-centre page: the "url" extra is a format string. With "action" and "name" it takes
 * action, name, device id, session and token; without them device id, session and token.
 */
public class MemberCenterActivity extends Activity implements View.OnClickListener {
	private MyWebView my_webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.bt_back).setOnClickListener(this);
		my_webview = (MyWebView) findViewById(R.id.my_webview);
		my_webview.init();
		String session = (String) NMGConfigHelper.getSharePref(this, "setting", "device_session_text", 1);
		String token = (String) NMGConfigHelper.getSharePref(this, "setting", "usertoekn_text", 1);
		String url = getIntent().getStringExtra("url");
		String action = getIntent().getStringExtra("action");
		if (action != null) {
			url = String.format(url, action, getIntent().getStringExtra("name"), NMGPublicData.mDeviceUID, session, token);
		} else {
			url = String.format(url, NMGPublicData.mDeviceUID, session, token);
		}
		my_webview.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		my_webview.destroy();
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
