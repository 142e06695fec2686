package com.torrovik.cardterminal.hal.cryptodevice.keymanager;

import androidx.annotation.NonNull;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * Key operations selected by the type and data in KeyParams. Each implementation decides which key
 * types each method accepts. AbstractKeyManager stores nine types, encrypts only three, and
 * ignores the type for MAC calculation. Unsupported or null inputs are reported as
 * CryptoDeviceException.
 */
public interface BaseKeyManager {

    /**
     * Save the specified key to storage.
     *
     * @param params The key parameters.
     * @throws CryptoDeviceException when there is an error during the key saving operation.
     */
    void saveKey(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Get the KCV of the key.
     *
     * @param params The key parameters.
     * @return The KCV as a byte array.
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    byte[] getKeyKcv(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Get the KCV of the key as a hex string.
     *
     * @param params The key parameters.
     * @return The KCV as a hex string.
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    String getKeyKcvStr(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Encrypt the data using the specified key.
     *
     * @param params The key parameters.
     * @return The encrypted data.
     * @throws CryptoDeviceException when there is an error during the encryption operation.
     */
    byte[] encrypt(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Decrypt the data using the specified key.
     *
     * @param params The key parameters.
     * @return The decrypted data.
     * @throws CryptoDeviceException when there is an error during the decryption operation.
     */
    byte[] decrypt(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Calculate the MAC for the given data and key.
     *
     * @param params The key parameters.
     * @return The calculated MAC as a byte array.
     * @throws CryptoDeviceException when there is an error during the MAC calculation.
     */
    byte[] calcMAC(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Calculate the MAC for the given data and key as a hex string.
     *
     * @param params The key parameters.
     * @return The calculated MAC as a hex string.
     * @throws CryptoDeviceException when there is an error during the MAC calculation.
     */
    String calcMACStr(@NonNull KeyParams params) throws CryptoDeviceException;

    /**
     * Format (or initialize) the key manager.
     *
     * @return true if the key manager was successfully formatted, false otherwise.
     */
    boolean format();
}
