/*
 * ForumManager fills the listing fields from each topic struct. sticky, announcement,
 * authorUserName, approved and every can-flag except canReply are not set there, so they keep
 * false or null.
 */
package app.core.data.forum;

import java.util.Date;

public class ForumTopic {
	public String forumId;
	public String topicId;
	public String title;
	public boolean sticky;
	public boolean announcement;
	public boolean closed;
	public boolean deleted;
	public int replyCount;
	public boolean isNew;
	public int viewCount;
	public String authorDisplayName;
	public String authorName;
	public String authorUserName;
	public int likeCount;
	public Date lastReplyTime;
	public Date postTime;
	public String shortContent;
	public String avatarUrl;
	public boolean subscribed;
	public boolean canReply;
	public boolean canDelete;
	public boolean approved;
	public boolean canMove;
	public boolean canStick;
	public boolean canClose;
	public boolean canApprove;
}
