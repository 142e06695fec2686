/*
 * Adapts a Bluetooth card terminal to the PosManager interface by forwarding each request to
 * static Controller calls and reporting outcomes to one PosManagerListener. Most operations start
 * a new worker thread, store their results in instance fields, then post one of the prebuilt
 * Runnable fields to a Handler, which reads those fields when it runs and calls the matching
 * listener method. startSwiper, getPinBlock and cancelSwiper instead run and block on the caller's
 * thread. A successful card read in startSwiper stores the card number that getPinBlock and
 * getEncryptionData require, so it must come first.
 */
package com.mf.mpos.yeepay2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.CryptoMode;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.KeyIndex;
import com.mf.mpos.pub.PosConstants.KeyLength;
import com.mf.mpos.pub.PosConstants.KeyLoadState;
import com.mf.mpos.pub.PosConstants.KeyType;
import com.mf.mpos.pub.PosConstants.PinInputState;
import com.mf.mpos.pub.PosConstants.WorkKeyType;
import com.mf.mpos.pub.QrCodeEncoder;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.EnabledResult;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TlvSystemInfoResult;
import com.mf.mpos.pub.result.TokenResult;
import com.mf.mpos.util.ByteUtils3;
import com.yeepay.mpos.money.manager.PosManager;
import com.yeepay.mpos.money.manager.PosManagerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PosManager implementation
 * 蓝牙
 */
public class BluetoothPosManager implements PosManager {
    private static final String TAG = "YeepayPosManager";
    /**
     * Created lazily by getInstance, which is not synchronized; the Context passed on the first
     * call is the one kept for later calls.
     */
    private static BluetoothPosManager instance;
    private Context context;
    private PosManagerListener listener;
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that first calls getInstance, and every listener callback runs on that thread.
     */
    private Handler handler;

    /**
     * Card number from the last successful read; startSwiper clears it to an empty string, and
     * getPinBlock and getEncryptionData refuse to run while it is empty.
     */
    private String pan;
    /**
     * Int code set by the reader's progress bytes in startSwiper and read by cardDetectedCallback.
     */
    private int cardType;
    /**
     * Replaced as a whole by saveCardInfo on each successful card read and handed to the listener
     * as is.
     */
    private Map<String, String> cardInfo;
    private Map<String, String> deviceInfo;
    private String pinBlock;
    /**
     * Each failure path sets this just before posting errorCallback, which reads it when it runs
     * rather than when it is posted.
     */
    private int errorCode;
    private String mac;
    private String macRandom;
    private String terminalType;
    private String snNumber;
    private String randomFactor;
    private String encryptionResult;
    private String appVersion;
    /**
     * Outcome of the last updateMainKey load, reported through masterKeyCallback.
     */
    private boolean masterKeyReady;
    /**
     * Outcome of the last updateWorkingKey load, reported through workingKeyCallback.
     */
    private boolean workingKeyReady;
    private String pbocSecondResult;
    private boolean qrCodeShown;
    private String batteryLevel;

    /**
     * Prepended to the device serial number to form both the KSN and TERMINALSN entries in
     * readDeviceInfo.
     */
    private final String ksnPrefix = "00003103";
    /**
     * List passed to onDeviceListRefresh when a scan's delay expires.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();

    /**
     * Private so that instances come only from getInstance; the SDK is initialised once, when the
     * single instance is built.
     */
    private BluetoothPosManager(Context context) {
        this.context = context;
        handler = new Handler();
        initSdk();
    }

    /**
     * Returns the shared instance, creating it on the first call; the first caller's thread must
     * have a Looper because the constructor creates the Handler there.
     */
    public static BluetoothPosManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothPosManager(context);
        }
        return instance;
    }

    private void initSdk() {
        // Sets the Controller up for a Bluetooth link; later Controller calls in this class depend
        // on this having run.
        Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 41);
    }

    /**
     * Stores the fields of a card read under fixed upper-case keys; every key is present even when
     * its value is null.
     */
    private void saveCardInfo(String cardType, String pan, String expired, String crdsqn, String track2, String track3, String iCdata) {
        cardInfo = new HashMap<>();
        cardInfo.put("CARDTYPE", cardType);
        cardInfo.put("CARDNUMBER", pan);
        cardInfo.put("EXPIRED", expired);
        cardInfo.put("CRDSQN", crdsqn);
        cardInfo.put("TRACK2", track2);
        cardInfo.put("TRACK3", track3);
        cardInfo.put("ICDATA", iCdata);
    }

    private void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Reads device status and, when the battery state is at or below 1, posts error 100 itself and
     * returns true, so callers only need to return. Not connected or a failed status read returns
     * false and lets the operation continue. Being synchronized on this instance, it waits while
     * another thread is inside startSwiper or getPinBlock.
     */
    private synchronized boolean isBatteryLow() {
        if (isConnected()) {
            SystemInfoResult systemInfo = Controller.readPosInfoDetail();
            if (systemInfo.resultCode == ErrorCode2.NOERROR) {
                Log.d(TAG, "getBatteryState:" + BatteryLevelUtil.formatLevel(systemInfo.state));
                // States 0 and 1 count as low: state 1 stops the operation, state 2 lets it go on.
                if (systemInfo.state <= 1) {
                    errorCode = 100; // battery low
                    handler.post(errorCallback);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setListener(PosManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void startScan(String[] devInfo, long timeOut) {
        Log.d(TAG, "startScan");
        // This local Handler is created on the calling thread, so startScan must be called from a
        // thread with a Looper; the delayed task runs on that thread after timeOut milliseconds.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the delay ends, the Bluetooth link is dropped before the current deviceList
                // is reported.
                Controller.disconnectBluetooth();
                listener.onDeviceListRefresh(deviceList);
                Log.d(TAG, "onDeviceListRefresh");
            }
        }, timeOut);
    }

    @Override
    public void stopScan() {
        Log.d(TAG, "stopScan");
        Controller.disconnectBluetooth();
    }

    @Override
    public void connectDevice(String devAddress, long timeOut) {
        Log.d(TAG, "connectDevice devAddress:" + devAddress + "timeout:"+ timeOut);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (Controller.isConnected())
                    Controller.disconnectPos();
                if (Controller.connectPos(devAddress).connected){
                    Log.d(TAG, "onDeviceConnected 1");
                    handler.post(connectedCallback);
                } else {
                    handler.post(connectFailedCallback);
                }
            }
        });
        thread.start();
    }

    @Override
    public void disconnectDevice() {
        // Runs on the caller's thread and posts the disconnected callback whatever disconnectPos
        // does.
        Log.d(TAG, "disconnectDevice");
        Controller.disconnectPos();
        handler.post(disconnectedCallback);
    }

    @Override
    public boolean isConnected() {
        Log.d(TAG, "isConnected");
        return Controller.isConnected();
    }

    @Override
    public synchronized void readDeviceInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                // A fresh map each call, so entries from a previous read do not carry over.
                deviceInfo = new HashMap<>();
                SystemInfoResult systemInfo = Controller.readPosInfoDetail();
                if (systemInfo.resultCode == ErrorCode2.NOERROR) {
                    Log.d(TAG, "getBatteryState:" + BatteryLevelUtil.formatLevel(systemInfo.state));
                    if (systemInfo.state <= 1) {
                        errorCode = 100; // battery low
                        handler.post(errorCallback);
                        return;
                    }
                    deviceInfo.put("KSN", ksnPrefix + systemInfo.serialNo);
                    deviceInfo.put("APPVERSION", systemInfo.token);
                    deviceInfo.put("FWVERSION", systemInfo.token);
                    deviceInfo.put("TERMINALSN", ksnPrefix + systemInfo.serialNo);
                    deviceInfo.put("HARDWAREVERSION", systemInfo.token);
                    // Maps the loaded-key state to two flags: a loaded work key implies a loaded
                    // master key, so WORKKEYLOAD gives 01/01, MAINKEYLOAD gives 01/00, and any
                    // other state gives 00/00.
                    KeyLoadState state = systemInfo.keyType;
                    if (state == KeyLoadState.WORKKEYLOAD) {
                        deviceInfo.put("ISTMK", "01");
                        deviceInfo.put("ISTWK", "01");
                    } else if (state == KeyLoadState.MAINKEYLOAD) {
                        deviceInfo.put("ISTMK", "01");
                        deviceInfo.put("ISTWK", "00");
                    } else {
                        deviceInfo.put("ISTMK", "00");
                        deviceInfo.put("ISTWK", "00");
                    }
                    Log.d(TAG, "getDeviceInfo:" + ByteUtils3.mapToString(deviceInfo));
                    handler.post(deviceInfoCallback);
                }
            }
        });
        thread.start();
    }

    @Override
    public synchronized void readBattery() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                SystemInfoResult systemInfo = Controller.readPosInfoDetail();
                if (systemInfo.resultCode != ErrorCode2.NOERROR) {
                    errorCode = 999; // other error
                    handler.post(errorCallback);
                    return;
                }
                Log.d(TAG, "getBatteryState:" + BatteryLevelUtil.formatLevel(systemInfo.state));
                batteryLevel = BatteryLevelUtil.formatLevel(systemInfo.state);
                handler.post(batteryCallback);
            }
        });
        thread.start();
    }

    @Override
    public synchronized void startSwiper(int transType, String amount, int timeOut, String orderid) {
        if (!isConnected()) {
            errorCode = 111; // device not connected
            handler.post(errorCallback);
            return;
        }
        if (isBatteryLow()) {
            return;
        }
        Controller.readPosInfo();
        Log.d(TAG, "startSwiper transType:" + transType);
        Log.d(TAG, "startSwiper amt:" + amount);
        Log.d(TAG, "startSwiper time:" + timeOut);
        Log.d(TAG, "startSwiper tranLogNo:" + orderid);
        // Clearing the previous card number makes getPinBlock and getEncryptionData fail until
        // this read yields a new one.
        setPan("");
        handler.post(waitingSwipeCallback);
        ReadCardParam param = new ReadCardParam();
        param.setEnabled(true);
        // Parsed before the try block, so an amount that is not a decimal integer throws
        // NumberFormatException to the caller instead of reaching onError.
        param.setAmount(Long.parseLong(amount));
        param.setKeyIndex((byte)0);
        param.setKeyType((byte)0x06);
        // The cast keeps only the low 8 bits: a timeOut of 200 becomes the byte -56.
        param.setTimeout((byte) timeOut);
        // transType 0, 1 and 2 select sale, balance and void sale; any other value leaves the
        // function unset and only sets an empty display name.
        switch (transType) {
            case 0:
                param.setFunction(CardFunction.FUNC_SALE);
                break;
            case 1:
                param.setFunction(CardFunction.FUNC_BALANCE);
                break;
            case 2:
                param.setFunction(CardFunction.FUNC_VOID_SALE);
                break;
            default:
                param.setDisplayName("");
                break;
        }
        param.setTransInfo(new ReadCardParam.ReadCardCallback() {
            @Override
            public void handleByte(byte b) {
                // Progress bytes from the reader are turned into card type codes: 0x05 gives 2,
                // 0x07 gives 1, 0x06 gives 0, and other bytes are ignored. Each match posts
                // cardDetectedCallback before the read finishes.
                switch (b) {
                    case 0x05:
                        cardType = Integer.parseInt("2");
                        handler.post(cardDetectedCallback);
                        break;
                    case 0x07:
                        cardType = Integer.parseInt("1");
                        handler.post(cardDetectedCallback);
                        break;
                    case 0x06:
                        cardType = Integer.parseInt("0");
                        handler.post(cardDetectedCallback);
                }
            }

            @Override
            public void handleInt(int i) {

            }
        });
        param.setMessage(orderid);
        try {
            CardReadResult readResult = Controller.doTransaction(param);
            Log.d(TAG, "ReadCard result:" + readResult.resultCode);
            if (readResult.resultCode.equals(ErrorCode2.NOERROR)) {
                Log.d(TAG, "StartEmv cardType:" + readResult.status);
                // Status 1, 2 and 3 mean card data came back; 4 asks for an IC card, 5 is a
                // timeout, 6 is a read error (102), 0 is the cancel key, and anything else is
                // error 999.
                switch (readResult.status) {
                    case 1:
                    case 2:
                    case 3:
                        // This local String hides the int field of the same name, so the field set
                        // by handleByte is not changed here; status 1 gives "2", status 2 gives
                        // "0", status 3 gives "1".
                        String cardType;
                        if (readResult.status == 1) {
                            cardType = "2";
                        } else if (readResult.status == 2) {
                            cardType = "0";
                        } else {
                            cardType = "1";
                        }
                        // Storing the card number here is what unlocks getPinBlock and
                        // getEncryptionData for this card.
                        setPan(readResult.pan);
                        saveCardInfo(cardType, readResult.pan, readResult.expiry, readResult.cardSeqNo, readResult.track2, readResult.track3, readResult.iccData);
                        handler.post(cardInfoCallback);
                        break;
                    case 4:
                        handler.post(needIcCardCallback);
                        break;
                    case 5:
                        Log.d(TAG, "startSwiper timeOUt");
                        handler.post(timeoutCallback);
                        break;
                    case 6:
                        errorCode = 102; // read card error
                        handler.post(errorCallback);
                        break;
                    case 0:
                        Log.d(TAG, "startSwiper onPressCancelKey");
                        handler.post(cancelKeyCallback);
                        break;
                    default:
                        errorCode = 999; // other error
                        handler.post(errorCallback);
                        break;
                }
            } else if (readResult.resultCode == ErrorCode2.TIMEOUT) {
                Log.d(TAG, "ReadCard timeOUt 2");
                handler.post(timeoutCallback);
            } else if (readResult.resultCode == ErrorCode2.CANCEL){
                handler.post(cancelKeyCallback);
            } else if (readResult.resultCode == ErrorCode2.CONNDISCONNECT){
                errorCode = 111; // device not connected
                handler.post(errorCallback);
            } else {
                Log.d(TAG, "Constants.ERROR_READ_ERROR");
                errorCode = 102; // read card error
                handler.post(errorCallback);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            errorCode = 102; // read card error
            handler.post(errorCallback);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 102; // read card error
            handler.post(errorCallback);
        }
    }

    @Override
    public void cancelSwiper() {
        if (!isConnected()) {
            errorCode = 111; // device not connected
            handler.post(errorCallback);
            return;
        }
        Log.d(TAG, "cancelSwiper");
        Controller.cancelComm();
    }

    @Override
    public synchronized void updateMainKey(int type, String mainKey) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                if (type < 0 || type > 2) {
                    errorCode = 107; // invalid key
                    handler.post(errorCallback);
                    return;
                }
                if (mainKey == null || mainKey.isEmpty()) {
                    errorCode = 107; // invalid key
                    handler.post(errorCallback);
                    return;
                }
                final byte[] d1, d2, cv;
                if (type == 0) {
                    if (mainKey.length() != 24) {
                        errorCode = 107; // invalid key
                        handler.post(errorCallback);
                        return;
                    }
                    d1 = ByteUtils3.decodeHexSlice(mainKey, 0, 16, 0);
                    d2 = ByteUtils3.decodeHexSlice(mainKey, 0, 16, 0);
                    cv = ByteUtils3.decodeHexSlice(mainKey, 16, 8, 0);
                } else {
                    // Type 1 needs exactly 40 characters while type 2 needs at least 40: a
                    // 48-character key passes for type 2, which uses only the first 40, but fails
                    // for type 1.
                    if ((type == 1 && mainKey.length() != 40) || mainKey.length() < 40) {
                        errorCode = 107; // invalid key
                        handler.post(errorCallback);
                        return;
                    }
                    d1 = ByteUtils3.decodeHexSlice(mainKey, 0, 16, 0);
                    d2 = ByteUtils3.decodeHexSlice(mainKey, 16, 16, 0);
                    cv = ByteUtils3.decodeHexSlice(mainKey, 32, 8, 0);
                }
                Log.d(TAG, "updateMainKey type:" + type);
                ByteUtils3.logBytes(TAG, "updateMainKey kvc", cv);
                TokenResult loadMainKeyResult = Controller.loadMainKey(KeyType.KEK, KeyIndex.INDEX0, KeyLength.DOUBLE, d1, d2, cv);
                // The listener receives the accepted flag, so a rejected load still arrives
                // through onUpdateMasterKey and not through onError.
                masterKeyReady = loadMainKeyResult.accepted;
                handler.post(masterKeyCallback);
            }
        });
        thread.start();
    }

    @Override
    public synchronized void updateWorkingKey(String macKey, String trackKey, String pinKey) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                KeyIndex keyIndex = KeyIndex.INDEX0;
                if (macKey == null || pinKey == null) {
                    errorCode = 107; // invalid key
                    handler.post(errorCallback);
                    return;
                }
                if (macKey.length() != pinKey.length()) {
                    errorCode = 107; // invalid key
                    handler.post(errorCallback);
                    return;
                }
                String key;
                // For 24-character keys, each key is preceded by its own first 16 characters.
                // Every part is then 40 characters, so the string is 120 hex characters long, the
                // same as three 40-character keys joined; the MAC key part appears twice in both
                // branches.
                if (pinKey.length() == 24) {
                    key = pinKey.substring(0, pinKey.length() - 8) + pinKey + macKey.substring(0, macKey.length() - 8) + macKey + macKey.substring(0, macKey.length() - 8) + macKey;
                } else {
                    key = pinKey + macKey + macKey;
                }
                byte[] keyArrays = ByteUtils3.hexStringToBytes(key);
                EnabledResult loadWorkKeyResult = Controller.loadWorkKey(keyIndex, WorkKeyType.DOUBLEMAG, keyArrays, keyArrays.length);
                // As with the master key, a refused load is reported through onUpdateWorkingKey
                // with false rather than through onError.
                workingKeyReady = loadWorkKeyResult.enabled;
                handler.post(workingKeyCallback);
            }
        });
        thread.start();
    }

    @Override
    public synchronized void getPinBlock(int type, int waitTime) {
        if (!isConnected()) {
            errorCode = 111; // device not connected
            handler.post(errorCallback);
            return;
        }
        if (isBatteryLow()) {
            return;
        }
        Log.d(TAG, "getPinBlock type:" + type);
        if (type == 0) {
            pinBlock = "";
            handler.post(encryptPinCallback);
            return;
        }
        if (pan == null || pan.isEmpty()) {
            errorCode = 106; // no card number
            handler.post(errorCallback);
            return;
        }
        CardInfoResult inputPinResult = Controller.inputPin((byte) 0x06, (byte) waitTime, pan);
        Log.d(TAG, "InputPin result:" + inputPinResult.resultCode);
        // Only an OK state yields a PIN block: a count of 0 gives an empty block, otherwise the
        // payload bytes are reported as hex.
        if (inputPinResult.resultCode == ErrorCode2.NOERROR) {
            if (inputPinResult.cardInfo.equals(PinInputState.OK)) {
                if (inputPinResult.count == 0) {
                    pinBlock = "";
                } else {
                    pinBlock = ByteUtils3.toHex(inputPinResult.payload);
                }
                handler.post(encryptPinCallback);
            } else if (inputPinResult.cardInfo.equals(PinInputState.CANCEL)){
                handler.post(cancelKeyCallback);
            }  else if (inputPinResult.cardInfo.equals(PinInputState.TIMEOUT)) {
                Log.d(TAG, "Inputpin timeOUt 1");
                handler.post(timeoutCallback);
            }
        } else if (inputPinResult.resultCode == ErrorCode2.TIMEOUT){
            Log.d(TAG, "Inputpin timeOUt 2");
            handler.post(timeoutCallback);
        } else if (inputPinResult.resultCode == ErrorCode2.CONNDISCONNECT){
            errorCode = 111; // device not connected
            handler.post(errorCallback);
        } else if (inputPinResult.resultCode == ErrorCode2.CANCEL){
            handler.post(cancelKeyCallback);
        } else {
            errorCode = 999; // other error
            handler.post(errorCallback);
        }
    }

    @Override
    public synchronized void calcMac(String string) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                Log.d(TAG, "calcMac data len:" + string.length());
                byte[] macData = ByteUtils3.hexToBytes(string, string.length(), 0);
                MacResult keySetResult = Controller.calMac(CryptoMode.ENCRYPTION_MAC_UPAY, macData, macData.length);
                if (keySetResult.resultCode.equals(ErrorCode2.NOERROR)) {
                    // mac is the mac bytes read as text, while macRandom is the random bytes
                    // written as hex.
                    mac = new String(keySetResult.mac);
                    macRandom = ByteUtils3.toHex(keySetResult.random);
                    Log.d(TAG, "calcMac mac:" + ByteUtils3.bytesToString(keySetResult.mac));
                    Log.d(TAG, "calcMac mMacRandom:" + ByteUtils3.bytesToString(keySetResult.random));
                    Log.d(TAG, "calcMac mac1:" + ByteUtils3.toHex(keySetResult.mac));
                    Log.d(TAG, "calcMac mMacRandom1:" + ByteUtils3.toHex(keySetResult.random));
                    handler.post(pinMacCallback);
                } else {
                    errorCode = 999; // other error
                    handler.post(errorCallback);
                }
            }
        });
        thread.start();
    }

    @Override
    public synchronized void getEncryptionData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                if (pan == null || pan.isEmpty()) {
                    errorCode = 108; // no card number
                    handler.post(errorCallback);
                    return;
                }
                SystemInfoResult systemInfo = Controller.readPosInfoDetail();
                TlvSystemInfoResult inputAppData = Controller.queryCardInfo(pan);
                // The terminal type is the fixed string "03", and appVersion takes the same status
                // token that readDeviceInfo reports as APPVERSION.
                terminalType = "03";
                snNumber = inputAppData.tusnValue;
                randomFactor = inputAppData.randomValue;
                encryptionResult = inputAppData.sndataValue;
                appVersion = systemInfo.token;
                Log.d(TAG, "getEncryptionData terminalType:" + terminalType);
                Log.d(TAG, "getEncryptionData SnNumber:" + snNumber);
                Log.d(TAG, "getEncryptionData randomFactor:" + randomFactor);
                Log.d(TAG, "getEncryptionData result:" + encryptionResult);
                Log.d(TAG, "getEncryptionData appVersion:" + appVersion);
                handler.post(encryptionDataCallback);
            }
        });
        thread.start();
    }

    @Override
    public synchronized void showQrCode(String qrCode, int showTime) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                Log.d(TAG, "getShowQRCode:" + qrCode);
                QrCodeEncoder.QrCodeResult qr = QrCodeEncoder.encode(qrCode);
                if (qr.type > 0) {
                    Controller.sendEncryptData(qr.type, showTime, qr.data);
                    qrCodeShown = true;
                    handler.post(qrCodeCallback);
                } else {
                    qrCodeShown = false;
                    handler.post(qrCodeCallback);
                }
            }
        });
        thread.start();
    }

    @Override
    public void backToMposHome() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isConnected()) {
                    errorCode = 111; // device not connected
                    handler.post(errorCallback);
                    return;
                }
                if (isBatteryLow()) {
                    return;
                }
                Controller.readPosInfo();
                handler.post(backHomeCallback);
            }
        });
        thread.start();
    }

    /**
     * Each callback is one Runnable built once and posted again on every event; it reads the
     * shared fields when the Handler runs it, so it reports the values current at that moment.
     */
    private Runnable connectedCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onDeviceConnected>>>");
                listener.onDeviceConnected();
            }
        }
    };

    private Runnable connectFailedCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onDeviceConnectedFailed>>>");
                listener.onDeviceConnectedFailed();
            }
        }
    };

    private Runnable disconnectedCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onDeviceDisconnected>>>");
                listener.onDeviceDisconnected();
            }
        }
    };

    /**
     * Passes the map built by the latest saveCardInfo call itself, not a copy made here.
     */
    private Runnable cardInfoCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onReturnCardInfo>>>");
                listener.onReturnCardInfo(cardInfo);
            }
        }
    };

    /**
     * Passes the int code set by the most recent progress byte in startSwiper.
     */
    private Runnable cardDetectedCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onDetectedCard>>>");
                listener.onDetectedCard(cardType);
            }
        }
    };

    /**
     * Passes the map filled by the latest readDeviceInfo.
     */
    private Runnable deviceInfoCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onReturnDeviceInfo>>>");
                listener.onReturnDeviceInfo(deviceInfo);
            }
        }
    };

    private Runnable waitingSwipeCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onWaitingForCardSwipe>>>");
                listener.onWaitingForCardSwipe();
            }
        }
    };

    private Runnable timeoutCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onTimeout>>>");
                listener.onTimeout();
            }
        }
    };

    /**
     * Reports whatever errorCode holds when this runs, so two failures posted before it runs both
     * report the later code.
     */
    private Runnable errorCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onError>>>" + errorCode);
                listener.onError(errorCode);
            }
        }
    };

    private Runnable needIcCardCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onNeedInsertICCard>>>");
                listener.onNeedInsertICCard();
            }
        }
    };

    /**
     * Passes the hex PIN block, or an empty string for type 0 or a zero-length entry.
     */
    private Runnable encryptPinCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onEncryptPin>>>");
                listener.onEncryptPin(pinBlock);
            }
        }
    };

    /**
     * Passes the MAC text and the hex random value set by the latest successful calcMac.
     */
    private Runnable pinMacCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onPinMac>>>");
                listener.onPinMac(mac, macRandom);
            }
        }
    };

    private Runnable cancelKeyCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onPressCancelKey>>>");
                listener.onPressCancelKey();
            }
        }
    };

    /**
     * Arguments follow the order of the listener method: terminal type, serial, random factor,
     * encrypted data, then version token.
     */
    private Runnable encryptionDataCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onEncryptionData>>>");
                listener.onEncryptionData(terminalType, snNumber, randomFactor, encryptionResult, appVersion);
            }
        }
    };

    /**
     * Passes the formatted level from the latest readBattery.
     */
    private Runnable batteryCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onBatteryElectricity>>>");
                listener.onBatteryElectricity(batteryLevel);
            }
        }
    };

    /**
     * Passes the flag set by showQrCode, true only when the encoded code was sent.
     */
    private Runnable qrCodeCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onDevQrcode>>>");
                listener.onDevQrcode(qrCodeShown);
            }
        }
    };

    private Runnable backHomeCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onBackMposHome>>>");
                // The argument is always true; this callback is posted only after the connection
                // and battery checks have passed.
                listener.onBackMposHome(true);
            }
        }
    };

    private Runnable pbocCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onPBOCSecondResult>>>");
                listener.onPBOCSecondResult(pbocSecondResult);
            }
        }
    };

    private Runnable masterKeyCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onUpdateMasterKey>>>");
                // Passes the accepted flag from the latest updateMainKey.
                listener.onUpdateMasterKey(masterKeyReady);
            }
        }
    };

    private Runnable workingKeyCallback = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                Log.d(TAG, ">>>onUpdateWorkingKey>>>");
                // Passes the enabled flag from the latest updateWorkingKey.
                listener.onUpdateWorkingKey(workingKeyReady);
            }
        }
    };
}
