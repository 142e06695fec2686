/*
 * Audible feedback for the terminal, with separate error and success beeps.
 */
package com.torrovik.cardterminal.hal;

public interface BaseBuzzer {

    void beepError();

    void beepSuccess();
}
