/*
 * Converts dp to pixels rounded to nearest: 10dp at density 1.5 gives 15.
 */
package nmg.util;

import android.content.Context;

public class UIUtil {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
