package app.core.config;

public final class Constants {

	private Constants() {
	}

	/** Which listing a topic list shows. */
	public enum Display {
		Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
	}

	/** Screens reported to the tracker. */
	public enum Module {
		FeedArticleView
	}
}
