/*
 * Base64-encodes bytes with Android's Base64, returning ASCII bytes with no line breaks.
 */
package nmg.util;

import android.util.Base64;

public class Utility {

	/** Base64 on one line: the result goes into a JavaScript string literal. */
	public static byte[] base64Encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
