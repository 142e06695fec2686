/*
 * Defines a four-method Binder interface with hand-written marshalling. A service extends Stub and
 * implements reset, findId, findIndex and getCount. Clients pass the IBinder they hold to
 * Stub.asInterface. In the same process this returns the Stub object itself; across processes it
 * returns Proxy2, which packs each call into a Parcel, sends it with transact and unpacks the
 * reply. onTransact reverses this, so both sides must share the descriptor, the transaction codes
 * and the read/write order.
 */
package com.synerio.smartpos.nativemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDataService extends IInterface {
    abstract class Stub extends Binder implements IDataService{
        /**
         * Interface token written first in every request and checked by enforceInterface before
         * the method runs.
         */
        private static final String DESCRIPTOR = "com.synerio.smartpos.nativemanager.IDataService";
        /**
         * Codes start at FIRST_CALL_TRANSACTION and rise by one per method, so getCount is
         * FIRST_CALL_TRANSACTION+3. Proxy and stub use the same constants, so renumbering changes
         * both sides at once.
         */
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_findId = IBinder.FIRST_CALL_TRANSACTION+1;
        static final int TRANSACTION_findIndex = IBinder.FIRST_CALL_TRANSACTION+2;
        static final int TRANSACTION_getCount = IBinder.FIRST_CALL_TRANSACTION+3;
 
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }
 
        public static IDataService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null)
                return null;
            // A non-null local interface means the binder is in this process, so calls go straight
            // to the object without parceling.
            IInterface iInterface1 = paramIBinder.queryLocalInterface(DESCRIPTOR);
            if ((iInterface1 != null) && ((iInterface1 instanceof IDataService)))
                return (IDataService) iInterface1;
            // Otherwise the binder is remote, and each call is marshalled by the proxy.
            return new Proxy2(paramIBinder);
        }
 
        public IBinder asBinder() {
            return this;
        }
 
        public boolean onTransact(int paramInt1, Parcel paramParcel1,
                Parcel paramParcel2, int paramInt2) throws RemoteException {
            switch (paramInt1) {
            // Answers the framework's descriptor query with the DESCRIPTOR string.
            case INTERFACE_TRANSACTION:
                paramParcel2.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_reset:
                paramParcel1.enforceInterface(DESCRIPTOR);
                reset();
                // writeNoException must precede any result because the proxy calls readException
                // before readInt. For reset it is the whole reply.
                paramParcel2.writeNoException();
                return true;
            case TRANSACTION_findId:
                paramParcel1.enforceInterface(DESCRIPTOR);
                // readString consumes the argument the proxy wrote after the token. The int result
                // follows the no-exception header in the reply.
                int i3 = findId(paramParcel1.readString());
                paramParcel2.writeNoException();
                paramParcel2.writeInt(i3);
                return true;
            case TRANSACTION_findIndex:
                paramParcel1.enforceInterface(DESCRIPTOR);
                int i2 = findIndex(paramParcel1.readString());
                paramParcel2.writeNoException();
                paramParcel2.writeInt(i2);
                return true;
            case TRANSACTION_getCount:
                paramParcel1.enforceInterface(DESCRIPTOR);
                int i1 = getCount();
                paramParcel2.writeNoException();
                paramParcel2.writeInt(i1);
                return true;
            }
            // Codes not handled here fall through to Binder's default handling.
            return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        }
 
        private static class Proxy2 implements IDataService {
            /**
             * Remote binder that every call is sent through; asBinder returns it.
             */
            private IBinder mRemote;
 
            Proxy2(IBinder paramIBinder) {
                this.mRemote = paramIBinder;
            }
 
            public IBinder asBinder() {
                return this.mRemote;
            }
 
            public String getInterfaceDescriptor() {
                return "com.synerio.smartpos.nativemanager.IDataService";
            }

            public void reset() throws RemoteException {
                // Request and reply parcels come from the pool and are recycled in finally, even
                // when transact or readException throws.
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call that waits for the reply parcel.
                    mRemote.transact(TRANSACTION_reset, localParcel1, localParcel2, 0);
                    // Rethrows any exception the service recorded in the reply.
                    localParcel2.readException();
                    return;
                } finally {
                    localParcel2.recycle();
                    localParcel1.recycle();
                }
            }	

            public int findId(String s) throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    // The string follows the token in the same order the stub reads it.
                    localParcel1.writeString(s);
                    mRemote.transact(TRANSACTION_findId, localParcel1, localParcel2, 0);
                    localParcel2.readException();
		                // The int is read only after readException succeeds, matching the stub's
		                // writeNoException followed by writeInt.
		                int j = localParcel2.readInt();
			              return j;
		            } finally {
		                localParcel2.recycle();
		                localParcel1.recycle();
		            }
            }			

		        public int findIndex(String s) throws RemoteException {
		            Parcel localParcel1 = Parcel.obtain();
		            Parcel localParcel2 = Parcel.obtain();
		            try {
		                localParcel1.writeInterfaceToken(DESCRIPTOR);
		                localParcel1.writeString(s);
		                mRemote.transact(TRANSACTION_findIndex, localParcel1, localParcel2, 0);
		                localParcel2.readException();
		                int j = localParcel2.readInt();
			              return j;
		            } finally {
			              localParcel2.recycle();
			              localParcel1.recycle();
			          }
		        }
		        
            /**
             * Sends only the token; the reply carries the no-exception header and then the count.
             */
            public int getCount() throws RemoteException {
                Parcel localParcel1 = Parcel.obtain();
                Parcel localParcel2 = Parcel.obtain();
                try {
                    localParcel1.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCount, localParcel1, localParcel2, 0);
                    localParcel2.readException();
		                int j = localParcel2.readInt();
			              return j;
			          } finally {
			              localParcel2.recycle();
			              localParcel1.recycle();
			          }
            }

        }
    }
	public void reset() throws RemoteException;
	public int findId(String s) throws RemoteException;
	public int findIndex(String s) throws RemoteException;
	public int getCount() throws RemoteException;
}
