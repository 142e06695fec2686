/*
 * Checks a VSN's Luhn check digit and stores a VSN encrypted in the conffiles folder, recording
 * its hash in preferences after the file is closed. The two methods are independent, and saveVSN
 * does not run the check.
 */
package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.keystore.KeystoreEncrypter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.crypto.io.CipherOutputStream;

public class VSNUtils {

    /**
     * Checks the provided VSN against the Luhn check digit algorithm.
     * @param vsn the VSN string
     * @return false if the vsn is valid
     */
    public static boolean isNotValidVSN(String vsn) {
        if (vsn.isEmpty() || vsn.length() <= 1) {
            return true;
        }

        // The last character is the check digit, and Byte.parseByte throws NumberFormatException
        // if it is not a digit. Non-digits in the rest are stripped before summing.
        String withoutCheckDigit = vsn.substring(0, vsn.length() - 1);
        String checkDigit = String.valueOf(vsn.toCharArray()[vsn.length() - 1]);
        byte checkDigitByte = Byte.parseByte(checkDigit);

        int sum = 0;
        String digits = withoutCheckDigit.replaceAll("[^\\d]", "");
        char[] factors = digits.toCharArray();

        // Both branches double the rightmost body digit and every second digit to its left; the
        // index parity used depends on whether the body length is even.
        for (int i = 0; i < factors.length; ++i) {
            //if the length of the string is even
            if ((digits.length() % 2) == 0) {
                //check if we are on an odd position
                if ((i % 2) == 1) {
                    //Multiply by two
                    byte tempX2 = Byte.parseByte(String.valueOf(factors[i]));
                    byte x2 = (byte) (tempX2 << 1);
                    if (x2 > 9) {
                        //two-digit products are reduced by 9
                        sum += x2 - 9;
                    } else {
                        sum += x2;
                    }
                } else {
                    //sum the other value
                    sum += Byte.parseByte(String.valueOf(factors[i]));
                }
            } else if (i % 2 == 0) {
                //Multiply by two
                byte tempX2 = Byte.parseByte(String.valueOf(factors[i]));
                byte x2 = (byte) (tempX2 << 1);
                if (x2 > 9) {
                    //two-digit products are reduced by 9
                    sum += x2 - 9;
                } else {
                    sum += x2;
                }
            } else {
                //sum the other value
                sum += Byte.parseByte(String.valueOf(factors[i]));
            }
        }
        // Multiplying by 9 and keeping the last digit yields the Luhn check digit. Example: for
        // "79927398713" the body sums to 67, and 603 % 10 = 3 matches, so false is returned.
        sum *= 9;
        byte calculatedCheckDigit = (byte) (sum % 10);
        return !(calculatedCheckDigit == checkDigitByte);
    }

    public static void saveVSN(Context context, String VSN) {
        {
            OutputStream os = null;

            try {
                File file = new File(FilesUtils.getConffilesDir(context), ConfigFileRegistry.ConfigFile.CONF_FILE_VSN.fileName());
                // FileOutputStream truncates an existing file, so a previous VSN is replaced. The
                // bytes use the platform default charset and are encrypted with the keystore's
                // default encrypt cipher.
                if (file.exists() || file.createNewFile() || file.length() == 0) {
                    os = new CipherOutputStream(new FileOutputStream(file), KeystoreEncrypter.getDefaultInstance().encryptCipher());

                    os.write(VSN.getBytes());
                }
            } catch (Exception ex) {
                ByteValueWriter bvw = new ByteValueWriter();
                bvw.write(8, (byte) -128);
                ex.printStackTrace();
            } finally {
                // The hash is saved only when the stream was opened and flush and close raise no
                // IOException. It is computed from the VSN string, not read back from the file.
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                        HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.VSN, HashVerifier.hashString(VSN));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
