package com.torrovik.cardterminal.hal.dx8000.cryptodevice;

import android.os.RemoteException;

import com.usdk.apiservice.aidl.pinpad.DESMode;
import com.usdk.apiservice.aidl.pinpad.UPinpad;
import com.usdk.apiservice.limited.pinpad.PinpadLimited;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keys that arrive in clear (temp, symmetric, KLK) reach the pin pad encrypted under a first-level
 * key: saveFirstLevelKey loads it in clear through the limited pin pad into slot 0, encryptKey
 * encrypts under it, and the handlers load the result with loadEncKey under slot 0.
 */
public class EncryptionUtils {
    static final int FIRST_LEVEL_KEY_IDX = 0;

    private static byte[] firstLevelKey;

    /** The first-level key is made once per process and loaded again on every call. */
    static synchronized void saveFirstLevelKey(UPinpad pinPad, PinpadLimited pinPadLimited) throws RemoteException {
        if (firstLevelKey == null) {
            firstLevelKey = new byte[16];
            new SecureRandom().nextBytes(firstLevelKey);
        }
        pinPadLimited.loadPlainTextKey(0, FIRST_LEVEL_KEY_IDX, firstLevelKey);
    }

    /** 3DES-ECB under the first-level key; the key length must be whole 8-byte blocks. */
    static synchronized byte[] encryptKey(byte[] key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        if (firstLevelKey == null) throw new InvalidKeyException("first-level key not saved");
        byte[] k24 = Arrays.copyOf(firstLevelKey, 24);
        System.arraycopy(firstLevelKey, 0, k24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        return cipher.doFinal(key);
    }

    /** DES with the key in slot keyIndex; null when the pin pad refuses (no key, data not whole blocks). */
    static byte[] calculateDes(UPinpad pinPad, int keyIndex, DESMode desMode, byte[] data) throws RemoteException {
        return pinPad.calculateDes(keyIndex, desMode, null, data);
    }
}
