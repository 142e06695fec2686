/*
 * Serves cashbox requests over the terminal's shared serial device opened as a USB port. run opens
 * the port, reads NUL-terminated text messages in a loop, and hands each non-empty message to the
 * handler on a cached thread pool. The pool writes the response bytes back to the same serial
 * device. stop clears the running flag and closes the device; since the flag is never set true
 * again, an instance reads only during one run.
 */
package com.sdk.common.cashbox.transport;

import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.CashboxSettings;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class UsbTransport2 extends Transport<String, byte[]> {
    private static final String TAG = "com.sdk.common.cashbox.transport.g";
    /**
     * Settings
     */
    private CashboxSettings.ComUsbSettings settings;
    /**
     * Work flag
     */
    private AtomicBoolean running = new AtomicBoolean(true);

    public UsbTransport2(CashboxSettings.ComUsbSettings settings) {
        Logger.instance().i(TAG, "UsbTransport constructor");
        this.settings = settings;
    }

    private void openPort() throws SerialInvalidParamsException, SerialOpenException, SerialHardwareException {
        int stopBits;
        // Only counts 1 and 2 are passed on: _1, _1_5 and any other value become 1, and _2 becomes
        // 2.
        switch (settings.getStopBits()) {
            case _1: {
                stopBits = 1;
                break;
            }
            case _1_5: {
                stopBits = 1;
                break;
            }
            case _2: {
                stopBits = 2;
                break;
            }
            default: {
                stopBits = 1;
                break;
            }
        }
        // The baud rate is stored as a hexadecimal string, so "2580" parses to 9600 before lookup
        // in BaseSerial.BaudRate.
        BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(Integer.parseInt(settings.getBaudrate(), 16));
        BaseSerial.DataBits dataBits = BaseSerial.DataBits.fromIntValue(settings.getNumberOfBits());
        BaseSerial.Parity parityBits = BaseSerial.Parity.fromIntValue(settings.getParity().getCode());
        BaseSerial.StopBits stopBit = BaseSerial.StopBits.fromIntValue(stopBits);
        // Any failure here throws one of the declared serial exceptions, which run catches, logs
        // and returns on, so no reading takes place.
        AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits, parityBits, stopBit, new BaseSerial.Port(BaseSerial.PortType.USB, "/dev/ttyUSB", settings.getPortNumber()));
    }

    @Override
    public void run() {
        try {
            // The pool is created per run and grows as needed, so concurrent requests each get a
            // thread and responses can reach the port in any order.
            ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            openPort();
            reading:
            while (this.running.get()) {
                StringBuilder msg = new StringBuilder();
                while (true) {
                    byte[] buff;
                    try {
                        // Checked before each read, so a cleared flag ends the loop before the
                        // next chunk is requested.
                        if (!running.get()) break;
                        // The terminator callback lets the read end as soon as the bytes received
                        // so far end in 0.
                        buff = AbstractTerminal.getInstance().getSerial().read(1000, 1024, new BaseSerial.Terminator() {
                            @Override
                            public boolean terminate(byte[] terminatorBytes) {
                                return terminatorBytes != null && terminatorBytes.length > 0 && terminatorBytes[terminatorBytes.length - 1] == 0;
                            }
                        });
                        // An empty result ends the message as it stands, so whatever was already
                        // collected is still dispatched if it is non-empty.
                        if (buff.length == 0) break;
                        // trim strips the NUL terminator and any other leading or trailing
                        // characters up to U+0020, so a chunk "OK\0" adds "OK".
                        msg.append(new String(buff).trim());
                        if (buff[buff.length - 1] == 0) {
                            break;
                        }
                    } catch (SerialTimeoutException e) {
                        // on timeout the collected data is dropped and reading starts over
                        continue reading;
                    }
                }
                String req = msg.toString();
                // Only a NUL left inside a chunk is found here, and the request is cut at it.
                int i = req.indexOf(0);
                if (i != -1) {
                    req = req.substring(0, i);
                }
                String finalReq = req;
                if (!msg.toString().isEmpty()) {
                    executor.submit(() -> {
                        try {
                            byte[] response = getHandler().process(finalReq);
                            if (response != null) {
                                AbstractTerminal.getInstance().getSerial().write(response);
                                // Logged after the write, so if the write throws, this line is
                                // skipped and the exception is logged instead.
                                Logger.instance().d(TAG, "OUT <<<" + new String(response, StandardCharsets.UTF_8));
                            }
                        } catch (Exception e) {
                            Logger.instance().e(TAG, Log.getStackTraceString(e));
                        }
                        return null;
                    });
                }
            }
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }

    }

    @Override
    public void stop() {
        // Cleared before closing so the read loop stops at its next check rather than requesting
        // another chunk.
        running.set(false);
        try {
            AbstractTerminal.getInstance().getSerial().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
