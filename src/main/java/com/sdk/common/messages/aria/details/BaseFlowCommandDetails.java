/*
 * Adds flow fields to the base command fields and combines a stored flow with an update: flow id,
 * offline flag, hash, steps, set-vars, first step, templates and the SPIN/DK pair. merge starts
 * from copy() of the existing details, which each subclass supplies through createEmpty, and then
 * overlays the non-null parts of the new details. DK and SPIN pass through FlowSessionPreferences,
 * and the merged values are always read back from there. fromDb rebuilds details from a
 * FlowEntity's JSON. The copy constructor copies steps, templates and set-vars element by element,
 * so the copy's lists don't alias the source's.
 */
package com.sdk.common.messages.aria.details;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.messages.aria.common.AriaCommand;
import com.sdk.common.utils.database.preferences.flow.FlowSessionPreferences;
import com.sdk.common.utils.json.flow.FlowJsonUtils;

import app.cardterminal.data.CommandAction;
import app.cardterminal.data.CommandAction.SetVar;
import device.protocol.FlowEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFlowCommandDetails extends BaseCommandDetails {
    @Expose
    @SerializedName("FLOW_ID")
    private String flowId;
    /**
     * Kept as the wire string. isOffline reads "1" as true, any other value as false, and a
     * missing value as null.
     */
    @Expose
    @SerializedName("OFFLINE")
    private String offline;
    @Expose
    @SerializedName("FLOW_HASH")
    private String flowHash;
    @Expose
    @SerializedName("STEPS")
    private List<AriaCommand> steps;
    @Expose
    @SerializedName("SPIN")
    private String spin;
    @Expose
    @SerializedName("DK")
    private String dk;
    @Expose
    @SerializedName("SET_VARS")
    private List<CommandAction.SetVar> setVars;
    @Expose
    @SerializedName("FIRST_STEP")
    private String firstStep;
    @Expose
    @SerializedName("TEMPLATES")
    private List<FlowTemplate> templates;

    public BaseFlowCommandDetails() {
    }

    /**
     * The source must be non-null: super accepts null, but the next line dereferences the source.
     * The three lists are rebuilt from per-element copies, while the string fields are assigned
     * directly.
     */
    public BaseFlowCommandDetails(final BaseFlowCommandDetails baseFlowCommandDetails) {
        super(baseFlowCommandDetails);
        this.flowId = baseFlowCommandDetails.flowId;
        this.offline = baseFlowCommandDetails.offline;
        this.flowHash = baseFlowCommandDetails.flowHash;
        this.steps = copySteps(baseFlowCommandDetails.steps);
        this.templates = copyTemplates(baseFlowCommandDetails.templates);
        this.setVars = copySetVars(baseFlowCommandDetails.setVars);
        this.firstStep = baseFlowCommandDetails.firstStep;
        this.spin = baseFlowCommandDetails.spin;
        this.dk = baseFlowCommandDetails.dk;
    }

    /**
     * Neither argument may be null. Offline, flowHash, commandId, steps and templates are replaced
     * only when the new value is non-null; otherwise they keep what copy() produced. flowId,
     * timeout and target are never taken from newDetails. The lists are assigned by reference, so
     * the result shares them with newDetails. Session preferences are written as a side effect.
     */
    public static BaseFlowCommandDetails merge(Context context, BaseFlowCommandDetails existDetails, BaseFlowCommandDetails newDetails) {

        BaseFlowCommandDetails mergeDetails = existDetails.copy();

        if (newDetails.isOffline() != null) {
            mergeDetails.setOffline(newDetails.isOffline());
        }

        if (newDetails.getFlowHash() != null) {
            mergeDetails.setFlowHash(newDetails.getFlowHash());
        }

        if (newDetails.getCommandId() != null) {
            mergeDetails.setCommandId(newDetails.getCommandId());
        }

        if (newDetails.getSteps() != null) {
            mergeDetails.setSteps(newDetails.getSteps());
        }

        // Unlike the fields above, setVars always follows newDetails, so a null there clears any
        // set-vars the existing details had.
        if (newDetails.getSetVars() != null) {
            mergeDetails.setSetVars(newDetails.getSetVars());
        } else {
            mergeDetails.setSetVars(null);
        }

        if (newDetails.getTemplates() != null) {
            mergeDetails.setTemplates(newDetails.getTemplates());
        }

        // A non-null DK or SPIN is stored in the session preferences first. The lines below then
        // read back from the preferences, so a null new value falls back to what is already
        // stored. Example: stored DK "a" and new DK null gives merged DK "a"; new DK "b" is stored
        // and then merged as "b".
        if (newDetails.getDk() != null) {
            FlowSessionPreferences.getInstance().setDk(context, newDetails.getDk());
        }

        if (newDetails.getSpin() != null) {
            FlowSessionPreferences.getInstance().setSpin(context, newDetails.getSpin());
        }

        // firstStep is always overwritten, so a null in newDetails clears it.
        mergeDetails.setFirstStep(newDetails.getFirstStep());
        mergeDetails.setDk(FlowSessionPreferences.getInstance().getDk(context));
        mergeDetails.setSpin(FlowSessionPreferences.getInstance().getSpin(context));

        return mergeDetails;
    }

    /**
     * Copies only a non-null id; otherwise the first argument keeps its current id.
     */
    public static void copyCommandId(BaseFlowCommandDetails flowCommandDetails, BaseFlowCommandDetails newBaseFlowCommandDetails) {
        if (newBaseFlowCommandDetails.getCommandId() != null) {
            flowCommandDetails.setCommandId(newBaseFlowCommandDetails.getCommandId());
        }
    }

    /**
     * Returns null for a null entity, or when FlowJsonUtils yields null for the entity's details.
     */
    public static BaseFlowCommandDetails fromDb(FlowEntity flowEntity){
        if (flowEntity == null){
            return null;
        }

        ExecFlowCommandDetails aeDetails = FlowJsonUtils.fromJson(flowEntity.getDetails(), ExecFlowCommandDetails.class);
        if (aeDetails != null) {
            // The command id comes from the entity and overrides any CMD_ID parsed from the JSON.
            aeDetails.setCommandId(flowEntity.getCommandId());
        }

        return aeDetails;
    }

    /**
     * A null list gives null, and an empty list gives a new empty list. Each element is copied by
     * its own copy(), so a null element throws.
     */
    private List<AriaCommand> copySteps(List<AriaCommand> steps) {
        if (steps == null) {
            return null;
        }

        List<AriaCommand> stepsCopy = new ArrayList<>();
        for (AriaCommand step : steps) {
            stepsCopy.add(step.copy());
        }

        return stepsCopy;
    }

    /**
     * Copies templates with the same pattern as copySteps, through FlowTemplate.copy.
     */
    private List<BaseFlowCommandDetails.FlowTemplate> copyTemplates(List<BaseFlowCommandDetails.FlowTemplate> templates) {
        if (templates == null) {
            return null;
        }

        List<BaseFlowCommandDetails.FlowTemplate> templatesCopy = new ArrayList<>();
        for (BaseFlowCommandDetails.FlowTemplate templates1 : templates) {
            templatesCopy.add(templates1.copy());
        }

        return templatesCopy;
    }

    /**
     * Copies set-vars with the same pattern as copySteps, through SetVar.copy.
     */
    private List<SetVar> copySetVars(List<SetVar> setVars) {
        if (setVars == null) {
            return null;
        }

        List<SetVar> varsCopy = new ArrayList<>();
        for (SetVar setVar : setVars) {
            varsCopy.add(setVar.copy());
        }

        return varsCopy;
    }

    /**
     * Subclasses return a new instance, and copy() returns exactly that instance.
     */
    public abstract BaseFlowCommandDetails createEmpty();

    /**
     * Which fields a copy carries is decided by each subclass's createEmpty, and merge builds on
     * that result.
     */
    @Override
    public BaseFlowCommandDetails copy() {
        return createEmpty();
    }

    public Boolean isOffline() {
        if (this.offline != null) {
            return this.offline.equals("1");
        } else {
            return null;
        }
    }

    /**
     * A null argument throws NullPointerException when it is unboxed, and merge calls this only
     * after checking isOffline() != null. false is written as "0".
     */
    public void setOffline(Boolean offline) {
        if (offline) {
            this.offline = "1";
        } else {
            this.offline = "0";
        }
    }

    /**
     * offline is printed through isOffline, so "1" shows as true and a missing value as null.
     */
    @Override
    public String toString() {
        return "BaseFlowCommandDetails(" +
                "flowId=" + this.getFlowId() + ", " +
                "offline=" + this.isOffline() + ", " +
                "flowHash=" + this.getFlowHash() + ", " +
                "steps=" + this.getSteps() + ", " +
                "spin=" + this.getSpin() + ", " +
                "dk=" + this.getDk() + ", " +
                "setVars=" + this.getSetVars() + ", " +
                "firstStep=" + this.getFirstStep() + ", " +
                "templates=" + this.getTemplates() +
                ")";
    }

    public String getFlowId() {
        return this.flowId;
    }

    public void setFlowId(final String flowId) {
        this.flowId = flowId;
    }

    public String getFlowHash() {
        return this.flowHash;
    }

    public void setFlowHash(final String flowHash) {
        this.flowHash = flowHash;
    }

    public List<AriaCommand> getSteps() {
        return this.steps;
    }

    public void setSteps(final List<AriaCommand> steps) {
        this.steps = steps;
    }

    public String getSpin() {
        return this.spin;
    }

    public void setSpin(final String spin) {
        this.spin = spin;
    }

    public String getDk() {
        return this.dk;
    }

    public void setDk(final String dk) {
        this.dk = dk;
    }

    public List<SetVar> getSetVars() {
        return this.setVars;
    }

    public void setSetVars(final List<SetVar> setVars) {
        this.setVars = setVars;
    }

    public String getFirstStep() {
        return this.firstStep;
    }

    public void setFirstStep(final String firstStep) {
        this.firstStep = firstStep;
    }

    public List<FlowTemplate> getTemplates() {
        return this.templates;
    }

    public void setTemplates(final List<FlowTemplate> templates) {
        this.templates = templates;
    }

    /**
     * An id and body pair. Its copy constructor copies both strings, and copy() uses it for
     * copyTemplates.
     */
    public static class FlowTemplate {
        @SerializedName("TEMPLATE_ID")
        @Expose
        private String templateId;
        @SerializedName("TEMPLATE_BODY")
        @Expose
        private String templateBody;

        public FlowTemplate() {
        }

        public FlowTemplate(final FlowTemplate t) {
            this.templateId = t.templateId;
            this.templateBody = t.templateBody;
        }

        public FlowTemplate copy() {
            return new FlowTemplate(this);
        }

        public String getTemplateId() {
            return this.templateId;
        }

        public String getTemplateBody() {
            return this.templateBody;
        }

        public void setTemplateId(final String templateId) {
            this.templateId = templateId;
        }

        public void setTemplateBody(final String templateBody) {
            this.templateBody = templateBody;
        }

        @Override
        public String toString() {
            return "BaseFlowCommandDetails.Templates(" +
                    "templateId=" + this.getTemplateId() + ", " +
                    "templateBody=" + this.getTemplateBody() +
                    ")";
        }
    }
}
