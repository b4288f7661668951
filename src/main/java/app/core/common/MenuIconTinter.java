package app.core.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

public final class MenuIconTinter {

	private MenuIconTinter() {
	}

	/** Tints the item's icon with a colour resource; an item without an icon is left alone. */
	public static void tint(Context context, MenuItem item, int colorResId) {
		Drawable icon = item.getIcon();
		if (icon == null)
			return;
		icon = icon.mutate();
		icon.setColorFilter(ContextCompat.getColor(context, colorResId), PorterDuff.Mode.SRC_IN);
		item.setIcon(icon);
	}
}
