/*
 * Parses the store's addon list from bytes with XmlParser, making one AddonInfo per addon start
 * tag from its attributes. listUrl builds the list's address on AppConfig's server.
 */
package com.mx.garralia.addons;

import com.mx.braretro.xml.XmlHandler;
import com.mx.braretro.xml.XmlParser;
import com.mx.garralia.AppConfig;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * An addon of the store's list. The list is XML on the browser's server:
 * &lt;addons&gt;&lt;addon name package vname vcode icon detail download/&gt;...&lt;/addons&gt;;
 * icon and detail are URLs, download a path on that server.
 */
final class AddonInfo {
	String name;
	String packageName;
	String versionName;
	int versionCode;
	String iconUrl;
	String detailUrl;
	String downloadPath;

	static String listUrl() {
		return AppConfig.getInstance().getAbsoluteUrl("/addons/list.xml");
	}

	/**
	 * Any parser exception propagates, so the caller gets no partial list.
	 */
	static ArrayList<AddonInfo> parseList(byte[] body) throws Exception {
		final ArrayList<AddonInfo> list = new ArrayList<AddonInfo>();
		new XmlParser(new XmlHandler() {
			@Override
			public void handleEvent(XmlPullParser parser, int eventType) {
				// Other elements, including the addons root, are skipped. An attribute missing
				// from a tag leaves its field null.
				if (eventType == XmlPullParser.START_TAG && parser.getName().equals("addon")) {
					AddonInfo info = new AddonInfo();
					info.name = parser.getAttributeValue(null, "name");
					info.packageName = parser.getAttributeValue(null, "package");
					info.versionName = parser.getAttributeValue(null, "vname");
					info.iconUrl = parser.getAttributeValue(null, "icon");
					info.detailUrl = parser.getAttributeValue(null, "detail");
					info.downloadPath = parser.getAttributeValue(null, "download");
					try {
						// A missing or non-numeric vcode gives -1 instead of failing the whole
						// list. Example: vcode="12" gives 12, and vcode="" gives -1.
						info.versionCode = Integer.parseInt(parser.getAttributeValue(null, "vcode"));
					} catch (NumberFormatException e) {
						info.versionCode = -1;
					}
					list.add(info);
				}
			}
		}).parse(new ByteArrayInputStream(body));
		return list;
	}
}
