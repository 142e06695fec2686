/*
 * Base for every request decoded from the cashbox protocol. Gson fills the exposed method, step,
 * error, errorDescription and params fields, and a subclass's handle turns them into a serialized
 * response. isLocal, isSupported and getFieldName let subclasses say whether the request runs
 * locally, whether its required fields are present and which one is missing; the defaults here
 * accept everything and name no field. buildBusyResponse gives a ready reply for when the device
 * cannot take the request.
 */
package com.sdk.common.cashbox.privat.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.MessageType;
import com.sdk.common.cashbox.privat.RequestType;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.DeviceInfoResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class PrivateRequest<T_PARAMS extends BaseModel> {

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
    private String errorDescription = null;

    @Expose
    @SerializedName("params")
    protected T_PARAMS params = null;

    /**
     * Subclasses put these codes in their response params: SUCCESS_CODE on success and ERROR_CODE
     * on any failure.
     */
    protected static final String SUCCESS_CODE = "0000";

    protected static final String ERROR_CODE = "1000";

    public PrivateRequest() {
    }

    /**
     * Returns the complete serialized response bytes. The handler is how a subclass runs a
     * terminal command; the system requests ignore it.
     */
    public abstract byte[] handle(CashboxService.CommandHandler handler);

    public abstract boolean isLocal();

    public boolean isSupported() {
        return true;
    }

    public String getFieldName() {
        return "";
    }

    /**
     * Builds a non-error reply whose params map holds only msgType = deviceBusy. It copies this
     * request's method and step so the caller can match the reply to the request it rejects.
     */
    public byte[] buildBusyResponse() {
        Map<String, String> params = new HashMap<>();
        params.put("msgType", MessageType.DEVICE_BUSY.getValue());

        final DeviceInfoResponse.DeviceInfoData data =
                DeviceInfoResponse.DeviceInfoData
                        .builder()
                        .withParams(params)
                        .build();
        final PrivateResponse response = PrivateResponse.builder()
                .params(data)
                .error(false)
                .step(getStep())
                .method(getMethod())
                .build();

        return ResponseSerializer.serializeToBytes(response);
    }

    @Override
    public String toString() {
        return "PrivateRequest(method=" +
                this.getMethod() +
                ", step=" +
                this.getStep() +
                ", error=" +
                this.isError() +
                ", errorDescription=" +
                this.getErrorDescription() +
                ", params=" +
                this.getParams() +
                ")";
    }

    public RequestType getMethod() {
        return this.method;
    }

    public int getStep() {
        return this.step;
    }

    public boolean isError() {
        return this.error;
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public T_PARAMS getParams() {
        return this.params;
    }

    public void setMethod(final RequestType method) {
        this.method = method;
    }

    public void setStep(final int step) {
        this.step = step;
    }

    public void setError(final boolean error) {
        this.error = error;
    }

    public void setErrorDescription(final String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setParams(final T_PARAMS params) {
        this.params = params;
    }
}
