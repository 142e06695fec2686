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
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.standard.ScreenTexts;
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
import com.torrovik.asap.protocol.request.AuthConfirmRequest;
import com.torrovik.asap.protocol.request.AuthorisationRequest;
import com.torrovik.asap.protocol.request.BalanceRequest;
import com.torrovik.asap.protocol.request.CardDataRequest;
import com.torrovik.asap.protocol.request.LogRequest;
import com.torrovik.asap.protocol.request.ReconciliationRequest;
import com.torrovik.asap.protocol.request.RefundRequest;
import com.torrovik.asap.protocol.request.ReportRequest;
import com.torrovik.asap.protocol.request.Request;
import com.torrovik.asap.protocol.request.SaleRequest;
import com.torrovik.asap.protocol.request.StatusRequest;
import com.torrovik.asap.protocol.request.VoidRequest;
import com.torrovik.asap.protocol.response.AuthConfirmResponse;
import com.torrovik.asap.protocol.response.AuthorisationResponse;
import com.torrovik.asap.protocol.response.BalanceResponse;
import com.torrovik.asap.protocol.response.CardDataResponse;
import com.torrovik.asap.protocol.response.ErrorReason;
import com.torrovik.asap.protocol.response.LogResponse;
import com.torrovik.asap.protocol.response.ReconciliationResponse;
import com.torrovik.asap.protocol.response.RefundResponse;
import com.torrovik.asap.protocol.response.ReportResponse;
import com.torrovik.asap.protocol.response.SaleResponse;
import com.torrovik.asap.protocol.response.StatusResponse;
import com.torrovik.asap.protocol.response.VoidResponse;
import com.torrovik.cardterminal.hal.t1.T1Fixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.util.codec.ByteUtils2;

/**
 * The cash register's operations as the ASAP server hands them in once the handshake has passed:
 * the cashbox controller's transport handler turns each into an ECR command for the EcrProcessor,
 * which answers the processing server's idle command with it; the server's commands run on the
 * terminal and its end of transaction comes back to the cash register as the parsed response.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowInitMessage.class, ShadowCheckFilesCommand.class, ShadowSetLocaleCommand.class,
        ShadowEmvResetLoader.class, ShadowReadCardCommand.class, ShadowRZDLocalReadCardCommand.class,
        ShadowBeginEmvTransactionCommand.class, ShadowCompleteEmvTransactionCommand.class,
        ShadowEnterPinCommand.class, ShadowBeginOfflineTrxCommand.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands", "com.sdk.common.messages.aria.loader",
                "com.sdk.common.messages.terminal"})
@LooperMode(LooperMode.Mode.PAUSED)
public class CashboxEcrOperationsTest {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ProcessingServerStandIn server;
    private EthernetLink network;
    private ExecutorService cashRegister;
    private int cashboxStarts;
    private int operations;

    @Before
    public void setUp() throws Exception {
        server = new ProcessingServerStandIn(0, "T0000001", "M000000000001");
        cashRegister = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "cash-register");
            thread.setDaemon(true);
            return thread;
        });
        // the terminal's Ethernet link, which the services bind their connection to
        network = new EthernetLink(app());

        T1Fixture.initialized();
        TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> init = SdkHostInit.start(host, server.getPort());
        run(() -> init.get() != null);
        // the host's request turns the router to its payment logic
        AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000002");
    }

    @After
    public void tearDown() throws Exception {
        cashRegister.shutdownNow();
        server.close();
        network.close();
    }

    @Test
    public void saleIsApprovedByTheServer() throws Exception {
        SaleResponse sale = (SaleResponse) fromCashRegister(new SaleRequest(1250, 980, null), true);

        assertTrue(sale.isSuccess());
        assertEquals(ErrorReason.NO_ERROR, sale.getErrorReason());
        assertEquals(1250, sale.getAmount());
        assertEquals("00", sale.getRespCode());
        assertEquals("476173******0010", sale.getPan());
        assertEquals(6, sale.getAuthCode().length());
    }

    @Test
    public void refundIsApprovedByTheServer() throws Exception {
        RefundResponse refund = (RefundResponse) fromCashRegister(new RefundRequest(400, 980, null), true);

        assertTrue(refund.isSuccess());
        assertEquals(400, refund.getAmount());
        assertEquals("00", refund.getRespCode());
        assertEquals(6, refund.getAuthCode().length());
    }

    @Test
    public void voidCancelsTheSaleOfItsInvoice() throws Exception {
        SaleResponse sale = (SaleResponse) fromCashRegister(new SaleRequest(1250, 980, null), true);

        VoidResponse cancel = (VoidResponse) fromCashRegister(new VoidRequest(0, 980, null, null, null, null, null, null,
                sale.getInvoiceNumber()), false);

        assertTrue(cancel.isSuccess());
        assertEquals(1250, cancel.getAmount());
        assertEquals("00", cancel.getRespCode());
    }

    @Test
    public void voidOfAnUnknownInvoiceComesBackRefused() throws Exception {
        VoidResponse cancel = (VoidResponse) fromCashRegister(new VoidRequest(0, 980, null, null, null, null, null, null,
                "000042"), false);

        assertFalse(cancel.isSuccess());
        assertEquals(ErrorReason.REFUSED_BY_TERMINAL, cancel.getErrorReason());
    }

    @Test
    public void balanceIsTheCardsSumWithTheServer() throws Exception {
        fromCashRegister(new SaleRequest(1250, 980, null), true);

        BalanceResponse balance = (BalanceResponse) fromCashRegister(new BalanceRequest(980, null), true);

        // the server sums the card's operations in its journal: the sale counts against it
        assertTrue(balance.isSuccess());
        assertEquals("00", balance.getRespCode());
        assertEquals(-1250, balance.getAmount());
    }

    @Test
    public void reconciliationTotalsTheServersJournal() throws Exception {
        fromCashRegister(new SaleRequest(1250, 980, null), true);

        ReconciliationResponse reconciliation = (ReconciliationResponse) fromCashRegister(new ReconciliationRequest(null), false);

        assertTrue(reconciliation.isSuccess());
        assertTrue(reconciliation.getPrintData(), reconciliation.getPrintData().contains("COUNT 1\nSALES 1250\n"));
    }

    @Test
    public void logGivesBackTheTransactionOfItsNumber() throws Exception {
        SaleResponse sale = (SaleResponse) fromCashRegister(new SaleRequest(1250, 980, null, "T-0001", null), true);

        LogResponse log = (LogResponse) fromCashRegister(new LogRequest("T-0001"), false);

        assertTrue(log.isSuccess());
        assertEquals(1250, log.getAmount());
        assertEquals("476173******0010", log.getPan());
        assertEquals(sale.getAuthCode(), log.getAuthCode());
        assertEquals(sale.getInvoiceNumber(), log.getInvoiceNumber());
    }

    @Test
    public void reportPrintsTheJournalsTotalsInItsMode() throws Exception {
        fromCashRegister(new SaleRequest(1250, 980, null), true);

        ReportResponse report = (ReportResponse) fromCashRegister(new ReportRequest(1, "T-0002"), false);

        assertTrue(report.isSuccess());
        assertEquals(1, report.getCommandMode());
        assertEquals("T-0002", report.getUniqTrxNumber());
        assertTrue(report.getPrintData(), report.getPrintData().contains("REPORT\nCOUNT 1\nSALES 1250\n"));
    }

    @Test
    public void statusIsTheStateOfTheLastTransaction() throws Exception {
        fromCashRegister(new SaleRequest(1250, 980, null), true);

        StatusResponse status = (StatusResponse) fromCashRegister(new StatusRequest(), false);

        assertTrue(status.isSuccess());
        assertEquals("00", status.getRespCode());
        assertEquals("APPROVED", status.getTrxStatus());
    }

    /**
     * The card data's local flow finds its stored flow through flow handlers made once per process,
     * with the database of that time; a sandbox of its own (its own instrumentation) keeps them to
     * this test's database, as one process keeps one database file.
     */
    @Test
    @Config(instrumentedPackages = "com.sdk.common.processing.flow")
    public void cardDataReadsTheCardOnTheTerminal() throws Exception {
        CardDataResponse cardData = (CardDataResponse) fromCashRegister(new CardDataRequest(0, 980), true);

        assertTrue(cardData.isSuccess());
        assertEquals("476173******0010", cardData.getPan());
        // the terminal hashes the PAN it read
        assertEquals(ByteUtils2.toHex(MessageDigest.getInstance("SHA-256").digest("4761739001010010".getBytes(StandardCharsets.US_ASCII))),
                cardData.getPanHash());
    }

    @Test
    public void preAuthorisationIsConfirmedForItsInvoice() throws Exception {
        AuthorisationResponse hold = (AuthorisationResponse) fromCashRegister(new AuthorisationRequest(1250, 980, null, null, null, null), true);

        AuthConfirmResponse confirm = (AuthConfirmResponse) fromCashRegister(new AuthConfirmRequest(1000, 980, null, null, null, null,
                null, null, hold.getInvoiceNumber()), false);

        assertTrue(hold.isSuccess());
        assertEquals(1250, hold.getAmount());
        assertTrue(confirm.isSuccess());
        assertEquals(1000, confirm.getAmount());
        assertEquals("00", confirm.getRespCode());
    }

    /**
     * Brings the payment activity up as the cashbox service does; its exchange with the server
     * reaches the server's idle command, which starts the cashbox service. Then hands the request
     * in as the ASAP server's observer does once the handshake has passed, presents the card when
     * the operation reads one and takes it out when the terminal asks, and returns the answer.
     */
    private Object fromCashRegister(Request request, boolean card) throws Exception {
        operations++;
        Intent front = new Intent(app(), AppConfig.getActivityClass()).putExtra(AppConfig.getStarFlagService(), true);
        Robolectric.buildActivity(AppConfig.getActivityClass().asSubclass(Activity.class), front).setup();
        run(() -> cashboxStarts >= operations);
        CashboxServiceController controller = (CashboxServiceController) StateRouter.getInstance().getCashboxLogic();
        run(() -> controller.getTransportController() != null
                && controller.getTransportController().getTransport() != null
                && controller.getTransportController().getTransport().getHandler() != null);

        Future<Object> answer = cashRegister.submit(() ->
                controller.getTransportController().getTransport().getHandler().process(request));
        if (card) {
            T1Fixture.device().icReader().insert(new EmvCard(ByteUtils2.fromHex("3B6800000073C84013009000"),
                    ByteUtils2.fromHex("A0000000031010"), "VISA CREDIT", "4761739001010010", "301231", "CARDHOLDER/TEST",
                    ByteUtils2.fromHex("00112233445566778899AABBCCDDEEFF")));
        }
        run(() -> {
            if (showsForm("118")) {
                T1Fixture.device().icReader().remove();
            }
            return answer.isDone();
        });
        return answer.get(1, TimeUnit.SECONDS);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean showsForm(String formId) {
        return ScreenTexts.shownForm(formId) != null;
    }

    interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper and the services started meanwhile (created once, as Android does)
     * until the condition holds.
     */
    private void run(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 40_000;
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
                service.withIntent(started).startCommand(0, ++cashboxStarts);
            }
            Thread.sleep(10);
        }
    }
}
