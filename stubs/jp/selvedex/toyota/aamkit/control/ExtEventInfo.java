package jp.selvedex.toyota.aamkit.control;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the car head-unit kit's ExtEventInfo parcel (outside code that cannot be had). The
 * app only hands it to ExtEventControlProxy, which writes it with writeToParcel; its fields are the
 * kit's and unknown, so it writes none.
 */
public class ExtEventInfo implements Parcelable {

    /**
     * Without the static CREATOR that Android needs to read a Parcelable back, an instance can be
     * written to a parcel but never rebuilt from one.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
