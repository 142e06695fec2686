/*
 * Print command details for offline use that add a FIELDS map, a TEMPLATE string and a flow
 * template object to the print settings. getFilteredFields builds a reduced copy of the map by
 * dropping entries whose values DelimiterUtils reports as percent-wrapped or hash-wrapped.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import com.sdk.common.utils.database.room.flow.DelimiterUtils;

public class OfflinePrintCommandDetails extends PrintCommandDetails {

    @Expose
    @SerializedName("FIELDS")
    private Map<String, String> fields;

    @Expose
    @SerializedName("TEMPLATE")
    private String template;

    private BaseFlowCommandDetails.FlowTemplate templates;

    /**
     * The map and the template object are shared with the source, not duplicated.
     */
    public OfflinePrintCommandDetails(OfflinePrintCommandDetails commandDetails) {
        super(commandDetails);
        this.fields = commandDetails.fields;
        this.template = commandDetails.template;
        this.templates = commandDetails.templates;
    }

    /**
     * Returns null when no map is set. Otherwise it returns a fresh HashMap that keeps only the
     * entries for which both DelimiterUtils checks return false, and leaves fields itself
     * unchanged. An empty map gives an empty map.
     */
    public Map<String, String> getFilteredFields() {
        if (fields == null) {
            return null;
        }

        Map<String, String> newFields = new HashMap<>();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (!DelimiterUtils.isPercentWrapped(entry.getValue()) && !DelimiterUtils.isHashWrapped(entry.getValue())) {
                newFields.put(entry.getKey(), entry.getValue());
            }
        }

        return newFields;
    }

    @Override
    public BaseCommandDetails copy() {
        return new OfflinePrintCommandDetails(this);
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public String getTemplate() {
        return template;
    }

    public BaseFlowCommandDetails.FlowTemplate getTemplates() {
        return templates;
    }

    public void setFields(final Map<String, String> fields) {
        this.fields = fields;
    }

    public void setTemplate(final String template) {
        this.template = template;
    }

    public void setTemplates(final BaseFlowCommandDetails.FlowTemplate templates) {
        this.templates = templates;
    }

    @Override
    public String toString() {
        // Prints only the fields declared in this class, not copies or receipt from the parent.
        return "OfflinePrintCommandDetails(fields=" + this.getFields() + ", template=" + this.getTemplate() + ", templates=" + this.getTemplates() + ")";
    }
}
