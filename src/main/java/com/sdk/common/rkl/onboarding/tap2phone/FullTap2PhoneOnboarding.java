/*
 * Runs the full tap-to-phone onboarding variant. Both CA requests are tagged with the FULL schema,
 * and a fresh key pair is generated on the terminal's RKL device. The certificate request carries
 * a SafetyNet JWS obtained for the nonce the request already holds. awaitJws starts a
 * SafetyNetAttestor against the current activity and polls it from the calling thread until a
 * result appears or the wait runs out. When the CA answers, the POS certificates are installed
 * first, and only then are the host certificate and host URI stored and the listener told that
 * installation is done.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.app.Activity;
import android.content.Context;
import android.os.Build.VERSION_CODES;

import androidx.annotation.RequiresApi;

import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.sdk.common.Translator;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.keystore.KeyCertStore;
import com.sdk.common.keystore.RklException;
import com.sdk.common.rkl.onboarding.StatusUpdater;
import com.sdk.common.logics.common.staterouter.StateRouter;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.openssl.PEMKeyPair;

import terminal.errors.InitializationException;
import app.cashbox.exception.TransportException;

public class FullTap2PhoneOnboarding extends AbstractTap2PhoneOnboarding {
    /**
     * The listener may be null; handleCertResponse checks it before calling showInstallDone.
     */
    public FullTap2PhoneOnboarding(StatusUpdater listener) {
        this.listener = listener;
    }

    @Override
    protected void fillInitRequest(CAInitRequestMessage caInitRequestMessage) {
        caInitRequestMessage.setSchema(Level2.FULL);
    }

    @Override
    protected void fillCertRequest(CAT2PCertRequestMessage caT2PCertRequestMessage) throws RklException {
        // The nonce must already be set on the message, since it is what gets attested; if
        // attestation does not finish in time the JWS comes back null and is set as is.
        String nonce = caT2PCertRequestMessage.getNonce();
        String jws = awaitJws(nonce);

        caT2PCertRequestMessage.setJws(jws);
        caT2PCertRequestMessage.setSchema(Level2.FULL);
    }

    // Ждёт результат аттестации: до 50 проверок с интервалом 500 мс
    private String awaitJws(String nonce) throws RklException {
        SafetyNetAttestor safetyNetAttestor = new SafetyNetAttestor(nonce);

        Activity activity = StateRouter.getInstance().getGlobalManager().getActivityManager().getActivity();
        safetyNetAttestor.attest(activity);

        int i = 0;
        int slots = 50;

        // The loop sleeps before checking the counter, so it breaks on the 51st pass when i
        // reaches 50: at most 51 pauses of 500 ms, about 25.5 seconds. The result is written by a
        // listener bound to the activity, and Play services runs that listener on the main thread,
        // so this wait only sees the result when it is called from another thread. An interrupted
        // sleep becomes JWS_GEN_FAIL.
        while (safetyNetAttestor.getJwsResult() == null) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                throw new RklException(Tap2PhoneErrorCode.JWS_GEN_FAIL);
            }
            if (i == slots) {
                break;
            }
            i++;
        }

        // Returns null if no JWS arrived within the wait, including when attestation failed and
        // only logged its error.
        return safetyNetAttestor.getJwsResult();
    }

    /**
     * Nothing is checked before the full certificate request, unlike the light variant, which
     * verifies the stored certificate chain here.
     */
    @Override
    protected void prepareCertRequest(Context context) throws RklException {
    }

    @Override
    protected void reportProgress(String msgId) {
        super.reportProgress(msgId);

        try {
            // Each progress message adds a 500 ms pause to the calling thread; an interrupt ends
            // the pause early and is ignored.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    @Override
    protected PEMKeyPair createKeyPair(Context context) throws RklException {
        try {
            // Generates a new key pair in the clear on the RKL device instead of loading a saved
            // one; a generation failure becomes RKL_FAIL_GEN_KEY_PAIR.
            return AbstractTerminal
                    .getInstance()
                    .getCryptoDevice()
                    .getRKL()
                    .generateClearKeyPair();
        } catch (GenerateKeyPairException e) {
            throw new RklException(Tap2PhoneErrorCode.RKL_FAIL_GEN_KEY_PAIR);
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

        // POS certificates parsed from posPem are installed before anything else is written, so a
        // failed install leaves the host certificate and host URI untouched.
        boolean isPuttingSuccess = installCertificates(context,
                parseCertificates(caT2PResponseMessage.getData().getPosPem()));

        if (isPuttingSuccess) {
            try {
                // An IOException from writing the host certificate or saving the host URI becomes
                // SAVE_CERTS_FAIL, and no certificate clean-up runs in that branch.
                KeyCertStore.writeCertificate(context, caT2PResponseMessage.getData().getConfig().getHostPem(), ConfigFileRegistry.ConfigFile.CERT_FILE_HOST);
                saveHostUri(context, caT2PResponseMessage.getData().getConfig().getHostUri());

                reportProgress(Translator.getInstance().get("ONBOARDING_MESSAGE_END_LOAD_CERTS"));

                if (listener != null) {
                    listener.showInstallDone();
                }

            } catch (IOException e) {
                throw new RklException(Tap2PhoneErrorCode.SAVE_CERTS_FAIL);
            }
        } else {
            // On a failed install, the reversion flag is passed through to the inherited clean-up
            // before SAVE_CERTS_FAIL is thrown.
            cleanUpCertificates(context, reversion);

            new ByteValueWriter().write(8, (byte) 8);
            throw new RklException(Tap2PhoneErrorCode.SAVE_CERTS_FAIL);
        }
    }
}
