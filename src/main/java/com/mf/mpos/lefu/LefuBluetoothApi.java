/*
 * Adapts the Controller card-terminal library to a callback-style API. Most public methods make
 * one Controller call, get its result back directly, and report through the listener passed in:
 * the success callback on ErrorCode2.NOERROR, otherwise onError with the code's ordinal and
 * display name. The constructor initialises Controller for Bluetooth and registers a broadcast
 * receiver that passes discovered devices to the listener last given to discoverDevices. A typical
 * sequence is discover, connect, readCard, then a track read or startPboc, a PIN block, and
 * finishTransaction. lastTrackData carries card data between these calls, so getEncPinblock
 * depends on an earlier read.
 */
package com.mf.mpos.lefu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.PosConstants.AidAction;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.PinInputState;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.CipherMode;
import com.mf.mpos.pub.PosConstants.CryptoMode;
import com.mf.mpos.pub.PosConstants.DataKeyOp;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.KeyIndex;
import com.mf.mpos.pub.PosConstants.KeyLength;
import com.mf.mpos.pub.PosConstants.WorkKeyType;
import com.mf.mpos.pub.PosConstants.KeyType;
import com.mf.mpos.pub.PosConstants.MaskMode;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.PresenceInfo;
import com.mf.mpos.pub.PosConstants.ReadMode;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.TlvEntry;
import com.mf.mpos.pub.result.BaseResult;
import com.mf.mpos.pub.result.BulkResult;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.DataResult;
import com.mf.mpos.pub.result.EnabledResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.ExtendedResult;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TitleResult;
import com.mf.mpos.pub.result.TokenResult;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.util.HexUtils;
import com.mf.mpos.yeepay.BatchParamReader;
import com.dorvafen.messaging.MessageComm;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.mf.mpos.pub.config.ConfigKey;

public class LefuBluetoothApi {

    private  DeviceFoundReceiver receiver = null;
    private boolean searchCancelled = false;
    public Context context = null;
    /**
     * Set by discoverDevices and read by DeviceFoundReceiver on the broadcast thread; it is never
     * cleared, so devices found by any later discovery still reach the last listener given.
     */
    private ConfigListener searchCallback = null;
    /**
     * Card data kept between calls: getTrackDataCipher, getTrackDataPlain and startPboc overwrite
     * it, and getEncPinblock passes it to Controller.calPin, so a PIN block uses whichever of
     * those ran last.
     */
    String lastTrackData = "";

    static String TAG = "LefuApi";

    /**
     * Controller is initialised for Bluetooth here and again in discoverDevices; each new instance
     * registers one more receiver on the application context.
     */
    public LefuBluetoothApi(Context context) {
        this.context = context;
        Controller.init(context, PosConstants.ConnectType.BLUETOOTH);
        registerReceiver(context);
    }
    /**
     * Writes all arguments on one warning line, separated by spaces. Byte arrays are recognised by
     * their canonical name and shown as spaced hex capped at 100 bytes, so a 150-byte array logs
     * only its first 100; null prints as the word null.
     */
    static void logObjects(Object... objects) {
        int len = objects.length;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < len; i++) {
            if (objects[i] == null) {
                sb.append("null");
            } else if (objects[i].getClass().getCanonicalName().equals("byte[]")) {
                byte[] bytes = (byte[]) objects[i];
                int count;
                if (bytes.length > 100)
                    count = 100;
                else
                    count = bytes.length;
                sb.append(HexUtils.bytesToHexWithSpaces(bytes, count));
            } else {
                sb.append(objects[i].toString());
            }
            sb.append(" ");
        }
        Log.w(TAG, sb.toString());
    }

    /**
     * Reports a failure that has no device result code, using the ordinal of ErrorCode2.OTHERERR
     * together with the given text.
     */
    void fail(ErrorListener listener, String error) {
        listener.onError(ErrorCode2.OTHERERR.ordinal(), error);
    }



    /**
     * Registers on the application context so the receiver is not bound to the lifetime of the
     * context passed in; a registration failure is only printed, and discovery then delivers no
     * devices.
     */
    void registerReceiver(Context context) {
        try {
            DeviceFoundReceiver deviceFoundReceiver = new DeviceFoundReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.getApplicationContext().registerReceiver(deviceFoundReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Passes every Bluetooth device found during discovery to the search callback.
     class DeviceFoundReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Exceptions from the device or the callback are caught and dropped, so one failing
            // callback does not propagate out of onReceive.
            try {
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Log.v(TAG, "Name : " + device.getName() + " Address: " + device.getAddress());
                        // Each found device becomes a Bluetooth ConnectParams carrying its address
                        // and name; that address is what connect later hands to
                        // Controller.connectPos.
                        ConnectParams connectParams = new ConnectParams();
                        connectParams.setLinkType(PosConstants.ConnectType.BLUETOOTH);
                        connectParams.setAddress(device.getAddress());
                        connectParams.setDeviceName(device.getName());
                        if (searchCallback != null)
                            searchCallback.onConfig(connectParams);
                        logInfo("Found Bluetooth device" + device.getName());
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                }
            } catch (Exception ex) {
            }
        }
    }

    void logInfo(String message) {
        Log.v(TAG, message);
    }

    /**
     * Runs on the caller's thread and returns only after the search ends; devices arrive meanwhile
     * through DeviceFoundReceiver, and listener.onStop is always the last call. When isClassic is
     * false nothing is searched and onStop follows at once.
     */
    public void discoverDevices(ConfigListener listener, boolean isBle, boolean isClassic, long duration) {
        searchCancelled = false;
        searchCallback = listener;
        // Clears the shared cancel flag so that a cancellation left over from an earlier operation
        // does not end this search immediately.
        MessageComm.setCancelled(false);
        if (isClassic) {
            Controller.init(context, PosConstants.ConnectType.BLUETOOTH);
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // One start time bounds both the wait for the adapter and the discovery: with duration
            // 10000 ms and enable taking 2000 ms, discovery runs for about the remaining 8000 ms.
            long startTime = System.currentTimeMillis();
            if (!mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.enable();
            // enable() is asynchronous; waiting for it uses the same time budget as the search.
            while (!mBluetoothAdapter.isEnabled() && !MessageComm.cancelled
                    && System.currentTimeMillis() - startTime < duration)
                ByteUtils3.sleepQuietly(100);

            logInfo("Searching for devices...");
            mBluetoothAdapter.startDiscovery();
            // The cancel flag is polled every 500 ms, so a cancellation ends the search within
            // about half a second; otherwise it lasts until duration has passed since startTime.
            while (System.currentTimeMillis() - startTime < duration) {
                if (MessageComm.cancelled)
                    break;
                ByteUtils3.sleepQuietly(500);
            }
            // Discovery is stopped here so it does not continue past the requested duration.
            mBluetoothAdapter.cancelDiscovery();
        }
        listener.onStop();
    }

    /**
     * close, disconnect and shutdown all just cancel Controller communication; finishTransaction
     * is the method that calls disconnectPos.
     */
    public void close() {
        Controller.cancelComm();
    }

    public void connect(ConnectParams connectParams, KeyListener listener) {
        connect(WorkMode.MODE_DUPLEX, connectParams, listener);
    }

    /**
     * Connection is synchronous: connectPos gets the address found by discovery, and the outcome
     * is read from Controller.isConnected afterwards, with CONNFAIL reported when no link exists.
     */
    public void connect(WorkMode workMode, ConnectParams connectParams, KeyListener listener) {
        logInfo("Connecting device...");
        Controller.connectPos(connectParams.getAddress());
        if (Controller.isConnected())
            listener.onKey();
        else
            listener.onError(ErrorCode2.CONNFAIL.ordinal(), ErrorCode2.CONNFAIL.toDisplayName());
    }

    public void disconnect() {
        Controller.cancelComm();
    }

    public void transmitData(int i, java.util.ArrayList<PrintParams> arrayList, int i1, OpenListener listener) {
    }

    public void writeData(byte[] bytes, EndListener listener) {
    }

    public void sendCommand(String value, byte value2, TimeoutListener listener) {
    }

    /**
     * Disconnects from the terminal and then calls onNext unconditionally, since disconnectPos
     * gives no result to check.
     */
    public void finishTransaction(NextListener listener) {
        Controller.disconnectPos();
        listener.onNext();
    }

    /**
     * Maps the requested swipe type to a track mode, starts a transaction for the amount, waits
     * for a card and reports which kind was presented. Any swipe type not listed keeps
     * TrackMode.COMBINED.
     */
    public void readCard(SwipeType types, String amount, String currency, int mask, CardTypeListener listener) {
        TrackMode mode = TrackMode.COMBINED;
        if (types == SwipeType.MAGNETIC_IC_CARD)
            mode = TrackMode.MAG_IC_RFID;
        else if (types == SwipeType.MAGNETIC_CARD)
            mode = TrackMode.MAGCARD;
        else if (types == SwipeType.IC_CARD)
            mode = TrackMode.IC_RFID;
        // amount must be a decimal integer string such as "1000"; anything else throws
        // NumberFormatException before the terminal is contacted.
        long amt = Long.parseLong(amount);
        logInfo("Waiting for insert or swipe card ...");

        // Its result is not checked; startTransaction below reports any communication failure.
        Controller.readPosInfo();

        ErrorResult sr = Controller.startTransaction(currency, amt, mask, mode, "");
        // On success errorType carries the detected card: IC, contactless and magnetic map to the
        // lefu CardType values, and any other type is reported as OTHERERR with its display name.
        if (sr.resultCode.equals(ErrorCode2.NOERROR)) {
            if (sr.errorType.equals(CardType.ICCARD))
                listener.onCardType(com.mf.mpos.lefu.CardType.IC_CARD);
            else if (sr.errorType.equals(CardType.RFID))
                listener.onCardType(com.mf.mpos.lefu.CardType.RF_CARD);
            else if (sr.errorType.equals(CardType.MAGCARD))
                listener.onCardType(com.mf.mpos.lefu.CardType.MAGNETIC_CARD);
            else
                listener.onError(ErrorCode2.OTHERERR.ordinal(), sr.errorType.toDisplayName());
        } else
            listener.onError(sr.resultCode.ordinal(), sr.resultCode.toDisplayName());
    }

    /**
     * Reads the card with ReadMode.COMBINED and no masking; the title is kept in lastTrackData for
     * a later getEncPinblock, and the listener gets an empty first argument followed by provider
     * and region.
     */
    public void getTrackDataCipher(CardReadListener listener) {

        ExtendedResult r = Controller.readCard(ReadMode.COMBINED, MaskMode.NOMASK);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            lastTrackData = r.title;
            Log.w(TAG, "MfgetTrackDataCipher");
            listener.onCardRead("", r.provider, r.region);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Same as getTrackDataCipher but with ReadMode.COMBINED_N, reporting through onCardInfo; it
     * also overwrites lastTrackData.
     */
    public void getTrackDataPlain(CardInfoListener listener) {
        ExtendedResult r = Controller.readCard(ReadMode.COMBINED_N, MaskMode.NOMASK);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            lastTrackData = r.title;
            Log.w(TAG, "MfgetTrackDataPlain");

            listener.onCardInfo("", r.provider, r.region);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Relies on a prior track read or startPboc having set lastTrackData; the amount reaches
     * calPin as its default-charset bytes.
     */
    public void getEncPinblock(String amount, CardDataListener listener) {
        Log.w(TAG, "MfgetEncPinblock");
        DataResult r = Controller.calPin(amount.getBytes(), lastTrackData);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onCardData(r.data);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Asks the terminal for PIN entry with the amount shown. With PinInputState.OK, a count of
     * zero hands null to onCardData instead of the payload; any other entry state is reported as
     * error 99, "User canceled".
     */
    public void getEncPinblockInput(String amount, CardDataListener listener) {
        Log.w(TAG, "MfgetEncPinblock_Input " + amount);
        CardInfoResult r = Controller.inputPin((byte) 12,(byte)60,amount);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.cardInfo == PinInputState.OK ) {
                if( r.count == 0 )
                    listener.onCardData(null);
                else listener.onCardData(r.payload);
            } else listener.onError(99,"User canceled");
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }


    /**
     * Translates the device state code into a BatteryLevel: 0 bad, 1 needs charge, 2 normal, 3 and
     * 5 high, 4 full; any other code leaves level null, and onBatteryLevel then receives null.
     */
    public void getBatteryLevel(BatteryListener listener) {
        SystemInfoResult r = Controller.readPosInfoDetail();

        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            BatteryLevel level = null;

            switch (r.state)
            {
                case 0:
                    level = BatteryLevel.BAD_BATTERY;
                    break;
                case 1:
                    level = BatteryLevel.NEED_CHARGE;
                    break;
                case 2:
                    level = BatteryLevel.NORMAL_BATTERY;
                    break;
                case 3:
                case 5:
                    level = BatteryLevel.HIGH_BATTERY;
                    break;
                case 4:
                    level = BatteryLevel.FULL_BATTERY;
                    break;
            }
            listener.onBatteryLevel(level);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    public void setCardCallback(LoadListener listener) {
    }

    public void setStatusCallback(ResultListener resultListener, InitListener initListener) {
    }

    public void setReceiverCallback(SignListener listener) {
    }

    public void setDeviceEventCallback(DeviceListener listener) {
    }

    public void sendRaw(byte value, byte[] bytes, RawListener listener) {
    }

    public void sendByteCommand(byte value, TextListener listener) {
    }

    /**
     * Packs terminal details into a TransResult by reusing its fields: track2 and pinBlock hold
     * the token, as text and as default-charset bytes; track3 holds the serial number, serialNo
     * the version, mac the model bytes, and pan is empty. Callers must read the fields by this
     * mapping, not by their names.
     */
    public void getDeviceInfo(TransactionListener listener) {
        SystemInfoResult r = Controller.readPosInfoDetail();
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            TransResult posInfo = new TransResult();

            posInfo.pan = "";
            posInfo.track2 = r.token;
            posInfo.track3 = r.serialNo;
            posInfo.serialNo = r.version;
            posInfo.pinBlock = r.token.getBytes();
            posInfo.mac = r.model.getBytes();
            listener.onTransResult(posInfo);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Location 0 builds a string of at least 12 characters from stored settings: batch number then
     * flow number, each replaced by "000000" when missing or shorter than six; batch "000123" and
     * flow "000045" give "000123000045". Location 1 reads the terminal serial number, and any
     * other location gives null to onPin.
     */
    public void getDeviceParam(int location, PinListener listener, int dtype) {
        String result = null;

        BatchParamReader reader = new BatchParamReader();
        if (location == 0) {
            String name = reader.getValue(ConfigKey.DeviceParamBatchNo);
            if (name == null || name.length() < 6)
                name = "000000";
            String flowNo = reader.getValue(ConfigKey.DeviceParamFlowNo);
            if (flowNo != null && flowNo.length() >= 6)
                result = name + flowNo;
            else
                result = name + "000000";
        } else if (location == 1) {
            SystemInfoResult r = Controller.readPosInfoDetail();
            if (r.resultCode.equals(ErrorCode2.NOERROR)) {
                if (Controller.manufacturerId == 19)
                    result = "" + r.serialNo;
                else result = r.serialNo;
            } else
                listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
        }

        listener.onPin(result);
    }


    /**
     * Stores value under the batch-number key for location 0 and the flow-number key for location
     * 1, the same keys getDeviceParam reads, then calls onGenerate.
     */
    public void setDeviceParam(int location, String value, GenerateListener listener, int indicator) {
        BatchParamReader reader = new BatchParamReader();
        ConfigKey name = null;

        if (location == 0)
            name = ConfigKey.DeviceParamBatchNo;
        else if (location == 1)
            name = ConfigKey.DeviceParamFlowNo;
        reader.setValue(name, value);

        listener.onGenerate();
    }

    public void setTimeout(int value, StatusListener listener) {

    }

    public void sendFrame(int value, byte[] bytes, AbortListener listener) {

    }

    public void sendPacket(int value, byte[] bytes, PowerOffListener listener) {

    }

    public void sendBlock(int value, byte[] bytes, HeartbeatListener listener) {

    }

    public void setRange(int value, int value2, DoneListener listener) {

    }

    public void setErrorCallback(ResetListener listener) {

    }

    /**
     * The firmware version is the title returned by Controller.readStatus, delivered through
     * onSerial.
     */
    public void getFirmwareVersion(SerialListener listener) {
        TitleResult r = Controller.readStatus();
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onSerial(r.title);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    public boolean isConnected() {
        return Controller.isConnected();
    }

    /**
     * Success is judged by a readPosInfo round trip to the terminal; onSleep follows when it
     * returns NOERROR.
     */
    public void resetDevice(SleepListener listener) {
        BaseResult r = Controller.readPosInfo();
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onSleep();
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * keyValue is read as 20 bytes: 0-7 and 8-15 are the two halves of a double-length key, 16-19
     * the check value. The key is always loaded as the KEK at KeyIndex.INDEX0; onWrite needs both
     * NOERROR and accepted set, otherwise the failure goes through fail.
     */
    public void verifyMasterKey(Byte index, byte[] keyValue, WriteListener listener) {
        byte[] keyLeft = new byte[8];
        byte[] keyRight = new byte[8];
        byte[] kcvValue = new byte[4];

        ByteUtils3.copyRange(keyLeft, 0, keyValue, 0, 8);
        ByteUtils3.copyRange(keyRight, 0, keyValue, 8, 8);
        ByteUtils3.copyRange(kcvValue, 0, keyValue, 16, 4);

        TokenResult r = Controller.loadMainKey(KeyType.KEK, KeyIndex.INDEX0, KeyLength.DOUBLE, keyLeft, keyRight, kcvValue);

        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.accepted ) listener.onWrite();
            else fail(listener,"Master key verification failed");
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Loads an encrypted working key into slot KeyIndex.values()[index], so index must lie within
     * that enum's range. keyValue uses the same 8+8+4 layout as verifyMasterKey; apart from the
     * callback, the byte 1 here is the only difference from verifyMacKey (2) and verifyTrackKey
     * (3).
     */
    public void verifyPinKey(Byte index, byte[] keyValue, QueryListener listener) {
        EnabledResult r = Controller.loadEncryptedKey(KeyIndex.values()[index], WorkKeyType.DOUBLE,
                (byte)1, ByteUtils3.slice(keyValue,0,8), ByteUtils3.slice(keyValue,8,8), ByteUtils3.slice(keyValue,16,4));


        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.enabled) listener.onQuery();
            else fail(listener,"PIN key verification failed");
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Same layout and slot rule as verifyPinKey, with byte 2; onMagneticStart signals a NOERROR
     * result whose enabled flag is set.
     */
    public void verifyMacKey(Byte index, byte[] keyValue, MagneticListener listener) {
        EnabledResult r = Controller.loadEncryptedKey(KeyIndex.values()[index], WorkKeyType.DOUBLE,
                (byte)2, ByteUtils3.slice(keyValue,0,8), ByteUtils3.slice(keyValue,8,8), ByteUtils3.slice(keyValue,16,4));


        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.enabled ) listener.onMagneticStart();
            else fail(listener,"MAC key check failed");
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Same as verifyPinKey with byte 3, reporting success through onUpdate.
     */
    public void verifyTrackKey(Byte index, byte[] keyValue, UpdateListener listener) {
        EnabledResult r = Controller.loadEncryptedKey(KeyIndex.values()[index], WorkKeyType.DOUBLE,
                (byte)3, ByteUtils3.slice(keyValue,0,8), ByteUtils3.slice(keyValue,8,8), ByteUtils3.slice(keyValue,16,4));


        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.enabled ) listener.onUpdate();
            else fail(listener,"Track key check failed");
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Uses the PIN-input command with tlvKey.key as its text; only PinInputState.OK delivers the
     * payload, and any other state is reported through fail with the state's name.
     */
    public void readTerminalData(KeyValue tlvKey, ByteArrayListener listener) {
        CardInfoResult r = Controller.inputPin((byte) 0x06, (byte) 0x3c, tlvKey.key);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            if( r.cardInfo.equals(PinInputState.OK) )
                listener.onBytes(r.payload);
            else fail(listener,r.cardInfo.name());
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Computes a MAC in CryptoMode.UCB over the whole title array and returns the MAC bytes
     * through onResponseBytes.
     */
    public void sendUcbCommand(byte[] title, ResponseDataListener listener) {
        MacResult r = Controller.calMac(CryptoMode.UCB, title, title.length);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onResponseBytes(r.mac);
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Runs the EMV flow: requests online processing, then, if the terminal allows it, fetches the
     * transaction data, sizes the ICC data and reports it. deviceListener is called before
     * listener.onData.
     */
    public void startPboc(TransOptions transInfo, DeviceListener deviceListener, DataListener listener) {

        long amt = Long.parseLong(transInfo.amount);
        long cur = Long.parseLong(transInfo.currency);
        CardFunction transType =  CardFunction.FUNC_SALE;
        // The cvm byte selects the transaction kind: 32 gives a void, 48 a balance inquiry, and 0
        // or any other value a sale; 0x30 is 48, so it yields FUNC_BALANCE.
        switch( transInfo.cvm.byteValue() ) {
            case 0: break;
            case 32: transType = CardFunction.FUNC_VOID_SALE; break;
            case 48: transType =  CardFunction.FUNC_BALANCE; break;
        }
        // PIN bypass and sale scope are fixed; only pinRequired varies the last argument, YES when
        // set.
        PinBypass pinByPass = PinBypass.FORBIT;
        SaleScope saleScope = SaleScope.FULL;
        YesNo amt1 = YesNo.NO;
        if (transInfo.pinRequired)
            amt1 = YesNo.YES;

        logInfo("Process PBOC...");

        PresenceResult r = Controller.sendOnlineRequest(amt, cur, transType, pinByPass, saleScope, amt1);

        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            // Only SUCC, ONLINE and ACCEPT go on to data retrieval; any other presence info is
            // reported as OTHERERR with the info name.
            if (r.info.equals(PresenceInfo.SUCC) || r.info.equals(PresenceInfo.ONLINE) || r.info.equals(PresenceInfo.ACCEPT)) {
                logInfo("Get emv data...");
                BulkResult emvresult = Controller.getFuncData(transType, true);
                if (emvresult.resultCode.equals(ErrorCode2.NOERROR)) {
                    ByteHolder byteHolder = new ByteHolder();
                    // The category becomes lastTrackData, so a following getEncPinblock works on
                    // this card's data.
                    lastTrackData = emvresult.category;
                    Log.w(TAG, "MfstartPBOC");
                    Vector<TlvEntry> list = new Vector<>();
                    byte[] data = emvresult.header;
                    // header is parsed as TLV only to check for the CVM results tag; the ICC data
                    // returned is copied from header using count.
                    ByteUtils3.parseTlvList(list, data,data.length);


                    byte[] iccData = null;
                    boolean findTag =false;
                    for (TlvEntry tlv2 : list) {
                        if (tlv2.isTag(EmvTag.TAG_CVM_RESULTS)) {
                            findTag = true;
                            break;
                        }
                    }
                    // When the tag is missing, iccData is count + 6 bytes: the first count bytes
                    // come from header and six more are copied in after them, so a count of 120
                    // gives a 126-byte buffer with the extra bytes at offsets 120 to 125.
                    if( !findTag ) {
                        Log.w(TAG, "MfstartPBOC: not find 9F34 add 3F 00 00");
                        iccData = new byte[emvresult.count + 6];
                        ByteUtils3.copyBytes(iccData, emvresult.header, emvresult.count);
                        byte[] b= ByteUtils3.hexStringToBytes("");
                        ByteUtils3.copyRange(iccData,emvresult.count,b,0,6);
                    } else {
                        iccData = new byte[emvresult.count];
                        ByteUtils3.copyBytes(iccData, emvresult.header, emvresult.count);
                    }

                    byteHolder.setPayload(iccData);
                    // The note, description and label of the EMV result are passed on as the code,
                    // name and address of a DeviceInfo.
                    DeviceInfo emvInfo = new DeviceInfo();
                    emvInfo.setCode(emvresult.note);
                    emvInfo.setName(emvresult.description);
                    emvInfo.setAddress(emvresult.label);
                    deviceListener.onDeviceInfo(emvInfo);
                    listener.onData(byteHolder);
                } else {
                    listener.onError(emvresult.resultCode.ordinal(), emvresult.resultCode.toDisplayName());
                }
            } else {
                listener.onError(ErrorCode2.OTHERERR.ordinal(), r.info.name());
            }
        } else {
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
        }
    }


    /**
     * Optionally completes EMV processing with data from tlvData first, then asks the terminal for
     * a fixed set of EMV tags and returns the raw response bytes as the image. With no tlvData or
     * no value, the processing step is skipped and only the tag read runs.
     */
    public void readCardInfo(KeyValue tlvData, ImageListener listener) {
        if (tlvData != null && tlvData.value != null) {
            int flag = 1;
            // value is hex text; a key of "00" makes the first emvProcess argument true, any other
            // key false.
            byte[] parameter = ByteUtils3.hexToBytes(tlvData.value, tlvData.value.length(), flag);
            BaseResult r = Controller.emvProcess(tlvData.key.equals("00"), parameter, parameter.length);
            if (r.resultCode.equals(ErrorCode2.NOERROR)) {
                ImageHolder img = new ImageHolder();

                // The list includes standard EMV tags such as the application cryptogram 9F26, TVR
                // 95, AID 4F, TSI 9B, ATC 9F36, AIP 82, unpredictable number 9F37 and application
                // label 50, requested in this order.
                List<byte[]> tagList = new ArrayList<>();
                tagList.add(new byte[]{(byte) 0x9F, 0x26});
                tagList.add(new byte[]{(byte) 0x95});
                tagList.add(new byte[]{(byte) 0x4F});
                tagList.add(new byte[]{});
                tagList.add(new byte[]{(byte) 0x9b});
                tagList.add(new byte[]{(byte) 0x9F, 0x36});
                tagList.add(new byte[]{(byte) 0x82});
                tagList.add(new byte[]{(byte)0x9F, 0x37});
                tagList.add(new byte[]{(byte)0x50});

                // The response header is handed back as is through ImageHolder, without parsing.
                BulkResult imageResult = Controller.getTlvData(tagList, false);
                if (imageResult.resultCode.equals(ErrorCode2.NOERROR)) {
                    byte[] bytes = imageResult.header;
                    img.setImage(bytes);
                    listener.onImage(img);
                } else
                    listener.onError(imageResult.resultCode.ordinal(), imageResult.resultCode.toDisplayName());
            } else
                listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
        } else {
            ImageHolder img = new ImageHolder();

            // Same tag list as the branch above; both lists must be changed together for the two
            // paths to return the same tags.
            List<byte[]> tagList = new ArrayList<>();
            tagList.add(new byte[]{(byte) 0x9F, 0x26});
            tagList.add(new byte[]{(byte) 0x95});
            tagList.add(new byte[]{(byte) 0x4F});
            tagList.add(new byte[]{});
            tagList.add(new byte[]{(byte) 0x9b});
            tagList.add(new byte[]{(byte) 0x9F, 0x36});
            tagList.add(new byte[]{(byte) 0x82});
            tagList.add(new byte[]{(byte)0x9F, 0x37});
            tagList.add(new byte[]{(byte)0x50});

            BulkResult imageResult = Controller.getTlvData(tagList, false);
            if (imageResult.resultCode.equals(ErrorCode2.NOERROR)) {
                byte[] bytes = imageResult.header;
                img.setImage(bytes);
                listener.onImage(img);
            } else
                listener.onError(imageResult.resultCode.ordinal(), imageResult.resultCode.toDisplayName());
        }
    }


    public void sendOnlineProcessResult(int value, SignDataListener listener) {

    }

    public void startTransaction(PrintItem printItem, ResponseListener listener) {

    }

    public void setPinCallback(KeyCodeListener listener) {

    }

    public void setDisplayCallback(int value, CompleteListener listener) {

    }

    public void setKeyCallback(StartListener listener) {

    }

    public void shutdown() {
        Controller.cancelComm();
    }

    public void setCancelCallback(FinishListener listener) {

    }

    public void setPinInput(String value, ProgressListener listener) {

    }

    /**
     * Adds one AID record, given as raw bytes, through getKeyValueByType with AidAction.ADD;
     * onConnected signals success.
     */
    public void addEmvAid(byte[] value, ConnectListener2 listener) {
        BaseResult r = Controller.getKeyValueByType(AidAction.ADD, value);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onConnected();
        } else {
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
        }
    }

    /**
     * Clears the AID list with AidAction.CLEAR; no data is needed, so null is passed.
     */
    public void clearEmvAid(CancelListener listener) {
        BaseResult r = Controller.getKeyValueByType(AidAction.CLEAR, null);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {

            listener.onCancel();
        } else {
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
        }
    }

    /**
     * CAPK records go through getKeyValue with DataKeyOp rather than the AID call; onTime signals
     * a successful add.
     */
    public void addEmvCapk(byte[] value, TimeListener listener) {
        BaseResult r = Controller.getKeyValue(DataKeyOp.ADD, value);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onTime();
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());
    }

    /**
     * Clears the CAPKs with DataKeyOp.CLEAR and null data, reporting success through onExit.
     */
    public void clearEmvCapk(ExitListener listener) {
        BaseResult r = Controller.getKeyValue(DataKeyOp.CLEAR, null);
        if (r.resultCode.equals(ErrorCode2.NOERROR)) {
            listener.onExit();
        } else
            listener.onError(r.resultCode.ordinal(), r.resultCode.toDisplayName());

    }
}
