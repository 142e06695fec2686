package com.sdk.common.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sdk.common.services.aria.AriaDatabaseService;
import com.sdk.common.services.aria.EthernetLink;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.utils.database.room.bankparameters.entities.ConnectionParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The downloads of the file check (a configuration file by name and terminal serial number) and of
 * the firmware update (the software resumed from the bytes already saved), made with the arguments
 * those jobs pass, from the address in the terminal's connection table.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAndSoftwareDownloadTest {

    private Application app;
    private EthernetLink network;
    private ProcessingServerStandIn server;
    private File confFiles;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        network = new EthernetLink(app);
        server = new ProcessingServerStandIn(0, "T0000001", "M000000000001");
        AriaDatabaseService.getInstance().init(app);
        ConnectionParameters aria = new ConnectionParameters("Aria 1", "IP", "http", "127.0.0.1", String.valueOf(server.getPort()));
        onWorker(() -> {
            AriaDatabaseService.getInstance().getService().connectionParametersDao().add(aria);
            return null;
        });
        confFiles = new File(app.getFilesDir(), "conffiles");
        assertTrue(confFiles.mkdirs());
        FileDownloadService.instance.getConnectionManager().start();
    }

    @After
    public void tearDown() throws Exception {
        FileDownloadService.instance.getConnectionManager().stop();
        server.close();
        network.close();
        worker.shutdownNow();
    }

    @Test
    public void fileCheckDownloadsTheNamedFile() throws Exception {
        byte[] tlv = "9F1A020980".getBytes(StandardCharsets.US_ASCII);
        server.putFile("MAIN.TLV", tlv);

        boolean downloaded = onWorker(() -> FileDownloadService.instance.downloadFile(
                app, "MAIN.TLV", "SN0001", confFiles.getAbsolutePath(), "MAIN.TLV.new"));

        assertTrue(downloaded);
        assertArrayEquals(tlv, Files.readAllBytes(new File(confFiles, "MAIN.TLV.new").toPath()));
    }

    @Test
    public void firmwareDownloadResumesAfterTheSavedBytes() throws Exception {
        byte[] software = new byte[10_000];
        for (int i = 0; i < software.length; i++) {
            software[i] = (byte) (i * 31);
        }
        server.putSoftware("aria.apk", software);
        File saved = new File(confFiles, "aria.apk");
        Files.write(saved.toPath(), Arrays.copyOf(software, 4_000));

        boolean downloaded = onWorker(() -> FileDownloadService.instance.resumeDownload(
                app, "aria.apk", confFiles.getAbsolutePath(), "aria.apk", saved.length(), () -> false));

        assertTrue(downloaded);
        assertArrayEquals(software, Files.readAllBytes(saved.toPath()));
    }

    private <T> T onWorker(Callable<T> job) throws Exception {
        return worker.submit(job).get(60, TimeUnit.SECONDS);
    }
}
