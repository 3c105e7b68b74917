/*
 * Binder callback for cluster readiness changes. Stub registers the interface descriptor so local
 * callers get the object directly, and onTransact unpacks incoming calls into
 * onDeviceReadinessChange, which subclasses implement.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICandidateClusterReadinessChangeListener extends IInterface {
    void onDeviceReadinessChange(ClusterReadiness candidateClustersReadiness) throws RemoteException;

    public static abstract class Stub extends Binder implements ICandidateClusterReadinessChangeListener {
        @Override
        public final IBinder asBinder() {
            return this;
        }

        public Stub() {
            attachInterface(this, "com.amazon.whad.api.ICandidateClusterReadinessChangeListener");
        }


        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            ClusterReadiness candidateClustersReadiness;
            // After the interface token, a nonzero int means a ClusterReadiness follows; a 0
            // passes null to the callback.
            if (code == FIRST_CALL_TRANSACTION) {
                data.enforceInterface("com.amazon.whad.api.ICandidateClusterReadinessChangeListener");
                if (data.readInt() != 0) {
                    candidateClustersReadiness = ClusterReadiness.CREATOR.createFromParcel(data);
                } else {
                    candidateClustersReadiness = null;
                }
                onDeviceReadinessChange(candidateClustersReadiness);
                // Marks the reply as a success with no return value.
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.amazon.whad.api.ICandidateClusterReadinessChangeListener");
                return true;
            }
        }
    }
}
