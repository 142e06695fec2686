package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler;

import android.view.View;

import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator.BasePinPadViewConfigurator;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * Success is 0 for both start and result. Failure codes are not ordered by sign or size (error is
 * -1, the others positive), so compare against the named constants.
 */
public interface BaseOnlinePinEntryHandler {

    /* Success  return code startOnlinePinEntry method */
    int START_ONLINE_PIN_ENTRY_SUCCESS = 0;

    /* Success  return code onlinePinEntered method */
    int ONLINE_PIN_RESULT_SUCCESS = 0;
    /* Error while collecting PIN data from PIN Pad */
    int ONLINE_PIN_RESULT_ERROR = -1;
    /* Error during processing a PIN data from PIN Pad */
    int ONLINE_PIN_RESULT_ERROR_PROCESSING = 5;
    /* Timeout PIN Pad operation exceeded */
    int ONLINE_PIN_RESULT_TIMEOUT = 2002;
    /**
     * Cancelled by user
     */
    int ONLINE_PIN_RESULT_CANCELED = 11008;

    /**
     * Tags used as map keys by addPinPadButton and checked by
     * AbstractPinEntryHandler.checkPinPadButtons; each digit tag is the digit itself.
     */
    String ONE = "1";
    String TWO = "2";
    String THREE = "3";
    String FOUR = "4";
    String FIVE = "5";
    String SIX = "6";
    String SEVEN = "7";
    String EIGHT = "8";
    String NINE = "9";
    String ZERO = "0";
    String SUCCESS = "enter";
    String CANCEL = "cancel";
    String BACK = "back";

    /**
     * Method for getting pin pad view configurator.
     *
     * @return - returns {@link BasePinPadViewConfigurator}
     */
    BasePinPadViewConfigurator getPinPadViewConfigurator();

    /**
     * Method for setting current Pin callback.
     *
     * @param callback - {@link PinPadCallback}
     */
    void setPinPadCallback(PinPadCallback callback);

    /**
     * Method is intended to invoke specific Pin sequence.
     * Right after Pin entered it must be returned through the {@link #onlinePinEntered(byte[])} method.
     *
     * @param amount - amount in String format.
     * @param encryptedPin - encrypted Pin data.
     * @return - Returns the start result, {@link BaseOnlinePinEntryHandler#START_ONLINE_PIN_ENTRY_SUCCESS} on success.
     *
     * @throws CryptoDeviceException - throws if occurs
     */
    int startOnlinePinEntry(String amount, final byte[] encryptedPin) throws CryptoDeviceException;

    /**
     * Method is intended to release resources got by {@link #startOnlinePinEntry(String, byte[])}
     *
     * @throws CryptoDeviceException - throws if occurs
     */
    void stopOnlinePinEntry() throws CryptoDeviceException;

    /**
     * Method is intended to indicate interruption of {@link #startOnlinePinEntry(String, byte[])}
     */
    void interruptOnlinePinEntry();

    /**
     * Method for getting the result of entering pin.
     *
     * @param pinBlock - place where data will save
     * @return - returns {@link BaseOnlinePinEntryHandler#ONLINE_PIN_RESULT_SUCCESS} or another ONLINE_PIN_RESULT code.
     */
    int onlinePinEntered(byte[] pinBlock);

    /**
     * Method for getting layout id of showing pin pad view.
     *
     * @return - returns layout id of showing pin pad view.
     */
    int getPinScreenId();

    /**
     * Method for adding pin pad buttons.
     *
     * @param tag - button tag identified.
     * @param v   - {@link View}
     */
    void addPinPadButton(String tag, View v);

    /**
     * Method for clearing pin pad buttons.
     */
    void clearButtons();

    /**
     * Optional hook; the default ignores the amount.
     */
    default void setTransactionAmount(final String amount) {

    }

    /**
     * Default has no pin to expose and returns an empty string.
     */
    default String getPin() {
        return "";
    }
}
