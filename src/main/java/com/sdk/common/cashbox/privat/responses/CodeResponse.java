/*
 * Models a reply whose params carry only code and responseCode strings, keyed in JSON by those
 * names. Through the implicit constructor they start as empty strings when a key is absent. The
 * second constructor hands an existing PrivateResponse with BaseModel params on to TypedResponse.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;

public class CodeResponse extends TypedResponse<CodeResponse.CodeResponseParams> {
    @Getter
    @Setter
    public static class CodeResponseParams extends BaseModel {
        @Expose
        @SerializedName("code")
        private String code = "";

        @Expose
        @SerializedName("responseCode")
        private String responseCode = "";

        public static Builder builder() {
            // Returns a Builder tied to a new instance. Chained calls fill its fields, and build()
            // returns that instance itself rather than a copy.
            return new CodeResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder code(String code) {
                CodeResponseParams.this.code = code;
                return this;
            }

            public Builder responseCode(String responseCode) {
                CodeResponseParams.this.responseCode = responseCode;
                return this;
            }

            public CodeResponseParams build() {
                return CodeResponseParams.this;
            }
        }
    }

    public CodeResponse() {

    }

    public CodeResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
