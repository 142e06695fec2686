/*
 * Reuses DefaultRemoteConfig's defaults, timeouts and isUseAsDefault flag, but reads and writes
 * every setting under separate connection-check keys. Values written through it therefore stay
 * apart from the primary ones.
 */
package com.sdk.common.services.aria.remoteconfig;

import com.sdk.common.AppConstants;

public class SecondaryRemoteConfig extends DefaultRemoteConfig {
    @Override
    protected String getIpKey() {
        return AppConstants.checkConnectionIpKey;
    }

    @Override
    public String getDnsKey() {
        return AppConstants.checkConnectionDnsKey;
    }

    @Override
    protected String getProtocolKey() {
        return AppConstants.checkConnectionProtocolKey;
    }

    @Override
    protected String getPortKey() {
        return AppConstants.checkConnectionPortKey;
    }

    @Override
    protected String getAddressTypeKey() {
        return AppConstants.checkConnectionAddressTypeKey;
    }

    @Override
    protected String getConnectTypeKey() {
        return AppConstants.checkConnectionConnectTypeKey;
    }
}
