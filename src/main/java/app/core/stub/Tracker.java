// Stand-in for the analytics tracker: it only logs the screens reported to it.
package app.core.stub;

import android.util.Log;

import app.core.config.Constants.Module;

public class Tracker {

	public void track(Module module) {
		Log.i("Tracker", "view " + module);
	}
}
