/*
 * Marshals each ExtEventControl call into a Parcel and sends it to a remote binder as a one-way
 * transaction. Every method follows the same sequence: obtain a pooled Parcel, write the interface
 * token, write the arguments in a fixed order, call transact with a per-method code and
 * FLAG_ONEWAY, then recycle the Parcel in a finally block. The only state is the IBinder captured
 * at construction, which every method uses and asBinder returns. No reply is ever read, so a
 * caller learns nothing of the outcome beyond a thrown RemoteException.
 */
package jp.selvedex.toyota.aamkit.control;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Client-side proxy that forwards calls to a remote IExtEventControl binder
 * as one-way transactions.
 */
final class ExtEventControlProxy implements ExtEventControl {

	/** The remote. */
	private IBinder remote;
	
	/**
	 * Instantiates a new ext event control proxy.
	 *
	 * @param remote the remote
	 */
	ExtEventControlProxy(IBinder remote) {
		// Stored as given with no null check, so a null binder only shows up later as a
		// NullPointerException on the first transact call.
		this.remote = remote;
	}

	/* (non-Javadoc)
	 * @see android.os.IInterface#asBinder()
	 */
	@Override
	public final IBinder asBinder() {
		// Returns the exact binder passed to the constructor, so the framework can link this proxy
		// to its remote end.
		return this.remote;
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#reset()
	 */
	@Override
	public final void reset() throws RemoteException {
		// Parcels come from a shared pool; the finally block returns this one even when transact
		// throws, so each obtain is matched by one recycle.
		Parcel _data = Parcel.obtain();
        // No reply parcel is needed because a one-way transaction returns before the remote side
        // runs and carries no result back.
        Parcel _reply = null;
        try {
            // The remote side reads this descriptor before any arguments, so the string must match
            // the interface name it expects, character for character.
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The integer is the transaction code that picks the remote method. FLAG_ONEWAY makes
            // transact return without waiting, so exceptions thrown inside the remote
            // implementation never reach this caller.
            this.remote.transact(11, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendData(byte, byte[])
	 */
	@Override
	public final void sendData(byte type, byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // Argument order is part of the wire format: the receiver reads the byte first and
            // then the array, so swapping these writes would garble both values.
            _data.writeByte(type);
            // writeByteArray writes a length prefix, -1 for a null array, so null and empty arrays
            // stay distinct for the reader.
            _data.writeByteArray(data);
            this.remote.transact(17, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setMode(int)
	 */
	@Override
	public final void setMode(int mode) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The mode is forwarded unchanged, with no range check on this side.
            _data.writeInt(mode);
            this.remote.transact(1, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setSize(int, int)
	 */
	@Override
	public final void setSize(int width, int height) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // Width goes before height, and the reader takes two ints in that order; setSize(800,
            // 480) sends 800 and then 480.
            _data.writeInt(width);
            _data.writeInt(height);
            this.remote.transact(21, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendKeyEvent(android.view.KeyEvent, boolean)
	 */
	@Override
	public final void sendKeyEvent(KeyEvent event, boolean flag) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // Nullable Parcelable layout: a leading 1 means an event follows and 0 means null with
            // nothing after it. The reader must take this int before deciding whether to unparcel
            // a KeyEvent.
            if ((event != null)) {
                _data.writeInt(1);
                // A flags value of 0 writes the event as a plain value, with no return-value
                // handling.
                event.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            // The boolean travels as an int, 1 for true and 0 for false, after the event.
            // sendKeyEvent(null, true) therefore writes the token, then 0, then 1.
            _data.writeInt(((flag) ? (1) : (0)));
            this.remote.transact(3, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final void sendTouchEvent(MotionEvent event) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // Same null-marker layout as the key event, but with no trailing flag, so the payload
            // ends right after the event.
            if ((event != null)) {
                _data.writeInt(1);
                event.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            this.remote.transact(14, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendMotionEvent(android.view.MotionEvent, boolean)
	 */
	@Override
	public final void sendMotionEvent(MotionEvent event, boolean flag) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The payload is the null marker, the event if present, then the flag as 1 or 0. This
            // is the same layout that sendFlaggedMotionEvent uses.
            if ((event != null)) {
                _data.writeInt(1);
                event.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            _data.writeInt(((flag) ? (1) : (0)));
            // Because the payload matches sendFlaggedMotionEvent exactly, only the transaction
            // code tells the receiver which method to run.
            this.remote.transact(2, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setEventInfo(jp.selvedex.toyota.aamkit.control.ExtEventInfo)
	 */
	@Override
	public final void setEventInfo(ExtEventInfo info) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // ExtEventInfo writes its own fields through writeToParcel, so its write order must
            // stay in step with the code that reads it remotely.
            if ((info != null)) {
                _data.writeInt(1);
                info.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            this.remote.transact(10, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setEventData(jp.selvedex.toyota.aamkit.control.ExtEventData)
	 */
	@Override
	public final void setEventData(ExtEventData data) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            if ((data != null)) {
                _data.writeInt(1);
                // ExtEventData writes its own fields here, behind the same 1/0 presence marker.
                data.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            this.remote.transact(7, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setEventStatus(jp.selvedex.toyota.aamkit.control.ExtEventStatus)
	 */
	@Override
	public final void setEventStatus(ExtEventStatus status) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            if ((status != null)) {
                _data.writeInt(1);
                // ExtEventStatus writes its own fields here, behind the same 1/0 presence marker.
                status.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            this.remote.transact(5, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setEnabled(boolean)
	 */
	@Override
	public final void setEnabled(boolean enabled) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // true becomes 1 and false becomes 0. setVisible, setFlag, setActive and setLocked use
            // the same single-int encoding.
            _data.writeInt(((enabled) ? (1) : (0)));
            this.remote.transact(6, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendBytes(byte[])
	 */
	@Override
	public final void sendBytes(byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // sendBytes, sendExtraBytes and sendFrame all send one length-prefixed array and
            // differ only in transaction code.
            _data.writeByteArray(data);
            this.remote.transact(13, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#start()
	 */
	@Override
	public final void start() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // Only the token is sent: start, stop, pause, resume and reset carry no arguments, so
            // the transaction code alone selects the action.
            this.remote.transact(15, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setSpeed(int)
	 */
	@Override
	public final void setSpeed(int speed) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The speed is forwarded unchanged, with no range check on this side.
            _data.writeInt(speed);
            this.remote.transact(8, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendFlaggedMotionEvent(android.view.MotionEvent, boolean)
	 */
	@Override
	public final void sendFlaggedMotionEvent(MotionEvent event, boolean flag) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // A null event is sent as a 0 marker with no event bytes, followed by the flag as
            // usual.
            if ((event != null)) {
                _data.writeInt(1);
                event.writeToParcel(_data, 0);
            }
            else {
                _data.writeInt(0);
            }
            _data.writeInt(((flag) ? (1) : (0)));
            this.remote.transact(4, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setVisible(boolean)
	 */
	@Override
	public final void setVisible(boolean visible) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            _data.writeInt(((visible) ? (1) : (0)));
            this.remote.transact(9, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendExtraBytes(byte[])
	 */
	@Override
	public final void sendExtraBytes(byte[] data) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The array is written as it is, with only the length prefix, with no copy or size
            // limit applied here.
            _data.writeByteArray(data);
            this.remote.transact(16, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#stop()
	 */
	@Override
	public final void stop() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            this.remote.transact(18, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setLevel(int)
	 */
	@Override
	public final void setLevel(int level) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // The level is forwarded unchanged, with no range check on this side.
            _data.writeInt(level);
            this.remote.transact(12, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setFlag(boolean)
	 */
	@Override
	public final void setFlag(boolean flag) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            _data.writeInt(((flag) ? (1) : (0)));
            this.remote.transact(20, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#sendFrame(byte[])
	 */
	@Override
	public final void sendFrame(byte[] frame) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            // A null frame goes out as length -1 rather than failing locally, so the receiver sees
            // the null.
            _data.writeByteArray(frame);
            this.remote.transact(25, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#pause()
	 */
	@Override
	public final void pause() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            this.remote.transact(19, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setActive(boolean)
	 */
	@Override
	public final void setActive(boolean active) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            _data.writeInt(((active) ? (1) : (0)));
            // The boolean travels as a single int, 1 or 0.
            this.remote.transact(23, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#resume()
	 */
	@Override
	public final void resume() throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            this.remote.transact(22, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}

	/* (non-Javadoc)
	 * @see jp.selvedex.toyota.aamkit.control.ExtEventControl#setLocked(boolean)
	 */
	@Override
	public final void setLocked(boolean locked) throws RemoteException {
		Parcel _data = Parcel.obtain();
        Parcel _reply = null;
        try {
            _data.writeInterfaceToken("jp.selvedex.toyota.aamkit.common.aidl.IExtEventControl");
            _data.writeInt(((locked) ? (1) : (0)));
            // The boolean travels as a single int, 1 or 0.
            this.remote.transact(24, _data, _reply, IBinder.FLAG_ONEWAY);
        }
        finally {
            _data.recycle();
        }
	}
	
}
