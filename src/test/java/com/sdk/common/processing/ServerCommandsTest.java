package com.sdk.common.processing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sdk.common.AppConfig;
import com.sdk.common.FirmwareDownloader;
import com.sdk.common.logics.standard.ScreenTexts;
import com.sdk.common.messages.aria.commands.UpdateSoftwareCommand.UpdateSwErrorCode;
import com.sdk.common.messages.aria.standin.ShadowCheckFilesCommand;
import com.sdk.common.messages.aria.standin.ShadowInitMessage;
import com.sdk.common.messages.aria.standin.ShadowSetLocaleCommand;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.services.aria.EthernetLink;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.utils.database.preferences.LocalePreferences;
import com.sdk.common.utils.database.room.stoplist.StopList;

import app.cardterminal.data.LogSaveData;
import com.sdk.pos.AriaPaymentSDK;
import com.sdk.pos.Device;
import com.sdk.pos.SdkHostInit;
import com.sdk.pos.TerminalFactory;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.ModuleCode;
import com.sdk.common.keystore.KeyCertStore;
import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;
import com.sdk.common.utils.RandomUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import com.torrovik.cardterminal.hal.t1.T1Fixture;
import com.torrovik.cardterminal.ui.controls.DynamicButton;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.util.codec.ByteUtils2;

/**
 * The processing server's commands as its operator hands them to the server: the terminal's
 * exchange with the server (ContextSwitcher, Processor) receives them over HTTP after its init
 * message, runs each, and its answer reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowInitMessage.class, ShadowCheckFilesCommand.class, ShadowSetLocaleCommand.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands", "com.sdk.common.messages.terminal"})
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerCommandsTest {

    /** The operator's end of the session: the terminal stops its exchange until it is brought up again. */
    private static final String END_TRX = "{\"CMD\":\"END_TRX\",\"DETAILS\":{\"ERR_CODE\":\"0\",\"SILENT\":\"1\"}}";

    private ProcessingServerStandIn server;
    private EthernetLink network;

    @Before
    public void setUp() throws Exception {
        server = new ProcessingServerStandIn(0, "T0000001", "M000000000001");
        network = new EthernetLink(app());
        T1Fixture.initialized();
        TerminalFactory.getInstance().initTerminal(Device.TOPWISE_T1);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AtomicReference<String> init = SdkHostInit.start(host, server.getPort());
        run(() -> init.get() != null);
        // the host's request turns the router to its payment logic
        AriaPaymentSDK.getInstance().sale("1250", "980", "6f1c2a10-0000-4000-8000-000000000003");
    }

    @After
    public void tearDown() throws Exception {
        // the terminal takes the end of the session before the server goes
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        server.close();
        network.close();
    }

    @Test
    public void clockIsSetFromTheServersDateAndTime() throws Exception {
        JsonObject answer = exchange("SET_CLOCK", "{\"CMD\":\"SET_CLOCK\",\"DETAILS\":{\"DATE\":\"300115\",\"TIME\":\"101530\"}}");

        assertEquals("0", answer.get("ERR_CODE").getAsString());
        Calendar set = Calendar.getInstance();
        set.setTimeInMillis(lastBroadcast("com.sfexpress.setSystemTime").getLongExtra("system_time", 0));
        assertEquals(2030, set.get(Calendar.YEAR));
        assertEquals(15, set.get(Calendar.DAY_OF_MONTH));
        assertEquals(10, set.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void unknownCommandLeadsToANewInitThatTheServerAnswers() throws Exception {
        server.sendCommand("{\"CMD\":\"SET_COLOUR\",\"DETAILS\":{\"COLOUR\":\"RED\"}}");
        server.sendCommand(END_TRX);
        int inits = server.messagesWith("MODEL_T").size();

        startTerminal();
        run(() -> server.unsentCommands() == 0);

        // the first init took the unknown command, the init after it the end of the session
        assertEquals(0, server.unsentCommands());
        assertEquals(inits + 2, server.messagesWith("MODEL_T").size());
    }

    @Test
    public void formIsShownAndItsButtonAnswered() throws Exception {
        server.sendCommand("{\"CMD\":\"EXEC_FORM\",\"DETAILS\":{\"FORM_ID\":\"302\",\"OP_TIMEOUT\":\"30\"}}");
        server.sendCommand(END_TRX);

        startTerminal();
        run(() -> button("302") != null);
        button("302").performClick();
        JsonObject answer = answerTo("EXEC_FORM");

        assertTrue(answer.toString(), answer.has("RESULTS"));
    }

    @Test
    public void checkFilesFetchesTheFileWhoseHashDiffers() throws Exception {
        byte[] content = "BIN=476173\n".getBytes(StandardCharsets.US_ASCII);
        server.putFile("CARDS.CFG", content);

        JsonObject answer = exchange("CHECK_FILES", "{\"CMD\":\"CHECK_FILES\",\"DETAILS\":{\"FILES\":[{\"FILE_NAME\":\"CARDS.CFG\",\"FILE_HASH\":\""
                + hex("SHA-1", content) + "\",\"FILE_SIZE\":\"" + content.length + "\"}]}}");

        assertEquals("0", answer.get("ERR_CODE").getAsString());
        assertArrayEquals(content, Files.readAllBytes(new File(confFiles(), "CARDS.CFG").toPath()));
    }

    @Test
    public void firmwareWhoseHashDiffersIsRefusedAndDeleted() throws Exception {
        byte[] zip = zip("aria.apk", "dex\n035\u0000 other".getBytes(StandardCharsets.ISO_8859_1));
        server.putSoftware("broken.zip", zip);

        download(upgrade("broken.zip", hex("SHA-256", "something else".getBytes(StandardCharsets.US_ASCII)), zip.length),
                UpdateSwErrorCode.ERROR_DOWNLOADED_INCORRECT_HASH);

        assertFalse(new File(confFiles(), "broken.zip").exists());
    }

    @Test
    public void firmwareIsUnpackedAndItsApkHandedToInstallAtTheNextInit() throws Exception {
        // shared storage as a device has it, the app without all-files access
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.permissionToOpCode(Manifest.permission.MANAGE_EXTERNAL_STORAGE),
                app().getApplicationInfo().uid, app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(download.isDirectory() || download.mkdirs());
        byte[] apk = "dex\n035\u0000 release 2.0".getBytes(StandardCharsets.ISO_8859_1);
        byte[] zip = zip("aria.apk", apk);
        server.putSoftware("release-2.0.zip", zip);

        download(upgrade("release-2.0.zip", hex("SHA-256", zip), zip.length), UpdateSwErrorCode.SUCCESS);
        // the init after the end of the session hands the unpacked package to the installer; the next session reaches the server
        server.sendCommand(END_TRX);
        startTerminal();
        run(() -> server.unsentCommands() == 0);

        assertEquals(0, server.unsentCommands());
        Intent install = null;
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(started.getAction())) {
                install = started;
            }
        }
        assertTrue("install intent", install != null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.torrovik.cardterminal.fileprovider/download/aria.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(download, "aria.apk").toPath()));
    }

    @Test
    public void stopListsAreFetchedIntoTheDatabaseAndChecked() throws Exception {
        String hash = "5d41402abc4b2a76b9719d911017c592";
        server.addStopListHash("BANK1", "PAN", hash);
        server.sendCommand("{\"CMD\":\"UPDATE_STOPLISTS\",\"DETAILS\":{\"SUPPLIER\":\"BANK1\",\"LISTS\":[{\"TYPE\":\"PAN\",\"LAST_UPDATE\":\"1700000000000\"}]}}");

        JsonObject answer = exchange("UPDATE_STOPLISTS");

        assertEquals("0", answer.get("ERR_CODE").getAsString());
        List<StopList> stored = onWorker(() -> DatabaseService.getInstance().getService().stopListDao().getBySupplier("BANK1"));
        assertEquals(1, stored.size());
        assertEquals(hash, stored.get(0).getHash());
    }

    @Test
    public void savedLogRecordIsFoundBySearch() throws Exception {
        server.sendCommand("{\"CMD\":\"LOG_SAVE_TRX\",\"DETAILS\":{\"DATA\":{\"TR_ID\":\"T-77\",\"RRN\":\"400012345678\",\"AMT\":\"1250\"}}}");
        server.sendCommand("{\"CMD\":\"LOG_SEARCH\",\"DETAILS\":{\"PARAM\":\"RRN\",\"VALUE\":\"400012345678\"}}");
        server.sendCommand("{\"CMD\":\"LOG_SEARCH\",\"DETAILS\":{\"PARAM\":\"RRN\",\"VALUE\":\"400000000000\"}}");

        assertEquals("0", exchange("LOG_SAVE_TRX").get("ERR_CODE").getAsString());
        run(() -> server.answersTo("LOG_SEARCH").size() == 2);
        List<JsonObject> searches = server.answersTo("LOG_SEARCH");

        assertEquals("0", searches.get(0).get("ERR_CODE").getAsString());
        assertFalse("0".equals(searches.get(1).get("ERR_CODE").getAsString()));
        List<LogSaveData> record = onWorker(() -> DatabaseService.getInstance().getService().logTrxDao().findAllByTrxId("T-77"));
        assertEquals(3, record.size());
    }

    @Test
    public void offlineFlowSavesToTheLogGoesOnlineWithItsResultAndTheTotalsCountIt() throws Exception {
        server.sendCommand("{\"CMD\":\"EXEC_FLOW\",\"DETAILS\":{\"FLOW_ID\":\"F-OFF\",\"OFFLINE\":\"1\",\"FIRST_STEP\":\"1\",\"STEPS\":["
                + "{\"CMD\":\"LOG_SAVE_TRX\",\"STEP_ID\":\"1\",\"DETAILS\":{\"DATA\":{\"TR_ID\":\"T-88\",\"amount\":\"990\",\"currency\":\"933\"}},"
                + "\"ACTIONS\":[{\"GOTO\":\"FINISH\",\"SET_VARS\":[{\"VAR\":\"FIN_STATUS\",\"VALUE\":\"SAVED\"}]}]}]}}");
        server.sendCommand("{\"CMD\":\"UPLOAD_OFFLINE_LOG\",\"DETAILS\":{}}");

        // the flow's FINISH takes the terminal back online: its init names the flow, the last step and the result
        JsonObject endpoint = exchange("EXEC_FLOW").getAsJsonObject("ENDPOINT");
        run(() -> !server.answersTo("UPLOAD_OFFLINE_LOG").isEmpty());

        assertEquals("F-OFF", endpoint.get("FLOW_ID").getAsString());
        assertEquals("1", endpoint.get("STEP_ID").getAsString());
        assertEquals("[{\"VAR\":\"FIN_STATUS\",\"VALUE\":\"SAVED\"}]", endpoint.get("VARIABLES").toString());
        List<LogSaveData> record = onWorker(() -> DatabaseService.getInstance().getService().logTrxDao().findAllByTrxId("T-88"));
        assertEquals(3, record.size());
        JsonObject totals = server.answersTo("UPLOAD_OFFLINE_LOG").get(0).getAsJsonArray("TOTALS").get(0).getAsJsonObject();
        assertEquals("933", totals.get("CURR").getAsString());
        assertEquals("990", totals.get("AMOUNT").getAsString());
        assertEquals("1", totals.get("COUNT").getAsString());
    }

    @Test
    public void offlineFlowKeepsAValueSetByAnEarlierStepOverItsGlobalDefault() throws Exception {
        server.sendCommand("{\"CMD\":\"EXEC_FLOW\",\"DETAILS\":{\"FLOW_ID\":\"F-VARS\",\"OFFLINE\":\"1\",\"FIRST_STEP\":\"1\","
                + "\"SET_VARS\":[{\"VAR\":\"FIN_STATUS\",\"VALUE\":\"NONE\"}],\"STEPS\":["
                + "{\"CMD\":\"LOG_SAVE_TRX\",\"STEP_ID\":\"1\",\"DETAILS\":{\"DATA\":{\"TR_ID\":\"T-91\",\"amount\":\"100\",\"currency\":\"933\"}},"
                + "\"ACTIONS\":[{\"GOTO\":\"2\",\"SET_VARS\":[{\"VAR\":\"FIN_STATUS\",\"VALUE\":\"SAVED\"}]}]},"
                + "{\"CMD\":\"LOG_SAVE_TRX\",\"STEP_ID\":\"2\",\"DETAILS\":{\"DATA\":{\"TR_ID\":\"T-92\",\"amount\":\"200\",\"currency\":\"933\"}},"
                + "\"ACTIONS\":[{\"GOTO\":\"FINISH\"}]}]}}");

        // the second step sets nothing, so the value the first one set goes online, not the default
        JsonObject endpoint = exchange("EXEC_FLOW").getAsJsonObject("ENDPOINT");
        assertEquals("2", endpoint.get("STEP_ID").getAsString());
        assertEquals("[{\"VAR\":\"FIN_STATUS\",\"VALUE\":\"SAVED\"}]", endpoint.get("VARIABLES").toString());
    }

    @Test
    public void keyLoadingEndsAtTheRootTheTerminalHoldsNone() throws Exception {
        // the server's key-distribution certificate, issued by its own CA: no Root the terminal trusts
        server.sendCommand("{\"CMD\":\"SEND_CERT\",\"DETAILS\":{\"CERTIFICATE\":"
                + new com.google.gson.JsonPrimitive(kdmCertificate(rsa().generateKeyPair())) + "}}");
        server.sendCommand("{\"CMD\":\"LOAD_KLK\",\"DETAILS\":{}}");

        JsonObject certAnswer = exchange("SEND_CERT");
        run(() -> !server.answersTo("LOAD_KLK").isEmpty());

        // the device certificate must be issued by the Root, which only onboarding stores (and the pinned one refuses the CA stand-in's)
        assertEquals(String.valueOf(ModuleCode.MODULE_COMMAND_SEND_CERT.getValue() * 1000 + 1), certAnswer.get("ERR_CODE").getAsString());
        assertFalse(certAnswer.has("SALT"));
        // no salt from a certificate exchange, so no KLK is taken
        assertEquals(String.valueOf(ModuleCode.MODULE_COMMAND_LOAD_KLK.getValue() * 1000 + 1),
                server.answersTo("LOAD_KLK").get(0).get("ERR_CODE").getAsString());
    }

    @Test
    public void keysAreLoadedBehindTheRootCheckAndTheirKcvsAnswered() throws Exception {
        // the terminal as onboarding leaves it: its own key pair, whose public half the server holds
        SoftwareAndroidKeyStore.install();
        BaseCryptoDevice.RemoteKeyLoading rkl = AbstractTerminal.getInstance().getCryptoDevice().getRKL();
        PEMKeyPair terminal = rkl.generateClearKeyPair();
        rkl.saveKeyPair(app(), terminal);
        // the session idles until the operator goes on
        server.setIdleTimeout(1);
        server.sendCommand("{\"CMD\":\"IDLE\",\"DETAILS\":{\"FORM_ID\":\"100\",\"OP_TIMEOUT\":\"1\"}}");
        startTerminal();
        answerTo("IDLE");
        // as a SEND_CERT that passed the Root check leaves it: the device certificate stored, the salt it answered kept
        KeyPair kdm = rsa().generateKeyPair();
        KeyCertStore.writeCertificate(app(), kdmCertificate(kdm), ConfigFileRegistry.ConfigFile.CERT_FILE_KDM);
        String salt = new String(org.bouncycastle.util.encoders.Base64.encode(RandomUtils.randomBytes(16)), StandardCharsets.US_ASCII);
        Processor.getInstance(null, null).transactionContext.setSalt(salt);
        // the server signs the salt with the device certificate's key and wraps the KLK under the terminal's key
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(kdm.getPrivate());
        signer.update(Base64.getDecoder().decode(salt));
        byte[] klk = random(16);
        Cipher toTerminal = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        toTerminal.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(terminal.getPublicKeyInfo().getEncoded())));
        byte[] block = new byte[4 + 16];
        System.arraycopy(klk, 0, block, 4, 16);
        byte[] mmac = random(16);
        byte[] mpin = random(16);
        server.sendCommand("{\"CMD\":\"LOAD_KLK\",\"DETAILS\":{\"KLK\":\"" + Base64.getEncoder().encodeToString(toTerminal.doFinal(block))
                + "\",\"SIGNATURE\":\"" + Base64.getEncoder().encodeToString(signer.sign()) + "\"}}");
        server.sendCommand("{\"CMD\":\"LOAD_KEYS\",\"DETAILS\":{\"MMAC\":\"" + ByteUtils2.toHex(tdes(klk, mmac))
                + "\",\"MPIN\":\"" + ByteUtils2.toHex(tdes(klk, mpin)) + "\"}}");
        server.sendCommand(END_TRX);

        JsonObject klkAnswer = answerTo("LOAD_KLK");
        JsonObject keysAnswer = answerTo("LOAD_KEYS");

        assertEquals("0", klkAnswer.get("ERR_CODE").getAsString());
        assertEquals(kcv(klk), klkAnswer.get("KCV_KLK").getAsString());
        assertEquals("0", keysAnswer.get("ERR_CODE").getAsString());
        // the next session's init reports the working keys by their KCVs
        server.sendCommand(END_TRX);
        startTerminal();
        run(() -> server.unsentCommands() == 0);
        List<JsonObject> inits = server.messagesWith("KCV_MMAC");
        JsonObject init = inits.get(inits.size() - 1);
        assertEquals(kcv(klk), init.get("KCV_KLK").getAsString());
        assertEquals(kcv(mmac), init.get("KCV_MMAC").getAsString());
        assertEquals(kcv(mpin), init.get("KCV_MPIN").getAsString());
    }

    private static KeyPairGenerator rsa() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        return rsa;
    }

    /** The server's key-distribution certificate for the given key, issued by the server's own CA. */
    private static String kdmCertificate(KeyPair kdm) throws Exception {
        KeyPair ca = rsa().generateKeyPair();
        long now = System.currentTimeMillis();
        X509CertificateHolder kdmCert = new JcaX509v3CertificateBuilder(new X500Name("CN=Server CA"), BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000L), new X500Name("CN=Key distribution"), kdm.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate()));
        return "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(kdmCert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    private static byte[] random(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }

    /** Double-length triple DES under the given key, as the terminal's key manager takes keys under a KLK. */
    private static byte[] tdes(byte[] key, byte[] data) throws Exception {
        byte[] k24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, k24, 16, 8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
        return cipher.doFinal(data);
    }

    private static String kcv(byte[] key) throws Exception {
        return ByteUtils2.toHex(Arrays.copyOf(tdes(key, new byte[8]), 3));
    }

    @Test
    public void localeIsChanged() throws Exception {
        JsonObject answer = exchange("SET_LOCALE", "{\"CMD\":\"SET_LOCALE\",\"DETAILS\":{\"LOCALE\":\"ch\"}}");

        assertEquals("0", answer.get("ERR_CODE").getAsString());
        assertEquals("CH", LocalePreferences.getString(app(), "LOCALE_PREFIX"));
        // back to the default language, which the terminal's resources keep for the other tests
        server.sendCommand("{\"CMD\":\"SET_LOCALE\",\"DETAILS\":{\"LOCALE\":\"\"}}");
        server.sendCommand(END_TRX);
        startTerminal();
        run(() -> server.answersTo("SET_LOCALE").size() == 2);
        assertEquals("", LocalePreferences.getString(app(), "LOCALE_PREFIX"));
    }

    /**
     * Brings the payment activity up as the cashbox service does; its exchange with the server
     * starts with the init message, which the server answers with its operator's commands. As the
     * cash register's next command comes only after the result of its last, the terminal is
     * brought up once its exchange, which runs on the event bus's threads, has ended the last
     * session and built the init that follows it.
     */
    private void startTerminal() throws Exception {
        ThreadPoolExecutor exchange = ReflectionHelpers.callInstanceMethod(EventBus.getDefault(), "getExecutorService");
        AtomicInteger idlePolls = new AtomicInteger();
        run(() -> idlePolls.updateAndGet(polls -> exchange.getActiveCount() == 0 ? polls + 1 : 0) >= 3);
        Intent front = new Intent(app(), AppConfig.getActivityClass()).putExtra(AppConfig.getStarFlagService(), true);
        Robolectric.buildActivity(AppConfig.getActivityClass().asSubclass(Activity.class), front).setup();
    }

    /** Queues the given commands and the end of the session, starts the terminal, returns its answer to the first. */
    private JsonObject exchange(String command, String... commands) throws Exception {
        for (String given : commands) {
            server.sendCommand(given);
        }
        server.sendCommand(END_TRX);
        startTerminal();
        return answerTo(command);
    }

    /**
     * Sends the software update; the terminal fetches it in the background while it idles (coming
     * back to the server every second), then the operator ends the session.
     */
    private JsonObject download(String upgrade, UpdateSwErrorCode outcome) throws Exception {
        server.setIdleTimeout(1);
        server.sendCommand(upgrade);
        startTerminal();
        JsonObject answer = answerTo("UPGRADE_SW");
        run(() -> FirmwareDownloader.getInstance().getStatus() == outcome);
        assertEquals(outcome, FirmwareDownloader.getInstance().getStatus());
        server.sendCommand(END_TRX);
        run(() -> server.unsentCommands() == 0);
        return answer;
    }

    private static String upgrade(String file, String hash, int size) {
        return "{\"CMD\":\"UPGRADE_SW\",\"DETAILS\":{\"FILE\":\"" + file + "\",\"HASH\":\"" + hash + "\",\"SIZE\":\"" + size + "\",\"VERSION\":\"2.0\"}}";
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static String hex(String algorithm, byte[] content) throws Exception {
        return ByteUtils2.toHex(MessageDigest.getInstance(algorithm).digest(content));
    }

    private static File confFiles() {
        return new File(app().getFilesDir(), "conffiles");
    }

    private <T> T onWorker(Callable<T> job) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(job).get(30, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    private JsonObject answerTo(String command) throws Exception {
        run(() -> !server.answersTo(command).isEmpty());
        List<JsonObject> answers = server.answersTo(command);
        assertEquals(command + " answered", 1, answers.size());
        return answers.get(0);
    }

    private static Intent lastBroadcast(String action) {
        Intent last = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        assertTrue(action + " sent", last != null);
        return last;
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The button of the form on the screen. */
    private static View button(String formId) {
        Fragment form = ScreenTexts.shownForm(formId);
        return form == null || form.getView() == null ? null : find(form.getView(), DynamicButton.class);
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean showsForm(String formId) {
        return ScreenTexts.shownForm(formId) != null;
    }

    interface Condition {
        boolean met();
    }

    /** Runs the main looper until the condition holds. */
    private static void run(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 40_000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
