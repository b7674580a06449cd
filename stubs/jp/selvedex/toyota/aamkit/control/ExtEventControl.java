package jp.selvedex.toyota.aamkit.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Stand-in for the car head-unit kit's remote event-control interface (outside code that cannot be
 * had): the methods its proxy, ExtEventControlProxy, implements, and the Stub side that hands a
 * binder to that proxy (asInterface), written from the proxy's calls.
 */
public interface ExtEventControl extends IInterface {

    void setMode(int mode) throws RemoteException;
    void sendMotionEvent(MotionEvent event, boolean flag) throws RemoteException;
    void sendKeyEvent(KeyEvent event, boolean flag) throws RemoteException;
    void sendFlaggedMotionEvent(MotionEvent event, boolean flag) throws RemoteException;
    void setEventStatus(ExtEventStatus status) throws RemoteException;
    void setEnabled(boolean enabled) throws RemoteException;
    void setEventData(ExtEventData data) throws RemoteException;
    void setSpeed(int speed) throws RemoteException;
    void setVisible(boolean visible) throws RemoteException;
    void setEventInfo(ExtEventInfo info) throws RemoteException;
    void reset() throws RemoteException;
    void setLevel(int level) throws RemoteException;
    void sendBytes(byte[] data) throws RemoteException;
    void sendTouchEvent(MotionEvent event) throws RemoteException;
    void start() throws RemoteException;
    void sendExtraBytes(byte[] data) throws RemoteException;
    void sendData(byte type, byte[] data) throws RemoteException;
    void stop() throws RemoteException;
    void pause() throws RemoteException;
    void setFlag(boolean flag) throws RemoteException;
    void setSize(int width, int height) throws RemoteException;
    void resume() throws RemoteException;
    void setActive(boolean active) throws RemoteException;
    void setLocked(boolean locked) throws RemoteException;
    void sendFrame(byte[] frame) throws RemoteException;

    /** The local side: a binder that answers for its own process. */
    abstract class Stub extends Binder implements ExtEventControl {
        static final String DESCRIPTOR = "jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl";

        /**
         * With no onTransact override, unlike an AIDL-generated Stub, a call that arrives over the
         * binder from another process is not passed to any of these methods; only a caller in the
         * same process, which gets this object back from asInterface, reaches them.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind the binder, or a proxy that sends each call to it. */
        public static ExtEventControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ExtEventControl ? (ExtEventControl) local : new ExtEventControlProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
