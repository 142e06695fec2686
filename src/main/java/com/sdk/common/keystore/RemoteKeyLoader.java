/*
 * Provides a terminal's remote key loading: it generates a 2048-bit RSA key pair with Bouncy
 * Castle, builds a PEM PKCS#10 request from it, and stores the pair. The public key goes to
 * KeyCertStore as PEM. The private key is written as PEM text, encrypted through the terminal's
 * key manager, into the KEY_FILE_PRIVATE file under "rkl". readPrivateKey reverses savePrivateKey
 * and feeds decrypt, encrypt, sign, getPrivateKey and loadKeyPair, so a key must be saved before
 * those calls. The file layout depends on AppConfig.isTap2Phone(): one hex block encrypted with a
 * new random symmetric key, or one encrypted hex line per PEM line, driven by a callback.
 */
package com.sdk.common.keystore;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.common.ConfigFileRegistry;
import com.torrovik.common.NativeBridge;
import com.torrovik.common.utils.FilesUtils;
import com.sdk.common.AppConfig;
import com.sdk.common.utils.RandomUtils;

import app.util.codec.ByteUtils2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcContentSignerBuilder;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;
import org.bouncycastle.util.io.pem.PemWriter;

/**
 * No key material is kept in fields; each operation that needs the private key reads and decrypts
 * the file again.
 */
public class RemoteKeyLoader implements BaseCryptoDevice.RemoteKeyLoading {
    // Whether the device has a stored private key.
    //
    // The current implementation relies on the presence of the KEY_FILE_PRIVATE
    // file. If it exists, it is considered that a private key already exists.
    @Override
    public boolean hasPrivateKey(Context context) {
        return FilesUtils.getFile(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PRIVATE) != null;
    }

    // Retrieve the saved PEMKeyPair with the public key and the decrypted private key
    @Override
    public PEMKeyPair getSavedKeyPair(Context context) throws LoadPublicKeyException, LoadPrivateKeyException {
        // The public half comes from KeyCertStore and the private half from the encrypted file, so
        // both must have been written by saveKeyPair; see loadKeyPair for how the pair is rebuilt.
        return loadKeyPair(context);
    }

    /**
     * Builds a new RSA key pair in memory and returns it unencrypted, with nothing stored, so
     * callers pass the result to saveKeyPair and generateCSR. Any failure, including the casts
     * below, is reported only as GenerateKeyPairException and the cause is dropped.
     */
    @Override
    public PEMKeyPair generateClearKeyPair() throws GenerateKeyPairException {
        try {
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            // The public exponent 0x10001 is 65537, the modulus is 2048 bits, and 80 is the
            // certainty passed to the generator's prime test.
            generator.init(new RSAKeyGenerationParameters(new BigInteger("10001", 16),
                    new SecureRandom(), 2048, 80));

            // Generate key pair
            AsymmetricCipherKeyPair pair = generator.generateKeyPair();

            // The generator returns RSA parameters, and its private half is in CRT form, which
            // PrivateKeyInfoFactory needs to encode a full PKCS#1 private key.
            RSAKeyParameters publicKey = (RSAKeyParameters) pair.getPublic();
            RSAPrivateCrtKeyParameters privateKey = (RSAPrivateCrtKeyParameters) pair.getPrivate();

            // Both halves are wrapped in their standard DER structures, SubjectPublicKeyInfo and
            // PKCS#8 PrivateKeyInfo, so they can be PEM-encoded and saved later.
            SubjectPublicKeyInfo pub = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey);
            PrivateKeyInfo priv = PrivateKeyInfoFactory.createPrivateKeyInfo(privateKey);

            return new PEMKeyPair(pub, priv);
        }
        catch (Exception e ){
            throw new GenerateKeyPairException();
        }
    }


    /**
     * Builds a PKCS#10 certification request whose subject is the terminal's serial number. It
     * signs the request with SHA256withRSA using the given private key and returns it as PEM text
     * under a CERTIFICATE REQUEST header. Failures in parsing the key, encoding or writing all
     * become CSRGenerationException.
     */
    @Override
    public String generateCSR(PEMKeyPair issuerKeys) throws CSRGenerationException {
        PrivateKeyInfo pkInfo = issuerKeys.getPrivateKeyInfo();
        SubjectPublicKeyInfo pubInfo = issuerKeys.getPublicKeyInfo();

        // The serial number fills the CN of the subject; the other subject fields are fixed text.
        String sn = AbstractTerminal.getInstance().getSN();

        PKCS10CertificationRequestBuilder requestBuilder = new PKCS10CertificationRequestBuilder(
                new X500Name( String.format("CN=%1$s, OU=EXAMPLESOFT, O=EXAMPLECORP, C=RU", sn) ) ,
                pubInfo
        );

        AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder()
                .find("SHA256withRSA");
        // The digest identifier is derived from the signature identifier, so the signer hashes
        // with SHA-256 to match the declared algorithm.
        AlgorithmIdentifier digAlgId = new DefaultDigestAlgorithmIdentifierFinder()
                .find(sigAlgId);

        BcContentSignerBuilder contentSigner = new BcRSAContentSignerBuilder(sigAlgId, digAlgId);

        ContentSigner signer;
        try {
            // Only the modulus and private exponent are taken from the PKCS#1 structure, so
            // signing uses the plain private key without its CRT values. A key that is not RSA
            // makes parsing throw, and that becomes CSRGenerationException.
            RSAPrivateKey priv = RSAPrivateKey.getInstance(pkInfo.parsePrivateKey());

            signer = contentSigner.build(new RSAKeyParameters(true, priv.getModulus(), priv.getPrivateExponent()));
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }
        // The public key given to the builder is the one to be certified, so it must match the
        // private key used by this signer.
        PKCS10CertificationRequest csr = requestBuilder.build(signer);

        // Encode as PEM
        PemObject pem;
        try {
            pem = new PemObject("CERTIFICATE REQUEST", csr.getEncoded());
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }

        // The PemWriter is closed before the StringWriter is read, so its buffered PEM text is
        // flushed into the string first.
        StringWriter stringWriter = new StringWriter();
        PemWriter pemWriter = new PemWriter(stringWriter);
        try {
            pemWriter.writeObject(pem);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }
        finally {
            try {
                pemWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            try {
                stringWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An empty result means nothing was written, and it is reported as a failure rather than
        // returned as an empty request.
        if ( stringWriter.toString().isEmpty() )
            throw new CSRGenerationException();

        return stringWriter.toString();
    }


    @Override
    public void deletePrivateKey(Context context) {
        // Only the private key file is removed; the public key in KeyCertStore and the key
        // manager's symmetric key are not touched here, so hasPrivateKey turns false.
        FilesUtils.deleteFile(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PRIVATE);
    }


    /**
     * Decrypts one RSA block with PKCS#1 v1.5 padding using the stored private key. The input must
     * be one block as long as the modulus, for example 256 bytes for a key from
     * generateClearKeyPair; a padding error becomes DecryptException.
     */
    @Override
    public byte[] decrypt(Context context, byte[] data) throws LoadPrivateKeyException, DecryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);

        PKCS1Encoding encoding = new PKCS1Encoding(new RSAEngine());
        // The false flag selects decryption; only the modulus and private exponent are used, not
        // the CRT values.
        encoding.init(false,
                new RSAKeyParameters(true,
                        privateKey.getModulus(),
                        privateKey.getPrivateExponent()
                )
        );
        try {
            return encoding.processBlock(data, 0, data.length);
        }
        catch (InvalidCipherTextException e) {
            throw new DecryptException();
        }
    }

    /**
     * Encryption with the private key is the raw RSA private operation with PKCS#1 type 1 padding,
     * so anyone holding the public key can recover the data.
     */
    @Override
    public byte[] encrypt(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);

        return encrypt(context, data, privateKey);
    }

    @Override
    public byte[] encrypt(Context context, byte[] data, ASN1Object encodable) throws EncryptException {
        PKCS1Encoding encoding = new PKCS1Encoding(new RSAEngine());
        RSAKeyParameters keyParameters;
        if (encodable instanceof RSAPrivateKey) {
            RSAPrivateKey rsaKey = (RSAPrivateKey) encodable;
            keyParameters = new RSAKeyParameters(
                    true,
                    rsaKey.getModulus(),
                    rsaKey.getPrivateExponent()
            );
        } else {
            RSAPublicKey rsaKey = (RSAPublicKey) encodable;
            keyParameters = new RSAKeyParameters(
                    false,
                    rsaKey.getModulus(),
                    rsaKey.getPublicExponent()
            );
        }

        // PKCS#1 padding limits the input to the modulus length minus 11 bytes, for example 245
        // bytes with a 2048-bit key; longer input fails inside processBlock.
        encoding.init(true, keyParameters);
        try {
            return encoding.processBlock(data, 0, data.length);
        } catch (InvalidCipherTextException e) {
            throw new EncryptException();
        }
    }

    /**
     * Makes a PKCS#1 v1.5 signature over the SHA-1 digest of data with the stored private key.
     * RSADigestSigner hashes the whole input and wraps the digest in a DigestInfo before the
     * private operation, and any failure becomes EncryptException.
     */
    @Override
    public byte[] sign(Context context, byte[] data) throws LoadPrivateKeyException, EncryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);

        RSADigestSigner signer = new RSADigestSigner(new SHA1Digest());
        try {
            signer.init(true,
                    new RSAKeyParameters(true,
                            privateKey.getModulus(),
                            privateKey.getPrivateExponent()
                    ));
            signer.update(data, 0, data.length);
            return signer.generateSignature();
        }
        catch (Exception e) {
            throw new EncryptException();
        }
    }

    @Override
    public RSAPrivateKey getPrivateKey(Context context) throws LoadPrivateKeyException {
        // Each call reads and decrypts the key file again through the key manager.
        return readPrivateKey(context);
    }

    /**
     * The public key is stored first and the private key second, so if the private part fails the
     * new public key has already been written.
     */
    @Override
    public void saveKeyPair(Context context, PEMKeyPair keys) throws SavePublicKeyException, SavePrivateKeyException {
        //Public key
        SubjectPublicKeyInfo pubInfo = keys.getPublicKeyInfo();
        PemObject pem;
        try {
            pem = new PemObject("PUBLIC KEY", pubInfo.getEncoded());
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new SavePublicKeyException();
        }

        KeyCertStore.savePublicKey(context, pem);

        //Private key
        PrivateKeyInfo pkInfo = keys.getPrivateKeyInfo();
        savePrivateKey(context, pkInfo);
    }

    /**
     * Restore the RSA private key previously written with savePrivateKey()
     * @throws LoadPrivateKeyException if the key file is missing or can't be decoded
     */
    private RSAPrivateKey readPrivateKey(Context context) throws LoadPrivateKeyException {
        // The reader is opened before the mode is checked, and each branch closes it in its own
        // finally block.
        Reader aroFile = FilesUtils.getFileReader(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PRIVATE);
        if (aroFile == null)
            throw new LoadPrivateKeyException();

        final BufferedReader reader = new BufferedReader(aroFile);

        // One-element arrays let the anonymous callback below set values that this method reads
        // after the key manager returns.
        final byte[][] decryptedPrivateKey = new byte[1][];
        decryptedPrivateKey[0] = null;

        final BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
        try {
            // This branch must match the layout savePrivateKey wrote under the same AppConfig
            // setting.
            if (!AppConfig.isTap2Phone() ) {
                // The whole file is one hex-encoded encrypted block
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new LoadPrivateKeyException();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        aroFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The joined lines are hex-decoded into the ciphertext that savePrivateKey
                // produced, then decrypted with the symmetric key held by the key manager.
                byte[] data = ByteUtils2.fromHex(sb.toString());

                decryptedPrivateKey[0] = keyManager.decrypt(new KeyParams(KeyType.SYMMETRIC, data));
            } else {
                // Each hex line is decrypted on its own; the results are joined with '\n'
                final String[] lastLine = new String[1];
                lastLine[0] = "";
                final int[] totalLength = new int[1];
                totalLength[0] = 0;
                try {
                    // The callback supplies one hex-decoded file line per dataForPrepare call and
                    // receives each decrypted line in preparedData, which rebuilds the PEM text.
                    keyManager.decrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, null, null, false, true, new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public byte[] dataForPrepare() throws IOException {
                            lastLine[0] = reader.readLine();
                            byte[] rv = null;
                            if (lastLine[0] != null)
                                rv = ByteUtils2.fromHex(lastLine[0]);

                            return rv;
                        }

                        @Override
                        public boolean cancelled() {
                            return lastLine[0] == null;
                        }

                        @Override
                        public void preparedData(byte[] buffer) {
                            // The buffer grows by the line length plus one newline byte. For
                            // decrypted lines of 27 and 64 bytes, totalLength goes to 28 and then
                            // 93, giving line one, '\n', line two, '\n', with the newlines at
                            // offsets 27 and 92.
                            totalLength[0] += buffer.length+1;
                            byte[] prev = new byte[totalLength[0]];
                            if (decryptedPrivateKey[0] != null)
                                System.arraycopy(decryptedPrivateKey[0], 0, prev, 0, decryptedPrivateKey[0].length);
                            System.arraycopy(buffer, 0, prev, decryptedPrivateKey[0] == null ? 0 : decryptedPrivateKey[0].length, buffer.length);
                            System.arraycopy("\n".getBytes(), 0, prev, totalLength[0]-1, 1);
                            decryptedPrivateKey[0] = new byte[totalLength[0]];
                            System.arraycopy(prev, 0, decryptedPrivateKey[0], 0, totalLength[0]);
                        }
                    }));
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        aroFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (CryptoDeviceException e) {
            // A key manager error is only printed; decryptedPrivateKey then holds null or the
            // lines decrypted before the error, and the checks below decide the result.
            e.printStackTrace();
        }

        if ( decryptedPrivateKey[0] != null ) {
            // The decrypted bytes are the PEM text of the PKCS#8 PRIVATE KEY written by
            // savePrivateKey, decoded with the platform default charset.
            String pemString = new String(decryptedPrivateKey[0]);
            StringReader stringReader = new StringReader(pemString);
            PEMParser pemParser = new PEMParser(stringReader);

            try {
                // A PKCS#8 PrivateKeyInfo is a SEQUENCE of version, algorithm identifier and an
                // OCTET STRING that holds the PKCS#1 RSAPrivateKey. The loop parses the first
                // octet string it finds as that key, and a missing PEM object or a bad cast ends
                // in LoadPrivateKeyException.
                try (ASN1InputStream stream = new ASN1InputStream(new ByteArrayInputStream(pemParser.readPemObject().getContent()))) {
                    ASN1Sequence sequence = (ASN1Sequence)stream.readObject();
                    for(int i = 0; i < sequence.size(); i++)
                    {
                        ASN1Encodable encodable = sequence.getObjectAt(i);
                        if (encodable instanceof DEROctetString) {
                            byte[] content = ((DEROctetString) encodable).getOctets();
                            try (ASN1InputStream rsaStream = new ASN1InputStream(content)) {
                                ASN1Sequence keySequence = (ASN1Sequence)rsaStream.readObject();
                                return RSAPrivateKey.getInstance(keySequence);
                            }
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw new LoadPrivateKeyException();
            }
        }
        else {
            throw new LoadPrivateKeyException();
        }

        // Reached when the PEM decodes but its top-level sequence holds no octet string.
        throw new LoadPrivateKeyException();
    }


    // Load PrivateKey from PEM buffer
    private PrivateKey parsePrivateKey(byte[] pemBuffer) throws LoadPrivateKeyException, InvalidKeySpecException {
        // Turns a PEM buffer holding a PKCS#8 key into a JCA PrivateKey. A null buffer, unreadable
        // PEM, no PEM object or no RSA key factory each raise LoadPrivateKeyException, while a
        // malformed key body comes out as InvalidKeySpecException.
        if ( pemBuffer != null ) {
            String pemString = new String(pemBuffer);

            PemObject pemObject = null;
            StringReader stringReader = new StringReader(pemString);
            PemReader pemReader = new PemReader(stringReader);
            try {
                pemObject = pemReader.readPemObject();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw new LoadPrivateKeyException();    // Didn't parse PEM as PrivateKey
            }
            finally {
                try {
                    pemReader.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (pemObject != null) {
                byte[] pkBytes = pemObject.getContent();

                PKCS8EncodedKeySpec pRKeySpec = new PKCS8EncodedKeySpec(pkBytes);

                KeyFactory keyFactory;
                try {
                    // When CertificateManager reports legacy Android, the Bouncy Castle provider
                    // "BC" is asked for by name; otherwise the platform's default RSA provider is
                    // used.
                    keyFactory = (CertificateManager.isLegacyAndroid() ? KeyFactory.getInstance("RSA", "BC") : KeyFactory.getInstance("RSA"));
                }
                catch (NoSuchAlgorithmException | NoSuchProviderException e) {
                    e.printStackTrace();
                    throw new LoadPrivateKeyException();
                }
                return keyFactory.generatePrivate(pRKeySpec);
            }
            else
                throw new LoadPrivateKeyException();    // No PEM object in the buffer
        }
        else
            throw new LoadPrivateKeyException();
    }


    /**
     * Rebuilds the key pair from storage. The first PEM object from KeyCertStore is cast to
     * SubjectPublicKeyInfo, and the decrypted PKCS#1 key is wrapped again as PKCS#8 with the
     * rsaEncryption identifier and NULL parameters. An encoding error here returns null instead of
     * throwing.
     */
    private PEMKeyPair loadKeyPair( Context context ) throws LoadPublicKeyException, LoadPrivateKeyException {
        PEMParser pemPBParser = KeyCertStore.openPublicKeyParser(context);

        Object publicKeyObject;
        try {
            publicKeyObject = pemPBParser.readObject();
        }
        catch ( IOException e ) {
            throw new LoadPublicKeyException();
        }
        SubjectPublicKeyInfo pubInfo = (SubjectPublicKeyInfo)publicKeyObject;

        //Reading the decrypted private key
        RSAPrivateKey rsaPrivate = readPrivateKey(context);

        PrivateKeyInfo pkInfo = null;
        try {
            pkInfo = new PrivateKeyInfo( new AlgorithmIdentifier( PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE ), rsaPrivate );
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        if ( pkInfo != null ) {
            return new PEMKeyPair(pubInfo, pkInfo);
        }
        else
            return null;
    }

    /**
     * Encodes the PKCS#8 key as PEM text in memory, then encrypts it through the key manager in
     * the layout chosen by AppConfig.isTap2Phone() and writes it to KEY_FILE_PRIVATE through
     * writeKeyFile.
     */
    private void savePrivateKey(Context context, PrivateKeyInfo pKeyInfo) throws SavePrivateKeyException {
        byte[] privateKey;

        // The private key is encrypted with a symmetric key stored in the key manager
        PemObject privateKeyPem;
        try {
            privateKeyPem = new PemObject("PRIVATE KEY", pKeyInfo.getEncoded());
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        }
        // Write the private key as PEM
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        OutputStreamWriter wr = new OutputStreamWriter(bos);
        PemWriter pemWriter = new PemWriter(wr);
        try {
            pemWriter.writeObject(privateKeyPem);
        }
        catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        }
        finally {
            try {
                pemWriter.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bos.close();
                wr.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();
        try {
            if ( !AppConfig.isTap2Phone() ) {
                // A new random 16-byte symmetric key is handed to the key manager. The encrypt
                // call below gets only the plaintext, so it relies on the key saved here.
                byte[] data = RandomUtils.randomBytes(16);
                try {
                    keyManager.saveKey(new KeyParams(KeyType.SYMMETRIC, data));
                    // Wipe the local copy of the key
                    System.arraycopy(new byte[16], 0, data, 0, 16);

                    // The whole PEM text is encrypted as one piece and stored as one hex string,
                    // the layout that the first branch of readPrivateKey reads back.
                    privateKey = keyManager.encrypt(new KeyParams(KeyType.SYMMETRIC, bos.toByteArray()));
                    if (privateKey == null)
                        throw new SavePrivateKeyException();

                    if ( !writeKeyFile(context, ByteUtils2.toHex(privateKey)) )
                        throw new SavePrivateKeyException();
                }
                catch (CryptoDeviceException e) {
                    e.printStackTrace();
                    throw new SavePrivateKeyException();
                }

            } else {
                // In this mode the symmetric key bytes come from NativeBridge rather than from
                // RandomUtils.
                byte[] data = new NativeBridge().readBytes();
                keyManager.saveKey(new KeyParams(KeyType.SYMMETRIC, data));
                // Wipe the local copy of the key
                System.arraycopy(new byte[16], 0, data, 0, 16);

                // Each PEM line is encrypted and written as a separate hex line
                ArrayList<byte[]> lines = null;
                // The text is split on CRLF when present, otherwise on LF, and the separators are
                // dropped; that is why readPrivateKey adds '\n' after each decrypted line. With
                // neither separator, lines stays null and no file is written.
                if (ByteUtils2.containsSequence(privateKey = bos.toByteArray(), new byte[]{13, 10}))
                    lines = ByteUtils2.splitBySequence(privateKey, new byte[]{13, 10});
                else if (ByteUtils2.contains(privateKey, '\n'))
                        lines = ByteUtils2.split(privateKey, '\n');
                if ( lines != null && lines.size() > 0  ) {
                    final StringBuffer out = new StringBuffer();
                    // index counts the lines handed out; cancelled turns true once every line has
                    // been supplied.
                    final int[] index = new int[1]; index[0] = 0;
                    final ArrayList<byte[]> finalLines = lines;

                    keyManager.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, null, null, false, true, new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public byte[] dataForPrepare() throws IOException {
                            byte[] rv = finalLines.get(index[0]);
                            index[0] += 1;
                            return rv;
                        }

                        @Override
                        public boolean cancelled() {
                            return index[0] >= finalLines.size();
                        }

                        @Override
                        public void preparedData(byte[] encryptedLine) {
                            // Each encrypted line becomes one hex line in the file, matching
                            // readPrivateKey's line-by-line decryption.
                            out.append(ByteUtils2.toHex(encryptedLine));
                            out.append('\n');
                        }
                    }));
                    if ( !writeKeyFile(context, out.toString()) ) {
                        throw new SavePrivateKeyException();
                    }
                }
            }
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        }
    }

    /**
     * Writes the text to KEY_FILE_PRIVATE. It returns false when no writer is available or the
     * write fails, while a failure on close is only printed and still returns true.
     */
    private boolean writeKeyFile(Context context, String key) {
        Writer output = FilesUtils.getFileWriter(context, "rkl", ConfigFileRegistry.ConfigFile.KEY_FILE_PRIVATE, false);
        if ( output != null ) {
            try {
                output.write(key);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        else
            return false;

        return true;
    }
}
