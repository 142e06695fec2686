package com.dorvovan.external.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.dorvovan.external.comm.CommPort;
import com.ralritro.usb.driver.UsbPeer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UsbSerialCommTest {

    /** A device that answers each frame with the same bytes. */
    private static class EchoPeer implements UsbPeer {
        private final ArrayDeque<byte[]> pending = new ArrayDeque<>();

        @Override
        public synchronized void receive(byte[] data) {
            pending.add(data);
        }

        @Override
        public synchronized int transmit(byte[] buffer, int timeoutMs) {
            byte[] next = pending.poll();
            if (next == null) {
                return 0;
            }
            System.arraycopy(next, 0, buffer, 0, next.length);
            return next.length;
        }
    }

    @Test
    public void opensTheCdcDeviceAndExchangesBytes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Class<?> serialReader = Class.forName("android.hardware.usb.IUsbSerialReader");
        Object reader = Proxy.newProxyInstance(serialReader.getClassLoader(), new Class<?>[]{serialReader},
                (proxy, method, args) -> null);
        Constructor<UsbDevice> constructor = UsbDevice.class.getDeclaredConstructor(String.class, int.class, int.class,
                int.class, int.class, int.class, String.class, String.class, String.class, UsbConfiguration[].class,
                serialReader, boolean.class, boolean.class, boolean.class, boolean.class, boolean.class);
        constructor.setAccessible(true);
        UsbDevice device = constructor.newInstance("/dev/bus/usb/001/007", 0x294A, 0x3101, 2, 0, 0, "maker", "pad", "1.0",
                new UsbConfiguration[0], reader, false, false, false, false, false);
        CommPort port = UsbSerialComm.createConnection(app, 0x294A, 0x3101);
        assertEquals(-1, port.available());

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbPeer.plug(device.getDeviceName(), new EchoPeer());
        try {
            assertEquals(0, port.available());
            byte[] frame = {0x02, 0x10, 0x20, 0x03};
            assertEquals(4, port.write(frame, frame.length));
            byte[] answer = new byte[16];
            assertEquals(4, port.read(answer, 100));
            assertArrayEquals(frame, Arrays.copyOf(answer, 4));
        } finally {
            UsbPeer.unplug(device.getDeviceName());
        }
    }
}
