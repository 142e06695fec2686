package com.torrovik.cardterminal.hal;

/**
 * Central facade class for accessing hardware-level components of the AbstractTerminal SDK.
 * Implements the Singleton pattern and provides access to specialized hardware controllers
 * such as buzzer, card reader, LED, and online PIN entry, as well as retrieving the device serial number.
 *
 * <p>Use {@link #getInstance()} to obtain the singleton instance.</p>
 */
public class HalFacade {


    private static final Object instanceLock = new Object();
    static HalFacade currentInstance;

    /**
     * Retrieves the singleton instance of the HalFacade.
     *
     * @return the existing or newly created HalFacade instance
     */
    public static HalFacade getInstance() {
        // The second null check inside the lock keeps two racing first callers from building two
        // facades.
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new HalFacade();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Gets the BuzzerController for audio feedback control.
     *
     * @return the BuzzerController instance
     */
    public BuzzerController getBuzzerController() {
        // Each getter returns that controller's own singleton, so repeated calls yield the same
        // object.
        return BuzzerController.getInstance();
    }

    /**
     * Gets the CardReaderFacade for card-related operations.
     *
     * @return the CardReaderFacade instance
     */
    public CardReaderFacade getCardReaderFacade() {
        return CardReaderFacade.getInstance();
    }

    /**
     * Gets the LedController for controlling visual LEDs.
     *
     * @return the LedController instance
     */
    public LedController getLedController() {
        return LedController.getInstance();
    }


    /**
     * Gets the OnlinePinController for PIN entry control.
     *
     * @return the OnlinePinController instance
     */
    protected OnlinePinController getOnlinePinController() {
        // Protected, unlike the other getters, so only this package and subclasses can reach PIN
        // entry through the facade.
        return OnlinePinController.getInstance();
    }

    /**
     * Returns the serial number of the terminal device.
     *
     * @return the device serial number as a string
     */
    public String getSerialNumber() {
        // Read from AbstractTerminal on every call; nothing is cached here.
        return AbstractTerminal.getInstance().getSN();
    }
}
