/*
 * Keeps a hash of the raw bytes of one shared-preferences XML file so that callers can detect
 * changes made outside the save paths. save flushes pending writes and stores the file's hash
 * through HashVerifier, and check reads the same file again and has HashVerifier compare the two.
 * Both use the same fixed path, so save must follow every preference write or the next check
 * fails.
 */
package com.torrovik.cardterminal.hal.tap2phone.cryptodevice;

import android.content.Context;
import android.preference.PreferenceManager;

import com.sdk.common.keystore.HashVerifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

class HashSumPreferences {

    public static void save(Context context) {
        // LocalePreferences writes with apply(), which reaches the file only later; an empty
        // commit() waits for those writes, so the hash is taken of the file as it now stands.
        PreferenceManager.getDefaultSharedPreferences(context).edit().commit();
        HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.PREFERENCES, calculate(context));
    }

    /**
     * A missing or unreadable file is read as zero bytes and verified as such.
     */
    public static boolean check(Context context) {
        return HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.PREFERENCES, read(context));
    }

    /**
     * True for a missing file and for a zero-length one.
     */
    public static boolean isEmpty(Context context) {
        File file = getFilePreferences(context);
        return !file.exists() || file.length() == 0;
    }

    private static String calculate(Context context) {
        return HashVerifier.hashBytes(read(context));
    }

    /**
     * Reads in 4096-byte chunks into a buffer sized from the file length. data is assigned only
     * after the loop completes, so any exception returns the empty array.
     */
    private static byte[] read(Context context) {
        File file = getFilePreferences(context);
        if(!file.exists()) {
            return new byte[0];
        }
        byte[] data = new byte[0];
        try {
            InputStream in = new FileInputStream(file);
            ByteBuffer byteBuffer = ByteBuffer.allocate((int) file.length());
            byte[] tmp = new byte[4096];
            int read;
            while ((read = in.read(tmp)) != -1) {
                if(tmp.length == read) {
                    byteBuffer.put(tmp);
                } else {
                    byteBuffer.put(tmp, 0, read);
                }
            }
            data = byteBuffer.array();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * A fixed file name in the shared_prefs folder under the app's data directory.
     */
    private static File getFilePreferences(Context context) {
        File folder = new File(context.getApplicationInfo().dataDir, "shared_prefs");
        return new File(folder, "com.torrovik.cardterminal_preferences.xml");
    }
}
