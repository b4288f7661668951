/*
 * Collects a subject and a message from the forum_compose layout and posts them on a background
 * task, finishing with result 1 when the forum accepts. The send button checks the fields first:
 * subject and message always, and the recipient only when a subclass has made that field visible.
 * The send method is the one step subclasses replace. SendTask calls it off the main thread and
 * treats a thrown exception like a refusal.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.crypto.news.Apps.R;
import com.wellaren.context.ApplicationContext;

import app.core.api.ForumApi;
import app.core.common.BackgroundTask;
import app.core.util.ErrorReporter;

/** Posts a new topic in "ARG_FORUM_ID"; result 1 when the forum took it. */
public class ForumNewTopicActivity extends AppCompatActivity {
	protected ApplicationContext appContext;
	/**
	 * Read from "ARG_MODULE_ID", and 0 when the intent lacks that extra; send passes it to the
	 * forum manager.
	 */
	protected long moduleId;
	protected EditText recipientField;
	private EditText subjectField;
	private EditText messageField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_compose);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		recipientField = (EditText) findViewById(R.id.recipient);
		subjectField = (EditText) findViewById(R.id.subject);
		messageField = (EditText) findViewById(R.id.message);
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks are combined with &= rather than && so that every empty field gets
				// its error mark, not only the first one found.
				boolean filled = ForumSignInActivity.isFilled(subjectField);
				filled &= ForumSignInActivity.isFilled(messageField);
				if (recipientField.getVisibility() == View.VISIBLE)
					filled &= ForumSignInActivity.isFilled(recipientField);
				// The recipient is trimmed, while the subject and message are sent exactly as
				// typed.
				if (filled)
					new SendTask(recipientField.getText().toString().trim(), subjectField.getText().toString(),
							messageField.getText().toString()).execute();
			}
		});
	}

	/**
	 * Runs on the background thread. An override may throw, and SendTask then reports the
	 * exception and shows the standard error text.
	 */
	protected ForumApi.ActionResult send(String recipient, String subject, String message) throws Exception {
		return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), subject, message);
	}

	private class SendTask extends BackgroundTask<Void, Void, ForumApi.ActionResult> {
		private final String recipient;
		private final String subject;
		private final String message;

		SendTask(String recipient, String subject, String message) {
			this.recipient = recipient;
			this.subject = subject;
			this.message = message;
		}

		@Override
		public ForumApi.ActionResult doInBackground(Void... params) {
			try {
				return send(recipient, subject, message);
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				// A null result means a failure with no server message, so showRefusal falls back
				// to the standard error text.
				return null;
			}
		}

		@Override
		public void onPostExecute(ForumApi.ActionResult result) {
			if (result != null && result.success) {
				setResult(1);
				finish();
			} else {
				ForumSignInActivity.showRefusal(ForumNewTopicActivity.this, result);
			}
		}
	}
}
