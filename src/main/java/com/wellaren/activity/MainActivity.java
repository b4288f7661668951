/*
 * Hosts the app's screens in content_frame, swapping fragments from the options menu through show,
 * and acts as the listener for topic and conversation picks made in those fragments. The
 * application object supplies the managers and the ForumSession. The fragments must set
 * selectedTopic or currentConversation on it before calling back, since the callbacks read the
 * topic's title and the conversation from there. Fragments can slide the toolbar away and back
 * through hideToolbar and showToolbar.
 */
package com.wellaren.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.crypto.news.Apps.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.ExoMediaPlayerFragment;
import com.wellaren.fragment.forum.ForumConversationBoxFragment;
import com.wellaren.fragment.forum.ForumRootFragment;
import com.wellaren.fragment.forum.ForumTopicFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core.api.ForumApi;
import app.core.config.Constants.Display;
import app.core.config.ModuleManager;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumTopicItem;
import core.lib.data.model.ForumConversation;

/**
 * The launcher: a toolbar and an ad banner over the content, and an options menu that shows each
 * forum screen and the player in it.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener,
		ForumConversationBoxFragment.ConversationSelectedListener {
	/**
	 * Always the one forum module, and every screen this activity opens is given this id.
	 */
	private final long moduleId = ModuleManager.FORUM_MODULE_ID;
	private ApplicationContext appContext;
	private View topBar;
	private boolean toolbarShown = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		appContext = (ApplicationContext) getApplicationContext();
		// The theme has to be set before super.onCreate so the layout inflates with it.
		setTheme(appContext.themeManager.isDarkTheme() ? R.style.AppTheme_Dark : R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundColor(Color.parseColor(appContext.themeManager.getThemeConfig().ActionBarBgColor));
		setSupportActionBar(toolbar);
		topBar = findViewById(R.id.top_bar);
		appContext.adManager.setBanner(findViewById(R.id.banner));
		// Only on a fresh start: after recreation the fragment manager restores the shown
		// fragment, and showing the index again would replace it.
		if (savedInstanceState == null)
			show(R.id.menu_forum_index);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return show(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	/** Shows the screen of a main menu item; false for any other item. */
	private boolean show(int itemId) {
		Fragment fragment;
		Bundle args = new Bundle();
		// The inbox and listing screens read ARG_MODULE_ID, while the browse screen uses its own
		// keys ModuleId and ForumId.
		args.putLong("ARG_MODULE_ID", moduleId);
		if (itemId == R.id.menu_forum_index) {
			Bundle browse = new Bundle();
			// Forum id "0" is the root, whose children are the top-level forums.
			browse.putString("ForumId", "0");
			browse.putLong("ModuleId", moduleId);
			fragment = ForumRootFragment.newInstance(browse);
		} else if (itemId == R.id.menu_inbox) {
			fragment = new ForumConversationBoxFragment();
			fragment.setArguments(args);
		} else if (itemId == R.id.menu_player) {
			fragment = new ExoMediaPlayerFragment();
		} else {
			// Each listing item maps to its Display mode, and any other id yields null.
			Display mode = itemId == R.id.menu_subscribed ? Display.Subscribed
					: itemId == R.id.menu_unread ? Display.Unread
					: itemId == R.id.menu_timeline ? Display.Timeline
					: itemId == R.id.menu_participated ? Display.Participated
					: itemId == R.id.menu_my_topics ? Display.StartedBy
					: itemId == R.id.menu_my_replies ? Display.RepliedBy : null;
			if (mode == null)
				return false;
			Forum forum = appContext.forumManager.getForum(moduleId);
			args.putSerializable("ARG_DISPLAY_MODE", mode);
			// The saved user, not the live session, decides whose topics and replies are listed;
			// both values are null if nobody has signed in and been saved.
			args.putString("ARG_USER_NAME", appContext.credentialManager.getUserName(forum));
			args.putString("ARG_USER_ID", appContext.credentialManager.getUserId(forum));
			fragment = ForumRootFragment.newInstance(args);
		}
		// replace drops the current screen without adding it to the back stack, so Back leaves the
		// activity.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		return true;
	}

	@Override
	public void onTopicSelected(Long moduleId, String forumId, String topicId) {
		openTopicPage(this, moduleId, forumId, topicId);
	}

	/** Opens the selected topic's web page in a browser. */
	public static void openTopicPage(Activity activity, long moduleId, String forumId, String topicId) {
		ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
		// The topic comes from the session, so its title and announcement flag must belong to
		// topicId; a null selectedTopic throws here.
		ForumTopicItem topic = appContext.forumSession.selectedTopic;
		String url = ForumApi.getTopicUrl(appContext.forumManager.getForum(moduleId), topicId, topic.title, forumId,
				topic.announcement);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	@Override
	public void onConversationSelected(Long moduleId, String conversationId) {
		ForumConversation conversation = appContext.forumSession.currentConversation;
		List<String> names = new ArrayList<String>();
		// participants maps ids to user structs, and each is read for its username, which may
		// arrive as base64 bytes.
		for (Object user : conversation.participants.values()) {
			names.add(ForumApi.text(((Map<?, ?>) user).get("username")));
		}
		new AlertDialog.Builder(this).setTitle(conversation.title).setMessage(TextUtils.join(", ", names))
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** Hands results of requests the fragments started through this activity on to them. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every attached fragment gets each result, so fragments must check requestCode
		// themselves.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	public boolean isToolbarShown() {
		return toolbarShown;
	}

	public void hideToolbar(Animator.AnimatorListener listener) {
		// The flag changes at once, before the animation ends, while the bar slides up by its own
		// height.
		toolbarShown = false;
		topBar.animate().translationY(-topBar.getHeight()).setListener(listener);
	}

	public void showToolbar(Animator.AnimatorListener listener) {
		toolbarShown = true;
		topBar.animate().translationY(0).setListener(listener);
	}
}
