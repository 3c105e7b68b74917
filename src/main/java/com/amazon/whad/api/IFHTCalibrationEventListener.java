/*
 * Defines a one-way Binder callback that delivers FHTCalibrationEvent values between processes.
 * Proxy is the sending side: it writes the interface token, a null marker and the event code, then
 * transacts with FLAG_ONEWAY, so the caller does not wait. Stub is the receiving side: onTransact
 * unpacks the same layout and calls the implementor's onFHTCalibrationEvent. asInterface chooses
 * between the local Stub and a Proxy.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface that receives FHT calibration events.
 */
public interface IFHTCalibrationEventListener extends IInterface {
    void onFHTCalibrationEvent(FHTCalibrationEvent fhtCalibrationEvent)
            throws RemoteException;

    abstract class Stub extends Binder implements IFHTCalibrationEventListener {
        /**
         * Proxy writes this token and onTransact checks it, so it must be identical on both sides.
         * A mismatch makes enforceInterface throw.
         */
        private static final String DESCRIPTOR = "com.amazon.whad.api.IFHTCalibrationEventListener";

        private static final int TRANSACTION_onFHTCalibrationEvent = FIRST_CALL_TRANSACTION + 0;

        /**
         * attachInterface lets queryLocalInterface return this object, so a caller in the same
         * process gets it from asInterface instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. Otherwise it returns the local Stub when
         * queryLocalInterface finds one, or a new Proxy that marshals each call.
         */
        public static IFHTCalibrationEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IFHTCalibrationEventListener)) {
                return (IFHTCalibrationEventListener) iin;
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
                case TRANSACTION_onFHTCalibrationEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    final FHTCalibrationEvent fhtCalibrationEvent;
                    // A leading 0 means the sender passed null, and the implementor then receives
                    // null. A 1 means an event code follows.
                    if (0 != data.readInt()) {
                        fhtCalibrationEvent = FHTCalibrationEvent.CREATOR.createFromParcel(data);
                    } else {
                        fhtCalibrationEvent = null;
                    }
                    this.onFHTCalibrationEvent(fhtCalibrationEvent);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling, which covers framework
            // transactions and returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static final class Proxy implements IFHTCalibrationEventListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onFHTCalibrationEvent(FHTCalibrationEvent fhtCalibrationEvent)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (fhtCalibrationEvent != null) {
                        data.writeInt(1);
                        fhtCalibrationEvent.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The reply parcel is null because a one-way call gets no reply. Errors thrown
                    // inside the receiver's onFHTCalibrationEvent are not reported back to this
                    // caller.
                    mRemote.transact(Stub.TRANSACTION_onFHTCalibrationEvent,
                            data,
                            null,
                            FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the pooled Parcel even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
