// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.entity;

public class YLInputPin {
    private int timeout;
    private String pan;

    public int getTimeout() {
        return timeout;
    }

    public String getPan() {
        return pan;
    }
}
