package com.quatevia.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DecodeLicenceCheckTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutLicenceFileTheEngineRefusesToDecode() {
        assertFalse(new File(DeviceLicenseManager.getLicenseFilePath()).exists());
        assertFalse(DeviceLicenseManager.readLicenseFile(context, (code, signature) -> { }));

        assertEquals(DecodeEngine.ERROR_AUTH_LICENSE, DecodeEngine.init(context, "YOUR_DECODE_ENGINE_LICENSE_KEY"));
        assertNotNull(DecodeEngine.GetCodeTypeList());
        assertNull(DecodeEngine.startDecode(new byte[640 * 480], 640, 480));
        assertEquals(DecodeEngine.ERROR_AUTH_LICENSE, DecodeEngine.getLastError());
        DecodeEngine.kill();
    }

    @Test
    public void deviceOutsideThePrefixListsIsRefused() {
        String mac = DeviceLicenseManager.getMacAddress2(context);
        try {
            DeviceLicenseManager.setMacPrefixes(mac.substring(0, 5));
            assertTrue(DeviceLicenseManager.isDeviceIdentifierValid(context));
            DeviceLicenseManager.setMacPrefixes("FF:FE");
            assertFalse(DeviceLicenseManager.isDeviceIdentifierValid(context));
        } finally {
            DeviceLicenseManager.setMacPrefixes(".*");
        }
    }

    @Test
    public void previewFrameIsSavedAsGreyBitmap() throws Exception {
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0x7f);
        DeviceLicenseManager.savePreviewBitmap(context, frame, 640, 480, SaveMode.SAVEPREVIEWLASTBMP);

        File saved = new File(Environment.getExternalStorageDirectory(), "decodeEngine/Images/temp.bmp");
        byte[] bmp = Files.readAllBytes(saved.toPath());
        assertEquals(1078 + 640 * 480, bmp.length);
        assertArrayEquals(new byte[] {'B', 'M'}, Arrays.copyOf(bmp, 2));
        assertEquals(0x7f, bmp[1078]);
    }
}
