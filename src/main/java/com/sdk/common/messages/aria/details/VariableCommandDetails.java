/*
 * Pairs a DATA string with a VARIABLE name, mapped to JSON through @SerializedName. Instances
 * start empty from the no-argument constructor or are duplicated by copy() through the copy
 * constructor, and setters fill or replace either value.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VariableCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("DATA")
    private String data;
    @Expose
    @SerializedName("VARIABLE")
    private String variable;

    public VariableCommandDetails() {
    }

    public VariableCommandDetails(VariableCommandDetails commandDetails) {
        super(commandDetails);
        // commandId is inherited from BaseCommandDetails; after the super call, this constructor
        // assigns it directly from the source.
        this.commandId = commandDetails.commandId;
        this.data = commandDetails.data;
        this.variable = commandDetails.variable;
    }

    @Override
    public BaseCommandDetails copy() {
        return new VariableCommandDetails(this);
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getVariable() {
        return variable;
    }

    public void setVariable(String variable) {
        this.variable = variable;
    }
}
