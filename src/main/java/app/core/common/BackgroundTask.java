/*
 * Runs a subclass's work off the main thread, with hooks before and after it. execute moves status
 * from PENDING to RUNNING and calls onPreExecute on the caller's thread. It then hands
 * doInBackground to a shared cached thread pool and posts the result back through a main-looper
 * Handler, where status becomes FINISHED. The volatile cancelled flag is read at three points, so
 * a cancel stops only the steps that have not begun yet.
 */
package app.core.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread between onPreExecute and onPostExecute, which run on the
 * main thread. A task runs once; cancel() skips whatever has not started yet.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled;

	public final Status getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return true;
	}

	@SafeVarargs
	public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
		// A second execute throws, even after a cancel, because status has already left PENDING.
		if (status != Status.PENDING)
			throw new IllegalStateException("A task can be executed only once");
		status = Status.RUNNING;
		onPreExecute();
		if (cancelled) {
			status = Status.FINISHED;
			return this;
		}
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			final Result result = cancelled ? null : doInBackground(params);
			mainHandler.post(() -> {
				status = Status.FINISHED;
				if (!cancelled)
					onPostExecute(result);
			});
		});
		return this;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}
}
