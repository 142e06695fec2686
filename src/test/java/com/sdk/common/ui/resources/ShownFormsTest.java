package com.sdk.common.ui.resources;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;

import com.sdk.common.utils.CertAssetInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShownFormsTest {

    /**
     * The forms the routers navigate to and the forms the commands, the payment activity and the
     * launcher show; tap2phone also shows its receipt, form 301.
     */
    private static final String[] FORMS = {"menu", "start_up", "no_certs", "load_certs", "cert_expire",
            "104", "106", "115", "118", "144", "147", "149", "177", "180", "189", "302"};

    @Test
    public void everyShownFormIsInBothFormsArchives() {
        Context context = RuntimeEnvironment.getApplication();
        CertAssetInstaller.copyConfFiles(context);
        for (String archive : new String[]{"layouts.apk", "layoutsv2.apk"}) {
            LayoutResources layouts = new LayoutResources(context, archive);
            layouts.clear();
            Resources resources = layouts.getResources();
            for (String form : FORMS) {
                assertNotEquals(archive + " " + form, 0, resources.getIdentifier("layout_" + form, "layout", "com.torrovik.cardterminal"));
            }
            if (archive.equals("layoutsv2.apk")) {
                assertNotEquals(0, resources.getIdentifier("layout_301", "layout", "com.torrovik.cardterminal"));
            }
            layouts.clear();
        }
    }
}
