/*
 * Receives remote calls for device settings operations and dispatches them to abstract methods
 * that a service implements. Each incoming call carries a transaction code. onTransact maps that
 * code to one method, checks the interface token, and reads the arguments in the order the caller
 * wrote them. It then invokes the method and writes a no-exception header, followed by any boolean
 * result encoded as an int. A caller must use the same codes, token and argument order, or the
 * switch will misread the parcel.
 */
package com.symbol.osx.proxyframework.settingshelper;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote contract for the settings operations; every method has a matching transaction code and
 * onTransact case in Stub, so adding a method needs both.
 */
public interface ISettingsServiceHelper extends IInterface {
    
	void setBacklightBrightness(int percent) throws RemoteException;
	void setActiveAdmin(ComponentName adminReceiver) throws RemoteException;
	void removeActiveAdmin(ComponentName adminReceiver) throws RemoteException;
	void forceAppStop(String packageName) throws RemoteException;
	boolean clearAppData(String packageName) throws RemoteException;
	void setBackgroundDataSetting(boolean restriction) throws RemoteException;
	boolean getBackgroundDataStatus() throws RemoteException;

	boolean setBackgroundDataUI(boolean restriction) throws RemoteException;
	boolean getBackgroundDataUIStatus() throws RemoteException;
	boolean setDataRoamingUI(boolean dataRoam) throws RemoteException;
	boolean getDataRoamingUIStatus() throws RemoteException;
	boolean setDataRoaming(boolean dataRoam) throws RemoteException;
	boolean getDataRoamingStatus() throws RemoteException;
	boolean clearRecentApp(String packageName) throws RemoteException;
	void clearRecentApps() throws RemoteException;

    /**
     * Server-side Binder base: an implementation extends this and supplies the interface methods,
     * while onTransact does all parcel decoding and encoding.
     */
    public static abstract class Stub extends Binder implements ISettingsServiceHelper {
        /**
         * Interface token: enforceInterface rejects a parcel whose leading token differs, and the
         * same string answers INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.symbol.osx.proxyframework.settingshelper.ISettingsServiceHelper";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION and form the wire protocol, so
         * renumbering or reordering them breaks any caller built against the current numbering.
         */
        static final int TRANSACTION_setBacklightBrightness = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_setActiveAdmin = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_removeActiveAdmin = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_forceAppStop = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_clearAppData = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_setBackgroundDataSetting = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_getBackgroundDataStatus = (IBinder.FIRST_CALL_TRANSACTION + 6);
		static final int TRANSACTION_setBackgroundDataUI = (IBinder.FIRST_CALL_TRANSACTION + 7);
		static final int TRANSACTION_getBackgroundDataUIStatus = (IBinder.FIRST_CALL_TRANSACTION + 8);
		static final int TRANSACTION_setDataRoamingUI = (IBinder.FIRST_CALL_TRANSACTION + 9);
		static final int TRANSACTION_getDataRoamingUIStatus = (IBinder.FIRST_CALL_TRANSACTION + 10);
		static final int TRANSACTION_setDataRoaming = (IBinder.FIRST_CALL_TRANSACTION + 11);
		static final int TRANSACTION_getDataRoamingStatus = (IBinder.FIRST_CALL_TRANSACTION + 12);
		static final int TRANSACTION_clearRecentApp = (IBinder.FIRST_CALL_TRANSACTION + 13);
		static final int TRANSACTION_clearRecentApps = (IBinder.FIRST_CALL_TRANSACTION + 14);
        /**
         * attachInterface registers this object under DESCRIPTOR, so a same-process lookup by that
         * token returns this object directly instead of a proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Each case consumes the data parcel strictly in order: token first, then arguments,
         * because Parcel reads are positional.
         */
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Descriptor queries are answered without enforceInterface, since the caller is
                // asking which interface this is.
                case INTERFACE_TRANSACTION: {
                	reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setBacklightBrightness: {
                    data.enforceInterface(DESCRIPTOR);
                    int percent = data.readInt();
                    setBacklightBrightness(percent);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setActiveAdmin: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _adminReceiver;
                    // A nullable ComponentName is sent as an int marker: 0 means null and nothing
                    // follows, while any nonzero value is followed by the parcelled ComponentName.
                    if (0 != data.readInt()) {
                    	_adminReceiver = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                    	_adminReceiver = null;
                    }
	                setActiveAdmin(_adminReceiver);
	                reply.writeNoException();
	                return true;
	            }
                case TRANSACTION_removeActiveAdmin: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName _adminReceiver;
                    if (0 != data.readInt()) {
                    	_adminReceiver = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                    	_adminReceiver = null;
                    }
	                removeActiveAdmin(_adminReceiver);
	                reply.writeNoException();
	                return true;
	            }
				case TRANSACTION_forceAppStop: {
					data.enforceInterface(DESCRIPTOR);
					String packageName = data.readString();
					forceAppStop(packageName);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_clearAppData: {
					data.enforceInterface(DESCRIPTOR);
					String packageName = data.readString();
					boolean result = clearAppData(packageName);
					reply.writeNoException();
					// Boolean results travel as int 1 or 0 after the no-exception header, and the
					// caller must read them in that order.
					reply.writeInt((result ? 1 : 0));
					return true;
				}
				case TRANSACTION_setBackgroundDataSetting: {
					data.enforceInterface(DESCRIPTOR);
					
					// Any nonzero int decodes as true, so 1 and 5 both mean true and only 0 means
					// false.
					boolean _value = (data.readInt() != 0);
					setBackgroundDataSetting(_value);

					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getBackgroundDataStatus: {
					data.enforceInterface(DESCRIPTOR);
					
					boolean _result = getBackgroundDataStatus();
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}

				case TRANSACTION_setBackgroundDataUI: {
					data.enforceInterface(DESCRIPTOR);
					// Same encoding as the other setters: 0 is false, anything else true, and the
					// boolean outcome is returned as 1 or 0.
					boolean _value = (data.readInt() != 0);					
					boolean _result = setBackgroundDataUI(_value);
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_getBackgroundDataUIStatus: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = getBackgroundDataUIStatus();
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_setDataRoamingUI: {
					data.enforceInterface(DESCRIPTOR);
					
					boolean _value = (data.readInt() != 0);
					boolean _result = setDataRoamingUI(_value);

					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_getDataRoamingUIStatus: {
					data.enforceInterface(DESCRIPTOR);
					
					boolean _result = getDataRoamingUIStatus();
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_setDataRoaming: {
					data.enforceInterface(DESCRIPTOR);
					
					boolean _value = (data.readInt() != 0);
					boolean _result = setDataRoaming(_value);

					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_getDataRoamingStatus: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = getDataRoamingStatus();
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				case TRANSACTION_clearRecentApp: {
					data.enforceInterface(DESCRIPTOR);
					
					// The package name is read as a string and may be null if the caller wrote a
					// null string.
					String packageName = data.readString();	
					boolean _result = clearRecentApp(packageName);
					
					reply.writeNoException();
					reply.writeInt(_result?1:0);
					return true;
				}
				// Takes no arguments and returns nothing, so only the token is read and only the
				// exception header is written.
				case TRANSACTION_clearRecentApps: {
					data.enforceInterface(DESCRIPTOR);
					
					clearRecentApps();
					
					reply.writeNoException();
					return true;
				}
            }
            // Codes not listed above, including future ones unknown here, are handed to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

	}
}
