/*
 * Turns a skin list XML feed into SkinInfo entries. The XmlHandler base hands parser events to
 * handleEvent, which copies each item tag's attributes into the handler's fields and appends a
 * SkinInfo to the owner's remoteSkins. Every item overwrites the fields, so they only ever hold
 * the latest item's values.
 */
package com.mx.garralia.clientviews;

import com.mx.braretro.xml.XmlHandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each item start tag adds one SkinInfo to owner.remoteSkins. Other tags and events are ignored.
 */
final class SkinListXmlHandler extends XmlHandler {
	/**
	 * Receives every parsed skin; the handler only appends to its list and never clears it.
	 */
	final MxSkinSettingsClientView owner;
	String title = "";
	String url = "";
	String packageName = "";
	String versionName = "";
	String versionCode = "";
	String iconUrl = "";
	String pkgSize = "";

	protected SkinListXmlHandler(MxSkinSettingsClientView owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleEvent(XmlPullParser parser, int eventType) {
		if (eventType == XmlPullParser.START_TAG) {
			String tag = parser.getName();
			// Only the tag name is checked, and nesting and end tags are not tracked, so an item
			// tag at any depth adds a skin.
			if (tag.equals("item")) {
				// getAttributeValue returns null for a missing attribute, replacing the empty
				// defaults.
				title = parser.getAttributeValue("", "title");
				url = parser.getAttributeValue("", "url");
				packageName = parser.getAttributeValue("", "package");
				iconUrl = parser.getAttributeValue("", "iconurl");
				pkgSize = parser.getAttributeValue("", "pkgsize");
				versionCode = parser.getAttributeValue("", "vcode");
				versionName = parser.getAttributeValue("", "vname");
				// vcode stays -1 when the attribute is missing or not an integer. The item is
				// still added.
				int vcode = -1;
				try {
					vcode = Integer.valueOf(this.versionCode).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The argument order differs from the field order: package comes before url, and
				// the parsed int replaces the versionCode string.
				SkinInfo skin = new SkinInfo(owner, this.title, this.packageName, this.url, this.iconUrl, this.pkgSize, this.versionName, vcode);
				owner.remoteSkins.add(skin);
			}
		}
	}
}
