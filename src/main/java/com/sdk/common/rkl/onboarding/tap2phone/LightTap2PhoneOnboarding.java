/*
 * Runs the light onboarding variant, which reuses a key pair already saved on the terminal's RKL
 * device instead of generating one, and tags both CA requests with the LIGHT schema. Before the
 * certificate request is built, the stored root, CAD and terminal certificates are checked as a
 * chain, and any failure stops onboarding with CAD_CERT_NOT_VERIFIED. The CA response is handled
 * as in the full variant: POS certificates are installed first, then the host certificate and URI
 * are stored, but no completion listener is notified. KlkKeyWatcher uses an instance of this class
 * as its DownloadListener.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;
import android.os.Build.VERSION_CODES;

import androidx.annotation.RequiresApi;

import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.sdk.common.Translator;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.CertificateUtils;
import com.sdk.common.keystore.KeyCertStore;
import com.sdk.common.keystore.RklException;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.openssl.PEMKeyPair;

import terminal.errors.InitializationException;
import app.cashbox.exception.TransportException;

public class LightTap2PhoneOnboarding extends AbstractTap2PhoneOnboarding {
    @Override
    protected void fillInitRequest(CAInitRequestMessage caInitRequestMessage) {
        caInitRequestMessage.setSchema(Level2.LIGHT);
    }

    @Override
    protected void fillCertRequest(CAT2PCertRequestMessage caT2PCertRequestMessage) {
        // No JWS is attached in this variant; only the schema is set.
        caT2PCertRequestMessage.setSchema(Level2.LIGHT);
    }

    @Override
    protected void prepareCertRequest(Context context) throws RklException {
        try {
            Certificate rootCert = CertificateManager.getRootCertificate(context);
            Certificate cadCert = CertificateManager.getCadCertificate(context);
            Certificate termCert = CertificateManager.getTerminalCertificate(context);

            // The checks short-circuit in order: root fingerprint, then CAD signed by root, then
            // terminal signed by CAD; the first failure skips the rest.
            if (!CertificateManager.hasExpectedFingerprint(rootCert)
                    || !CertificateUtils.isSignedBy(cadCert, rootCert)
                    || !CertificateUtils.isSignedBy(termCert, cadCert)
            ) {
                new ByteValueWriter().write(8, (byte) 8);
                throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_VERIFIED);
            }

        } catch (RklException e) {
            // The RklException thrown above is rethrown unchanged so the generic catch below does
            // not wrap it; any other exception is printed and mapped to the same
            // CAD_CERT_NOT_VERIFIED code.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RklException(Tap2PhoneErrorCode.CAD_CERT_NOT_VERIFIED);
        }
    }

    @Override
    protected PEMKeyPair createKeyPair(Context context) throws RklException {
        try {
            // Load failures are told apart: a public key failure becomes RKL_FAIL_LOAD_PUBLIC_KEY
            // (33) and a private key failure becomes RKL_FAIL_LOAD_PRIVATE_KEY (18).
            return AbstractTerminal.getInstance().getCryptoDevice().getRKL().getSavedKeyPair(context);
        } catch (LoadPublicKeyException ex) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_LOAD_PUBLIC_KEY);
        } catch (LoadPrivateKeyException ex) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_LOAD_PRIVATE_KEY);
        }
    }

    @Override
    protected CAT2PResponseMessage sendInitRequest(Context context) throws RklException, InitializationException, TransportException {
        CAInitRequestMessage caInitRequestMessage = buildInitRequest(context);
        return Tap2PhoneConfig.getInstance().initRegistration(caInitRequestMessage);
    }

    @RequiresApi(api = VERSION_CODES.O)
    @Override
    protected CAT2PResponseMessage sendCertRequest(Context context, String nonce, Certificate caCertificate) throws RklException, InitializationException, TransportException {
        CAT2PCertRequestMessage caT2PCertRequestMessage = buildCertRequest(context, nonce, caCertificate);
        return Tap2PhoneConfig.getInstance().requestCerts(caT2PCertRequestMessage);
    }

    @Override
    protected void handleCertResponse(CAT2PResponseMessage caT2PResponseMessage, Context context, boolean reversion) throws RklException {
        reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_AFTER_GETCERTS"));

        // The host certificate and host URI are written only after the POS certificates parsed
        // from posPem are installed.
        boolean isPuttingSuccess = installCertificates(context,
                parseCertificates(caT2PResponseMessage.getData().getPosPem()));

        if (isPuttingSuccess) {
            try {
                KeyCertStore.writeCertificate(context, caT2PResponseMessage.getData().getConfig().getHostPem(), ConfigFileRegistry.ConfigFile.CERT_FILE_HOST);
                saveHostUri(context, caT2PResponseMessage.getData().getConfig().getHostUri());

                reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_END_LOAD_CERTS"));
            } catch (IOException e) {
                // An IOException from either write is printed and turned into SAVE_CERTS_FAIL
                // without running the certificate clean-up.
                e.printStackTrace();
                throw new RklException(Tap2PhoneErrorCode.SAVE_CERTS_FAIL);
            }
        } else {
            // On a failed install, the reversion flag goes to the inherited clean-up and then
            // SAVE_CERTS_FAIL is thrown.
            cleanUpCertificates(context, reversion);

            new ByteValueWriter().write(8, (byte) 8);
            throw new RklException(Tap2PhoneErrorCode.SAVE_CERTS_FAIL);
        }
    }
}
