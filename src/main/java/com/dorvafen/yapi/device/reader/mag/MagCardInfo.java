package com.dorvafen.yapi.device.reader.mag;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracks of a swiped card, as the reader read them; a track it could not read is null.
 */
public class MagCardInfo implements Parcelable {
    private String track1;
    private String track2;
    private String track3;

    public MagCardInfo(String track1, String track2, String track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    public String getTrack1() {
        return track1;
    }

    public String getTrack2() {
        return track2;
    }

    public String getTrack3() {
        return track3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(track1);
        dest.writeString(track2);
        dest.writeString(track3);
    }

    public static final Creator<MagCardInfo> CREATOR = new Creator<MagCardInfo>() {
        @Override
        public MagCardInfo createFromParcel(Parcel in) {
            return new MagCardInfo(in.readString(), in.readString(), in.readString());
        }

        @Override
        public MagCardInfo[] newArray(int size) {
            return new MagCardInfo[size];
        }
    };
}
