/*
 * Loads three key-to-value dictionaries (English, Chinese and default) from the conffiles
 * directory and serves string lookups. load(Context) clears all three and refills them. When
 * AppConfig.isTap2Phone is true it decrypts each file through KeystoreEncrypter; otherwise it
 * reads plain files and may pick a locale-prefixed default file. Lookups return the key itself
 * when no entry exists, so between the clear and the refill, callers get keys back.
 */
package com.sdk.common;

import android.content.Context;
import android.util.Log;

import com.torrovik.common.utils.FilesUtils;
import com.torrovik.utils.logger.Logger;
import com.sdk.common.keystore.KeystoreEncrypter;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class for load and get translates
 */

public class Translator {

    private static final String CH_TRANSLATE_FILE = "CH.LNG";
    private static final String ENG_TRANSLATE_FILE = "EN.LNG";
    private static final String DEFAULT_TRANSLATE_FILE = "DEF.LNG";
    private static final Translator ourInstance = new Translator();
    private static final String TAG = Translator.class.getCanonicalName();

    private final ConcurrentHashMap<String, String> engDictionary = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> chinaDictionary = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> defaultDictionary = new ConcurrentHashMap<>();

    private Translator() {
    }

    public static Translator getInstance() {
        return ourInstance;
    }

    /**
     * A null reader leaves the dictionary empty, since load(Context) has already cleared it; both
     * readers are closed, each in its own try.
     */
    private void load(Context context, String fileName, Map<String, String> currDictionary) {
        Reader fileReader = FilesUtils.getFileReader(context, "conffiles", fileName);
        if (fileReader == null) {
            return;
        }
        BufferedReader br = new BufferedReader(fileReader);
        try {
            String line;
            while ((line = br.readLine()) != null) {
                lineToDictionary(currDictionary, line);
            }

        } catch (IOException e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
            try {
                fileReader.close();
            } catch (IOException e) {
                Logger.instance().e(TAG, Log.getStackTraceString(e));
            }
        }
    }

    private void loadAndDecrypt(Context context, String fileName, Map<String, String> currDictionary) {
        File srcFile = FilesUtils.getFile(context, "conffiles", fileName);
        byte[] data = readAndDecryptFile(srcFile);
        // The decoded text is split on newlines. An empty byte array gives one empty line, which
        // lineToDictionary skips because it has no '='.
        final String[] lines = new String(data).split("\n");
        for (String line : lines) {
            lineToDictionary(currDictionary, line);
        }
    }

    /**
     * Splits at the first '=' only: "A=b=c" gives key "A" and value "b=c". Keys are not trimmed,
     * so "A = b" gives key "A ". A line without '=' is skipped, and a repeated key keeps the later
     * value.
     */
    private void lineToDictionary(Map<String, String> currDictionary, String line) {
        if (line == null || currDictionary == null) return;

        String[] params = line.split("=", 2);
        if (params.length == 2) {
            String key = params[0];
            String value = params[1];
            if (key != null && value != null)
                currDictionary.put(key, value
                        .replace("\\n", "\n")
                        .replace("\\t", "\t")
                );
        }
    }

    // Falls back to the raw file content when decryption fails
    private static byte[] readAndDecryptFile(final File filePath) {
        // Starts empty, so when reading the file itself fails, the fallback returns zero bytes.
        byte[] fileData = new byte[0];
        try {
            fileData = FilesUtils.readFile(filePath);
            return KeystoreEncrypter.getDefaultInstance().decrypt(fileData);
        } catch (Exception e) {
            e.printStackTrace();
            return fileData;
        }
    }

    private void loadTap2Phone(Context context) {
        loadAndDecrypt(context, ENG_TRANSLATE_FILE, engDictionary);
        loadAndDecrypt(context, CH_TRANSLATE_FILE, chinaDictionary);
        loadAndDecrypt(context, DEFAULT_TRANSLATE_FILE, defaultDictionary);
    }

    private void loadPOS(Context context) {
        load(context, ENG_TRANSLATE_FILE, engDictionary);
        load(context, CH_TRANSLATE_FILE, chinaDictionary);
        String prefix = LocalePreferences.getString(context, "LOCALE_PREFIX");
        String defaultFile = DEFAULT_TRANSLATE_FILE;
        // An empty prefix keeps DEF.LNG; a prefix such as XX selects DEF_XX.LNG instead.
        if (!prefix.isEmpty()) {
            defaultFile = String.format("%s_%s%s", "DEF", prefix, ".LNG");
        }
        load(context, defaultFile, defaultDictionary);
    }

    public void load(Context context) {
        engDictionary.clear();
        chinaDictionary.clear();
        defaultDictionary.clear();
        if (AppConfig.isTap2Phone()) {
            loadTap2Phone(context);
        } else {
            loadPOS(context);
        }
    }

    /**
     * Looks only in the default dictionary: a null key gives "", and a missing key gives the key
     * back.
     */
    public String get(String key) {
        if (key == null) return "";
        String value = defaultDictionary.get(key);
        if (value != null) {
            return value;
        }
        return key;
    }

    /**
     * ENG and CH use only their own dictionary, with no fallback to the default one, so a missing
     * key returns the key itself; DEFAULT defers to get(key).
     */
    public String get(String key, Language language) {
        if (key == null || language == null) return "";
        Map<String, String> dictionary = null;
        switch (language) {
            case ENG:
                dictionary = engDictionary;
                break;
            case CH:
                dictionary = chinaDictionary;
                break;
            case DEFAULT: {
                return get(key);
            }
        }

        String value = dictionary != null ? dictionary.get(key) : null;
        if (value != null) {
            return value;
        }
        return key;
    }

    public enum Language {
        ENG,
        CH,
        DEFAULT
    }
}
