package keymodel;

/**
 * A working key's logical index and the pinpad slot that holds it; one row of the wkey table.
 */
public class WorkingKey {
    private int wkeyIndex;
    private int wkeyRealIndex;

    public int getWkeyIndex() {
        return wkeyIndex;
    }

    public void setWkeyIndex(int wkeyIndex) {
        this.wkeyIndex = wkeyIndex;
    }

    public int getWkeyRealIndex() {
        return wkeyRealIndex;
    }

    public void setWkeyRealIndex(int wkeyRealIndex) {
        this.wkeyRealIndex = wkeyRealIndex;
    }
}
