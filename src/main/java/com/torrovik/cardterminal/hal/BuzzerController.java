package com.torrovik.cardterminal.hal;

/**
 * Singleton controller for managing buzzer functionality on the AbstractTerminal device.
 * Provides methods to play error and success sounds using the SDK's buzzer.
 */
public class BuzzerController {

    private static final Object instanceLock = new Object();
    static BuzzerController currentInstance;

    /**
     * Retrieves the singleton instance of the BuzzerController.
     *
     * @return the existing or newly created BuzzerController instance
     */
    public static BuzzerController getInstance() {
        // Lazily created, with a second null check under the lock so only one instance is built.
        if (currentInstance == null) {
            synchronized (instanceLock) {
                if (currentInstance == null) {
                    currentInstance =  new BuzzerController();
                }
            }
        }
        return currentInstance;
    }

    /**
     * Plays an error sound using the terminal's buzzer.
     */
    void beepError2() {
        // Looks up the buzzer on every call, so it uses whichever buzzer AbstractTerminal
        // currently returns.
        AbstractTerminal.getInstance().getBuzzer().beepError();
    }

    /**
     * Plays a success sound using the terminal's buzzer.
     */
    void beepSuccess2() {
        AbstractTerminal.getInstance().getBuzzer().beepSuccess();
    }
}
