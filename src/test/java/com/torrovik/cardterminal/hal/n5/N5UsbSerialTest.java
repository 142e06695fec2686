package com.torrovik.cardterminal.hal.n5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.ralritro.usb.driver.UsbPeer;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

/**
 * The N5 serial port on its USB CDC link: the cable is plugged in after the port is set up, the
 * attach opens the link, the ECR at the far end gets what the terminal writes and answers; the
 * detach closes the link.
 */
@RunWith(RobolectricTestRunner.class)
public class N5UsbSerialTest {

    /** The ECR at the far end of the cable: it keeps what it gets and answers with what it is given. */
    private static class Ecr implements UsbPeer {
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        final ArrayDeque<byte[]> answers = new ArrayDeque<>();

        @Override
        public synchronized void receive(byte[] data) {
            received.write(data, 0, data.length);
        }

        @Override
        public int transmit(byte[] buffer, int timeoutMs) {
            byte[] next;
            synchronized (this) {
                next = answers.poll();
            }
            if (next == null) {
                try {
                    Thread.sleep(Math.min(timeoutMs, 20));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return 0;
            }
            System.arraycopy(next, 0, buffer, 0, next.length);
            return next.length;
        }
    }

    @Test
    public void usbSerialCarriesTheEcrExchangeUntilUnplugged() throws Exception {
        BaseSerial serial = N5Bench.terminal().getSerial();
        serial.initPort(new BaseSerial.Port(BaseSerial.PortType.USB, "usb", 0));
        serial.initOpen(BaseSerial.BaudRate.BAUD_RATE_115200, BaseSerial.DataBits.DATA_BITS_8,
                BaseSerial.Parity.NO, BaseSerial.StopBits.STOP_BITS_1);

        Application app = RuntimeEnvironment.getApplication();
        UsbDevice device = usbDevice("/dev/bus/usb/001/004", 1659, 9123);
        Ecr ecr = new Ecr();
        UsbPeer.plug(device.getDeviceName(), ecr);
        try {
            shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
            shadowOf(Looper.getMainLooper()).idle();

            serial.write("PING".getBytes());
            synchronized (ecr) {
                ecr.answers.add("PONG".getBytes());
            }
            byte[] answer = serial.read(2000, 4);

            assertArrayEquals("PING".getBytes(), ecr.received.toByteArray());
            assertArrayEquals("PONG".getBytes(), answer);

            app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
            shadowOf(Looper.getMainLooper()).idle();
            serial.write("LOST".getBytes());
            synchronized (ecr) {
                ecr.answers.add("GONE".getBytes());
            }
            try {
                serial.read(300, 4);
                fail("the link is closed");
            } catch (SerialTimeoutException expected) {
                // nothing comes over a closed link
            }
            assertArrayEquals("PING".getBytes(), ecr.received.toByteArray());
            serial.close();
        } finally {
            UsbPeer.unplug(device.getDeviceName());
        }
    }

    /** A USB device that does not announce itself as CDC (class 0), as the N5's cable does. */
    private static UsbDevice usbDevice(String name, int vendorId, int productId) throws Exception {
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object reader = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> null);
        Constructor<UsbDevice> constructor = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                int.class, int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                serialReader, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        constructor.setAccessible(true);
        return constructor.newInstance(name, vendorId, productId, 0, 0, 0, "maker", "ecr link", "1.0",
                new UsbConfiguration[0], reader, false, false, false, false, false);
    }
}
