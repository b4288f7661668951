/*
 * Keeps each forum's signed-in user id and name in a private preferences file, under keys suffixed
 * with the forum's module id, so modules keep separate entries. save uses apply, so the write
 * finishes in the background.
 */
package app.core.data.forum;

import android.content.Context;
import android.content.SharedPreferences;

/** The user that signed in to each forum, kept for the next start. */
public class CredentialManager {
	private final SharedPreferences store;

	public CredentialManager(Context context) {
		store = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserId(Forum forum) {
		return store.getString("user_id_" + forum.moduleId, null);
	}

	public String getUserName(Forum forum) {
		return store.getString("user_name_" + forum.moduleId, null);
	}

	public void save(Forum forum) {
		store.edit().putString("user_id_" + forum.moduleId, forum.userId)
				.putString("user_name_" + forum.moduleId, forum.userName).apply();
	}
}
