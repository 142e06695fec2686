package com.torrovik.cardterminal.hal.cryptodevice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.dukpt.DefaultDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.DefaultOnlinePinEntryHandler;

/**
 * Base device that holds the key manager, PIN entry handler and DUKPT operator, plus an optional
 * remote key loading object that can be replaced after construction.
 */
public abstract class AbstractCryptoDevice implements BaseCryptoDevice {

    /**
     * Handle storage access and key operations for different key categories.
     */
    protected final BaseKeyManager keyManager;

    /**
     * Handle secure PIN entry for online verification.
     */
    protected final BaseOnlinePinEntryHandler onlinePinEntryHandler;

    /**
     * Handle DUKPT operations such as TIK storage and KSN generation.
     */
    protected final BaseDUKPTOperator dukptOperator;

    /**
     * Hold the Remote Key Loading (RKL) implementation, if one is set.
     */
    private RemoteKeyLoading remoteKeyLoading;

    /**
     * Initialize a crypto device with provided or default dependencies.
     *
     * @param keyManager The key manager used for storage and crypto operations.
     * @param onlinePinEntryHandler The handler for online PIN entry requests.
     * @param dukptOperator The operator for DUKPT operations.
     */
    public AbstractCryptoDevice(@NonNull BaseKeyManager keyManager, @Nullable BaseOnlinePinEntryHandler onlinePinEntryHandler, @Nullable BaseDUKPTOperator dukptOperator) {
        // Stored as given, with no null check and no fallback. getKeyManager promises a non-null
        // result, so callers must pass one.
        this.keyManager = keyManager;
        // Null arguments are replaced by default implementations, so this field and dukptOperator
        // are never null.
        this.onlinePinEntryHandler = onlinePinEntryHandler != null ? onlinePinEntryHandler : new DefaultOnlinePinEntryHandler();
        this.dukptOperator = dukptOperator != null ? dukptOperator : new DefaultDUKPTOperator();
    }

    @Override
    public BaseKeyManager getKeyManager() {
        return keyManager;
    }

    @Override
    public BaseOnlinePinEntryHandler getOnlinePinEntryHandler() {
        return onlinePinEntryHandler;
    }

    @Override
    public BaseDUKPTOperator getDUKPTOperator() {
        return dukptOperator;
    }

    /**
     * Passing null clears the current remote key loading object, and getRKL then returns null.
     */
    @Override
    public void setRKL(RemoteKeyLoading remoteKeyLoading) {
        this.remoteKeyLoading = remoteKeyLoading;
    }

    @Override
    public RemoteKeyLoading getRKL() {
        return remoteKeyLoading;
    }
}
