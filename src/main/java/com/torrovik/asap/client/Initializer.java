/*
 * Performs the INIT step that opens a session. It sends the client certificate chain as PEM with a
 * fresh 16-byte random and the client's signature over it, retrying the transport call until a
 * reply arrives or the time budget is spent. The reply must carry error 0 and the same request id,
 * plus a server PEM chain that parses and verifies. Its tail sign must verify under the first
 * server certificate over the random this instance sent. The server's encrypted auth random,
 * decrypted by the client provider, gives the session key, which is returned in InitResult with
 * the version and server chain.
 */
package com.torrovik.asap.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.Body;
import com.torrovik.asap.protocol.ExchangeState;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.FieldsSerializer;
import com.torrovik.asap.protocol.Head;
import com.torrovik.asap.protocol.IField;
import com.torrovik.asap.protocol.InitRequest;
import com.torrovik.asap.protocol.InitResponse;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.Tail;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.DebugLog;
import com.torrovik.asap.utils.RandomBytes;

import app.crypto.certs.CertificateChains;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.EmptyCertificateException;
import app.crypto.errors.VerificationException;
import exceptions.ConfigException;
import exceptions.NetworkException;
import exceptions.ProtocolException;

import java.util.List;

import org.bouncycastle.asn1.x509.Certificate;

class Initializer<T extends IField> {

    private static final String TAG = "com.torrovik.asap.client.h";

    /**
     * Total retry budget for initialize; with the interval below, 60000 / 2000 = 30 attempts at
     * most.
     */
    public static final long TIMEOUT_MS = 60 * 1000;
    /**
     * Also the per-attempt transport timeout, given to ExchangeClient in the constructor.
     */
    public static final long RETRY_INTERVAL_MS = 2 * 1000;

    private final Context context;
    private ExchangeClient<T> exchanger;
    private final String requestId;
    /**
     * Set by buildInitRequest and read by verifySignature, so a reply can only be checked by the
     * instance that built the request.
     */
    private byte[] sentClientRandom;

    @NonNull
    InitResult initialize(List<Certificate> clientCerts, CryptoProvider secureChannel, Transport tp) throws CryptoException {
        String requestXml = buildInitRequest(clientCerts, secureChannel);
        DebugLog.debug(context, TAG, "c -> s (INIT)");
        DebugLog.verbose(context, TAG, requestXml);
        ResponseWrapper<T> responseWrapper = null;
        int timeElapsedMs = 0;

        // each attempt waits RETRY_INTERVAL_MS; give up once TIMEOUT_MS has been spent
        boolean hasTimeout = false;
        while (!hasTimeout) {
            // Counted before each attempt, so the 30th failed attempt reaches 60000 and ends the
            // loop. Only VerificationException is retried; any other CryptoException leaves
            // initialize at once.
            timeElapsedMs += RETRY_INTERVAL_MS;

            try {
                responseWrapper = (ResponseWrapper<T>) exchanger.exchange(context, requestXml, tp);
                // A returned call ends the loop even when the transport gave null, which
                // parseInitResponse then rejects with ProtocolException.
                break;
            } catch (VerificationException e) {
                if (timeElapsedMs >= TIMEOUT_MS) {
                    hasTimeout = true;
                }
            }
        }
        DebugLog.debug(context, TAG, "c <- s (INIT)");
        DebugLog.verbose(context, TAG, (responseWrapper == null) ? "responseWrapper: null" : "responseWrapper: " + responseWrapper.toXmlString());

        // Once the budget is spent, the caught exception is not rethrown; a new
        // VerificationException is thrown instead.
        if (!hasTimeout) {
            return parseInitResponse(responseWrapper, secureChannel);
        }
        DebugLog.verbose(context, TAG, String.format("Initializer exchange %d timeout!", TIMEOUT_MS));
        throw new VerificationException();
    }

    Initializer(@NonNull Context context) {
        this.context = context;
        requestId = RequestIdGenerator.nextRequestId(this.context);
        this.exchanger = new ExchangeClient<>(RETRY_INTERVAL_MS);
    }

    private String buildInitRequest(List<Certificate> clientCerts, CryptoProvider secureChannel) throws CryptoException {

        // 16 fresh random bytes per request; they go Base64-encoded into the head, and the client
        // signs the raw bytes for the tail.
        byte[] randBytes = RandomBytes.generate(16);
        sentClientRandom = randBytes;
        String clientRandom = Base64Codec.encode(randBytes);
        String certificate = CertificateChains.toPem(clientCerts);

        Head head = new Head("0.2.6:2.1", clientRandom, ExchangeState.INIT, requestId);
        Body body = new Body<>(new FieldsSerializer().serialize(new InitRequest(certificate)));

        byte[] tailSign = secureChannel.sign(randBytes);
        Tail tail = new Tail(Base64Codec.encode(tailSign));

        RequestWrapper<T> requestWrapper = new RequestWrapper<>(head, body, tail);
        return requestWrapper.toXmlString();
    }

    private InitResult parseInitResponse(ResponseWrapper<T> responseWrapper, CryptoProvider clientSecureChannel) throws CryptoException {
        if (responseWrapper == null) {
            throw new ProtocolException("Response is null");
        }

        if (responseWrapper.getHead() == null || responseWrapper.getTail() == null) {
            throw new ConfigException("Response head or tail empty");
        }

        // Any nonzero error code fails INIT; there is no per-code mapping here.
        if (responseWrapper.getTail().getError().intValue() != 0) {
            throw new NetworkException(String.format("Init not successful, response code = %d", responseWrapper.getTail().getError()));
        }

        if (requestId.compareToIgnoreCase(responseWrapper.getHead().getId()) != 0) {
            throw new ConfigException("Ids not equals");
        }

        InitResponse initResponse = new FieldsDeserializer().deserialize(responseWrapper, InitResponse.class);
        // The chain is parsed and verified before its first certificate is used to check the reply
        // signature.
        List<Certificate> serverCertificates = parseCertificateChain(initResponse.getPem());

        verifySignature(responseWrapper, clientSecureChannel, serverCertificates.get(0));

        String encryptedAuthRandom = initResponse.getEncryptedAuthRandom();
        if (encryptedAuthRandom == null || encryptedAuthRandom.isEmpty()) {
            throw new ConfigException("EncryptedAuthRandom is null or empty");
        }

        byte[] encryptedAuthRandomBytes = Base64Codec.decode(encryptedAuthRandom);
        // The session key is the client-decrypted auth random, re-encoded as Base64; the encrypted
        // form is kept so AUTH can echo it in its head.
        byte[] sessionKeyBytes = clientSecureChannel.decrypt(encryptedAuthRandomBytes);
        String sessionKey = Base64Codec.encode(sessionKeyBytes);

        return new InitResult(responseWrapper.getHead().getVersion(), sessionKey, encryptedAuthRandom, serverCertificates);
    }

    private void verifySignature(ResponseWrapper<T> responseWrapper, CryptoProvider clientSecureChannel, Certificate serverPublicKeyCert) throws CryptoException {
        String versionedSign = responseWrapper.getTail().getSign();
        String versionedAuth = responseWrapper.getHead().getAuth();
        // Both the tail sign and the head auth must be non-empty.
        if (versionedSign == null || versionedSign.isEmpty() || versionedAuth == null || versionedAuth.isEmpty()) {
            throw new ConfigException("Response sign or auth empty");
        }

        try {
            byte[] clientRandom = sentClientRandom;
            byte[] sign = Base64Codec.decode(versionedSign);
            // The server's sign must cover the client random sent in this request; any
            // CryptoException here is reported as ConfigException.
            clientSecureChannel.verify(clientRandom, sign, serverPublicKeyCert);

        } catch (CryptoException e) {
            throw new ConfigException("Response sign incorrect");
        }
    }

    /**
     * A null or empty PEM, or an incomplete chain, gives EmptyCertificateException; a chain that
     * fails verification gives CertificateException2, each with a fixed message in place of the
     * original.
     */
    private List<Certificate> parseCertificateChain(String serverChainPemString) throws CryptoException {
        if (serverChainPemString == null || serverChainPemString.isEmpty()) {
            throw new EmptyCertificateException("Server pem is null or empty");
        }

        List<Certificate> certChain;

        try {
            certChain = CertificateChains.parsePemChain(serverChainPemString);
            CertificateChains.verifyChain(certChain);
        } catch (EmptyCertificateException e) {
            throw new EmptyCertificateException("Server certificate chain incomplete");
        } catch (CertificateException2 e) {
            throw new CertificateException2("Server certificate chain incorrect");
        }

        return certChain;
    }

    public void close() {
        exchanger.close();
    }

    /**
     * INIT output consumed by AuthExchanger: the head version, the Base64 session key, the
     * encrypted auth random to echo next, and the server chain whose first certificate supplies
     * the RSA key.
     */
    static class InitResult {
        private final String version;
        private final String sessionKey;
        private final String encryptedAuthRandom;
        private final List<Certificate> certificates;

        InitResult(String version, String sessionKey, String encryptedAuthRandom, List<Certificate> certificates) {
            this.version = version;
            this.sessionKey = sessionKey;
            this.encryptedAuthRandom = encryptedAuthRandom;
            this.certificates = certificates;
        }

        String getVersion() {
            return version;
        }

        String getSessionKey() {
            return sessionKey;
        }

        String getEncryptedAuthRandom() {
            return encryptedAuthRandom;
        }

        List<Certificate> getCertificates() {
            return certificates;
        }
    }
}
