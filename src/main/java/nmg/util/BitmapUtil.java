/*
 * Bitmap helpers for finding an image's aspect ratio without decoding it at full size.
 */
package nmg.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/** 缩小解码，只用来取宽高比；无法解码时返回 null */
	public static Bitmap getSmallBitmap(String filePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// Doubles until both sides fit in 480. A 2000 by 1200 image gives sample 8 and decodes at
		// 250 by 150; powers of two suit the decoder's sampling.
		while (options.outWidth / sample > 480 || options.outHeight / sample > 480) {
			sample *= 2;
		}
		options.inSampleSize = sample;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/** 宽除以高；null 或空图返回 1 */
	public static double wDivideH(Bitmap bitmap) {
		if (bitmap == null || bitmap.getHeight() == 0) {
			return 1;
		}
		return (double) bitmap.getWidth() / bitmap.getHeight();
	}
}
