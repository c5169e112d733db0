/*
 * Parses sample content.json, toc.json and share.json text with each model's static analysis
 * method. It checks nested fields and how empty or null input is handled.
 */
package hk.fennolin.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The book files a downloaded book carries: content.json, toc.json and share.json. */
public class BookJsonTest {

	@Test
	public void contentJsonKeepsPagesInOrderWithTheirLinks() {
		// The first page nests addons, then links, plus an nmgpub1 object. The second page has no
		// addons and no thumbnail, and must yield an empty addons list rather than null.
		List<ContentJson> pages = ContentJson.analysis("[{\"type\":\"image\",\"content\":\"p1.xjpg\",\"thumbnail\":\"t1.jpg\",\"page_name\":\"1\","
				+ "\"addons\":[{\"type\":\"links\",\"links\":[{\"url\":\"http://a.example/x\",\"icon\":\"3\",\"title\":\"A\"}]}],"
				+ "\"nmgpub1\":{\"topimage\":\"top.jpg\"}},{\"type\":\"image\",\"content\":\"p2.jpg\",\"page_name\":\"A2\"}]");
		assertEquals(2, pages.size());
		assertEquals("p1.xjpg", pages.get(0).content);
		assertEquals("http://a.example/x", pages.get(0).addons.get(0).links.get(0).url);
		assertEquals("top.jpg", pages.get(0).nmgpub1.topimage);
		assertEquals("A2", pages.get(1).page_name);
		assertTrue(pages.get(1).addons.isEmpty());
		// An empty string parses to an empty list.
		assertTrue(ContentJson.analysis("").isEmpty());
	}

	@Test
	public void tocAndShareListTheirEntries() {
		// The first entry has no end_page_number; only the second one's fields are checked.
		List<Toc> tocs = Toc.analysis("[{\"title\":\"封面\",\"start_page_number\":1},{\"title\":\"專題\",\"start_page_number\":2,\"end_page_number\":3}]");
		assertEquals(2, tocs.size());
		assertEquals("專題", tocs.get(1).title);
		assertEquals(3, tocs.get(1).end_page_number);
		assertTrue(Toc.analysis("[]").isEmpty());

		List<Share> shares = Share.analysis("[{\"start_page_number\":1,\"end_page_number\":2,\"title\":\"t\",\"body\":\"分享\",\"url\":\"http://a.example\"}]");
		assertEquals(1, shares.size());
		assertEquals("分享", shares.get(0).body);
		assertEquals(2, shares.get(0).end_page_number);
		// Null input gives an empty list, not an exception.
		assertTrue(Share.analysis(null).isEmpty());
	}
}
