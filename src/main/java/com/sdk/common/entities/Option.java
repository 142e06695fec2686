/*
 * Describes one control, with an id, type, edit mask, secure flag and list of Params, that Gson
 * maps from JSON keys and Android passes between components as a Parcelable. The copy constructor
 * and copy() give an independent copy of the params, while CREATOR and writeToParcel must keep the
 * same field order. The value field has no Gson annotations and is left out of equals and
 * hashCode, so two options that differ only in value compare equal.
 */
package com.sdk.common.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Option implements Parcelable {

    @Expose
    @SerializedName("CONTROL_ID")
    private String controlId;
    @Expose
    @SerializedName("CONTROL_TYPE")
    private String controlType;
    @Expose
    @SerializedName("EDIT_MASK")
    private String editMask;
    @Expose
    @SerializedName("PARAMS")
    private List<Params> params;
    @Expose
    @SerializedName("SECURE")
    private String secure;

    private String value;

    /**
     * Params are deep-copied into a new list, but value is not copied, so the copy starts with
     * value null; a null copy argument throws NullPointerException at the first field read.
     */
    public Option(Option copy) {
        controlId = copy.controlId;
        controlType = copy.controlType;
        editMask = copy.editMask;
        secure = copy.secure;
        // A null params list stays null in the copy instead of becoming empty.
        if (copy.params != null) {
            params = new ArrayList<>();
            for (Params option : copy.params) {
                params.add(new Params(option));
            }
        }
    }

    public Option copy() {
        return new Option(this);
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    /**
     * Stores the decimal text of the number, so 42 becomes "42".
     */
    public void setControlId(int controlId) {
        this.controlId = String.valueOf(controlId);
    }

    public String getControlType() {
        return controlType;
    }

    public List<Params> getParams() {
        return params;
    }

    /**
     * Returns null when params is null, otherwise a new array in list order; for example, a
     * two-item list gives an array of length 2.
     */
    public Params[] getParamsMatrix() {
        Params[] matrix = null;
        if (params != null) {
            matrix = new Params[params.size()];
            params.toArray(matrix);
        }
        return matrix;
    }

    public void setParams(List<Params> params) {
        this.params = params;
    }

    public String getEditMask() {
        return editMask;
    }

    public String getSecure() {
        return secure;
    }

    public String getValue() {
        return value;
    }

    public void setSecure(String secure) {
        this.secure = secure;
    }

    public void setEditMask(String editMask) {
        this.editMask = editMask;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
                @Override
                public Option createFromParcel(Parcel in) {
                    return new Option(in);
                }

                @Override
                public Option[] newArray(int size) {
                    return new Option[size];
                }
            };

    /**
     * Must read in the same order writeToParcel writes: controlId, controlType,
     * editMask, secure, params, value.
     */
    protected Option(Parcel in) {
            controlId = in.readString();
            controlType = in.readString();
            editMask = in.readString();
            secure = in.readString();
            // createTypedArrayList returns null when writeTypedList was given null, so a null
            // params list survives the round trip.
            params = in.createTypedArrayList(Params.CREATOR);
            value = in.readString();
        }

    public Option() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(controlId);
        parcel.writeString(controlType);
        parcel.writeString(editMask);
        parcel.writeString(secure);
        // Moving any write here requires moving the matching read in Option(Parcel); otherwise
        // every later field would be read from the wrong position.
        parcel.writeTypedList(params);
        parcel.writeString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Option option = (Option) o;
        // value is not compared, which matches hashCode: it hashes the same five fields, so equal
        // options always share a hash.
        return Objects.equals(controlId, option.controlId) && Objects.equals(controlType, option.controlType) && Objects.equals(editMask, option.editMask) && Objects.equals(params, option.params) && Objects.equals(secure, option.secure);
    }

    @Override
    public int hashCode() {
        return Objects.hash(controlId, controlType, editMask, params, secure);
    }

    @Override
    public String toString() {
        return "Option(controlId=" + this.getControlId() + ", controlType=" + this.getControlType() + ", editMask=" + this.getEditMask() + ", params=" + this.getParams() + ", secure=" + this.getSecure() + ", value=" + this.getValue() + ")";
    }

    /**
     * Holds one selectable parameter with an id, value and image; it is both Gson-mapped and
     * Parcelable, and its parcel constructor reads in the order writeToParcel writes.
     */
    public static class Params implements Parcelable {
        @Expose
        @SerializedName("PARAM_ID")
        private String paramId;
        @Expose
        @SerializedName("VALUE")
        private String value;
        @Expose
        @SerializedName("IMAGE")
        private String image;

        /**
         * Copies all three fields, image included, although image plays no part in equality.
         */
        public Params(Params copy) {
            paramId = copy.paramId;
            value = copy.value;
            image = copy.image;
        }

        protected Params(Parcel in) {
            paramId = in.readString();
            value = in.readString();
            image = in.readString();
        }

        public Params() {
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
                    @Override
                    public Params createFromParcel(Parcel in) {
                        return new Params(in);
                    }

                    @Override
                    public Params[] newArray(int size) {
                        return new Params[size];
                    }
                };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // The order paramId, value, image must match Params(Parcel) exactly.
            parcel.writeString(paramId);
            parcel.writeString(value);
            parcel.writeString(image);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Params params = (Params) o;
            // image is ignored, so params that differ only in image are equal and hash alike
            // through hashCode below.
            return Objects.equals(paramId, params.paramId) && Objects.equals(value, params.value);
        }

        @Override
        public int hashCode() {
            return Objects.hash(paramId, value);
        }

        public String getParamId() {
            return paramId;
        }

        public String getValue() {
            return value;
        }

        public String getImage() {
            return image;
        }

        public void setParamId(final String paramId) {
            this.paramId = paramId;
        }

        public void setValue(final String value) {
            this.value = value;
        }

        public void setImage(final String image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return "Option.Params(paramId=" + this.getParamId() + ", value=" + this.getValue() + ", image=" + this.getImage() + ")";
        }

    }
}
