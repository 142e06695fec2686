/*
 * Models the reply to a connection check, whose params hold code and responseCode strings. The
 * header comes from an existing PrivateResponse passed to the TypedResponse constructor.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;

public class CheckConnectionPrivateResponse extends TypedResponse<CheckConnectionPrivateResponse.CheckConnectionResponseParams> {
    @Getter
    @lombok.Builder
    public static class CheckConnectionResponseParams extends BaseModel {
        /**
         * Builder.Default makes the Lombok builder use an empty string for code or responseCode
         * when no value is given.
         */
        @Expose
        @SerializedName("code")
        @lombok.Builder.Default
        String code = "";

        @Expose
        @SerializedName("responseCode")
        @lombok.Builder.Default
        String responseCode = "";
    }

    public CheckConnectionPrivateResponse() {

    }

    public CheckConnectionPrivateResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
