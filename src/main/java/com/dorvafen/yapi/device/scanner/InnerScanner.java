/*
 * Defines a three-call binder interface for a scanner service and holds both ends of its
 * transport: Stub decodes incoming transactions on the service side and Proxy2 encodes calls on
 * the client side. A client gets an InnerScanner through Stub.asInterface, which returns the local
 * object when the binder is in the same process and wraps the binder in Proxy2 otherwise. Each
 * proxy call writes the descriptor token and then its arguments in a fixed order that onTransact
 * reads back in the same order, so the two sides must change together. startScanning sends an
 * OnScannedListener binder, which the service side turns back into a listener through
 * OnScannedListener.Stub.asInterface.
 */
package com.dorvafen.yapi.device.scanner;

public interface InnerScanner extends android.os.IInterface
{
  /** Default implementation for InnerScanner. */
  public static class Default implements InnerScanner
  {
    /**
     * Every method here does nothing: startScanning returns 0 and asBinder returns null, so a
     * Default has no binder that could be sent across processes.
     */
    @Override public void startScan(android.os.Bundle bundle) throws android.os.RemoteException
    {
    }
    @Override public void stopScan() throws android.os.RemoteException
    {
    }
    @Override
    public int startScanning(int timeout, OnScannedListener onScannedListener) throws android.os.RemoteException
    {
      return 0;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements InnerScanner
  {
    private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.scanner.InnerScanner";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering this object under DESCRIPTOR lets asInterface find it through
      // queryLocalInterface and skip the proxy for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.dorvafen.yapi.device.scanner.InnerScanner interface,
     * generating a proxy if needed.
     */
    public static InnerScanner asInterface(android.os.IBinder obj)
    {
      // A null binder maps to a null interface, not to a proxy.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof InnerScanner))) {
        return ((InnerScanner)iin);
      }
      // Otherwise the binder is wrapped, so each interface call is marshalled into a transaction.
      return new InnerScanner.Stub.Proxy2(obj);
    }
    public static boolean setDefaultImpl(InnerScanner impl) {
      // Only the first non-null implementation is kept; any later call returns false and leaves it
      // unchanged, and all proxies share it through a static field.
      if (InnerScanner.Stub.Proxy2.sDefaultImpl == null && impl != null) {
        InnerScanner.Stub.Proxy2.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static InnerScanner getDefaultImpl() {
      return InnerScanner.Stub.Proxy2.sDefaultImpl;
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          // Answers the descriptor query, so callers can check which interface this binder serves.
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_startScan:
        {
          // Rejects data whose interface token does not match DESCRIPTOR, which pairs with
          // writeInterfaceToken in the proxy.
          data.enforceInterface(descriptor);
          android.os.Bundle _arg0;
          // A leading int marks presence: 0 means the proxy sent null, and any other value means a
          // Bundle follows.
          if ((0!=data.readInt())) {
            _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          this.startScan(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startScanning:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          OnScannedListener _arg1;
          // A null binder yields a null listener, because asInterface returns null for it.
          _arg1 = OnScannedListener.Stub.asInterface(data.readStrongBinder());
          int _result = this.startScanning(_arg0, _arg1);
          reply.writeNoException();
          // The int result is written after the no-exception marker, which is the order
          // Proxy2.startScanning reads them back.
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_stopScan:
        {
          data.enforceInterface(descriptor);
          this.stopScan();
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes not listed here go to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy2 implements InnerScanner
    {
      private android.os.IBinder mRemote;
      Proxy2(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void startScan(android.os.Bundle bundle) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Writes 1 followed by the Bundle, or 0 alone, to match the presence check in
          // onTransact.
          if ((bundle!=null)) {
            _data.writeInt(1);
            bundle.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
          // transact returns false when the remote side did not handle the code; a registered
          // default implementation then takes the call, and no reply is read.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startScan(bundle);
            return;
          }
          // Rethrows any exception the service wrote into the reply.
          _reply.readException();
        }
        finally {
          // Both parcels go back to the pool on every path, including the fallback return and
          // thrown exceptions.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override
      public int startScanning(int timeout, OnScannedListener onScannedListener) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(timeout);
          // A null listener is sent as a null binder, and so is a Default listener, because its
          // asBinder returns null.
          _data.writeStrongBinder((((onScannedListener!=null))?(onScannedListener.asBinder()):(null)));
          boolean _status = mRemote.transact(Stub.TRANSACTION_startScanning, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().startScanning(timeout, onScannedListener);
          }
          _reply.readException();
          int id = _reply.readInt();
          return id;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void stopScan() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);

          // stopScan carries only the interface token.
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().stopScan();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Static fallback that Stub.setDefaultImpl sets and that each proxy method reads when
       * transact returns false.
       */
      public static InnerScanner sDefaultImpl;
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION; a proxy and a stub built with different
     * offsets would send calls to the wrong method.
     */
    static final int TRANSACTION_startScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_startScanning = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_stopScan = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
  }
  public void startScan(android.os.Bundle bundle) throws android.os.RemoteException;
  public void stopScan() throws android.os.RemoteException;
  public int startScanning(int timeout, OnScannedListener onScannedListener) throws android.os.RemoteException;
}
