/*
 * Stand-in for Android's key store (provider "AndroidKeyStore", which the device's system provides
 * and the JVM has not): software keys kept in memory.
 */
package com.sdk.common.keystore.standin;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactorySpi;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provider "AndroidKeyStore" with a key store, an AES key generator that stores the key under the
 * spec's alias, and a key factory.
 * The keys are software keys, so the factory gives no KeyInfo (it cannot say "inside secure
 * hardware"), as a device without hardware backing would fail that check.
 */
public final class SoftwareAndroidKeyStore extends Provider {
    public static final Map<String, SecretKey> KEYS = new HashMap<>();

    private SoftwareAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "software Android keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        put("SecretKeyFactory.AES", Factory.class.getName());
    }

    public static synchronized void install() {
        // a provider left by a test in another Robolectric sandbox has that sandbox's classes
        if (Security.getProvider("AndroidKeyStore") != null
                && Security.getProvider("AndroidKeyStore").getClass() != SoftwareAndroidKeyStore.class) {
            Security.removeProvider("AndroidKeyStore");
        }
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new SoftwareAndroidKeyStore());
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            synchronized (KEYS) {
                return KEYS.get(alias);
            }
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            SecretKey key = (SecretKey) engineGetKey(alias, null);
            return key == null ? null : new KeyStore.SecretKeyEntry(key);
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            synchronized (KEYS) {
                KEYS.put(alias, (SecretKey) key);
            }
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void engineDeleteEntry(String alias) {
            synchronized (KEYS) {
                KEYS.remove(alias);
            }
        }

        @Override
        public Enumeration<String> engineAliases() {
            synchronized (KEYS) {
                return Collections.enumeration(KEYS.keySet());
            }
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            synchronized (KEYS) {
                return KEYS.containsKey(alias);
            }
        }

        @Override
        public int engineSize() {
            synchronized (KEYS) {
                return KEYS.size();
            }
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is needed");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            byte[] key = new byte[spec.getKeySize() / 8];
            random.nextBytes(key);
            SecretKey secretKey = new SecretKeySpec(key, "AES");
            synchronized (KEYS) {
                KEYS.put(spec.getKeystoreAlias(), secretKey);
            }
            return secretKey;
        }
    }

    public static final class Factory extends SecretKeyFactorySpi {
        @Override
        protected SecretKey engineGenerateSecret(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("keys are generated in the key store");
        }

        @Override
        protected KeySpec engineGetKeySpec(SecretKey key, Class<?> keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("software key: no KeyInfo");
        }

        @Override
        protected SecretKey engineTranslateKey(SecretKey key) {
            return key;
        }
    }
}
