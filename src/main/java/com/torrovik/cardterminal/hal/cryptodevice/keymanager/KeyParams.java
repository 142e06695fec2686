package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

/**
 * Holds the inputs of one key manager call. Both fields may be null. Key manager methods reject a
 * null field only when they use it.
 */
public class KeyParams {

    /**
     * Specify the type of key to be operated on.
     */
    private final KeyType keyType;

    /**
     * Specify optional key data used in secure operations.
     */
    private final byte[] data;

    /**
     * Initialize parameters for a key-related operation.
     *
     * @param keyType Specify the type of key to operate on.
     * @param data Provide optional key data used in secure operations.
     */
    public KeyParams(@Nullable KeyType keyType, @Nullable byte[] data) {
        this.keyType = keyType;
        // The array is kept as given, so later changes made by the caller show through getData.
        this.data = data;
    }

    @Nullable
    public KeyType getKeyType() {
        return keyType;
    }

    @Nullable
    public byte[] getData() {
        return data;
    }

    @NonNull
    @Override
    public String toString() {
        return "KeyParams(" +
                "keyType=" + getKeyType() + ", " +
                "data=" + Arrays.toString(getData()) +
                ")";
    }
}
