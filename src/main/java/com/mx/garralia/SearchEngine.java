/*
 * Holds one address-bar search engine as read from the resource arrays. SkinManager builds these
 * and puts the encoded query into url.
 */
package com.mx.garralia;

/**
 * One search engine of the address bar: its name, its URL with %s where the words go, its icon.
 */
public final class SearchEngine {
	public final String name;
	final String url;
	final int icon;

	SearchEngine(String name, String url, int icon) {
		this.name = name;
		this.url = url;
		this.icon = icon;
	}
}
