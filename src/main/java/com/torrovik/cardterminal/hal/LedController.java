package com.torrovik.cardterminal.hal;

/**
 * Singleton controller for managing the terminal's LED indicators.
 * Provides functionality to control LED states via the AbstractTerminal SDK.
 */
public class LedController {

    private static final Object instanceLock = new Object();
    static LedController currentInstance;

    /**
     * Retrieves the singleton instance of the LedController.
     *
     * @return the existing or newly created LedController instance
     */
    public static LedController getInstance() {
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance = new LedController();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Controls the state of a specific LED.
     *
     * @param led the LED identifier
     * @param state the LED state
     */
    void controlLed(int led, int state) {
        // Package-private. led and state go to the LED device unchecked, so the valid values are
        // whatever that device accepts.
        AbstractTerminal.getInstance().getLED().controlLED(led, state);
    }
}
