/*
 * Checks the AIDL proxy of ExtEventControl against a Binder that records each transaction.
 * RecordingBinder never attaches an interface, so Stub.asInterface wraps it in the proxy and every
 * call goes through onTransact. All 25 calls must send the interface token, be one-way with no
 * reply parcel and use codes 1 to 25 in the order they are made. Only the argument parcels of
 * codes 3, 17 and 21 are decoded to check how they are packed.
 */
package jp.selvedex.toyota.aamkit.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtEventControlProxyTest {

    /** A remote end that checks the token and keeps each call's code, flags and arguments. */
    static class RecordingBinder extends Binder {
        final List<Integer> codes = new ArrayList<Integer>();
        final List<Object> args = new ArrayList<Object>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // enforceInterface throws when the parcel's leading token differs, so each call must
            // write it first.
            data.enforceInterface("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            assertEquals(IBinder.FLAG_ONEWAY, flags);
            assertNull(reply);
            codes.add(code);
            if (code == 3) {
                // Code 3 carries a presence int (1 when a KeyEvent follows) and the event, then
                // the boolean packed as an int, 1 for true.
                args.add(data.readInt() == 1 ? KeyEvent.CREATOR.createFromParcel(data) : null);
                args.add(data.readInt());
            } else if (code == 17) {
                // Code 17 sends its byte argument and then the array with its length prefix.
                args.add(data.readByte());
                args.add(data.createByteArray());
            } else if (code == 21) {
                args.add(data.readInt());
                args.add(data.readInt());
            }
            return true;
        }
    }

    @Test
    public void callsGoOutOneWayWithTokenCodeAndArgumentsInOrder() throws Exception {
        RecordingBinder remote = new RecordingBinder();
        ExtEventControl control = ExtEventControl.Stub.asInterface(remote);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0);

        control.setMode(1);
        control.sendMotionEvent(touch, true);
        control.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER), true);
        control.sendFlaggedMotionEvent(touch, false);
        control.setEventStatus(new ExtEventStatus());
        control.setEnabled(true);
        control.setEventData(null);
        control.setSpeed(60);
        control.setVisible(true);
        control.setEventInfo(new ExtEventInfo());
        control.reset();
        control.setLevel(2);
        control.sendBytes(new byte[] {1});
        control.sendTouchEvent(touch);
        control.start();
        control.sendExtraBytes(null);
        control.sendData((byte) 7, new byte[] {4, 5});
        control.stop();
        control.pause();
        control.setFlag(false);
        control.setSize(800, 480);
        control.resume();
        control.setActive(true);
        control.setLocked(false);
        control.sendFrame(new byte[0]);

        // Code i + 1 must match the i-th call, so the code numbering follows the order of the
        // calls above.
        for (int i = 0; i < 25; i++) {
            assertEquals(i + 1, (int) remote.codes.get(i));
        }
        // args holds, in order, the key event and its flag from code 3, the byte and array from
        // code 17, and the width and height from code 21.
        assertEquals(KeyEvent.KEYCODE_ENTER, ((KeyEvent) remote.args.get(0)).getKeyCode());
        assertEquals(1, remote.args.get(1));
        assertEquals((byte) 7, remote.args.get(2));
        assertArrayEquals(new byte[] {4, 5}, (byte[]) remote.args.get(3));
        assertEquals(800, remote.args.get(4));
        assertEquals(480, remote.args.get(5));
    }
}
