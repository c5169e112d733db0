/*
 * Handles Google Cloud Messaging callbacks: registration IDs go to ServerUtilities, and each
 * incoming message becomes a status-bar notification that opens MainFragmentActivity. Whether
 * messages are shown depends on the PUSH preference that DialogManager's push dialog saves, read
 * once when the service is created.
 */
package hk.fennolin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import hk.fennolin.gcmserver.ServerUtilities;

import nmg.util.Logger;
import nmg.util.NMGConfigHelper;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";
	private NotificationManager notificationManager;
	private boolean is_to_push;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

		ServerUtilities.register(context, registrationId);

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// Unregister on the app server only if GCMRegistrar records a server registration.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read once per service instance; a later change takes effect only when the service is
		// created again.
		is_to_push = (Boolean) NMGConfigHelper.getSharePref(this, "setting",
				DialogManager.PUSH, 4);
		if (is_to_push) {
			Logger.i(TAG, "GCMIntentService-接收推送");
		} else {
			Logger.i(TAG, "GCMIntentService-不接收推送");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// With push declined the message is dropped without notice; data.message fills the
			// ticker and the custom layout, and data.update is forwarded to the activity.
			if (is_to_push) {
				String msg = bundle.getString("data.message");
				String url = bundle.getString("data.url");
				String update = bundle.getString("data.update");

				// 这里获取系统已经存在的Notification管理器。
				notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);

				// 创建一个新的Notification，并设置图标、标题、Notification出现的时间。
				Notification notification = new Notification(R.drawable.appicon,
						msg, System.currentTimeMillis());
				notification.contentView = new RemoteViews(getPackageName(),
						R.layout.notification_layout);
				notification.contentView.setImageViewResource(R.id.app_icon,
						R.drawable.appicon);
				notification.contentView.setTextViewText(R.id.app_name,
						context.getString(R.string.app_name));
				notification.contentView.setTextViewText(R.id.push_content, msg);
				// Default sound, vibration and lights; auto-cancel removes the notification when
				// it is tapped.
				notification.defaults = Notification.DEFAULT_ALL;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				// 此时notification的相关配置信息已配置完成。

				// 下面将设置Notification要包含的Activity.
				Intent intent_PandO = new Intent();
				intent_PandO.setClass(context, MainFragmentActivity.class);
				if (update != null) {
					intent_PandO.putExtra("update", update);
				}
				// SINGLE_TOP reuses the activity if it is already on top, which then gets this
				// intent through onNewIntent.
				intent_PandO.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);


				// The current time in milliseconds, cut to an int, is both the notification ID and
				// the PendingIntent request code. Each message therefore gets its own
				// notification, and FLAG_UPDATE_CURRENT doesn't overwrite an earlier one's extras;
				// two messages in the same millisecond would share both.
				int notificationId = (int) System.currentTimeMillis();
				PendingIntent contentIntent = PendingIntent.getActivity(
						context, notificationId, intent_PandO,
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				// 把Notification传递给NotificationManager
				notificationManager.notify(notificationId, notification);

			}

		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {

	}

	@Override
	public void onError(Context context, String errorId) {

	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

}
