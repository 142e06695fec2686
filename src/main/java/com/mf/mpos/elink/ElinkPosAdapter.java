/*
 * Adapts the Elink YLBasePos interface to the Controller POS API over Bluetooth. Device search
 * drives BluetoothAdapter discovery directly: a broadcast receiver forwards each found device to
 * the current DeviceSearchListener on the main thread, and a delayed runnable ends the search.
 * Device operations are handed to a ReflectiveTaskRunner, built around the inner PosBridge,
 * together with a ReturnListener. The PosBridge methods call Controller and turn its result
 * objects into Elink entities or nulls. Each ReturnListener then casts the returned object and
 * calls the caller's success or onError method. a(Context) must run first, because it sets up
 * Controller, the runner, the context, the handler and the receiver.
 */
package com.mf.mpos.elink;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.elink.sdk.YLBasePos;
import com.elink.sdk.callback.AddAidListener;
import com.elink.sdk.callback.AddPubKeyListener;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.CancelCMDListener;
import com.elink.sdk.callback.ClearAidsListener;
import com.elink.sdk.callback.ClearPubKeysListener;
import com.elink.sdk.callback.DeviceSearchListener;
import com.elink.sdk.callback.DownloadCallback;
import com.elink.sdk.callback.EnterFirmwareUpdateModeListener;
import com.elink.sdk.callback.GetBatchSerialSnListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.GetDeviceElectricityListener;
import com.elink.sdk.callback.GetDeviceInfoListener;
import com.elink.sdk.callback.InputPinListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.LoadWorkKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.QueryMKeyListener;
import com.elink.sdk.callback.SetBatchSerialSnListener;
import com.elink.sdk.callback.StopPBOCListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBackCardData;
import com.elink.sdk.entity.YLBatchSerialSn;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLDeviceInfo;
import com.elink.sdk.entity.YLEMVProgress;
import com.elink.sdk.entity.YLInputPin;
import com.elink.sdk.entity.YLKeyData;
import com.elink.sdk.entity.YLMasterKey;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.entity.YLTrackDataInfo;
import com.elink.sdk.enums.YLCardType;
import com.elink.sdk.enums.YLChannel;
import com.elink.sdk.enums.YLLogState;
import com.mf.mpos.bluetooth2.ReflectiveTaskRunner;
import com.mf.mpos.bluetooth2.ReturnListener;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.config.ConfigKey;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.EnabledResult;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TitleResult;
import com.mf.mpos.pub.result.TokenResult;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.yeepay.BatchParamReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ElinkPosAdapter implements YLBasePos {
    private  String tag ="DorvaFenPos";
    /**
     * Holds the application context rather than the caller's, so registerReceiver registers
     * against the application.
     */
    private Context context;
    /**
     * Static, so it is shared by every ElinkPosAdapter object; a(Context) initialises only while
     * it is null.
     */
    static ElinkPosAdapter instance;
    private ReflectiveTaskRunner client;
    /**
     * Bound to the main looper, so discovery results and the search timeout run on the main
     * thread.
     */
    private Handler handler;
    /**
     * Initialises only the first time instance is null; after that, any call returns the object
     * that first ran the setup. Controller is initialised for Bluetooth before the runner is
     * built, and the handler exists before registerReceiver, because the receiver posts through
     * it.
     */
    public YLBasePos a(Context context) {

        if (instance == null) {

            Controller.init(context, PosConstants.ConnectType.BLUETOOTH);
            client = new ReflectiveTaskRunner(new PosBridge(), context);
            this.context = context.getApplicationContext();
            instance = this;
            handler =  new Handler(context.getMainLooper());
            registerReceiver();
        }
        return instance;
    }



    /**
     * Static, so a receiver registered by any earlier adapter is unregistered before a new one is
     * registered, and only one stays active.
     */
    static BroadcastReceiver discoveryReceiver;

    /**
     * Any exception from unregistering or registering is printed and swallowed. In that case
     * discoveryReceiver keeps whatever value it held before the failing step.
     */
    void registerReceiver(){

        try {
            if (discoveryReceiver != null) {
                context.getApplicationContext().unregisterReceiver(discoveryReceiver);
                discoveryReceiver = null;
            }
            BroadcastReceiver receiver =   new DiscoveryReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);//注册扫描到设备时广播
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);//注册连接断开广播

            // RECEIVER_EXPORTED is passed because the Bluetooth broadcasts come from the system,
            // outside this app.
            context.getApplicationContext().registerReceiver(receiver,intentFilter,Context.RECEIVER_EXPORTED);
            discoveryReceiver = receiver;
        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Turns each ACTION_FOUND broadcast into a YLDeviceBaseInfo carrying the device name and its
     * Bluetooth address as the identifier. Disconnect broadcasts are matched but cause no action
     * here.
     */
    class DiscoveryReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if(BluetoothDevice.ACTION_FOUND.equals(intent.getAction())){
                    //获取蓝牙设备
                    BluetoothDevice bluetoothDevice= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if(bluetoothDevice!=null){
                        Log.v(tag,"Name : "+ bluetoothDevice.getName()+" Address: "+ bluetoothDevice.getAddress());
                        // When no search is running, searchListener is null and found devices are
                        // only logged.
                        if(searchListener!=null){
                            final YLDeviceBaseInfo found = new YLDeviceBaseInfo();
                            found.setDeviceChannel(YLChannel.BLUETOOTH);
                            found.setDeviceName(bluetoothDevice.getName());
                            found.setDeviceIndentifier(bluetoothDevice.getAddress());
                            // Delivery is posted to the main thread, and the listener is read
                            // again there because e() may have cleared it between the post and the
                            // run.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceSearchListener listener =  searchListener;
                                    if(listener!=null){
                                        listener.discoverOneDevice(found);
                                    }
                                }
                            });
                        }
                    }
                }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())){
                }
            }catch (Exception e){
            }

        }




    }

    @Override
    public void a(DeviceSearchListener listener, long totalTime) {
        Log.w(tag, "startSearchDevice: " + Long.toString(totalTime));

        searchListener = listener;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        Controller.disconnectPos();
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
        if (searchTimeout != null) {
            handler.removeCallbacks(searchTimeout);
        }
        searchTimeout = new Runnable() {
            @Override
            public void run() {
                // The listener is captured before e() runs, because e() sets searchListener to
                // null and discoverComplete would otherwise never be reached.
                DeviceSearchListener myListener = searchListener;
                e();
                if(myListener !=null) {
                    myListener.discoverComplete();
                }
            }
        };
        handler.postDelayed(searchTimeout,totalTime);
    }

    private Runnable searchTimeout;

    DeviceSearchListener searchListener;

    @Override
    public void e() {
        Log.w(tag, "stopSearchDevice: ");
        searchListener = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public void a(YLDeviceBaseInfo device,final OpenDeviceListener listener) {
        Log.w(tag, "openDevice: " + device.getDeviceIndentifier());
        client.submit(device, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
                if ((boolean) obj) {
                    listener.openDeviceSucc();

                } else {
                    listener.onError(-1, "Connection failed");
                }
            }
        });
    }

    @Override
    public void a() {
        Log.w(tag, "closeDevice ");
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
            }
        });
    }

    @Override
    public boolean c() {
        return Controller.isConnected();
    }

    @Override
    public void a(final GetDateTimeListener listener) {
        Log.w(tag, "getDateTime ");
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
              // The value is passed on as-is, so a null from the runner reaches onGetDateTimeSucc
              // unchanged.
              String  valued = (String) obj;
                listener.onGetDateTimeSucc(valued);
            }
        });
    }

    @Override
    public void a(YLLogState state) {
        // Only OPEN_COM_TRADE_LOG enables Controller; every other YLLogState disables it.
        Controller.setEnabled(state == YLLogState.OPEN_COM_TRADE_LOG);
    }

    @Override
    public void a(final GetDeviceElectricityListener listener ) {
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });

    }

    @Override
    public void a(final GetDeviceInfoListener listener) {
        Log.w(tag, "getDateTime ");
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
                // A null result, such as PosBridge.d() returns when readPosInfoDetail fails, is
                // reported as error 1.
                YLDeviceInfo valued = (YLDeviceInfo) obj;
                if (valued != null) {
                listener.onGetDeviceInfoSucc(valued);

                } else {
                    listener.onError(1, "Reading information failed");
                }
            }
        });
    }

    @Override
    public void a(final GetBatchSerialSnListener listener) {

        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });

    }

    @Override
    public void a(YLBatchSerialSn mis, final SetBatchSerialSnListener listener) {

        client.submit(mis, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });


    }

    @Override
    public void a(final CancelCMDListener listener) {
        // Cancels the exchange in progress first, then issues readPosInfo. Both calls run on the
        // caller's thread rather than through the runner.
        Controller.cancelComm();
        Controller.readPosInfo();
    }

    @Override
    public String b() {
        // The default name comes directly from Controller, with no device round trip through the
        // runner.
        return Controller.getDefaultName();
    }

    @Override
    public void a(final QueryMKeyListener listener) {
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {


                instance = null;
            }
        });

    }

    @Override
    public void a(String mainKey, final LoadMainKeyListener listener) {

        client.submit(mainKey, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
                // Unboxed directly, so the runner must hand back a Boolean; false is reported as
                // error -1.
                boolean isSuccess = (boolean) obj;
                if (isSuccess) {
                    listener.onLoadMasterKeySucc();
                } else {
                    listener.onError(-1, "loadMainKey error");
                }
            }
        });
    }

    @Override
    public void a(YLKeyData ylKeyData, final LoadWorkKeyListener listener) {
        client.submit(ylKeyData, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {
                boolean isSuccess = (boolean) obj;
                if (isSuccess) {
                    listener.onLoadWorkKeySucc();
                } else {
                    listener.onError(-1, "loadWorkKeyMacKey error");
                }
            }
        });

    }

    @Override
    public void a(YLSwipCardInfo info, final WaitingCardListener listener) {

        client.submit(info, new ReturnListener() {
            @Override
            public void onReturn(Object in) {
                // A null result, such as PosBridge returns when doTransaction fails or reports no
                // success, becomes error 1.
                YLBackCardData linkData = (YLBackCardData) in;

                if (linkData != null) {
                    listener.onWaitingCardSucc(linkData);
                } else {
                    listener.onError(1, "Card reading failed");
                }
            }
        });

    }

    @Override
    public void a(YLInputPin pin, final InputPinListener listener) {
        client.submit(pin, new ReturnListener() {
            @Override
            public void onReturn(Object in) {
                // A null PIN block is reported as error 1; otherwise the bytes are passed through
                // unchanged.
                byte[] out = (byte[]) in;

                if (out!= null) {
                    listener.onInputPinSucc(out);
                } else {
                    listener.onError(1, "PIN entry failed");
                }
            }
        });
    }

    @Override
    public void a(String aid, final AddAidListener listener) {
        client.submit(aid, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {


                instance = null;
            }
        });
    }

    @Override
    public void a(String pubKey, final AddPubKeyListener listener) {
        client.submit(pubKey, new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });
    }

    @Override
    public void a(final ClearAidsListener listener) {
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });
    }

    @Override
    public void a(final ClearPubKeysListener listener) {
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });
    }

    @Override
    public void a(final StopPBOCListener listener) {
        client.submit(new ReturnListener() {
            @Override
            public void onReturn(Object obj) {

                instance = null;
            }
        });
    }

    @Override
    public void a(String s, final CalcMacListener listener) {

        client.submit(s, new ReturnListener() {
            @Override
            public void onReturn(Object in) {
                // A null MAC, such as PosBridge returns on a non-NOERROR result, becomes error 1.
                byte[] out = (byte[]) in;

                if (out!= null) {
                    listener.onCalcMacSucc(out);
                } else {
                    listener.onError(1, "Failed to calculate MAC");
                }
            }
        });
    }

    @Override
    public void a(EnterFirmwareUpdateModeListener listener) {

    }

    @Override
    public void a(String s, DownloadCallback callback) {

    }



    /**
     * Each method here calls Controller and converts its result. A failed result code becomes null
     * or false, so the adapter's listeners can tell success from failure.
     */
    class PosBridge{
        public Boolean a(YLDeviceBaseInfo baseInfo){
            // Returns only the connected flag of the connect result; other fields of that result
            // are dropped.
            return Controller.connectPos(baseInfo.getDeviceIndentifier()).connected;
        }

        /**
         * Always returns false after asking Controller to disconnect.
         */
        public Boolean a(){//连接设备断开
            Controller.disconnectPos();

            return false;
        }


        /**
         * Returns the status title only when readStatus reports NOERROR, otherwise null.
         */
        public String c(){

            TitleResult result = Controller.readStatus();
            if(result.resultCode==PosConstants.ErrorCode2.NOERROR){
                return result.title;
            }else {
                return null;
            }

        }


        /**
         * Maps the detail result into YLDeviceInfo: token becomes the user software version,
         * serialNo the hardware SN and version the customer SN. Model and type are set to the
         * fixed string shown.
         */
        public YLDeviceInfo d(){

            SystemInfoResult result  =   Controller.readPosInfoDetail();
            if(result.resultCode==PosConstants.ErrorCode2.NOERROR){
                YLDeviceInfo mis = new YLDeviceInfo();
                mis.setDeviceModel("MF60");
                mis.setUserSoftVer(result.token);
                mis.setHardwareSN(result.serialNo);
                mis.setCustormerSN(result.version);
                mis.setDeviceType("MF60");
                return mis;
            }else {
                return null;
            }

        }

        /**
         * A single reader is created per PosBridge and used by every b() call.
         */
        BatchParamReader batchReader = new BatchParamReader();

        /**
         * The key list passed to getParams is empty. The batch and flow numbers are then looked up
         * in the returned map, and Map.get gives null for any key the map lacks. The batch values
         * are discarded and null is returned when readPosInfoDetail fails, even if they were read.
         */
        public YLBatchSerialSn b(){
              YLBatchSerialSn batchSerialSn = new YLBatchSerialSn();
            List<ConfigKey> key = new ArrayList<>();
            Map<ConfigKey,String> valied = batchReader.getParams(key);

            batchSerialSn.setBatchNo(valied.get(ConfigKey.DeviceParamBatchNo));
            batchSerialSn.setSerialNo(valied.get(ConfigKey.DeviceParamFlowNo));

            SystemInfoResult result  =   Controller.readPosInfoDetail();
            if(result.resultCode==PosConstants.ErrorCode2.NOERROR){

                batchSerialSn.setCustormerSN(result.version);
                return batchSerialSn;
            }
            else {
                return null;
            }
        }

        public Boolean a(YLBatchSerialSn mis){

            return false;
        }

        public YLMasterKey e(){



            return null;
        }

        /**
         * Takes three slices of the main key string, at offsets 0, 16 and 32 with lengths 16, 16
         * and 8, as ByteUtils3 interprets them. It loads them as a double-length KEK at index 0.
         * The result is true only when the code is NOERROR and the device accepted the key.
         */
        public Boolean b(String mainKey){
            byte[] key1 = ByteUtils3.decodeHexSlice(mainKey, 0,16,0);
            byte[] key2 = ByteUtils3.decodeHexSlice(mainKey, 16,16,0);
            byte[] key3 = ByteUtils3.decodeHexSlice(mainKey, 32,8,0);

         TokenResult   result= Controller.loadMainKey(PosConstants.KeyType.KEK,
                    PosConstants.KeyIndex.INDEX0, PosConstants.KeyLength.DOUBLE, key1, key2, key3);
            if(result.resultCode.equals(PosConstants.ErrorCode2.NOERROR) && result.accepted){
                return true;
            }else {
                return false;
            }



        }

        /**
         * Joins the decoded PIN, MAC and track-2 keys into one buffer in that order, which is the
         * layout handed to loadWorkKey. If each key decodes to 16 bytes, total is 48: PIN at 0–15,
         * MAC at 16–31 and track at 32–47. Success needs both NOERROR and the enabled flag.
         */
        public Boolean a(YLKeyData workKeyData){

            byte[] pinKey =   ByteUtils3.hexStringToBytes(workKeyData.getPinKeyData());
            byte[] macKey = ByteUtils3.hexStringToBytes(workKeyData.getMacKeyData());
            byte[] trackKey = ByteUtils3.hexStringToBytes((workKeyData.getTrack2KeyData()));


            // Taking .length means every decoded key array must be non-null, or a
            // NullPointerException is thrown here.
            int total = trackKey.length+macKey.length+pinKey.length;
            byte[] result  =new byte[total];
            System.arraycopy(pinKey,0,result,0,pinKey.length);
            System.arraycopy(macKey,0,result,pinKey.length,macKey.length);
            System.arraycopy(trackKey,0,result,pinKey.length+macKey.length,trackKey.length);

            EnabledResult managerResult =  Controller.loadWorkKey(PosConstants.KeyIndex.INDEX0, PosConstants.WorkKeyType.DOUBLEMAG,result,total);
            if(managerResult.resultCode.equals(PosConstants.ErrorCode2.NOERROR) && managerResult.enabled ){
                return true;
            }else {


                return false;
            }
        }

        /**
         * Runs a sale transaction through Controller.doTransaction with key index 0. It returns
         * card data only when the code is NOERROR and isSuccess() holds, otherwise null.
         */
        public YLBackCardData a(YLSwipCardInfo info) {

            ReadCardParam param = new ReadCardParam();

            // A timeout of 0 leaves the ReadCardParam default in place. The byte cast keeps the
            // low 8 bits, so for example 200 becomes -56.
            if(info.getTimeout()!=0) {
                param.setTimeout((byte) info.getTimeout());
            }
            param.setFunction(PosConstants.CardFunction.FUNC_SALE);
            // The amount string must parse as a decimal long, such as "100"; anything else,
            // including null, makes parseLong throw NumberFormatException.
            param.setAmount(Long.parseLong(info.getMoneyNum()));
            param.setKeyIndex((byte)0);
            CardReadResult result =   Controller.doTransaction(param);
            if(result.resultCode==PosConstants.ErrorCode2.NOERROR && result.isSuccess()) {

                YLBackCardData data = new YLBackCardData();

                // Status 1, 2 and 3 map to magnetic, ICC and RF. Any other value leaves the card
                // type unset on the returned data.
                switch (result.status){
                    case 2://ICC
                        data.setYlCardType(YLCardType.ICC);
                        break;
                    case 1://MAGNETIC
                        data.setYlCardType(YLCardType.MAGNETIC);
                        break;
                    case 3://RF
                        data.setYlCardType(YLCardType.RF);
                        break;
                }

                YLEMVProgress ylemvProgress = new YLEMVProgress();
                ylemvProgress.setPanSerialNO(result.cardSeqNo);
                ylemvProgress.setCardExpired(result.expiry);
                ylemvProgress.setTlv(result.iccData);
                // Track 2 goes into both the EMV progress data and the track info, so either
                // consumer can read it.
                ylemvProgress.setTrack2data(result.track2);
                ylemvProgress.setYlPan(result.pan);

                data.setEmvProgressData(ylemvProgress);

                YLTrackDataInfo trackDataInfo = new YLTrackDataInfo();

                trackDataInfo.setSecondTrack(result.track2);
                trackDataInfo.setThirdTrack(result.track3);

                data.setTrackDataInfo(trackDataInfo);

                return data;
            }else {
                return  null;
            }
        }

        /**
         * The PIN timeout is cast to byte with the same low-8-bit truncation as the card-read
         * timeout. The payload is returned only when the code is NOERROR and the PIN state is OK,
         * otherwise null.
         */
        public  byte[] a(YLInputPin pin) {

            CardInfoResult result =   Controller.inputPin(
                    (byte)6,(byte)pin.getTimeout(),pin.getPan()
            );

            if(result.resultCode==PosConstants.ErrorCode2.NOERROR && result.cardInfo==PosConstants.PinInputState.OK) {
                   return result.payload;
            }else {
                    return null;
            }

        }

        public void a(String aid, AddAidListener listener) {


        }

        public void a(String aid, AddPubKeyListener listener) {

        }

        public void a(ClearAidsListener listener) {

        }

        public void a(ClearPubKeysListener listener) {

        }

        public void a(StopPBOCListener listener) {

        }

        public byte[] a(String mac){

            // The MAC input is the string's own bytes in the platform default charset, which is
            // UTF-8 on Android. It is not hex-decoded. The bytes returned are the result's
            // mac field.
            byte[] out = mac.getBytes();
            // The length passed is the byte count, not the character count, so a non-ASCII
            // character adds more than one byte. The result's mac field is returned only on
            // NOERROR.
            MacResult   result   =  Controller.calMac( PosConstants.CryptoMode.ENCRYPTION_MAC_UPAY,out,out.length );
            if(result.resultCode==PosConstants.ErrorCode2.NOERROR){
                return result.mac;
            }else {
                return null;
            }
        }

        public void a(EnterFirmwareUpdateModeListener listener) {

        }

        public void a(String s, DownloadCallback callback) {

        }
    }

}
