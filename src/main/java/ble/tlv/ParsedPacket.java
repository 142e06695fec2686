/*
 * Keeps a packet's bytes and the TLV records that ByteReader finds in them, all parsed once in the
 * constructor; toString prints the bytes and then one record per line.
 */
package ble.tlv;

import com.inuker.bluetooth.library.utils.c_2;

import java.util.LinkedList;
import java.util.List;

public class ParsedPacket {
    public byte[] raw;
    public List<TlvRecord> records = new LinkedList<>();

    public ParsedPacket(byte[] data) {
        // When this check fails, raw stays null and records stays empty.
        if (!c_2.d(data)) {
            raw = c_2.e(data);
            records.addAll(ByteReader.parseRecords(raw));
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("preParse: %s\npostParse:\n", c_2.a(raw)));
        for (int i = 0; i < records.size(); i++) {
            sb.append(records.get(i).toString());
            if (i != records.size() - 1)
                sb.append("\n");
        }

        return sb.toString();
    }
}
