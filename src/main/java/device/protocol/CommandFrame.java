/*
 * Plain fields of a frame that CommandFrameCodec reads and writes.
 */
package device.protocol;

public class CommandFrame {
    public byte header;
    public byte command;
    public byte subCommand;
    public byte extra;
    public byte[] data;
    public byte flag;
    public byte checksum;
}
