/*
 * Tracks a message-handling flow: the current flow and step ids, a map of variables set by command
 * actions, the last command and a refreshable flag. Variables arrive as maps or SetVar lists and
 * are merged into one map. They are read back as fresh SetVar lists, and getFinancialVars filters
 * and normalizes the FIN_ subset. reset returns every field to its initial value.
 */
package com.sdk.common.processing.transactioncontext;

import app.cardterminal.data.CommandAction;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.utils.database.room.flow.DelimiterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHandlerTransactionContext extends TransactionContext {

    private String flowId;

    private String stepId;

    private Map<String, String> setVars = new HashMap<>();

    private AriaCommand lastCommand = null;

    private boolean refreshable = false;

    /**
     * Merges entries into the stored map; an incoming value overwrites any existing one with the
     * same key.
     */
    public void putSetVars(Map<String, String> setVars) {
        for (Map.Entry<String, String> var : setVars.entrySet()) {
            this.setVars.put(var.getKey(), var.getValue());
        }
    }

    /**
     * Same merge from a list; if a name appears twice, the later entry wins.
     */
    public void putSetVarList(List<CommandAction.SetVar> setVars) {
        for (CommandAction.SetVar setVar : setVars) {
            this.setVars.put(setVar.getVar(), setVar.getValue());
        }
    }

    /**
     * Builds new SetVar objects on each call, in HashMap iteration order rather than insertion
     * order, so changing them does not alter the stored map.
     */
    public List<CommandAction.SetVar> getSetVarList() {
        List<CommandAction.SetVar> setVars = new ArrayList<>();
        for (Map.Entry<String, String> var : this.setVars.entrySet()) {
            setVars.add(new CommandAction.SetVar(var.getKey(), var.getValue()));
        }
        return setVars;
    }

    /**
     * Keeps variables whose name starts with "FIN_" and whose value DelimiterUtils reports as
     * neither percent- nor hash-wrapped. FIN_AMOUNT has every '.' removed, so "12.50" becomes
     * "1250" and "1.000.00" becomes "100000". This edits only the copies from getSetVarList; the
     * stored map keeps the original value.
     */
    public List<CommandAction.SetVar> getFinancialVars() {
        List<CommandAction.SetVar> financialSetVars = new ArrayList<>();
        List<CommandAction.SetVar> setVars = getSetVarList();
        for (int i = 0; i < setVars.size(); i++) {
            CommandAction.SetVar var = setVars.get(i);
            if (!DelimiterUtils.isPercentWrapped(var.getValue()) && !DelimiterUtils.isHashWrapped(var.getValue())) {
                if (var.getVar().startsWith("FIN_")) {
                    if ("FIN_AMOUNT".equals(var.getVar())) {
                        String amount = var.getValue().replace(".", "");
                        var.setValue(amount);
                        financialSetVars.add(var);
                        continue;
                    }
                    // Same object as var; other FIN_ entries are passed through unchanged.
                    financialSetVars.add(setVars.get(i));
                }
            }
        }
        return financialSetVars;
    }

    /**
     * Assigns a new map rather than clearing the old one, so a map obtained earlier through
     * getSetVars, or passed to setSetVars, keeps its contents.
     */
    public void reset() {
        this.flowId = null;
        this.stepId = null;
        this.setVars = new HashMap<>();
        this.lastCommand = null;
        this.refreshable = false;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getStepId() {
        return stepId;
    }

    public Map<String, String> getSetVars() {
        return setVars;
    }

    public AriaCommand getLastCommand() {
        return lastCommand;
    }

    public boolean isRefreshable() {
        return refreshable;
    }

    public void setFlowId(final String flowId) {
        this.flowId = flowId;
    }

    public void setStepId(final String stepId) {
        this.stepId = stepId;
    }

    /**
     * Stores the caller's map as is, so later put calls write into that same map.
     */
    public void setSetVars(final Map<String, String> setVars) {
        this.setVars = setVars;
    }

    public void setLastCommand(final AriaCommand lastCommand) {
        this.lastCommand = lastCommand;
    }

    public void setRefreshable(final boolean refreshable) {
        this.refreshable = refreshable;
    }

    @Override
    public String toString() {
        return "MessageHandlerTransactionContext(flowId=" + this.getFlowId() + ", stepId=" + this.getStepId() + ", setVars=" + this.getSetVars() + ", lastCommand=" + this.getLastCommand() + ", isRefreshable=" + this.isRefreshable() + ")";
    }
}
