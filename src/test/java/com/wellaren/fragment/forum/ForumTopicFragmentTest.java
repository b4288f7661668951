/*
 * Robolectric tests of the forum topic list screen, driving MainActivity through the Screens
 * helpers against a stub forum server that the ForumServer rule starts for each test. Each test
 * starts the activity and reaches a topic list, either through rows of the forum browser or
 * through a main menu item. It waits for the list or its empty view, then checks bound rows,
 * toasts, started intents or menu state. Tests that need a signed-in user call storeCredentials
 * before Screens.start. Calling server.stop partway through a test makes every later request fail.
 * Loads finish on background work that posts back to the main looper, so checks go through
 * waitUntil or waitForList, which keep idling it.
 */
package com.wellaren.fragment.forum;

import static com.wellaren.test.ForumServer.storeCredentials;
import static com.wellaren.test.ForumServer.waitUntil;
import static com.wellaren.test.Screens.row;
import static com.wellaren.test.Screens.show;
import static com.wellaren.test.Screens.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.crypto.news.Apps.R;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.test.ForumServer;
import com.wellaren.test.Screens;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.core.config.AppPreferences;
import app.core.data.forum.ForumTopicItem;

@RunWith(RobolectricTestRunner.class)
public class ForumTopicFragmentTest {
	/**
	 * A fresh stub server for every test; its before() writes the server URL into the preferences,
	 * so the activity built later in the test talks to it.
	 */
	@Rule
	public ForumServer server = new ForumServer();
	private ApplicationContext app;

	@Before
	public void setUp() {
		// Cast so tests can reach forumManager, forumSession and credentialManager directly.
		app = (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** The Chat forum's topics, opened from the forum index. */
	private ForumTopicFragment openChat(MainActivity activity) throws InterruptedException {
		Fragment root = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		ForumTopicFragment topics = (ForumTopicFragment) Screens.clickForum(root, 2);
		waitForList(topics);
		return topics;
	}

	/**
	 * Positions count the list header as 0, so the first topic is at 1; the cast fails for any
	 * position whose item is not a ForumTopicItem.
	 */
	private static String title(ListView list, int position) {
		return ((ForumTopicItem) list.getItemAtPosition(position)).title;
	}

	private static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	@Test
	public void browseSignsInPutsAnnouncementsAndPinnedOnTopAndBindsRows() throws Exception {
		// Stored before the activity starts, so forum 1 signs in with these credentials, as the
		// first assertion checks.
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
		// Screens.row asks the adapter for a new view with no recycled one, so each check reads a
		// freshly bound row even if it is off screen.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.topic_ann).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.topic_sticky).getVisibility());

		View read = row(list, 4);
		assertEquals("Alice A.", text(read, R.id.topicauthor).getText().toString());
		assertEquals("5", text(read, R.id.reply_num).getText().toString());
		assertEquals("120", text(read, R.id.view_num).getText().toString());
		assertEquals("3", text(read, R.id.like_num).getText().toString());
		// This row has an author, replies, views and likes, so all three separators show; compare
		// the closed row below, which has no replies.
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
		// This row binds no like count, so its like icon stays hidden.
		assertEquals(View.GONE, closed.findViewById(R.id.like_icon).getVisibility());

		TextView deleted = text(row(list, 8), R.id.topictitle);
		// Only the strike-through bit is tested, because other paint flags may be set on any row.
		assertTrue((deleted.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(0, text(read, R.id.topictitle).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

		// the default action bar is dark, so the menu icons are white
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		// PorterDuffColorFilter compares by colour and mode, so a new filter can be matched
		// against the icon's.
		assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
				toolbar.getMenu().findItem(R.id.menu_refresh).getIcon().getColorFilter());
	}

	@Test
	public void failedLoadShowsErrorToastAndEmptyView() throws Exception {
		MainActivity activity = Screens.start();
		// The server is stopped after start-up but before the timeline loads, so the first load
		// itself fails; waitForList then returns because the empty view, not the list, is visible.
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
		// The first tap replaces the browser with another forum list held in the same frame, and
		// its row 0 then opens the topic list; this works because clickForum looks the frame up
		// again on each call.
		Screens.clickForum(root, 0);
		ListView list = waitForList(Screens.clickForum(root, 0));
		// Header, a first page of 20 topics, and the loading footer.
		assertEquals(1 + 20 + 1, list.getCount());
		// The scroll listener is called directly: first visible 10 plus 12 visible rows reaches
		// the total of 22, which counts as reaching the end and asks for the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		// The next page brings 5 more topics, fewer than 20, so paging stops; the footer is
		// removed and the count becomes header plus 25.
		waitUntil(() -> list.getCount() == 1 + 25);
		assertEquals("Market note 25", title(list, 25));
		assertEquals(0, list.getFooterViewsCount());
		// a refresh pages again from the start
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// Back to one page of 20 with the footer restored, and scrolling to the end loads the same
		// 5 again.
		waitUntil(() -> list.getCount() == 1 + 20 + 1);
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		waitUntil(() -> list.getCount() == 1 + 25);
	}

	@Test
	public void failedLaterPageKeepsTheRowsAndScrollingRetries() throws Exception {
		MainActivity activity = Screens.start();
		ListView list = waitForList(show(activity, R.id.menu_timeline));
		// One footer means the timeline expects more pages, so a scroll to the end will try to
		// load one.
		assertEquals(1, list.getFooterViewsCount());
		server.stop();
		for (int attempt = 0; attempt < 2; attempt++) {
			// Cleared before each attempt so the wait below sees this attempt's toast and not the
			// previous one.
			ShadowToast.reset();
			// Passing the current count as the total puts the scroll at the very end, which
			// triggers a page request that fails now the server is down.
			shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, list.getCount());
			waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
			// A failed later page leaves the rows already loaded on screen instead of swapping to
			// the empty view, and the second pass shows that scrolling retries.
			assertEquals(View.VISIBLE, list.getVisibility());
		}
		// the loading footer is no topic to open
		Screens.tapLastRow(list);
		// Tapping the footer row must select no topic, so the session's selected topic stays null.
		assertNull(app.forumSession.selectedTopic);
	}

	@Test
	public void refreshReloadsAndResetsCachedSubscriptions() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		ForumTopicFragment subscribed = (ForumTopicFragment) show(activity, R.id.menu_subscribed);
		ListView list = waitForList(subscribed);
		// Clearing the cached subscribed forums before each refresh makes the count of 1 + 4
		// depend on the refresh fetching them again.
		app.forumManager.getForum(1).subscribedForums.clear();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitUntil(() -> list.getCount() == 1 + 4);
		app.forumManager.getForum(1).subscribedForums.clear();
		// Calling onRefresh directly covers the path that does not go through the toolbar menu.
		subscribed.onRefresh();
		// Waiting for the list to be visible as well makes sure the reload has finished binding,
		// not just that the count matched earlier.
		waitUntil(() -> list.getCount() == 1 + 4 && list.getVisibility() == View.VISIBLE);
		assertEquals("News", ((ForumTopicItem) list.getItemAtPosition(1)).forumName);
	}

	@Test
	public void newTopicSendsGuestsToSignInAndReloadsAfterPosting() throws Exception {
		MainActivity activity = Screens.start();
		ForumTopicFragment chat = openChat(activity);
		View button = chat.getView().findViewById(R.id.float_action_button);
		// No credentials were stored, so the floating button starts the sign-in screen instead of
		// the new-topic screen.
		button.performClick();
		Intent signIn = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());

		ForumSignInActivity signInScreen = Robolectric.buildActivity(ForumSignInActivity.class, signIn).setup().get();
		// With an empty user name, sign-in sets an error on the field and does not finish.
		signInScreen.findViewById(R.id.sign_in).performClick();
		assertNotNull(((EditText) signInScreen.findViewById(R.id.user_name)).getError());
		((EditText) signInScreen.findViewById(R.id.user_name)).setText("alice");
		signInScreen.findViewById(R.id.sign_in).performClick();
		waitUntil(signInScreen::isFinishing);
		// A successful sign-in stores the user id for forum 1, so the next button press goes
		// straight to posting.
		assertEquals("1", app.credentialManager.getUserId(app.forumManager.getForum(1)));

		button.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Started for a result, and the request carries the id of the forum being viewed.
		assertEquals("6", request.intent.getStringExtra("ARG_FORUM_ID"));
		ForumNewTopicActivity newTopic = Robolectric.buildActivity(ForumNewTopicActivity.class, request.intent).setup().get();
		((EditText) newTopic.findViewById(R.id.subject)).setText("Fresh topic");
		newTopic.findViewById(R.id.send).performClick();
		// With a subject but no message, sending sets an error on the message field and does not
		// post.
		assertNotNull(((EditText) newTopic.findViewById(R.id.message)).getError());
		((EditText) newTopic.findViewById(R.id.message)).setText("Hello");
		newTopic.findViewById(R.id.send).performClick();
		waitUntil(newTopic::isFinishing);
		assertEquals(1, shadowOf(newTopic).getResultCode());

		// Result code 1 is handed back to the activity, which makes the chat list reload.
		shadowOf(activity).receiveResult(request.intent, 1, null);
		ListView list = waitForList(chat);
		// The new topic appears at position 4, after the announcement and the two pinned topics
		// and ahead of the other topics.
		waitUntil(() -> list.getCount() > 4 && "Fresh topic".equals(title(list, 4)));
	}

	@Test
	public void openingATopicSelectsTheClickedRowAndOpensItsPage() throws Exception {
		MainActivity activity = Screens.start();
		ListView list = waitForList(openChat(activity));
		// Row 4 is the first ordinary topic; the click records it as the session's selected topic
		// and opens its page on the stub server in a viewer.
		list.performItemClick(row(list, 4), 4, 0);
		assertEquals("n1", app.forumSession.selectedTopic.topicId);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith(server.url + "topic/n1"));
	}

	@Test
	public void forumRowsOpenTopicsOrAForumBrowser() throws Exception {
		storeCredentials("1", "alice");
		ForumTopicFragment subscribed = (ForumTopicFragment) show(Screens.start(), R.id.menu_subscribed);
		ListView list = waitForList(subscribed);
		Fragment root = subscribed.getParentFragment();
		// Row 1 is a forum entry; clicking it adds a ForumBrowseFragment under that tag to the
		// root's child fragments, and idling the looper runs that transaction.
		list.performItemClick(row(list, 1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") instanceof ForumBrowseFragment);
		// Row 2 also carries a forum name; clicking it shows that forum's topics in the topic root
		// frame, with the forum id passed as an argument.
		list.performItemClick(row(list, 2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Fragment markets = root.getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame);
		assertEquals("2", markets.getArguments().getString("ARG_FORUM_ID"));
	}

	/**
	 * Builds a real context menu for the row, checks its header is the row's title, and then
	 * dispatches the item. It returns false without dispatching when the subscribe item is hidden,
	 * which is the case for guests. Otherwise it returns what onContextItemSelected returns.
	 */
	private static boolean contextMenu(ForumTopicFragment fragment, ListView list, int position, int itemId) {
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(list, position), position, 0);
		ContextMenuBuilder menu = new ContextMenuBuilder(fragment.getActivity());
		fragment.onCreateContextMenu(menu, list, info);
		assertEquals(title(list, position), menu.getHeaderTitle().toString());
		if (itemId == R.id.menu_toggle_subscribe && !menu.findItem(itemId).isVisible())
			return false;
		// getMenuInfo is overridden so the fragment reads the same row info that the menu was
		// created with.
		return fragment.onContextItemSelected(new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void rowContextMenuSubscribesSharesAndAcceptsJumps() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		ForumTopicFragment chat = openChat(activity);
		ListView list = waitForList(chat);
		assertTrue(contextMenu(chat, list, 4, R.id.menu_toggle_subscribe));
		// Subscribing shows the progress view until the request ends, so its hiding marks
		// completion.
		View progress = chat.getView().findViewById(R.id.progress);
		waitUntil(() -> progress.getVisibility() == View.GONE);
		assertEquals("n1", app.forumManager.getSubscribedTopics(1, 0, 20).get(0).topicId);

		assertTrue(contextMenu(chat, list, 5, R.id.menu_share));
		// The started activity wraps the share intent in EXTRA_INTENT, as Intent.createChooser
		// does, so the subject and text are read from the inner intent.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Introduce yourself", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("topic/h1"));
		assertTrue(contextMenu(chat, list, 5, R.id.menu_jump_to_original_post));
		assertTrue(contextMenu(chat, list, 5, R.id.menu_jump_to_first_unread));
		assertTrue(contextMenu(chat, list, 5, R.id.menu_jump_to_most_recent));

		// With the server down, the same subscribe item fails and the standard error message is
		// toasted.
		server.stop();
		ShadowToast.reset();
		assertTrue(contextMenu(chat, list, 4, R.id.menu_toggle_subscribe));
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.standard_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void guestsGetNoSubscribeItem() throws Exception {
		ForumTopicFragment chat = openChat(Screens.start());
		// No credentials are stored, so the subscribe item is hidden and the helper returns false.
		assertFalse(contextMenu(chat, waitForList(chat), 4, R.id.menu_toggle_subscribe));
	}

	@Test
	public void searchOpensTheSearchScreenWithTheQuery() throws Exception {
		// Written before start so the activity sets up the search bar in this mode, which shows
		// the app bar search field.
		app.getSharedPreferences(AppPreferences.FILE, 0).edit().putInt(AppPreferences.SEARCH_MODE, 2).commit();
		MainActivity activity = Screens.start();
		ForumTopicFragment timeline = (ForumTopicFragment) show(activity, R.id.menu_timeline);
		waitForList(timeline);
		TextView appBarSearch = (TextView) activity.findViewById(R.id.app_bar_search);
		assertEquals(View.VISIBLE, appBarSearch.getVisibility());
		// Tapping the field expands the toolbar's search action view.
		appBarSearch.performClick();
		MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		assertTrue(search.isActionViewExpanded());

		((SearchView) search.getActionView()).setQuery("halving", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
		ForumSearchActivity results = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
		ListView list = waitForList(results.getSupportFragmentManager().getFragments().get(0));
		// Header plus the single topic that matches the query.
		assertEquals(1 + 1, list.getCount());
		assertEquals("Bitcoin halving explained", title(list, 1));
	}

	@Test
	public void searchWithoutResultsShowsTheEmptyView() throws Exception {
		// The search screen is started directly with a module id and a query that matches nothing.
		Intent intent = new Intent(app, ForumSearchActivity.class).putExtra("ARG_MODULE_ID", 1L)
				.putExtra("ARG_SEARCH_QUERY", "no such words");
		ForumSearchActivity results = Robolectric.buildActivity(ForumSearchActivity.class, intent).setup().get();
		Fragment topics = results.getSupportFragmentManager().getFragments().get(0);
		waitForList(topics);
		assertEquals(View.VISIBLE, topics.getView().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void scrollingUpHidesAndDownShowsTheButtonToolbarAndBanner() throws Exception {
		MainActivity activity = Screens.start();
		ForumTopicFragment chat = openChat(activity);
		FloatingActionButton button = (FloatingActionButton) chat.getView().findViewById(R.id.float_action_button);
		View banner = activity.findViewById(R.id.banner);
		// An UP scroll state hides the floating button, the toolbar and the banner; a DOWN state
		// shows all three again.
		chat.onUpOrCancelMotionEvent(ScrollState.UP);
		assertTrue(button.isHidden());
		assertFalse(activity.isToolbarShown());
		assertEquals(View.GONE, banner.getVisibility());
		chat.onUpOrCancelMotionEvent(ScrollState.DOWN);
		assertFalse(button.isHidden());
		assertTrue(activity.isToolbarShown());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void darkThemeAndLightActionBar() throws Exception {
		// Dark theme with a white action bar: list colours come from the dark palette, and the
		// toolbar icons are tinted grey instead of white.
		app.getSharedPreferences(AppPreferences.FILE, 0).edit().putBoolean(AppPreferences.DARK_THEME, true)
				.putString(AppPreferences.ACTION_BAR_COLOR, "#FFFFFF").commit();
		MainActivity activity = Screens.start();
		ForumTopicFragment chat = openChat(activity);
		ListView list = waitForList(chat);
		assertEquals(activity.getColor(R.color.main_background_dark),
				((ColorDrawable) chat.getView().getBackground()).getColor());
		assertEquals(activity.getColor(R.color.theme_dark_title), text(row(list, 5), R.id.topictitle).getCurrentTextColor());
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		assertEquals(new PorterDuffColorFilter(activity.getColor(R.color.grey600), PorterDuff.Mode.SRC_IN),
				toolbar.getMenu().findItem(R.id.menu_refresh).getIcon().getColorFilter());
	}
}
