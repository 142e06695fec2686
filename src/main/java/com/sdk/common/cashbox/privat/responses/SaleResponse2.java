/*
 * Response for a sale whose payload, SaleData, extends BankPaymentInfo with twenty-four string
 * fields mapped to JSON keys by @SerializedName. The response class only forwards a
 * PrivateResponse<BaseModel> to PrivateResponse, and all other code is plain storage. SaleData can
 * be populated by Gson, by its void setters, or through builder(), whose chained with* methods
 * write into the instance that build() returns. The builder can also set the inherited
 * paymentSystem field. No value is parsed or checked, so amounts, dates and codes stay as the
 * exact strings received.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BankPaymentInfo;
import com.sdk.common.cashbox.privat.BaseModel;

public class SaleResponse2 extends PrivateResponse<SaleResponse2.SaleData> {

    // Constructors
    // -------------------------------------------------------------------------------------------------------------
    public SaleResponse2() {}

    /**
     * Passes the given response to the PrivateResponse constructor; this class adds no state of
     * its own outside SaleData.
     */
    public SaleResponse2(PrivateResponse<BaseModel> response) {
        super(response);
    }


    // Inner classes
    // Static
    // -------------------------------------------------------------------------------------------------------------
    public static class SaleData extends BankPaymentInfo {
        // Fields
        // ---------------------------------------------------------------------------------------------------------

        @Expose @SerializedName("amount") private String amount = "";
        /**
         * Every field except discount starts as an empty string, and discount starts as "0.00". An
         * object made by the no-arg constructor or by builder() therefore reports "0.00" for a
         * discount that was never supplied. The same holds when Gson creates the object through
         * that constructor and the JSON lacks the key.
         */
        @Expose @SerializedName("approvalCode") private String approvalCode = "";
        @Expose @SerializedName("captureReference") private String captureReference = "";
        /**
         * The JSON key is cardExpirDate, while the field, getter and builder use cardExpiryDate,
         * and the setter's parameter keeps the key's spelling. WithdrawalData and AgreementData
         * map their field of the same name to the key cardExpiryDate. JSON shaped for either of
         * those classes therefore leaves this field at "" when read into SaleData.
         */
        @Expose @SerializedName("cardExpirDate") private String cardExpiryDate = "";
        @Expose @SerializedName("cardHolderName") private String cardHolderName = "";
        @Expose @SerializedName("date") private String date = "";
        /**
         * Stored as text like every other field; "0.00" is a string default and no arithmetic is
         * done on it here.
         */
        @Expose @SerializedName("discount") private String discount = "0.00";
        /**
         * Only the annotation binds this field to the key hstFld63Sf89. Renaming the Java field is
         * harmless, but editing the annotation string changes which key Gson matches.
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
        public SaleData() {

        }

        /**
         * Creates a new SaleData with its defaults and returns a builder tied to it through
         * SaleData.this. Every builder therefore starts from a record of empty strings with
         * discount "0.00".
         */
        public static SaleDataBuilder builder() {
            return new SaleData().new SaleDataBuilder();
        }

        // Other (getters, setters, overrides...)
        // ---------------------------------------------------------------------------------------------------------

        public String getAmount() {
            // Returns the stored text as is; no getter here trims, formats or parses, so an amount
            // of "100.5" comes back as "100.5", not "100.50".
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

        public String getDate() {
            return date;
        }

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
         * getTrnStatus and getTxnType read two separate fields bound to the keys trnStatus and
         * txnType. The names differ by only a few letters, so check which one a caller needs.
         */
        public String getTrnStatus() {
            return trnStatus;
        }

        public String getTxnType() {
            return txnType;
        }

        /**
         * Setters return void and write one field each, so unlike the builder they cannot be
         * chained. They accept null, which then replaces the "" default.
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
         * Writes cardExpiryDate; the parameter name follows the JSON key, not the field.
         */
        public void setCardExpiryDate(String cardExpirDate) {
            this.cardExpiryDate = cardExpirDate;
        }

        public void setCardHolderName(String cardHolderName) {
            this.cardHolderName = cardHolderName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        /**
         * Overwrites the "0.00" default, so setDiscount("") makes getDiscount return "" rather
         * than "0.00".
         */
        public void setDiscount(String discount) {
            this.discount = discount;
        }

        /**
         * The parameter carries the JSON key's spelling, while the write goes to hstField63.
         */
        public void setHstField63(String hstFld63Sf89) {
            this.hstField63 = hstFld63Sf89;
        }

        public void setInvoiceNumber(String invoiceNumber) { this.invoiceNumber = invoiceNumber; }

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

        public void setProcessingCode(String processingCode) { this.processingCode = processingCode; }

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

        public class SaleDataBuilder {
            // Fields
            // -----------------------------------------------------------------------------------------------------
            final SaleData owner = SaleData.this;

            // Other (getters, setters, overrides...)
            // -----------------------------------------------------------------------------------------------------
            public SaleDataBuilder withAmount(String amount) {
                // Each with* method writes into the owner at once and returns this builder, so
                // calls can be chained in any order. A later call for the same field overwrites an
                // earlier one: withAmount("10.00").withAmount("12.00") leaves "12.00".
                owner.amount = amount;
                return this;
            }

            public SaleDataBuilder withApprovalCode(String approvalCode) {
                owner.approvalCode = approvalCode;
                return this;
            }

            public SaleDataBuilder withCaptureReference(String captureReference) {
                owner.captureReference = captureReference;
                return this;
            }

            /**
             * Sets the field that the JSON key cardExpirDate fills, so Gson writes a value given
             * here out under that key when it serializes the object.
             */
            public SaleDataBuilder withCardExpiryDate(String cardExpiryDate) {
                owner.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public SaleDataBuilder withCardHolderName(String cardHolderName) {
                owner.cardHolderName = cardHolderName;
                return this;
            }

            public SaleDataBuilder withDate(String date) {
                owner.date = date;
                return this;
            }

            /**
             * Replaces the "0.00" default; skipping this call keeps "0.00" in the built object.
             */
            public SaleDataBuilder withDiscount(String discount) {
                owner.discount = discount;
                return this;
            }

            public SaleDataBuilder withHstField63(String hstFld63Sf89) {
                owner.hstField63 = hstFld63Sf89;
                return this;
            }

            public SaleDataBuilder withInvoiceNumber(String invoiceNumber) {
                owner.invoiceNumber = invoiceNumber;
                return this;
            }

            public SaleDataBuilder withIssuerName(String issuerName) {
                owner.issuerName = issuerName;
                return this;
            }

            public SaleDataBuilder withMerchant(String merchant) {
                owner.merchant = merchant;
                return this;
            }

            public SaleDataBuilder withPan(String pan) {
                owner.pan = pan;
                return this;
            }

            public SaleDataBuilder withPosConditionCode(String posConditionCode) {
                owner.posConditionCode = posConditionCode;
                return this;
            }

            public SaleDataBuilder withPosEntryMode(String posEntryMode) {
                owner.posEntryMode = posEntryMode;
                return this;
            }

            public SaleDataBuilder withProcessingCode(String processingCode) {
                owner.processingCode = processingCode;
                return this;
            }

            public SaleDataBuilder withReceipt(String receipt) {
                owner.receipt = receipt;
                return this;
            }

            public SaleDataBuilder withResponseCode(String responseCode) {
                owner.responseCode = responseCode;
                return this;
            }

            public SaleDataBuilder withRrn(String rrn) {
                owner.rrn = rrn;
                return this;
            }

            public SaleDataBuilder withTerminalId(String terminalId) {
                owner.terminalId = terminalId;
                return this;
            }

            public SaleDataBuilder withTime(String time) {
                owner.time = time;
                return this;
            }

            public SaleDataBuilder withTrack1(String track1) {
                owner.track1 = track1;
                return this;
            }

            public SaleDataBuilder withTrack2(String track2) {
                owner.track2 = track2;
                return this;
            }

            public SaleDataBuilder withTxnType(String txnType) {
                owner.txnType = txnType;
                return this;
            }

            public SaleDataBuilder withTrnStatus(String trnStatus) {
                owner.trnStatus = trnStatus;
                return this;
            }

            /**
             * paymentSystem belongs to BankPaymentInfo, and SaleData declares no setter for it.
             * This builder method is therefore the only way in this file to set it.
             */
            public SaleDataBuilder withPaymentSystem(String paymentSystem) {
                owner.paymentSystem = paymentSystem;
                return this;
            }

            /**
             * Returns the owner, not a copy. Reusing the builder after build() keeps changing the
             * object already returned, so start a new builder() for each record.
             */
            public SaleData build() {
                return owner;
            }
        }

    }
}
