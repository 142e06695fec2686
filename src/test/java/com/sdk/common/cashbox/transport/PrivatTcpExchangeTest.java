package com.sdk.common.cashbox.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.common.CashboxService;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.privat.ListMethodType;
import com.sdk.common.cashbox.privat.PrivatCashbox;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.entities.IdValuePair;
import com.sdk.common.logics.common.globalmanager.GlobalManager;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.SdkStateRouter;
import com.sdk.common.messages.aria.commands.EcrCommand;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.t1.T1Fixture;
import com.torrovik.common.ErrorCode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import app.cardterminal.data.TransactionType;

/**
 * A cashier sends PRIVAT requests (JSON ending in a NUL byte) over TCP to the terminal's
 * EthernetTransport, which hands them to the PRIVAT driver and writes back its JSON answer.
 * The connection is accepted on 127.0.0.1 and served by the transport's own client handler.
 * Requests for the processing server end at the driver's listener, which gets the ECR command
 * and returns the result; terminal requests run on the t1 terminal over its stand-in device.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatTcpExchangeTest {

    @After
    public void dropRouter() {
        StateRouter.clearInstance();
    }

    @Test
    public void pingDeviceIsAcknowledged() throws Exception {
        // Sent in two pieces: the request is answered once, when its NUL byte has come.
        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"PingDevice\",", "\"step\":3,\"params\":{}}");

        assertEquals("PingDevice", reply.get("method").getAsString());
        assertEquals(3, reply.get("step").getAsInt());
        assertFalse(reply.get("error").getAsBoolean());
        assertEquals("0000", reply.getAsJsonObject("params").get("responseCode").getAsString());
        assertEquals("00", reply.getAsJsonObject("params").get("code").getAsString());
    }

    @Test
    public void purchaseBecomesASaleCommandAndAnswersWithItsResult() throws Exception {
        AtomicReference<EcrCommand> handed = new AtomicReference<>();
        PrivatCashbox cashbox = new PrivatCashbox();
        cashbox.setListener(command -> {
            handed.set(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setAmount(String.valueOf(command.getAmount()));
            result.setApprovalCode("A1B2C3");
            result.setRrn("161226000001");
            result.setRespCode("00");
            return result;
        });

        JsonObject reply = exchange(cashbox, "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"amount\":\"12,50\",\"merchantId\":\"1\"}}");

        assertEquals(Long.valueOf(1250), handed.get().getAmount());
        assertEquals(TransactionType.SALE.getCode(), handed.get().getOperation());
        assertEquals("Purchase", reply.get("method").getAsString());
        assertFalse(reply.get("error").getAsBoolean());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("12.50", params.get("amount").getAsString());
        assertEquals("A1B2C3", params.get("approvalCode").getAsString());
        assertEquals("161226000001", params.get("rrn").getAsString());
    }

    @Test
    public void purchaseWithoutAmountNamesTheMissingField() throws Exception {
        CashboxService.CommandHandler neverCalled = command -> {
            throw new AssertionError("no command for an incomplete request");
        };
        PrivatCashbox cashbox = new PrivatCashbox();
        cashbox.setListener(neverCalled);

        JsonObject reply = exchange(cashbox, "{\"method\":\"Purchase\",\"step\":0,\"params\":{\"merchantId\":\"1\"}}");

        assertTrue(reply.get("error").getAsBoolean());
        assertTrue(reply.get("errorDescription").getAsString().contains("amount"));
    }

    @Test
    public void checkConnectionAnswersCodeZero() throws Exception {
        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"CheckConnection\",\"step\":1,\"params\":{}}");

        assertEquals("CheckConnection", reply.get("method").getAsString());
        assertEquals(1, reply.get("step").getAsInt());
        assertFalse(reply.get("error").getAsBoolean());
        assertEquals("00", reply.getAsJsonObject("params").get("code").getAsString());
        assertEquals("0000", reply.getAsJsonObject("params").get("responseCode").getAsString());
    }

    @Test
    public void getTerminalInfoReportsTheFirmwareVersion() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();

        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"GetTerminalInfo\",\"step\":0,\"params\":{}}");

        assertFalse(reply.get("error").getAsBoolean());
        assertFalse(terminal.getFirmware().isEmpty());
        assertEquals(terminal.getFirmware(), reply.getAsJsonObject("params").get("version").getAsString());
    }

    @Test
    public void serviceMessageIdentifyNamesTheTerminalModel() throws Exception {
        AbstractTerminal terminal = T1Fixture.initialized();

        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"ServiceMessage\",\"step\":0,\"params\":{\"msgType\":\"identify\"}}");

        assertEquals("ServiceMessage", reply.get("method").getAsString());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("identify", params.get("msgType").getAsString());
        assertEquals("true", params.get("result").getAsString());
        assertEquals(terminal.getModel(), params.get("model").getAsString());
    }

    @Test
    public void serviceGenericEchoesTheAmountInTheAgreement() throws Exception {
        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"ServiceGeneric\",\"step\":2,"
                + "\"params\":{\"amount\":\"7,05\",\"param\":\"p\",\"srvNum\":\"3\",\"merchantId\":\"1\"}}");

        assertEquals("ServiceGeneric", reply.get("method").getAsString());
        assertFalse(reply.get("error").getAsBoolean());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("7,05", params.get("amount").getAsString());
        assertEquals("12345", params.get("agreementNum").getAsString());
    }

    @Test
    public void readCardBankRunsTheLocalCardReadAndAnswersTheTracks() throws Exception {
        AtomicReference<EcrCommand> handed = new AtomicReference<>();
        EcrResult result = new EcrResult();
        result.setSuccess(true);
        result.setPanHash("9F3A");
        result.setTrack1("B4761739001010010^CARD/TEST^2512");
        result.setTrack2("4761739001010010=2512");
        result.setTrack3("%EMPTY%");

        JsonObject reply = exchange(answering(handed, result), "{\"method\":\"ReadCardBank\",\"step\":0,\"params\":{}}");

        assertTrue(handed.get().isLocalLogic());
        assertEquals(Arrays.asList("PRIVAT_LOCAL_READ_CARD", "ECR_RESULT"), handed.get().getCommandsOfLocalLogic());
        assertEquals(TransactionType.READ_CARD_BANK.getCode(), handed.get().getOperation());
        assertFalse(reply.get("error").getAsBoolean());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("9F3A", params.get("hash").getAsString());
        assertEquals("4761739001010010=2512", params.get("track2").getAsString());
        assertEquals("", params.get("track3").getAsString());
    }

    @Test
    public void servicePurchaseMethodsAreServedAsPurchases() throws Exception {
        for (String method : new String[]{"ServicePbPPrivateRequest", "ServicePbPperiodPrivateRequest",
                "ServicePbIActPrivateRequest", "ServiceInstantPbIPrivateRequest"}) {
            AtomicReference<EcrCommand> handed = new AtomicReference<>();

            JsonObject reply = exchange(answering(handed, approved("300")),
                    "{\"method\":\"" + method + "\",\"step\":0,\"params\":{\"amount\":\"3.00\"}}");

            assertEquals(method, TransactionType.SALE.getCode(), handed.get().getOperation());
            assertEquals(method, reply.get("method").getAsString());
            assertEquals("3.00", reply.getAsJsonObject("params").get("amount").getAsString());
        }
    }

    @Test
    public void refundAndServiceRefundsBecomeRefundCommandsForTheRrn() throws Exception {
        for (String method : new String[]{"Refund", "ServiceRefPbPPrivateRequest", "ServiceRefPbPperiodPrivateRequest",
                "ServiceRefPbIPrivateRequest", "ServiceRefPbIActPrivateRequest", "ServicePartlyRefPbPPrivateRequest",
                "ServicePartlyRefPbPperiodPrivateRequest", "ServicePartlyRefPbIPrivateRequest"}) {
            AtomicReference<EcrCommand> handed = new AtomicReference<>();

            JsonObject reply = exchange(answering(handed, approved("450")),
                    "{\"method\":\"" + method + "\",\"step\":0,\"params\":{\"amount\":\"4,50\",\"rrn\":\"161226000001\"}}");

            assertEquals(method, TransactionType.REFUND.getCode(), handed.get().getOperation());
            assertEquals(method, Long.valueOf(450), handed.get().getAmount());
            assertEquals(method, "161226000001", handed.get().getRrn());
            assertEquals(method, reply.get("method").getAsString());
            assertEquals(String.valueOf(TransactionType.REFUND.getCode()), reply.getAsJsonObject("params").get("txnType").getAsString());
            assertEquals("4.50", reply.getAsJsonObject("params").get("amount").getAsString());
        }
    }

    @Test
    public void withdrawalVoidsTheInvoiceAndAPartlyOneNamesTheAmount() throws Exception {
        AtomicReference<EcrCommand> handed = new AtomicReference<>();
        JsonObject reply = exchange(answering(handed, approved("1250")),
                "{\"method\":\"Withdrawal\",\"step\":0,\"params\":{\"invoiceNumber\":\"000017\"}}");

        assertEquals(TransactionType.VOID.getCode(), handed.get().getOperation());
        assertEquals("000017", handed.get().getReceiptNum());
        assertEquals(null, handed.get().getAmount());
        assertEquals("Withdrawal", reply.get("method").getAsString());
        assertEquals("12.50", reply.getAsJsonObject("params").get("amount").getAsString());

        exchange(answering(handed, approved("500")),
                "{\"method\":\"WithdrawalPartly\",\"step\":0,\"params\":{\"invoiceNumber\":\"000017\",\"amount\":\"5\"}}");
        assertEquals(Long.valueOf(500), handed.get().getAmount());
    }

    @Test
    public void getBalanceAnswersTheBalanceInMajorUnits() throws Exception {
        AtomicReference<EcrCommand> handed = new AtomicReference<>();

        JsonObject reply = exchange(answering(handed, approved("123456")), "{\"method\":\"GetBalance\",\"step\":0,\"params\":{\"merchantId\":\"2\"}}");

        assertEquals(TransactionType.BALANCE.getCode(), handed.get().getOperation());
        assertEquals("2", handed.get().getMerchantId());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("1234.56", params.get("balance").getAsString());
        assertEquals("00", params.get("code").getAsString());
    }

    @Test
    public void verifyAuditAndVerifyCopyAnswerTheReceiptOfTheirOperation() throws Exception {
        String[][] cases = {{"Verify", "RECONCILIATION"}, {"Audit", "REPORT"}, {"VerifyCopy", "LOG"}};
        for (String[] c : cases) {
            AtomicReference<EcrCommand> handed = new AtomicReference<>();
            EcrResult result = approved(null);
            result.setReceipt("TOTAL " + c[1]);

            JsonObject reply = exchange(answering(handed, result), "{\"method\":\"" + c[0] + "\",\"step\":0,\"params\":{}}");

            assertEquals(c[0], TransactionType.valueOf(c[1]).getCode(), handed.get().getOperation());
            assertEquals(c[0], reply.get("method").getAsString());
            assertEquals("TOTAL " + c[1], reply.getAsJsonObject("params").get("receipt").getAsString());
        }
    }

    @Test
    public void merchantListIsAskedByItsKindAndAnsweredAsPairs() throws Exception {
        AtomicReference<EcrCommand> handed = new AtomicReference<>();
        EcrResult result = approved(null);
        IdValuePair merchant = new IdValuePair();
        merchant.setId("1");
        merchant.setValue("Shop One");
        result.setListData(Collections.singletonList(merchant));

        JsonObject reply = exchange(answering(handed, result), "{\"method\":\"ServiceMessage\",\"step\":0,\"params\":{\"msgType\":\"getMerchantList\"}}");

        assertEquals(TransactionType.DATA_LIST.getCode(), handed.get().getOperation());
        assertEquals(Integer.valueOf(ListMethodType.GET_MERCHANT_LIST.ordinal()), handed.get().getEcrParam());
        JsonObject params = reply.getAsJsonObject("params");
        assertEquals("getMerchantList", params.get("msgType").getAsString());
        assertEquals("Shop One", params.get("1").getAsString());
    }

    @Test
    public void serviceMessageInterruptClosesTheFormWithAUserTimeout() throws Exception {
        T1Fixture.initialized();
        StateRouter router = routerWithContext();

        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"ServiceMessage\",\"step\":4,\"params\":{\"msgType\":\"interrupt\"}}");

        assertFalse(reply.get("error").getAsBoolean());
        assertEquals("interruptTransmitted", reply.getAsJsonObject("params").get("msgType").getAsString());
        assertEquals(ErrorCode.CommonErrorCode.ERROR_USER_TIMEOUT.code(),
                router.getPaymentLogic().getTerminalFragmentLogic().getFormResult().getErrorCode());
    }

    @Test
    public void printHtmlStopsAtTheBlankParserFeature() throws Exception {
        routerWithContext();

        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"PrintHTML\",\"step\":0,\"params\":{\"html\":\"<p>SALE</p>\"}}");

        assertEquals("PrintHTML", reply.get("method").getAsString());
        assertTrue(reply.get("error").getAsBoolean());
        assertEquals("Неизвестная ошибка во время парса html", reply.get("errorDescription").getAsString());
        assertEquals("1000", reply.getAsJsonObject("params").get("responseCode").getAsString());
    }

    @Test
    public void serviceMessageWithoutMsgTypeNamesTheMissingField() throws Exception {
        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"ServiceMessage\",\"step\":0,\"params\":{}}");

        assertTrue(reply.get("error").getAsBoolean());
        assertTrue(reply.get("errorDescription").getAsString().contains("msgType"));
    }

    private static PrivatCashbox answering(AtomicReference<EcrCommand> handed, EcrResult result) {
        PrivatCashbox cashbox = new PrivatCashbox();
        cashbox.setListener(command -> {
            handed.set(command);
            return result;
        });
        return cashbox;
    }

    private static EcrResult approved(String amount) {
        EcrResult result = new EcrResult();
        result.setSuccess(true);
        result.setAmount(amount);
        result.setRespCode("00");
        return result;
    }

    private static StateRouter routerWithContext() {
        StateRouter.clearInstance();
        SdkStateRouter.getInstance(GlobalManager.getInstance());
        GlobalManager.getInstance().getActivityManager().setContext(RuntimeEnvironment.getApplication());
        return StateRouter.getInstance();
    }

    private static JsonObject exchange(PrivatCashbox cashbox, String... request) throws Exception {
        CashboxSettings.EthernetSettings settings = new CashboxSettings.EthernetSettings();
        settings.setTcpIpPort("0");
        EthernetTransport transport = new EthernetTransport(settings);
        transport.setHandler(cashbox.getHandler());

        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket cashier = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            Socket terminalSide = server.accept();
            Thread serving = new Thread(transport.new ClientHandler(terminalSide));
            serving.setDaemon(true);
            serving.start();

            cashier.setSoTimeout(10_000);
            for (int k = 0; k < request.length; k++) {
                if (k > 0) {
                    Thread.sleep(200);
                }
                String piece = k == request.length - 1 ? request[k] + "\0" : request[k];
                cashier.getOutputStream().write(piece.getBytes(StandardCharsets.UTF_8));
                cashier.getOutputStream().flush();
            }

            InputStream in = cashier.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) > 0) {
                answer.write(b);
            }
            terminalSide.close();
            return JsonParser.parseString(answer.toString(StandardCharsets.UTF_8.name())).getAsJsonObject();
        }
    }
}
