package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/** The application under Robolectric, where SoLoader can't load native libraries. */
public class TestApplication extends ApplicationContext {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
