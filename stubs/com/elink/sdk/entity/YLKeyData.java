// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

public class YLKeyData {
    private String pinKeyData;
    private String macKeyData;
    private String track2KeyData;

    public String getPinKeyData() {
        return pinKeyData;
    }

    public String getMacKeyData() {
        return macKeyData;
    }

    public String getTrack2KeyData() {
        return track2KeyData;
    }
}
