/*
 * Runs a series of root indicators on the device before handing control to the wrapped
 * end-of-transaction command. The indicators are file probes on fixed paths and PATH directories,
 * installed-package lookups through PackageManager, the build tags, and the output of the getprop,
 * mount and which shell commands. execute calls each check exactly once, in a fixed order with no
 * early exit, and counts how many return true. A non-zero count leads to one ByteValueWriter call,
 * and the service binder connection state leads to another, before super.execute runs. The checks
 * share only the static name tables and the per-instance thresholds, all of which are 1.
 */
package app.rootcheck;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;

import com.sdk.common.dexprotector.loader.ByteValueWriter;

import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.EndTrxCommand;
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

public class RootCheckCommand extends EndTrxCommand {

    /**
     * Absolute paths that hasSuBinaryFile probes with File.exists; an entry ending in a slash
     * names a directory, which exists() also accepts.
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
     * Package names checked by hasRootManagerApp; an entry counts when PackageManager returns
     * package info for it.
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
     * Base directories for hasSuFileInPath, each ending in a slash so that buildSearchPaths can
     * compare them with normalised PATH entries and skip duplicates.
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
     * Mount points that hasWritableSystemMount compares, ignoring case, with the second field of
     * each mount line.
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
     * Thresholds each check compares its hit count against; at 1 a single hit makes the check
     * true. checkCountA serves hasSuBinaryFile and hasWritableSystemMount, checkCountB
     * hasDebuggableProps, checkCountD hasSuFileInPath and checkCountE isAnyPackageInstalled.
     */
    private final int checkCountA = DEFAULT_COUNT_A;
    private final int checkCountB = DEFAULT_COUNT_B;
    private final int checkCountC = DEFAULT_COUNT_A;
    private final int checkCountD = DEFAULT_COUNT_A;
    private final int checkCountE = DEFAULT_COUNT_A;

    /**
     * nextCommand goes to the superclass, whose execute is called at the end of execute after all
     * checks.
     */
    public RootCheckCommand(EndTrxCommand nextCommand) {
        super(nextCommand);
    }

    /**
     * Counts how many listed paths exist; with the threshold at 1, any single existing path is
     * enough.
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
        // Build.TAGS can be null, which the check treats as no match.
        String tags = android.os.Build.TAGS;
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
     * Tests fileName in every directory from buildSearchPaths; for example "su" becomes
     * /data/local/su, /sbin/su and so on, plus the same name in each PATH directory not already
     * listed.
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
        try {
            // exec throws IOException when the command cannot start, which makes the method return
            // null.
            process = Runtime.getRuntime().exec(getpropCommand);

            InputStream out = process.getInputStream();
            if (out == null) return null;
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // output as one token; empty output makes next() throw NoSuchElementException, which
            // also returns null.
            String propString = new Scanner(out).useDelimiter("\\A").next();
            return propString.split("\n");

        } catch (IOException | NoSuchElementException e) {
            return null;
        } finally {
            // destroy runs on every exit path, including after a successful read.
            if (process != null) process.destroy();
        }
    }

    private String[] readMountOutput() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(mountCommand);
            InputStream out = process.getInputStream();
            if (out == null) return null;
            String mountString = new Scanner(out).useDelimiter("\\A").next();
            return mountString.split("\n");

        } catch (IOException | NoSuchElementException e) {
            return null;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private boolean isAnyPackageInstalled(Context context, List<String> packages) {
        int found = 0;
        PackageManager packageManager = context.getPackageManager();
        for (String packageName : packages) {
            try {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // so found counts only installed names.
                packageManager.getPackageInfo(packageName, 0);
                found++;
            } catch (PackageManager.NameNotFoundException e) { }
        }

        return found >= checkCountE;
    }

    /**
     * Looks for getprop lines such as "[ro.debuggable]: [1]" or "[ro.secure]: [0]": a line counts
     * when it contains the key and the bracketed value anywhere in it. Either line alone reaches
     * checkCountB of 1.
     */
    private boolean hasDebuggableProps() {
        Map<String, String> buildProp = new HashMap<>();
        buildProp.put("ro.debuggable", "1");
        buildProp.put("ro.secure", "0");

        String[] lines = readGetpropOutput();
        // A failed or empty getprop run yields null, which reports no match instead of throwing.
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
     * Expects whitespace-separated lines with the mount point in the second field and comma
     * options in the fourth. For example "/dev/block/sda /system ext4 rw,seclabel 0 0" counts
     * once. Lines in the "device on path type fs (options)" form are first mapped to that layout.
     * Lines with fewer than four fields are skipped.
     */
    private boolean hasWritableSystemMount() {
        int found = 0;

        String[] lines = readMountOutput();
        if (lines == null) return false;

        for (String line : lines) {
            String[] parts = line.split(" ");
            // Example: "/dev/block/dm-0 on /system type ext4 (rw,seclabel)" splits into six fields
            // and becomes {"/dev/block/dm-0", "/system", "ext4", "rw,seclabel"}, so the same field
            // positions serve both output forms.
            if (parts.length >= 6 && "on".equals(parts[1]) && "type".equals(parts[3])) {
                parts = new String[]{parts[0], parts[2], parts[4], parts[5].replace("(", "").replace(")", "")};
            }
            if (parts.length >= 4) {
                String mountPoint = parts[1];
                String mountOptions = parts[3];
                for (String systemDir : systemDirs) {
                    if (mountPoint.equalsIgnoreCase(systemDir)) {
                        // Each option is compared as a whole word, so "rw" matches but "ro" or
                        // "rwx" do not.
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
     * Any line of output from "which su" counts as found; if the command cannot run, or anything
     * else fails, the Throwable catch returns false.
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
     * Starts from pathPrefixes and appends each PATH entry with a trailing slash added, skipping
     * entries already present. For PATH "/sbin:/product/bin", "/sbin/" is already listed, so only
     * "/product/bin/" is appended. An unset or empty PATH leaves only the fixed list.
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
        // The Context comes from the StateRouter singleton, not from the stateRouter argument;
        // both package checks need it.
        Context context = StateRouter.getInstance().getGlobalManager().getActivityManager().getContext();

        // Evaluate detection logic
        if (hasSuperuserApp(context)) rootIndicators++;

        if (hasTestKeys()) rootIndicators++;

        if (hasWritableSystemMount()) rootIndicators++;

        if (hasSuFileInPath(magiskName)) rootIndicators++;

        if (hasWhichSu()) rootIndicators++;

        if (hasSuFileInPath(suName)) rootIndicators++;

        if (hasRootManagerApp(context)) rootIndicators++;

        if (hasSuBinaryFile()) rootIndicators++;

        if (hasDebuggableProps()) rootIndicators++;

        if (hasSuFileInPath(busyboxName)) rootIndicators++;

        // Any one indicator from the ten checks is enough to write this flag.
        if (rootIndicators >= 1) {
            new ByteValueWriter().write(0x7, (byte) 0x80);
        }

        // One flag is written when the service connection is up and the service reports running.
        // Another is written when the connection is down or the query throws RemoteException. A
        // connected but stopped service writes nothing here.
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

        // Control passes to the superclass whatever the checks found.
        return super.execute(stateRouter, ctx);
    }
}
