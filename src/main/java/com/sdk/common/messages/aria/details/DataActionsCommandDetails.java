/*
 * Wraps a string-to-string DATA map and an ACTIONS list of CommandAction as the JSON body of a
 * command. copy() goes through the copy constructor.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.cardterminal.data.CommandAction;

import java.util.List;
import java.util.Map;

public class DataActionsCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("DATA")
    private Map<String, String> data;
    @Expose
    @SerializedName("ACTIONS")
    private List<CommandAction> actions;

    public DataActionsCommandDetails(DataActionsCommandDetails commandDetails) {
        super(commandDetails);
        // Both collections are shared by reference, not duplicated. Putting into the map or
        // changing the list through the copy also changes the source, and the reverse holds too.
        this.data = commandDetails.data;
        this.actions = commandDetails.actions;
    }

    @Override
    public BaseCommandDetails copy() {
        return new DataActionsCommandDetails(this);
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public List<CommandAction> getActions() {
        return actions;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }
}
