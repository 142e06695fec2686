/*
 * Holds a kernel response: the raw bytes plus tag and script lists and several byte fields. The
 * fields are protected and have getters only, so subclasses or same-package code must fill them.
 */
package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

public class EmvOutcome {

    protected byte[] rawResponse;

    protected List<CardExtData> tagEntries;
    protected List<CardTrackData> scriptEntries;
    protected byte[] icData;

    protected byte[] afl;
    protected byte[] tvr;
    protected byte[] cvmResults;

    /**
     * Returns the stored reference, not a copy.
     */
    public byte[] getRawResponse() {
        return rawResponse;
    }

    public List<CardExtData> getTagEntries() {
        return tagEntries;
    }

    public List<CardTrackData> getScriptEntries() {
        return scriptEntries;
    }

    public byte[] getIcData() {
        return icData;
    }

    public byte[] getAfl() {
        return afl;
    }

    public byte[] getTvr() {
        return tvr;
    }

    public byte[] getCvmResults() {
        return cvmResults;
    }
}
