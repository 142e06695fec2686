/*
 * Models the reply to a balance check. It holds the PrivateResponse header and a params object
 * with balance, code and responseCode strings, each mapped to the JSON key of the same name and
 * empty by default, plus the inherited paymentSystem. Params are read by Gson or assembled through
 * builder(), whose Builder writes straight into one instance that build() hands back.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BankPaymentInfo;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;

public class BalanceCheckResponse extends PrivateResponse<BalanceCheckResponse.BalanceCheckResponseParams> {
    @Getter
    @Setter
    public static class BalanceCheckResponseParams extends BankPaymentInfo {
        @Expose
        @SerializedName("balance")
        private String balance = "";

        @Expose
        @SerializedName("code")
        private String code = "";

        @Expose
        @SerializedName("responseCode")
        private String responseCode = "";

        public static Builder builder() {
            // The Builder is an inner class, so each call binds it to a new params object. build()
            // returns that same object, and setter calls made after build() still change it.
            return new BalanceCheckResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder balance(String balance) {
                BalanceCheckResponseParams.this.balance = balance;
                return this;
            }

            public Builder code(String code) {
                BalanceCheckResponseParams.this.code = code;
                return this;
            }

            public Builder responseCode(String responseCode) {
                BalanceCheckResponseParams.this.responseCode = responseCode;
                return this;
            }

            /**
             * paymentSystem is declared in BankPaymentInfo, and this setter assigns it directly on
             * the enclosing instance.
             */
            public Builder paymentSystem(String paymentSystem) {
                BalanceCheckResponseParams.this.paymentSystem = paymentSystem;
                return this;
            }

            public BalanceCheckResponseParams build() {
                return BalanceCheckResponseParams.this;
            }
        }
    }

    public BalanceCheckResponse() {

    }

    public BalanceCheckResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
