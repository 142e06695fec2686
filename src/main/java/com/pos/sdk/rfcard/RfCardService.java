package com.pos.sdk.rfcard;

import android.os.RemoteException;

import java.util.Objects;

/**
 * Wraps IRFCard. A RemoteException is printed and turned into false or null.
 */
public class RfCardService {
    private final IRFCard card;

    public RfCardService(IRFCard card) {
        this.card = Objects.requireNonNull(card);
    }

    /**
     * True when a card is in the field.
     */
    public boolean detect() {
        try {
            return card.detect();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Type of the card found by detect, null when there is none.
     */
    public String getCardType() {
        try {
            return card.getCardType();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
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

    public void powerOff() {
        try {
            card.powerOff();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
