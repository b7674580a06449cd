/*
 * Declares the operations of a remote event service, each throwing RemoteException because a call
 * may cross a process boundary. Extending IInterface means every implementation must also supply
 * asBinder. Several methods share names and parameter types with ExtEventControl methods, such as
 * sendData, setMode, reset, start and setEnabled. The listener and callback methods take an
 * ExtEventControl plus a name string, which ties the two interfaces together.
 */
package jp.selvedex.toyota.aamkit.control;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface ExtEventService extends IInterface {
	
	public void setTimeout(long timeout, boolean flag) throws RemoteException;
	/**
	 * The signature matches ExtEventControl.sendData, with a byte type followed by a byte array.
	 */
	public void sendData(byte type, byte[] data) throws RemoteException;
	public void setMode(int mode) throws RemoteException;
	public int getCount() throws RemoteException;
	public void setFlag(boolean flag) throws RemoteException;
	/**
	 * Takes a plain IBinder, unlike registerListener, which takes a typed ExtEventControl.
	 */
	public void registerCallback(IBinder binder, String name) throws RemoteException;
	public void setNameFlag(String name, boolean flag) throws RemoteException;
	public boolean checkTriple(String first, String second, String third) throws RemoteException;
	public boolean hasCode(int code) throws RemoteException;
	public boolean checkPair(String first, String second) throws RemoteException;
	public void registerBinder(IBinder binder) throws RemoteException;
	public boolean isReady() throws RemoteException;
	public void setLabel(String label) throws RemoteException;
	public boolean checkName(String name) throws RemoteException;
	public boolean checkTripleB(String first, String second, String third) throws RemoteException;
	public boolean isConnected() throws RemoteException;
	public void setClearTime(int time) throws RemoteException;
	public int getStatus() throws RemoteException;
	public void setNameCode(String name, int code) throws RemoteException;
	public boolean isAvailable() throws RemoteException;
	public boolean isKnown(String name) throws RemoteException;
	public void sendBytes(byte[] data) throws RemoteException;
	public void finish() throws RemoteException;
	public void setTag(String tag) throws RemoteException;
	public void setMuted(boolean muted) throws RemoteException;
	/**
	 * Returns a raw List, so element types are not checked at compile time and callers must cast
	 * each item.
	 */
	public List getItems() throws RemoteException;
	public void setTriple(String first, String second, String third) throws RemoteException;
	public void setDelay(long delay, boolean flag) throws RemoteException;
	public boolean isAuto() throws RemoteException;
	public boolean isClosed() throws RemoteException;
	public void release() throws RemoteException;
	public boolean isPermitted(String name) throws RemoteException;
	public void setName(String name) throws RemoteException;
	public void clear() throws RemoteException;
	public void reset() throws RemoteException;
	public boolean isEnabled() throws RemoteException;
	public boolean isActive() throws RemoteException;
	public boolean isValid(int code) throws RemoteException;
	public void setRepeatFlag(boolean flag) throws RemoteException;
	/**
	 * unregisterListener, removeListener and unregisterCallback all take an ExtEventControl and a
	 * name, and differ only by method name.
	 */
	public void unregisterListener(ExtEventControl listener, String name) throws RemoteException;
	public void removeListener(ExtEventControl listener, String name) throws RemoteException;
	public void setPaused(boolean paused) throws RemoteException;
	public boolean isPaused() throws RemoteException;
	public void setHidden(boolean hidden) throws RemoteException;
	public boolean isOpen() throws RemoteException;
	public void setAuto(boolean auto) throws RemoteException;
	public void setShuffle(boolean shuffle) throws RemoteException;
	/**
	 * Takes the same ExtEventControl and name pair that the removal methods accept.
	 */
	public void registerListener(ExtEventControl listener, String name) throws RemoteException;
	public String getName() throws RemoteException;
	public String lookupName(String name) throws RemoteException;
	/**
	 * Also returns a raw List, so each element needs a cast.
	 */
	public List getList() throws RemoteException;
	public void setRepeat(boolean repeat) throws RemoteException;
	public boolean isBusy() throws RemoteException;
	public void unregisterCallback(ExtEventControl callback, String name) throws RemoteException;
	public boolean checkPairB(String first, String second) throws RemoteException;
	public void setActive(boolean active) throws RemoteException;
	public void setEnabled(boolean enabled) throws RemoteException;
	public void setLevel(int level) throws RemoteException;
	public void start() throws RemoteException;
	public void setVisible(boolean visible) throws RemoteException;
	/**
	 * Unlike the setters, this returns a boolean result for the flag it is given.
	 */
	public boolean applyFlag(boolean flag) throws RemoteException;
	public void sendExtraBytes(byte[] data) throws RemoteException;
	
}
