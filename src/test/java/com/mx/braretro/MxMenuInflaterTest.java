package com.mx.braretro;

import static org.junit.Assert.assertEquals;

import com.mx.garralia.appendix.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MxMenuInflaterTest {
    @Test
    public void addsEachItemOfTheMenuXmlWithItsIdAndTitle() {
        final List<String> added = new ArrayList<String>();
        MxContextMenu menu = new MxContextMenu() {
            @Override
            public void reset() {
            }

            @Override
            public void setListener(ClientViewCallbacks listener) {
            }

            @Override
            public void show(int gravity, int x, int y) {
            }

            @Override
            public void add(String title, int id) {
                added.add(id + " " + title);
            }
        };
        new MxMenuInflater(RuntimeEnvironment.getApplication()).inflate(R.xml.skin_contextmenu, menu);
        String uninstall = RuntimeEnvironment.getApplication().getString(R.string.ctx_skin_uninstall);
        String update = RuntimeEnvironment.getApplication().getString(R.string.ctx_skin_update);
        assertEquals("[" + R.id.skin_uninstall + " " + uninstall + ", " + R.id.skin_update + " " + update + "]",
                added.toString());
    }
}
