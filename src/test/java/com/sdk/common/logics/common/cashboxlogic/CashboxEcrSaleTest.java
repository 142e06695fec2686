package com.sdk.common.logics.common.cashboxlogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.topwise.topusdkservice.service.EmvCard;
import com.sdk.common.AppConfig;
import com.sdk.common.messages.aria.standin.ShadowBeginEmvTransactionCommand;
import com.sdk.common.messages.aria.standin.ShadowBeginOfflineTrxCommand;
import com.sdk.common.messages.aria.standin.ShadowCheckFilesCommand;
import com.sdk.common.messages.aria.standin.ShadowCompleteEmvTransactionCommand;
import com.sdk.common.messages.aria.standin.ShadowEmvResetLoader;
import com.sdk.common.messages.aria.standin.ShadowEnterPinCommand;
import com.sdk.common.messages.aria.standin.ShadowInitMessage;
import com.sdk.common.messages.aria.standin.ShadowRZDLocalReadCardCommand;
import com.sdk.common.messages.aria.standin.ShadowReadCardCommand;
import com.sdk.common.messages.aria.standin.ShadowSetLocaleCommand;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SDKConfig.Address;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.pos.AriaPaymentSDK;
import com.sdk.pos.Device;
import com.sdk.pos.SDKConfig;
import com.sdk.pos.TerminalFactory;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.sdk.common.processing.transactioncontext.EcrTransactionContext;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.cardterminal.hal.t1.T1Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.util.codec.ByteUtils2;

/**
 * A sale from the cash register as the ASAP server hands it in once the handshake has passed: the
 * cashbox controller hands it to the EcrProcessor of the payment logic that the SDK's sale request
 * started, and the cash register waits for the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 34, shadows = {ShadowInitMessage.class, ShadowCheckFilesCommand.class, ShadowSetLocaleCommand.class,
        ShadowEmvResetLoader.class, ShadowReadCardCommand.class, ShadowRZDLocalReadCardCommand.class,
        ShadowBeginEmvTransactionCommand.class, ShadowCompleteEmvTransactionCommand.class,
        ShadowEnterPinCommand.class, ShadowBeginOfflineTrxCommand.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands", "com.sdk.common.messages.aria.loader",
                "com.sdk.common.messages.terminal"})
@LooperMode(LooperMode.Mode.PAUSED)
public class CashboxEcrSaleTest {

    @Test
    public void saleFromTheCashRegisterReachesTheEcrProcessor() throws Exception {
        ExecutorService cashRegister = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "cash-register");
            thread.setDaemon(true);
            return thread;
        });
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            Application app = RuntimeEnvironment.getApplication();
            T1Fixture.initialized();
            T1Fixture.device().icReader().insert(new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"),
                    ByteUtils2.fromHex("A0000000031010"), "VISA CREDIT", "4761739001010010", "301231", "CARDHOLDER/TEST",
                    ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF")));
            TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            SDKConfig config = new SDKConfig(host);
            config.setPackageName(host.getPackageName());
            config.setAriaAddress(new Address("127.0.0.1", String.valueOf(server.getPort()), Protocol.HTTP, AddressType.IP));
            config.setCaAddress(new Address("127.0.0.1", "1", Protocol.HTTP, AddressType.IP));
            AtomicReference<String> init = new AtomicReference<>();
            AriaPaymentSDK.getInstance().init(config, new InitCallback() {
                @Override
                public void onSuccess() {
                    init.set("success");
                }

                @Override
                public void onError(Throwable error) {
                    init.set("error " + error);
                }
            });
            run(() -> init.get() != null);

            // the host's sale request turns the router to its payment logic; the payment activity,
            // brought up as the cashbox service brings it, opens the exchange with the server, whose
            // idle command starts the cashbox service
            AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000002");
            Intent front = new Intent(app, AppConfig.getActivityClass()).putExtra(AppConfig.getStarFlagService(), true);
            Robolectric.buildActivity(AppConfig.getActivityClass().asSubclass(Activity.class), front).setup();
            assertTrue(StateRouter.getInstance().isPaymentLogic());
            CashboxServiceController controller = (CashboxServiceController) StateRouter.getInstance().getCashboxLogic();
            // the start the EcrProcessor makes on the server's idle command
            controller.startService();
            run(() -> controller.getTransportController() != null
                    && controller.getTransportController().getTransport() != null
                    && controller.getTransportController().getTransport().getHandler() != null);

            // what the ASAP server's observer does with a sale once the handshake has passed
            Future<Object> answer = cashRegister.submit(() ->
                    controller.getTransportController().getTransport().getHandler().process(new SaleRequest(1250, 980, null)));
            EcrTransactionContext ecr = EcrTransactionContext.getInstance();
            run(() -> ecr.getEcrCommand() != null);

            // the EcrProcessor holds the sale for the terminal's next idle answer to the server, and
            // the cash register waits for its result
            assertEquals(Long.valueOf(1250), ecr.getEcrCommand().getAmount());
            assertEquals(Integer.valueOf(980), ecr.getEcrCommand().getCurrency());
            assertFalse(answer.isDone());
        } finally {
            cashRegister.shutdownNow();
        }
    }

    interface Condition {
        boolean met();
    }

    private static void run(Condition condition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Service.class), started).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        }
    }
}
