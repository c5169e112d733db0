/*
 * Serves a PNG from a local HttpServer and counts requests to test XBitmap's paused queue, its
 * disk cache and its memory cache. It also checks that an XOR-encoded page file decodes to the
 * same pixels as the plain image. waitFor comes from AppTestBase.
 */
package x.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static hk.fennolin.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import nmg.util.XOR;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XBitmapTest {

	/**
	 * An 8-by-6 PNG filled with one colour; the width of 8 is checked later.
	 */
	static byte[] png(int color) {
		Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void coverWaitsWhilePausedThenComesFromTheServerOnceThenFromTheCaches() throws Exception {
		final byte[] cover = png(Color.RED);
		final AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port; every request increments the counter.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			exchange.sendResponseHeaders(200, cover.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(cover);
			}
		});
		server.start();
		try {
			Context context = RuntimeEnvironment.getApplication();
			String url = "http://localhost:" + server.getAddress().getPort() + "/covers/issue1.png";
			XBitmap xBitmap = XBitmap.create(context);
			xBitmap.pauseTasks();
			final ImageView first = new ImageView(context);
			xBitmap.display(first, url, 1371234567L);
			// A real 300 ms sleep gives any loader time to fetch; no request may arrive while
			// tasks are paused.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, requests.get());
			xBitmap.resumeTasks();
			waitFor(() -> shown(first) != null);
			assertEquals(Color.RED, shown(first).getPixel(1, 1));
			// The disk cache file is named from host:port and the URL path without its extension,
			// then the timestamp and the extension: /covers/issue1.png with 1371234567 becomes
			// /covers/issue1/1371234567.png.
			File cached = new File(BitmapCommonUtils.getDiskCacheDir(context, "xBitmapCache"),
					"localhost:" + server.getAddress().getPort() + "/covers/issue1/1371234567.png");
			assertTrue(cached.getPath(), cached.isFile());

			ImageView second = new ImageView(context);
			// A second XBitmap instance shows the cover without another request, so the caches are
			// shared between instances.
			XBitmap.create(context).display(second, url, 1371234567L);
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(shown(second));

			// Read back from disk, it is kept in memory: shown at once, with no task.
			xBitmap.clearMemoryCache();
			final ImageView fromDisk = new ImageView(context);
			xBitmap.display(fromDisk, url, 1371234567L);
			waitFor(() -> shown(fromDisk) != null);
			ImageView fromMemory = new ImageView(context);
			xBitmap.display(fromMemory, url, 1371234567L);
			assertNotNull(shown(fromMemory));
			// Across all four displays, the server was hit exactly once.
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void xorEncodedPageShowsTheSamePixelsAsItsPlainCopy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] plain = png(Color.BLUE);
		File dir = Files.createTempDirectory("book").toFile();
		File encoded = new File(dir, "p1.xjpg");
		// Only the encoded bytes are written, under a .xjpg name, so load must decode them to get
		// the image.
		Files.write(encoded.toPath(), XOR.encrypt(plain.clone()));

		final ImageView view = new ImageView(context);
		XBitmap.create(context).load(view, encoded.getPath());
		waitFor(() -> shown(view) != null);
		assertEquals(8, shown(view).getWidth());
		assertEquals(Color.BLUE, shown(view).getPixel(3, 3));
	}
}
