/*
 * Declares the key operations a pinpad client uses: loading master and work keys, PIN block and
 * MAC operations, encrypting and decrypting data, starting PIN entry and reading key check values.
 * Boolean methods return the service's answer, and byte-array methods return the bytes it
 * produced; in KeyManagerImpl a failed remote call gives false or null rather than an exception.
 * Most operations come in pairs with and without a check value, and the plain form delegates to
 * the fuller one.
 */
package com.pos.sdk.pinpad;

/**
 * Этот интерфейс предназначен для работы с ключами.
 */
public interface KeyManager2 {

    boolean loadTmk(int tmkId, byte[] data);

    boolean loadTek(int tekId, byte[] data, byte[] checkValue);

    boolean loadTekWithTmk(int tekId, int tmkId, byte[] data);

    boolean loadTekUnderTmk(int tekId, int tmkId, byte[] data, byte[] checkValue);

    boolean loadWorkKey(int keyId, int tmkId, byte[] data);

    boolean loadPinKey(int keyId, int tmkId, byte[] data);

    boolean loadMacKey(int keyId, int tmkId, byte[] data);

    boolean loadWorkKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue);

    boolean loadPinKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue);

    boolean loadMacKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue);

    boolean loadWorkKeyPlain(int keyType, int keyId, int workKeyId, byte[] data);

    boolean loadWorkKeyEncrypted(int keyType, int keyId, int workKeyId, byte[] data, byte[] checkValue);

    boolean encryptPinBlock(int tmkId, int tpkId, byte[] data);

    boolean verifyMac(int tmkId, int tekId, byte[] data);

    boolean calcMac(int tmkId, int tekId, byte[] data);

    boolean encryptPinBlockChecked(int tmkId, int tpkId, byte[] data, byte[] checkValue);

    boolean verifyMacChecked(int tmkId, int tekId, byte[] data, byte[] checkValue);

    boolean calcMacChecked(int tmkId, int tekId, byte[] data, byte[] checkValue);

    boolean exchangeKey(int keyType, int tmkId, int tekId, byte[] data, byte[] checkValue);

    boolean verifyTmk(int tmkId, byte[] data);

    /**
     * KeyManagerImpl reports a remote failure through callback.onError with code -9999 rather than
     * throwing.
     */
    void requestKeyInfo(PinPadSettings config, PinPadPinCallback callback);


    /**
     * Takes a request assembled with KeyCommand.create and its builder; KeyManagerImpl returns
     * null when the remote call fails.
     */
    byte[] processCommand(KeyCommand command);


    /**
     * Same as requestKeyInfo, but the timeout is forwarded to the service alongside the config and
     * callback.
     */
    void requestKeyInfoWithTimeout(PinPadSettings config, PinPadPinCallback callback, final int timeout);


    /**
     * KeyManagerImpl passes isEncrypt to the service unchanged for both the encrypt and decrypt
     * methods, and the variants without an IV send a null IV.
     */
    byte[] encryptData(int keyIndex, byte[] data, boolean isEncrypt);

    byte[] encryptDataWithIv(int keyIndex, byte[] data, boolean isEncrypt, byte[] iv);

    byte[] decryptData(int keyIndex, byte[] data, boolean isEncrypt);

    byte[] decryptDataWithIv(int keyIndex, byte[] data, boolean isEncrypt, byte[] iv);


    byte[] readKeyInfo();

    /**
     * Same as getKeyInfoOf with CheckValueLength.BYTE4.
     */
    byte[] getKeyInfo(KeyType2 type, int index);

    /**
     * KeyManagerImpl sends the check-value length as its ordinal and sends DEK keys as type 0x10
     * instead of their ordinal.
     */
    byte[] getKeyInfoOf(CheckValueLength alogrithmVersion, KeyType2 type, int index);

}
