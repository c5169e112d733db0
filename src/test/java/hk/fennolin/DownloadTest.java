/*
 * End-to-end download tests. Each starts the main screen against the local test server, opens an
 * issue dialog by tapping a weekly cover, and drives DownloadService through runStartedServices
 * and waitFor. The tests check the books' files and database status, resumption after a cut
 * transfer, the offline message, and the purchase path of a paid issue.
 */
package hk.fennolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.fennolin.model.BookDB;
import hk.fennolin.model.DOWNLOAD_STATUS;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import nmg.util.SQLiteHelperOrm;

/** The issue dialog and the downloads it starts, as the app runs them. */
public class DownloadTest extends AppTestBase {
	/** Taps the cover of a weekly issue, as a reader does, and opens the dialog it starts. */
	static IssueDialogActivity tapWeeklyCover(MainFragmentActivity main, int cell) {
		ListView weekly = (ListView) main.getSupportFragmentManager().findFragmentByTag("Weekly").getView().findViewById(R.id.list_issue);
		// Adapter position 1 is the row of covers; cells 0, 1 and 2 are issues 103, 101 and 102.
		ViewGroup row = (ViewGroup) weekly.getAdapter().getView(1, null, weekly).findViewById(R.id.layout_issue_row);
		row.getChildAt(cell).findViewById(R.id.img_issue).performClick();
		// Robolectric records but does not launch the activity the click started, so the dialog is
		// built from that intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(IssueDialogActivity.class, intent).setup().get();
	}

	static BookDB book(int bookId) throws Exception {
		// Queried anew on each call, so it reflects the database after the service's work.
		return OpenHelperManager.getHelper(context(), SQLiteHelperOrm.class).getBookDBDao().queryForId(bookId);
	}

	private void clickAndRun(View button) throws Exception {
		// isShown also needs every ancestor to be visible, so a hidden button fails here instead
		// of being clicked unseen.
		assertTrue(button.isShown());
		button.performClick();
		// Posted work runs first, so any service the click started is queued before
		// runStartedServices hands it over.
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
	}

	@Test
	public void freeIssueDownloadsEveryBookIsListedInTheLibraryAndDeletedFromThere() throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		// Weekly issues: free ones first, newest first: 103 (two books), 101, then the paid 102.
		final IssueDialogActivity dialog = tapWeeklyCover(main, 0);
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_download).getVisibility());
		clickAndRun(dialog.findViewById(R.id.bt_download));
		// The delete button appearing is the sign that the download finished.
		waitFor(() -> dialog.findViewById(R.id.bt_del).getVisibility() == View.VISIBLE);
		for (int bookId : new int[] { 1031, 1032 }) {
			BookDB book = book(bookId);
			assertEquals(DOWNLOAD_STATUS.COMPLETED.getValue(), book.download_status);
			assertTrue(new File(book.save_dir, "content.json").isFile());
			assertTrue(new File(book.save_dir, "bookIsReady.json").isFile());
		}
		// Book 1031's page files sit under pages/ with the .xjpg suffix.
		assertTrue(new File(book(1031).save_dir, "pages/002.xjpg").isFile());

		((com.quatavia.customer.bottom.view.NMGToolBar) main.findViewById(R.id.toolbar)).changeToolBarIndex(2);
		// Index 2 is the Library tab, and the switch happens before its fragment is looked up.
		Fragment library = main.getSupportFragmentManager().findFragmentByTag("Library");
		// INVISIBLE rather than VISIBLE means the library now lists books.
		assertEquals(View.INVISIBLE, library.getView().findViewById(R.id.text_no_book).getVisibility());
		ListView list = (ListView) library.getView().findViewById(R.id.list_issue);
		library.getView().findViewById(R.id.lib_btn).performClick();
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.img_book_del).performClick();
		// Confirms the delete prompt; the idle and runStartedServices after it let the deletion
		// finish.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runStartedServices();
		assertFalse(new File(book(1031).save_dir).exists());
		// Deletion resets the book's status as well as removing its folder.
		assertEquals(DOWNLOAD_STATUS.NOTHING.getValue(), book(1031).download_status);
	}

	@Test
	public void cutDownloadWaitsResumesByRangeThenTheQueuedIssueFollows() throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		// The next zip the server sends breaks off after 1000 bytes.
		server.cutNextZipAt(1000);
		final IssueDialogActivity first = tapWeeklyCover(main, 1);
		clickAndRun(first.findViewById(R.id.bt_download));
		// The first download, stopped by the cut, leaves its dialog showing bt_wait.
		waitFor(() -> first.findViewById(R.id.bt_wait).getVisibility() == View.VISIBLE);

		// Issue 103 is started while 101 is still unfinished, so it waits behind it.
		final IssueDialogActivity second = tapWeeklyCover(main, 0);
		clickAndRun(second.findViewById(R.id.bt_download));
		waitFor(() -> second.findViewById(R.id.bt_wait).getVisibility() == View.VISIBLE);

		// The network goes and comes back: the service pauses and restarts the downloads.
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// First no active network, then a connectivity broadcast, so the app notices the loss
		// before the network comes back.
		shadowOf(cm).setActiveNetworkInfo(null);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(cm).setActiveNetworkInfo(network);
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> first.findViewById(R.id.bt_del).getVisibility() == View.VISIBLE);
		waitFor(() -> second.findViewById(R.id.bt_del).getVisibility() == View.VISIBLE);
		// A Range request from byte 1000 shows the cut download resumed where it stopped. The
		// request log serves as the failure message.
		assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.endsWith("bytes=1000-")));

		// Delete from the dialog removes the files and resets the books.
		first.findViewById(R.id.bt_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Book 1011 belongs to issue 101, the first dialog's issue.
		assertFalse(new File(book(1011).save_dir).exists());
		assertEquals(DOWNLOAD_STATUS.NOTHING.getValue(), book(1011).download_status);
	}

	@Test
	public void downloadWithTheNetworkOffShowsTheMessageAndStartsNothing() throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		IssueDialogActivity dialog = tapWeeklyCover(main, 1);
		// The network goes away after the dialog opens, so only the tap finds the device offline.
		shadowOf((ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		dialog.findViewById(R.id.bt_download).performClick();
		assertEquals(dialog.getString(R.string.down_or_buy_not_network), ShadowToast.getTextOfLatestToast());
		// The started-service queue stays empty, so no download was requested.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void paidIssueOffersPurchaseUntilGrantedThenDownload() throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		IssueDialogActivity dialog = tapWeeklyCover(main, 2);
		// Paid and not granted: the buy layout replaces the download one.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_buy).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.layout_down).getVisibility());
		dialog.findViewById(R.id.bt_single_buy).performClick();
		Intent buy = shadowOf(dialog).getNextStartedActivity();
		MemberCenterActivity page = Robolectric.buildActivity(MemberCenterActivity.class, buy).setup().get();
		String url = MainScreenTest.lastUrl((hk.fennolin.customer.view.MyWebView) page.findViewById(R.id.my_webview));
		// The purchase page names issue 102 and carries the device id set in setDevice.
		assertTrue(url, url.startsWith("http://mapi.magazine.example/mapi/emag/index.php?action=product&name=102&device_id=device-1&device_session="));

		// The server now reports read permission for 102; finally restores none, since the server
		// outlives this test.
		server.grant(102, "read");
		try {
			// A fresh start refetches the list, and the wait covers the permission reaching the
			// database.
			main = startMain(new Intent());
			waitFor(() -> {
				try {
					return "read".equals(OpenHelperManager.getHelper(context(), SQLiteHelperOrm.class).getIssueDBDao().queryForId(102).permission);
				} catch (java.sql.SQLException e) {
					throw new IllegalStateException(e);
				}
			});
			dialog = tapWeeklyCover(main, 2);
			assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_download).getVisibility());
			assertEquals(View.GONE, dialog.findViewById(R.id.layout_buy).getVisibility());
		} finally {
			server.grant(102, "none");
		}
	}
}
