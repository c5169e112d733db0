/*
 * Turns encoded image bytes into Bitmaps, either at full size or reduced to fit a box; empty
 * input, undecodable data and OutOfMemoryError all give null instead of throwing.
 */
package x.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 字节数组解码，失败或内存不足时返回 null。
 */
public class BitmapDecoder {

    public static Bitmap decodeByteArray(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Decodes down-sampled so the result fits maxWidth x maxHeight. */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Limits below 1 are raised to 1 so the halving loop below can finish.
            int width = Math.max(maxWidth, 1);
            int height = Math.max(maxHeight, 1);
            int sample = 1;
            // Doubles the sample size until both reduced sides fit: 3000x2000 into 1080x1920 tries
            // 1, then 2 (1500 is too wide), then settles on 4 (750x500). Undecodable data leaves
            // outWidth at -1, so sample stays 1 and the decode returns null.
            while (options.outWidth / sample > width || options.outHeight / sample > height) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            // Any remaining overshoot is scaled down by the smaller ratio, keeping the aspect
            // ratio and at least 1 pixel per side.
            if (bitmap != null && (bitmap.getWidth() > width || bitmap.getHeight() > height)) {
                float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                        Math.max(1, (int) (bitmap.getHeight() * scale)), true);
                // createScaledBitmap can hand back the same instance, which must not be recycled.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
