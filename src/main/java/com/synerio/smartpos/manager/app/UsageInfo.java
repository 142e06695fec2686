package com.synerio.smartpos.manager.app;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 应用使用时长记录：包名与前台使用时长（毫秒）
 */
public class UsageInfo implements Parcelable {
    private final String packageName;
    private final long foregroundTime;

    protected UsageInfo(Parcel in) {
        packageName = in.readString();
        foregroundTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeLong(foregroundTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UsageInfo> CREATOR = new Creator<UsageInfo>() {
        @Override
        public UsageInfo createFromParcel(Parcel in) {
            return new UsageInfo(in);
        }

        @Override
        public UsageInfo[] newArray(int size) {
            return new UsageInfo[size];
        }
    };
}
