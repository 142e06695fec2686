package com.torrovik.pinpad.hal;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import com.dorvafen.ysdk.StandInMp70Reader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.IOException;
import java.util.Arrays;

/**
 * The MP70 pin pad's USB link for tests: the MP70 USB device, and the USB manager whose
 * connections are wired to a reader stand-in. Each test class has its own reader and names it in
 * {@link #reader} before the link is opened; a connection talks to the reader named when it opened.
 */
public final class Mp70UsbLink {
    /** The reader that connections opened from now on talk to. */
    public static volatile StandInMp70Reader reader;

    private Mp70UsbLink() {
    }

    /** The USB manager whose connections are wired to the reader stand-in. */
    @Implements(UsbManager.class)
    public static class LinkedUsbManager extends ShadowUsbManager {
        @Implementation
        @Override
        protected UsbDeviceConnection openDevice(UsbDevice device) {
            UsbDeviceConnection connection = super.openDevice(device);
            StandInMp70Reader linked = reader;
            if (linked == null) throw new IllegalStateException("no reader named for the MP70 link");
            Thread pump = new Thread(() -> {
                byte[] buf = new byte[1024];
                while (true) {
                    try {
                        // the link exists once the driver has claimed its interface
                        int n = shadowOf(connection).getOutgoingDataStream().read(buf);
                        if (n < 0) return;
                        byte[] answer = linked.receive(Arrays.copyOf(buf, n));
                        // USB moves whole packets of 64 bytes; the host skips the fill between frames
                        if (answer.length > 0) shadowOf(connection).writeIncomingData(Arrays.copyOf(answer, (answer.length + 63) / 64 * 64));
                    } catch (IOException | NullPointerException e) {
                        // no link yet, or the host's writing thread ended; the pipe takes the next writer
                        SystemClock.sleep(10);
                    }
                }
            });
            pump.setDaemon(true);
            pump.start();
            return connection;
        }
    }

    /** The MP70 as it shows on the USB bus: a CDC control interface and a data interface with two bulk endpoints. */
    public static UsbDevice mp70() {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface control = new UsbInterface(0, 0, "cdc", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new UsbEndpoint[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "cfg", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x15B0, 0xA500, 2, 0, 0, "DorvaFen", "MP70", "1.0",
                new UsbConfiguration[]{configuration}, "000011112222333", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "000011112222333";
                    }
                });
    }
}
