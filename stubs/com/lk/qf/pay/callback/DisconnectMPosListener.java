// Stand-in for the card-reader SDK interface "com.lk.qf.pay" (not in the tree, not served by a
// registry): only the members the project's adapter uses.
package com.lk.qf.pay.callback;

public interface DisconnectMPosListener {
    void onSuccess();
}
