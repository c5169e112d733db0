/*
 * Builds issue-list JSON by hand, parses it with NMGDataParser.getBody and merges it into the
 * ORMLite database through IssueDB.PooledIssueDBList. The first test merges several times to check
 * what each merge keeps or changes. The second covers the housekeeping done by onFirstOpen.
 */
package hk.fennolin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import nmg.util.NMGDataParser;
import nmg.util.SQLiteHelperOrm;

/** The local shelf: merging the server's issue list, and the housekeeping at start. */
@RunWith(RobolectricTestRunner.class)
public class IssueDBTest {
	private SQLiteHelperOrm helperOrm;

	@Before
	public void setUp() {
		// Clears the helper OpenHelperManager holds, so each test opens one for the current
		// application instead of reusing an earlier test's.
		OpenHelperManager.setHelper(null);
		helperOrm = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), SQLiteHelperOrm.class);
	}

	/**
	 * Each issue carries two books: id*10, with the given book_lastmodify, and id*10+1, without
	 * one. For example, issue(1, "0", 100) yields books 10 and 11.
	 */
	static String issue(int id, String special, int bookLastModify) {
		return "{\"issue_id\":" + id + ",\"issue\":\"" + id + "\",\"title\":\"t" + id + "\",\"date\":\"2014-04-1" + id
				+ "\",\"free\":\"1\",\"special\":\"" + special + "\",\"status\":\"1\",\"list_order\":" + id
				+ ",\"permission\":\"read\",\"book\":[{\"book_id\":" + (id * 10) + ",\"issue_id\":" + id
				+ ",\"book_lastmodify\":" + bookLastModify + ",\"download_url\":[\"http://h/b.zip\"],\"pdownload_url\":[]},{\"book_id\":"
				+ (id * 10 + 1) + ",\"issue_id\":" + id + ",\"download_url\":[\"http://h/c.zip\"],\"pdownload_url\":[]}]}";
	}

	private void merge(String... issues) {
		// Wraps the issues as {"data":[...]}, with commas only between items.
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (int i = 0; i < issues.length; i++) {
			json.append(i == 0 ? "" : ",").append(issues[i]);
		}
		IssueList list = NMGDataParser.getBody(json.append("]}").toString(), IssueList.class);
		IssueDB.PooledIssueDBList(list.data, helperOrm);
	}

	@Test
	public void mergeStoresIssuesKeepsFinishedBooksAndHidesDroppedIssues() throws Exception {
		merge(issue(1, "0", 100), issue(2, "0", 100), issue(3, "1", 100));
		// Issues 1 and 2 have special "0" and issue 3 has "1", so the query finds 2.
		assertEquals(2, IssueDB.queryBySpecial(helperOrm, "0").size());
		BookDB book = helperOrm.getBookDBDao().queryForId(10);
		assertEquals(DOWNLOAD_STATUS.NOTHING.getValue(), book.download_status);
		assertTrue(book.save_dir.endsWith("/1/book10/"));

		// book 10 finished on disk, book 11 not: the book is COMPLETED, the issue not yet.
		new File(book.save_dir).mkdirs();
		// The bookIsReady.json marker in save_dir is what the next merge reads as a finished book.
		new File(book.save_dir, "bookIsReady.json").createNewFile();
		merge(issue(1, "0", 100), issue(2, "0", 100), issue(3, "1", 100));
		assertEquals(DOWNLOAD_STATUS.COMPLETED.getValue(), helperOrm.getBookDBDao().queryForId(10).download_status);
		assertFalse(helperOrm.getBookDBDao().queryForId(10).isupdate);
		// The issue stays NOTHING because its other book, 11, is not finished.
		assertEquals(DOWNLOAD_STATUS.NOTHING.getValue(), helperOrm.getIssueDBDao().queryForId(1).download_status);

		// A newer book on the server marks the finished book as an update; issue 2 has gone.
		merge(issue(1, "0", 200), issue(3, "1", 100));
		assertTrue(helperOrm.getBookDBDao().queryForId(10).isupdate);
		List<IssueDB> weekly = IssueDB.queryBySpecial(helperOrm, "0");
		assertEquals(1, weekly.size());
		assertEquals(1, weekly.get(0).issue_id);
	}

	@Test
	public void firstOpenPausesAnInterruptedIssueAndResetsOnlyItsInterruptedBook() throws Exception {
		merge(issue(4, "0", 100));
		IssueDB issue = helperOrm.getIssueDBDao().queryForId(4);
		issue.download_status = DOWNLOAD_STATUS.DOWNLOADING.getValue();
		helperOrm.getIssueDBDao().update(issue);
		BookDB done = helperOrm.getBookDBDao().queryForId(40);
		done.download_status = DOWNLOAD_STATUS.COMPLETED.getValue();
		helperOrm.getBookDBDao().update(done);
		BookDB cut = helperOrm.getBookDBDao().queryForId(41);
		cut.download_status = DOWNLOAD_STATUS.DOWNLOADING.getValue();
		helperOrm.getBookDBDao().update(cut);

		// Expected: the downloading issue becomes PAUSE, the downloading book 41 resets to
		// NOTHING, and the completed book 40 is left alone.
		IssueDB.onFirstOpen(helperOrm);

		assertEquals(DOWNLOAD_STATUS.PAUSE.getValue(), helperOrm.getIssueDBDao().queryForId(4).download_status);
		assertEquals(DOWNLOAD_STATUS.NOTHING.getValue(), helperOrm.getBookDBDao().queryForId(41).download_status);
		assertEquals(DOWNLOAD_STATUS.COMPLETED.getValue(), helperOrm.getBookDBDao().queryForId(40).download_status);
	}
}
