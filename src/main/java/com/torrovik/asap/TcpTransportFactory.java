package com.torrovik.asap;

import android.content.Context;

import androidx.annotation.Nullable;

import app.crypto.errors.VerificationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * ASAP over TCP (ETHERNET): each message is the body of an HTTP/1.1 POST, and the reply the body of
 * the "200 OK" answer on the same connection, framed as the USB transport frames them.
 */
public class TcpTransportFactory {

    private static final int RESPONSE_WAIT_MS = 60 * 1000;

    /**
     * Address the server listens on; null listens on every interface.
     */
    private static volatile InetAddress bindAddress = null;

    public static void setBindAddress(@Nullable InetAddress address) {
        bindAddress = address;
    }

    public static Transport createServer(int port) {
        return new TcpServerTransport(port);
    }

    public static Transport createClient(String host, int port) {
        return new TcpClientTransport(host, port);
    }

    /**
     * Reads one HTTP message: the head up to the first CRLF CRLF, then Content-Length bytes of
     * body. Returns the whole message, or null when the peer closed the connection first.
     */
    @Nullable
    static byte[] readHttpMessage(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int b;
        while (matched < 4) {
            b = in.read();
            if (b < 0) {
                return null;
            }
            head.write(b);
            matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
        }
        int length = 0;
        for (String line : head.toString("UTF-8").split("\r?\n")) {
            String lower = line.toLowerCase(Locale.ROOT);
            if (lower.startsWith("content-length:")) {
                try {
                    length = Integer.parseInt(line.substring("content-length:".length()).trim());
                } catch (NumberFormatException e) {
                    throw new IOException("Bad content length");
                }
                if (length < 0) {
                    throw new IOException("Bad content length");
                }
            }
        }
        byte[] body = new byte[Math.min(length, 8192)];
        int read = 0;
        while (read < length) {
            int n = in.read(body, 0, Math.min(body.length, length - read));
            if (n < 0) {
                return null;
            }
            head.write(body, 0, n);
            read += n;
        }
        return head.toByteArray();
    }

    static class TcpServerTransport extends ExchangeProvider.BaseTransport implements Transport, Runnable {
        private final int tcpPort;
        private ServerSocket serverSocket;
        private Thread worker;
        private volatile boolean stopped = false;
        private volatile byte[] pendingResponse;
        private DataListener callback;

        TcpServerTransport(int port) {
            super(null);
            this.tcpPort = port;
            setTag(TcpServerTransport.class.getName());
        }

        @Override
        public TransportType getType() {
            return TransportType.TCP;
        }

        @Override
        public void send(Context context, byte[] data) {
            // store the response to be sent back by the worker
            pendingResponse = data;
        }

        @Override
        public byte[] receive(Context context, DataListener receiver) {
            super.setContext(context);
            this.callback = receiver;
            stopped = false;
            if (worker == null) {
                try {
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(bindAddress, tcpPort));
                } catch (IOException e) {
                    log("Error open port: " + e.getMessage());
                    if (serverSocket != null) {
                        try {
                            serverSocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                    return null;
                }
                worker = new Thread(this, "asap-tcp-server");
                worker.setDaemon(true);
                worker.start();
            }
            return null;
        }

        int getLocalPort() {
            return serverSocket != null ? serverSocket.getLocalPort() : -1;
        }

        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] data, long timeout) {
            // not reacted
            return new byte[0];
        }

        @Override
        public void stop() {
            stopped = true;
            worker = null;
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                log("Error close port: " + e.getMessage());
            }
        }

        /**
         * Serves one connection at a time; on it, each request's body goes to the listener, and
         * the reply that send() supplies within 60 s goes back as the HTTP answer.
         */
        @Override
        public void run() {
            ServerSocket server = serverSocket;
            while (!stopped && !server.isClosed()) {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    OutputStream out = socket.getOutputStream();
                    byte[] request;
                    while (!stopped && !server.isClosed() && (request = readHttpMessage(in)) != null) {
                        pendingResponse = null;
                        if (callback != null) {
                            callback.onData(extractHttpBody(request));
                        }
                        byte[] response = null;
                        for (int i = 0; i < RESPONSE_WAIT_MS / 50 && !stopped && !server.isClosed(); i++) {
                            response = pendingResponse;
                            if (response != null) {
                                break;
                            }
                            sleep(50);
                        }
                        if (response == null) {
                            break;
                        }
                        if (server.isClosed()) {
                            break;
                        }
                        pendingResponse = null;
                        out.write(buildHttpResponse(response));
                        out.flush();
                    }
                } catch (IOException e) {
                    if (!stopped && !server.isClosed()) {
                        log("Connection error: " + e.getMessage());
                    }
                }
            }
        }
    }

    static class TcpClientTransport extends ExchangeProvider.BaseTransport implements Transport {
        private final String host;
        private final int tcpPort;

        TcpClientTransport(String host, int port) {
            super(null);
            this.host = host;
            this.tcpPort = port;
            setTag(TcpClientTransport.class.getName());
        }

        @Override
        public TransportType getType() {
            return TransportType.TCP;
        }

        @Override
        public void send(Context context, byte[] data) {
            // a client only exchanges
        }

        @Override
        public byte[] receive(Context context, DataListener receiver) {
            return null;
        }

        /**
         * One connection per exchange. No answer within the timeout, or a refused connection,
         * throws VerificationException.
         */
        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] data, long timeout) throws VerificationException {
            super.setContext(context);
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, tcpPort), (int) Math.min(timeout, Integer.MAX_VALUE));
                socket.setSoTimeout((int) Math.min(timeout, Integer.MAX_VALUE));
                OutputStream out = socket.getOutputStream();
                out.write(buildHttpRequest(data));
                out.flush();
                byte[] response = readHttpMessage(socket.getInputStream());
                if (response == null) {
                    throw new VerificationException();
                }
                return extractHttpBody(response);
            } catch (SocketTimeoutException e) {
                throw new VerificationException();
            } catch (IOException e) {
                log("Exchange error: " + e.getMessage());
                throw new VerificationException();
            }
        }

        @Override
        public void stop() {
        }
    }
}
