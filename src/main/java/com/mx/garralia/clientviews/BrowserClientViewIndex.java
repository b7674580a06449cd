/*
 * Fills an index list with every registered client view class. The classes and their display names
 * go into two lists in the same order, so a row position maps to its class. The list is built
 * once, when the view is constructed.
 */
package com.mx.garralia.clientviews;

import android.widget.ArrayAdapter;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.ClientViewRegistry;
import com.mx.garralia.MxBrowserClientView;
import com.mx.braretro.MxActivity;

import java.util.ArrayList;

/**
 * The views index (mx://views): the client view classes registered with ClientViewRegistry.
 */
public class BrowserClientViewIndex extends MxBrowserClientView {
	final IndexListClientView listView;

	public BrowserClientViewIndex(MxActivity activity, BrowserContext context) {
		super(activity, context);
		listView = new IndexListClientView(this, activity);
		ArrayList<String> names = new ArrayList<String>();
		for (Class<?> viewClass : ClientViewRegistry.getInstance().getViewClasses()) {
			listView.items.add(viewClass);
			names.add(viewClass.getName());
		}
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		addView(listView);
	}

	/**
	 * Loading a URL changes nothing; the list stays as the constructor built it.
	 */
	@Override
	protected void doLoadUrl(String url) {
	}
}
