// Stand-in for the USB-serial driver library's hex formatting helper (package usbutil).
package usbutil;

public class HexDump {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Four upper-case hex digits, high byte first. */
    public static String toHexString(short value) {
        char[] out = new char[4];
        for (int n = 0; n < 4; n++) {
            out[n] = DIGITS[(value >> (12 - 4 * n)) & 0x0F];
        }
        return new String(out);
    }
}
