/*
 * Callbacks through which InnerScannerImpl reports how a scan ended.
 */
package com.selderix.sdk.scanner.listener;

public interface ScannerListener {

	void onSuccess(String code);

	void onError(int errorCode, String message);

	void onTimeout();

	void onCancel();
}
