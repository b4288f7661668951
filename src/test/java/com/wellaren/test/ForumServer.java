package com.wellaren.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.wellaren.context.ApplicationContext;

import org.junit.rules.ExternalResource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.core.config.AppPreferences;

/** Runs stubs/forum_server.py on a free port for one test and points the forum URL setting at it. */
public class ForumServer extends ExternalResource {
	private Process process;
	public String url;

	@Override
	protected void before() throws Exception {
		process = new ProcessBuilder("python3", "stubs/forum_server.py", "0").redirectErrorStream(true).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		url = "http://127.0.0.1:" + line.replace("listening on ", "") + "/";
		ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
		app.getSharedPreferences(AppPreferences.FILE, 0).edit().putString(AppPreferences.FORUM_URL, url).commit();
	}

	@Override
	protected void after() {
		process.destroy();
	}

	/** Stores a user as signed in before, for the next sign-in with stored credentials. */
	public static void storeCredentials(String userId, String userName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("credentials", 0).edit().putString("user_id_1", userId)
				.putString("user_name_1", userName).commit();
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

	/** Runs the main looper until the condition holds, as background work posts back to it. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting");
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}
}
