/*
 * Shows a paged, pull-to-refresh list of forum topics for one forum module, plus sub-forum rows in
 * Subscribed mode, and chooses what to fetch from the Display mode in its arguments. onCreate
 * keeps the application context. onActivityCreated reads the arguments, builds the list with an
 * optional spacer header and a loading footer, and starts the first TopicLoadTask. That task
 * fetches the next page in the background and then, on the UI thread, appends converted
 * ForumTopicItem rows to ForumTopicAdapter. The fields page, hasMore and loading are shared by the
 * scroll listener, the refresh actions and the task, and the scroll and refresh paths start a new
 * task only once the previous one has finished. Taps open a topic through the host's
 * OnTopicSelectedListener or a forum in a new fragment, and the context menu shares a topic or
 * toggles its subscription through SubscribeToggleTask.
 */
package com.wellaren.fragment.forum;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumNewTopicActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.view.MultiSwipeRefreshLayout;
import com.crypto.news.Apps.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

import app.core.api.ForumApi;
import app.core.common.BackgroundTask;
import app.core.common.BackgroundTask.Status;
import app.core.common.ColorShade;
import app.core.common.MenuIconTinter;
import app.core.config.Constants.Display;
import app.core.config.Constants.Module;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumListItem;
import app.core.data.forum.ForumTopic;
import app.core.data.forum.ForumTopicItem;
import app.core.data.forum.ForumTopicItem.ItemType;
import app.core.util.ColorUtil;
import app.core.util.DateUtil;
import app.core.util.ErrorReporter;
import app.core.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ForumTopicFragment extends Fragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
	/**
	 * Bound to the Looper of the thread that constructs the fragment; onRefresh uses it to stop
	 * the swipe spinner one second later.
	 */
	private final Handler handler = new Handler();
	private MultiSwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Assigned in onAttach from the host activity and called by openTopic, so topic taps reach the
	 * host only after attach.
	 */
	OnTopicSelectedListener topicSelectedListener;
	private ForumTopicAdapter adapter;
	private ApplicationContext appContext;
	private ObservableListView listView;
	private View headerView;
	/**
	 * Number of header rows added to listView, 0 or 1. ListView positions count the header and
	 * adapter indexes do not, so the click and context-menu paths subtract this value; e.g. with
	 * the spacer present, list position 3 is adapter item 2.
	 */
	private int headerCount;
	private TextView emptyView;
	/**
	 * The most recent TopicLoadTask. Null means no load has started yet; its status is checked
	 * before scrolling or refresh starts another load.
	 */
	private TopicLoadTask loadTask;
	private MainActivity mainActivity;
	MenuItem searchMenuItem = null;
	SearchView searchView;
	/**
	 * True while more pages may exist. It turns false when a page returns fewer than pageSize
	 * topics or when the mode is not paged, and the loading footer is removed once it is false.
	 */
	private boolean hasMore = true;
	private View footerView;
	/**
	 * Set in TopicLoadTask.onPreExecute and cleared in its onPostExecute, so the scroll listener
	 * does not start a second load while one is running.
	 */
	private boolean loading = false;

	/**
	 * Argument values: userName and userId feed the participated, started-by and replied-by
	 * queries, and searchQuery feeds the search query.
	 */
	String userName;
	String userId;
	/**
	 * Set only when the arguments carry ARG_FORUM_ID; browse loads use it, and it is passed on
	 * when a new topic is started.
	 */
	String forumId;
	String searchQuery;
	private long moduleId;
	/**
	 * Index of the last page appended, -1 before any. TopicLoadTask requests page + 1 and
	 * increments this only after a successful load, so the first request is page 0. Resetting it
	 * to -1 together with clearing the adapter reloads from the start.
	 */
	private int page = -1;
	/**
	 * Topics requested per call; a page shorter than this marks the end of the list.
	 */
	private int pageSize = 20;
	/**
	 * The module's Forum, read in onActivityCreated; its sign-in and unread settings decide menu
	 * entries and row colors.
	 */
	Forum forum;

	/**
	 * Read from the arguments; it selects the query TopicLoadTask runs, and Browse alone offers
	 * the new-topic actions.
	 */
	Display displayMode;

	// Container Activity must implement this interface
	public interface OnTopicSelectedListener {
		/**
		 * Receives the module and the ids of the tapped topic; openTopic stores the full item in
		 * the forum session before calling this.
		 */
		public void onTopicSelected(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Resolves the theme's actionBarSize attribute to pixels and returns -1 when the theme gives
	 * no value. The array is recycled because TypedArray instances are pooled.
	 */
	public int getActionBarHeight() {
		final TypedValue tv = new TypedValue();
		final int[] attr = new int[] { R.attr.actionBarSize };
		final TypedArray array = getActivity().obtainStyledAttributes(tv.data, attr);
		final int actionBarHeight = array.getDimensionPixelSize(0, -1);
		array.recycle();
		return actionBarHeight;
	}

	/**
	 * Maps a list position to its on-screen child by subtracting the first visible position; e.g.
	 * first visible 5 and index 7 give child 2. Returns null for positions scrolled out of view,
	 * since only visible rows have child views.
	 */
	private View getChildViewAt(int index) {
		try {
			if (index >= listView.getFirstVisiblePosition() && index <= listView.getLastVisiblePosition()) {
				return listView.getChildAt(index - listView.getFirstVisiblePosition());
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
		return null;

	}

	/**
	 * Fades the bar out, and ProgressBarHider sets it to GONE only when the fade ends, so the bar
	 * stays drawn during the animation. Nothing happens when the fragment currently has no view.
	 */
	private void hideProgress() {
		try {
			if (this.getView() != null) {
				final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				final Animation fadeOutBar = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				fadeOutBar.setAnimationListener(new ProgressBarHider(progressBar));
				progressBar.startAnimation(fadeOutBar);
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Chooses whether a forum shows its topics or its sub-forums and pushes the matching fragment
	 * onto the parent fragment's child back stack. commitAllowingStateLoss lets the transaction
	 * run even after state was saved. Any failure, including the lack of a parent fragment, is
	 * reported and not thrown.
	 */
	public void openForum(Long moduleId, String forumId, String currentForumId) {
		try {
			// Needed for its forums list, which is scanned below for children of forumId.
			Forum currentForum = appContext.forumManager.getForum(moduleId);

			ForumListItem item = appContext.forumManager.getForumListItem(moduleId, forumId);
			// An id the module's forum list does not know opens nothing.
			if (item==null)
				return;

			// set when another forum has this one as its parent
			boolean isMyForum = false;

			// A sub-only forum goes to the browse screen in any case, so the scan for children is
			// skipped.
			if (!item.subOnly) {
				for (ForumListItem f : currentForum.forums) {
					if (f.parentId.equals(forumId)) {
						isMyForum = true;
						break;
					}
				}
			}

			// forums without sub-forums list their topics, the others are browsed
			if ((!item.subOnly && !isMyForum) || currentForumId == forumId) {

				// The new list gets Browse mode and this forum id under the keys onActivityCreated
				// reads; a currentForumId identical to forumId also leads here.
				Fragment fragment = new ForumTopicFragment();
				Bundle bundle = new Bundle();
				bundle.putString("ARG_FORUM_ID", forumId);
				bundle.putLong("ARG_MODULE_ID", moduleId);
				bundle.putSerializable("ARG_DISPLAY_MODE", Display.Browse);
				fragment.setArguments(bundle);

				// Replacing inside the parent's child manager with addToBackStack lets Back return
				// to the current list.
				FragmentManager fm = getParentFragment().getChildFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
				ft.addToBackStack("ForumTopicFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commitAllowingStateLoss();

			} else {
				Fragment fragment = new ForumBrowseFragment();
				Bundle bundle = new Bundle();
				// ForumBrowseFragment receives its ids under keys that differ from the ARG_ keys
				// this class reads.
				bundle.putString("ForumId", forumId);
				bundle.putLong("ModuleId", moduleId);
				fragment.setArguments(bundle);

				FragmentManager fm = getParentFragment().getChildFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
				ft.addToBackStack("ForumBrowseFragment");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commitAllowingStateLoss();
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * index is an adapter index with the header already removed; "-1" is handed to openForum as
	 * the current forum id for its comparison.
	 */
	private void openForumAt(int index) {
		try {
			ForumTopicItem item = adapter.getItem(index);
			openForum(moduleId, item.forumId, "-1");
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Missing items and forum rows are ignored. The item goes into the forum session before the
	 * listener runs, so the host can read the whole row while it handles the ids.
	 */
	private void openTopic(int index) {
		try {
			ForumTopicItem item = adapter.getItem(index);
			if (item == null)
				return;
			if (item.type != ItemType.Topic)
				return;

			appContext.forumSession.selectedTopic = item;
			topicSelectedListener.onTopicSelected(moduleId, item.forumId, item.topicId);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * Expects searchView to have been taken from the menu item already. The view is configured and
	 * gets this fragment as its submit and close listener; any failure is reported.
	 */
	private void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
			searchView.setIconifiedByDefault(true);
			searchView.setQueryHint(getString(R.string.search));

			// Assumes current activity is the searchable activity
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			if (searchManager != null) {
				// getSearchableInfo returns null when the activity declares no searchable
				// configuration, and that null is passed to the view as is.
				SearchableInfo searchInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(searchInfo);
			}
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * index is an adapter index. Builds a plain-text send intent with the title as subject and
	 * "title, blank line, topic URL" as body, shown through a chooser. Error is caught as well as
	 * Exception, so a failure here is reported instead of ending the app.
	 */
	private void shareTopic(int index) {
		try {
			ForumTopicItem item = adapter.getItem(index);
			if (item == null)
				return;
			if (item.type != ItemType.Topic)
				return;

			String url = ForumApi.getTopicUrl(forum, item.topicId, item.title, item.forumId, item.announcement);
			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			sharingIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
			sharingIntent.setType("text/plain");
			startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		} catch (Error er) {
			ErrorReporter.reportError(er);
		}
	}

	/**
	 * Shows the bar at once, with no fade; hideProgress fades it back out. A missing view throws,
	 * and the exception is reported.
	 */
	private void showProgress() {
		try {
			final ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}
	}

	/**
	 * The subscribe icon is flipped on screen before the request runs, based on the flag the row
	 * had. The index passed in is a list position: less headerCount it is the adapter item, as it
	 * is the visible child.
	 */
	private void toggleSubscribe(int index) {
		try {
			// e.g. with one header row, list position 4 is adapter item 3, while getChildViewAt(4)
			// still finds the on-screen row for the icon.
			ForumTopicItem topic = adapter.getItem(index - headerCount);
			if (topic.subscribed)
				getChildViewAt(index).findViewById(R.id.subscribe_icon).setVisibility(View.GONE);
			else
				getChildViewAt(index).findViewById(R.id.subscribe_icon).setVisibility(View.VISIBLE);
			// The task gets the adapter index because it reads its item from the adapter, not from
			// the list.
			new SubscribeToggleTask(index - headerCount).execute();
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		} catch (Error er) {
			ErrorReporter.reportError(er);
		}
	}

	/**
	 * Runs after onCreate has set appContext and after onCreateView has inflated the layout, so
	 * both the arguments and the views exist here. It reads the arguments, builds the list, wires
	 * the listeners, and then either starts the first load or rebinds a finished one.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			final Bundle bundle = getArguments();
			moduleId = bundle.getLong("ARG_MODULE_ID");
			userName = bundle.getString("ARG_USER_NAME");
			userId = bundle.getString("ARG_USER_ID");
			searchQuery = bundle.getString("ARG_SEARCH_QUERY");
			// Makes this module current before its Forum is read.
			appContext.moduleManager.setCurrentModule(moduleId);
			forum = appContext.forumManager.getForum(moduleId);

			displayMode = (Display) bundle.getSerializable("ARG_DISPLAY_MODE");
			// Without ARG_FORUM_ID, forumId keeps its previous value, null on a new instance.
			if (bundle.containsKey("ARG_FORUM_ID"))
				forumId = bundle.getString("ARG_FORUM_ID");

			View v = getView();
			emptyView = (TextView) v.findViewById(R.id.empty);
			listView = (ObservableListView) v.findViewById(R.id.list);

			headerCount = 0;
			// A clickable spacer header keeps the first row below the overlaying bar in these two
			// hosts. Its height is the action bar plus 4 dp, or plus 54 dp in MainActivity, and
			// its minimum height is the bare action bar height.
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				headerCount = 1;
				int paddingTop = 4;
				if (getActivity() instanceof MainActivity) {
					paddingTop += 50;
				}
				headerView = new View(getActivity());
				headerView.setLayoutParams(
						new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight() + ScreenUtil.dpToPx(appContext, paddingTop)));
				headerView.setMinimumHeight(getActionBarHeight());
				headerView.setClickable(true);
				listView.addHeaderView(headerView);
			}
			listView.setScrollViewCallbacks(this);

			// Colors come from the theme config: a color string that cannot be parsed is reported
			// without stopping setup, and the pressed color is the normal color darkened by 0.2.
			floatingButton = (FloatingActionButton) v.findViewById(R.id.float_action_button);
			try {
				floatingButton.setColorNormal(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor));
				floatingButton.setColorPressed(ColorShade.darken(Color.parseColor(appContext.themeManager.getThemeConfig().FloatActionButtonBgColor), 0.2d));
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}

			// Holds whatever onCreateOptionsMenu last set; before the menu is created it is false,
			// so the button starts hidden.
			if (showFloatingButton) {
				floatingButton.setVisibility(View.VISIBLE);
				floatingButton.show(false);
			} else {
				floatingButton.setVisibility(View.GONE);
				floatingButton.hide(false);
			}

			// Signed-out users are sent to sign-in; signed-in users open the new-topic screen with
			// request code 4, which onActivityResult matches to reload.
			floatingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!forum.isSignedIn()) {
						Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					} else {
						Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", forumId);
						startActivityForResult(intent, 4);
					}
				}
			});

			// Both stay hidden until a load finishes and chooses which one to show.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

			// Registering the list makes a long press call onCreateContextMenu with the row's list
			// position.
			this.registerForContextMenu(listView);

			// theme
            if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}					

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// getItemAtPosition takes the list position with the header counted, while
					// openForumAt and openTopic take the adapter index.
					ForumTopicItem item = (ForumTopicItem) parent.getItemAtPosition(index);
					if (item.type == ItemType.Forum) {
						openForumAt(index - headerCount);
					} else {
						openTopic(index - headerCount);
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (hasMore && visibleItemCount > 0 && totalItemCount > 0
							&& (firstVisibleItem + visibleItemCount) == totalItemCount) {
						if (!loading && loadTask != null && loadTask.getStatus() == Status.FINISHED) {
							loadTask = new TopicLoadTask();
							loadTask.execute();
						}
					}
				}
			});

			// The footer is added before this method sets any adapter, and as a non-selectable row
			// so taps on it do nothing.
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// A new instance starts loading here. When this method runs again on an instance whose
			// task has finished, the kept adapter is bound to the new list view without
			// refetching; a task that is still running binds through its own onPostExecute.
			if (loadTask == null) {
				loadTask = new TopicLoadTask();
				loadTask.execute();
			} else if (loadTask.getStatus() == Status.FINISHED) {
				if (adapter != null) {
					if (adapter.getCount() > 0) {
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);

					} else {
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				} else {
					listView.setAdapter(adapter);
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ex) {
			ErrorReporter.reportException(ex);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the new-topic screen (request 4) clears the rows, returns page to -1
		// and reloads from page 0.
		if (requestCode == 4 && resultCode == 1) {
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			page = -1;
			loadTask = new TopicLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at once with a ClassCastException naming the activity when the host does not
			// implement the callback.
			topicSelectedListener = (OnTopicSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnTopicSelectedListener");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context-menu selections are offered to every fragment, so only the fragment visible to
		// the user acts and the others return false. toggleSubscribe takes the list position,
		// while shareTopic is given the adapter index.
		if (this.getUserVisibleHint()) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				if (item.getItemId() == R.id.menu_toggle_subscribe) {
					toggleSubscribe(info.position);
					return true;
				} else if (item.getItemId() == R.id.menu_share) {
					shareTopic(info.position - headerCount);
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_original_post) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
					return true;
				} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
					return true;
				} else {
					return super.onContextItemSelected(item);
				}
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				return super.onContextItemSelected(item);
			}
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// appContext is read here, before onActivityCreated and the later callbacks use it.
		// mainActivity stays null in other hosts, which turns off toolbar and banner handling on
		// scroll.
		super.onCreate(savedInstanceState);

		// Let this fragment contribute menu items
		setHasOptionsMenu(true);

		if (getActivity() instanceof MainActivity)
			mainActivity = (MainActivity) getActivity();

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position counts the header, hence the subtraction. The menu's header is the
			// topic title when one exists, and the subscribe entry is hidden for signed-out users.
			ForumTopicItem item = adapter.getItem(info.position - headerCount);
			if (item.title != null)
				menu.setHeaderTitle(item.title);
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.forum_topic_context_menu, menu);

			MenuItem toggleSubscribeItem = menu.findItem(R.id.menu_toggle_subscribe);
			if (!forum.isSignedIn()) {
				toggleSubscribeItem.setVisible(false);
			}

		} catch (Exception e) {
			ErrorReporter.reportException(e);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Search ends up visible only when the user is signed in or guests may search, and the
		// host is MainActivity, where its action view is set up. The new-topic entry and the
		// floating button appear only in Browse mode, and the subscribe entry is hidden in this
		// menu.
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_topic_option_menu, menu);
		try {
			searchMenuItem = menu.findItem(R.id.menu_search);

			if (appContext.preferences.getSearchMode() == 1) {
				searchMenuItem.setVisible(true);
			}

			if (!forum.isSignedIn() && !forum.isGuestSearchAllowed()) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					setupSearchView();
					searchMenuItem.setVisible(true);
				} else {
					searchMenuItem.setVisible(false);
				}
			}
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem addItem = menu.findItem(R.id.menu_new_thread);
			addItem.setVisible(this.displayMode == Display.Browse);
			this.showFloatingButton = this.displayMode == Display.Browse;
			if (showFloatingButton) {
				floatingButton.show(false);
			} else {
				floatingButton.hide(false);
			}

			// When the contrast color for the action bar background is white, the refresh,
			// new-topic and search icons are tinted white; otherwise they are tinted grey600.
			if (ColorUtil.getContrastColor(appContext.themeManager.getThemeConfig().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.white);
				addItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, addItem, R.color.white);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.white);
			} else {
				refreshItem.setIcon(R.drawable.refresh);
				MenuIconTinter.tint(appContext, refreshItem, R.color.grey600);
				addItem.setIcon(R.drawable.pencil_outline);
				MenuIconTinter.tint(appContext, addItem, R.color.grey600);
				searchMenuItem.setIcon(R.drawable.magnify);
				MenuIconTinter.tint(appContext, searchMenuItem, R.color.grey600);
			}

			MenuItem item = menu.findItem(R.id.menu_toggle_subscribe);
			item.setVisible(false);

		} catch (Exception e) {
			ErrorReporter.reportException(e);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout holds the swipe container, list, empty text, progress bar and
		// floating button looked up in later callbacks.
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		if (itemId == R.id.menu_refresh) {
			// Refresh is ignored while a load runs. In Subscribed mode the module's subscriptions
			// are reset first, then the rows are cleared and page returns to -1 so the load starts
			// at page 0.
			if (loadTask == null || loadTask.getStatus() == Status.FINISHED) {

				if (this.displayMode == Display.Subscribed) {
					appContext.forumManager.resetSubscriptions(moduleId);
				}

				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				page = -1;
				loadTask = new TopicLoadTask();
				loadTask.execute();
			}
		} else if (itemId == R.id.menu_new_thread) {

			// Same sign-in or new-topic choice as the floating button, with the same request code
			// 4.
			if (!forum.isSignedIn()) {
				Intent intent = new Intent(appContext, ForumSignInActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				appContext.startActivity(intent);
			} else {
				Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
				intent.putExtra("ARG_MODULE_ID", moduleId);
				intent.putExtra("ARG_FORUM_ID", forumId);
				this.startActivityForResult(intent, 4);
			}
		}
		// The parent result is returned for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.menu_refresh);
		// Refresh is enabled again each time the menu is prepared.
		item.setEnabled(true);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false lets the SearchView apply its default handling while the user types.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {

		// Opens the search screen with the module and query, then collapses the action view.
		// Returning true tells SearchView the submit was handled, so it does not launch its own
		// search intent.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		return true;
	}

	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default close behavior of clearing the query and
		// iconifying.
		return false;
	}

	@Override
	public void onRefresh() {
		// The spinner is cleared after 1000 ms whether or not the load has finished; the reload
		// follows the same guard and reset as the refresh menu entry.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
		if (loadTask == null || loadTask.getStatus() == Status.FINISHED) {
			if (this.displayMode == Display.Subscribed) {
				appContext.forumManager.resetSubscriptions(moduleId);
			}

			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}
			page = -1;
			loadTask = new TopicLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The activity's search text field expands the search action view on tap and is shown only
		// in search mode 2. setMenuVisibility(true) lets this fragment's menu items show.
		appContext.tracker.track(Module.FeedArticleView);
		TextView txtSearch = (TextView) getActivity().findViewById(R.id.app_bar_search);
		if (txtSearch != null) {
			txtSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchMenuItem.expandActionView();
				}
			});
			if (appContext.preferences.getSearchMode() == 2) {
				txtSearch.setVisibility(View.VISIBLE);
			} else {
				txtSearch.setVisibility(View.GONE);
			}
		}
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
		// The swipe container is set up here and not in onActivityCreated, because onRefresh reads
		// it and the view exists from this callback on.
		swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		// place the refresh indicator below the action bar
		int startMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
		int endMargin = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
		// e.g. a 168 px action bar plus 50 dp as 150 px at 3x density gives 318, so the spinner
		// starts at startMargin + 318 and rests at 318 + endMargin.
		int offset = getActionBarHeight() + ScreenUtil.dpToPx(getContext(), 50.0f);
		swipeRefreshLayout.setProgressViewOffset(false, startMargin + offset, offset + endMargin);
		swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

		if (appContext.themeManager.isDarkTheme()) {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	/**
	 * Required by ObservableScrollViewCallbacks; only the up or cancel event below is acted on.
	 */
	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
	}

	/**
	 * Set in onCreateOptionsMenu to whether displayMode is Browse; it gates every show and hide of
	 * the floating button on scroll.
	 */
	boolean showFloatingButton = false;
	private FloatingActionButton floatingButton;

	
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

		// An UP state hides the floating button and a DOWN state shows it again, each only when it
		// is allowed and not already in that state. In MainActivity the toolbar and the ad banner
		// follow the same rule, and other states change nothing.
		if (scrollState == ScrollState.UP) {
			if (showFloatingButton && !floatingButton.isHidden())
				floatingButton.hide(true);
		} else if (scrollState == ScrollState.DOWN) {
			if (showFloatingButton && floatingButton.isHidden())
				floatingButton.show(true);
		}

		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				if (mainActivity.isToolbarShown()) {
					mainActivity.hideToolbar(null);
					appContext.adManager.hideBanner();
				}
			} else if (scrollState == ScrollState.DOWN) {
				if (!mainActivity.isToolbarShown()) {
					mainActivity.showToolbar(null);
					appContext.adManager.showBanner();
				}
			}
		}
	}

	/**
	 * Renders two row kinds from one list: Forum rows, which come only from subscribed forums, and
	 * Topic rows. Rows are recycled per view type, so a convertView always holds a ViewHolder of
	 * its own kind, and every visibility and paint flag is set in both branches so a reused row
	 * keeps nothing of its previous item.
	 */
	private class ForumTopicAdapter extends ArrayAdapter<ForumTopicItem> {
		LayoutInflater inflater;
		int itemLayoutId;

		private ApplicationContext appContext;

		public ForumTopicAdapter(final Context context, final int textViewResourceId, final List<ForumTopicItem> objects,
				int layoutId) {
			super(context, textViewResourceId, objects);
			// Taken from the context passed in; the constructor uses it for the layout inflater
			// and the row code uses it for theme and resource lookups.
			appContext = (ApplicationContext) context.getApplicationContext();
			itemLayoutId = layoutId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getViewTypeCount() {
			// Must be greater than every value getItemViewType returns; as ItemType ordinals are
			// used as view types, that enum can hold at most two constants here.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			ForumTopicItem item = adapter.getItem(position);
			return item.type.ordinal();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Forum rows use a theme-specific card layout and show only a name and an icon.
			if (getItemViewType(position) == ItemType.Forum.ordinal()) {
				try {
					ViewHolder holder;
					if (convertView == null) {
                        if (appContext.themeManager.isDarkTheme()) {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}

						holder = new ViewHolder();
						holder.icon = (ImageView) convertView.findViewById(R.id.icon);
						holder.title = (TextView) convertView.findViewById(R.id.title);

						convertView.setTag(holder);
					} else
						holder = (ViewHolder) convertView.getTag();

					ForumTopicItem item = adapter.getItem(position);

					holder.title.setText(item.forumName);
					if (appContext.themeManager.isDarkTheme()) {
						// Forums already read are dimmed to the footer color, but only when the
						// forum tracks unread state and the user is signed in; otherwise they use
						// the title color.
						if (forum.isUnreadEnabled() && forum.isSignedIn() && !item.isNew) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            holder.icon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            holder.icon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
					} else {
						if (forum.isUnreadEnabled() && forum.isSignedIn() && !item.isNew) {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            holder.icon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            holder.icon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
					}
				} catch (Exception ex) {
					ErrorReporter.reportException(ex);
				}
			} else {
				try {
					ViewHolder holder;
					if (convertView == null) {
						// itemLayoutId is the dark or light topic card chosen when the adapter was
						// built.
						convertView = inflater.inflate(itemLayoutId, null, false);
						holder = new ViewHolder();
						holder.topicTitle = (TextView) convertView.findViewById(R.id.topictitle);
						holder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
						holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply_icon);
						holder.breaker = (ImageView) convertView.findViewById(R.id.breaker);
						holder.likeNum = (TextView) convertView.findViewById(R.id.like_num);
						holder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
						holder.breaker3 = (ImageView) convertView.findViewById(R.id.breaker3);
						holder.viewNum = (TextView) convertView.findViewById(R.id.view_num);
						holder.viewIcon = (ImageView) convertView.findViewById(R.id.view_icon);
						holder.breaker2 = (ImageView) convertView.findViewById(R.id.breaker2);
						holder.subscribeIcon = (ImageView) convertView.findViewById(R.id.subscribe_icon);
						holder.topicAuthor = (TextView) convertView.findViewById(R.id.topicauthor);
						holder.shortContent = (TextView) convertView.findViewById(R.id.shortcontent);
						holder.topicTime = (TextView) convertView.findViewById(R.id.topictime);
						holder.userIcon = (SimpleDraweeView) convertView.findViewById(R.id.usericon);
						holder.topicSticky = (ImageView) convertView.findViewById(R.id.topic_sticky);
						holder.topicAnn = (ImageView) convertView.findViewById(R.id.topic_ann);
						holder.close = (ImageView) convertView.findViewById(R.id.close);
						holder.forumTitleLay = (RelativeLayout) convertView.findViewById(R.id.forumtitle_lay);
						holder.forumTitle = (TextView) convertView.findViewById(R.id.forumtitle);
						convertView.setTag(holder);
					} else
						holder = (ViewHolder) convertView.getTag();

					ForumTopicItem item = adapter.getItem(position);
					if (appContext.themeManager.isDarkTheme()) {
						// Same dimming rule as forum rows: read topics get the footer color only
						// with unread tracking on and the user signed in.
						if (forum.isUnreadEnabled() && forum.isSignedIn() && !item.isNew) {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
					} else {
						if (forum.isUnreadEnabled() && forum.isSignedIn() && !item.isNew) {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            holder.topicTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
					}

					// Deleted topics are struck through; the flag is also cleared with a mask so a
					// recycled row does not keep it.
					if (item.deleted)
						holder.topicTitle.setPaintFlags(holder.topicTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					else
						holder.topicTitle
								.setPaintFlags(holder.topicTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

					holder.topicTitle.setText(item.title);

					if (appContext.themeManager.isDarkTheme()) {
						holder.topicAuthor
								.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeNum.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						holder.topicAuthor
								.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewNum.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.topicTime.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.shortContent.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}

					// The author shown falls back from display name to name to user name, and to
					// an empty string when all three are null.
					String author = item.authorDisplayName;
					if (author == null)
						author = item.authorName;
					if (author == null)
						author = item.authorUserName;

					if (author == null)
						holder.topicAuthor.setText("");
					else
						holder.topicAuthor.setText(author);

					// Each counter is shown only above zero, together with its icon; the like
					// counter also controls breaker3.
					if (item.viewCount > 0) {
						holder.viewNum.setText(String.valueOf(item.viewCount));
						holder.viewNum.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewNum.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}

					if (item.replyCount > 0) {
						holder.replyNum.setText(String.valueOf(item.replyCount));
						holder.replyNum.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyNum.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}

					if (item.likeCount > 0) {
						holder.likeNum.setText(String.valueOf(item.likeCount));
						holder.likeNum.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						holder.breaker3.setVisibility(View.VISIBLE);
					} else {
						holder.likeNum.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breaker3.setVisibility(View.GONE);
					}

					// The last reply time is used when present, else the post time. A date on
					// today's date shows the time only, any other date shows the date, and both
					// use the default time zone.
					Date date = item.lastReplyTime;
					if (date == null)
						date = item.postTime;
					if (date != null) {
						holder.topicTime.setVisibility(View.VISIBLE);
						if (DateUtil.isSameDay(date, new Date())) {
							holder.topicTime.setText(DateUtil.formatTime(appContext, date, TimeZone.getDefault()));
						} else {
							holder.topicTime.setText(DateUtil.formatDate(appContext, date, TimeZone.getDefault()));
						}
					} else {
						holder.topicTime.setVisibility(View.VISIBLE);
						holder.topicTime.setText("");
					}

					if (item.shortContent != null && item.shortContent.length() > 0) {
						holder.shortContent.setText(item.shortContent);
						holder.shortContent.setVisibility(View.VISIBLE);
					} else {
						holder.shortContent.setVisibility(View.GONE);
					}

					// A non-empty URL loads the avatar through the drawee view; otherwise the
					// theme's default avatar is set.
					if (item.avatarUrl != null && item.avatarUrl.length() > 0) {
						holder.userIcon.setImageURI(Uri.parse(item.avatarUrl));
					} else {
						if (appContext.themeManager.isDarkTheme()) {
							holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
						} else {
							holder.userIcon.setImageResource(R.drawable.default_avatar_light);
						}
					}

					if (item.closed) {
						holder.close.setVisibility(View.VISIBLE);
					} else {
						holder.close.setVisibility(View.GONE);
					}

					if (item.sticky) {
						holder.topicSticky.setVisibility(View.VISIBLE);
					} else {
						holder.topicSticky.setVisibility(View.GONE);
					}

					if (item.announcement) {
						holder.topicAnn.setVisibility(View.VISIBLE);
					} else {
						holder.topicAnn.setVisibility(View.GONE);
					}

					// topicTime is made visible in both branches above, so it always counts. e.g.
					// replies 3 and views 0 give num 2 and only breaker2 is shown; replies and
					// views both above zero give num 3 and both breakers are shown.
					holder.breaker.setVisibility(View.GONE);
					holder.breaker2.setVisibility(View.GONE);
					int num = 0;
					if (holder.replyNum.getVisibility() == View.VISIBLE)
						num++;
					if (holder.viewNum.getVisibility() == View.VISIBLE)
						num++;
					if (holder.topicTime.getVisibility() == View.VISIBLE)
						num++;
					if (num == 3) {
						holder.breaker.setVisibility(View.VISIBLE);
						holder.breaker2.setVisibility(View.VISIBLE);
					} else if (num == 2) {
						if (holder.replyNum.getVisibility() == View.VISIBLE
								&& holder.viewNum.getVisibility() == View.VISIBLE
								&& holder.topicTime.getVisibility() == View.GONE) {
							holder.breaker.setVisibility(View.VISIBLE);
							holder.breaker2.setVisibility(View.GONE);
						} else {
							holder.breaker.setVisibility(View.GONE);
							holder.breaker2.setVisibility(View.VISIBLE);
						}
					}

					// Follows the item's flag, which SubscribeToggleTask changes and restores on
					// failure through notifyDataSetChanged.
					if (item.subscribed) {
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorReporter.reportException(ex);
				}
			}
			return convertView;
		}
	}

	/**
	 * One holder class serves both row kinds: Forum rows fill icon and title, Topic rows fill the
	 * rest. The lookups run once per inflated row.
	 */
	static class ViewHolder {
		SimpleDraweeView userIcon;
		TextView topicTitle;
		TextView topicAuthor;
		TextView viewNum;
		TextView replyNum;
		TextView likeNum;
		TextView shortContent;
		TextView topicTime;
		RelativeLayout forumTitleLay;
		TextView forumTitle;
		ImageView close;
		ImageView topicSticky;
		ImageView topicAnn;
		ImageView replyIcon;
		ImageView breaker;
		ImageView breaker3;
		ImageView likeIcon;
		ImageView viewIcon;
		ImageView breaker2;
		ImageView subscribeIcon;
		ImageView icon;
		TextView title;
	}

	/**
	 * Listener for the fade in hideProgress: it hides the bar only after the animation ends.
	 */
	public class ProgressBarHider implements Animation.AnimationListener {
		ProgressBar progressBar;

		public ProgressBarHider(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Changes one topic's subscription on the server. The flag is flipped before the request, and
	 * onPostExecute restores it and shows a toast when the request fails. position is an adapter
	 * index.
	 */
	public class SubscribeToggleTask extends BackgroundTask<Void, Void, ForumApi.ActionResult> {
		ForumTopicItem item;
		int position;

		public SubscribeToggleTask(int position) {
			this.position = position;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();
			try {
				// Shows progress first; a missing item or a forum row cancels the task.
				item = adapter.getItem(position);
				if (item == null || item.type != ItemType.Topic) {
					this.cancel(false);
				}
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
		}

		@Override
		public ForumApi.ActionResult doInBackground(Void... params) {
			try {
				ForumApi.ActionResult result;
				// The flag is flipped before the call and the request matches the new state, so an
				// unsubscribed topic gets a subscribe request. Any exception makes the result
				// null, which onPostExecute treats as a failure.
				if (item.subscribed) {
					item.subscribed = false;
					result = appContext.forumManager.unsubscribeTopic(moduleId, item.topicId);
				} else {
					item.subscribed = true;
					result = appContext.forumManager.subscribeTopic(moduleId, item.topicId);
				}

				return result;
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				return null;
			}

		}

		@Override
		public void onPostExecute(ForumApi.ActionResult result) {
			// On success nothing else changes on screen: toggleSubscribe already switched the icon
			// and doInBackground switched the flag.
			hideProgress();
			if (result == null || !result.success) {
				// The server state did not change, so the flag and its icon are flipped back.
				item.subscribed = !item.subscribed;
				adapter.notifyDataSetChanged();
				// The server's message is shown when there is one, else the standard error text.
				if (result != null && !TextUtils.isEmpty(result.message))
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Loads the next page for the current display mode. Its fields carry results from
	 * doInBackground to onPostExecute, which converts them to rows and updates page, hasMore and
	 * the views.
	 */
	public class TopicLoadTask extends BackgroundTask<Void, Void, Boolean> {
		/**
		 * Set only by the started-by and replied-by modes from the server result; it is separate
		 * from the Boolean returned, which is false only after an exception.
		 */
		boolean success = true;
		String message;
		List<ForumTopic> pinned;
		List<ForumTopic> announcements;
		List<ForumTopic> topics;
		List<ForumListItem> forums;

		public TopicLoadTask() {
		}

		@Override
		public void onPreExecute() {
			loading = true;
			// A load from page 0 pages again from the start, with the loading footer.
			if (page == -1 && !hasMore) {
				hasMore = true;
				listView.addFooterView(footerView, null, false);
			}
			// Progress shows only while nothing is listed, so appending a page does not cover
			// existing rows.
			if (adapter == null || adapter.getCount() == 0)
				showProgress();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// This local copy shadows the field: page -1 gives request 0. The field itself
				// changes only in onPostExecute.
				int page = ForumTopicFragment.this.page + 1;

				// Config and user info are loaded on first use, and a signed-out manager is signed
				// in with the stored credentials first.
				if (forum.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				if (forum.userInfo == null) {
					if (!appContext.forumManager.isSignedIn()) {
						String userId = appContext.credentialManager.getUserId(forum);
						String userName = appContext.credentialManager.getUserName(forum);
						appContext.forumManager.signIn(userId, userName);
					}
					appContext.forumManager.loadUserInfo(moduleId);
				}

				if (displayMode == Display.Browse) {
					// The first page of Browse also fetches the "TOP" and "ANN" lists with the
					// same page and size; onPostExecute puts them ahead of the regular topics.
					if (page == 0) {
						pinned = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "TOP");
						announcements = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "ANN");
					}
					topics = appContext.forumManager.getTopics(moduleId, forumId, page, pageSize, "");
				} else if (displayMode == Display.Subscribed) {
					topics = appContext.forumManager.getSubscribedTopics(moduleId, page, pageSize);
					// Subscribed forums are loaded once with page 0 and later become Forum rows
					// above the topics.
					if (page == 0) {
						appContext.forumManager.loadSubscribedForums(moduleId);
						forums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == Display.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, page, pageSize, userName, userId);
				} else if (displayMode == Display.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, page, pageSize);
				} else if (displayMode == Display.Timeline) {
					topics = appContext.forumManager.getTimelineTopics(moduleId, page, pageSize);
				} else if (displayMode == Display.StartedBy) {
					// These two modes fetch everything in one unpaged call, so hasMore goes false
					// and the footer is removed afterwards.
					ForumApi.Result<List<ForumTopic>> result = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						message = result.message;
					}
					hasMore = false;
				} else if (displayMode == Display.RepliedBy) {
					ForumApi.Result<List<ForumTopic>> result = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						message = result.message;
					}
					hasMore = false;
				} else if (displayMode == Display.Search) {
					topics = appContext.forumManager.searchTopics(moduleId, page, pageSize, searchQuery);
				}
			} catch (Exception e) {
				ErrorReporter.reportException(e);
				// Any exception ends the task with false, which leads to the standard error toast.
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean success) {
			// Whatever the result, this load is over, so scrolling may request a page again.
			loading = false;
			try {
				// A fragment no longer attached returns here, before any resource or view is
				// touched.
				if (!ForumTopicFragment.this.isAdded()) {
					return;
				}

				// A failed server result keeps page unchanged and shows the list only when rows
				// already exist.
				if (!this.success) {
					if (!TextUtils.isEmpty(message))
						Toast.makeText(appContext, message, Toast.LENGTH_LONG).show();

					if (adapter != null && adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					hideProgress();
					return;
				}

				if (success != null && success) {

					// Nothing fetched at all shows the empty view and leaves page unchanged.
					if (topics == null && forums == null) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
						hideProgress();
						return;
					}
					// Subscribed forums may come without topics, which then make an empty page.
					if (topics == null)
						topics = new ArrayList<ForumTopic>();

					// Advances the fragment's page to the one just loaded, so the first success
					// sets it to 0.
					page++;

					// Each insert goes to index 0, so announcements end up above pinned topics and
					// each list is reversed; e.g. pinned [A, B] and announcements [X, Y] give [Y,
					// X, B, A, ...].
					if (page == 0) {
						if (pinned != null && pinned.size() > 0) {
							for (ForumTopic item : pinned) {
								if (item.deleted)
									continue;
								item.sticky = true;
								topics.add(0, item);
							}
						}

						if (announcements != null && announcements.size() > 0) {
							for (ForumTopic item : announcements) {
								if (item.deleted)
									continue;
								item.announcement = true;
								topics.add(0, item);
							}
						}
					}

					// Forum rows are placed before topic rows in the page.
					final List<ForumTopicItem> results = new ArrayList<ForumTopicItem>();
					if (forums != null && forums.size() > 0) {
						for (ForumListItem f : forums) {
							ForumTopicItem topic = new ForumTopicItem();
							topic.type = ItemType.Forum;
							topic.forumId = f.id;
							topic.forumName = f.name;
							topic.isNew = f.hasNew;
							results.add(topic);
						}
					}

					// Copies each server topic field by field into a Topic row.
					for (ForumTopic item : topics) {
						ForumTopicItem topic = new ForumTopicItem();
						topic.type = ItemType.Topic;
						topic.forumId = item.forumId;
						topic.topicId = item.topicId;
						topic.title = item.title;
						topic.sticky = item.sticky;
						topic.announcement = item.announcement;
						topic.closed = item.closed;
						topic.deleted = item.deleted;
						topic.replyCount = item.replyCount;
						topic.isNew = item.isNew;
						topic.viewCount = item.viewCount;
						topic.authorDisplayName = item.authorDisplayName;
						topic.authorName = item.authorName;
						topic.authorUserName = item.authorUserName;
						topic.likeCount = item.likeCount;
						topic.lastReplyTime = item.lastReplyTime;
						topic.postTime = item.postTime;
						topic.shortContent = item.shortContent;
						topic.avatarUrl = item.avatarUrl;
						topic.subscribed = item.subscribed;
						topic.canReply = item.canReply;
						topic.canDelete = item.canDelete;
						topic.approved = item.approved;
						topic.canMove = item.canMove;
						topic.canStick = item.canStick;
						topic.canClose = item.canClose;
						topic.canApprove = item.canApprove;
						results.add(topic);
					}

					// The first successful page creates the adapter with the theme's card layout;
					// later pages are appended.
					if (adapter == null) {
                        if (appContext.themeManager.isDarkTheme()) {
							adapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, results,
									R.layout.forum_topic_item_card_dark);
						} else {
							adapter = new ForumTopicAdapter(appContext, R.layout.forum_topic, results,
									R.layout.forum_topic_item_card_light);
						}
						listView.setAdapter(adapter);
					} else {
						adapter.addAll(results);
						// When the list view was rebuilt while this task ran, the kept adapter is
						// bound to the new one here.
						if (ForumTopicFragment.this.listView.getAdapter() == null) {
							ForumTopicFragment.this.listView.setAdapter(adapter);
						}
					}

					// Counted after pinned and announcements were added; e.g. with pageSize 20, 15
					// topics end paging and remove the footer.
					if (topics.size() < pageSize) {
						hasMore = false;
					}

					if (!hasMore)
						listView.removeFooterView(footerView);

					if ((adapter == null || adapter.getCount() == 0)) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					if (page == 0) {
						// On the first page the list scrolls to the first row after the header.
						listView.setSelectionAfterHeaderView();
					}
					hideProgress();
				} else {

					// Reached when doInBackground threw; page stays the same, so the next attempt
					// requests the same page.
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();

					// Rows loaded before stay on screen, and scrolling retries the page.
					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					hideProgress();
				}
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
			}
		}

		/**
		 * No progress is published; the task reports only through onPreExecute and onPostExecute.
		 */
		@Override
		public void onProgressUpdate(Void... values) {
		}
	}
}
