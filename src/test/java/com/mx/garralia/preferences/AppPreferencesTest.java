/*
 * AppPreferences keeps public fields in step with the default shared preferences and notifies its
 * observers whenever a value is written. setUp initialises the application, drops observers left
 * from earlier tests and adds one that records tracelessEnabled on every notification. The test
 * writes through the raw SharedPreferences, through put and putInt, and from a worker thread, then
 * checks the fields and when the observers hear of it.
 */
package com.mx.garralia.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.mx.garralia.MxBrowser;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private final MxBrowser app = (MxBrowser) RuntimeEnvironment.getApplication();
    private final List<Object> updates = new ArrayList<Object>();
    private AppPreferences prefs;

    @Before
    public void setUp() {
        app.init();
        prefs = AppPreferences.getInstance();
        // The instance is shared across tests in this JVM, so observers added earlier would also
        // write into updates.
        prefs.deleteObservers();
        prefs.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updates.add(((AppPreferences) o).tracelessEnabled);
            }
        });
    }

    @Test
    public void anyWriteOfTheDefaultPreferencesReachesTheFieldsAndObservers() throws Exception {
        // As the menu toggles traceless: straight into the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("traceless", true).commit();
        assertTrue(prefs.tracelessEnabled);
        assertEquals("[true]", updates.toString());

        // String values are parsed into typed fields: "70" becomes the int 70 and "landscape"
        // becomes ScreenOrientation.Landscape.
        prefs.put("browser_brightness", "70");
        prefs.put("browser_screen_orientation_type", "landscape");
        assertEquals(70, prefs.brightness);
        assertEquals(ScreenOrientation.Landscape, prefs.screenSetting);

        // A write from a worker thread is in the fields at once; observers hear it on the main thread.
        updates.clear();
        Thread worker = new Thread() {
            @Override
            public void run() {
                // On the worker the field already reads 9 right after putInt, while the observer
                // has not run yet.
                prefs.putInt("browser_vote_total_days", 9);
                updates.add("worker saw " + prefs.voteTotalDays);
            }
        };
        worker.start();
        worker.join();
        assertEquals("[worker saw 9]", updates.toString());
        // Only when the main looper runs does the observer fire, adding tracelessEnabled, still
        // true from the first write.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[worker saw 9, true]", updates.toString());
    }
}
