package com.sdk.pos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.device.standin.IcbcUart;
import com.sdk.common.CashboxSettings;
import com.sdk.common.CashboxSettingsStore;
import com.sdk.common.TerminalApplication;
import com.sdk.common.cashbox.response.Response;
import com.sdk.common.keystore.standin.SoftwareAndroidKeyStore;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.logics.sdk.AsapExecutor;
import com.sdk.common.logics.sdk.SDKConfig.Address;
import com.sdk.common.logics.standard.TerminalActivity;
import com.sdk.common.logics.sdk.SDKException;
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
import com.sdk.common.services.aria.standin.CaServerStandIn;
import com.sdk.common.services.aria.standin.ProcessingServerStandIn;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.torrovik.cardterminal.hal.InitCallback;
import com.torrovik.common.standin.NativeStandIns;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;

/**
 * Starts the program in Robolectric, the Android host here, and does the host's part and no more:
 * it starts the stand-in servers on 127.0.0.1, creates the components that Android would create
 * (activities, started services), runs the main looper and prints each step's outcome.
 * <pre>
 *   app [settings] [keep]        the terminal app: its Application and launcher activity (terminal
 *                                from -Dterminal.device); "settings": the launcher's intent asks
 *                                for the settings menu (SETTINGS=true); "keep": the app's data
 *                                that the last such start left is there again, as on a device
 *   init [operation values...]   as the SDK's host app (terminal from -Dterminal.device, default
 *                                DORVAFEN): init, then one operation:
 *       sale AMOUNT CURRENCY | refund AMOUNT CURRENCY RECEIPT | cancel AMOUNT CURRENCY RECEIPT
 *       balance CURRENCY | reconciliation | log RECEIPT | report RECEIPT [MODE]
 *       onboarding | light-onboarding | format
 * </pre>
 * Settings: -Dterminal.device, and the cash register's -Dcashbox.protocol, -Dcashbox.link and
 * -Dcashbox.port, stored before the program starts (see provision).
 * The native libraries and the i9100's UART library are the stand-ins of stubs/, switched on here
 * as shadows. The last screen is written to target/last-screen.png. This class is a program, not a test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = {NativeStandIns.Loader.class, NativeStandIns.AriaBridge.class, NativeStandIns.Bridge.class,
        ShadowInitMessage.class, ShadowCheckFilesCommand.class, ShadowSetLocaleCommand.class,
        ShadowEmvResetLoader.class, ShadowReadCardCommand.class, ShadowRZDLocalReadCardCommand.class,
        ShadowBeginEmvTransactionCommand.class, ShadowCompleteEmvTransactionCommand.class,
        ShadowEnterPinCommand.class, ShadowBeginOfflineTrxCommand.class, IcbcUart.class},
        instrumentedPackages = {"com.sdk.common.messages.aria.commands", "com.sdk.common.messages.aria.loader",
                "com.sdk.common.messages.terminal"})
public class TerminalStart {

    private static final long STEP_TIMEOUT_MS = 90_000;
    private static final int REQUEST_CODE = 1;

    public static void main(String[] args) {
        String line = String.join(" ", args).trim();
        System.setProperty("terminal.start", line.isEmpty() ? "app" : line);
        String method = words().get(0).equals("app") ? "app" : "sdkHost";
        org.junit.runner.Result result = new JUnitCore().run(Request.method(TerminalStart.class, method));
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static List<String> words() {
        return Arrays.asList(System.getProperty("terminal.start", "app").trim().split("\\s+"));
    }

    /**
     * With -Dterminal.log=true the program's own log lines are printed too.
     */
    @org.junit.Before
    public void showLog() {
        if (Boolean.getBoolean("terminal.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
    }

    /**
     * Android's key store, which the device's system provides: here the stand-in of stubs/.
     */
    @org.junit.Before
    public void offerKeyStore() {
        SoftwareAndroidKeyStore.install();
    }

    private static void step(String text) {
        System.out.println("== " + text);
    }

    /**
     * The terminal app: Android creates TerminalApplication (declared in the manifest), which
     * picks the terminal from the device setting and defines the state router; then the launcher.
     */
    @Test
    @Config(application = StartedTerminalApplication.class)
    public void app() throws Exception {
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001")) {
            step("processing server stand-in on 127.0.0.1:" + server.getPort());
            step("application " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
                    + ", terminal " + TerminalFactory.getInstance().getDevice()
                    + ", router " + StateRouter.getInstance().getClass().getSimpleName());
            offerDeviceServices();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            if (words().contains("settings")) {
                launcher.putExtra("SETTINGS", true);
            }
            ActivityController<TerminalActivity> controller = Robolectric.buildActivity(TerminalActivity.class, launcher).setup();
            Activity activity = controller.get();
            runUntil(() -> false, 5_000);
            step("launcher shows " + describeScreen(activity));
            writeScreen(activity);
            if (words().contains("keep")) {
                copyTree(RuntimeEnvironment.getApplication().getDataDir().toPath(), KEPT_DATA);
                step("app data kept in " + KEPT_DATA);
            }
        }
    }

    /**
     * Where "app keep" keeps the app's data (files with the conffiles, preferences, databases)
     * from one start to the next, as a device keeps it.
     */
    private static final Path KEPT_DATA = Paths.get("target", "app-data");

    /**
     * The terminal app's process as Android starts it on a device: the data its last start left
     * (with "keep") and the settings that the device's provisioning stored before TerminalApplication
     * reads them (see provision).
     */
    public static class StartedTerminalApplication extends TerminalApplication {
        @Override
        public void onCreate() {
            if (words().contains("keep") && Files.isDirectory(KEPT_DATA)) {
                try {
                    copyTree(KEPT_DATA, getDataDir().toPath());
                } catch (IOException e) {
                    throw new IllegalStateException("kept app data not restored", e);
                }
            }
            provision(this);
            super.onCreate();
        }
    }

    /**
     * Replaces the tree at target by a copy of the tree at source.
     */
    private static void copyTree(Path source, Path target) throws IOException {
        if (Files.exists(target)) {
            try (Stream<Path> old = Files.walk(target)) {
                for (Path path : (Iterable<Path>) old.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(path);
                }
            }
        }
        try (Stream<Path> tree = Files.walk(source)) {
            for (Path path : (Iterable<Path>) tree::iterator) {
                Files.copy(path, target.resolve(source.relativize(path).toString()));
            }
        }
    }

    /**
     * The SDK's host app: a plain activity calls TerminalFactory, AriaPaymentSDK.init and one
     * operation, starts the payment activity the SDK hands back and parses its result.
     */
    @Test
    @Config(application = Application.class)
    public void sdkHost() throws Exception {
        List<String> words = words();
        try (ProcessingServerStandIn server = new ProcessingServerStandIn(0, "T0000001", "M000000000001");
             CaServerStandIn ca = new CaServerStandIn(0)) {
            step("processing server stand-in on 127.0.0.1:" + server.getPort() + ", CA stand-in on 127.0.0.1:" + ca.getPort());
            provision(RuntimeEnvironment.getApplication());
            AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

            offerDeviceServices();
            TerminalFactory.getInstance().initTerminal(Device.valueOf(System.getProperty("terminal.device", "DORVAFEN")));
            step("terminal " + TerminalFactory.getInstance().getDevice());

            SDKConfig config = new SDKConfig(host);
            config.setPackageName(host.getPackageName());
            config.setAriaAddress(new Address("127.0.0.1", String.valueOf(server.getPort()),
                    Protocol.HTTP, AddressType.IP));
            config.setCaAddress(new Address("127.0.0.1", String.valueOf(ca.getPort()),
                    Protocol.HTTP, AddressType.IP));
            AtomicReference<String> initOutcome = new AtomicReference<>();
            AriaPaymentSDK.getInstance().init(config, new InitCallback() {
                @Override
                public void onSuccess() {
                    initOutcome.set("success");
                }

                @Override
                public void onError(Throwable error) {
                    initOutcome.set("error: " + error);
                }
            });
            runUntil(() -> initOutcome.get() != null, STEP_TIMEOUT_MS);
            step("init: " + (initOutcome.get() == null ? "no answer in time" : initOutcome.get()));

            if (words.size() < 2) {
                writeScreen(host);
                return;
            }
            if (words.get(1).equals("onboarding") || words.get(1).equals("light-onboarding")
                    || words.get(1).equals("format")) {
                AtomicReference<String> outcome = new AtomicReference<>();
                if (words.get(1).equals("onboarding")) {
                    AriaPaymentSDK.getInstance().startOnboarding(new AriaPaymentSDK.OnboardingCallback() {
                        @Override
                        public void onSuccess() {
                            outcome.set("success");
                        }

                        @Override
                        public void onError(Throwable e) {
                            StringBuilder causes = new StringBuilder("error: " + e
                                    + (e instanceof SDKException ? " " + ((SDKException) e).getErrorCode() : ""));
                            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                                causes.append(", caused by ").append(cause);
                            }
                            outcome.set(causes.toString());
                        }
                    });
                } else if (words.get(1).equals("light-onboarding")) {
                    // it answers nothing: it returns where its checks and requests end
                    new Thread(() -> {
                        try {
                            AriaPaymentSDK.getInstance().startLightOnboarding();
                            outcome.set("returned");
                        } catch (Throwable e) {
                            outcome.set("error: " + e);
                        }
                    }).start();
                } else {
                    AriaPaymentSDK.getInstance().format(new AriaPaymentSDK.FormatingCallback() {
                        @Override
                        public void onSuccess() {
                            outcome.set("success");
                        }

                        @Override
                        public void onError() {
                            outcome.set("error");
                        }
                    });
                }
                runUntil(() -> outcome.get() != null, STEP_TIMEOUT_MS);
                step(words.get(1) + ": " + (outcome.get() == null ? "no answer in time" : outcome.get()));
                step("onboarding done: " + AriaPaymentSDK.getInstance().checkOnboarding());
                writeScreen(host);
                return;
            }
            // the payment activity runs an operation only after onboarding (the terminal's certificates)
            step("onboarding done: " + AriaPaymentSDK.getInstance().checkOnboarding());
            AsapExecutor.Initable operation = operation(words.subList(1, words.size()));
            operation.start(host, REQUEST_CODE);
            Intent paymentIntent = shadowOf(host).getNextStartedActivityForResult().intent;
            step(words.get(1) + ": starting " + paymentIntent.getComponent().getShortClassName());
            Activity payment = Robolectric.buildActivity(
                    Class.forName(paymentIntent.getComponent().getClassName()).asSubclass(Activity.class),
                    paymentIntent).setup().get();
            watched = payment;
            runUntil(payment::isFinishing, STEP_TIMEOUT_MS);
            watched = null;
            writeScreen(payment);
            if (!payment.isFinishing()) {
                step(words.get(1) + ": no result in time, screen " + describeScreen(payment));
                return;
            }
            Intent result = shadowOf(payment).getResultIntent();
            step(words.get(1) + ": result code " + shadowOf(payment).getResultCode() + ", " + describe(result));
            Response response = AriaPaymentSDK.getInstance().parseResponse(result);
            step(words.get(1) + ": parsed response " + response);
        }
    }

    /**
     * Stores the terminal (-Dterminal.device) where TerminalApplication reads it and, with
     * -Dcashbox.protocol (ASAP, PRIVAT, GARMERIX), the cash register's settings where the cashbox
     * service reads them: -Dcashbox.link (INTENT, ETHERNET, USB, COM; default ETHERNET) and
     * -Dcashbox.port (the TCP port, default 2000, or the serial port's number, default 0).
     */
    private static void provision(android.content.Context context) {
        context.getSharedPreferences(TerminalApplication.SETTINGS_NAME, android.content.Context.MODE_PRIVATE).edit()
                .putString(TerminalApplication.DEVICE_KEY, System.getProperty("terminal.device", "DORVAFEN")).commit();
        String protocol = System.getProperty("cashbox.protocol", "");
        if (protocol.isEmpty()) {
            return;
        }
        CashboxSettings settings = new CashboxSettings();
        CashboxSettings.ECRSettings ecr = new CashboxSettings.ECRSettings();
        ecr.setCashRegisterProtocol(CashboxSettings.ECRSettings.CashRegisterProtocol.valueOf(protocol));
        ecr.setCommunicationType(CashboxSettings.ECRSettings.CommunicationType.valueOf(System.getProperty("cashbox.link", "ETHERNET").isEmpty()
                ? "ETHERNET" : System.getProperty("cashbox.link")));
        settings.setEcrSettings(ecr);
        boolean tcp = ecr.getCommunicationType() == CashboxSettings.ECRSettings.CommunicationType.ETHERNET;
        String portSetting = System.getProperty("cashbox.port", "");
        int port = Integer.parseInt(portSetting.isEmpty() ? (tcp ? "2000" : "0") : portSetting);
        CashboxSettings.EthernetSettings ethernet = new CashboxSettings.EthernetSettings();
        // the terminal reads its TCP port as hexadecimal text
        ethernet.setTcpIpPort(Integer.toHexString(port));
        settings.setEthernetSettings(ethernet);
        CashboxSettings.ComUsbSettings serial = new CashboxSettings.ComUsbSettings();
        serial.setPortNumber(port);
        serial.setBaudrate(Integer.toHexString(9600));
        serial.setNumberOfBits(8);
        serial.setParity(CashboxSettings.ComUsbSettings.Parity.NONE);
        serial.setStopBits(CashboxSettings.ComUsbSettings.StopBits._1);
        settings.setComUsbSettings(serial);
        CashboxSettingsStore.saveSettings(settings, context);
        step("cash register " + protocol + " over " + ecr.getCommunicationType() + ", port " + port);
    }

    /**
     * The terminal vendors' device services, which Android finds installed for the terminals' bind
     * intents: here the stand-ins of stubs/.
     */
    private static void offerDeviceServices() {
        Intent dorvafen = new Intent(com.dorvafen.ysdk.DeviceService.ACTION).setPackage(com.dorvafen.ysdk.DeviceService.PACKAGE);
        android.os.IBinder binder = Robolectric.buildService(com.dorvafen.ysdk.DeviceService.class).create().get().onBind(dorvafen);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(dorvafen,
                new android.content.ComponentName(com.dorvafen.ysdk.DeviceService.PACKAGE, com.dorvafen.ysdk.DeviceService.class.getName()),
                binder);
        Intent topwise = new Intent("topwise_cloudpos_device_service").setClassName("com.android.topwise.topusdkservice",
                com.android.topwise.topusdkservice.service.DeviceService.class.getName());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(topwise,
                topwise.getComponent(), Robolectric.buildService(com.android.topwise.topusdkservice.service.DeviceService.class).create().get().onBind(topwise));
        Intent usdk = new Intent(com.usdk.apiservice.aidl.UDeviceService.ACTION).setPackage(com.usdk.apiservice.aidl.UDeviceService.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(usdk,
                new android.content.ComponentName(com.usdk.apiservice.aidl.UDeviceService.PACKAGE, "DeviceService"),
                com.usdk.apiservice.aidl.UsdkDevice.get());
        // shared storage as a device has it, with its Download folder (the printers keep their fonts there)
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(android.os.Environment.getExternalStorageDirectory().getPath());
        new File(android.os.Environment.getExternalStorageDirectory(), "Download").mkdirs();
    }

    private static AsapExecutor.Initable operation(List<String> w) {
        AriaPaymentSDK sdk = AriaPaymentSDK.getInstance();
        String uuid = UUID.randomUUID().toString();
        switch (w.get(0)) {
            case "sale":
                return sdk.sale(w.get(1), w.get(2), uuid);
            case "refund":
                return sdk.refund(w.get(1), w.get(2), uuid, w.get(3));
            case "cancel":
                return sdk.cancel(w.get(1), w.get(2), uuid, w.get(3));
            case "balance":
                return sdk.balance(w.get(1), uuid);
            case "reconciliation":
                return sdk.reconciliation(uuid);
            case "log":
                return sdk.log(w.get(1));
            case "report":
                return sdk.report(w.get(1), w.size() > 2 ? Integer.parseInt(w.get(2)) : 0);
            default:
                throw new IllegalArgumentException("unknown operation " + w.get(0));
        }
    }

    private static String describe(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return "no extras";
        }
        StringBuilder text = new StringBuilder();
        android.os.Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof android.os.Bundle) {
                android.os.Bundle inner = (android.os.Bundle) value;
                StringBuilder fields = new StringBuilder();
                for (String field : inner.keySet()) {
                    fields.append(field).append('=').append(inner.get(field)).append(' ');
                }
                value = "{" + fields.toString().trim() + "}";
            }
            text.append(key).append('=').append(value).append(' ');
        }
        return text.toString().trim();
    }


    /**
     * The activity whose screens are printed as they change.
     */
    private static Activity watched;
    private static String lastScreen;

    private static void printScreenChange() {
        if (watched == null || watched.getWindow() == null) {
            return;
        }
        String screen = describeScreen(watched);
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            step("screen " + screen);
        }
    }

    interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper and creates the services that were started, as Android would, until
     * the condition holds or the time is up.
     */
    private static void runUntil(Condition condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Application app = RuntimeEnvironment.getApplication();
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                startService(service);
            }
            printScreenChange();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            step("service started: " + type.getSimpleName() + " " + intent.getAction());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException | NullPointerException e) {
            step("service not found: " + intent);
        }
    }

    private static String describeScreen(Activity activity) {
        StringBuilder texts = new StringBuilder();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts.length() == 0 ? "(no text)" : texts.toString().trim();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof android.widget.TextView && view.isShown()) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.append('[').append(text).append("] ");
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void writeScreen(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "last-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        step("last screen " + describeScreen(activity) + " written to " + file.getPath());
    }
}
