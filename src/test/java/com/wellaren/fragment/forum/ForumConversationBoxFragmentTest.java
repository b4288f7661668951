/*
 * Tests the conversation inbox against the ForumServer rule. It covers paging as the list scrolls,
 * keeping rows when a later page fails, refusing guests, and the round trip through
 * ForumNewConversationActivity. Credentials are stored before start, and a topic list is shown
 * first because that screen performs the sign-in.
 */
package com.wellaren.fragment.forum;

import static com.wellaren.test.ForumServer.storeCredentials;
import static com.wellaren.test.ForumServer.waitUntil;
import static com.wellaren.test.Screens.row;
import static com.wellaren.test.Screens.show;
import static com.wellaren.test.Screens.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.crypto.news.Apps.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.test.ForumServer;
import com.wellaren.test.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import core.lib.data.model.ForumConversation;

@RunWith(RobolectricTestRunner.class)
public class ForumConversationBoxFragmentTest {
	@Rule
	public ForumServer server = new ForumServer();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsConversationsPageByPageWithTheirAuthors() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		// a topic list signs in with the stored credentials; the inbox does not
		waitForList(show(activity, R.id.menu_timeline));
		ListView list = waitForList(show(activity, R.id.menu_inbox));
		// One header, the 20 conversations of the first page, and one loading footer.
		assertEquals(1 + 20 + 1, list.getCount());
		View first = row(list, 1);
		// Row positions count the header, so row 1 is the first conversation.
		assertEquals("Meetup", text(first, R.id.conversationtitle));
		assertEquals("carol", text(first, R.id.conversationauthor));
		assertTrue(((SimpleDraweeView) first.findViewById(R.id.usericon)).hasController());

		// First visible row 10, 12 rows visible, 22 in total: the last row is on screen, which
		// asks for the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		waitUntil(() -> list.getCount() == 1 + 24);
		// The second page brings 4 more, for 24 in all, and as a short page it removes the footer.
		assertEquals(0, list.getFooterViewsCount());
		// the author left the conversation: its id stands in for the name
		View last = row(list, 24);
		assertEquals("Left by its author", text(last, R.id.conversationtitle));
		assertEquals("3", text(last, R.id.conversationauthor));

		// a refresh pages again from the start
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// After a refresh the list is back to the first page with its footer, and scrolling loads
		// the same second page again.
		waitUntil(() -> list.getCount() == 1 + 20 + 1);
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		waitUntil(() -> list.getCount() == 1 + 24);
	}

	@Test
	public void failedLaterPageKeepsTheConversations() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		waitForList(show(activity, R.id.menu_timeline));
		ListView list = waitForList(show(activity, R.id.menu_inbox));
		// Stopping the server makes the next page request fail.
		server.stop();
		shadowOf(list).getOnScrollListener().onScroll(list, 10, 12, 22);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure shows a toast but keeps the list and the rows already loaded.
		assertEquals(View.VISIBLE, list.getVisibility());
		// the loading footer is no conversation to open
		Screens.tapLastRow(list);
		assertNull(((ApplicationContext) RuntimeEnvironment.getApplication()).forumSession.currentConversation);
	}

	@Test
	public void guestsAreRefusedAndSentToSignIn() throws Exception {
		MainActivity activity = Screens.start();
		ForumConversationBoxFragment inbox = (ForumConversationBoxFragment) show(activity, R.id.menu_inbox);
		waitForList(inbox);
		// The server's refusal text is shown, and the empty view takes the list's place.
		assertEquals("Please sign in to read your conversations", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, inbox.getView().findViewById(R.id.empty).getVisibility());
		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		// For a guest, the new-conversation item opens sign-in instead of the compose screen.
		Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ForumSignInActivity.class.getName(), signIn.getComponent().getClassName());
	}

	@Test
	public void sentConversationAppearsAfterTheReloadAndSelectionShowsIt() throws Exception {
		storeCredentials("1", "alice");
		MainActivity activity = Screens.start();
		waitForList(show(activity, R.id.menu_timeline));
		ForumConversationBoxFragment inbox = (ForumConversationBoxFragment) show(activity, R.id.menu_inbox);
		ListView list = waitForList(inbox);

		shadowOf(activity).clickMenuItem(R.id.menu_new_conversation);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The inbox starts the compose screen with request code 8 and reloads when that request
		// returns.
		assertEquals(8, request.requestCode);
		ForumNewConversationActivity screen = Robolectric.buildActivity(ForumNewConversationActivity.class, request.intent)
				.setup().get();
		EditText recipient = (EditText) screen.findViewById(R.id.recipient);
		((EditText) screen.findViewById(R.id.subject)).setText("Coffee?");
		((EditText) screen.findViewById(R.id.message)).setText("Tomorrow at ten");
		screen.findViewById(R.id.send).performClick();
		// The recipient field is visible on this screen, so an empty recipient is marked and
		// nothing is sent.
		assertNotNull(recipient.getError());
		recipient.setText("nobody");
		screen.findViewById(R.id.send).performClick();
		// The server refuses an unknown name, and showRefusal shows the server's message.
		waitUntil(() -> "Unknown user name".equals(ShadowToast.getTextOfLatestToast()));
		recipient.setText("bob");
		screen.findViewById(R.id.send).performClick();
		waitUntil(screen::isFinishing);

		// Hands the compose screen's result code (1 on success) back to the activity, after which
		// the new conversation shows as the first row.
		shadowOf(activity).receiveResult(request.intent, shadowOf(screen).getResultCode(), null);
		waitUntil(() -> list.getItemAtPosition(1) instanceof ForumConversation && "Coffee?".equals(((ForumConversation) list.getItemAtPosition(1)).title));

		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		waitForList(inbox);
		// Tapping a conversation stores it as the session's current conversation and opens a
		// dialog listing its participants.
		list.performItemClick(row(list, 1), 1, 0);
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		assertEquals("Coffee?", app.forumSession.currentConversation.title);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Participants are listed by user name, joined with a comma and a space.
		assertEquals("alice, bob", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
