/*
 * Gathers the inputs for one cipher call into a Parcelable for IPC: key kind, cipher mode, key
 * slot indexes, input data, flags, IV and an extras Bundle. One constructor covers the keyed case
 * and the other the IV-based case, and every field a constructor does not set keeps its default
 * until a setter runs. The Parcel constructor and writeToParcel share one fixed field order. The
 * nested enums expose numeric codes through toInt rather than their ordinals.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DesCipherParams implements Parcelable {

    /**
     * Like TRANSFORMATION_KEY and KIN_KEY, this is a key name that this class itself never reads
     * or writes.
     */
    public static final String IV_PARAMETER_SPEC_KEY = "iv_parameter_spec";

    /**
     * The two transformation strings below follow the standard JCA form. DESede means Triple DES
     * in CBC mode; NoPadding needs input in whole 8-byte blocks, while PKCS5Padding pads input of
     * any length.
     */
    public static final String TRANSFORMATION_KEY = "transformation";

    /**
     *  DES加解密模式算法
     */
    public static final String TRANSFORMATION_DES_CBC_NO_PADDING = "DESede/CBC/NoPadding";

    /**
     *  DES加解密模式算法
     */
    public static final String TRANSFORMATION_DES_CBC_PKCS5 = "DESede/CBC/PKCS5Padding";

    public static final String KIN_KEY = "KIN";

    private WorkKeyType keyType; //工作密钥类型
    private CipherMode cipherMode; //加解密模式
    private int[] indexes; //index
    private byte[] data;
    /**
     * Raw int carried through unchanged; nothing here interprets its bits.
     */
    private int flags;
    private byte[] iv; //初始向量

    /**
     * Neither constructor sets this, so it is null until setExtras or unparceling supplies one.
     */
    private Bundle extras;

    /**
     * Keyed form; it leaves iv and extras null.
     */
    public DesCipherParams(WorkKeyType keyType, CipherMode cipherMode, int[] indexes, byte[] data, int flags) {
        this.keyType = keyType;
        this.cipherMode = cipherMode;
        this.indexes = indexes;
        this.data = data;
        this.flags = flags;
    }

    /**
     * IV form; keyType, indexes and extras stay null and flags stays 0.
     */
    public DesCipherParams(CipherMode cipherMode, byte[] data, byte[] iv){
        this.cipherMode = cipherMode;
        this.data = data;
        this.iv = iv;
    }


    /**
     * The field order here (indexes, keyType, cipherMode, data, flags, extras, iv) must mirror
     * writeToParcel exactly. readValue restores the enums and returns null wherever writeValue
     * stored null.
     */
    protected DesCipherParams(Parcel in) {
        indexes = in.createIntArray();
        keyType = (WorkKeyType) in.readValue(WorkKeyType.class.getClassLoader());
        cipherMode = (CipherMode) in.readValue(CipherMode.class.getClassLoader());
        data = in.createByteArray();
        flags = in.readInt();
        extras = in.readBundle();
        iv = in.createByteArray();
    }

    public static final Parcelable.Creator<DesCipherParams> CREATOR = new Parcelable.Creator<DesCipherParams>() {
        @Override
        public DesCipherParams createFromParcel(Parcel in) {
            return new DesCipherParams(in);
        }

        @Override
        public DesCipherParams[] newArray(int size) {
            return new DesCipherParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(indexes);
        dest.writeValue(keyType);
        dest.writeValue(cipherMode);
        dest.writeByteArray(data);
        // Uses this.flags because the method parameter named flags shadows the field and holds the
        // Parcelable write flags instead.
        dest.writeInt(this.flags);
        dest.writeBundle(extras);
        dest.writeByteArray(iv);
    }

    public byte[] getIv() {
        return iv;
    }

    public void setIv(byte[] iv) {
        this.iv = iv;
    }

    public WorkKeyType getKeyType() {
        return keyType;
    }

    public void setKeyType(WorkKeyType keyType) {
        this.keyType = keyType;
    }

    public CipherMode getCipherMode() {
        return cipherMode;
    }

    public void setCipherMode(CipherMode cipherMode) {
        this.cipherMode = cipherMode;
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

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * toInt codes run from 1 to 7 while ordinals run from 0 to 6, so DES_WK_PIN is code 1 but
     * ordinal 0. Use toInt for the numeric code.
     */
    public enum WorkKeyType{

        /*计算PIN*/
        DES_WK_PIN(1),
        /*计算MAC*/
        DES_WK_MAC(2),
        /*计算TD*/
        DES_WK_TD(3),
        DES_MAIN_KEY(4),
        DES_TRANS_KEY(5),
        DES_AP_KEY(6),
        AES_AP_KEY(7);

        private int keyType;

        WorkKeyType(int keyType){
            this.keyType = keyType;
        }

        public int toInt(){
            return keyType;
        }
    }


    /**
     * Codes run from 1 to 8, again one above each ordinal, and this one enum mixes DES, AES and
     * SM4 operations.
     */
    public enum CipherMode{

        /**
         * 加密
         */
        ENCRYPT(1),
        /**
         * 解密
         */
        DECRYPT(2),
        /**
         * AES加密
         */
        AES_ENCRYPT(3),
        /**
         * AES解密
         */
        AES_DECRYPT(4),
        /**
         * AES-CMAC类型
         */
        AES_CMAC(5),
        /**
         * AES-HMAC类型
         */
        AES_HMAC(6),
        /**
         * SM4加密
         */
        ENCRYPT_SM4(7),
        /**
         * SM4解密
         */
        DECRYPT_SM4(8);

        private int desMode;
        CipherMode(int desMode){
            this.desMode = desMode;
        }

        public int toInt(){
            return desMode;
        }
    }
}
