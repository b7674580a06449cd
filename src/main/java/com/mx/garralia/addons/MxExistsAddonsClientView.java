package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.net.UrlRequest;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.statistics.StatisticsHelper;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.RequestDispatcher;
import com.mx.braretro.ThemeManager;
import com.mx.braretro.request.RequestListener;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class MxExistsAddonsClientView extends MxBrowserClientView implements
		ActionReceiver {

	static final String TAG = MxExistsAddonsClientView.class.getSimpleName();
	/**
	 * Installed addons in the manager's order, followed by a single StoreEntry; reloadAddons
	 * rebuilds it from scratch.
	 */
	public List<Addon> addons = new ArrayList<Addon>();
	MxGridView gridView;
	Addon addon = null;
	RequestListener listener = null;
	InstalledAdapter adapter;
	/**
	 * While this list is empty, hasNewerVersion returns false for every addon.
	 */
	ArrayList<AddonInfo> offeredAddons = new ArrayList<AddonInfo>();
	/**
	 * Built during field setup, so the handler is bound to the constructing thread's looper before
	 * the constructor body runs.
	 */
	Handler handler = new AddonsHandler(this);

	static void startRequest(MxExistsAddonsClientView view, String url) {
		try {
			UrlRequest request = new UrlRequest(view.getActivity(), url,
					view.listener);
			RequestDispatcher.getInstance().submit(request);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	// True when the online list has a newer version of the given addon.
	static boolean hasNewerVersion(MxExistsAddonsClientView view, Addon addon) {
		// Package names match ignoring case, and the offered version must be strictly greater.
		// Installed code 5 against an offered code 6 gives true; against 5 it gives false. The
		// loop stops at the first match that qualifies.
		boolean newer = false;
		int versionCode = addon.getVersionCode();
		String packageName = addon.getPackageName();
		for (int i = 0; i < view.offeredAddons.size(); i++) {
			if (packageName.equalsIgnoreCase(view.offeredAddons.get(i).packageName)
					&& view.offeredAddons.get(i).versionCode > versionCode) {
				newer = true;
				break;
			}
		}
		return newer;
	}

	static void createRequestListener(MxExistsAddonsClientView view) {
		view.listener = new AddonsRequestListener(view);
	}

	public MxExistsAddonsClientView(MxActivity<?> activity,
			BrowserContext browserContext) {
		super(activity, browserContext);
		this.mUrl = "mx://addons/installed";

		// The message is only queued, so when the view is built on the handler's own thread it is
		// handled after the constructor finishes.
		this.handler.sendEmptyMessage(100);
		this.reloadAddons();
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		BroadcastCenter.getInstance().register("skin_broadcast", this);

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		LinearLayout content = (LinearLayout) inflater.inflate(
				R.layout.mx_exists_apps, null);
		this.gridView = (MxGridView) content
				.findViewById(R.id.exists_apps_list);
		adapter = new InstalledAdapter(this);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new GridItemClickListener(this));
		gridView.setMeasureListener(new GridMeasureListener(this));

		setContentView(content);
		this.applySkinBackground();
		StatisticsHelper.forContext(getContext()).record(
				"existingAddonsActivity");
	}

	final void reloadAddons() {
		this.addons.clear();

		// Copied one by one into this view's own list, so the StoreEntry added next does not touch
		// the manager's list.
		ArrayList<Addon> installed = AddonManager.getInstance().getInstalledAddons();
		for (int i = 0; i < installed.size(); i++) {
			this.addons.add(installed.get(i));
		}
		this.addons.add(new StoreEntry(this, getContext()));

	}

	@Override
	protected void doLoadUrl(String url) {
	}

	@Override
	public void destory() {
		super.destory();
		BroadcastCenter.getInstance().unregister(this);
		StatisticsHelper.forContext(getContext()).release();
	}

	private void applySkinBackground() {
		if (AppPreferences.getInstance().nightMode) {
			BackgroundHelper.setBackground(this.getResources(), R.drawable.list_bg_night,
					this);
		} else {
			BackgroundHelper.setBackground(ThemeManager.getInstance().getSkinResources(),
					ThemeManager.getInstance().getDrawableId(R.drawable.list_bg), this);
		}
	}

	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")
				|| intent.getAction().equals(
						"com.mx.garralia.addon.PACKAGE_REMOVED")) {
			Log.i("myaddon", "clientview received action");
			// Package changes are passed to the handler as message 200 rather than handled
			// directly.
			this.handler.sendEmptyMessage(200);
		} else {
			if (intent.getAction().equals("skin_broadcast")) {
				this.applySkinBackground();
			}
		}
	}

	@Override
	public String getTitle() {
		return this.getActivity().getString(R.string.menu_addons);
	}

	@Override
	public void afterActive() {
		super.afterActive();

		adapter.notifyDataSetChanged();
		this.updateToolbar();
	}

	@Override
	protected void updateBottomToolbarStatus() {
		super.updateBottomToolbarStatus();
		this.updateToolbar();
	}

	private void updateToolbar() {
		MxToolBar bottomToolbar = (MxToolBar) getActivity().findViewById(
				R.id.mx_tool_bar);
		// If the activity has no toolbar, nothing is changed.
		if (bottomToolbar != null) {
			// Slot 3 gets the bookmarks button with command 32838, handled below. Both afterActive
			// and updateBottomToolbarStatus call this after the base class, so this button is set
			// last.
			bottomToolbar.setButton(3, 32838,
					R.drawable.m_menu_bookmarks, R.drawable.tb_btn_bg, this);
			bottomToolbar.setButtonState(3, 3);
		}
	}

	@Override
	public boolean handleCommand(int menuId, View view) {

		boolean isCommandHandled = true;

		switch (menuId) {

		case 32838: {
			Intent intent = new Intent(getActivity(), BookmarkActivity.class);
			getActivity().startActivity(intent);
			break;
		}
		default:
			isCommandHandled = false;
		}

		// Returns false for other commands so the caller can handle them.
		return isCommandHandled;
	}

	public void setMeasureMode(int mode) {
		// The grid is assigned in the constructor; before that, the mode is ignored.
		if (gridView != null)
			this.gridView.setMeasureMode(mode);
	}

}
