/*
 * Base status extended by every response class here. success and errorReason are stored as ints
 * and converted at the accessors: success through a 1/0 encoding, errorReason through
 * ErrorReason.fromValue.
 */
package com.sdk.common.cashbox.response;

public class Response {
    protected int success;
    /**
     * Starts at OTHER_ERROR (4), so a response never given a reason reports OTHER_ERROR. success
     * starts at 0, so isSuccess stays false until setSuccess(true).
     */
    protected int errorReason = ErrorReason.OTHER_ERROR.value;
    protected String errorMessage;
    protected int opCode;

    public boolean isSuccess() {
        return success == 1;
    }

    public void setSuccess(boolean success) {
        this.success = success ? 1 : 0;
    }

    public ErrorReason getErrorReason() {
        return ErrorReason.fromValue(errorReason);
    }

    /**
     * Stores er.value, so passing null throws NullPointerException.
     */
    public void setErrorReason(ErrorReason er) {
        this.errorReason = er.value;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public int getOpCode() { return opCode; }

    public void setOpCode(int opCode) { this.opCode = opCode; }


    @Override
    public String toString() {
        return "Response(success=" + success + ", errorReason=" + getErrorReason() + ", errorMessage=" + getErrorMessage() + ", opCode=" + getOpCode() + ")";
    }
}
