package com.torrovik.cardterminal.hal.cryptodevice.dukpt;

import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

/**
 * Contract for DUKPT key state. getKSN and getKSNStr give the same current KSN in byte form and
 * hex form, and increaseKSN advances it. isEnableDUKPT is the only method that declares no
 * exception.
 */
public interface BaseDUKPTOperator {

    /**
     * Increase the KSN of the current IPEK.
     *
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    void increaseKSN() throws CryptoDeviceException;

    /**
     * Get the current KSN of the current IPEK.
     *
     * @return KSN as byte array.
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    byte[] getKSN() throws CryptoDeviceException;

    /**
     * Get the current KSN of the current IPEK as a hex string.
     *
     * @return KSN as a hex string.
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    String getKSNStr() throws CryptoDeviceException;

    /**
     * Save a Transaction Initial Key.
     *
     * @param ipekData The IPEK data as byte array.
     * @param ksnData The KSN data as byte array.
     * @param ipekKcv The IPEK KCV as byte array.
     * @throws CryptoDeviceException when there is an error during the operation.
     */
    void saveTIK(byte[] ipekData, byte[] ksnData, byte[] ipekKcv) throws CryptoDeviceException;

    /**
     * Determine if DUKPT is enabled.
     *
     * @return true if DUKPT is enabled, false otherwise.
     */
    boolean isEnableDUKPT();
}
