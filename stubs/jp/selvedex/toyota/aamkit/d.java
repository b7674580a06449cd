package jp.selvedex.toyota.aamkit;

import android.content.Context;

import com.mx.carmode.CarStateListener;

import jp.selvedex.HeadUnit;

/**
 * Stand-in for the entry point of a car head-unit kit (outside code that cannot be had):
 * a attaches the app's car-state listener to the head unit (jp.selvedex.HeadUnit), b detaches it.
 */
public final class d {

    public static void a(Context context, CarStateListener listener) {
        HeadUnit.attach(listener);
    }

    public static void b(Context context, CarStateListener listener) {
        HeadUnit.detach(listener);
    }
}
