package com.pos.sdk.emv;

/**
 * App-side result of EmvKernelManager.startTransaction: the card found, or why the search ended.
 */
public interface CheckCardCallback {

    void setRequest(CommonTrackData trackData);

    void onTimeout();

    void onCancel();

    void onError(int errorCode, String error);
}
