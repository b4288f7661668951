/*
 * Checks ForumManager against the ForumServer test rule: zero-based topic paging, filtering by
 * topic mode, refusals that carry the server's message, and caching of subscribed forums. The
 * manager under test is the one the application created.
 */
package app.core.data.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wellaren.context.ApplicationContext;
import com.wellaren.test.ForumServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.api.ForumApi;

@RunWith(RobolectricTestRunner.class)
public class ForumManagerTest {
	@Rule
	public ForumServer server = new ForumServer();
	private ForumManager manager;

	@Before
	public void setUp() {
		manager = ((ApplicationContext) RuntimeEnvironment.getApplication()).forumManager;
	}

	private static List<String> ids(List<ForumTopic> topics) {
		List<String> ids = new ArrayList<String>();
		for (ForumTopic topic : topics)
			ids.add(topic.topicId);
		return ids;
	}

	@Test
	public void pagesCountFromZero() throws Exception {
		// Page 0 holds 20 topics and page 1 the other 5, so forum "2" has 25. With a page size of
		// 2, page 5 starts at index 10.
		assertEquals(20, manager.getTopics(1, "2", 0, 20, "").size());
		List<ForumTopic> last = manager.getTopics(1, "2", 1, 20, "");
		assertEquals(5, last.size());
		assertEquals("Market note 21", last.get(0).title);
		assertEquals(List.of("m11", "m12"), ids(manager.getTopics(1, "2", 5, 2, "")));
	}

	@Test
	public void modesFilterPinnedAndAnnouncements() throws Exception {
		// "TOP" returns the pinned topics, "ANN" the announcements and "" the normal list, each in
		// the order the server gives them.
		assertEquals(List.of("p2", "p1", "p3"), ids(manager.getTopics(1, "6", 0, 20, "TOP")));
		assertEquals(List.of("a1"), ids(manager.getTopics(1, "6", 0, 20, "ANN")));
		assertEquals(List.of("n1", "h1", "n4", "n2", "n3"), ids(manager.getTopics(1, "6", 0, 20, "")));
	}

	@Test
	public void guestsAndUnknownUsersAreRefusedWithTheServersMessage() throws Exception {
		ForumApi.ActionResult subscribe = manager.subscribeTopic(1, "n1");
		assertFalse(subscribe.success);
		assertEquals("Please sign in to subscribe", subscribe.message);
		assertFalse(manager.getConversations(1, 0, 20).success);
		ForumApi.Result<List<ForumTopic>> started = manager.getTopicsStartedBy(1, "nobody", null);
		assertFalse(started.success);
		assertEquals("Unknown user", started.message);
		// A refused sign-in leaves the manager signed out.
		assertFalse(manager.signIn(null, "nobody").success);
		assertFalse(manager.isSignedIn());
	}

	@Test
	public void subscribedForumsStayCachedUntilReset() throws Exception {
		assertTrue(manager.signIn(null, "alice").success);
		manager.loadSubscribedForums(1);
		assertEquals("News", manager.getSubscribedForums(1).get(0).name);
		// Switching user doesn't refresh the cache: bob still sees alice's first subscribed forum
		// until resetSubscriptions clears module 1.
		manager.signIn(null, "bob");
		manager.loadSubscribedForums(1);
		assertEquals("News", manager.getSubscribedForums(1).get(0).name);
		manager.resetSubscriptions(1);
		manager.loadSubscribedForums(1);
		assertEquals("Coins", manager.getSubscribedForums(1).get(0).name);
	}
}
