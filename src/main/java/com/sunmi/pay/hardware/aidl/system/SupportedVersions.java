/*
 * Defines a ten-method remote interface and the Binder plumbing that carries its calls between
 * processes. A caller turns an IBinder into an implementation through asInterface: it gets the
 * stub object directly when the service lives in the same process, or otherwise a proxy. The proxy
 * packs the arguments into a Parcel, sends them under a numbered transaction code and unpacks the
 * reply. On the service side onTransact maps each code to the matching abstract method and writes
 * the result back. A process-wide fallback implementation, which setDefaultImpl sets only once,
 * answers calls that the remote side leaves unhandled.
 */
package com.sunmi.pay.hardware.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SupportedVersions extends IInterface
{
  public String queryString(String str) throws RemoteException;
  public int checkPair(String str1, String str2) throws RemoteException;
  public int getStatus(int flag) throws RemoteException;
  public int calcPair(int left, int right) throws RemoteException;
  public int calcSingle(int v) throws RemoteException;
  public void resetDevice() throws RemoteException;
  public int selectMode(int i) throws RemoteException;
  /**
   * Each of the three buffer methods takes an array plus a length that travels unchanged beside
   * it; the array is sent both ways, so contents written by the service end up in the caller's
   * array.
   */
  public int processBuffer(byte[] buffer, int bufferLen) throws RemoteException;
  public int fillBuffer(byte[] buffer, int bufferLen) throws RemoteException;
  public int checkBuffer(byte[] buffer, int bufferLen) throws RemoteException;
  /**
   * Service side: a concrete subclass supplies the ten methods, and Binder delivers incoming calls
   * to onTransact on this object.
   */
  public static abstract class BasicOptStub extends Binder implements SupportedVersions {
    /**
     * Written as the first token of every request and checked by enforceInterface, so both
     * processes must use this exact string; it is also the key that attachInterface and
     * queryLocalInterface match on.
     */
    private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.system.BasicOpt";

    /**
     * Codes run from FIRST_CALL_TRANSACTION plus 0 to plus 9, one per method; since
     * FIRST_CALL_TRANSACTION is 1, checkPair travels as code 2. Proxy and stub must assign
     * identical numbers or calls reach the wrong method.
     */
    static final int TRANSACTION_checkPair = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_queryString = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_resetDevice = (IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_calcPair = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_selectMode = (IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getStatus = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_calcSingle = (IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_processBuffer = (IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_fillBuffer = (IBinder.FIRST_CALL_TRANSACTION + 8);
    /**
     * Registering this object under DESCRIPTOR lets queryLocalInterface find it, so callers in the
     * same process skip parceling.
     */
    public BasicOptStub() { this.attachInterface(this, DESCRIPTOR); }
    /**
     * A null binder gives null. A local match is returned as is, and every other binder is wrapped
     * in a new proxy on each call.
     */
    public static SupportedVersions asInterface(IBinder obj) {
      if (obj == null) return null;
      IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
      if (iface != null && iface instanceof SupportedVersions) return ((SupportedVersions) iface);
      return new BasicOptProxy(obj);
    }

    /**
     * Succeeds only for the first non-null instance; later calls, or a null argument, return false
     * and leave the stored fallback unchanged.
     */
    public static boolean setDefaultImpl(SupportedVersions inst) {
      if ((BasicOptProxy.sDefaultImpl == null) && (inst != null)) {
          BasicOptProxy.sDefaultImpl = inst;
          return true;
      }
      return false;
    }

    public static SupportedVersions getDefaultImpl() {
      return BasicOptProxy.sDefaultImpl;
    }

    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int extra) throws RemoteException {
      switch (code) {
        // Answers the framework's descriptor query without touching any method.
        case (IBinder.INTERFACE_TRANSACTION): {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_queryString: {
          data.enforceInterface(DESCRIPTOR);
          String qs = data.readString();
          String svc = queryString(qs);
          reply.writeNoException();
          reply.writeString(svc);
          return true;
        }
        case TRANSACTION_checkPair: {
          data.enforceInterface(DESCRIPTOR);
          String a = data.readString();
          String b = data.readString();
          int rc = checkPair(a, b);
          reply.writeNoException();
          reply.writeInt(rc);
          return true;
        }
        case TRANSACTION_getStatus: {
          data.enforceInterface(DESCRIPTOR);
          int expect = data.readInt();
          int status = getStatus(expect);
          reply.writeNoException();
          reply.writeInt(status);
          return true;
        }
        case TRANSACTION_calcPair: {
          data.enforceInterface(DESCRIPTOR);
          int one = data.readInt();
          int two = data.readInt();
          int diff = calcPair(one, two);
          reply.writeNoException();
          reply.writeInt(diff);
          return true;
        }
        case TRANSACTION_calcSingle: {
          data.enforceInterface(DESCRIPTOR);
          int val = data.readInt();
          int dbl = calcSingle(val);
          reply.writeNoException();
          reply.writeInt(dbl);
          return true;
        }
        case TRANSACTION_resetDevice: {
          data.enforceInterface(DESCRIPTOR);
          resetDevice();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_selectMode: {
          data.enforceInterface(DESCRIPTOR);
          int space = data.readInt();
          int rc = selectMode(space);
          reply.writeNoException();
          reply.writeInt(rc);
          return true;
        }
        // createByteArray builds a fresh array from the request. The method may change it in
        // place, and it is written back after the int result, matching the proxy's read order.
        case TRANSACTION_processBuffer: {
          data.enforceInterface(DESCRIPTOR);
          byte[] buf = data.createByteArray();
          int n = data.readInt();
          int rc = processBuffer(buf, n);
          reply.writeNoException();
          reply.writeInt(rc);
          reply.writeByteArray(buf);
          return true;
        }
        case TRANSACTION_fillBuffer: {
          data.enforceInterface(DESCRIPTOR);
          byte[] buf = data.createByteArray();
          int n = data.readInt();
          int rc = fillBuffer(buf, n);
          reply.writeNoException();
          reply.writeInt(rc);
          reply.writeByteArray(buf);
          return true;
        }
        case TRANSACTION_checkBuffer: {
          data.enforceInterface(DESCRIPTOR);
          byte[] buf = data.createByteArray();
          int n = data.readInt();
          int rc = checkBuffer(buf, n);
          reply.writeNoException();
          reply.writeInt(rc);
          reply.writeByteArray(buf);
          return true;
        }
      }
      // Codes not listed here go to Binder's own handling, which reports them as not handled, and
      // the proxy's transact then returns false.
      return super.onTransact(code, data, reply, extra);
    }

    /**
     * Client side: it holds the remote binder and turns each interface call into one synchronous
     * transaction with flags 0.
     */
    private static class BasicOptProxy implements SupportedVersions {
      private IBinder mRemote;
      BasicOptProxy(IBinder remote) { mRemote = remote; }
      public IBinder asBinder() { return mRemote; }
      /**
       * Shared by all proxies and used only when transact returns false; if it is null, the proxy
       * reads the reply as usual.
       */
      public static SupportedVersions sDefaultImpl;
      public String getInterfaceDescriptor() { return DESCRIPTOR; }
      public String queryString(String key) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        // The argument order written here must match the reads in onTransact. The finally block
        // returns both pooled parcels even if the call throws.
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeString(key);
          boolean st = mRemote.transact(TRANSACTION_queryString, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().queryString(key);
          }
          // Rethrows an exception reported by the service before any result value is read.
          r.readException();
          return r.readString();
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int checkPair(String a, String b) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeString(a);
          p.writeString(b);
          boolean st = mRemote.transact(TRANSACTION_checkPair, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().checkPair(a, b);
          }
          r.readException();
          return r.readInt();
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int getStatus(int arg) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeInt(arg);
          boolean st = mRemote.transact(TRANSACTION_getStatus, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().getStatus(arg);
          }
          r.readException();
          return r.readInt();
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int calcPair(int l, int r) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel rep = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeInt(l);
          p.writeInt(r);
          boolean st = mRemote.transact(TRANSACTION_calcPair, p, rep, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().calcPair(l, r);
          }
          rep.readException();
          return rep.readInt();
        } finally {
          rep.recycle();
          p.recycle();
        }
      }

      public int calcSingle(int in) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel rep = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeInt(in);
          boolean st = mRemote.transact(TRANSACTION_calcSingle, p, rep, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().calcSingle(in);
          }
          rep.readException();
          return rep.readInt();
        } finally {
          rep.recycle();
          p.recycle();
        }
      }

      /**
       * Nothing comes back except the exception header, so the call only waits for the remote side
       * to finish.
       */
      public void resetDevice() throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          boolean st = mRemote.transact(TRANSACTION_resetDevice, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            BasicOptStub.getDefaultImpl().resetDevice();
            return;
          }
          r.readException();
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int selectMode(int mode) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeInt(mode);
          boolean st = mRemote.transact(TRANSACTION_selectMode, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().selectMode(mode);
          }
          r.readException();
          return r.readInt();
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int processBuffer(byte[] buf, int len) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeByteArray(buf);
          p.writeInt(len);
          boolean st = mRemote.transact(TRANSACTION_processBuffer, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().processBuffer(buf, len);
          }
          // The int result precedes the array in the reply. readByteArray copies the returned
          // bytes into the caller's own array, which therefore needs the same length as the one
          // the service sent back.
          r.readException();
          int rc = r.readInt();
          r.readByteArray(buf);
          return rc;
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int fillBuffer(byte[] buf, int len) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeByteArray(buf);
          p.writeInt(len);
          boolean st = mRemote.transact(TRANSACTION_fillBuffer, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().fillBuffer(buf, len);
          }
          r.readException();
          int rc = r.readInt();
          r.readByteArray(buf);
          return rc;
        } finally {
          r.recycle();
          p.recycle();
        }
      }

      public int checkBuffer(byte[] buf, int len) throws RemoteException {
        Parcel p = Parcel.obtain();
        Parcel r = Parcel.obtain();
        try {
          p.writeInterfaceToken(DESCRIPTOR);
          p.writeByteArray(buf);
          p.writeInt(len);
          boolean st = mRemote.transact(TRANSACTION_checkBuffer, p, r, 0);
          if (!st && BasicOptStub.getDefaultImpl() != null) {
            return BasicOptStub.getDefaultImpl().checkBuffer(buf, len);
          }
          r.readException();
          int rc = r.readInt();
          r.readByteArray(buf);
          return rc;
        } finally {
          r.recycle();
          p.recycle();
        }
      }
    }
    /**
     * Declared after the proxy but part of the same numbering, as the last code at plus 9.
     */
    static final int TRANSACTION_checkBuffer = (IBinder.FIRST_CALL_TRANSACTION + 9);
  }

  /**
   * As a class inside an interface it is implicitly public and static; every method returns null,
   * 0 or nothing, which makes it a ready-made instance for setDefaultImpl.
   */
  class BasicOptDefault implements SupportedVersions {
    public String queryString(String key) throws RemoteException {
      return null;
    }

    public int checkPair(String a, String b) throws RemoteException {
      return 0;
    }

    public int getStatus(int arg) throws RemoteException {
      return 0;
    }

    public int calcPair(int l, int r) throws RemoteException {
      return 0;
    }

    public int calcSingle(int in) throws RemoteException {
      return 0;
    }

    public void resetDevice() throws RemoteException {
    }

    public int selectMode(int mode) throws RemoteException {
      return 0;
    }

    public int processBuffer(byte[] buf, int len) throws RemoteException {
      return 0;
    }

    public int fillBuffer(byte[] buf, int len) throws RemoteException {
      return 0;
    }

    public int checkBuffer(byte[] buf, int len) throws RemoteException {
      return 0;
    }

    /**
     * Returns null because this object is not backed by any binder.
     */
    public IBinder asBinder() {
      return null;
    }
  }
}
