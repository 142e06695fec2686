package keymodel;

/**
 * A master key's logical index, the pinpad slot that holds it, and the slots of the working keys
 * (TAK, TPK, TDK, TEK) loaded under it; one row of the mkey table.
 */
public class KeyIndexRecord {
    private int mkeyIndex;
    private int mkeyRealIndex;
    private int takRealIndex;
    private int tpkRealIndex;
    private int tdkRealIndex;
    private int tekRealIndex;
    private int isTmsKey;

    public KeyIndexRecord() {
    }

    public KeyIndexRecord(int mkeyIndex, int mkeyRealIndex, int isTmsKey) {
        this.mkeyIndex = mkeyIndex;
        this.mkeyRealIndex = mkeyRealIndex;
        this.isTmsKey = isTmsKey;
    }

    public int getMkeyIndex() {
        return mkeyIndex;
    }

    public void setMkeyIndex(int mkeyIndex) {
        this.mkeyIndex = mkeyIndex;
    }

    public int getMkeyRealIndex() {
        return mkeyRealIndex;
    }

    public void setMkeyRealIndex(int mkeyRealIndex) {
        this.mkeyRealIndex = mkeyRealIndex;
    }

    public int getTakRealIndex() {
        return takRealIndex;
    }

    public void setTakRealIndex(int takRealIndex) {
        this.takRealIndex = takRealIndex;
    }

    public int getTpkRealIndex() {
        return tpkRealIndex;
    }

    public void setTpkRealIndex(int tpkRealIndex) {
        this.tpkRealIndex = tpkRealIndex;
    }

    public int getTdkRealIndex() {
        return tdkRealIndex;
    }

    public void setTdkRealIndex(int tdkRealIndex) {
        this.tdkRealIndex = tdkRealIndex;
    }

    public int getTekRealIndex() {
        return tekRealIndex;
    }

    public void setTekRealIndex(int tekRealIndex) {
        this.tekRealIndex = tekRealIndex;
    }

    public int getIsTmsKey() {
        return isTmsKey;
    }

    public void setIsTmsKey(int isTmsKey) {
        this.isTmsKey = isTmsKey;
    }
}
