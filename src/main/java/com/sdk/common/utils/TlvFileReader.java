/*
 * Decrypts a conffiles file with the default keystore cipher and parses its whole content as
 * BER-TLV. Any failure, from a missing file to a parse error, is printed and yields null.
 */
package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.CipherFilterInputStream;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;
import com.sdk.common.keystore.KeystoreEncrypter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TlvFileReader {

    public static BerTlvs parseTlvFile(Context context, String name) {
        ArrayList<Byte> bytesList = new ArrayList<>();
        InputStream is = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(
                    context.getFilesDir() + "/" + "conffiles" + "/" + name
            );
            is = new CipherFilterInputStream(
                            fis,
                            KeystoreEncrypter.getDefaultInstance().decryptCipher()
                    );
            int r;
            // Reads one byte at a time until end of stream, then copies the boxed list into a byte
            // array for the parser.
            while ((r = is.read()) != -1) {
                bytesList.add((byte) r);
            }

            byte[] bytes = new byte[bytesList.size()];
            for (int i = 0; i < bytesList.size(); i++) {
                bytes[i] = bytesList.get(i);
            }

            BerTlvParser parser = new BerTlvParser();
            return parser.parse(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When the decrypting wrapper was never built, for example because the cipher call
            // threw, the raw file stream is closed instead.
            if (is == null) {
                is = fis;
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
