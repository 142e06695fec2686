/*
 * Shared base for every reply: a final operation code fixed by each subclass constructor, plus
 * response code, status and the legacy success and error fields, stored as ints and exposed
 * through boolean and enum accessors.
 */
package com.torrovik.asap.protocol.response;

import com.torrovik.asap.protocol.ASAPField;
import com.torrovik.asap.protocol.Format;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public abstract class Response {
    @ASAPField(fieldCode = 15, format = Format.STR, isMandatory = false) private String respCode;
    @ASAPField(fieldCode = 19, format = Format.STR, isMandatory = false) private String respCodeDesc;
    @ASAPField(fieldCode = 39, format = Format.STR) private String trxStatus;
    /**
     * Starts at 0, so isSuccess is false until setSuccess(true) stores 1.
     */
    @ASAPField(fieldCode = 100, format = Format.INT) @Deprecated protected int success;
    /**
     * Defaults to OTHER_ERROR until setErrorReason is called; passing null there throws
     * NullPointerException when value is read.
     */
    @ASAPField(fieldCode = 101, format = Format.INT) @Deprecated protected int errorReason = ErrorReason.OTHER_ERROR.value;
    /**
     * Being final, Lombok gives it a getter but no setter.
     */
    @ASAPField(fieldCode = 25, format = Format.INT) private final int operationCode;

    public Response(int operationCode) {
        this.operationCode = operationCode;
    }

    public boolean isSuccess() {
        return success == 1;
    }

    // 21 is the operation code of a wait response
    public boolean isWait() {
        return operationCode == 21;
    }

    public void setSuccess(boolean success) {
        this.success = success ? 1 : 0;
    }

    public ErrorReason getErrorReason() {
        return ErrorReason.fromValue(errorReason);
    }

    public void setErrorReason(ErrorReason errorReason) {
        this.errorReason = errorReason.value;
    }

    @Deprecated
    public int getSuccess() {
        return success;
    }
}
