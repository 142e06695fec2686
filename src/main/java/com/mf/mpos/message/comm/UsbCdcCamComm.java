/*
 * Implements Comm over a USB serial device matched by the static vendorId and productId. init
 * scans the attached devices and registers the permission receiver. Each device is probed with the
 * default prober and then with a custom table that maps that vendor/product pair to
 * CustomUsbSerialDriver, and the matching device id and port index are recorded. connect looks
 * that device up again and, if needed, blocks until the user answers a permission request. It then
 * opens the port, sets the baud rate and starts a ReceiveLoop, which pushes incoming bytes into
 * receiveBuffer through onData for read to drain on the caller's thread.
 */
package com.mf.mpos.message.comm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;

import util.ReceiveLoop;

import com.mf.mpos.message.comm.usbserviceport.UsbSerialPortDevice;
import com.mf.mpos.usbserial.driver.ProbeTable2;
import com.mf.mpos.usbserial.driver.CustomUsbSerialDriver;
import com.mf.mpos.usbserial.driver.UsbSerialDriver2;
import com.mf.mpos.usbserial.driver.UsbSerialPort2;
import com.mf.mpos.usbserial.driver.UsbSerialProber2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

public class UsbCdcCamComm implements Comm, ReceiveLoop.Listener
{
    private static UsbSerialPortDevice sPortDevice; //static串口对象
	private final String TAG = "CommUsbCdcCam";
	private Context context;
	private final ArrayList<DeviceEntry> scannedDevices;
	
	
	
	/**
	 * Private broadcast action carried by the permission PendingIntent; the receiver ignores any
	 * other action.
	 */
	private static final String GRANT_USB_ACTION = "com.bjw.ComAssistant.GRANT_USB";
	
	private UsbSerialPort2 usbPort;
	/**
	 * Created fresh for each permission request in connect and counted down once by the receiver,
	 * which releases the waiting connect.
	 */
	private CountDownLatch permissionLatch;
	/**
	 * Set by scanDevices from the last scanned entry matching vendorId/productId; when nothing
	 * matches they keep their previous values, 0 at first.
	 */
	private int deviceId;
	private int interfaceIndex;
	/**
	 * Public statics shared by every instance: scanDevices reads them during init and
	 * DriverFactory reads them at connect, so set them before init.
	 */
	public static int vendorId = 0x15B0;
	public static int productId = 0xA500;
	public static int baudRate = 115200;
	private static final int OPEN_TIMEOUT_MS = 2000;
	private static final int WRITE_TIMEOUT_MS = 2000;
	private enum PermissionState { Unknown, Requested, Granted, Denied }
	private boolean started = false;
	private PermissionState permissionState = PermissionState.Unknown;
	private boolean connected = false;
	/**
	 * The ReceiveLoop is started only when this is set; without the loop nothing ever fills
	 * receiveBuffer.
	 */
	private boolean autoReopen = true;

	private BroadcastReceiver permissionReceiver;
	
	private ReceiveLoop ioManager;

	public ConcurrentLinkedQueue<Byte> receiveBuffer = new ConcurrentLinkedQueue<>();	//接收线程只需要添加，主线程只需要读取和清空
	
    public static UsbSerialPortDevice getPortDevice() {
        return sPortDevice;
    }

    public UsbCdcCamComm() {

		scannedDevices = new ArrayList<>();
	}

	@Override
	public void init(Context context) {
		this.context = context;
		scanDevices();
		registerPermissionReceiver();
	}

	/**
	 * Every attached device gets at least one entry: one per driver port when a prober recognises
	 * it, otherwise a single entry with port 0 and no driver. Example: a matching device whose
	 * driver exposes two ports yields entries for ports 0 and 1, and because the loop keeps the
	 * last match, interfaceIndex ends as 1.
	 */
	private void scanDevices() {

		UsbManager usbManager = ( UsbManager ) context.getSystemService( Context.USB_SERVICE );
		UsbSerialProber2 defaultProber = UsbSerialProber2.getDefaultProber();
		UsbSerialProber2 customProber = DriverFactory.createProber();
		scannedDevices.clear();
		for ( UsbDevice device : usbManager.getDeviceList().values() ) {
			// The custom table is only a fallback for devices the default prober does not
			// recognise.
			UsbSerialDriver2 driver = defaultProber.probeDevice( device );
			if ( driver == null ) {
				driver = customProber.probeDevice( device );
			}
			if ( driver != null ) {
				for ( int port = 0; port < driver.getPorts().size(); port++ ) {
					scannedDevices.add( new DeviceEntry( device, port, driver ) );
				}
			} else {
				scannedDevices.add( new DeviceEntry( device, 0, null ) );
			}
		}
		if(scannedDevices.size()>0){
			for(int i=0;i<scannedDevices.size();i++){
				if(scannedDevices.get(i).device.getVendorId()==vendorId&&scannedDevices.get(i).device.getProductId()==productId){
					deviceId = scannedDevices.get(i).device.getDeviceId();
					interfaceIndex = scannedDevices.get(i).interfaceIndex;
				}
			}
		}

	}

	@Override
	public void onData(byte[] data) {	//串口接收动作
		for(int i=0;i<data.length;i++){
			receiveBuffer.add(data[i]);	//接收线程只需要添加
		}
	}

	@Override
	public void onError(Exception e) {
		disconnect();
	}

	@Override
	public void release() {
		if(connected){
			disconnect();
		}

		context.unregisterReceiver(permissionReceiver);
	}

	@Override
	public boolean isConnected() {
		return connected ? true : false;
	}

	@Override
	public boolean connect(String ip) {
		Log.d(TAG, "------connect------");
		UsbDevice usbDevice = null;
		UsbManager usbManager = ( UsbManager ) context.getSystemService( Context.USB_SERVICE );
		for(UsbDevice device : usbManager.getDeviceList().values())
		{
			if(device.getDeviceId() == deviceId)
			{
				usbDevice = device;
			}
		}
		if(usbDevice == null)
		{
			return false;
		}
		UsbSerialDriver2 driver = UsbSerialProber2.getDefaultProber().probeDevice( usbDevice );
		if ( driver == null ) {
			driver = DriverFactory.createProber().probeDevice( usbDevice );
		}
		if ( driver == null ) {
			return false;
		}
		if ( driver.getPorts().size() < interfaceIndex ) {
			return false;
		}
		usbPort = driver.getPorts().get( interfaceIndex );
		if ( usbManager.hasPermission( driver.getDevice() )) {
			Log.d(TAG, "has permission usbConnection");
			UsbDeviceConnection usbConnection = usbManager.openDevice( driver.getDevice() );
			Log.d(TAG, "usbConnection: " + usbConnection);
			boolean openConnection = openConnection(usbConnection);
			Log.d(TAG, "startOpenConnection: " + openConnection);
			return openConnection;
		}else{

			// The calling thread waits on the latch until the receiver gets the user's answer; the
			// receiver is registered without a handler, so its broadcast arrives on the main
			// thread and connect must be called from another thread.
			permissionLatch = new CountDownLatch(1);
			permissionState = PermissionState.Requested;
			final Intent intent = new Intent(GRANT_USB_ACTION );
			// Restricting the intent to this package matches the not-exported receiver registered
			// in registerPermissionReceiver.
			intent.setPackage( context.getPackageName() );
			PendingIntent usbPermissionIntent = PendingIntent.getBroadcast( context, 0, intent, PendingIntent.FLAG_MUTABLE );
			usbManager.requestPermission( driver.getDevice(), usbPermissionIntent );
			Log.d(TAG, "requestPermission");
			try {
				permissionLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Permission is checked again instead of reading permissionState; an interrupted wait
			// also ends up at this check.
			if(usbManager.hasPermission(driver.getDevice())){
				Log.d(TAG, "has permission");
				UsbDeviceConnection usbConnection = usbManager.openDevice( driver.getDevice() );
				boolean openConnection = openConnection(usbConnection);
				Log.d(TAG, "startOpenConnection: " + openConnection);
				return openConnection;
			}else{
				Log.d(TAG, "Have not permission");
				return false;
			}

		}
	}

	@Override
	public void disconnect() 
	{
		// Every step tolerates a missing loop or port, so a second call, or a call before connect,
		// only resets state.
		connected = false;
		if(ioManager != null)
		{
			ioManager.setListener(null);
			ioManager.stop();
		}
		ioManager = null;
		permissionState = PermissionState.Unknown;
		try {
			final UsbSerialPort2 closable = usbPort;
			if(closable != null)
			{
				closable.close();
			}
		} catch(IOException ignored) {}
		usbPort = null;
	}

	@Override
	public int write(byte[] buf, int offset, int len) {
		// Copies buf[offset, offset+len) into a new array for the port's whole-array write. Needs
		// a connected port, always reports len as written and rethrows an IOException unchecked.
		byte[] real_buf = new byte[len];
		for(int i=0;i<len;i++){
			real_buf[i] = buf[offset + i];
		}
		try {
			usbPort.write(real_buf, WRITE_TIMEOUT_MS);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return len;
	}

	@Override
	public int available() {
		if(receiveBuffer!=null){
			return receiveBuffer.size();
		}else{
			return 0;
		}
	}

	@Override
	public void clearBuffer() {
		if(receiveBuffer!=null){
			receiveBuffer.clear();
		}
	}

	@Override
	public int read(byte[] buf, int offset, int len) {	//主线程只需要读取和清空
		int i;
		for(i=0;i<len;i++){
			if(receiveBuffer.isEmpty()){
				break;
			}
			synchronized (receiveBuffer) {
				Byte b = receiveBuffer.poll();
				// The queue can empty between the isEmpty check and poll, so a null also ends the
				// copy.
				if (b == null) {
					break;
				}
				buf[i + offset] = b;
			}
		}
		return i;
	}

	/**
	 * One scanned device/port pair; driver is null when neither prober recognised the device.
	 */
	static class DeviceEntry {
		UsbDevice device;
		int interfaceIndex;
		UsbSerialDriver2 driver;

			DeviceEntry( UsbDevice device, int interfaceIndex, UsbSerialDriver2 driver ) {
			this.device = device;
			this.interfaceIndex = interfaceIndex;
			this.driver = driver;
		}
	}

	static class DriverFactory {

	   /**
	    * The prober recognises only the current vendorId/productId pair, read at call time.
	    */
	   static UsbSerialProber2 createProber() {
		   ProbeTable2 customTable = new ProbeTable2();
		   customTable.addProduct( vendorId, productId, CustomUsbSerialDriver.class );
		   return new UsbSerialProber2( customTable );
	   }
   }

	/**
	 * The receiver records the grant result and releases the latch that connect waits on.
	 */
	private void registerPermissionReceiver()
	{
		permissionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive( Context context, Intent intent ) {
				if ( GRANT_USB_ACTION.equals(intent.getAction()) ) {
					permissionState = intent.getBooleanExtra( UsbManager.EXTRA_PERMISSION_GRANTED, false ) ? PermissionState.Granted : PermissionState.Denied;
					permissionLatch.countDown();
				}
			}
		};
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			context.registerReceiver(permissionReceiver, new IntentFilter( GRANT_USB_ACTION ),Context.RECEIVER_NOT_EXPORTED );
		}else{
			context.registerReceiver(permissionReceiver, new IntentFilter( GRANT_USB_ACTION ));
		}

	}

	/**
	 * Configures the port for baudRate, 8 data bits, 1 stop bit and parity 0; a driver without
	 * setParameters support keeps its own settings and the open still succeeds. Stale bytes are
	 * cleared before connected is set, and any other failure undoes everything through disconnect
	 * and returns false.
	 */
	private boolean openConnection(UsbDeviceConnection connection)
	{
		try {
			usbPort.open(connection);
			try {
				usbPort.setParameters(baudRate, 8, 1, 0);
			}catch (UnsupportedOperationException e) {
				e.printStackTrace();
			}
			if (autoReopen)
			{
				ioManager = new ReceiveLoop(usbPort, this);
				ioManager.start();
			}
			receiveBuffer.clear();
			connected = true;
			return true;
		}catch (Exception e) {
			disconnect();
			return false;
		}
	}
}
