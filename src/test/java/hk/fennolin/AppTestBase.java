/*
 * Base for app-level Robolectric tests. One local server runs per test class, and Java's proxy
 * settings point the app at it. Each test resets the database helper, the download folder and the
 * device id. Helpers start the main screen, hand started services their intents, and poll until a
 * condition holds. Tests call pastFirstRun before startMain when the first-run dialogs must not
 * appear.
 */
package hk.fennolin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import hk.fennolin.download.DownloadService;
import hk.fennolin.model.DOWNLOAD_STATUS;
import hk.fennolin.model.IssueDB;
import nmg.util.NMGConfigHelper;
import nmg.util.NMGFileHelper;
import nmg.util.SQLiteHelperOrm;
import standin.StandInServer;

/**
 * Tests that start the app as it starts itself, against the stand-in server. The JVM's own TLS
 * makes the app's https connections, as Conscrypt's provider in the sandbox cannot start it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTestBase {
	protected static StandInServer server;

	/** Starts the stand-in and routes the app's traffic to it, https through its tunnel. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = new StandInServer(0, new File("stubs/server/data")).start();
		// Standard JVM proxy properties: plain http goes to the server's port, and https goes to
		// its separate tunnel port.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", String.valueOf(server.tunnelPort()));
		// The server's socket factory becomes the default for every HttpsURLConnection opened
		// afterwards.
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trustingSocketFactory());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setDevice() {
		// Each test has a new app and database: drop the helper an earlier test left behind.
		OpenHelperManager.setHelper(null);
		// The download folder comes from the first app of the run (MyApplication.instance): empty it.
		NMGFileHelper.deleteFiles(NMGFileHelper.getFileDirDownloadPath(), true);
		// A fixed ANDROID_ID is why URLs asserted in the tests carry device_id=device-1.
		Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	@After
	public void stopServices() {
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
	}

	/** Hands the service intents the app started to their services, as Android would. */
	@SuppressWarnings("unchecked")
	protected void runStartedServices() throws Exception {
		Intent intent;
		// getNextStartedService removes the intent it returns, so the loop ends once the queue is
		// empty. It also picks up intents that services start while handling earlier ones.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// Each service is created once, so onCreate runs once per test; later intents for the
			// same class only reach onStartCommand.
			if (!services.containsKey(name)) {
				services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create());
			}
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
	}

	/** Downloads an issue of the loaded list as its dialog's Download button does. */
	protected IssueDB downloadIssue(final int issueId) throws Exception {
		SQLiteHelperOrm helperOrm = OpenHelperManager.getHelper(context(), SQLiteHelperOrm.class);
		IssueDB issue = helperOrm.getIssueDBDao().queryForId(issueId);
		// Books are attached before the issue goes into the intent, so the service receives them
		// with it.
		issue.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issueId).query();
		context().startService(new Intent(context(), DownloadService.class).putExtra("type", 6).putExtra("issue", issue));
		runStartedServices();
		waitFor(() -> {
			try {
				// SQLException is a checked exception, which BooleanSupplier cannot throw, so it
				// is rethrown unchecked.
				return DOWNLOAD_STATUS.COMPLETED.getValue().equals(helperOrm.getIssueDBDao().queryForId(issueId).download_status);
			} catch (java.sql.SQLException e) {
				throw new IllegalStateException(e);
			}
		});
		// Read again so the caller gets the stored state after the download, books included.
		IssueDB done = helperOrm.getIssueDBDao().queryForId(issueId);
		done.bookDB = helperOrm.getBookDBDao().queryBuilder().where().eq("issue_id", issueId).query();
		return done;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper, and lets background work go on, until done holds. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 1000 rounds. Each advances the main looper 50 ms and sleeps 5 ms of real
		// time so worker threads progress, about 50 s of looper time in all.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		// Checks once more, so a condition that never held fails the test here.
		assertTrue(done.getAsBoolean());
	}

	/** The first-run dialogs have been answered on an earlier start. */
	protected static void pastFirstRun() {
		for (String key : new String[] { DialogManager.OPEN_TERMS, DialogManager.FIRST_APP, DialogManager.SHOW_PUSH,
				DialogManager.SHOW_RECOVERBUY }) {
			NMGConfigHelper.setSharePref(context(), "setting", key, true);
		}
	}

	/** Starts the main screen and waits until the issue list and the hilites have arrived. */
	protected static MainFragmentActivity startMain(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume.
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup().get();
		final SQLiteHelperOrm helperOrm = OpenHelperManager.getHelper(context(), SQLiteHelperOrm.class);
		// This test's database and preferences are new: loads left over from an earlier test land elsewhere.
		waitFor(() -> !IssueDB.queryBySpecial(helperOrm, "0").isEmpty()
				&& NMGConfigHelper.getSharePref(context(), "setting", "hilite_json_text", 1) != null);
		// Extra looper time lets UI updates posted after the data landed run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return activity;
	}
}
