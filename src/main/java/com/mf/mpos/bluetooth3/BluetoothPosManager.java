/*
 * Implements the PosManager contract for a Bluetooth card terminal by turning each delegate-facing
 * request into synchronous Controller or raw command calls and reporting the outcome through
 * PosManagerDelegate callbacks. Public methods hand the work to the private SdkBridge, which
 * returns a value on success and, on failure, reports a numeric error code through the delegate
 * before returning null, false or an empty string. Device discovery runs separately: startScan
 * drives the system adapter, a ScanReceiver forwards found devices on the main looper, and a
 * delayed stopScanTask ends the scan. The static delegate and the cached cardNumber are shared
 * across these paths, so the delegate registered last receives every callback.
 */
package com.mf.mpos.bluetooth3;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.bluetooth2.ReflectiveTaskRunner;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.FirmwareSource;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.result.BaseResult;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.ConfirmedResult;
import com.mf.mpos.pub.result.DetailResult;
import com.mf.mpos.pub.result.EnabledResult;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.ReasonResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TlvSystemInfoResult;
import com.mf.mpos.pub.result.TokenResult;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.util.ByteUtils3;
import com.dorvafen.messaging.HexStream;
import com.dorvafen.messaging.MessageComm;
import com.dorvafen.messaging.SdkCommand;
import com.zfzf.depend.PosManager;
import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;
import com.zfzf.depend.entity.EMVOnlineData;
import com.zfzf.depend.entity.InputInfoEntity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class BluetoothPosManager implements PosManager {
    /**
     * Shared instance created by the first getInstance call; later calls return it unchanged, so
     * the context passed to those calls is ignored.
     */
    public static BluetoothPosManager instance = null;
    private Handler mainHandler = null;
    public static final String LOG_TAG = "MFPosManager";

    private ScanReceiver scanReceiver = null;
    /**
     * Set only when startScan had to switch the adapter on; the receiver reads it on STATE_ON to
     * start the discovery that could not start yet, and stopScan clears it.
     */
    private volatile boolean discoveryPending = false;
    /**
     * One Runnable is kept so startScan can remove an earlier pending stop before posting a new
     * one.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            BluetoothPosManager.this.stopScan();
        }
    };
    private final ReflectiveTaskRunner sdkClient;
    private final Context context;
    /**
     * PAN from the last successful readCard; it stays empty until a read succeeds and is never
     * cleared on failure.
     */
    private String cardNumber = "";

    private final SdkBridge bridge;

    /**
     * The delegate is replaced on every call, not just on first creation, so callbacks from the
     * single instance always go to the latest caller.
     */
    public static BluetoothPosManager getInstance(Context context, PosManagerDelegate delegate) {
        if (BluetoothPosManager.instance == null) {
            BluetoothPosManager.instance = new BluetoothPosManager(context, delegate);
        }
        BluetoothPosManager.delegate = delegate;

        return BluetoothPosManager.instance;
    }

    /**
     * Shared by the instance, its ScanReceiver and SdkBridge; getInstance and the constructor both
     * overwrite it.
     */
    private static PosManagerDelegate delegate = null;

    /**
     * Controller.init runs before anything else touches Controller. The plug-out listener captures
     * the delegate passed here in m_delegate rather than reading the static field, so a later
     * getInstance with another delegate does not change where plug-out events go.
     */
    public BluetoothPosManager(Context context, PosManagerDelegate delegate) {
        final PosManagerDelegate m_delegate = delegate;

        Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 16);

        this.context = context;
        BluetoothPosManager.delegate = delegate;
        this.registerReceiver();
        mainHandler = new Handler(context.getMainLooper());
        this.sdkClient = new ReflectiveTaskRunner(new SdkBridge(), this.context);
        this.sdkClient.handler = mainHandler;
        bridge = new SdkBridge();

        // The listener is a static field on Controller, so each construction replaces the listener
        // set by any earlier one.
        Controller.pluginListener = new Controller.PluginListener() {
            @Override
            public void onPlugin(String address) {
                Log.i("MFPosManager", "listener device_Plugin "+address);
            }

            @Override
            public void onPlugout(String address) {
                Log.i("MFPosManager", "listener device_Plugout "+address);
                m_delegate.onDeviceDisConnected();
            }
        };
    }

    private void logMessage(String message) {
        Log.v(LOG_TAG, message);
    }

    /**
     * The receiver is registered on the application context, so unregisterReceiver must use that
     * same context; any exception is printed and scanning then simply gets no broadcasts.
     */
    private void registerReceiver() {
        try {
            this.scanReceiver = new ScanReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            this.context.getApplicationContext().registerReceiver(this.scanReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions, such as unregistering a receiver that was never registered, are printed and
     * ignored.
     */
    void unregisterReceiver() {
        try {
            this.context.getApplicationContext().unregisterReceiver(this.scanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * enable() only requests the change, so when the adapter was off discovery cannot start here;
     * discoveryPending lets the receiver start it once STATE_ON arrives. Any current terminal
     * connection is dropped first. The timeout is in seconds: timeOut 10 posts stopScanTask after
     * 10000 ms, and any earlier pending stop is removed, so only the latest timeout applies.
     */
    @Override
    public void startScan(int timeOut) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean enabled = adapter.isEnabled();
        if ( !enabled ) {
            adapter.enable();
        }
        Controller.disconnectPos();

        this.logMessage("Searching for devices.");
        adapter.cancelDiscovery();
        discoveryPending = !enabled;
        if (enabled) {
            adapter.startDiscovery();
        }
        this.mainHandler.removeCallbacks(this.stopScanTask);
        this.mainHandler.postDelayed(this.stopScanTask, timeOut * 1000);
    }

    /**
     * Clearing the flag first keeps a later STATE_ON broadcast from restarting discovery after the
     * scan has ended.
     */
    @Override
    public void stopScan() {
        discoveryPending = false;
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
    }

    /**
     * The bridge stops scanning before connecting. Success is decided by Controller.isConnected
     * afterwards rather than by any result from connectPos; on failure error code 2 is reported.
     */
    @Override
    public void connectDevice(final String address) {

        this.bridge.connectDevice(address);

        if (Controller.isConnected()) {
            delegate.onDeviceConnected();
        } else {
            delegate.onReceiveErrorCode(2, "Connected device error");
        }
    }

    @Override
    public boolean isConnected() {
        return Controller.isConnected();
    }

    /**
     * The disconnect callback is sent every time, whatever state the link was in.
     */
    @Override
    public void disconnect() {
        this.bridge.disconnect();

        delegate.onDeviceDisConnected();
    }

    /**
     * On failure the bridge has already reported error code 5, so no device callback follows.
     */
    @Override
    public void getDeviceInfo2() {

        DeviceInfoEntity device = bridge.getDeviceInfo();
        if (device != null) {
            delegate.onGetDeviceInfo(device);
        }
    }

    /**
     * The bridge returns an empty string on every failure path, after reporting its code, so only
     * a non-empty key reaches the delegate.
     */
    @Override
    public void getTransportSessionKey(String s) {
        String data = bridge.getTransportSessionKey(s);

        if (data.length() > 0) {
            delegate.onGetTransportSessionKey(data);
        }
    }

    @Override
    public void updateMasterKey(String s) {
        if (bridge.updateMasterKey(s)) {
            delegate.onUpdateMasterKeySuccess();
        }
    }

    @Override
    public void updateWorkingKey(String s) {

        if (bridge.updateWorkingKey(s)) {
            delegate.onUpdateWorkingKeySuccess();
        }
    }

    @Override
    public void addAid(String s) {

        // The bridge returns either true or false, so unboxing here cannot meet null; false means
        // code 9 was already reported.
        Boolean ret = bridge.addAid(s);

        if (ret) {
            delegate.onAddAidSuccess();
        }
    }

    @Override
    public void addRid(String s) {

        Boolean ret = bridge.addRid(s);
        if (ret) {
            delegate.onAddRidSuccess();
        }
    }

    /**
     * The timeout is not used; the cached PAN is sent at once, and it is an empty string before
     * any successful readCard.
     */
    @Override
    public void notifyCardNumber(int timeout) {

        delegate.onGetCardNumber(this.cardNumber);
    }

    /**
     * The result is always sent, true or false; the bridge reports no error code here.
     */
    @Override
    public void hasSufficientBattery() {

        boolean ret = bridge.hasSufficientBattery();
        delegate.onGetDeviceBattery(ret);
    }

    @Override
    public void reportError(int i, String s) {
    }

    @Override
    public void readCard(CardReadEntity cardEntity) {

        CardInfoEntity cardInfo = bridge.readCard(cardEntity);
        if (cardInfo != null) {
            delegate.onGetReadCardInfo(cardInfo);
        }
    }

    @Override
    public void readInput(InputInfoEntity inputInfoEntity) {

        String ret = bridge.readInput(inputInfoEntity);

        if ((ret != null) && (ret.length() > 0)) {
            delegate.onGetReadInputInfo(ret);
        }
    }

    @Override
    public void writeBackIcCard(EMVOnlineData emvOnlineData) {

        Boolean ret = bridge.writeBackIcCard(emvOnlineData);

        if (ret) {
            delegate.onGetICCardWriteback(ret);
        }
    }

    /**
     * The cancel callback is sent right after cancelComm, whether or not a read was running.
     */
    @Override
    public void cancelReadCard() {

        Controller.cancelComm();

        delegate.onCancelReadCard();
    }

    @Override
    public void calcMac(String s) {

        String ret = bridge.calcMac(s);
        if (ret != null) {
            delegate.onGetCalcMacResult(ret);
        }
    }

    @Override
    public void updateFirmware(String fileName) {

        Boolean ret = bridge.updateFirmware(fileName);
        if (ret) {
            delegate.onUpdateFirmwareSuccess();
        }
    }

    @Override
    public void generateQrCode(int i, String s) {

        Boolean ret = bridge.generateQrCode(i, s);

        if (ret) {
            delegate.onGenerateQRCodeSuccess();
        }
    }

    /**
     * The bridge calls onSetTransactionInfoSuccess itself on success, so its return value is not
     * needed here.
     */
    @Override
    public void setTransactionInfo(String s) {
        this.bridge.setTransactionInfo(s);
    }

    /**
     * As with setTransactionInfo, the bridge sends the success callback, and its returned string
     * is dropped.
     */
    @Override
    public void getTransactionInfo2() {

        this.bridge.getTransactionInfo();
    }

    /**
     * Reacts to device-found and adapter-state broadcasts; the ACL-disconnect branch is empty, and
     * any exception inside onReceive is swallowed.
     */
    class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        BluetoothPosManager.this.logMessage("Find Bluetooth device " + device.getName() + " " + device.getAddress());
                        // Posting to the main handler makes onScannerResult run on the main
                        // looper.
                        BluetoothPosManager.this.mainHandler.post(new Runnable() {
                            public void run() {
                                BluetoothPosManager.delegate.onScannerResult(device);
                            }
                        });
                    }
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    // Only STATE_ON while a discovery is pending starts discovery; clearing the
                    // flag first means a repeated STATE_ON broadcast cannot start it twice.
                    if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON
                            && BluetoothPosManager.this.discoveryPending) {
                        BluetoothPosManager.this.discoveryPending = false;
                        BluetoothAdapter.getDefaultAdapter().startDiscovery();
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Synchronous wrappers over Controller and MessageComm. Each wrapper reports failures with its
     * own error code: 5 device info, 6 or 14 session key, 7 master key, 8 work key, 9 AID, 10 RID,
     * 11 or 13 card read, 14 input, 16 IC write-back, 18 MAC, 19 firmware file, 20 QR code, 21 and
     * 22 transaction info.
     */
    private class SdkBridge {

        public void reportError(int errCode, String message) {

            delegate.onReceiveErrorCode(errCode, message);
        }

        public void connectDevice(String address) {

            BluetoothPosManager.this.stopScan();
            Controller.connectPos(address);
        }

        public void disconnect() {
            Controller.disconnectPos();
        }

        /**
         * Only NOERROR builds an entity; the reported device type is always 0, and the same state
         * value that feeds the charge percentage here is what hasSufficientBattery compares
         * against 2.
         */
        public DeviceInfoEntity getDeviceInfo() {

            SystemInfoResult systemInfo = Controller.readPosInfoDetail();
            if (systemInfo.resultCode != PosConstants.ErrorCode2.NOERROR) {
                this.reportError(5, "Error getting device information");
                return null;
            }
            DeviceInfoEntity result = new DeviceInfoEntity();
            result.setDeviceType(0); //fixed value
            result.setKsn(systemInfo.serialNo);
            result.setCurrentElePer(systemInfo.state);
            result.setFirmwareVer(systemInfo.version);
            return result;
        }

        /**
         * Uses the provider's default transformation for "RSA"; any failure is printed and null is
         * returned.
         */
        public byte[] rsaEncrypt(byte[] data, PublicKey publicKey) {

            try {
                Cipher cipher = Cipher.getInstance("RSA");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                byte result[] = cipher.doFinal(data);

                return result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * The public exponent is fixed at 65537 (hex 010001); the modulus is parsed as positive
         * hex, so a non-hex string throws NumberFormatException.
         */
        public PublicKey buildRsaPublicKey(String publicModulus) throws NoSuchAlgorithmException, InvalidKeySpecException {

            BigInteger exponent = new BigInteger("010001", 16);
            BigInteger modulus = new BigInteger(publicModulus, 16);
            RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(publicKeySpec);

            return publicKey;
        }

        /**
         * The client key is sent as bytes in command 0x9014. On success the result is 256 hex
         * characters of encrypted key followed by 8 hex characters of KSN, 264 in all. A device
         * error code gives 14, any exception gives 6, and both return an empty string.
         */
        public String getTransportSessionKey(String clientKey) {

            try {
                byte[] pub = ByteUtils3.hexStringToBytes(clientKey);
                ByteUtils3.logBytes("MFPosManager", "pubkey", pub);
                SdkCommand cmd = new SdkCommand(0x9014);
                cmd.append(pub);
                HexStream resp = MessageComm.sendAndReceive(cmd);
                PosConstants.ErrorCode2 rt = resp.getResult();
                if (rt == PosConstants.ErrorCode2.NOERROR) {
                    // 4 bytes KSN, then 128 bytes encrypted transport key; the key goes first in the result
                    byte[] systemKsn = resp.readBytes(4);
                    byte[] encryptTransportKey = resp.readBytes(128);
                    return ByteUtils3.toHex(encryptTransportKey) + ByteUtils3.toHex(systemKsn);
                }
                else {
                    reportError(14, rt.toDisplayName());
                }
            } catch (Exception e) {
                reportError(6, e.getMessage());
            }
            return "";
        }

        /**
         * Trade type 0 sets FUNC_SALE; every other type sets FUNC_BALANCE, and only types 0 and 1
         * get a display name. The byte cast keeps only the low 8 bits of the timeout, so 200
         * seconds would be sent as -56. A non-numeric amount makes parseLong throw.
         */
        public CardInfoEntity readCard(CardReadEntity cardEntity) {

            ReadCardParam readCardParam = new ReadCardParam();
            readCardParam.setMode(PosConstants.SaleScope.FULL);

            if (cardEntity.getTradeType() == 1) {
                readCardParam.setDisplayName("Get card number");
            }

            if (cardEntity.getTradeType() == 0) {
                readCardParam.setDisplayName("consumption");
            }

            readCardParam.setTimeout((byte) cardEntity.getTimeout());
            readCardParam.setAmount(Long.parseLong(cardEntity.getAmount()));
            readCardParam.setEnabled(cardEntity.isSupportFallback());

            CardReadResult cardInfo = null;
            if (cardEntity.getTradeType() == 0) {
                readCardParam.setFunction(PosConstants.CardFunction.FUNC_SALE);
            } else {
                readCardParam.setFunction(PosConstants.CardFunction.FUNC_BALANCE);
            }

            // The cached cardNumber changes only on success, so a failed read leaves the previous
            // PAN in place.
            if ((cardInfo = Controller.doTransaction(readCardParam)).isSuccess()) {
                cardNumber = cardInfo.pan;

                CardInfoEntity outcard = new CardInfoEntity();
                outcard.setCardNumber(cardInfo.pan);
                // Status 1, 2 and 3 map to card types 0, 1 and 2; for example status 2 gives type
                // 1. Any other status is passed through unchanged.
                int repeat = cardInfo.status;
                if (repeat == 1) {
                    outcard.setCardType(0);
                } else if (repeat == 2) {
                    outcard.setCardType(1);
                } else if (repeat == 3) {
                    outcard.setCardType(2);
                } else {
                    outcard.setCardType(repeat);
                }

                outcard.setTrack1("");

                // pad odd-length track data to whole bytes
                if (cardInfo.track2 != null && cardInfo.track2.length() % 2 == 1) {
                    cardInfo.track2 += "F";
                }
                if (cardInfo.track3 != null && cardInfo.track3.length() % 2 == 1) {
                    cardInfo.track3 += "F";
                }
                // The padding above changes cardInfo in place. A null track2 stays null, while a
                // null track3 becomes an empty string.
                outcard.setTrack2(cardInfo.track2);

                String track3 = cardInfo.track3;
                if (track3 == null) {
                    outcard.setTrack3("");
                } else {
                    outcard.setTrack3(track3);
                }

                outcard.setExpDate(cardInfo.expiry);
                outcard.setEncryptPin(cardInfo.getHex(CardReadResult.TlvTag.pinBlock.toByte()));
                outcard.setCsn(cardInfo.cardSeqNo);
                outcard.setIc55Data(cardInfo.iccData);

                // A second device query keyed by the PAN supplies TUSN, encrypted SN and the value
                // stored as KSN; its result code is not checked.
                TlvSystemInfoResult devInfoResult = Controller.queryCardInfo(cardInfo.pan);

                outcard.setTusn(devInfoResult.tusnValue);
                outcard.setEncryptedSN(devInfoResult.sndataValue);
                outcard.setKsn(devInfoResult.randomValue);
                outcard.setDeviceType("03");

                return outcard;
            }
            else {
                // On a communication error the code is 11. Otherwise status carries the reason:
                // 0 cancelled, 5 timeout, 6 failed. Any other value reports nothing, but null is
                // still returned.
                if (!cardInfo.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                    reportError(11, "Swipe error");
                } else {
                    switch (cardInfo.status) {
                        case 0:
                            reportError(13, "Cancel card reading");
                            break;
                        case 5:
                            reportError(11, "Card timeout");
                            break;
                        case 6:
                            reportError(11, "Card reading failed");
                            break;

                    }
                }
                // Every failure branch returns null, so the outer readCard sends no card callback.
                return null;
            }
        }

        /**
         * The whole hex string is decoded and sent as one ADD; any non-NOERROR result reports code
         * 9 with the result's display name.
         */
        public Boolean addAid(String aid) {

            byte[] aids = ByteUtils3.hexToBytes(aid, aid.length() ,0);
            BaseResult pRet = Controller.getKeyValueByType(PosConstants.AidAction.ADD, aids);

            if (pRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {

                return true;
            } else {
                reportError(9, pRet.resultCode.toDisplayName());
                return false;
            }
        }

        /**
         * Same pattern as addAid, but through getKeyValue with code 10.
         */
        public Boolean addRid(String rid) {

            byte[] rids = ByteUtils3.hexToBytes(rid, rid.length(), 0);
            BaseResult pRet = Controller.getKeyValue(PosConstants.DataKeyOp.ADD, rids);

            if (pRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                return true;
            } else {
                reportError(10, pRet.resultCode.toDisplayName());
                return false;
            }
        }

        /**
         * The key is cut by position as in updateWorkingKey: slices start at 0, 16 and 32 with
         * lengths 16, 16 and 8, covering the first 40 characters. Code 7 is reported both for a
         * transport error and when the terminal does not accept the key.
         */
        public Boolean updateMasterKey(String masterKey) {

            byte[] szfirtKey = ByteUtils3.decodeHexSlice(masterKey, 0, 16, 0);
            byte[] sencondKey = ByteUtils3.decodeHexSlice(masterKey, 16, 16, 0);
            byte[] thridKey = ByteUtils3.decodeHexSlice(masterKey, 32, 8, 0);
            TokenResult pRet = Controller.loadMainKey(PosConstants.KeyType.KEK, PosConstants.KeyIndex.INDEX0, PosConstants.KeyLength.DOUBLE, szfirtKey, sencondKey, thridKey);

            if (pRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                if (pRet.accepted) {
                    return true;
                }

                reportError(7, "Update master key error");
                return false;

            } else {
                reportError(7, pRet.resultCode.toDisplayName());
                return false;
            }
        }

        /**
         * Layouts by hex length: 64 has first [0,40), second [40,56), check [56,64); 80 has the
         * same second but check [72,80), skipping 56 to 72; 104 and 120 extend 64 and 80 with a
         * 40-character third key. Only these four lengths set the second key and check value.
         */
        public Boolean updateWorkingKey(String workKey) {

            Log.w("MFPosManager", "updateWorkingKey: klen=" + workKey.length());

            byte[] first_key = ByteUtils3.decodeHexSlice(workKey, 0, 40, 0);
            byte[] second_key = null;
            byte[] checkvalue = null;
            byte[] third_key = null;

            int klen = workKey.length();
            if (klen == 64 || klen == 104) {
                second_key = ByteUtils3.decodeHexSlice(workKey, 40, 16, 0);
                checkvalue = ByteUtils3.decodeHexSlice(workKey, 56, 8, 0);
            }
            if (klen == 80 || klen == 120) {
                second_key = ByteUtils3.decodeHexSlice(workKey, 40, 16, 0);
                checkvalue = ByteUtils3.decodeHexSlice(workKey, 72, 8, 0);
            }

            // the third key follows the check value, whose end depends on the key length
            if (klen == 120 || klen == 104) {
                third_key = ByteUtils3.decodeHexSlice(workKey, klen == 120 ? 80 : 64, 40, 0);
            }


            PosConstants.WorkKeyType oCryptoMode = PosConstants.WorkKeyType.DOUBLE;
            // The buffer is 40 bytes: 20 of the first key, the second key's first 8 bytes written
            // twice at 20 and 28, and 4 check bytes at 36. A third key adds 20 bytes at 40 for 60
            // in total and switches the mode to DOUBLEMAG.
            byte[] sKey = new byte[40];
            if (third_key != null) {
                sKey = new byte[60];
                oCryptoMode = PosConstants.WorkKeyType.DOUBLEMAG;
            }
            ByteUtils3.copyRange(sKey, 0, first_key, 0, 20);
            ByteUtils3.copyRange(sKey, 20, second_key, 0, 8);
            ByteUtils3.copyRange(sKey, 28, second_key, 0, 8);
            ByteUtils3.copyRange(sKey, 36, checkvalue, 0, 4);
            if (third_key != null) {
                ByteUtils3.copyRange(sKey, 40, third_key, 0, 20);
            }
            EnabledResult pRet = Controller.loadWorkKey(PosConstants.KeyIndex.INDEX0, oCryptoMode, sKey, sKey.length);
            // Both a transport error and a terminal refusal report code 8.
            if (pRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {

                if (pRet.enabled) {
                    return true;
                }

                reportError(8, "Update work key error");
                return false;
            } else {
                reportError(8, pRet.resultCode.toDisplayName());
                return false;
            }
        }

        /**
         * Host response code "00" is passed as approval; any other code, including a null-safe
         * mismatch, is passed as decline. Success also needs the detail status SUCC, and both
         * failures report code 16.
         */
        public Boolean writeBackIcCard(EMVOnlineData ic) {

            String hex = ic.getOnlineData();
            byte[] d = ByteUtils3.hexToBytes(hex, hex.length(), 0);
            DetailResult cRet = Controller.emvProcess(ic.getResponseCode().equals("00"), d, d.length);

            if (cRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                if (cRet.detail.equals(PosConstants.ReadStatus.SUCC))
                    return true;
                else {
                    reportError(16, "Write back IC card information error");
                    return false;
                }
            } else {
                reportError(16, cRet.resultCode.toDisplayName());
                return false;
            }
        }

        /**
         * The hex input is decoded to bytes and the MAC comes back as hex; on error code 18 is
         * reported and null is returned.
         */
        public String calcMac(String s) {

            byte[] upayCmd = ByteUtils3.hexToBytes(s, s.length(), 0);
            MacResult calMacRet = Controller.calMac(PosConstants.CryptoMode.ENCRYPTION_MAC_UPAY, upayCmd, upayCmd.length);
            if (calMacRet.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                return ByteUtils3.toHex(calMacRet.mac);
            } else {
                reportError(18, calMacRet.resultCode.toDisplayName());
            }
            return null;
        }

        /**
         * The encoded data is sent with the caller's timeout; any non-NOERROR result reports code
         * 20.
         */
        public Boolean generateQrCode(int timeout, String s) {

            if (Controller.sendEncryptData(56, timeout, Controller.encodeQrCode(56, s)).resultCode.equals(PosConstants.ErrorCode2.NOERROR))
                return true;
            else {
                reportError(20, "Generate QR code failed");
                return false;
            }
        }

        /**
         * Adapts an InputStream to FirmwareSource; the total size comes from available(), which
         * for a freshly opened file stream is the bytes left to read.
         */
        public class FirmwareStream  implements FirmwareSource {
            InputStream stream = null;

            public FirmwareStream(InputStream stream) {

                this.stream = stream;
            }

            @Override
            public int getTotalSize() throws IOException {
                return this.stream.available();
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {

                return this.stream.read(b, off, len);
            }

            @Override
            public void onProgress(int total, int hasTransfer) {

                // Progress is a float fraction, so 512 of 2048 bytes gives 0.25; a total of 0
                // gives NaN or infinity rather than an exception.
                delegate.onUpdateFirmwareProcess((float)hasTransfer /total);
            }
        }
        /**
         * getTotalSize is called once as a probe after opening. Only FileNotFoundException clears
         * the stream and reports code 19; other IOExceptions keep it. The stream is closed in
         * finally after updatePos, and an unsuccessful update returns false without reporting a
         * code.
         */
        public Boolean updateFirmware(String fn) {

            FirmwareStream stream = null;
            {
                try {
                    stream = new FirmwareStream(new FileInputStream(fn));
                    stream.getTotalSize();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stream == null) {
                reportError(19, "File failed to open:" + fn);
            }
            else {
                try {
                    if (Controller.updatePos(stream).isSuccessful()) {
                        return true;
                    }
                } finally {
                    try {
                        stream.stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }

        /**
         * The error code is not checked. A state above 2 counts as enough, so 2 gives false and 3
         * gives true.
         */
        public Boolean hasSufficientBattery() {
            return Controller.readPosInfoDetail().state > 2;
        }

        /**
         * Input type 1 asks for a PIN, type 0 for an amount, and any other type returns an empty
         * string. PIN entry that ends OK with count 0 returns sixteen F characters; otherwise the
         * payload is returned as hex. Timeout and cancel report code 14, and any other state
         * returns an empty string silently.
         */
        public String readInput(InputInfoEntity inputInfo) {

            if (inputInfo.getInputType() == 1) {
                CardInfoResult pin = Controller.inputPin((byte)12,
                        (byte)inputInfo.getTimeout(),
                        inputInfo.getPan());

                if (pin.cardInfo == PosConstants.PinInputState.OK) {
                    if (pin.count == 0) {
                        return "FFFFFFFFFFFFFFFF";
                    } else {
                        return ByteUtils3.toHex(pin.payload);
                    }
                }

                if (pin.cardInfo == PosConstants.PinInputState.TIMEOUT) {
                    reportError(14, "Enter password timeout");
                }
                else if (pin.cardInfo == PosConstants.PinInputState.CANCEL) {
                    reportError(14, "Cancel password entry");
                }
            }
            else if (inputInfo.getInputType() == 0) {
                // Command 0x800D carries the timeout byte and the prompt text.
                SdkCommand cmd = new SdkCommand(0x800D);
                cmd.append((byte)inputInfo.getTimeout());
                cmd.append("Please enter the amount");

                // The host waits 10 seconds past the device timeout, so 30 seconds gives 40000 ms
                // and the terminal's own timeout reply arrives first.
                HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (inputInfo.getTimeout() + 10) * 1000);
                PosConstants.ErrorCode2 rt = resp.getResult();
                if (rt == PosConstants.ErrorCode2.NOERROR) {
                    // Status 0 means 12 amount bytes follow, decoded with the platform default
                    // charset; status 1 is cancel and 2 is timeout, both code 14, and any other
                    // status returns an empty string silently.
                    byte result = resp.readByte();
                    if (result == 0x00) {
                        byte[] amountRaw = resp.readBytes(12);
                        return new String(amountRaw);
                    }
                    else if (result == 0x01) {
                        reportError(14, "Cancel entry amount");
                    }
                    else if (result == 0x02) {
                        reportError(14, "Entering amount timed out");
                    }
                }
                else {
                    reportError(14, rt.toDisplayName());
                }
            }

            return "";
        }

        /**
         * The string goes to Controller.setDeviceSn; success needs NOERROR and confirmation, and
         * the success callback is sent from here. Both failure paths report code 21.
         */
        public Boolean setTransactionInfo(String tracnInfo) {
            ConfirmedResult result = Controller.setDeviceSn(tracnInfo);

            if (result.resultCode == PosConstants.ErrorCode2.NOERROR)
            {
                if (result.confirmed) {
                    delegate.onSetTransactionInfoSuccess();
                    return true;
                }

                reportError(21, "Error storing transaction data");
                return false;
            }
            else {
                reportError(21, result.resultCode.toDisplayName());
            }
            return false;
        }

        /**
         * Success needs NOERROR and the success flag; the reason string is both sent to the
         * delegate and returned. Failures report code 22 and return null.
         */
        public String getTransactionInfo() {
            ReasonResult result = Controller.getPosInfo();
            if (result.resultCode == PosConstants.ErrorCode2.NOERROR)
            {
                if (result.success) {
                    delegate.onGetTransactionInfoSuccess(result.reason);
                    return result.reason;
                }

                reportError(22, "Error storing transaction data");
            }
            else {
                reportError(22, result.resultCode.toDisplayName());
            }
            return null;
        }
    };

}
