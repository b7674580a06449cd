/*
 * Describes one skin as a list row: catalogue details such as download URL, size and icon URL,
 * together with the installed version and the remote and update flags. Identity is the package
 * name, which the owning view relies on for contains, indexOf and removal.
 */
package com.mx.garralia.clientviews;

final class SkinInfo {
	final MxSkinSettingsClientView owner;
	boolean hasUpdate;
	boolean isRemote;
	String title;
	String packageName;
	String url;
	String iconUrl;
	String packageSize;
	String versionName;
	int versionCode;

	public SkinInfo(MxSkinSettingsClientView view) {
		this.owner = view;
		hasUpdate = false;
		isRemote = false;
	}

	/**
	 * Copies every field, including isRemote and hasUpdate, so the defaults set first are
	 * overwritten by the source's values.
	 */
	public SkinInfo(MxSkinSettingsClientView view, SkinInfo source) {
		this.owner = view;
		hasUpdate = false;
		isRemote = false;
		title = source.title;
		packageName = source.packageName;
		url = source.url;
		iconUrl = source.iconUrl;
		packageSize = source.packageSize;
		versionName = source.versionName;
		versionCode = source.versionCode;
		isRemote = source.isRemote;
		hasUpdate = source.hasUpdate;
	}

	public SkinInfo(MxSkinSettingsClientView view, String title,
			String packageName, String url, String iconUrl,
			String packageSize, String versionName, int versionCode) {
		this.owner = view;
		hasUpdate = false;
		isRemote = false;
		this.title = title;
		this.packageName = packageName;
		this.url = url;
		this.iconUrl = iconUrl;
		this.packageSize = packageSize;
		this.versionName = versionName;
		this.versionCode = versionCode;
	}

	/**
	 * Two skins are equal when their package names match; the argument must be a SkinInfo and both
	 * package names must be non-null.
	 */
	@Override
	public final boolean equals(Object o) {
		return ((SkinInfo) o).packageName.equals(packageName);
	}
}
