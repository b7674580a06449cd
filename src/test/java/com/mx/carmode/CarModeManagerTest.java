package com.mx.carmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.mx.media.PlayState;

import jp.selvedex.HeadUnit;
import jp.selvedex.toyota.aamkit.d;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarModeManagerTest {

    public static class CarActivity extends Activity implements CarStateListener {
        final List<String> calls = new ArrayList<String>();
        public void onCarCertifiedResult(boolean certified) { calls.add("certified " + certified); }
        public void onReceiveCarDriveStopping(boolean stopped) { calls.add("stopped " + stopped); }
        public void onReceiveCarParkingSwitch(boolean parked) { calls.add("parked " + parked); }
        public void onStartCarAppMode() { calls.add("start"); }
        public void onStopCarAppMode() { calls.add("stop"); }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final CarActivity activity = Robolectric.setupActivity(CarActivity.class);

    @After
    public void leaveCar() {
        HeadUnit.park(true);
        HeadUnit.stopDriving(true);
        HeadUnit.stopAppMode();
        CarModeManager.removeListener(activity);
        d.b(context, CarModeManager.getInstance(context));
    }

    @Test
    public void headUnitReportsReachListenersAndSetTheDriveState() {
        d.a(context, CarModeManager.getInstance(context));
        jp.selvedex.mbg.pioneerkit.i.a(context, CarModeManager.getInstance(context));
        CarModeManager.addListener(activity);

        HeadUnit.certify(true);
        HeadUnit.startAppMode();
        assertTrue(CarModeManager.isCarAppMode());
        assertEquals(PlayState.PLAY, CarModeManager.getDriveState());
        HeadUnit.park(false);
        HeadUnit.stopDriving(false);
        assertEquals(PlayState.STOP, CarModeManager.getDriveState());
        HeadUnit.stopDriving(true);
        assertEquals(PlayState.PLAY, CarModeManager.getDriveState());
        HeadUnit.stopDriving(false);
        HeadUnit.stopAppMode();
        assertFalse(CarModeManager.carAppMode);
        assertEquals(PlayState.PLAY, CarModeManager.getDriveState());

        CarModeManager.removeListener(activity);
        HeadUnit.startAppMode();
        assertEquals("[certified true, start, parked false, stopped false, stopped true, stopped false, stop]",
                activity.calls.toString());
    }

    @Test
    public void noParkingDialogShowsOnlyInCarModeWhileNotParked() {
        d.a(context, CarModeManager.getInstance(context));
        CarModeManager.addListener(activity);
        HeadUnit.park(false);
        CarModeManager.showNoParkingDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HeadUnit.startAppMode();
        HeadUnit.park(true);
        CarModeManager.showNoParkingDialog();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        HeadUnit.park(false);
        CarModeManager.showNoParkingDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(context.getString(com.mx.garralia.appendix.R.string.car_no_parking),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
