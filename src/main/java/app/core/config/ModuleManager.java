package app.core.config;

/** Which module (forum) the screens work on. */
public class ModuleManager {
	/** The app's one forum module. */
	public static final long FORUM_MODULE_ID = 1;

	private long currentModule = FORUM_MODULE_ID;

	public void setCurrentModule(long moduleId) {
		currentModule = moduleId;
	}

	public long getCurrentModule() {
		return currentModule;
	}
}
