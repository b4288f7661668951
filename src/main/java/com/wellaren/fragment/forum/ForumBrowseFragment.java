/*
 * Lists the direct child forums of one forum in a RecyclerView built in code, and first loads the
 * module's forum configuration when it isn't cached. A tap either drills into another
 * ForumBrowseFragment or opens a ForumTopicFragment, and the new fragment replaces this one on the
 * back stack, so back returns to this level. The children list is both the adapter's data and the
 * index source for clicks, so it must only change together with notifyDataSetChanged.
 */
package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crypto.news.Apps.R;
import com.wellaren.context.ApplicationContext;

import java.util.ArrayList;
import java.util.List;

import app.core.common.BackgroundTask;
import app.core.config.Constants.Display;
import app.core.data.forum.Forum;
import app.core.data.forum.ForumListItem;
import app.core.util.ErrorReporter;
import app.core.util.ScreenUtil;
import app.ui.ItemClickSupport;

/**
 * The child forums of one forum (arguments "ForumId", "ModuleId"). A child with sub-forums opens
 * another browser, any other its topics, in the parent fragment's forum_browse_root_frame.
 */
public class ForumBrowseFragment extends Fragment {
	private ApplicationContext appContext;
	private long moduleId;
	private String forumId;
	/**
	 * The module's forum, taken from the forum manager. A null config is taken to mean loadConfig
	 * has not run yet.
	 */
	private Forum forum;
	/**
	 * Filled by showChildren. Indexes here are adapter positions, used by both binding and clicks.
	 */
	private final List<ForumListItem> children = new ArrayList<ForumListItem>();
	private RecyclerView recyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		appContext = (ApplicationContext) requireContext().getApplicationContext();
		moduleId = getArguments().getLong("ModuleId");
		forumId = getArguments().getString("ForumId");
		forum = appContext.forumManager.getForum(moduleId);

		recyclerView = new RecyclerView(requireContext());
		recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recyclerView.setBackgroundResource(
				appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light);
		// below MainActivity's toolbar and banner, which overlay the content
		TypedValue actionBarSize = new TypedValue();
		requireActivity().getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true);
		// Top padding is the action bar height plus 54 dp; for example, a 56 dp bar gives 110 dp,
		// which keeps the first row clear of both overlays.
		recyclerView.setPadding(0, TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics())
				+ ScreenUtil.dpToPx(appContext, 54), 0, 0);
		// Without this, rows would be cut off at the padding instead of scrolling up under the
		// overlaying bars.
		recyclerView.setClipToPadding(false);
		recyclerView.setAdapter(new ForumAdapter());
		ItemClickSupport.get(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClick(RecyclerView recyclerView, int position, View v) {
				open(children.get(position));
			}
		});

		// When the config is missing, it is fetched in the background and the children appear once
		// it arrives; otherwise they are shown at once.
		if (forum.config == null)
			new ConfigLoadTask().execute();
		else
			showChildren();
		return recyclerView;
	}

	private void showChildren() {
		children.clear();
		// Only forums whose parentId equals this forumId are kept, so deeper levels are left for
		// the browsers they open.
		for (ForumListItem f : forum.forums) {
			if (forumId.equals(f.parentId))
				children.add(f);
		}
		recyclerView.getAdapter().notifyDataSetChanged();
	}

	private void open(ForumListItem item) {
		// A forum has children if it is marked subOnly or if any forum names it as parent. For
		// example, item "4" opens another browser when some forum has parentId "4", and otherwise
		// opens its topic list.
		boolean hasChildren = item.subOnly;
		for (ForumListItem f : forum.forums) {
			hasChildren |= item.id.equals(f.parentId);
		}
		Fragment fragment;
		Bundle bundle = new Bundle();
		if (hasChildren) {
			fragment = new ForumBrowseFragment();
			// The two fragments read different argument keys: the browser uses "ForumId" and
			// "ModuleId", and the topic list uses the ARG_ keys plus the Browse display mode.
			bundle.putString("ForumId", item.id);
			bundle.putLong("ModuleId", moduleId);
		} else {
			fragment = new ForumTopicFragment();
			bundle.putString("ARG_FORUM_ID", item.id);
			bundle.putLong("ARG_MODULE_ID", moduleId);
			bundle.putSerializable("ARG_DISPLAY_MODE", Display.Browse);
		}
		fragment.setArguments(bundle);
		// Needs a parent fragment whose child fragment manager hosts forum_browse_root_frame.
		getParentFragment().getChildFragmentManager().beginTransaction().replace(R.id.forum_browse_root_frame, fragment)
				.addToBackStack(null).commit();
	}

	private class ForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The dark or light card is chosen by the theme when the holder is created.
			View row = LayoutInflater.from(parent.getContext()).inflate(appContext.themeManager.isDarkTheme()
					? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, parent, false);
			// An anonymous subclass, because RecyclerView.ViewHolder is abstract.
			return new RecyclerView.ViewHolder(row) {
			};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			TextView title = (TextView) holder.itemView.findViewById(R.id.title);
			title.setText(children.get(position).name);
			title.setTextColor(getResources().getColor(
					appContext.themeManager.isDarkTheme() ? R.color.theme_dark_title : R.color.theme_light_title));
		}

		@Override
		public int getItemCount() {
			return children.size();
		}
	}

	private class ConfigLoadTask extends BackgroundTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				appContext.forumManager.loadConfig(moduleId);
				return true;
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				// false makes onPostExecute show the standard error toast, and the list stays
				// empty.
				return false;
			}
		}

		@Override
		public void onPostExecute(Boolean success) {
			// The task can finish after the fragment is detached, and then there is no activity or
			// view left to update.
			if (!isAdded())
				return;
			if (success)
				showChildren();
			else
				Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
		}
	}
}
