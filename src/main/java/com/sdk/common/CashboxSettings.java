/*
 * Holds terminal connection settings in four nested groups (cash-register link, COM/USB serial
 * line, Bluetooth pairing and Ethernet addressing) and converts them to and from JSON with Gson.
 * Only fields marked @Expose are serialized. The four enum types go through dedicated adapters
 * that write constant names rather than numeric codes. toJson and fromJson each build an
 * identically configured Gson, log any exception and return null, so null signals failure to
 * callers. Every group defines value equality and a hashCode over all of its fields.
 */
package com.sdk.common;

import android.util.Log;

import androidx.annotation.Keep;

import com.torrovik.utils.logger.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.Expose;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;

public class CashboxSettings {

    private static final String TAG = "CashboxSettings";

    /**
     * Builds a new Gson on every call, so no serializer state is shared between threads or calls.
     * Passing a null object does not return null: Gson yields the text "null". A null return means
     * an exception was caught and logged.
     */
    public static <T> String toJson(T object) {

        try {
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(ECRSettings.CommunicationType.class, new CommunicationTypeAdapter())
                    .registerTypeAdapter(ECRSettings.CashRegisterProtocol.class, new ProtocolTypeAdapter())
                    .registerTypeAdapter(ComUsbSettings.Parity.class, new ParityTypeAdapter())
                    .registerTypeAdapter(ComUsbSettings.StopBits.class, new StopBitsTypeAdapter())
                    .create();

            // Gson serializes by the object's runtime class, so passing a subclass writes its
            // exposed fields as well.
            return gson.toJson(object);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Reverses toJson for the given target class. Gson returns null for a null or empty json
     * string. Any parse or adapter exception is logged and also produces null, so the caller
     * cannot tell the two cases apart.
     */
    public static <T> T fromJson(String json, Class<T> objClass) {

        try {
            // This builder must match the one in toJson, otherwise written JSON may not read back
            // into an equal object.
            Gson gson = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .registerTypeAdapter(ECRSettings.CommunicationType.class, new CommunicationTypeAdapter())
                    .registerTypeAdapter(ECRSettings.CashRegisterProtocol.class, new ProtocolTypeAdapter())
                    .registerTypeAdapter(ComUsbSettings.Parity.class, new ParityTypeAdapter())
                    .registerTypeAdapter(ComUsbSettings.StopBits.class, new StopBitsTypeAdapter())
                    .create();

            // Keys missing from the JSON leave fields at Java defaults: false for booleans, 0 for
            // ints, and null for strings, enums and whole groups. Unknown keys are ignored.
            return gson.fromJson(json, objClass);
        } catch (Exception e) {
            Logger.instance().e(TAG, Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * Compares the four groups by value through their own equals. Two instances whose groups are
     * all null are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CashboxSettings that = (CashboxSettings) o;
        return Objects.equals(ecrSettings, that.ecrSettings)
                && Objects.equals(comUsbSettings, that.comUsbSettings)
                && Objects.equals(bluetoothSettings, that.bluetoothSettings)
                && Objects.equals(ethernetSettings, that.ethernetSettings);
    }

    @Override
    public int hashCode() {
        // Hashes the same four groups that equals compares, so equal settings give equal hashes
        // and can serve as map keys.
        return Objects.hash(ecrSettings, comUsbSettings, bluetoothSettings, ethernetSettings);
    }

    @Override
    public String toString() {
        // Nests each group's own toString. A missing group prints as "null".
        return "CashboxSettings{" +
                "ecrSettings=" + ecrSettings +
                ", comUsbSettings=" + comUsbSettings +
                ", bluetoothSettings=" + bluetoothSettings +
                ", ethernetSettings=" + ethernetSettings +
                '}';
    }

    /**
     * Stores the constant name rather than its code, so BLUETOOTH is written as "BLUETOOTH", not
     * 3. Changing codes therefore leaves stored JSON readable, but renaming a constant does not.
     */
    public static class CommunicationTypeAdapter extends TypeAdapter<ECRSettings.CommunicationType> {
        @Override
        public void write(final JsonWriter jsonWriter, final ECRSettings.CommunicationType column) throws IOException {
            // Writing an explicit null lets the JsonWriter drop the whole key, because Gson omits
            // null members unless serializeNulls is on. Reading that JSON back then leaves the
            // field null without calling read.
            if (column == null) {
                jsonWriter.nullValue();
                return;
            }
            // name() is used rather than toString, so the output stays fixed even if the enum
            // later overrides toString.
            jsonWriter.value(column.name());
        }

        @Override
        public ECRSettings.CommunicationType read(final JsonReader jsonReader) throws IOException {
            final String name = jsonReader.nextString();
            // valueOf matches the exact, case-sensitive constant name. Any other string throws
            // IllegalArgumentException, which makes fromJson return null for the whole object.
            return ECRSettings.CommunicationType.valueOf(name);
        }
    }

    /**
     * Same name-based scheme as CommunicationTypeAdapter. Renaming ASAP, PRIVAT or GARMERIX
     * breaks stored JSON.
     */
    public static class ProtocolTypeAdapter extends TypeAdapter<ECRSettings.CashRegisterProtocol> {
        @Override
        public void write(final JsonWriter jsonWriter, final ECRSettings.CashRegisterProtocol column) throws IOException {
            if (column == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(column.name());
        }

        @Override
        public ECRSettings.CashRegisterProtocol read(final JsonReader jsonReader) throws IOException {
            final String name = jsonReader.nextString();
            // Matches exactly like the CommunicationType adapter, so "asap" in lower case makes
            // the whole fromJson call return null.
            return ECRSettings.CashRegisterProtocol.valueOf(name);
        }
    }

    /**
     * Writes NONE, EVEN or ODD by name. The 0–2 codes from getCode never appear in the JSON.
     */
    public static class ParityTypeAdapter extends TypeAdapter<ComUsbSettings.Parity> {
        @Override
        public void write(final JsonWriter jsonWriter, final ComUsbSettings.Parity column) throws IOException {
            if (column == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(column.name());
        }

        @Override
        public ComUsbSettings.Parity read(final JsonReader jsonReader) throws IOException {
            final String name = jsonReader.nextString();
            // An unknown or differently cased name throws here, and fromJson turns that into a
            // null result for the entire settings object.
            return ComUsbSettings.Parity.valueOf(name);
        }
    }

    /**
     * Names keep their leading underscore, so 1.5 stop bits is stored as "_1_5" and must be read
     * back with exactly that spelling.
     */
    public static class StopBitsTypeAdapter extends TypeAdapter<ComUsbSettings.StopBits> {
        @Override
        public void write(final JsonWriter jsonWriter, final ComUsbSettings.StopBits column) throws IOException {
            if (column == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(column.name());
        }

        @Override
        public ComUsbSettings.StopBits read(final JsonReader jsonReader) throws IOException {
            final String name = jsonReader.nextString();
            return ComUsbSettings.StopBits.valueOf(name);
        }
    }

    /**
     * The cash-register link group: three boolean flags plus the chosen protocol and communication
     * type. getEcrSettings checks only the two enums for null.
     */
    public static class ECRSettings {

        @Keep
        @Expose
        private boolean allowedToStartTransaction;

        @Keep
        @Expose
        private boolean connectingWithHostViaCashier;

        @Keep
        @Expose
        private CashRegisterProtocol cashRegisterProtocol;

        @Keep
        @Expose
        private CommunicationType communicationType;

        @Keep
        @Expose
        private boolean printChequeOnTerminal;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ECRSettings that = (ECRSettings) o;
            // Enums are compared with == because each constant is a single instance. This also
            // makes two null enum fields count as equal.
            return allowedToStartTransaction == that.allowedToStartTransaction
                    && connectingWithHostViaCashier == that.connectingWithHostViaCashier
                    && cashRegisterProtocol == that.cashRegisterProtocol
                    && communicationType == that.communicationType
                    && printChequeOnTerminal == that.printChequeOnTerminal;
        }

        @Override
        public int hashCode() {
            // Objects.hash boxes the booleans and hashes the enums by identity, matching the
            // fields equals uses.
            return Objects.hash(allowedToStartTransaction, connectingWithHostViaCashier, cashRegisterProtocol, communicationType, printChequeOnTerminal);
        }

        @Override
        public String toString() {
            return "ECRSettings{" +
                    "allowedToStartTransaction=" + allowedToStartTransaction +
                    ", connectingWithHostViaCashier=" + connectingWithHostViaCashier +
                    ", cashRegisterProtocol=" + cashRegisterProtocol +
                    ", communicationType=" + communicationType +
                    ", printChequeOnTerminal=" + printChequeOnTerminal +

                    '}';
        }

        public boolean isAllowedToStartTransaction() {
            return allowedToStartTransaction;
        }

        public boolean isConnectingWithHostViaCashier() {
            return connectingWithHostViaCashier;
        }

        public CashRegisterProtocol getCashRegisterProtocol() {
            return cashRegisterProtocol;
        }

        public CommunicationType getCommunicationType() {
            return communicationType;
        }

        public void setAllowedToStartTransaction(boolean allowedToStartTransaction) {
            this.allowedToStartTransaction = allowedToStartTransaction;
        }

        public void setConnectingWithHostViaCashier(boolean connectingWithHostViaCashier) {
            this.connectingWithHostViaCashier = connectingWithHostViaCashier;
        }

        public void setCashRegisterProtocol(CashRegisterProtocol cashRegisterProtocol) {
            this.cashRegisterProtocol = cashRegisterProtocol;
        }

        public void setCommunicationType(CommunicationType communicationType) {
            this.communicationType = communicationType;
        }

        public boolean isPrintChequeOnTerminal() {
            return printChequeOnTerminal;
        }

        public void setPrintChequeOnTerminal(boolean printChequeOnTerminal) {
            this.printChequeOnTerminal = printChequeOnTerminal;
        }

        /**
         * Each constant carries a distinct code, 1 to 5, used only by fromCode and getCode. JSON
         * relies on the name instead.
         */
        public enum CommunicationType {
            COM(1),
            USB(2),
            BLUETOOTH(3),
            ETHERNET(4),
            INTENT(5);

            private final int code;

            CommunicationType(int code) {
                this.code = code;
            }

            /**
             * Scans values() in declaration order and returns the first match. A code with no
             * constant, such as 0 or 6, returns null, so callers must check for null.
             */
            public static CommunicationType fromCode(int code) {
                for (CommunicationType communicationType : CommunicationType.values()) {
                    if (communicationType.getCode() == code) {
                        return communicationType;
                    }
                }
                return null;
            }

            public int getCode() {
                return code;
            }
        }

        /**
         * Codes run from 1 to 3, so fromCode(4) or fromCode(0) returns null.
         */
        public enum CashRegisterProtocol {
            ASAP(1),
            PRIVAT(2),
            GARMERIX(3);

            private final int code;

            CashRegisterProtocol(int code) {
                this.code = code;
            }

            /**
             * Linear search over the three constants. A missing code yields null rather than an
             * exception.
             */
            public static CashRegisterProtocol fromCode(int code) {
                for (CashRegisterProtocol protocol : CashRegisterProtocol.values()) {
                    if (protocol.getCode() == code) {
                        return protocol;
                    }
                }
                return null;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * Serial line parameters. baudrate is held as a String, so no numeric check happens and
     * equality is textual: "9600" and "09600" are different settings.
     */
    public static class ComUsbSettings {

        @Keep
        @Expose
        private int portNumber;

        @Keep
        @Expose
        private String baudrate;

        @Keep
        @Expose
        private int numberOfBits;

        @Keep
        @Expose
        private Parity parity;

        @Keep
        @Expose
        private StopBits stopBits;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            ComUsbSettings that = (ComUsbSettings) o;
            // Primitive ints compare by value, the String through Objects.equals, so two null
            // baudrates count as equal, and the enums by reference.
            return portNumber == that.portNumber
                    && numberOfBits == that.numberOfBits
                    && Objects.equals(baudrate, that.baudrate)
                    && parity == that.parity
                    && stopBits == that.stopBits;
        }

        @Override
        public int hashCode() {
            return Objects.hash(portNumber, baudrate, numberOfBits, parity, stopBits);
        }

        @Override
        public String toString() {
            return "ComUsbSettings{" +
                    "portNumber=" + portNumber +
                    ", baudrate='" + baudrate + '\'' +
                    ", numberOfBits=" + numberOfBits +
                    ", party=" + parity +
                    ", stopBits=" + stopBits +
                    '}';
        }

        public int getPortNumber() {
            return portNumber;
        }

        public String getBaudrate() {
            return baudrate;
        }

        public int getNumberOfBits() {
            return numberOfBits;
        }

        public Parity getParity() {
            return parity;
        }

        public StopBits getStopBits() {
            return stopBits;
        }

        public void setPortNumber(int portNumber) {
            this.portNumber = portNumber;
        }

        public void setBaudrate(String baudrate) {
            this.baudrate = baudrate;
        }

        public void setNumberOfBits(int numberOfBits) {
            this.numberOfBits = numberOfBits;
        }

        public void setParity(Parity parity) {
            this.parity = parity;
        }

        public void setStopBits(StopBits stopBits) {
            this.stopBits = stopBits;
        }

        /**
         * Codes start at 0, unlike the link enums, so fromCode(0) gives NONE rather than null.
         */
        public enum Parity {
            NONE(0),
            EVEN(1),
            ODD(2);

            private final int code;

            Parity(int code) {
                this.code = code;
            }

            /**
             * Returns null for any code outside 0–2, for example fromCode(3).
             */
            public static Parity fromCode(int code) {
                for (Parity parity : Parity.values()) {
                    if (parity.getCode() == code) {
                        return parity;
                    }
                }
                return null;
            }

            public int getCode() {
                return code;
            }
        }

        /**
         * Codes are positions, not stop-bit counts: _1 is 0, _2 is 1 and _1_5 is 2. So fromCode(1)
         * yields _2, not _1.
         */
        public enum StopBits {
            _1(0),
            _2(1),
            _1_5(2);

            private final int code;

            StopBits(int code) {
                this.code = code;
            }

            /**
             * Scans the three constants. Codes above 2 or below 0 return null.
             */
            public static StopBits fromCode(int code) {
                for (StopBits value : StopBits.values()) {
                    if (value.getCode() == code) {
                        return value;
                    }
                }
                return null;
            }

            public int getCode() {
                return code;
            }
        }
    }

    /**
     * Bluetooth pairing options. requirePinCode and pinCode are independent fields, and nothing
     * here keeps them consistent.
     */
    public static class BluetoothSettings {
        @Keep
        @Expose
        private String deviceName;

        @Keep
        @Expose
        private boolean requirePinCode;

        @Keep
        @Expose
        private String pinCode;

        @Keep
        @Expose
        private boolean deviceVisibilityIndicator;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BluetoothSettings that = (BluetoothSettings) o;
            // The booleans compare by value and the strings through Objects.equals, so two null
            // names or pins are equal.
            return requirePinCode == that.requirePinCode
                    && deviceVisibilityIndicator == that.deviceVisibilityIndicator
                    && Objects.equals(deviceName, that.deviceName)
                    && Objects.equals(pinCode, that.pinCode);
        }

        @Override
        public int hashCode() {
            return Objects.hash(deviceName, requirePinCode, pinCode, deviceVisibilityIndicator);
        }

        @Override
        public String toString() {
            return "BluetoothSettings{" +
                    "deviceName='" + deviceName + '\'' +
                    ", requirePinCode=" + requirePinCode +
                    ", pinCode='" + pinCode + '\'' +
                    ", deviceVisibilityIndicator=" + deviceVisibilityIndicator +
                    '}';
        }

        public String getDeviceName() {
            return deviceName;
        }

        public boolean isRequirePinCode() {
            return requirePinCode;
        }

        public String getPinCode() {
            return pinCode;
        }

        public boolean isDeviceVisibilityIndicator() {
            return deviceVisibilityIndicator;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public void setRequirePinCode(boolean requirePinCode) {
            this.requirePinCode = requirePinCode;
        }

        public void setPinCode(String pinCode) {
            this.pinCode = pinCode;
        }

        public void setDeviceVisibilityIndicator(boolean deviceVisibilityIndicator) {
            this.deviceVisibilityIndicator = deviceVisibilityIndicator;
        }
    }

    /**
     * Every address, port and timeout is stored as an unparsed String, so this class checks no
     * format or range. Equality is plain text comparison, which makes "8080" and " 8080" differ.
     */
    public static class EthernetSettings {
        @Keep
        @Expose
        private boolean connectingInitiatorIsCashier;

        @Keep
        @Expose
        private boolean equalsNetworkInterface;

        @Keep
        @Expose
        private boolean useDHCP;

        @Keep
        @Expose
        private String terminalIp;

        @Keep
        @Expose
        private String subnetMask;

        @Keep
        @Expose
        private String defaultGateway;

        @Keep
        @Expose
        private String mainDNS;

        @Keep
        @Expose
        private String secondDNS;

        @Keep
        @Expose
        private String cashierIp;

        @Keep
        @Expose
        private String tcpIpPort;

        @Keep
        @Expose
        private String timeout;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            EthernetSettings that = (EthernetSettings) o;
            // Compares all three booleans and all eight strings, the strings null-safely through
            // Objects.equals.
            return connectingInitiatorIsCashier == that.connectingInitiatorIsCashier
                    && equalsNetworkInterface == that.equalsNetworkInterface
                    && useDHCP == that.useDHCP
                    && Objects.equals(terminalIp, that.terminalIp)
                    && Objects.equals(subnetMask, that.subnetMask)
                    && Objects.equals(defaultGateway, that.defaultGateway)
                    && Objects.equals(mainDNS, that.mainDNS)
                    && Objects.equals(secondDNS, that.secondDNS)
                    && Objects.equals(cashierIp, that.cashierIp)
                    && Objects.equals(tcpIpPort, that.tcpIpPort)
                    && Objects.equals(timeout, that.timeout);
        }

        @Override
        public int hashCode() {
            // Hashes the same eleven fields that equals compares.
            return Objects.hash(connectingInitiatorIsCashier, equalsNetworkInterface, useDHCP, terminalIp, subnetMask, defaultGateway, mainDNS, secondDNS, cashierIp, tcpIpPort, timeout);
        }

        @Override
        public String toString() {
            return "EthernetSettings{" +
                    "connectingInitiatorIsCashier=" + connectingInitiatorIsCashier +
                    ", equalsNetworkInterface=" + equalsNetworkInterface +
                    ", useDHCP=" + useDHCP +
                    ", terminalIp='" + terminalIp + '\'' +
                    ", subnetMask='" + subnetMask + '\'' +
                    ", defaultGateway='" + defaultGateway + '\'' +
                    ", mainDNS='" + mainDNS + '\'' +
                    ", secondDNS='" + secondDNS + '\'' +
                    ", cashierIp='" + cashierIp + '\'' +
                    ", tcpIpPort='" + tcpIpPort + '\'' +
                    ", timeout='" + timeout + '\'' +
                    '}';
        }

        public boolean isConnectingInitiatorIsCashier() {
            return connectingInitiatorIsCashier;
        }

        public boolean isEqualsNetworkInterface() {
            return equalsNetworkInterface;
        }

        public boolean isUseDHCP() {
            return useDHCP;
        }

        public String getTerminalIp() {
            return terminalIp;
        }

        public String getSubnetMask() {
            return subnetMask;
        }

        public String getDefaultGateway() {
            return defaultGateway;
        }

        public String getMainDNS() {
            return mainDNS;
        }

        public String getSecondDNS() {
            return secondDNS;
        }

        public String getCashierIp() {
            return cashierIp;
        }

        public String getTcpIpPort() {
            return tcpIpPort;
        }

        public String getTimeout() {
            return timeout;
        }
        public void setConnectingInitiatorIsCashier(boolean connectingInitiatorIsCashier) {
            this.connectingInitiatorIsCashier = connectingInitiatorIsCashier;
        }
        public void setEqualsNetworkInterface(boolean equalsNetworkInterface) {
            this.equalsNetworkInterface = equalsNetworkInterface;
        }

        public void setUseDHCP(boolean useDHCP) {
            this.useDHCP = useDHCP;
        }

        public void setTerminalIp(String terminalIp) {
            this.terminalIp = terminalIp;
        }

        public void setSubnetMask(String subnetMask) {
            this.subnetMask = subnetMask;
        }

        public void setDefaultGateway(String defaultGateway) {
            this.defaultGateway = defaultGateway;
        }

        public void setMainDNS(String mainDNS) {
            this.mainDNS = mainDNS;
        }

        public void setSecondDNS(String secondDNS) {
            this.secondDNS = secondDNS;
        }

        public void setCashierIp(String cashierIp) {
            this.cashierIp = cashierIp;
        }

        public void setTcpIpPort(String tcpIpPort) {
            this.tcpIpPort = tcpIpPort;
        }

        public void setTimeout(String timeout) {
            this.timeout = timeout;
        }
    }

    /**
     * Any of the four groups can be null, for example after fromJson reads JSON that lacks the
     * key, so callers must null-check each getter.
     */
    @Keep
    @Expose
    private ECRSettings ecrSettings;

    @Keep
    @Expose
    private ComUsbSettings comUsbSettings;

    @Keep
    @Expose
    private BluetoothSettings bluetoothSettings;

    @Keep
    @Expose
    private EthernetSettings ethernetSettings;

    /**
     * Logs at verbose level only the first gap found: the whole group, then the communication
     * type, then the protocol. Because of the else-if chain, a group missing both enums reports
     * only the communication type. The field is returned unchanged either way, so null checks
     * remain the caller's job.
     */
    public ECRSettings getEcrSettings() {
        if (ecrSettings == null) {
            Logger.instance().v(TAG, "EcrSettings is null.");
        } else if (ecrSettings.getCommunicationType() == null) {
            Logger.instance().v(TAG, "ecrSettings.getCommunicationType() is null.");
        } else if (ecrSettings.getCashRegisterProtocol() == null) {
            Logger.instance().v(TAG, "ecrSettings.getCashRegisterProtocol() is null.");
        }
        return ecrSettings;
    }

    public ComUsbSettings getComUsbSettings() {
        return comUsbSettings;
    }

    public BluetoothSettings getBluetoothSettings() {
        return bluetoothSettings;
    }

    public EthernetSettings getEthernetSettings() {
        return ethernetSettings;
    }

    /**
     * The setters store the reference as given, so later changes to the passed group show up in
     * this object and in later toJson output.
     */
    public void setEcrSettings(ECRSettings ecrSettings) {
        this.ecrSettings = ecrSettings;
    }

    public void setComUsbSettings(ComUsbSettings comUsbSettings) {
        this.comUsbSettings = comUsbSettings;
    }

    public void setBluetoothSettings(BluetoothSettings bluetoothSettings) {
        this.bluetoothSettings = bluetoothSettings;
    }

    public void setEthernetSettings(EthernetSettings ethernetSettings) {
        this.ethernetSettings = ethernetSettings;
    }
}
