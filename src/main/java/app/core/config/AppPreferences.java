/*
 * Reads the app's settings from the private preferences file named by FILE, and falls back to a
 * resource default when a key was never stored. The key constants are shared with callers such as
 * ThemeManager, which reads its colours through getString.
 */
package app.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.crypto.news.Apps.R;

/** The app's settings, with their defaults in resources. */
public class AppPreferences {
	public static final String FILE = "settings";
	public static final String FORUM_URL = "forum_url";
	public static final String MEDIA_URL = "media_url";
	public static final String SEARCH_MODE = "search_mode";
	public static final String DARK_THEME = "dark_theme";
	public static final String ACTION_BAR_COLOR = "action_bar_color";
	public static final String FLOAT_BUTTON_COLOR = "float_button_color";

	private final Context context;
	private final SharedPreferences settings;

	public AppPreferences(Context context) {
		this.context = context;
		this.settings = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public String getForumUrl() {
		return getString(FORUM_URL, R.string.default_forum_url);
	}

	public String getMediaUrl() {
		return getString(MEDIA_URL, R.string.default_media_url);
	}

	/** 1 shows the search item, 2 also the search text in the app bar. */
	public int getSearchMode() {
		return settings.getInt(SEARCH_MODE, context.getResources().getInteger(R.integer.default_search_mode));
	}

	public boolean isDarkTheme() {
		return settings.getBoolean(DARK_THEME, context.getResources().getBoolean(R.bool.default_dark_theme));
	}

	/**
	 * The default resource is resolved on every call, even when the key is stored. getForumUrl,
	 * getMediaUrl and ThemeManager's colour keys all go through here.
	 */
	public String getString(String key, int defaultResId) {
		return settings.getString(key, context.getString(defaultResId));
	}
}
