/*
 * Adapts the terminal's vendor device set to the AbstractTerminal hardware layer as a lazily
 * created singleton. init connects to the vendor device service asynchronously. When that
 * connection finishes, it wraps each vendor client (system, pinpad, printer, card readers, beeper,
 * LED and serial port) in the matching local adapter, marks the terminal initialized and reports
 * success. The *Internal getters and the system-info methods hand out those adapters or query the
 * system client, so they return null or fail until that callback has run. Pin pad and customer
 * screen are empty placeholders, and the tamper message is fixed.
 */
package com.torrovik.cardterminal.hal.k10;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseBuzzer;
import com.torrovik.cardterminal.hal.BaseCardReader;
import com.torrovik.cardterminal.hal.BaseCheckPrinter;
import com.torrovik.cardterminal.hal.BaseCustomerScreen;
import com.torrovik.cardterminal.hal.BaseLED;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.CustomerScreenEmpty;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.PinPadEmpty;
import com.torrovik.cardterminal.hal.TamperStatus;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.k10.cryptodevice.CryptoDevice;
import com.torrovik.common.DataStore;
import com.torrovik.common.RemovableDataStore;
import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import callback.DeviceCallback;
import com.pos.sdk.DeviceSet;
import com.pos.sdk.DevicesFactory;
import com.pos.sdk.sys.SystemSettingClient;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class K10Terminal extends AbstractTerminal implements TamperStatus {

	/**
	 * Lock for the double-checked creation in getInstance; it is static so it guards the shared
	 * instance field.
	 */
	private static final Object mutex = new Object();

	private CryptoDevice cryptoDevice;

	private CheckPrinter printer;

	private CardReader cardReader;

	private LED led;

	private Buzzer buzzer;

	private Serial serial;

	private PinPadEmpty pinPad;

	private CustomerScreenEmpty customerScreen;

	private SystemSettingClient device;

	public static AbstractTerminal getInstance() {
		// The unlocked read skips locking once the instance exists, and the second read inside the
		// lock stops two threads that both saw null from each creating a terminal.
		AbstractTerminal result = ourInstance;
		if (result == null) {
			synchronized (mutex) {
				result = ourInstance;
				if (result == null) {
					ourInstance = result = new K10Terminal();
				}
			}
		}

		return result;
	}

	@Override
	public String[] getPermissions() {
		// No runtime permissions are requested for this device, so callers get an empty array
		// rather than null.
		return new String[]{
		};
	}

	@Override
	public String getInfo() {
		// Two-line summary; the firmware part prints as "null" when the system reports no version.
		return "Firmware: " + getFirmware() + "\n" +
				"Tamper  : " + getTamperMessage();
	}

	@Override
	protected String getSNInternal() {
		// device is assigned only in init's success callback, so this call needs init to have
		// completed first.
		return device.getSystemInfo(SystemSettingClient.SystemInfoType.SN);
	}

	@Override
	protected String getModelInternal() {
		return "K10";
	}

	@Override
	public String getFirmware() {
		// The "Firmware " label is stripped from the reported version; a null or empty report
		// gives null rather than an empty string.
		String firmware = device.getSystemInfo(SystemSettingClient.SystemInfoType.VERSION_1902);
		if (firmware != null && !firmware.isEmpty())
			return firmware.replace("Firmware ", "");
		else return null;
	}

	@Override
	public String getVendor() {
		return null;
	}

	@Override
	protected BaseBuzzer getBuzzerInternal() {
		return buzzer;
	}

	@Override
	protected BaseCardReader getCardReaderInternal() {
		return cardReader;
	}

	@Override
	protected BaseSerial getSerialInternal() {
		return this.serial;
	}

	@Override
	protected void setDateTimeInternal(Context context, String oDate, String oTime) {

		// Expects the date as YYMMDD and the time as HHMMSS, exactly six characters each; any
		// other input is ignored silently, while six non-digit characters make parseInt throw
		// NumberFormatException.
		if (oDate == null || oTime == null || oDate.length() != 6 || oTime.length() != 6)
			return;

		Calendar now = new GregorianCalendar();
		// Prefixing "20" places every two-digit year in the range 2000 to 2099.
		int year = Integer.parseInt("20" + oDate.substring(0, 2));
		int month = Integer.parseInt(oDate.substring(2, 4));
		int day = Integer.parseInt(oDate.substring(4));
		int hour = Integer.parseInt(oTime.substring(0, 2));
		int minute = Integer.parseInt(oTime.substring(2, 4));
		int second = Integer.parseInt(oTime.substring(4));


		now.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month text "03" becomes index 2.
		now.set(Calendar.MONTH, month - 1);
		now.set(Calendar.DATE, day);
		now.set(Calendar.HOUR_OF_DAY, hour);
		now.set(Calendar.MINUTE, minute);
		now.set(Calendar.SECOND, second);
		// Milliseconds are not set above and keep the current clock's value; the resulting epoch
		// milliseconds go to the system client.
		device.setIdleTimeout(now.getTimeInMillis());

	}

	@Override
	protected BaseCryptoDevice getCryptoDeviceInternal() {
		return this.cryptoDevice;
	}

	@Override
	protected BaseCheckPrinter getPrinterInternal() {
		return printer;
	}

	@Override
	protected void updateSoftwareInternal(Context context, File file) {
		if (file == null || !(file.exists()))
			return;

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The package is moved to external storage before it is exposed through the file
			// provider; if the move leaves no file, no installer is launched.
			file = FilesUtils.moveFile(file, FilesUtils.getExternalStorageDirectory());
			if (file.exists()) {

				Uri uri = AbstractTerminal.getInstance().getUriFromFileProvider(context, file);
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				// NEW_TASK is needed to start an activity from a non-activity context, and the
				// read grant lets the installer open the provider URI.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(intent);
			}
		} catch (IOException e) {
			// Move failures are only logged, so the caller gets no error.
			Logger.instance().i(TAG, "IOException = " + Log.getStackTraceString(e));
		}
	}

	@Override
	public void init(final Context context, DataStore preferences, RemovableDataStore encryptPreferences, final InitCallback initCallback) {
		setPreferences(preferences);
		setEncryptPreferences(encryptPreferences);
		// The connection is asynchronous: init returns at once, and every adapter field stays null
		// until onFinish runs.
		DevicesFactory.connect(context, new DeviceCallback<DeviceSet>() {
			@Override
			public void onFinish(DeviceSet deviceSet) {
				device = deviceSet.getSystem();
				cryptoDevice = new CryptoDevice(deviceSet.getPinpad());
				printer = new CheckPrinter(deviceSet.getPrinter());
				cardReader = new CardReader(deviceSet.getMagCard(), deviceSet.getIcCard(), deviceSet.getRfCard());
				buzzer = new Buzzer(deviceSet.getBeep());
				led = new LED(deviceSet.getLed());
				serial = new Serial(deviceSet);
				pinPad = new PinPadEmpty();
				customerScreen = new CustomerScreenEmpty();
				// initialized is set before onSuccess so that code run from the callback sees a
				// ready terminal.
				initialized = true;
				initCallback.onSuccess();
			}

			@Override
			public void onError(int errcode, String message) {
				Logger.instance().e(TAG, "Terminal initialization failed with an error: " + errcode + " " + message);
				// Only the message text reaches the caller; the numeric error code is only logged.
				initCallback.onError(new Exception(message));
			}
		});
	}

	@Override
	public String getTamperMessage() {
		// Fixed placeholder; no tamper state is read from the device.
		return "-";
	}

	@Override
	protected BaseLED getLEDInternal() {
		return led;
	}

	@Override
	protected BasePinPad getPinPadInternal() {
		return pinPad;
	}

	@Override
	protected BaseCustomerScreen getCustomerScreenInternal() {
		return customerScreen;
	}
}
