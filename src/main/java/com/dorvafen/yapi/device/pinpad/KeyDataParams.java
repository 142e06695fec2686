/*
 * Carries a key purpose, slot indexes, raw key bytes and an optional extras Bundle across IPC as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order, and
 * KeyPurpose supplies numeric codes through toInt.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class KeyDataParams implements Parcelable {

    private KeyPurpose purpose;
    private int indexes[];
    private byte[] data;
    /**
     * Not set by the constructor, so it is null until setExtras or unparceling fills it.
     */
    private Bundle extras;

    /**
     * Stores the arrays by reference, so later changes by the caller show through.
     */
    public KeyDataParams(KeyPurpose purpose, int indexes[], byte[] data){
        this.purpose = purpose;
        this.indexes = indexes;
        this.data = data;
    }

    /**
     * Reads indexes, purpose, data and extras in writeToParcel's order. Indexes come first even
     * though the constructor takes purpose first.
     */
    protected KeyDataParams(Parcel in) {
        indexes = in.createIntArray();
        purpose = (KeyPurpose) in.readValue(KeyPurpose.class.getClassLoader());
        data = in.createByteArray();
        extras = in.readBundle();
    }

    public static final Creator<KeyDataParams> CREATOR = new Creator<KeyDataParams>() {
        @Override
        public KeyDataParams createFromParcel(Parcel in) {
            return new KeyDataParams(in);
        }

        @Override
        public KeyDataParams[] newArray(int size) {
            return new KeyDataParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(indexes);
        dest.writeValue(purpose);
        dest.writeByteArray(data);
        dest.writeBundle(extras);
    }

    public KeyPurpose getPurpose() {
        return purpose;
    }

    public void setPurpose(KeyPurpose purpose) {
        this.purpose = purpose;
    }

    public int[] getIndexes() {
        return indexes;
    }

    public void setIndexes(int[] indexes) {
        this.indexes = indexes;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * toInt gives codes 1 to 4, each one above its ordinal; for example, AES_AP_PLAINTEXT is code
     * 4 and ordinal 3. Reordering the constants keeps the codes but changes the ordinals.
     */
    public enum KeyPurpose{

        /**
         * DES明文密钥
         */
        DES_AP_PLAINTEXT(1),
        /**
         * DES加密密钥
         */
        DES_AP_ENC_KEY(2),
        /**
         * DES_AP_ENC_MAK
         */
        DES_AP_ENC_MAK(3),
        /**
         * AES明文密钥
         */
        AES_AP_PLAINTEXT(4);

        private int keyType;

        KeyPurpose(int keyType){
            this.keyType = keyType;
        }

        public int toInt(){
            return keyType;
        }

    }
}
