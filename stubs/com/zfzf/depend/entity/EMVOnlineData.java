// Stand-in for the online-reply entity of the "com.zfzf.depend" payment SDK (not on any registry):
// the issuer's response code and data the host app hands to PosManager.writeBackIcCard.
package com.zfzf.depend.entity;

public class EMVOnlineData {
    private String responseCode;
    private String onlineData;

    public String getResponseCode() {
        return responseCode;
    }

    public String getOnlineData() {
        return onlineData;
    }
}
