/*
 * Converts dp to pixels by display density, rounding the result: 16 dp at density 2.75 gives 44
 * px.
 */
package app.core.util;

import android.content.Context;

public final class ScreenUtil {

	private ScreenUtil() {
	}

	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
