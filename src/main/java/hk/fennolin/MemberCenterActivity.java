/*
 * Builds the member-centre address before the page starts. It reads the saved device session and
 * user token, fills them into the "url" extra and writes the result back.
 */
package hk.fennolin;

import android.os.Bundle;

import nmg.util.NMGConfigHelper;
import nmg.util.NMGPublicData;

/**
 * Member-centre page, shown like WebViewActivity. The "url" extra is a format string: with
 * "action" and "name" it takes action, name, device id, session and token; without them device
 * id, session and token.
 */
public class MemberCenterActivity extends WebViewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		String session = (String) NMGConfigHelper.getSharePref(this, "setting", "device_session_text", 1);
		String token = (String) NMGConfigHelper.getSharePref(this, "setting", "usertoekn_text", 1);
		String url = getIntent().getStringExtra("url");
		String action = getIntent().getStringExtra("action");
		if (action != null) {
			// Arguments must match the placeholder order: action, name, device id, session, token.
			// A session or token never saved is formatted as the text null.
			url = String.format(url, action, getIntent().getStringExtra("name"), NMGPublicData.mDeviceUID, session, token);
		} else {
			url = String.format(url, NMGPublicData.mDeviceUID, session, token);
		}
		// Written before super.onCreate so the formatted address is already in the intent when the
		// parent starts.
		getIntent().putExtra("url", url);
		super.onCreate(savedInstanceState);
	}
}
