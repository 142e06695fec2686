/*
 * Makes one cross-process call, getVersionInfo, which returns a Bundle over Binder. On the service
 * side, Stub.onTransact unpacks transaction 1, runs the implementation's getVersionInfo and writes
 * the reply. On the client side, asInterface returns either the local object or a proxy that
 * builds the request and reads the reply. Both sides must agree on the descriptor string,
 * transaction code 1 and the int flag that says whether a Bundle follows.
 */
package com.pos.sdk.version;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AidlVersionHelper
  extends IInterface
{
  public abstract Bundle getVersionInfo()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements AidlVersionHelper
  {
    private static final String DESCRIPTOR = "com.pos.sdk.version.AidlVersionHelper";
    /**
     * Transaction code shared by onTransact and the proxy; changing it on one side only makes
     * every call miss.
     */
    static final int TRANSACTION_getVersionInfo = 1;
    
    public Stub()
    {
      // Registers this object under the descriptor so that queryLocalInterface in asInterface
      // finds it within the same process.
      attachInterface(this, "com.pos.sdk.version.AidlVersionHelper");
    }
    
    public static AidlVersionHelper asInterface(IBinder binder)
    {
      AidlVersionHelper ret = null;
      if (binder == null) {
        ret = null;
      }
      else
      {
        // A binder in the same process yields the Stub itself, so calls skip parceling; any other
        // binder is wrapped in the proxy.
        IInterface in = binder.queryLocalInterface("com.pos.sdk.version.AidlVersionHelper");
        if ((in != null) && ((in instanceof AidlVersionHelper))) {
          ret = (AidlVersionHelper)in;
        } else {
          ret = new AidlVersionProxy(binder);
        }
      }
      return ret;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Answers the descriptor query by writing only the interface name.
      case 1598968902: 
        reply.writeString("com.pos.sdk.version.AidlVersionHelper");
        return true;
      case 1: 
        data.enforceInterface("com.pos.sdk.version.AidlVersionHelper");
        Bundle _result = getVersionInfo();
        reply.writeNoException();
        // Flag 1 means a Bundle follows and 0 means null; the proxy reads this flag before
        // creating a Bundle.
        if (_result != null)
        {
          reply.writeInt(1);
          _result.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class AidlVersionProxy
      implements AidlVersionHelper
    {
      private IBinder remote;
      
      AidlVersionProxy(IBinder remote)
      {
        this.remote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.remote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.pos.sdk.version.AidlVersionHelper";
      }
      
      public Bundle getVersionInfo()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          Bundle _result = null;
          _data.writeInterfaceToken("com.pos.sdk.version.AidlVersionHelper");
          this.remote.transact(1, _data, _reply, 0);
          // Rethrows on the client any exception the service wrote before the result.
          _reply.readException();
          if (_reply.readInt() != 0) {
            _result = (Bundle)Bundle.CREATOR.createFromParcel(_reply);
          }
          return _result;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
