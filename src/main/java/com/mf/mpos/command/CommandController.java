/*
 * Drives a card reader through the static vendor Controller. Each public method issues device
 * calls in order, copies what comes back into a CommandResult or a map, and reports progress and
 * outcome through the CommandListener. cardInfo and deviceInfo are filled by a subclass on
 * connect; cardInfo must be set before buildKsn or any successful card read runs. readCardEmv and
 * getCardNo switch to a separate MP60N flow when deviceInfo's token starts with "M60F"; otherwise
 * they use a single doTransaction call. The PAN of the last successful read is kept for
 * getDeviceIdentifyInfo.
 */
package com.mf.mpos.command;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.PresenceInfo;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.BulkResult;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.IcCardData;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.NameValueResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TlvSystemInfoResult;
import com.mf.mpos.util.ByteUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandController {
    private static final String TAG = "CommandController";
    /**
     * Name and value read from the device on connect. buildKsn joins the two, and the card reads
     * send the value's bytes as the PSAM number.
     */
    protected NameValueResult cardInfo = null;
    /**
     * Device detail read on connect. Its token selects the MP60N flow and feeds getDeviceKsnInfo.
     * While it is null, getDeviceKsnInfo returns an empty map and the generic read path is taken.
     */
    protected SystemInfoResult deviceInfo = null;
    /**
     * Set only after a card read completes with data. getDeviceIdentifyInfo queries the device
     * only once lastPan is non-null.
     */
    private String lastPan, lastTrack;
    /**
     * Set from each read's random, and null when the read returns none.
     */
    private byte[] lastRandom;
    protected CommandListener listener;
    protected Context context;

    public CommandController(Context context, CommandListener listener) {
        this.context = context;
        this.listener = listener;
    }
    /**
     * Joins name and value with no separator, so name "AB" and value "123" give "AB123". cardInfo
     * must be non-null, or this throws NullPointerException.
     */
    private String buildKsn()
    {
            return cardInfo.name + cardInfo.value;
    }
    public void setListener(CommandListener listener) {
        this.listener = listener;
    }
    /**
     * Only reports the Controller's current link state to the listener; it does not start a read.
     */
    public boolean startReading() {
        if (com.mf.mpos.pub.Controller.isConnected()) {
            listener.onConnected();
            return true;
        }
        else
        {
            listener.onDisconnected();
            return false;
        }
    }

    /**
     * Destroys the Controller session but clears none of this object's fields, so cardInfo,
     * deviceInfo and lastPan keep their last values.
     */
    public void resetReader()
    {
        com.mf.mpos.pub.Controller.destroy();
    }

    /**
     * The same string goes to onKsn and to the caller.
     */
    public String getKsn() {
        String ksn =  buildKsn();
        listener.onKsn(ksn);
        return ksn;
    }

    public CommandResult readCardInfo(int withEvent) {
        return null;
    }

    /**
     * Computes the MAC over all of msg in the device's X99 mode. macType and dataType reach only
     * the log.
     */
    public CommandResult calculateMac(int macType, int dataType, byte[] data, byte[] msg) {
        Log.d(TAG, "macMode:" + macType);
        Log.d(TAG, "keyindex:" + dataType);
        CommandResult result = new CommandResult();
        MacResult  commandResult = com.mf.mpos.pub.Controller.calMac(PosConstants.CryptoMode.ENCRYPTION_MAC_X99,msg,msg.length);
        byte[] macBuffer = new byte[16];
        byte[] managedPin = commandResult.random;
        // The 16-byte buffer holds 8 bytes of the MAC, then the 8-byte random. Its hex text is
        // 32 characters, and result.mac holds those characters as bytes.
        ByteUtils3.copyBytes(macBuffer, commandResult.mac, 8);
        ByteUtils3.copyRange(macBuffer, 8, managedPin, 0, 8);

        String mac =  ByteUtils3.toHex(macBuffer);
        // random holds the device's raw bytes, while mac holds the hex text of the combined buffer
        // rather than raw MAC bytes.
        result.random = commandResult.random;
        result.mac =  mac.getBytes();
        return result;
    }
	
    public CommandResult readCardWithKey(int time, int pinKeyIndex, String password) {
        return null;
    }

    /**
     * Parses data as hex and hands the bytes to the EMV process. flag "00" passes true and any
     * other value passes false. Only the detail byte of the outcome is kept, in verifyResult.
     */
    public CommandResult encryptData(String flag, String data) {
        CommandResult result = new CommandResult();
        byte[] pin_len = ByteUtils3.hexToBytes(data, data.length(), 0);
        result.verifyResult = com.mf.mpos.pub.Controller.emvProcess(flag.equals("00"), pin_len, pin_len.length).detail.toByte();
        return result;
    }

    /**
     * Arguments reach the device by position, not by name. amount is parsed with parseLong and
     * must be a decimal integer string, macIndex is a timeout in milliseconds, and macData is sent
     * as a hex message. desKeyIndex and TransactionPara also shape the PIN step.
     */
    public CommandResult readCardEmv(int pinKeyIndex, int desKeyIndex, int macMode, int macKeyIndex, int keyId, byte[] macData, String amount, byte[] workingKeyMac, int macIndex, FunctionConfig TransactionPara) {
        Log.d(TAG, "Mode:"+pinKeyIndex);
        Log.d(TAG, "Pinkeyindex:"+desKeyIndex);
        Log.d(TAG, "DesKeyindex:"+macMode);
        Log.d(TAG, "MacKeyindexint:"+macKeyIndex);
        Log.d(TAG, "Ctrlmode:"+keyId);
        Log.d(TAG, "Money:"+amount);
        Log.d(TAG, "Time:"+macIndex);
        Log.d(TAG, "Transactioninfo"+TransactionPara);
        // The MP60N flow gets every argument in the same order.
        if(isMp60nDevice()) {
            return readCardMp60n(pinKeyIndex, desKeyIndex, macMode, macKeyIndex, keyId, macData, amount, workingKeyMac, macIndex, TransactionPara);
        }
        else {
            CommandResult result = new CommandResult();
            ReadCardParam readCardParam = new ReadCardParam();
            // Device progress states: 1 prompts for a card and 2 reports a PIN-key cancel. Every
            // other state, and every int callback, is ignored.
            readCardParam.setTransInfo(new ReadCardParam.ReadCardCallback() {
                @Override
                public void handleByte(byte state) {
                    switch (state) {
                        case 1:
                            listener.onWaitingCard();
                            break;
                        case 2:
                            listener.onPinKeyCancel();
                            break;
                    }

                }

                @Override
                public void handleInt(int i) {

                }
            });
            // A non-numeric amount throws NumberFormatException before the device is contacted.
            long money = Long.parseLong(amount);
            if (TransactionPara != null && TransactionPara.getFunction() != null) {
                Log.d(TAG, "GetTransType:"+TransactionPara.getFunction());
                readCardParam.setFunction(TransactionPara.getFunction());
            } else {
                readCardParam.setFunction(PosConstants.CardFunction.FUNC_SALE);
            }
            // Converts milliseconds to whole seconds, so 30000 gives 30 and anything under 1000
            // gives 0. The byte cast keeps only the low 8 bits of larger values.
            readCardParam.setTimeout((byte)(macIndex/1000));
            readCardParam.setAmount(money);
            readCardParam.setMessage(com.mf.mpos.util.ByteUtils3.toHex(macData));
            Log.w(TAG, "statEmvSwiper: PINkeyindex=" + desKeyIndex);
            // The key index sent is fixed at 0, whatever pinKeyIndex or desKeyIndex hold.
            readCardParam.setKeyIndex((byte) 0);
            // EMV tags to read back from the card
            List<byte[]> taglist = new ArrayList<>();
            taglist.add(EmvTag.TAG_APP_CRYPTOGRAM);
            taglist.add(EmvTag.TAG_CRYPTOGRAM_INFO);
            taglist.add(EmvTag.TAG_ISSUER_APP_DATA);
            taglist.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
            taglist.add(EmvTag.TAG_ATC);
            taglist.add(EmvTag.TAG_TVR);
            taglist.add(EmvTag.TAG_TRANS_DATE);
            taglist.add(EmvTag.TAG_TRANS_TYPE);
            taglist.add(EmvTag.TAG_AMOUNT_AUTHORISED);
            taglist.add(EmvTag.TAG_CURRENCY_CODE);
            taglist.add(EmvTag.TAG_AIP);
            taglist.add(EmvTag.TAG_COUNTRY_CODE);
            taglist.add(EmvTag.TAG_AMOUNT_OTHER);
            taglist.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
            taglist.add(EmvTag.TAG_CVM_RESULTS);
            taglist.add(EmvTag.TAG_TERMINAL_TYPE);
            taglist.add(EmvTag.TAG_IFD_SERIAL);
            taglist.add(EmvTag.TAG_DF_NAME);
            taglist.add(EmvTag.TAG_APP_VERSION);
            taglist.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
            taglist.add(EmvTag.TAG_CARD_PRODUCT_ID);
            // The 21 tags travel in the AID list slot. The MP60N flow requests the same 21 tags
            // through getTlvData.
            readCardParam.setAidList(taglist);
            CardReadResult readResult = com.mf.mpos.pub.Controller.doTransaction(readCardParam);
            Log.d(TAG, "ReadCardResult:"+readResult.resultCode);
            // Any failing code is reported as the negative of its enum ordinal, so ordinal 3 gives
            // -3, and the still-empty result is returned.
            if ( readResult.resultCode != PosConstants.ErrorCode2.NOERROR)
            {
                listener.onError(readResult.resultCode.ordinal()* -1,readResult.resultCode.toDisplayName());
                return result;
            }
            // Maps device status to result.status: 1 gives 0, 2 gives 1, 3 gives 3. Statuses 0, 5
            // and 6 only fire cancel, timeout or an error and leave status unset. Any other value
            // sets -1 and reports an error. Execution continues past the switch in every case, so
            // card data can still come back after a cancel or timeout callback.
            switch (readResult.status) {
                case 0:
                    listener.onCancel();
                    break;
                case 1:
                    result.status = 0;
                    break;
                case 2:
                    result.status = 1;
                    break;
                case 3:
                    result.status = 3;
                    break;
                case 5:
                    listener.onTimeout();
                    break;
                case 6:
                    listener.onError(0,"Card reading error");
                    break;
                default:
                    result.status = -1;
                    listener.onError(1,"Card reading error 2");
                    break;
            }
            // Card fields, PIN entry, the ksn and onCardRead all depend on the read carrying data.
            // Without data, only the status mapping above takes effect.
            if (readResult.hasData()) {
                result.emvData = readResult.getBytes(CardReadResult.TlvTag.icData.toByte());
                result.expiry = readResult.getBytes(CardReadResult.TlvTag.expData.toByte());
                //CardSerial
                result.serialNo = readResult.getBytes(CardReadResult.TlvTag.pansn.toByte());
                //CardNo
                result.cardNo = readResult.getBytes(CardReadResult.TlvTag.pan.toByte());
                //Return_Track2
                result.track2 = readResult.getBytes(CardReadResult.TlvTag.track2.toByte());
                //Return_Track3
                result.track3 = readResult.getBytes(CardReadResult.TlvTag.track3.toByte());
                //random
                String random;
                if ((random =readResult.random) != null)
                {
                    // The random arrives as hex text and is stored as bytes.
                    result.random = ByteUtils3.hexToBytes(random, random.length(), 0);
                }
                lastRandom = result.random;
                //mac
                result.mac = readResult.getBytes(CardReadResult.TlvTag.mac.toByte());
                // Needs cardInfo from connect; the value's bytes use the platform default charset.
                result.psamNo = cardInfo.value.getBytes();
                // Status 3 together with desKeyIndex 1 skips PIN entry and returns no PIN block.
                // Every other combination prompts for a PIN.
                if (readResult.status == 3 && desKeyIndex == 1) {
                   result.pinBlock = null;
                } else {
                    // PIN block buffer: 8 bytes of encrypted PIN followed by 4 bytes of the random
                    byte[] pinbuf = ByteUtils3.hexToBytes("FFFFFFFFFFFFFFFFFFFFFFFF", 24, 0);
                    result.pinBlock = pinbuf;
                    CardInfoResult pinresult;
                    // Maximum PIN length passed to the device: 12 by default, or TransactionPara's
                    // mode when that is non-zero, so mode 6 gives 6.
                    int Return_PINLen = 12;
                    if (TransactionPara != null && TransactionPara.getMode() != 0) {
                        Log.d(TAG, "getPinMaxLen:"+TransactionPara.getMode());
                        Return_PINLen = TransactionPara.getMode();
                    }
                    // The PIN prompt runs against the PAN just read.
                    pinresult = com.mf.mpos.pub.Controller.inputPin((byte) Return_PINLen, (byte) 60, readResult.pan);
                    // On a cancel, the card fields gathered so far go back with the all-0xFF
                    // pinBlock, no ksn, no onCardRead, and lastPan left unchanged.
                    if (pinresult.cardInfo == PosConstants.PinInputState.CANCEL) {
                        listener.onCancel();
                        return result;
                    }
                    // A positive count means a PIN was captured; the first 8 payload bytes fill
                    // the start of the buffer.
                    if (pinresult.count > 0) {
                        //The step is to return the Pin
                        ByteUtils3.copyRange(pinbuf, 0, pinresult.payload, 0, 8);
                        // lastRandom comes from this read. Without one, the last 4 bytes stay 0xFF.
                        if (lastRandom != null) {
                            ByteUtils3.copyRange(pinbuf, 8, lastRandom, 0, 4);
                        }
                    } else {
                        //Failed to obtain PIN, returns null
                        result.pinBlock = null;
                        Log.w(TAG,"Return_PSAMPIN  = null");
                    }

                }
                // ksn and lastPan are updated, and onCardRead fires, only after a read with data
                // whose PIN step was not cancelled.
                result.ksn = buildKsn();
                lastPan = readResult.pan;
                lastTrack = readResult.track2;
                listener.onCardRead(result);
            }
            return result;
        }
    }

    /**
     * Always returns "ksn". "factor" and "cipher" are added only after a read has stored lastPan,
     * from the device's answer to a query on that PAN. The StringBuilder only feeds the log line.
     */
    public HashMap<String, String> getDeviceIdentifyInfo() {
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> deviceIdentifier = new HashMap<String, String>();
        deviceIdentifier.put("ksn", buildKsn());
        String factor = "";
        String encData = "";
        if (lastPan != null) {
            TlvSystemInfoResult systemResult = com.mf.mpos.pub.Controller.queryCardInfo(lastPan);
            factor = systemResult.randomValue;
            encData = systemResult.sndataValue;
            deviceIdentifier.put("factor", factor);
            deviceIdentifier.put("cipher", encData);
        }
        sb.append("ksn:"+deviceIdentifier.get("ksn"));
        Log.d(TAG, "getDeviceIdentifyInfo:"+sb.toString());
        return deviceIdentifier;
    }
    /**
     * Returns an empty map while deviceInfo is null, and the log then shows null for every key.
     * Type and model both take the token's first four characters, so token "M60F1.2" gives "M60F"
     * for both and the whole token as softversion. A token shorter than four characters makes
     * substring throw.
     */
    public HashMap<String, String> getDeviceKsnInfo() {
        HashMap<String, String> deviceKsn = new HashMap<String, String>();
        SystemInfoResult systemResult =  deviceInfo;
        StringBuilder sb = new StringBuilder();
        if (systemResult != null) {
            deviceKsn.put("ksn", buildKsn());// Equipment ksn
            deviceKsn.put("deviceType",deviceInfo.token.substring(0,4));// Device Class
            deviceKsn.put("deviceModel",deviceInfo.token.substring(0,4));// Device model
            deviceKsn.put("company","ExampleCorp");// Equipment Manufacturer
            deviceKsn.put("softversion",systemResult.token);// Software Version
        }
        sb.append("ksn:"+deviceKsn.get("ksn"));
        sb.append("deviceType:"+deviceKsn.get("deviceType"));
        sb.append("deviceModel:"+deviceKsn.get("deviceModel"));
        sb.append("company:"+deviceKsn.get("company"));
        sb.append("softversion:"+deviceKsn.get("softversion"));

        Log.d(TAG, "getDeviceKSNInfo:"+sb.toString());
        return deviceKsn;
    }
    // MP60N readers report a version starting with "M60F"
    private boolean isMp60nDevice() {
        // A null deviceInfo counts as not MP60N, which sends callers down the generic path.
        if(deviceInfo!=null && deviceInfo.token.startsWith("M60F")) {
            Log.d(TAG,"isMP60NDevice:true");
            return  true;
        } else {
            Log.d(TAG,"isMP60NDevice:false");
            return  false;
        }
    }


    /**
     * Called positionally from readCardEmv, so Tandom receives macData and Time receives macIndex
     * in milliseconds; it is divided by 1000 for the device's one-byte seconds.
     */
    private CommandResult readCardMp60n(int Mode, int PINKeyindex, int DesKeyindex, int MacKeyindex, int Ctrlmode, byte[] Tandom, String Money, byte[] Appenddata, int Time, FunctionConfig Transactioninfo) {
        Log.d(TAG, "readCardMP60N");
        CommandResult result = new CommandResult();
        ErrorResult op;
        // Money must be a decimal integer string, or parseLong throws before any device call.
        long money = Long.parseLong(Money);
        // Refreshes the device's info before the card wait; the return value is discarded.
        com.mf.mpos.pub.Controller.readPosInfo();
        // Re-prompts and restarts the wait for as long as the reader answers NOERROR with card
        // type CHECKERR. Any error code or any other card type ends the loop, and there is no
        // retry limit.
        do {
            listener.onWaitingCard();
            op = com.mf.mpos.pub.Controller.startTransaction("",money,Time/1000, TrackMode.RFID,"",com.mf.mpos.util.ByteUtils3.toHex(Tandom));
        }while (op.resultCode.equals(ErrorCode2.NOERROR) && op.errorType.equals(CardType.CHECKERR));
        Log.d(TAG, "OpenCardReader result:"+op.resultCode);
        Log.d(TAG, "OpenCardReader cardType:"+op.errorType);
        // NOERROR with a card type other than RFID skips every branch below and returns an empty
        // result with no callback.
        if(op.resultCode.equals(ErrorCode2.NOERROR)) {
            if (op.errorType.equals(CardType.RFID)) {
              //Card detected;
              result.status=3;
              Log.d(TAG, "OpenCardReader StartEmv");
              // Falls back to a sale when no function is configured, as the other readers do.
              PresenceResult commResult = com.mf.mpos.pub.Controller.sendOnlineRequest(money, 0,
                      Transactioninfo != null && Transactioninfo.getFunction() != null ? Transactioninfo.getFunction() : CardFunction.FUNC_SALE,
                      PinBypass.FORBIT, SaleScope.FULL,YesNo.YES);
              Log.d(TAG, "OpenCardReader StartEmv commResult:" + commResult.resultCode);
              Log.d(TAG, "OpenCardReader StartEmv execResult:" + commResult.info);
                // Communication failures split into timeout, disconnect and other errors, each
                // returning early after one callback.
                if (!commResult.resultCode.equals(ErrorCode2.NOERROR)) {
                    if (commResult.resultCode.equals(ErrorCode2.TIMEOUT)) {
                        Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                        listener.onTimeout();
                        return result;
                    } else if (commResult.resultCode.equals(ErrorCode2.CONNDISCONNECT)) {
                        Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                        listener.onDisconnected();
                        return result;
                    } else {
                        Log.d(TAG, "onError" + commResult.resultCode.toDisplayName());
                        listener.onError(-1, commResult.resultCode.toDisplayName());
                        return result;
                    }
                }
                else if (!commResult.info.equals(PresenceInfo.SUCC)&&!commResult.info.equals(PresenceInfo.ONLINE)&&!commResult.info.equals(PresenceInfo.ACCEPT)) {
                    if (commResult.info.equals(PresenceInfo.REJECT)||commResult.info.equals(PresenceInfo.FAIL)) {
                        Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                        listener.onError(-1,"Card reading failed");
                        return  result;
                    }
                    else if (commResult.info.equals(PresenceInfo.FALLBACK)) {
                        Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                        listener.onError(-1,"IC card downgrade operation");
                        return result;
                    }
                }
                else {
                    // EMV tags to read back from the card
                    List<byte[]> taglist = new ArrayList<byte[]>();
                    taglist.add(EmvTag.TAG_APP_CRYPTOGRAM);
                    taglist.add(EmvTag.TAG_CRYPTOGRAM_INFO);
                    taglist.add(EmvTag.TAG_ISSUER_APP_DATA);
                    taglist.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
                    taglist.add(EmvTag.TAG_ATC);
                    taglist.add(EmvTag.TAG_TVR);
                    taglist.add(EmvTag.TAG_TRANS_DATE);
                    taglist.add(EmvTag.TAG_TRANS_TYPE);
                    taglist.add(EmvTag.TAG_AMOUNT_AUTHORISED);
                    taglist.add(EmvTag.TAG_CURRENCY_CODE);
                    taglist.add(EmvTag.TAG_AIP);
                    taglist.add(EmvTag.TAG_COUNTRY_CODE);
                    taglist.add(EmvTag.TAG_AMOUNT_OTHER);
                    taglist.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
                    taglist.add(EmvTag.TAG_CVM_RESULTS);
                    taglist.add(EmvTag.TAG_TERMINAL_TYPE);
                    taglist.add(EmvTag.TAG_IFD_SERIAL);
                    taglist.add(EmvTag.TAG_DF_NAME);
                    taglist.add(EmvTag.TAG_APP_VERSION);
                    taglist.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                    taglist.add(EmvTag.TAG_CARD_PRODUCT_ID);
                    Log.d(TAG, "OpenCardReader GetEmvData");
                    BulkResult emvInfo = com.mf.mpos.pub.Controller.getTlvData(taglist,false);
                    Log.d(TAG, "OpenCardReader getdata result:"+emvInfo.resultCode);
                    // A failed tag read reports the code's display name with error -1 and returns
                    // without card fields.
                    if (!emvInfo.resultCode.equals(ErrorCode2.NOERROR)) {
                        Log.d(TAG, "onError" + emvInfo.resultCode.toDisplayName());
                        listener.onError(-1, emvInfo.resultCode.toDisplayName());
                        return result;
                    }
                    // Card fields come from a second query. If it fails, the result returns with
                    // only status 3 and emvData unset, and no callback fires.
                    IcCardData getcardinfo = com.mf.mpos.pub.Controller.getPinpadInfo();
                    if(getcardinfo.resultCode == ErrorCode2.NOERROR) {
                        result.emvData = emvInfo.header;
                        // Expiry is returned as the bytes of its hex text, not the raw bytes.
                        result.expiry = com.mf.mpos.util.ByteUtils3.toHex(getcardinfo.expiryData).getBytes();
                        result.serialNo = getcardinfo.panSeqData;
                        // Every 'F' in the PAN's hex text is dropped, so "123456F" becomes
                        // "123456".
                        result.cardNo = com.mf.mpos.util.ByteUtils3.toHex(getcardinfo.panData).replace("F", "").getBytes();
                        result.track2 = getcardinfo.track2Data;
                        // randomData holds hex characters, which are read as text and turned back
                        // into bytes.
                        result.random =  ByteUtils3.hexStringToBytes(new String(getcardinfo.randomData));
                        // Needs cardInfo set on connect, as on the generic path.
                        result.psamNo = cardInfo.value.getBytes();
                        result.ksn = buildKsn();
                        Log.d(TAG, "OnReadCard commandReturn.Return_Ksn:" + result.ksn);
                        // The PAN string itself is stored, as on the generic path.
                        lastPan = new String(result.cardNo);
                        listener.onCardRead(result);
                    }
                }
            }
        }
        else {
            // A failed card wait ends in exactly one of timeout, disconnect or error, each
            // returning an empty result.
            if (op.resultCode.equals(ErrorCode2.TIMEOUT)) {
                listener.onTimeout();
                return result;
            } else if (op.resultCode.equals(ErrorCode2.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDisconnected();
                return result;
            } else {
                Log.d(TAG, "onError" + op.resultCode.toDisplayName());
                listener.onError(-1, op.resultCode.toDisplayName());
                return result;
            }
        }
        // Reached by the fall-through cases above: a non-RFID card type, an unlisted EMV info, or
        // a failed card query.
        return result;
    }


    /**
     * Reads only the card number and expiry. On the generic path this is a balance function with
     * zero amount, a 60-second timeout, key index 0 and a message of three zero bytes as hex,
     * "000000".
     */
    public CommandResult getCardNo() {
        if(isMp60nDevice())
        {
         return getCardNoMp60n();
        }
        else {
            CommandResult result = new CommandResult();
            ReadCardParam readCardParam = new ReadCardParam();
            readCardParam.setFunction(PosConstants.CardFunction.FUNC_BALANCE);
            readCardParam.setDisplayName("Get card number");
            readCardParam.setTimeout((byte) 60);
            readCardParam.setAmount(0);
            readCardParam.setKeyIndex((byte) 0);
            readCardParam.setMessage(com.mf.mpos.util.ByteUtils3.toHex(new byte[3]));
            CardReadResult readResult = com.mf.mpos.pub.Controller.doTransaction(readCardParam);
            // Errors are reported the same way as in readCardEmv: the negated ordinal, then an
            // early return.
            if ( readResult.resultCode != PosConstants.ErrorCode2.NOERROR)
            {
                listener.onError(readResult.resultCode.ordinal()* -1,readResult.resultCode.toDisplayName());
                return result;
            }
            // Same mapping as readCardEmv, except status 0 has no case. It falls into the default,
            // which sets -1 without any callback here.
            switch (readResult.status) {
                case 1:
                    result.status = 0;
                    break;
                case 2:
                    result.status = 1;
                    break;
                case 3:
                    result.status = 3;
                    break;
                case 5:
                    listener.onTimeout();
                    break;
                case 6:
                    listener.onError(0,"Card reading error");
                    break;
                default:
                    result.status = -1;
                    break;
            }
            // Expiry and PAN are copied, and onCardInfo fires with PAN and track 2, whatever the
            // status, even after a timeout or error callback.
            result.expiry = readResult.getBytes(CardReadResult.TlvTag.expData.toByte());
            result.cardNo = readResult.getBytes(CardReadResult.TlvTag.pan.toByte());
            listener.onCardInfo(readResult.pan, readResult.track2);
            return result;
        }
    }

    /**
     * Same card wait and EMV start as readCardMp60n, with amount 1, a wait value of 30 and message
     * "000000" fixed, and always the sale function. On success it sets status 3 and passes PAN and
     * expiry, not track 2, to onCardInfo.
     */
    public CommandResult getCardNoMp60n() {
        Log.d(TAG, "MF60NGetCardNo");
        CommandResult result = new CommandResult();
        ErrorResult op;
        com.mf.mpos.pub.Controller.readPosInfo();
        do {
            listener.onWaitingCard();
            op = com.mf.mpos.pub.Controller.startTransaction("",1,30, TrackMode.RFID,"","000000");
        }while (op.resultCode.equals(ErrorCode2.NOERROR) && op.errorType.equals(CardType.CHECKERR));
        Log.d(TAG, "MF60NGetCardNo result:"+op.resultCode);
        Log.d(TAG, "MF60NGetCardNo cardType:"+op.errorType);
        // NOERROR with a card type other than RFID returns an empty result with no callback.
        if(op.resultCode.equals(ErrorCode2.NOERROR)) {
            if (op.errorType.equals(CardType.RFID)) {
                //Card detected;
                Log.d(TAG, "MF60NGetCardNo StartEmv");
                PresenceResult commResult = com.mf.mpos.pub.Controller.sendOnlineRequest(1, 0,  CardFunction.FUNC_SALE, PinBypass.FORBIT, SaleScope.FULL,YesNo.YES);
                Log.d(TAG, "MF60NGetCardNo StartEmv commResult:" + commResult.resultCode);
                Log.d(TAG, "MF60NGetCardNo StartEmv execResult:" + commResult.info);
                if (!commResult.resultCode.equals(ErrorCode2.NOERROR)) {
                    if (commResult.resultCode.equals(ErrorCode2.TIMEOUT)) {
                        Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                        listener.onTimeout();
                        return result;
                    } else if (commResult.resultCode.equals(ErrorCode2.CONNDISCONNECT)) {
                        Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                        listener.onDisconnected();
                        return result;
                    } else {
                        Log.d(TAG, "onError" + commResult.resultCode.toDisplayName());
                        listener.onError(-1, commResult.resultCode.toDisplayName());
                        return result;
                    }
                }
                else if (!commResult.info.equals(PresenceInfo.SUCC)&&!commResult.info.equals(PresenceInfo.ONLINE)&&!commResult.info.equals(PresenceInfo.ACCEPT)) {
                    if (commResult.info.equals(PresenceInfo.REJECT)||commResult.info.equals(PresenceInfo.FAIL)) {
                        Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                        listener.onError(-1,"Card reading failed");
                        return  result;
                    }
                    else if (commResult.info.equals(PresenceInfo.FALLBACK)) {
                        Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                        listener.onError(-1,"IC card downgrade operation");
                        return result;
                    }
                }
                else {
                    IcCardData getcardinfo = com.mf.mpos.pub.Controller.getPinpadInfo();
                    // Unlike readCardMp60n, status is set only here, so a failed card query
                    // returns with status unset.
                    if(getcardinfo.resultCode == ErrorCode2.NOERROR) {
                        result.status = 3;
                        result.expiry = com.mf.mpos.util.ByteUtils3.toHex(getcardinfo.expiryData).getBytes();
                        result.cardNo = com.mf.mpos.util.ByteUtils3.toHex(getcardinfo.panData).replace("F", "").getBytes();
                        listener.onCardInfo(new String(result.cardNo), new String(result.expiry));
                    }
                }

            }
        }
        else {
            // A failed card wait ends in exactly one of timeout, disconnect or error, each
            // returning an empty result.
            if (op.resultCode.equals(ErrorCode2.TIMEOUT)) {
                listener.onTimeout();
                return result;
            } else if (op.resultCode.equals(ErrorCode2.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDisconnected();
                return result;
            } else {
                Log.d(TAG, "onError" + op.resultCode.toDisplayName());
                listener.onError(-1, op.resultCode.toDisplayName());
                return result;
            }
        }
        return result;
    }

}
