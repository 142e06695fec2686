package com.sdk.common.keystore;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.common.CipherFilterInputStream;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.utils.CertAssetInstaller;

import app.util.codec.ByteUtils2;

import exceptions.CadCertException;
import exceptions.CadCertSaveException;
import exceptions.CertLoadException;
import exceptions.KdmCertSaveException;
import exceptions.RootCertException;
import exceptions.TermCertException;
import exceptions.TermCertSaveException;
import exceptions.TermGenericCertException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * Keystore to contain and provide access to stored keys and certificates.
 * <p>
 * In Tap2Phone mode the certificate data is stored encrypted and checked against saved hashes;
 * when a check fails a data tampering value is written.
 */
public class KeyCertStore {


    // --------------------------------------- PUBLIC KEYS

    /**
     * Tests if the public key file is already available or not.
     * <p>
     * This only check if the file exists but doesn't mean that is valid.
     * @param context Application context.
     * @return {@code true} if it is present, {@code false} otherwise.
     */
    static boolean hasPublicKey(Context context) {
        // Relies on getFile returning null for an absent file. A file that is present but corrupt
        // still counts.
        File pubFile = FilesUtils.getFile(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PUBLIC);
        return pubFile != null;
    }

    /**
     * Saves the public key Pem to a well known location
     * @param context  the context
     * @param pemObject Pem object of the public key
     */
    static void savePublicKey(Context context, PemObject pemObject) throws SavePublicKeyException {
        // Stores the raw content bytes of the PEM object, not its armoured text.
        // openPublicKeyParser adds the PUBLIC KEY armour back when reading.
        File pubFile = new File(FilesUtils.getRklDir(context), ConfigFileRegistry.ConfigFile.KEY_FILE_PUBLIC.fileName());
        CipherOutputStream outstream = null;
        try {
            outstream = new CipherOutputStream(new FileOutputStream(pubFile), KeystoreEncrypter.getDefaultInstance().encryptCipher());
            outstream.write(pemObject.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            throw new SavePublicKeyException();
        } finally {
            if (outstream != null) {
                try {
                    // Closing the cipher stream finishes the final cipher block. A failure here
                    // means the file may be incomplete, so it is reported as
                    // SavePublicKeyException.
                    outstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SavePublicKeyException();
                }
            }
        }
    }


    /**
     * Load the Public key
     * @param context Application context
     * @return The public key
     * @throws LoadPublicKeyException {@link LoadPublicKeyException}
     */
    static RSAPublicKey loadPublicKey(Context context) throws LoadPublicKeyException {
        try {
            PEMParser publicK = openPublicKeyParser(context);
            // Any object other than a SubjectPublicKeyInfo, a null from an empty stream, or a
            // non-RSA key ends in the catch and becomes LoadPublicKeyException.
            SubjectPublicKeyInfo subjectPublicKeyInfo = (SubjectPublicKeyInfo)publicK.readObject();
            return RSAPublicKey.getInstance(subjectPublicKeyInfo.parsePublicKey());
        } catch (Exception e) {
            throw new LoadPublicKeyException();
        }
    }

    /**
     * Delete previous saved public
     * @param context app context
     */
    static void deletePublicKey(Context context) {
        FilesUtils.deleteFile(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PUBLIC);
    }



    // --------------------------------------- TERM CERTS
    
    /**
     * Saves the termcerts
     * @param context  the application context
     * @param signedCert the signed certificate
     * @throws TermCertSaveException {@link TermCertSaveException}
     */
    static void saveTermCert(Context context, String signedCert) throws TermCertSaveException {
        try {
            writeCertificate(context, signedCert, ConfigFileRegistry.ConfigFile.CERT_FILE_TERM);
            // Hash Protection for Tap2Phone.
            if (AppConfig.isTap2Phone()) {
                // Runs only after the file write has returned, so a write that throws IOException
                // leaves the previous hash in place. The hash covers signedCert exactly as passed.
                HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.TERM_CERT, HashVerifier.hashString(signedCert));
            }
        } catch (IOException  e) {
            e.printStackTrace();
            throw new TermCertSaveException();
        }
    }


    // --------------------------------------- ROOT CERTS

    /**
     * Saves the root certs
     * @param context the application context
     * @param certPem The pem encoded root cert
     * @throws RootCertException {@link RootCertException}
     */
    static void saveRootCert(Context context, String certPem) throws RootCertException {
        try {
            writeCertificate(context, certPem, ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT);
            // Hash Protection for Tap2Phone.
            if (AppConfig.isTap2Phone()) {
                HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.ROOT_CERT, HashVerifier.hashString(certPem));
            }
        } catch (IOException  e) {
            e.printStackTrace();
            throw new RootCertException();
        }
    }

    // ---------------------------------------  CAD CERTS

    /**
     * Saves the CAD CERTS
     * @param context the application context
     * @param signedCert The signed cad certificate
     * @throws CadCertSaveException {@link CadCertSaveException}
     */
    static void saveCadCert(Context context, String signedCert) throws CadCertSaveException {
        try {
            writeCertificate(context, signedCert, ConfigFileRegistry.ConfigFile.CERT_FILE_CAD);
            // Hash Protection for Tap2Phone.
            if (AppConfig.isTap2Phone()) {
                HashVerifier.PreferenceStorage.save(context, HashVerifier.PreferenceKey.CAD_CERT, HashVerifier.hashString(signedCert));
            }
        } catch (IOException  e) {
            e.printStackTrace();
            throw new CadCertSaveException();
        }
    }

    // ---------------------------------------  KDM CERTS
    
    /**
     * Saves the KDM certs
     * @param context the application context
     * @param signedCert The signed kdm certificate
     * @throws KdmCertSaveException {@link KdmCertSaveException}
     */
    static void saveKdmCert(Context context, String signedCert) throws KdmCertSaveException {
        try {
            // KDM certificates get no stored hash, and loadKdmCert reads them without any hash
            // check.
            writeCertificate(context, signedCert, ConfigFileRegistry.ConfigFile.CERT_FILE_KDM);
        } catch (IOException  e) {
            e.printStackTrace();
            throw new KdmCertSaveException();
        }
    }


    // ---------------------------------------  Generic certs

    public static Certificate loadTermCert(Context context) throws TermGenericCertException {
        // A missing file and any read, parse or hash-check exception all end in
        // TermGenericCertException, the same type loadTermGenericCert throws.
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.CERT_FILE_TERM)) {
            try {
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.CERT_FILE_TERM);
                // Hash Protection for Tap2Phone.
                if (AppConfig.isTap2Phone()) {
                    // The stored hash covers the string passed to saveTermCert, and here it is
                    // compared with toPem of the parsed certificate. Both must be the same PEM
                    // text for the check to pass. On a mismatch the certificate is still returned
                    // after the value is written.
                    if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.TERM_CERT, CertificateUtils.toPem(cert))) {
                        new ByteValueWriter().write(8, (byte) 8);
                    }
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TermGenericCertException();
            }
        } else {
            throw new TermGenericCertException();
        }
    }

    /**
     * Throws TermCertException, the same type as loadRootGenericCert.
     */
    public static Certificate loadRootCert(Context context) throws TermCertException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT)) {
            try {
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT);

                // Hash Protection for Tap2Phone.
                if (AppConfig.isTap2Phone()) {
                    // Same check as in loadTermCert, with the root hash key. A mismatch does not
                    // stop the return.
                    if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.ROOT_CERT, CertificateUtils.toPem(cert))) {
                        new ByteValueWriter().write(8, (byte) 8);
                    }
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TermCertException();
            }
        } else {
            throw new TermCertException();
        }
    }

    public static Certificate loadCadCert(Context context) throws CadCertException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.CERT_FILE_CAD)) {
            try {
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.CERT_FILE_CAD);

                // Hash Protection for Tap2Phone.
                if (AppConfig.isTap2Phone()) {
                    // Same check as in loadTermCert, with the CAD hash key. A mismatch does not
                    // stop the return.
                    if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.CAD_CERT, CertificateUtils.toPem(cert))) {
                        new ByteValueWriter().write(8, (byte) 8);
                    }
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CadCertException();
            }
        } else {
            throw new CadCertException();
        }
    }

    static Certificate loadKdmCert(Context context) throws CertLoadException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.CERT_FILE_KDM)) {
            try {
                return readCertificate(context, ConfigFileRegistry.ConfigFile.CERT_FILE_KDM);
            } catch (Exception e) {
                e.printStackTrace();
                throw new CertLoadException();
            }
        } else {
            throw new CertLoadException();
        }
    }


    // ---------------------------------------  Common

    /**
     * Reads the certificate with the following name from well known location into the
     * java representation
     * @param context the context
     * @param certificateName the config file of the certificate to read
     * @return the java representation
     * @throws CertificateException {@link CertificateException}
     * @throws NoSuchProviderException {@link NoSuchProviderException}
     * @throws IOException {@link IOException}
     */
    static Certificate readCertificate(Context context, ConfigFileRegistry.ConfigFile certificateName) throws CertificateException, NoSuchProviderException, IOException {
        // Opened before the mode check. Only the plain branch and the line-by-line branch read
        // from it.
        FileReader fReader = FilesUtils.getFileReader(context, "rkl", certificateName);
        try {

        // DATA READING FOR Tap2Phone.
        if (AppConfig.isTap2Phone()) {
            StringReader decryptedStrReader;


            // We need to fetches received encrypted data as encrypted hex string, converts it to bytes then decrypts...
            if (CertAssetInstaller.isGenericCertFile(certificateName) || CertAssetInstaller.isCertFile(certificateName)) {
                BufferedReader bufferedReader = new BufferedReader(fReader);
                final String[] currentLine = new String[1];
                currentLine[0] = "";
                final StringBuilder decryptedData = new StringBuilder();
                try {
                    KeystoreEncrypter.getDefaultInstance().decrypt(new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public byte[] dataForPrepare () throws IOException {
                            // One file line holds one hex-encoded encrypted chunk. At end of file
                            // readLine gives null, so dataForPrepare returns null and cancelled()
                            // turns true, which ends decryption.
                            currentLine[0] =  bufferedReader.readLine();
                            if(currentLine[0] != null) {
                                return ByteUtils2.fromHex(currentLine[0]);
                            }
                            return null;
                        }
                        @Override
                        public boolean cancelled () {
                            return currentLine[0] == null;
                        }
                        @Override
                        public void preparedData(byte[] decData) {
                            // Chunks are trimmed and rejoined with '\n', rebuilding the PEM text
                            // line by line for CertificateUtils.readCertificate.
                            decryptedData.append(new String(decData).trim()).append("\n");
                        }
                    });
                } catch (Exception e) {
                    // Flags data tampering.
                    if (CertAssetInstaller.isCertFile(certificateName)) {
                        // Non-generic files write (8, 8), the same value the term, root and CAD
                        // hash checks write. Generic files write (8, 32), as the generic loaders
                        // do.
                        new ByteValueWriter().write(8, (byte) 8);
                    }
                    if (CertAssetInstaller.isGenericCertFile(certificateName)) {
                        new ByteValueWriter().write(8, (byte) 32);
                    }
                }
                // After a decrypt failure no exception leaves this branch. This holds only the
                // lines decrypted before the failure, so the parser below sees partial or empty
                // text.
                decryptedStrReader = new StringReader(decryptedData.toString());
            } else {
                File encryptedCert = FilesUtils.getFile(context, "rkl", certificateName);
                if (encryptedCert == null) {
                    throw new FileNotFoundException();
                }
                // Starts empty, so a failed read or decrypt hands the parser an empty string
                // instead of propagating the error.
                byte[] dataByte = new byte[0];
                try {
                    dataByte = readEncryptedFile(context, encryptedCert);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decryptedStrReader = new StringReader(new String(dataByte));
            }

            return CertificateUtils.readCertificate(decryptedStrReader);
        } else {
            // Plain data reading otherwise.
            return CertificateUtils.readCertificate(fReader);
        }
        } finally {
            if (fReader != null) {
                fReader.close();
            }
        }
    }


    /**
     * Write certificate signed content.
     * @param context Application context.
     * @param signedCert Signed data.
     * @param configFile Name of the file to be written.
     * @throws IOException In case of an error on file write.
     */
    public static void writeCertificate(Context context, String signedCert, ConfigFileRegistry.ConfigFile configFile) throws IOException {
        // The file format follows isTap2Phone() at write time. readCertificate picks its decoder
        // from the same flag, so a file must be read in the mode it was written in.
        if (AppConfig.isTap2Phone()) {
            // DATA WRITING FOR Tap2Phone.
            writeEncryptedCertificate(context, signedCert, configFile);
        } else {
            // Plain data writing otherwise.
            writeRawCertificate(context, signedCert, configFile);
        }
    }

    /**
     * Deletes the current term certificate
     * @param context  the application context
     */
    static void deleteTermCert(Context context) {
        FilesUtils.deleteFile(context, "rkl", ConfigFileRegistry.ConfigFile.CERT_FILE_TERM);
    }

    /**
     * Deletes the CA certificate
     * @param context the application context
     */
    static void deleteRootCert(Context context) {
        FilesUtils.deleteFile(context, "rkl", ConfigFileRegistry.ConfigFile.CERT_FILE_ROOT);
    }

    /**
     * Deletes the current cad certificate
     * @param context the application context
     */
    static void deleteCadCert(Context context) {
        FilesUtils.deleteFile(context, "rkl", ConfigFileRegistry.ConfigFile.CERT_FILE_CAD);
    }
    
    public static Certificate loadRootGenericCert(Context context) throws TermCertException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_ROOT)) {
            try {
                // Generic certificates are hash-checked in every mode, not only when isTap2Phone()
                // is true. A mismatch writes (8, 32) and still returns the certificate.
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_ROOT);

                // Get cert as string ro perform tests.
                String content = CertificateUtils.toPem(cert);
    
                // Hash Protection.
                if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.ROOT_GENERIC_CERT, content)) {
                    // Flags data tampering.
                    new ByteValueWriter().write(8, (byte) 32);
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TermCertException();
            }
        } else {
            throw new TermCertException();
        }
    }

    public static Certificate loadCadGenericCert(Context context) throws CadCertException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_CAD)) {
            try {
                // Hash-checked in every mode, like loadRootGenericCert.
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_CAD);


                // Get cert as string ro perform tests.
                String content = CertificateUtils.toPem(cert);
    
                // Hash Protection.
                if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.CAD_GENERIC_CERT, content)) {
                    // Flags data tampering.
                    new ByteValueWriter().write(8, (byte) 32);
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new CadCertException();
            }
        } else {
            throw new CadCertException();
        }
    }

    public static Certificate loadTermGenericCert(Context context) throws TermGenericCertException {
        if (hasCertificateFile(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_TERM)) {
            try {
                // Hash-checked in every mode, like loadRootGenericCert.
                Certificate cert = readCertificate(context, ConfigFileRegistry.ConfigFile.GENERIC_CERT_FILE_TERM);

                // Get cert as string ro perform tests.
                String content = CertificateUtils.toPem(cert);
    
                // Hash Protection.
                if (!HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.TERM_GENERIC_CERT, content)) {
                    // Flags data tampering.
                    new ByteValueWriter().write(8, (byte) 32);
                }

                return cert;
            } catch (Exception e) {
                e.printStackTrace();
                throw new TermGenericCertException();
            }
        } else {
            throw new TermGenericCertException();
        }
    }


    // READING

    /**
     * This method will read and decrypt the certFile and return the content of the read buffer in byte[]
     * @param context the application context
     * @param certFile the encrypted file
     * @return the decrypted data
     * @throws Exception on read or decryption errors
     */
    public static byte[] readEncryptedFile(Context context, File certFile) throws Exception {
        InputStream instream = null;
        try {
            instream = new FileInputStream(certFile);
            instream = new CipherFilterInputStream(instream, KeystoreEncrypter.getDefaultInstance().decryptCipher());
            // The decrypted contents must fit in 65536 bytes, or put throws
            // BufferOverflowException to the caller.
            byte[] b = new byte[65536];
            ByteBuffer byteBuffer = ByteBuffer.allocate(b.length);
            int r;
            while ((r = instream.read(b)) != -1) {
                // A short read copies only the r bytes returned and leaves the rest of b unused.
                if(b.length == r) {
                    byteBuffer.put(b);
                } else {
                    byteBuffer.put(b, 0, r);
                }
            }
            return Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
        } finally {
            if (instream != null) {
                instream.close();
            }
        }
    }

    /**
     * Loads the encrypted public key and wraps it into PEM format
     * @param context the application context
     * @return the parser of the decrypted data
     * @throws LoadPublicKeyException {@link LoadPublicKeyException}
     */
    static PEMParser openPublicKeyParser(Context context) throws LoadPublicKeyException {
        File pubFile = FilesUtils.getFile(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PUBLIC);
        InputStream instream = null;
        try {
            // A missing file leaves pubFile null. FileInputStream rejects null with
            // NullPointerException, and the catch turns that into LoadPublicKeyException.
            instream = new FileInputStream(pubFile);
            instream = new CipherFilterInputStream(instream, KeystoreEncrypter.getDefaultInstance().decryptCipher());

            byte[] b = new byte[65536];
            // The decrypted key must fit in 65536 bytes. A larger one makes put throw
            // BufferOverflowException, which is reported as LoadPublicKeyException.
            ByteBuffer byteBuffer = ByteBuffer.allocate(b.length);
            int r = 0, len = 0;
            while ((r = instream.read(b)) != -1) {
                if(b.length == r) {
                    byteBuffer.put(b);
                } else {
                    byteBuffer.put(b, 0, r);
                }
                len += r;
            }
            // Copies only the bytes actually read. For example, a 2048-bit RSA
            // SubjectPublicKeyInfo of 294 bytes yields a 294-byte array, not the 65536-byte
            // buffer.
            b = ByteBuffer.allocate(len).put(byteBuffer.array(), 0, len).array();

            // Write pem
            PemObject pemObject = new PemObject("PUBLIC KEY", b);
            // Re-armouring the raw bytes as PEM lets loadPublicKey use PEMParser to get back a
            // SubjectPublicKeyInfo.
            StringWriter stringWriter = new StringWriter();
            PemWriter pemWriter = new PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            pemWriter.flush();
            String pemEncoded = stringWriter.toString();

            // Read pem
            return new PEMParser(new StringReader(pemEncoded));
        } catch (Exception e) {
            throw new LoadPublicKeyException();
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) {
                    throw new LoadPublicKeyException();
                }
            }
        }
    }


    // WRITING

    /**
     * Write encrypted signed certificate data.
     * @param context Application context.
     * @param cert Certificate pem.
     * @param certName Config file to be written.
     */
    private static void writeEncryptedCertificate(Context context, String cert, ConfigFileRegistry.ConfigFile certName) throws IOException {
        File certFile = new File(FilesUtils.getRklDir(context), certName.fileName());

        // Locked encrypt line by line.
        if (CertAssetInstaller.isCertFile(certName)) {
            // Config files accepted by isCertFile are written line by line in hex. Everything else
            // goes through one cipher stream, which the else branch of readCertificate reads back.
            writeLockEncryptedCertificate(cert, certFile);
            return;
        }

        CipherOutputStream cipherOutputStream = null;
        try {
            cipherOutputStream = new CipherOutputStream(new FileOutputStream(certFile), KeystoreEncrypter.getDefaultInstance().encryptCipher());
            cipherOutputStream.write(cert.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (cipherOutputStream != null) {
                try {
                    cipherOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    private static void writeLockEncryptedCertificate(String cert, File certFile) throws IOException {
        /* LOCKED ENCRYPT */
        final FileOutputStream fileOut = new FileOutputStream(certFile);
        // Splits on CRLF, LF or CR, so each PEM line becomes one separately encrypted chunk. split
        // drops trailing empty strings, so blank lines at the end are not stored.
        final String[] lines = cert.split("\\r?\\n|\\r");
        final int count = lines.length;
        final AtomicBoolean finished = new AtomicBoolean(false);
        // The single-element arrays and the AtomicBoolean give the anonymous callback mutable
        // state while the captured locals stay final.
        final int[] index = new int[] {0};
        final Exception[] writeError = new Exception[1];

        try {
            KeystoreEncrypter.getDefaultInstance().lockEncrypt(new BaseKeystoreEncrypter.DataCallback() {
                @Override
                public byte[] dataForPrepare () {
                    byte[] result = null;
                    // Returning null after the last line and setting finished makes cancelled()
                    // report true, which tells the encrypter the input is used up.
                    if (index[0] < count) {
                        result = lines[index[0]++].getBytes();
                    } else {
                        finished.set(true);
                    }
                    return result;
                }
                @Override
                public boolean cancelled () {
                    return finished.get();
                }
                @Override
                public void preparedData(byte[] data) {
                    try {
                        // Each encrypted chunk is stored as one hex line followed by '\n'.
                        // readCertificate reads such files back one line per chunk, so this layout
                        // and that reader must change together.
                        fileOut.write(ByteUtils2.toHex(data).getBytes());
                        fileOut.write('\n');
                    } catch (Exception e) {
                        e.printStackTrace();
                        writeError[0] = e;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            fileOut.close();
        }
        if (writeError[0] != null) {
            throw new IOException(writeError[0]);
        }
    }

    private static void writeRawCertificate(Context context, String cert, ConfigFileRegistry.ConfigFile certName) throws IOException {
        // append=false replaces any existing file. A null writer becomes IOException, which the
        // save methods map to their own exception types.
        Writer fWriter = FilesUtils.getFileWriter(context, "rkl", certName, false);
        if (fWriter != null) {
            try {
                fWriter.write(cert);
            } finally {
                try {
                    fWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new IOException();
        }
    }

    private static boolean hasCertificateFile(Context context, ConfigFileRegistry.ConfigFile name) {
        // Checks existence only. The contents are checked when the file is read.
        File certFile = FilesUtils.getFile(context, "rkl", name);
        return certFile != null;
    }
}
