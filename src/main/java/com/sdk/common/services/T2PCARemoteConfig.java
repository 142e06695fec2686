/*
 * Remote-config definition for the CA connection. It gives RemoteConfigBase the preference keys
 * under which the CA address, port, protocol, address type and connect type are stored. It also
 * supplies the defaults for empty values and fixed connect and read timeouts of 60.
 */
package com.sdk.common.services;

import com.sdk.common.AppConstants;
import com.sdk.common.services.aria.remoteconfig.RemoteConfigBase;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;

public class T2PCARemoteConfig extends RemoteConfigBase {
    private static final long CONNECT_TIMEOUT = 60;
    private static final long READ_TIMEOUT = 60;

    public static final Protocol DEFAULT_PROTOCOL = Protocol.HTTPS;
    public static final AddressType DEFAULT_ADDRESS_TYPE = AddressType.DNS;
    public static final String DEFAULT_IP = "t2p.ca.example";
    /**
     * Defaults for unset preferences: HTTPS, a DNS host name and port 7777. Tap2PhoneConfig reads
     * the same constants.
     */
    public static final String DEFAULT_PORT = "7777";

    @Override
    protected boolean isUseAsDefault() {
        return true;
    }

    @Override
    protected String getDefaultIp() {
        return DEFAULT_IP;
    }

    @Override
    protected AddressType getDefaultAddressType() {
        return DEFAULT_ADDRESS_TYPE;
    }

    @Override
    protected String getDefaultPort() {
        return DEFAULT_PORT;
    }

    @Override
    protected Protocol getDefaultProtocol() {
        return DEFAULT_PROTOCOL;
    }

    /**
     * These are the same AppConstants keys that Tap2PhoneConfig reads and writes, so both classes
     * share one stored configuration.
     */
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
        return CONNECT_TIMEOUT;
    }

    @Override
    public long getReadTimeout() {
        return READ_TIMEOUT;
    }
}
