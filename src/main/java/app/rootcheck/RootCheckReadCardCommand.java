/*
 * Probes the device for root indicators before passing control to a ReadCardCommand wrapped
 * through ProtectorStartCommand. The probes cover fixed su paths and PATH directories, installed
 * packages looked up by PackageManager, build tags, and the output of getprop, mount and which.
 * execute runs all ten probes once each, in a fixed order with no short circuit, and adds one per
 * true result. It then makes a ByteValueWriter call if any probe hit, and another based on the
 * service binder connection, before super.execute. The probes share the static name tables and
 * instance thresholds, all equal to 1.
 */
package app.rootcheck;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.sdk.common.dexprotector.loader.ByteValueWriter;
import app.protect.ProtectorStartCommand;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.ReadCardCommand;
import com.sdk.common.messages.terminal.TerminalMessage;
import com.sdk.common.processing.transactioncontext.CommandExecutorTransactionContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Scanner;

public class RootCheckReadCardCommand extends ProtectorStartCommand {

    /**
     * Fixed locations tested by hasSuBinaryFile; File.exists accepts files and directories alike,
     * so the entry with a trailing slash can match a directory.
     */
    private static final String[] suBinaryPaths = {
            "/system/app/Superuser.apk",
            "/system/etc/init.d/99SuperSUDaemon",
            "/dev/com.koushikdutta.superuser.daemon/",
            "/system/xbin/daemonsu",
            "/sbin/su",
            "/system/bin/su",
            "/system/bin/failsafe/su",
            "/system/xbin/su",
            "/system/xbin/busybox",
            "/system/sd/xbin/su",
            "/data/local/su",
            "/data/local/xbin/su",
            "/data/local/bin/su"
    };

    private static final String[] superuserApps = {
            "com.noshufou.android.su",
            "com.noshufou.android.su.elite",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.thirdparty.superuser",
            "com.yellowes.su",
            "com.topjohnwu.magisk",
            "com.kingroot.kinguser",
            "com.kingo.root",
            "com.smedialink.oneclickroot",
            "com.zhiqupk.root.global",
            "com.alephzain.framaroot"
    };

    /**
     * Names passed to isAnyPackageInstalled by hasRootManagerApp; any one installed name makes
     * that probe true.
     */
    private static final String[] rootManagerApps = {
            "com.koushikdutta.rommanager",
            "com.koushikdutta.rommanager.license",
            "com.dimonvideo.luckypatcher",
            "com.chelpus.lackypatch",
            "com.ramdroid.appquarantine",
            "com.ramdroid.appquarantinepro",
            "com.android.vending.billing.InAppBillingService.COIN",
            "com.chelpus.luckypatcher"
    };

    private static final String[] rootHidingApps = {
            "com.devadvance.rootcloak",
            "com.devadvance.rootcloakplus",
            "de.robv.android.xposed.installer",
            "com.saurik.substrate",
            "com.zachspong.temprootremovejb",
            "com.amphoras.hidemyroot",
            "com.amphoras.hidemyrootadfree",
            "com.formyhm.hiderootPremium",
            "com.formyhm.hideroot"
    };

    /**
     * Directories joined with a file name by hasSuFileInPath. The trailing slashes match the form
     * buildSearchPaths gives PATH entries, so its duplicate test works.
     */
    private static final String[] pathPrefixes = {
            // Common paths where root is commonly found
            "/data/local/",
            "/data/local/bin/",
            "/data/local/xbin/",
            "/sbin/",
            "/su/bin/",
            "/system/bin/",
            "/system/bin/.ext/",
            "/system/bin/failsafe/",
            "/system/sd/xbin/",
            "/system/usr/we-need-root/",
            "/system/xbin/",
            "/cache/",
            "/data/",
            "/dev/"
    };

    /**
     * Compared case-insensitively with the mount point field in hasWritableSystemMount; only exact
     * matches count, so /system/app does not match /system.
     */
    private static final String[] systemDirs = {
            "/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin", "/etc"
    };

    private static final String supersuName = "supersu";
    private static final String superuserName = "superuser";
    private static final String suName = "su";
    private static final String magiskName = "magisk";
    private static final String testKeysTag = "test-keys";
    private static final String getpropCommand = "getprop";
    private static final String mountCommand = "mount";

    private static final String busyboxName = "busybox";

    private static final int DEFAULT_COUNT_A = 1;
    private static final int DEFAULT_COUNT_B = 1;

    /**
     * Minimum hit counts, all 1, so one hit turns a probe true. checkCountA gates hasSuBinaryFile
     * and hasWritableSystemMount, checkCountB hasDebuggableProps, checkCountD hasSuFileInPath and
     * checkCountE isAnyPackageInstalled.
     */
    private final int checkCountA = DEFAULT_COUNT_A;
    private final int checkCountB = DEFAULT_COUNT_B;
    private final int checkCountC = DEFAULT_COUNT_A;
    private final int checkCountD = DEFAULT_COUNT_A;
    private final int checkCountE = DEFAULT_COUNT_A;

    /**
     * The wrapped command is handed to the superclass and reached through super.execute once the
     * probes finish.
     */
    public RootCheckReadCardCommand(ReadCardCommand readCardCommand) {
        super(readCardCommand);
    }

    /**
     * Every listed path is tested even after one is found; the result is true when the count
     * reaches checkCountA.
     */
    private boolean hasSuBinaryFile() {
        int found = 0;
        for (String path : suBinaryPaths) {
            File suFile = new File(path);
            if (suFile.exists()) {
                found++;
            }
        }
        return found >= checkCountA;
    }

    private boolean hasTestKeys() {
        String tags = android.os.Build.TAGS;
        // A null Build.TAGS gives false instead of a NullPointerException.
        return tags != null && tags.contains(testKeysTag);
    }

    private boolean hasSuperuserApp(Context context) {
        List<String> superuserAppsList = new ArrayList<>(Arrays.asList(superuserApps));
        return isAnyPackageInstalled(context, superuserAppsList);
    }

    private boolean hasRootManagerApp(Context context) {
        List<String> rootManagerAppsList = new ArrayList<>();
        rootManagerAppsList.addAll(Arrays.asList(rootManagerApps));
        return isAnyPackageInstalled(context, rootManagerAppsList);
    }

    /**
     * Builds the search list once per call and tests fileName in each directory. For "magisk" that
     * means /sbin/magisk, /su/bin/magisk and so on, plus each PATH directory not in pathPrefixes.
     */
    private boolean hasSuFileInPath(String fileName) {
        int found = 0;
        for (String pathDir : buildSearchPaths()) {
            File potentialFile = new File(pathDir, fileName);
            if (potentialFile.exists()) {
                found++;
            }
        }
        return found >= checkCountD;
    }

    private String[] readGetpropOutput() {
        Process process = null;
        Scanner scanner = null;
        try {
            // Failure to start the command throws IOException, caught below as a null result.
            process = Runtime.getRuntime().exec(getpropCommand);

            InputStream out = process.getInputStream();
            if (out == null) return null;
            scanner = new Scanner(out);
            // With the \A delimiter the first token is the whole stream, so propString holds all
            // getprop output; no output makes next() throw NoSuchElementException and the method
            // returns null.
            String propString = scanner.useDelimiter("\\A").next();
            return propString.split("\n");

        } catch (IOException | NoSuchElementException e) {
            return null;
        } finally {
            // The scanner is closed before the process is destroyed on every exit path; it is null
            // only if exec failed or the stream was null.
            if (scanner != null) scanner.close();
            if (process != null) process.destroy();
        }
    }

    private String[] readMountOutput() {
        Process process = null;
        Scanner scanner = null;
        try {
            process = Runtime.getRuntime().exec(mountCommand);
            InputStream out = process.getInputStream();
            if (out == null) return null;
            scanner = new Scanner(out);
            String mountString = scanner.useDelimiter("\\A").next();
            return mountString.split("\n");

        } catch (IOException | NoSuchElementException e) {
            return null;
        } finally {
            if (scanner != null) scanner.close();
            // As in readGetpropOutput, the process is destroyed whether the read succeeded or not.
            if (process != null) process.destroy();
        }
    }

    private boolean isAnyPackageInstalled(Context context, List<String> packages) {
        int found = 0;
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packages) {
            try {
                // A missing package throws NameNotFoundException, which is swallowed so the loop
                // goes on to the next name.
                packageManager.getPackageInfo(packageName, 0);
                found++;
            } catch (PackageManager.NameNotFoundException e) { }
        }

        return found >= checkCountE;
    }

    /**
     * Matches getprop lines in the form "[key]: [value]"; a line counts when it contains the key
     * and the value in brackets. "[ro.secure]: [0]" alone adds one and meets checkCountB.
     */
    private boolean hasDebuggableProps() {
        Map<String, String> buildProp = new HashMap<>();
        buildProp.put("ro.debuggable", "1");
        buildProp.put("ro.secure", "0");

        String[] lines = readGetpropOutput();
        // A null result from readGetpropOutput means the command failed or printed nothing, and
        // the probe reports false.
        if (lines == null) return false;

        int found = 0;
        for (String line : lines) {
            for (String key : buildProp.keySet()) {
                if (!line.contains(key)) continue;

                String value = buildProp.get(key);
                if (line.contains("[" + value + "]")) {
                    found++;
                }
            }
        }

        return found >= checkCountB;
    }

    /**
     * Field 2 is taken as the mount point and field 4 as the comma-separated options. For example
     * "tmpfs /sbin tmpfs rw,relatime 0 0" counts once. Lines in the "device on path type fs (options)"
     * form are first mapped to that layout. Shorter lines are ignored.
     */
    private boolean hasWritableSystemMount() {
        int found = 0;

        String[] lines = readMountOutput();
        if (lines == null) return false;

        for (String line : lines) {
            String[] parts = line.split(" ");
            // Example: "/dev/block/sda1 on /vendor/bin type ext4 (ro,seclabel)" is rewritten to
            // {"/dev/block/sda1", "/vendor/bin", "ext4", "ro,seclabel"}. Its options hold no "rw"
            // entry, so it adds nothing.
            if (parts.length >= 6 && "on".equals(parts[1]) && "type".equals(parts[3])) {
                parts = new String[]{parts[0], parts[2], parts[4], parts[5].replace("(", "").replace(")", "")};
            }
            if (parts.length >= 4) {
                String mountPoint = parts[1];
                String mountOptions = parts[3];
                for (String systemDir : systemDirs) {
                    if (mountPoint.equalsIgnoreCase(systemDir)) {
                        // Options are split on commas and each must equal "rw" exactly, ignoring
                        // case; "ro" does not count.
                        for (String option : mountOptions.split(",")) {
                            if (option.equalsIgnoreCase("rw")) {
                                found++;
                            }
                        }
                    }
                }
            }
        }
        return found >= checkCountA;
    }

    /**
     * True when "which su" prints at least one line. Any failure, including a missing which
     * binary, is caught as Throwable and gives false.
     */
    private boolean hasWhichSu() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Merges pathPrefixes with the PATH entries, adding a trailing slash where one is missing and
     * skipping entries already present. PATH "/system/xbin:/odm/bin" adds only "/odm/bin/", since
     * "/system/xbin/" is already listed. An unset or empty PATH keeps just the fixed list.
     */
    private String[] buildSearchPaths() {
        List<String> paths = new ArrayList<>(Arrays.asList(pathPrefixes));
        String path = System.getenv("PATH");
        if ((path != null) && !"".equals(path)) {
            for (String pathDir : path.split(":")) {
                if (!pathDir.endsWith("/")) {
                    pathDir +='/';
                }
                if (!paths.contains(pathDir)) {
                    paths.add(pathDir);
                }
            }
            return paths.toArray(new String[0]);
        }
        return paths.toArray(new String[0]);
    }

    @Override
    public TerminalMessage execute(StateRouter stateRouter, CommandExecutorTransactionContext ctx) {

        int rootIndicators = 0;
        // Taken from the StateRouter singleton rather than the stateRouter parameter; the package
        // probes need a Context.
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        // Evaluate detection logic
        if (hasSuFileInPath(busyboxName)) rootIndicators++;

        if (hasTestKeys()) rootIndicators++;

        if (hasSuperuserApp(context)) rootIndicators++;

        if (hasRootManagerApp(context)) rootIndicators++;

        if (hasSuFileInPath(suName)) rootIndicators++;

        if (hasSuBinaryFile()) rootIndicators++;

        if (hasSuFileInPath(magiskName)) rootIndicators++;

        if (hasDebuggableProps()) rootIndicators++;

        if (hasWhichSu()) rootIndicators++;

        if (hasWritableSystemMount()) rootIndicators++;

        // A single positive probe out of the ten is enough to write this value.
        if (rootIndicators >= 1) {
            new ByteValueWriter().write(0x7, (byte) 0x80);
        }

        // A live connection with a running service writes one value. A dropped connection, or a
        // RemoteException from the query, writes another. A live connection to a stopped service
        // writes nothing.
        try {
            if (StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().isConnected()) {
                if (StateRouter.getInstance().getGlobalManager().getServiceBinder().getConnection().getService().isRunning()) {
                    new ByteValueWriter().write(0x7, (byte) 0x40);
                }
            } else {
                new ByteValueWriter().write(0x7, (byte) 0x8);
            }
        } catch (RemoteException e) {
            new ByteValueWriter().write(0x7, (byte) 0x8);
        }

        // The wrapped read-card flow runs after the probes regardless of their result.
        return super.execute(stateRouter, ctx);
    }
}
