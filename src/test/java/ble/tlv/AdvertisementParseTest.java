package ble.tlv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdvertisementParseTest {

    @Test
    public void paddedAdvertisementSplitsIntoRecords() {
        byte[] packet = {0x02, 0x01, 0x06, 0x05, 0x09, 'P', 'O', 'S', '1', 0x03, (byte) 0xff, 0x34, 0x12, 0, 0, 0, 0};

        ParsedPacket parsed = new ParsedPacket(packet);

        assertEquals(13, parsed.raw.length);
        assertEquals(3, parsed.records.size());
        assertEquals(0x01, parsed.records.get(0).type);
        assertArrayEquals(new byte[] {0x06}, parsed.records.get(0).value);
        assertEquals(0x09, parsed.records.get(1).type);
        assertArrayEquals(new byte[] {'P', 'O', 'S', '1'}, parsed.records.get(1).value);
        assertEquals(0xff, parsed.records.get(2).type);
        assertArrayEquals(new byte[] {0x34, 0x12}, parsed.records.get(2).value);
        assertTrue(parsed.toString().startsWith("preParse: 0201060509504F5331"));
    }

    @Test
    public void recordRunningPastThePacketKeepsWhatRemains() {
        ParsedPacket parsed = new ParsedPacket(new byte[] {0x06, 0x09, 'A', 'B'});

        assertEquals(1, parsed.records.size());
        assertArrayEquals(new byte[] {'A', 'B'}, parsed.records.get(0).value);
        assertNull(new ParsedPacket(new byte[0]).raw);
    }
}
