/*
 * A message that carries only a SET_VARS list for Gson and can duplicate itself through copy().
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import app.cardterminal.data.CommandAction.SetVar;

public class NoOpMessage extends TerminalMessage {

    @Expose
    @SerializedName("SET_VARS")
    private List<SetVar> setVars;

    /**
     * A null source leaves setVars null. Otherwise the copy shares the source's list object, so
     * adding to or removing from it affects both messages.
     */
    public NoOpMessage(NoOpMessage noOpMessage) {
        super(noOpMessage);

        if (noOpMessage == null) {
            return;
        }

        setVars = noOpMessage.setVars;
    }

    public NoOpMessage() {
    }

    @Override
    public TerminalMessage copy() {
        return new NoOpMessage(this);
    }

    public List<SetVar> getSetVars() {
        return setVars;
    }

    public void setSetVars(final List<SetVar> setVars) {
        this.setVars = setVars;
    }

    @Override
    public String toString() {
        return "NoOpMessage(setVars=" + this.getSetVars() + ")";
    }
}
