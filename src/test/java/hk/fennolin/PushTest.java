/*
 * Drives the app through its first-run dialogs with push accepted or declined. It then feeds GCM
 * receive intents straight into GCMBroadcastReceiver and inspects what the NotificationManager
 * holds. firstRun must come before deliverMessage, which counts active notifications before the
 * broadcast and polls until that count changes. Each test also compares the server's registration
 * list before and after.
 */
package hk.fennolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushTest extends AppTestBase {

	/** Answers the first-run dialogs: terms agreed, push as given. */
	private void firstRun(boolean acceptPush) throws Exception {
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// Advances the main looper clock by 1300 ms so posted and delayed work, such as showing
		// the terms dialog, has run before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Dialog terms = ShadowDialog.getLatestDialog();
		((CheckBox) terms.findViewById(R.id.chk_agree_clause)).setChecked(true);
		terms.findViewById(R.id.confirm_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// The push question is the latest alert dialog: the positive button accepts push and the
		// negative one declines it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(acceptPush ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Runs the services the dialogs started, so any registration work happens inside the test
		// rather than being left queued.
		runStartedServices();
	}

	private Notification[] deliverMessage(String update) throws Exception {
		// The data.update extra is the value the notification's content intent must carry back to
		// the main screen.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("data.message", "新一期已出版").putExtra("data.update", update);
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// Baseline count, so the loop below can tell when a new notification has appeared.
		int shown = manager.getActiveNotifications().length;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		new GCMBroadcastReceiver().onReceive(context(), push);
		runStartedServices();
		// Polls at most 100 rounds, each advancing the looper 20 ms and sleeping 5 ms for
		// background threads. A message that posts nothing, as with declined push, ends the wait
		// after those rounds instead of hanging.
		for (int i = 0; i < 100 && manager.getActiveNotifications().length == shown; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		// Returns every notification posted so far, not only the new one, which is why the second
		// delivery in the first test yields both.
		return shadowOf(manager).getAllNotifications().toArray(new Notification[0]);
	}

	@Test
	public void acceptedPushRegistersWithTheServerAndAMessageOpensTheMainScreenToUpdate() throws Exception {
		firstRun(true);
		// Registration may finish only on a later service run, so each poll reruns started
		// services; the checked exception is rethrown unchecked because the lambda cannot throw
		// it.
		waitFor(() -> {
			try {
				runStartedServices();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return server.registrations().stream().anyMatch(r -> r.startsWith("device-1:APA91"));
		});

		Notification[] notifications = deliverMessage("1");
		assertEquals(1, notifications.length);
		// getSavedIntent unwraps the intent held by the notification's PendingIntent.
		Intent open = shadowOf(notifications[0].contentIntent).getSavedIntent();
		assertEquals(MainFragmentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", open.getStringExtra("update"));

		// A second message before the first is tapped: each notification keeps its own value.
		notifications = deliverMessage("2");
		// A set is used because the order of the returned notifications is not what is checked,
		// only that "1" and "2" both survive.
		Set<String> updates = new HashSet<>();
		for (Notification notification : notifications) {
			updates.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("update"));
		}
		assertEquals(new HashSet<>(Arrays.asList("1", "2")), updates);
	}

	@Test
	public void declinedPushPostsNoNotification() throws Exception {
		// Counted first, so the check holds whatever registrations the server already has.
		int registered = server.registrations().size();
		firstRun(false);
		assertEquals(registered, server.registrations().size());
		assertEquals(0, deliverMessage("1").length);
	}
}
