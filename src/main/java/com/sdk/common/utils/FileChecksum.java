/*
 * Computes a 20-byte combined checksum over the configuration files named in filelist.txt,
 * optionally leaving out those also named in exclude.txt. Each name is resolved under conffiles
 * and hashed with SHA-1, and the digests are added byte by byte. In Tap2Phone mode the hashing
 * goes through digestNamedFile, which first decrypts files missing from
 * CertAssetInstaller.notEncryptFiles. FileList keeps the names in a set and is walked with
 * startEntries and nextEntry, which share one iterator per list.
 */
package com.sdk.common.utils;

import android.content.Context;

import com.torrovik.common.CipherFilterInputStream;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;
import com.sdk.common.keystore.KeystoreEncrypter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.bouncycastle.crypto.digests.GeneralDigest;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class FileChecksum {

    private static final String EXCLUDE_FILE_NAME = "exclude.txt";
    /**
     * Reloaded by every computeChecksum call, so getFileList returns the list from the last
     * computation.
     */
    private FileList fileList;

    public FileChecksum() {

        fileList = new FileList("filelist.txt");
    }

    private void loadFileLists(Context context, boolean isKernel) {

        fileList.loadFrom(context);

        if (isKernel) {
            FileList excludeFileList = new FileList(EXCLUDE_FILE_NAME);
            excludeFileList.loadFrom(context);
            // Drops every excluded name from the main list; names found only in the exclude list
            // have no effect.
            fileList.removeEntriesOf(excludeFileList);
        }
    }

    /**
     * Hashes the raw bytes of a conffiles entry with the named JCA algorithm, and returns null if
     * the algorithm is unavailable or the file cannot be resolved.
     */
    public static byte[] digestFile(Context context, String url, String algorithm) {

        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
            return null;
        }

        byte[] data = new byte[8192];
        int count;
        InputStream is = null;
        File file = FilesUtils.getFile(context, "conffiles", url);
        if (file == null)
            return null;

        try {
            is = new FileInputStream(file);
            while ((count = is.read(data)) != -1) {
                if (count > 0)
                    md.update(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return md.digest();
    }

    public static byte[] digestNamedFile(Context context, String url, GeneralDigest gd) {
        File file = FilesUtils.getFile(context, "conffiles", url);
        if (file == null) {
            return null;
        }
        return hashStream(context, file, gd);
    }

    /**
     * Decrypts through the keystore cipher unless the file name is in notEncryptFiles, matching
     * how CertAssetInstaller wrote it, and hashes in 64 KiB reads.
     */
    private static byte[] hashStream(Context context, File file, GeneralDigest gd) {

        byte[] data = new byte[0x10000];
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            if (!CertAssetInstaller.notEncryptFiles.contains(file.getName()))
                input = new CipherFilterInputStream(input, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            int count;
            while (true) {

                count = input.read(data);
                if (count > 0)
                    gd.update(data, 0, count);
                if (count == -1)
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        byte[] target;
        // The output size follows the digest: 20 bytes for SHA1Digest and 32 for any other
        // GeneralDigest.
        if (gd instanceof SHA1Digest)
            target = new byte[20];
        else
            target = new byte[32];
        gd.doFinal(target, 0);
        return target;
    }

    public FileList getFileList() {
        return this.fileList;
    }

    public byte[] computeChecksum(Context context, boolean isKernel) {

        // Sized for SHA-1, which both branches below use, so each non-null checksum is exactly 20
        // bytes.
        byte[] cumulative = new byte[20];
        byte[] checksum;
        loadFileLists(context, isKernel);
        // The walk stops at the first empty string, which nextEntry returns once exhausted. Empty
        // lines are not loaded from the list.
        for (String url = fileList.startEntries(); url != null && url.length() > 0; url = fileList.nextEntry()) {
            if (AppConfig.isTap2Phone()) {
                checksum = digestNamedFile(context, url, new SHA1Digest());
            } else {
                checksum = digestFile(context, url, "SHA-1");
            }
            // A name whose file cannot be found adds nothing to the total.
            if (checksum == null)
                continue;
            for (int i = 0; i < cumulative.length; i++) {
                // Byte addition wraps modulo 256, so 0xF0 + 0x20 stores 0x10. Addition is
                // commutative, so the result does not depend on the set's iteration order.
                cumulative[i] += checksum[i];
            }

        }

        return cumulative;
    }


    public class FileList {

        /**
         * A set, so duplicate lines collapse into one entry.
         */
        private Set<String> entries;
        /**
         * Shared by startEntries and nextEntry; starting a new walk resets it, so two walks of the
         * same list at once interfere.
         */
        private Iterator iterator;
        private String fileName;

        FileList(String fileName) {
            entries = new HashSet<>();
            this.fileName = fileName;
        }

        public boolean contains(String s) {
            return entries.contains(s);
        }

        public void add(String s) {
            entries.add(s);
        }

        public boolean isEmpty() {
            return entries.isEmpty();
        }

        String startEntries() {

            iterator = entries.iterator();

            return nextEntry();
        }

        /**
         * Returns "" rather than null once the entries run out. Calling it before startEntries
         * throws NullPointerException because the iterator is still null.
         */
        String nextEntry() {

            String entry = "";
            if (iterator.hasNext()) {

                entry = ((String) iterator.next());
            }
            return entry;
        }

        public boolean saveTo(Context context) {

            Writer w = FilesUtils.getFileWriter(context, "conffiles", fileName, false);
            if (w == null)
                return false;
            // Lines are written in the set's iteration order, not the order they were added, and
            // each ends with CRLF.
            for (String url : entries) {
                try {
                    w.append(url);
                    w.append("\r\n");
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            try {
                w.flush();
                w.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        public boolean loadFrom(Context context) {

            // The list is cleared first, so a missing file leaves it empty and the method returns
            // false.
            entries.clear();

            Reader aReader = FilesUtils.getFileReader(context, "conffiles", fileName);
            if (aReader == null)
                return false;

            try {
                BufferedReader br = new BufferedReader(aReader);
                String line;
                while ((line = br.readLine()) != null) {
                    if (!line.isEmpty())
                        entries.add(line);
                }
                br.close();
                aReader.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        void removeEntriesOf(FileList other) {
            // Walks the other list through its own shared iterator, so that list must not be
            // walked at the same time.
            for (String entry = other.startEntries(); entry != null && !entry.isEmpty(); entry = other.nextEntry()) {
                entries.remove(entry);
            }
        }
    }
}
