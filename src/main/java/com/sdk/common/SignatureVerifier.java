/*
 * Verifies an RSA signature over a message with SHA-256, using Bouncy Castle's lightweight crypto
 * API.
 */
package com.sdk.common;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.RSAKeyParameters;
import org.bouncycastle.crypto.signers.RSADigestSigner;

public class SignatureVerifier {


    /**
     * Reads the modulus and exponent from the key info's bit string, then RSADigestSigner hashes
     * the message and checks a PKCS#1 v1.5 signature. Any exception, including a dereference of
     * publicKey left null by a parse failure, returns false.
     */
    public static boolean verify(SubjectPublicKeyInfo publicKeyInfo, byte[] signature, byte[] message) {
        Digest digest = new SHA256Digest();
        RSADigestSigner signer = new RSADigestSigner(digest);
        RSAKeyParameters keyParameters;
        RSAPublicKey publicKey = null;

        try {
            try {
                publicKey = RSAPublicKey.getInstance(ASN1Sequence.fromByteArray(publicKeyInfo
                        .getPublicKeyData().getBytes()));
            } catch (IOException e) {
                e.printStackTrace();
            }

            keyParameters = new RSAKeyParameters(false, publicKey.getModulus(),
                    publicKey.getPublicExponent());

            signer.init(false, keyParameters);
            signer.update(message, 0, message.length);

            return signer.verifySignature(signature);
        } catch (Exception e) {
            return false;
        }
    }
}
