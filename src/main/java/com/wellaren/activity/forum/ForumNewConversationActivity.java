package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;

import com.crypto.news.Apps.R;

import app.core.api.ForumApi;

/** Sends a new private conversation to one user; result 1 when the forum took it. */
public class ForumNewConversationActivity extends ForumNewTopicActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.new_conversation);
		recipientField.setVisibility(View.VISIBLE);
	}

	@Override
	protected ForumApi.ActionResult send(String recipient, String subject, String message) throws Exception {
		return appContext.forumManager.newConversation(moduleId, recipient, subject, message);
	}
}
