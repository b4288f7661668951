package app.core.util;

import android.util.Log;

/** Writes caught exceptions and errors to the log. */
public final class ErrorReporter {

	private static final String TAG = "ErrorReporter";

	private ErrorReporter() {
	}

	public static void reportException(Exception ex) {
		Log.e(TAG, "Caught exception", ex);
	}

	public static void reportError(Error er) {
		Log.e(TAG, "Caught error", er);
	}
}
