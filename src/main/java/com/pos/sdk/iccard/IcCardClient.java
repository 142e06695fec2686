/*
 * Wraps an IcCard so callers need not handle RemoteException. Each method forwards to the card
 * and, on failure, prints the stack trace and returns null or false instead.
 */
package com.pos.sdk.iccard;

import android.os.RemoteException;

import java.util.Objects;

public class IcCardClient {
    private final IcCard card;

    public IcCardClient(IcCard card) {
        // A null card is rejected here with NullPointerException rather than failing on the first
        // call.
        this.card = Objects.requireNonNull(card);
    }

    public void powerOff() {
        try {
            card.powerOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] reset() {
        try {
            return card.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Null can mean a failed call or a null reply from the service, and callers cannot tell
        // them apart.
        return null;
    }

    public byte[] transceive(byte[] data) {
        try {
            return card.transceive(data);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isInserted() {
        try {
            return card.isInserted();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean setPowerMode(byte mode) {
        try {
            return card.setPowerMode(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }
}
