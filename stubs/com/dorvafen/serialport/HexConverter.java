// Stand-in for the vendor serial-port library's hex helper (no registry serves the library).
package com.dorvafen.serialport;

public class HexConverter {
    public static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
