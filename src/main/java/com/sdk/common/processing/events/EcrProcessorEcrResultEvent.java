/*
 * Event holding one EcrResult given at construction; the setter replaces it, and toString yields
 * EcrProcessorEcrResultEvent(ecrResult=...) using the result's own string form.
 */
package com.sdk.common.processing.events;

import com.sdk.common.entities.EcrResult;

public class EcrProcessorEcrResultEvent {

    public EcrProcessorEcrResultEvent(EcrResult ecrResult) {
        this.ecrResult = ecrResult;
    }

    private EcrResult ecrResult;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("EcrProcessorEcrResultEvent");
        sb.append("(ecrResult=");
        // A null result is written as the text null.
        sb.append(this.getEcrResult());
        sb.append(")");
        return sb.toString();
    }
    public EcrResult getEcrResult() {
        return this.ecrResult;
    }
    public void setEcrResult(final EcrResult ecrResult) {
        this.ecrResult = ecrResult;
    }
}
