/*
 * Routes incoming protocol requests by their head state (INIT, AUTH, XCHG, GETDATAEXCHANGE,
 * SETDATAEXCHANGE) to handler objects, and keeps session tables that link the phases together.
 * INIT stores a session under its signature and maps the request's auth header to that signature.
 * AUTH looks the session up by that signature, records payload, endpoint id and host random value,
 * and indexes it under the encrypted random value that later XCHG and data requests carry as their
 * auth header. XCHG is answered at once from pendingResponses, or with a wait, need-init or
 * need-exchange reply, while the real exchange runs on a worker HandlerThread and stores its
 * result for the next poll with the same id. The transport, signer and certificates are read by
 * the process methods, so they are set through the setters before handleRequest is called.
 */
package com.torrovik.asap.server;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import app.crypto.certs.CertificateChains;
import app.crypto.certs.RsaCipher;
import app.crypto.errors.CertificateException2;
import app.crypto.errors.CryptoException;
import app.crypto.errors.KeyException;

import com.torrovik.asap.AsapSettings;
import com.torrovik.asap.CryptoProvider;
import com.torrovik.asap.DefaultAndroidTransport;
import com.torrovik.asap.Sha1RsaCrypto;
import com.torrovik.asap.Transport;
import com.torrovik.asap.protocol.ASAPRespCodes;
import com.torrovik.asap.protocol.FieldsDeserializer;
import com.torrovik.asap.protocol.HostData;
import com.torrovik.asap.protocol.RequestWrapper;
import com.torrovik.asap.protocol.ResponseWrapper;
import com.torrovik.asap.protocol.SetDataExchangeRequest;
import com.torrovik.asap.protocol.response.WaitResponse;
import com.torrovik.asap.utils.DebugLog;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.Certificate;

public class SessionHandler {

    private final static String TAG = "com.torrovik.asap.server.j";

    /**
     * 1000 * 60 * 60 * 8 = 28,800,000 ms (eight hours): the most time allowed since a session's
     * last access before isAuthValid rejects it.
     */
    private final static long AUTH_TIMEOUT_MS = 1000 * 60 * 60 * 8L;
    /**
     * Same eight hours, measured from the session's timestamp in isInitValid.
     */
    private final static long INIT_TIMEOUT_MS = 1000 * 60 * 60 * 8L;

    /**
     * Created by the first getInstance call and never reset anywhere in this class.
     */
    private static SessionHandler instance;
    private CryptoProvider signer;
    /**
     * Set only by setPrivateKey and cleared by setSigner.
     */
    private RSAPrivateKey privateKey;
    private List<Certificate> certificates;
    private Transport transport;
    private ProtocolHandler responseListener;
    private String serverVersion;
    private String protocolVersion;
    /**
     * When this is non-null and holds a pending request, XCHG polls get need-exchange replies and
     * GET/SETDATAEXCHANGE go ahead with the exchange.
     */
    private HostDataWaiter dataExchange;
    /**
     * Started in the constructor; postExchange queues processExchange calls on its looper, so
     * exchanges run one after another away from the caller's thread.
     */
    private final HandlerThread workerThread = new HandlerThread("queue_asn");

    /**
     * Maps the auth header of an INIT request to the signature of the session it created;
     * hasInitForAuth follows this link into initStates.
     */
    private final HashMap<String, String> initKeyByAuth = new HashMap<>();
    /**
     * Sessions keyed by init signature; both isInitValid and isAuthValid read from here.
     */
    private final HashMap<String, SessionData> initStates = new HashMap<>();
    /**
     * Sessions keyed by the encrypted random value from AUTH. These are the same objects stored in
     * initStates, so setters called through either map are seen by both.
     */
    private final HashMap<String, SessionData> authStates = new HashMap<>();
    /**
     * Maps an encrypted random value back to the init signature, so XCHG and data requests can
     * check init and auth freshness.
     */
    private final HashMap<String, String> authKeyByAuth = new HashMap<>();
    /**
     * Answers stored by processExchange and the data handlers, keyed by auth header; buildResponse
     * hands one out only when the request id matches the session token.
     */
    private final HashMap<String, ResponseWrapper<?>> pendingResponses = new HashMap<>();
    private boolean enabled = true;
    /**
     * Guards every read and write of enabled except the constructor's.
     */
    private final Object enabledLock = new Object();
    private final InitHandler initProcessor = new InitHandler();
    private final AuthHandler authProcessor = new AuthHandler();
    private final ExchangeHandler exchangeProcessor = new ExchangeHandler();
    /**
     * Used only from handleRequest and buildResponse on the caller's thread, while
     * exchangeProcessor is used by processExchange on the worker thread.
     */
    private final ExchangeHandler replyProcessor = new ExchangeHandler();
    private final DataExchangeHandler dataProcessor = new DataExchangeHandler();
    /**
     * Releases the latch installed in AsapSettings after the base timeout.
     */
    private final Timer timer = new Timer();
    /**
     * Sliding window of recent XCHG requests, capped at two by addRequest, used by isNewRequest to
     * spot repeats.
     */
    private ArrayDeque<RequestWrapper<?>> recentRequests = new ArrayDeque<>();

    public static SessionHandler getInstance(Context context) {
        // The context is used only on the first call; later callers get the existing instance
        // whatever context they pass.
        if (instance == null) {
            instance = new SessionHandler(context);
        }

        return instance;
    }

    private SessionHandler(Context context) {
        enabled = true;
        // Started here so postExchange can get a looper from it.
        workerThread.start();
    }

    /**
     * For a new request, installs a fresh one-count latch in AsapSettings that the timer opens
     * after the base timeout. For a repeated request whose reply is a real answer rather than a
     * wait, opens the current latch at once. handleRequest calls this before addRequest, so both
     * isNewRequest calls see the same window.
     */
    private void scheduleLatchRelease(final Context context, RequestWrapper<?> requestWrapper,
                                      ResponseWrapper<?> responseWrapper) {
        if (isNewRequest(context, requestWrapper)) {
            final CountDownLatch latch = new CountDownLatch(1);
            AsapSettings.setLatch(latch);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    latch.countDown();
                }
            }, AsapSettings.getBaseTimeout());
        } else {
            if (!responseWrapper.isWaitResponse()) {
                AsapSettings.getLatch().countDown();
            }
        }
    }

    private void processInit(Context context, @NonNull RequestWrapper<?> requestWrapper) {
        DebugLog.debug(context, TAG, "begin processing init");

        // Resets the shared handler and reloads certificates and signer before each use, so no
        // state carries over from the previous INIT.
        initProcessor.reset();
        initProcessor.setCertificates(certificates);
        initProcessor.setSigner(signer);

        // Header check first; on error the handler's prepared error bytes go back and no session
        // is touched.
        initProcessor.checkRequest(requestWrapper);

        if (initProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, String.format("Failed to create INIT. Error:%s",
                    initProcessor.getErrorCode()));
            transport.send(context, initProcessor.getSession().responseBytes);
            return;
        }

        String auth = requestWrapper.getHead().getAuth();
        final String initSign = initKeyByAuth.get(requestWrapper.getHead().getAuth());

        // A retried INIT is one whose auth header still maps to a fresh session and whose id
        // equals that session's id, compared ignoring case. It gets the stored signature again, so
        // no second session is created.
        if (hasInitForAuth(auth) && isInitValid(initSign)) {
            final String id = requestWrapper.getHead().getId();
            final SessionData session = initStates.get(initSign);

            if (id.compareToIgnoreCase(session.getSessionId()) == 0) {
                DebugLog.debug(context, TAG, String.format("Get INIT request with the same id:%s", id));
                transport.send(context, session.getSignature());
                return;
            }
        }

        // New or changed INIT: build a session, and store it only when no error occurred; the
        // response bytes are sent either way.
        initProcessor.processInit(requestWrapper);
        InitHandler.InitSession initWrapper = initProcessor.getSession();

        if (initProcessor.getErrorCode() == 0) {
            initKeyByAuth.put(initWrapper.auth, initWrapper.signature);
            initStates.put(initWrapper.signature, initWrapper.session);
        }

        transport.send(context, initWrapper.responseBytes);
    }

    private void processAuth(Context context, RequestWrapper<?> requestWrapper) {
        authProcessor.reset();
        authProcessor.setSigner(signer);
        authProcessor.setCertificates(certificates);

        // First pass validates the request with the server's own certificates; the session's
        // certificates are swapped in after the init lookup.
        authProcessor.handleRequest(requestWrapper);

        if (authProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, String.format("Failed to create AUTH. Error:%d",
                    authProcessor.getErrorCode()));
            transport.send(context, authProcessor.getState().responseBody);
            return;
        }

        // For AUTH the auth header carries the init signature, which is the key into initStates.
        String auth = requestWrapper.getHead().getAuth();
        if (!isInitValid(auth)) {
            DebugLog.debug(context, TAG, "Failed to check AUTH. Need reinit.");
            // An unknown init, or one older than INIT_TIMEOUT_MS, gets a timeout response, so the
            // client has to start again with INIT.
            transport.send(context, authProcessor.buildTimeoutResponse(requestWrapper));
            return;
        }

        // Non-null here because isInitValid just found this key.
        SessionData session = initStates.get(auth);
        authProcessor.setCertificates(session.getCertificates());
        authProcessor.setAuthKey(session.getAlias());
        authProcessor.authenticate(requestWrapper);

        if (authProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, String.format("Failed to setup payload AUTH. Error:%d",
                    authProcessor.getErrorCode()));
            transport.send(context, authProcessor.getState().responseBody);
            return;
        }

        // A retry whose id matches the stored endpoint, while the last access is within
        // AUTH_TIMEOUT_MS, gets the stored payload again instead of a new random value.
        if (isAuthValid(auth)) {
            String id = requestWrapper.getHead().getId();
            if (id.compareToIgnoreCase(session.getEndpoint()) == 0) {
                DebugLog.debug(context, TAG, String.format("Get AUTH request with the same id:%s", id));
                transport.send(context, session.getPayload());
                return;
            }
        }

        authProcessor.processAuth(requestWrapper);
        AuthHandler.AuthState authState = authProcessor.getState();

        // On success, records payload, access time, request id and host random value on the shared
        // session, then indexes it under the encrypted random value so XCHG can find it.
        if (authProcessor.getErrorCode() == 0) {
            session.setPayload(authState.responseBody);
            session.setLastAccess(System.currentTimeMillis());
            session.setEndpoint(requestWrapper.getHead().getId());
            session.setHost(authState.randomValue);

            authStates.put(authState.encryptedRandom, session);
            authKeyByAuth.put(authState.encryptedRandom, auth);
        }

        transport.send(context, authState.responseBody);
    }

    /**
     * Runs on the worker thread. Each check stores its reply in pendingResponses instead of
     * sending it, because handleRequest has already answered the poll and the client fetches the
     * result with a later poll carrying the same id.
     */
    private void processExchange(Context context, RequestWrapper<?> requestWrapper) {
        String auth;
        SessionData session;
        // Locks on this, like handleRequest, so the shared maps are not read while a poll is being
        // handled.
        synchronized (this) {
            exchangeProcessor.reset();
            exchangeProcessor.setSigner(signer);

            // Same header value as encryptedRandom below; one is used as the pendingResponses key,
            // the other for the session lookups.
            auth = requestWrapper.getHead().getAuth();
            exchangeProcessor.validateRequest(requestWrapper);

            if (exchangeProcessor.getErrorCode() != 0) {
                DebugLog.warn(context, TAG, String.format("Failed to check auth header on XCHG. Error:%d", exchangeProcessor.getErrorCode()));
                pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
                return;
            }

            String encryptedRandom = requestWrapper.getHead().getAuth();
            session = authStates.get(encryptedRandom);
            String initSignature = authKeyByAuth.get(encryptedRandom);

            if (session == null) {
                DebugLog.error(context, TAG, "Failed to process XCHG. Force INIT.");
                pendingResponses.put(auth, exchangeProcessor.buildNeedInitResponse(requestWrapper));
                return;
            }

            // Freshness is checked through the init signature linked to this encrypted random
            // value, not through the header itself.
            if (!isInitValid(initSignature)) {
                DebugLog.debug(context, TAG, "Failed to check actual init on XCHG. Need re-init.");
                session.setResponse(exchangeProcessor.buildNeedInitResponse(requestWrapper));
                // Storing the id as token lets buildResponse match the next poll with this id to
                // the stored reply.
                session.setToken(requestWrapper.getHead().getId());
                pendingResponses.put(auth, exchangeProcessor.buildNeedInitResponse(requestWrapper));
                return;
            }

            if (!isAuthValid(initSignature)) {
                DebugLog.debug(context, TAG, "Failed to check avtual auth on XCHG. Need re-auth.");
                session.setResponse(exchangeProcessor.buildNeedAuthResponse(requestWrapper));
                session.setToken(requestWrapper.getHead().getId());
                pendingResponses.put(auth, exchangeProcessor.buildNeedAuthResponse(requestWrapper));
                return;
            }

            // A pending host data request takes precedence over the exchange: the client is told
            // to run the data exchange first.
            if (dataExchange != null && dataExchange.getRequest() != null) {
                DebugLog.debug(context, TAG, "Failed to check dataIn on XCHG. Need data exchange.");
                session.setResponse(exchangeProcessor.buildNeedExchangeResponse(requestWrapper));
                session.setToken(requestWrapper.getHead().getId());
                pendingResponses.put(auth, exchangeProcessor.buildNeedExchangeResponse(requestWrapper));
                return;
            }

            // The host random value recorded during AUTH is the key used to check the request
            // signature.
            exchangeProcessor.setSessionKey(session.getHost());
            exchangeProcessor.validateSignature(requestWrapper);

            if (exchangeProcessor.getErrorCode() != 0) {
                DebugLog.warn(context, TAG, "Failed to check request XCHG. Bad signature.");
                session.setResponse(exchangeProcessor.getResult().getResponse());
                session.setToken(requestWrapper.getHead().getId());
                pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
                return;
            }

            // A session that already holds a response and whose token equals this id means the
            // exchange was already run; it is answered with need-init instead of being run again.
            if (hasProcessedExchange(encryptedRandom) && requestWrapper.getHead().getId().compareToIgnoreCase(session.getToken()) == 0) {
                DebugLog.error(context, TAG, "Get XCHG with ID which already has been proccessed. Must be proccessed in processingRequest. Force INIT");
                pendingResponses.put(auth, exchangeProcessor.buildNeedInitResponse(requestWrapper));
                return;
            }
        }

        // Called outside the lock, so handleRequest can keep answering polls with wait replies
        // while the listener works.
        exchangeProcessor.processExchange(context, requestWrapper, responseListener, serverVersion, protocolVersion);
        synchronized (this) {
            // The result is stored under the lock, with the id as token, for buildResponse to
            // return.
            session.setResponse(exchangeProcessor.getResult().getResponse());
            session.setToken(requestWrapper.getHead().getId());
            pendingResponses.put(auth, exchangeProcessor.getResult().getResponse());
        }
    }

    /**
     * Runs inside handleRequest on the caller's thread. Header errors, signature errors and the
     * no-exchange case are sent right away. Unknown-session and freshness failures are only stored
     * in pendingResponses.
     */
    private void processGetData(Context context, RequestWrapper<?> requestWrapper) {
        dataProcessor.reset();
        dataProcessor.setSigner(signer);
        dataProcessor.setGet(true);
        String auth = requestWrapper.getHead().getAuth();
        dataProcessor.checkRequest(requestWrapper);

        if (dataProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, String
                    .format("Failed to check auth header on GETDATAEXHANGE. Error:%d",
                            dataProcessor.getErrorCode()));
            transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
            return;
        }

        // Same session and init-signature lookups as processExchange.
        String encryptedRandom = requestWrapper.getHead().getAuth();
        SessionData session = authStates.get(encryptedRandom);
        String initSignature = authKeyByAuth.get(encryptedRandom);

        if (session == null) {
            DebugLog.error(context, TAG, "Failed to process GETDATAEXHANGE. Force INIT.");
            pendingResponses.put(auth, dataProcessor.replyNeedInit(requestWrapper));
            return;
        }

        if (!isInitValid(initSignature)) {
            DebugLog.debug(context, TAG, "Failed to check actual init on XCHG. Need re-init.");
            session.setResponse(dataProcessor.replyNeedInit(requestWrapper));
            session.setToken(requestWrapper.getHead().getId());
            pendingResponses.put(auth, dataProcessor.replyNeedInit(requestWrapper));
            return;
        }

        if (!isAuthValid(initSignature)) {
            DebugLog.debug(context, TAG, "Failed to check actual auth on GETDATAEXHANGE. Need re-auth.");
            session.setResponse(dataProcessor.replyNeedAuth(requestWrapper));
            session.setToken(requestWrapper.getHead().getId());
            pendingResponses.put(auth, dataProcessor.replyNeedAuth(requestWrapper));
            return;
        }

        // With no waiter, or no request waiting in it, the client is told that no data exchange is
        // needed.
        if (dataExchange == null) {
            DebugLog.debug(context, TAG, "Failed to check actual GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataProcessor.replyNoExchangeNeeded(requestWrapper).getBytes());
            return;
        }

        if (dataExchange.getRequest() == null) {
            DebugLog.debug(context, TAG, "Failed to check actual GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataProcessor.replyNoExchangeNeeded(requestWrapper).getBytes());
            return;
        }

        // Signature check uses the session's host random value, as in processExchange.
        dataProcessor.setKey(session.getHost());
        dataProcessor.checkSignature(requestWrapper);

        if (dataProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, "Failed to check request GETDATAEXHANGE. Bad signature.");
            transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
            return;
        }

        // Builds the response from the waiter's pending request and sends it directly.
        dataProcessor.processExchange(context, requestWrapper, dataExchange.getRequest(), serverVersion);
        transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
    }

    /**
     * Follows the same checks as processGetData, then also hands the client's HTTP result to the
     * waiter.
     */
    private void processSetData(Context context, RequestWrapper<?> requestWrapper) {
        dataProcessor.reset();
        dataProcessor.setSigner(signer);
        dataProcessor.setGet(false);
        // Despite its name this holds the auth header and is used only as the pendingResponses
        // key.
        String sessionId = requestWrapper.getHead().getAuth();
        dataProcessor.checkRequest(requestWrapper);

        if (dataProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, String
                    .format("Failed to check auth header on SETDATAEXHANGE. Error:%d",
                            dataProcessor.getErrorCode()));
            transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
            return;
        }

        String encryptedRandom = requestWrapper.getHead().getAuth();
        SessionData session = authStates.get(encryptedRandom);
        String initSignature = authKeyByAuth.get(encryptedRandom);

        if (session == null) {
            DebugLog.error(context, TAG, "Failed to process SETDATAEXHANGE. Force INIT.");
            pendingResponses.put(sessionId, dataProcessor.replyNeedInit(requestWrapper));
            return;
        }

        if (!isInitValid(initSignature)) {
            DebugLog.debug(context, TAG, "Failed to check actual init on SETDATAEXHANGE. Need re-init.");
            session.setResponse(dataProcessor.replyNeedInit(requestWrapper));
            session.setToken(requestWrapper.getHead().getId());
            pendingResponses.put(sessionId, dataProcessor.replyNeedInit(requestWrapper));
            return;
        }

        if (!isAuthValid(initSignature)) {
            DebugLog.debug(context, TAG, "Failed to check avtual auth on SETDATAEXHANGE. Need re-auth.");
            session.setResponse(dataProcessor.replyNeedAuth(requestWrapper));
            session.setToken(requestWrapper.getHead().getId());
            pendingResponses.put(sessionId, dataProcessor.replyNeedAuth(requestWrapper));
            return;
        }

        // One combined check here, where processGetData makes two separate ones.
        if (dataExchange == null || dataExchange.getRequest() == null) {
            DebugLog.debug(context, TAG, "Failed to check avtual auth on GETDATAEXHANGE. Not need exchange.");
            transport.send(context, dataProcessor.replyNoExchangeNeeded(requestWrapper).getBytes());
            return;
        }

        dataProcessor.setKey(session.getHost());
        dataProcessor.checkSignature(requestWrapper);

        if (dataProcessor.getErrorCode() != 0) {
            DebugLog.warn(context, TAG, "Failed to check request SETDATAEXHANGE. Bad signature.");
            transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
            return;
        }

        // Response bytes are built before deserializing, but sent only after delivery, so a
        // deserialization failure replaces them with an error response carrying the exception's
        // code.
        dataProcessor.processExchange(context, requestWrapper, dataExchange.getRequest(), serverVersion);
        SetDataExchangeRequest dataRequest;
        try {
            dataRequest = new FieldsDeserializer().deserialize(requestWrapper, SetDataExchangeRequest.class);
        } catch (CryptoException cryptoException) {
            transport.send(context, dataProcessor
                    .buildResponse(requestWrapper, null, cryptoException.getCode())
                    .getBytes());
            return;
        }

        // Delivers the HTTP body bytes and error to the waiter with three empty strings; a null
        // result skips delivery but still sends the prepared response.
        if (dataRequest != null)
            dataExchange.deliver(new HostData("", "", "", dataRequest.getHttpDataBytes(), dataRequest.getHttpError()));

        transport.send(context, dataProcessor.getResponse().getResponse().getBytes());
    }

    private boolean hasInitForAuth(String key) {
        // Two-step lookup: true only when the auth header maps to a signature that still has a
        // session in initStates.
        String initKey = initKeyByAuth.get(key);
        return initKey != null && initStates.containsKey(initKey);
    }

    private boolean isInitValid(String key) {
        // A null or unknown key gives null from HashMap.get and so false. Example: a timestamp
        // nine hours old gives 32,400,000 > 28,800,000, so false.
        SessionData session = initStates.get(key);

        if (session != null) {
            long delta = System.currentTimeMillis() - session.getTimestamp();
            return delta <= INIT_TIMEOUT_MS;
        }

        return false;
    }

    private boolean isAuthValid(String key) {
        // Reads initStates, whose sessions are the objects processAuth updated, so the lastAccess
        // set there is what gets checked here.
        if (!initStates.containsKey(key)) {
            return false;
        }

        SessionData session = initStates.get(key);
        if (session != null) {
            // Example: last access seven hours ago is 25,200,000 <= 28,800,000, so the auth is
            // still valid.
            long delta = System.currentTimeMillis() - session.getLastAccess();
            return delta <= AUTH_TIMEOUT_MS;
        }

        return false;
    }

    private boolean hasProcessedExchange(String key) {
        // True once processExchange or a freshness failure has stored a response on the session.
        SessionData session = authStates.get(key);
        return session != null && session.getResponse() != null;
    }

    // Returns a stored answer for this request id, otherwise a wait (PONG) or re-init response.
    private ResponseWrapper<?> buildResponse(RequestWrapper<?> requestWrapper) {
        // For XCHG the auth header is the encrypted random value, the key to both pendingResponses
        // and authStates.
        String sessionKey = requestWrapper.getHead().getAuth();
        ResponseWrapper<?> response = pendingResponses.get(sessionKey);
        SessionData session = authStates.get(sessionKey);
        String id = requestWrapper.getHead().getId();
        Log.v(TAG, "id:" + id);
        if (response != null && session != null) {
            // Stored answer only when a response and a session both exist and the id equals the
            // session token, ignoring case.
            if (id.compareToIgnoreCase(session.getToken()) == 0) {
                Log.v(TAG, "HAS ANSWER");
                // Need-exchange answers are removed once handed out; any other answer stays and is
                // returned again for a repeated id.
                if (isNeedExchange(response)) {
                    pendingResponses.remove(sessionKey);
                }

                return response;
            }
        }

        // A pending data request overrides the wait reply, so the client turns to the data
        // exchange.
        if (dataExchange != null && dataExchange.getRequest() != null) {
            Log.v(TAG, "need excute exchange");
            return replyProcessor.buildNeedExchangeResponse(requestWrapper);
        }

        if (session == null) {
            return replyProcessor.buildNeedInitResponse(requestWrapper);
        } else {
            // The wait reply is built with the session's host random value as key.
            replyProcessor.setSessionKey(session.getHost());
            return replyProcessor
                    .buildResponse(requestWrapper, new WaitResponse(), 0);
        }
    }

    // A request is new unless a recent one has the same id and the same auth header or body.
    private boolean isNewRequest(Context context, RequestWrapper<?> wrapper) {
        // Ids are compared with equals here, so case matters, unlike the compareToIgnoreCase
        // checks elsewhere. Example: window holds (auth X, id 7); an incoming (auth Y, id 7) with
        // the same body text is still treated as old, with a warning.
        for (RequestWrapper<?> req : recentRequests) {
            if (req.getHead().getAuth().equals(wrapper.getHead().getAuth()) &&
                    req.getHead().getId().equals(wrapper.getHead().getId())) {
                return false;
            } else if (req.getBody().toString().equals(wrapper.getBody().toString()) &&
                    req.getHead().getId().equals(wrapper.getHead().getId())) {
                DebugLog.warn(context, TAG, "The verifying of new request by " +
                        "AUTH is failed. Has been verified by BODY and ID.");
                return false;
            }
        }

        return true;
    }

    // Keeps only the two most recent requests.
    private void addRequest(Context context, RequestWrapper<?> wrapper) {
        DebugLog.debug(context, TAG, "ADD new request + " + wrapper.getBody().toString());
        // Example: after requests A, B, C the window holds B and C, so A would count as new again.
        recentRequests.addLast(wrapper);
        if (recentRequests.size() > 2) {
            recentRequests.removeFirst();
        }
    }

    private boolean isNeedExchange(ResponseWrapper<?> response) {
        // Compares the tail error code with the NEED_EXCHANGE constant.
        return response.getTail().getError() == ASAPRespCodes.NEED_EXCHANGE;
    }

    private void postExchange(final Context context, final RequestWrapper<?> request) {
        // A new Handler on the worker looper each time; posts still run in arrival order because
        // they share one looper.
        final Handler handler = new Handler(workerThread.getLooper());
        handler.post(() -> processExchange(context, request));
    }

    public void setPrivateKey(@NonNull String privateKey) throws KeyException {
        // The key is assigned after setSigner, which clears privateKey, so the loaded key stays
        // stored.
        RSAPrivateKey key = RsaCipher.loadPrivateKey(privateKey);
        setSigner(new Sha1RsaCrypto(key));
        this.privateKey = key;
    }

    public void setSigner(@NonNull CryptoProvider signer) {
        this.signer = signer;
        this.privateKey = null;
    }

    public void setVersions(String serverVersion, String protocolVersion) {
        this.serverVersion = serverVersion;
        this.protocolVersion = protocolVersion;
    }

    public void setCertificates(@NonNull String certSequence) throws CertificateException2 {
        // Replaces the list; reset later clears this same list in place.
        certificates = CertificateChains.parsePemChain(certSequence);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setDataExchange(HostDataWaiter exchange) {
        dataExchange = exchange;
    }

    public void setResponseListener(ProtocolHandler responseListener) {
        // While listening is disabled the listener is not replaced.
        if (!isEnabled()) {
            return;
        }

        synchronized (enabledLock) {
            // Storing a listener also disables listening, so isEnabled returns false until
            // resumeListening.
            enabled = false;
        }

        this.responseListener = responseListener;
    }

    public void pauseListening() {
        synchronized (enabledLock) {
            enabled = false;
        }
    }

    public void resumeListening() {
        synchronized (enabledLock) {
            enabled = true;
        }
    }

    public boolean isEnabled() {
        synchronized (enabledLock) {
            return enabled;
        }
    }

    public void reset() {
        // Certificates are cleared in place after the caches, so a later INIT or AUTH uses an
        // empty list until setCertificates is called again.
        clearCaches();
        if (certificates != null) {
            certificates.clear();
        }
    }

    public void clearCaches() {
        // Clearing the session maps makes every later XCHG fall back to need-init replies until a
        // new INIT and AUTH.
        recentRequests.clear();
        initKeyByAuth.clear();
        initStates.clear();
        authStates.clear();
        authKeyByAuth.clear();
    }

    /**
     * Synchronized on this, so it waits for processExchange's locked sections and they wait for
     * it.
     */
    public synchronized void handleRequest(final Context context, RequestWrapper<?> request) throws CryptoException {
        // For intent transport with the default Android transport, the request's XML is handed
        // over as client data before any reply is sent.
        if (AsapSettings.getTransportType() == Transport.TransportType.INTENT &&
                this.transport instanceof DefaultAndroidTransport) {
            ((DefaultAndroidTransport) this.transport)
                    .setClientData(request.toXmlString().getBytes());
        }

        switch (request.getHead().getState()) {
            case INIT:
                DebugLog.debug(context, TAG, String.format("s <- c (%s)",
                        request.getHead().getState().toString()));
                processInit(context, request);
                break;
            case AUTH:
                DebugLog.debug(context, TAG, String.format("s <- c (%s)",
                        request.getHead().getState().toString()));
                processAuth(context, request);
                break;
            case XCHG:
                // Example: first XCHG with id 5 has no stored answer, so a wait reply goes out,
                // the request is recorded and the exchange posted; a later poll with id 5 matches
                // the token, gets the answer and opens the latch.
                replyProcessor.setSigner(signer);
                ResponseWrapper<?> responseWrapper = buildResponse(request);

                transport.send(context, responseWrapper.getBytes());
                // A need-exchange reply stops here: no latch handling, no recording and no
                // exchange posted.
                if (!isNeedExchange(responseWrapper)) {
                    scheduleLatchRelease(context, request, responseWrapper);

                    // Only a request not already in the window starts an exchange; repeats just
                    // log what was sent.
                    if (isNewRequest(context, request)) {
                        addRequest(context, request);
                        DebugLog.debug(context, TAG, "s -> c GET NEW REQUEST");
                        DebugLog.verbose(context, TAG, request.toXmlString());

                        postExchange(context, request);
                    } else {
                        if (responseWrapper.isWaitResponse()) {
                            DebugLog.verbose(context, TAG, "s -> c (PONG)");
                        } else {
                            DebugLog.debug(context, TAG, "s -> c: SEND ANSWER");
                            DebugLog.verbose(context, TAG, responseWrapper.toXmlString());
                        }
                    }
                }
                break;
            case GETDATAEXCHANGE:
                DebugLog.debug(context, TAG, String.format("s <- c (%s)",
                        request.getHead().getState().toString()));
                processGetData(context, request);
                break;
            case SETDATAEXCHANGE:
                DebugLog.debug(context, TAG, String.format("s <- c (%s)",
                        request.getHead().getState().toString()));
                processSetData(context, request);
                break;
        }
    }
}
