/*
 * Base for XmlParser callbacks; handleEvent reads each event while the parser rests on it.
 */
package com.mx.braretro.xml;

import org.xmlpull.v1.XmlPullParser;

/**
 * Gets every event of a document read by XmlParser; the parser stands on that event.
 */
public abstract class XmlHandler {
    public abstract void handleEvent(XmlPullParser parser, int eventType);
}
