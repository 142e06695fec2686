/*
 * Models a reply whose params carry a single version string, keyed as version in JSON and empty by
 * default. The second constructor passes an existing PrivateResponse on to TypedResponse.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;

public class VersionResponse extends TypedResponse<VersionResponse.VersionResponseParams> {
    @Getter
    @Setter
    public static class VersionResponseParams extends BaseModel {
        @Expose
        @SerializedName("version")
        private String version = "";

        public static Builder builder() {
            // The Builder writes into the instance created here and build() returns that same
            // instance, so reusing a Builder changes a result already returned.
            return new VersionResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder version(String version) {
                VersionResponseParams.this.version = version;
                return this;
            }

            public VersionResponseParams build() {
                return VersionResponseParams.this;
            }
        }
    }

    public VersionResponse() {

    }

    public VersionResponse(final PrivateResponse<BaseModel> response) {
        super(response);
    }
}
