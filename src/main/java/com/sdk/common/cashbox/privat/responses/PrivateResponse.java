/*
 * Holds the envelope of a cashbox reply: the request method, a step number, an error flag with its
 * description, and a typed params payload. Gson fills the fields marked @Expose from the matching
 * JSON keys, and subclasses fix T_PARAMS to their own params class. The copy constructor lets a
 * reply first read with BaseModel params be rewrapped as a specific subtype; it leaves params
 * null.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.RequestType;
import lombok.ToString;

@ToString
public class PrivateResponse<T_PARAMS extends BaseModel> {
    @Expose
    @SerializedName("method")
    private RequestType method = null;

    @Expose
    @SerializedName("step")
    private int step = 0;

    @Expose
    @SerializedName("error")
    private boolean error = false;

    @Expose
    @SerializedName("errorDescription")
    private String errorDescription = "";

    @Expose
    @SerializedName("params")
    protected T_PARAMS params = null;

    public PrivateResponse() {
    }

    /**
     * Copies the four header fields only. params is not copied, because the source's
     * wildcard-typed payload cannot be assigned to T_PARAMS without a cast. For a source with step
     * 2 and error true, the new object has step 2, error true and null params.
     */
    public PrivateResponse(PrivateResponse<?> paramsPrivateResponse) {
        method = paramsPrivateResponse.method;
        step = paramsPrivateResponse.step;
        error = paramsPrivateResponse.error;
        errorDescription = paramsPrivateResponse.errorDescription;
    }

    /**
     * T is inferred at the call site. The new instance starts with the field defaults: null
     * method, step 0, no error, an empty description and null params.
     */
    public static <T extends BaseModel> PrivateResponse<T>.Builder builder() {
        return new PrivateResponse<T>().new Builder();
    }

    public RequestType getMethod() {
        return method;
    }

    public int getStep() {
        return step;
    }

    public boolean isError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public T_PARAMS getParams() {
        return params;
    }

    public void setMethod(RequestType method) {
        this.method = method;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setParams(T_PARAMS params) {
        this.params = params;
    }

    // Fills the fields of a fresh instance in place
    public class Builder {
        public Builder method(RequestType method) {
            PrivateResponse.this.method = method;
            return this;
        }

        public Builder step(int step) {
            PrivateResponse.this.step = step;
            return this;
        }

        public Builder error(boolean error) {
            PrivateResponse.this.error = error;
            return this;
        }

        public Builder errorDescription(String errorDescription) {
            PrivateResponse.this.errorDescription = errorDescription;
            return this;
        }

        public Builder params(T_PARAMS params) {
            PrivateResponse.this.params = params;
            return this;
        }

        public PrivateResponse<T_PARAMS> build() {
            return PrivateResponse.this;
        }
    }
}
