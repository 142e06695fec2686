/*
 * Extends a read-card message with a PAN hash and turns the result into a list of SetVar
 * name/value pairs.
 */
package com.sdk.common.messages.terminal;

import app.cardterminal.data.CommandAction.SetVar;

import java.util.List;

public class LocalReadCardMessage extends ReadCardMessage {
    private String panHash;

    /**
     * Builds from a plain ReadCardMessage, so panHash starts as null until setPanHash is called.
     */
    public LocalReadCardMessage(ReadCardMessage previous) {
        super(previous);
    }

    public LocalReadCardMessage(LocalReadCardMessage previous) {
        super(previous);
        if (previous == null) {
           return;
        }
        this.panHash = previous.panHash;
    }

    public LocalReadCardMessage() { }

    /**
     * Takes the base list and appends to it. With a hash set, it adds PAN_HASH, PAN_MASKED and
     * SUCCESS=true, then ARIA_ERR_CODE, which makes four entries. With a null hash, it adds only
     * SUCCESS=false and ARIA_ERR_CODE.
     */
    public List<SetVar> getSetVars() {
        List<SetVar> setVars = super.getReadCardMessageSetVars();
        if (this.getPanHash() != null) {
            setVars.add(new SetVar("PAN_HASH", this.getPanHash()));
            setVars.add(new SetVar("PAN_MASKED", this.getPanMasked()));
            setVars.add(new SetVar("SUCCESS", "true"));
        } else{
            setVars.add(new SetVar("SUCCESS", "false"));
        }

        setVars.add(new SetVar("ARIA_ERR_CODE", this.getErrorCode()));
        return  setVars;
    }

    @Override
    public TerminalMessage copy() {
        return new LocalReadCardMessage(this);
    }

    public String getPanHash() {
        return panHash;
    }


    public void setPanHash(final String panHash) {
        this.panHash = panHash;
    }


    @Override
    public String toString() {
        return "RZDLocalReadCardMessage(panHash=" + this.getPanHash() + ")";
    }
}
