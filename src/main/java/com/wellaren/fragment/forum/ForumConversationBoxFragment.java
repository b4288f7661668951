/*
 * Shows a paged list of one forum's conversations and appends pages in the background as the user
 * scrolls to the end. onActivityCreated sets up the list, a header spacer and a loading footer,
 * then either starts the first ConversationLoadTask or, if a task has already finished, reattaches
 * the kept adapter. Each task asks for page page+1 of pageSize items. On success it advances page,
 * fills ConversationAdapter and removes the footer once a short page marks the end. A menu
 * refresh, or a return from the new-conversation screen, clears the adapter and resets page to -1.
 * Tapping a row stores that conversation in the forum session and passes its id to the host
 * activity, which must implement ConversationSelectedListener.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellaren.activity.forum.ForumNewConversationActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.crypto.news.Apps.R;

import app.core.api.ForumApi;
import app.core.common.BackgroundTask;
import app.core.common.MenuIconTinter;
import app.core.data.forum.Forum;
import app.core.util.ColorUtil;
import app.core.util.DateUtil;
import app.core.util.ErrorReporter;
import app.core.util.ScreenUtil;
import core.lib.data.model.ForumConversation;
import core.lib.data.model.ForumConversationPage;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

	/**
	 * Set in onCreate. It supplies forumManager, themeManager and forumSession to every later
	 * step, so onActivityCreated and the task depend on onCreate having run first.
	 */
	public ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument. It is sent with every page request, passed to the
	 * sign-in and new-conversation screens, and handed to the selection callback.
	 */
	public long moduleId;

	public ConversationSelectedListener listener;
	/**
	 * Built from the first successful page's list; later pages are appended to it. The field
	 * outlives onActivityCreated, so a finished task's adapter can be reattached instead of
	 * reloading.
	 */
	public ConversationAdapter conversationAdapter;
	public Forum module;
	public ListView listView;
	public TextView emptyView;
	/**
	 * The most recent load. Scrolling starts a new load only once this one is FINISHED, and a null
	 * value tells onActivityCreated that no load has started yet.
	 */
	public ConversationLoadTask loadTask;
	/**
	 * Index of the last page loaded successfully, where -1 means none, so the next request asks
	 * for page 0. It only grows on success, so a failed page is requested again.
	 */
	public int page = -1;
	public int pageSize = 20;
	/**
	 * Stays true until a page returns fewer than pageSize items. While it is true, the footer is
	 * shown and reaching the last row triggers a load.
	 */
	public boolean hasMore = true;
	public View footerView;
	public boolean loading = false;

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, or -1 if the theme does not define
	 * it. The list header uses this value as its height.
	 */
	public int getActionBarHeight() {
		int actionBarSize;
		TypedValue typedValue = new TypedValue();
		int[] actionBarSizeAttr = new int[] { R.attr.actionBarSize };
		TypedArray typedArray = getActivity().obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
		actionBarSize = typedArray.getDimensionPixelSize(0, -1);
		typedArray.recycle();
		return actionBarSize;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View v = getView();
		// Any failure in this setup is reported and the remaining steps are skipped, which can
		// leave views or loadTask unset.
		try {
			ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// Get Module
			moduleId = this.getArguments().getLong("ARG_MODULE_ID");
			module = appContext.forumManager.getForum(moduleId);

			// Init empty view
			emptyView = (TextView) v.findViewById(com.crypto.news.Apps.R.id.empty);
			// The list and the empty view both start hidden; the first load result decides which
			// one to show.
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(com.crypto.news.Apps.R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(com.crypto.news.Apps.R.color.main_text_light));
			}

			// Init list view
			listView = (ListView) v.findViewById(com.crypto.news.Apps.R.id.list);
			listView.setVisibility(View.GONE);

			// header
			View headerView = new View(getActivity());
			// The spacer is as tall as the action bar plus 2 dp, so the first conversation starts
			// below the bar.
			headerView.setLayoutParams(
					new ListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + ScreenUtil.dpToPx(appContext, 2)));
			headerView.setMinimumHeight(getActionBarHeight());
			headerView.setClickable(true); // touch event block.
			// The header takes list position 0, so each adapter item sits one position later;
			// selectConversation corrects for that.
			listView.addHeaderView(headerView);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					selectConversation(position);
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last visible row is the last row of the list, counting the
					// header and footer. Example: firstVisibleItem 15 plus visibleItemCount 6
					// equals totalItemCount 21.
					if (hasMore && visibleItemCount > 0 && totalItemCount > 0
							&& firstVisibleItem + visibleItemCount == totalItemCount) {
						if (!loading) {
							// A load starts only after the previous one has finished. A null
							// loadTask, which means setup stopped early, never starts one here.
							if (loadTask != null && loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
								loadTask = new ConversationLoadTask();
								loadTask.execute();
							}
						}
					}
				}
			});

			// footer
			if (hasMore) {
				footerView = LayoutInflater.from(getActivity()).inflate(com.crypto.news.Apps.R.layout.footer_loading, listView, false);
				// Passing false makes the footer non-selectable, so taps on it do not reach
				// selectConversation.
				listView.addFooterView(footerView, null, false);
			}

			// Reattach path: a finished task's adapter is shown again without a new request. A
			// task that is still running sets the adapter itself in onPostExecute.
			if (loadTask != null) {
				if (loadTask.getStatus() == BackgroundTask.Status.FINISHED) {
					if (conversationAdapter != null) {
						if (conversationAdapter.getCount() > 0) {
							listView.setAdapter(conversationAdapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(conversationAdapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						// A null adapter here means the finished load failed, so the empty view is
						// shown.
						listView.setAdapter(conversationAdapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// First entry into this method: start loading page 0.
				loadTask = new ConversationLoadTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 matches the startActivityForResult call in onOptionsItemSelected. Only
		// that code with result code 1 reloads the list from the first page.
		if ((requestCode == 8) && (resultCode == 1)) {
			// Start refreshing
			if (conversationAdapter != null) {
				conversationAdapter.clear();
				conversationAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			// Resetting to -1 makes the next request ask for page 0 and lets onPreExecute put the
			// footer back if it was removed.
			page = -1;
			loadTask = new ConversationLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			listener = (ConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ConversationSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// getActivity is non-null here because onAttach runs before onCreate.
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(com.crypto.news.Apps.R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(com.crypto.news.Apps.R.id.menu_refresh);
			MenuItem newConversationItem = menu.findItem(com.crypto.news.Apps.R.id.menu_new_conversation);
			// When ColorUtil picks white as the contrast color for the action bar background, both
			// icons are tinted white; otherwise they are tinted grey600. The drawables are the
			// same in both cases.
			if (ColorUtil.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(com.crypto.news.Apps.R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.white);

				newConversationItem.setIcon(com.crypto.news.Apps.R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationItem, R.color.white);
			} else {
				refreshItem.setIcon(com.crypto.news.Apps.R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, com.crypto.news.Apps.R.color.grey600);

				newConversationItem.setIcon(com.crypto.news.Apps.R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, newConversationItem, com.crypto.news.Apps.R.color.grey600);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's XML layout parameters are not
		// applied.
		return inflater.inflate(com.crypto.news.Apps.R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.crypto.news.Apps.R.id.menu_new_conversation:
			// When the user is not signed in, the sign-in screen opens without a request code, so
			// no list refresh follows it.
			if (!module.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				// Launched through the activity with request code 8, the code that
				// onActivityResult checks.
				getActivity().startActivityForResult(intent, 8);
			}
			break;
		case com.crypto.news.Apps.R.id.menu_refresh:
			// Refresh is ignored while a load is running, so two tasks never append to the adapter
			// at the same time through this path.
			if (loadTask != null && loadTask.getStatus() != BackgroundTask.Status.FINISHED) {
				break;
			}
			if (conversationAdapter != null) {
				conversationAdapter.clear();
				conversationAdapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			loadTask = new ConversationLoadTask();
			loadTask.execute();
			break;
		}
		// The superclass result is returned even for the items handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(com.crypto.news.Apps.R.id.menu_refresh);
		refreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Makes the menu items visible again whenever the fragment resumes.
		this.setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public final void selectConversation(int position) {
		// Minus 1 for header
		ForumConversation conversation = conversationAdapter.getItem(position - 1);

		// The conversation is stored in the shared session before the listener runs, so the
		// receiver can read it from there.
		appContext.forumSession.currentConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.id);
	}

	/**
	 * Create a container activity to any this fragment must implement this
	 * interface
	 */
	public interface ConversationSelectedListener {
		/**
		 * Callback interface for when a conversation is selected
		 */
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public class ViewHolder {
		public TextView authorView;
		public TextView timeView;
		public TextView titleView;
		public TextView contentView;
		public SimpleDraweeView avatarView;
	}

	/**
	 * Setting the bar to GONE when the fade ends keeps it hidden after the animation stops
	 * affecting how it is drawn.
	 */
	public class ProgressBarFadeListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public ProgressBarFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	}

	public final void fadeOutProgressBar() {
		try {
			// getView is null once the fragment's view is destroyed; in that case nothing is
			// faded.
			if (getView() != null) {
				ProgressBar progressBar = (ProgressBar) getView().findViewById(com.crypto.news.Apps.R.id.progress);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), com.crypto.news.Apps.R.anim.fade_out_fast);
				fadeOutAnimation.setAnimationListener(new ProgressBarFadeListener(progressBar));
				progressBar.startAnimation(fadeOutAnimation);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * If the view is gone, the lookup throws, and the exception is caught and reported.
	 */
	public final void showProgressBar() {
		try {
			ProgressBar progressBar = (ProgressBar) getView().findViewById(com.crypto.news.Apps.R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * onPreExecute prepares the footer and spinner, doInBackground fetches one page, and
	 * onPostExecute applies the result to the list on return.
	 */
	public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumApi.Result<ForumConversationPage>> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			// A load from page 0 pages again from the start, with the loading footer.
			if (page == -1 && !hasMore) {
				hasMore = true;
				// Restores the footer that an earlier short page removed.
				listView.addFooterView(footerView, null, false);
			}
			showProgressBar();
		}

		@Override
		public void onProgressUpdate(Void... params) {
		}

		@Override
		public ForumApi.Result<ForumConversationPage> doInBackground(Void... params) {
			try {
				// Asks for the page after the last successful one. page itself changes only in
				// onPostExecute on success.
				return appContext.forumManager.getConversations(moduleId, page + 1, pageSize);
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
			// A null result is treated as a failure in onPostExecute, which then shows the
			// standard error message.
			return null;
		}

		@Override
		public void onPostExecute(ForumApi.Result<ForumConversationPage> result) {

			// If the fragment was detached while loading, the result is dropped, since getString
			// and getActivity need an attached fragment.
			if (!isAdded()) {
				return;
			}

			if (result != null && result.success && result.data != null && result.data.conversations != null
					&& result.data.conversations.size() >= 0) {
				// Increase current Page
				page++;

				if (conversationAdapter == null) {
					if (appContext.themeManager.isDarkTheme()) {
						// The first page's list becomes the adapter's backing list. getView
						// inflates the card layout passed last, so that argument sets the rows'
						// look for the dark or light theme.
						conversationAdapter = new ConversationAdapter(appContext, com.crypto.news.Apps.R.layout.forum_conversation_box,
								result.data.conversations, com.crypto.news.Apps.R.layout.forum_conversation_box_card_dark);
					} else {
						conversationAdapter = new ConversationAdapter(appContext, com.crypto.news.Apps.R.layout.forum_conversation_box,
								result.data.conversations, com.crypto.news.Apps.R.layout.forum_conversation_box_card_light);
					}

					listView.setAdapter(conversationAdapter);
				} else {
					// ArrayAdapter adds to the same list the adapter's conversations field refers
					// to, so getView's positions stay aligned with the adapter's items.
					conversationAdapter.addAll(result.data.conversations);

					// After the view is recreated, the adapter can exist without being attached to
					// the new ListView.
					if (listView.getAdapter() == null) {
						listView.setAdapter(conversationAdapter);
					}
				}

				// Example: with pageSize 20, a page of 13 sets hasMore to false and removes the
				// footer, which stops further loads. A full page of 20 keeps paging, and a
				// following empty page ends it.
				if (result.data.conversations.size() < pageSize) {
					hasMore = false;
				}

				if (!hasMore) {
					listView.removeFooterView(footerView);
				}

				if (conversationAdapter == null || conversationAdapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}

				// Page 0 means a fresh list, so the list jumps to the first row below the header.
				if (page == 0) { // first page

					listView.setSelectionAfterHeaderView();
				}

				loading = false;
				fadeOutProgressBar();
			} else {
				// Conversations loaded before stay on screen, and scrolling retries the page.
				if (conversationAdapter == null || conversationAdapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// The server's message is preferred; a null or empty one falls back to the generic
				// error string.
				String message = null;
				if (result != null && result.message != null && result.message.length() > 0) {
					message = result.message;
				} else {
					message = getString(com.crypto.news.Apps.R.string.standard_error_message);
				}
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}

			fadeOutProgressBar();
		}

	}

	public class ConversationAdapter extends ArrayAdapter<ForumConversation> {
		public ApplicationContext appContext;
		public int layoutResId;
		public List<ForumConversation> conversations;
		public LayoutInflater inflater;

		public ConversationAdapter(Context context, int resourceId, List<ForumConversation> conversations,
				int layoutResId) {
			super(context, resourceId, conversations);
			appContext = (ApplicationContext) context.getApplicationContext();
			// This is the same list the ArrayAdapter holds, so clear and addAll change what
			// getView reads.
			this.conversations = conversations;
			this.layoutResId = layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder = null;
				// A new row is inflated and its views cached in a holder; a recycled row reuses
				// the holder stored in its tag.
				if (convertView == null) {
					// inflate the layout
					convertView = inflater.inflate(layoutResId, null, false);
					holder = new ViewHolder();
					holder.authorView = (TextView) convertView.findViewById(com.crypto.news.Apps.R.id.conversationauthor);
					holder.timeView = (TextView) convertView.findViewById(com.crypto.news.Apps.R.id.conversationtime);
					holder.titleView = (TextView) convertView.findViewById(com.crypto.news.Apps.R.id.conversationtitle);
					holder.contentView = (TextView) convertView.findViewById(com.crypto.news.Apps.R.id.shortcontent);
					holder.avatarView = (SimpleDraweeView) convertView.findViewById(com.crypto.news.Apps.R.id.usericon);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				ForumConversation conversation = conversations.get(position);

				String iconUrl = null;
				String author = null;
				if (conversation.participants != null) {
					// participants is keyed by author id. The author's entry is a map that may
					// hold "icon_url" and "username".
					if (conversation.participants.containsKey(conversation.authorId)) {
						HashMap<String, Object> user = (HashMap<String, Object>) conversation.participants.get(conversation.authorId);

						if (user.containsKey("icon_url")) {
							iconUrl = (String) user.get("icon_url");
						}

						if (user.containsKey("username")) {
							// The username arrives as bytes and is decoded with the platform's
							// default charset.
							byte[] authorBytes = (byte[]) user.get("username");
							author = new String(authorBytes);
						}
					}
				}

				// An empty or missing icon URL, or no participants, falls back to the theme's
				// default avatar, so a recycled row never keeps another conversation's avatar.
				if (iconUrl != null && iconUrl.length() > 0) {
					PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
							.setUri(Uri.parse(iconUrl));

					builder.setAutoPlayAnimations(true);
					builder.setOldController(holder.avatarView.getController());
					holder.avatarView.setController(builder.build());
				} else {
					if (appContext.themeManager.isDarkTheme()) {
						holder.avatarView.setImageResource(com.crypto.news.Apps.R.drawable.default_avatar_dark);
					} else {
						holder.avatarView.setImageResource(com.crypto.news.Apps.R.drawable.default_avatar_light);
					}
				}

				// Without a username, the raw author id is shown instead.
				if (author == null) {
					author = conversation.authorId;
				}

				holder.authorView.setText(author);

				if (conversation.date != null) {
					Date date = conversation.date;
					holder.timeView.setVisibility(View.VISIBLE);

					boolean isToday = DateUtil.isSameDay(date, new Date());
					if (isToday) {
						holder.timeView.setText(DateUtil.formatTime(appContext, date, TimeZone.getDefault()));
					} else {
						holder.timeView.setText(DateUtil.formatDate(appContext, date, TimeZone.getDefault()));
					}
				} else {

					// With no date, the time view stays visible but is cleared, so a recycled row
					// does not show another conversation's time.
					holder.timeView.setVisibility(View.VISIBLE);
					holder.timeView.setText("");
				}

				// Change color
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_dark_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_light_footer));
					holder.contentView.setTextColor(appContext.getResources()
							.getColor(com.crypto.news.Apps.R.color.theme_light_footer));
				}

				// An empty title hides the view. A non-empty one sets it visible again, since a
				// recycled row may have left it GONE.
				if (conversation.title != null && conversation.title.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);

					holder.titleView.setText(conversation.title);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// A binding error is reported and the row is returned partly filled, or null if
				// inflation itself failed.
				ErrorReporter.reportException(ex);
			}
			return convertView;
		}
	}

}
