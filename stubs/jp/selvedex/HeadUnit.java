package jp.selvedex;

import com.mx.carmode.CarStateListener;

import java.util.ArrayList;

/**
 * Stand-in for the car head unit, a device. The kits (jp.selvedex.mbg.pioneerkit.i and
 * jp.selvedex.toyota.aamkit.d) attach the app's CarModeManager here; a run or a test reports the
 * car's states through the static methods, and each attached listener receives them once.
 */
public final class HeadUnit {

    private static final ArrayList<CarStateListener> attached = new ArrayList<CarStateListener>();

    public static synchronized void attach(CarStateListener listener) {
        if (!attached.contains(listener)) {
            attached.add(listener);
        }
    }

    public static synchronized void detach(CarStateListener listener) {
        attached.remove(listener);
    }

    private static synchronized CarStateListener[] listeners() {
        return attached.toArray(new CarStateListener[attached.size()]);
    }

    public static void startAppMode() {
        for (CarStateListener l : listeners()) {
            l.onStartCarAppMode();
        }
    }

    public static void stopAppMode() {
        for (CarStateListener l : listeners()) {
            l.onStopCarAppMode();
        }
    }

    public static void park(boolean parked) {
        for (CarStateListener l : listeners()) {
            l.onReceiveCarParkingSwitch(parked);
        }
    }

    public static void stopDriving(boolean stopped) {
        for (CarStateListener l : listeners()) {
            l.onReceiveCarDriveStopping(stopped);
        }
    }
}
