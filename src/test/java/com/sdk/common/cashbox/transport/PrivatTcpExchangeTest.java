package com.sdk.common.cashbox.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sdk.common.CashboxService;
import com.sdk.common.CashboxSettings;
import com.sdk.common.cashbox.privat.PrivatCashbox;
import com.sdk.common.entities.EcrResult;
import com.sdk.common.messages.aria.commands.EcrCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import app.cardterminal.data.TransactionType;

/**
 * A cashier sends PRIVAT requests (JSON ending in a NUL byte) over TCP to the terminal's
 * EthernetTransport, which hands them to the PRIVAT driver and writes back its JSON answer.
 * The connection is accepted on 127.0.0.1 and served by the transport's own client handler.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivatTcpExchangeTest {

    @Test
    public void pingDeviceIsAcknowledged() throws Exception {
        JsonObject reply = exchange(new PrivatCashbox(), "{\"method\":\"PingDevice\",\"step\":3,\"params\":{}}");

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

    private static JsonObject exchange(PrivatCashbox cashbox, String request) throws Exception {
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
            cashier.getOutputStream().write((request + "\0").getBytes(StandardCharsets.UTF_8));
            cashier.getOutputStream().flush();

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
