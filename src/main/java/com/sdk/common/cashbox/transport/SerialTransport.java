/*
 * Opens the terminal's serial port in RS232 mode from the given settings, then reads
 * zero-terminated text messages in a loop and hands each one to the request handler on a pooled
 * thread. Bytes from successive reads are appended until a chunk ends with a zero byte, and a read
 * timeout throws away what was gathered and starts over. Each handler answer that is not null is
 * written back to the same port. The running flag ends both read loops once stop sets it false,
 * and stop also closes the port.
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

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Transport layer reading and writing data over the serial port. The port is always opened in RS232 mode.
 */
public class SerialTransport extends Transport<String,byte[]>
{
    private static final String TAG = "com.sdk.common.cashbox.transport.c";

    /** Serial port settings */
    private CashboxSettings.ComUsbSettings usbSettings;

    /** Whether the transport keeps reading */
    private AtomicBoolean running;

    /**
     * Constructor
     * @param usbSettings serial data
     */
    public SerialTransport(CashboxSettings.ComUsbSettings usbSettings)
    {
        this.running = new AtomicBoolean(true);

        Logger.instance().i(TAG,"RCTransport constructor");
        this.usbSettings = usbSettings;
    }

    /**
     * Open serial port
     * @throws SerialInvalidParamsException SerialInvalidParamsException
     * @throws SerialOpenException SerialOpenException
     * @throws SerialHardwareException SerialHardwareException
     */
    private void openSerialPort() throws SerialInvalidParamsException, SerialOpenException, SerialHardwareException
    {
        // Only _2 maps to two stop bits; _1 and any other value fall through to one.
        CashboxSettings.ComUsbSettings.StopBits stopBits = usbSettings.getStopBits();
        int stopBitsInt;
        switch (stopBits)
        {
        case _2:
            stopBitsInt = 2;
            break;
        case _1:
        default:
            stopBitsInt = 1;
            break;
        }
        // The baud rate string is parsed as hexadecimal, so a setting of "2580" becomes 9600
        // before the enum lookup.
        BaseSerial.BaudRate baudRate = BaseSerial.BaudRate.fromIntValue(
                Integer.parseInt(usbSettings.getBaudrate(),16));
        BaseSerial.DataBits dataBits = BaseSerial.DataBits.fromIntValue(
                usbSettings.getNumberOfBits());
        BaseSerial.Parity parity = BaseSerial.Parity.fromIntValue(
                usbSettings.getParity().getCode());
        BaseSerial.StopBits stopBitsLocal = BaseSerial.StopBits.fromIntValue(stopBitsInt);
        // The device path and port number 1 are fixed here; only the line parameters come from the
        // settings.
        AbstractTerminal.getInstance().getSerial().open(baudRate, dataBits, parity,
                stopBitsLocal, new BaseSerial.Port(BaseSerial.PortType.RS232,"/dev/ttyUSB",
                        1));
    }

    @Override
    public void run()
    {
        // A cached pool starts a thread whenever none is idle, so a slow handler does not hold up
        // reading of the next message and several messages may be processed at once.
        ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();

        try
        {
            // If the port cannot be opened, the error is logged and run returns without reading
            // anything.
            openSerialPort();
        }
        catch (Exception e)
        {
            Logger.instance().e(TAG,e.toString());
            return;
        }

        try
        {
            while (running.get())
            {
                // A new builder for each message, declared final so the task submitted below can
                // capture it without sharing it with the next message.
                final StringBuilder messageBuilder = new StringBuilder();
                boolean timedOut = false;
                while (running.get())
                {
                    try
                    {
                        // Each read waits up to 1000 ms for at most 1024 bytes; the terminator
                        // reports done once the last byte gathered so far is zero.
                        byte[] partition =
                                AbstractTerminal.getInstance().getSerial()
                                        .read(1000, 1024,
                                                new BaseSerial.Terminator()
                                        {
                                            @Override
                                            public boolean terminate(byte[] data)
                                            {
                                                if (data == null || data.length == 0) return false;
                                                return data[data.length - 1] == 0;
                                            }
                                        });
                        // String.trim removes every character up to U+0020 at both ends, so the
                        // trailing zero byte is stripped along with spaces and line ends.
                        messageBuilder.append(new String(partition).trim());
                        // A chunk that does not end in zero means the message continues, so the
                        // inner loop reads again and appends.
                        if (partition[partition.length - 1] == 0) break;
                    }
                    catch (SerialTimeoutException e)
                    {
                        // a timeout drops the partial message and starts a new one
                        timedOut = true;
                        break;
                    }
                }
                // Skips the submit, so a half-received message never reaches the handler.
                if (timedOut) continue;

                executor.submit(() ->
                {
                    byte[] answer;
                    try
                    {
                        // The handler gets the whole concatenated text; an exception here is
                        // logged and nothing is written back.
                        answer = getHandler().process(messageBuilder.toString());
                    }
                    catch (Exception e)
                    {
                        Logger.instance().e(TAG,"Failed to process message: "+
                                Log.getStackTraceString(e));
                        return null;
                    }
                    if (answer != null)
                    {
                        try
                        {
                            AbstractTerminal.getInstance().getSerial().write(answer);
                        }
                        catch (Exception e)
                        {
                            Logger.instance().e(TAG,"Failed to write answer: "+
                                    Log.getStackTraceString(e));
                        }
                    }
                    // Returning a value makes this a Callable. An exception from the handler is
                    // logged above.
                    return null;
                });
            }
        }
        catch (Exception e)
        {
            // Any exception from the read other than a timeout leaves both loops and ends run
            // after it is logged.
            Logger.instance().e(TAG,e.toString());
        }
    }

    @Override
    public void stop()
    {
        // Cleared before the port is closed so that the loops, seeing it once the current read
        // returns, do not start another read.
        running.set(false);
        try
        {
            AbstractTerminal.getInstance().getSerial().close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
