/*
 * Holds the outcome of a fingerprint operation (verification flag, match score, template string,
 * image quality, lock flag) as a mutable bean that can be sent across Binder as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order, because
 * the Parcel carries no field names.
 */
package com.pos.sdk.fingerprint;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fingerprint data class.
 * <p><code>
 * boolean verified         //  Whether the fingerprint recognition is successful
 * int score                //  Match score
 * String template          //  Fingerprint template data
 * int quality              //  Image quality score
 * boolean locked           //  Locked status
 * </code></p>
 */
public class FingerprintInfo implements Parcelable {
    private boolean verified;
    private int score;
    private String template;
    private int quality;
    private boolean locked;

    public FingerprintInfo() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: verified byte, score,
     * template, quality, locked byte. Any byte other than 0 reads as true. Adding or reordering a
     * field means changing both methods together.
     */
    protected FingerprintInfo(Parcel in) {
        verified = in.readByte() != 0;
        score = in.readInt();
        template = in.readString();
        quality = in.readInt();
        locked = in.readByte() != 0;
    }

    public static final Creator<FingerprintInfo> CREATOR = new Creator<FingerprintInfo>() {
        @Override
        public FingerprintInfo createFromParcel(Parcel in) {
            return new FingerprintInfo(in);
        }

        @Override
        public FingerprintInfo[] newArray(int size) {
            return new FingerprintInfo[size];
        }
    };

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean travels as a single byte, 1 or 0. A null template is written by writeString
        // as a null marker and comes back as null.
        dest.writeByte((byte) (verified ? 1 : 0));
        dest.writeInt(score);
        dest.writeString(template);
        dest.writeInt(quality);
        dest.writeByte((byte) (locked ? 1 : 0));
    }
}
