/*
 * Reads a system-info reply. parseFields copies the stream's result code, parses the TLV items and
 * pulls tags 1, 2 and 3 out as strings into the SN, random and encrypted-data fields. Any tag that
 * is absent leaves its field null.
 */
package com.mf.mpos.pub.result;

public class TlvSystemInfoResult extends TlvResult {
    public enum ResultTag {

        tusn(1), //  SN信息
        random(2), //  随机数
        sndata(3), //  加密数据
        Max(0xFF);

        byte tag;

        ResultTag(int i) {
            this.tag = (byte) i;
        }

        byte toByte() {
            return this.tag;
        }
    }


    public String tusnValue;
    public String randomValue;
    public String sndataValue;

    public void parseFields(com.dorvafen.messaging.HexStream stream) {
        this.resultCode= stream.getResult();
        parseFrom(stream);
        this.tusnValue = getString(ResultTag.tusn.toByte());
        this.randomValue = getString(ResultTag.random.toByte());
        this.sndataValue = getString(ResultTag.sndata.toByte());
    }
}
