package device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Frames to and from the external device: header, two-byte length, command, data, ETX, LRC.
 */
public class FrameCodecTest {

    @Test
    public void encodedFrameDecodesToTheSameFieldsWithItsLrc() {
        RawFrame frame = new RawFrame();
        frame.header = 0x02;
        frame.command = 0x31;
        frame.data = new byte[]{0x10, 0x20, 0x30};
        frame.etx = 0x03;
        FrameCodec codec = new FrameCodec();

        byte[] wire = codec.encode(frame);
        // the length counts the data plus two bytes; the LRC is the XOR of length, command, data and ETX
        assertArrayEquals(new byte[]{0x02, 0x00, 0x05, 0x31, 0x10, 0x20, 0x30, 0x03, 0x05 ^ 0x31 ^ 0x10 ^ 0x20 ^ 0x30 ^ 0x03}, wire);

        RawFrame decoded = codec.decode(wire);
        assertEquals(frame.command, decoded.command);
        assertArrayEquals(frame.data, decoded.data);
        assertEquals(frame.etx, decoded.etx);
        assertEquals(codec.computeLrc(decoded), decoded.lrc);

        // a frame shorter than its length field is not decoded
        assertNull(codec.decode(new byte[]{0x02, 0x00, 0x09, 0x31, 0x10, 0x03}));
    }
}
