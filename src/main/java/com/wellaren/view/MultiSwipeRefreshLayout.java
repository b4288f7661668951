/*
 * Makes pull-to-refresh work over several alternative children: canChildScrollUp asks whether a
 * shown one among them is already at its top.
 */
package com.wellaren.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/** A SwipeRefreshLayout that refreshes when whichever of its swipeable children shows is at its top. */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
	private View[] swipeableChildren;

	public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Looks the ids up among this layout's descendants, so call it after they are inflated. An id
	 * that isn't found leaves null, which canChildScrollUp skips.
	 */
	public void setSwipeableChildren(int... ids) {
		swipeableChildren = new View[ids.length];
		for (int i = 0; i < ids.length; i++) {
			swipeableChildren[i] = findViewById(ids[i]);
		}
	}

	@Override
	public boolean canChildScrollUp() {
		if (swipeableChildren == null)
			return super.canChildScrollUp();
		for (View child : swipeableChildren) {
			// Returning false means this child is at its top, so the swipe starts a refresh;
			// hidden and missing children are ignored.
			if (child != null && child.isShown() && !child.canScrollVertically(-1))
				return false;
		}
		return true;
	}
}
