/*
 * Carries a PIN block, written by Gson under the key PINBLOCK, inside a terminal message. It
 * offers the same three ways of building an instance as the other message types here, plus copy().
 */
package com.sdk.common.messages.terminal;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EnterPinMessage extends TerminalMessage {

    @Expose
    @SerializedName("PINBLOCK")
    private String pinblock;

    public EnterPinMessage(String pinblock) {
        this.pinblock = pinblock;
    }

    public EnterPinMessage(EnterPinMessage previous) {
        super(previous);
        // With a null source, pinblock stays null after the base constructor has run.
        if (previous == null) {
            return;
        }

        this.pinblock = previous.pinblock;
    }

    public EnterPinMessage() { }

    @Override
    public TerminalMessage copy() {
        return new EnterPinMessage(this);
    }

    public String getPinblock() {
        return pinblock;
    }

    public void setPinblock(final String pinblock) {
        this.pinblock = pinblock;
    }


    /**
     * The PIN block is never printed: a null value shows as null, and any other value, even an
     * empty string, shows as four asterisks.
     */
    @Override
    public String toString() {
        return "EnterPinMessage(pinblock=" + (this.getPinblock() == null ? "null" : "****") + ")";
    }
}
