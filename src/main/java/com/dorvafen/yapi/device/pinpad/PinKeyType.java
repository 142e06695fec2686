/*
 * Lists PIN pad key kinds, each with a numeric code from toInt, and is itself Parcelable by
 * writing its ordinal rather than that code.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

public enum PinKeyType implements Parcelable {


    /*DUKPT主密钥*/
    DUKPT_KEY(1),

    /**
     * DES主密钥
     */
    DES_AP_EFT_KEY(2),

    /**
     * KEK密钥
     */
    DES_KEK_KEY(3),

    /**
     * DES主密钥
     */
    DES_MASTER_KEY(4),

    /**
     * DES PIN密钥
     */
    DES_PIN_KEY(5),

    /**
     * DES MAC密钥
     */
    DES_MAC_KEY(7),

    /**
     * DES 数据密钥
     */
    DES_DATA_KEY(8),

    /**
     * Declared last, so its ordinal is 7 while its code is 6. Likewise, DES_MAC_KEY has code 7 but
     * ordinal 5.
     */
    DES_AP_KEY(6);

    private int keyType;

    public static final Creator<PinKeyType> CREATOR = new Creator<PinKeyType>() {
        @Override
        public PinKeyType createFromParcel(Parcel in) {
            // Indexes values() by the parcelled ordinal. Reordering the constants changes what
            // decodes, and an out-of-range int throws.
            return values()[in.readInt()];
        }

        @Override
        public PinKeyType[] newArray(int size) {
            return new PinKeyType[size];
        }
    };

    PinKeyType(int keyType){
        this.keyType = keyType;
    }

    public int toInt(){
        return keyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }
}
