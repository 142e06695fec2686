package com.sdk.common.services.aria.switchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sdk.common.services.aria.AriaDatabaseService;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.utils.database.preferences.connecton.ConnectionPreferences;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;
import com.sdk.common.utils.database.room.bankparameters.entities.CycleMode;
import com.torrovik.common.CommonException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import error.codes.NetworkErrorCode;

/**
 * The order in which the switcher of the stored connection rule hands out the stored addresses.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSwitcherTest {

    private Application app;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AriaDatabaseService.getInstance().init(app);
    }

    @After
    public void tearDown() {
        worker.shutdownNow();
    }

    @Test
    public void cycleTriesEachAddressOnEveryTypeItAllowsThenGivesUp() throws Exception {
        ConnectionPreferences.getInstance().saveConnectionRule(app, CycleMode.CYCLE_PRIMARY);
        store("Aria 1", ConnectionType.ETHERNET, 1);
        store("Aria 2", ConnectionType.ANY, 2);
        ConnectionSwitcher switcher = onWorker(() -> {
            ConnectionSwitcher created = new ConnectionSwitcherFactory().createSwitcher(app);
            created.init(app);
            return created;
        });

        assertNext(switcher, "Aria 1", ConnectionType.ETHERNET);
        assertNext(switcher, "Aria 2", ConnectionType.ETHERNET);
        assertNext(switcher, "Aria 2", ConnectionType.WIFI);
        assertNext(switcher, "Aria 2", ConnectionType.GSM);
        try {
            switcher.next();
            fail("every address was handed out");
        } catch (CommonException e) {
            assertEquals(NetworkErrorCode.CANT_FIND_NEXT_CONNECTION, e.getErrorCode());
        }
    }

    @Test
    public void cycleFromSuccessStartsWithTheLastAddressThatAnswered() throws Exception {
        ConnectionPreferences.getInstance().saveConnectionRule(app, CycleMode.CYCLE_SUCCESS);
        store("Aria 1", ConnectionType.GSM, 1);
        ConnectionPreferences.getInstance().saveSuccessConnectionId(app, store("Aria 2", ConnectionType.WIFI, 2).getId());
        ConnectionSwitcher switcher = onWorker(() -> {
            ConnectionSwitcher created = new ConnectionSwitcherFactory().createSwitcher(app);
            created.init(app);
            return created;
        });

        assertNext(switcher, "Aria 2", ConnectionType.WIFI);
        assertNext(switcher, "Aria 1", ConnectionType.GSM);
    }

    private static void assertNext(ConnectionSwitcher switcher, String name, ConnectionType type) throws CommonException {
        ConnectionParameters next = switcher.next();
        assertEquals(name, next.getName());
        assertEquals(type, next.getConnectionType());
    }

    private ConnectionParameters store(String name, ConnectionType type, long timestamp) throws Exception {
        ConnectionParameters connection = new ConnectionParameters(name, "IP", "http", "127.0.0.1", "8080");
        connection.setConnectionType(type);
        connection.setTimestamp(timestamp);
        return onWorker(() -> {
            AriaDatabaseService.getInstance().getService().connectionParametersDao().add(connection);
            return connection;
        });
    }

    private <T> T onWorker(Callable<T> job) throws Exception {
        return worker.submit(job).get(30, TimeUnit.SECONDS);
    }
}
