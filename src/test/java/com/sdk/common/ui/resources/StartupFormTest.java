package com.sdk.common.ui.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;

import com.sdk.common.Translator;
import com.sdk.common.utils.CertAssetInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupFormTest {

    /**
     * The layouts archive read before the config files are copied has no forms; once they are
     * copied and the cache dropped, the form the terminal shows without certificates is found and
     * its text key is translated.
     */
    @Test
    public void noCertsFormIsFoundAfterTheConfigFilesAreCopied() {
        Context context = RuntimeEnvironment.getApplication();
        ResourcesManager manager = ResourcesManager.getInstance(context);
        manager.clearResources();
        manager.initResources(context);
        Resources before = manager.getResources(ResourcesManager.ResourceType.LAYOUT);
        assertEquals(0, before.getIdentifier("layout_no_certs", "layout", "com.torrovik.cardterminal"));

        CertAssetInstaller.copyConfFiles(context);
        manager.clearResources();
        Resources after = manager.getResources(ResourcesManager.ResourceType.LAYOUT);
        assertNotEquals(0, after.getIdentifier("layout_no_certs", "layout", "com.torrovik.cardterminal"));

        Translator.getInstance().load(context);
        assertEquals("No terminal certificates", Translator.getInstance().get("NO_CERTS"));
    }
}
