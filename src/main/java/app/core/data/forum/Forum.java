/*
 * Holds one forum's state, created and cached per module by ForumManager: the fixed id, URL and
 * XML-RPC client, plus the config, forum list, subscriptions and user that ForumManager's calls
 * fill in. Signed-in means only that userId is set, and each config flag counts only when the
 * server sent a Boolean true.
 */
package app.core.data.forum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.api.ForumApi;

/** One forum (module): its client, configuration, forum tree and signed-in user. */
public class Forum {
	public final long moduleId;
	public final String url;
	public final ForumApi api;
	public Map<String, Object> config;
	public Map<String, Object> userInfo;
	public List<ForumListItem> forums = new ArrayList<ForumListItem>();
	public List<ForumListItem> subscribedForums;
	public String userId;
	public String userName;

	public Forum(long moduleId, String url) {
		this.moduleId = moduleId;
		this.url = url;
		this.api = new ForumApi(url);
	}

	public boolean isSignedIn() {
		return userId != null;
	}

	public boolean isGuestSearchAllowed() {
		return config != null && Boolean.TRUE.equals(config.get("guest_search"));
	}

	public boolean isUnreadEnabled() {
		return config != null && Boolean.TRUE.equals(config.get("unread"));
	}
}
