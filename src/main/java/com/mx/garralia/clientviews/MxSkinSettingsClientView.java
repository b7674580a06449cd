package com.mx.garralia.clientviews;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.mx.garralia.BrowserContext;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.StoragePaths;
import com.mx.garralia.appendix.R;
import com.mx.garralia.bookmark.BookmarkActivity;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.util.BitmapUtils;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.BroadcastCenter;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListView;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.TaskDispatcher;
import com.mx.braretro.ThemeManager;
import com.mx.braretro.xml.XmlParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class MxSkinSettingsClientView extends MxBrowserClientView implements
		ActionReceiver {
	/**
	 * Shows listedSkins; it is created in getSkinListView and notified after each package
	 * broadcast.
	 */
	BaseAdapter skinAdapter = null;
	MxListView skinListView;
	/**
	 * Rows of the list: catalogue skins not yet installed first, then installed skins.
	 */
	ArrayList<SkinInfo> listedSkins;
	/**
	 * Catalogue entries, cleared before each parse and matched against installed packages by
	 * package name.
	 */
	ArrayList<SkinInfo> remoteSkins;
	SkinInfo currentSkin;
	SkinIconCache iconCache;
	SkinIconLoaderTask iconLoader;
	/**
	 * Passed to the icon loader task, which reports its progress through it.
	 */
	private Handler handler = new SkinSettingsHandler(this);

	/**
	 * Static bridges let other classes in this package reach the private loadSkinIcon and
	 * applySkin.
	 */
	static Bitmap getSkinIcon(MxSkinSettingsClientView view, String packageName) {
		return view.loadSkinIcon(packageName);
	}

	static void downloadSkin(MxSkinSettingsClientView view, SkinInfo skin) {
		view.showToastMessage(view.getResources().getString(R.string.start_download_tip));
		// The file name is title plus versionName plus ".apk", e.g. "Blue" and "1.2" give
		// "Blue1.2.apk".
		DownloadHelper.startDownload(view.getActivity(), skin.url, null, null, null, 0L, false, false,
				skin.title + skin.versionName + ".apk", 3);
	}

	static void selectSkin(MxSkinSettingsClientView view, SkinInfo skin) {
		view.applySkin(skin);
	}

	public MxSkinSettingsClientView(MxActivity activity,
			BrowserContext browserContext) {
		super(activity, browserContext);

		// Must exist before getSkinListView, which clears it and fills listedSkins from it.
		remoteSkins = new ArrayList<SkinInfo>();
		// The package scheme is required for package added and removed broadcasts to match the
		// filter.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		intentFilter.addDataScheme("package");
		BroadcastCenter.getInstance().registerReceiver(intentFilter, this);
		iconCache = new SkinIconCache(this);
		// Created before the list is built, because getSkinListView queues remote skins on it, and
		// submitted only afterwards, so the task starts with those skins queued.
		iconLoader = new SkinIconLoaderTask(this, handler);
		skinListView = getSkinListView();
		skinListView.setMenuListener(new SkinContextMenuListener(this));
		addView(skinListView);
		TaskDispatcher.getInstance().submit(iconLoader);
	}

	@Override
	public void destory() {
		super.destory();
		// Drops the registration made in the constructor, so the broadcast center stops calling
		// this view.
		BroadcastCenter.getInstance().unregisterReceiver(this);
	}

	@Override
	protected void doLoadUrl(String url) { // do nothing
	}

	@Override
	public void onActive() {
		super.onActive();
		setFocusableInTouchMode(true);
		this.requestFocusFromTouch();
	}

	/**
	 * Rebuilds listedSkins and remoteSkins from scratch. Remote, not-yet-installed entries come
	 * first, then the locally installed ones.
	 */
	public MxListView getSkinListView() {
		Context context = getContext();
		MxListView skinListView = new MxListView(context);

		listedSkins = new ArrayList<SkinInfo>();

		try {
			SkinListXmlHandler skinListHandler = new SkinListXmlHandler(this);
			XmlParser parser = new XmlParser(skinListHandler);

			// The list is cleared before parsing so a rebuild does not repeat catalogue entries.
			remoteSkins.clear();
			try {
				StoragePaths.init();
				String skinPath = StoragePaths.getDirectory("skin");
				File skinFolder = new File(skinPath);
				// If reading the skin catalogue from storage fails for any reason, the bundled raw
				// skins resource is parsed instead.
				InputStream is = new FileInputStream(skinFolder);
				parser.parse(is);
			} catch (Exception e) {
				e.printStackTrace();
				InputStream is = getActivity().getResources().openRawResource(
						R.raw.skins);
				parser.parse(is);
			}

			ArrayList<SkinInfo> localSkins = getInstalledSkins();
			// The stored choice defaults to the host app's package, which stands for the built-in
			// skin.
			String curSkinPkg = getPreferenceStringValue(getActivity(),
					"default_skin_name", getActivity().getPackageName());
			SkinInfo curSkinInfo = findSkin(curSkinPkg, localSkins);
			if (curSkinInfo == null){
				// 当前使用的皮肤已经被删除，则切换到默认皮肤
				setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
			}else{
				// A current skin that ThemeManager reports as installed is uninstalled there, and
				// the stored choice goes back to the host package.
				if (ThemeManager.getInstance().isInstalled(curSkinPkg)){
					ThemeManager.getInstance().uninstall(curSkinPkg);
					setPreferenceStringValue(getContext(), "default_skin_name", getActivity().getPackageName());
				}
			}
			
			for (SkinInfo skin : remoteSkins) {
				// contains uses SkinInfo.equals, which compares package names only, so any
				// installed package with the same name counts as installed whatever its version.
				if (localSkins.contains(skin)) {
					// 此皮肤已经安装
				} else {
					// 此皮肤尚未安装
					skin.isRemote = true;
					SkinInfo remoteSkin = new SkinInfo(this, skin);
					listedSkins.add(remoteSkin);
					remoteSkin.iconUrl = getSkinIconUrl(remoteSkin.packageName);
					if (remoteSkin.iconUrl != null && remoteSkin.iconUrl.startsWith("http://")) {
						iconLoader.addSkin(remoteSkin);
					}
				}
			}

			for (SkinInfo skin : localSkins) {
				listedSkins.add(skin);
			}

		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		skinAdapter = new SkinListAdapter(this);
		skinListView.setAdapter(skinAdapter);
		skinListView.setOnItemClickListener(new SkinItemClickListener(this));
		skinListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		skinListView.setItemsCanFocus(false);
		return skinListView;
	}

	private void applySkin(SkinInfo skin) {
		String curSkinPkg = getPreferenceStringValue(getActivity(),
				"default_skin_name", getActivity().getPackageName());
		// Picking the skin already in use changes nothing and sends no broadcast.
		if (skin.packageName.equals(curSkinPkg)) {
			return;
		} else {
			setPreferenceStringValue(getContext(), "default_skin_name",
					skin.packageName);
			Intent intent = new Intent("skin_broadcast");
			getActivity().sendBroadcast(intent);
		}
	}

	public String getPreferenceStringValue(Context context, String key,
			String defValue) {
		SharedPreferences prefs = context.getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	public void setPreferenceStringValue(Context context, String key,
			String value) {
		SharedPreferences prefs = context.getSharedPreferences("skin",
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored before the broadcast that follows.
		prefs.edit().putString(key, value).commit();
	}

	private ArrayList<SkinInfo> getInstalledSkins() {
		ArrayList<SkinInfo> skinInfos = new ArrayList<SkinInfo>();
		// GET_META_DATA is needed to read the MX_BROWSER_SKIN key.
		int allMeta = PackageManager.GET_META_DATA
				| PackageManager.GET_UNINSTALLED_PACKAGES;
		List<ApplicationInfo> packages = getActivity().getPackageManager()
				.getInstalledApplications(allMeta);
		for (ApplicationInfo app : packages) {
			// A package counts as a skin when its meta-data has MX_BROWSER_SKIN; the host package
			// also counts, but only if it carries meta-data.
			if (app.metaData != null) {
				String appPkg = app.packageName;
				String skinPkg = app.metaData.getString("MX_BROWSER_SKIN");
				if (skinPkg != null
						|| appPkg.equals(getActivity().getPackageName())) {
					// 标识为皮肤的包
					SkinInfo skin = new SkinInfo(this);
					try {
						PackageInfo pkgInfo = getActivity()
								.getPackageManager().getPackageInfo(app.packageName,
										PackageManager.GET_UNINSTALLED_PACKAGES);
						fillSkinInfo(skin, pkgInfo);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					skinInfos.add(skin);
				}
			}
		}
		return skinInfos;
	}

	// 接收应用安装，删除的广播
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data string has the form "package:<name>", so dropping its first 8 characters
			// leaves the package name.
			String packageName = intent.getDataString().substring(8);
			SkinInfo skin = new SkinInfo(this);
			// Only packages whose MX_BROWSER_SKIN value equals their own package name are handled
			// as skins; a newly installed one becomes the current skin.
			if (loadSkinPackage(packageName, skin)) {
				SkinInfo existSkin = findSkin(packageName, listedSkins);
				if (existSkin != null) {
					// An entry already listed, such as a catalogue entry, is switched to its
					// installed form instead of being added twice.
					existSkin.iconUrl = "pkg://" + packageName + ".png";
					existSkin.isRemote = false;
				} else {
					listedSkins.add(skin);
				}
				applySkin(skin);
			}
			
			// This runs for every added package, skin or not; the adapter is then notified either
			// way.
			if (ThemeManager.getInstance().isInstalled(packageName)){
				ThemeManager.getInstance().uninstall(packageName);
				setPreferenceStringValue(getContext(),
						"default_skin_name",
						getActivity().getPackageName());
			}
			skinAdapter.notifyDataSetChanged();

		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getDataString().substring(8);
			SkinInfo removedSkin = findSkin(packageName, listedSkins);
			if (removedSkin != null) {
				String curSkinPkg = getPreferenceStringValue(getActivity(),
						"default_skin_name", getActivity().getPackageName());
				// If the removed skin was in use, the choice falls back to the host package and
				// the change is broadcast.
				if (removedSkin.packageName.equals(curSkinPkg)) {
					setPreferenceStringValue(getContext(),
							"default_skin_name",
							getActivity().getPackageName());
					Intent skinIntent = new Intent("skin_broadcast");
					getActivity().sendBroadcast(skinIntent);
				}
				SkinInfo remoteSkin = findSkin(packageName, remoteSkins);
				// A skin still in the catalogue stays listed as downloadable again; one that is
				// not in the catalogue is dropped from the list.
				if (remoteSkin != null) {
					removedSkin.iconUrl = getSkinIconUrl(packageName);
					removedSkin.isRemote = true;
					removedSkin.url = remoteSkin.url;
				} else {
					listedSkins.remove(listedSkins.indexOf(removedSkin));
				}
				skinAdapter.notifyDataSetChanged();
			}

		}
	}

	/**
	 * Returns true only when the package exists and its MX_BROWSER_SKIN meta-data names the
	 * package itself, e.g. package "a.b" with value "a.b"; fillSkinInfo is skipped when skin is
	 * null, so callers can use this as a plain check.
	 */
	private boolean loadSkinPackage(String packageName, SkinInfo skin) {
		boolean result = false;
		try {
			ApplicationInfo appInfo = getActivity().getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA
									| PackageManager.GET_UNINSTALLED_PACKAGES);
			if (appInfo.metaData != null) {
				String skinPkg = appInfo.metaData.getString("MX_BROWSER_SKIN");
				if (skinPkg != null && appInfo.packageName.equals(skinPkg)) {
					if (skin != null) {
						PackageInfo pkgInfo = getActivity()
								.getPackageManager()
								.getPackageInfo(
										packageName,
										PackageManager.GET_UNINSTALLED_PACKAGES);
						fillSkinInfo(skin, pkgInfo);
					}
					result = true;
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Resets every field to the installed package's values, then overlays packageSize and URL from
	 * the matching remote entry.
	 */
	private void fillSkinInfo(SkinInfo skin, PackageInfo pkgInfo) {
		skin.versionCode = pkgInfo.versionCode;
		skin.versionName = pkgInfo.versionName;
		skin.title = ThemeManager.getInstance().getSkinName(pkgInfo.packageName);
		skin.packageName = pkgInfo.applicationInfo.packageName;
		skin.isRemote = false;
		skin.hasUpdate = false;
		skin.iconUrl = "pkg://" + skin.packageName;
		skin.packageSize = null;
		skin.url = null;
		SkinInfo remoteSkin = findSkin(skin.packageName, remoteSkins);
		if (remoteSkin != null) {
			skin.packageSize = remoteSkin.packageSize;
			skin.url = remoteSkin.url;
			if (remoteSkin.versionCode > skin.versionCode) {
				// 有更新
				skin.hasUpdate = true;
				skin.isRemote = true;
				skin.iconUrl = remoteSkin.iconUrl;
			}
		}
	}

	/**
	 * Linear search returning the first entry with this package name, or null; every entry must
	 * have a non-null packageName.
	 */
	private static SkinInfo findSkin(String packageName,
			ArrayList<SkinInfo> existSkins) {
		for (SkinInfo skin : existSkins) {
			if (skin.packageName.equals(packageName)) {
				return skin;
			}
		}
		return null;
	}

	/**
	 * 加载皮肤图标 图标路径：
	 * 系统内置：pkg://<包名>
	 * 系统提供：http://<服务器地址>
	 * 本地缓存：local://<存储路径>
	 * 
	 * @param packageName 皮肤包名
	 * @return 皮肤图标，无法加载时为 null
	 */
	private Bitmap loadSkinIcon(String packageName) {
		Bitmap bitmap = null;
		SkinInfo skin = findSkin(packageName, listedSkins);
		String iconUrl = skin.iconUrl;
		if (iconUrl != null) {
			if (iconUrl.startsWith("local://")) {
				// 从存储空间中加载图标
				bitmap = BitmapFactory.decodeFile(iconUrl.substring(8));
			} else if (iconUrl.startsWith("pkg://")) {
				// 从包中加载图标
				PackageManager pm = getActivity().getPackageManager();
				Drawable iconDrawable;
				try {
					iconDrawable = pm.getApplicationIcon(packageName);
					bitmap = BitmapUtils.drawableToBitmap(iconDrawable);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

			}
		}
		return bitmap;
	}

	// 获取皮肤图标路径
	// 优先从本地获取
	private String getSkinIconUrl(String packageName) {
		String iconUrl = null;
		// Lookup order: the file under AppConfig.skinDir, then the alternate location, then the
		// catalogue's icon URL, else null.
		String iconPath = AppConfig.skinDir + packageName + ".png";
		File iconFile = new File(iconPath);
		if (iconFile.exists()) {
			iconUrl = "local://" + iconPath;
		} else {
			// 可能使用内部存储
			String altIconPath;
			// If skinDir is under /sdcard/, the alternate is the app's internal files/Skin folder;
			// otherwise it is the fixed /sdcard path.
			if (iconPath.startsWith("/sdcard/")) {
				altIconPath = "/data/data/" + getActivity().getPackageName() +
						"/files/Skin/" + packageName + ".png";
			} else {
				altIconPath = "/sdcard/MxBrowser/Data/Skin/" + packageName + ".png";
			}
			iconFile = new File(altIconPath);
			if (iconFile.exists()) {
				iconUrl = "local://" + altIconPath;
			} else {
				// 本地不存在，使用远程图标地址
				SkinInfo remoteSkin = findSkin(packageName, remoteSkins);
				if (remoteSkin != null) {
					iconUrl = remoteSkin.iconUrl;
				}

			}
		}
		return iconUrl;
	}

	@Override
	public String getTitle() {
		return getActivity().getString(R.string.menu_switch_skin);
	}

	@Override
	public void afterActive() {
		super.afterActive();
		MxToolBar toolbar = (MxToolBar) getActivity()
				.findViewById(R.id.mx_tool_bar);
		// Without a toolbar in the activity no button is added.
		if (toolbar == null)
			return;
		int groupId = 3;
		// 32838: 打开书签的按钮命令
		toolbar.addButton(groupId, 32838,
				R.drawable.m_menu_bookmarks, R.drawable.tb_btn_bg, this);
		toolbar.setState(groupId, 3);
	}

	@Override
	public boolean handleCommand(int buttonId, View toolBar) {
		boolean isHandled = false;
		// Returns true only for the bookmark button; any other id is reported as unhandled.
		if (buttonId == 32838) {
			getActivity().startActivity(
					new Intent(getActivity(), BookmarkActivity.class));
			isHandled = true;
		}
		return isHandled;
	}
}
