package com.sdk.common.services.aria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.common.messages.aria.commands.IdleCommand;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.messages.aria.common.ResponseMessage;
import com.sdk.common.messages.terminal.IdleMessage;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;
import com.sdk.common.utils.database.room.bankparameters.entities.CycleMode;
import com.torrovik.cardterminal.hal.t1.T1Fixture;
import com.torrovik.common.CommonException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import error.codes.NetworkErrorCode;

/**
 * Terminal messages sent the way the online handler sends them, to the addresses the terminal
 * keeps in its connection table, with the services started as the context switcher starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class AriaMessageExchangeTest {

    private Application app;
    private EthernetLink network;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        T1Fixture.initialized();
        network = new EthernetLink(app);
        AriaDatabaseService.getInstance().init(app);
    }

    @After
    public void tearDown() {
        CommandServiceFactory.stop();
        network.close();
        worker.shutdownNow();
    }

    @Test
    public void messageReachesTheServerAndItsCommandComesBackParsed() throws Exception {
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            // the address the SDK's host gives, stored as the SDK's init stores it
            SDKConfig config = new SDKConfig(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
            config.setAriaAddress(new SDKConfig.Address("127.0.0.1", String.valueOf(server.getPort()), Protocol.HTTP, AddressType.IP));
            store(new ConnectionParameters(config));
            CommandServiceFactory.start();

            IdleCommand idle = (IdleCommand) send(new IdleMessage()).getBody().get(0);
            IdleMessage sale = new IdleMessage();
            sale.setCommandId(idle.getDetails().getCommandId());
            sale.setErrorCode("0");
            sale.setOperation("1");
            sale.setAmount("1250");
            sale.setCurrency("980");
            ResponseMessage answer = send(sale);

            // the server read the sale's fields and asks for the card with them
            assertTrue(answer.isSuccess());
            ReadCardCommand readCard = (ReadCardCommand) answer.getBody().get(0);
            assertEquals("1250", readCard.getDetails().getAmount());
        }
    }

    @Test
    public void sendMovesToTheNextAddressWhenThePrimaryIsClosed() throws Exception {
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            ConnectionPreferences.getInstance().saveConnectionRule(app, CycleMode.CYCLE_PRIMARY);
            store(connection("Aria 1", closedPort(), 1));
            ConnectionParameters secondary = connection("Aria 2", server.getPort(), 2);
            store(secondary);
            CommandServiceFactory.start();

            ResponseMessage answer = send(new IdleMessage());

            assertTrue(answer.getBody().get(0) instanceof IdleCommand);
            assertEquals(secondary.getId(), ConnectionPreferences.getInstance().getSuccessConnectionId(app));
        }
    }

    @Test
    public void sendReportsTheFirstErrorWhenEveryAddressFails() throws Exception {
        ConnectionPreferences.getInstance().saveConnectionRule(app, CycleMode.CYCLE_PRIMARY);
        store(connection("Aria 1", closedPort(), 1));
        store(connection("Aria 2", closedPort(), 2));
        CommandServiceFactory.start();

        try {
            send(new IdleMessage());
            fail("no address answered");
        } catch (ExecutionException e) {
            assertEquals(NetworkErrorCode.CONNECTION, ((CommonException) e.getCause()).getErrorCode());
        }
    }

    private static ConnectionParameters connection(String name, int port, long timestamp) {
        ConnectionParameters connection = new ConnectionParameters(name, "IP", "http", "127.0.0.1", String.valueOf(port));
        connection.setTimestamp(timestamp);
        return connection;
    }

    private void store(ConnectionParameters connection) throws Exception {
        onWorker(() -> {
            AriaDatabaseService.getInstance().getService().connectionParametersDao().add(connection);
            return null;
        });
    }

    private ResponseMessage send(IdleMessage message) throws Exception {
        return onWorker(() -> CommandServiceFactory.sendMessages(app, Collections.singletonList(message)));
    }

    private <T> T onWorker(Callable<T> job) throws Exception {
        return worker.submit(job).get(60, TimeUnit.SECONDS);
    }

    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return socket.getLocalPort();
        }
    }
}
