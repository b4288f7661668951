/*
 * Shows forum search results by hosting a ForumTopicFragment in Search display mode, with the
 * query as the title, and opens a chosen topic through MainActivity.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.wellaren.activity.MainActivity;
import com.wellaren.fragment.forum.ForumTopicFragment;

import app.core.config.Constants.Display;

/** The topics found for "ARG_SEARCH_QUERY", under an action bar that overlays them. */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate builds the window decor; the
		// overlay lets the list draw beneath the action bar.
		supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
		setTitle(query);
		// On recreation the fragment manager restores the existing fragment, so adding one here
		// again would stack a second list on top of it.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
			args.putString("ARG_SEARCH_QUERY", query);
			args.putSerializable("ARG_DISPLAY_MODE", Display.Search);
			ForumTopicFragment fragment = new ForumTopicFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		MainActivity.openTopicPage(this, moduleId, forumId, topicId);
	}
}
