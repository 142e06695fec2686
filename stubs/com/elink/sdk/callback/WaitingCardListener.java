// Stand-in for the card-reader SDK "com.elink.sdk" (not in the tree, not served by a registry):
// only the members the project's adapter uses.
package com.elink.sdk.callback;

public interface WaitingCardListener {
    void onWaitingCardSucc(com.elink.sdk.entity.YLBackCardData data);

    void onError(int code, String message);
}
