/*
 * Supplies a second set of server settings under its own preference keys. Its defaults come from
 * AppConfig as in DefaultRemoteConfig, except that the address comes from getServerIp. Unlike
 * DefaultRemoteConfig it always reports isUseAsDefault as true, so every read falls back to these
 * defaults when nothing is stored. Defaults are static finals fixed when the class is initialized.
 */
package com.sdk.common.services.aria.remoteconfig;

import com.sdk.common.AppConfig;
import com.sdk.common.AppConstants;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;

public class FallbackRemoteConfig extends RemoteConfigBase {

    private static final long connectionTimeout = 60;
    private static final long readTimeout = 60;
    /**
     * Exactly "http" gives HTTP; any other value, null included, gives HTTPS.
     */
    private static final Protocol defaultProtocol =
            "http".equals(AppConfig.getServerProtocol()) ? Protocol.HTTP : Protocol.HTTPS;
    private static final String defaultIp = AppConfig.getServerIp();
    private static final String defaultPort = AppConfig.getServerPort();
    /**
     * Exactly "ip" gives IP; otherwise DNS.
     */
    private static final AddressType defaultAddressType =
            "ip".equals(AppConfig.getAddressType()) ? AddressType.IP : AddressType.DNS;

    @Override
    protected String getDefaultIp() {
        return defaultIp;
    }

    @Override
    protected AddressType getDefaultAddressType() {
        return defaultAddressType;
    }

    @Override
    protected String getDefaultPort() {
        return defaultPort;
    }

    @Override
    protected Protocol getDefaultProtocol() {
        return defaultProtocol;
    }

    /**
     * Constant true, unlike DefaultRemoteConfig, whose flag depends on AppConfig having been
     * initialized.
     */
    @Override
    protected boolean isUseAsDefault() {
        return true;
    }

    @Override
    protected String getIpKey() {
        return AppConstants.caPrefIpKey;
    }

    @Override
    protected String getDnsKey() {
        return AppConstants.caPrefDnsKey;
    }

    @Override
    protected String getProtocolKey() {
        return AppConstants.caPrefProtocolKey;
    }

    @Override
    protected String getPortKey() {
        return AppConstants.caPrefPortKey;
    }

    @Override
    protected String getAddressTypeKey() {
        return AppConstants.caPrefAddressTypeKey;
    }

    @Override
    protected String getConnectTypeKey() {
        return AppConstants.caPrefConnectTypeKey;
    }

    @Override
    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    @Override
    public long getReadTimeout() {
        return readTimeout;
    }
}
