/*
 * Command details that add two Gson-mapped lists, SET_VARS and ACTIONS, to whatever the base
 * details hold, and that can be duplicated through copy().
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.cardterminal.data.CommandAction;
import app.cardterminal.data.CommandAction.SetVar;

public class ActionsCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("SET_VARS")
    private List<SetVar> setVars;

    @Expose
    @SerializedName("ACTIONS")
    private List<CommandAction> actions;

    /**
     * Requires a non-null source. The new object reuses the same list instances, so a change to a
     * list's contents made through either object shows in both.
     */
    public ActionsCommandDetails(ActionsCommandDetails commandDetails) {
        super(commandDetails);
        this.setVars = commandDetails.setVars;
        this.actions = commandDetails.actions;
    }

    public ActionsCommandDetails() {
    }

    @Override
    public BaseCommandDetails copy() {
        return new ActionsCommandDetails(this);
    }

    public List<SetVar> getSetVars() {
        return setVars;
    }

    public void setSetVars(List<SetVar> setVars) {
        this.setVars = setVars;
    }

    public List<CommandAction> getActions() {
        return actions;
    }

    public void setActions(List<CommandAction> actions) {
        this.actions = actions;
    }
}
