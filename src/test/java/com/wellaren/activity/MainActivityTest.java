/*
 * Starts MainActivity against the forum test server and checks that the forum index lists three
 * forums in the browse frame.
 */
package com.wellaren.activity;

import static com.wellaren.test.ForumServer.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.crypto.news.Apps.R;
import com.wellaren.test.ForumServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public ForumServer server = new ForumServer();

	@Test
	public void startShowsTheForumIndex() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The index loads asynchronously, so poll until the RecyclerView exists and has rows.
		waitUntil(() -> {
			RecyclerView list = findRecycler(activity.findViewById(R.id.forum_browse_root_frame));
			return list != null && list.getAdapter().getItemCount() > 0;
		});
		RecyclerView list = findRecycler(activity.findViewById(R.id.forum_browse_root_frame));
		assertEquals(3, list.getAdapter().getItemCount());
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
	}

	/**
	 * A depth-first search that returns the first RecyclerView at or under view, or null when
	 * there is none.
	 */
	static RecyclerView findRecycler(View view) {
		if (view instanceof RecyclerView)
			return (RecyclerView) view;
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				RecyclerView found = findRecycler(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
