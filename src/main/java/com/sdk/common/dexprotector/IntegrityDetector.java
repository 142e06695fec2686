/*
 * Records signature-check outcomes under category 8. The payload from either callback is parsed as
 * JSON into a SignatureCheck. A nonzero APK-check value triggers a fixed run of six writes. A
 * nonzero certificate-check value triggers one write of 0x20.
 */
package com.sdk.common.dexprotector;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.dexprotector.protocol.SignatureCheck;

public class IntegrityDetector {

    private final static int category = 8;
    private final static byte codeB = 0x20;
    /**
     * codeC equals codeB, so the certificate-check write is the same pair as the first APK-check
     * write.
     */
    private final static byte codeC = 0x20;
    private final static byte codeD = 0x10;
    private final static String TAG = IntegrityDetector.class.getCanonicalName();

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.excludeFieldsWithoutExposeAnnotation().disableHtmlEscaping().create();
        return gson;
    }

    public static void onPositiveCheck(Object data) {
        Log.d(TAG, "positiveCheckCallback");
        Log.d(TAG, "data:" + data);
        handleResponse(data);
    }

    public static void onNegativeCheck(Object data) {
        Log.d(TAG, "negativeCheckCallback");
        Log.d(TAG, "data:" + data);
        handleResponse(data);
    }

    private static void handleResponse(Object data) {
        // Null data, malformed JSON or an empty string (null from Gson) throws here or at the
        // first getter, and the empty catch means no write happens.
        try {
            String strData = data.toString();
            Gson gson = createGson();

            SignatureCheck signatureCheck = gson.fromJson(strData, SignatureCheck.class);

            // The six codes written are 0x20, 0x10, 0x40, 0x20, 0x02 and 0x01, in that order.
            // Because 0x20 appears twice, this branch alone emits (8, 0x20) two times.
            if (signatureCheck.getApkCheck() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeB);

                // The same variable is reused, but a new ByteValueWriter is created for every
                // write.
                writer = new ByteValueWriter();
                writer.write(category, codeD);

                writer = new ByteValueWriter();
                writer.write(category, (byte) 0x40);

                writer = new ByteValueWriter();
                writer.write(category, codeB);

                writer = new ByteValueWriter();
                writer.write(category, (byte) 0x02);

                writer = new ByteValueWriter();
                writer.write(category, (byte) 0x01);
            }

            // This test is separate from the APK check. When both values are nonzero there are
            // seven writes, three of them (8, 0x20).
            if (signatureCheck.getCertificateCheck() != 0) {
                ByteValueWriter writer = new ByteValueWriter();
                writer.write(category, codeC);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Only logs.
     */
    public void doProbe(Context context) {
        Log.d(TAG, "doProbe");
    }
}
