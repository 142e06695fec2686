/*
 * Pairs a DATA string with a VARIABLE name, mapped to JSON through @SerializedName. An instance
 * either starts empty from the no-argument constructor and is filled by setters, or is duplicated
 * by copy() through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetVariableCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("DATA")
    private String data;
    @Expose
    @SerializedName("VARIABLE")
    private String variable;

    public SetVariableCommandDetails() {
    }

    public SetVariableCommandDetails(SetVariableCommandDetails commandDetails) {
        super(commandDetails);
        // commandId is inherited from BaseCommandDetails; besides passing the source to super,
        // this constructor assigns it directly from the source.
        this.commandId = commandDetails.commandId;
        this.data = commandDetails.data;
        this.variable = commandDetails.variable;
    }

    @Override
    public BaseCommandDetails copy() {
        return new SetVariableCommandDetails(this);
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
