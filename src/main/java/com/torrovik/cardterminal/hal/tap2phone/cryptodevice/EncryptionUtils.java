/*
 * Keeps working keys stored as hex in shared preferences, wrapped by an AES key with alias "M"
 * held in the Android keystore, and runs block-cipher operations with caller-supplied key arrays.
 * transformKey opens the keystore on first use, creates the master key if it is absent, caches
 * both in static fields, and encrypts or decrypts with AES/CBC/NoPadding. Each wrap stores its IV
 * in preferences under the hex of its own ciphertext, which is how a later unwrap finds it.
 * encrypt and decrypt use a buffered cipher from AndroidCypher and overwrite the key array with
 * random bytes when they finish, so a key array serves one call. Preference writes are followed by
 * HashSumPreferences.save, reads are checked with HashSumPreferences.check, and a mismatch calls
 * writeIntegrityCheckBitToken.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import app.util.codec.ByteUtils2;
import com.torrovik.common.NativeBridge;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.exception.CryptoErrorCode;
import com.sdk.common.exception.SdkException;
import com.sdk.common.services.aria.NativeAriaBridge;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class EncryptionUtils {

    private static final String TAG = "EncryptionUtils";

    /**
     * Every hash-mismatch path in this package calls this; it writes the same value (0b100 is 4)
     * to the same slot that encrypt and decrypt write when the cipher fails.
     */
    static void writeIntegrityCheckBitToken() {
        byte valueToWrite = 0b100;
        new NativeBridge().writeByte(8, valueToWrite);
    }

    /**
     * The stored string is returned even when the hash check fails; a mismatch only triggers the
     * native write and does not stop the read.
     */
    static String getSPINKeyStr(Context context){
        String spinKeyStr = LocalePreferences.get(context, "SP");
        if(!HashSumPreferences.check(context)) {
            writeIntegrityCheckBitToken();
        }
        return spinKeyStr;
    }

    /**
     * Maps a stored key name to the name one level above it: "SM" and "D" give "MM", "SP" gives
     * "MP", and both "MM" and "MP" give "K". "K" and any other name give null, so a caller walking
     * upward stops there.
     */
    static String getParentKey(String key) {
        switch (key) {
            case "SM":
            case "D":
                return "MM";
            case "SP":
                return "MP";
            case "MM":
            case "MP":
                return "K";
            default:
                return null;
        }
    }

    /**
     * The flag comes straight from the padding argument of encrypt and decrypt.
     */
    private static BufferedBlockCipher getCipher(AndroidCypher androidCypher, boolean withPadding) {
        return withPadding ?
                androidCypher.cipherBlockBufferedPadded() :
                androidCypher.cipherBlockBuffered();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    static void saveKeyDirectly(Context context, byte[] data, String name) throws SdkException {
        byte[] encryptedKey = transformKey(context, data, Mode.ENCRYPT);
        LocalePreferences.save(context, name, ByteUtils2.toHex(encryptedKey));
        HashSumPreferences.save(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    static void saveEncryptedKey(Context context,
                                 byte[] data,
                                 byte[] rescueKey,
                                 String rescueKeyName,
                                 Random random,
                                 AndroidCypher androidCypher) throws SdkException {
        if (!HashSumPreferences.check(context)) {
            writeIntegrityCheckBitToken();
        }
        // decrypt wipes rescueKey in its finally block, so after this line the caller's array
        // holds random bytes.
        byte[] decodedKey = decrypt(data, rescueKey, random, androidCypher, false);
        byte[] encryptedKey = transformKey(context, decodedKey, Mode.ENCRYPT);
        LocalePreferences.save(context, rescueKeyName, ByteUtils2.toHex(encryptedKey));
        HashSumPreferences.save(context);
        // Overwrites the plaintext key after it has been wrapped and saved, so it stays in memory
        // only for the length of this method.
        random.nextBytes(decodedKey);
    }

    /**
     * Key check value: encrypts the given block with rescueKey and keeps the first three bytes of
     * the result. For one 16-byte block the hex has 32 characters and bytes 0 to 2 are returned.
     * If rescueKeyName is null or empty, encrypt returns an empty string, the 6-character test
     * fails, and null is returned. rescueKey is wiped by encrypt.
     */
    static byte[] calcKCV(byte[] withPadding,
                          byte[] rescueKey,
                          String rescueKeyName,
                          Random random,
                          AndroidCypher androidCypher) {
        String encryptedKCV = encrypt(withPadding, rescueKey, rescueKeyName, random, androidCypher, false);
        if (encryptedKCV.length() < 6) {
            return null;
        } else {
            byte[] fromEncryptedKCV = ByteUtils2.fromHex(encryptedKCV);
            byte[] resKCV = new byte[3];
            System.arraycopy(fromEncryptedKCV, 0, resKCV, 0, 3);
            return resKCV;
        }
    }

    /**
     * Returns the ciphertext as hex. preferenceKey is only tested for null or empty; in that case
     * the method returns before the cipher or key are touched. On any exception it writes to the
     * native bridge and rethrows as RuntimeException, and on both paths the finally block wipes
     * key and resets the cipher.
     */
    static String encrypt(byte[] data,
                          byte[] key,
                          String preferenceKey,
                          Random random,
                          AndroidCypher androidCypher,
                          boolean padding) {
        if(preferenceKey == null || preferenceKey.isEmpty()) return "";

        BufferedBlockCipher cipher = getCipher(androidCypher, padding);

        byte[] res;
        try {
            cipher.init(true, new KeyParameter(key));
            res = cipherData(cipher, data);
        } catch (Exception e) {
            // writing cryptodevice token if encryption failed
            new NativeBridge().writeByte(8, (byte)4);
            throw new RuntimeException("Problem with encryption occurred" + e.toString());
        } finally {
            // clearing key bytes
            if(key != null) random.nextBytes(key);
            // clearing cipher parameters
            if(cipher != null) cipher.reset();
        }
        return ByteUtils2.toHex(res);
    }

    /**
     * Mirrors encrypt but returns raw bytes and has no name check. The return inside try still
     * runs the finally block, so the key array is wiped after a successful decryption too.
     */
    static byte[] decrypt(byte[] data,
                                 byte[] key,
                                 Random random,
                                 AndroidCypher androidCypher,
                                 boolean padding) {
        BufferedBlockCipher cipher = getCipher(androidCypher, padding);

        byte[] res = null;
        try {
            cipher.init(false, new KeyParameter(key));
            res = cipherData(cipher, data);
            return res;
        } catch (Exception e) {
            // writing cryptodevice token if decryption failed
            new NativeBridge().writeByte(8, (byte)4);
            throw new RuntimeException("Problem with encryption occurred" + e.toString());
        } finally {
            // clearing key bytes
            if(key != null) random.nextBytes(key);
            // clearing cipher parameters
            if(cipher != null) cipher.reset();
        }
    }

    /**
     * getOutputSize gives an upper bound on the output; processBytes writes the blocks ready so
     * far, and doFinal flushes the rest at offset len1. The result is trimmed to len1 + len2 bytes
     * because the bound can exceed the real output, for example when padding is stripped on
     * decryption.
     */
    static byte[] cipherData(BufferedBlockCipher cipher, byte[] data) throws Exception
    {
        byte[] buf = new byte[cipher.getOutputSize(data.length)];
        int len1 = cipher.processBytes(data, 0, data.length, buf, 0);
        int len2 = cipher.doFinal(buf, len1);

        byte[] res = new byte[len1 + len2];
        System.arraycopy(buf, 0, res, 0, res.length);
        return res;
    }

    enum Mode {
        ENCRYPT,
        DECRYPT
    }

    /**
     * These live for the whole process: they are set on the first transformKey call and never
     * cleared.
     */
    private static KeyStore keyStore = null;
    private static SecretKey masterKey = null;

    @RequiresApi(api = Build.VERSION_CODES.M)
    static byte[] transformKey(Context context, byte[] encryptedKey, Mode mode) throws SdkException {
        if (keyStore == null) {
            keyStore = createKeyStore();
        }

        if(!containsMasterKey(keyStore)) {
            generateMasterKey();
        }

        if (masterKey == null) {
            masterKey = getMasterKey(keyStore);
        }

        checkKey(masterKey);

        Cipher cipher = createCipher(context, masterKey, mode, ByteUtils2.toHex(encryptedKey));
        return makeTransform(context, cipher, mode, encryptedKey);
    }

    /**
     * load(null) must run before any entry can be queried; any failure here becomes
     * CANNOT_INIT_KEYSTORE.
     */
    private static KeyStore createKeyStore() throws SdkException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "createKeyStore fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_KEYSTORE, e.getMessage());
        }
    }

    private static boolean containsMasterKey(KeyStore keyStore) throws SdkException {
        try {
            return keyStore.containsAlias("M");
        } catch (KeyStoreException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "containsMasterKey fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_KEYSTORE, e.getMessage());
        }
    }

    private static SecretKey getMasterKey(KeyStore keyStore) throws SdkException {
        try {
            KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry("M", null);
            return secretKeyEntry.getSecretKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "getMasterKey fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_GET_MASTER_KEY, e.getMessage());
        }
    }

    /**
     * With NoPadding, the input length must be a multiple of the 16-byte AES block; otherwise
     * doFinal in makeTransform throws IllegalBlockSizeException, which becomes CANNOT_ENCRYPT or
     * CANNOT_DECRYPT.
     */
    private static Cipher createCipher(Context context, SecretKey masterKey, Mode mode, String keyToDecrypt) throws SdkException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_NONE);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "createCipher fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_CREATE_CIPHER_FOR_MASTER_KEY, e.getMessage());
        }

        try {
            int cipherMode = (mode == Mode.DECRYPT) ?
                    Cipher.DECRYPT_MODE :
                    Cipher.ENCRYPT_MODE;
            // Decryption needs the IV that makeTransform stored when this ciphertext was made, and
            // keyToDecrypt is the ciphertext's hex, which is the preference name. The hash check
            // runs after the read and only reports a mismatch.
            if (mode == Mode.DECRYPT) {
                String ivHex = LocalePreferences.get(context, keyToDecrypt);
                if(!HashSumPreferences.check(context)) {
                    writeIntegrityCheckBitToken();
                }
                byte[] iv = ByteUtils2.fromHex(ivHex);
                cipher.init(cipherMode, masterKey, new IvParameterSpec(iv));

            } else {
                // No IV is supplied because the key was generated with randomized encryption
                // required, so the keystore chooses a fresh IV, which makeTransform reads with
                // cipher.getIV().
                cipher.init(cipherMode, masterKey);
            }
        } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "createCipher fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_CIPHER_FOR_MASTER_KEY, e.getMessage());

        }
        return cipher;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void generateMasterKey() throws SdkException {
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "generateMasterKey fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.INCORRECT_OS_VERSION);
        }
        KeyGenParameterSpec.Builder parameterSpecBuilder = new KeyGenParameterSpec.Builder("M",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setRandomizedEncryptionRequired(true)
                .setKeySize(128);
        if (Build.VERSION.SDK_INT >= 28) {
            parameterSpecBuilder.setIsStrongBoxBacked(true);
        }
        KeyGenParameterSpec keyGenParameterSpec = parameterSpecBuilder.build();
        try {
            keyGenerator.init(keyGenParameterSpec);
        } catch (InvalidAlgorithmParameterException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "generateMasterKey fail: " + e.getMessage());
            throw new SdkException(CryptoErrorCode.CANNOT_GENERATE_MASTER_KEY, e.getMessage());
        }

        // A keystore generator can reject a StrongBox request at generation time rather than at
        // init, which is why the fallback sits around generateKey.
        try {
            keyGenerator.generateKey();
        } catch ( Exception e) {
            // falling back to a key without StrongBox backing
            keyGenParameterSpec = new KeyGenParameterSpec.Builder("M",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setRandomizedEncryptionRequired(true)
                    .setKeySize(128)
                    .build();
            try {
                keyGenerator.init(keyGenParameterSpec);
            } catch (InvalidAlgorithmParameterException e1) {
                throw new SdkException(CryptoErrorCode.CANNOT_GENERATE_MASTER_KEY, e1.getMessage());
            }
        }
        keyGenerator.generateKey();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void checkKey(SecretKey secretKey) {
        SecretKeyFactory factory = null;

        try {
            factory = SecretKeyFactory.getInstance(secretKey.getAlgorithm(), "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "checkKey fail: " + e.getMessage());
            e.printStackTrace();
        }

        try {
            KeyInfo secretKeyInfo = (KeyInfo) factory.getKeySpec(secretKey, KeyInfo.class);
            if(!secretKeyInfo.isInsideSecureHardware()) {
                new NativeAriaBridge().configure(13,(byte)64);
                Logger.instance().e(TAG, "checkKey fail: isInsideSecureHardware is false");
            }
        } catch (Exception e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            new NativeAriaBridge().configure(13,(byte)64);
            Logger.instance().e(TAG, "checkKey fail: " + e.getMessage());
        }
    }

    /**
     * On ENCRYPT, saves the IV hex under the ciphertext hex and refreshes the hash, so
     * createCipher can find the IV later; DECRYPT saves nothing. A failure maps to CANNOT_DECRYPT
     * or CANNOT_ENCRYPT according to mode.
     */
    private static byte[] makeTransform(Context context, Cipher cipher, Mode mode, byte[] encryptedKey) throws SdkException {
        byte[] resultOfTransform = null;
        try {
            resultOfTransform = cipher.doFinal(encryptedKey);
            if (mode == Mode.ENCRYPT) {
                LocalePreferences.save(context, ByteUtils2.toHex(resultOfTransform),
                        ByteUtils2.toHex(cipher.getIV()));
                HashSumPreferences.save(context);
            }
        } catch (BadPaddingException | IllegalBlockSizeException | IllegalStateException e) {
            new NativeAriaBridge().configure(13,(byte)-128);
            Logger.instance().e(TAG, "makeTransform fail: " + e.getMessage());
            throw new SdkException(mode == Mode.DECRYPT ? CryptoErrorCode.CANNOT_DECRYPT : CryptoErrorCode.CANNOT_ENCRYPT, e.getMessage());
        }
        return resultOfTransform;
    }
}
