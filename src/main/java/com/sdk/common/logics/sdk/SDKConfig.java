/*
 * Holds the SDK's runtime settings on top of the activity-bound base config: two server addresses,
 * debug and Tap2Phone flags, a package name, an application descriptor and a request timeout. Each
 * field is a plain mutable value that a caller sets after construction. Nothing here validates or
 * links the fields, so any getter except the timeout returns null or false until its setter runs.
 * The nested Address fixes host and port at construction, with protocol and address type
 * defaulting to HTTP and DNS. The nested Application uses chained setters so it can be filled in
 * one expression.
 */
package com.sdk.common.logics.sdk;

import androidx.appcompat.app.AppCompatActivity;

import com.torrovik.asap.AsapSettings;
import com.sdk.common.logics.common.entities.LogicConfig;
import com.sdk.common.services.entities.AddressType;
import com.sdk.common.services.entities.Protocol;

public class SDKConfig extends LogicConfig {

    private Address ariaAddress;

    private Address caAddress;

    private boolean isDebug;

    private boolean isTap2Phone;

    private String packageName;

    private Application application;

    /**
     * Starts at the value of AsapSettings.getTimeout(), read once in the constructor;
     * setRequestTimeout overwrites it.
     */
    private long requestTimeout;

    /**
     * Passes the activity to the base config and seeds requestTimeout; every other field keeps its
     * Java default of null or false until it is set.
     */
    public SDKConfig(AppCompatActivity activity) {
        super(activity);
        this.requestTimeout = AsapSettings.getTimeout();
    }

    public Address getAriaAddress() {
        return ariaAddress;
    }

    public Address getCaAddress() {
        return caAddress;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isTap2Phone() {
        return isTap2Phone;
    }

    public String getPackageName() {
        return packageName;
    }

    public Application getApplication() {
        return application;
    }

    public long getRequestTimeout() {
        return requestTimeout;
    }

    public void setAriaAddress(final Address ariaAddress) {
        this.ariaAddress = ariaAddress;
    }

    public void setCaAddress(final Address caAddress) {
        this.caAddress = caAddress;
    }

    public void setDebug(final boolean debug) {
        isDebug = debug;
    }

    public void setTap2Phone(boolean tap2Phone) {
        isTap2Phone = tap2Phone;
    }

    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    public void setApplication(final Application application) {
        this.application = application;
    }

    public void setRequestTimeout(final long requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    /**
     * A server endpoint. The port is kept as a string and is not parsed or range-checked here.
     * Every constructor first delegates to the two-argument one, so both defaults are applied and
     * then only the supplied values overwrite them; for example, passing just an AddressType keeps
     * protocol HTTP. No setters exist, so all four values are fixed once the object is built.
     */
    public static class Address {

        private final String host;
        private final String port;
        private Protocol protocol = Protocol.HTTP; //default
        private AddressType type = AddressType.DNS; //default

        public Address(String host, String port) {
            this.host = host;
            this.port = port;
        }

        public Address(String host, String port, AddressType type) {
            this(host, port);
            this.type = type;
        }

        public Address(String host, String port, Protocol protocol) {
            this(host, port);
            this.protocol = protocol;
        }

        public Address(String host, String port, Protocol protocol, AddressType type) {
            this(host, port);
            this.protocol = protocol;
            this.type = type;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return port;
        }

        public Protocol getProtocol() {
            return protocol;
        }

        public AddressType getType() {
            return type;
        }

        /**
         * Reads through the getters, so a null host or port prints as "null" instead of throwing.
         */
        @Override
        public String toString() {
            return "SDKConfig.Address(" +
                    "host=" + getHost() +
                    ", port=" + getPort() +
                    ", protocol=" + getProtocol() +
                    ", type=" + getType() +
                    ")";
        }
    }

    /**
     * Describes the host application. Each setter returns this, so new
     * Application().setId(a).setVersion(b) builds the object in one expression, and any field left
     * unset remains null. activityClass is a raw Class, so nothing checks that it names an
     * activity.
     */
    public static class Application {

        private String id;
        private String flavor;
        private Class activityClass;
        private String flagStartService;
        private String finishActivityAction;
        private String version;
        private String buildType;

        public String getId() {
            return id;
        }

        public Application setId(String id) {
            this.id = id;
            return this;
        }

        public String getFlavor() {
            return flavor;
        }

        public Application setFlavor(String flavor) {
            this.flavor = flavor;
            return this;
        }

        public Class getActivityClass() {
            return activityClass;
        }

        public Application setActivityClass(Class activityClass) {
            this.activityClass = activityClass;
            return this;
        }

        public String getFlagStartService() {
            return flagStartService;
        }

        public Application setFlagStartService(String flagStartService) {
            this.flagStartService = flagStartService;
            return this;
        }

        public String getFinishActivityAction() {
            return finishActivityAction;
        }

        public Application setFinishActivityAction(String finishActivityAction) {
            this.finishActivityAction = finishActivityAction;
            return this;
        }

        public String getVersion() {
            return version;
        }

        public Application setVersion(String version) {
            this.version = version;
            return this;
        }

        public String getBuildType() {
            return buildType;
        }

        public Application setBuildType(String buildType) {
            this.buildType = buildType;
            return this;
        }

        /**
         * activityClass prints through Class.toString, which adds the "class " prefix, or as
         * "null" when unset.
         */
        @Override
        public String toString() {
            return "SDKConfig.Application(" +
                    "id=" + getId() +
                    ", flavor=" + getFlavor() +
                    ", activityClass=" + getActivityClass() +
                    ", flagStartService=" + getFlagStartService() +
                    ", finishActivityAction=" + getFinishActivityAction() +
                    ", version=" + getVersion() +
                    ", buildType=" + getBuildType() +
                    ")";
        }
    }

    /**
     * Nests the Address and Application strings; a null member appears as "null".
     */
    @Override
    public String toString() {
        return "SDKConfig(" +
                "ariaAddress=" + getAriaAddress() +
                ", caAddress=" + getCaAddress() +
                ", isDebug=" + isDebug() +
                ", isTap2Phone=" + isTap2Phone() +
                ", packageName=" + getPackageName() +
                ", application=" + getApplication() +
                ", requestTimeout=" + getRequestTimeout() +
                ")";
    }
}
