/*
 * Implemented by CarModeManager, which forwards every call to its registered listeners after
 * storing the parking, stopping and car-mode flags; certification is only forwarded.
 */
package com.mx.carmode;

/**
 * Receives the states a car head unit reports: certification of the app, the start and stop of
 * car app mode, the parking switch and whether the car has stopped driving.
 */
public interface CarStateListener {
    void onCarCertifiedResult(boolean blIsCertified);

    void onReceiveCarDriveStopping(boolean blIsStopped);

    void onReceiveCarParkingSwitch(boolean blIsOnParking);

    void onStartCarAppMode();

    void onStopCarAppMode();
}
