/*
 * Defines a Binder interface for a card reader service: configure it, send raw commands and APDUs,
 * set parameters and a mode, reset it, fill a buffer through process, and read a version string.
 * Stub turns incoming transactions into calls on a local implementation. Proxy, returned by
 * asInterface for a binder in another process, packs each call into a Parcel under a fixed
 * transaction code and unpacks the reply. For each code, both sides must write and read the same
 * values in the same order. If the remote side reports a code as unhandled, Proxy hands the call
 * to a process-wide default implementation, if one has been registered.
 */
package com.dorvafen.yapi.card.industry;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IndustryCardHandler extends IInterface
{
	public static abstract class Stub extends Binder implements com.dorvafen.yapi.card.industry.IndustryCardHandler
	{
		/**
		 * Every Proxy call writes this string as its interface token, and enforceInterface in
		 * onTransact throws SecurityException when the caller's token differs.
		 */
		private static final String DESCRIPTOR = "com.dorvafen.yapi.card.industry.IndustryCardHandler";

		/**
		 * Proxy sends these codes and onTransact switches on them, so both sides must agree on
		 * each value. A code outside this set falls through to Binder's own handling.
		 */
		static final int TRANSACTION_configure = 3;

		static final int TRANSACTION_getVersion = 8;

		static final int TRANSACTION_process = 1;

		static final int TRANSACTION_reset = 2;

		static final int TRANSACTION_sendApdu = 5;

		static final int TRANSACTION_sendCommand = 4;

		static final int TRANSACTION_setMode = 7;

		static final int TRANSACTION_setParams = 6;

		public Stub()
		{
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it when the
			// client and the service share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. For a binder in this process it returns the Stub itself,
		 * so calls run directly with no parceling. Otherwise it returns a Proxy that marshals each
		 * call.
		 */
		public static com.dorvafen.yapi.card.industry.IndustryCardHandler asInterface(IBinder obj)
		{
			if((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof com.dorvafen.yapi.card.industry.IndustryCardHandler)))
			{
				return ((com.dorvafen.yapi.card.industry.IndustryCardHandler) iin);
			}
			return new com.dorvafen.yapi.card.industry.IndustryCardHandler.Stub.Proxy(obj);
		}

		public static boolean setDefaultImpl(com.dorvafen.yapi.card.industry.IndustryCardHandler impl)
		{
			// The default can be set only once and never to null. A second call or a null argument
			// leaves the current value alone and returns false.
			if(com.dorvafen.yapi.card.industry.IndustryCardHandler.Stub.Proxy.sDefaultImpl == null && (impl != null))
			{
				com.dorvafen.yapi.card.industry.IndustryCardHandler.Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static com.dorvafen.yapi.card.industry.IndustryCardHandler getDefaultImpl()
		{
			return com.dorvafen.yapi.card.industry.IndustryCardHandler.Stub.Proxy.sDefaultImpl;
		}

		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Each case reads the arguments in the order the matching Proxy method wrote them,
			// calls the implementation, then writes a no-exception marker followed by the results.
			// The returned boolean tells Binder whether the code was recognised.
			String descriptor = DESCRIPTOR;
			boolean handled;
			switch(code)
			{
				case INTERFACE_TRANSACTION:
					reply.writeString(descriptor);
					handled = true;
					break;
				case TRANSACTION_process:
					data.enforceInterface(descriptor);
					int length = data.readInt();
					// Only the length crosses the wire, not the contents. The service gets a fresh
					// zeroed array of that size, or null when the length is -1, and the filled
					// array is sent back, so the buffer works as an output. For example, a
					// caller's 16-byte array arrives here as new byte[16].
					byte[] processBuffer = length < 0 ? null : new byte[length];
					handled = this.process(processBuffer);
					reply.writeNoException();
					reply.writeInt((handled ? 1 : 0));
					reply.writeByteArray(processBuffer);
					// handled first holds process's result for the reply, then is reset to true to
					// mark the transaction as handled.
					handled = true;
					break;
				case TRANSACTION_reset:
					data.enforceInterface(descriptor);
					this.reset();
					reply.writeNoException();
					handled = true;
					break;
				case TRANSACTION_configure:
					data.enforceInterface(descriptor);
					com.dorvafen.yapi.card.industry.CardConfig cardconfig;
					// A leading int flags presence: 0 means null, and any other value means a
					// CardConfig follows.
					if(data.readInt() != 0)
						cardconfig = com.dorvafen.yapi.card.industry.CardConfig.CREATOR.createFromParcel(data);
					else
						cardconfig = null;
					int configureResult = this.configure(cardconfig);
					reply.writeNoException();
					reply.writeInt(configureResult);
					// The config, possibly changed by the service, goes back after the result so
					// Proxy.configure can copy it into the caller's object. The flag is 0 when no
					// config was sent.
					if(cardconfig != null)
					{
						reply.writeInt(1);
						cardconfig.writeToParcel(reply, 1);
					}
					else
					{
						reply.writeInt(0);
					}
					handled = true;
					break;
				case TRANSACTION_sendCommand:
					data.enforceInterface(descriptor);
					byte[] commandSendBuffer = data.createByteArray();
					byte[] commandRecvBuffer = data.createByteArray();
					int commandLength = data.readInt();
					int commandResult = this.sendCommand(commandSendBuffer, commandRecvBuffer, commandLength);
					reply.writeNoException();
					reply.writeInt(commandResult);
					// The reply carries the result and then the first array, which
					// Proxy.sendCommand copies back into the caller's send buffer.
					reply.writeByteArray(commandSendBuffer);
					handled = true;
					break;
				case TRANSACTION_sendApdu:
					data.enforceInterface(descriptor);
					byte[] apduSendBuffer = data.createByteArray();
					byte[] apduRecvBuffer = data.createByteArray();
					int recvMaxLength = data.readInt();
					int apduTimeout = data.readInt();
					int apduResult = this.sendApdu(apduSendBuffer, apduRecvBuffer, recvMaxLength, apduTimeout);
					reply.writeNoException();
					reply.writeInt(apduResult);
					reply.writeByteArray(apduSendBuffer);
					handled = true;
					break;
				case TRANSACTION_setParams:
					data.enforceInterface(descriptor);
					// Java evaluates arguments left to right, so the five readInt calls take the
					// values in the order Proxy.setParams wrote them.
					this.setParams(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
					reply.writeNoException();
					handled = true;
					break;
				case TRANSACTION_setMode:
					data.enforceInterface(descriptor);
					this.setMode(data.readInt());
					reply.writeNoException();
					handled = true;
					break;
				case TRANSACTION_getVersion:
					data.enforceInterface(descriptor);
					String version = this.getVersion();
					reply.writeNoException();
					reply.writeString(version);
					handled = true;
					break;
				default:
					// Binder.onTransact handles its own built-in codes and returns false for the
					// rest. Proxy treats false as the signal to fall back to the default
					// implementation.
					handled = super.onTransact(code, data, reply, flags);
					break;
			}
			return handled;
		}

		private static class Proxy implements com.dorvafen.yapi.card.industry.IndustryCardHandler
		{
			/**
			 * Shared by every Proxy. It is set through Stub.setDefaultImpl and used only when
			 * transact reports a code as unhandled.
			 */
			public static com.dorvafen.yapi.card.industry.IndustryCardHandler sDefaultImpl;

			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			@Override
			public int configure(com.dorvafen.yapi.card.industry.CardConfig config) throws RemoteException
			{
				// Both parcels come from a pool and are recycled in the finally block, even when
				// transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					if((config != null))
					{
						_data.writeInt(1);
						config.writeToParcel(_data, 0);
					}
					else
					{
						_data.writeInt(0);
					}
					// A false result means the service did not recognise the code. In that case,
					// if a default is registered, the call is answered locally with the original
					// arguments.
					boolean _status = mRemote.transact(TRANSACTION_configure, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						return IndustryCardHandler.Stub.getDefaultImpl().configure(config);
					}
					// Rethrows any exception the service reported before any result is read.
					_reply.readException();
					_result = _reply.readInt();
					// When the service echoed the config back, its values overwrite the caller's
					// object in place, so the caller sees any changes the service made.
					if((0 != _reply.readInt()))
					{
						config.readFromParcel(_reply);
					}
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public String getVersion() throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				String _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						return IndustryCardHandler.Stub.getDefaultImpl().getVersion();
					}
					_reply.readException();
					_result = _reply.readString();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean process(byte[] data) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				boolean _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// -1 tells the service the caller passed null; otherwise only the length is
					// sent.
					if(data == null)
					{
						_data.writeInt(-1);
					}
					else
					{
						_data.writeInt(data.length);
					}
					boolean _status = mRemote.transact(TRANSACTION_process, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						return IndustryCardHandler.Stub.getDefaultImpl().process(data);
					}
					_reply.readException();
					_result = (_reply.readInt() != 0);
					// Copies the service's filled array into the caller's array, which must still
					// be the length that was sent.
					_reply.readByteArray(data);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void reset() throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(TRANSACTION_reset, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						IndustryCardHandler.Stub.getDefaultImpl().reset();
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int sendApdu(byte[] pSendBuff, byte[] pRecvBuff, int byRecvMaxLen, int nTimeout) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try
				{
					// The order here matches the reads in onTransact's sendApdu case: send array,
					// receive array, maximum receive length, then timeout.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(pSendBuff);
					_data.writeByteArray(pRecvBuff);
					_data.writeInt(byRecvMaxLen);
					_data.writeInt(nTimeout);
					boolean _status = mRemote.transact(TRANSACTION_sendApdu, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						return IndustryCardHandler.Stub.getDefaultImpl().sendApdu(pSendBuff, pRecvBuff, byRecvMaxLen, nTimeout);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Copies the returned first array into pSendBuff, which must keep the length
					// it had when sent.
					_reply.readByteArray(pSendBuff);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public int sendCommand(byte[] sendBuffer, byte[] recvBuffer, int sendBufferLength) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				int _result;
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeByteArray(sendBuffer);
					_data.writeByteArray(recvBuffer);
					_data.writeInt(sendBufferLength);
					boolean _status = mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						return IndustryCardHandler.Stub.getDefaultImpl().sendCommand(sendBuffer, recvBuffer, sendBufferLength);
					}
					_reply.readException();
					_result = _reply.readInt();
					// Copies the returned first array into sendBuffer, which must keep the length
					// it had when sent.
					_reply.readByteArray(sendBuffer);
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public void setMode(int mode) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(mode);
					boolean _status = mRemote.transact(TRANSACTION_setMode, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						IndustryCardHandler.Stub.getDefaultImpl().setMode(mode);
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void setParams(int nType, int pParam1, int pParam2, int pParam3, int nParam) throws RemoteException
			{
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The five ints are read back by position on the service side, so they must
					// stay in this order.
					_data.writeInt(nType);
					_data.writeInt(pParam1);
					_data.writeInt(pParam2);
					_data.writeInt(pParam3);
					_data.writeInt(nParam);
					boolean _status = mRemote.transact(TRANSACTION_setParams, _data, _reply, 0);
					if(!_status && IndustryCardHandler.Stub.getDefaultImpl() != null)
					{
						IndustryCardHandler.Stub.getDefaultImpl().setParams(nType, pParam1, pParam2, pParam3, nParam);
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	/**
	 * Besides the returned int, config may be overwritten in place with the service's copy when
	 * the call goes through Proxy.
	 */
	int configure(com.dorvafen.yapi.card.industry.CardConfig config) throws RemoteException;

	String getVersion() throws RemoteException;

	boolean process(byte[] data) throws RemoteException;

	void reset() throws RemoteException;

	int sendApdu(byte[] pSendBuff, byte[] pRecvBuff, int byRecvMaxLen, int nTimeout) throws RemoteException;

	int sendCommand(byte[] sendBuffer, byte[] recvBuffer, int sendBufferLength) throws RemoteException;

	void setMode(int mode) throws RemoteException;

	void setParams(int nType, int pParam1, int pParam2, int pParam3, int nParam) throws RemoteException;

	// No-op implementation
	public static class Default implements com.dorvafen.yapi.card.industry.IndustryCardHandler
	{
		/**
		 * Each method in this class returns false, 0 or null, and the void methods return at once.
		 */
		@Override
		public boolean process(byte[] data) throws RemoteException
		{
			return false;
		}

		@Override
		public void reset() throws RemoteException
		{
		}

		@Override
		public int configure(com.dorvafen.yapi.card.industry.CardConfig config) throws RemoteException
		{
			return 0;
		}

		@Override
		public int sendCommand(byte[] sendBuffer, byte[] recvBuffer, int sendBufferLength) throws RemoteException
		{
			return 0;
		}

		@Override
		public int sendApdu(byte[] pSendBuff, byte[] pRecvBuff, int byRecvMaxLen, int nTimeout) throws RemoteException
		{
			return 0;
		}

		@Override
		public void setParams(int nType, int pParam1, int pParam2, int pParam3, int nParam) throws RemoteException
		{
		}

		@Override
		public void setMode(int mode) throws RemoteException
		{
		}

		@Override
		public String getVersion() throws RemoteException
		{
			return null;
		}

		@Override
		public android.os.IBinder asBinder()
		{
			// No binder stands behind this object, so asBinder returns null.
			return null;
		}
	}
}
