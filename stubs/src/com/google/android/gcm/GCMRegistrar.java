/*
 * Stand-in for the push client library's registrar. Registration state is kept in the app's
 * preferences; register() makes a registration id and hands it to the app's GCMIntentService the
 * way the push service would. Nothing goes over the network.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /**
     * Empty here, unlike the library, which throws when the device cannot use the push service.
     */
    public static void checkDevice(Context context) {
    }

    /** The app must declare its intent service, named after the package. */
    public static void checkManifest(Context context) {
        Intent service = serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION);
        if (context.getPackageManager().resolveService(service, 0) == null) {
            throw new IllegalStateException("No service " + service.getComponent().getClassName() + " in the manifest");
        }
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        // senderIds is ignored and the id is stored at once; the library sends a request and the
        // id comes back later.
        String regId = "APA91" + UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString("regId", regId).commit();
        context.startService(serviceIntent(context, GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", regId));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    static Intent serviceIntent(Context context, String action) {
        return new Intent(action).setClassName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
