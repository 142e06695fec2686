// Stand-in for the card-reader SDK interface "com.lk.qf.pay" (not in the tree, not served by a
// registry): only the members the project's adapter uses.
package com.lk.qf.pay.callback;

public interface GetMPosInfoListener {
    void onSuccess(com.lk.qf.pay.standard.MPosInfo info);

    void onError(int code, String message);
}
