/*
 * Builds the app-wide managers once in onCreate and exposes them as public fields, which
 * activities and fragments reach by casting getApplicationContext(). Each manager is created after
 * the ones it takes as arguments. The class also starts the Fresco image pipeline and forces the
 * new-task flag on activities started from the application.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import app.core.config.AppPreferences;
import app.core.config.ModuleManager;
import app.core.config.ThemeManager;
import app.core.data.forum.CredentialManager;
import app.core.data.forum.ForumManager;
import app.core.data.forum.ForumSession;
import app.core.stub.AdManager;
import app.core.stub.Tracker;

/** The application: creates the managers the screens reach through it, and starts Fresco. */
public class ApplicationContext extends Application {
	public AppPreferences preferences;
	public ThemeManager themeManager;
	public ModuleManager moduleManager;
	public ForumManager forumManager;
	public CredentialManager credentialManager;
	public ForumSession forumSession;
	public Tracker tracker;
	public AdManager adManager;

	@Override
	public void onCreate() {
		super.onCreate();
		preferences = new AppPreferences(this);
		themeManager = new ThemeManager(preferences);
		moduleManager = new ModuleManager();
		// Must come after preferences and moduleManager, which it receives as arguments.
		forumManager = new ForumManager(preferences, moduleManager);
		credentialManager = new CredentialManager(this);
		forumSession = new ForumSession();
		tracker = new Tracker();
		adManager = new AdManager();
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
	}

	/** Screens start activities through the application, which has no task of its own. */
	@Override
	public void startActivity(Intent intent) {
		// Without this flag, Android refuses to start an activity from a non-activity context and
		// throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		super.startActivity(intent);
	}
}
