/*
 * Receives parser events through handleEvent and turns item start tags into QuickDialEntry
 * objects, appended to the manager's entries list in document order.
 */
package com.mx.garralia.navigation;

import com.mx.braretro.xml.XmlHandler;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the preset quick-dial XML: each item start tag, with the attributes title, url and
 * iconurl, adds one entry to the manager's list. Other tags are ignored.
 */
final class QuickDialXmlHandler extends XmlHandler {
    final QuickDialManager manager;

    QuickDialXmlHandler(final QuickDialManager manager) {
        this.manager = manager;
    }

    @Override
    public final void handleEvent(final XmlPullParser parser, final int eventType) {
        if (eventType == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
            QuickDialEntry entry = new QuickDialEntry();
            // The empty namespace matches plain, unprefixed attributes; a missing attribute gives
            // null.
            entry.title = parser.getAttributeValue("", "title");
            entry.url = parser.getAttributeValue("", "url");
            entry.iconUrl = parser.getAttributeValue("", "iconurl");
            manager.entries.add(entry);
        }
    }
}
