package app.core.common;

import android.graphics.Color;

public final class ColorShade {

	private ColorShade() {
	}

	/** Moves each channel towards black by the given fraction (0 keeps the colour, 1 is black). */
	public static int darken(int color, double fraction) {
		double keep = 1.0d - fraction;
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
				(int) (Color.blue(color) * keep));
	}
}
