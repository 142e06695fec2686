/*
 * Holds the result of one form control: its id, entered value, error code text and three flags,
 * none of which change after construction. The constructors chain, each adding one flag to the
 * previous one; copy builds a separate object with every field equal.
 */
package com.sdk.common.ui;

public class FormResult {

    private String idControl;
    private String value;
    private String errorCode;
    private boolean canIgnoreValidation;
    private boolean expiredTimeout;
    private boolean secure;

    public FormResult() {
    }

    /**
     * Only the timeout flag is set; the strings stay null and the other flags false.
     */
    public FormResult(boolean expiredTimeout) {
        this.expiredTimeout = expiredTimeout;
    }

    public FormResult(String idControl, String value, String errorCode) {
        this.idControl = idControl;
        this.value = value;
        this.errorCode = errorCode;
    }

    public FormResult(String idControl, String value, String errorCode, boolean secure) {
        this(idControl, value, errorCode);
        this.secure = secure;
    }

    public FormResult(String idControl, String value, String errorCode, boolean secure, boolean canIgnoreValidation) {
        this(idControl, value, errorCode, secure);
        this.canIgnoreValidation = canIgnoreValidation;
    }

    public String getIdControl() {
        return idControl;
    }

    public String getValue() {
        return value;
    }

    public boolean isExpiredTimeout() {
        return expiredTimeout;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Any parse failure gives -1: a null, empty or non-numeric code such as "E12", or a value
     * beyond int range such as "3000000000".
     */
    public int getErrorCodeInt() {
        try {
            return Integer.parseInt(errorCode);
        } catch (Exception ex) {
            return -1;
        }
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isCanIgnoreValidation() {
        return canIgnoreValidation;
    }

    public FormResult copy() {
        // No constructor takes expiredTimeout together with the other fields, so it is set on the
        // new object afterwards; the string references are shared.
        FormResult formResult = new FormResult(idControl, value, errorCode, secure, canIgnoreValidation);
        formResult.expiredTimeout = expiredTimeout;
        return formResult;
    }

    @Override
    public String toString() {
        return "FormResult(" +
                "idControl=" + getIdControl() +
                ", value=" + getValue() +
                ", errorCode=" + getErrorCode() +
                ", canIgnoreValidation=" + isCanIgnoreValidation() +
                ", expiredTimeout=" + isExpiredTimeout() +
                ", secure=" + isSecure() +
                ')';
    }

}
