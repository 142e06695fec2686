package com.mf.mpos.swiper;

public interface SwiperListener {


	void onDeviceAttached();
	
	void onDeviceDetached();
	
	void onDeviceIdRead(String id);

	/**
	 * encPin is 24 when a PIN block is present, otherwise 0. cardType is "0" to "3", where "2"
	 * means contactless.
	 */
	void onSwipeResult(String cmdResult, String t2, String t3, int encTrack, int encPin, int pinKsnLen, String pinKsn, String pan, String panExpDate,
					   String cpuCmdResult, String cardType, String msr, String cpuSn, boolean hasMasterSession, String desData, String descKey);

	/**
	 * sendAuthResult passes eventType 0 for success and 1 otherwise, with both arrays null.
	 */
	void onResult(int eventType, byte[] data, byte[] data2);
	
	void onClose();
	
	void onOnlineStart();

	void onStartSwipe();

	void onCardReadStart();
	
	void onWaitForCard();
	
	void onCardDetected();
	
	void onSwipeCardTimeout();
	
	void onSwipeFailed();
	
	void onIccPrepare();
	
	void onDataSent();
	
	void onStatusChanged(int status);
	
	void onUserCancel();
	
	void onAmountRequired();
	
	void onTransactionStart();
	
	void onSignatureRequired();
	
	void onConfirm();
	
	void onPinRequired();
	
	void onPinEntry();
	
	// errorType:
	// 1: Device or communication error
	// 2: Card data could not be read
	// 3: EMV processing rejected or failed
	// 4: Unexpected card detection result
	// 5: Online result not accepted
	void onError(int errorType, String errorMessage);
	
	void onReset();
	
	void onFinished();
	
	void onCardRemoved();
	
	void onTimeout();
}
