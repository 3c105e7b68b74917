/*
 * Binder callback that reports a health status change for a named health factor; Stub unpacks the
 * one call and hands it to onHTTHealthStatusChanged, which subclasses implement.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHealthFactorObserver extends IInterface {
    void onHTTHealthStatusChanged(int status, String healthFactorId) throws RemoteException;

    public static abstract class Stub extends Binder implements IHealthFactorObserver {
        @Override
        public final IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.amazon.whad.api.IHealthFactorObserver");
        }


        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.amazon.whad.api.IHealthFactorObserver");
                // The factor id is read before the status, the reverse of the parameter order, so
                // callers must write the string first and then the int.
                String healthFactorId = data.readString();
                onHTTHealthStatusChanged(data.readInt(), healthFactorId);
                // Returns true without writing any reply data.
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.amazon.whad.api.IHealthFactorObserver");
                return true;
            }
        }
    }
}
