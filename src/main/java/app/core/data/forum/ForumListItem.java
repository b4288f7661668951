package app.core.data.forum;

/** A forum of the flat forum list; a top-level forum has parentId "0". */
public class ForumListItem {
	public String id;
	public String name;
	public String parentId;
	public boolean subOnly;
	public boolean hasNew;
}
