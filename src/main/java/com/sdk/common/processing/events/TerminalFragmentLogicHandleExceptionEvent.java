/*
 * Event carrying one CommonException, given at construction and replaceable through the setter;
 * toString prints it as TerminalFragmentLogicHandleExceptionEvent(exception=...).
 */
package com.sdk.common.processing.events;

import com.torrovik.common.CommonException;

public class TerminalFragmentLogicHandleExceptionEvent {

    public TerminalFragmentLogicHandleExceptionEvent(CommonException exception) {
        this.exception = exception;
    }

    private CommonException exception;
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TerminalFragmentLogicHandleExceptionEvent");
        sb.append("(exception=");
        // Appends the exception's own toString, and a null exception prints as null.
        sb.append(this.getException());
        sb.append(")");
        return sb.toString();
    }
    public CommonException getException() {
        return this.exception;
    }
    public void setException(final CommonException exception) {
        this.exception = exception;
    }
}
