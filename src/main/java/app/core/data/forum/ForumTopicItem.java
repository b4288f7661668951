package app.core.data.forum;

/** A row of a topic list: a topic, or a forum (forumId and forumName only). */
public class ForumTopicItem extends ForumTopic {

	public enum ItemType {
		Topic, Forum
	}

	public ItemType type;
	public String forumName;
}
