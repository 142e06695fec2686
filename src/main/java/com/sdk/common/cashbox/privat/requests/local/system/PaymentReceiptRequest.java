/*
 * Answers a payment-receipt request with agreement data after checking that amount, param, srvNum
 * and merchantId are all non-empty. isSupported and getFieldName apply the same four checks in the
 * same order, so the error text names the first missing field. On success the reply echoes the
 * requested amount and fills the other agreement fields with fixed text; on failure every data
 * field stays empty and the response code is ERROR_CODE.
 */
package com.sdk.common.cashbox.privat.requests.local.system;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.CashboxService;
import com.sdk.common.cashbox.privat.BaseModel;
import com.sdk.common.cashbox.privat.ResponseSerializer;
import com.sdk.common.cashbox.privat.responses.AgreementResponse;
import com.sdk.common.cashbox.privat.responses.PrivateResponse;

public class PaymentReceiptRequest extends SystemRequest<PaymentReceiptRequest.PaymentParams> {
    @Override
    public boolean isSupported() {
        // Requires the params object to be non-null. A null or empty string fails the check for
        // each of the four fields.
        return getParams().getAmount() != null && !getParams().getAmount().isEmpty()
                && getParams().getParam() != null && !getParams().getParam().isEmpty()
                && getParams().getSrvNum() != null && !getParams().getSrvNum().isEmpty()
                && getParams().getMerchantId() != null && !getParams().getMerchantId().isEmpty();
    }

    @Override
    public String getFieldName() {
        // Checks the fields in the same order as isSupported and returns the first missing name.
        // For example, with amount set and both param and srvNum missing, it returns "param". It
        // returns "" when all four fields are set.
        if (getParams().getAmount() == null || getParams().getAmount().isEmpty()) {
            return "amount";
        }

        if (getParams().getParam() == null || getParams().getParam().isEmpty()) {
            return "param";
        }

        if (getParams().getSrvNum() == null || getParams().getSrvNum().isEmpty()) {
            return "srvNum";
        }

        if (getParams().getMerchantId() == null || getParams().getMerchantId().isEmpty()) {
            return "merchantId";
        }

        return "";
    }

    @Override
    public byte[] handle(CashboxService.CommandHandler handler) {
        String errorDescription = "";
        // SUCCESS_CODE unless the error path sets ERROR_CODE.
        String responseCode = SUCCESS_CODE;
        boolean error = false;
        String amount = "";
        String agreementNum = "";
        String cardExpiryDate = "";
        String hstField63 = "";
        String receipt = "";

        // If isSupported holds here, the request's own error flag caused the failure and a generic
        // text is sent; otherwise the text names the first missing field.
        if (isError() || !isSupported()) {
            error = true;
            responseCode = ERROR_CODE;

            if (isSupported()) {
                errorDescription = "Неизвестная ошибка.";
            } else {
                errorDescription = "Поле: " + getFieldName() + " не заполнено";
            }
        } else {
            // Fixed response values
            amount = getParams().getAmount();
            // Only the amount comes from the request; the agreement number, expiry, field 63 and
            // receipt text are the same on every successful call.
            agreementNum = "12345";
            cardExpiryDate = "2020";
            hstField63 = "Text-of-63-89-field";
            receipt = "Text-of-receipt";
        }


        final AgreementResponse.AgreementData params =
                AgreementResponse.AgreementData
                        .builder()
                        .withResponseCode(responseCode)
                        .withAmount(amount)
                        .withAgreementNum(agreementNum)
                        .withCardExpiryDate(cardExpiryDate)
                        .withHstField63(hstField63)
                        .withReceipt(receipt)
                        .build();
        return ResponseSerializer.serializeToBytes(
                PrivateResponse.builder()
                        .params(params)
                        .method(getMethod())
                        .step(getStep())
                        .error(error)
                        .errorDescription(errorDescription)
                        .build()
        );
    }

    /**
     * Gson-bound payment parameters. All four fields start as null and stay null when the JSON
     * omits them, which isSupported treats the same as an empty string.
     */
    public static class PaymentParams extends BaseModel {
        @Expose
        @SerializedName("amount")
        private String amount = null;
        @Expose
        @SerializedName("param")
        private String param = null;
        @Expose
        @SerializedName("srvNum")
        private String srvNum = null;
        @Expose
        @SerializedName("merchantId")
        private String merchantId = null;

        public PaymentParams() {
        }

        public String getAmount() {
            return this.amount;
        }

        public String getParam() {
            return this.param;
        }

        public String getSrvNum() {
            return this.srvNum;
        }

        public String getMerchantId() {
            return this.merchantId;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public void setSrvNum(String srvNum) {
            this.srvNum = srvNum;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }
    }
}
