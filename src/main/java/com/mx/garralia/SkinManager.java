/*
 * Loads the search engines once from three parallel resource arrays and serves them by list
 * position. The index stored in the default preferences picks the engine for search URLs and for
 * the default icon. The same positions are the menu item ids in fillMenu, so getIcon can map a
 * clicked item back to its engine. init must run before toSearchUrl, getIcon or getDefaultIcon,
 * because they read the stored context.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.mx.garralia.appendix.R;
import com.mx.braretro.MxContextMenu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The address bar's search engines (despite the name). The list comes from the
 * search_engine_* arrays; the chosen one is the index in the default preference
 * "search_engine_item_position", and menu item ids are these indexes.
 */
public final class SkinManager {
	private static SkinManager instance = null;
	private Context context = null;
	private final ArrayList<SearchEngine> engines = new ArrayList<SearchEngine>();

	public static SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * Reads the list on the first call; later calls only take the context.
	 */
	public final void init(Context context) {
		this.context = context.getApplicationContext();
		// A non-empty list means the arrays were already read. Returning here keeps a second init
		// from appending every engine again.
		if (!engines.isEmpty()) {
			return;
		}
		Resources res = this.context.getResources();
		String[] names = res.getStringArray(R.array.search_engine_names);
		String[] urls = res.getStringArray(R.array.search_engine_urls);
		TypedArray icons = res.obtainTypedArray(R.array.search_engine_icons);
		// All three arrays are read at the same index i, so urls and icons need at least as many
		// entries as names.
		for (int i = 0; i < names.length; i++) {
			engines.add(new SearchEngine(names[i], urls[i], icons.getResourceId(i, 0)));
		}
		// The TypedArray is recycled once the resource ids have been copied into the engines.
		icons.recycle();
	}

	public final List<SearchEngine> getSearchEngines() {
		return engines;
	}

	private int getSelected() {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("search_engine_item_position", 0);
	}

	/**
	 * The search URL of the chosen engine for these words.
	 */
	public final String toSearchUrl(String words) {
		try {
			// Example: a url ending in q=%s with words "a b" ends in q=a+b, because URLEncoder
			// turns spaces into +. A stored position outside the list throws
			// IndexOutOfBoundsException.
			return engines.get(getSelected()).url.replace("%s", URLEncoder.encode(words, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this only wraps the checked exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The icon of the engine with this menu item id, or null for an unknown id.
	 */
	public final Drawable getIcon(int itemId) {
		if (itemId < 0 || itemId >= engines.size()) {
			return null;
		}
		return context.getResources().getDrawable(engines.get(itemId).icon);
	}

	public final Drawable getDefaultIcon() {
		return getIcon(getSelected());
	}

	public final void fillMenu(Context context, MxContextMenu menu) {
		for (int i = 0; i < engines.size(); i++) {
			// Item id i is the engine's list position, the same index that getIcon and the stored
			// preference use.
			menu.add(engines.get(i).name, i);
		}
	}
}
