/*
 * Implements KeyManager2 by turning each call into one call on a PinPadRemote service, with ids,
 * key types and modes narrowed to bytes. Convenience methods fix a numeric type or a null check
 * value and delegate to a few core methods such as loadTek, loadTekUnderTmk, loadWorkKeyPlain,
 * loadWorkKeyEncrypted, exchangeKey and getKeyInfoOf. Most core methods validate first and throw
 * NullPointerException for null data or RuntimeException for a negative id or a check value that
 * is not 4 bytes. A RemoteException from the service is printed and turned into false, null or a
 * callback error, so no remote failure escapes as an exception. The service reference is the only
 * state.
 */
package com.pos.sdk.pinpad;

import android.os.RemoteException;

import java.util.Arrays;
import java.util.Objects;

public class KeyManagerImpl implements KeyManager2 {

    /**
     * Required non-null in the constructor, so methods call it without their own null check.
     */
    private final PinPadRemote service;

    public KeyManagerImpl(PinPadRemote service) {
        this.service = Objects.requireNonNull(service);
    }

    @Override
    public boolean loadTmk(int tmkId, byte[] data) {
        // Loading a master key is a loadTek call with no check value, so it gets the same
        // validation and the same checkSignature call.
        return loadTek(tmkId, data, null);
    }

    @Override
    public boolean loadTek(int tekId, byte[] data, byte[] checkValue) {
        Objects.requireNonNull(data);
        // Only null or exactly 4 bytes pass; a 3- or 8-byte value throws before the service is
        // called.
        if (!(checkValue == null || checkValue.length == 4)) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        // A negative id throws; other ids are narrowed to a byte, so 256 reaches the service as 0.
        if (tekId >= 0) {
            try {
                return service.checkSignature((byte) tekId, data, checkValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            throw new RuntimeException("tekId should be > 0");
        }
        // Reached only when the remote call threw RemoteException.
        return false;
    }

    @Override
    public boolean loadTekWithTmk(int tekId, int tmkId, byte[] data) {
        return loadTekUnderTmk(tekId, tmkId, data, null);
    }

    @Override
    public boolean loadTekUnderTmk(int tekId, int tmkId, byte[] data, byte[] checkValue) {
        Objects.requireNonNull(data);
        if (!(checkValue == null || checkValue.length == 4)) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        if (tekId >= 0
                && tmkId >= 0) {
            try {
                // The first argument is always 0 here, followed by the tek and tmk ids as bytes.
                return service.verifyMacResult((byte) 0, (byte) tekId, (byte) tmkId, data, checkValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            throw new RuntimeException("tekId and tmkId should be > 0");
        }
        return false;
    }

    @Override
    public boolean loadWorkKey(int keyId, int tmkId, byte[] data) {
        // These wrappers pass key type 0 for loadWorkKey, 1 for loadPinKey, 2 for loadMacKey and 6
        // for loadDekKey; the checked wrappers pass the same numbers to loadWorkKeyEncrypted.
        return loadWorkKeyPlain(0, keyId, tmkId, data);
    }

    @Override
    public boolean loadPinKey(int keyId, int tmkId, byte[] data) {
        return loadWorkKeyPlain(1, keyId, tmkId, data);
    }

    @Override
    public boolean loadMacKey(int keyId, int tmkId, byte[] data) {
        return loadWorkKeyPlain(2, keyId, tmkId, data);
    }

    /**
     * Not declared in KeyManager2, so only callers holding a KeyManagerImpl can use it.
     */
    public boolean loadDekKey(int keyId, int tmkId, byte[] data) {
        return loadWorkKeyPlain(6, keyId, tmkId, data);
    }

    @Override
    public boolean loadWorkKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue) {
        return loadWorkKeyEncrypted(0, keyId, tmkId, data, checkValue);
    }

    @Override
    public boolean loadPinKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue) {
        return loadWorkKeyEncrypted(1, keyId, tmkId, data, checkValue);
    }

    @Override
    public boolean loadMacKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue) {
        return loadWorkKeyEncrypted(2, keyId, tmkId, data, checkValue);
    }

    public boolean loadDekKeyChecked(int keyId, int tmkId, byte[] data, byte[] checkValue) {
        return loadWorkKeyEncrypted(6, keyId, tmkId, data, checkValue);
    }

    @Override
    public boolean loadWorkKeyEncrypted(int keyType, int keyId, int tmkId, byte[] data, byte[] checkValue) {
        Objects.requireNonNull(data);
        byte[] fullData = data;

        // The check value is appended to the key data
        if (checkValue != null) {
            // Copies data into a buffer 4 bytes longer and writes the first 4 check-value bytes
            // after it: 16 key bytes plus a check value give 20 bytes, and the caller's array is
            // left unchanged. A check value shorter than 4 bytes makes arraycopy throw, and bytes
            // past the fourth are dropped.
            fullData = Arrays.copyOf(data, data.length + 4);
            System.arraycopy(checkValue, 0, fullData, data.length, 4);
        }
        try {
            // Same service call as loadWorkKeyPlain; only the appended check value differs.
            return service.checkMac((byte) keyType, fullData, (byte) keyId, (byte) tmkId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean loadWorkKeyPlain(int keyType, int keyId, int tmkId, byte[] data) {
        Objects.requireNonNull(data);

        // Both ids must be non-negative; keyType is not checked and is narrowed to a byte as
        // given.
        if (tmkId >= 0
                && keyId >= 0) {
            try {
                return service.checkMac((byte) keyType, data, (byte) keyId, (byte) tmkId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("workKeyId and tmkId should be > 0");
        }
        return false;
    }

    @Override
    public boolean encryptPinBlock(int tmkId, int tpkId, byte[] data) {
        // encryptPinBlock passes operation type 1, calcMac passes 2 and verifyMac passes 3; the
        // checked variants pass the same numbers together with a check value.
        return exchangeKey(1, tmkId, tpkId, data, null);
    }

    @Override
    public boolean verifyMac(int tmkId, int tekId, byte[] data) {
        return exchangeKey(3, tmkId, tekId, data, null);
    }

    @Override
    public boolean calcMac(int tmkId, int tekId, byte[] data) {
        return exchangeKey(2, tmkId, tekId, data, null);
    }

    @Override
    public boolean encryptPinBlockChecked(int tmkId, int tpkId, byte[] data, byte[] checkValue) {
        return exchangeKey(1, tmkId, tpkId, data, checkValue);
    }

    @Override
    public boolean verifyMacChecked(int tmkId, int tekId, byte[] data, byte[] checkValue) {
        return exchangeKey(3, tmkId, tekId, data, checkValue);
    }

    @Override
    public boolean calcMacChecked(int tmkId, int tekId, byte[] data, byte[] checkValue) {
        return exchangeKey(2, tmkId, tekId, data, checkValue);
    }

    @Override
    public boolean exchangeKey(int keyType, int tmkId, int tekId, byte[] data, byte[] checkValue) {
        Objects.requireNonNull(data);
        if (!(checkValue == null || checkValue.length == 4)) {
            throw new RuntimeException("Checkvalue should be null or has 4 bytes");
        }
        if (tmkId >= 0
                && tekId >= 0) {
            try {
                // All three operations share compareMac and return only its boolean, so no MAC or
                // PIN block bytes come back through this path.
                return service.compareMac((byte) keyType, (byte) tmkId, (byte) tekId, data, checkValue);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            throw new RuntimeException("workKeyId and tekId should be > 0");
        }
        return false;
    }

    @Override
    public boolean verifyTmk(int tmkId, byte[] data) {
        Objects.requireNonNull(data);
        if (tmkId >= 0) {
            try {
                // The argument order differs from the other calls: data comes before the id.
                return service.checkKeyData(data, (byte) tmkId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("tmkId should be > 0");
        }
        return false;
    }

    @Override
    public void requestKeyInfo(PinPadSettings config, PinPadPinCallback callback) {
        try {
            // A null config throws NullPointerException here. Like the timeout variant, a
            // RemoteException is reported to the callback.
            service.startPinEntry(config.getConfig(), callback);
        } catch (RemoteException e) {
            e.printStackTrace();
            try {
                // The callback may be null, so -9999 is delivered only when one was given; a
                // failure inside onError itself is only printed.
                if (callback != null) {
                    callback.onError(-9999, e.getMessage());
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    @Override
    public byte[] processCommand(KeyCommand command) {
        try {
            // A null command throws NullPointerException; the request is sent exactly as the
            // builder left it.
            return service.encryptPin(command.getRequest());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void requestKeyInfoWithTimeout(PinPadSettings config, PinPadPinCallback callback, final int timeout) {
        try {
            // As in requestKeyInfo, a null config throws NullPointerException before the service
            // is called; the timeout is forwarded unchecked.
            service.startPinEntryWithTimeout(config.getConfig(), callback, timeout);
        } catch (RemoteException e) {
            e.printStackTrace();
            try {
                if (callback != null) {
                    callback.onError(-9999, e.getMessage());
                }
            } catch (RemoteException remoteException) {
                remoteException.printStackTrace();
            }
        }
    }

    @Override
    public byte[] encryptData(int keyIndex, byte[] data, boolean isEncrypt) {
        return encryptDataWithIv(keyIndex, data, isEncrypt, null);
    }

    @Override
    public byte[] encryptDataWithIv(final int keyIndex, byte[] data, boolean isEncrypt, byte[] iv) {
        // The index is checked before data, so a negative index throws RuntimeException even when
        // data is null.
        if (keyIndex >= 0) {
            Objects.requireNonNull(data);
            try {
                // iv may be null, which is what encryptData passes.
                return service.encryptData(isEncrypt, (byte) keyIndex, data, iv);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("tdkId should be > 0");
        }
        return null;
    }

    @Override
    public byte[] decryptData(int keyIndex, byte[] data, boolean isEncrypt) {
        return decryptDataWithIv(keyIndex, data, isEncrypt, null);
    }

    @Override
    public byte[] decryptDataWithIv(final int keyIndex, byte[] data, boolean isEncrypt, byte[] iv) {
        if (keyIndex >= 0) {
            Objects.requireNonNull(data);
            try {
                // Mirrors encryptDataWithIv but calls the service's decryptData, still forwarding
                // isEncrypt unchanged.
                return service.decryptData(isEncrypt, (byte) keyIndex, data, iv);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            throw new RuntimeException("tdkId should be > 0");
        }
        return null;
    }


    public boolean setEncryptMode(boolean isDukpt) {
        // -126 and -127 are the signed byte forms of 0x82 and 0x81; the chosen byte goes to
        // isKeyLoaded, whose result is returned.
        byte index = -126;
        if (isDukpt) {
            index = -127;
        }
        try {
            return service.isKeyLoaded(index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    public boolean setSecureMode(boolean isEnable) {
        try {
            return service.setKeypadEnabled(isEnable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void clearKeys() {
        try {
            // Failures are only printed, so the caller cannot tell whether the reset call reached
            // the service.
            service.reset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resetPinpad() {
        try {
            service.initialize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public byte[] readKeyInfo() {
        try {
            // Returns null when the remote call fails, so callers must check for null before using
            // the bytes.
            return service.getPinData();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;

    }

    @Override
    public byte[] getKeyInfo(KeyType2 type, int index) {
        return getKeyInfoOf(CheckValueLength.BYTE4, type, index);
    }

    @Override
    public byte[] getKeyInfoOf(CheckValueLength alogrithmVersion, KeyType2 type, int index) {
        // A negative index throws; otherwise index & 0xFF keeps the low 8 bits, so 300 is sent as
        // 44.
        if (index >= 0) {
            try {
                byte keyType = (byte) type.ordinal();
                // A null type already threw NullPointerException at ordinal(); DEK is sent as 0x10
                // and every other type by ordinal, so reordering KeyType2 changes the byte sent.
                if (Objects.equals(type, KeyType2.DEK)) {
                    keyType = 0x10;
                }
                // The version is also sent by ordinal, so CheckValueLength order matters too.
                return service.getKeyCheckValue((byte) alogrithmVersion.ordinal(), keyType, (byte) (index & 0xFF));
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            throw new RuntimeException("keyId should be > 0");
        }
        return null;
    }

    public void setEnabled(boolean isShuffle) {
        try {
            // The isShuffle flag is passed straight to setDebugMode.
            service.setDebugMode(isShuffle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public byte[] decryptWithKey(int index, byte[] encData, boolean isSm) {
        try {
            // decryptWithKey calls the service's calculateMac, while encryptWithKey calls
            // generateMac; neither checks index or data, and both return null on a remote failure.
            return service.calculateMac(isSm, (byte) index, encData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] encryptWithKey(int index, byte[] encData, boolean isSm) {
        try {
            return service.generateMac(isSm, (byte) index, encData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
