/*
 * Binder callback that tells a listener whether home theater soft AP setup is active; Stub decodes
 * the call and passes the flag to onHomeTheaterSoftApSetupChange, which subclasses implement.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHomeTheaterSoftApSetupChangeListener extends IInterface {
    void onHomeTheaterSoftApSetupChange(boolean active) throws RemoteException;

    public static abstract class Stub extends Binder implements IHomeTheaterSoftApSetupChangeListener {
        @Override
        public final IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener");
        }


        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener");
                // The flag travels as an int, and any nonzero value means active.
                onHomeTheaterSoftApSetupChange(data.readInt() != 0);
                // Nothing is written to the reply.
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                // Codes other than the call and INTERFACE_TRANSACTION go to Binder's default
                // handling.
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.amazon.whad.api.IHomeTheaterSoftApSetupChangeListener");
                return true;
            }
        }
    }
}
