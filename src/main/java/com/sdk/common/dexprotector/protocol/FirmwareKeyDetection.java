/*
 * Holds one int flag that Gson reads and writes under the JSON key CustomFirmwareKeys; a missing
 * key leaves it at 0.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FirmwareKeyDetection {

    @Expose
    @SerializedName("CustomFirmwareKeys")
    private int customFirmwareKeys;

    public int getCustomFirmwareKeys() {
        return customFirmwareKeys;
    }

    public void setCustomFirmwareKeys(int customFirmwareKeys) {
        this.customFirmwareKeys = customFirmwareKeys;
    }
}
