/*
 * Drives a Bluetooth card terminal through the static Controller API and reports results to a
 * BluetoothPrinter listener. One shared instance is built per process; its constructor resets the
 * Controller, wraps a CardReader in a ReflectiveTaskRunner and registers for device broadcasts.
 * Discovery found by startSearch reaches the listener through DeviceReceiver. Most public methods
 * hand an argument array, often ending in a ReturnListener, to that runner and return a fixed code
 * at once. CardReader runs the terminal exchanges, packs card data into hex replies and posts them
 * back, sharing cardInfo and lastResult with later calls. release undoes the setup and clears the
 * shared instance.
 */
package com.mf.mpos.bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.lefu.ErrorListener;
import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.config.ConfigKey;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.pub.result.DetailResult;
import com.mf.mpos.pub.result.NameValueResult;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.util.HexUtils;
import com.mf.mpos.yeepay.BatchParamReader;
import com.dorvafen.messaging.HexStream;
import com.dorvafen.messaging.MessageComm;
import com.dorvafen.messaging.SdkCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BluetoothController {
    static final String TAG = "MposMain";
    private Context context;
    private BluetoothPrinter listener;
    private ReflectiveTaskRunner commandChannel;
    private DeviceReceiver receiver;
    CardInfo2 cardInfo;
    static BluetoothController instance;


    /**
     * Lazily creates the single shared controller; not synchronized, and once an instance exists
     * the context and listener passed here are ignored until release clears it.
     */
    public static BluetoothController getInstance(Context context, BluetoothPrinter listener) {
        if (null == instance) {
            instance = new BluetoothController(context, listener);
        }

        return instance;
    }

    /**
     * Order matters: any open terminal link is dropped before Controller.init selects Bluetooth,
     * and the receiver is registered last so discovery events can reach a fully built object.
     */
    BluetoothController(Context context, BluetoothPrinter listener) {
        cardInfo = null;
        this.context = context;
        this.listener = listener;
        Controller.disconnectPos();
        Controller.init(context, PosConstants.ConnectType.BLUETOOTH, 1);
        commandChannel = new ReflectiveTaskRunner(new CardReader(), context);
        registerReceiver();
    }

    /**
     * Joins every argument into one warning-level line, each followed by a space: null prints as
     * "null", a byte array prints as spaced hex of at most its first 100 bytes (a 150-byte array
     * logs 100), anything else uses toString.
     */
    static void log(Object... params) {
        int length = params.length;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            Object p = params[i];
            if( null == p ) {
                buffer.append("null");
            } else if(( p.getClass().getCanonicalName().equals("byte[]")) ) {
                byte[] bytes = (byte[]) params[i];
                // only the first 100 bytes are logged
                int bytesLength = bytes.length > 100 ? 100 : bytes.length;
                buffer.append(HexUtils.bytesToHexWithSpaces(bytes, bytesLength));
            } else {
                buffer.append(params[i].toString());
            }
            buffer.append(" ");
        }
        Log.w(TAG, buffer.toString());
    }

    void logMessage(String msg) {
        log(msg);
    }

    /**
     * Always reports the OTHERERR code's ordinal, whatever the cause, with the given text.
     */
    void reportError(ErrorListener listener, String msg) {
        listener.onError(PosConstants.ErrorCode2.OTHERERR.ordinal(), msg);
    }

    /**
     * The filter covers both found-device and ACL-disconnect broadcasts; it is registered on the
     * application context so it outlives the caller's context, and any failure is only printed.
     */
    void registerReceiver() {
        try {
            receiver = new DeviceReceiver();
            IntentFilter filter = new IntentFilter();
            IntentFilter intentfilter2 = filter;
            intentfilter2.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            context.getApplicationContext().registerReceiver(receiver, intentfilter2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must use the same application context as registerReceiver; an exception, such as
     * unregistering a receiver that was never registered, is printed and ignored.
     */
    void unregisterReceiver() {
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when a new discovery round starts, else 0; results arrive later through
     * DeviceReceiver, not from this call. Any terminal link is dropped first, and a running
     * discovery is cancelled so it restarts cleanly.
     */
    public int startSearch() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        Controller.disconnectPos();
        logMessage("Searching for devices. .");
        adapter.cancelDiscovery();
        if (adapter.startDiscovery()) {
            return 1;
        }

        return 0;
    }

    public Set<BluetoothDevice> getBondedDevices() {
        return BluetoothAdapter.getDefaultAdapter().getBondedDevices();
    }

    /**
     * Discovery is stopped before connecting. The array of address plus listener has the same
     * shape as CardReader.initTerminal(String), and the listener casts its result to InitResult,
     * so a success stops the listener's discovery and a failure resets it.
     */
    public void connect(BluetoothDevice device, boolean flag) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        commandChannel.submit(new Object[]{
                device.getAddress(),
                new ReturnListener() {
                    @Override
                    public void onReturn(Object result) {
                        if (((CardReader.InitResult) result).success) {
                            listener.stopDiscovery();
                        } else {
                            listener.reset();
                        }

                    }
                }
        });
    }

    public CardInfo2 getCardInfo() {
        return cardInfo;
    }

    /**
     * The three strings match the shape of CardReader.setTerminalNo; the call returns 1 at once,
     * whatever the outcome.
     */
    public int sendData(final String p1, final String p2, final String p3) {
        commandChannel.submit(new Object[]{p1, p2, p3});
        return 1;
    }
    public int checkStatus(final String address) {
        return -1;
    }

    /**
     * The arguments match CardReader.doPayment's parameters in order, with the double and int
     * boxed. The attached listener ignores the result, so outcomes reach the caller only through
     * the listener callbacks posted inside doPayment.
     */
    public int startTransaction(final String p1, final String p2, final double p3, PosConstants.CardFunction p4, final int p5) {
        commandChannel.submit(new Object[]{
                p1,
                p2,
                p3,
                p4,
                p5,
                new ReturnListener() {
                    @Override
                    public void onReturn(Object result) {}
                }
        });
        return 1;
    }

    /**
     * Only cancels the terminal's current communication and always reports 1.
     */
    public int initDevice() {
        Controller.cancelComm();
        return 1;
    }

    /**
     * The boolean, string and bytes match CardReader.onApduResult's parameters; always returns 0
     * without waiting.
     */
    public int sendRawData(boolean p1, String p2, byte[] data) {
        commandChannel.submit(new Object[]{
                p1,p2,data,
                new ReturnListener() {@Override public void onReturn(Object o) {}}});
        return 0;
    }

    public String getSerialNumber() {
        return Controller.getDefaultName();
    }

    public void onEvent(int a, int b, String c) {}

    public void onProgress(int a) {}

    /**
     * Tears down in the reverse order of construction. The shared instance is cleared only when it
     * is this object, so a later getInstance builds a fresh one.
     */
    public void release() {
        unregisterReceiver();
        Controller.disconnectPos();
        Controller.destroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Submits only a listener, which treats the result as a String and prints it; this matches the
     * shape of CardReader.getResultData.
     */
    public int readCard() {
        commandChannel.submit(new Object[]{
                new ReturnListener() {
                    @Override
                    public void onReturn(Object o) {listener.printText((String) o);}
                }
        });

        return 1;
    }


    public class CardReader {
        class CardResult {
            public String cardData;
            public String encryptedData;
            /**
             * Normalized by doPayment: any positive value from the terminal becomes 24, otherwise
             * 0.
             */
            public int pinFlag; // 0 or 24
            public int padLength;
            public String randomNum;
            public String encryptedPin;
            public int dataLength;
            /**
             * Defaults to "0" and keeps that value even when doPayment returns early on an error.
             */
            public String status = "0";
            public String track ;
            public String encryptedTrack ;
            public boolean encrypted ;
            public String pinBlock ;
            public String extra ;
            public String kind; // "0" for magnetic stripe, "1" for IC card
            public String ksn;
            public String macData;
            public String checkValue ;
        };

        class InitResult {
            /**
             * Set only when the connection succeeds; stays null otherwise.
             */
            CardInfo2 info;
            boolean success;
        };

        BluetoothController service;
        CardResult lastResult;
        private void reset() {
            // do nothing at this point.
        }

        private void startPolling() {
            // do nothing for now.
        }

        private void stopPolling() {
            // do nothing for now.
        }

        /**
         * Blocks until the posted work has run, so the listener has disconnected and the runner
         * holds result 1 before doPayment returns.
         */
        private void onCancel() {
            commandChannel.postAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.disconnect();
                    commandChannel.setResult(1);
                }
            });

        }

        /**
         * Waits for the listener to handle the error. Type codes used in doPayment and
         * onApduResult: 1 terminal or response error code, 2 magnetic read failed, 3 rejected or
         * failed online request, 4 unexpected card type, 5 EMV detail not successful.
         */
        private void notifyError(final int type, final String readStatus) {
            commandChannel.postAndWait(new Runnable() {
                @Override
                public void run() {
                    listener.printLine(type,readStatus);
                }
            });
        }

        /**
         * Posted without waiting; doPayment sends mode 0 when a transaction starts and 4 once card
         * data has been read.
         */
        private void notifyStatus(final int mode) {
            commandChannel.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.setMode(mode);
                }
            });
        }

        private void notifyEvent(final int eventType, final Object arg1, final Object arg2){
            commandChannel.postToMain(new Runnable() {
                @Override
                public void run() {}
            });
        }

        // connect to terminal and read its information
        public InitResult initTerminal(String address) {
            InitResult result = new InitResult();
            result.success = Controller.connectPos(address).connected;
            if(result.success) {
                SystemInfoResult systemInfo = Controller.readPosInfoDetail();
                NameValueResult productInfo = Controller.readDeviceInfo();
                BatchParamReader batchParam = new BatchParamReader();

                result.info = new CardInfo2();
                // Scales a 0–5 state to a percentage with integer math: state 3 gives 3*100/5 =
                // 60, state 5 gives 100.
                result.info.batteryLevel = systemInfo.state*100/5;
                result.info.terminalNo = batchParam.getValue(ConfigKey.DeviceParamTrmnlNo);
                result.info.serialNo = systemInfo.serialNo;
                result.info.tokenId = systemInfo.token;
                result.info.deviceModel = productInfo.value;
                cardInfo = result.info;
            }
            return result;
        }

        /**
         * Runs one card transaction. Errors and cancellations are reported through the listener,
         * and the returned result then holds only defaults; lastResult is replaced only when card
         * data is read successfully.
         */
        public CardResult doPayment(final String provider, final String terminalIdentifier, final double amount, final PosConstants.CardFunction cardFunction, final int finalMode) {
            CardResult result = new CardResult();
            // The cast truncates toward zero, so 1234.99 becomes 1234; the caller must already
            // pass the unit the terminal expects.
            long amountInCents = (long) amount;
            notifyStatus(0);
            ErrorResult errorResult = Controller.startTransaction(" ", amountInCents, finalMode, PosConstants.TrackMode.COMBINED, "");
            PresenceResult presenceResult = null;
            HexStream response;

            // A failed start ends the payment here: CANCEL runs the cancel path, any other code is
            // shown as error type 1.
            if( ! errorResult.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                if(errorResult.resultCode.equals(PosConstants.ErrorCode2.CANCEL)) {
                    onCancel();
                } else {
                    notifyError(1,errorResult.resultCode.toDisplayName());
                }
                return result;
            }

            if(errorResult.errorType.equals(PosConstants.CardType.MAGCARD)) {
                // Sends the terminal identifier, then the provider. The fields below must be read
                // in exactly the order the response carries them, since each read advances the
                // stream.
                SdkCommand command = new SdkCommand(0x8005);
                command.write(terminalIdentifier);
                command.write(provider);

                response = MessageComm.sendAndReceive(command);
                PosConstants.ErrorCode2 response_status = response.getResult();
                if (response_status == PosConstants.ErrorCode2.NOERROR) {
                    int p1 = response.readInt();
                    // A leading value of 0 marks a good read; anything else is reported as error
                    // type 2.
                    if (p1 == 0) {
                        result.status = "0";
                        result.cardData = response.readString(36);
                        result.encryptedData = ByteUtils3.toHex(response.readData());
                        result.dataLength = response.readInt();
                        if ((result.pinFlag = response.readInt()) > 0) {
                            result.pinFlag = 24;
                        } else {
                            result.pinFlag = 0;
                        }
                        if ((result.padLength = response.readInt()) > 0) {
                            // A positive pad flag is replaced by the size beyond 24 bytes: 64 hex
                            // characters of encrypted data give (64 - 48) / 2 = 8.
                            result.padLength = (result.encryptedData.length() - 48) / 2;
                        }

                        result.randomNum = ByteUtils3.toHex(response.readBytes(4));
                        result.encryptedPin  = ByteUtils3.stripTrailingF(response.readString(true));
                        result.checkValue = ByteUtils3.toHex(response.readBytes(2));
                        result.extra = "";
                        result.kind = "0";
                        result.ksn = response.readString(3);
                        result.macData = ByteUtils3.toHex(response.readBytes(8));
                        result.encryptedTrack = null;
                        result.encrypted = false;
                        result.pinBlock = null;
                        result.track = null;
                        notifyStatus(4);
                        this.lastResult = result;

                        // field lengths followed by the field data, prefixed with "FF00" and the total byte length
                        StringBuilder reply = new StringBuilder();
                        reply.append(String.format("%02X",result.dataLength));
                        reply.append(String.format("%02X",result.pinFlag));
                        reply.append(String.format("%02X",result.padLength));
                        reply.append(String.format("%02X",4));
                        reply.append(String.format("%02X",result.cardData.length()/2));
                        // Counts characters, not hex pairs, because the PIN text is appended below
                        // as the hex of its own character bytes.
                        reply.append(String.format("%02X",result.encryptedPin.length()));
                        reply.append(result.encryptedData);
                        reply.append(result.randomNum);
                        reply.append(result.cardData);
                        reply.append(ByteUtils3.toHex(result.encryptedPin.getBytes()));
                        reply.append(ByteUtils3.toHex(result.checkValue.getBytes()));
                        reply.append(result.macData);
                        // Prefix with the body's byte count: a 200-character hex body is 100
                        // bytes, giving "FF000064".
                        reply.insert(0,String.format("FF00%04X", reply.toString().length()/2));
                        reportText(result.encryptedPin,reply.toString());
                    } else {
                        notifyError(2, "Card reading failed");
                    }
                } else {
                    notifyError(1, response_status.toDisplayName());
                }
            }else if(errorResult.errorType.equals(PosConstants.CardType.ICCARD)) {
                // Both calls are currently no-ops; the online request follows directly.
                startPolling();
                stopPolling();
                presenceResult = Controller.sendOnlineRequest(amountInCents, 0L, cardFunction, PosConstants.PinBypass.FORBIT, PosConstants.SaleScope.FULL, PosConstants.YesNo.YES);

                if(! presenceResult.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                    notifyError(1,presenceResult.resultCode.toDisplayName());
                } else if(presenceResult.info.equals(PosConstants.PresenceInfo.REJECT) || presenceResult.info.equals(PosConstants.PresenceInfo.FAIL)) {
                    notifyError(3,presenceResult.info.name());
                } else { // neither rejected nor failed
                    // Each EmvTag constant is treated as a byte array by the casts below; a
                    // non-array entry would fail with ClassCastException.
                    List list = new ArrayList();
                    list.add(EmvTag.TAG_APP_CRYPTOGRAM);
                    list.add(EmvTag.TAG_CRYPTOGRAM_INFO);
                    list.add(EmvTag.TAG_ISSUER_APP_DATA);
                    list.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
                    list.add(EmvTag.TAG_ATC);
                    list.add(EmvTag.TAG_TVR);
                    list.add(EmvTag.TAG_TRANS_DATE);
                    list.add(EmvTag.TAG_TRANS_TYPE);
                    list.add(EmvTag.TAG_AMOUNT_AUTHORISED);
                    list.add(EmvTag.TAG_CURRENCY_CODE);
                    list.add(EmvTag.TAG_AIP);
                    list.add(EmvTag.TAG_COUNTRY_CODE);
                    list.add(EmvTag.TAG_AMOUNT_OTHER);
                    list.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
                    list.add(EmvTag.TAG_CVM_RESULTS);
                    list.add(EmvTag.TAG_TERMINAL_TYPE);
                    list.add(EmvTag.TAG_IFD_SERIAL);
                    list.add(EmvTag.TAG_DF_NAME);
                    list.add(EmvTag.TAG_APP_VERSION);
                    list.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                    int length = 0;

                    // The first pass only sums the lengths so the buffer below is sized exactly
                    // before the second pass copies each entry in list order.
                    for (Iterator i = list.iterator(); i.hasNext(); length += ((byte[])i.next()).length)
                        ;

                    // concatenate all tags into one buffer
                    byte field55[] = new byte[length];
                    int offset = 0;
                    for (Iterator j = list.iterator(); j.hasNext(); ) {
                        byte tag[] = (byte[])j.next();
                        System.arraycopy(tag, 0, field55, offset, tag.length);
                        offset = offset + tag.length;
                    }

                    // Same terminal and provider fields as the magnetic command, followed by the
                    // concatenated EMV data; the response has no leading read-status value.
                    SdkCommand pboc_command = new SdkCommand(0x8006);
                    pboc_command.write(terminalIdentifier);
                    pboc_command.write(provider);
                    pboc_command.write(field55);
                    response = MessageComm.sendAndReceive(pboc_command);
                    PosConstants.ErrorCode2 response_status = response.getResult();
                    if (response_status == PosConstants.ErrorCode2.NOERROR) {
                        result.status = "0";
                        result.cardData = response.readString(36);
                        result.encryptedData = ByteUtils3.toHex(response.readData());
                        result.dataLength = response.readInt();
                        if ((result.pinFlag = response.readInt()) > 0) {
                            result.pinFlag = 24;
                        } else {
                            result.pinFlag = 0;
                        }
                        if ((result.padLength = response.readInt()) > 0) {
                            result.padLength = (result.encryptedData.length() - 48) / 2;
                        }

                        result.randomNum = ByteUtils3.toHex(response.readBytes(4));
                        result.encryptedPin = ByteUtils3.toHex(response.readData());
                        result.checkValue = ByteUtils3.toHex(response.readBytes(2));
                        result.extra = "";
                        result.kind = "1";
                        result.ksn = response.readString(3);
                        result.macData = ByteUtils3.toHex(response.readBytes(8));
                        result.track = ByteUtils3.toHex(response.readData());
                        result.encryptedTrack = ByteUtils3.toHex(response.readData());
                        result.encrypted = true;
                        result.pinBlock = null;
                        // The final string in the response, with trailing F characters removed, is
                        // sent as the first argument to the listener in place of the PIN.
                        String lv3 = ByteUtils3.stripTrailingF(response.readString(true));

                        notifyStatus(4);
                        this.lastResult = result;
                        // field lengths followed by the field data, prefixed with "FC00" and the total byte length
                        StringBuilder reply = new StringBuilder();
                        // The first length uses four hex digits and counts the encrypted track's
                        // bytes minus 4: 40 hex characters are 20 bytes, giving "0010". The two
                        // fixed 4 values are written unchanged.
                        reply.append(String.format("%04X",result.encryptedTrack.length()/2 - 4));
                        reply.append(String.format("%02X",4));
                        reply.append(String.format("%02X",4));
                        reply.append(String.format("%02X",result.cardData.length()/2));
                        reply.append(String.format("%02X",result.encryptedPin.length()/2-4));
                        reply.append(result.encryptedTrack);
                        reply.append(result.cardData);
                        reply.append(result.encryptedPin);
                        // The plain track is sent as the hex of its characters, preceded by the
                        // byte 0x30.
                        reply.append("30"+ByteUtils3.toHex(result.track.getBytes()));
                        reply.append(ByteUtils3.toHex(result.checkValue.getBytes()));
                        reply.append(result.macData);
                        // Same framing as the magnetic reply but with the "FC00" marker: the
                        // body's byte count follows in four hex digits.
                        reply.insert(0,String.format("FC00%04X", reply.toString().length()/2));
                        reportText(lv3,reply.toString());
                    } else {
                        notifyError(1, response_status.toDisplayName());
                    }
                }
                 // Runs after any IC outcome, whether data was read, rejected or failed.
                 Controller.readPosInfo();
            } else if(errorResult.errorType.equals(PosConstants.CardType.USERCACEL) || errorResult.errorType.equals(PosConstants.CardType.TIMEOVER)) {
                onCancel();
            } else {
                notifyError(4, errorResult.errorType.toDisplayName());
            }
            return result;
        }

        /**
         * Saves the first argument as the terminal number in the device configuration and mirrors
         * it into the cached card info when a terminal is connected; the other two arguments are
         * not used.
         */
        public int setTerminalNo(final String provider, String p2, String p3) {
            final BatchParamReader batchParam = new BatchParamReader();
            batchParam.setValue(ConfigKey.DeviceParamTrmnlNo, provider);
            if (null != cardInfo) {
                cardInfo.terminalNo = provider;
            }
            return 0;
        }

        /**
         * Logs the reply length in hex characters, then hands the text and reply to the listener
         * on the main thread without waiting.
         */
        void reportText(final String pin, final String hex) {
            Log.w(TAG, "Reply length: " + hex.length());
            commandChannel.postToMain(new Runnable() {
                @Override
                public void run() {
                    listener.sendCommand(pin,hex);
                }
            });
        }

        /**
         * Feeds the whole byte array to the EMV process; the flag and hex arguments are not used.
         * A null array fails at bytes.length. Success reports event 0, a non-success detail
         * reports event 1 plus error type 5, and a failed call reports error type 1.
         */
        public int onApduResult(boolean b1, String hex, byte[] bytes) {
            DetailResult result = Controller.emvProcess(true, bytes, bytes.length);
            if(result.resultCode.equals(PosConstants.ErrorCode2.NOERROR)) {
                if(result.detail.equals(PosConstants.ReadStatus.SUCC)) {
                    notifyEvent(0,null,null);
                } else {
                    notifyEvent(1,null,null);
                    notifyError(5, result.detail.name());
                }
            } else {
                notifyError(1,result.resultCode.toDisplayName());
            }

            return 0;
        }

        /**
         * Reads the PIN field of the last successful payment; before any success lastResult is
         * null and this throws NullPointerException.
         */
        public String getResultData() {
            return lastResult.encryptedPin;
        }
    }

    class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent){
            try {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null) {
                        Log.v(TAG,"Name : "+device.getName()+" Address: "+device.getAddress());
                        logMessage("Find Bluetooth device "+device.getName()+" "+device.getAddress());
                        listener.connectDevice(device);
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                }
            } catch (Exception e) {
            }
        }
    }

}
