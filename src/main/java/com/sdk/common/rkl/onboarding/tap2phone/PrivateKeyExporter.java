/*
 * Takes a PEM key pair as bytes, decrypts it with the configured password when it is an encrypted
 * pair, and re-encodes the private key as a plain PEM block. encryptAndStore splits that text on
 * newline bytes and saves a symmetric key read from NativeBridge through the terminal key manager.
 * It then has the key manager encrypt the chunks through a DataCallback and writes each result as
 * one hex line to the generic-key config file. Input that parses to anything other than an
 * encrypted key pair produces no output, and IOExceptions are printed and swallowed.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.NativeBridge;
import com.torrovik.common.utils.FilesUtils;
import app.util.codec.ByteUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.io.Writer;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.bc.BcPEMDecryptorProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

class PrivateKeyExporter {
    /**
     * Passphrase given to BcPEMDecryptorProvider in exportKey for encrypted PEM key pairs.
     */
    private String password = "PEM_PASSWORD_PLACEHOLDER";
    /**
     * Type label that PemWriter puts in the BEGIN and END lines of the re-encoded block.
     */
    private String pemLabel = "PRIVATE KEY";

    private void encryptAndStore(final Context context, final byte[] data) {
        // Splitting on single newline bytes gives one chunk per PEM line; a trailing newline
        // yields a final empty chunk, which is encrypted like the rest.
        final byte[] line = {(byte) '\n'};
        final List<byte[]> chunks = splitByDelimiter(data, line);
        // With a one-byte delimiter splitByDelimiter returns at least one chunk, even for empty
        // data.
        if (chunks.size() > 0) {
            final BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
            final NativeBridge nativeBridge   = new NativeBridge();
            // Key bytes come from native code and are saved through the key manager; the encrypt
            // call below passes a param with no key bytes but the same other arguments.
            byte[] keyNativeBytes = nativeBridge.readBytes();
            try{
                // A save failure is only printed, and encryption is still attempted.
                keyManager.saveKey(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, keyNativeBytes, 1, false, true, null));
            } catch (CryptoDeviceException encoEx){
                encoEx.printStackTrace();
            }
            final StringBuilder encoded = new StringBuilder();
            try {
                // The key manager draws chunks through this callback: dataForPrepare hands out the
                // next one, cancelled signals the end, and preparedData receives each result.
                keyManager.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, null, 1, false, true, new BaseKeystoreEncrypter.DataCallback() {
                    // Counter shared by dataForPrepare and cancelled; it starts at 0 and advances
                    // once per chunk handed out.
                    private int[] index = {0};
                    @Override
                    public byte[] dataForPrepare() throws IOException {
                        // Has no bounds check, so a call after cancelled has turned true throws
                        // IndexOutOfBoundsException from LinkedList.get.
                        byte[] data = chunks.get(index[0]);
                        index[0]++;
                        return data;
                    }

                    @Override
                    public boolean cancelled()
                    {
                        // stops once every chunk has been supplied
                        return index[0] >= chunks.size();
                    }

                    @Override
                    public void preparedData(byte[] chunk) {
                        // Each result delivered here becomes one hex line, appended in the order
                        // the key manager delivers them.
                        encoded.append(ByteUtils2.toHex(chunk)).append("\n");
                    }
                }));
            } catch (CryptoDeviceException enc) {
                enc.printStackTrace();
                return;
            }

            // Written only when encryption completed; a failed encryption leaves the file untouched.
            writeToFile(context, encoded.toString());
        }
    }

    /**
     * Tries every start position where the whole delimiter fits, cuts at each match, then always
     * appends the bytes after the last match. Example: a\nb\n split on \n gives a, b and an empty
     * array. An empty source gives one empty chunk, and an empty delimiter gives an empty list.
     */
    private List<byte[]> splitByDelimiter(byte[] source, byte[] delimiter) {
        List<byte[]> chunks = new LinkedList<byte[]>();
        if (delimiter.length == 0) {
            return chunks;
        }
        int lastIndex = 0;
        int index = 0;
        // The bound keeps source[index + i] in range: with length 4 and a one-byte delimiter,
        // index runs 0 to 3. A source shorter than the delimiter skips the loop.
        while (index < source.length - delimiter.length + 1) {
            boolean match = true;
            for (int i=0; i < delimiter.length; i++) {
                if (source[index + i] != delimiter[i]) {
                    match = false;
                    break;
                }
            }

            if (match) {
                chunks.add(Arrays.copyOfRange(source, lastIndex, index));
                // The next chunk starts right after the delimiter bytes.
                lastIndex = index + delimiter.length;
            }
            index++;
        }
        chunks.add(Arrays.copyOfRange(source, lastIndex, source.length));
        return chunks;
    }

    private boolean writeToFile(final Context context, final String data) {
        // Opens the generic-key config file through FilesUtils with the name rkl.
        Writer writer =
                FilesUtils.getFileWriter(context, "rkl", ConfigFileRegistry.ConfigFile.GENERIC_KEY, false);
        // Reports false without throwing when no writer could be obtained.
        if (writer == null) {
            return false;
        }
        try {
            writer.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        finally {
            // Closed in finally so the file is released on both the success and the write-failure
            // paths; a close error is printed but does not change the result.
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Expects PEM text as bytes. Only an encrypted key pair is exported; any other parsed object,
     * or null from empty input, is ignored.
     */
    void exportKey(final Context context, final byte[] applicationHostPrivateKey) {
        Reader keypairReader = null;
        PemWriter pemWriter = null;
        ByteArrayOutputStream outputStream = null;
        ByteArrayInputStream keypairStream = null;
        try {
            keypairStream = new ByteArrayInputStream(applicationHostPrivateKey);
            final PEMParser pemParser = new PEMParser(new InputStreamReader(keypairStream));
            keypairReader = pemParser;
            final Object object = pemParser.readObject();
            // Built for every input but used only on the encrypted branch.
            final PEMDecryptorProvider decryptor = new BcPEMDecryptorProvider(password.toCharArray());
            final PrivateKeyInfo privateKeyInfo;
            if (object instanceof PEMEncryptedKeyPair) {
                // Encrypted key - we will use provided password
                outputStream = new ByteArrayOutputStream();
                final PEMEncryptedKeyPair pair = (PEMEncryptedKeyPair) object;
                // A wrong password or malformed block surfaces from BouncyCastle as an
                // IOException, caught below, so nothing is stored.
                privateKeyInfo = pair.decryptKeyPair(decryptor).getPrivateKeyInfo();
                // Wraps the decrypted PKCS#8 PrivateKeyInfo encoding in an unencrypted PEM block
                // labelled with pemLabel.
                final PemObject pemObject = new PemObject(pemLabel, privateKeyInfo.getEncoded());
                pemWriter = new PemWriter(new OutputStreamWriter(outputStream));
                pemWriter.writeObject(pemObject);
                // Both flushes must happen before toByteArray, because PemWriter and the
                // OutputStreamWriter beneath it buffer text.
                pemWriter.flush();
                outputStream.flush();
                // Passes the whole PEM, BEGIN and END lines included, as bytes.
                encryptAndStore(context, outputStream.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each resource is closed in its own try so one close failure does not skip the rest;
            // closing the parser also closes the reader and keypairStream it wraps.
            if (keypairReader != null) {
                try {
                    keypairReader.close();
                } catch (IOException ignored) {}
            }
            if (pemWriter != null) {
                try {
                    pemWriter.close();
                } catch (IOException ignored) {}
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {}
            }
            if (keypairStream != null) {
                try {
                    keypairStream.close();
                } catch (IOException ignored) {}
            }
        }
    }
}
