/*
 * Key parameters that add a slot index, a cash-key flag, a padding flag and a data callback to
 * KeyParams. The constructor passes the key type and key bytes to KeyParams and sets the extra
 * final fields once, and the getters only read them.
 */
package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;

public class Tap2PhoneKeyParam extends KeyParams {

    public Tap2PhoneKeyParam(final KeyType keyType, final byte[] key, final Integer index, final boolean cashKey, final boolean cryptoPadding, final BaseKeystoreEncrypter.DataCallback callback) {
        super(keyType, key);
        this.index = index;
        this.cashKey = cashKey;
        this.cryptoPadding = cryptoPadding;
        this.callback = callback;
    }

    /**
     * Integer rather than int, so a null index is accepted and returned unchanged by getIndex.
     */
    private final Integer index;
    private final boolean cashKey;
    private final boolean cryptoPadding;
    private final BaseKeystoreEncrypter.DataCallback callback;

    public Integer getIndex() {
        return index;
    }

    public boolean isCashKey() {
        return cashKey;
    }

    public boolean isCryptoPadding() {
        return cryptoPadding;
    }

    public BaseKeystoreEncrypter.DataCallback getCallback() {
        return callback;
    }

    @Override
    public String toString() {
        // Lists only the four fields added here. The key type and key bytes held by KeyParams are
        // left out.
        return "Tap2PhoneKeyParam(" +
            "index=" + getIndex() +
            ", cashKey=" + isCashKey() +
            ", cryptoPadding=" + isCryptoPadding() +
            ", callback=" + getCallback() +
            ")";
    }
}
