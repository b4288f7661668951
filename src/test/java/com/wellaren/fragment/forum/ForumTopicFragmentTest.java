package com.wellaren.fragment.forum;

import static com.wellaren.test.ForumServer.storeCredentials;
import static com.wellaren.test.ForumServer.waitUntil;
import static com.wellaren.test.Screens.row;
import static com.wellaren.test.Screens.show;
import static com.wellaren.test.Screens.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.crypto.news.Apps.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.test.ForumServer;
import com.wellaren.test.Screens;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.data.forum.ForumTopicItem;

@RunWith(RobolectricTestRunner.class)
public class ForumTopicFragmentTest {
	@Rule
	public ForumServer server = new ForumServer();
	private ApplicationContext app;

	@Before
	public void setUp() {
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** The Chat forum's topics, opened from the forum index. */
	private ForumTopicFragment openChat(MainActivity activity) throws InterruptedException {
		Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ForumTopicFragment topics = (ForumTopicFragment) Screens.clickForum(root, 2);
		waitForList(topics);
		return topics;
	}

	private static String title(ListView list, int position) {
		return ((ForumTopicItem) list.getItemAtPosition(position)).title;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void browseSignsInPutsAnnouncementsAndPinnedOnTopAndBindsRows() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		ListView list = waitForList(openChat(activity));

		assertTrue(app.forumManager.getForum(1).isSignedIn());
		// header, then the announcement, the pinned topics (not the deleted one), the others
		assertEquals(1 + 7 + 1, list.getCount());
		assertEquals("Welcome to the forum", title(list, 1));
		assertEquals("Forum rules", title(list, 2));
		assertEquals("Posting guide", title(list, 3));
		assertEquals("Bitcoin halving explained", title(list, 4));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.topic_ann).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.topic_sticky).getVisibility());

		View read = row(list, 4);
		assertEquals("Alice A.", text(read, R.id.topicauthor).getText().toString());
		assertEquals("5", text(read, R.id.reply_num).getText().toString());
		assertEquals("120", text(read, R.id.view_num).getText().toString());
		assertEquals("3", text(read, R.id.like_num).getText().toString());
		assertEquals(View.VISIBLE, read.findViewById(R.id.breaker).getVisibility());
		assertEquals(View.VISIBLE, read.findViewById(R.id.breaker2).getVisibility());
		assertEquals(View.VISIBLE, read.findViewById(R.id.breaker3).getVisibility());
		// read rows are dimmed to the footer colour, unread ones keep the title colour
		int footer = activity.getColor(R.color.theme_light_footer);
		assertEquals(footer, text(read, R.id.topictitle).getCurrentTextColor());
		assertEquals(activity.getColor(R.color.theme_light_title), text(row(list, 5), R.id.topictitle).getCurrentTextColor());

		View closed = row(list, 7);
		assertEquals("Ethereum upgrade", text(closed, R.id.topictitle).getText().toString());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.close).getVisibility());
		// views and time, no replies: only breaker2
		assertEquals(View.GONE, closed.findViewById(R.id.breaker).getVisibility());
		assertEquals(View.VISIBLE, closed.findViewById(R.id.breaker2).getVisibility());
		assertEquals(View.GONE, closed.findViewById(R.id.like_icon).getVisibility());

		TextView deleted = text(row(list, 8), R.id.topictitle);
		assertTrue((deleted.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(0, text(read, R.id.topictitle).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// the default action bar is dark, so the menu icons are white
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
				toolbar.getMenu().findItem(R.id.menu_refresh).getIcon().getColorFilter());
	}

	@Test
	public void failedLoadShowsErrorToastAndEmptyView() throws Exception {
		MainActivity activity = Screens.start();
		server.stop();
		Fragment topics = show(activity, R.id.menu_timeline);
		waitForList(topics);
		assertEquals(View.VISIBLE, topics.getView().findViewById(R.id.empty).getVisibility());
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherModesListTheirTopics() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		ListView subscribed = waitForList(show(activity, R.id.menu_subscribed));
		// subscribed forums come first
		assertEquals(ForumTopicItem.ItemType.Forum, ((ForumTopicItem) subscribed.getItemAtPosition(1)).type);
		assertEquals("Markets", ((ForumTopicItem) subscribed.getItemAtPosition(2)).forumName);
		assertEquals("Stablecoin report", title(subscribed, 3));
		assertEquals("Altcoin watch", title(subscribed, 4));

		assertEquals("Introduce yourself", title(waitForList(show(activity, R.id.menu_unread)), 1));
		assertEquals("Bitcoin halving explained", title(waitForList(show(activity, R.id.menu_timeline)), 1));
		assertEquals("Bitcoin halving explained", title(waitForList(show(activity, R.id.menu_participated)), 1));
		assertEquals("Stablecoin report", title(waitForList(show(activity, R.id.menu_my_replies)), 1));
		ListView started = waitForList(show(activity, R.id.menu_my_topics));
		assertEquals("Bitcoin halving explained", title(started, 1));
		// everything came in one request: no loading footer
		assertEquals(0, started.getFooterViewsCount());
	}

	@Test
	public void startedByUnknownUserShowsTheServersMessage() throws Exception {
		Fragment topics = show(Screens.start(), R.id.menu_my_topics);
		waitForList(topics);
		assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, topics.getView().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAShortPage() throws Exception {
		MainActivity activity = Screens.start();
		Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		Screens.clickForum(root, 0);
		ListView list = waitForList(Screens.clickForum(root, 0));
		assertEquals(1 + 20 + 1, list.getCount());
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		waitUntil(() -> list.getCount() == 1 + 25);
		assertEquals("Market note 25", title(list, 25));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void refreshReloadsAndResetsCachedSubscriptions() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		ForumTopicFragment subscribed = (ForumTopicFragment) show(activity, R.id.menu_subscribed);
		ListView list = waitForList(subscribed);
		app.forumManager.getForum(1).subscribedForums.clear();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> list.getCount() == 1 + 4);
		app.forumManager.getForum(1).subscribedForums.clear();
		subscribed.onRefresh();
		waitUntil(() -> list.getCount() == 1 + 4 && list.getVisibility() == View.VISIBLE);
		assertEquals("News", ((ForumTopicItem) list.getItemAtPosition(1)).forumName);
	}
}
