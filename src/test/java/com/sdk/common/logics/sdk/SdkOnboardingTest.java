package com.sdk.common.logics.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.keystore.RemoteKeyLoader;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.services.aria.AriaDatabaseService;
import com.sdk.common.services.aria.CadCertResponse;
import com.sdk.common.services.aria.CsrRequest;
import com.sdk.common.services.aria.CertificateService;
import com.sdk.common.services.aria.standin.CaServerStandIn;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.CertAssetInstaller;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.t1.T1Fixture;
import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;

import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Onboarding and format as the SDK host runs them: the t1 terminal with the key loader and the
 * key folder the init sets up, the CA address pointed at the CA server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkOnboardingTest {

    private Application app;
    private SdkOnboardingMediator mediator;

    @Before
    public void initialisedTerminal() throws Exception {
        T1Fixture.initialized();
        SoftwareAndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        AbstractTerminal.getInstance().getCryptoDevice().setRKL(new RemoteKeyLoader());
        AriaDatabaseService.getInstance().init(app);
        CertAssetInstaller.copyCertAssets(app);
        StateRouter.clearInstance();
        mediator = (SdkOnboardingMediator) SdkStateRouter.getInstance(GlobalManager.getInstance()).getOnboardingMediator();
        GlobalManager.getInstance().getActivityManager().setContext(app);
    }

    @Test
    public void onboardingSendsTheTerminalsCsrAndRefusesTheStandInChain() throws Exception {
        AtomicReference<Throwable> error = new AtomicReference<>();
        AtomicBoolean success = new AtomicBoolean();
        String csrPem;
        try (CaServerStandIn ca = new CaServerStandIn(0)) {
            CertificateService.instance.reload(app, "127.0.0.1", AddressType.IP, String.valueOf(ca.getPort()), Protocol.HTTP);
            mediator.startOnboarding(new SdkOnboardingMediator.OnboardingCallback() {
                @Override
                public void onSuccess() {
                    success.set(true);
                }

                @Override
                public void onError(Throwable e) {
                    error.set(e);
                }
            });
            waitFor(() -> error.get() != null || success.get(), 30_000);
            csrPem = ca.receivedCsr();
        }
        System.out.println("onboarding outcome: " + (success.get() ? "success" : error.get()
                + " " + ((SDKException) error.get()).getErrorCode()));

        assertFalse(success.get());
        assertEquals(SdkErrorCode.ONBOARDING_CERTS_AUTH, ((SDKException) error.get()).getErrorCode());
        assertFalse(mediator.checkOnboarding());

        assertNotNull("the stand-in received no CSR", csrPem);
        PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(csrPem)).readObject();
        assertEquals("CN=" + AbstractTerminal.getInstance().getSN() + ",OU=EXAMPLESOFT,O=EXAMPLECORP,C=RU",
                csr.getSubject().toString());
        // signed by the private half of the key pair whose public half it carries
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo())));
    }

    @Test
    public void formatClearsTheStoredCertificatesAndKeys() throws Exception {
        BaseCryptoDevice.RemoteKeyLoading rkl = AbstractTerminal.getInstance().getCryptoDevice().getRKL();
        PEMKeyPair keys = rkl.generateClearKeyPair();
        rkl.saveKeyPair(app, keys);
        CadCertResponse response;
        try (CaServerStandIn ca = new CaServerStandIn(0)) {
            CertificateService.instance.reload(app, "127.0.0.1", AddressType.IP, String.valueOf(ca.getPort()), Protocol.HTTP);
            CsrRequest request = new CsrRequest();
            request.setCsr(rkl.generateCSR(keys));
            response = CertificateService.instance.requestCadCert(app, request);
        }
        // the stand-in's chain fails the checks, but each install saves before it checks
        CertificateManager.storeCertificatePem(app, response.getBody().getRootCertificate());
        storeIgnoringItsCheck(() -> CertificateManager.installCadCertificate(app, response.getBody().getCadCertificate()));
        storeIgnoringItsCheck(() -> CertificateManager.installTerminalCertificate(app, response.getBody().getCertificate()));
        assertNotNull(CertificateManager.getRootCertificate(app));
        assertNotNull(CertificateManager.getCadCertificate(app));
        assertNotNull(CertificateManager.getTerminalCertificate(app));
        assertTrue(rkl.hasPrivateKey(app));

        AtomicReference<Boolean> formatted = new AtomicReference<>();
        mediator.format(new SdkOnboardingMediator.FormatingCallback() {
            @Override
            public void onSuccess() {
                formatted.set(true);
            }

            @Override
            public void onError() {
                formatted.set(false);
            }
        });
        waitFor(() -> formatted.get() != null, 10_000);

        assertEquals(Boolean.TRUE, formatted.get());
        assertGone(() -> CertificateManager.getRootCertificate(app));
        assertGone(() -> CertificateManager.getCadCertificate(app));
        assertGone(() -> CertificateManager.getTerminalCertificate(app));
        assertFalse(rkl.hasPrivateKey(app));
        assertGone(() -> rkl.getSavedKeyPair(app));
    }

    private interface Step {
        Object run() throws Exception;
    }

    private interface Store {
        void run() throws Exception;
    }

    private static void storeIgnoringItsCheck(Store step) {
        try {
            step.run();
        } catch (Exception refusedAfterSaving) {
            // the pinned root is not the stand-in's
        }
    }

    private static void assertGone(Step read) {
        try {
            read.run();
            fail("still stored");
        } catch (Exception expected) {
            // the reader finds no file
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
