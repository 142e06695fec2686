/*
 * Defines a one-method binder callback that delivers a return code and a byte array. Stub decodes
 * the callback on the receiving side and Proxy2 encodes it on the sending side. Stub.asInterface
 * returns the local object for a binder in the same process and wraps any other binder in Proxy2.
 * InnerScanner.startScanning sends a listener of this type as a strong binder, and its stub turns
 * it back into a listener through asInterface.
 */
package com.dorvafen.yapi.device.scanner;

public interface OnScannedListener extends android.os.IInterface
{
  /** Default implementation for OnScannedListener. */
  public static class Default implements OnScannedListener
  {
    @Override
    public void onScanned(int retCode, byte[] bytes) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // Because this returns null, a Default listener passed to InnerScanner.startScanning reaches
      // the service as a null binder.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements OnScannedListener
  {
    private static final java.lang.String DESCRIPTOR = "com.dorvafen.yapi.device.scanner.OnScannedListener";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registration under DESCRIPTOR lets queryLocalInterface return this object directly to
      // callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.dorvafen.yapi.device.scanner.OnScannedListener interface,
     * generating a proxy if needed.
     */
    public static OnScannedListener asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof OnScannedListener))) {
        return ((OnScannedListener)iin);
      }
      return new OnScannedListener.Stub.Proxy2(obj);
    }
    public static boolean setDefaultImpl(OnScannedListener impl) {
      // Only the first non-null implementation is accepted; any later call returns false.
      if (OnScannedListener.Stub.Proxy2.sDefaultImpl == null && impl != null) {
        OnScannedListener.Stub.Proxy2.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static OnScannedListener getDefaultImpl() {
      return OnScannedListener.Stub.Proxy2.sDefaultImpl;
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
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_onScanned:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          byte[] _arg1;
          // createByteArray reads the length-prefixed array that writeByteArray wrote, and yields
          // null when the sender passed null.
          _arg1 = data.createByteArray();
          this.onScanned(_arg0, _arg1);
          // The reply carries only the no-exception marker, since onScanned returns nothing.
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy2 implements OnScannedListener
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
      @Override
      public void onScanned(int retCode, byte[] bytes) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(retCode);
          // Writes the int before the array, which is the order onTransact reads them.
          _data.writeByteArray(bytes);
          boolean _status = mRemote.transact(Stub.TRANSACTION_onScanned, _data, _reply, 0);
          // When the receiver does not handle the code, a registered default implementation gets
          // the same arguments instead.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onScanned(retCode, bytes);
            return;
          }
          _reply.readException();
        }
        finally {
          // Parcels are recycled on every exit path, including the fallback return.
          _reply.recycle();
          _data.recycle();
        }
      }
      public static OnScannedListener sDefaultImpl;
    }
    /**
     * This is the only transaction code, and the stub and every proxy must agree on it.
     */
    static final int TRANSACTION_onScanned = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void onScanned(int retCode, byte[] bytes) throws android.os.RemoteException;
}
