/*
 * Defines a one-way Binder callback that carries a request id string and a long playAtCommonTime
 * between processes. Proxy writes the interface token, the string and the long in that order, then
 * transacts with FLAG_ONEWAY. Stub's onTransact checks the token and reads the values back in the
 * same order before calling onPlayAtAvailable.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPlayAtAvailableCallback extends IInterface {
    void onPlayAtAvailable(String requestId, long playAtCommonTime)
            throws RemoteException;

    abstract class Stub extends Binder implements IPlayAtAvailableCallback {
        private static final String DESCRIPTOR = "com.amazon.whad.api.IPlayAtAvailableCallback";

        static final int TRANSACTION_onPlayAtAvailable = FIRST_CALL_TRANSACTION + 0;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPlayAtAvailable: {
                    // The string must be read before the long, mirroring Proxy. Any other order
                    // would shift the parcel position and corrupt both values.
                    data.enforceInterface(DESCRIPTOR);
                    final String requestId = data.readString();
                    final long playAtCommonTime = data.readLong();
                    this.onPlayAtAvailable(requestId, playAtCommonTime);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * This class is package-visible rather than private, so other classes in this package can
         * construct it directly from an IBinder.
         */
        static final class Proxy implements IPlayAtAvailableCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPlayAtAvailable(String requestId,
                                          long playAtCommonTime)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(requestId);
                    data.writeLong(playAtCommonTime);
                    // There is no reply parcel: FLAG_ONEWAY makes transact return without waiting
                    // for the receiver to run.
                    mRemote.transact(TRANSACTION_onPlayAtAvailable, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
