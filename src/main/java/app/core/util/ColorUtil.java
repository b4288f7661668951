package app.core.util;

import android.graphics.Color;

public final class ColorUtil {

	private ColorUtil() {
	}

	/** Black on light colours and white on dark ones, by perceived brightness. */
	public static int getContrastColor(String color) {
		int c = Color.parseColor(color);
		double brightness = (0.299d * Color.red(c) + 0.587d * Color.green(c) + 0.114d * Color.blue(c)) / 255d;
		return brightness > 0.5d ? Color.BLACK : Color.WHITE;
	}
}
