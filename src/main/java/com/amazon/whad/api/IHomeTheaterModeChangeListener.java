/*
 * Defines a one-way Binder callback that reports a boolean home-theater mode flag between
 * processes. The flag travels as an int: Proxy writes 1 or 0 after the interface token, and Stub's
 * onTransact reads it back and calls the implementor's onHomeTheaterModeChange. asInterface
 * returns the local Stub for an in-process binder and wraps any other binder in a Proxy.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHomeTheaterModeChangeListener extends IInterface
{
    public static abstract class Stub extends Binder implements
            IHomeTheaterModeChangeListener
    {
        private static final String DESCRIPTOR = "com.amazon.whad.api.IHomeTheaterModeChangeListener";

        static final int TRANSACTION_onHomeTheaterModeChange = FIRST_CALL_TRANSACTION + 0;

        private static final class Proxy implements IHomeTheaterModeChangeListener
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            @Override
            public void onHomeTheaterModeChange(boolean isHomeTheater)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 for true and 0 for false. The reader in onTransact treats any
                    // nonzero value as true, so both directions agree.
                    data.writeInt((isHomeTheater ? 1 : 0));
                    mRemote.transact(TRANSACTION_onHomeTheaterModeChange, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally
                {
                    data.recycle();
                }
            }
        }

        /**
         * Attaching the descriptor lets queryLocalInterface on this binder return the Stub itself.
         */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder from another process gets a new Proxy on each call;
         * nothing is cached.
         */
        public static IHomeTheaterModeChangeListener asInterface(IBinder obj)
        {
            if (obj == null)
            {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IHomeTheaterModeChangeListener))
            {
                return (IHomeTheaterModeChangeListener)iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Returns true once a known code is handled. Any other code falls through to Binder's
         * default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_onHomeTheaterModeChange:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean isHomeTheater = (data.readInt() != 0);
                this.onHomeTheaterModeChange(isHomeTheater);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    public abstract void onHomeTheaterModeChange(boolean isHomeTheater)
            throws RemoteException;
}
