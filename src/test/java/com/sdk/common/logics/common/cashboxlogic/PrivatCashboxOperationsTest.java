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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.common.AppConfig;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsStore;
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
import com.sdk.common.services.aria.EthernetLink;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.pos.AriaPaymentSDK;
import com.sdk.pos.Device;
import com.sdk.pos.SdkHostInit;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.t1.T1Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import app.util.codec.ByteUtils2;

/**
 * A PRIVAT cash register over TCP, with its protocol, link and port stored where the cashbox
 * service reads them; the payment logic starts the service past the certificate check, and the
 * cashier's operations answer one after another on the same connection.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowInitMessage.class, ShadowCheckFilesCommand.class,
        ShadowSetLocaleCommand.class, ShadowEmvResetLoader.class, ShadowReadCardCommand.class,
        ShadowRZDLocalReadCardCommand.class, ShadowBeginEmvTransactionCommand.class,
        ShadowCompleteEmvTransactionCommand.class, ShadowEnterPinCommand.class, ShadowBeginOfflineTrxCommand.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands", "com.sdk.common.messages.aria.loader",
                "com.sdk.common.messages.terminal"})
@LooperMode(LooperMode.Mode.PAUSED)
public class PrivatCashboxOperationsTest {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> front;
    private ProcessingServerStandIn server;
    private EthernetLink network;
    private ExecutorService cashRegister;
    private int port;

    @Before
    public void setUp() throws Exception {
        server = new ProcessingServerStandIn(0, "T0000001", "M000000000001");
        cashRegister = Executors.newSingleThreadExecutor();
        network = new EthernetLink(app());
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // the cash register's settings as the terminal's provisioning stores them
        CashboxSettings settings = new CashboxSettings();
        CashboxSettings.ECRSettings ecr = new CashboxSettings.ECRSettings();
        ecr.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.PRIVAT);
        ecr.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.ETHERNET);
        settings.setEcrSettings(ecr);
        CashboxSettings.EthernetSettings ethernet = new CashboxSettings.EthernetSettings();
        ethernet.setTcpIpPort(Integer.toHexString(port));
        settings.setEthernetSettings(ethernet);
        CashboxSettingsStore.saveSettings(settings, app());

        T1Fixture.initialized();
        TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> init = SdkHostInit.start(host, server.getPort());
        run(() -> init.get() != null);
        AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000003");
        // the payment activity brought up as the cashbox service does; its exchange with the
        // server reaches the server's idle command, which starts the cashbox service
        Intent start = new Intent(app(), AppConfig.getActivityClass()).putExtra(AppConfig.getStarFlagService(), true);
        front = Robolectric.buildActivity(AppConfig.getActivityClass().asSubclass(Activity.class), start).setup();
        run(() -> services.size() > 0);
    }

    @After
    public void tearDown() throws Exception {
        cashRegister.shutdownNow();
        server.close();
        network.close();
    }

    @Test
    public void operationsAnswerOneAfterAnother() throws Exception {
        AtomicReference<Socket> link = new AtomicReference<>();
        run(() -> {
            if (link.get() == null) {
                link.set(connect());
            }
            return link.get() != null;
        });
        try (Socket cashier = link.get()) {
            cashier.setSoTimeout(60_000);
            // method, params, whether the terminal reads a card, what the answer carries
            String[][] cases = {
                    {"PingDevice", "{}", "", "\"responseCode\":\"0000\""},
                    {"GetTerminalInfo", "{}", "", "\"version\""},
                    {"Purchase", "{\"amount\":\"12,50\",\"merchantId\":\"1\"}", "card", "\"invoiceNumber\":\"000001\""},
                    {"Purchase", "{\"amount\":\"7,05\",\"merchantId\":\"1\"}", "card", "\"amount\":\"7.05\""},
                    {"Refund", "{\"amount\":\"4,50\",\"rrn\":\"161226000001\",\"merchantId\":\"1\"}", "card", "\"amount\":\"4.50\""},
                    {"Withdrawal", "{\"invoiceNumber\":\"000001\",\"merchantId\":\"1\"}", "", "\"amount\":\"12.50\""},
                    {"GetBalance", "{\"merchantId\":\"1\"}", "card", "\"balance\":\"-15.05\""},
                    {"Verify", "{\"merchantId\":\"1\"}", "", "RECONCILIATION"},
                    {"Audit", "{\"merchantId\":\"1\"}", "", "REPORT"},
                    {"ServiceGeneric", "{\"amount\":\"12,50\",\"param\":\"1\",\"srvNum\":\"1\",\"merchantId\":\"1\"}", "", "\"responseCode\":\"0000\""},
            };
            for (String[] c : cases) {
                JsonObject reply = exchange(cashier, "{\"method\":\"" + c[0] + "\",\"step\":0,\"params\":" + c[1] + "}", !c[2].isEmpty());
                assertEquals(c[0], reply.get("method").getAsString());
                assertFalse(reply.toString(), reply.get("error").getAsBoolean());
                assertTrue(reply.toString(), reply.toString().contains(c[3]));
            }
        }
    }

    private Socket connect() {
        try {
            return new Socket(InetAddress.getLoopbackAddress(), port);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject exchange(Socket cashier, String request, boolean card) throws Exception {
        cashier.getOutputStream().write((request + "\0").getBytes(StandardCharsets.UTF_8));
        cashier.getOutputStream().flush();
        Future<String> answer = cashRegister.submit(() -> {
            InputStream in = cashier.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) > 0) {
                bytes.write(b);
            }
            return bytes.toString(StandardCharsets.UTF_8.name());
        });
        AtomicReference<Boolean> inserted = new AtomicReference<>(!card);
        run(() -> {
            if (!inserted.get() && terminalRuns("Native4", "readCard")) {
                inserted.set(true);
                T1Fixture.device().icReader().insert(new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"),
                        ByteUtils2.fromHex("A0000000031010"), "VISA CREDIT", "4761739001010010", "301231", "CARDHOLDER/TEST",
                        ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF")));
            }
            if (terminalRuns("TerminalCardReaderMediator", "onCardReaderError")) {
                T1Fixture.device().icReader().remove();
            }
            return answer.isDone();
        });
        assertTrue(request + " got no answer", answer.isDone());
        return JsonParser.parseString(answer.get()).getAsJsonObject();
    }

    /**
     * The terminal is in the named step: the card-read stand-in polls the reader for the card of
     * the cashier's operation, or the terminal waits for the card to be taken out.
     */
    private static boolean terminalRuns(String type, String method) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("." + type) && frame.getMethodName().equals(method)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper, the services started meanwhile (created once, as Android does) and
     * hands the activity brought to the front its new intent, until the condition holds.
     */
    private void run(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app()).getNextStartedService()) != null) {
                String name = started.getComponent().getClassName();
                ServiceController<? extends Service> service = services.get(name);
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), started).create();
                    services.put(name, service);
                }
                service.withIntent(started).startCommand(0, 1);
            }
            while ((started = shadowOf(app()).getNextStartedActivity()) != null) {
                if (front != null && started.getComponent() != null
                        && started.getComponent().getClassName().equals(front.get().getClass().getName())) {
                                        front.newIntent(started);
                }
            }
            Thread.sleep(10);
        }
    }
}
