package com.selderix.sdk.install;

import static org.junit.Assert.assertEquals;

import com.selderix.sdk.install.listener.InstallApkListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

    private final List<String> results = new ArrayList<>();

    private final InstallApkListener listener = new InstallApkListener() {
        @Override
        public void onInstallFinished(String packageName, int code, String msg) {
            results.add("install " + packageName + " " + code + " " + msg);
        }

        @Override
        public void onUnInstallFinished(String packageName, int code, String msg) {
            results.add("uninstall " + packageName + " " + code + " " + msg);
        }
    };

    @Test
    public void installThenUninstallReportsEachResult() throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.apk");
        apk.createNewFile();
        InstallManagerImpl manager = InstallManagerImpl.getInstance(RuntimeEnvironment.getApplication());

        manager.install(apk.getPath(), listener);
        manager.uninstall("shop", listener);
        manager.uninstall("shop", listener);
        manager.install(new File(apk.getParentFile(), "absent.apk").getPath(), listener);

        assertEquals("install shop 1 Install successfully", results.get(0));
        assertEquals("uninstall shop 1 Uninstall successfully", results.get(1));
        assertEquals("uninstall shop -1 Uninstall failed", results.get(2));
        assertEquals("install absent -3 Install failed: invalid uri", results.get(3));
    }
}
