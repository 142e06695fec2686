package com.torrovik.cardterminal.hal;

import android.content.Context;

import com.sdk.common.keystore.KeystoreEncrypter;
import com.sdk.common.keystore.LockGuard;

/**
 * Key accessor for operations with the assets key and the token key.
 * <p>
 * This class delegates cryptographic operations to the KeystoreEncrypter instance
 * for the respective key alias.
 * </p>
 */
class RklKeyAccessor {
    
    /**
     * Creates a new RklKeyAccessor.
     *
     * @return a new RklKeyAccessor instance
     */
    public static RklKeyAccessor getInstance() {
        // Returns a new accessor on every call. The accessor has no fields, so any key state lives
        // behind KeystoreEncrypter.getInstance for each alias.
        return new RklKeyAccessor();
    }
    
    /**
     * Decrypts data using the assets key.
     *
     * @param encryptedData the encrypted data
     * @param iv the initialization vector
     * @param tag the authentication tag
     * @param additionalData additional data passed to the decryption
     * @param context the application context
     * @return the decrypted data
     * @throws Exception if decryption fails
     */
    public byte[] decryptWithAssetsKey(byte[] encryptedData, byte[] iv, byte[] tag, byte[] additionalData, Context context) throws Exception {
        // Assets-key methods all use KeyAlias.ASSETS_KEY and token-key methods KeyAlias.TOKEN_KEY.
        // Swapping an alias changes which key an operation uses.
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        return encrypter.decrypt(encryptedData, iv, tag, additionalData, context);
    }
    
    /**
     * Passes the given string to the assets key encrypter.
     *
     * @param keyData the string data
     * @throws Exception if the operation fails
     */
    public void setAssetsKeyComponent(String keyData) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        // Forwards keyData unchanged. Nothing is returned, so a failure shows only as an
        // exception.
        encrypter.openForWrite(keyData);
    }
    
    /**
     * Returns the assets key data for the given name.
     *
     * @param fileName the name of the data
     * @return the assets key data as a byte array
     * @throws Exception if reading the assets key data fails
     */
    public byte[] getAssetsKeyData(String fileName) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        // fileName goes unchanged to readEncryptedFile, and its bytes are returned as is.
        return encrypter.readEncryptedFile(fileName);
    }
    
    /**
     * Computes the assets key value from the provided input data.
     *
     * @param input the input data
     * @return the computed value
     * @throws Exception if computing the key value fails
     */
    public long computeAssetsKeyValue(byte[] input) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        // Returns whatever writeBytes returns, without change.
        return encrypter.writeBytes(input);
    }
    
    /**
     * Clears the assets key state.
     *
     * @throws Exception if clearing the assets key fails
     */
    public void clearAssetsKey() throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.ASSETS_KEY);
        // Delegates to closeStreams on the assets-key encrypter.
        encrypter.closeStreams();
    }
    
    /**
     * Retrieves a token session using the token key.
     * <p>
     * Obtains a shared lock and wraps it in a RklSessionHandle for token operations.
     * </p>
     *
     * @return the RklSessionHandle for token operations
     * @throws Exception if retrieving the token session fails
     */
    public RklSessionHandle getTokenSession() throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
        // The handle wraps the lock without taking it. Callers must call activate before token
        // work and deactivate afterwards.
        LockGuard session = encrypter.getSharedLock();
        return new RklSessionHandle(session);
    }
    
    /**
     * Encrypts data using the token key.
     *
     * @param key the data to encrypt
     * @return the encrypted data
     * @throws Exception if encryption fails
     */
    public byte[] encryptWithTokenKey(byte[] key) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
        return encrypter.encrypt(key);
    }
    
    /**
     * Decrypts data using the token key.
     *
     * @param encryptedKey the encrypted data
     * @return the decrypted data
     * @throws Exception if decryption fails
     */
    public byte[] decryptWithTokenKey(byte[] encryptedKey) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
        // Single-argument decrypt, unlike the assets-key path, which also takes IV, tag,
        // additional data and a context.
        return encrypter.decrypt(encryptedKey);
    }
    
    /**
     * Loads the token key by saving the provided key.
     *
     * @param key the key data to use
     * @throws Exception if loading the token key fails
     */
    public void loadTokenKey(byte[] key) throws Exception {
        KeystoreEncrypter encrypter = KeystoreEncrypter.getInstance(KeystoreEncrypter.KeyAlias.TOKEN_KEY);
        encrypter.saveToken(key);
    }
}
