package core.lib.data.model;

import java.util.Date;
import java.util.HashMap;

/** A private conversation; participants maps a user id to {username (bytes), icon_url}. */
public class ForumConversation {
	public String id;
	public String title;
	public String authorId;
	public Date date;
	public HashMap<String, Object> participants;
}
