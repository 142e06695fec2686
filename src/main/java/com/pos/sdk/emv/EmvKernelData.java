/*
 * Holds a fixed 49-byte kernel record (a 16-byte cryptogram, seven single info bytes, four 6-byte
 * arrays and a 2-byte counter) and converts it to and from raw bytes and an Android Parcel. The
 * byte constructor and toBytes use one field order with no length prefixes. The Parcel constructor
 * and writeToParcel use the same order with length-prefixed arrays. Every reader fills the
 * preallocated arrays, so field order and array sizes must stay identical across all four paths.
 */
package com.pos.sdk.emv;

import android.os.Parcel;
import android.os.Parcelable;

import com.pos.util.ByteUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * @Desc EMV kernel data, used for transfer data between kernel and app
 */
public class EmvKernelData implements Parcelable {

    public static final Creator<EmvKernelData> CREATOR = new Creator<EmvKernelData>() {
        @Override
        public EmvKernelData createFromParcel(Parcel in) {
            return new EmvKernelData(in);
        }

        @Override
        public EmvKernelData[] newArray(int size) {
            return new EmvKernelData[size];
        }
    };

    /**
     * Leaves every array zero-filled and the counter at zero.
     */
    public EmvKernelData() {
    }

    public EmvKernelData(byte[] data) {
        if (data == null) {
            return;
        }
        // 49 = 16 + 5 + 6 + 1 + 6 + 1 + 6 + 6 + 2; any other length, like null, leaves the object
        // as the no-argument constructor builds it.
        if (data.length != 49) {
            return;
        }
        ByteArrayInputStream baos = new ByteArrayInputStream(data);
        // The array field initializers run before this body even though they are declared below,
        // so these reads fill arrays of the expected sizes.
        baos.read(cryptogram, 0, cryptogram.length);
        infoByte1 = (byte) baos.read();
        infoByte2 = (byte) baos.read();
        infoByte3 = (byte) baos.read();
        infoByte4 = (byte) baos.read();
        infoByte5 = (byte) baos.read();
        baos.read(bytes6a, 0, bytes6a.length);
        infoByte6 = (byte) baos.read();
        baos.read(bytes6b, 0, bytes6b.length);
        infoByte7 = (byte) baos.read();
        baos.read(bytes6c, 0, bytes6c.length);
        baos.read(bytes6d, 0, bytes6d.length);
        // the trailing two bytes hold the counter, big-endian
        counter = (short) ((baos.read() << 8) | baos.read());
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private EmvKernelData(Parcel in) {
        // Parcel.readByteArray copies into the existing array and throws if the stored length
        // differs, so each array here must have the size that was written.
        in.readByteArray(this.cryptogram);
        this.infoByte1 = in.readByte();
        this.infoByte2 = in.readByte();
        this.infoByte3 = in.readByte();
        this.infoByte4 = in.readByte();
        this.infoByte5 = in.readByte();
        in.readByteArray(this.bytes6a);
        this.infoByte6 = in.readByte();
        in.readByteArray(this.bytes6b);
        this.infoByte7 = in.readByte();
        in.readByteArray(this.bytes6c);
        in.readByteArray(this.bytes6d);
        // Reads the two-byte big-endian counter array that writeToParcel writes last, so the parcel
        // position stays in step.
        byte[] counterBytes = new byte[2];
        in.readByteArray(counterBytes);
        // Masking undoes byte sign extension: 0x80 0x00 gives (short) 0x8000, which is -32768.
        this.counter = (short) (((counterBytes[0] & 0xFF) << 8) | (counterBytes[1] & 0xFF));
    }

    private byte[] cryptogram = new byte[16];

    private byte infoByte1;
    private byte infoByte2;
    private byte infoByte3;
    private byte infoByte4;
    private byte infoByte5;
    private byte[] bytes6a = new byte[6];
    private byte infoByte6;
    private byte[] bytes6b = new byte[6];
    private byte infoByte7;
    private byte[] bytes6c = new byte[6];

    private byte[] bytes6d = new byte[6];

    private short counter;

    public byte[] getCryptogram() {
        return cryptogram;
    }

    /**
     * Stores the caller's array with no length check. A length other than 16 makes toBytes produce
     * something other than 49 bytes, which the byte constructor then ignores, and it breaks Parcel
     * reads into the fixed 16-byte array. The same holds for the 6-byte array setters.
     */
    public void setCryptogram(byte[] cryptogram) {
        this.cryptogram = cryptogram;
    }

    public byte getInfoByte1() {
        return infoByte1;
    }

    public void setInfoByte1(byte infoByte1) {
        this.infoByte1 = infoByte1;
    }

    public byte getInfoByte2() {
        return infoByte2;
    }

    public void setInfoByte2(byte infoByte2) {
        this.infoByte2 = infoByte2;
    }

    public byte getInfoByte3() {
        return infoByte3;
    }

    public void setInfoByte3(byte infoByte3) {
        this.infoByte3 = infoByte3;
    }

    public byte getInfoByte4() {
        return infoByte4;
    }

    public void setInfoByte4(byte infoByte4) {
        this.infoByte4 = infoByte4;
    }

    public byte getInfoByte5() {
        return infoByte5;
    }

    public void setInfoByte5(byte infoByte5) {
        this.infoByte5 = infoByte5;
    }

    public byte[] getBytes6a() {
        return bytes6a;
    }

    public void setBytes6a(byte[] bytes6a) {
        this.bytes6a = bytes6a;
    }

    public byte getInfoByte6() {
        return infoByte6;
    }

    public void setInfoByte6(byte infoByte6) {
        this.infoByte6 = infoByte6;
    }

    public byte[] getBytes6b() {
        return bytes6b;
    }

    public void setBytes6b(byte[] bytes6b) {
        this.bytes6b = bytes6b;
    }

    public byte getInfoByte7() {
        return infoByte7;
    }

    public void setInfoByte7(byte infoByte7) {
        this.infoByte7 = infoByte7;
    }

    public byte[] getBytes6c() {
        return bytes6c;
    }

    public void setBytes6c(byte[] bytes6c) {
        this.bytes6c = bytes6c;
    }

    public byte[] getBytes6d() {
        return bytes6d;
    }

    public void setBytes6d(byte[] bytes6d) {
        this.bytes6d = bytes6d;
    }

    public short getCounter() {
        return counter;
    }

    public void setCounter(short counter) {
        this.counter = counter;
    }

    /**
     * Writes in the byte constructor's order; ByteArrayOutputStream.write(int) keeps only the low
     * eight bits of each info byte.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(this.cryptogram, 0, this.cryptogram.length);
        baos.write(this.infoByte1);
        baos.write(this.infoByte2);
        baos.write(this.infoByte3);
        baos.write(this.infoByte4);
        baos.write(this.infoByte5);
        baos.write(this.bytes6a, 0, this.bytes6a.length);
        baos.write(this.infoByte6);
        baos.write(this.bytes6b, 0, this.bytes6b.length);
        baos.write(this.infoByte7);
        baos.write(this.bytes6c, 0, this.bytes6c.length);
        baos.write(this.bytes6d, 0, this.bytes6d.length);
        // Only the first two bytes of the helper's result are written, as the big-endian counter.
        baos.write(ByteUtils2.shortToBigEndianBytes(this.counter), 0, 2);
        return baos.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Unlike toBytes, writeByteArray prefixes each array with its length, so the parcel form
        // is not the 49-byte form.
        dest.writeByteArray(this.cryptogram);
        dest.writeByte(this.infoByte1);
        dest.writeByte(this.infoByte2);
        dest.writeByte(this.infoByte3);
        dest.writeByte(this.infoByte4);
        dest.writeByte(this.infoByte5);
        dest.writeByteArray(this.bytes6a);
        dest.writeByte(this.infoByte6);
        dest.writeByteArray(this.bytes6b);
        dest.writeByte(this.infoByte7);
        dest.writeByteArray(this.bytes6c);
        dest.writeByteArray(this.bytes6d);
        // The counter goes out as a two-byte array, which the Parcel constructor reads back with
        // readByteArray.
        dest.writeByteArray(ByteUtils2.shortToBigEndianBytes(this.counter));
    }
}
