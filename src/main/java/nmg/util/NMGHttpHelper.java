/*
 * Sends form-encoded POSTs, or plain GETs when there is no form, through HttpURLConnection and
 * returns the response body as UTF-8 text. Both post overloads funnel into request, which resets
 * and then records the status in the static responseCode, so getResponseCode reports the most
 * recent call from any caller. Any exception ends in a catch that logs it under TAG, sets -1 and
 * returns null.
 */
package nmg.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP over HttpURLConnection. post returns the body, or null on failure; getResponseCode gives
 * the status of the last post, -1 when it failed.
 */
public class NMGHttpHelper {

	private static final String TAG = "NMGHttpHelper";
	private static int responseCode = -1;

	/** 表单 POST */
	public static String post(String url, Map<String, String> params) {
		try {
			// Builds key=value pairs joined by '&', each side URL-encoded, with a null value sent
			// as empty: {a: "x y", b: null} gives a=x+y&b=.
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return request(url, body.toString());
		} catch (Exception e) {
			responseCode = -1;
			Logger.i(TAG, "post failed: " + e);
			return null;
		}
	}

	/** With a null name the request is all in the URL; otherwise one form field name=value. */
	public static String post(String url, String name, String value) {
		if (name == null) {
			try {
				// A null form makes request skip the output step, so the connection stays a GET.
				return request(url, null);
			} catch (Exception e) {
				responseCode = -1;
				Logger.i(TAG, "post failed: " + e);
				return null;
			}
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(name, value);
		return post(url, params);
	}

	public static int getResponseCode() {
		return responseCode;
	}

	/** 图片下载用的 GET 连接，失败时返回 null */
	public static HttpURLConnection getConn(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			return conn;
		} catch (Exception e) {
			return null;
		}
	}

	private static String request(String url, String form) throws Exception {
		// Reset first so a request that throws part way leaves -1 rather than the previous call's
		// status.
		responseCode = -1;
		HttpURLConnection conn = getConn(url);
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Statuses of 400 and above read the error stream, which may be null; the body is then
			// empty text, not null, and the status is still recorded.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
			}
			responseCode = code;
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
