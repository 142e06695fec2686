/*
 * Runs the INIT step of the handshake. It checks the request head, takes the peer's certificate
 * chain from the request PEM, verifies that the peer signed the auth value, and answers with a
 * nonce encrypted to the peer's first certificate. checkRequest must run before processInit,
 * because it sets the peer certificates that processInit encrypts to and stores in the session.
 * Both steps leave their outcome in the session field and errorCode; on failure the session
 * carries the response bytes with the error code in the tail.
 */
package com.torrovik.asap.server;

import android.util.Log;

import androidx.annotation.NonNull;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.InitRequest;
import com.torrovik.asap.protocol.InitResponse;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseTail;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.RandomBytes;

import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;

import app.crypto.certs.CertificateChains;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.DecryptionException;
import app.crypto.errors.EmptyCertificateException;

/**
 * The InitHandler class is responsible for handling requests with state INIT
 */
class InitHandler extends RequestHandlerBase{
    private static final String TAG = "com.torrovik.asap.server.g";
    private int errorCode = 0;
    private CryptoProvider signer;
    private List<Certificate> certificates;
    // The result of the last INIT request. It always carries the response bytes;
    // on success it also carries the session data and errorCode is 0.
    private InitSession session;
    private List<Certificate> peerCertificates;
    // For caching the peer's certs
    private List<Certificate> cachedCertificates = null;
    private String cachedPem = "";


    void setCertificates(List<Certificate> certificateList) {
        this.certificates = certificateList;
    }

    void setSigner(CryptoProvider signer) {
        this.signer = signer;
    }

    void reset() {
        errorCode = 0;
        signer = null;
        certificates = null;
        session = null;
        peerCertificates = null;
    }

    InitSession getSession() {
        return session;
    }

    int getErrorCode() {
        return errorCode;
    }

    /**
     * Checks stop at the first failure, whose code goes into both errorCode and the error reply;
     * for example, an empty id gives 13 and certificate parsing is skipped.
     */
    void checkRequest(RequestWrapper<?> requestWrapper) {
        try {
            Log.v(TAG, "verifyRequestHead");
            validateHead(requestWrapper);
            Log.v(TAG, "getCertsFromInitRequest");
            peerCertificates = parseCertificates(requestWrapper);
            Log.v(TAG, "checkSignature");
            // The first certificate of the parsed chain is taken as the peer's signing
            // certificate.
            verifySignature(requestWrapper, peerCertificates.get(0));

        } catch (CryptoException e) {
            InitSession s = new InitSession();
            s.responseBytes = createInitResponse(requestWrapper, "", e.getCode());

            session = s;
            errorCode = e.getCode();
        }

        Log.v(TAG, "Finish checkRequest");
    }

    /**
     * Builds the success reply: its signature field carries the encrypted nonce, while the plain
     * Base64 nonce is kept in the session as its alias.
     */
    void processInit(RequestWrapper<?> requestWrapper) {
        Log.v(TAG, "Start processInit");

        String[] challenge;
        try {
            challenge = generateChallenge();
        } catch (CryptoException e) {

            InitSession initSession = new InitSession();

            initSession.responseBytes = createInitResponse(requestWrapper, "", e.getCode());
            errorCode = e.getCode();

            session = initSession;
            return;
        }

        String nonce = challenge[0];
        String signature = challenge[1];
        Log.v(TAG, "createInitResponse");
        byte[] responseBytes = createInitResponse(requestWrapper, signature, 0);
        // An empty result means serialization failed inside createInitResponse, which has already
        // set errorCode to 1.
        if (responseBytes.length == 0) {
            InitSession failedSession = new InitSession();
            failedSession.responseBytes = responseBytes;
            failedSession.errorCode = errorCode;
            session = failedSession;
            return;
        }

        SessionData sessionData = new SessionData();
        // The whole serialized reply, not the challenge alone, is stored as the session signature.
        sessionData.setSignature(responseBytes);
        sessionData.setTimestamp(System.currentTimeMillis());
        sessionData.setSessionId(requestWrapper.getHead().getId());
        sessionData.setAlias(nonce);
        sessionData.setCertificates(peerCertificates);

        InitSession initSession = new InitSession();

        initSession.nonce = nonce;
        initSession.signature = signature;
        initSession.auth = requestWrapper.getHead().getAuth();
        initSession.responseBytes = responseBytes;
        initSession.errorCode = 0;
        initSession.session = sessionData;

        errorCode = 0;
        session = initSession;

        Log.v(TAG, "Finish processInit");
    }

    @NonNull
    private List<Certificate> parseCertificates(@NonNull RequestWrapper<?> requestWrapper) throws CryptoException {
        List<Certificate> certificateList;
        Log.v(TAG, "Start getCertsFromInitRequest");
        InitRequest initRequest;
        try {
            initRequest = new FieldsDeserializer().deserialize(requestWrapper, InitRequest.class);
        } catch (CryptoException ex) {
            // Any deserialization failure is reported as 102, the same code as an empty chain.
            throw new CryptoException(102);
        }
        String cachePem = initRequest.getPem();



        // A hit needs a remembered non-empty PEM that equals this one exactly; the cache is
        // written only after verifyChain succeeds, so it never holds an unverified chain.
        if (!cachedPem.isEmpty() && cachePem.equals(cachedPem) && cachedCertificates != null) {
            return cachedCertificates;
        }

        try {
            Log.v(TAG, "certificatesFromPem");
            certificateList = CertificateChains.parsePemChain(cachePem);
            Log.v(TAG, "checkChainValid");
            CertificateChains.verifyChain(certificateList);
            Log.v(TAG, "Finish getCertsFromInitRequest");
            cachedPem = cachePem;
            cachedCertificates = certificateList;

            return certificateList;

        } catch (EmptyCertificateException e) {
            throw new CryptoException(102);

        } catch (CertificateException2 e) {
            // An invalid chain maps to 101.
            throw new CryptoException(101);
        }
    }


    /**
     * The errorCode parameter shadows the field: it only fills the reply tail, while
     * this.errorCode in the catch below is the field.
     */
    private byte[] createInitResponse(RequestWrapper<?> requestWrapper, String signature, int errorCode) {
        Log.v(TAG, "Start createInitResponse");
        // A fixed protocol version is sent, not the one from the request.
        String version = "0.2.6";
        Head head = new Head(version, requestWrapper.getHead().getAuth(), ExchangeState.INIT, requestWrapper.getHead().getId());
        Log.v(TAG, "pemFromCertificates");

        // The handler's own chain is sent as PEM; with no certificates, or a failed conversion,
        // the PEM is empty.
        String pem = "";
        try {
            if (certificates != null)
                pem = CertificateChains.toPem(certificates);
        } catch (CryptoException e) {
            // the response goes out without certificates
        }
        InitResponse body = new InitResponse(pem, signature);

        String sign = "";
        Log.v(TAG, "create sign");
        try {
            if (signer != null) {
                // The tail signature is made over the Base64-decoded auth bytes of the request and
                // encoded back to Base64; it stays empty when there is no signer or signing fails.
                sign = Base64Codec.encode(signer.sign(Base64Codec.decode(requestWrapper.getHead().getAuth())));
            }
        } catch (CryptoException ex) {
            // the response goes out with an empty signature
        }
        ResponseTail tail = new ResponseTail(sign, errorCode, "");


        String bodyString = "";
        try {
            bodyString = requestWrapper.getResponseWrapper(head, body, tail).toXmlString();
        } catch (CryptoException e) {
            // an empty response is returned and the failure is recorded (toXmlString sets no code)
            this.errorCode = 1;
        }

        Log.v(TAG, "Finish createInitResponse");
        // getBytes uses the platform default charset; an empty string here is how callers detect a
        // serialization failure.
        return bodyString.getBytes();
    }

    /**
     * Returns the Base64 nonce first and the Base64 of that nonce encrypted with the peer's first
     * certificate second; a missing signer or any encryption error becomes 102.
     */
    @NonNull
    private String[] generateChallenge() throws CryptoException {
        byte[] nonce = RandomBytes.generate(16);
        String nonceBase64 = Base64Codec.encode(nonce);

        try {
            if (signer != null) {

                String encryptedNonceBase64 = Base64Codec.encode(
                        signer.encrypt(nonce, peerCertificates.get(0))
                );
                return new String[]{
                        nonceBase64,
                        encryptedNonceBase64
                };

            } else {
                throw new CryptoException(102);
            }

        } catch (CryptoException e) {
            throw new CryptoException(102);
        }
    }


    /**
     * Checks the request's tail signature over the decoded auth bytes with the given certificate.
     * A missing or empty sign or a DecryptionException gives 300, a missing signer gives 102, and
     * other CryptoExceptions pass through with their own code.
     */
    private void verifySignature(RequestWrapper<?> request, Certificate cert) throws CryptoException {
        String sign = null;

        Tail tail = request.getTail();
        if (tail != null) {
            sign = tail.getSign();
        }

        if (sign == null || sign.isEmpty())
            throw new CryptoException(300);


        try {
            byte[] data = Base64Codec.decode(request.getHead().getAuth());
            byte[] signature = Base64Codec.decode(request.getTail().getSign());
            if (signer != null) {
                signer.verify(data, signature, cert);
            } else {
                throw new CryptoException(102);
            }
        } catch (DecryptionException e) {
            throw new CryptoException(300);
        }

    }

    /**
     * Result of one INIT step; in the error paths of checkRequest and generateChallenge only
     * responseBytes is set, so the handler's errorCode is the one to read.
     */
    class InitSession {
        String nonce;
        String signature;
        String auth;
        byte[] responseBytes;
        int errorCode;
        SessionData session;

        InitSession() {
        }
    }
}
