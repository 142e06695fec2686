// Stand-in for the BLE client library's connect options (no registry serves the library).
package com.inuker.bluetooth.library.connect.options;

public class BleConnectOptions {
    public final int connectRetry;
    public final int connectTimeout;
    public final int serviceDiscoverRetry;
    public final int serviceDiscoverTimeout;

    BleConnectOptions(Builder b) {
        connectRetry = b.connectRetry;
        connectTimeout = b.connectTimeout;
        serviceDiscoverRetry = b.serviceDiscoverRetry;
        serviceDiscoverTimeout = b.serviceDiscoverTimeout;
    }

    public static class Builder {
        int connectRetry;
        int connectTimeout = 30000;
        int serviceDiscoverRetry;
        int serviceDiscoverTimeout = 30000;

        /** Connect retries. */
        public Builder a(int retry) {
            connectRetry = retry;
            return this;
        }

        /** Connect timeout in ms. */
        public Builder b(int ms) {
            connectTimeout = ms;
            return this;
        }

        /** Service discovery retries. */
        public Builder c(int retry) {
            serviceDiscoverRetry = retry;
            return this;
        }

        /** Service discovery timeout in ms. */
        public Builder d(int ms) {
            serviceDiscoverTimeout = ms;
            return this;
        }

        public BleConnectOptions build() {
            return new BleConnectOptions(this);
        }
    }
}
