/*
 * Parcelable group of styled text items paired with an array of float offsets, passed to the
 * service as a single item. Both arrays are stored by reference as given, and nothing checks that
 * they have the same length or are non-null. Offsets are parcelled first with writeFloatArray,
 * then the items with writeTypedArray, each element writing itself through its own writeToParcel.
 */
package com.pos.sdk.printer.param;

import android.os.Parcel;
import android.os.Parcelable;

public class ParamGroup implements PrintItem, Parcelable {
    // 偏移量数组
    private float[] offsets;
    // 文本参数item数组
    private StyledTextParam[] items;

    /**
     * Both arrays are kept by reference, not copied.
     */
    public ParamGroup(float[] offsets, StyledTextParam[] items) {
        this.offsets = offsets;
        this.items = items;
    }

    protected ParamGroup(Parcel in) {
        offsets = in.createFloatArray();
        // createTypedArray rebuilds each element with StyledTextParam.CREATOR; the read order,
        // offsets then items, must match writeToParcel.
        items = in.createTypedArray(StyledTextParam.CREATOR);
    }

    public ParamGroup() {
    }

    public float[] getOffsets() {
        return offsets;
    }

    public StyledTextParam[] getItems() {
        return items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(offsets);
        // flags are passed on to each item's writeToParcel.
        dest.writeTypedArray(items, flags);
    }

    public static final Creator<ParamGroup> CREATOR = new Creator<ParamGroup>() {
        @Override
        public ParamGroup createFromParcel(Parcel in) {
            return new ParamGroup(in);
        }

        @Override
        public ParamGroup[] newArray(int size) {
            return new ParamGroup[size];
        }
    };

    public void setOffsets(float[] offsets) {
        this.offsets = offsets;
    }

    public void setItems(StyledTextParam[] items) {
        this.items = items;
    }
}
