/*
 * Supplies the primary server settings to RemoteConfigBase: built-in defaults taken from
 * AppConfig, and the preference keys under which overrides are stored. All defaults are static
 * finals, so AppConfig is read once, when the class is first initialized, and later AppConfig
 * changes are not seen here.
 */
package com.sdk.common.services.aria.remoteconfig;

import com.sdk.common.AppConfig;
import com.sdk.common.AppConstants;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;

public class DefaultRemoteConfig extends RemoteConfigBase {

    /**
     * Only the exact string "http" selects HTTP; any other value, null included, gives HTTPS.
     */
    private static final Protocol defaultProtocol =
            "http".equals(AppConfig.getServerProtocol()) ? Protocol.HTTP : Protocol.HTTPS;
    private static final String defaultIp = AppConfig.getServerAddress();
    private static final String defaultPort = AppConfig.getServerPort();
    /**
     * Likewise only "ip" selects IP; anything else, null included, means DNS.
     */
    private static final AddressType defaultAddressType =
            "ip".equals(AppConfig.getAddressType()) ? AddressType.IP : AddressType.DNS;
    /**
     * When false, reads through RemoteConfigBase ignore these defaults and return only what is
     * stored under the keys.
     */
    private static final boolean useAsDefault = AppConfig.isInitialized();
    private static final long connectionTimeout = 60;
    private static final long readTimeout = 60;

    @Override
    public String getDefaultIp() {
        return defaultIp;
    }

    @Override
    public AddressType getDefaultAddressType() {
        return defaultAddressType;
    }

    @Override
    public String getDefaultPort() {
        return defaultPort;
    }

    @Override
    public Protocol getDefaultProtocol() {
        return defaultProtocol;
    }

    @Override
    public boolean isUseAsDefault() {
        return useAsDefault;
    }

    @Override
    protected String getIpKey() {
        return AppConstants.prefIpKey;
    }

    @Override
    public String getDnsKey() {
        return AppConstants.prefDnsKey;
    }

    @Override
    protected String getProtocolKey() {
        return AppConstants.prefProtocolKey;
    }

    @Override
    protected String getPortKey() {
        return AppConstants.prefPortKey;
    }

    @Override
    protected String getAddressTypeKey() {
        return AppConstants.prefAddressTypeKey;
    }

    @Override
    protected String getConnectTypeKey() {
        return AppConstants.prefConnectTypeKey;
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
