/*
 * Keeps every flag, listener and dialog in static fields, so all instances and static callers
 * share one state. Each callback first stores its flag, then forwards the report to a snapshot of
 * the listeners. The dialogs use the newest live listener activity as their owner.
 */
package com.mx.carmode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.mx.garralia.appendix.R;
import com.mx.media.PlayState;

import java.util.ArrayList;

/**
 * Keeps the car state that the head-unit kits report to it (it is the listener they attach) and
 * hands each report on to the registered listeners, the resumed activities. While car app mode
 * runs and the car is neither parked nor stopped, the car is driving: page media stops and the
 * no-parking dialog shows.
 */
public class CarModeManager implements CarStateListener {

    /**
     * Public and static, so any code may set it; onStartCarAppMode and onStopCarAppMode set it
     * too.
     */
    public static boolean carAppMode = false;
    /**
     * Both start true, so until the kit reports otherwise the car counts as not driving.
     */
    private static boolean parked = true;
    private static boolean driveStopped = true;
    private static CarModeManager sInstance;
    private static final ArrayList<CarStateListener> sListeners = new ArrayList<CarStateListener>();
    /**
     * The last no-parking dialog and its activity, kept so one activity gets no second copy while
     * the first still shows.
     */
    private static AlertDialog sNoParkingDialog;
    private static Activity sNoParkingOwner;

    private CarModeManager() {
    }

    public static synchronized CarModeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CarModeManager();
        }
        return sInstance;
    }

    /**
     * A listener already in the list is not added again, so it gets each report once.
     */
    public static synchronized void addListener(CarStateListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void removeListener(CarStateListener listener) {
        sListeners.remove(listener);
    }

    public static boolean isCarAppMode() {
        return carAppMode;
    }

    /**
     * STOP only when car app mode is on and the car is neither parked nor stopped; e.g. mode on,
     * parked false and driveStopped false give STOP.
     */
    public static PlayState getDriveState() {
        return carAppMode && !parked && !driveStopped ? PlayState.STOP : PlayState.PLAY;
    }

    /** Shows, once over each resumed activity, that the browser is for use while parked. */
    public static void showNoParkingDialog() {
        Activity activity = currentActivity();
        // Skips when not in car mode, when parked, with no live activity, or when the dialog
        // already shows over this same activity.
        if (!carAppMode || parked || activity == null
                || (sNoParkingDialog != null && sNoParkingDialog.isShowing() && sNoParkingOwner == activity)) {
            return;
        }
        sNoParkingOwner = activity;
        sNoParkingDialog = new AlertDialog.Builder(activity).setMessage(R.string.car_no_parking)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Tells that the asked action is not available in car mode. */
    public static void showAlertDialog(Context context) {
        // An Activity context owns the dialog directly; otherwise the newest live listener
        // activity does, and with none a toast shows the message.
        Context owner = context instanceof Activity ? context : currentActivity();
        if (owner == null) {
            Toast.makeText(context, R.string.car_mode_alert, Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(owner).setMessage(R.string.car_mode_alert)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    private static synchronized Activity currentActivity() {
        // Walks from the end, so the last added listener that is an unfinished Activity wins.
        for (int i = sListeners.size() - 1; i >= 0; i--) {
            if (sListeners.get(i) instanceof Activity && !((Activity) sListeners.get(i)).isFinishing()) {
                return (Activity) sListeners.get(i);
            }
        }
        return null;
    }

    private static synchronized CarStateListener[] listeners() {
        // A copy taken under the lock, so the dispatch loops run without it and a listener may add
        // or remove listeners during a report.
        return sListeners.toArray(new CarStateListener[sListeners.size()]);
    }

    @Override
    public void onCarCertifiedResult(boolean blIsCertified) {
        for (CarStateListener l : listeners()) {
            l.onCarCertifiedResult(blIsCertified);
        }
    }

    @Override
    public void onReceiveCarDriveStopping(boolean blIsStopped) {
        driveStopped = blIsStopped;
        for (CarStateListener l : listeners()) {
            l.onReceiveCarDriveStopping(blIsStopped);
        }
    }

    @Override
    public void onReceiveCarParkingSwitch(boolean blIsOnParking) {
        parked = blIsOnParking;
        for (CarStateListener l : listeners()) {
            l.onReceiveCarParkingSwitch(blIsOnParking);
        }
    }

    @Override
    public void onStartCarAppMode() {
        carAppMode = true;
        for (CarStateListener l : listeners()) {
            l.onStartCarAppMode();
        }
    }

    @Override
    public void onStopCarAppMode() {
        carAppMode = false;
        for (CarStateListener l : listeners()) {
            l.onStopCarAppMode();
        }
    }
}
