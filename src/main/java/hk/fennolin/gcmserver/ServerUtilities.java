/*
 * Posts the registration id together with the device id to the register or unregister address, and
 * keeps GCMRegistrar's on-server flag in step. A post counts only when a response came back and
 * the last status code was 200.
 */
package hk.fennolin.gcmserver;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import nmg.util.NMGHttpHelper;
import nmg.util.NMGPublicData;

/**
 * Tells the app's server about the device's push registration id.
 */
public final class ServerUtilities {
	public static final String REGISTER_URL = "http://api.publisher.example/2013/osreader3/gcm_register.php";
	public static final String UNREGISTER_URL = "http://api.publisher.example/2013/osreader3/gcm_unregister.php";

	public static void register(Context context, String regId) {
		// A failed register stores false, so GCMService posts again on its next start.
		GCMRegistrar.setRegisteredOnServer(context, post(REGISTER_URL, regId));
	}

	public static void unregister(Context context, String regId) {
		// The flag is cleared only after the server confirmed the request; on failure it stays as
		// it was.
		if (post(UNREGISTER_URL, regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	private static boolean post(String url, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		params.put("device_id", String.valueOf(NMGPublicData.mDeviceUID));
		return NMGHttpHelper.post(url, params) != null && NMGHttpHelper.getResponseCode() == 200;
	}
}
