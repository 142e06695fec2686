/*
 * Lazily created singleton that gives the registration client in its superclass the CA connection
 * settings kept in LocalePreferences, falling back to the T2PCARemoteConfig defaults when a value
 * is empty. configure writes the address type, port, protocol and either the IP or the DNS entry.
 * The getters and getBaseUrl read those entries back. getBaseUrl chooses the DNS or IP entry by
 * the stored address type, and if that entry is empty it builds the whole URL from the defaults.
 * The four registration calls pass straight through to the superclass.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sdk.common.AppConstants;
import com.sdk.common.services.BaseConnectionService;
import com.sdk.common.services.T2PCARemoteConfig;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;
import com.sdk.common.services.aria.AriaRemoteService;
import com.sdk.common.utils.database.preferences.LocalePreferences;

import terminal.errors.InitializationException;
import app.cashbox.exception.TransportException;

public class Tap2PhoneConfig extends Tap2PhoneRegistrar {
    private static final Object LOCK = new Object();
    /**
     * Volatile so that a thread reading a non-null reference outside the lock also sees a fully
     * constructed object.
     */
    private static volatile Tap2PhoneConfig instance;

    public static Tap2PhoneConfig getInstance() {
        // Double-checked locking: the first read skips the lock once the instance exists, and the
        // second read under LOCK stops two threads that both saw null from each creating an
        // instance.
        Tap2PhoneConfig localInstance = instance;
        if (localInstance == null) {
            synchronized (LOCK) {
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new Tap2PhoneConfig();
            }
        }
        return localInstance;
    }

    private Tap2PhoneConfig() {
        // Tap2PhoneApi.class is passed to the superclass, and the two timeouts set next overwrite
        // inherited fields with 60 each, the same values T2PCARemoteConfig reports.
        super(Tap2PhoneApi.class);
        connectTimeout = 60L;
        readTimeout = 60L;
    }

    @Override
    public CAT2PResponseMessage initRegistration(CAInitRequestMessage requestMessage) throws InitializationException, TransportException {
        return super.initRegistration(requestMessage);
    }

    @Override
    public CAT2PResponseMessage helloRegistration(CAInitRequestMessage requestMessage) throws InitializationException, TransportException {
        return super.helloRegistration(requestMessage);
    }

    @Override
    public CAT2PResponseMessage requestCerts(CAT2PCertRequestMessage requestMessage) throws InitializationException, TransportException {
        return super.requestCerts(requestMessage);
    }

    @Override
    public CAT2PResponseMessage checkCerts(CAT2PCertRequestMessage requestMessage) throws InitializationException, TransportException {
        return super.checkCerts(requestMessage);
    }

    /**
     * Returns the stored DNS value when the address type is DNS, the stored IP value when it is
     * IP, and an empty string for any other type. When lookup yields null the type falls back to
     * DEFAULT_ADDRESS_TYPE, so with nothing stored the DNS entry is read.
     */
    private String resolveAddress(Context context) {
        String ip = LocalePreferences.getString(context, AppConstants.caPrefIpKey);
        String dns = LocalePreferences.getString(context, AppConstants.caPrefDnsKey);
        AddressType addressType = AddressType.lookup(LocalePreferences.getString(context, AppConstants.caPrefAddressTypeKey));
        String address = "";
        if (addressType == null)
            addressType = T2PCARemoteConfig.DEFAULT_ADDRESS_TYPE;
        if (addressType == AddressType.DNS) {
            address = dns;
        } else if (addressType == AddressType.IP) {
            address = ip;
        }
        return address;
    }

    @Override
    public String getAddress(Context context) {
        // Reads the IP key only; an empty stored value gives DEFAULT_IP.
        return resolveUrl(context, AppConstants.caPrefIpKey, T2PCARemoteConfig.DEFAULT_IP);
    }

    @Override
    public String getPort(Context context) {
        return resolveUrl(context, AppConstants.caPrefPortKey, T2PCARemoteConfig.DEFAULT_PORT);
    }

    @Override
    public AddressType getAddressType(Context context) {
        AddressType addressType = null;
        // The default is passed as the enum name, so an empty preference resolves to
        // DEFAULT_ADDRESS_TYPE through the same lookup as a stored value.
        String remoteAddressType = resolveUrl(context, AppConstants.caPrefAddressTypeKey, T2PCARemoteConfig.DEFAULT_ADDRESS_TYPE.name());
        if (remoteAddressType != null)
            addressType = AddressType.lookup(remoteAddressType);
        return addressType;
    }

    @Override
    public String getPathPrefix(Context context) {
        return resolveUrl(context, AppConstants.caPrefPortKey, T2PCARemoteConfig.DEFAULT_PORT);
    }

    @Override
    public Protocol getProtocol(Context context) {
        Protocol protocol = null;
        // Same pattern as getAddressType: the stored string, or the default protocol's value()
        // string, is mapped back through Protocol.lookup.
        String remoteProtocol = resolveUrl(context, AppConstants.caPrefProtocolKey, T2PCARemoteConfig.DEFAULT_PROTOCOL.value());
        if (remoteProtocol != null)
            protocol = Protocol.lookup(remoteProtocol);
        return protocol;
    }

    @Override
    public String getBaseUrl(Context context) {
        String address = resolveAddress(context);
        String port = LocalePreferences.getString(context, AppConstants.caPrefPortKey);
        Protocol protocol = Protocol.lookup(LocalePreferences.getString(context, AppConstants.caPrefProtocolKey));

        // The defaults are applied as a set. For example, type DNS with an empty DNS entry
        // replaces the stored port and protocol as well, so a stored port is never paired with
        // DEFAULT_IP. A non-empty address keeps the port and protocol exactly as stored.
        if (address.isEmpty()) {
            address = T2PCARemoteConfig.DEFAULT_IP;
            protocol = T2PCARemoteConfig.DEFAULT_PROTOCOL;
            port = T2PCARemoteConfig.DEFAULT_PORT;
        }

        return BaseConnectionService.buildUrl(address, port, protocol);
    }

    @Override
    protected void configure(Context context, String address, AddressType addressType, String port, Protocol protocol) {
        // addressType and protocol must be non-null because name() and value() are called on them.
        // The address goes only to the key that matches the type, so the other key keeps its old
        // value.
        LocalePreferences.putString(context, AppConstants.caPrefAddressTypeKey, addressType.name());
        LocalePreferences.putString(context, AppConstants.caPrefPortKey, port);
        LocalePreferences.putString(context, AppConstants.caPrefProtocolKey, protocol.value());

        if (addressType == AddressType.IP) {
            LocalePreferences.putString(context, AppConstants.caPrefIpKey, address);
        } else if (addressType == AddressType.DNS) {
            LocalePreferences.putString(context, AppConstants.caPrefDnsKey, address);
        }
    }

    @Override
    protected Gson createGson() {
        // This Gson reads and writes only fields marked with Gson's Expose annotation.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    @Override
    protected String resolveUrl(Context context, String key, String defaultValue) {
        String remoteValue = LocalePreferences.getString(context, key);
        // An empty stored value counts as unset and yields defaultValue.
        return remoteValue.isEmpty() ? defaultValue : remoteValue;
    }

    @Override
    protected String resolvePath(Context context, String key) {
        String remoteValue = LocalePreferences.getString(context, key);
        // Yields the stored string, which is empty when nothing is stored.
        return remoteValue.isEmpty() ? "" : remoteValue;
    }

    @Override
    protected AriaRemoteService.Destination getDestination() {
        // Requests from this client are addressed to the CA destination of AriaRemoteService.
        return AriaRemoteService.Destination.CA;
    }
}
