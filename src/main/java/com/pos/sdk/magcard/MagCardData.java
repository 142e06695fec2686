package com.pos.sdk.magcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tracks read from one swipe; a track the card does not hold is empty.
 */
public class MagCardData implements Parcelable {
    private String track1;
    private String track2;
    private String track3;

    public MagCardData(String track1, String track2, String track3) {
        this.track1 = track1;
        this.track2 = track2;
        this.track3 = track3;
    }

    protected MagCardData(Parcel in) {
        track1 = in.readString();
        track2 = in.readString();
        track3 = in.readString();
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

    public static final Creator<MagCardData> CREATOR = new Creator<MagCardData>() {
        @Override
        public MagCardData createFromParcel(Parcel in) {
            return new MagCardData(in);
        }

        @Override
        public MagCardData[] newArray(int size) {
            return new MagCardData[size];
        }
    };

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
}
