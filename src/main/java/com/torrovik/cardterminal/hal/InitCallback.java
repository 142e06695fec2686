package com.torrovik.cardterminal.hal;

/**
 * Callback interface for communicating terminal initialization results.
 * <p>
 * It provides a success or failure outcome of the initialization.
 * </p>
 */
public interface InitCallback {

    /** Called when the initialization was successful. */
    void onSuccess();

    /** Called with the reason why initialization failed. */
    void onError(Throwable error);
}
