/*
 * Turns a parcel back into a DeviceType by reading a constant's name.
 */
package com.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

class DeviceTypeCreator implements Parcelable.Creator<DeviceType> {

    @Override
    public DeviceType createFromParcel(Parcel in) {
        // An unknown name makes valueOf throw IllegalArgumentException.
        return DeviceType.valueOf(in.readString());
    }

    @Override
    public DeviceType[] newArray(int size) {
        return new DeviceType[size];
    }
}
