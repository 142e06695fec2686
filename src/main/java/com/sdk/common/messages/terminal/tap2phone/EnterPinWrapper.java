/*
 * Holds an EnterPinMessage created from a PIN block string. It can set the message's error code
 * and returns that same instance.
 */
package com.sdk.common.messages.terminal.tap2phone;

import com.sdk.common.messages.terminal.EnterPinMessage;

public class EnterPinWrapper {

    private EnterPinMessage message;

    public EnterPinWrapper(String pinblock) {
        this.message = new EnterPinMessage(pinblock);
    }

    public void applyErrorCode(String errorCode) {
        message.setErrorCode(errorCode);
    }

    public EnterPinMessage getMessage() {
        return message;
    }

}
