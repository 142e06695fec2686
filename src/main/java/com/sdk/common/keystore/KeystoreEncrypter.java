/*
 * Encrypts and decrypts SDK data with a triple-DES key whose material sits in a hex file, wrapped
 * by an AES key held in the Android Keystore, with one lazily created instance per key alias. The
 * first time an instance is built for an alias, it generates an AES-128 ECB/PKCS7 keystore key and
 * writes a 16-byte nonce, encrypted with that key, as hex to a per-alias file under the app's
 * conffiles directory. Each operation unwraps that nonce into a 24-byte key for Bouncy Castle
 * DESede with PKCS7 padding, used for byte arrays, callback-driven chunk loops and encrypted file
 * streams. The byte-array path caches the unwrapped key for 500 ms before a timer zeroes it; the
 * callback and file paths load a fresh copy. A separate decrypt entry picks, by file name, between
 * the terminal crypto device and this class's own decryption.
 */
package com.sdk.common.keystore;

import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.RequiresApi;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.common.CipherFilterInputStream;
import com.torrovik.common.ConfigFileRegistry.ConfigFile;
import com.torrovik.common.NativeBridge;
import com.sdk.common.AppConfig;
import com.sdk.common.exception.CryptoErrorCode;
import com.sdk.common.exception.SdkException;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.utils.RandomUtils;
import app.util.codec.ByteUtils2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

public class KeystoreEncrypter implements BaseKeystoreEncrypter {
    /**
     * One instance per alias, filled lazily by the synchronized getInstance; repeated lookups for
     * the same alias return the same object.
     */
    private static HashMap<KeyAlias, KeystoreEncrypter> instances;
    private static LockGuard sharedLock;
    /**
     * Bare file names that openForWrite writes as plain bytes instead of through the cipher
     * stream.
     */
    private static final ArrayList<String> noEncryptFiles = AbstractTerminal.getNotEncryptFiles(AbstractTerminal.getNoEncryptT2pFiles());

    private final KeyAlias keyAlias;
    /**
     * Per-instance lock held for the whole loop in lockDecrypt and lockEncrypt, so two callback
     * loops on one instance do not interleave.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Keyed by alias, but each instance stores and reads only the entry for its own keyAlias.
     */
    private HashMap<KeyAlias, KeyStore> keyStores = new HashMap<>();
    private HashMap<KeyAlias, SecretKey> secretKeys = new HashMap<>();
    /**
     * Name of the file, inside the conffiles directory, that holds the hex-encoded AES-wrapped
     * nonce for each alias; both the key file reader and writer resolve it through keyAlias.
     */
    private final HashMap<KeyAlias, String> keyFileNames = new HashMap<KeyAlias, String>() {{
        put(KeyAlias.ASSETS_KEY, "serial_asset_data.txt");
        put(KeyAlias.TOKEN_KEY, "language.txt");
    }};

    /**
     * Set by openForWrite only for files that are encrypted; writeBytes uses its being non-null to
     * choose between the encrypted and the plain stream.
     */
    private CipherOutputStream cipherStream = null;
    private OutputStream fileStream = null;


    /**
     * Unwrapped 24-byte triple-DES key used only by crypt; null until first use and reset to null,
     * after zeroing, 500 ms later by keyTimer.
     */
    private byte[] cachedKey = null;
    private Timer keyTimer;


    public static KeyAlias defaultAlias() {
        return KeyAlias.ASSETS_KEY;
    }

    /**
     * Matches name against each alias's stored string, such as "KEYSTORE_TOKEN"; any name that
     * matches none, including null, falls back to the default ASSETS_KEY instance.
     */
    synchronized public static KeystoreEncrypter getInstanceByName(String name) throws Exception {
        KeyAlias keyAlias = null;
        for (KeyAlias a : KeyAlias.values()) {
            if (a.value().equals(name)) {
                keyAlias = a;
                break;
            }
        }

        if (keyAlias == null) {
            return getDefaultInstance();
        } else {
            return getInstance(keyAlias);
        }
    }

    public static KeystoreEncrypter getDefaultInstance() throws Exception {
        return getInstance(defaultAlias());
    }

    /**
     * Synchronized so that two threads asking for the same alias cannot both run the constructor,
     * which may generate a keystore key and overwrite the key file.
     */
    synchronized public static KeystoreEncrypter getInstance(KeyAlias keyAlias) throws Exception {

        if (instances == null) {
            instances = new HashMap<>();
        }
        KeystoreEncrypter instance = instances.get(keyAlias);
        if (instance == null) {
            instance = new KeystoreEncrypter(keyAlias);
            instances.put(keyAlias, instance);
        }
        return instance;
    }

    /**
     * Mode of the cipher - encryption or decryption.
     */
    private enum CipherMode {
        ENCRYPT, DECRYPT
    }

    /**
     * Names (aliases) of keystore encryption keys.
     */
    public enum KeyAlias {
        /**
         * The string value is the Android Keystore alias under which the AES wrapping key is
         * stored.
         */
        ASSETS_KEY("KEYSTORE_ASSETS"),
        TOKEN_KEY("KEYSTORE_TOKEN");

        private String value;

        KeyAlias(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }

    /**
     * Creates an instance of KeystoreEncrypter class.
     *
     */
    private KeystoreEncrypter(KeyAlias keyAlias) throws Exception {
        // The Android Keystore key generation API used here needs API 23; on older versions
        // construction fails with INCORRECT_OS_VERSION.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Order matters: the keystore must be in the map and keyAlias assigned before
            // needsKeyGeneration and generateKey, because both, and loadSecretKey, read them.
            keyStores.put(keyAlias, loadKeyStore());
            this.keyAlias = keyAlias;

            if (needsKeyGeneration(keyStores.get(keyAlias)))
                generateKey();

            // Runs after any generation, so a freshly generated key is loaded too; loadCachedKey
            // later takes this key from secretKeys to unwrap the nonce.
            secretKeys.put(keyAlias, loadSecretKey());
        } else {
            throw new SdkException(CryptoErrorCode.INCORRECT_OS_VERSION);
        }
    }

    /**
     * Encrypts or decrypts given data.
     *
     * @param src data to encrypt or decrypt
     * @param mode encryption or decryption mode
     * @return resulting encrypted or decrypted data
     */
    private synchronized byte[] crypt(final CipherMode mode, final byte[] src) throws Exception {
        // An empty input is returned as the same array without touching the key or the key file.
        if (src.length == 0)
            return src;

        // Only the first call after a wipe reads and unwraps the key file; calls within the next
        // 500 ms reuse the cached key. For example, a call at 0 ms loads the key, a call at 300 ms
        // reuses it, and a call at 600 ms loads it again.
        if (cachedKey == null) {
            cachedKey = loadCachedKey();

            if (keyTimer != null) {
                keyTimer.cancel();
            }

            // A new Timer is made per load because the wipe task cancels its own timer after
            // running.
            keyTimer = new Timer();
            keyTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Takes the same monitor as the synchronized crypt, so the key cannot be
                    // zeroed in the middle of an operation that is using it.
                    synchronized (KeystoreEncrypter.this) {
                        if (cachedKey != null) {
                            // Overwrites the 24 key bytes with zeros before the reference is
                            // dropped, so the key does not remain in the array.
                            System.arraycopy(new byte[24], 0, cachedKey, 0, 24);
                        }
                        cachedKey = null;
                        keyTimer.cancel();
                    }
                }
            }, 500);
        }

        BufferedBlockCipher cipher = createDesCipher(mode == CipherMode.ENCRYPT, cachedKey);
        try {
            return processData(cipher, src);
        } catch (Exception ex) {
            // Any failure during processing is reported as CANNOT_DECRYPT or CANNOT_ENCRYPT
            // depending on the mode, with the original message attached.
            CryptoErrorCode errCode = (mode == CipherMode.DECRYPT) ? CryptoErrorCode.CANNOT_DECRYPT : CryptoErrorCode.CANNOT_ENCRYPT;
            throw new SdkException(errCode, ex.getMessage());
        }
    }

    /**
     * Loads Android keystore from the device.
     *
     * @return keystore instance
     */
    private KeyStore loadKeyStore() throws SdkException {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null opens the device-backed Android Keystore; it takes no file or
            // password.
            keyStore.load(null);
            return keyStore;
        } catch (CertificateException | IOException | NoSuchAlgorithmException | KeyStoreException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_KEYSTORE, ex.getMessage());
        }
    }

    /**
     * Checks if encryption key is already in the keystore.
     *
     * @param keyStore the keystore to examine
     * @return true if the key needs to be generated, false if the key is already there
     */
    private boolean needsKeyGeneration(final KeyStore keyStore) throws SdkException {
        // A null keystore is treated as needing no generation; loadSecretKey then fails with
        // CANNOT_GET_KEYSTORE_ENCRYPTER_KEY.
        if (keyStore == null)
            return false;

        boolean containsKey;
        try {
            containsKey = keyStore.containsAlias(keyAlias.value());
        } catch (KeyStoreException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_KEYSTORE, ex.getMessage());
        }

        return !containsKey;
    }

    /**
     * Generates new encryption key and saves it to the keystore.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateKey() throws SdkException {
        // generate the key
        KeyGenerator keyGenerator;
        try {
            // A missing AES provider in the Android Keystore is reported as INCORRECT_OS_VERSION.
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException ex) {
            throw new SdkException(CryptoErrorCode.INCORRECT_OS_VERSION);
        }

        final String padding = KeyProperties.ENCRYPTION_PADDING_PKCS7;

        KeyGenParameterSpec keySpec;
        // Block mode and padding here must match createCipher, because a keystore key can only be
        // used with the modes it was created for. ECB has no IV, so randomized encryption is
        // turned off to let this key encrypt.
        keySpec = new KeyGenParameterSpec.Builder(
                keyAlias.value(),
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(padding)
                .setRandomizedEncryptionRequired(false)
                .setKeySize(128)
                .build();
        try {
            keyGenerator.init(keySpec);
        } catch (InvalidAlgorithmParameterException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY, ex.getMessage());
        }

        // The key is stored in the keystore under keyAlias.value(); the returned object is not
        // needed because loadSecretKey reads it back from the keystore.
        keyGenerator.generateKey();

        // generate nonce and encrypt it using the key
        try (FileWriter writer = openKeyFileWriter()) {
            byte[] nonce;
            // In Tap2Phone mode the nonce bytes come from the native bridge; otherwise they are 16
            // random bytes.
            if (AppConfig.isTap2Phone()) {
                NativeBridge nativeBridge = new NativeBridge();
                byte[] data = nativeBridge.readBytes();
                nonce = data;
            } else {
                nonce = RandomUtils.randomBytes(16);
            }
            Cipher cipher = createCipher(loadSecretKey(), CipherMode.ENCRYPT);
            try {
                // With AES/ECB/PKCS7, a 16-byte nonce encrypts to 32 bytes, because a full padding
                // block is added; that gives 64 hex characters, which is exactly the buffer size
                // loadCachedKey reads.
                writer.write(ByteUtils2.toHex(cipher.doFinal(nonce)));
                // Zeroes the first 16 bytes of the plain nonce once its encrypted form is written.
                System.arraycopy(new byte[16], 0, nonce, 0, 16);
            } catch (Exception ex) {
                throw new SdkException(CryptoErrorCode.CANNOT_ENCRYPT, ex.getMessage());
            }
        } catch (IOException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_WRITE_ENCRYPTION_KEY, ex.getMessage());
        }

    }

    /**
     * Loads encryption key from keystore.
     *
     * @return key retrieved from keystore
     */
    private SecretKey loadSecretKey() throws SdkException {
        try {
            // Guards against constructor order: the keystore must already be in keyStores for this
            // alias.
            if (!keyStores.containsKey(keyAlias) || keyStores.get(keyAlias) == null) {
                throw new SdkException(CryptoErrorCode.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY);
            }
            KeyStore.Entry entry = Objects.requireNonNull(keyStores.get(keyAlias)).getEntry(keyAlias.value(), null);
            // A missing entry gives a null entry and a NullPointerException here, which the catch
            // below maps to CANNOT_GET_KEYSTORE_ENCRYPTER_KEY.
            return ((KeyStore.SecretKeyEntry) entry).getSecretKey();
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableEntryException | NullPointerException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_GET_KEYSTORE_ENCRYPTER_KEY, ex.getMessage());
        }
    }

    /**
     * Creates a cipher instance.
     *
     * @param key  encryption key
     * @param mode encryption or decryption mode
     * @return cipher instance
     */
    private Cipher createCipher(final SecretKey key, final CipherMode mode) throws SdkException {
        final String blockMode = KeyProperties.BLOCK_MODE_ECB;
        final String padding = KeyProperties.ENCRYPTION_PADDING_PKCS7;
        // Builds "AES/ECB/PKCS7Padding", the same settings the keystore key was generated with in
        // generateKey.
        final String transformation = KeyProperties.KEY_ALGORITHM_AES + '/' + blockMode + '/' + padding;

        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init((mode == CipherMode.DECRYPT) ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, key);
            return cipher;
        } catch (InvalidKeyException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_INIT_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY, ex.getMessage());
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ex) {
            throw new SdkException(CryptoErrorCode.CANNOT_CREATE_CIPHER_FOR_KEYSTORE_ENCRYPTER_KEY, ex.getMessage());
        }

    }

    /**
     * Indexes are fixed per kind; only GENERIC_KEY's index is passed on, to Tap2PhoneKeyParam in
     * decrypt.
     */
    enum KeyKind {
        GENERIC_KEY(1),
        PRIVATE_KEY(0),
        DEVICE_CERTS(2),
        DEFAULT(-1);

        private int index;

        KeyKind(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }

    /**
     * The kind comes only from the last path segment; any file that ConfigFile does not map to a
     * key or certificate entry is DEFAULT.
     */
    private KeyKind keyKindOf(String nameData) {
        String fileName = fileNameOf(nameData);
        ConfigFile configFile = ConfigFile.lookupByFileName(fileName);
        KeyKind keyKind = KeyKind.DEFAULT;
        if (configFile == ConfigFile.GENERIC_KEY) {
            keyKind = KeyKind.GENERIC_KEY;
        } else if (configFile == ConfigFile.KEY_FILE_PRIVATE) {
            keyKind = KeyKind.PRIVATE_KEY;
        } else if (isGenericCertFile(configFile) || isCertFile(configFile)) {
            keyKind = KeyKind.DEVICE_CERTS;
        }
        return keyKind;
    }

    private String fileNameOf(String nameData) {
        // For example, "dir/sub/key.txt" splits into three parts, giving "key.txt". An input of
        // "/" splits into no parts, because trailing empty strings are dropped, and so gives null.
        String[] splits = nameData.split("/");
        if (splits.length == 0) return null;
        return splits[splits.length - 1];
    }

    private boolean isGenericCertFile(ConfigFile fileName) {
        return (
                fileName == ConfigFile.GENERIC_CERT_FILE_ROOT ||
                        fileName == ConfigFile.GENERIC_CERT_FILE_CAD ||
                        fileName == ConfigFile.GENERIC_CERT_FILE_TERM
        );
    }

    private boolean isCertFile(ConfigFile fileName) {
        return (
                fileName == ConfigFile.CERT_FILE_ROOT ||
                        fileName == ConfigFile.CERT_FILE_CAD ||
                        fileName == ConfigFile.CERT_FILE_TERM
        );
    }

    /**
     * @return Decrypted and cached key from file
     */
    private byte[] loadCachedKey() throws SdkException {
        byte[] decipheredNonce;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The AES keystore key unwraps the nonce; this requires the constructor to have put
            // the key into secretKeys for this alias.
            Cipher cipher = createCipher(secretKeys.get(keyAlias), CipherMode.DECRYPT);
            decipheredNonce = new byte[24];
            // read encrypted nonce from file
            char[] nonceEncrypted = new char[64];
            try (FileReader reader = openKeyFileReader()) {
                if (reader != null) {
                    // Reads up to the 64 hex characters written by generateKey, which is 32
                    // encrypted bytes.
                    reader.read(nonceEncrypted);
                    // Decryption strips the PKCS7 padding block, leaving the 16-byte nonce.
                    byte[] encrypted = ByteUtils2.fromHex(new String(nonceEncrypted));
                    try {
                        byte[] deciphered = cipher.doFinal(encrypted);
                        // Builds the 24-byte key as nonce bytes 0–15 followed again by bytes 0–7,
                        // so the third 8-byte DES key equals the first (two-key triple DES).
                        System.arraycopy(deciphered, 0, decipheredNonce, 0, 16);
                        System.arraycopy(deciphered, 0, decipheredNonce, 16, 8);
                    } catch (Exception ex) {
                        throw new SdkException(CryptoErrorCode.CANNOT_DECRYPT, ex.getMessage());
                    }
                } else {
                    // Reached when openKeyFileReader found no key file.
                    throw new SdkException(CryptoErrorCode.CANNOT_READ_ENCRYPTION_KEY);
                }
            } catch (IOException ex) {
                throw new SdkException(CryptoErrorCode.CANNOT_READ_ENCRYPTION_KEY, ex.getMessage());
            }
        } else {
            throw new SdkException(CryptoErrorCode.INCORRECT_OS_VERSION);
        }
        return decipheredNonce;
    }

    private byte[] processData(BufferedBlockCipher cipher, byte[] in) throws Exception {
        // getOutputSize gives an upper bound, which for decryption still includes the padding to
        // be removed. For example, encrypting 10 bytes with the 8-byte DESede block gives 16
        // output bytes.
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int copyBytesLen = cipher.processBytes(in, 0, in.length, out, 0);
        // doFinal writes the last block (adding or removing padding) after the bytes already
        // processed, and leaves the cipher reset for reuse.
        int finalBytesLen = cipher.doFinal(out, copyBytesLen);
        // Trims the buffer to the real output length, which after decryption is smaller than the
        // size reserved above.
        byte[] ret = new byte[copyBytesLen + finalBytesLen];
        System.arraycopy(out, 0, ret, 0, ret.length);
        return ret;
    }

    private PaddedBufferedBlockCipher createDesCipher(boolean forEncryption, byte[] key) {
        // PaddedBufferedBlockCipher uses PKCS7 padding unless told otherwise; the key must be 16
        // or 24 bytes for DESede.
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new DESedeEngine());
        cipher.init(forEncryption, new KeyParameter(key));
        return cipher;
    }

    //// Public section
    @Override
    public BufferedBlockCipher encryptCipher() throws Exception {
        // Unwraps the key file on every call, bypassing the 500 ms cache used by crypt.
        return createDesCipher(true, loadCachedKey());
    }

    @Override
    public BufferedBlockCipher decryptCipher() throws Exception {
        return createDesCipher(false, loadCachedKey());
    }

    /**
     * For DEFAULT files, returns the input unchanged in a 256-byte buffer with a 0 byte after it,
     * so the input must be shorter than 256 bytes. Other kinds are decrypted into a 256-byte
     * buffer as newline-stripped hex text. On any failure it writes a kind-dependent byte to the
     * native bridge and returns an empty array.
     */
    @Override
    public byte[] decrypt(byte[] encryptedBytes, byte[] nullableKeyName, byte[] nullableName, byte[] data, Context nullableContext) {
        KeyKind keyKind = keyKindOf(new String(data));
        if (keyKind == KeyKind.DEFAULT) {
            byte[] result = new byte[256];
            result[encryptedBytes.length] = 0x0;
            System.arraycopy(encryptedBytes, 0, result, 0, encryptedBytes.length);
            return result;
        }
        byte[] userMessage = new byte[256];
        try {
            BaseCryptoDevice cryptoDevice = AbstractTerminal.getInstance().getCryptoDevice();
            byte[] decrypted = new byte[0];
            if (keyKind == KeyKind.PRIVATE_KEY) {
                // Key files hold hex text that may be wrapped over lines; the newlines are removed
                // before hex decoding.
                String encryptBytes = new String(encryptedBytes).replace("\n", "");
                if (cryptoDevice instanceof BaseTap2PhoneCryptoDevice) {
                    // A Tap2Phone crypto device needs its own parameter type; the private key
                    // passes no index, while the generic key below passes GENERIC_KEY's index 1.
                    decrypted = cryptoDevice.getKeyManager().decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, ByteUtils2.fromHex(encryptBytes), null, true, true, null));
                } else {
                    decrypted = cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, ByteUtils2.fromHex(encryptBytes)));
                }
            } else if (keyKind == KeyKind.GENERIC_KEY) {
                String encryptBytes = new String(encryptedBytes).replace("\n", "");
                if (cryptoDevice instanceof BaseTap2PhoneCryptoDevice) {
                    decrypted = cryptoDevice.getKeyManager().decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, ByteUtils2.fromHex(encryptBytes), keyKind.getIndex(), true, true, null));
                } else {
                    decrypted = cryptoDevice.getKeyManager().decrypt(new KeyParams(KeyType.SYMMETRIC, ByteUtils2.fromHex(encryptBytes)));
                }
            } else if (keyKind == KeyKind.DEVICE_CERTS) {
                String encryptBytes = new String(encryptedBytes).replace("\n", "");
                // Certificate files are not sent to the crypto device; they are decrypted with
                // this class's own triple-DES key through crypt.
                decrypted = decrypt(ByteUtils2.fromHex(encryptBytes));
            }
            String userMessageString = new String(decrypted);

            // Copies each character's low byte into the 256-byte buffer, so decrypted text longer
            // than 256 characters throws and takes the failure path.
            for (int i = 0; i < userMessageString.length(); i++) {
                userMessage[i] = (byte) userMessageString.toCharArray()[i];
            }
            // Unless the first three bytes are all zero, adds a newline and a 0 terminator after
            // the text. For example, "ABC" becomes 'A','B','C',0x0A,0 with the rest left zero.
            if (!(userMessage[0] == 0 && userMessage[1] == 0 && userMessage[2] == 0)) {
                userMessage[userMessageString.length()] = 0x0A;
                userMessage[userMessageString.length() + 1] = 0x0;
            }
        } catch (Exception e) {
            // Each kind writes a fixed byte value at index 8 of the native bridge before the empty
            // result is returned.
            if (keyKind == KeyKind.GENERIC_KEY) {
                new NativeBridge().writeByte(8, (byte) 0x20);
            } else if (keyKind == KeyKind.PRIVATE_KEY) {
                new NativeBridge().writeByte(8, (byte) 0x08);
            } else {
                new NativeBridge().writeByte(8, (byte) 0x08);
            }
            e.printStackTrace();
            return new byte[0];
        }
        return userMessage;
    }

    @Override
    public byte[] decrypt(final byte[] src) throws Exception {
        return crypt(CipherMode.DECRYPT, src);
    }

    @Override
    public byte[] encrypt(final byte[] src) throws Exception {
        return crypt(CipherMode.ENCRYPT, src);
    }

    @Override
    public void lockDecrypt(DataCallback dataCallback) throws Exception {
        try {
            // Holds the instance lock for the whole loop; the finally block releases it even if
            // crypt or the callback throws.
            lock.lock();
            // The loop stops when the callback reports cancellation or returns null. Each chunk is
            // processed on its own through crypt, so each encrypted chunk carries its own padding.
            while (!dataCallback.cancelled()) {
                byte[] prepared = dataCallback.dataForPrepare();
                if (prepared == null) {
                    break;
                }

                prepared = crypt(CipherMode.DECRYPT, prepared);
                dataCallback.preparedData(prepared);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void lockEncrypt(DataCallback dataCallback) throws Exception {
        try {
            lock.lock();
            while (!dataCallback.cancelled()) {
                byte[] prepared = dataCallback.dataForPrepare();
                if (prepared == null) {
                    break;
                }

                prepared = crypt(CipherMode.ENCRYPT, prepared);
                dataCallback.preparedData(prepared);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void decrypt(DataCallback dataCallback) throws Exception {
        // Loads a fresh key rather than the cached one; it is zeroed after the loop, but only when
        // no exception occurred.
        byte[] key = loadCachedKey();
        PaddedBufferedBlockCipher cipher = createDesCipher(false, key);
        try {
            // The same cipher is reused for every chunk, since processData's doFinal resets it, so
            // each chunk is decrypted as its own padded message.
            while (!dataCallback.cancelled()) {
                byte[] prepared = dataCallback.dataForPrepare();
                if (prepared == null) {
                    break;
                }

                // decrypt prepared data
                prepared = processData(cipher, prepared);
                dataCallback.preparedData(prepared);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SdkException(CryptoErrorCode.CANNOT_DECRYPT, ex.getMessage());
        }
        // clean the key
        System.arraycopy(new byte[key.length], 0, key, 0, key.length);
    }

    @Override
    public void encrypt(DataCallback dataCallback) throws Exception {
        byte[] key = loadCachedKey();
        // Same chunk loop as the decrypting version, each chunk padded separately; failures are
        // reported with CANNOT_DECRYPT.
        PaddedBufferedBlockCipher cipher = createDesCipher(true, key);
        try {
            while (!dataCallback.cancelled()) {
                byte[] prepared = dataCallback.dataForPrepare();
                if (prepared == null) {
                    break;
                }

                // encrypt prepared data
                prepared = processData(cipher, prepared);
                dataCallback.preparedData(prepared);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new SdkException(CryptoErrorCode.CANNOT_DECRYPT, ex.getMessage());
        }
    }

    /**
     * Opens filePath for overwrite and sets the streams that writeBytes uses. A file named in
     * noEncryptFiles is written plain; any other goes through a DESede cipher stream. Errors are
     * only printed, which leaves the streams unset.
     */
    public void openForWrite(String filePath) {
        try {
            File file = new File(filePath);

            if (!noEncryptFiles.contains(file.getName())) {
                BufferedBlockCipher encCipher = encryptCipher();
                fileStream = new FileOutputStream(file);
                // The cipher stream wraps the file stream; closeStreams must be called to flush
                // the final padded block.
                cipherStream = new CipherOutputStream(fileStream, encCipher);
            } else {
                fileStream = new FileOutputStream(file);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void closeStreams() {
        try {
            // The cipher stream is closed first, so its final padded block reaches the file before
            // the underlying stream is closed.
            if (cipherStream != null) {
                cipherStream.flush();
                cipherStream.close();
                cipherStream = null;
            }
            if (fileStream != null) {
                fileStream.flush();
                fileStream.close();
                fileStream = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the number of bytes given, which for an encrypted file is not the number written to
     * disk; it returns 0 after an I/O error.
     */
    public long writeBytes(byte[] data) {
        try {
            if (cipherStream != null) {
                cipherStream.write(data, 0, data.length);
            } else {
                fileStream.write(data, 0, data.length);
            }
            return data.length;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return 0;
    }


    public byte[] readEncryptedFile(String pathToFileName) {
        CipherFilterInputStream cipher = null;
        byte[] array = new byte[0];

        try {
            File file = new File(pathToFileName);

            // Reads in 64 KiB chunks.
            int bufferSize = 1 << 16;
            BufferedBlockCipher blockCipher = decryptCipher();
            // Bytes are decrypted as they are read; the whole plaintext is collected in memory.
            cipher = new CipherFilterInputStream(new FileInputStream(file), blockCipher);
            byte[] buffer = new byte[bufferSize];
            int len;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            while ((len = cipher.read(buffer)) != -1) {
                if (bufferSize == len) {
                    bytes.write(buffer);
                } else {
                    bytes.write(buffer, 0, len);
                }
            }
            // On any failure the exception is printed and an empty array is returned, or the
            // partial data is lost if reading had begun.
            array = bytes.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cipher != null) {
                try {
                    cipher.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return array;
    }

    public FileWriter openKeyFileWriter() {
        // Key files live in the app's files directory, under a conffiles subdirectory created on
        // demand.
        File directory = new File(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getFilesDir(), "conffiles");
        if (!directory.exists()) {
            directory.mkdir();
        }

        // The false flag truncates any existing key file, so a regenerated key replaces the old
        // wrapped nonce. Returns null if the file cannot be created or opened.
        File file = new File(directory, keyFileNames.get(keyAlias));
        if (!file.exists()) {
            try {
                boolean fileCreated = file.createNewFile();
                if (!fileCreated) {
                    return null;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        try {
            return new FileWriter(file, false);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private FileReader openKeyFileReader() {
        File directory = new File(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext().getFilesDir(), "conffiles");
        File file = new File(directory, keyFileNames.get(keyAlias));
        // A missing key file gives null, which loadCachedKey reports as
        // CANNOT_READ_ENCRYPTION_KEY.
        if (!file.exists()) {
            return null;
        }
        try {
            return new FileReader(file);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A single LockGuard shared by every instance, created on first request.
     */
    public LockGuard getSharedLock() {
        if (sharedLock == null) {
            sharedLock = new LockGuard(new ReentrantLock());
        }
        return sharedLock;
    }

    /**
     * Stores only the hash of the token, not the token itself, in preference storage under the
     * TOKEN key.
     */
    public void saveToken(byte[] token) {
        HashVerifier.PreferenceStorage.save(StateRouter.getInstance().getGlobalManager().getActivityManager().getContext(),
                HashVerifier.PreferenceKey.TOKEN, HashVerifier.hashBytes(token));
    }
}
