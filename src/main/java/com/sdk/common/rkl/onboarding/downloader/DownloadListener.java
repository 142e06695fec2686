/*
 * Start and finish callbacks for a download; either may throw RklException, and onFinish may also
 * throw TransportException.
 */
package com.sdk.common.rkl.onboarding.downloader;

import com.sdk.common.keystore.RklException;

import app.cashbox.exception.TransportException;

public interface DownloadListener {
    public void onStart() throws RklException;

    public void onFinish() throws RklException, TransportException;
}
