/*
 * Defines a Binder IPC contract for a whole-home audio service and implements both of its ends.
 * Stub is the base class a service extends: it registers DESCRIPTOR and hands out itself as the
 * IBinder. asInterface turns an IBinder into either the local Stub or a Proxy. Proxy turns each
 * method into a numbered transaction: it writes the interface token and arguments into a pooled
 * Parcel and calls transact on the remote binder. Every void method is sent one-way with no reply,
 * while every value-returning method blocks, checks the reply for a remote exception and then
 * reads the result in the order the service wrote it.
 */
package com.amazon.whad.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each method declares RemoteException because, when reached through a Proxy, the call becomes a
 * Binder transaction that can fail if the other process is gone.
 */
public interface IWholeHomeAudioServiceAPI
  extends IInterface
{
  public abstract void activateTimeSyncServer(String id)
    throws RemoteException;
  
  public abstract boolean getArcSetting()
    throws RemoteException;
  
  public abstract ClusterData[] getClusterData()
    throws RemoteException;
  
  public abstract boolean getGamingMode()
    throws RemoteException;
  
  /**
   * The raw HashMap carries no element types, so callers must cast keys and values themselves;
   * Proxy fills it with readHashMap using its own class loader.
   */
  public abstract HashMap getHTTHealthReport()
    throws RemoteException;
  
  public abstract int getHardwareConfiguration()
    throws RemoteException;
  
  public abstract ClusterReadiness getHomeTheaterCandidateCluster()
    throws RemoteException;
  
  public abstract boolean getHomeTheaterModeEnabled()
    throws RemoteException;
  
  public abstract boolean getHomeTheaterMonoState()
    throws RemoteException;
  
  public abstract String getLocalDeviceId()
    throws RemoteException;
  
  public abstract float getQuality()
    throws RemoteException;
  
  public abstract HashMap getTentativeAdHTSupportedDevices()
    throws RemoteException;
  
  public abstract boolean isDeviceArcCapable()
    throws RemoteException;
  
  public abstract boolean isFtveDevice()
    throws RemoteException;
  
  public abstract void registerCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener)
    throws RemoteException;
  
  public abstract void registerHealthFactorObserver(IHealthFactorObserver observer)
    throws RemoteException;
  
  public abstract void registerHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener)
    throws RemoteException;
  
  public abstract void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener)
    throws RemoteException;
  
  public abstract void registerHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener)
    throws RemoteException;
  
  public abstract void setArcSetting(boolean enabled)
    throws RemoteException;
  
  public abstract void setDeviceControlAvlsMode(boolean enabled)
    throws RemoteException;
  
  public abstract void setGamingMode(boolean enabled)
    throws RemoteException;
  
  /**
   * Proxy sends deviceIds with writeStringList, so its elements are sent as strings; version is
   * dereferenced and must not be null.
   */
  public abstract void setHomeTheaterCandidateCluster(ArrayList deviceIds, HomeTheaterVersion version)
    throws RemoteException;
  
  public abstract void setQuality(float quality)
    throws RemoteException;
  
  public abstract void unregisterCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener)
    throws RemoteException;
  
  public abstract void unregisterHealthFactorObserver(IHealthFactorObserver observer)
    throws RemoteException;
  
  public abstract void unregisterHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener)
    throws RemoteException;
  
  public abstract void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener)
    throws RemoteException;
  
  public abstract void unregisterHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener)
    throws RemoteException;
  
  /**
   * The only method that both takes arguments and waits for a reply, so its boolean result comes
   * back from the service within the same call.
   */
  public abstract boolean updateProvisionalCluster(String id, ArrayList deviceIds)
    throws RemoteException;
  
  /**
   * Base class for the service side; because it extends Binder, the service object itself can be
   * returned from a bind and passed across processes.
   */
  public static abstract class Stub
    extends Binder
    implements IWholeHomeAudioServiceAPI
  {
    /**
     * Serves both as the key under which the Stub registers itself for queryLocalInterface and as
     * the token Proxy writes first into every request, so both ends must use the identical string.
     */
    public static final String DESCRIPTOR = "com.amazon.whad.api.IWholeHomeAudioServiceAPI";
    
    /**
     * attachInterface lets queryLocalInterface return this object, so a caller in the same process
     * gets the service itself from asInterface instead of a Proxy.
     */
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder, the object itself when the binder lives in this process, and
     * otherwise a new Proxy. For example, a binder received from a service running in another
     * process has no local interface, so queryLocalInterface gives null and the caller gets a
     * Proxy.
     */
    public static IWholeHomeAudioServiceAPI asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The cast runs only when the locally attached object really implements this interface; any
      // other local object falls through to a Proxy.
      if ((iin != null) && (iin instanceof IWholeHomeAudioServiceAPI)) {
        return (IWholeHomeAudioServiceAPI)iin;
      }
      return new Proxy(obj);
    }
    
    /**
     * The Stub is its own binder, so passing it to another process sends this object.
     */
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Client-side implementation used when the service lives in another process; it holds no state
     * besides the remote binder, and every call obtains its Parcels from the pool and recycles
     * them in finally, even when transact throws.
     */
    public static final class Proxy
      implements IWholeHomeAudioServiceAPI
    {
      /**
       * Target of every transaction; asBinder returns it, so a Proxy passed on to someone else
       * refers to the same remote service.
       */
      public final IBinder mRemote;
      
      public Proxy(IBinder remote)
      {
        mRemote = remote;
      }
      
      /**
       * One-way call carrying only the id string.
       */
      public final void activateTimeSyncServer(String id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          // The token must equal the descriptor the receiving side checks before it unmarshals
          // arguments.
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(id);
          // FLAG_ONEWAY: the call returns without waiting and no reply parcel
          // is used. The caller gets no confirmation that the service applied it and sees no
          // exception thrown on the service side.
          mRemote.transact(79, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Returns the remote binder rather than this, so asInterface on the result yields an
       * equivalent Proxy.
       */
      public final IBinder asBinder()
      {
        return mRemote;
      }
      
      /**
       * Two-way pattern shared by the boolean getters: transact with flags 0 blocks until the
       * service replies, then the boolean arrives as an int. For example, a reply int of 1 gives
       * true and 0 gives false, since any non-zero value counts as true.
       */
      public final boolean getArcSetting()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(52, data, reply, 0);
          // Must come before reading the result, because the reply begins with an exception
          // header; if the service reported an exception, it is rethrown here and the result is
          // never read.
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          // Both parcels are returned to the pool whether the call succeeded or threw; reading
          // from them afterwards is not allowed.
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * createTypedArray reads a length and then that many ClusterData entries; a length of -1
       * yields null, so callers must handle a null array as well as an empty one.
       */
      public final ClusterData[] getClusterData()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(19, data, reply, 0);
          reply.readException();
          return reply.createTypedArray(ClusterData.CREATOR);
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Same blocking int-to-boolean read as getArcSetting, under its own transaction code.
       */
      public final boolean getGamingMode()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(33, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * readHashMap needs a class loader to rebuild any Parcelable values in the map; Proxy's
       * loader is used, so value classes must be visible to it.
       */
      @Override
      public final HashMap getHTTHealthReport()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(58, data, reply, 0);
          reply.readException();
          return reply.readHashMap(Proxy.class.getClassLoader());
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * The int is returned exactly as the service wrote it, with no interpretation here.
       */
      public final int getHardwareConfiguration()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(42, data, reply, 0);
          reply.readException();
          return reply.readInt();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Can return null: the service signals an absent value through the marker checked below.
       */
      public final ClusterReadiness getHomeTheaterCandidateCluster()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(74, data, reply, 0);
          reply.readException();
          // A non-zero marker means a ClusterReadiness follows in the reply
          int present = reply.readInt();
          ClusterReadiness readiness = null;
          if (present != 0) {
            // The CREATOR reads the fields in the same order ClusterReadiness writes them; it is
            // called only after the marker so the read position lines up.
            readiness = ClusterReadiness.CREATOR.createFromParcel(reply);
          }
          return readiness;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Blocking boolean read, same decoding as getArcSetting.
       */
      public final boolean getHomeTheaterModeEnabled()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(25, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Blocking boolean read, same decoding as getArcSetting.
       */
      public final boolean getHomeTheaterMonoState()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(84, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * readString can return null if the service wrote a null string.
       */
      public final String getLocalDeviceId()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(78, data, reply, 0);
          reply.readException();
          return reply.readString();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * The float is read raw; no range is enforced on this side.
       */
      public final float getQuality()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(41, data, reply, 0);
          reply.readException();
          return reply.readFloat();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Same map decoding as getHTTHealthReport, so the same class loader rule applies.
       */
      public final HashMap getTentativeAdHTSupportedDevices()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(85, data, reply, 0);
          reply.readException();
          return reply.readHashMap(Proxy.class.getClassLoader());
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Blocking boolean read, same decoding as getArcSetting.
       */
      public final boolean isDeviceArcCapable()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(50, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Blocking boolean read, same decoding as getArcSetting.
       */
      public final boolean isFtveDevice()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(53, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Listener registration is one-way, so the service may not have processed it when this
       * returns. listener.asBinder() is called before transact, so a null listener throws
       * NullPointerException without sending anything, and the finally block still recycles the
       * parcel.
       */
      public final void registerCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // writeStrongBinder sends the listener's binder, which lets the service call back into
          // this process through it.
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(71, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder registration as the readiness listener, under its own code.
       */
      public final void registerHealthFactorObserver(IHealthFactorObserver observer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(observer.asBinder());
          mRemote.transact(56, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder registration as the readiness listener, under its own code.
       */
      public final void registerHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(38, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder registration as the readiness listener, under its own code.
       */
      public final void registerHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(28, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder registration as the readiness listener, under its own code.
       */
      public final void registerHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(46, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public final void setArcSetting(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        // The boolean is encoded as 1 or 0, matching the getters, which treat any non-zero int as
        // true.
        int flag = enabled ? 1 : 0;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(flag);
          mRemote.transact(51, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public final void setDeviceControlAvlsMode(boolean enabled)
        throws RemoteException
      {
        // One-way flag setter using the same 1/0 encoding as setArcSetting.
        Parcel data = Parcel.obtain();
        int flag = enabled ? 1 : 0;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(flag);
          mRemote.transact(34, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public final void setGamingMode(boolean enabled)
        throws RemoteException
      {
        // One-way flag setter using the same 1/0 encoding as setArcSetting.
        Parcel data = Parcel.obtain();
        int flag = enabled ? 1 : 0;
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(flag);
          mRemote.transact(32, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * One-way, so the caller learns the outcome only later, for example through a listener or by
       * calling getHomeTheaterCandidateCluster.
       */
      public final void setHomeTheaterCandidateCluster(ArrayList deviceIds, HomeTheaterVersion version)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          // A null list is written as length -1 rather than being rejected here.
          data.writeStringList(deviceIds);
          // Non-zero presence marker ahead of the version, the same convention
          // getHomeTheaterCandidateCluster reads; since version.value is dereferenced next, a null
          // version throws before the transaction is sent.
          data.writeInt(1);
          data.writeInt(version.value);
          mRemote.transact(73, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public final void setQuality(float quality)
        throws RemoteException
      {
        // The float is sent unchecked; any range rule lives on the service side.
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeFloat(quality);
          mRemote.transact(40, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Unregistration is one-way too, so a callback already in flight may still arrive after this
       * returns; the listener is identified by the binder it returns from asBinder.
       */
      public final void unregisterCandidateClusterReadinessChangeListener(ICandidateClusterReadinessChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(72, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder send as the other unregister calls.
       */
      public final void unregisterHealthFactorObserver(IHealthFactorObserver observer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(observer.asBinder());
          mRemote.transact(57, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder send as the other unregister calls.
       */
      public final void unregisterHomeTheaterAudioConfigChangeListener(IHomeTheaterAudioConfigChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(39, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder send as the other unregister calls.
       */
      public final void unregisterHomeTheaterModeChangeListener(IHomeTheaterModeChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(29, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      /**
       * Same one-way binder send as the other unregister calls.
       */
      public final void unregisterHomeTheaterSoftApSetupChangeListener(IHomeTheaterSoftApSetupChangeListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeStrongBinder(listener.asBinder());
          mRemote.transact(47, data, null, IBinder.FLAG_ONEWAY);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
      
      public final boolean updateProvisionalCluster(String id, ArrayList deviceIds)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // Arguments go in token, id, list order, which the receiver must read back in the same
          // order; the call then blocks and decodes a non-zero reply int as true.
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(id);
          data.writeStringList(deviceIds);
          mRemote.transact(81, data, reply, 0);
          reply.readException();
          int flag = reply.readInt();
          if (flag != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
