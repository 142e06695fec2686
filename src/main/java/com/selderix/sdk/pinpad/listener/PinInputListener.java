package com.selderix.sdk.pinpad.listener;

/**
 * Events of a PIN entry on the secure keypad: a key (digit count and event type), the PIN block
 * (null with isNonePin when no PIN was entered), the DUKPT block with its KSN, cancel, timeout and
 * error codes.
 */
public interface PinInputListener {
    void onInput(int len, int type);

    void onConfirm(byte[] pinBlock, boolean isNonePin);

    void onConfirm_dukpt(byte[] pinBlock, byte[] ksn);

    void onCancel();

    void onTimeOut();

    void onError(int errorCode);
}
