/*
 * Opens downloaded issues through ActionHelper as the main screen does, then builds the reader
 * from the captured intent. The tests cover pages, the thumbnail strip, resuming from history,
 * orientation changes, the menu, page links and the HTML5 path. openImageBook is the shared entry
 * point. pager, page, stripMarks and findBanner read the reader's view tree, and turn applies a
 * configuration change. Loads happen off the main thread, so many checks go through waitFor.
 */
package hk.fennolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.artifex.mupdfdemo.MuPDFActivity;

import hk.fennolin.adapter.ActionHelper;
import hk.fennolin.model.IssueDB;
import hk.fennolin.view.BannerWebView;
import hk.fennolin.view.NMGBookWebViewPageHelper;
import hk.fennolin.view.PhotoImageViewLayout;
import hk.fennolin.view.ReadViewPager;
import hk.fennolin.view.SyncScrollView;
import hk.fennolin.view.ViewPagerActivity;

/** Books opened the way the app opens a downloaded issue. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends AppTestBase {

	/**
	 * ActionHelper.openBook needs the app past first run and a live main activity to start from.
	 * Pages passed here count from 1: opening issue 101 at page 2 lands on pager item 1.
	 */
	private ActivityController<ViewPagerActivity> openImageBook(int issueId, int page) throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		IssueDB issue = downloadIssue(issueId);
		ActionHelper.openBook(issue, main, page);
		// Robolectric does not launch the started activity, so the captured intent is rebuilt into
		// a reader; the assertion also proves openBook picked ViewPagerActivity.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<ViewPagerActivity> reader = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return reader;
	}

	static ReadViewPager pager(ViewPagerActivity reader) {
		return (ReadViewPager) reader.findViewById(R.id.viewpager);
	}

	/**
	 * Matches pages by their tag because only nearby pages exist as pager children, and not in
	 * adapter order. Returns null when that position is not currently a child.
	 */
	static PhotoImageViewLayout page(ViewPagerActivity reader, int position) {
		ReadViewPager pager = pager(reader);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if ((Integer) pager.getChildAt(i).getTag() == position) {
				return (PhotoImageViewLayout) pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * A strip cell counts as current when its thumbnail_current marker is visible; a cell that
	 * does not exist counts as unmarked.
	 */
	static boolean stripMarks(ViewPagerActivity reader, int position) {
		View cell = reader.hlvw_thumbnail.getChildAt(position);
		return cell != null && cell.findViewById(R.id.thumbnail_current).getVisibility() == View.VISIBLE;
	}

	@Test
	public void imageBookShowsItsPagesAndThumbnailsAndResumesWhereItWasClosed() throws Exception {
		// Opened at its second page, an XOR-encoded .xjpg, whose big picture replaces the thumbnail.
		ActivityController<ViewPagerActivity> controller = openImageBook(101, 2);
		final ViewPagerActivity reader = controller.get();
		assertEquals(1, pager(reader).getCurrentItem());
		assertEquals(3, reader.hlvw_thumbnail.getAdapter().getCount());
		// Waits until page 1 shows a 120-pixel-wide bitmap, so the check passes only once that
		// picture has replaced whatever was drawn first.
		waitFor(() -> page(reader, 1) != null && page(reader, 1).imageView.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) page(reader, 1).imageView.getDrawable()).getBitmap().getWidth() == 120);

		pager(reader).setCurrentItem(2);
		// Both the position field and the strip marks must move: cell 2 gains its mark and cell 1
		// loses it.
		waitFor(() -> reader.mPosition == 2 && stripMarks(reader, 2) && !stripMarks(reader, 1));

		controller.pause().stop().destroy();
		// Destroying the reader must leave history.json in the book's save_dir; the reopen below
		// reads it.
		assertTrue(new File(reader.bookDB.save_dir, "history.json").isFile());
		// Reopened with page 0 in its intent, the reader still lands on item 2, so the saved
		// history outranks the intent's page.
		ViewPagerActivity again = Robolectric.buildActivity(ViewPagerActivity.class, reader.getIntent().putExtra("page", 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager(again).getCurrentItem());
	}

	/** The screen turns, as it does when a book locks landscape or the reader is left for the portrait shelf. */
	static void turn(ActivityController<ViewPagerActivity> controller, String qualifier) throws Exception {
		// The leading "+" adds the qualifier to the current ones instead of replacing them. The
		// 1100 ms idle lets delayed work after the change run.
		RuntimeEnvironment.setQualifiers("+" + qualifier);
		controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
	}

	@Test
	public void landscapeLockedBookReopensOnThePageItWasClosedOn() throws Exception {
		// Issue 201's book has orientation "3": single pages, locked to landscape.
		ActivityController<ViewPagerActivity> controller = openImageBook(201, 0);
		final ViewPagerActivity reader = controller.get();
		turn(controller, "land");
		pager(reader).setCurrentItem(2);
		waitFor(() -> reader.mPosition == 2);
		controller.pause().stop().destroy();
		// Set back to portrait so the new reader starts in portrait and must restore page 2 across
		// its own turn to landscape.
		RuntimeEnvironment.setQualifiers("+port");

		ActivityController<ViewPagerActivity> again = Robolectric.buildActivity(ViewPagerActivity.class, reader.getIntent()).setup();
		turn(again, "land");
		assertEquals(2, pager(again.get()).getCurrentItem());
	}

	@Test
	public void spreadThumbnailCellReusedForAPairDropsTheCoversSide() throws Exception {
		// Issue 202's book has orientation "1": turned to landscape it shows spreads.
		ActivityController<ViewPagerActivity> controller = openImageBook(202, 0);
		turn(controller, "land");
		ViewPagerActivity reader = controller.get();
		ListAdapter strip = reader.hlvw_thumbnail.getAdapter();
		// In landscape, pages are paired into spreads, so this book's strip has 2 cells.
		assertEquals(2, strip.getCount());
		// Cell 0's view is passed as the convertView for cell 1, reproducing reuse. The recycled
		// temp_img must lose the cover's ALIGN_PARENT_RIGHT rule, which reads as 0 once removed.
		View cell = strip.getView(1, strip.getView(0, null, reader.hlvw_thumbnail), reader.hlvw_thumbnail);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cell.findViewById(R.id.temp_img).getLayoutParams();
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
	}

	@Test
	public void pinchAboveThePageTopScrollsUpToTheFocus() {
		SyncScrollView scroll = new SyncScrollView(context());
		// A child 1000 tall inside a 200-tall viewport leaves room to scroll both ways.
		scroll.addView(new View(context()), new FrameLayout.LayoutParams(100, 1000));
		scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		scroll.layout(0, 0, 100, 200);
		scroll.getChildAt(0).layout(0, 0, 100, 1000);
		scroll.scrollTo(0, 100);
		assertEquals(100, scroll.getScrollY());
		// With the view scrolled to 100, onXScale(50, -40, true) moves it by the -40 argument: 100
		// - 40 = 60.
		scroll.onXScale(50, -40, true);
		assertEquals(60, scroll.getScrollY());
	}

	@Test
	public void menuListsContentsLinksBookmarksAndShares() throws Exception {
		final ViewPagerActivity reader = openImageBook(101, 0).get();
		// bt_right opens the menu with the contents list shown first; book 101 has 3 contents
		// entries.
		reader.findViewById(R.id.bt_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View menu = reader.menuLayout;
		ListView toc = (ListView) menu.findViewById(R.id.lvw_toc);
		assertEquals(View.VISIBLE, toc.getVisibility());
		assertEquals(3, toc.getAdapter().getCount());

		// The bookmark button toggles the current page: the first click adds one entry and the
		// second removes it.
		menu.findViewById(R.id.bt_addbookmark).performClick();
		ListView bookmarks = (ListView) menu.findViewById(R.id.lvw_bookmark);
		assertEquals(1, bookmarks.getAdapter().getCount());
		menu.findViewById(R.id.bt_addbookmark).performClick();
		assertEquals(0, bookmarks.getAdapter().getCount());

		menu.findViewById(R.id.bt_share).performClick();
		menu.findViewById(R.id.bt_share_email).performClick();
		// The share goes out wrapped in a chooser, so the mail intent is read from its
		// EXTRA_INTENT.
		Intent mail = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("#封面#  封面故事"));

		// The first page carries a link.
		menu.findViewById(R.id.bt_links).performClick();
		ListView links = (ListView) menu.findViewById(R.id.lvw_links);
		assertEquals(View.VISIBLE, links.getVisibility());
		// Clicking the first link must start WebViewActivity.
		links.performItemClick(links.getAdapter().getView(0, null, links), 0, 0);
		assertEquals(WebViewActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.bt_content).performClick();
		// Tapping the third contents entry must move the pager to item 2.
		toc.performItemClick(toc.getAdapter().getView(2, null, toc), 2, 2);
		waitFor(() -> pager(reader).getCurrentItem() == 2);
	}

	@Test
	public void pageLinkToTheContentsOpensTheMenuAndLongerSchemesWin() throws Exception {
		final ViewPagerActivity reader = openImageBook(101, 0).get();
		// The banner web view lives inside the first page and exists only once that page has
		// loaded.
		waitFor(() -> page(reader, 0) != null && findBanner(page(reader, 0)) != null);
		WebView banner = findBanner(page(reader, 0));
		// The action link returns true, meaning the reader consumed it; the menu opens only after
		// the looper runs.
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "action://reader/open/toc?page=2"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(reader.isMenuShow);

		assertEquals(NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeHTTPS,
				NMGBookWebViewPageHelper.webViewActionSchemeTypeForRequestUrl("https://a.example/"));
		assertEquals(NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeBrowsers,
				NMGBookWebViewPageHelper.webViewActionSchemeTypeForRequestUrl("browsers://a.example/"));
		assertEquals(NMGBookWebViewPageHelper.NMGBookWebViewActionSchemeTypeVideos,
				NMGBookWebViewPageHelper.webViewActionSchemeTypeForRequestUrl("videos://a.example/v.mp4"));
		assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "browsers://a.example/"));
		Intent web = shadowOf(reader).getNextStartedActivity();
		assertEquals("https://a.example/", web.getStringExtra("url"));
	}

	/**
	 * Depth-first search of the view tree. Returns the first BannerWebView found, or null if there
	 * is none.
	 */
	static BannerWebView findBanner(View view) {
		if (view instanceof BannerWebView) {
			return (BannerWebView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				BannerWebView found = findBanner(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void html5BookOpensOnePagePerEntryAndATapOpensItsHtml() throws Exception {
		pastFirstRun();
		MainFragmentActivity main = startMain(new Intent());
		IssueDB issue = downloadIssue(103);
		// HTML5 books go through DialogOpenBook with a single book, here issue 103's second one,
		// and must start MuPDFActivity.
		ActionHelper.DialogOpenBook(issue.bookDB.get(1), main);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), intent.getComponent().getClassName());
		MuPDFActivity reader = Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TestReadViewPager pager = (TestReadViewPager) reader.findViewById(R.id.viewpager);
		// One pager page per entry: this book has 2.
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(pager.getChildAt(0));
		// Tapping a page starts TestMuPDFActivity, whose first reader child is the web view
		// loading that page's HTML file.
		pager.getChildAt(0).performClick();
		Intent page = shadowOf(reader).getNextStartedActivity();
		assertEquals(TestMuPDFActivity.class.getName(), page.getComponent().getClassName());
		TestMuPDFActivity html = Robolectric.buildActivity(TestMuPDFActivity.class, page).setup().get();
		WebView web = (WebView) ((android.view.ViewGroup) html.findViewById(R.id.layout_reader)).getChildAt(0);
		// The loaded URL doubles as the failure message, so a mismatch shows what was actually
		// loaded.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/book1032/html/1.html"));
		assertFalse(html.isFinishing());
	}
}
