package core.lib.data.model;

import java.util.ArrayList;
import java.util.List;

/** One page of the conversation inbox. */
public class ForumConversationPage {
	public List<ForumConversation> conversations = new ArrayList<ForumConversation>();
}
