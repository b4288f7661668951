/*
 * Wraps AppPreferences for the theme. The dark flag is passed straight through, and each
 * getThemeConfig call builds a new ThemeConfig holding the two colour strings as stored, which
 * callers then parse, as MainActivity does with Color.parseColor.
 */
package app.core.config;

import com.crypto.news.Apps.R;

/** The theme settings: dark or light, and the bar and button colours. */
public class ThemeManager {

	public static class ThemeConfig {
		public String ActionBarBgColor;
		public String FloatActionButtonBgColor;
	}

	private final AppPreferences preferences;

	public ThemeManager(AppPreferences preferences) {
		this.preferences = preferences;
	}

	public boolean isDarkTheme() {
		return preferences.isDarkTheme();
	}

	public ThemeConfig getThemeConfig() {
		ThemeConfig config = new ThemeConfig();
		config.ActionBarBgColor = preferences.getString(AppPreferences.ACTION_BAR_COLOR, R.string.default_action_bar_color);
		config.FloatActionButtonBgColor = preferences.getString(AppPreferences.FLOAT_BUTTON_COLOR,
				R.string.default_float_button_color);
		return config;
	}
}
