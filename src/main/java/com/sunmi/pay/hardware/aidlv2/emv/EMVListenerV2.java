/*
 * Declares a Binder callback interface of fourteen void methods, plus the usual pair of classes
 * that carries it between processes. Stub receives a transaction, checks the interface token,
 * reads the arguments in a fixed order and calls the matching method on itself. Proxy writes the
 * same arguments into a Parcel and sends them one-way through the remote IBinder. Each method has
 * a fixed transaction code from 1 to 14, and the write order in Proxy must match the read order in
 * Stub.onTransact. A default implementation shared by the whole process, which can be set only
 * once, receives calls the remote binder does not accept, and Default supplies empty bodies.
 */
package com.sunmi.pay.hardware.aidlv2.emv;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.bean.f_2;

import java.util.List;

/**
 * None of the methods returns a value, which lets Proxy send every call one-way without waiting
 * for a reply.
 */
public interface EMVListenerV2 extends IInterface {
	void b(List<f_2> recordList, boolean b) throws RemoteException;

	void D(String aid) throws RemoteException;

	void d(String message) throws RemoteException;

	void f(int statusCode, int amount) throws RemoteException;

	void Y0() throws RemoteException;

	void k(int code, String data) throws RemoteException;

	void q() throws RemoteException;

	void T0() throws RemoteException;

	void j(int errorCode, String errorMessage) throws RemoteException;

	void I0() throws RemoteException;

	void n(String cardNumber) throws RemoteException;

	void o2() throws RemoteException;

	void A2() throws RemoteException;

	void b(String[] tagName, String[] tagValue) throws RemoteException;

	/**
	 * The receiving side subclasses this; the constructor registers the object under the
	 * descriptor, so asInterface in the same process hands back the object itself instead of
	 * wrapping it in a Proxy.
	 */
	abstract class Stub extends Binder implements EMVListenerV2 {
		/**
		 * Must equal every descriptor literal in this file, used by attachInterface,
		 * queryLocalInterface, enforceInterface and writeInterfaceToken, or token checks fail.
		 */
		private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2";
		/**
		 * M through Z hold the values 1 to 14, the same codes onTransact switches on and Proxy
		 * passes to transact.
		 */
		static final int M = 1;
		static final int N = 2;
		static final int O = 3;
		static final int P = 4;
		static final int Q = 5;
		static final int R = 6;
		static final int S = 7;
		static final int T = 8;
		static final int U = 9;
		static final int V = 10;
		static final int W = 11;
		static final int X = 12;
		static final int Y = 13;
		static final int Z = 14;

		public Stub() {
			this.attachInterface(this, "com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
		}

		/**
		 * A null binder gives null; a binder with a local EMVListenerV2 attached is cast and
		 * returned directly; any other binder, for example one from another process, is wrapped in
		 * a new Proxy.
		 */
		public static EMVListenerV2 asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				IInterface iin = obj.queryLocalInterface("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
				return iin != null && iin instanceof EMVListenerV2 ? (EMVListenerV2)iin : new Proxy(obj);
			}
		}

		/**
		 * Succeeds only the first time it is called with a non-null argument; later calls, and
		 * calls with null, return false and leave the stored implementation unchanged.
		 */
		public static boolean setDefaultImpl(EMVListenerV2 impl) {
			if (Proxy.sDefaultImpl == null && impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			} else {
				return false;
			}
		}

		public static EMVListenerV2 getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Dispatches by code: 1 to 14 each read their arguments and call one interface method,
		 * then return true without writing a reply, since Proxy never asks for one.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			String descriptor = "com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2";
			switch(code) {
				case 1: {
					// enforceInterface throws a SecurityException when the token Proxy wrote does
					// not match the descriptor, so no arguments are read from a foreign parcel.
					data.enforceInterface(descriptor);
					// Reads the list Proxy wrote with writeTypedList, rebuilding each element
					// through f_2.CREATOR; if a null list was written, this gives null.
					List<f_2> _arg0 = data.createTypedArrayList(f_2.CREATOR);
					// Booleans travel as an int, where 1 means true; any non-zero value is read as
					// true.
					boolean _arg1 = data.readInt() != 0;
					this.b(_arg0, _arg1);
					return true;
				}
				case 2:
					data.enforceInterface(descriptor);
					String _arg01 = data.readString();
					this.D(_arg01);
					return true;
				case 3:
					data.enforceInterface(descriptor);
					String _arg02 = data.readString();
					this.d(_arg02);
					return true;
				case 4: {
					data.enforceInterface(descriptor);
					// The two ints are read in the order statusCode, then amount, the order
					// Proxy.f writes them in.
					int _arg03 = data.readInt();
					int _arg1 = data.readInt();
					this.f(_arg03, _arg1);
					return true;
				}
				case 5:
					data.enforceInterface(descriptor);
					this.Y0();
					return true;
				case 6: {
					data.enforceInterface(descriptor);
					int _arg04 = data.readInt();
					String _arg1 = data.readString();
					this.k(_arg04, _arg1);
					return true;
				}
				case 7:
					data.enforceInterface(descriptor);
					this.q();
					return true;
				case 8:
					data.enforceInterface(descriptor);
					this.T0();
					return true;
				case 9: {
					data.enforceInterface(descriptor);
					int _arg05 = data.readInt();
					String _arg1 = data.readString();
					this.j(_arg05, _arg1);
					return true;
				}
				case 10:
					data.enforceInterface(descriptor);
					this.I0();
					return true;
				case 11:
					data.enforceInterface(descriptor);
					String _arg06 = data.readString();
					this.n(_arg06);
					return true;
				case 12:
					data.enforceInterface(descriptor);
					this.o2();
					return true;
				case 13:
					data.enforceInterface(descriptor);
					this.A2();
					return true;
				case 14: {
					data.enforceInterface(descriptor);
					// tagName is read before tagValue, the order Proxy writes them in; a null
					// array written by the sender comes back as null.
					String[] _arg07 = data.createStringArray();
					String[] _arg1 = data.createStringArray();
					this.b(_arg07, _arg1);
					return true;
				}
				// INTERFACE_TRANSACTION: answer with the interface descriptor
				case 1598968902:
					reply.writeString(descriptor);
					return true;
				default:
					// Codes outside 1 to 14 and the interface query fall through to Binder's own
					// handling.
					return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * Client-side wrapper around a remote binder; every call becomes a one-way transaction
		 * whose code equals the matching case in onTransact.
		 */
		private static class Proxy implements EMVListenerV2 {
			/**
			 * Static and shared by every Proxy in the process; it is set through
			 * Stub.setDefaultImpl and read through Stub.getDefaultImpl.
			 */
			public static EMVListenerV2 sDefaultImpl;
			private IBinder mRemote;

			Proxy(IBinder remote) {
				this.mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return "com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2";
			}

			@Override
			public void b(List<f_2> recordList, boolean b) throws RemoteException {
				// A single obtained parcel serves as both _data and _reply, so writes through
				// either name land in the same buffer, and the one recycle in finally releases it.
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					// The token must be written first; Stub.onTransact checks it before it reads
					// any argument.
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					_reply.writeTypedList(recordList);
					// Encodes true as 1 and false as 0, matching the readInt() != 0 test on the
					// receiving side.
					_data.writeInt(b ? 1 : 0);
					// Flag 1 is FLAG_ONEWAY and the reply parcel is null, so the call does not
					// wait. Only when transact returns false and a default implementation is set
					// is the same call replayed on that implementation.
					if (this.mRemote.transact(1, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().b(recordList, b);
				} finally {
					// Recycling returns the parcel to the pool on every path, including when
					// transact or the fallback throws; the parcel must not be touched afterwards.
					_reply.recycle();
				}
			}

			@Override
			public void D(String aid) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// writeString accepts null, and the receiving readString gives null back.
					_reply.writeString(aid);
					if (this.mRemote.transact(2, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().D(aid);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void d(String message) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					_reply.writeString(message);
					if (this.mRemote.transact(3, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().d(message);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void f(int statusCode, int amount) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// statusCode goes first and amount second; swapping these writes would hand
					// each value to the other parameter on the receiving side.
					_reply.writeInt(statusCode);
					_data.writeInt(amount);
					if (this.mRemote.transact(4, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().f(statusCode, amount);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void Y0() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// Methods without parameters send only the interface token.
					if (this.mRemote.transact(5, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().Y0();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void k(int code, String data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// The int code is written before the string, matching the readInt then
					// readString order in case 6.
					_reply.writeInt(code);
					_data.writeString(data);
					if (this.mRemote.transact(6, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().k(code, data);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void q() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					if (this.mRemote.transact(7, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().q();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void T0() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					if (this.mRemote.transact(8, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().T0();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void j(int errorCode, String errorMessage) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// Same layout as k: int first, then string, read back in that order by case 9.
					_reply.writeInt(errorCode);
					_data.writeString(errorMessage);
					if (this.mRemote.transact(9, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().j(errorCode, errorMessage);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void I0() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					if (this.mRemote.transact(10, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().I0();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void n(String cardNumber) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					_reply.writeString(cardNumber);
					// Code 11 corresponds to n in onTransact; the single string is the whole
					// payload after the token.
					if (this.mRemote.transact(11, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().n(cardNumber);
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void o2() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					if (this.mRemote.transact(12, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().o2();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void A2() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_data.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					if (this.mRemote.transact(13, _data, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().A2();
				} finally {
					_reply.recycle();
				}
			}

			@Override
			public void b(String[] tagName, String[] tagValue) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = _data;

				try {
					_reply.writeInterfaceToken("com.sunmi.pay.hardware.aidlv2.emv.EMVListenerV2");
					// Both arrays are written whole, with their lengths; a null array is encoded
					// so the receiver gets null rather than an empty array.
					_reply.writeStringArray(tagName);
					_data.writeStringArray(tagValue);
					if (this.mRemote.transact(14, _reply, (Parcel)null, 1) || Stub.getDefaultImpl() == null) {
						return;
					}

					Stub.getDefaultImpl().b(tagName, tagValue);
				} finally {
					_reply.recycle();
				}
			}
		}
	}

	/**
	 * Empty implementation of every method, usable as a default implementation or as a base for
	 * overriding just some callbacks.
	 */
	class Default implements EMVListenerV2 {
		@Override
		public void b(List<f_2> recordList, boolean isPin) throws RemoteException {
		}

		@Override
		public void D(String aid) throws RemoteException {
		}

		@Override
		public void d(String message) throws RemoteException {
		}

		@Override
		public void f(int statusCode, int amount) throws RemoteException {
		}

		@Override
		public void Y0() throws RemoteException {
		}

		@Override
		public void k(int code, String data) throws RemoteException {
		}

		@Override
		public void q() throws RemoteException {
		}

		@Override
		public void T0() throws RemoteException {
		}

		@Override
		public void j(int errorCode, String errorMessage) throws RemoteException {
		}

		@Override
		public void I0() throws RemoteException {
		}

		@Override
		public void n(String cardNumber) throws RemoteException {
		}

		@Override
		public void o2() throws RemoteException {
		}

		@Override
		public void A2() throws RemoteException {
		}

		@Override
		public void b(String[] tagName, String[] tagValue) throws RemoteException {
		}

		@Override
		public IBinder asBinder() {
			// Returns null because a Default object has no binder behind it, so it cannot be sent
			// to another process through asInterface.
			return null;
		}
	}
}
