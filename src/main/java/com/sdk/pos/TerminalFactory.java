/*
 * Keeps one hardware terminal active at a time and records which Device it belongs to.
 * initTerminal first clears whatever AbstractTerminal instance exists. It then calls getInstance
 * on the matching hardware class, which creates the new terminal, and stores the device.
 * AriaPaymentSDK.init reads getDevice to decide whether to use the tap-to-phone path, so
 * initTerminal has to run before init for that choice to see the chosen device.
 */
package com.sdk.pos;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.dorvafen.DorvafenTerminal;
import com.torrovik.cardterminal.hal.dx8000.DX8000Terminal;
import com.torrovik.cardterminal.hal.i9100.I9100Terminal;
import com.torrovik.cardterminal.hal.k10.K10Terminal;
import com.torrovik.cardterminal.hal.n5.N5Terminal;
import com.torrovik.cardterminal.hal.p2.P2Terminal;
import com.torrovik.cardterminal.hal.p2000l.P2000LTerminal;
import com.torrovik.cardterminal.hal.t1.T1Terminal;
import com.torrovik.cardterminal.hal.tap2phone.Tap2PhoneTerminal;
import com.torrovik.utils.logger.Logger;

public class TerminalFactory {

    private static final String TAG = TerminalFactory.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static TerminalFactory instance = null;
    private Device currentDevice = null;

    public static TerminalFactory getInstance() {
        if (instance == null) {
            instance = new TerminalFactory();
        }
        return instance;
    }

    public void initTerminal(Device device) {
        // Clearing first means a failed or null request never leaves the previous device's
        // terminal or record in place.
        clearTerminal();
        if (device == null) {
            // A null device leaves nothing initialised, and getDevice then returns null.
            return;
        }

        switch (device) {
            case CENTERM_K10:
                Logger.instance().d(TAG, "Init CENTERM_K10");
                // Only the side effect of getInstance is needed here; the returned terminal is not
                // kept by this class.
                K10Terminal.getInstance();
                break;
            case INGENICO_DX_8000:
                Logger.instance().d(TAG, "Init INGENICO_DX_8000");
                DX8000Terminal.getInstance();
                break;
            case DORVOVAN_N5:
                Logger.instance().d(TAG, "Init DORVOVAN_N5");
                N5Terminal.getInstance();
                break;
            case SMART_PEAK_P2000L:
                Logger.instance().d(TAG, "Init SMART_PEAK_P2000L");
                P2000LTerminal.getInstance();
                break;
            case SUNMI_P2:
                Logger.instance().d(TAG, "Init SUNMI_P2");
                P2Terminal.getInstance();
                break;
            case TOPWISE_T1:
                Logger.instance().d(TAG, "Init TOPWISE_T1");
                T1Terminal.getInstance();
                break;
            case SELDERIX_I9100:
                Logger.instance().d(TAG, "Init SELDERIX_I9100");
                I9100Terminal.getInstance();
                break;
            case TAP2PHONE:
                Logger.instance().d(TAG, "Init TAP2PHONE");
                Tap2PhoneTerminal.getInstance();
                break;
            case DORVAFEN:
                Logger.instance().d(TAG, "Init DORVAFEN");
                DorvafenTerminal.getInstance();
                break;
        }
        // Set only after the switch, so currentDevice names the terminal that was just created.
        currentDevice = device;
    }

    public void clearTerminal() {
        currentDevice = null;
        AbstractTerminal.clearInstance();
    }

    /**
     * Compares by identity. Right after clearTerminal, terminalIsInit(null) is true and
     * terminalIsInit(SUNMI_P2) is false.
     */
    public boolean terminalIsInit(Device device) {
        return currentDevice == device;
    }

    public Device getDevice() {
        return currentDevice;
    }
}
