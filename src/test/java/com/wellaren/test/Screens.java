package com.wellaren.test;

import static com.wellaren.test.ForumServer.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crypto.news.Apps.R;
import com.wellaren.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Drives MainActivity's screens as a user would. */
public final class Screens {

	private Screens() {
	}

	public static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The screen that a main menu item shows: a forum root's first child, or the fragment itself. */
	public static Fragment show(MainActivity activity, int menuItemId) {
		shadowOf(activity).clickMenuItem(menuItemId);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		List<Fragment> children = shown.getChildFragmentManager().getFragments();
		return children.isEmpty() ? shown : children.get(0);
	}

	/** Waits until the fragment's list or its empty view shows. */
	public static ListView waitForList(Fragment fragment) throws InterruptedException {
		waitUntil(() -> fragment.getView() != null && (fragment.getView().findViewById(R.id.list).getVisibility() == View.VISIBLE
				|| fragment.getView().findViewById(R.id.empty).getVisibility() == View.VISIBLE));
		return (ListView) fragment.getView().findViewById(R.id.list);
	}

	/** Clicks row `position` of the forum browser shown in the root fragment's frames. */
	public static Fragment clickForum(Fragment root, int position) throws InterruptedException {
		Fragment browser = root.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
		RecyclerView forums = (RecyclerView) browser.getView();
		waitUntil(() -> forums.findViewHolderForAdapterPosition(position) != null);
		forums.findViewHolderForAdapterPosition(position).itemView.performClick();
		waitUntil(() -> root.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame) != browser);
		return root.getChildFragmentManager().findFragmentById(R.id.forum_browse_root_frame);
	}

	/** Scrolls to the row above the list's last one and taps the last, its footer while it has one. */
	public static void tapLastRow(ListView list) {
		list.setSelection(list.getCount() - 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View last = list.getChildAt(list.getChildCount() - 1);
		float x = list.getWidth() / 2f, y = last.getTop() + last.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	public static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}
}
