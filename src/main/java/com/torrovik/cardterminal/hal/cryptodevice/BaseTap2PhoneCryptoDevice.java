package com.torrovik.cardterminal.hal.cryptodevice;

import androidx.annotation.Nullable;

/**
 * Separate from BaseCryptoDevice. The algorithm type may be null.
 */
public interface BaseTap2PhoneCryptoDevice {

    /**
     * Get the algorithm type used by this crypto device.
     *
     * @return The algorithm type as a {@link String}.
     */
    @Nullable
    String getAlgType();
}
