/*
 * Describes one network endpoint (address type, protocol, connection type, address and port)
 * stored as a row of the Room table connection_parameters and serialized by Gson under the same
 * snake_case keys. Lombok generates the getters, setters and toString. An instance can come from
 * raw strings, from remote-config defaults, from the SDK configuration, or from copying another
 * instance. equals and hashCode cover every field, while matchesConnection compares only the
 * endpoint fields, so records that differ in id, name, timestamp or main flag can still be treated
 * as the same connection.
 */
package com.sdk.common.utils.database.room.bankparameters.entities;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.logics.sdk.SDKConfig;
import com.sdk.common.services.aria.remoteconfig.DefaultRemoteConfig;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.ConnectionType;
import com.sdk.common.services.entities.Protocol;

import java.util.Objects;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Entity(tableName = "connection_parameters")
@ToString
public class ConnectionParameters {
    /**
     * Every new instance starts with a fresh random UUID as its primary key. Only the copy
     * constructor, or a later set, replaces it.
     */
    @Expose
    @PrimaryKey
    @ColumnInfo(name = "id")
    @NonNull
    @SerializedName("id")
    private String id = UUID.randomUUID().toString();
    @Expose
    @ColumnInfo(name = "name")
    @SerializedName("name")
    private String name;
    @Expose
    @ColumnInfo(name = "address_type")
    @SerializedName("address_type")
    private AddressType addressType;
    @Expose
    @ColumnInfo(name = "protocol")
    @SerializedName("protocol")
    private Protocol protocol;
    @Expose
    @ColumnInfo(name = "connection_type")
    @SerializedName("connection_type")
    private ConnectionType connectionType;
    @Expose
    @ColumnInfo(name = "address")
    @SerializedName("address")
    private String address;
    @Expose
    @ColumnInfo(name = "port")
    @SerializedName("port")
    private String port;
    /**
     * Milliseconds since the epoch, set by the two config constructors. It stays 0 when the string
     * constructor is used.
     */
    @Expose
    @ColumnInfo(name = "timestamp")
    @SerializedName("timestamp")
    private long timestamp;
    /**
     * This is true only for records built by the two config constructors. It defaults to false
     * otherwise.
     */
    @Expose
    @ColumnInfo(name = "main_connection")
    @SerializedName("main_connection")
    private boolean mainConnection;

    public ConnectionParameters() {

    }

    /**
     * Address type and protocol are resolved through their lookup methods, and connection type is
     * fixed to ANY. The id keeps its random default, and timestamp and mainConnection stay at 0
     * and false because nothing here sets them.
     */
    public ConnectionParameters(String name, String addressType, String protocol, String address, String port) {
        initName(name);
        initAddressType(AddressType.lookup(addressType));
        initProtocol(Protocol.lookup(protocol));
        initConnectionType();
        initAddress(address);
        initPort(port);
    }

    private void initName(String name) {
        this.setName(name);
    }

    private void initAddressType(AddressType addressType) {
        this.setAddressType(addressType);
    }

    private void initProtocol(Protocol protocol) {
        this.setProtocol(protocol);
    }

    private void initConnectionType() {
        this.setConnectionType(ConnectionType.ANY);
    }

    private void initAddress(String address) {
        this.setAddress(address);
    }

    private void initPort(String port) {
        this.setPort(port);
    }

    public ConnectionParameters(DefaultRemoteConfig defaultRemoteConfig, Context context) {
        this.name = "Aria 1";
        this.addressType = defaultRemoteConfig.getAddressType(context);
        this.protocol = defaultRemoteConfig.getProtocol(context);
        // A null connect type from the remote config falls back to ANY. In the non-null case the
        // getter is called a second time to obtain the value.
        this.connectionType = defaultRemoteConfig.getConnectType(context) == null ? ConnectionType.ANY : defaultRemoteConfig.getConnectType(context);
        // Only DNS and IP select an address source. A null address type or any other value leaves
        // address null, while port is still read below.
        if (this.addressType != null) {
            switch (this.addressType) {
                case DNS:
                    this.address = defaultRemoteConfig.getDNS(context);
                    break;
                case IP:
                    this.address = defaultRemoteConfig.getIP(context);
                    break;
            }
        }
        this.port = defaultRemoteConfig.getPort(context);
        // Stamping the creation time and flagging the main connection is the same in both config
        // constructors.
        this.timestamp = System.currentTimeMillis();
        this.mainConnection = true;
    }

    /**
     * Takes every endpoint field from the SDK's address settings except connection type, which is
     * fixed to ANY. This throws if getAriaAddress returns null.
     */
    public ConnectionParameters(SDKConfig sdkConfig) {
        SDKConfig.Address ariaAddress = sdkConfig.getAriaAddress();
        this.name = "Aria 1";
        this.addressType = ariaAddress.getType();
        this.protocol = ariaAddress.getProtocol();
        this.address = ariaAddress.getHost();
        this.port = ariaAddress.getPort();
        this.connectionType = ConnectionType.ANY;
        this.timestamp = System.currentTimeMillis();
        this.mainConnection = true;
    }

    /**
     * Every field is carried over, including id, so the copy shares the source's primary key and
     * compares equal to it.
     */
    public ConnectionParameters(ConnectionParameters connectionParameters) {
        this.id = connectionParameters.id;
        this.name = connectionParameters.name;
        this.addressType = connectionParameters.addressType;
        this.protocol = connectionParameters.protocol;
        this.connectionType = connectionParameters.connectionType;
        this.address = connectionParameters.address;
        this.port = connectionParameters.port;
        this.timestamp = connectionParameters.timestamp;

        this.mainConnection = connectionParameters.mainConnection;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ConnectionParameters that = (ConnectionParameters) o;

        // Compares all nine fields, so two records for the same endpoint created at different
        // times are not equal. Enums compare by identity, the nullable strings use Objects.equals,
        // and id is assumed non-null.
        return timestamp == that.timestamp &&
                mainConnection == that.mainConnection &&
                id.equals(that.id) &&
                Objects.equals(name, that.name) &&
                addressType == that.addressType &&
                protocol == that.protocol &&
                connectionType == that.connectionType &&
                Objects.equals(address, that.address) &&
                Objects.equals(port, that.port);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent.
        return Objects.hash(id,
                name,
                addressType,
                protocol,
                connectionType,
                address,
                port,
                timestamp,
                mainConnection);
    }

    /**
     * Compares only the five endpoint fields and ignores id, name, timestamp and mainConnection.
     * For example, a record built from remote config with address type DNS, a given host and port,
     * and connect type null (so ANY) matches an SDKConfig record with the same host, protocol and
     * port even though their ids differ. Throws if sdkConnection is null.
     */
    public boolean matchesConnection(ConnectionParameters sdkConnection) {
        return  addressType == sdkConnection.getAddressType() &&
                protocol == sdkConnection.getProtocol() &&
                connectionType == sdkConnection.getConnectionType() &&
                Objects.equals(address, sdkConnection.getAddress()) &&
                Objects.equals(port, sdkConnection.getPort());
    }
}
