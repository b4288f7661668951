package com.wellaren.fragment.forum;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.crypto.news.Apps.R;

/**
 * The parent of the forum screens: a topic list (arguments with "ARG_DISPLAY_MODE") in
 * forum_topic_root_frame, or else a forum browser in forum_browse_root_frame, with the forums they
 * open pushed on its child fragments.
 */
public class ForumRootFragment extends Fragment {

	public static ForumRootFragment newInstance(Bundle childArguments) {
		ForumRootFragment fragment = new ForumRootFragment();
		fragment.setArguments(childArguments);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.forum_root, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null)
			return;
		boolean topics = getArguments().containsKey("ARG_DISPLAY_MODE");
		Fragment child = topics ? new ForumTopicFragment() : new ForumBrowseFragment();
		child.setArguments(getArguments());
		getChildFragmentManager().beginTransaction()
				.add(topics ? R.id.forum_topic_root_frame : R.id.forum_browse_root_frame, child).commit();
	}
}
