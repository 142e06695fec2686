/*
 * Reads binary BLE data. The static parseRecords walks a packet of length-type-value records and
 * collects TlvRecord objects, where each record's first byte counts its type byte and value. An
 * instance wraps one array, or a record's value, in a little-endian ByteBuffer whose position the
 * read methods advance; seek sets it absolutely, and reading past the end throws
 * BufferUnderflowException.
 */
package ble.tlv;

import com.inuker.bluetooth.library.utils.c_2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ByteReader {
    private byte[] data;
    private ByteBuffer buffer;

    public ByteReader(TlvRecord record) {
        this(record.value);
    }

    public ByteReader(byte[] data) {
        this.data = data;
        this.buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static List<TlvRecord> parseRecords(byte[] packet) {
        List<TlvRecord> result = new ArrayList<>();

        int index = 0;

        while (index < packet.length) {
            TlvRecord record = parseRecord(packet, index);
            // Stops at the first record that cannot be parsed and keeps the ones already
            // collected.
            if (record == null) {
                break;
            } else {
                // A record takes its length byte plus length more bytes, so the next one starts
                // length + 1 further on; for 03 09 41 42 the next index is 4.
                index += record.length + 1;
                result.add(record);
            }
        }
        return result;
    }

    private static TlvRecord parseRecord(byte[] values, int index) {
        TlvRecord record = null;

        if (values.length - index >= 2) {
            // Bytes are signed, so a length byte of 0x80 or more reads as negative and fails the
            // length > 0 check, which ends parsing.
            int length = values[index];
            int type = values[index + 1];

            int valueStart = index + 2;

            if (valueStart < values.length && length > 0) {
                record = new TlvRecord();
                // the length byte covers the type byte and the value
                int end = valueStart + length - 2;
                if (end >= values.length)
                    end = values.length - 1;

                record.type = type & 0xff;
                record.length = length;
                record.value = c_2.b(values, valueStart, end);
            }
        }
        return record;
    }

    public void seek(int position) {
        buffer.position(position);
    }

    public int readUByte() {
        return buffer.get() & 0xff;
    }

    public int readUShort() {
        // Little-endian: the bytes 34 12 give 0x1234.
        return buffer.getShort() & 0xffff;
    }

    public boolean testBit(int bit, int position) {
        // Ignores the buffer and is true when bit number position of bit is set; testBit(5, 2) is
        // true.
        return (bit & 1 << position) != 0;
    }
}
