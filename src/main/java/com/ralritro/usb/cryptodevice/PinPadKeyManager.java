/*
 * Builds the PIN pad's key manager from the key handlers of this package, and holds the numeric
 * constants that those handlers import statically for their PinpadApi calls. One instance is
 * created lazily under a lock; its constructor fetches the handlers through their getInstance
 * methods and hands them to AbstractKeyManager. format only logs and reports success.
 */
package com.ralritro.usb.cryptodevice;

import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.AbstractKeyManager;
import com.torrovik.utils.logger.Logger;

public class PinPadKeyManager extends AbstractKeyManager {

    private static final String TAG = "d";
    private static PinPadKeyManager instance;
    private static final Object lock = new Object();

    static final int KEY_MODE_0 = 0;
    static final int KEY_MODE_1 = 1;
    static final int KEY_MODE_2 = 2;
    static final int KEY_MODE_3 = 3;

    static final int KEY_INDEX_0 = 0;
    static final int KEY_INDEX_1 = 1;
    static final int KEY_INDEX_2 = 2;
    static final int KEY_INDEX_3 = 3;

    static final int KEY_LENGTH = 3;
    static final byte KEY_FLAG_NONE = 0x00;
    static final byte KEY_FLAG_A = 0x01;
    static final byte KEY_FLAG_B = 0x02;

    /**
     * Used as the usage argument in the key writes and in WorkKeyHandler.decrypt.
     */
    static final int KEY_USAGE_FLAG = 0x83;

    /**
     * cryptoDevice is used only by the call that creates the instance; arguments to later calls
     * are ignored.
     */
    public static PinPadKeyManager getInstance(BaseCryptoDevice cryptoDevice) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PinPadKeyManager(cryptoDevice);
                }
            }
        }
        return instance;
    }

    private PinPadKeyManager(BaseCryptoDevice cryptoDevice) {
        // Thirteen arguments in the order AbstractKeyManager takes them. The WorkKeyHandler
        // singleton fills two positions, MacKeyAccessor and CipherKeyAccessor are each fetched
        // twice, and one position is null.
        super(TempKeyAccessor.getInstance(),
                MasterKeyHandler.getInstance(),
                MacKeyHandler.getInstance(),
                PinKeyHandler.getInstance(),
                MacKeyAccessor.getInstance(),
                WorkKeyHandler.getInstance(),
                PinKeyAccessor.getInstance(),
                CipherKeyAccessor.getInstance(cryptoDevice),
                LogKeyHandler.getInstance(),
                CipherKeyAccessor.getInstance(cryptoDevice),
                null,
                WorkKeyHandler.getInstance(),
                MacKeyAccessor.getInstance());
    }

    @Override
    public boolean format() {
        Logger.instance().e(TAG, "format is not implemented");
        // Reports success without formatting anything.
        return true;
    }

}
