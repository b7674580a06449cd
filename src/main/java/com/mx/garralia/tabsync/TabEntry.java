/*
 * Plain holder for one remote tab; both fields are package-visible and start as null.
 */
package com.mx.garralia.tabsync;

/** One tab of the computer's list: its title and URL. */
final class TabEntry {
	String title;
	String url;
}
