/*
 * Detects changes to sensitive values by comparing the MD5 hex digest of the current data with a
 * digest kept in the terminal's encrypted preference storage. hashBytes and hashString produce
 * digests, PreferenceStorage saves, reads and removes them under fixed keys, and verifyHash
 * compares the two.
 */
package com.sdk.common.keystore;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.utils.logger.Logger;
import app.util.codec.ByteUtils2;

import java.security.MessageDigest;

import org.bouncycastle.jcajce.provider.digest.MD5;

public class HashVerifier {

    /**
     * Each constant maps to the short string used as its storage key; changing a string leaves
     * digests saved under the old key unreachable.
     */
    public enum PreferenceKey {
        TOKEN("t_hash"), HOST_URI("hu_hash"), VSN("vsn_hash"),
        ROOT_CERT("rc_hash"), CAD_CERT("cc_hash"), TERM_CERT("tc_hash"),
        ROOT_GENERIC_CERT("rc_g_hash"), CAD_GENERIC_CERT("cc_g_hash"), TERM_GENERIC_CERT("tc_g_hash"),
        PREFERENCES("pr_hash");

        private String value;

        PreferenceKey(String s) {
            value = s;
        }

        public String value() {
            return value;
        }
    }

    /**
     * MD5 gives 16 bytes, so the result is always 32 hex characters from ByteUtils2.toHex.
     */
    public static String hashBytes(byte[] bytes) {
        MessageDigest hashor = new MD5.Digest();
        byte[] digest = hashor.digest(bytes);
        return ByteUtils2.toHex(digest);
    }

    public static String hashString(String str) {
        byte[] bytes = toBytes(str);
        return hashBytes(bytes);
    }

    public static boolean verifyHash(Context context, PreferenceKey key, byte[] bytes) {
        String preferenceHash = PreferenceStorage.get(context, key);

        // no stored hash counts as a match
        if (preferenceHash == null) {
            return true;
        }

        String targetHash = hashBytes(bytes);
        // Plain string equality, so the stored digest must match toHex output exactly, including
        // letter case. A mismatch logs both digests and the key name.
        boolean result = targetHash.equals(preferenceHash);
        if (!result) {
            Logger.instance().d("DEBUG__HASH_SUM", "key: " + key.name() + "; preferenceHash = " + preferenceHash
                    + "; targetHash = " + targetHash);
        }
        return result;
    }

    public static boolean verifyHash(Context context, PreferenceKey key, String str) {
        byte[] bytes = toBytes(str);
        return verifyHash(context, key, bytes);
    }

    /**
     * getBytes() uses the platform default charset, so non-ASCII text can hash differently where
     * that default differs. A null string throws NullPointerException.
     */
    private static byte[] toBytes(String str) {
        return str.getBytes();
    }

    /**
     * Each method delegates to the terminal's encrypted preferences, keyed by key.value().
     */
    public static class PreferenceStorage {
        public static void save(Context  context, PreferenceKey key, String value) {
            AbstractTerminal.getInstance().getEncryptPreferences().saveData(context, key.value(), value);
        }

        public static String get(Context  context, PreferenceKey key) {
            return AbstractTerminal.getInstance().getEncryptPreferences().getData(context, key.value());
        }

        public static void remove(Context  context, PreferenceKey key) {
            AbstractTerminal.getInstance().getEncryptPreferences().removeData(context, key.value());
        }
    }
}
