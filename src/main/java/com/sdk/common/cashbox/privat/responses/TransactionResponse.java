/*
 * Models the reply to a card transaction: the PrivateResponse header plus a params object that
 * adds twenty-five fields to what BankPaymentInfo declares, each bound to the JSON key of the same
 * name. Every added field is a String, amounts and dates included, so no parsing or formatting
 * happens here. Params come either from Gson or from builder(), whose Builder writes into one
 * instance and returns it from build(). The second constructor copies only the header from another
 * response.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BankPaymentInfo;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;

public class TransactionResponse extends PrivateResponse<TransactionResponse.TransactionResponseParams> {
    @Getter
    @Setter
    public static class TransactionResponseParams extends BankPaymentInfo {
        /**
         * Kept as text exactly as received. Any arithmetic needs the caller to parse it, and an
         * absent key leaves the empty string, which does not parse as a number.
         */
        @Expose
        @SerializedName("amount")
        private String amount = "";

        @Expose
        @SerializedName("approvalCode")
        private String approvalCode = "";

        @Expose
        @SerializedName("captureReference")
        private String captureReference = "";

        @Expose
        @SerializedName("cardExpiryDate")
        private String cardExpiryDate = "";

        @Expose
        @SerializedName("cardHolderName")
        private String cardHolderName = "";

        /**
         * Date and time arrive as separate strings with no format enforced here; combining or
         * checking them is left to the reader.
         */
        @Expose
        @SerializedName("date")
        private String date = "";

        /**
         * Unlike every other field here, discount defaults to "0.00" rather than an empty string.
         * A reply without this key, or a Builder that never calls discount(), still yields a value
         * that parses as zero.
         */
        @Expose
        @SerializedName("discount")
        private String discount = "0.00";

        @Expose
        @SerializedName("hstFld63Sf89")
        private String hstFld63Sf89 = "";

        @Expose
        @SerializedName("invoiceNumber")
        private String invoiceNumber = "";

        @Expose
        @SerializedName("issuerName")
        private String issuerName = "";

        @Expose
        @SerializedName("merchant")
        private String merchant = "";

        @Expose
        @SerializedName("pan")
        private String pan = "";

        @Expose
        @SerializedName("posConditionCode")
        private String posConditionCode = "";

        @Expose
        @SerializedName("posEntryMode")
        private String posEntryMode = "";

        @Expose
        @SerializedName("processingCode")
        private String processingCode = "";

        @Expose
        @SerializedName("receipt")
        private String receipt = "";

        /**
         * The header's error flag and this code are separate values, and nothing in this class
         * derives one from the other or from trnStatus.
         */
        @Expose
        @SerializedName("responseCode")
        private String responseCode = "";

        @Expose
        @SerializedName("rrn")
        private String rrn = "";

        @Expose
        @SerializedName("terminalId")
        private String terminalId = "";

        @Expose
        @SerializedName("time")
        private String time = "";

        @Expose
        @SerializedName("track1")
        private String track1 = "";

        @Expose
        @SerializedName("track2")
        private String track2 = "";

        @Expose
        @SerializedName("signVerif")
        private String signVerif = "";

        @Expose
        @SerializedName("txnType")
        private String txnType = "";

        @Expose
        @SerializedName("trnStatus")
        private String trnStatus = "";

        public static Builder builder() {
            // Creates the params object first, with all defaults in place, then binds a Builder to
            // it. For example, calling only amount("10.00") gives amount "10.00", discount "0.00"
            // and the field defaults everywhere else.
            return new TransactionResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder amount(String amount) {
                TransactionResponseParams.this.amount = amount;
                return this;
            }

            public Builder approvalCode(String approvalCode) {
                TransactionResponseParams.this.approvalCode = approvalCode;
                return this;
            }

            public Builder captureReference(String captureReference) {
                TransactionResponseParams.this.captureReference = captureReference;
                return this;
            }

            public Builder cardExpiryDate(String cardExpiryDate) {
                TransactionResponseParams.this.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public Builder cardHolderName(String cardHolderName) {
                TransactionResponseParams.this.cardHolderName = cardHolderName;
                return this;
            }

            public Builder date(String date) {
                TransactionResponseParams.this.date = date;
                return this;
            }

            public Builder discount(String discount) {
                TransactionResponseParams.this.discount = discount;
                return this;
            }

            public Builder hstFld63Sf89(String hstFld63Sf89) {
                TransactionResponseParams.this.hstFld63Sf89 = hstFld63Sf89;
                return this;
            }

            public Builder invoiceNumber(String invoiceNumber) {
                TransactionResponseParams.this.invoiceNumber = invoiceNumber;
                return this;
            }

            public Builder issuerName(String issuerName) {
                TransactionResponseParams.this.issuerName = issuerName;
                return this;
            }

            public Builder merchant(String merchant) {
                TransactionResponseParams.this.merchant = merchant;
                return this;
            }

            public Builder pan(String pan) {
                TransactionResponseParams.this.pan = pan;
                return this;
            }

            public Builder posConditionCode(String posConditionCode) {
                TransactionResponseParams.this.posConditionCode = posConditionCode;
                return this;
            }

            public Builder posEntryMode(String posEntryMode) {
                TransactionResponseParams.this.posEntryMode = posEntryMode;
                return this;
            }

            public Builder processingCode(String processingCode) {
                TransactionResponseParams.this.processingCode = processingCode;
                return this;
            }

            public Builder receipt(String receipt) {
                TransactionResponseParams.this.receipt = receipt;
                return this;
            }

            public Builder responseCode(String responseCode) {
                TransactionResponseParams.this.responseCode = responseCode;
                return this;
            }

            public Builder rrn(String rrn) {
                TransactionResponseParams.this.rrn = rrn;
                return this;
            }

            public Builder terminalId(String terminalId) {
                TransactionResponseParams.this.terminalId = terminalId;
                return this;
            }

            public Builder time(String time) {
                TransactionResponseParams.this.time = time;
                return this;
            }

            public Builder track1(String track1) {
                TransactionResponseParams.this.track1 = track1;
                return this;
            }

            public Builder track2(String track2) {
                TransactionResponseParams.this.track2 = track2;
                return this;
            }

            public Builder signVerif(String signVerif) {
                TransactionResponseParams.this.signVerif = signVerif;
                return this;
            }

            public Builder txnType(String txnType) {
                TransactionResponseParams.this.txnType = txnType;
                return this;
            }

            public Builder trnStatus(String trnStatus) {
                TransactionResponseParams.this.trnStatus = trnStatus;
                return this;
            }

            /**
             * Returns the bound instance rather than a copy, so the Builder and the result share
             * state and later setter calls change the returned object.
             */
            public TransactionResponseParams build() {
                return TransactionResponseParams.this;
            }
        }
    }

    /**
     * Leaves params null. The field defaults of TransactionResponseParams apply only once a params
     * object is created, whether by Gson or by builder().
     */
    public TransactionResponse() {

    }

    /**
     * Delegates to the PrivateResponse copy constructor. Method, step, error and errorDescription
     * come from the source, and params stays null until setParams is called.
     */
    public TransactionResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
