/*
 * Models the reply to a bank card read: the PrivateResponse header plus params holding a hash and
 * three track strings, each empty by default. Only the implicit no-argument constructor exists, so
 * unlike most sibling responses it is not built from an existing PrivateResponse. Gson or the
 * setters fill it.
 */
package com.sdk.common.cashbox.privat.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.cashbox.privat.BaseModel;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
public class ReadCardBankPrivateResponse extends PrivateResponse<ReadCardBankPrivateResponse.ReadCardBankResponseParams> {
    /**
     * Lombok's toString here prints hash and all three track values. Fields inherited from
     * BaseModel are left out because callSuper is not set.
     */
    @Getter
    @Setter
    @ToString
    public static class ReadCardBankResponseParams extends BaseModel {
        @Expose
        @SerializedName("hash")
        private String hash = "";

        @Expose
        @SerializedName("track1")
        private String track1 = "";

        @Expose
        @SerializedName("track2")
        private String track2 = "";

        @Expose
        @SerializedName("track3")
        private String track3 = "";

        public static Builder builder() {
            // Each call yields a Builder bound to its own new params object, which build() returns
            // as is.
            return new ReadCardBankResponseParams().new Builder();
        }

        // Fills the fields of a fresh instance in place
        public class Builder {
            public Builder hash(String hash) {
                ReadCardBankResponseParams.this.hash = hash;
                return this;
            }

            public Builder track1(String track1) {
                ReadCardBankResponseParams.this.track1 = track1;
                return this;
            }

            public Builder track2(String track2) {
                ReadCardBankResponseParams.this.track2 = track2;
                return this;
            }

            public Builder track3(String track3) {
                ReadCardBankResponseParams.this.track3 = track3;
                return this;
            }

            public ReadCardBankResponseParams build() {
                return ReadCardBankResponseParams.this;
            }
        }
    }

}
