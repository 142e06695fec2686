/*
 * Plain fields of one frame that FrameCodec reads and writes.
 */
package device.protocol;

public class RawFrame {
    public byte header;
    public short length;
    public byte command;
    public byte[] data;
    public byte etx;
    public byte lrc;
}
