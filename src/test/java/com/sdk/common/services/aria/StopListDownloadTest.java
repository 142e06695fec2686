package com.sdk.common.services.aria;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The stop-list download of the stop-list update, with the arguments the update passes.
 */
@RunWith(RobolectricTestRunner.class)
public class StopListDownloadTest {

    private Application app;
    private EthernetLink network;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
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
    public void stopListOfTheSupplierArrivesAsAZip() throws Exception {
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            String hash = "5d41402abc4b2a76b9719d911017c592";
            server.addStopListHash("BANK1", "PAN", hash);
            ConnectionParameters aria = new ConnectionParameters("Aria 1", "IP", "http", "127.0.0.1", String.valueOf(server.getPort()));
            File confFiles = new File(app.getFilesDir(), "conffiles");
            assertTrue(confFiles.mkdirs());
            CommandServiceFactory.start();

            boolean downloaded = worker.submit(() -> {
                AriaDatabaseService.getInstance().getService().connectionParametersDao().add(aria);
                return AriaRetrofitService.INSTANCE.downloadStopList(app, "BANK1", "PAN", 0L,
                        confFiles.getAbsolutePath(), "stop_list.new");
            }).get(60, TimeUnit.SECONDS);

            assertTrue(downloaded);
            try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(confFiles, "stop_list.new")))) {
                ZipEntry entry = zip.getNextEntry();
                assertTrue(entry != null);
                assertTrue(new String(zip.readAllBytes(), StandardCharsets.UTF_8).contains(hash));
            }
        }
    }
}
