package com.torrovik.asap;

import androidx.annotation.NonNull;

import app.crypto.errors.DecryptionException;
import app.crypto.errors.EncryptionException;
import app.crypto.errors.KeyException;

import org.bouncycastle.asn1.x509.Certificate;

import java.util.HashMap;
import java.util.Map;

/**
 * A CryptoProvider that hands each call to the provider registered for the protocol version in
 * use. selectVersion takes the version from the peer's token ("2.0", "2.1"); an empty or unknown
 * version selects the RSA ("2.0") provider.
 */
public class ProtocolVersions implements CryptoProvider {

    public static final String RSA_VERSION = "2.0";
    public static final String SHA1_RSA_VERSION = "2.1";
    public static final String RSA_PROTOCOL = RSA_VERSION;
    public static final String SHA1_RSA_PROTOCOL = SHA1_RSA_VERSION;

    private final Map<String, CryptoProvider> providers = new HashMap<>();
    private volatile String selected = RSA_VERSION;

    public ProtocolVersions register(String version, CryptoProvider provider) {
        providers.put(version, provider);
        return this;
    }

    public ProtocolVersions add(String version, CryptoProvider provider) {
        return register(version, provider);
    }

    public void selectVersion(String origin) {
        selected = providers.containsKey(origin) ? origin : RSA_VERSION;
    }

    private CryptoProvider current() throws KeyException {
        CryptoProvider provider = providers.get(selected);
        if (provider == null) {
            throw new KeyException("No crypto provider for version " + selected);
        }
        return provider;
    }

    @NonNull
    @Override
    public byte[] sign(byte[] data) throws KeyException, EncryptionException {
        return current().sign(data);
    }

    @NonNull
    @Override
    public boolean verify(byte[] req, byte[] decryptedSign, Certificate serverCertificate) throws KeyException, DecryptionException {
        return current().verify(req, decryptedSign, serverCertificate);
    }

    @NonNull
    @Override
    public byte[] encrypt(byte[] data, Certificate key) throws KeyException, EncryptionException {
        return current().encrypt(data, key);
    }

    @NonNull
    @Override
    public byte[] decrypt(byte[] data) throws KeyException, DecryptionException {
        return current().decrypt(data);
    }

    @NonNull
    @Override
    public byte[] digest(String data, String salt) {
        return providers.get(selected).digest(data, salt);
    }

    @NonNull
    @Override
    public boolean verifyDigest(String data, String salt, String sign) {
        return providers.get(selected).verifyDigest(data, salt, sign);
    }
}
