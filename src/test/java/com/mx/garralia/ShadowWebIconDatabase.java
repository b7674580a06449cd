/*
 * Replaces WebIconDatabase.getInstance() under Robolectric with one shared instance whose every
 * method does nothing. App code that opens or closes the icon database, or asks for, retains or
 * releases page icons, then runs without error. No IconListener is ever called back, so requested
 * icons never arrive.
 */
package com.mx.garralia;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host support: Robolectric has no WebView provider, so WebIconDatabase.getInstance() fails there.
 * This gives the app the icon database a device has; the browser keeps its favicons itself.
 * Registered for every run in robolectric.properties.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {
	/**
	 * Built once when the class loads, so every caller of getInstance gets the same object.
	 */
	private static final WebIconDatabase DATABASE = new WebIconDatabase() {
		@Override
		public void open(String path) {
		}

		@Override
		public void close() {
		}

		@Override
		public void removeAllIcons() {
		}

		@Override
		public void requestIconForPageUrl(String url, IconListener listener) {
		}

		@Override
		public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
		}

		@Override
		public void retainIconForPageUrl(String url) {
		}

		@Override
		public void releaseIconForPageUrl(String url) {
		}
	};

	@Implementation
	protected static WebIconDatabase getInstance() {
		return DATABASE;
	}
}
