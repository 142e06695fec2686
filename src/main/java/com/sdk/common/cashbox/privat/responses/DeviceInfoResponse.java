/*
 * Typed response whose payload, DeviceInfoData, carries a single map of string parameters instead
 * of fixed fields, while the response class defines public key constants. A DeviceInfoData is
 * either created directly and filled with setParams, or made by builder(). In the builder case,
 * withParams writes into the instance that build() later returns.
 */
package com.sdk.common.cashbox.privat.responses;

import com.sdk.common.cashbox.privat.BaseModel;
import java.util.Map;

public class DeviceInfoResponse extends TypedResponse<DeviceInfoResponse.DeviceInfoData> {

    // Fields
    // -----------------------------------------------------------------------------------------------------------
    public static final String MSG_TYPE = "msgType";
    /**
     * String constants exposed for callers to use as keys. Lookups with them are case-sensitive,
     * so LAST_RESULT ("LastResult") and RESULT ("result") name different keys.
     */
    public static final String LAST_RESULT = "LastResult";
    public static final String LAST_STAT_MSG_CODE = "LastStatMsgCode";
    public static final String LAST_STAT_MSG_DESCRIPTION = "LastStatMsgDescription";
    public static final String RESULT = "result";
    public static final String VENDOR = "vendor";
    public static final String MODEL = "model";

    // Constructors
    // -----------------------------------------------------------------------------------------------------------
    public DeviceInfoResponse() {}

    /**
     * Accepts a raw PrivateResponse and forwards it unchanged to TypedResponse.
     */
    public DeviceInfoResponse(PrivateResponse response) {
        super(response);
    }


    // Inner classes
    // Static
    // -----------------------------------------------------------------------------------------------------------
    public static class DeviceInfoData extends BaseModel {
        // Fields
        // -------------------------------------------------------------------------------------------------------
        private Map<String, String> params = null;

        // Other (getters, setters, overrides...)
        // -------------------------------------------------------------------------------------------------------
        public static DeviceInfoDataBuilder builder() {
            return new DeviceInfoData().new DeviceInfoDataBuilder();
        }

        /**
         * Returns the very map that was stored, not a copy, so changes made through it show up in
         * this object. Before any setParams or withParams call it is null, so callers must check
         * it before looking up a key.
         */
        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        // Inner classes
        // -------------------------------------------------------------------------------------------------------
        public class DeviceInfoDataBuilder {
            // Fields
            // ---------------------------------------------------------------------------------------------------
            final DeviceInfoData owner = DeviceInfoData.this;

            // Other (getters, setters, overrides...)
            // ---------------------------------------------------------------------------------------------------
            public DeviceInfoDataBuilder withParams(Map<String, String> params) {
                // Stores the caller's map reference directly, and passing null resets params to
                // null.
                owner.params = params;
                return this;
            }

            public DeviceInfoData build() {
                return owner;
            }

        }

    }


}
