/*
 * Asks the package manager once for every launcher activity and shows them in a four-column grid.
 * The adapter and click listener receive this view and read appList, activity and inflater from
 * it; icon loaders reach the adapter through it to redraw. appList is fixed when the view is
 * built, so grid positions stay valid for the view's life.
 */
package com.mx.garralia.clientviews;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.braretro.MxActivity;

import java.util.List;

/**
 * The desktop apps page (mx://apps): a grid of the launchable apps; icons and labels load in the
 * background, and a tap starts the app.
 */
public class DesktopAPPClientView extends MxBrowserClientView {
	final Activity activity;
	final LayoutInflater inflater;
	final List<ResolveInfo> appList;
	final GridView grid;
	final DesktopAppAdapter adapter;

	public DesktopAPPClientView(MxActivity activity, BrowserContext context) {
		super(activity, context);
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		appList = activity.getPackageManager().queryIntentActivities(launcher, 0);
		grid = new GridView(activity);
		grid.setNumColumns(4);
		adapter = new DesktopAppAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new DesktopAppItemClickListener(this));
		addView(grid);
	}

	/**
	 * URL loads do nothing; the app list is never queried again after construction.
	 */
	@Override
	protected void doLoadUrl(String url) {
	}
}
