/*
 * Builds the terminal's initialization message, a Gson-annotated set of device, key, network,
 * battery and peripheral state. The static create method first hands a staged application package
 * and pin pad firmware to the terminal when the firmware downloader reports success. It then fills
 * the message from terminal hardware singletons, preferences, the database and Android system
 * services, using one private builder per nested section. Network details come from two
 * InfoProvider subclasses that each check availability before writing into one shared
 * TerminalInfo. The nested Endpoint, BatteryInfo, VersionInfo and TerminalInfo classes hold the
 * nested JSON objects, and copy() returns a shallow field-by-field copy.
 */
package com.sdk.common.messages.terminal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BasePinPad;
import com.torrovik.cardterminal.hal.cryptodevice.BaseTap2PhoneCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceErrors;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.utils.FilesUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sdk.common.AppConfig;
import com.sdk.common.FirmwareDownloader;
import com.sdk.common.LocationInfo;
import com.sdk.common.dexprotector.loader.ByteValueWriter;
import com.sdk.common.logics.common.staterouter.StateRouter;
import com.sdk.common.messages.aria.commands.UpdateSoftwareCommand;
import com.sdk.common.messages.aria.details.SupplierListCommandDetails;
import com.sdk.common.keystore.HashVerifier;
import com.sdk.common.services.DatabaseService;
import com.sdk.common.utils.DateFormatter;
import com.sdk.common.utils.ErrorForm2;
import com.sdk.common.utils.FileChecksum;
import com.sdk.common.utils.database.preferences.endpoint.EndpointPreferences;
import com.sdk.common.utils.database.room.stoplist.StopList;
import app.util.codec.ByteUtils2;
import app.cardterminal.data.CommandAction;
import app.cardterminal.data.InitExecFlow;
import app.cardterminal.data.UpdateRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each exposed field serializes under its SerializedName key, so renaming a Java field leaves the
 * JSON unchanged, while changing a key changes what the receiver sees.
 */
public class InitMessage extends TerminalMessage {

    /**
     * Holds the hex string from encodeFingerprint, which is empty rather than null when no
     * checksum could be computed.
     */
    @SerializedName("CONF_HASH")
    @Expose
    private String confHash;

    /**
     * The four KCV fields hold the key manager's getKeyKcvStr results for the KLK, MMAC, MPIN and
     * SMAC key types. They are read in that order inside one try block, so an exception leaves the
     * failing key and every later one null.
     */
    @SerializedName("KCV_KLK")
    @Expose
    private String kcvKlk;

    @SerializedName("KCV_MMAC")
    @Expose
    private String kcvMmac;

    @SerializedName("KCV_MPIN")
    @Expose
    private String kcvMpin;

    @SerializedName("KCV_SMAC")
    @Expose
    private String kcvSmac;

    @SerializedName("MODEL_T")
    @Expose
    private String terminalModel;

    /**
     * Holds "0" when the printer reports paper missing and "1" otherwise.
     */
    @SerializedName("PAPER_STATE")
    @Expose
    private String paperState;

    /**
     * Filled from AppConfig.getVersionName().
     */
    @SerializedName("VERSION_T")
    @Expose
    private String softwareVersion;

    /**
     * TIME and DATE are both formatted from the same millisecond timestamp in create, so together
     * they describe one instant.
     */
    @SuppressWarnings("unused")
    @SerializedName("TIME")
    @Expose
    private String time;

    @SuppressWarnings("unused")
    @SerializedName("DATE")
    @Expose
    private String date;

    /**
     * create never assigns this field; only setTid does.
     */
    @Expose
    @SerializedName("TID")
    private String tid;

    /**
     * Holds the flow list passed to create, stored by reference rather than copied.
     */
    @Expose
    @SerializedName("FLOWS")
    private List<InitExecFlow> flows;

    /**
     * Holds "1.0" on Tap2Phone builds and "1.2" otherwise, chosen in create.
     */
    @Expose
    @SerializedName("PROTOCOL")
    private String protocol;

    @Expose
    @SerializedName("T_INFO")
    private TerminalInfo tInfo;

    /**
     * Non-null only when the endpoint preference flag was set at the time of create; see
     * buildEndpoint.
     */
    @SerializedName("ENDPOINT")
    @Expose
    private Endpoint endpoint;

    /**
     * Null when the stop-list table has no rows.
     */
    @SerializedName("STOPLISTS")
    @Expose
    private SupplierListCommandDetails stopLists;

    /**
     * Null on pre-Marshmallow devices when no sticky battery broadcast is returned.
     */
    @SerializedName("BATTERY")
    @Expose
    private BatteryInfo batteryInfo;

    /**
     * Filled by buildVersions with exactly one entry.
     */
    @Expose
    @SerializedName("VERSIONS")
    private List<VersionInfo> versions;

    /**
     * Set only on Tap2Phone builds, from the crypto device's algorithm type.
     */
    @Expose
    @SerializedName("KEYS_ALG")
    private String keysAlg;

    /**
     * MODEL_P, SN_P and VERSION_P are set only when the pin pad reports itself connected.
     */
    @Expose
    @SerializedName("MODEL_P")
    private String modelP;

    @Expose
    @SerializedName("SN_P")
    private String snP;

    @Expose
    @SerializedName("VERSION_P")
    private String versionP;


    /**
     * Copies shallowly: nested objects and lists are shared with other, so a change made to flows,
     * tInfo or versions through either instance is seen by both. With a null other, the fields of
     * this class stay null.
     */
    public InitMessage(final InitMessage other) {
        super(other);

        if (other == null) {
            return;
        }

        confHash = other.confHash;
        kcvKlk = other.kcvKlk;
        kcvMmac = other.kcvMmac;
        kcvMpin = other.kcvMpin;
        kcvSmac = other.kcvSmac;
        terminalModel = other.terminalModel;
        paperState = other.paperState;
        softwareVersion = other.softwareVersion;
        time = other.time;
        date = other.date;
        tid = other.tid;
        flows = other.flows;
        protocol = other.protocol;
        tInfo = other.tInfo;
        endpoint = other.endpoint;
        stopLists = other.stopLists;
        batteryInfo = other.batteryInfo;
        versions = other.versions;
        keysAlg = other.keysAlg;
        modelP = other.modelP;
        snP = other.snP;
        versionP = other.versionP;
    }

    /**
     * Requires a non-null context, because the later builders call methods on it without checking.
     * The method has side effects beyond building the message: it may start software and pin pad
     * installation, clears the endpoint send flag, may show an error form, and calls the native
     * CreateInitMessage before returning.
     */
    public static InitMessage create(Context context, List<InitExecFlow> flows) {

        final FirmwareDownloader updateFw = FirmwareDownloader.getInstance();
        // Installation runs only when the downloader's status is SUCCESS; any other status goes
        // straight to building the message.
        final UpdateSoftwareCommand.UpdateSwErrorCode updateStatus = updateFw.getStatus();
        if (updateStatus == UpdateSoftwareCommand.UpdateSwErrorCode.SUCCESS) {
            final File appFile = FilesUtils.getFile(context, "conffiles", "aria.apk");
            final File pinpadFile = FilesUtils.getFile(context, "conffiles", "pinpad.bin");
            final String pinpadVersion = FirmwareDownloader.pinpadFirmwareVersion;
            // The pin pad firmware is handed over before the application package, and each only
            // when its file under conffiles was found. The pin pad version comes from a static
            // field on FirmwareDownloader.
            if (pinpadFile != null && context != null) {
                AbstractTerminal.getInstance().updateFirmwarePinPad(context, pinpadFile, pinpadVersion);
            }
            if (appFile != null && context != null) {
                AbstractTerminal.getInstance().updateSoftware(context, appFile);
            }
        }
        final InitMessage initMessage = new InitMessage();
        // A single timestamp feeds both DATE and TIME, so the two strings cannot fall on either
        // side of a second or midnight boundary.
        final long now = System.currentTimeMillis();

        // The Tap2Phone path casts the crypto device to BaseTap2PhoneCryptoDevice, so in that mode
        // the terminal must supply that subtype or a ClassCastException is thrown. It also runs
        // verifySerial, which the other path skips.
        if (AppConfig.isTap2Phone()) {
            initMessage.setProtocol("1.0");
            final String keysAlgType = ((BaseTap2PhoneCryptoDevice)(AbstractTerminal.getInstance().getCryptoDevice()))
                    .getAlgType();
            initMessage.setKeysAlg(keysAlgType);
            verifySerial(context);
        } else {
            initMessage.setProtocol("1.2");
        }
        initMessage.setConfHash(encodeFingerprint(context));
        initMessage.setDate(DateFormatter.formatDate(now));
        initMessage.setTime(DateFormatter.formatTime(now));
        // Model and serial number both come from the AbstractTerminal singleton. The serial goes
        // through the TerminalMessage setter.
        initMessage.setTerminalModel(AbstractTerminal.getInstance().getModel());
        initMessage.setTerminalSN(AbstractTerminal.getInstance().getSN());
        initMessage.setSoftwareVersion(AppConfig.getVersionName());
        initMessage.setFlows(flows);
        // buildEndpoint clears the send flag as it reads, so of two consecutive create calls only
        // the first carries an endpoint.
        initMessage.setEndpoint(buildEndpoint(context));
        initMessage.setTInfo(buildTerminalInfo(context));
        initMessage.setStopLists(buildStopLists(context));
        initMessage.setBatteryInfo(buildBatteryInfo(context));
        initMessage.setVersions(buildVersions());

        // If getCryptoDevice or getKeyManager throws a CryptoDeviceException, no KCV is set at
        // all.
        try {
            final BaseKeyManager keyManager = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager();

            initMessage.setKcvKlk(keyManager.getKeyKcvStr(new KeyParams(KeyType.KLK, null)));
            initMessage.setKcvMmac(keyManager.getKeyKcvStr(new KeyParams(KeyType.MMAC, null)));
            initMessage.setKcvMpin(keyManager.getKeyKcvStr(new KeyParams(KeyType.MPIN, null)));
            initMessage.setKcvSmac(keyManager.getKeyKcvStr(new KeyParams(KeyType.SMAC, null)));
        } catch(CryptoDeviceException cde) {
            // Codes are compared by numeric value. NOT_CALC_KCV_KLK is ignored silently; any other
            // crypto error is shown in an ErrorForm2 built with the exception and 5000. Either way
            // the message is still built and returned with the unread KCVs left null.
            if(cde.getErrorCode().getValue() != CryptoDeviceErrors.NOT_CALC_KCV_KLK.getValue()) {
                new ErrorForm2(cde, 5000).show();
            }
        }
        // The printer is queried on every call, and the answer is stored as "0" for missing paper
        // and "1" otherwise.
        final String prnState = AbstractTerminal.getInstance().getPrinter().isPaperMissing() ? "0" : "1";
        initMessage.setPaperState(prnState);
        // Runs after the KCV and paper steps, so a pin pad query that throws would stop create
        // after those fields are filled.
        fillPinPadInfo(initMessage);


        // The native call is made after every field is filled and just before the message is
        // returned; nothing in the Java code here consumes a result from it.
        CreateInitMessage();

        return initMessage;
    }

    /**
     * Collapses all stored stop lists into one SupplierListCommandDetails: one UpdateRecord per
     * row, holding that row's server last-update value and type, in DAO order. The supplier comes
     * from the first row only. For example, rows (A, t1, X) and (A, t2, Y) give supplier A and
     * records [(t1, X), (t2, Y)]. The context argument is not read.
     */
    private static SupplierListCommandDetails buildStopLists(Context context) {
        SupplierListCommandDetails supplierListCommandDetails = null;
        final List<StopList> stopLists = DatabaseService.getInstance().getService().stopListDao().getAll();

        // An empty table yields null rather than an empty details object.
        if(stopLists.isEmpty()){
            return supplierListCommandDetails;
        }

        List<UpdateRecord> lists = new ArrayList<>();
        supplierListCommandDetails = new SupplierListCommandDetails();
        for (int i = 0; i < stopLists.size(); i++) {
            lists.add(
                    new UpdateRecord(stopLists.get(i).getServerLastUpdate(), stopLists.get(i).getType())
            );
        }
        supplierListCommandDetails.setSupplier(stopLists.get(0).getSupplier());
        supplierListCommandDetails.setLists(lists);

        return supplierListCommandDetails;
    }

    @SuppressLint({"HardwareIds", "NewApi"})
    private static TerminalInfo buildTerminalInfo(Context context) {

        final TerminalInfo result = new TerminalInfo();
        final WifiInfoProvider wifiInfoProvider = new WifiInfoProvider(context);
        wifiInfoProvider.fillInfo(result);
        final TelephonyInfoProvider telephonyInfoProvider = new TelephonyInfoProvider(context);
        telephonyInfoProvider.fillInfo(result);

        final LocationManager gpsManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final boolean isGpsEnabled = gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        final boolean isNetworkEnabled = gpsManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Coordinates are copied only when the GPS or network location provider is enabled and the
        // global manager holds a cached location; no fresh fix is requested here. For example, a
        // latitude of 55.75 becomes the string "55.75".
        if ((isGpsEnabled || isNetworkEnabled)) {
            final LocationInfo lastlocation = StateRouter.getInstance().getGlobalManager().getLocationInfo();
            if(lastlocation != null){
                result.setGpsLat(String.valueOf(lastlocation.getLatitude()));
                result.setGpsLon(String.valueOf(lastlocation.getLongitude()));
            }
        }

        return result;
    }

    /**
     * Base class for the info providers. It keeps the caller's context and resolves the
     * ConnectivityManager once, at construction. Subclasses implement isAvailable as a gate and
     * fillInfo to write into a TerminalInfo.
     */
    private static abstract class InfoProvider {
        private Context context;
        private ConnectivityManager connectivityManager;

        InfoProvider(Context context) {
            this.context = context;
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            this.connectivityManager = (ConnectivityManager) getSystemService("connectivity");
        }

        /**
         * Looks up system services through the application context rather than the context that
         * was passed in.
         */
        protected final Object getSystemService(final String service) {
            return context.getApplicationContext().getSystemService(service);
        }

        protected ConnectivityManager getConnectivityManager() {
            return connectivityManager;
        }

        protected Context getContext() {
            return context;
        }

        public abstract boolean isAvailable();

        public abstract void fillInfo(final TerminalInfo tInfo);
    }

    /**
     * Reports the SSID, a DHCP flag, and the IP address, netmask and gateway of the current WiFi
     * connection.
     */
    private static class WifiInfoProvider extends InfoProvider {
        private WifiManager wifiManager;

        WifiInfoProvider(Context context) {
            super(context);
            this.wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }

        @Override
        public boolean isAvailable() {
            // On Marshmallow and later, the active network's capabilities must include the WiFi
            // transport. On Lollipop, the legacy WiFi NetworkInfo must be connected. On older
            // releases the flag stays false, so the provider never reports itself available there.
            boolean isNetorkAvailable = false;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                final NetworkCapabilities capabilities = getConnectivityManager().getNetworkCapabilities(getConnectivityManager().getActiveNetwork());
                // Capabilities are null when there is no active network, which leaves the flag
                // false.
                if(capabilities !=null){
                    isNetorkAvailable = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                }

            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                isNetorkAvailable = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
            }
            // Requires both conditions: the WiFi radio is enabled and WiFi is the connected
            // transport.
            return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && isNetorkAvailable;
        }

        @Override
        public void fillInfo(final TerminalInfo tInfo) {
            if (!isAvailable()) {
                return;
            }
            // Android's getSSID may return the name wrapped in double quotes; it is stored exactly
            // as returned.
            final String ssid = wifiManager.getConnectionInfo().getSSID();
            tInfo.setWifiSsid(ssid);

            // DHCP is assumed when a DNS server was handed out
            String wifiDhcpEnabled = "0";
            if (wifiManager.getDhcpInfo().dns1 != 0 || wifiManager.getDhcpInfo().dns2 != 0) {
                wifiDhcpEnabled = "1";
            }
            tInfo.setWifiDhcp(wifiDhcpEnabled);

            tInfo.setWifiIp(Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress()));
            tInfo.setWifiMask(Formatter.formatIpAddress(wifiManager.getDhcpInfo().netmask));
            tInfo.setWifiGw(Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway));
        }
    }

    /**
     * Reports the IMSI, one or two IMEIs and the ICCID, choosing the platform API by Android
     * release.
     */
    private static class TelephonyInfoProvider extends InfoProvider {
        TelephonyManager telephonyManager;
        SubscriptionManager subscriptionManager;

        /**
         * The subscription service lookup in this constructor needs Lollipop MR1, which the
         * annotation records.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
        TelephonyInfoProvider(Context context) {
            super(context);
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            subscriptionManager = (SubscriptionManager) getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        }

        @Override
        public boolean isAvailable() {
            // Available only when READ_PHONE_STATE is granted; without it, every telephony field
            // stays null.
            return ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        }

        @SuppressWarnings("deprecation")
        @SuppressLint({"NewApi", "LocalSuppress", "MissingPermission", "HardwareIds"})
        @Override
        public void fillInfo(final TerminalInfo tInfo) {
            if (!isAvailable()) {
                return;
            }
            // A second IMEI is read or blanked only when the device supports more than one active
            // subscription.
            final boolean isMultiSim = subscriptionManager.getActiveSubscriptionInfoCountMax() > 1;
            String iccid = null;
            // From Android 10 onward the identifiers are written as empty strings rather than
            // read. iccid is also set to empty, so the subscription fallback below still runs.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                iccid = "";
                tInfo.setImsi("");
                tInfo.setImei1("");
                if (isMultiSim) {
                    tInfo.setImei2("");
                }
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                iccid = telephonyManager.getSimSerialNumber();
                tInfo.setImsi(telephonyManager.getSubscriberId());
                tInfo.setImei1(telephonyManager.getImei(0));
                if (isMultiSim) {
                    tInfo.setImei2(telephonyManager.getImei(1));
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                iccid = telephonyManager.getSimSerialNumber();
                tInfo.setImsi(telephonyManager.getSubscriberId());
                tInfo.setImei1(telephonyManager.getDeviceId(0));
                if (isMultiSim) {
                    tInfo.setImei2(telephonyManager.getDeviceId(1));
                }
            }
            // When the direct read gave null or an empty string, the ICCID is taken from the first
            // active subscription if there is one. Otherwise the null or empty value is stored as
            // it is.
            if (iccid == null || iccid.isEmpty()) {
                List<SubscriptionInfo> subscrInfo = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscrInfo != null && subscrInfo.size() > 0) {
                    SubscriptionInfo info = subscrInfo.get(0);
                    if (info != null) {
                        iccid = info.getIccId();
                    }
                }
            }
            tInfo.setIccid(iccid);
        }
    }

    // Reports to the protector when the stored serial hash does not match the terminal serial
    @SuppressLint("NewApi")
    private static void verifySerial(Context context) {
        // A null serial skips the check entirely. The write below happens only when the serial
        // fails hash verification against the stored VSN preference.
        String serial = AbstractTerminal.getInstance().getSN();

        if (null != serial) {
            boolean vSerial = HashVerifier.verifyHash(context, HashVerifier.PreferenceKey.VSN, serial);
            if (!vSerial) {
                final ByteValueWriter test = new ByteValueWriter();
                test.write(8, (byte) 0x80);
            }
        }
    }

    /**
     * Native method with no Java body; create calls it as its last step.
     */
    @SuppressWarnings("unused")
    private static native void CreateInitMessage();

    /**
     * Hex-encodes the bytes from FileChecksum.computeChecksum. A null checksum yields an empty
     * string instead of null.
     */
    private static String encodeFingerprint(Context context) {
        final FileChecksum tmp = new FileChecksum();
        final byte[] result = tmp.computeChecksum(context, false);
        String encodeHex = "";
        if (result != null) {
            encodeHex = ByteUtils2.toHex(result);
        }
        return encodeHex;
    }

    /**
     * Reads the flow id, step id and variables from EndpointPreferences only while the need-send
     * flag is set, then clears the flag. Later calls return null until something sets the flag
     * again.
     */
    private static Endpoint buildEndpoint(Context context){
        final EndpointPreferences endpointPreferences = EndpointPreferences.getInstance();
        Endpoint endpoint = null;
        if (endpointPreferences.getNeedSendEndpoint(context)) {
            endpoint = new Endpoint();
            endpoint.setFlowId(endpointPreferences.getFlowId(context));
            endpoint.setStepId(endpointPreferences.getStepId(context));
            endpoint.setVariables(endpointPreferences.getSetVariables(context));
            // Because the flag is cleared here, a second create gets no endpoint even if the first
            // message was never used.
            endpointPreferences.setNeedSendEndpoint(context, false);
        }
        return endpoint;
    }

    /**
     * Returns the charge level as a whole-percentage string and the charging state as "1" or "0".
     * Marshmallow and later query BatteryManager directly; older releases read the sticky
     * ACTION_BATTERY_CHANGED broadcast.
     */
    private static BatteryInfo buildBatteryInfo(Context context){
        BatteryInfo rval = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            // BATTERY_PROPERTY_CAPACITY is already a percentage, so 87 becomes "87".
            String lvl = String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
            String onCharge = bm.isCharging() ? "1" : "0";
            rval = new BatteryInfo(lvl, onCharge);
        } else {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver returns the current sticky intent without subscribing to
            // updates. A null intent leaves the result null.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // On this path a full battery also counts as charging; the Marshmallow path relies
                // on isCharging instead.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL;

                int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                // Level divided by scale gives a fraction, which is scaled by 100 and truncated.
                // Level 45 with scale 50 gives 0.9 and "90"; level 1 with scale 3 gives 33.33 and
                // "33".
                double batteryPct = (double) level / scale;
                String lvl = String.valueOf((int)(batteryPct * 100.0));
                String onCharge = isCharging ? "1" : "0";
                rval = new BatteryInfo(lvl, onCharge);
            }
        }
        return rval;

    }

    /**
     * Produces a single VersionInfo that carries only the OS API level, for example SDK_INT 30
     * becomes "30". Every other key stays null, and ot is fixed to "Android".
     */
    private static List<VersionInfo> buildVersions(){
        VersionInfo info = new VersionInfo();

        info.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        List<VersionInfo> result = new ArrayList<>();
        result.add(info);

        return result;
    }

    /**
     * Copies the pin pad's model, serial number and version only when the pin pad reports a
     * connection; otherwise those three fields stay null.
     */
    private static void fillPinPadInfo(InitMessage result){
        final BasePinPad pinPadCtrl = AbstractTerminal.getInstance().getPinPad();
        if (pinPadCtrl.isConnected())
        {
            result.setVersionP(pinPadCtrl.getExternalPinpadVersion());
            result.setSnP(pinPadCtrl.getExternalPinpadSerialNumber());
            result.setModelP(pinPadCtrl.getExternalPinpadModel());
        }
    }

    /**
     * Creates an empty message, which create then fills; superclass state comes from the
     * no-argument TerminalMessage constructor.
     */
    public InitMessage() {
        super();
    }

    @Override
    public TerminalMessage copy() {
        // Goes through the copy constructor, so the copy shares nested objects and lists with this
        // message.
        return new InitMessage(this);
    }

    /**
     * Holds the flow id, step id and variables of the ENDPOINT object; buildEndpoint fills it from
     * preferences.
     */
    public static class Endpoint {

        @Expose
        @SerializedName("FLOW_ID")
        private String flowId;

        @Expose
        @SerializedName("STEP_ID")
        private String stepId;

        @Expose
        @SerializedName("VARIABLES")
        private List<CommandAction.SetVar> variables;

        public Endpoint() {
        }

        public Endpoint (String flowId, String stepId, List<CommandAction.SetVar> variables) {
            super();
            this.flowId = flowId;
            this.stepId = stepId;
            this.variables = variables;
        }

        /**
         * Dereferences other without a check, so other must not be null. The variables list is
         * shared with other, not copied.
         */
        public Endpoint(final Endpoint other) {
            super();
            flowId = other.flowId;
            stepId = other.stepId;
            variables = other.variables;
        }

        public void setFlowId(String flowId) {
            this.flowId = flowId;
        }

        public void setStepId(String stepId) {
            this.stepId = stepId;
        }

        public void setVariables(List<CommandAction.SetVar> variables) {
            this.variables = variables;
        }

        public String getFlowId() {
            return flowId;
        }

        public String getStepId() {
            return stepId;
        }

        public List<CommandAction.SetVar> getVariables() {
            return variables;
        }
    }

    /**
     * Both values are strings: LEVEL is a whole-number percentage and ON_CHARGE is "1" or "0".
     */
    static class BatteryInfo {
        @SerializedName("LEVEL")
        @Expose
        String level;

        @SerializedName("ON_CHARGE")
        @Expose
        String onCharge;

        public String getLevel() {
            return level;
        }

        public String getOnCharge() {
            return onCharge;
        }

        public BatteryInfo(final String level, final String onCharge) {
            super();
            this.level = level;
            this.onCharge = onCharge;
        }
    }

    /**
     * Holds one VERSIONS entry under short JSON keys; create fills only osVersion.
     */
    private static class VersionInfo {

            @SerializedName("vn")
            @Expose
            private String versionName;

            @SerializedName("vh")
            @Expose
            private String versionHash;

            @SerializedName("vs")
            @Expose
            private String versionSuffix;

            /**
             * Final and initialized inline, so Gson writes "Android" under ot in every entry. The
             * copy constructor leaves it alone because it cannot be reassigned.
             */
            @SerializedName("ot")
            @Expose
            private final String osName = "Android";

            @SerializedName("ov")
            @Expose
            private String osVersion;

            @SerializedName("or")
            @Expose
            private String osRelease;

            @SerializedName("fw")
            @Expose
            private String firmwareVersion;

            @SerializedName("fb")
            @Expose
            private String firmwareBuild;

            @SerializedName("fk")
            @Expose
            private String firmwareKey;

            @SerializedName("ff")
            @Expose
            private String firmwareFlags;

            @SerializedName("fr")
            @Expose
            private String firmwareRevision;

            @SerializedName("fl")
            @Expose
            private String firmwareLabel;

            @SerializedName("fd")
            @Expose
            private String firmwareDate;

            @SerializedName("fm")
            @Expose
            private String firmwareMode;

            @SerializedName("fs")
            @Expose
            private String firmwareState;

            @SerializedName("fh")
            @Expose
            private String firmwareHash;

            @SerializedName("ai")
            @Expose
            private String appId;

            @SerializedName("ap")
            @Expose
            private String appPackage;

            @SerializedName("av")
            @Expose
            private String appVersion;

            @SerializedName("mf")
            @Expose
            private String manufacturer;

            @SerializedName("mp")
            @Expose
            private String product;

            @SerializedName("mr")
            @Expose
            private String releaseTag;

            @SerializedName("mv")
            @Expose
            private String moduleVersion;

            @SerializedName("crt")
            @Expose
            private String certType;

            @SerializedName("cct")
            @Expose
            private String certChain;

            @SerializedName("cce")
            @Expose
            private String certExpiry;

            @SerializedName("cte")
            @Expose
            private String certTerm;

        public VersionInfo() {

        }

        /**
         * Copies every mutable key field by field; info must be non-null. osName needs no copy
         * because it is a fixed constant.
         */
        public VersionInfo(VersionInfo info){

                super();
                versionName = info.versionName;
                versionHash = info.versionHash;
                versionSuffix = info.versionSuffix;
                osVersion = info.osVersion;
                osRelease = info.osRelease;
                firmwareVersion = info.firmwareVersion;
                firmwareBuild = info.firmwareBuild;
                firmwareKey = info.firmwareKey;
                firmwareFlags = info.firmwareFlags;
                firmwareRevision = info.firmwareRevision;
                firmwareLabel = info.firmwareLabel;
                firmwareDate = info.firmwareDate;
                firmwareMode = info.firmwareMode;
                firmwareState = info.firmwareState;
                firmwareHash = info.firmwareHash;
                appId = info.appId;
                appPackage = info.appPackage;
                appVersion = info.appVersion;
                manufacturer = info.manufacturer;
                product = info.product;
                releaseTag = info.releaseTag;
                moduleVersion = info.moduleVersion;
                certType = info.certType;
                certChain = info.certChain;
                certExpiry = info.certExpiry;
                certTerm = info.certTerm;

        }

        public String getVersionName() {
            return versionName;
        }

        public String getVersionHash() {
            return versionHash;
        }

        public String getVersionSuffix() {
            return versionSuffix;
        }

        /**
         * Returns the literal rather than the field; both hold "Android".
         */
        public String getOsName() {
            return "Android";
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getOsRelease() {
            return osRelease;
        }

        public String getFirmwareVersion() {
            return firmwareVersion;
        }

        public String getFirmwareBuild() {
            return firmwareBuild;
        }

        public String getFirmwareKey() {
            return firmwareKey;
        }

        public String getFirmwareFlags() {
            return firmwareFlags;
        }

        public String getFirmwareRevision() {
            return firmwareRevision;
        }

        public String getFirmwareLabel() {
            return firmwareLabel;
        }

        public String getFirmwareDate() {
            return firmwareDate;
        }

        public String getFirmwareMode() {
            return firmwareMode;
        }

        public String getFirmwareState() {
            return firmwareState;
        }

        public String getFirmwareHash() {
            return firmwareHash;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppPackage() {
            return appPackage;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getProduct() {
            return product;
        }

        public String getReleaseTag() {
            return releaseTag;
        }

        public String getModuleVersion() {
            return moduleVersion;
        }

        public String getCertType() {
            return certType;
        }

        public String getCertChain() {
            return certChain;
        }

        public String getCertExpiry() {
            return certExpiry;
        }

        public String getCertTerm() {
            return certTerm;
        }


        public void setVersionName(final String vn) {
                this.versionName = vn;
            }

        public void setVersionHash(final String vh) {
            this.versionHash = vh;
        }

        public void setVersionSuffix(final String vs) {
            this.versionSuffix = vs;
        }

        public void setOsVersion(final String ov) {
            this.osVersion = ov;
        }

        public void setOsRelease(final String or) {
            this.osRelease = or;
        }

        public void setFirmwareVersion(final String fw) {
            this.firmwareVersion = fw;
        }

        public void setFirmwareBuild(final String fb) {
            this.firmwareBuild = fb;
        }

        public void setFirmwareKey(final String fk) {
            this.firmwareKey = fk;
        }

        public void setFirmwareFlags(final String ff) {
            this.firmwareFlags = ff;
        }

        public void setFirmwareRevision(final String fr) {
            this.firmwareRevision = fr;
        }

        public void setFirmwareLabel(final String fl) {
            this.firmwareLabel = fl;
        }

        public void setFirmwareDate(final String fd) {
            this.firmwareDate = fd;
        }

        public void setFirmwareMode(final String fm) {
            this.firmwareMode = fm;
        }

        public void setFirmwareState(final String fs) {
            this.firmwareState = fs;
        }

        public void setFirmwareHash(final String fh) {
            this.firmwareHash = fh;
        }

        public void setAppId(final String ai) {
            this.appId = ai;
        }

        public void setAppPackage(final String ap) {
            this.appPackage = ap;
        }

        public void setAppVersion(final String av) {
            this.appVersion = av;
        }

        public void setManufacturer(final String mf) {
            this.manufacturer = mf;
        }

        public void setProduct(final String mp) {
            this.product = mp;
        }

        public void setReleaseTag(final String mr) {
            this.releaseTag = mr;
        }

        public void setModuleVersion(final String mv) {
            this.moduleVersion = mv;
        }

        public void setCertType(final String crt) {
            this.certType = crt;
        }

        public void setCertChain(final String cct) {
            this.certChain = cct;
        }

        public void setCertExpiry(final String cce) {
            this.certExpiry = cce;
        }

        public void setCertTerm(final String cte) {
            this.certTerm = cte;
        }

    }

    /**
     * Holds the T_INFO object, written by the WiFi and telephony providers and by the location
     * step in buildTerminalInfo. It does not override toString, so InitMessage.toString prints it
     * in the default object form.
     */
    private static class TerminalInfo {

        @SerializedName("IMEI1")
        @Expose
        String imei1;

        @SerializedName("IMEI2")
        @Expose
        String imei2;

        @SerializedName("IMSI")
        @Expose
        String imsi;

        @SerializedName("ICCID")
        @Expose
        String iccid;

        @SerializedName("GPRS_APN")
        @Expose
        String gprsApn;

        @SerializedName("WIFI_SSID")
        @Expose
        String wifiSsid;

        /**
         * Holds "1" when the DHCP info lists a DNS server and "0" otherwise.
         */
        @SerializedName("WIFI_DHCP")
        @Expose
        String wifiDhcp;

        @SerializedName("WIFI_IP")
        @Expose
        String wifiIp;

        @SerializedName("WIFI_MASK")
        @Expose
        String wifiMask;

        @SerializedName("WIFI_GW")
        @Expose
        String wifiGw;

        /**
         * The latitude and longitude are decimal strings made with String.valueOf from the cached
         * location.
         */
        @SerializedName("GPS_LAT")
        @Expose
        String gpsLat;

        @SerializedName("GPS_LON")
        @Expose
        String gpsLon;

        public void setImei1(final String v) {
            imei1 = v;
        }

        public void setImei2(final String v) {
            imei2 = v;
        }

        public void setImsi(final String v) {
            imsi = v;
        }

        public void setIccid(final String v) {
            iccid = v;
        }

        public void setGprsApn(final String v) {
            gprsApn = v;
        }

        public void setWifiSsid(final String v) {
            wifiSsid = v;
        }

        public void setWifiDhcp(final String v) {
            wifiDhcp = v;
        }

        public void setWifiIp(final String v) {
            wifiIp = v;
        }

        public void setWifiMask(final String v) {
            wifiMask = v;
        }

        public void setWifiGw(final String v) {
            wifiGw = v;
        }

        public void setGpsLat(final String v) {
            gpsLat = v;
        }

        public void setGpsLon(final String v) {
            gpsLon = v;
        }

        public String getImei1() {
            return imei1;
        }

        public String getImei2() {
            return imei2;
        }

        public String getImsi() {
            return imsi;
        }

        public String getIccid() {
            return iccid;
        }

        public String getGprsApn() {
            return gprsApn;
        }

        public String getWifiSsid() {
            return wifiSsid;
        }

        public String getWifiDhcp() {
            return wifiDhcp;
        }

        public String getWifiIp() {
            return wifiIp;
        }

        public String getWifiMask() {
            return wifiMask;
        }

        public String getWifiGw() {
            return wifiGw;
        }

        public String getGpsLat() {
            return gpsLat;
        }

        public String getGpsLon() {
            return gpsLon;
        }
    }

    public String getTid() {
        return tid;
    }

    public String getConfHash() {
        return confHash;
    }

    public String getKcvKlk() {
        return kcvKlk;
    }

    public String getKcvMmac() {
        return kcvMmac;
    }

    public String getKcvMpin() {
        return kcvMpin;
    }

    public String getKcvSmac() {
        return kcvSmac;
    }

    public String getTerminalModel() {
        return terminalModel;
    }

    public String getPaperState() {
        return paperState;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getProtocol() {
        return protocol;
    }

    public List<InitExecFlow> getFlows() {
        return flows;
    }

    public TerminalInfo getTInfo() {
        return tInfo;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public SupplierListCommandDetails getStopLists() {
        return stopLists;
    }

    public BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public List<VersionInfo> getVersions() {
        return versions;
    }

    public String getKeysAlg() {
        return keysAlg;
    }

    public String getModelP() {
        return modelP;
    }

    public String getSnP() {
        return snP;
    }

    public String getVersionP() {
        return versionP;
    }

    /**
     * This setter is the only place the TID is assigned; create leaves it null.
     */
    public void setTid(final String TID) {
        this.tid = TID;
    }

    public void setConfHash(final String confHash) {
        this.confHash = confHash;
    }

    public void setKcvKlk(final String kcvKLK) {
        this.kcvKlk = kcvKLK;
    }

    public void setKcvMmac(final String kcvMMAC) {
        this.kcvMmac = kcvMMAC;
    }

    public void setKcvMpin(final String kcvMPIN) {
        this.kcvMpin = kcvMPIN;
    }

    public void setKcvSmac(final String kcvSMAC) {
        this.kcvSmac = kcvSMAC;
    }

    public void setTerminalModel(final String terminalModel) {
        this.terminalModel = terminalModel;
    }

    /**
     * Expects "0" for missing paper and "1" for paper present, as create sets it.
     */
    public void setPaperState(final String paperState) {
        this.paperState = paperState;
    }

    public void setSoftwareVersion(final String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * Expects "1.0" or "1.2", the two values create chooses between.
     */
    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public void setFlows(final List<InitExecFlow> flows) {
        this.flows = flows;
    }

    public void setTInfo(final TerminalInfo tInfo) {
        this.tInfo = tInfo;
    }

    public void setEndpoint(final Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Null here means there are no stored stop lists.
     */
    public void setStopLists(final SupplierListCommandDetails stopListsDetails) {
        this.stopLists = stopListsDetails;
    }

    public void setBatteryInfo(final BatteryInfo batteryInfo) {
        this.batteryInfo = batteryInfo;
    }

    public void setVersions(final List<VersionInfo> versions) {
        this.versions = versions;
    }

    public void setKeysAlg(final String keysAlg) {
        this.keysAlg = keysAlg;
    }

    public void setModelP(final String modelP) {
        this.modelP = modelP;
    }

    public void setSnP(final String snP) {
        this.snP = snP;
    }

    public void setVersionP(final String versionP) {
        this.versionP = versionP;
    }

    @Override
    public String toString() {
        // Prints the KCVs and the configuration hash verbatim. TerminalInfo, Endpoint, BatteryInfo
        // and VersionInfo define no toString, so they, and the elements of the versions list,
        // appear in the default object form.
        return "InitMessage(TID=" + this.getTid() + ", confHash=" + this.getConfHash() + ", kcvKLK=" + this.getKcvKlk() + ", kcvMMAC=" + this.getKcvMmac() + ", kcvMPIN=" + this.getKcvMpin() + ", kcvSMAC=" + this.getKcvSmac() + ", terminalModel=" + this.getTerminalModel() + ", paperState=" + this.getPaperState() + ", softwareVersion=" + this.getSoftwareVersion() + ", time=" + this.getTime() + ", date=" + this.getDate() + ", protocol=" + this.getProtocol() + ", flows=" + this.getFlows() + ", tInfo=" + this.getTInfo() + ", endpoint=" + this.getEndpoint() + ", stopListsDetails=" + this.getStopLists() + ", batteryInfo=" + this.getBatteryInfo() + ", versions=" + this.getVersions() + ", keysAlg=" + this.getKeysAlg() + ", modelP=" + this.getModelP() + ", snP=" + this.getSnP() + ", versionP=" + this.getVersionP() + ")";
    }
}
