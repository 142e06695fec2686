package com.pos.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The devices the service hands out a binder for. The constant crosses the process boundary by its
 * name (see DeviceTypeCreator), so both ends need the same constants.
 */
public enum DeviceType implements Parcelable {
    DUKPT,
    PINPAD,
    EXTERNAL_PINPAD,
    PERSIST_STORAGE,
    SYSTEM,
    METHOD_AUTH,
    BEEP,
    SCANNER,
    SCANPRO,
    LED,
    PRINTER,
    EMV,
    IC_CARD,
    RF_CARD,
    MAG_CARD,
    MIFARE,
    SERIAL_PORT,
    K9DOCK,
    PSAM1,
    PSAM2,
    PSAM3,
    PSAM4,
    PSAM5,
    PSAM6,
    FACE,
    EX_SERIAL_PORT_1,
    EX_SERIAL_PORT_2;

    public static final Parcelable.Creator<DeviceType> CREATOR = new DeviceTypeCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }
}
