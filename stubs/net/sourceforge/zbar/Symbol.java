// Stand-in for the ZBar decoded symbol (the ZBar library is not served by a registry).
package net.sourceforge.zbar;

public class Symbol {
    private final byte[] data;

    Symbol(byte[] data) {
        this.data = data;
    }

    public byte[] getDataBytes() {
        return data;
    }
}
