/*
 * Started service that makes one push-registration step per start and does not ask to be
 * restarted. An empty id means GCM registration has not happened yet. A known id that is not yet
 * on the server is posted on a new thread, because ServerUtilities does network I/O.
 */
package hk.fennolin.gcmserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push: with GCM when it has no registration id yet (the id then reaches
 * GCMIntentService.onRegistered), otherwise with the app's server when that has not been done.
 */
public class GCMService extends Service {
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// These two checks throw when the device or the manifest cannot use GCM, so nothing below
		// runs in that case.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		if (regId.equals("")) {
			GCMRegistrar.register(this, SENDER_ID);
		} else if (!GCMRegistrar.isRegisteredOnServer(this)) {
			new Thread() {
				@Override
				public void run() {
					ServerUtilities.register(getApplicationContext(), regId);
				}
			}.start();
		}
		return START_NOT_STICKY;
	}
}
