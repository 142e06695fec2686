/*
 * Gson response model holding a success or error status and a data block with an error code,
 * nonce, CA and POS PEMs, a compromised flag and a host config of URI and PEM. None of the classes
 * has setters; values come only from deserialising the JSON keys named in @SerializedName.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CAT2PResponseMessage {

    @SerializedName("status")
    @Expose
    private Status status;

    @SerializedName("data")
    @Expose
    private Data data;

    enum Status {
        @SerializedName("success") SUCCESS,
        @SerializedName("error")   ERROR,
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Throws NullPointerException when the status key was missing or unrecognised, since status is
     * null then.
     */
    public boolean isSuccess() { return  getStatus().equals(Status.SUCCESS); }

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("error-code")
        @Expose
        private String errorCode;

        @SerializedName("nonce")
        @Expose
        private String nonce;

        @SerializedName("ca-pem")
        @Expose
        private String caPem;

        @SerializedName("pos-pem")
        @Expose
        private String posPem;

        /**
         * Primitive, so a missing key reads as false.
         */
        @SerializedName("compromised")
        @Expose
        private boolean compromised;

        @SerializedName("config")
        @Expose
        private Config config;

        public String getErrorCode() {
            return errorCode;
        }

        public String getNonce() {
            return nonce;
        }

        public String getCaPem() {
            return caPem;
        }

        public String getPosPem() {
            return posPem;
        }

        public Config getConfig() {
            return config;
        }

        public boolean isCompromised() {
            return compromised;
        }

        public class Config {

            @SerializedName("host-uri")
            @Expose
            private String hostUri;

            @SerializedName("host-pem")
            @Expose
            private String hostPem;

            public String getHostUri() {
                return hostUri;
            }

            public String getHostPem() {
                return hostPem;
            }

        }
    }
}
