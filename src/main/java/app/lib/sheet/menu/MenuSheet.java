/*
 * Builds a vertical list of plain text rows from a menu resource, inflating it into a standalone
 * MenuBuilder because no activity menu is involved. Hidden items are skipped, and each row's click
 * passes its MenuItem to the listener, whose return value is ignored.
 */
package app.lib.sheet.menu;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import app.core.util.ScreenUtil;

/** The visible items of a menu resource as a column of rows; a click hands the item to the listener. */
public class MenuSheet extends LinearLayout {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public MenuSheet(Context context, int menuResId, final OnMenuItemClickListener listener) {
		super(context);
		setOrientation(VERTICAL);
		MenuBuilder menu = new MenuBuilder(context);
		new MenuInflater(context).inflate(menuResId, menu);
		// One 16 dp padding, converted once, is used on all four sides of every row.
		int padding = ScreenUtil.dpToPx(context, 16);
		for (int i = 0; i < menu.size(); i++) {
			final MenuItem item = menu.getItem(i);
			if (!item.isVisible())
				continue;
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onMenuItemClick(item);
				}
			});
			addView(row);
		}
	}
}
