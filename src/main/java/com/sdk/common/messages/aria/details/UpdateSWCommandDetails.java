/*
 * Describes a file with hash, size and version strings. Getters read the values, and copy()
 * duplicates them together with the base fields.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateSWCommandDetails extends BaseCommandDetails {

    @SerializedName("FILE")
    @Expose
    private String    file;
    @SerializedName("HASH")
    @Expose
    private String hash;
    /**
     * The size stays a String; nothing here parses or checks it.
     */
    @SerializedName("SIZE")
    @Expose
    private String    size;
    @SerializedName("VERSION")
    @Expose
    private String    version;

    /**
     * A null source gives an instance with all fields null instead of throwing, because both super
     * and the guard below return early.
     */
    public UpdateSWCommandDetails(final UpdateSWCommandDetails commandDetails) {
        super(commandDetails);

        if (commandDetails == null) {
            return;
        }
        this.file = commandDetails.file;
        this.hash = commandDetails.hash;
        this.size = commandDetails.size;
        this.version = commandDetails.version;
    }

    public String getFile() {
        return this.file;
    }

    public String getHash() {
        return this.hash;
    }

    public String getSize() {
        return this.size;
    }

    public String getVersion() {
        return this.version;
    }

    @Override
    public BaseCommandDetails copy() {
        return new UpdateSWCommandDetails(this);
    }

}
