/*
 * Carries a key's index together with its KCV and KIN strings, plus an optional Bundle, across
 * Android process boundaries as a Parcelable. The Parcel constructor and writeToParcel must keep
 * one field order, and Android uses CREATOR to rebuild instances from that order.
 */
package com.dorvafen.yapi.device.pinpad;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 密钥的 KCV值, 密钥序号, KIN值
 */
public class CheckKeyObj implements Parcelable {

    private int keyIndex;
    private String kcv;
    private String kin;
    /**
     * Optional extra data. Neither constructor sets it, so it stays null until setBundle or
     * unparceling fills it.
     */
    private Bundle bundle;

    public CheckKeyObj(){}

    /**
     * Takes kin first and kcv last. Both are Strings, so swapping them still compiles.
     */
    public CheckKeyObj(String kin, int keyIndex, String kcv){
        this.kin = kin;
        this.keyIndex = keyIndex;
        this.kcv = kcv;
    }

    /**
     * Reads kin, keyIndex, kcv and bundle in exactly the order writeToParcel writes them. Changing
     * one side alone shifts every later field.
     */
    protected CheckKeyObj(Parcel in) {
        kin = in.readString();
        keyIndex = in.readInt();
        kcv = in.readString();
        bundle = in.readBundle();
    }

    public static final Creator<CheckKeyObj> CREATOR = new Creator<CheckKeyObj>() {
        @Override
        public CheckKeyObj createFromParcel(Parcel in) {
            return new CheckKeyObj(in);
        }

        @Override
        public CheckKeyObj[] newArray(int size) {
            return new CheckKeyObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(kin);
        parcel.writeInt(keyIndex);
        parcel.writeString(kcv);
        parcel.writeBundle(bundle);
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKcv() {
        return kcv;
    }

    public void setKcv(String kcv) {
        this.kcv = kcv;
    }

    public String getKin() {
        return kin;
    }

    public void setKin(String kin) {
        this.kin = kin;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String toString() {
        return "CheckKeyObj{" +
                "keyIndex=" + keyIndex +
                ", KCV='" + kcv + '\'' +
                ", KIN='" + kin + '\'' +
                ", bundle=" + bundle +
                '}';
    }
}
