/*
 * Shared base for the INIT and data-exchange handlers, holding the head check that both run first.
 */
package com.torrovik.asap.server;

import androidx.annotation.NonNull;

import com.torrovik.asap.protocol.RequestWrapper;

import app.crypto.errors.CryptoException;

abstract class RequestHandlerBase {

    private boolean isValidPair(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * auth is checked before id, so a head missing both fails with 11, while a missing id alone
     * gives 13.
     */
    void validateHead(@NonNull RequestWrapper<?> requestWrapper) throws CryptoException {
        String auth = requestWrapper.getHead().getAuth();
        if (auth == null || auth.isEmpty())
            throw new CryptoException(11);

        String id = requestWrapper.getHead().getId();
        if (id == null || id.isEmpty())
            throw new CryptoException(13);
    }
}
