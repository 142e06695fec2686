/*
 * Pairs a PARAM name with a VALUE string as the JSON body of a set-parameter command. Both can be
 * read and replaced through accessors, and copy() goes through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetParamCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("PARAM")
    private String param;
    @Expose
    @SerializedName("VALUE")
    private String value;

    /**
     * Both fields are Strings, so the copied references leave this instance unaffected by later
     * setter calls on the source.
     */
    public SetParamCommandDetails(SetParamCommandDetails commandDetails) {
        super(commandDetails);
        this.param = commandDetails.param;
        this.value = commandDetails.value;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SetParamCommandDetails(this);
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
