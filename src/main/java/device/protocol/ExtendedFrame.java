/*
 * Field holder for frames that ExtendedFrameCodec decodes into and encodes from.
 */
package device.protocol;

public class ExtendedFrame {
    public byte header;
    public byte type;
    public short length;
    public byte status;
    public byte flags;
    public byte code;
    public byte mode;
    public byte[] data;
    public byte etx;
    public short sequence;
}
