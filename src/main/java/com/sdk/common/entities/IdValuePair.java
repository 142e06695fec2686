/*
 * Carries one id/value string pair that Gson reads and writes under the JSON keys ID and VALUE;
 * both fields stay null until set.
 */
package com.sdk.common.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IdValuePair {

    @Expose
    @SerializedName("ID")
    private String id;
    @Expose
    @SerializedName("VALUE")
    private String value;

    public String getId() {
        return this.id;
    }

    public String getValue() {
        return this.value;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setValue(final String value) {
        this.value = value;
    }
}
