/*
 * Wraps a single mutable flag byte, which starts at zero.
 */
package app.model;

public class StatusByte {
    private byte flag;

    public byte getFlag() {
        return flag;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }
}
