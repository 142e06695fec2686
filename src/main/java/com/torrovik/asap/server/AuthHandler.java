package com.torrovik.asap.server;

import android.util.Log;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.protocol.AuthRequest;
import com.torrovik.asap.protocol.AuthResponse;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.RandomBytes;

import app.crypto.errors.CryptoException;
import app.crypto.errors.WrappedCryptoException;

import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;

/**
 * Holds the AUTH step for one exchange. Failures set state to a signed error response and set
 * errorCode. Success in handleRequest or authenticate leaves state unchanged.
 */
class AuthHandler extends RequestHandlerBase {

    private static final String LOG_TAG = "com.torrovik.asap.server.b";

    class AuthState {
        byte[] responseBody;
        String randomValue;
        String encryptedRandom;
    }

    private CryptoProvider signer;
    private AuthState state;
    private int errorCode = 0;
    private String authKey;
    private List<Certificate> certificates;

    /**
     * This also clears the crypto provider, so setSigner must be called again before signing or
     * verifying.
     */
    void reset() {
        signer = null;
        state = null;
        errorCode = 0;
        authKey = null;
        certificates = null;
    }

    void setSigner(CryptoProvider signer) {
        this.signer = signer;
    }

    void setCertificates(List<Certificate> certificates) {
        this.certificates = certificates;
    }

    void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    AuthState getState() {
        return state;
    }

    int getErrorCode() {
        return errorCode;
    }

    void handleRequest(RequestWrapper<?> packet) {
        try {
            validateHead(packet);
        } catch (CryptoException ex) {
            AuthState state = new AuthState();
            state.responseBody = buildAuthResponse(packet, "", ex.getCode());
            this.state = state;
            errorCode = ex.getCode();
        }
    }

    void authenticate(RequestWrapper<?> packet) {
        try {
            Log.v(LOG_TAG, "checkSignature");
            verifySignature(packet);
            Log.v(LOG_TAG, "checkControlValue");
            checkControlValue(packet);
        } catch (CryptoException ex) {
            AuthState state = new AuthState();
            state.responseBody = buildAuthResponse(packet, "", ex.getCode());
            this.state = state;
            errorCode = ex.getCode();
        }
    }

    byte[] buildTimeoutResponse(RequestWrapper<?> packet) {
        // Code 100 marks the timeout response.
        return buildAuthResponse(packet, "", 100);
    }

    /**
     * Builds the AUTH response, signs its body and returns the raw XML.
     *
     * @param source RequestWrapper
     * @param key the encrypted auth value, empty on error
     * @param code result code, 0 on success
     * @return the response raw xml in bytes
     */
    private byte[] buildAuthResponse(RequestWrapper<?> source, String key, int code) {
        ResponseWrapper response = source.getResponseWrapper(
                new Head("0.2.6", source.getHead().getAuth(),
                        ExchangeState.AUTH, source.getHead().getId()),
                new AuthResponse(key),
                new ResponseTail("", code, "")
        );
        // If no provider is set or digest fails, the signature is Base64 of an empty array.
        byte[] digest = new byte[0];
        try {
            if (signer != null) {
                // The digest covers xmlBody before the sign is set in the tail.
                digest = signer.digest(authKey, response.xmlBody());
            }
        } catch (WrappedCryptoException ignore) { }
        response.getTail().setSign(Base64Codec.encode(digest));
        String responseXml = "";
        try {
            responseXml = response.toXmlString();
        } catch (CryptoException ignore) { }
        return responseXml.getBytes();
    }

    /**
     * Generates a random sequence and encrypts it for the first client certificate.
     *
     * @return Base64(RND) and Base64 of the encrypted RND
     */
    String[] generateAuthPair() {
        // 16 random bytes. The certificate list must hold at least one entry when a provider is
        // set, because only failures from the crypto call itself are caught.
        byte[] authRandom = RandomBytes.generate(16);
        // RND key
        String key = Base64Codec.encode(authRandom);
        // RSA RND
        String encryptedKey = "";
        try {
            if (signer != null) {
                encryptedKey = Base64Codec.encode(signer.encrypt(authRandom, certificates.get(0)));
            }
        } catch (CryptoException ex) {
            // encrypt failures carry no code; 102 as InitHandler gives for the same failure
            errorCode = 102;
        }
        return new String[]{key, encryptedKey};
    }

    void processAuth(RequestWrapper<?> packet) {
        Log.v(LOG_TAG, "Start processAuth");
        // The random value is stored in state.randomValue. The authKey field, which is used for
        // signing and for the control-value check, is not changed here.
        errorCode = 0;
        String[] ss = generateAuthPair();
        String authKey = ss[0];
        String encAuthKey = ss[1];
        if (errorCode != 0) {
            AuthState state = new AuthState();
            state.responseBody = buildAuthResponse(packet, "", errorCode);
            this.state = state;
            return;
        }
        byte[] responseBody = buildAuthResponse(packet, encAuthKey, 0);
        AuthState state = new AuthState();
        state.responseBody = responseBody;
        state.randomValue = authKey;
        state.encryptedRandom = encAuthKey;
        this.state = state;
        errorCode = 0;
        Log.v(LOG_TAG, "Finish processAuth");
    }

    /**
     * Verifies signature
     *
     * @param source host message
     * @throws CryptoException specified exception
     */
    private void verifySignature(RequestWrapper<?> source) throws CryptoException {
        // the tail must carry a signature
        Tail tail = source.getTail();
        // A missing or empty signature gives code 300, and a signature that does not verify gives
        // a message-only exception.
        if (tail == null || tail.getSign() == null || tail.getSign().isEmpty()) {
            throw new CryptoException(300);
        }
        // verify signature
        boolean correctSign = signer.verifyDigest(authKey,
                source.xmlBody(),
                source.getTail().getSign());
        if (!correctSign) {
            throw new CryptoException("Response sign incorrect");
        }
    }

    /**
     * Decrypts the control value sent by the client and compares its Base64 form with the auth key.
     *
     * @param source host message
     * @throws CryptoException specified exception
     */
    private void checkControlValue(RequestWrapper<?> source) throws CryptoException {
        AuthRequest authResult;
        Log.v(LOG_TAG, "Start checkControlValue");
        try {
            // Every failure in this check is reported as code 201, including a mismatch thrown
            // inside the try block.
            authResult = (new FieldsDeserializer())
                    .deserialize(source, AuthRequest.class);
        } catch (CryptoException ex) {
            throw new CryptoException(201);
        }
        Log.v(LOG_TAG, "after deserialize");
        String encryptedKeyBase64 = authResult.getEncryptedAuthRandom2();
        if (encryptedKeyBase64 == null || encryptedKeyBase64.isEmpty()) {
            throw new CryptoException(201);
        }
        Log.v(LOG_TAG, "decrypt");
        try {
            byte[] encryptedKey = Base64Codec.decode(encryptedKeyBase64);
            byte[] key = signer.decrypt(encryptedKey);
            // convert encoded sequence into base64 string
            String decodedValue = Base64Codec.encode(key);
            if (!authKey.equals(decodedValue)) {
                throw new CryptoException(201);
            }
        } catch (CryptoException ex) {
            throw new CryptoException(201);
        }
        Log.v(LOG_TAG, "Finish checkControlValue");
    }
}
