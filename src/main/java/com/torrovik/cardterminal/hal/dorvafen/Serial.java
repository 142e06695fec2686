package com.torrovik.cardterminal.hal.dorvafen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Arrays;

import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;
import com.dorvafen.yapi.device.serialport.SerialPort;
import com.sdk.common.logics.common.staterouter.StateRouter;

/**
 * USB serial port access. The port is reopened when a USB device is attached
 * and closed when it is detached.
 */
public class Serial extends BaseSerial{
    private static final String TAG = Serial.class.getName();

    /**
     * Base device path; the port index is appended, so index 3 gives "/dev/ttyUSB3".
     */
    private static String uartName = "/dev/ttyUSB";

    /**
     * Upper bound on bytes per read; a larger readCount is cut to this, and read(timeGap) asks for
     * exactly this many.
     */
    private static final int MAX_LEN_READ = 4096;

    private SerialPort serialPort = null;

    /**
     * Settings of the last configure call that succeeded, reused when a USB device is attached.
     * They stay 0 until initOpen succeeds once.
     */
    private int currBaudRateValue, currDataBitsValue, currParityValue, currStopBitsValue;
    private boolean configured = false;

    /**
     * Time since the last successful read after which polling slows down: 60 * 60 * 1000 =
     * 3,600,000 ms.
     */
    private static final long POWER_SAVE_TIMEOUT = 60 * 60 * 1000; // An hour converted to milliseconds
    /**
     * The power save check runs at most once per 5 * 60 * 1000 = 300,000 ms.
     */
    private static final long POWER_SAVE_CHECK_INTERVAL = 5 * 60 * 1000; // 5 minutes converted to milliseconds
    private long lastReadTime = System.currentTimeMillis();
    private boolean isPowerSaveMode = false;

    /**
     * Sleep in milliseconds before each read attempt in power save mode, against 20 ms otherwise.
     */
    public static final int POWER_SAVE_MODE_DELAY = 2000;

    private long lastPowerSaveCheckTime = System.currentTimeMillis(); // Last time power save mode was checked
    /**
     * Each instance registers its own USB attach/detach receiver.
     */
    public Serial(){
        registerReceiver();
    }

    /**
     * This method open the serial port for use (read / write).
     * @param baudRateValue This you can find in {@link BaseSerial.BaudRate}
     * @param dataBitsValue This you can find in {@link BaseSerial.DataBits}
     * @param parityValue This you can find in {@link BaseSerial.Parity}
     * @param stopBitsValue This you can find in {@link BaseSerial.StopBits}
     * @throws RemoteException
     * @throws SerialOpenException
     */
    private void openAndInitSerial(int baudRateValue, int dataBitsValue, int parityValue, int stopBitsValue) throws RemoteException, SerialOpenException {
        // Each port that fails to configure is closed before the next index is tried. If all 20
        // fail, SerialOpenException is thrown, and the stored settings keep their previous values.
        for (int i = 0; i < 20; i++) {//Tries USB serial ports 0 to 19 until one can be configured
            serialPort = DeviceHelper.getUsbSerialPort(uartName + i,
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
            serialPort.flush();
            int ret = serialPort.configure(baudRateValue, dataBitsValue, stopBitsValue, parityValue);
            if (ret != 0) {
                Logger.instance().e(TAG, "Open USB Serial Port № "+i+" Fail: "+ret);
                serialPort.close();
                continue;
            } else {
                Logger.instance().v(TAG, "Open USB Serial Port № "+i+" Success");

                // Saved only after a successful configure, so a reattach reuses settings that last
                // worked.
                currBaudRateValue = baudRateValue;
                currDataBitsValue = dataBitsValue;
                currStopBitsValue = stopBitsValue;
                currParityValue = parityValue;
                configured = true;
                return;
            }
        }
        throw new SerialOpenException();
    }

    /**
     * This method closes the serial port.
     *
     * @throws SerialHardwareException
     */
    @Override
    public void close() throws SerialHardwareException {
        // Throws if initPort never produced a port.
        if (serialPort == null) {
            throw new SerialHardwareException();
        }

        // serialPort keeps its reference after closing, so later read and write calls reach the
        // port instead of throwing SerialHardwareException. A RemoteException here is only logged.
        try {
            serialPort.close();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * This method sends the data to serial port for any peripheral to receive. Before write the
     * data is necessary open the serial port.
     * @param data data to send
     * @throws SerialNotOpenedException
     * @throws SerialInvalidParamsException
     * @throws SerialDataWriteException
     * @throws SerialHardwareException
     * @throws SerialOpenException
     */
    @Override
    public void write(byte[] data) throws SerialNotOpenedException, SerialInvalidParamsException, SerialDataWriteException, SerialHardwareException, SerialOpenException {
        if (serialPort == null) {
            throw new SerialHardwareException();
        }

        if (data == null) {
            throw new SerialInvalidParamsException();
        }

        try {
            // A nonzero return is logged and reported as SerialDataWriteException.
            int ret = serialPort.write(data, data.length, 0);
            if (ret == 0) {
                Logger.instance().v(TAG, "Send Success");
            } else {
                Logger.instance().v(TAG, "Send Fail");
                throw new SerialDataWriteException();
            }
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            // A RemoteException whose message contains "Unopened" becomes
            // SerialNotOpenedException; any other one becomes SerialDataWriteException.
            if (e.getMessage() != null && e.getMessage().contains("Unopened")) {
                throw new SerialNotOpenedException();
            } else {
                throw new SerialDataWriteException();
            }
        }
    }

    /**
     * This method read received data from the USB serial port. Before read the data is necessary open the serial port.
     *
     * @param timeGap Time interval where serial port tries read data, if this time pass and the serial port can't
     *                get the data this method return a {@link SerialTimeoutException}
     * @param readCount Max quantity of byte to read
     * @param terminator {@link Terminator}
     * @return An array with received data
     * @throws SerialInvalidParamsException if timeGap is negative.
     * @throws SerialDataReadException
     * @throws SerialTimeoutException
     * @throws SerialHardwareException
     * @throws SerialOpenException
     */
    @Override
    public byte[] read(int timeGap, int readCount, Terminator terminator) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        if (serialPort == null) {
            throw new SerialHardwareException();
        }

        if (timeGap < 0) {
            throw new SerialInvalidParamsException();
        }

        long startTime = System.currentTimeMillis();
        byte[] buffer = null;
        // For example, readCount 10000 reads at most 4096 bytes.
        int len = Math.min(readCount, MAX_LEN_READ);
        int ret = -1;

        // Power save is evaluated once per call, before polling starts, so the sleep length stays
        // fixed for the whole call.
        checkAndUpdatePowerSaveMode(startTime);

        // The loop body runs at least once even when timeGap is 0. Each pass sleeps and then
        // blocks in read for up to 1000 ms, so a call can run past timeGap by about a second, or
        // about three seconds in power save mode.
        while (!isTimeout(startTime, timeGap)) {
            SystemClock.sleep(isPowerSaveMode ? POWER_SAVE_MODE_DELAY : 20);
            buffer = new byte[len];
            try {
                // The returned array is trimmed to the ret bytes actually read.
                ret = serialPort.read(buffer, len, 1000);
            } catch (RemoteException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
                // A failed remote call is retried until the timeout.
                continue;
            }
            if (ret > 0) {
                // Records the start of this call, not the moment data arrived.
                lastReadTime = startTime;
                // Any successful read leaves power save mode.
                if (isPowerSaveMode) {
                    isPowerSaveMode = false;
                    Logger.instance().v(TAG, "Exiting power save mode");
                }
                return Arrays.copyOf(buffer, ret);
            }
        }

        // Reached when every attempt returned 0 or less, or failed remotely.
        throw new SerialTimeoutException();
    }


    //    reading the data from serial without a terminator
    @Override
    public byte[] read(int timeGap, int readCount) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return read(timeGap, readCount,null);
    }

    //    reading the data from serial
    @Override
    public byte[] read(int timeGap) throws SerialInvalidParamsException, SerialDataReadException, SerialTimeoutException, SerialHardwareException, SerialOpenException {
        return read(timeGap, MAX_LEN_READ,null);

    }

    /**
     * This method gets USB serial port 0 of the device. The port argument is not used.
     *
     * @param port Number of target port
     */
    @Override
    public void initPort(Port port) {
        try {
            serialPort = DeviceHelper.getUsbSerialPort(uartName + 0,
                    StateRouter.getInstance().getGlobalManager().getActivityManager().getContext());
            serialPort.flush();
        } catch (RemoteException e) {
            Logger.instance().e(TAG, "Error while initing serialPort");
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * This method opens and configures the USB serial port. initPort must be called before.
     *
     * @param baudRate  please refer to {@link BaudRate} class
     * @param dataBits  please refer to {@link DataBits} class
     * @param parity    please refer to {@link Parity} class
     * @param stopBit   please refer to {@link StopBits} class
     * @throws SerialOpenException
     * @throws SerialHardwareException
     */
    @Override
    public void initOpen(BaudRate baudRate, DataBits dataBits, Parity parity, StopBits stopBit)
            throws SerialOpenException, SerialHardwareException {
        // Requires initPort to have run, even though openAndInitSerial replaces serialPort with
        // whatever port configures first.
        if (serialPort == null) {
            throw new SerialHardwareException();
        }
        try {
            openAndInitSerial(baudRate.getValue(), dataBits.getValue(), parity.getValue(), stopBit.getValue());
        } catch (RemoteException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
            throw new SerialOpenException();
        }
    }

    /**
     * Any failure, such as a missing context, is printed and swallowed, so the instance still
     * works without reattach handling.
     */
    public void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            mUsbReceiver = new USBReceiver();
            StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().registerReceiver(mUsbReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On attach, the ports are scanned again with the stored settings. On detach, the port is
     * closed. Errors in both cases are ignored.
     */
    protected class USBReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    Logger.instance().v(TAG, "ACTION_USB_DEVICE_ATTACHED");
                    try {
                        // Skipped until initOpen has succeeded once, so the stored settings are valid.
                        if (configured) {
                            openAndInitSerial(currBaudRateValue, currDataBitsValue, currParityValue, currStopBitsValue);
                        }
                    } catch (RemoteException e) {
                    } catch (SerialOpenException e) {
                    }

                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    Logger.instance().v(TAG, "ACTION_USB_DEVICE_DETACHED");
                    try {
                        close();
                    } catch (SerialHardwareException e) {
                    }

                    break;
            }
        }
    }

    private USBReceiver mUsbReceiver;

    /**
     * A negative timeGap never times out, but read rejects negative values before calling this.
     * Example: timeGap 1000 times out once more than 1020 ms have passed since startTime.
     */
    private boolean isTimeout(long startTime, int timeGap) {
        if (timeGap < 0) {
            return false;
        }
        long timeInterval = System.currentTimeMillis() - startTime;
        long delaySlot = 20;                        // 20ms
        if (timeInterval > (timeGap + delaySlot)) {
            return true;
        } else {
            return false;
        }
    }

    // Function to check and update the power save mode based on the last read time
    private void checkAndUpdatePowerSaveMode(long startTime) {
        // Entering power save needs both conditions: at least 5 minutes since the previous check,
        // and more than an hour since the last successful read. lastPowerSaveCheckTime starts at
        // construction, so the first check comes no sooner than 5 minutes after that.
        if (!isPowerSaveMode && (startTime - lastPowerSaveCheckTime >= POWER_SAVE_CHECK_INTERVAL)) {
            Logger.instance().v(TAG, "update lastPowerSaveCheckTime");
            lastPowerSaveCheckTime = startTime;
            if (startTime - lastReadTime > POWER_SAVE_TIMEOUT) {
                if (!isPowerSaveMode) {
                    isPowerSaveMode = true;
                    Logger.instance().v(TAG, "Entering power save mode");
                }
            }
        }
    }
}
