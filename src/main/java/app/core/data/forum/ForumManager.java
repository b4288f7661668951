/*
 * Turns the screens' forum requests into XML-RPC calls on the module's Forum client, and maps the
 * struct answers into ForumTopic, ForumListItem and conversation objects. Forum instances are
 * created lazily per module id and cached, so config, forum lists, subscriptions and the signed-in
 * user persist between calls. Topic listings, config and subscribed forums go through checked,
 * which throws an XmlRpcException carrying result_text on a refusal. Action calls, user-topic
 * calls and conversations instead return a result with success false and the message. Text fields
 * may arrive as base64 bytes, so every string is read through text.
 */
package app.core.data.forum;

import android.text.TextUtils;

import org.apache.xmlrpc.XmlRpcException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.api.ForumApi;
import app.core.config.AppPreferences;
import app.core.config.ModuleManager;
import core.lib.data.model.ForumConversation;
import core.lib.data.model.ForumConversationPage;

import static app.core.api.ForumApi.bytes;
import static app.core.api.ForumApi.text;

/**
 * The forum calls the screens make. Pages are numbered from 0: page p of size n asks for the items
 * p * n to p * n + n - 1. A refusal of a listing throws with the server's message.
 */
public class ForumManager {
	private final AppPreferences preferences;
	private final ModuleManager moduleManager;
	/**
	 * Cache of Forum per module id, guarded by the synchronized getForum, which is the only place
	 * entries are added.
	 */
	private final Map<Long, Forum> forums = new HashMap<Long, Forum>();

	public ForumManager(AppPreferences preferences, ModuleManager moduleManager) {
		this.preferences = preferences;
		this.moduleManager = moduleManager;
	}

	/**
	 * Every module gets the same forum URL from the preferences at first use, so a later change of
	 * the setting does not reach a Forum already cached.
	 */
	public synchronized Forum getForum(long moduleId) {
		Forum forum = forums.get(moduleId);
		if (forum == null) {
			forum = new Forum(moduleId, preferences.getForumUrl());
			forums.put(moduleId, forum);
		}
		return forum;
	}

	/**
	 * Linear search of the list loaded by loadConfig; it returns null before that list is loaded
	 * or when no id matches.
	 */
	public ForumListItem getForumListItem(long moduleId, String forumId) {
		for (ForumListItem item : getForum(moduleId).forums) {
			if (item.id.equals(forumId))
				return item;
		}
		return null;
	}

	public boolean isSignedIn() {
		return getForum(moduleManager.getCurrentModule()).isSignedIn();
	}

	public void loadConfig(long moduleId) throws XmlRpcException {
		Forum forum = getForum(moduleId);
		// If get_config is a refusal this throws before the forum list is fetched, and nothing on
		// the Forum changes.
		Map<String, Object> config = (Map<String, Object>) checked(forum.api.call("get_config"));
		forum.forums = forumItems(forum.api.call("get_forum"));
		// set last: a forum with a config has its forum list too
		forum.config = config;
	}

	/** Signs the current module's forum in by user name; the user id is the server's. */
	public ForumApi.ActionResult signIn(String userId, String userName) throws XmlRpcException {
		Forum forum = getForum(moduleManager.getCurrentModule());
		// An empty or null name returns a default ActionResult, with success false and a null
		// message, without calling the server.
		if (TextUtils.isEmpty(userName))
			return new ForumApi.ActionResult();
		Object response = forum.api.call("login", bytes(userName));
		ForumApi.ActionResult result = ForumApi.actionResult(response);
		// Success means the answer was not a struct with result false; the id and name are then
		// read from that struct and stay null if its keys are absent.
		if (result.success) {
			Map<?, ?> user = (Map<?, ?>) response;
			forum.userId = text(user.get("user_id"));
			forum.userName = text(user.get("username"));
		}
		return result;
	}

	public void loadUserInfo(long moduleId) throws XmlRpcException {
		Forum forum = getForum(moduleId);
		Object response = forum.api.call("get_user_info");
		// A refusal leaves any earlier userInfo in place rather than clearing it.
		if (!ForumApi.isRefusal(response))
			forum.userInfo = (Map<String, Object>) response;
	}

	/** mode "TOP" lists the pinned topics, "ANN" the announcements, "" the others. */
	public List<ForumTopic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode)
			throws XmlRpcException {
		return topics(getForum(moduleId).api.call("get_topic", forumId, page * pageSize, last(page, pageSize), mode));
	}

	public List<ForumTopic> getSubscribedTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return topics(getForum(moduleId).api.call("get_subscribed_topic", page * pageSize, last(page, pageSize)));
	}

	/** Fetches the subscribed forums unless they are cached since the last reset. */
	public void loadSubscribedForums(long moduleId) throws XmlRpcException {
		Forum forum = getForum(moduleId);
		// The null check is the cache: resetSubscriptions sets the field back to null so the next
		// call fetches again, and a refusal throws and leaves it null.
		if (forum.subscribedForums == null)
			forum.subscribedForums = forumItems(checked(forum.api.call("get_subscribed_forum")).get("forums"));
	}

	public List<ForumListItem> getSubscribedForums(long moduleId) {
		return getForum(moduleId).subscribedForums;
	}

	public void resetSubscriptions(long moduleId) {
		getForum(moduleId).subscribedForums = null;
	}

	public List<ForumTopic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId)
			throws XmlRpcException {
		// A null name or id is sent as an empty string; the name goes as UTF-8 bytes and the id as
		// plain text.
		return topics(getForum(moduleId).api.call("get_participated_topic", bytes(orEmpty(userName)), page * pageSize,
				last(page, pageSize), orEmpty(userId)));
	}

	public List<ForumTopic> getUnreadTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return topics(getForum(moduleId).api.call("get_unread_topic", page * pageSize, last(page, pageSize)));
	}

	public List<ForumTopic> getTimelineTopics(long moduleId, int page, int pageSize) throws XmlRpcException {
		return topics(getForum(moduleId).api.call("get_latest_topic", page * pageSize, last(page, pageSize)));
	}

	/**
	 * Not paged, so the server decides how many topics come back; a refusal yields success false
	 * with its message instead of an exception.
	 */
	public ForumApi.Result<List<ForumTopic>> getTopicsStartedBy(long moduleId, String userName, String userId)
			throws XmlRpcException {
		return userTopics(getForum(moduleId).api.call("get_user_topic", bytes(orEmpty(userName)), orEmpty(userId)));
	}

	public ForumApi.Result<List<ForumTopic>> getTopicsRepliedBy(long moduleId, String userName, String userId)
			throws XmlRpcException {
		return userTopics(getForum(moduleId).api.call("get_user_reply_post", bytes(orEmpty(userName)), orEmpty(userId)));
	}

	public List<ForumTopic> searchTopics(long moduleId, int page, int pageSize, String query) throws XmlRpcException {
		return topics(getForum(moduleId).api.call("search_topic", bytes(orEmpty(query)), page * pageSize,
				last(page, pageSize)));
	}

	public ForumApi.ActionResult subscribeTopic(long moduleId, String topicId) throws XmlRpcException {
		return ForumApi.actionResult(getForum(moduleId).api.call("subscribe_topic", topicId));
	}

	public ForumApi.ActionResult unsubscribeTopic(long moduleId, String topicId) throws XmlRpcException {
		return ForumApi.actionResult(getForum(moduleId).api.call("unsubscribe_topic", topicId));
	}

	public ForumApi.ActionResult newTopic(long moduleId, String forumId, String subject, String body)
			throws XmlRpcException {
		// Subject and body go as UTF-8 bytes and must not be null, since bytes calls getBytes on
		// them.
		return ForumApi.actionResult(getForum(moduleId).api.call("new_topic", forumId, bytes(subject), bytes(body)));
	}

	public ForumApi.ActionResult newConversation(long moduleId, String userName, String subject, String body)
			throws XmlRpcException {
		// The recipient goes as a one-element array of byte strings, so the server receives a list
		// of names.
		return ForumApi.actionResult(getForum(moduleId).api.call("new_conversation", new Object[] { bytes(userName) },
				bytes(subject), bytes(body)));
	}

	public ForumApi.Result<ForumConversationPage> getConversations(long moduleId, int page, int pageSize)
			throws XmlRpcException {
		Object response = getForum(moduleId).api.call("get_conversations", page * pageSize, last(page, pageSize));
		// Success and message come from refusalOr, and the list is read only when the answer is
		// not a refusal.
		ForumApi.Result<ForumConversationPage> result = refusalOr(response);
		if (result.success) {
			result.data = new ForumConversationPage();
			for (Object o : (Object[]) ((Map<?, ?>) response).get("list")) {
				Map<?, ?> m = (Map<?, ?>) o;
				ForumConversation conversation = new ForumConversation();
				conversation.id = text(m.get("conv_id"));
				conversation.title = text(m.get("conv_subject"));
				conversation.authorId = text(m.get("author_id"));
				// Dates are cast directly, so they rely on the XML-RPC dateTime type; a missing
				// value stays null.
				conversation.date = (Date) m.get("last_conv_time");
				conversation.participants = (HashMap<String, Object>) m.get("participants");
				result.data.conversations.add(conversation);
			}
		}
		return result;
	}

	/**
	 * Index of the page's last item, inclusive: page 3 of size 10 gives 30 + 10 - 1 = 39, so the
	 * request covers items 30 to 39.
	 */
	private static int last(int page, int pageSize) {
		return page * pageSize + pageSize - 1;
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Any answer that is not a refusal is cast to a struct, which callers then index by key.
	 */
	private static Map<?, ?> checked(Object response) throws XmlRpcException {
		if (ForumApi.isRefusal(response))
			throw new XmlRpcException(ForumApi.actionResult(response).message);
		return (Map<?, ?>) response;
	}

	/**
	 * Copies only success and message; data stays null for the caller to fill when success is
	 * true.
	 */
	private static <T> ForumApi.Result<T> refusalOr(Object response) {
		ForumApi.Result<T> result = new ForumApi.Result<T>();
		ForumApi.ActionResult action = ForumApi.actionResult(response);
		result.success = action.success;
		result.message = action.message;
		return result;
	}

	private static ForumApi.Result<List<ForumTopic>> userTopics(Object response) throws XmlRpcException {
		ForumApi.Result<List<ForumTopic>> result = refusalOr(response);
		if (result.success)
			result.data = topics(response);
		return result;
	}

	/**
	 * Each entry of the topics array becomes a ForumTopic, and fields the server omits stay null,
	 * 0 or false.
	 */
	private static List<ForumTopic> topics(Object response) throws XmlRpcException {
		List<ForumTopic> list = new ArrayList<ForumTopic>();
		for (Object o : (Object[]) checked(response).get("topics")) {
			Map<?, ?> m = (Map<?, ?>) o;
			ForumTopic topic = new ForumTopic();
			topic.forumId = text(m.get("forum_id"));
			topic.topicId = text(m.get("topic_id"));
			topic.title = text(m.get("topic_title"));
			topic.authorName = text(m.get("topic_author_name"));
			topic.authorDisplayName = text(m.get("topic_author_display_name"));
			topic.replyCount = number(m.get("reply_number"));
			topic.viewCount = number(m.get("view_number"));
			topic.likeCount = number(m.get("like_count"));
			topic.lastReplyTime = (Date) m.get("last_reply_time");
			topic.postTime = (Date) m.get("post_time");
			topic.shortContent = text(m.get("short_content"));
			topic.avatarUrl = text(m.get("icon_url"));
			// A flag is true only for an actual Boolean true, so a missing key or a non-Boolean
			// value counts as false.
			topic.subscribed = Boolean.TRUE.equals(m.get("is_subscribed"));
			topic.closed = Boolean.TRUE.equals(m.get("is_closed"));
			topic.deleted = Boolean.TRUE.equals(m.get("is_deleted"));
			topic.isNew = Boolean.TRUE.equals(m.get("new_post"));
			topic.canReply = Boolean.TRUE.equals(m.get("can_reply"));
			list.add(topic);
		}
		return list;
	}

	private static List<ForumListItem> forumItems(Object array) {
		List<ForumListItem> list = new ArrayList<ForumListItem>();
		for (Object o : (Object[]) array) {
			Map<?, ?> m = (Map<?, ?>) o;
			ForumListItem item = new ForumListItem();
			item.id = text(m.get("forum_id"));
			item.name = text(m.get("forum_name"));
			item.parentId = text(m.get("parent_id"));
			item.subOnly = Boolean.TRUE.equals(m.get("sub_only"));
			item.hasNew = Boolean.TRUE.equals(m.get("new_post"));
			list.add(item);
		}
		return list;
	}

	/**
	 * Counts must arrive as XML-RPC ints; a missing key, a Long or a numeric string reads as 0.
	 */
	private static int number(Object value) {
		return value instanceof Integer ? (Integer) value : 0;
	}
}
