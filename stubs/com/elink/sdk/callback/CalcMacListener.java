// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.callback;

public interface CalcMacListener {
    void onCalcMacSucc(byte[] mac);

    void onError(int code, String message);
}
