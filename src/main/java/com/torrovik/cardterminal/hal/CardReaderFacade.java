package com.torrovik.cardterminal.hal;

import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrors;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderException;
import com.torrovik.cardterminal.hal.exception.cardreader.CardReaderErrorException;

/**
 * Facade class for managing interactions with the terminal's card reader.
 * Provides functionality for card insertion detection, enabling/disabling the card reader,
 * sending APDU commands, reading magnetic cards, resetting the ICC, and powering off the card.
 * Implemented as a singleton.
 */
public class CardReaderFacade {

    private static final Object instanceLock = new Object();
    /**
     * Created lazily by getInstance. The facade holds no other state; each call looks up the
     * reader from AbstractTerminal afresh.
     */
    static CardReaderFacade currentInstance;

    /**
     * Retrieves the singleton instance of the CardReaderFacade.
     *
     * @return the existing or newly created CardReaderFacade instance
     */
    public static CardReaderFacade getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                // This second check under the lock stops a thread that waited on the lock from
                // creating another instance.
                if (currentInstance == null) {
                    currentInstance = new CardReaderFacade();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Checks whether a card is currently inserted into the contact reader.
     *
     * @return true if a card is inserted, false otherwise
     * @throws CardReaderErrorException if a check fails
     */
    boolean isCardInserted() throws CardReaderErrorException {
        // The reader is fetched on every call, so a reader swapped in AbstractTerminal is used
        // from the next call on.
        try {
            return AbstractTerminal.getInstance().getCardReader().cardInserted();
        } catch (CardReaderException e) {
            // Only the error code is carried into CardReaderErrorException. That code must be a
            // CardReaderErrors value, or the cast throws ClassCastException instead.
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Disables the card reader, preventing it from reading any cards.
     *
     * @throws CardReaderErrorException if the disabling operation fails
     */
    void disableCardReader() throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().disable();
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Enables the card reader with specified interface flags (magnetic, ICC, contactless).
     *
     * @param magneticEnabled true to enable magnetic stripe reading
     * @param iccEnabled true to enable ICC (chip) communication
     * @param ctlsEnabled true to enable contactless (RF) communication
     * @throws CardReaderErrorException if enabling the reader fails
     */
    void enableCardReader(boolean magneticEnabled, boolean iccEnabled, boolean ctlsEnabled) throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().enable(magneticEnabled, iccEnabled, ctlsEnabled);
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Sends an APDU command to the card and returns the response.
     *
     * @param apdu the APDU command encapsulated in an ApduCommandHolder
     * @return the response code from the card
     * @throws CardReaderErrorException if the APDU exchange fails
     */
    int exchangeApdu(ApduCommandHolder apdu) throws CardReaderErrorException {
        try {
            // Passes the wrapped APDUCommand itself, so whatever the reader sets on it is readable
            // through the same holder afterwards.
            return AbstractTerminal.getInstance().getCardReader().exchangeAPDU(apdu.getCommand());
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Checks if a magnetic stripe card has been swiped.
     *
     * @return true if a magnetic stripe card has been swiped
     * @throws CardReaderErrorException if the check fails
     */
    boolean isMagneticCardSwiped() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().magneticCardSwiped();
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }


    /**
     * Powers off the currently inserted ICC (chip) card.
     *
     * @throws CardReaderErrorException if the power-off operation fails
     */
    void powerOffCard2() throws CardReaderErrorException {
        // Package-private like the other operations here, and it translates reader exceptions the
        // same way as isCardInserted.
        try {
            AbstractTerminal.getInstance().getCardReader().powerOffCard();
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Reads track data from a magnetic stripe card.
     *
     * @param info a MagneticCardInfo object to store the retrieved track data
     * @throws CardReaderErrorException if reading the magnetic card fails
     */
    void readMagneticCard2(BaseCardReader.MagneticCardInfo info) throws CardReaderErrorException {
        try {
            AbstractTerminal.getInstance().getCardReader().readMagneticCard(info);
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Resets the ICC (chip) communication.
     *
     * @return the status code indicating the success or failure of the reset operation
     * @throws CardReaderErrorException if the reset fails
     */
    int resetIcc() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().resetICC();
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Checks if a contactless (RF) card has been tapped.
     *
     * @return true if a contactless card has been tapped
     * @throws CardReaderErrorException if the check fails
     */
    boolean isCtlsCardTapped() throws CardReaderErrorException {
        try {
            return AbstractTerminal.getInstance().getCardReader().ctlsCardTapped();
        } catch (CardReaderException e) {
            throw new CardReaderErrorException((CardReaderErrors) e.getErrorCode());
        }
    }

    /**
     * Passes an APDU command to the card reader's APDU logging.
     *
     * @param apdu the APDU command to log
     * @param apduLogging flag passed on to the card reader
     */
    void logApdu2(ApduCommandHolder apdu, boolean apduLogging) {
        // Unlike the other methods, nothing is caught here, so whatever logApdu throws reaches the
        // caller unchanged.
        AbstractTerminal.getInstance().getCardReader().logApdu(apdu.getCommand(), apduLogging);
    }
}
