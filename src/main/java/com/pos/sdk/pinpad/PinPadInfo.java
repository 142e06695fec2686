package com.pos.sdk.pinpad;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Key data passed to the pin pad service. The field order in writeToParcel and in the Parcel
 * constructor must stay identical.
 */
public class PinPadInfo  implements Parcelable{

    private byte keyType;
    private byte pinMode;
    private byte keyIndex;
    private String data = null;
    private String label = null;
    private HashMap<String,Object> extras  = new HashMap<>();

    public static final Creator<PinPadInfo> CREATOR = new Creator<PinPadInfo>() {
        @Override
        public PinPadInfo createFromParcel(Parcel in) {
            return new PinPadInfo(in);
        }

        @Override
        public PinPadInfo[] newArray(int size) {
            return null;
        }
    };

    public PinPadInfo(Parcel in) {
        this.keyType = in.readByte();
        this.pinMode = in.readByte();
        this.keyIndex = in.readByte();
        this.data = in.readString();
        this.label = in.readString();
        // The map is read with this class loader. Its values must be types that Parcel.writeMap
        // accepts, or writing throws.
        this.extras = in.readHashMap(PinPadInfo.class.getClassLoader());
    }

    public PinPadInfo() {
        super();
    }

    public PinPadInfo(byte keyType, byte pinMode, byte keyIndex, String data, String label) {
        this.keyType = keyType;
        this.pinMode = pinMode;
        this.keyIndex = keyIndex;
        // data is kept only when it is non-null and at most 2097152 (2 x 1024 x 1024) characters
        // long. Otherwise it stays null.
        if (data!=null && data.length() <=2097152){
            this.data = data;
        }

        this.label = label;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable's
     * marshaled representation
     *
     * @return a bitmask indicating the set of special object types marshalled
     * by the Parcelable.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or  {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(keyType);
        dest.writeByte(pinMode);
        dest.writeByte(keyIndex);
        dest.writeString(data);
        dest.writeString(label);
        dest.writeMap(extras);
    }

    public byte getKeyType() {
        return keyType;
    }

    public void setKeyType(byte keyType) {
        this.keyType = keyType;
    }

    public byte getPinMode() {
        return pinMode;
    }

    public void setPinMode(byte pinMode) {
        this.pinMode = pinMode;
    }

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        // Null or oversized input is ignored and the previous value stays, so this setter cannot
        // clear data.
        if (data!=null && data.length() <=2097152){
            this.data = data;
        }

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the live map, and changes made through it are parceled with the object.
     */
    public HashMap<String, Object> getExtras() {
        return extras;
    }

    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

}
