/*
 * Sets up Sentry crash and performance reporting. Reports go over a TLS connection that presents
 * the terminal's client certificate when one can be loaded. initCrashReporting builds the
 * SSLContext first: createSslContext gets key managers from createKeyManagers, which fills the
 * empty in-memory store made by createKeyStore with the device's private key and a
 * three-certificate chain. A failed key or certificate load is logged and leaves the store empty,
 * so the context is still built but has no client identity. A security failure while building the
 * context yields null, and Sentry then keeps its default socket factory.
 */
package com.sdk.common;

import android.content.Context;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.utils.logger.Logger;

import io.sentry.android.core.SentryAndroid;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.utils.CertKeyConverter;

import exceptions.CadCertException;
import exceptions.TermCertException;
import exceptions.TermGenericCertException;

public class CrashReporterSetup {

    private static final String LOG_TAG = "com.sdk.common.j";

    /**
     * Returns null instead of throwing when any GeneralSecurityException comes from key-manager
     * setup or TLS context creation, and initCrashReporting checks for that null. Null trust
     * managers and random source make the provider use its defaults.
     */
    private SSLContext createSslContext(Context context) {
        SSLContext sslContext = null;
        try {
            KeyManager[] keyManagers = createKeyManagers(context);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers, null, null);
        } catch (GeneralSecurityException e) {
            Logger.instance().e(LOG_TAG,"While getting SSLContext has happened exception: " + Log.getStackTraceString(e));
        }

        return sslContext;
    }

    /**
     * Stores one entry under alias "0": the private key from the terminal's crypto device, then
     * the terminal, CAD and root certificates, leaf first as a TLS chain expects. The same
     * password guards the store and the entry, and factory.init needs it to unlock the key. If any
     * load throws one of the caught exceptions, setKeyEntry is skipped and the factory works over
     * an empty store.
     */
    private KeyManager[] createKeyManagers(Context context) throws GeneralSecurityException {
        final char[] KEY = "".toCharArray();

        KeyStore keyStore = createKeyStore(KEY);
        try {
            PrivateKey privateKey =
                    CertKeyConverter.toPrivateKey(AbstractTerminal.getInstance().getCryptoDevice().getRKL().getPrivateKey(context));
            Certificate termCertificate =
                    CertKeyConverter.toCertificate(CertificateManager.getTerminalCertificate(context));
            Certificate cadCertificate =
                    CertKeyConverter.toCertificate(CertificateManager.getCadCertificate(context));
            Certificate rootCertificate =
                    CertKeyConverter.toCertificate(CertificateManager.getRootCertificate(context));
            Certificate[] chain = {termCertificate, cadCertificate, rootCertificate};

            keyStore.setKeyEntry("0", privateKey, KEY, chain);
        } catch (LoadPrivateKeyException e) {
            Logger.instance().e(LOG_TAG,"Key manager failed to load private key. Load new certificates.");
        } catch (KeyStoreException | TermGenericCertException e) {
            Logger.instance().e(LOG_TAG,"While loading private key has happened exception: " + Log.getStackTraceString(e));
        } catch (CadCertException e) {
            Logger.instance().e(LOG_TAG,"While loading CAD cert has happened exception: " + Log.getStackTraceString(e));
        } catch (TermCertException e) {
            Logger.instance().e(LOG_TAG,"While loading Root cert has happened exception: " + Log.getStackTraceString(e));
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance("X509");
        factory.init(keyStore, KEY);
        return factory.getKeyManagers();
    }

    /**
     * Loading from a null stream initialises an empty store of the platform default type, so an
     * IOException is not expected here and is rethrown as an AssertionError instead of being
     * declared.
     */
    private KeyStore createKeyStore(char[] keyPassword) throws GeneralSecurityException {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, keyPassword);
            return keyStore;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Needs the terminal singleton to be ready, since the options callback reads its model and
     * serial number. The SSL context is built before init, so the callback only captures the
     * finished result.
     */
    public void initCrashReporting(Context context) {
        SSLContext sslContext = createSslContext(context);

        SentryAndroid.init(context, options -> {
            options.setDsn("https://SENTRY_PUBLIC_KEY@sentry.example:2020/2");

            // Debugging
            options.setDebug(false);
            options.setAnrReportInDebug(true);
            // ANR (Android Not Responding)
            options.setAnrEnabled(true);
            // Attaching screenshot
            options.setAttachScreenshot(true);
            // Performance
            options.setCollectAdditionalContext(true);
            options.setEnablePerformanceV2(true);
            options.setTracesSampleRate(0.7);
            options.setProfilesSampleRate(0.5);
            // User interaction
            options.setEnableUserInteractionTracing(true);
            options.setEnableAppStartProfiling(true);
            // Activities
            options.setEnableAutoActivityLifecycleTracing(true);
            // App information
            options.setEnvironment(AbstractTerminal.getInstance().getModel() + "_" + "release");
            options.setTag("SN", AbstractTerminal.getInstance().getSN());


            // Only a non-null context replaces Sentry's socket factory. Otherwise reports go out
            // without a client certificate.
            if (sslContext != null) {
                options.setSslSocketFactory(sslContext.getSocketFactory());
            }
        });
    }
}
