/*
 * Feeds a small XML document to XmlParser and checks that the handler sees each start tag in
 * document order, then the end of the document. This handler ignores all other event types.
 */
package com.mx.braretro.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {
    private final List<String> seen = new ArrayList<String>();

    private final XmlHandler handler = new XmlHandler() {
        @Override
        public void handleEvent(XmlPullParser parser, int eventType) {
            if (eventType == XmlPullParser.START_TAG) {
                // Uses the empty namespace. An element without a title attribute gives null, as
                // the skins element shows.
                seen.add(parser.getName() + ":" + parser.getAttributeValue("", "title"));
            } else if (eventType == XmlPullParser.END_DOCUMENT) {
                seen.add("end");
            }
        }
    };

    @Test
    public void handsEachElementToTheHandler() throws Exception {
        String xml = "<skins><item title=\"Red\" package=\"a\"/><item title=\"Blue\"/></skins>";
        new XmlParser(handler).parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        // The package attribute is never read, so it does not appear in the result.
        assertEquals("[skins:null, item:Red, item:Blue, end]", seen.toString());
    }
}
