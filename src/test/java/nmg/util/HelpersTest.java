package nmg.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void configHelperDefaultsFollowTheType() {
		Context c = RuntimeEnvironment.getApplication();
		assertNull(NMGConfigHelper.getSharePref(c, "setting", "none", 1));
		assertEquals(0, NMGConfigHelper.getSharePref(c, "setting", "none", 2));
		assertEquals(0L, NMGConfigHelper.getSharePref(c, "setting", "none", 3));
		assertEquals(false, NMGConfigHelper.getSharePref(c, "setting", "none", 4));
		NMGConfigHelper.setSharePref(c, "setting", "max_width", 2048);
		assertEquals(2048, NMGConfigHelper.getSharePref(c, "setting", "max_width", 2));
	}

	@Test
	public void postReturnsTheBodyA404AndFailsOnARefusedConnection() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = ("got " + body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try {
			assertEquals("got device_id=a+b", NMGHttpHelper.post(base + "/x", Collections.singletonMap("device_id", "a b")));
			assertEquals(200, NMGHttpHelper.getResponseCode());
			assertEquals("got ", NMGHttpHelper.post(base + "/missing", null, null));
			assertEquals(404, NMGHttpHelper.getResponseCode());
		} finally {
			server.stop(0);
		}
		int closedPort;
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		assertNull(NMGHttpHelper.post("http://localhost:" + closedPort + "/x", null, null));
		assertEquals(-1, NMGHttpHelper.getResponseCode());
	}
}
