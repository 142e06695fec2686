/*
 * Binder IPC contract for a page-addressed tag: open and close, a version query, single- and
 * multi-page reads, page and byte-range writes, a counter read, password authentication and a
 * signature read. Stub.asInterface hands a client either the in-process service or a Proxy2, which
 * writes the token and arguments into a Parcel and sends them with codes counted from
 * IBinder.FIRST_CALL_TRANSACTION. Stub.onTransact reads them back in the same order and invokes
 * the abstract method. Output buffers travel as a length only: the service receives a fresh array
 * of that size, and its filled contents are copied back into the caller's array. If transact
 * returns false and setDefaultImpl registered a fallback, the proxy calls that fallback instead.
 */
package com.dorvafen.yapi.card.ntag215;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface Ntag215Card extends IInterface{
	public static abstract class Stub extends Binder implements Ntag215Card{
		/**
		 * Token that every proxy call sends and that enforceInterface verifies; proxy and service
		 * must agree on this exact string.
		 */
		private static final String DESCRIPTOR = "com.dorvafen.yapi.card.ntag215.INTAG215Card";
		/**
		 * Codes run consecutively from FIRST_CALL_TRANSACTION, so open takes that value and
		 * readSignature takes that value plus 9. Inserting a method in the middle shifts every
		 * later code and breaks peers built with the old numbering.
		 */
		static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_readPage = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_readPages = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_writePage = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_writeBytes = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_readCounter = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_passwordAuth = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_readSignature = IBinder.FIRST_CALL_TRANSACTION + 9;
		
		private static class Proxy2 implements Ntag215Card {
			private IBinder mRemote;
			/**
			 * Shared by every proxy instance and written only through Stub.setDefaultImpl.
			 */
			public static Ntag215Card sDefaultImpl;
			
			Proxy2(IBinder remote) {
				mRemote = remote;
			}
			
			@Override
			public IBinder asBinder() {
				return mRemote;
			}
			
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}
			
			@Override
			public boolean open() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Falls back only when the remote did not handle the code and a default
					// exists; in every other case the reply is parsed, including a false from
					// transact when no default is set.
					if (!mRemote.transact(TRANSACTION_open, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().open();
					}
					_reply.readException();
					// The service encodes the boolean as 1 or 0, and any non-zero int reads as
					// true.
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean close() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!mRemote.transact(TRANSACTION_close, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().close();
					}
					_reply.readException();
					return 0 != _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public byte[] getVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (!mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().getVersion();
					}
					_reply.readException();
					// A null version from the service arrives as null, since writeByteArray(null)
					// writes length -1 and createByteArray turns that back into null.
					return _reply.createByteArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int readPage(int pageAddr, byte[] recBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pageAddr);
					// Sends only the capacity of recBuf, or -1 for null. For example, a 4-byte
					// buffer sends 4, the stub allocates new byte[4] for readPage, and
					// readByteArray below copies those 4 bytes back into recBuf.
					if (recBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(recBuf.length);
					}
					if (!mRemote.transact(TRANSACTION_readPage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().readPage(pageAddr, recBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(recBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int readPages(int startPageAddr, int pageCount, byte[] recBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(startPageAddr);
					// pageCount and the buffer length go as separate ints, and the service decides
					// how they relate.
					_data.writeInt(pageCount);
					if (recBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(recBuf.length);
					}
					if (!mRemote.transact(TRANSACTION_readPages, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().readPages(startPageAddr, pageCount, recBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(recBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int writePage(int pageAddr, byte[] writeBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(pageAddr);
					// Unlike the read calls, this sends the page content itself; a null buffer is
					// written as -1, which the stub's createByteArray reads back as null.
					if (writeBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeByteArray(writeBuf);
					}
					if (!mRemote.transact(TRANSACTION_writePage, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().writePage(pageAddr, writeBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					// The stub writes the array back after writePage, so any bytes the service
					// changed are copied into writeBuf.
					_reply.readByteArray(writeBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int writeBytes(int startPageAddr, byte[] data, int dataLen) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(startPageAddr);
					// data is sent whole, with dataLen following as a separate int; how many bytes
					// are used is up to the service, and no array comes back.
					_data.writeByteArray(data);
					_data.writeInt(dataLen);
					if (!mRemote.transact(TRANSACTION_writeBytes, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().writeBytes(startPageAddr, data, dataLen);
					}
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int readCounter(int counterAddr, byte[] recBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(counterAddr);
					// Uses the same length-only output-buffer scheme as readPage; counterAddr goes
					// first, matching the read order in onTransact.
					if (recBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(recBuf.length);
					}
					if (!mRemote.transact(TRANSACTION_readCounter, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().readCounter(counterAddr, recBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(recBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int passwordAuth(byte[] pwd, byte[] recBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// pwd carries input bytes; recBuf is output only, so just its length follows.
					_data.writeByteArray(pwd);
					if (recBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(recBuf.length);
					}
					if (!mRemote.transact(TRANSACTION_passwordAuth, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().passwordAuth(pwd, recBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(recBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int readSignature(byte[] recBuf) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The request carries no other argument: only the token and the buffer length.
					if (recBuf == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(recBuf.length);
					}
					if (!mRemote.transact(TRANSACTION_readSignature, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().readSignature(recBuf);
					}
					_reply.readException();
					int _result = _reply.readInt();
					_reply.readByteArray(recBuf);
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		
		public Stub() {
			// Binds this service object to the descriptor so queryLocalInterface in the same
			// process finds it.
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * A null binder yields null, and a same-process service of this type is returned as is.
		 * Anything else, including a local object of another type, is wrapped in a new Proxy2.
		 */
		public static Ntag215Card asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && (iin instanceof Ntag215Card)) {
				return (Ntag215Card) iin;
			}
			return new Ntag215Card.Stub.Proxy2(obj);
		}
		
		public static boolean setDefaultImpl(Ntag215Card impl) {
			// The first non-null registration succeeds; after that, and for any null argument, the
			// call returns false and keeps the earlier default.
			if (null == Ntag215Card.Stub.Proxy2.sDefaultImpl && null != impl) {
				Ntag215Card.Stub.Proxy2.sDefaultImpl = impl;
				return true;
			}
			return false;
		}
		
		public static Ntag215Card getDefaultImpl() {
			return Ntag215Card.Stub.Proxy2.sDefaultImpl;
		}
		
		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			String descriptor = DESCRIPTOR;
			switch (code) {
			// Framework descriptor query, answered before any token check because this request
			// carries no token.
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_open:
				data.enforceInterface(descriptor);
				boolean _result = open();
				reply.writeNoException();
				// Booleans cross the wire as 1 or 0, matching the 0 != readInt test in the proxy.
				reply.writeInt(_result ? 1 : 0);
				return true;
			case TRANSACTION_close:
				data.enforceInterface(descriptor);
				boolean _result2 = close();
				reply.writeNoException();
				reply.writeInt(_result2 ? 1 : 0);
				return true;
			case TRANSACTION_getVersion:
				data.enforceInterface(descriptor);
				byte[] versionNo = getVersion();
				reply.writeNoException();
				reply.writeByteArray(versionNo);
				return true;
			case TRANSACTION_readPage:
				data.enforceInterface(descriptor);
				int _arg0 = data.readInt();
				byte[] _arg1;
				// A negative length stands for a null buffer; otherwise a zeroed array of that
				// size is given to readPage and written back after the call.
				int  _arg1_length = data.readInt();
				if (_arg1_length < 0) {
					_arg1 = null;
				} else {
					_arg1 = new byte[_arg1_length];
				}
				int readPageResult = readPage(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(readPageResult);
				reply.writeByteArray(_arg1);
				return true;
			case TRANSACTION_readPages:
				data.enforceInterface(descriptor);
				int _arg0ReadPages = data.readInt();
				int _arg1ReadPages = data.readInt();
				byte[] _arg2ReadPages;
				// The third field is the buffer length, read after the start page and count in the
				// same order the proxy wrote them.
				int _arg2ReadPages_length = data.readInt();
				if (_arg2ReadPages_length < 0) {
					_arg2ReadPages = null;
				} else {
					_arg2ReadPages = new byte[_arg2ReadPages_length];
				}
				int readPagesResult = readPages(_arg0ReadPages, _arg1ReadPages, _arg2ReadPages);
				reply.writeNoException();
				reply.writeInt(readPagesResult);
				reply.writeByteArray(_arg2ReadPages);
				return true;
			case TRANSACTION_writePage:
				data.enforceInterface(descriptor);
				int _arg0WritePage = data.readInt();
				// Reads the full page data the proxy sent, or null for the -1 marker.
				byte[] _arg1WritePage = data.createByteArray();
				int WritePageResult = writePage(_arg0WritePage, _arg1WritePage);
				reply.writeNoException();
				reply.writeInt(WritePageResult);
				// Writes the buffer back so the proxy can copy any bytes the service altered into
				// the caller's array.
				reply.writeByteArray(_arg1WritePage);
				return true;
			case TRANSACTION_writeBytes:
				data.enforceInterface(descriptor);
				int _arg0WriteBytes = data.readInt();
				byte[] _arg1WriteBytes = data.createByteArray();
				// dataLen is read after the array, matching the proxy's write order; swapping
				// these two reads would misparse both fields.
				int _arg2WriteBytes = data.readInt();
				int writeBytesResult = writeBytes(_arg0WriteBytes, _arg1WriteBytes, _arg2WriteBytes);
				reply.writeNoException();
				reply.writeInt(writeBytesResult);
				return true;
			case TRANSACTION_readCounter:
				data.enforceInterface(descriptor);
				int _arg0ReadCounter = data.readInt();
				byte[] _arg1ReadCounter;
				int _arg1ReadCounter_length = data.readInt();
				if (_arg1ReadCounter_length < 0) {
					_arg1ReadCounter = null;
				} else {
					_arg1ReadCounter = new byte[_arg1ReadCounter_length];
				}
				int readCounterResult = readCounter(_arg0ReadCounter, _arg1ReadCounter);
				reply.writeNoException();
				reply.writeInt(readCounterResult);
				reply.writeByteArray(_arg1ReadCounter);
				return true;
			case TRANSACTION_passwordAuth:
				data.enforceInterface(descriptor);
				// Password bytes come first, then the output-buffer length, mirroring passwordAuth
				// in the proxy.
				byte[] _arg0PasswordAuth = data.createByteArray();
				byte[] _arg1PasswordAuth;
				int  _arg1PasswordAuth_length = data.readInt();
				if (_arg1PasswordAuth_length < 0) {
					_arg1PasswordAuth = null;
				} else {
					_arg1PasswordAuth = new byte[_arg1PasswordAuth_length];
				}
				int passwordAuthResult = passwordAuth(_arg0PasswordAuth, _arg1PasswordAuth);
				reply.writeNoException();
				reply.writeInt(passwordAuthResult);
				reply.writeByteArray(_arg1PasswordAuth);
				return true;
			case TRANSACTION_readSignature:
				data.enforceInterface(descriptor);
				byte[] _arg0ReadSignature;
				// The only field after the token is the buffer length.
				int  _arg0ReadSignature_length = data.readInt();
				if (_arg0ReadSignature_length < 0) {
					_arg0ReadSignature = null;
				} else {
					_arg0ReadSignature = new byte[_arg0ReadSignature_length];
				}
				int readSignatureResult = readSignature(_arg0ReadSignature);
				reply.writeNoException();
				reply.writeInt(readSignatureResult);
				reply.writeByteArray(_arg0ReadSignature);
				return true;
			default:
				// Other codes go to Binder.onTransact, which returns false for codes it does not
				// handle; the proxy then tries the registered default implementation.
				return super.onTransact(code, data, reply, flags);
			}
		}
	}

	/**
	 * open and close report success as a boolean, while the int methods return a status whose
	 * meaning the implementing service defines.
	 */
	public boolean open() throws RemoteException;
	public boolean close() throws RemoteException;
	public byte[] getVersion() throws RemoteException;
	public int readPage(int pageAddr, byte[] recBuf) throws RemoteException;
	public int readPages(int startPageAddr, int pageCount, byte[] recBuf) throws RemoteException;
	public int writePage(int pageAddr, byte[] writeBuf) throws RemoteException;
	public int writeBytes(int startPageAddr, byte[] data, int dataLen) throws RemoteException;
	public int readCounter(int counterAddr, byte[] recBuf) throws RemoteException;
	public int passwordAuth(byte[] password, byte[] recBuf) throws RemoteException;
	public int readSignature(byte[] recBuf) throws RemoteException;
	
	/**
	 * Fallback that returns false, null or 0 with no binder and touches no buffer, so a caller's
	 * recBuf keeps its earlier contents.
	 */
	class Ntag215CardDefault implements Ntag215Card {
		
		@Override
		public IBinder asBinder() {
			return null;
		}
		
		@Override
		public boolean open() throws RemoteException {
			return false;
		}
		
		@Override
		public boolean close() throws RemoteException {
			return false;
		}
		
		@Override
		public byte[] getVersion() throws RemoteException {
			return null;
		}
		
		@Override
		public int readPage(int pageAddr, byte[] recBuf) throws RemoteException {
			return 0;
		}
		
		@Override
		public int readPages(int startPageAddr, int pageCount, byte[] recBuf) throws RemoteException {
			return 0;
		}
		
		@Override
		public int writePage(int pageAddr, byte[] writeBuf) throws RemoteException {
			return 0;
		}
		
		@Override
		public int writeBytes(int startPageAddr, byte[] data, int dataLen) throws RemoteException {
			return 0;
		}
		
		@Override
		public int readCounter(int counterAddr, byte[] recBuf) throws RemoteException {
			return 0;
		}
		
		@Override
		public int passwordAuth(byte[] password, byte[] recBuf) throws RemoteException {
			return 0;
		}
		
		@Override
		public int readSignature(byte[] recBuf) throws RemoteException {
			return 0;
		}
	}
}
