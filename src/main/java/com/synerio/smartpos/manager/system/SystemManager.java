/*
 * Declares a Binder IPC contract for a system-management service and both ends of it, so a client
 * can call the service as if it were a local object. A client hands the service's IBinder to
 * SystemManagerStub.asInterface. In the service's own process that returns the stub itself;
 * otherwise it returns a SystemManagerProxy. Each proxy method writes the interface token and its
 * arguments into a Parcel, sends them under a fixed transaction code, and reads the reply. On the
 * service side, onTransact matches the code, reads the arguments in the same order, calls the real
 * implementation and writes the result back. The two sides stay compatible only while codes, token
 * and field order agree.
 */
package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because, through the proxy, each call is a blocking Binder
 * transaction that can fail when the remote process is gone or the transaction cannot be
 * delivered.
 */
public interface SystemManager extends IInterface
{
  /**
   * Crosses the wire as transaction 1 with the string first and the int second; nothing is
   * returned but a possible remote exception.
   */
  void setConfigInt(String name, int value) throws RemoteException;

  void reboot() throws RemoteException;

  /**
   * The observer is sent as its binder, not as data, so the service gets a live handle it can call
   * back across processes; a null observer goes out as a null binder.
   */
  void registerWhitelist(List<String> list, BackupObserver observer) throws RemoteException;

  void registerCallback(String name, RestoreObserver observer) throws RemoteException;

  /**
   * The callback travels as a binder handle, so the service sees the same handle on addListener
   * and removeListener only because the same local object keeps one binder identity.
   */
  void addListener(TaskCallback callback) throws RemoteException;

  void removeListener(TaskCallback callback) throws RemoteException;

  boolean isInstalled(String name) throws RemoteException;

  /**
   * The four strings are written in parameter order and read back in that order by the stub; the
   * boolean reply crosses as an int where any nonzero value means true.
   */
  boolean verifyApp(String first, String second, String third, String fourth) throws RemoteException;

  /**
   * The byte array goes through writeByteArray and createByteArray, which carry a null array as
   * null, so callers must allow a null result.
   */
  byte[] getData(String name) throws RemoteException;

  void shutdown() throws RemoteException;

  boolean isReady() throws RemoteException;

  boolean isAllowed(String name) throws RemoteException;

  /**
   * The index is written before the name; swapping the order on either side would make the stub
   * read the string's length as the index.
   */
  String getValue(int index, String name) throws RemoteException;

  String getItemName(int index) throws RemoteException;

  String getVersion() throws RemoteException;

  int getCount(String name) throws RemoteException;

  void updateList(List<String> list) throws RemoteException;

  String getParam(int index) throws RemoteException;

  void setEnabled(boolean enabled) throws RemoteException;

  void setDebug(boolean debug) throws RemoteException;

  /**
   * The returned list is rebuilt from the reply by createStringArrayList, so a remote caller gets
   * a fresh list, and null if the service returned null.
   */
  List<String> getEntries() throws RemoteException;

  List<String> getAllEntries() throws RemoteException;

  /**
   * Sends the name and the int and returns whatever int the service writes back; the proxy does
   * not interpret it.
   */
  int getIntValue(String name, int value) throws RemoteException;

  int updateInt(String name, int value) throws RemoteException;

  int getStatus(String name) throws RemoteException;

  boolean isPresent(int index) throws RemoteException;

  boolean hasPermission(String name) throws RemoteException;

  String getLabel(String name) throws RemoteException;

  void setMode(String name, int mode) throws RemoteException;

  void configure(String first, String second, String third) throws RemoteException;

  void setFlag(String name, boolean flag) throws RemoteException;

  /**
   * Unlike the other setters this one returns a result, so its reply carries an int after the
   * exception header, decoded with nonzero as true.
   */
  boolean setOption(int option, boolean enabled) throws RemoteException;

  void registerMonitor(TeleListener listener) throws RemoteException;

  void flush() throws RemoteException;

  int getLevel(int index) throws RemoteException;

  void setActive(boolean active) throws RemoteException;

  /**
   * Abstract server side: a concrete service extends this class and implements the interface
   * methods, while onTransact turns incoming parcels into calls on them.
   */
  public static abstract class SystemManagerStub extends Binder
    implements SystemManager
  {
    /**
     * Token written first by every proxy call and checked by every stub case; the proxy repeats
     * this text as a literal, so both must stay identical or enforceInterface rejects the call.
     */
    private static final String DESCRIPTOR = "com.synerio.smartpos.manager.system.ISystemManager";

    /**
     * Transaction codes identify each method on the wire; the proxy passes the same numbers as
     * literals to transact and onTransact switches on literals too, so renumbering must change all
     * three places together.
     */
    static final int TRANSACTION_setConfigInt = 1;

    static final int TRANSACTION_reboot = 2;

    static final int TRANSACTION_registerWhitelist = 3;

    static final int TRANSACTION_registerCallback = 4;

    static final int TRANSACTION_addListener = 5;

    static final int TRANSACTION_removeListener = 6;

    static final int TRANSACTION_isInstalled = 7;

    static final int TRANSACTION_verifyApp = 8;

    static final int TRANSACTION_getData = 9;

    static final int TRANSACTION_shutdown = 10;

    static final int TRANSACTION_isReady = 11;

    static final int TRANSACTION_isAllowed = 12;

    static final int TRANSACTION_getValue = 13;

    static final int TRANSACTION_getItemName = 14;

    static final int TRANSACTION_getVersion = 15;

    static final int TRANSACTION_getCount = 16;

    static final int TRANSACTION_updateList = 17;

    static final int TRANSACTION_getParam = 18;

    static final int TRANSACTION_setEnabled = 19;

    static final int TRANSACTION_setDebug = 20;

    static final int TRANSACTION_getEntries = 21;

    static final int TRANSACTION_getAllEntries = 22;

    static final int TRANSACTION_getIntValue = 23;

    static final int TRANSACTION_updateInt = 24;

    static final int TRANSACTION_getStatus = 25;

    static final int TRANSACTION_isPresent = 26;

    static final int TRANSACTION_hasPermission = 27;

    static final int TRANSACTION_getLabel = 28;

    static final int TRANSACTION_setMode = 29;

    static final int TRANSACTION_configure = 30;

    static final int TRANSACTION_setFlag = 31;

    static final int TRANSACTION_setOption = 32;

    static final int TRANSACTION_registerMonitor = 33;

    static final int TRANSACTION_flush = 34;

    static final int TRANSACTION_getLevel = 35;

    static final int TRANSACTION_setActive = 36;

    /**
     * Registering this object under DESCRIPTOR is what lets queryLocalInterface find it later, so
     * same-process callers skip parceling entirely.
     */
    public SystemManagerStub()
    {
      attachInterface(this, DESCRIPTOR);
    }

    /**
     * Chooses between direct and marshalled calls for a given binder; a null binder yields null
     * rather than a proxy.
     */
    public static SystemManager asInterface(IBinder binder)
    {
      if(binder == null)
        return null;
      // A non-null result here means the binder lives in this process and was registered by the
      // constructor, so the instanceof check guards against a different interface registered under
      // the same descriptor.
      IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if((localInterface != null) && ((localInterface instanceof SystemManager)))
        return (SystemManager)localInterface;
      // Any other binder, typically one from another process, is wrapped so that every call goes
      // through transact.
      return new SystemManagerProxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      // The stub is itself the Binder, so handing it out as the binder lets the system route
      // remote transactions back to onTransact.
      return this;
    }

    /**
     * Runs on a Binder thread for each incoming call: the code selects the method, arguments come
     * out of data in the order the proxy wrote them, and reply gets an exception header followed
     * by any result.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // handled is always true and doubles as the value assigned when an incoming boolean flag is
      // nonzero.
      boolean handled = true;
      // Shared scratch for boolean results and decoded flags; it starts false, so a flag encoded
      // as 0 stays false.
      boolean value = false;
      switch(code)
      {
      // Codes this stub does not know are passed to Binder, which handles its own system codes and
      // returns false for the rest.
      default:
        return super.onTransact(code, data, reply, flags);
      // INTERFACE_TRANSACTION: answer with the interface descriptor
      case 1598968902:
        reply.writeString(DESCRIPTOR);
        return handled;
      case 1:
        // Rejects the call with a SecurityException if the token written by the caller does not
        // match DESCRIPTOR, before any argument is read.
        data.enforceInterface(DESCRIPTOR);
        setConfigInt(data.readString(), data.readInt());
        // The exception header must precede any result because the proxy calls readException
        // before reading values.
        reply.writeNoException();
        return handled;
      case 2:
        data.enforceInterface(DESCRIPTOR);
        reboot();
        reply.writeNoException();
        return handled;
      case 3:
        data.enforceInterface(DESCRIPTOR);
        // The list is read before the binder because the proxy writes them in that order; the
        // binder is turned back into a callable observer through that type's own stub.
        registerWhitelist(data.createStringArrayList(), BackupObserver.BackupObserverStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return handled;
      case 4:
        data.enforceInterface(DESCRIPTOR);
        registerCallback(data.readString(), RestoreObserver.RestoreObserverStub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return handled;
      case 5:
        data.enforceInterface(DESCRIPTOR);
        // The received binder is wrapped again before the call, so the implementation receives a
        // TaskCallback it can invoke, not a raw IBinder.
        addListener(TaskCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return handled;
      case 6:
        data.enforceInterface(DESCRIPTOR);
        removeListener(TaskCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return handled;
      case 7:
        data.enforceInterface(DESCRIPTOR);
        value = isInstalled(data.readString());
        reply.writeNoException();
        // Booleans are sent as 1 or 0; the proxy decodes any nonzero int as true.
        reply.writeInt(value ? 1 : 0);
        return true;
      case 8:
        data.enforceInterface(DESCRIPTOR);
        // Reading into locals first keeps the four reads in the written order before the call.
        String verifyArg1 = data.readString();
        String verifyArg2 = data.readString();
        String verifyArg3 = data.readString();
        String verifyArg4 = data.readString();
        value = verifyApp(verifyArg1, verifyArg2, verifyArg3, verifyArg4);
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
      case 9:
        data.enforceInterface(DESCRIPTOR);
        byte[] bytes = getData(data.readString());
        reply.writeNoException();
        // A null array from getData is written as a null marker and comes back to the caller as
        // null.
        reply.writeByteArray(bytes);
        return true;
      case 10:
        data.enforceInterface(DESCRIPTOR);
        shutdown();
        reply.writeNoException();
        return handled;
      case 11:
        data.enforceInterface(DESCRIPTOR);
        value = isReady();
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
      case 12:
        data.enforceInterface(DESCRIPTOR);
        value = isAllowed(data.readString());
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
      case 13:
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right, so the int is read before the string, matching
        // the proxy's index-then-name writes.
        String valueString = getValue(data.readInt(), data.readString());
        reply.writeNoException();
        reply.writeString(valueString);
        return true;
      case 14:
        data.enforceInterface(DESCRIPTOR);
        String itemName = getItemName(data.readInt());
        reply.writeNoException();
        reply.writeString(itemName);
        return true;
      case 15:
        data.enforceInterface(DESCRIPTOR);
        String version = getVersion();
        reply.writeNoException();
        reply.writeString(version);
        return true;
      case 16:
        data.enforceInterface(DESCRIPTOR);
        int count = getCount(data.readString());
        reply.writeNoException();
        reply.writeInt(count);
        return true;
      case 17:
        data.enforceInterface(DESCRIPTOR);
        updateList(data.createStringArrayList());
        reply.writeNoException();
        return handled;
      case 18:
        data.enforceInterface(DESCRIPTOR);
        String param = getParam(data.readInt());
        reply.writeNoException();
        reply.writeString(param);
        return true;
      case 19:
        data.enforceInterface(DESCRIPTOR);
        // The flag arrives as an int; only a nonzero value flips value to true, so for example 0
        // gives setEnabled(false) and 1 or any other nonzero value gives setEnabled(true).
        if(data.readInt() != 0)
          value = handled;
        setEnabled(value);
        reply.writeNoException();
        return handled;
      case 20:
        data.enforceInterface(DESCRIPTOR);
        if(data.readInt() != 0)
          value = handled;
        setDebug(value);
        reply.writeNoException();
        return handled;
      case 21:
        data.enforceInterface(DESCRIPTOR);
        // The raw List is written with writeStringList, which the proxy reads back with
        // createStringArrayList.
        List entries = getEntries();
        reply.writeNoException();
        reply.writeStringList(entries);
        return true;
      case 22:
        data.enforceInterface(DESCRIPTOR);
        List allEntries = getAllEntries();
        reply.writeNoException();
        reply.writeStringList(allEntries);
        return true;
      case 23:
        data.enforceInterface(DESCRIPTOR);
        // The string is read before the int here too, mirroring the proxy's writes of name then
        // value.
        int intValue = getIntValue(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(intValue);
        return true;
      case 24:
        data.enforceInterface(DESCRIPTOR);
        int updated = updateInt(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(updated);
        return true;
      case 25:
        data.enforceInterface(DESCRIPTOR);
        int status = getStatus(data.readString());
        reply.writeNoException();
        reply.writeInt(status);
        return true;
      case 26:
        data.enforceInterface(DESCRIPTOR);
        value = isPresent(data.readInt());
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
      case 27:
        data.enforceInterface(DESCRIPTOR);
        value = hasPermission(data.readString());
        reply.writeNoException();
        reply.writeInt(value ? 1 : 0);
        return true;
      case 28:
        data.enforceInterface(DESCRIPTOR);
        String label = getLabel(data.readString());
        reply.writeNoException();
        reply.writeString(label);
        return true;
      case 29:
        data.enforceInterface(DESCRIPTOR);
        setMode(data.readString(), data.readInt());
        reply.writeNoException();
        return handled;
      case 30:
        data.enforceInterface(DESCRIPTOR);
        String configArg1 = data.readString();
        String configArg2 = data.readString();
        String configArg3 = data.readString();
        configure(configArg1, configArg2, configArg3);
        reply.writeNoException();
        return handled;
      case 31:
        data.enforceInterface(DESCRIPTOR);
        // The name must be read before the flag int, since the proxy writes the string first.
        String flagName = data.readString();
        if(data.readInt() != 0)
          value = handled;
        setFlag(flagName, value);
        reply.writeNoException();
        return handled;
      case 32:
        data.enforceInterface(DESCRIPTOR);
        // For setOption(5, true) the proxy writes 5 then 1; here option becomes 5 and the next
        // int, 1, sets value to true, and the boolean result goes back as 1 or 0.
        int option = data.readInt();
        if(data.readInt() != 0)
          value = handled;
        boolean optionResult = setOption(option, value);
        reply.writeNoException();
        reply.writeInt(optionResult ? 1 : 0);
        return true;
      case 33:
        data.enforceInterface(DESCRIPTOR);
        // The monitor arrives as a binder and is converted by that type's stub before the
        // implementation sees it.
        registerMonitor(TeleListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return handled;
      case 34:
        data.enforceInterface(DESCRIPTOR);
        flush();
        reply.writeNoException();
        return handled;
      case 35:
        data.enforceInterface(DESCRIPTOR);
        int level = getLevel(data.readInt());
        reply.writeNoException();
        reply.writeInt(level);
        return true;
      // Code 36 has no statements inside the switch, so control leaves the switch and runs the
      // setActive decoding below; every other case returns before reaching it.
      case 36:
      }
      // Only code 36 reaches this point, because the default branch and every other case return
      // from inside the switch.
      data.enforceInterface(DESCRIPTOR);
      if(data.readInt() != 0)
        value = handled;
      setActive(value);
      reply.writeNoException();
      return handled;
    }

    /**
     * Client-side implementation used when the service is in another process; it keeps no state
     * besides the remote binder, and every call blocks until the service replies.
     */
    private static class SystemManagerProxy
      implements SystemManager
    {
      /**
       * Handle to the service's stub; every method sends its transaction through it.
       */
      private IBinder remote;

      SystemManagerProxy(IBinder binder)
      {
        // The binder is stored as given; asInterface never passes null here because it returns
        // early for a null binder.
        this.remote = binder;
      }

      @Override
      public void addListener(TaskCallback callback)
        throws RemoteException
      {
        // Stays null when no callback is given, so a null binder is written and the service
        // receives null.
        IBinder binder = null;
        // Parcels come from a shared pool and must be returned with recycle, which the finally
        // block does on every path.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token goes first because the stub's enforceInterface reads it before any argument.
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          if(callback != null)
            binder = callback.asBinder();
          data.writeStrongBinder(binder);
          // Flags 0 makes the call synchronous: transact waits for onTransact to finish and fill
          // reply.
          this.remote.transact(5, data, reply, 0);
          // Rethrows an exception the service wrote into the reply instead of calling
          // writeNoException, so remote failures surface in the caller.
          reply.readException();
          return;
        }
        finally
        {
          // Recycling in finally returns both parcels even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public IBinder asBinder()
      {
        // Returns the remote binder rather than this, so passing the proxy to another Binder call
        // sends the original service handle.
        return this.remote;
      }

      @Override
      public void configure(String first, String second, String third)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(first);
          data.writeString(second);
          data.writeString(third);
          // The three strings are written in parameter order, matching the three sequential reads
          // in the stub's case 30.
          this.remote.transact(30, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<String> getAllEntries()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(22, data, reply, 0);
          reply.readException();
          // Builds a new list from the reply; if the service returned null, this yields null.
          List<String> list = reply.createStringArrayList();
          return list;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getCount(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(16, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public byte[] getData(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          // createByteArray returns null when the service wrote a null array, so getData can
          // return null.
          byte[] bytes = reply.createByteArray();
          return bytes;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public List<String> getEntries()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(21, data, reply, 0);
          reply.readException();
          List<String> list = reply.createStringArrayList();
          return list;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getIntValue(String name, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          data.writeInt(value);
          // The name is written before the int, as the stub reads the string first.
          this.remote.transact(23, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * Not part of the interface; returns the same token the calls write, which must equal the
       * stub's DESCRIPTOR.
       */
      public String getInterfaceDescriptor()
      {
        return "com.synerio.smartpos.manager.system.ISystemManager";
      }

      @Override
      public String getItemName(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // The index alone is sent; the service's string reply may be null, and readString passes
          // that through.
          data.writeInt(index);
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getLabel(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(28, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getLevel(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeInt(index);
          this.remote.transact(35, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getParam(int index)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeInt(index);
          this.remote.transact(18, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getStatus(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(25, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getValue(int index, String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeInt(index);
          data.writeString(name);
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public String getVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(15, data, reply, 0);
          reply.readException();
          String str = reply.readString();
          return str;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean hasPermission(String name)
        throws RemoteException
      {
        // Defaults to false and is set only when the reply int is nonzero, the same decoding every
        // boolean reply in this proxy uses.
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(27, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          // Any nonzero reply counts as true, matching the stub's 1-or-0 encoding.
          if(i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void flush()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(34, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isAllowed(String name)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if(i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isInstalled(String name)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if(i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isPresent(int index)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeInt(index);
          this.remote.transact(26, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if(i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isReady()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          if(i != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerCallback(String name, RestoreObserver observer)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          // The name is written before the binder, and the observer's binder only if one was
          // given, so the stub's readString then readStrongBinder line up.
          if(observer != null)
            binder = observer.asBinder();
          data.writeStrongBinder(binder);
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerMonitor(TeleListener listener)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // A null listener becomes a null binder on the wire rather than an error in the proxy.
          if(listener != null)
            binder = listener.asBinder();
          data.writeStrongBinder(binder);
          this.remote.transact(33, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void registerWhitelist(List<String> list, BackupObserver observer)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // The list is written before the observer binder, which is the order the stub reads them
          // in case 3.
          data.writeStringList(list);
          if(observer != null)
            binder = observer.asBinder();
          data.writeStrongBinder(binder);
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void reboot()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void removeListener(TaskCallback callback)
        throws RemoteException
      {
        IBinder binder = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          if(callback != null)
            binder = callback.asBinder();
          data.writeStrongBinder(binder);
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setActive(boolean active)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // Booleans are sent as int 1 or 0 because the stub decodes them with readInt.
          int i;
          if(active)
            i = 1;
          else
            i = 0;
          // This single int is the only argument code 36 carries; the stub reads it after the
          // switch and treats nonzero as true.
          data.writeInt(i);
          this.remote.transact(36, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setConfigInt(String name, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          data.writeInt(value);
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setDebug(boolean debug)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          int i;
          if(debug)
            i = 1;
          else
            i = 0;
          data.writeInt(i);
          this.remote.transact(20, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setEnabled(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          int i;
          if(enabled)
            i = 1;
          else
            i = 0;
          data.writeInt(i);
          this.remote.transact(19, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setFlag(String name, boolean flag)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          int i;
          // The flag is encoded after the name so the stub's string-then-int reads match.
          if(flag)
            i = 1;
          else
            i = 0;
          data.writeInt(i);
          this.remote.transact(31, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void setMode(String name, int mode)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          data.writeInt(mode);
          this.remote.transact(29, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean setOption(int option, boolean enabled)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // The option is written before the flag, so setOption(5, false) sends 5 then 0 and the
          // stub calls setOption(5, false).
          data.writeInt(option);
          int i;
          if(enabled)
            i = 1;
          else
            i = 0;
          data.writeInt(i);
          this.remote.transact(32, data, reply, 0);
          reply.readException();
          // The boolean result comes back as an int after the exception header; nonzero means
          // true.
          int j = reply.readInt();
          if(j != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void shutdown()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int updateInt(String name, int value)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          data.writeString(name);
          data.writeInt(value);
          this.remote.transact(24, data, reply, 0);
          reply.readException();
          // The int result is returned as written by the service, with no check or conversion.
          int i = reply.readInt();
          return i;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateList(List<String> list)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // writeStringList accepts a null list and encodes it so the stub's createStringArrayList
          // produces null.
          data.writeStringList(list);
          this.remote.transact(17, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean verifyApp(String first, String second, String third, String fourth)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.synerio.smartpos.manager.system.ISystemManager");
          // Writes the four strings in parameter order; the stub reads them into four locals in
          // the same order before calling verifyApp.
          data.writeString(first);
          data.writeString(second);
          data.writeString(third);
          data.writeString(fourth);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          int i = reply.readInt();
          // Returns true only for a nonzero reply, so a reply of 0 leaves result false.
          if(i != 0)
            result = true;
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
