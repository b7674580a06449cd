/*
 * Holds client view classes in row order; ListItemClickListener receives this list, and subclasses
 * decide in openView what to do with the name.
 */
package com.mx.garralia.clientviews;

import android.content.Context;

import com.mx.braretro.MxListView;

import java.util.ArrayList;

/**
 * A list of client view classes; a tap hands the tapped class's name to openView.
 */
abstract class BrowserClientViewListView extends MxListView {
	final ArrayList<Class<?>> items = new ArrayList<Class<?>>();

	BrowserClientViewListView(Context context) {
		super(context);
		setOnItemClickListener(new ListItemClickListener(this));
	}

	public abstract void openView(String name);
}
