/*
 * Declares the key and data operations this device offers, with no implementation. Most operations
 * pick a key by the int whichKey. Results come back as byte arrays or int codes, except for the
 * boolean from checkKey and the TerminalInfo from getKeyInfo.
 */
package com.dorvovan.oaf.apiv3.hsm;

public interface HsmDevice {

    TerminalInfo getKeyInfo(int whichKey, byte[] keyNo);

    String getKeyName(int keyType);

    int setKeyName(int keyId, String keyName);

    byte[] encrypt(int whichKey, int dataType, int mode);

    byte[] decrypt(int whichKey, int dataType, int mode);

    byte[] cipherBlock(int whichKey, int dataType, int algo, byte[] abc, int type);

    boolean checkKey(int whichKey, int dataType, int mode);

    int writeKey(int whichKey, byte[] encryptIncryptKey);

    int importKey(int whichKey, byte[] bytes);

    int writeKeyPart(int whichKey, byte[] keyA, byte[] keyB);

    int deleteKey(int whichKey);

    byte[] sign(int whichKey, byte[] bytes);

    byte[] unwrap(int whichKey, byte[] bytes);

    byte[] wrap(int whichKey, byte[] bytes, byte[] wrappedData);

    int verifySignature(int whichKey, byte[] bytes, byte[] sign, byte[] verifyData);

    int getKeyStatus(int keyType);

    byte[] hash(byte[] data);

    /**
     * process is the only operation that takes an Sm3Mode instead of a key index.
     */
    byte[] process(Sm3Mode sm3Mode, byte[] data);

    byte[] calculateMac(int whichKey, byte[] data, byte[] id);
}
