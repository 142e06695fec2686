/*
 * Holds a paper state and a list of form results, each a RESULT_ID, RESULT_VALUE and RESULT_SECURE
 * string triple, mapped to JSON keys through Gson annotations. The copy constructor makes a deep
 * copy: it builds a fresh list with a new ExecFormResult per element, so editing the copy's
 * results leaves the source's untouched. copy() routes through that constructor so the duplicate
 * keeps the ExecFormMessage type.
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ExecFormMessage extends TerminalMessage {
    @Expose
    @SerializedName("PAPER_STATE")
    private String paperState;

    /**
     * Stays null unless it is set or deserialized; the copy constructor keeps a null list null
     * rather than turning it into an empty one.
     */
    @Expose
    @SerializedName("RESULTS")
    private List<ExecFormResult> results;


    public ExecFormMessage(final ExecFormMessage d) {
        super(d);
        // This guard on d runs only after super(d) has already received it; a null source leaves
        // both fields null.
        if (d == null) {
            return;
        }
        this.paperState = d.paperState;
        // Each element is copied with the ExecFormResult copy constructor, which reads d's fields
        // without a check, so a null element in the source list throws NullPointerException here.
        if (d.results != null) {
            this.results = new ArrayList<>();
            for (final ExecFormResult dd : d.results) {
                this.results.add(new ExecFormResult(dd));
            }
        }
    }

    public ExecFormMessage() {
    }

    @Override
    public TerminalMessage copy() {
        return new ExecFormMessage(this);
    }

    public String getPaperState() {
        return this.paperState;
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes this message.
     */
    public List<ExecFormResult> getResults() {
        return this.results;
    }

    public void setPaperState(final String paperState) {
        this.paperState = paperState;
    }

    /**
     * Stores the caller's list reference as is; later changes made by the caller show through
     * getResults().
     */
    public void setResults(final List<ExecFormResult> resultsList) {
        this.results = resultsList;
    }

    @Override
    public String toString() {
        return "ExecFormMessage(paperState=" + this.getPaperState() + ", resultsList=" + this.getResults() + ")";
    }

    public static class ExecFormResult {
        @Expose
        @SerializedName("RESULT_ID")
        private String resultId;

        @Expose
        @SerializedName("RESULT_VALUE")
        private String resultValue;

        @Expose
        @SerializedName("RESULT_SECURE")
        private String resultSecure;

        public ExecFormResult() {
        }

        /**
         * Copies the three strings field by field; d must be non-null because it is dereferenced
         * without a check.
         */
        public ExecFormResult(final ExecFormResult d) {
            this.resultId = d.resultId;
            this.resultValue = d.resultValue;
            this.resultSecure = d.resultSecure;
        }

        @Override
        public String toString() {
            return "ExecFormMessage.Result(resultId="
                    + this.getResultId()
                    + ", resultValue="
                    + this.getResultValue()
                    + ", resultSecure="
                    + this.getResultSecure()
                    + ")";
        }

        public String getResultId() {
            return this.resultId;
        }

        public String getResultValue() {
            return this.resultValue;
        }

        public String getResultSecure() {
            return this.resultSecure;
        }

        public void setResultId(final String resultId) {
            this.resultId = resultId;
        }

        public void setResultValue(final String resultValue) {
            this.resultValue = resultValue;
        }

        public void setResultSecure(final String resultSecure) {
            this.resultSecure = resultSecure;
        }
    }
}
