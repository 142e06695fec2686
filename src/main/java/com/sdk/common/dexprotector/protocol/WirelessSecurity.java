/*
 * Holds one int status that Gson maps under the key WirelessSecurityStatus; no range is checked,
 * and an absent key leaves it at 0.
 */
package com.sdk.common.dexprotector.protocol;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WirelessSecurity {

    @Expose
    @SerializedName("WirelessSecurityStatus")
    private int wirelessSecurityStatus;

    public int getWirelessSecurityStatus() {
        return wirelessSecurityStatus;
    }

    public void setWirelessSecurityStatus(int wirelessSecurityStatus) {
        this.wirelessSecurityStatus = wirelessSecurityStatus;
    }
}
