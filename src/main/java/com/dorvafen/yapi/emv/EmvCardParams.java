/*
 * Moves one card's data through an Android Parcel as five fixed-size byte buffers and five scalar
 * fields. writeToParcel and CREATOR.createFromParcel visit the fields in the same order, because a
 * Parcel is read back by position. The reader fills the arrays that a fresh instance already owns,
 * so each array written must keep the length its field starts with, or Parcel.readByteArray throws
 * on the length mismatch. Getters hand out, and setters keep, the caller's array reference, so
 * edits made through either side change this object.
 */
package com.dorvafen.yapi.emv;

import android.os.Parcel;
import android.os.Parcelable;

public class EmvCardParams implements Parcelable {
    private byte[] pan = new byte[5];
    private byte aidIndex;
    private byte tsiFlag;
    private byte tvrFlag;
    private int amount;
    /**
     * Written in full, all 248 bytes, whatever iccDataLength holds; nothing in this class ties the
     * buffer and that int together.
     */
    private byte[] iccData = new byte[248];
    private int iccDataLength;
    private byte[] sfiRecord = new byte[3];
    private byte[] signedData = new byte[20];
    private byte[] cvmList = new byte[4];

    public byte[] getPan() {
        return pan;
    }

    /**
     * An array of another length, or null, still writes without error, but the receiving side then
     * throws: writeByteArray records the length (or -1 for null), and the reader accepts only the
     * 5 its default buffer has.
     */
    public void setPan(byte[] pan) {
        this.pan = pan;
    }

    public byte getAidIndex() {
        return aidIndex;
    }

    public void setAidIndex(byte aidIndex) {
        this.aidIndex = aidIndex;
    }

    public byte getTsiFlag() {
        return tsiFlag;
    }

    public void setTsiFlag(byte tsiFlag) {
        this.tsiFlag = tsiFlag;
    }

    public byte getTvrFlag() {
        return tvrFlag;
    }

    public void setTvrFlag(byte tvrFlag) {
        this.tvrFlag = tvrFlag;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public byte[] getIccData() {
        return iccData;
    }

    public void setIccData(byte[] iccData) {
        this.iccData = iccData;
    }

    public int getIccDataLength() {
        return iccDataLength;
    }

    public void setIccDataLength(int iccDataLength) {
        this.iccDataLength = iccDataLength;
    }

    public byte[] getSfiRecord() {
        return sfiRecord;
    }

    public void setSfiRecord(byte[] sfiRecord) {
        this.sfiRecord = sfiRecord;
    }

    public byte[] getSignedData() {
        return signedData;
    }

    public void setSignedData(byte[] signedData) {
        this.signedData = signedData;
    }

    public byte[] getCvmList() {
        return cvmList;
    }

    public void setCvmList(byte[] cvmList) {
        this.cvmList = cvmList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(pan);
        dest.writeByte(aidIndex);
        dest.writeByte(tsiFlag);
        dest.writeByte(tvrFlag);
        dest.writeInt(amount);
        dest.writeByteArray(iccData);
        dest.writeInt(iccDataLength);
        dest.writeByteArray(sfiRecord);
        dest.writeByteArray(signedData);
        dest.writeByteArray(cvmList);
    }

    public static final Creator<EmvCardParams> CREATOR = new Creator<EmvCardParams>() {
        @Override
        public EmvCardParams createFromParcel(Parcel in) {
            EmvCardParams targetObj = new EmvCardParams();
        // Reads into the 5-byte buffer the constructor just allocated, so the stream must carry a
        // length of exactly 5 here; each readByteArray call below has the same rule with its own
        // field's size.
        in.readByteArray(targetObj.pan);
            targetObj.aidIndex = in.readByte();
            targetObj.tsiFlag = in.readByte();
            targetObj.tvrFlag = in.readByte();
            targetObj.amount = in.readInt();
        in.readByteArray(targetObj.iccData);
            targetObj.iccDataLength = in.readInt();
        in.readByteArray(targetObj.sfiRecord);
        in.readByteArray(targetObj.signedData);
        in.readByteArray(targetObj.cvmList);
            return targetObj;
        }

        @Override
        public EmvCardParams[] newArray(int size) {
            return new EmvCardParams[size];
        }
    };
}
