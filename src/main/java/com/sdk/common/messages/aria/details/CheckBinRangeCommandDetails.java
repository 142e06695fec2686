/*
 * Holds a PAN string and a RANGES list of Range entries as the JSON body of a bin-range check
 * command. Each Range carries LENGTH, RANGE_LOW and RANGE_HIGH strings. copy() goes through the
 * copy constructor, and Range has a field-by-field copy constructor of its own.
 */
package com.sdk.common.messages.aria.details;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckBinRangeCommandDetails extends BaseCommandDetails {

    @Expose
    @SerializedName("PAN")
    private String pan;
    @Expose
    @SerializedName("RANGES")
    private List<Range> ranges;

    public CheckBinRangeCommandDetails(CheckBinRangeCommandDetails commandDetails) {
        super(commandDetails);
        this.pan = commandDetails.pan;
        // The list is not duplicated: the copy and the source refer to the same List and the same
        // Range objects. Adding, removing or editing an entry through one shows in the other,
        // while setRanges on one replaces only that instance's reference.
        this.ranges = commandDetails.ranges;
    }

    @Override
    public BaseCommandDetails copy() {
        return new CheckBinRangeCommandDetails(this);
    }

    public String getPan() {
        return pan;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges;
    }

    /**
     * Range is an inner, non-static class, so creating one in Java code needs an enclosing
     * CheckBinRangeCommandDetails instance. Its bounds and length stay strings and are never
     * compared numerically here.
     */
    public class Range {

        @Expose
        @SerializedName("LENGTH")
        private String length;
        @Expose
        @SerializedName("RANGE_LOW")
        private String rangeLow;
        @Expose
        @SerializedName("RANGE_HIGH")
        private String rangeHigh;

        /**
         * Copies the three strings from the given Range.
         */
        public Range(Range ranges) {
            this.length = ranges.length;
            this.rangeLow = ranges.rangeLow;
            this.rangeHigh = ranges.rangeHigh;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }

        public String getRangeLow() {
            return rangeLow;
        }

        public void setRangeLow(String rangeLow) {
            this.rangeLow = rangeLow;
        }

        public String getRangeHigh() {
            return rangeHigh;
        }

        public void setRangeHigh(String rangeHigh) {
            this.rangeHigh = rangeHigh;
        }

        @Override
        public String toString() {
            return "CheckBinRangeCommandDetails.Ranges(length=" + this.getLength()
                    + ", rangeLow=" + this.getRangeLow()
                    + ", rangeHigh=" + this.getRangeHigh() + ")";
        }
    }
}
