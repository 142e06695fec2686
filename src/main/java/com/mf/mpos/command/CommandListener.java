/*
 * Callbacks through which the controllers report link state, card prompts, read results and
 * errors. Most fire directly inside the controller call that causes them.
 */
package com.mf.mpos.command;

public interface CommandListener {
    void onConnected();

    void onDisconnected();

    void onReset();

    void onReady();

    void onWaitingCard();

    void onPinKeyCancel();

    void onStop();

    void onTimeout();

    void onDeviceReady();

    void onDeviceError();

    void onKsn(String ksn);

    /**
     * getCardNo passes PAN and track 2 here, while getCardNoMp60n passes PAN and expiry in the
     * second argument.
     */
    void onCardInfo(String trackNo, String track2);

    void onCardRead(CommandResult result);

    void onCardRemoved();

    void onError(int errorCode, String errorMessage);

    void onCancel();

}
