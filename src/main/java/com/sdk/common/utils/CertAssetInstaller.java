/*
 * Copies bundled asset folders into subfolders of the app's private files directory, and skips any
 * file that is already there. copyAssetDir lists an asset folder and handles each file in one of
 * two ways. Outside Tap2Phone mode it copies the bytes as they are. In Tap2Phone mode it routes
 * them through the keystore encrypter: readLines splits generic certificate files, each line is
 * encrypted into hex text, and saveCertificates stores the plaintext hash, while other files go
 * through copyStreamEncrypted. FileChecksum decrypts on read every file missing from
 * notEncryptFiles, so both classes rely on this one list.
 */
package com.sdk.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.common.ConfigFileRegistry;
import com.sdk.common.AppConfig;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.keystore.KeystoreEncrypter;

import app.util.codec.ByteUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.bouncycastle.crypto.io.CipherOutputStream;

public class CertAssetInstaller {
    /**
     * Names of files written without encryption, computed once when the class loads.
     */
    public static ArrayList<String> notEncryptFiles = AbstractTerminal.getNotEncryptFiles(AbstractTerminal.getNoEncryptAppFiles());

    public static boolean copyCertAssets(Context context) {

        // Copies the "cert" assets into files/rkl and returns false if listing, creating the
        // folder or any copy fails.
        return copyAssetDir(context, "cert", "rkl");
    }

    public static void copyConfFiles(Context context) {
        // The boolean result is dropped, so the caller never learns of a failed copy.
        copyAssetDir(context, "conffiles", "conffiles");
    }

    public static boolean isGenericCertFile(ConfigFileRegistry.ConfigFile s) {
        // A null argument, as from a failed name lookup, matches none of the three constants and
        // gives false.
        return s == ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_ROOT ||
                s == ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_CAD ||
                s == ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_TERM;
    }

    public static boolean isCertFile(ConfigFileRegistry.ConfigFile s) {
        return s == ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT ||
                s == ConfigFileRegistry.ConfigFile.CERT_FILE_CAD ||
                s == ConfigFileRegistry.ConfigFile.CERT_FILE_TERM;
    }

    /**
     * Splits the stream on "\n" bytes and drops them. A line is emitted only when a non-newline
     * byte follows, so runs of newlines collapse: "a\n\nb\n" gives ["a", "b"], a leading "\nb"
     * gives ["", "b"], and empty input gives [""].
     */
    public static String[] readLines(InputStream input) throws IOException {
        byte[] oneByte = new byte[1];
        boolean leadNLstate = false;
        ArrayList<String> lines = new ArrayList<String>();
        StringBuffer sb = new StringBuffer();
        while (input.read(oneByte) != -1) {
            // Decodes one byte at a time with the platform default charset, so a "\r" stays part
            // of its line.
            String sbyte = new String(oneByte);
            if (sbyte.equals("\n")) {
                leadNLstate = true;
                continue;
            } else if (leadNLstate == true) {
                lines.add(sb.toString());
                sb = new StringBuffer();
                leadNLstate = false;
            }
            sb.append(sbyte);
        }
        lines.add(sb.toString());
        return lines.toArray(new String[0]);
    }

    private static boolean copyAssetDir(Context context, String assetDirectory, String dist) {

        AssetManager assets = context.getAssets();

        String[] dirContent;
        try {
            dirContent = assets.list(assetDirectory);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        File filesDir = new File(context.getFilesDir(), dist);
        // mkdir creates only the last folder level, so the parent files directory must already
        // exist.
        if (!filesDir.exists() && !filesDir.mkdir()) {
            return false;
        }

        // The method returns at the first failing file, so later entries stay uncopied until a
        // later call.
        for (String name : dirContent) {

            InputStream in = null;
            OutputStream out = null;

            File file = new File(filesDir, name);
            // Existing files are never overwritten, so a changed asset reaches the device only
            // after its old copy is deleted.
            if (!file.exists()) {
                try {
                    in = assets.open(assetDirectory + "/" + name);
                    out = new FileOutputStream(file);
                    if (!AppConfig.isTap2Phone()) {
                        copyStream(in, out);
                    } else {
                        // Any name that does not resolve to one of the three generic certificate
                        // constants takes the stream-encryption path.
                        if (!isGenericCertFile(ConfigFileRegistry.ConfigFile.lookupByFileName(file.getName()))) {
                            copyStreamEncrypted(in, out, file.getName());
                        } else {
                            final String[] lines = readLines(in);
                            final OutputStream target = out;
                            // One-element arrays let the anonymous callback advance the line index
                            // and record an error, because it can capture only effectively final
                            // locals.
                            final int[] index = new int[1];
                            index[0] = 0;
                            // preparedData cannot throw IOException, so a write failure is stored
                            // here and rethrown after encrypt returns.
                            final IOException[] writeError = new IOException[1];
                            try {
                                KeystoreEncrypter.getDefaultInstance().encrypt(new BaseKeystoreEncrypter.DataCallback() {
                                    @Override
                                    public byte[] dataForPrepare() throws IOException {
                                        byte[] ret = lines[index[0]].getBytes();
                                        // The index advances after the read, so cancelled()
                                        // becomes true once every line has been handed out.
                                        index[0]++;
                                        return ret;
                                    }

                                    @Override
                                    public boolean cancelled() {
                                        return index[0] >= lines.length;
                                    }

                                    @Override
                                    public void preparedData(byte[] encrypted) {
                                        // Each encrypted block becomes one hex text line ending in
                                        // "\n" in the output file.
                                        String hexVal = ByteUtils2.toHex(encrypted);
                                        try {
                                            target.write(hexVal.getBytes());
                                            target.write('\n');
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            writeError[0] = e;
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new IOException(e);
                            }
                            if (writeError[0] != null) {
                                throw writeError[0];
                            }

                            // Hashes the plaintext lines, not the hex output, and only after
                            // encryption and writing have succeeded.
                            saveCertificates(context, file.getName(), lines);

                        }
                    }
                    out.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Removes the partial file so that the existence check lets a later call retry
                    // it.
                    file.delete();
                    return false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Joins the lines with a "\n" after each, so ["a", "b"] hashes "a\nb\n". The preference key
     * comes from a substring of the file name, and a name matching none of the three returns
     * without storing anything.
     */
    private static void saveCertificates(final Context context, String name, String[] text) {
        StringBuilder sb = new StringBuilder();
        HashVerifier.PreferenceKey preferenceKey = null;
        for (String eachLine : text) {
            sb.append(eachLine).append("\n");
        }
        if (name.contains("generic_root_cert")) {
            preferenceKey = HashVerifier.PreferenceKey.ROOT_GENERIC_CERT;
        } else if (name.contains("generic_cad_cert")) {
            preferenceKey = HashVerifier.PreferenceKey.CAD_GENERIC_CERT;
        } else if (name.contains("generic_term_cert")) {
            preferenceKey = HashVerifier.PreferenceKey.TERM_GENERIC_CERT;
        } else {
            return;
        }

        HashVerifier.PreferenceStorage.save(context, preferenceKey, HashVerifier.hashString(sb.toString()));
    }

    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
        }
    }

    /**
     * Reads 64 KiB at a time. Files listed in notEncryptFiles are written unchanged; all others go
     * through a CipherOutputStream built from the keystore's encrypt cipher.
     */
    private static void copyStreamEncrypted(InputStream input, OutputStream output, String filename) throws IOException {
        byte[] buffer = new byte[0x10000];
        int read;
        CipherOutputStream cipherOutputStream = null;
        try {
            if (!notEncryptFiles.contains(filename)) {
                cipherOutputStream = new CipherOutputStream(output, KeystoreEncrypter.getDefaultInstance().encryptCipher());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new IOException(ex);
        }

        while ((read = input.read(buffer)) != -1) {
            if (notEncryptFiles.contains(filename)) {
                output.write(buffer, 0, read);
            } else if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.write(buffer, 0, read);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    throw new IOException(ex);
                }
            }
        }

        // Closing the cipher stream writes the final cipher block and also closes the wrapped
        // output.
        if (cipherOutputStream != null) {
            try {
                cipherOutputStream.flush();
                cipherOutputStream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
