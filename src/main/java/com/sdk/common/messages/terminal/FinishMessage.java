/*
 * Extends the go-online switcher with a list of SetVar entries, a paper state and a last-step
 * string, each exposed under a Gson JSON key. The copy constructor copies the three fields by
 * reference, so the copy and its source share one variables list. copy() keeps the FinishMessage
 * type, and toString() is inherited from the switcher.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.cardterminal.data.CommandAction;

import java.util.List;

public class FinishMessage extends GoOnlineMessageSwitcher {

    @Expose
    @SerializedName("VARIABLES")
    private List<CommandAction.SetVar> variables;

    @Expose
    @SerializedName("PAPER_STATE")
    private String paperState;

    @Expose
    @SerializedName("LAST_STEP")
    private String lastStep;

    public FinishMessage() {
    }

    public FinishMessage(final FinishMessage d) {
        super(d);
        // A null source leaves all three fields null after super(d).
        if (d == null)
            return;
        // This is a shallow copy: the list object is shared, unlike ExecFormMessage, which
        // rebuilds its results list, so adding a SetVar through either message shows in both.
        this.variables = d.variables;
        this.paperState = d.paperState;
        this.lastStep = d.lastStep;
    }

    @Override
    public TerminalMessage copy() {
        return new FinishMessage(this);
    }

    public List<CommandAction.SetVar> getVariables() {
        return variables;
    }

    public String getPaperState() {
        return paperState;
    }

    public String getLastStep() {
        return lastStep;
    }

    public void setVariables(List<CommandAction.SetVar> variables) {
        this.variables = variables;
    }

    public void setPaperState(String paperState) {
        this.paperState = paperState;
    }

    public void setLastStep(String lastStep) {
        this.lastStep = lastStep;
    }
}
