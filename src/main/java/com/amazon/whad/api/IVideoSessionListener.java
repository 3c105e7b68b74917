/*
 * Moves an int count between processes through a one-way Binder call. Unlike the other listeners
 * here, it has no named transaction constant: Proxy sends FIRST_CALL_TRANSACTION directly, and
 * onTransact matches that same code. Stub unpacks the int and calls the implementor's
 * onVideoSessionsChange. asInterface returns the in-process Stub or wraps a remote binder in a
 * Proxy.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The Video Session listener is meant to receive information about the number of active video
 * sessions.
 */
public interface IVideoSessionListener extends IInterface {
    /**
     * Called with the number of active video sessions.
     * @param numVideoSessions Number of active video sessions
     */
    void onVideoSessionsChange(int numVideoSessions) throws RemoteException;

    static abstract class Stub extends Binder implements IVideoSessionListener {
        private static final String DESCRIPTOR =
                "com.amazon.whad.api.IVideoSessionListener";

        /**
         * attachInterface lets queryLocalInterface return this object, so a caller in the same
         * process gets it from asInterface instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null input gives null. The instanceof check guards against a local interface of some
         * other type registered under the same descriptor.
         */
        public static IVideoSessionListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVideoSessionListener)) {
                return (IVideoSessionListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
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
                // Matches the code that Proxy sends. The token check runs before the count is
                // read.
                case FIRST_CALL_TRANSACTION: {
                    data.enforceInterface(DESCRIPTOR);
                    final int numVideoSessions = data.readInt();
                    this.onVideoSessionsChange(numVideoSessions);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IVideoSessionListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onVideoSessionsChange(int numVideoSessions) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(numVideoSessions);
                    // FLAG_ONEWAY with a null reply means the sender does not wait. Nothing comes
                    // back, not even a failure inside onVideoSessionsChange.
                    mRemote.transact(FIRST_CALL_TRANSACTION, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to its pool whether or not transact
                    // throws.
                    _data.recycle();
                }

            }
        }
    }
}
