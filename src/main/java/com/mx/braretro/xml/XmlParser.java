/*
 * Drives a pull parser over a stream and calls the handler once per event, END_DOCUMENT included,
 * then closes the stream.
 */
package com.mx.braretro.xml;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Pull-parses a stream and hands each event, from START_DOCUMENT to END_DOCUMENT, to its handler.
 */
public class XmlParser {
    private final XmlHandler handler;

    public XmlParser(XmlHandler handler) {
        this.handler = handler;
    }

    /** The stream is closed at the end; a read or parse error is thrown to the caller. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding itself.
            parser.setInput(in, null);
            int eventType = parser.getEventType();
            while (true) {
                // The handler runs before the end check, so it also sees END_DOCUMENT;
                // START_DOCUMENT comes from getEventType before the first next().
                handler.handleEvent(parser, eventType);
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                eventType = parser.next();
            }
        } finally {
            in.close();
        }
    }
}
