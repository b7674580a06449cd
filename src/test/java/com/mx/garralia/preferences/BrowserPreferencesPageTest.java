package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.XmlResourceParser;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class BrowserPreferencesPageTest {

    @Test
    public void showsTheSettingsAndAChangeReachesAppPreferencesAndItsObservers() throws Exception {
        BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class).setup().get();

        XmlResourceParser xml = page.getResources().getXml(R.xml.browser_preferences);
        int keys = 0;
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            String key = e == XmlPullParser.START_TAG ? xml.getAttributeValue("http://schemas.android.com/apk/res/android", "key") : null;
            if (key != null) {
                assertNotNull(key, page.findPreference(key));
                keys++;
            }
        }
        assertTrue(keys > 10);

        final List<Boolean> seen = new ArrayList<Boolean>();
        AppPreferences.getInstance().deleteObservers();
        AppPreferences.getInstance().addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                seen.add(((AppPreferences) o).noImageMode);
            }
        });
        CheckBoxPreference images = (CheckBoxPreference) page.findPreference("load_images");
        assertTrue(images.isChecked());
        ListView list = page.getListView();
        shadowOf(list).performItemClick(position(list.getAdapter(), images));

        assertEquals(false, images.isChecked());
        assertTrue(AppPreferences.getInstance().noImageMode);
        assertEquals("[true]", seen.toString());
    }

    private static int position(ListAdapter adapter, Preference preference) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + preference.getKey());
    }
}
