/*
 * Walks a compiled XML resource with a pull parser and calls menu.add for each item start tag, in
 * document order. Parser errors and any failure from add are wrapped in an IllegalStateException
 * naming the resource. The parser is closed in every case.
 */
package com.mx.braretro;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Fills an MxContextMenu from a menu of res/xml, in the format of Android menu resources:
 * {@code <menu><item android:id="@+id/x" android:title="@string/y"/></menu>}; each item is added
 * with its title (a string resource or plain text) and its id.
 */
public class MxMenuInflater {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Context context;

    public MxMenuInflater(Context context) {
        this.context = context;
    }

    public void inflate(int xmlMenuRes, MxContextMenu menu) {
        XmlResourceParser parser = context.getResources().getXml(xmlMenuRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the tag name is checked, so item tags at any depth count, including ones
                // nested inside other elements.
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // 0 when the id attribute is absent or is not a resource reference.
                    int id = parser.getAttributeResourceValue(ANDROID_NS, "id", 0);
                    int titleRes = parser.getAttributeResourceValue(ANDROID_NS, "title", 0);
                    // A title reference is resolved through the context; a literal title is taken
                    // as written, and a missing title yields null.
                    String title = titleRes != 0 ? context.getString(titleRes)
                            : parser.getAttributeValue(ANDROID_NS, "title");
                    menu.add(title, id);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad menu xml " + xmlMenuRes, e);
        } finally {
            parser.close();
        }
    }
}
