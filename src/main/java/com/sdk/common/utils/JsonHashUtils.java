/*
 * Computes a MAC string for text in two steps. The text's UTF-8 bytes are hashed with SHA-256, and
 * the 32-byte digest goes to the terminal crypto device's key manager, which returns the MAC as a
 * string.
 */
package com.sdk.common.utils;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JsonHashUtils {

    public static String calcMac(String str) throws CryptoDeviceException {
        String macStr = null;

        if (str == null) {
            return null;
        }

        byte[] hashBuf = sha256(str);

        if (hashBuf != null) {
            // The digest is the second KeyParams argument, and crypto device errors propagate to
            // the caller.
            KeyParams keyParams = new KeyParams(null, hashBuf);
            macStr = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().calcMACStr(keyParams);
        }

        if (macStr != null) {
            return macStr;
        }

        return null;
    }

    public static byte[] sha256(String str) {
        if (str == null) {
            return null;
        }

        MessageDigest digest = null;
        try {
            // If SHA-256 is unavailable, the error is printed and null is returned, so calcMac
            // also yields null.
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (digest != null) {
            return digest.digest(str.getBytes(StandardCharsets.UTF_8));
        }

        return null;
    }
}
