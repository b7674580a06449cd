/*
 * Opens the settings page through a menu command of an open web page and builds the activity from
 * the intent that command started. Every android:key in the browser_preferences XML must have a
 * matching Preference on the page. Unchecking load_images through a click on its list row must
 * then reach AppPreferences.noImageMode and the settings of the already open WebView.
 */
package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.garralia.appendix.R;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.multiplesdk.MxWebClientViewTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesPageTest {

    @Test
    public void theMenusSettingsShowThePreferencesAndAChangeReachesAppPreferencesAndTheOpenPage() throws Exception {
        MxWebClientView web = MxWebClientViewTest.page("http://news.example/");
        // The command id is passed as it stands; the test uses only the activity start that it
        // causes.
        web.getActivity().handleCommand(32777, null);
        Intent settings = shadowOf(web.getActivity()).getNextStartedActivity();
        BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class, settings).setup().get();

        XmlResourceParser xml = page.getResources().getXml(R.xml.browser_preferences);
        int keys = 0;
        // Every parser event is visited, but only start tags carry an android:key; elements
        // without one are skipped, and a key with no Preference fails with the key as message.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            String key = e == XmlPullParser.START_TAG ? xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key") : null;
            if (key != null) {
                assertNotNull(key, page.findPreference(key));
                keys++;
            }
        }
        // Requiring more than ten keys keeps the loop from passing on an XML file that yields no
        // keys.
        assertTrue(keys > 10);

        CheckBoxPreference images = (CheckBoxPreference) page.findPreference("load_images");
        assertTrue(images.isChecked());
        assertTrue(web.getWebView().getSettings().getLoadsImagesAutomatically());
        ListView list = page.getListView();
        // The row is clicked through the list rather than with setChecked, so the page's own click
        // handling runs and sends the change on.
        shadowOf(list).performItemClick(position(list.getAdapter(), images));

        assertEquals(false, images.isChecked());
        assertTrue(AppPreferences.getInstance().noImageMode);
        assertFalse(web.getWebView().getSettings().getLoadsImagesAutomatically());
    }

    /**
     * Finds the preference's row by identity; if it is not listed, an AssertionError names its
     * key.
     */
    private static int position(ListAdapter adapter, Preference preference) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + preference.getKey());
    }
}
