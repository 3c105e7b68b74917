/*
 * Defines a one-way Binder callback that passes an int configId between processes. Proxy writes
 * the interface token and configId and sends them with FLAG_ONEWAY. Stub's onTransact checks the
 * token, reads the int back and calls the implementor's onHomeTheaterAudioConfigChange.
 * asInterface returns the in-process Stub when one is attached to the binder, and otherwise a
 * Proxy.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHomeTheaterAudioConfigChangeListener extends IInterface {
    public static abstract class Stub extends Binder implements IHomeTheaterAudioConfigChangeListener {
        private static final String DESCRIPTOR =
                "com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code available to user-defined calls, so it serves
         * as this interface's single method code. Proxy sends it and onTransact matches it.
         */
        static final int TRANSACTION_onHomeTheaterAudioConfigChange =
                Binder.FIRST_CALL_TRANSACTION + 0;

        private static final class Proxy implements com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener {
            private IBinder mRemote;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onHomeTheaterAudioConfigChange(int configId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(configId);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, and no
                    // reply parcel is used.
                    this.mRemote.transact(TRANSACTION_onHomeTheaterAudioConfigChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }

            }
        }

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A Stub is its own binder, so handing it to another process shares this very object.
         */
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code,
                Parcel data,
                Parcel reply,
                int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onHomeTheaterAudioConfigChange: {
                    // Rejects a transaction whose token does not name this interface before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int configId = data.readInt();
                    this.onHomeTheaterAudioConfigChange(configId);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static com.amazon.whad.api.IHomeTheaterAudioConfigChangeListener asInterface(
                IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin =
                    obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IHomeTheaterAudioConfigChangeListener)) {
                return (IHomeTheaterAudioConfigChangeListener) iin;
            }
            return new Proxy(obj);
        }
    }

    public abstract void onHomeTheaterAudioConfigChange(int configId) throws android.os.RemoteException;
}
