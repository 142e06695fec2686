/*
 * Holds process-wide ASAP settings in static fields and builds the transport that matches the
 * chosen type. The static initializer sets the defaults once, and each setter changes a value for
 * every later caller. The two nested factories read the current transport type, host, port and
 * channel on each create call, so settings must be in place before a transport is built.
 */
package com.torrovik.asap;

import com.torrovik.asap.Transport.TransportType;

import java.util.concurrent.CountDownLatch;

/**
 * Настройки ASAP во время работы приложения.
 */
public class AsapSettings {
    private static String host;
    private static int port;
    private static long minTimeout;
    private static long timeout;
    private static TransportType transportType;
    private static long timeoutMargin;
    private static CountDownLatch latch;
    private static Channel channel;

    static {
        // Defaults are the intent transport, a loopback host on port 7777, a two-minute timeout
        // with a one-minute floor, and a thirty-second margin.
        transportType = TransportType.INTENT;
        host = "127.0.0.1";
        port = 7777;
        timeout = 2 * 60 * 1000L;
        minTimeout = 60 * 1000L;
        timeoutMargin = 30 * 1000L;
        // A latch with count zero lets await return at once until setLatch installs another latch.
        latch = new CountDownLatch(0);
        channel = null;
    }

    /**
     * Фабрика для получения транспорта, с помощью которого должен работать сервер.
     */
    public static class ServerTransportFactory {
        public static Transport create() {
            Transport transport = null;
            if (getTransportType() == TransportType.INTENT) {
                transport = new DefaultAndroidTransport(DefaultAndroidTransport.Role.SERVER);
            } else if (getTransportType() == TransportType.TWO_POINT) {
                transport = TwoPointTransportFactory.createServer();
            } else if (getTransportType() == TransportType.TCP) {
                transport = TcpTransportFactory.createServer(port);
            } else if (getTransportType() == TransportType.USB) {
                // USB needs setChannel to have been called first; with the default null channel
                // this line throws NullPointerException.
                transport = ExchangeProvider.getUsbTransport(channel.getServer());
            }
            // Returns null when the type matches no branch, for example after
            // setTransportType(null).
            return transport;
        }
    }

    /**
     * Фабрика для создания транспорта, с помощью которого должен работать клиент.
     */
    public static class ClientTransportFactory {
        public static Transport create() {
            Transport transport = null;
            if (getTransportType() == TransportType.INTENT) {
                transport = new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT);
            } else if (getTransportType() == TransportType.TWO_POINT) {
                transport = TwoPointTransportFactory.createClient();
            } else if (getTransportType() == TransportType.TCP) {
                transport = TcpTransportFactory.createClient(host, port);
            } else if (getTransportType() == TransportType.USB) {
                transport = ExchangeProvider.getQueuedTransport(channel.getClient());
            }
            return transport;
        }
    }

    /**
     * Values below minTimeout are raised to it, so setTimeout(30000) stores 60000 while
     * setTimeout(300000) is kept as is.
     */
    public static void setTimeout(long timeout) {
        if (timeout < minTimeout) {
            timeout = minTimeout;
        }
        AsapSettings.timeout = timeout;
    }

    /**
     * The timeout less the margin: with the defaults, 120000 - 30000 = 90000 ms, and at the floor,
     * 60000 - 30000 = 30000 ms.
     */
    public static long getBaseTimeout() {
        return getTimeout() - timeoutMargin;
    }

    public static void setChannel(Channel channel) {
        AsapSettings.channel = channel;
    }

    public static TransportType getTransportType() {
        return transportType;
    }

    public static void setTransportType(TransportType type) {
        transportType = type;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(String host) {
        AsapSettings.host = host;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(int port) {
        AsapSettings.port = port;
    }

    public static long getTimeout() {
        return timeout;
    }

    public static long getMinTimeout() {
        return minTimeout;
    }

    public static void setLatch(CountDownLatch signal) {
        AsapSettings.latch = signal;
    }

    public static CountDownLatch getLatch() {
        return latch;
    }
}
