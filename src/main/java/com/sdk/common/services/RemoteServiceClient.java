/*
 * Builds and owns a Retrofit proxy of serviceClass on top of an OkHttp client whose timeouts, base
 * URL, TLS setup and network binding all come from the AriaService's remote config. The
 * constructor registers a listener on that AriaService: its onInit builds the proxy once, onStart
 * rebuilds it, stop drops it and onConnect reloads the address. The constructor then calls the
 * subclass hook setupServices. Subclasses send requests through execute or downloadFile with a
 * CallFactory, which is asked for a Call under the lock while the proxy exists and is then run
 * outside the lock. The fields service, okHttpClient and the network callback are shared by these
 * paths and are replaced or cleared by buildService and disconnect.
 */
package com.sdk.common.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.utils.logger.Level;
import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sdk.common.keystore.CertificateManager;
import com.sdk.common.services.aria.AriaService;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.CertKeyConverter;
import com.sdk.common.utils.RandomUtils;
import com.torrovik.common.CommonException;
import app.util.codec.ByteUtils2;
import app.cashbox.exception.TransportException;
import error.codes.NetworkErrorCode;
import terminal.errors.InitializationException;
import terminal.errors.TerminalErrorException;
import exceptions.TermCertException;
import exceptions.TermGenericCertException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RouteException;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.exception.ExceptionUtils;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RemoteServiceClient<T_REMOTE_SERVICE> {

    /**
     * Resolved from the runtime class, so log lines carry the concrete subclass's name rather than
     * this base class.
     */
    protected final String logTag = this.getClass().getCanonicalName();

    /**
     * Runs at the end of this constructor, before the subclass's own field initializers and
     * constructor body; interceptors it adds to the map are picked up by every later buildService.
     */
    public abstract void setupServices();

    private final Class<T_REMOTE_SERVICE> serviceClass;
    protected final AriaService connectionManager;
    /**
     * Guards service and the network-callback fields; Java monitors are reentrant, so the nested
     * synchronized blocks reached from onStart, reload and buildService do not deadlock.
     */
    private final Object lock = new Object();
    /**
     * Null until buildService runs and again after disconnect; execute and downloadFile throw
     * InitializationException while it is null.
     */
    protected T_REMOTE_SERVICE service = null;
    private OkHttpClient okHttpClient;
    private ConnectivityManager networkConnectivityManager;
    /**
     * Set by bindNetwork together with networkConnectivityManager and cleared by
     * releaseNetworkCallback, so this client has at most one callback registered at a time.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Keyed by interceptor class name, so adding the same kind twice replaces the earlier one;
     * changes apply only to clients built afterwards.
     */
    private HashMap<String, Interceptor> interceptors = new HashMap<>();

    /**
     * Replaced in configureSsl by a fresh random hex string before any key store is built; it
     * protects only the in-memory stores created in this class.
     */
    private String keyPassword = "";

    protected RemoteServiceClient(Class<T_REMOTE_SERVICE> serviceClass, AriaService connectionManager) {
        this.serviceClass = serviceClass;
        this.connectionManager = connectionManager;
        connectionManager.setListener(new AriaService.AriaServiceListener() {
            @Override
            public void onInit(Context context) throws CommonException {
                synchronized (lock) {
                    // Repeated onInit calls leave an existing proxy untouched; only a missing one
                    // is built, for example after reload has cleared it.
                    if (service == null) {
                        buildService(context);
                    }
                }
            }

            @Override
            public void onStart(Context context) throws CommonException {
                synchronized (lock) {
                    // Tearing down first cancels in-flight calls and releases the bound network
                    // before a new client and proxy replace them.
                    stop();
                    buildService(context);
                }
            }

            @Override
            public void stop() {
                disconnect();
            }

            @Override
            public void onConnect(Context context, String ip, AddressType addressType, String port, Protocol protocol, ConnectionType connectType) throws CommonException {
                RemoteServiceClient.this.reload(context, ip, addressType, port, protocol, connectType);
            }
        });
        setupServices();
    }

    /**
     * Returning null leaves the Retrofit builder without a Gson converter.
     */
    protected abstract Gson createGson();

    public void reload(Context context, String ip, AddressType addressType, String port, Protocol protocol) throws CommonException {
        // ConnectionType.ANY falls to the default branch of configureConnection, so the next build
        // binds no specific network.
        reload(context, ip, addressType, port, protocol, ConnectionType.ANY);
    }

    /**
     * Builds nothing itself: it cancels calls, clears service and stores the new address, so
     * execute throws InitializationException until onInit or onStart builds again.
     */
    public void reload(Context context, String ip, AddressType addressType, String port, Protocol protocol, ConnectionType connectType) throws CommonException {
        synchronized (lock) {
            Logger.instance().d(logTag, String.format("Reload RemoteService. Address: %s type: %s port: %s protocol: %s connectType: %s", ip, addressType, port, protocol, connectType));
            disconnect();
            // Runs under the lock that the listener's onInit and onStart also hold while building,
            // so a build sees either the old address or the new one.
            connectionManager.getRemoteConfig().updateApiUrl(context, ip, addressType, port, protocol, connectType);
        }
    }

    /**
     * Polled by downloadFile before each buffer read; returning true stops the copy loop.
     */
    public interface Canceller {
        boolean cancelled();
    }

    /**
     * Returns false for a failed call, a non-2xx response, a missing body, or a file that cannot
     * be created or written. It throws InitializationException when no proxy exists, and passes on
     * any unchecked exception from the call.
     */
    protected boolean downloadFile(CallFactory<ResponseBody> callFactory, String filePath, String fileName, Canceller canceller, boolean append) throws InitializationException {
        try {
            Call<ResponseBody> call;
            // The call is created under the lock so service cannot be cleared between the null
            // check and createCall; it runs outside the lock so a long download does not block
            // reload or disconnect.
            synchronized (lock) {
                if (service == null) {
                    throw new InitializationException();
                }
                call = callFactory.createCall();
            }
            // The base CallFactory.createCall returns null, which ends here as false.
            if (call == null) {
                return false;
            }
            // An IOException here, such as one from a cancelled or failed connection, is caught by
            // the outer handler and yields false.
            Response<ResponseBody> response = call.execute();
            if (response == null) {
                return false;
            }
            if (!response.isSuccessful()) {
                return false;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return false;
            }
            // An existing file is reused as is; append decides whether its contents are kept or
            // overwritten.
            File file = new File(filePath, fileName);
            if (!file.exists()) {
                boolean fileCreate = false;
                try {
                    // createNewFile returns false if the file has appeared in the meantime, and
                    // that is also treated as failure.
                    fileCreate = file.createNewFile();
                } catch (IOException e) {
                    // The body is closed on these early exits because the streams below have not
                    // been opened yet.
                    body.close();
                    return false;
                }
                if (!fileCreate) {
                    body.close();
                    return false;
                }
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Each read fills at most 4096 bytes, so a 10,000-byte body needs at least three
                // reads (4096, 4096, 1808) before read returns -1.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                // With append false the stream truncates the file, so a reused file is overwritten
                // from the start.
                outputStream = new FileOutputStream(file, append);

                // a cancelled download stops early but still counts as written
                while (!canceller.cancelled()) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                }
                outputStream.flush();
                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Close failures are ignored, so they cannot change the result already chosen by
                // the try or catch.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            // Reached only from call.execute's IOException; IOExceptions from writing the file are
            // handled by the inner catch instead.
            return false;
        }
    }

    /**
     * Looks up the exact runtime class, not its superclasses. An IllegalStateException maps to
     * NETWORK even though RuntimeException is a key, and an unlisted SSLException subclass falls
     * to NETWORK rather than SSL.
     */
    private NetworkErrorCode mapErrorType(Exception e) {
        if (exceptionTypes.containsKey(e.getClass())) {
            return exceptionTypes.get(e.getClass());
        } else return NetworkErrorCode.NETWORK;
    }

    /**
     * Each exception class that needs its own code is listed separately because lookup is by exact
     * class; as an instance field, it is initialized before the constructor body and setupServices
     * run.
     */
    private HashMap<Class<? extends Exception>, NetworkErrorCode> exceptionTypes = new HashMap<Class<? extends Exception>, NetworkErrorCode>() {{
        put(ConnectException.class, NetworkErrorCode.CONNECTION);
        put(SocketTimeoutException.class, NetworkErrorCode.SOCKET_TIMEOUT);
        put(SocketException.class, NetworkErrorCode.SOCKET);
        put(RouteException.class, NetworkErrorCode.ROUTE);
        put(RuntimeException.class, NetworkErrorCode.RUNTIME);
        put(UnknownHostException.class, NetworkErrorCode.UNKNOWN_HOST);
        put(SSLPeerUnverifiedException.class, NetworkErrorCode.SSL_PEER_UNVERIFIED);
        put(SSLHandshakeException.class, NetworkErrorCode.SSL_HANDSHAKE);
        put(SSLProtocolException.class, NetworkErrorCode.SSL_PROTOCOL);
        put(SSLException.class, NetworkErrorCode.SSL);
        put(UnknownServiceException.class, NetworkErrorCode.UNKNOWN_SERVICE);
        put(ConnectionShutdownException.class, NetworkErrorCode.CONNECTION_SHUTDOWN);
        put(JsonParseException.class, NetworkErrorCode.JSON_SYNTAX);
        put(TerminalErrorException.class, NetworkErrorCode.ARIA_INCORRECT_MAC);
    }};

    /**
     * Returns the decoded body of a 2xx response, or null only when createCall gives no call;
     * every other outcome throws.
     */
    protected <T_RESPONSE> T_RESPONSE execute(CallFactory<T_RESPONSE> callFactory) throws CommonException {
        Call<T_RESPONSE> call;
        // As in downloadFile, the call is created under the lock and executed outside it.
        synchronized (lock) {
            if (service == null) {
                throw new InitializationException();
            }
            call = callFactory.createCall();
        }
        if (call == null) {
            return null;
        }

        Response<T_RESPONSE> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            // Searches the whole cause chain for a CommonException or subclass, so a
            // CommonException wrapped as the cause of another exception is rethrown unchanged
            // instead of being mapped.
            int indexOfType = ExceptionUtils.indexOfType(e, CommonException.class);
            if (indexOfType != -1) {
                Throwable throwable = ExceptionUtils.getThrowables(e)[indexOfType];
                if (throwable != null) {
                    throw (CommonException) throwable;
                }
            }
            // Otherwise the outer exception's class alone picks the code; for example, an
            // UnknownHostException gives UNKNOWN_HOST.
            throw new TransportException(mapErrorType(e));
        }

        T_RESPONSE responseBody = response.body();
        // isSuccessful covers codes 200 to 299, so a success such as 204 that carries no body
        // throws EMPTY_RESPONSE.
        if (response.isSuccessful()) {
            if (responseBody != null) {
                return responseBody;
            } else throw new TransportException(NetworkErrorCode.EMPTY_RESPONSE);
        } else {
            // The status code travels as a string; for example, a 404 becomes HTTP_ERROR with
            // "404".
            throw new TransportException(NetworkErrorCode.HTTP_ERROR, String.valueOf(response.code()));
        }
    }

    /**
     * Any GeneralSecurityException from building the managers or the context becomes a
     * TransportException with code SSL, so a returned context is never null.
     */
    private SSLContext createSslContext(Context context) throws TransportException {
        SSLContext sslContext = null;
        try {
            TrustManager[] trustManagers = createTrustManagers(context);
            KeyManager[] keyManagers = createKeyManagers(context);
            sslContext = SSLContext.getInstance("TLS");
            // Passing null as the random source lets the provider use its default SecureRandom.
            sslContext.init(keyManagers, trustManagers, null);
        } catch (GeneralSecurityException e) {
            throw new TransportException(NetworkErrorCode.SSL);
        }
        return sslContext;
    }

    /**
     * Starts from an empty store and adds the terminal's private key and certificate under alias
     * "0". If loading fails, the failure is only logged and the factory is built from the empty
     * store, which leaves no client key to present.
     */
    private KeyManager[] createKeyManagers(Context context) throws GeneralSecurityException {
        char[] passwordChars = keyPassword.toCharArray();

        KeyStore keyStore = createKeyStore(passwordChars);

        try {
            // The private key comes from the terminal crypto device through getRKL, and the
            // certificate from CertificateManager; CertKeyConverter converts both.
            PrivateKey privateKey = CertKeyConverter.toPrivateKey(AbstractTerminal.getInstance().getCryptoDevice().getRKL().getPrivateKey(context));
            Certificate[] certificates = new Certificate[1];
            certificates[0] = CertKeyConverter.toCertificate(CertificateManager.getTerminalCertificate(context));
            // The entry password must equal the one given to kmf.init below, and both use
            // keyPassword.
            keyStore.setKeyEntry("0", privateKey, passwordChars, certificates);
        } catch (LoadPrivateKeyException e) {
            Logger.instance().w(logTag, "Key manager failed to load private key. Load new certificates.");
        } catch (KeyStoreException | TermGenericCertException e) {
            Logger.instance().w(logTag, "While loading private key has happened exception: " + Log.getStackTraceString(e));
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, passwordChars);
        return kmf.getKeyManagers();
    }

    /**
     * Trust anchors come only from the root certificate placed in this store, not from the
     * platform defaults; if loading it throws TermCertException, the store stays empty.
     */
    private TrustManager[] createTrustManagers(Context context) throws GeneralSecurityException {
        char[] passwordChars = keyPassword.toCharArray();

        KeyStore keyStore = createKeyStore(passwordChars);
        try {
            keyStore.setCertificateEntry("0", CertKeyConverter.toCertificate(CertificateManager.getRootCertificate(context)));
        } catch (TermCertException e) {
            e.printStackTrace();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, passwordChars);

        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);

        return factory.getTrustManagers();
    }

    /**
     * load(null, ...) creates an empty in-memory store; a store must be loaded before setKeyEntry
     * or setCertificateEntry, or they throw KeyStoreException.
     */
    private KeyStore createKeyStore(char[] passwordChars) throws GeneralSecurityException {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, passwordChars);
        } catch (IOException e) {
            // With a null stream no IOException is expected, so one is treated as an assertion
            // failure rather than as a security error.
            throw new AssertionError(e);
        }
        return keyStore;
    }

    /**
     * Called from buildService only for https URLs. It installs the SSL context's socket factory
     * together with the first trust manager, and leaves OkHttp's TLS defaults in place when no
     * trust manager is obtained.
     */
    private void configureSsl(Context context, OkHttpClient.Builder client) throws TransportException {
        // Sixteen random bytes give a 32-character hex password; it must be set before
        // createSslContext because both key stores read it.
        keyPassword = ByteUtils2.toHex(RandomUtils.randomBytes(16));
        TrustManager trustManager = null;
        SSLContext sslContext = createSslContext(context);
        try {
            // Trust managers are built again here because OkHttp takes the X509TrustManager
            // separately from the socket factory.
            TrustManager[] trustManagers = createTrustManagers(context);
            if (trustManagers != null && trustManagers.length > 0)
                trustManager = trustManagers[0];
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        if (sslContext != null && trustManager != null) {
            SSLSocketFactory socketFactory = sslContext.getSocketFactory();
            client.sslSocketFactory(socketFactory, (X509TrustManager) trustManager);
            client.hostnameVerifier((s, sslSession) -> true);
        }
    }

    /**
     * Cancels queued and running calls on the current client first, then clears service and
     * unregisters the network callback; the client object is kept until the next build replaces
     * it.
     */
    private void disconnect() {
        if (okHttpClient != null) {
            okHttpClient.dispatcher().cancelAll();
        }
        synchronized (lock) {
            if (service != null) {
                service = null;
            }
            releaseNetworkCallback();
        }
    }

    /**
     * Nulls the callback after unregistering, so a second call does nothing;
     * networkConnectivityManager is always set whenever a callback exists, because bindNetwork
     * assigns both.
     */
    private void releaseNetworkCallback() {
        if (networkCallback != null) {
            networkConnectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    /**
     * A BASIC cap always yields BASIC; any other requested level, including NONE or HEADERS,
     * yields BODY when the logger is at VERBOSE or DEBUG and BASIC otherwise. For example, BODY
     * under any other logger level becomes BASIC. The level is fixed when the interceptor is
     * added, not per request.
     */
    private HttpLoggingInterceptor.Level toLoggingLevel(HttpLoggingInterceptor.Level maxLoggingLevel) {
        HttpLoggingInterceptor.Level resultLoggingLevel;
        if (maxLoggingLevel == HttpLoggingInterceptor.Level.BASIC) {
            resultLoggingLevel = HttpLoggingInterceptor.Level.BASIC;
        } else {
            Level loggerLevel = Logger.instance().getLoggerSettings().getLevel();
            if (loggerLevel == Level.VERBOSE || loggerLevel == Level.DEBUG) {
                resultLoggingLevel = HttpLoggingInterceptor.Level.BODY;
            } else {
                resultLoggingLevel = HttpLoggingInterceptor.Level.BASIC;
            }
        }
        return resultLoggingLevel;
    }

    /**
     * Interceptors from the map are added first, TLS is configured only when the API URL contains
     * "https:", and configureConnection may then wait up to 5 seconds for a network or throw
     * before any client exists. service is assigned last, so a failure leaves it as it was.
     */
    private void buildService(Context context) throws CommonException {
        // Both timeouts come from the remote config and are taken as seconds.
        final OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(connectionManager.getRemoteConfig().getConnectionTimeout(), TimeUnit.SECONDS)
                .readTimeout(connectionManager.getRemoteConfig().getReadTimeout(), TimeUnit.SECONDS);


        // HashMap iteration order, not the order of the add calls, decides the interceptor order.
        for (Interceptor interceptor : interceptors.values()) {
            httpClient.addInterceptor(interceptor);
        }

        String apiUrl = connectionManager.getRemoteConfig().getApiUrl(context);
        if (apiUrl != null && apiUrl.contains("https:")) {
            configureSsl(context, httpClient);
        }

        // bindNetwork's latch makes sure its socket factory is set on this builder before build
        // runs below.
        configureConnection(context, connectionManager.getRemoteConfig().getConnectType(context), httpClient);

        okHttpClient = httpClient.build();

        Gson gson = createGson();

        // Retrofit rejects a base URL that does not end in a slash, so the remote config must
        // return one.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(connectionManager.getRemoteConfig().getApiUrl(context))
                .client(okHttpClient);

        if (gson != null) {
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(createGson()));
        }

        Retrofit retrofit = retrofitBuilder.build();

        // Assigned under the lock, so execute and downloadFile see either no proxy or a complete
        // one.
        synchronized (lock) {
            service = retrofit.create(serviceClass);
        }
    }

    /**
     * Inner, non-static class, so each factory belongs to one client instance and its createCall
     * can use that client's service. createCall runs under the lock with service already non-null.
     * The default returns null, which execute turns into a null result and downloadFile into
     * false.
     */
    public abstract class CallFactory<T_RESPONSE> {
        protected CallFactory() {
        }

        public Call<T_RESPONSE> createCall() {
            return null;
        }
    }

    /**
     * Stored under the HttpLoggingInterceptor name, so a later call replaces the level; it takes
     * effect on the next buildService.
     */
    protected void addLoggingInterceptor(HttpLoggingInterceptor.Level maxLoggingLevel) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(toLoggingLevel(maxLoggingLevel));
        interceptors.put(HttpLoggingInterceptor.class.getCanonicalName(), logging);
    }

    /**
     * BODY is only the requested ceiling; toLoggingLevel lowers it to BASIC unless the logger is
     * at VERBOSE or DEBUG.
     */
    protected void addDefaultLogging() {
        addLoggingInterceptor(HttpLoggingInterceptor.Level.BODY);
    }

    /**
     * Like the other add methods, this replaces any interceptor of the same class in the map and
     * applies from the next build.
     */
    protected void addMacInterceptor() {
        MacInterceptor macInterceptor = new MacInterceptor();
        interceptors.put(MacInterceptor.class.getCanonicalName(), macInterceptor);
    }

    protected void addCustomLogging() {
        CustomLoggingInterceptor customInterceptor = new CustomLoggingInterceptor();
        interceptors.put(CustomLoggingInterceptor.class.getCanonicalName(), customInterceptor);
    }

    /**
     * WIFI, GSM and ETHERNET first check availability and then bind to that transport; an
     * unavailable type, or a network that does not appear within the wait, throws
     * CONNECTION_TYPE_UNAVAILABLE. Types not listed, such as ANY, keep the system's default
     * routing.
     */
    private void configureConnection(Context context, ConnectionType connectType, OkHttpClient.Builder httpClientBuilder) throws TransportException {
        Logger.instance().d(logTag, "init connection type: " + connectType.name());
        switch (connectType) {
            case WIFI:
                if (isWifiAvailable(context))
                    bindNetwork(context, NetworkCapabilities.TRANSPORT_WIFI, httpClientBuilder);
                else
                    throw new TransportException(NetworkErrorCode.CONNECTION_TYPE_UNAVAILABLE);
                break;
            case GSM:
                if (isGsmAvailable(context))
                    bindNetwork(context, NetworkCapabilities.TRANSPORT_CELLULAR, httpClientBuilder);
                else
                    throw new TransportException(NetworkErrorCode.CONNECTION_TYPE_UNAVAILABLE);
                break;

            case ETHERNET:
                if (isEthernetAvailable(context))
                    bindNetwork(context, NetworkCapabilities.TRANSPORT_ETHERNET, httpClientBuilder);
                else
                    throw new TransportException(NetworkErrorCode.CONNECTION_TYPE_UNAVAILABLE);
                break;
            case PCH:
                // Added to this build's builder rather than to the map, so it is placed after the
                // map's interceptors in the chain and is added again on each PCH build.
                httpClientBuilder.addInterceptor(new ASAPInterceptor(true));
                break;
            default:
                break;
        }
    }

    // Waits up to 5 seconds for a network of the given transport and routes the client's sockets through it
    private void bindNetwork(Context context, int transportType, OkHttpClient.Builder httpClientBuilder) throws TransportException {
        CountDownLatch latch = new CountDownLatch(1);
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(transportType);
        // Drops any earlier registration before the new callback takes its place in the fields.
        releaseNetworkCallback();
        networkConnectivityManager = connectivityManager;
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Logger.instance().d(logTag, "ConnectionType: " + connectionTypeName(transportType) + " onAvailable");
                // May run on another thread; calls that arrive after the client is built change
                // only this builder, not the built client.
                httpClientBuilder.socketFactory(network.getSocketFactory());
                latch.countDown();
            }

            @Override
            public void onLost(Network network) {
                // Only logs; the built client keeps the socket factory of the lost network.
                Logger.instance().d(logTag, "ConnectionType: " + connectionTypeName(transportType) + " onLost");
            }
        };
        // The callback stays registered after this method returns, until releaseNetworkCallback
        // runs from disconnect or from the next bind.
        connectivityManager.requestNetwork(builder.build(), networkCallback);
        try {
            if (!latch.await(5, TimeUnit.SECONDS)) {
                throw new TransportException(NetworkErrorCode.CONNECTION_TYPE_UNAVAILABLE);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which await cleared when it threw, so callers can still
            // see the interruption.
            Thread.currentThread().interrupt();
            throw new TransportException(NetworkErrorCode.CONNECTION_TYPE_UNAVAILABLE);
        }
    }

    /**
     * Used only in log messages.
     */
    private String connectionTypeName(int transportType) {
        switch (transportType) {
            case NetworkCapabilities.TRANSPORT_WIFI:
                return ConnectionType.WIFI.name();
            case NetworkCapabilities.TRANSPORT_ETHERNET:
                return ConnectionType.ETHERNET.name();
            case NetworkCapabilities.TRANSPORT_CELLULAR:
                return ConnectionType.GSM.name();
            default:
                return "UNDEFINED";
        }
    }

    /**
     * Checks only that the SIM is ready, not that mobile data is connected.
     */
    private static boolean isGsmAvailable(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static boolean isWifiAvailable(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    private static boolean isEthernetAvailable(Context context) {
        return isNetworkConnected(context, ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * Looks only at the active default network, so a Wi-Fi or Ethernet link that is connected but
     * is not the default counts as unavailable.
     */
    private static boolean isNetworkConnected(Context context, int type) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == type;
    }

    public AriaService getConnectionManager(){
        return connectionManager;
    }
}
