package com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.pinpadviewconfigurator;

import android.view.View;

/**
 * PinPadView configuration to support diferent card terminal hardware.
 * Change Frames View
 * */
public interface BasePinPadViewConfigurator {

    /**
     * Sets Frame to display the user PIN input. Amount of char entered by user or displays PIN
     * entered by echo with a decipher button
     * */
    void setPinEnteredView(View pinEnteredView);

    /**
     * Get the view that displays the entered PIN
     * */
    View getPinEnteredView();


    /**
     * Sets Frame to display the user PIN input decipher.
     * The frame may be a simple button or a frame that displays and hides the PIN pressing button
     * */
    void setPinEchoView(View pinEchoView);

    /**
     * Get the view correspondent to the ECHO PIN input
     * */
    View getPinEchoView();


    /**
     * Clean all fields to the initial PIN pad state
     * */
    void clear();


}
