package com.mx.garralia;

import android.app.Application;

/**
 * The application. Every MxActivity calls init() before anything else; the first call sets up
 * what the rest of the code reads as already set up, later calls do nothing.
 */
public class MxBrowser extends Application {

	private boolean initialized = false;

	public void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		AppConfig.getInstance().init(this);
	}
}
