/*
 * Holds message, secure and dk strings. Lombok generates the no-arg constructor, the getters,
 * setters and toString, and makes the fields private.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@ToString
public class ScanCodeCommandDetails extends BaseCommandDetails {
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("SECURE")
    @Expose
    String secure;
    @SerializedName("DK")
    @Expose
    String dk;

    /**
     * Base fields are copied first by super; a null source then throws when its message is read.
     */
    public ScanCodeCommandDetails(final ScanCodeCommandDetails scanCodeCommandDetails) {
        super(scanCodeCommandDetails);
        this.message = scanCodeCommandDetails.message;
        this.secure = scanCodeCommandDetails.secure;
        this.dk = scanCodeCommandDetails.dk;
    }

    /**
     * The covariant return gives callers a ScanCodeCommandDetails without a cast.
     */
    @Override
    public ScanCodeCommandDetails copy() {
        return new ScanCodeCommandDetails(this);
    }
}
