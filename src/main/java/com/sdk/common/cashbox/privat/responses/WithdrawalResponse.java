/*
 * Response for a withdrawal whose payload, WithdrawalData, extends BankPaymentInfo with
 * twenty-four string fields bound to JSON keys by @SerializedName. Its field set matches
 * SaleData's, except that the card expiry key here is cardExpiryDate. The response forwards a
 * PrivateResponse<BaseModel> to its parent and overrides toString with a fixed label.
 * WithdrawalData is filled by Gson, by void setters, or by builder(), whose with* calls write into
 * the instance that build() returns. The builder can also set the inherited paymentSystem field.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BankPaymentInfo;
import com.sdk.common.cashbox.privat.BaseModel;

/**
 * Extends PrivateResponse directly rather than TypedResponse, with WithdrawalData as its payload
 * type.
 */
public class WithdrawalResponse extends PrivateResponse<WithdrawalResponse.WithdrawalData> {

    // Constructors
    // -------------------------------------------------------------------------------------------------------------
    public WithdrawalResponse() {}

    /**
     * Passes the given response to the PrivateResponse constructor; no other work is done here.
     */
    public WithdrawalResponse(PrivateResponse<BaseModel> response) {
        super(response);
    }


    // Inner classes
    // Static
    // -------------------------------------------------------------------------------------------------------------
    public static class WithdrawalData extends BankPaymentInfo {
        // Fields
        // ---------------------------------------------------------------------------------------------------------
        @Expose @SerializedName("amount") private String amount = "";
        /**
         * All fields default to "" except discount, which defaults to "0.00". An object from
         * builder() or the no-arg constructor never returns null from a getter until null is
         * stored.
         */
        @Expose @SerializedName("approvalCode") private String approvalCode = "";
        @Expose @SerializedName("captureReference") private String captureReference = "";
        /**
         * Mapped to the key cardExpiryDate, whereas SaleData maps its field of the same name to
         * cardExpirDate. JSON shaped for one class leaves this field at "" when read into the
         * other.
         */
        @Expose @SerializedName("cardExpiryDate") private String cardExpiryDate = "";
        @Expose @SerializedName("cardHolderName") private String cardHolderName = "";
        @Expose @SerializedName("date") private String date = "";
        /**
         * A string, not a number: "0.00" and "0" are different values here, and nothing normalizes
         * them.
         */
        @Expose @SerializedName("discount") private String discount = "0.00";
        /**
         * Only the annotation ties this field to the key hstFld63Sf89. The Java name can change
         * freely, but the annotation string fixes the key on the wire.
         */
        @Expose @SerializedName("hstFld63Sf89") private String hstField63 = "";
        @Expose @SerializedName("invoiceNumber") private String invoiceNumber = "";
        @Expose @SerializedName("issuerName") private String issuerName = "";
        @Expose @SerializedName("merchant") private String merchant = "";
        @Expose @SerializedName("pan") private String pan = "";
        @Expose @SerializedName("posConditionCode") private String posConditionCode = "";
        @Expose @SerializedName("posEntryMode") private String posEntryMode = "";
        @Expose @SerializedName("processingCode") private String processingCode = "";
        @Expose @SerializedName("receipt") private String receipt = "";
        @Expose @SerializedName("responseCode") private String responseCode = "";
        @Expose @SerializedName("rrn") private String rrn = "";
        @Expose @SerializedName("terminalId") private String terminalId = "";
        @Expose @SerializedName("time") private String time = "";
        @Expose @SerializedName("track1") private String track1 = "";
        @Expose @SerializedName("track2") private String track2 = "";
        @Expose @SerializedName("txnType") private String txnType = "";
        @Expose @SerializedName("trnStatus") private String trnStatus = "";

        // Constructors
        // ---------------------------------------------------------------------------------------------------------
        public WithdrawalData() {
        }

        /**
         * Starts from a new WithdrawalData with all its defaults and binds the builder to it
         * through WithdrawalData.this. Separate builder() calls therefore produce separate objects
         * that never share values.
         */
        public static WithdrawalDataBuilder builder() {
            return new WithdrawalData().new WithdrawalDataBuilder();
        }


        // Other (getters, setters, overrides...)
        // ---------------------------------------------------------------------------------------------------------

        public String getAmount() {
            // Getters hand back the stored string untouched, so an amount received as "250.00" is
            // returned as "250.00", with no parsing into a number.
            return amount;
        }

        public String getApprovalCode() {
            return approvalCode;
        }

        public String getCaptureReference() {
            return captureReference;
        }

        public String getCardExpiryDate() {
            return cardExpiryDate;
        }

        public String getCardHolderName() {
            return cardHolderName;
        }

        /**
         * date and time are kept as two separate strings. Nothing here combines or validates them,
         * so their format is whatever the source supplied.
         */
        public String getDate() {
            return date;
        }

        /**
         * Returns "0.00" when no discount was supplied by JSON, setter or builder.
         */
        public String getDiscount() {
            return discount;
        }

        public String getHstField63() {
            return hstField63;
        }

        public String getInvoiceNumber() {
            return invoiceNumber;
        }

        public String getIssuerName() {
            return issuerName;
        }

        public String getMerchant() {
            return merchant;
        }

        public String getPan() {
            return pan;
        }

        public String getPosConditionCode() {
            return posConditionCode;
        }

        public String getPosEntryMode() {
            return posEntryMode;
        }

        public String getProcessingCode() {
            return processingCode;
        }

        public String getReceipt() {
            return receipt;
        }

        public String getResponseCode() {
            return responseCode;
        }

        public String getRrn() {
            return rrn;
        }

        public String getTerminalId() {
            return terminalId;
        }

        public String getTime() {
            return time;
        }

        public String getTrack1() {
            return track1;
        }

        public String getTrack2() {
            return track2;
        }

        /**
         * trnStatus and txnType are distinct fields under distinct keys whose names differ by a
         * few letters, so reading the wrong one silently yields the other value.
         */
        public String getTrnStatus() {
            return trnStatus;
        }

        public String getTxnType() {
            return txnType;
        }

        /**
         * Plain void setters: each replaces one field, accepts null, and cannot be chained. Use
         * the builder when several fields are set together.
         */
        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setApprovalCode(String approvalCode) {
            this.approvalCode = approvalCode;
        }

        public void setCaptureReference(String captureReference) {
            this.captureReference = captureReference;
        }

        /**
         * Unlike SaleData's setter, the parameter name here matches both the field and its JSON
         * key.
         */
        public void setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
        }

        public void setCardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Overwrites the default, so setDiscount("") makes getDiscount return "" rather than
         * "0.00".
         */
        public void setDiscount(String discount) {
            this.discount = discount;
        }

        /**
         * The parameter is spelled like the JSON key, and the value lands in hstField63.
         */
        public void setHstField63(String hstFld63Sf89) {
            this.hstField63 = hstFld63Sf89;
        }

        public void setInvoiceNumber(String invoiceNumber) {
            this.invoiceNumber = invoiceNumber;
        }

        public void setIssuerName(String issuerName) {
            this.issuerName = issuerName;
        }

        public void setMerchant(String merchant) {
            this.merchant = merchant;
        }

        public void setPan(String pan) {
            this.pan = pan;
        }

        public void setPosConditionCode(String posConditionCode) {
            this.posConditionCode = posConditionCode;
        }

        public void setPosEntryMode(String posEntryMode) {
            this.posEntryMode = posEntryMode;
        }

        public void setProcessingCode(String processingCode) {
            this.processingCode = processingCode;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        public void setRrn(String rrn) {
            this.rrn = rrn;
        }

        public void setTerminalId(String terminalId) {
            this.terminalId = terminalId;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTrack1(String track1) {
            this.track1 = track1;
        }

        public void setTrack2(String track2) {
            this.track2 = track2;
        }

        public void setTxnType(String txnType) {
            this.txnType = txnType;
        }

        public void setTrnStatus(String trnStatus) {
            this.trnStatus = trnStatus;
        }

        // Inner classes
        // ---------------------------------------------------------------------------------------------------------
        public class WithdrawalDataBuilder {
            // Fields
            // -----------------------------------------------------------------------------------------------------
            final WithdrawalData owner = WithdrawalData.this;

            // Other (getters, setters, overrides...)
            // -----------------------------------------------------------------------------------------------------
            public WithdrawalDataBuilder withAmount(String amount) {
                // Writes straight into the owner and returns this builder. Calls chain in any
                // order, and a repeated call for the same field keeps the last value.
                owner.amount = amount;
                return this;
            }

            public WithdrawalDataBuilder withApprovalCode(String approvalCode) {
                owner.approvalCode = approvalCode;
                return this;
            }

            public WithdrawalDataBuilder withCaptureReference(String captureReference) {
                owner.captureReference = captureReference;
                return this;
            }

            public WithdrawalDataBuilder withCardExpiryDate(String cardExpiryDate) {
                owner.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public WithdrawalDataBuilder withCardHolderName(String cardHolderName) {
                owner.cardHolderName = cardHolderName;
                return this;
            }

            public WithdrawalDataBuilder withDate(String date) {
                owner.date = date;
                return this;
            }

            /**
             * Leaving this call out keeps the "0.00" default in the built object.
             */
            public WithdrawalDataBuilder withDiscount(String discount) {
                owner.discount = discount;
                return this;
            }

            /**
             * Same storage as setHstField63, but returns the builder so the call can be chained.
             */
            public WithdrawalDataBuilder withHstField63(String hstFld63Sf89) {
                owner.hstField63 = hstFld63Sf89;
                return this;
            }

            public WithdrawalDataBuilder withInvoiceNumber(String invoiceNumber) {
                owner.invoiceNumber = invoiceNumber;
                return this;
            }

            public WithdrawalDataBuilder withIssuerName(String issuerName) {
                owner.issuerName = issuerName;
                return this;
            }

            public WithdrawalDataBuilder withMerchant(String merchant) {
                owner.merchant = merchant;
                return this;
            }

            public WithdrawalDataBuilder withPan(String pan) {
                owner.pan = pan;
                return this;
            }

            public WithdrawalDataBuilder withPosConditionCode(String posConditionCode) {
                owner.posConditionCode = posConditionCode;
                return this;
            }

            public WithdrawalDataBuilder withPosEntryMode(String posEntryMode) {
                owner.posEntryMode = posEntryMode;
                return this;
            }

            public WithdrawalDataBuilder withProcessingCode(String processingCode) {
                owner.processingCode = processingCode;
                return this;
            }

            public WithdrawalDataBuilder withReceipt(String receipt) {
                owner.receipt = receipt;
                return this;
            }

            /**
             * Written as given. Nothing in the builder checks it against other fields, so a caller
             * can pair any responseCode with any trnStatus.
             */
            public WithdrawalDataBuilder withResponseCode(String responseCode) {
                owner.responseCode = responseCode;
                return this;
            }

            public WithdrawalDataBuilder withRrn(String rrn) {
                owner.rrn = rrn;
                return this;
            }

            public WithdrawalDataBuilder withTerminalId(String terminalId) {
                owner.terminalId = terminalId;
                return this;
            }

            public WithdrawalDataBuilder withTime(String time) {
                owner.time = time;
                return this;
            }

            public WithdrawalDataBuilder withTrack1(String track1) {
                owner.track1 = track1;
                return this;
            }

            public WithdrawalDataBuilder withTrack2(String track2) {
                owner.track2 = track2;
                return this;
            }

            public WithdrawalDataBuilder withTxnType(String txnType) {
                owner.txnType = txnType;
                return this;
            }

            /**
             * Chaining withTxnType("x").withTrnStatus("y") fills both of these separate fields in
             * one expression.
             */
            public WithdrawalDataBuilder withTrnStatus(String trnStatus) {
                owner.trnStatus = trnStatus;
                return this;
            }

            /**
             * The only way in this file to set paymentSystem, a field inherited from
             * BankPaymentInfo for which WithdrawalData declares no setter.
             */
            public WithdrawalDataBuilder withPaymentSystem(String paymentSystem) {
                owner.paymentSystem = paymentSystem;
                return this;
            }

            /**
             * Returns the owner itself. A builder used again after build() keeps altering the
             * object it already returned, and calling build() twice yields one shared instance.
             */
            public WithdrawalData build() {
                return owner;
            }
        }
    }

    /**
     * Overrides toString with a fixed label, so logging this response shows no response or payload
     * values, whatever the fields hold.
     */
    @Override
    public String toString() {
        // Concatenating the label with ")" always produces exactly "WithdrawalPrivateResponse()".
        return "WithdrawalPrivateResponse(" + ")";
    }
}
