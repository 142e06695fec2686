/*
 * Serves cashbox requests over TCP. run binds a server socket on the configured port and gives
 * each accepted connection its own thread running a ClientHandler. The handler collects
 * NUL-terminated text requests, passes each one to the handler from getHandler on a small
 * per-connection pool, and writes the returned bytes back on the same socket. The socket and port
 * are static, so every instance shares them. stop closes whichever socket was bound last, which
 * makes the blocked accept throw and ends run.
 */
package com.sdk.common.cashbox.transport;

import android.util.Log;

import com.torrovik.utils.logger.Logger;
import com.sdk.common.CashboxSettings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class EthernetTransport extends Transport<String, byte[]> {
    private final String TAG = EthernetTransport.class.getName();

    private final int workerCount = 2;
    private static ServerSocket serverSocket;
    public static int port;

    public EthernetTransport(CashboxSettings.EthernetSettings settings){
        // The setting is read as hexadecimal, so "1F90" gives port 8080. A non-hex string throws
        // NumberFormatException from the constructor.
        port = Integer.parseInt(settings.getTcpIpPort(), 16);
    }


    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port);
            while (!serverSocket.isClosed()) {
                // accept blocks until a client connects. Each client is served on a new unpooled
                // thread, so the loop goes straight back to accept.
                new Thread(new ClientHandler(serverSocket.accept())).start();
            }
        } catch (IOException ex) {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
        }
    }

    @Override
    public void stop() {
        try {
            // Copied to a local so that the null check and close act on the same reference even if
            // run replaces the static field in between.
            ServerSocket socket = serverSocket;
            if (socket != null)
                socket.close();
        } catch (IOException ex) {
            Logger.instance().e(TAG, Log.getStackTraceString(ex));
        }
    }

    class ClientHandler implements Runnable {
        private Socket socket;
        private ThreadPoolExecutor executor;
        private DataInputStream input;
        private DataOutputStream output;

        public ClientHandler(Socket socket) {
            try {
                this.socket = socket;
                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());
                // Each connection gets its own two-thread pool, so up to two requests from one
                // client can be processed at once, and their responses may be written in either
                // order.
                executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(workerCount);
            } catch (IOException ex) {
                Logger.instance().e(TAG, Log.getStackTraceString(ex));
            }
        }

        @Override
        public void run() {
            try {
                // Null here means stream setup failed in the constructor. Returning still runs the
                // finally block, which closes the socket.
                if (input == null || output == null) {
                    return;
                }
                while (!this.socket.isClosed()) {
                    StringBuilder msg = new StringBuilder();
                    while (true) {
                        byte[] buff = new byte[1024];
                        int lenRed = input.read(buff);
                        if (lenRed == -1) {
                            socket.close();
                            break;
                        }
                        // new String decodes the whole 1024-byte buffer, including the unfilled
                        // tail. trim strips leading and trailing characters up to U+0020, which
                        // removes those zeros and the NUL terminator itself. For "PING\0" read as
                        // 5 bytes, this appends "PING" and the following check ends the message.
                        msg.append(new String(buff).trim());
                        if (buff[lenRed - 1] == 0) {
                            break;
                        }
                    }
                    String req = msg.toString();
                    // Because trim has already dropped trailing NULs, a NUL is found here only
                    // when one sat inside a chunk; everything from it onward is discarded.
                    int i = req.indexOf(0);
                    if (i != -1) {
                        req = req.substring(0, i);
                    }
                    if(!msg.toString().isEmpty()) {
                        final String request = req;
                        executor.execute(() -> {
                            // getHandler is called inside the worker task, so it uses whatever
                            // handler is set when the request runs.
                            byte[] response = getHandler().process(request);
                            if (response != null) {
                                try {
                                    output.write(response, 0, response.length);
                                } catch (IOException ex) {
                                    Logger.instance().e(TAG, Log.getStackTraceString(ex));
                                }
                            }
                        });
                    }
                }
            } catch (IOException ex) {
                Logger.instance().e(TAG, Log.getStackTraceString(ex));
            } finally {
                // shutdown lets already queued requests finish but accepts no new ones. A queued
                // task that then writes to the closed socket logs the resulting IOException.
                if (executor != null) {
                    executor.shutdown();
                }
                try {
                    socket.close();
                } catch (IOException ex) {
                    Logger.instance().e(TAG, Log.getStackTraceString(ex));
                }
            }
        }
    }
}
