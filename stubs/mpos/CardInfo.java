// Stand-in for the card-reader SDK package "mpos" (not in the tree, not served by a registry):
// the card data a read hands to its listener. It keeps what the reader set; the values the reader
// gives as hex text are read back as bytes, and the TVR and the cryptogram come from the field-55
// data the reader set.
package mpos;

public class CardInfo {
    private boolean icCard;
    private String account;
    private byte[] track1Data;
    private byte[] track2Data;
    private byte[] track3Data;
    private byte[] tag55Data;
    private String expDate;
    private byte[] aid;
    private byte[] appName;
    private String seqNo;
    private String appLabel;
    private String atc;
    private String tsi;

    public void setIcCard(boolean icCard) {
        this.icCard = icCard;
    }

    public boolean isICCard() {
        return icCard;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }

    public byte[] getTrack1Data() {
        return track1Data;
    }

    public void setTrack2Data(byte[] track2Data) {
        this.track2Data = track2Data;
    }

    public byte[] getTrack2Data() {
        return track2Data;
    }

    public void setTrack3Data(byte[] track3Data) {
        this.track3Data = track3Data;
    }

    public byte[] getTrack3Data() {
        return track3Data;
    }

    public void setTag55Data(byte[] tag55Data) {
        this.tag55Data = tag55Data;
    }

    public byte[] getIcTag55Data() {
        return tag55Data;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public String getIcCardExpDate() {
        return expDate;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public byte[] getIcAID() {
        return aid;
    }

    public void setAppName(byte[] appName) {
        this.appName = appName;
    }

    public String getIcAPPNM() {
        return appName == null ? null : new String(appName);
    }

    public void setSeqNo(String seqNo) {
        this.seqNo = seqNo;
    }

    public String getIcCardSeqNumber() {
        return seqNo;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public String getIcAPPLAB() {
        return appLabel;
    }

    public void setAtc(String atc) {
        this.atc = atc;
    }

    public byte[] getIcATC() {
        return fromHex(atc);
    }

    public void setTsi(String tsi) {
        this.tsi = tsi;
    }

    public byte[] getIcTSI() {
        return fromHex(tsi);
    }

    public byte[] getIcTVR() {
        return findTag(0x95);
    }

    public byte[] getIcTC() {
        return findTag(0x9F26);
    }

    private static byte[] fromHex(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    /** The value of a one- or two-byte tag in the field-55 data, or null. */
    private byte[] findTag(int wanted) {
        byte[] d = tag55Data;
        int p = 0;
        while (d != null && p < d.length) {
            int tag = d[p++] & 0xFF;
            if ((tag & 0x1F) == 0x1F && p < d.length) {
                tag = (tag << 8) | (d[p++] & 0xFF);
            }
            if (p >= d.length) {
                return null;
            }
            int len = d[p++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                for (int i = 0; i < n && p < d.length; i++) {
                    len = (len << 8) | (d[p++] & 0xFF);
                }
            }
            if (p + len > d.length) {
                return null;
            }
            if (tag == wanted) {
                byte[] value = new byte[len];
                System.arraycopy(d, p, value, 0, len);
                return value;
            }
            p += len;
        }
        return null;
    }
}
