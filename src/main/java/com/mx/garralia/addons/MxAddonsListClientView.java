package com.mx.garralia.addons;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserContext;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.appendix.R;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.util.BackgroundHelper;
import com.mx.garralia.util.BitmapUtils;
import com.mx.garralia.net.UrlRequest;
import com.mx.garralia.preferences.AppPreferences;
import com.mx.garralia.statistics.StatisticsHelper;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.RequestDispatcher;
import com.mx.braretro.ThemeManager;
import com.mx.braretro.request.RequestListener;

import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MxAddonsListClientView extends MxBrowserClientView implements
		ActionReceiver {
	/**
	 * Every UrlRequest built by startRequest gets this listener; it is null until the constructor
	 * assigns it.
	 */
	RequestListener pageListener = null;
	ListView appsList;
	/**
	 * The synchronized wrapper guards single calls only; multi-step loops such as the one in
	 * moveAddonToTop are not atomic.
	 */
	List<AddonInfo> addonList = Collections
			.synchronizedList(new ArrayList<AddonInfo>());
	/**
	 * Set from the "pkg" query parameter of the last loaded url, and null when that parameter is
	 * absent.
	 */
	private String currentPackage = null;

	/**
	 * Both steps post to the UI thread, so this can be called from a background thread.
	 */
	static void onFoundProduct(MxAddonsListClientView view, AddonInfo info,
			int progress) {
		Log.i("clientView", "onFoundProduct :" + info.name);
		view.notifyUpdateProgress(progress);
		ProductFoundRunnable runnable = new ProductFoundRunnable(view, info);
		view.getActivity().runOnUiThread(runnable);
	}

	static void openAddon(MxAddonsListClientView view, AddonInfo info,
			boolean openDetail) {
		// The market is used only when the system language lacks "zh", a market is available and
		// preferMarket is set. For example, an English system with a market present but
		// preferMarket off and openDetail true opens detailUrl.
		boolean marketAvailable = MarketHelper.isMarketAvailable(view.getContext());
		if (!AppConfig.getSystemLanguage().contains("zh") && marketAvailable
				&& AppPreferences.getInstance().preferMarket) {
			MarketHelper.openMarket(view.getContext(), info.packageName);
		} else if (openDetail) {
			view.openNewUrl(info.detailUrl);
		} else {
			// The file name joins the name and version with no separator, so "Foo" and "1.2" give
			// "Foo1.2.apk".
			String downloadUrl = AppConfig.getInstance().getAbsoluteUrl(info.downloadPath);
			view.showToastMessage(view.getResources().getString(
					R.string.start_download_tip));
			DownloadHelper.startDownload(view.getActivity(), downloadUrl,
					info.name + info.versionName + ".apk", 3,
					Boolean.valueOf(false), false);
		}
	}

	static void startRequest(MxAddonsListClientView view, String url) {
		try {
			UrlRequest request = new UrlRequest(view.getActivity(), url,
					view.pageListener);
			RequestDispatcher.getInstance().submit(request);
		} catch (MalformedURLException e) {
			// A malformed url is only logged; no request is submitted and the listener is never
			// called.
			e.printStackTrace();
		}
	}

	// Loads each icon from the local cache, falling back to the original
	// url and caching the result.
	static void loadAddonIcons(MxAddonsListClientView view,
			ArrayList<String> iconUrls) {
		if (iconUrls.size() > 0) {
			for (String iconUrl : iconUrls) {
				// The cache key is iconCachePrefix plus the URL-encoded icon url, so each distinct
				// url has its own cache entry.
				String cacheKey = AppConfig.iconCachePrefix
						+ URLEncoder.encode(iconUrl);
				Drawable drawable = BackgroundHelper.loadDrawable(cacheKey);
				if (drawable == null) {
					drawable = BackgroundHelper.loadDrawable(iconUrl);
					if (drawable != null) {
						BackgroundHelper.saveBitmap(
								BitmapUtils.fromDrawable(drawable), cacheKey);
					}
				}
				if (drawable != null) {
					// The icon is stored in the adapter on the calling thread, and a refresh is
					// posted to the UI thread once for each icon that loaded.
					view.adapter.setIcon(iconUrl, drawable);
					view.getActivity().runOnUiThread(new IconUpdateRunnable(view));
				}
			}
		}
	}

	public MxAddonsListClientView(MxActivity<?> activity,
			BrowserContext browserContext) {
		super(activity, browserContext);

		// This address identifies the view to the browser; doLoadUrl reads any query data from the
		// urls it loads.
		this.mUrl = "mx://addons/market";
		LinearLayout content = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.mx_apps, null);
		this.appsList = (ListView) content.findViewById(R.id.apps_list);
		this.appsList.setOnItemClickListener(new AddonsItemClickListener(this));
		this.applySkinBackground();
		this.appsList.setDivider(null);
		this.adapter = new AddonsAdapter(this);
		this.appsList.setAdapter(adapter);
		setContentView(content);

		pageListener = new AddonSearchListener(this);
		// Looper.myQueue needs a Looper on the constructing thread; the handler runs once the
		// queue is idle, after the constructor returns.
		Looper.myQueue().addIdleHandler(new AddonIdleHandler(this));

		// Each registration here is undone by the unregister call in destory.
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_ADDED", this);
		BroadcastCenter.getInstance().register("com.mx.garralia.addon.PACKAGE_REMOVED", this);
		BroadcastCenter.getInstance().register("skin_broadcast", this);
		StatisticsHelper.forContext(getContext()).record("allAddonsActivity");
	}

	AddonsAdapter adapter;

	/**
	 * The last matching index wins. Index 0 or no match (-1) leaves the list unchanged. For [a, b,
	 * c] and package c, index 2 moves c first, giving [c, a, b]. A null name matches nothing.
	 */
	private void moveAddonToTop(String packageName) {

		int index = -1;
		for (int i = 0; i < addonList.size(); i++) {
			if (addonList.get(i).packageName.equals(packageName))
				index = i;
		}
		if (index > 0) {
			AddonInfo info = addonList.remove(index);
			addonList.add(0, info);
		}
	}

	@Override
	public void afterActive() {
		super.afterActive();

		// Redraws the list each time the view becomes active.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onLoadFinish() {
		super.onLoadFinish();
		// Applied again because doLoadUrl can only move entries already in addonList; a null
		// currentPackage moves nothing.
		moveAddonToTop(this.currentPackage);

	}

	@Override
	protected void doLoadUrl(String url) {

		// getQueryData returns a raw Map, so the "pkg" value is cast to String.
		Map data = getQueryData(url);
		currentPackage = (String) data.get("pkg");
		if (currentPackage != null) {
			this.moveAddonToTop(currentPackage);
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void notifyUpdateProgress(int progress) {
		// The field is set on the calling thread while the UI update is posted, so this works from
		// background threads.
		this.mLoadingProgress = progress;
		getActivity().runOnUiThread(new ProgressRunnable(this, progress));

	}

	private void applySkinBackground() {
		// Night mode uses the app's own night drawable; otherwise list_bg is mapped through
		// ThemeManager into the current skin's resources.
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
		if (intent.getAction().equals("skin_broadcast")) {

			// The list's own background is cleared before the skin is reapplied to this view.
			this.appsList.setBackgroundDrawable(null);
			this.applySkinBackground();

		} else if (intent.getAction().equals("com.mx.garralia.addon.PACKAGE_ADDED")
				|| intent.getAction().equals(
						"com.mx.garralia.addon.PACKAGE_REMOVED")) {
			// Package changes only trigger a redraw; addonList itself is not changed here.
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public String getTitle() {
		return this.getActivity().getString(R.string.menu_addons);
	}

	@Override
	public void destory() {
		super.destory();
		BroadcastCenter.getInstance().unregister(this);
		// Releases the statistics helper after unregistering broadcasts.
		StatisticsHelper.forContext(getContext()).release();
	}

}
