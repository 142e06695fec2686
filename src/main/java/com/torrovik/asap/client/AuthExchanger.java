/*
 * Runs the AUTH step that follows INIT. It RSA-encrypts the session key from
 * Initializer.InitResult with the first server certificate's public key and sends it in a signed
 * XML request through ExchangeClient. It then checks the reply and derives a new session key from
 * it. Request and reply are tied together by the stored request id, the INIT encrypted random
 * echoed in the head, and a digest keyed with the INIT session key. The returned AuthResult
 * carries the new key and the server's encrypted exchange random, which GenericExchanger and
 * GetDataExchanger use to sign their requests and match their replies.
 */
package com.torrovik.asap.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.AuthRequest;
import com.torrovik.asap.protocol.AuthResponse;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;

import app.crypto.certs.RsaCipher;
import app.crypto.errors.CryptoException;
import app.crypto.errors.VerificationException;
import exceptions.AuthException;
import exceptions.NetworkException;
import exceptions.TerminalException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

class AuthExchanger<T extends IField> {

    private static final String TAG = "com.torrovik.asap.client.b";
    public static final long DEFAULT_TIMEOUT_MS = 60 * 1000;

    private final Context context;
    private final ExchangeClient<T> exchanger;
    /**
     * verifySignature uses this field, whereas parseAuthResponse decrypts with the provider passed
     * to authenticate.
     */
    private final CryptoProvider secureChannel;
    /**
     * Drawn once in the constructor, so one instance sends and expects a single id; the reply's
     * head id must match it, ignoring case.
     */
    private final String requestId;

    @NonNull
    AuthResult authenticate(Initializer.InitResult initResult, CryptoProvider secureChannel, Transport tp) throws CryptoException {
        String xmlData = buildAuthRequest(initResult);
        DebugLog.debug(context, TAG, "c -> s (AUTH)");
        DebugLog.verbose(context, TAG, xmlData);

        ResponseWrapper<T> responseWrapper = null;
        try {
            // A VerificationException from the exchange becomes AuthException; other
            // CryptoExceptions reach the caller unchanged.
            responseWrapper = (ResponseWrapper<T>) exchanger.exchange(context, xmlData, tp);
        } catch (VerificationException e) {
            DebugLog.verbose(context, TAG, "Authenticator exchange verification failed: " + e.getMessage());
            throw new AuthException("Authenticator exchange verification failed: " + e.getMessage());
        }
        DebugLog.debug(context, TAG, "c <- s (AUTH)");
        DebugLog.verbose(context, TAG, (responseWrapper == null) ? "null" : responseWrapper.toXmlString());

        return parseAuthResponse(responseWrapper, initResult, secureChannel);
    }

    AuthExchanger(@NonNull Context context, CryptoProvider secureChannel) {

        this.context = context;
        // Advances the persisted counter, so each AuthExchanger created takes the next id.
        requestId = RequestIdGenerator.nextRequestId(this.context);
        this.exchanger = new ExchangeClient<>(DEFAULT_TIMEOUT_MS);
        this.secureChannel = secureChannel;
    }

    private String buildAuthRequest(Initializer.InitResult initResult) throws CryptoException {
        String sessionKey = initResult.getSessionKey();
        String encSesKey = encryptWithServerKey(initResult);

        // The head carries the encrypted auth random from INIT, which the server must echo back
        // for parseAuthResponse to accept the reply.
        Head head = new Head("0.2.6:2.1", initResult.getEncryptedAuthRandom(), ExchangeState.AUTH, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(new AuthRequest(encSesKey)));
        Tail tail = new Tail("");
        RequestWrapper<T> request = new RequestWrapper<>(head, body, tail);

        // The tail starts empty and its sign is filled only after the keyed digest of the body XML
        // is taken; the Base64 digest is what the server checks.
        byte[] digest = secureChannel.digest(sessionKey, request.xmlBody());
        request.getTail().setSign(Base64Codec.encode(digest));

        return request.toXmlString();
    }

    private String encryptWithServerKey(Initializer.InitResult initResult) throws CryptoException {
        byte[] sessionKey = Base64Codec.decode(initResult.getSessionKey());
        // Only the first certificate of the server chain is used; its SubjectPublicKeyInfo key
        // bits are parsed as a PKCS#1 RSAPublicKey sequence, and a parse failure becomes
        // AuthException.
        Certificate certificate = initResult.getCertificates().get(0);
        SubjectPublicKeyInfo spki = certificate.getSubjectPublicKeyInfo();
        RSAPublicKey rsaPublicKey = null;
        try {
            rsaPublicKey = RSAPublicKey.getInstance(ASN1Sequence.fromByteArray(spki.getPublicKeyData().getBytes()));
        } catch (IOException e) {
            throw new AuthException("Server public key could not be parsed: " + e.getMessage());
        }

        // The Base64-decoded session key bytes are RSA-encrypted and re-encoded as Base64 for the
        // AuthRequest field.
        byte[] encSesKey = RsaCipher.encrypt(rsaPublicKey, sessionKey);
        return Base64Codec.encode(encSesKey);
    }

    private AuthResult parseAuthResponse(ResponseWrapper<?> responseWrapper, Initializer.InitResult initResult, CryptoProvider secureChannel) throws CryptoException {
        if (responseWrapper == null) {
            throw new AuthException("Response is null");
        }

        if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new AuthException("Response head or tail empty");
        }

        // Tail error 0 means success, 100 raises TerminalException, and any other code becomes
        // NetworkException carrying the code.
        switch (responseWrapper.getTail().getError()) {
            case 100:
                throw new TerminalException();
            case 0:
                break;
            default:
                throw new NetworkException(String.format("Auth not successful, response code = %d", responseWrapper.getTail().getError()));
        }

        // The reply's head auth must equal, case-sensitively, the encrypted auth random from INIT.
        if (!initResult.getEncryptedAuthRandom().equals(responseWrapper.getHead().getAuth())) {
            throw new AuthException("EncryptedAuthRandom not equals");
        }

        if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new AuthException("Ids not equals");
        }

        verifySignature(initResult.getSessionKey(), responseWrapper);

        FieldsDeserializer fieldsDeserializer = new FieldsDeserializer();
        AuthResponse authResponse = fieldsDeserializer.deserialize(responseWrapper, AuthResponse.class);

        String encXchgRand = authResponse.getEncryptedXchgRandom();
        if (encXchgRand == null || encXchgRand.isEmpty()) {
            throw new AuthException("EncryptedXchgRandom is null or empty");
        }

        // The decrypted exchange random, Base64-encoded, becomes the session key for later steps;
        // its encrypted form is kept as the AuthResult's encryptedAuthRandom.
        byte[] xchgRandBytes = Base64Codec.decode(encXchgRand);
        byte[] sessionKeyBytes = secureChannel.decrypt(xchgRandBytes);
        String sessionKey = Base64Codec.encode(sessionKeyBytes);

        return new AuthResult(sessionKey, encXchgRand);
    }

    /**
     * A missing or empty tail sign fails first; otherwise the sign is checked as a digest over the
     * reply's body XML, keyed with the INIT session key.
     */
    private void verifySignature(String sessionKey, ResponseWrapper<?> responseWrapper) throws CryptoException {
        String sign = responseWrapper.getTail().getSign();
        if (sign == null || sign.isEmpty()) {
            throw new AuthException("Response sign empty");
        }

        boolean valid = this.secureChannel.verifyDigest(sessionKey, responseWrapper.xmlBody(), sign);

        if (!valid) {
            throw new AuthException("Response sign incorrect");
        }
    }

    public void close() {
        exchanger.close();
    }

    /**
     * After authenticate, encryptedAuthRandom holds the server's encrypted exchange random, not
     * the INIT value; later exchangers put it in their heads and expect it echoed.
     */
    static class AuthResult {
        private final String sessionKey;
        private final String encryptedAuthRandom;

        AuthResult(String sessionKey, String encryptedAuthRandom) {
            this.sessionKey = sessionKey;
            this.encryptedAuthRandom = encryptedAuthRandom;
        }

        String getSessionKey() {
            return sessionKey;
        }

        String getEncryptedAuthRandom() {
            return encryptedAuthRandom;
        }
    }
}
