/*
 * Typed response whose payload, AgreementData, holds six string fields that Gson fills from the
 * JSON keys named in their @SerializedName annotations. The response constructors only pass a
 * PrivateResponse up to TypedResponse, and nothing here reads or converts the payload.
 * AgreementData can be filled three ways: by Gson, through its setters, or through the builder
 * from builder(). The builder's with* calls write straight into one instance, and build() hands
 * back that same instance.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;

public class AgreementResponse extends TypedResponse<AgreementResponse.AgreementData> {

    // Contructors
    // -------------------------------------------------------------------------------------------------------------
    public AgreementResponse() {}

    /**
     * Accepts the raw PrivateResponse type and forwards it unchanged to the TypedResponse
     * constructor that takes a PrivateResponse<BaseModel>.
     */
    public AgreementResponse(PrivateResponse response) {
        super(response);
    }


    // Inner classes
    // Static
    // -------------------------------------------------------------------------------------------------------------
    public static class AgreementData extends BaseModel {
        // Fields
        // ---------------------------------------------------------------------------------------------------------
        @Expose @SerializedName("responseCode") private String responseCode = "";
        /**
         * Every field starts as an empty string rather than null, so an instance made by the
         * no-arg constructor or by builder() returns "" from any getter whose value was never set.
         */
        @Expose @SerializedName("amount") private String amount = "";
        @Expose @SerializedName("cardExpiryDate") private String cardExpiryDate = "";
        @Expose @SerializedName("receipt") private String receipt = "";
        /**
         * The Java name differs from the JSON key hstFld63Sf89, and only the annotation value
         * decides what Gson reads and writes. The field can be renamed freely, but changing the
         * annotation string changes which JSON key is matched.
         */
        @Expose @SerializedName("hstFld63Sf89") private String hstField63 = "";
        @Expose @SerializedName("agreementNum") private String agreementNum = "";

        // Contructors
        // ---------------------------------------------------------------------------------------------------------
        public AgreementData() {

        }

        /**
         * Creates a fresh AgreementData and binds a new inner builder to it through
         * AgreementData.this. Each call yields an independent instance, so two builder() calls
         * give two objects that never share field values.
         */
        public static AgreementDataBuilder builder() {
            return new AgreementData().new AgreementDataBuilder();
        }


        // Other (getters, setters, overrides...)
        // ---------------------------------------------------------------------------------------------------------

        public String getResponseCode() {
            return responseCode;
        }

        public String getAmount() {
            return amount;
        }

        public String getCardExpiryDate() {
            return cardExpiryDate;
        }

        public String getReceipt() {
            return receipt;
        }

        public String getHstField63() {
            return hstField63;
        }

        public String getAgreementNum() {
            return agreementNum;
        }

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCardExpiryDate(String cardExpiryDate) {
            this.cardExpiryDate = cardExpiryDate;
        }

        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        /**
         * The parameter carries the JSON key's spelling but writes hstField63, the same field that
         * getHstField63 reads.
         */
        public void setHstField63(String hstFld63Sf89) {
            this.hstField63 = hstFld63Sf89;
        }

        public void setAgreementNum(String agreementNum) {
            this.agreementNum = agreementNum;
        }


        // Inner classes
        // ---------------------------------------------------------------------------------------------------------
        public class AgreementDataBuilder {
            // Fields
            // -----------------------------------------------------------------------------------------------------
            final AgreementData owner = AgreementData.this;

            // Other (getters, setters, overrides...)
            // -----------------------------------------------------------------------------------------------------
            public AgreementDataBuilder withResponseCode(String responseCode) {
                // Writes into the owning instance at once instead of staging the value, so the
                // data object already holds it before build() is called.
                owner.responseCode = responseCode;
                return this;
            }

            public AgreementDataBuilder withAmount(String amount) {
                owner.amount = amount;
                return this;
            }

            public AgreementDataBuilder withCardExpiryDate(String cardExpiryDate) {
                owner.cardExpiryDate = cardExpiryDate;
                return this;
            }

            public AgreementDataBuilder withReceipt(String receipt) {
                owner.receipt = receipt;
                return this;
            }

            public AgreementDataBuilder withHstField63(String hstFld63Sf89) {
                owner.hstField63 = hstFld63Sf89;
                return this;
            }

            public AgreementDataBuilder withAgreementNum(String agreementNum) {
                owner.agreementNum = agreementNum;
                return this;
            }

            /**
             * Returns the owner itself, not a copy. Calling build() twice gives the same object,
             * and any with* call made afterwards still changes that already-built object.
             */
            public AgreementData build() {
                return owner;
            }

        }

    }

}
