package com.dorvovan.oaf.apiv3.device.pinpad;

import com.dorvovan.oaf.apiv3.emv.Listener;

/**
 * Tells the EMV kernels whether the card data comes from the pin pad instead of the kernel's
 * tags. No pin pad in this SDK hands card data over (the Listener handed with the transaction
 * carries no members), so the kernel's tags stay the source.
 */
public final class PinPadSupport {

    private PinPadSupport() {
    }

    public static boolean isSupported() {
        return false;
    }

    /**
     * The track 2 the pin pad read for this transaction; null while no pin pad supplies one.
     */
    public static String getTrack2(Listener listener) {
        return null;
    }
}
