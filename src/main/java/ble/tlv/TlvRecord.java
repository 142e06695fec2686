/*
 * One length-type-value record filled in by ByteReader.parseRecords; toString prints the length
 * and type in hex, followed by the value.
 */
package ble.tlv;

import com.inuker.bluetooth.library.utils.c_2;

public class TlvRecord {
    public int type;
    public int length;
    public byte[] value;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("@Len = %02X, @Type = 0x%02X", length, type));
        // types 0x08 and 0x09 carry text, everything else is dumped as hex
        String format = (type == 0x08 || type == 0x09) ? "%c" : "%02X ";
        sb.append(" -> ");
        StringBuilder tempSb = new StringBuilder();
        // Any exception while formatting, such as one from a null value, drops the partial text
        // and prints c_2.a of the value instead.
        try {
            for (byte b : value) {
                tempSb.append(String.format(format, b & 0xff));
            }
            sb.append(tempSb.toString());
        } catch (Exception e) {
            sb.append(c_2.a(this.value));
        }

        return sb.toString();
    }
}
