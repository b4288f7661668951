package app.core.data.forum;

import core.lib.data.model.ForumConversation;

/** What the user picked last, for the screen that shows it. */
public class ForumSession {
	public ForumTopicItem selectedTopic;
	public ForumConversation currentConversation;
}
