package com.torrovik.cardterminal.hal.dorvafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.dorvafen.ysdk.DeviceService;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.InstallPackageState;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the dorvafen terminal does around its device service: a missing service ends init with an
 * error after the bind tries, a second init answers as the first, an installer result reaches
 * the terminal's install state, and the KSN, which the pin pad cannot read, is reported as not found.
 */
@RunWith(RobolectricTestRunner.class)
public class DorvafenTerminalRulesTest {
    private Application app;

    @Before
    public void terminal() {
        app = RuntimeEnvironment.getApplication();
        DorvafenTerminalJobsTest.router(app);
        AbstractTerminal.clearInstance();
        DorvafenTerminal.getInstance();
    }

    @Test
    public void initFailsWhenNoDeviceServiceAnswers() throws InterruptedException {
        shadowOf(app).declareActionUnbindable(DeviceService.ACTION);
        Throwable error = DorvafenTerminalJobsTest.init(app);
        assertNotNull(error);
        assertEquals(DorvafenTerminal.BIND_TRIES, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void aSecondInitAnswersToo() throws InterruptedException {
        DorvafenFixture.offerService();
        assertNull(DorvafenTerminalJobsTest.init(app));
        assertNull(DorvafenTerminalJobsTest.init(app));
    }

    @Test
    public void installResultReachesTheTerminal() throws InterruptedException {
        DorvafenFixture.offerService();
        assertNull(DorvafenTerminalJobsTest.init(app));
        Intent result = new Intent(PackageInstallReceiver.ACTION_INSTALL_COMPLETE)
                .setPackage(app.getPackageName())
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE);
        app.sendBroadcast(result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallPackageState.FAILED_NO_SPACE, AbstractTerminal.getInstance().getInstallState());

        // a failure with no more particular reason is reported with another code than success
        app.sendBroadcast(result.putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallPackageState.FAILED, AbstractTerminal.getInstance().getInstallState());
        assertNotEquals(InstallPackageState.SUCCESS.code(), AbstractTerminal.getInstance().getInstallState().code());
    }

    @Test
    public void theKsnThatThePinPadCannotReadIsReportedAsNotFound() throws InterruptedException {
        DorvafenFixture.offerService();
        assertNull(DorvafenTerminalJobsTest.init(app));
        try {
            AbstractTerminal.getInstance().getCryptoDevice().getDUKPTOperator().getKSNStr();
            fail("no KSN");
        } catch (CryptoDeviceException e) {
            assertEquals(CryptoDeviceErrors.NOT_FOUND_KSN, e.getErrorCode());
        }
    }
}
