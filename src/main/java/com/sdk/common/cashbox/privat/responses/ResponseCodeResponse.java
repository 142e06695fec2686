/*
 * Models a reply whose only params field is responseCode, read from the JSON key of that name and
 * empty by default. The second constructor hands an existing PrivateResponse with BaseModel params
 * to TypedResponse.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;

public class ResponseCodeResponse extends TypedResponse<ResponseCodeResponse.ResponseCodeResponseParams> {
    @Getter
    @Setter
    public static class ResponseCodeResponseParams extends BaseModel {
        @Expose
        @SerializedName("responseCode")
        private String responseCode = "";

        public static Builder builder() {
            // build() returns the very instance created here, so two builds from one Builder give
            // the same object.
            return new ResponseCodeResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder responseCode(String responseCode) {
                ResponseCodeResponseParams.this.responseCode = responseCode;
                return this;
            }

            public ResponseCodeResponseParams build() {
                return ResponseCodeResponseParams.this;
            }
        }
    }

    public ResponseCodeResponse() {

    }

    public ResponseCodeResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
