/*
 * Resolves server connection settings from local preferences, with subclasses supplying the
 * preference keys, the built-in defaults and the timeouts. Getters read one key each through
 * readConfigValue, and getApiUrl combines address, port and protocol into a URL string.
 * updateApiUrl writes a new set back under the same keys. isUseAsDefault decides whether missing
 * values fall back to the subclass defaults or come back as stored.
 */
package com.sdk.common.services.aria.remoteconfig;

import android.content.Context;

import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.utils.database.preferences.LocalePreferences;

public abstract class RemoteConfigBase {

    protected static String buildAddress(
            String host, String port, Protocol protocol) {
        if (host == null || host.isEmpty() || protocol == null) {
            return "";
        }
        if (port == null || port.isEmpty()) {
            return String.format("%1$s://%2$s", protocol.value(), host);
        } else {
            return String.format("%1$s://%2$s:%3$s", protocol.value(), host, port);
        }
    }

    protected abstract String getDefaultIp();

    protected abstract String getDefaultPort();

    protected abstract AddressType getDefaultAddressType();

    protected abstract Protocol getDefaultProtocol();

    protected abstract boolean isUseAsDefault();

    ConnectionType getDefaultConnectType() {
        return ConnectionType.ANY;
    }

    protected abstract String getIpKey();

    protected abstract String getDnsKey();

    protected abstract String getProtocolKey();

    protected abstract String getPortKey();

    protected abstract String getAddressTypeKey();

    protected abstract String getConnectTypeKey();

    public abstract long getConnectionTimeout();

    public abstract long getReadTimeout();

    public String getIP(Context context) {
        return readConfigValue(context, getIpKey(), getDefaultIp());
    }

    /**
     * Falls back to the same default address as getIP, since both use getDefaultIp.
     */
    public String getDNS(Context context) {
        return readConfigValue(context, getDnsKey(), getDefaultIp());
    }

    public String getPort(Context context) {
        return readConfigValue(context, getPortKey(), getDefaultPort());
    }

    public AddressType getAddressType(Context context) {
        String addressType =
                readConfigValue(context, getAddressTypeKey(), getDefaultAddressType().name());
        return addressType != null ? AddressType.lookup(addressType) : null;
    }

    public Protocol getProtocol(Context context) {
        String protocol = readConfigValue(context, getProtocolKey(), getDefaultProtocol().value());
        return protocol != null ? Protocol.lookup(protocol) : null;
    }

    public ConnectionType getConnectType(Context context) {
        String connectType =
                readConfigValue(context, getConnectTypeKey(), getDefaultConnectType().name());
        if (connectType != null) {
            // An empty result maps to ANY instead of going through lookup; with isUseAsDefault
            // true, an empty stored value has already become the default name.
            return connectType.isEmpty()
                    ? ConnectionType.ANY
                    : ConnectionType.lookup(connectType);
        }
        return null;
    }

    /**
     * Unlike the single-value getters, these reads go through readPreferenceValue, which hands the
     * default to the preference store instead of replacing empty values. If the stored address
     * type resolves to neither DNS nor IP, the address is "" and buildAddress returns "".
     */
    public String getApiUrl(Context context) {
        String address = resolveAddress(context);
        String port = readPreferenceValue(context, getPortKey(), getDefaultPort());
        Protocol protocol = Protocol.lookup(
                readPreferenceValue(context, getProtocolKey(), getDefaultProtocol().value())
        );
        return buildAddress(address, port, protocol);
    }

    /**
     * addressType, protocol and connectType must be non-null, since name() or value() is called on
     * them. The address is written under the IP key or the DNS key according to addressType, and
     * the other address key keeps its old value; any other type stores no address.
     */
    public void updateApiUrl(
            Context context,
            String address,
            AddressType addressType,
            String port,
            Protocol protocol,
            ConnectionType connectType) {
        LocalePreferences.writeString(context, getAddressTypeKey(), addressType.name());
        LocalePreferences.writeString(context, getPortKey(), port);
        LocalePreferences.writeString(context, getProtocolKey(), protocol.value());
        LocalePreferences.writeString(context, getConnectTypeKey(), connectType.name());
        if (addressType == AddressType.IP) {
            LocalePreferences.writeString(context, getIpKey(), address);
        } else if (addressType == AddressType.DNS) {
            LocalePreferences.writeString(context, getDnsKey(), address);
        }
    }

    private String resolveAddress(Context context) {
        String ip = readPreferenceValue(context, getIpKey(), getDefaultIp());
        String dns = readPreferenceValue(context, getDnsKey(), getDefaultIp());

        String type = readPreferenceValue(
                context,
                getAddressTypeKey(),
                getDefaultAddressType().name()
        );

        // Both address keys are read, but only the one matching the stored type is returned; an
        // unmatched type yields "".
        AddressType addressType = AddressType.lookup(type);
        if (addressType == AddressType.DNS) {
            return dns;
        } else if (addressType == AddressType.IP) {
            return ip;
        }
        return "";
    }

    /**
     * With isUseAsDefault true, an empty stored value is replaced by defaultValue; otherwise the
     * stored value is returned as is and defaultValue goes unused.
     */
    private String readConfigValue(Context context, String key, String defaultValue) {
        if (isUseAsDefault()) {
            return readPreferenceOverride(context, key, defaultValue);
        } else {
            return readPreferenceOrEmpty(context, key);
        }
    }

    private String readPreferenceValue(Context context, String key, String defaultValue) {
        if (isUseAsDefault()) {
            return LocalePreferences.readString(context, key, defaultValue);
        }
        return LocalePreferences.readString(context, key);
    }

    private String readPreferenceOverride(Context context, String key, String defaultValue) {
        String value = LocalePreferences.readString(context, key);
        return value.isEmpty() ? defaultValue : value;
    }

    private String readPreferenceOrEmpty(Context context, String key) {
        String value = LocalePreferences.readString(context, key);
        return value.isEmpty() ? "" : value;
    }
}
