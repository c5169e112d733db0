/*
 * Main-screen tests run against the local test server. They cover the first-run dialog sequence,
 * the update prompt, the shelf tabs and analytics, the subscription page, the hilite pager and the
 * ad banner. Several tests play the platform's part: they pop the intents the app started and
 * build those activities, and they read WebView shadows for the URLs the app loaded. Tests that
 * change server settings restore them in finally, since the server is shared by the class.
 */
package hk.fennolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.quatavia.customer.bottom.view.NMGToolBar;

import hk.fennolin.customer.view.MyWebView;
import hk.fennolin.fragment.WeeklyFragment;
import hk.fennolin.model.HiliteData;
import nmg.model.GADB;
import nmg.util.GAHelper;
import nmg.util.NMGConfigHelper;
import nmg.util.NMGDataParser;
import nmg.util.NMGFileHelper;
import nmg.util.WebViewBanner;

public class MainScreenTest extends AppTestBase {

	static String lastUrl(MyWebView view) {
		// MyWebView's first child is the WebView, whose shadow records the last URL loaded.
		return shadowOf((WebView) view.getChildAt(0)).getLastLoadedUrl();
	}

	static Fragment tab(MainFragmentActivity activity, String name) {
		return activity.getSupportFragmentManager().findFragmentByTag(name);
	}

	@Test
	public void firstRunAsksTermsThenPushThenRecoversPurchasesInTheMemberCentre() throws Exception {
		// pastFirstRun is not called, so the first-run dialogs appear in turn.
		MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		// Each dialog appears only after a delay, so 1300 ms of looper time is run before looking
		// for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		Dialog terms = ShadowDialog.getLatestDialog();
		((CheckBox) terms.findViewById(R.id.chk_agree_clause)).setChecked(true);
		// Confirm is pressed only once the agree box is checked.
		terms.findViewById(R.id.confirm_button).performClick();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否接收推送", shadowOf(push).getMessage());
		// Declining push leads to the purchase-recovery question.
		push.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		AlertDialog recover = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否復原已購項目", shadowOf(recover).getMessage());
		// Accepting recovery is what leads to the member centre with action=boughtrecord, checked
		// below.
		recover.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Startup goes on: the version check, then the ad.
		final WebViewBanner banner = (WebViewBanner) activity.findViewById(R.id.webview_banner);
		// The banner loading a URL marks the end of startup, by which time the member centre
		// intent has been recorded.
		waitFor(() -> shadowOf(banner).getLastLoadedUrl() != null);
		Intent memberCentre = shadowOf(activity).getNextStartedActivity();
		assertEquals(MemberCenterActivity.class.getName(), memberCentre.getComponent().getClassName());
		MemberCenterActivity page = Robolectric.buildActivity(MemberCenterActivity.class, memberCentre).setup().get();
		String url = lastUrl((MyWebView) page.findViewById(R.id.my_webview));
		assertTrue(url, url.startsWith("http://mapi.magazine.example/mapi/emag/index.php?action=boughtrecord&device_id=device-1&device_session="));
	}

	@Test
	public void laterRunShowsTheUpdateDialogForAnOlderVersion() throws Exception {
		pastFirstRun();
		// A later latest version than the app's makes the update dialog show; finally puts back
		// 3.1.
		server.set("version.latest", "9.0");
		try {
			Robolectric.buildActivity(MainFragmentActivity.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("新版本已推出，請前往更新。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// Every request to version.php went over https.
			assertTrue(server.requests().stream().allMatch(r -> !r.contains("version.php") || r.startsWith("GET https://")));
		} finally {
			server.set("version.latest", "3.1");
		}
	}

	@Test
	public void shelfTabsShowTheServersIssuesAndSwitchOnATap() throws Exception {
		pastFirstRun();
		MainFragmentActivity activity = startMain(new Intent());

		ListView weekly = (ListView) tab(activity, "Weekly").getView().findViewById(R.id.list_issue);
		ViewGroup row = (ViewGroup) weekly.getAdapter().getView(1, null, weekly).findViewById(R.id.layout_issue_row);
		// Weekly rows hold three covers each.
		assertEquals(3, row.getChildCount());
		ListView special = (ListView) tab(activity, "Special").getView().findViewById(R.id.list_issue);
		// The hilite header, then categories 1, 3 and 101.
		assertEquals(1 + 3, special.getAdapter().getCount());
		// Nothing is downloaded yet, so the library shows its empty text.
		assertEquals(View.VISIBLE, tab(activity, "Library").getView().findViewById(R.id.text_no_book).getVisibility());

		assertTrue(tab(activity, "Weekly").isVisible());
		NMGToolBar toolBar = (NMGToolBar) activity.findViewById(R.id.toolbar);
		// As in NMGToolBarTest, time = 0 keeps the tap from being dropped as a repeat.
		toolBar.time = 0;
		activity.findViewById(R.id.layout_toolbar_nav_2).performClick();
		assertTrue(tab(activity, "Special").isVisible());
		assertFalse(tab(activity, "Weekly").isVisible());

		// The tabs shown were queued for analytics and go out at the next start of the screen.
		assertFalse(GoogleAnalytics.getInstance(activity).getTracker("UA-XXXXXXXX-X").getSentViews().contains("Special"));
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertTrue(GoogleAnalytics.getInstance(activity).getTracker("UA-XXXXXXXX-X").getSentViews().contains("Special"));

		// A row without a page goes out under its screen name, and later rows still go.
		GADB noPage = new GADB();
		noPage.setSname("Member");
		GAHelper.getInstance(activity).saveData(noPage);
		GAHelper.getInstance(activity).submitData();
		noPage.setSname("Member2");
		GAHelper.getInstance(activity).saveData(noPage);
		GAHelper.getInstance(activity).submitData();
		assertTrue(GoogleAnalytics.getInstance(activity).getTracker("UA-XXXXXXXX-X").getSentViews().contains("Member2"));
	}

	@Test
	public void subscribeIntentOpensTheSubscriptionTabWithDeviceSessionAndToken() throws Exception {
		pastFirstRun();
		// The action extra selects the Subscription tab at start.
		MainFragmentActivity activity = startMain(new Intent().putExtra("action", "subscribe"));
		assertTrue(tab(activity, "Subscription").isVisible());
		String session = (String) NMGConfigHelper.getSharePref(activity, "setting", "device_session_text", 1);
		// Read with the key as spelled.
		String token = (String) NMGConfigHelper.getSharePref(activity, "setting", "usertoekn_text", 1);
		assertNotNull(session);
		assertNotEquals(session, token);
		String url = lastUrl((MyWebView) tab(activity, "Subscription").getView().findViewById(R.id.my_webview));
		// The exact URL, "?&" included, with session and token taken from the preferences.
		assertEquals("https://api.emag.example/mapi/emag/index.php?&device_id=device-1&device_session=" + session + "&user_token=" + token, url);
	}

	@Test
	public void hiliteActionsOpenTheIssueDialogOrTheWebPage() throws Exception {
		pastFirstRun();
		MainFragmentActivity activity = startMain(new Intent());
		final ViewPager pager = (ViewPager) tab(activity, "Weekly").getView().findViewById(R.id.pager);
		// A page counts only once it is laid out at the pager's scroll position.
		waitFor(() -> pager.getAdapter() != null && currentPage(pager) != null);
		// The first big hilite reads issue 101, the second is a web page.
		currentPage(pager).performClick();
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(IssueDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(101, dialog.getIntExtra("issue_id", 0));
		// false jumps without a scroll animation, so the new page is in place once laid out.
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		waitFor(() -> currentPage(pager) != null);
		currentPage(pager).performClick();
		assertEquals(WebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Swiping on keeps only the pages beside the current one.
		for (int i = 0; i < 5; i++) {
			pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		}
		// After five more pages, at most the current page and one on each side stay attached.
		assertTrue(String.valueOf(pager.getChildCount()), pager.getChildCount() <= 3);
	}

	@Test
	public void hilitesWithoutBigOrSmallOnesOrWithoutDataLeaveTheScreenWorking() throws Exception {
		pastFirstRun();
		MainFragmentActivity activity = startMain(new Intent());
		WeeklyFragment weekly = (WeeklyFragment) tab(activity, "Weekly");
		final ViewPager pager = (ViewPager) weekly.getView().findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// The adapter is kept so the wait can see it replaced. Two updates follow: an empty
		// HiliteData, then one entry with big_hilite and small_hilite both "0" and a blank url and
		// images.
		final PagerAdapter served = pager.getAdapter();
		weekly.onHiliteViewChange(true, new HiliteData());
		weekly.onHiliteViewChange(true, NMGDataParser.getBody("{\"data\":{\"rotation_time\":8,\"hilite\":[{\"type\":0,"
				+ "\"big_hilite\":\"0\",\"small_hilite\":\"0\",\"image1\":\"\",\"image2\":\"\",\"url\":\"\"}]}}", HiliteData.class));
		waitFor(() -> pager.getAdapter() != served);
		// Ten seconds of looper time let any rotation timers run before the pages are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// The entry that is neither big nor small yields no page.
		assertEquals(0, pager.getAdapter().getCount());
	}

	/** The page the pager shows: the child laid out where it has scrolled to. */
	static View currentPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A width above 0 means the pager has been laid out; before that, no page is returned.
			if (pager.getWidth() > 0 && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Starts a later run and plays the WebView's part for the ad page; returns what its functions return. */
	static Map<String, String> showAd(WebViewBanner[] shown) throws Exception {
		pastFirstRun();
		// External storage is reported mounted before the screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainFragmentActivity activity = startMain(new Intent());
		final WebViewBanner banner = (WebViewBanner) activity.findViewById(R.id.webview_banner);
		shown[0] = banner;
		waitFor(() -> shadowOf(banner).getLastLoadedUrl() != null);
		String url = shadowOf(banner).getLastLoadedUrl();

		// The WebView's part: it loads the page the stand-in serves and runs its functions.
		Map<String, String> returns = new HashMap<>();
		// Captures each function's name and the expression it returns: function f(){return 5;}
		// gives f and 5. The lazy group stops at the first ;}.
		Matcher function = Pattern.compile("function (\\w+)\\(\\)\\{return (.*?);\\}").matcher(fetch(url));
		while (function.find()) {
			returns.put(function.group(1), function.group(2));
		}
		// Finishing the page makes the app ask for the ad's values through evaluated JavaScript.
		shadowOf(banner).getWebViewClient().onPageFinished(banner, url);
		for (String name : new String[] { "get_main_image", "get_auto_close" }) {
			// Each call must invoke the named function. Its callback then gets the expression text
			// from the page, quotes and all, as a WebView would hand back a JSON value.
			assertTrue(shadowOf(banner).getLastEvaluatedJavascript().contains("return " + name + "()"));
			shadowOf(banner).getLastEvaluatedJavascriptCallback().onReceiveValue(returns.get(name));
		}
		return returns;
	}

	@Test
	public void laterRunShowsTheAdBannerWithItsImageUntilItClosesItself() throws Exception {
		WebViewBanner[] shown = new WebViewBanner[1];
		Map<String, String> returns = showAd(shown);
		final WebViewBanner banner = shown[0];
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// The image URL is unquoted and fetched. ISO-8859-1 maps bytes to chars one to one, so
		// getBytes restores the exact bytes before Base64.
		String image = Base64.getEncoder().encodeToString(fetch(returns.get("get_main_image").replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1));
		assertEquals("javascript:set_main_image('data:image/jpg;base64," + image + "')", shadowOf(banner).getLastLoadedUrl());
		// get_auto_close is read as seconds, and after that long the banner hides itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(returns.get("get_auto_close"))));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void adImageTheServerLacksIsNotKeptAsCached() throws Exception {
		// The ad now points at an image the server does not have; finally restores ad.png.
		server.set("ad.image", "missing.png");
		try {
			WebViewBanner[] shown = new WebViewBanner[1];
			showAd(shown);
			waitFor(() -> server.requests().stream().anyMatch(r -> r.contains("missing.png")));
			// Real time lets the failed fetch end on its worker thread, and then the looper runs
			// what it posted.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, shown[0].getVisibility());
			// No file is left in the image folder for the failed image.
			assertFalse(new File(NMGFileHelper.getImageDirDownloadPath(), "missing.png").exists());
		} finally {
			server.set("ad.image", "ad.png");
		}
	}

	static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// This is the same lossless byte-to-char decoding that the image check relies on.
			return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}
}
