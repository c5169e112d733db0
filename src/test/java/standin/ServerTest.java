package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import hk.fennolin.model.IssueList;
import nmg.model.UpdateBody;
import nmg.util.NMGDataParser;
import nmg.util.NMGHttpHelper;

/** The stand-in server as the app reaches it: through the JVM's http proxy settings. */
public class ServerTest {
	static StandInServer server;

	/** Starts the stand-in and routes the app's plain-http traffic to it. */
	public static StandInServer startServer() throws Exception {
		StandInServer s = new StandInServer(0, new File("stubs/server/data")).start();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		return s;
	}

	@BeforeClass
	public static void start() throws Exception {
		server = startServer();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	static byte[] get(String url, String range) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		assertEquals(range == null ? 200 : 206, conn.getResponseCode());
		try (InputStream in = conn.getInputStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void issueListCoverAndBookPackageWholeAndByRange() throws Exception {
		String json = NMGHttpHelper.post("http://api.publisher.example/2013/osreader3/issue_list.php", null, null);
		IssueList list = NMGDataParser.getBody(json, IssueList.class);
		assertEquals(6, list.data.size());
		assertEquals("0", list.data.get(0).special);
		assertTrue(list.data.get(0).cover_url.endsWith(".png"));
		assertNotNull(get(list.data.get(0).cover_url, null));

		String zipUrl = list.data.get(0).book.get(0).download_url[0];
		byte[] zip = get(zipUrl, null);
		byte[] tail = get(zipUrl, "bytes=100-");
		assertArrayEquals(Arrays.copyOfRange(zip, 100, zip.length), tail);
		boolean hasContent = false;
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				hasContent |= e.getName().equals("content.json");
			}
		}
		assertTrue(hasContent);
	}

	@Test
	public void versionCheckOffersAnUpdateOnlyToOlderVersions() {
		String url = "http://api.publisher.example/2013/osreader3//version.php/Android:%s:%s/%s/all";
		UpdateBody older = NMGDataParser.getBody(NMGHttpHelper.post(String.format(url, "5.0", "Pixel", "3.0"), null, null), UpdateBody.class);
		assertEquals("3.1", older.data.version);
		assertEquals("0", older.data.force_update);
		UpdateBody latest = NMGDataParser.getBody(NMGHttpHelper.post(String.format(url, "5.0", "Pixel", "3.1"), null, null), UpdateBody.class);
		assertEquals(null, latest.data.version);
	}

	@Test
	public void paidIssueIsNotReadableUntilGranted() {
		String url = "http://api.publisher.example/2013/osreader3/issue_list.php";
		IssueList before = NMGDataParser.getBody(NMGHttpHelper.post(url, null, null), IssueList.class);
		assertEquals("0", before.data.get(1).free);
		assertEquals("none", before.data.get(1).permission);
		server.grant(102, "read");
		IssueList after = NMGDataParser.getBody(NMGHttpHelper.post(url, null, null), IssueList.class);
		assertEquals("read", after.data.get(1).permission);
		server.grant(102, "none");
	}
}
