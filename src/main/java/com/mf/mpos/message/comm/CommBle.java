/*
 * Implements the Comm link over Bluetooth Low Energy through a BluetoothClient held in a static
 * field. connect() registers a status listener, starts a connection and blocks until its callback,
 * which on success subscribes to the notify characteristic. Notified bytes are appended to
 * queueData, where read() and available() take them, and write() sends data to the write
 * characteristic in pieces of at most 20 bytes. The address, context, client and connection flag
 * are static and shared by all instances, and init(Context) must run before the first
 * getBleClient() call.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.mf.mpos.util.ByteUtils3;

import listener.ConnectStatusListener;

import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class CommBle implements Comm
{
	/**
	 * Address of the current device. connect() sets it and disconnect() clears it, and while it is
	 * null isConnected() answers false.
	 */
	private static String deviceAddress;

	private String logTag = "CommBlE";

	/**
	 * Bytes queued by the current write(). It is reset to zero at the start of each call.
	 */
	private int writtenCount = 0;
	public static final UUID serviceUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
	public static final UUID notifyCharUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
	public static final UUID writeCharUuid  = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");

	/**
	 * Received bytes in arrival order. The notify callback fills it, and read(), clearBuffer() and
	 * stopNotify() empty it.
	 */
	private ConcurrentLinkedQueue<Byte> queueData = new ConcurrentLinkedQueue<Byte>();

	private static Context context;

	private final ConnectStatusListener bleConnectStatusListener = new ConnectStatusListener() {
		@Override
		public void onConnectStatusChanged(String mac, int status) {
			Log.d(logTag, "###BleImpl->onConnectStatusChanged mac:" + mac);
			Log.d(logTag, "###BleImpl->onConnectStatusChanged status:" + status);
			// Only status 32 leads to a call of a(...) with the stored address and this same
			// listener.
			if (status != 16 && status == 32) {
				getBleClient().a(deviceAddress, CommBle.this.bleConnectStatusListener);
			}
		}
	};

	/**
	 * Holds the last answer of isConnected() and is reset by disconnect(). isConnected2() returns
	 * it without querying the client.
	 */
	private static boolean bleConnected = false;

	public static String getDeviceAddress() {
		return deviceAddress;
	}

	public static boolean isConnected2()
	{
		return bleConnected;
	}

	private static BluetoothClient bleClient;
	public static BluetoothClient getBleClient() {
		// Creates the client lazily from the context saved by init(). The second null check inside
		// the lock stops two threads from each creating a client. A client built before init()
		// receives a null context.
		if(bleClient == null)	   {
			synchronized (CommBle.class) {
				if(bleClient == null)
				{
					bleClient = new BluetoothClient( context );
				}
			}
		}
		return bleClient;
	}

	private void startNotify()
	{
		// stopNotify() empties the queue first, so bytes from an earlier subscription do not mix
		// with the new one.
		stopNotify();

		if( isConnected() )
		{
			Log.d(logTag, "###queueData clear");

			try {
				Log.d(logTag, "###BleThread");
				Log.d(logTag, "BleImpl.getAddress:" + getDeviceAddress());
				getBleClient().a(getDeviceAddress(),
						serviceUuid,
						notifyCharUuid,
						new BleNotifyResponse() {
							@Override
							public void onNotify(UUID service, UUID character, byte[] value) {
								if(value != null)
								{
									Log.d(logTag, "onNotify:" + ByteUtils3.toHex(value));

									for(int i = 0; i < value.length; ++i)
									{
										// Each byte is added under the same lock that read() and
										// clearBuffer() take around their queue access.
										synchronized (queueData)
										{
											queueData.add(value[i]);
										}
									}
								}
							}

							@Override
							public void onResponse(int code) {
								Log.d(logTag, "onResponse code:" + code);
							}
						}
				);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopNotify() {
		Log.d(logTag, "closeNotify");
		synchronized (queueData) {
			queueData.clear();
		}
		bleClient.a(getDeviceAddress(), serviceUuid, notifyCharUuid, new BleUnnotifyResponse() {

			@Override
			public void onResponse(int code) {
				Log.d(logTag, "closeNotify onResponse:" + code);
			}
		});
	}

	@Override
	public void init(Context c) {
		context = c;
	}

	@Override
	public void release() {
		// Dropping the client makes the next getBleClient() build a new one from the saved
		// context.
		bleClient = null;
	}

	@Override
	public boolean isConnected() {
		if (null == deviceAddress) {
			Log.w(logTag, "###isConnect Address is null");
			return false;
		}
		// connect status 2 means the device is connected
		bleConnected = getBleClient().d(deviceAddress) == 2;
		Log.w(logTag, "isConnect:" + bleConnected);
		return bleConnected;
	}

	@Override
	public boolean connect(String connectAddress) {
		// Calls a(...) and then b(...) with the address and the status listener before connecting.
		// It stores the address so that isConnected() can query it.
		getBleClient().a(connectAddress, bleConnectStatusListener);
		getBleClient().b(connectAddress, bleConnectStatusListener);
		deviceAddress = connectAddress;
		if (isConnected()) {
			Log.d(logTag, "Constants.STATUS_DEVICE_CONNECTED");
			return true;
		}

		// wait for the connect response
		final CountDownLatch countDownLatch = new CountDownLatch(1);

		try {
			BleConnectOptions options = new BleConnectOptions.Builder()
					.a(0)
					.b(5000)
					.c(0)
					.d(12 * 1000)
					.build();

			getBleClient().connect(connectAddress, options, new BleConnectResponse() {

				@Override
				public void onResponse(int code, BleGattProfile profile) {
					Log.d(logTag, String.format("profile:\n%s", profile));

					Log.d(logTag, "BLE连接状态:" + code);
					if (code == 0) {
						startNotify();
					} else {
						disconnect();
					}
					countDownLatch.countDown();
				}

			});

			// Blocks until the connect callback counts the latch down. On code 0 the callback
			// subscribes, and on any other code it calls disconnect(), which clears deviceAddress.
			// An interrupted wait ends early and falls through to the status check.
			countDownLatch.await();
		} catch (InterruptedException e) {
			countDownLatch.countDown();
		}

		// The result comes from a fresh status query, not from the callback code.
		return isConnected();
	}

	@Override
	public void disconnect() {
		Log.d(logTag, "###disconnect:" + deviceAddress);
		try {
			// Any exception in these steps is printed and skips the remaining ones, so
			// deviceAddress and bleConnected keep their values.
			stopNotify();
			getBleClient().a(deviceAddress);
			deviceAddress = null;
			bleConnected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int write(byte[] data, int offset, int len)
	{
		// BLE data is written in packets of at most 20 bytes
		int maxPackSize = 20;
		writtenCount =0;
		while( writtenCount<len )
		{
			// Splits data into pieces of at most 20 bytes. For example, len 45 gives pieces of 20,
			// 20 and 5 starting at offset, offset+20 and offset+40. The write callback is empty,
			// so the returned count is the bytes handed to the client, not bytes confirmed as
			// sent.
			int sendLen = (len - writtenCount > maxPackSize)
					? maxPackSize
					: (len - writtenCount);

			byte[] dataNew = ByteUtils3.slice(data, offset + writtenCount, sendLen);

			bleClient.b(deviceAddress, serviceUuid, writeCharUuid, dataNew, new BleWriteResponse() {

				@Override
				public void onResponse(int code) {
				}
			});

			writtenCount+=sendLen;
		}
		return writtenCount;
	}

	@Override
	public int available()
	{
		return queueData.size();
	}

	@Override
	public void clearBuffer() {
		synchronized (queueData) {
			queueData.clear();
		}
	}

	@Override
	public int read(byte[] buffer, int offset, int length) {

		int n = 0;

		for( ; n<length ; ++n )
		{
			// Stops after length bytes or when the queue is empty. The null check after poll
			// covers a queue emptied by another thread between isEmpty() and poll().
			if( queueData.isEmpty() )
				break;
			synchronized(queueData){
				Byte b = queueData.poll();
				if( b == null )
					break;
				buffer[offset+n] = b;
			}
		}

		return n;
	}

}
