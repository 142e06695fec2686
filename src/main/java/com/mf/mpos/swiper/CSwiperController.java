/*
 * Drives a card reader through the static Controller and raw SdkCommand exchanges, and reports
 * every outcome to a SwiperListener. A caller first runs connectDevice, which caches the device
 * info. It then stores the amount, labels and card function with setParams. Last it calls
 * startSwipe, which takes the startM60Swipe path when the cached token starts with "M60M-READER"
 * and the startCardReading path otherwise. Both paths end in onSwipeResult on success or in an
 * error, cancel or timeout callback, and sendAuthResult later feeds a hex response into the EMV
 * process. Plug-in and plug-out events come through a listener kept in the shared static
 * Controller.pluginListener slot, which close replaces.
 */
package com.mf.mpos.swiper;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.Controller;
import com.mf.mpos.pub.EmvTag;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.CryptoMode;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.PresenceInfo;
import com.mf.mpos.pub.PosConstants.ReadStatus;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.DetailResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.KeySetResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.util.ByteUtils3;
import com.dorvafen.messaging.HexStream;
import com.dorvafen.messaging.MessageComm;
import com.dorvafen.messaging.SdkCommand;

import java.util.ArrayList;
import java.util.List;

public class CSwiperController {
    private String logTag;
    private SwiperListener listener;
    private Context context;
    private long amount;
    private String extraInfo;
    private String extraData;
    private CardFunction mode;
    /**
     * Set only by a successful connectDevice, and startSwipe reads its token, so a connection must
     * come first.
     */
    SystemInfoResult deviceInfo;
    private Controller.PluginListener pluginListener;

    /**
     * The anonymous plugin listener is written both to the static Controller slot and to this
     * field. That overwrites any listener a previous instance installed, and lets close compare by
     * identity.
     */
    public CSwiperController(Context context, SwiperListener swiperListener) {
        this.logTag = "CMFSwiperController";
        this.listener = swiperListener;
        this.context = context;
        Controller.pluginListener = this.pluginListener = new Controller.PluginListener() {
            @Override
            public void onPlugin(String s) {
                Log.i(CSwiperController.this.logTag, "listener device_Plugin " + s);
                CSwiperController.this.listener.onDeviceAttached();
            }

            @Override
            public void onPlugout(String s) {
                Log.i(CSwiperController.this.logTag, "listener device_Plugout " + s);
                CSwiperController.this.listener.onDeviceDetached();
            }
        };
    }

    /**
     * Returns a fresh list on each call, in a fixed order, for the M60 path. The ICC path in
     * startCardReading builds its own list with a different set and order, so changing one does
     * not change the other.
     */
    private List<byte[]> buildTagList() {
        List<byte[]> tags = new ArrayList<>();
        tags.add(EmvTag.DF_AI_CHIP_TRANS_LOG);
        tags.add(EmvTag.AID);
        tags.add(EmvTag.TRACK2);
        tags.add(EmvTag.CARDNO);
        tags.add(EmvTag.BALANCE);
        tags.add(EmvTag.CARD_EXPIRE_DATE);
        tags.add(EmvTag.TRANS_DATE);
        tags.add(EmvTag.CARD_SEQ);
        tags.add(EmvTag.UID_INFO);
        tags.add(EmvTag.DF_AI_TRACK1);
        tags.add(EmvTag.TRACK1_EQU_DATA);
        tags.add(EmvTag.SEVICE_CODE);
        tags.add(EmvTag.DD);
        tags.add(EmvTag.CARD_HOLDER);
        tags.add(EmvTag.COUNTRY_CODE);
        tags.add(EmvTag.TRANS_TIME);
        tags.add(EmvTag.MM);
        tags.add(EmvTag.BN);
        tags.add(EmvTag.SN);
        tags.add(EmvTag.COLLECT_STATUS);
        tags.add(EmvTag.SYSTEM_COLLECT);
        tags.add(EmvTag.DF_AI_TM_TRACK_2);
        tags.add(EmvTag.MAG_CLASS_TYPE);
        tags.add(EmvTag.MAG_CLASS_DATA);
        tags.add(EmvTag.QUERY_SERVER_MAC);
        tags.add(EmvTag.DUKPT_CYP);
        tags.add(EmvTag.INPUT_PIN_TYPE);
        tags.add(EmvTag.MODULE_TRACK);
        tags.add(EmvTag.MODULE_PIN);
        tags.add(EmvTag.MODULE_CARD);
        tags.add(EmvTag.SOFTVERSION);
        tags.add(EmvTag.CARD_DATA_TAG);
        tags.add(EmvTag.TRANS_DATA_TAG);
        return tags;
    }

    public void close() {
        Controller.stop();
        // A no-op listener, not null: the Bluetooth channel calls it without a check.
        if (Controller.pluginListener == this.pluginListener) {
            Controller.pluginListener = new Controller.PluginListener() {
                @Override
                public void onPlugin(String s) {
                }

                @Override
                public void onPlugout(String s) {
                }
            };
        }
    }

    public void cancel() {
        Controller.cancelComm();
    }

    /**
     * Sends command 32775 and, on NOERROR, joins a 20-character and a 16-character string into one
     * 36-character id. The id goes to both the listener and the caller. On any error the listener
     * gets onError(1) and the caller gets "".
     */
    public String readDeviceId() {
        SdkCommand demo = new SdkCommand(32775);
        HexStream stream = MessageComm.sendAndReceive(demo);
        ErrorCode2 errorCode2 = stream.getResultCode();
        if (errorCode2 == ErrorCode2.NOERROR) {
            String deviceId = stream.readString(20);
            String temp2 = stream.readString(16);
            deviceId = deviceId + temp2;
            this.listener.onDeviceIdRead(deviceId);
            return deviceId;
        } else {
            this.listener.onError(1, errorCode2.toDisplayName());
            return "";
        }
    }

    public void setParams(String paramString, String info, String data, CardFunction mode) {
        // Long.parseLong throws NumberFormatException for null, empty or non-numeric text, and in
        // that case no field is updated.
        this.amount = Long.parseLong(paramString);
        this.extraInfo = info;
        this.extraData = data;
        this.mode = mode;
    }

    public void startSwipe(int paramInt, byte[] command, byte[] message, int paramString) {
        ByteUtils3.logBytes(this.logTag, "startCSwiper", command);
        // Needs deviceInfo from connectDevice. Any token without this prefix, an empty one
        // included, takes the startCardReading path.
        if (!deviceInfo.token.startsWith("M60M-READER")) {
            startCardReading(paramInt, command, message, paramString);
        } else {
            startM60Swipe(paramInt, command, message, paramString);
        }
    }

    public void startM60Swipe(int paramInt, byte[] command, byte[] message, int paramString) {
        // Fills the read parameters from the values stored by setParams, uses key index 1, and
        // sends the command bytes as the message text.
        ReadCardParam param = new ReadCardParam();
        param.setAmount(this.amount);
        param.setDisplayName(this.extraInfo);
        param.setFunction(this.mode);
        param.setKeyIndex((byte) 1);
        param.setCallback(new ReadCardParam.ReadCardCallback() {

            @Override
            public void handleByte(byte b) {
                // Device progress bytes: 1 reports a detected card, 2 asks the user for a card,
                // and any other value is dropped.
                if (b == 1) {
                    CSwiperController.this.listener.onCardDetected();
                } else if (b == 2) {
                    CSwiperController.this.listener.onWaitForCard();
                }
            }

            @Override
            public void handleInt(int i) {

            }
        });
        param.setAidList(buildTagList());
        param.setMessage(new String(command));

        // Blocks until the Controller transaction returns. A failure goes only to onError(1) with
        // the result code's display name.
        CardReadResult cardInfo = Controller.doTransaction(param);
        if (cardInfo.isSuccess()) {
            String status = "0";
            String track = cardInfo.track2;
            String string = cardInfo.track3;

            int i = 0;
            // The pin flag passed to the listener is either 0 or 24, depending on whether encPin
            // is positive.
            if (cardInfo.encPin > 0) {
                i = 24;
            }

            int ksnLen = cardInfo.pinKsnLen;
            // A positive reported KSN length is replaced by a value derived from the track3
            // string, e.g. an 80-character track3 gives (80 - 48) / 2 = 16.
            if (ksnLen > 0) {
                ksnLen = (string.length() - 48) / 2;
            }

            String encoded_cn = cardInfo.pinKsn;
            String plain_cs = cardInfo.pan;
            String expDate = cardInfo.expiryDate;
            String macKs;
            String fk = "0";

            int cardType = cardInfo.cardType;
            // Maps card type 1 to "0", 2 to "1", 3 to "3" and any other value to "0". The rfCard
            // check below then overrides all of these with "2".
            if (cardType != 1) {
                if (cardType != 2) {
                    if (cardType == 3) {
                        fk = "3";
                    }
                } else {
                    fk = "1";
                }
            } else {
                fk = "0";
            }

            if (cardInfo.rfCard) {
                fk = "2";
            }

            String ks = new String(message);
            // The MAC input is the hex text of track3, pinKsn, track2 and the message bytes,
            // joined in that order and converted to bytes. Changing the order changes the MAC.
            String macData = string + encoded_cn + track + ByteUtils3.toHex(message);
            byte[] encode_data = ByteUtils3.hexToBytes(macData, macData.length(), 0);
            KeySetResult keyResult = Controller.calMac(CryptoMode.ENCRYPTION_MAC_X99, encode_data, encode_data.length);
            // The session key and the MAC key are each turned into text with the platform default
            // charset and joined, session key first.
            macKs = new String(keyResult.sessionKey) + new String(keyResult.macKey);
            String SN = cardInfo.serialNumber;
            // True for every card type except 1, including contactless reads and unmapped types.
            boolean isIcc = cardInfo.cardType != 1;

            // Built first and then discarded when pinData is null or empty. In that case 24 'F'
            // characters are sent instead.
            String outPutData = cardInfo.pinData + encoded_cn + "FF" + param.getMessage();
            if ((cardInfo.pinData == null) || (cardInfo.pinData.length() == 0)) {
                outPutData = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }

            String md5 = cardInfo.descKey;
            // The arguments are positional and follow the SwiperListener parameter order. The
            // third-party info slot is always "" and the encTrack slot is always 0 on this path.
            this.listener.onSwipeResult(status, track, string, 0, i, ksnLen, encoded_cn, plain_cs, expDate, "", fk, macKs, SN, isIcc, outPutData, md5);
        } else {
            this.listener.onError(1, cardInfo.resultCode.toDisplayName());
        }
    }

    void startCardReading(int paramInt, byte[] command, byte[] message, int paramString) {
        // Fired before the reader is even asked to detect a card, so it runs on every call,
        // failures included.
        this.listener.onCardDetected();

        ErrorResult errerCD = Controller.startTransaction(" ", this.amount, paramString, TrackMode.COMBINED, "");
        if (!errerCD.resultCode.equals(ErrorCode2.NOERROR)) {
            this.listener.onError(1, errerCD.resultCode.toDisplayName());
        } else {
            String fk;
            String track;
            String string;
            String macKs;
            int i;
            // Magnetic card: command 32773 carries the caller's command as its parameter and the
            // message as payload. The reply is then read field by field.
            if (errerCD.errorType.equals(CardType.MAGCARD)) {
                SdkCommand readTrack = new SdkCommand(32773);
                readTrack.setParam(command);
                readTrack.addPayload(message);

                HexStream stream = MessageComm.sendAndReceive(readTrack);
                ErrorCode2 readCode = stream.getResultCode();
                if (readCode == ErrorCode2.NOERROR) {
                    // Every read below consumes the reply in device order. Skipping or reordering
                    // one, including the reads inside the if conditions and the discarded
                    // 3-character read, shifts every later field.
                    paramInt = stream.readStatusByte();
                    if (paramInt == 0) {
                        String status = "0";
                        String macKS44 = stream.readString(36);
                        string = ByteUtils3.toHex(stream.readBytes());
                        paramInt = stream.readStatusByte();

                        i = 0;
                        if (stream.readStatusByte() > 0) {
                            i = 24;
                        }

                        int readLen = stream.readStatusByte();
                        if (readLen > 0) {
                            // Same derivation as the M60 path: a positive length becomes (hex
                            // length of the bytes field - 48) / 2.
                            readLen = (string.length() - 48) / 2;
                        }
                        String serialNumber = ByteUtils3.toHex(stream.readBytesOf(4));
                        String macKS = ByteUtils3.stripTrailingF(stream.readStringField(true));

                        String padd = ByteUtils3.toHex(stream.readBytesOf(2));
                        stream.readString(3);

                        String passWord = ByteUtils3.toHex(stream.readBytesOf(8));

                        // In listener order, the 4-byte hex goes to pinKsn, the trimmed string to
                        // pan, the 2-byte hex to panExpDate and the 8-byte hex to msr. The card
                        // type is "0" with no SN, and hasMasterSession is false.
                        this.listener.onSwipeResult(status, macKS44, string, paramInt, i, readLen, serialNumber, macKS, padd, "", "0", passWord, null, false, null, null);
                    } else {
                        this.listener.onError(2, "Card reading failed");
                    }

                } else {
                    this.listener.onError(1, readCode.toDisplayName());
                }
            } else if (errerCD.errorType.equals(CardType.ICCARD)) {
                // Chip card: runs the online EMV step with PIN bypass forbidden and full sale
                // scope. A REJECT or FAIL outcome reports onError(3) with the outcome's name.
                this.listener.onWaitForCard();
                this.listener.onIccPrepare();
                PresenceResult emvResult = Controller.sendOnlineRequest(this.amount, 0L, this.mode, PinBypass.FORBIT, SaleScope.FULL, YesNo.YES);
                if (!emvResult.resultCode.equals(ErrorCode2.NOERROR)) {
                    this.listener.onError(1, emvResult.resultCode.toDisplayName());
                } else if (!emvResult.info.equals(PresenceInfo.REJECT) && !emvResult.info.equals(PresenceInfo.FAIL)) {
                    List<byte[]> data = new ArrayList<>();
                    data.add(EmvTag.AID);
                    data.add(EmvTag.TRACK2);
                    data.add(EmvTag.CARDNO);
                    data.add(EmvTag.BALANCE);
                    data.add(EmvTag.CARD_EXPIRE_DATE);
                    data.add(EmvTag.TRANS_DATE);
                    data.add(EmvTag.CARD_SEQ);
                    data.add(EmvTag.UID_INFO);
                    data.add(EmvTag.DF_AI_TRACK1);
                    data.add(EmvTag.TRACK1_EQU_DATA);
                    data.add(EmvTag.SEVICE_CODE);
                    data.add(EmvTag.DD);
                    data.add(EmvTag.CARD_HOLDER);
                    data.add(EmvTag.COUNTRY_CODE);
                    data.add(EmvTag.MM);
                    data.add(EmvTag.BN);
                    data.add(EmvTag.COLLECT_STATUS);
                    data.add(EmvTag.SYSTEM_COLLECT);
                    data.add(EmvTag.SN);
                    data.add(EmvTag.MAG_CLASS_TYPE);
                    data.add(EmvTag.DF_AI_TM_TRACK_2);
                    data.add(EmvTag.DUKPT_CYP);
                    data.add(EmvTag.ICC_DATA_TAG);
                    data.add(EmvTag.MODULE_TRACK);
                    data.add(EmvTag.TRANS_DATA_TAG);
                    data.add(EmvTag.MODULE_CARD);
                    data.add(EmvTag.SOFTVERSION);
                    data.add(EmvTag.CARD_DATA_TAG);
                    data.add(EmvTag.QUERY_SERVER_MAC);
                    data.add(EmvTag.MAG_CLASS_DATA);
                    data.add(EmvTag.INPUT_PIN_TYPE);
                    data.add(EmvTag.MODULE_PIN);

                    paramInt = 0;

                    // Flattens the tags in two passes: the first sums their lengths, the second
                    // copies each tag at a running offset. For example, tags of 2 and 1 bytes give
                    // a 3-byte array, with the second tag at offset 2.
                    for (byte[] tag : data) {
                        paramInt += tag.length;
                    }

                    byte[] tags = new byte[paramInt];
                    i = 0;

                    for (byte[] tag : data) {
                        System.arraycopy(tag, 0, tags, i, tag.length);
                        i += tag.length;
                    }

                    // Command 32774 sends the caller's command as its parameter, with the message
                    // bytes followed by the flattened tag bytes as payload.
                    SdkCommand readTrack = new SdkCommand(32774);
                    readTrack.setParam(command);
                    readTrack.addPayload(message);
                    readTrack.addPayload(tags);
                    HexStream stream = MessageComm.sendAndReceive(readTrack);
                    ErrorCode2 readCode = stream.getResultCode();
                    if (readCode == ErrorCode2.NOERROR) {
                        fk = "0";
                        // Same fixed field order as the magnetic reply, plus two trailing byte
                        // fields used as descKey and cpuSn.
                        track = stream.readString(36);
                        string = ByteUtils3.toHex(stream.readBytes());
                        paramInt = stream.readStatusByte();
                        int pinFlag = 0;
                        if (stream.readStatusByte() > 0) {
                            pinFlag = 24;
                        }

                        i = stream.readStatusByte();
                        if (i > 0) {
                            i = (string.length() - 48) / 2;
                        }

                        macKs = ByteUtils3.toHex(stream.readBytesOf(4));
                        String plain_cs = ByteUtils3.stripTrailingF(stream.readStringField(true));
                        String expDate = ByteUtils3.toHex(stream.readBytesOf(2));
                        stream.readString(3);
                        String encoded_cn = ByteUtils3.toHex(stream.readBytesOf(8));
                        String md5 = ByteUtils3.toHex(stream.readBytes());
                        String SN = ByteUtils3.toHex(stream.readBytes());
                        // Reports cmdResult "0", card type "1" and hasMasterSession true, with the
                        // 4-byte hex in the pinKsn slot.
                        this.listener.onSwipeResult(fk, track, string, paramInt, pinFlag, i, macKs, plain_cs, expDate, "", "1", encoded_cn, SN, true, null, md5);
                    } else {
                        this.listener.onError(1, readCode.toDisplayName());
                    }
                } else {
                    this.listener.onError(3, emvResult.info.name());
                }

                // Runs after every ICC outcome, whether success, read error, EMV error or reject,
                // but not on the other card-type branches.
                Controller.readPosInfo();
            } else if (errerCD.errorType.equals(CardType.USERCACEL)) {
                this.listener.onUserCancel();
            } else if (errerCD.errorType.equals(CardType.TIMEOVER)) {
                this.listener.onTimeout();
            } else {
                this.listener.onError(4, errerCD.errorType.toDisplayName());
            }

        }
    }

    public boolean isReady() {
        return Controller.isConnected();
    }

    public void sendAuthResult(String arqc) {
        // The arqc text must be hex. Its full length is converted, so an odd-length string depends
        // on how ByteUtils3 pads.
        byte[] arqcBytes = ByteUtils3.hexToBytes(arqc, arqc.length(), 0);
        DetailResult evmResult = Controller.emvProcess(true, arqcBytes, arqcBytes.length);
        if (evmResult.resultCode.equals(ErrorCode2.NOERROR)) {
            // On any status other than SUCC the listener gets onResult(1) first and onError(5)
            // with the status name second. Success gets only onResult(0).
            if (evmResult.detail.equals(ReadStatus.SUCC)) {
                this.listener.onResult(0, null, null);
            } else {
                this.listener.onResult(1, null, null);
                this.listener.onError(5, evmResult.detail.name());
            }
        } else {
            this.listener.onError(1, evmResult.resultCode.toDisplayName());
        }
    }

    public boolean connectDevice(int i, String str) {
        // The connection result is checked right after connectPos returns. deviceInfo is refreshed
        // only on success, so a failed attempt keeps the previous value.
        Controller.connectPos(str);
        boolean connected = Controller.isConnected();
        if (connected) {
            deviceInfo = Controller.readPosInfoDetail();
        }
        return connected;
    }

    public void disconnect() {
        Controller.disconnectPos();
    }

    public void onDeviceId(String str) {

    }

    public boolean resetDevice() {
        // Reconnects with an empty address and reports the connection state, without refreshing
        // deviceInfo.
        Controller.connectPos("");
        return Controller.isConnected();
    }

    public void releaseDevice() {
        Controller.disconnectPos();
    }
}
