/*
 * Response whose payload, ReceiptData, adds receipt and responseCode strings on top of
 * BankPaymentInfo. It extends PrivateResponse directly rather than going through TypedResponse,
 * and its constructor passes a PrivateResponse<BaseModel> on to the parent. ReceiptData is filled
 * by Gson from the annotated keys, by its setters, or by the builder. The builder writes into one
 * instance, and build() returns that instance.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BankPaymentInfo;
import com.sdk.common.cashbox.privat.BaseModel;

public class ReceiptResponse extends PrivateResponse<ReceiptResponse.ReceiptData> {

    // Constructors
    // -------------------------------------------------------------------------------------------------------------
    public ReceiptResponse() {}

    public ReceiptResponse(PrivateResponse<BaseModel> response) {
        super(response);
    }


    // Inner classes
    // Static
    // -------------------------------------------------------------------------------------------------------------
    public static class ReceiptData extends BankPaymentInfo {
        // Fields
        // ---------------------------------------------------------------------------------------------------------
        @Expose @SerializedName("receipt") private String receipt = "";
        /**
         * Both fields default to "", so their getters return null only if null is stored
         * explicitly through a setter or builder call.
         */
        @Expose @SerializedName("responseCode") private String responseCode = "";

        // Constructors
        // ---------------------------------------------------------------------------------------------------------
        public ReceiptData() {}

        /**
         * Each call starts a new ReceiptData, so builders from separate calls never share state.
         */
        public static ReceiptDataBuilder builder() {
            return new ReceiptData().new ReceiptDataBuilder();
        }

        // Other (getters, setters, overrides...)
        // ---------------------------------------------------------------------------------------------------------

        public String getReceipt() {
            return receipt;
        }

        public String getResponseCode() {
            return responseCode;
        }

        /**
         * Void setters replace one field each and cannot be chained; use the builder to set
         * several fields in one expression.
         */
        public void setReceipt(String receipt) {
            this.receipt = receipt;
        }

        public void setResponseCode(String responseCode) {
            this.responseCode = responseCode;
        }

        // Inner classes
        // ---------------------------------------------------------------------------------------------------------
        public class ReceiptDataBuilder {
            // Fields
            // -----------------------------------------------------------------------------------------------------
            final ReceiptData owner = ReceiptData.this;

            // Other (getters, setters, overrides...)
            // -----------------------------------------------------------------------------------------------------
            public ReceiptDataBuilder withReceipt(String receipt) {
                owner.receipt = receipt;
                return this;
            }

            public ReceiptDataBuilder withResponseCode(String responseCode) {
                owner.responseCode = responseCode;
                return this;
            }

            /**
             * paymentSystem is inherited from BankPaymentInfo. The builder writes it directly
             * because ReceiptData declares no setter for it.
             */
            public ReceiptDataBuilder withPaymentSystem(String paymentSystem) {
                owner.paymentSystem = paymentSystem;
                return this;
            }

            /**
             * Hands back the owner instance, so later with* calls on the same builder keep
             * changing the object already returned.
             */
            public ReceiptData build() {
                return owner;
            }
        }
    }
}
