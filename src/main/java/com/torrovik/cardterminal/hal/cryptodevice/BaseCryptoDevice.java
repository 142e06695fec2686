package com.torrovik.cardterminal.hal.cryptodevice;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torrovik.cardterminal.hal.cryptodevice.dukpt.BaseDUKPTOperator;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.pinentryhandler.BaseOnlinePinEntryHandler;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.openssl.PEMKeyPair;

/**
 * Entry point for a card terminal crypto device. The three getters must never return null. Remote
 * key loading is optional and may be absent.
 */
public interface BaseCryptoDevice {

    /**
     * Get the key manager for secure key operations.
     *
     * @return {@link BaseKeyManager} instance used for key management.
     */
    @NonNull
    BaseKeyManager getKeyManager();

    /**
     * Get the online PIN entry handler.
     *
     * @return {@link BaseOnlinePinEntryHandler} instance for PIN entry handling.
     */
    @NonNull
    BaseOnlinePinEntryHandler getOnlinePinEntryHandler();

    /**
     * Get the DUKPT operator.
     *
     * @return {@link BaseDUKPTOperator} instance for DUKPT operations.
     */
    @NonNull
    BaseDUKPTOperator getDUKPTOperator();

    /**
     * Set the Remote Key Loading (RKL) object for key loading operations.
     *
     * @param remoteKeyLoading The Remote Key Loading instance to be set.
     */
    void setRKL(@Nullable RemoteKeyLoading remoteKeyLoading);

    /**
     * Get the Remote Key Loading (RKL) object for key loading operations.
     *
     * @return {@link RemoteKeyLoading} instance assigned for key loading operations.
     */
    @Nullable
    RemoteKeyLoading getRKL();

    /**
     * RSA key pair handling for remote key loading, using Bouncy Castle types. Methods that use
     * the stored private key take a Context and may fail with LoadPrivateKeyException.
     */
    interface RemoteKeyLoading {

        boolean hasPrivateKey(@NonNull Context context);

        /**
         * Null is an allowed result, so callers must handle it before using the pair.
         */
        @Nullable
        PEMKeyPair getSavedKeyPair(@NonNull Context context) throws LoadPublicKeyException, LoadPrivateKeyException;

        /**
         * Takes no Context. saveKeyPair is the method that stores a pair.
         */
        @NonNull
        PEMKeyPair generateClearKeyPair() throws GenerateKeyPairException;

        @NonNull
        String generateCSR(@NonNull PEMKeyPair keyPair) throws CSRGenerationException;

        void deletePrivateKey(@NonNull Context context);

        byte[] decrypt(@NonNull Context context, byte[] encryptedData) throws LoadPrivateKeyException, DecryptException;

        byte[] encrypt(@NonNull Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;

        /**
         * Same as the encrypt method above, but with the padding given explicitly as an ASN.1
         * object.
         */
        byte[] encrypt(@NonNull Context context, byte[] data, @NonNull ASN1Object padding) throws LoadPrivateKeyException, EncryptException;

        /**
         * Signing failures are reported as EncryptException, because there is no separate signing
         * exception.
         */
        byte[] sign(@NonNull Context context, byte[] data) throws LoadPrivateKeyException, EncryptException;

        @NonNull
        RSAPrivateKey getPrivateKey(@NonNull Context context) throws LoadPrivateKeyException;

        void saveKeyPair(@NonNull Context context, @NonNull PEMKeyPair keyPair) throws SavePublicKeyException, SavePrivateKeyException;
    }
}
