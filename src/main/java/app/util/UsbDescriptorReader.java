/*
 * Splits a connection's raw USB descriptor block into separate byte arrays, using each
 * descriptor's leading length byte.
 */
package app.util;

import android.hardware.usb.UsbDeviceConnection;

import java.util.ArrayList;

public class UsbDescriptorReader {

    private UsbDescriptorReader() {
    }

    public static ArrayList<byte[]> readDescriptors(UsbDeviceConnection connection) {
        ArrayList<byte[]> descriptors = new ArrayList<byte[]>();

        byte[] buffer = connection.getRawDescriptors();
        if (buffer != null) {


            for (int offset = 0; offset < buffer.length; ) {
                // Masked so the length reads 0-255 rather than a negative value.
                int len = buffer[offset] & 0xff;

                // A zero length would never advance offset, so parsing stops here.
                if (len == 0) {

                    break;
                }


                // A final descriptor that overruns the buffer is cut to the remaining bytes.
                if (offset + len > buffer.length) {
                    len = buffer.length - offset;
                }

                byte[] desc = new byte[len];
                System.arraycopy(buffer, offset, desc, 0, len);
                descriptors.add(desc);

                offset += len;
            }
        }
        return descriptors;
    }
}
