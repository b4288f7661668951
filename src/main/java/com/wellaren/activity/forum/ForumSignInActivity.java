/*
 * Signs in to one module's forum by user name on a background task and, on success, saves that
 * forum through the credential manager before closing. Two static helpers are shared with the
 * compose screens: isFilled checks a text field, and showRefusal turns a failed ActionResult into
 * a toast.
 */
package com.wellaren.activity.forum;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crypto.news.Apps.R;
import com.wellaren.context.ApplicationContext;

import app.core.api.ForumApi;
import app.core.common.BackgroundTask;
import app.core.util.ErrorReporter;

/** Signs in to the forum of "ARG_MODULE_ID" by user name and keeps the user for the next start. */
public class ForumSignInActivity extends AppCompatActivity {
	private ApplicationContext appContext;
	private long moduleId;
	private EditText userNameField;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forum_sign_in);
		appContext = (ApplicationContext) getApplicationContext();
		moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		userNameField = (EditText) findViewById(R.id.user_name);
		findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFilled(userNameField))
					new SignInTask(userNameField.getText().toString().trim()).execute();
			}
		});
	}

	/** Marks an empty field as required. */
	static boolean isFilled(EditText field) {
		// Whitespace alone counts as empty, and the error is set on the field itself so it shows
		// next to the input.
		if (field.getText().toString().trim().isEmpty()) {
			field.setError(field.getContext().getString(R.string.field_required));
			return false;
		}
		return true;
	}

	/** The server's message for a refused or failed request, or the standard one. */
	static void showRefusal(Context context, ForumApi.ActionResult result) {
		// Example: a refusal whose message is "Unknown user" shows that text, while a null result
		// or an empty message shows standard_error_message.
		String message = result == null || TextUtils.isEmpty(result.message)
				? context.getString(R.string.standard_error_message) : result.message;
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private class SignInTask extends BackgroundTask<Void, Void, ForumApi.ActionResult> {
		private final String userName;

		SignInTask(String userName) {
			this.userName = userName;
		}

		@Override
		public ForumApi.ActionResult doInBackground(Void... params) {
			try {
				// The module is made current before signIn, because that call takes no module id
				// of its own.
				appContext.moduleManager.setCurrentModule(moduleId);
				return appContext.forumManager.signIn(null, userName);
			} catch (Exception ex) {
				ErrorReporter.reportException(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ForumApi.ActionResult result) {
			if (result != null && result.success) {
				// Credentials are saved only after a successful sign-in, taken from the forum
				// object of this module.
				appContext.credentialManager.save(appContext.forumManager.getForum(moduleId));
				finish();
			} else {
				showRefusal(ForumSignInActivity.this, result);
			}
		}
	}
}
