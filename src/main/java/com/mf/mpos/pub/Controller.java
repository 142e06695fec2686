/*
 * Sends commands to a connected payment device and turns its replies into result objects. Most
 * public methods build an SdkCommand from a numeric id and fields in a fixed order, exchange it
 * through MessageComm, and check getResult(); only then do they read the reply fields in order.
 * init prepares MessageComm and the locale, connectPos opens and checks the link, and
 * disconnectPos closes it. All state is static and shared: manufacturerId changes how some replies
 * are parsed, lastPosInfo caches device information, and deviceSn with sessionKey, set only on
 * serial-port links, key the triple-DES wrapping of the pinpad calls.
 */
package com.mf.mpos.pub;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mf.mpos.audio.AudioPlayer;
import com.mf.mpos.audio.AudioRecorder;
import com.mf.mpos.audio.HeadsetPlugReceiver;
import com.mf.mpos.pub.PosConstants.AidAction;
import com.mf.mpos.pub.PosConstants.CardHolderType;
import com.mf.mpos.pub.PosConstants.CardType;
import com.mf.mpos.pub.PosConstants.CipherMode;
import com.mf.mpos.pub.PosConstants.ConnectType;
import com.mf.mpos.pub.PosConstants.CryptoMode;
import com.mf.mpos.pub.PosConstants.DataKeyOp;
import com.mf.mpos.pub.PosConstants.DesMode;
import com.mf.mpos.pub.PosConstants.EmvQueryMode;
import com.mf.mpos.pub.PosConstants.EncryptMode;
import com.mf.mpos.pub.PosConstants.ErrorCode2;
import com.mf.mpos.pub.PosConstants.CardFunction;
import com.mf.mpos.pub.PosConstants.KeyIndex;
import com.mf.mpos.pub.PosConstants.KeyLength;
import com.mf.mpos.pub.PosConstants.KeyPairType;
import com.mf.mpos.pub.PosConstants.KeyType;
import com.mf.mpos.pub.PosConstants.MaskMode;
import com.mf.mpos.pub.PosConstants.PaddingMode;
import com.mf.mpos.pub.PosConstants.PinInputState;
import com.mf.mpos.pub.PosConstants.PinpadStatus;
import com.mf.mpos.pub.PosConstants.PrintType;
import com.mf.mpos.pub.PosConstants.ProcessResult;
import com.mf.mpos.pub.PosConstants.ReadMode;
import com.mf.mpos.pub.PosConstants.YesNo;
import com.mf.mpos.pub.PosConstants.ReadStatus;
import com.mf.mpos.pub.PosConstants.PinBypass;
import com.mf.mpos.pub.PosConstants.SaleScope;
import com.mf.mpos.pub.PosConstants.TerminalMode;
import com.mf.mpos.pub.PosConstants.TrackMode;
import com.mf.mpos.pub.PosConstants.UpdateState;
import com.mf.mpos.pub.PosConstants.UpdateStep;
import com.mf.mpos.pub.PosConstants.VerifyType;
import com.mf.mpos.pub.PosConstants.WorkKeyType;
import bitmap.print.BmpUtil;
import com.mf.mpos.pub.config.ConfigKey;
import com.mf.mpos.pub.param.ExtraParam;
import com.mf.mpos.pub.param.InputPinParam;
import com.mf.mpos.pub.param.PosRequest;
import com.mf.mpos.pub.param.PosRequestListItem;
import com.mf.mpos.pub.param.ProtocolMessage;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.param.ReaderParam;
import com.mf.mpos.pub.result.AddressResult;
import com.mf.mpos.pub.result.ApprovedResult;
import com.mf.mpos.pub.result.AuthResult;
import com.mf.mpos.pub.result.BaseResult;
import com.mf.mpos.pub.result.BasicResult;
import com.mf.mpos.pub.result.BulkResult;
import com.mf.mpos.pub.result.ByteResult;
import com.mf.mpos.pub.result.BytesResult;
import com.mf.mpos.pub.result.CardHolderResult;
import com.mf.mpos.pub.result.CardInfoResult;
import com.mf.mpos.pub.result.CardNoResult;
import com.mf.mpos.pub.result.CardReadResult;
import com.mf.mpos.pub.result.ChecksumResult;
import com.mf.mpos.pub.result.CodeResult;
import com.mf.mpos.pub.result.ConfirmedResult;
import com.mf.mpos.pub.result.ConnectResult;
import com.mf.mpos.pub.result.ContentResult;
import com.mf.mpos.pub.result.CountResult;
import com.mf.mpos.pub.result.DataResult;
import com.mf.mpos.pub.result.DetailResult;
import com.mf.mpos.pub.result.EmvProcessResult;
import com.mf.mpos.pub.result.EnabledResult;
import com.mf.mpos.pub.result.ErrorResult;
import com.mf.mpos.pub.result.ExtendedResult;
import com.mf.mpos.pub.result.FlagDataResult;
import com.mf.mpos.pub.result.IcCardData;
import com.mf.mpos.pub.result.ItemListResult;
import com.mf.mpos.pub.result.KeyDataResult;
import com.mf.mpos.pub.result.KindDataResult;
import com.mf.mpos.pub.result.LabelCodeResult;
import com.mf.mpos.pub.result.MacResult;
import com.mf.mpos.pub.result.MessageCodeResult;
import com.mf.mpos.pub.result.NameValueResult;
import com.mf.mpos.pub.result.NoDataResult;
import com.mf.mpos.pub.result.NoopResult;
import com.mf.mpos.pub.result.PairResult;
import com.mf.mpos.pub.result.PayloadResult;
import com.mf.mpos.pub.result.PinpadStatusResult;
import com.mf.mpos.pub.result.PlaceholderResult;
import com.mf.mpos.pub.result.PresenceResult;
import com.mf.mpos.pub.result.RawResult;
import com.mf.mpos.pub.result.ReadBlockResult;
import com.mf.mpos.pub.result.ReadyResult;
import com.mf.mpos.pub.result.ReasonResult;
import com.mf.mpos.pub.result.SequencedResult;
import com.mf.mpos.pub.result.SerialResult;
import com.mf.mpos.pub.result.SignatureResult;
import com.mf.mpos.pub.result.SuccessResult;
import com.mf.mpos.pub.result.SystemInfoResult;
import com.mf.mpos.pub.result.TextCodeResult;
import com.mf.mpos.pub.result.TextResult;
import com.mf.mpos.pub.result.TitleResult;
import com.mf.mpos.pub.result.TlvSystemInfoResult;
import com.mf.mpos.pub.result.TokenResult;
import com.mf.mpos.pub.result.TransQueryResult;
import com.mf.mpos.pub.result.TypedValueResult;
import com.mf.mpos.pub.result.UpdateResult;
import com.mf.mpos.pub.result.VerifiedResult;
import com.mf.mpos.pub.result.WriteBlockResult;
import com.mf.mpos.pub.swiper.CardSwiper;
import com.mf.mpos.pub.swiper.MessageListener;
import com.mf.mpos.pub.swiper.Swiper;
import com.mf.mpos.util.ByteUtils2;
import com.mf.mpos.util.ByteUtils3;
import com.mf.mpos.util.CryptoUtils;
import com.mf.mpos.util.HexUtils;
import com.mf.mpos.util.StringUtils;
import com.mf.mpos.yeepay.BatchParamReader;
import com.dorvafen.messaging.HexStream;
import com.dorvafen.messaging.MessageCodec;
import com.dorvafen.messaging.MessageComm;
import com.dorvafen.messaging.SdkCommand;
import com.dorvafen.scan.PackageScanner;
import com.dorvovan.common.DesUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Every member is static, so one device session, one set of listeners and one cached info object
 * serve the whole process. Only printBitmap is synchronized; other calls made from several threads
 * share MessageComm without any locking in this class.
 */
public class Controller {
    private static String TAG = "Controler";
    /**
     * Starts as Locale.CHINA and is replaced in init by the first locale of the context's resource
     * configuration.
     */
    public static Locale locale = Locale.CHINA;
    /**
     * Holds the low 8 bits of the id given to init or setManufacturerId. Id 0 trims provider and
     * region in parseCardInfo. Id 4 makes calMac read a 10-byte KSN instead of 8 random bytes. Ids
     * other than 0, 3 and 19 make getTlvData fill card fields from getPinpadInfo. setDateTime
     * sends the id to the device.
     */
    public static byte manufacturerId = (byte) 0;
    public static boolean enabled = true;
    /**
     * Fallback that findEntryName returns when the package archive cannot be found or read;
     * getDefaultName returns it as is.
     */
    private static String defaultName = "";
    /**
     * Hex key base from readDeviceSnSafe, set only on serial-port links by connectPos or
     * isConnected. While it is empty, the encrypted pinpad methods return their sentinel ("Device
     * Sn Error!", FALSE, -1 or FAIL) without sending anything. disconnectPos empties it.
     */
    private static String deviceSn = "";
    /**
     * Triple-DES key for the pinpad exchanges, obtained by getSessionKey from deviceSn; it is null
     * until derived and after disconnectPos. readPinpadCard, isMagCardExistPinpad and nfcSearch
     * check it for null, while the other encrypted calls check only deviceSn.
     */
    private static byte[] sessionKey;

    /**
     * Last successful device-information result, written by readPosInfoDetail, readPosInfo3 and
     * readPosVersion, and reset to null by connectPos after the clock is set.
     * doTransactionWithCheck takes the serial number from it and reads the device again only when
     * it is null.
     */
    static SystemInfoResult lastPosInfo = null;

    /**
     * Default listener that only logs plug-in and plug-out names; setBluetoothListener replaces it
     * with one that also reports disconnection.
     */
    public static PluginListener pluginListener = new PluginListener() {

        @Override
        public void onPlugin(String displayName) {
            Log.i(Controller.TAG, "listener device_Plugin " + displayName);
        }

        @Override
        public void onPlugout(String displayName) {
            Log.i(Controller.TAG, "listener device_Plugout " + displayName);
        }
    };
    /**
     * Callback of the card read in progress. doTransaction stores it from the parameters and
     * clears it after the exchange, and cancelSession clears it too.
     */
    public static ReadCardParam.ReadCardCallback paramListener = null;
    /**
     * Set by connectBluetooth and cleared by disconnectBluetooth.
     */
    public static DeviceListener deviceListener = null;
    /**
     * Set by setProgressListener. updatePos and updatePosAsync report progress through
     * FirmwareSource.onProgress, not through this field.
     */
    public static ProgressListener progressListener = null;
    /**
     * Key/value store behind setConfigValue and getConfigValue, addressed by ConfigKey.
     */
    static BatchParamReader yeepayHelper = new BatchParamReader();

    /**
     * Opens the installed package file (sourceDir) as a zip and returns the name of the first
     * entry, in archive order, that passes the name test. It returns defaultName when the package
     * is not found or the archive cannot be read. init only logs the result.
     */
    private static String findEntryName(Context context) {
        try {
            String packagePath = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).sourceDir;
            Enumeration entries = new ZipFile(packagePath).entries();
            while (entries.hasMoreElements()) {
                String entryName = ((ZipEntry) entries.nextElement()).getName();
                if (entryName.contains("")) {
                    return entryName;
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return defaultName;
    }

    public static String getDefaultName() {
        return defaultName;
    }

    /**
     * Keeps whatever manufacturerId is already set, so an earlier setManufacturerId call carries
     * into this init.
     */
    public static void init(Context context, ConnectType connectType) {
        init(context, connectType, manufacturerId);
    }

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * The manufacturer id is stored before MessageComm.init, and the locale is read afterwards. On
     * API 24 and later the first entry of getLocales() is used, because Configuration.locale is
     * deprecated there; older releases only have the single locale field. connectPos treats a null
     * AudioPlayer.headsetReceiver as a sign that init was not run.
     */
    public static void init(Context context, ConnectType connectType, int manufacturerId) {
        Log.w(TAG, findEntryName(context));
        Log.w(TAG, "MODEL:" + Build.MODEL);
        Log.w(TAG, "ModelConnectInfo:" + DeviceAudioProfile.describeMaps());
        Log.w(TAG, "ManufacturerID:" + manufacturerId);
        setManufacturerId(manufacturerId);
        MessageComm.init(context, connectType);
        Configuration config = context.getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= 24) {
            locale = config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        Log.d(TAG, "Controller locale:" + locale);
        Log.d(TAG, "Controller >>>:" + Locale.CHINA);
    }

    /**
     * The cast keeps only the low byte, so 260 is stored as 4 and 255 as -1. Comparisons elsewhere
     * use byte literals, so ids are matched on that byte.
     */
    public static void setManufacturerId(int id) {
        manufacturerId = (byte) id;
        Log.w(TAG, "SetManufacturerID:" + id);
    }

    /**
     * Tears down MessageComm only. deviceSn and sessionKey stay as they are; only disconnectPos
     * resets them.
     */
    public static void destroy() {
        Log.d(TAG, ">>>>>>Destory");
        MessageComm.destroy();
    }

    public static ConnectType getConnectType() {
        return MessageComm.getChannelType();
    }

    /**
     * Request: track-mode byte, then the timeout in seconds as one byte. A timeout of 0 becomes
     * 60, and larger values keep only their low 8 bits, so 300 sends 44. Then come a constant 1,
     * the written pan, and the amount as decimal text, or empty text when it is 0 (1250 → "1250").
     * The host waits up to 100000 ms. On success the first reply byte indexes CardType.values();
     * an index outside the enum, including a negative byte, throws inside the try and leaves
     * errorType at TIMEOVER.
     */
    public static ErrorResult startTransaction(String pan, long acount, int timeout, TrackMode mode, String pintext) {
        SdkCommand sdkCommand = new SdkCommand(53537);
        sdkCommand.append(mode.toByte());
        if (timeout == 0) {
            timeout = 60;
        }
        sdkCommand.append((byte) timeout);
        sdkCommand.append((byte) 1);
        sdkCommand.write(pan);
        String amount = "";
        if (acount != 0) {
            amount = String.valueOf(acount);
        }
        sdkCommand.write(amount);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 100000);
        ErrorResult result = new ErrorResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte cardType = resp.readByte();
            result.errorType = CardType.TIMEOVER;
            try {
                result.errorType = CardType.values()[cardType];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same request as the five-argument startTransaction, followed by two zero bytes and the
     * appended cardId. The reply is read the same way, with out-of-range card types falling back
     * to TIMEOVER.
     */
    public static ErrorResult startTransaction(String pan, long amount, int timeout, TrackMode trackMode, String password, String cardId) {
        SdkCommand sdkCommand = new SdkCommand(53537);
        sdkCommand.append(trackMode.toByte());
        if (timeout == 0) {
            timeout = 60;
        }
        sdkCommand.append((byte) timeout);
        sdkCommand.append((byte) 1);
        sdkCommand.write(pan);
        String amt = "";
        if (amount != 0) {
            amt = String.valueOf(amount);
        }
        sdkCommand.write(amt);
        sdkCommand.append(new byte[]{0, 0});
        sdkCommand.append(cardId);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 100000);
        ErrorResult result = new ErrorResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte cardType = resp.readByte();
            result.errorType = CardType.TIMEOVER;
            try {
                result.errorType = CardType.values()[cardType];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Uses the request layout of the cardId variant, but with the fixed text "000000" in the
     * cardId slot and then the cardKindType byte. The reply is read differently: the raw mode
     * byte, its mapping through ErrorResult.toErrorType, then two data fields into rawData and
     * extra. Any exception while reading is caught, so a short reply returns with the fields read
     * so far.
     */
    public static ErrorResult startTransactionWithMode(String pan, long amount, int timeout, TrackMode trackMode, byte cardKindType) {
        SdkCommand sdkCommand = new SdkCommand(53537);
        sdkCommand.append(trackMode.toByte());
        if (timeout == 0) {
            timeout = 60;
        }
        sdkCommand.append((byte) timeout);
        sdkCommand.append((byte) 1);
        sdkCommand.write(pan);
        String amt = "";
        if (amount != 0) {
            amt = String.valueOf(amount);
        }
        sdkCommand.write(amt);
        sdkCommand.append(new byte[]{0, 0});
        sdkCommand.append("000000");
        sdkCommand.append(cardKindType);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 100000);
        ErrorResult result = new ErrorResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            try {
                result.rawCode = resp.readByte();
                result.errorType = ErrorResult.toErrorType(result.rawCode);
                result.rawData = resp.readData();
                result.extra = resp.readData();
                Log.d(TAG, "cardType:" + result.errorType);
                Log.d(TAG, "cardMode:" + result.rawCode);
                if (result.rawData != null) {
                    Log.d(TAG, "cardData:" + ByteUtils3.toHex(result.rawData));
                }
                if (result.extra != null) {
                    Log.d(TAG, "" + ByteUtils3.toHex(result.extra));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reply order: status byte (0 means success), title string, 2-byte hex message, 3 signature
     * bytes, two count bytes, provider and region strings, then 8 nonce bytes. Nothing after the
     * status is read when it is non-zero. maskMode is not read from the reply; it is copied into
     * detail.
     */
    public static ExtendedResult parseCardInfo(HexStream resp, MaskMode maskMode) {
        ExtendedResult result = new ExtendedResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean success;
            if (resp.readByte() == (byte) 0) {
                success = true;
            } else {
                success = false;
            }
            result.success = success;
            if (success) {
                result.detail = maskMode;
                result.title = resp.readString(false);
                result.message = resp.readHex(2);
                result.signature = resp.readBytes(3);
                result.retryCount = resp.readByte();
                result.maxRetry = resp.readByte();
                result.provider = resp.readString(true);
                // For manufacturer 0 the two count bytes are the lengths to keep: provider
                // "ABCDEFGH" with retryCount 4 becomes "ABCD". A count larger than the string, or
                // a negative byte, makes substring throw StringIndexOutOfBoundsException, which
                // nothing here catches.
                if (manufacturerId == 0) {
                    result.provider = result.provider.substring(0, result.retryCount);
                }
                result.region = resp.readString(true);
                if (manufacturerId == 0) {
                    result.region = result.region.substring(0, result.maxRetry);
                }
                result.nonce = resp.readBytes(8);
            }
        }
        return result;
    }

    /**
     * Sends the read-mode and mask-mode bytes through the retrying send (5000, 3) and hands the
     * reply to parseCardInfo.
     */
    public static ExtendedResult readCard(ReadMode readMode, MaskMode maskMode) {
        SdkCommand sdkCommand = new SdkCommand(53538);
        sdkCommand.append(readMode.toByte());
        sdkCommand.append(maskMode.toByte());
        HexStream resp = MessageComm.sendAndReceiveWithRetry(sdkCommand, 5000, 3);
        return parseCardInfo(resp, maskMode);
    }

    /**
     * The key bytes are appended raw and the pan is written after them. The reply body length
     * picks the PIN block size: 20 gives 8 bytes and 28 gives 16, both leaving 12 bytes of other
     * body content. Any other length falls back to 8 bytes.
     */
    public static DataResult calPin(byte[] key, String pan) {
        SdkCommand sdkCommand = new SdkCommand(6691);
        sdkCommand.append(key);
        sdkCommand.write(pan);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        DataResult result = new DataResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            Log.d(TAG, ">>>CalPin body len:" + resp.bodyLength);
            if (resp.bodyLength == 20) {
                result.data = resp.readBytes(8);
            } else if (resp.bodyLength == 28) {
                result.data = resp.readBytes(16);
            } else {
                result.data = resp.readBytes(8);
            }
        }
        return result;
    }

    /**
     * Request: mode byte, style byte, the PIN bytes, the default bytes, then the written pan; the
     * reply is an 8-byte block. Only mode 1 runs the masking loop, and that loop writes into
     * pinLenStr itself rather than into a copy.
     */
    public static DataResult inputPinData(byte[] pinLenStr, int style, byte[] defaultStr, String pan, int mode) {
        SdkCommand sdkCommand = new SdkCommand(6692);
        sdkCommand.append((byte) mode);
        sdkCommand.append((byte) style);
        if (mode == 1) {
            // Placeholder for the device's PIN mask; the bytes are XOR-masked with it before sending.
            char[] pinkey = new char[]{0, 0, 0, 0, 0, 0, 0, 0};
            // i % 8 repeats the 8-entry mask over longer input, so byte 9 uses mask entry 0 again.
            for (int i = 0; i < pinLenStr.length; i++) {
                pinLenStr[i] = (byte) (pinLenStr[i] ^ pinkey[i % 8]);
            }
        }
        sdkCommand.append(pinLenStr);
        sdkCommand.append(defaultStr);
        sdkCommand.write(pan);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        DataResult result = new DataResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.data = resp.readBytes(8);
        }
        return result;
    }

    /**
     * Converts both strings with the platform default charset and uses mode 3, so the masking step
     * in inputPinData is skipped. The argument order differs from inputPinData: defaultStr comes
     * last here.
     */
    public static DataResult inputPinText(String pinLenStr, int style, String pan, String defaultStr) {
        return inputPinData(pinLenStr.getBytes(), style, defaultStr.getBytes(), pan, 3);
    }

    /**
     * The data is written first and the MAC key appended after it; the reply is a single data
     * field.
     */
    public static BytesResult calMacData(byte[] buf, byte[] macKey) {
        SdkCommand sdkCommand = new SdkCommand(32769);
        sdkCommand.write(buf);
        sdkCommand.append(macKey);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        BytesResult result = new BytesResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.bytes = resp.readData();
        }
        return result;
    }

    /**
     * Reads exactly buf.length bytes back, so the result is as long as the input.
     */
    public static BytesResult calMacByType(byte cardKindType, byte[] buf) {
        SdkCommand sdkCommand = new SdkCommand(6694);
        sdkCommand.append(cardKindType);
        sdkCommand.append(buf);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        BytesResult result = new BytesResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.bytes = resp.readBytes(buf.length);
        }
        return result;
    }

    /**
     * Shorthand for inputPin with askSure 0.
     */
    public static CardInfoResult inputPin(byte inputMode, byte minlength, String pan) {
        return inputPin(inputMode, minlength, pan, (byte) 0);
    }

    /**
     * Same exchange as the four-argument inputPin, with all values taken from param, a timeout
     * field appended and a 100000 ms host wait. The status byte maps 0 to OK, 2 to TIMEOUT and 6
     * to CANCEL. Any other value returns at once with cardInfo still unset.
     */
    public static CardInfoResult inputPinParam(InputPinParam param) {
        SdkCommand sdkCommand = new SdkCommand(6689);
        sdkCommand.append(param.getPinMode());
        sdkCommand.append(param.getPinLength());
        sdkCommand.write(param.getPan());
        sdkCommand.append(param.getAskSure());
        sdkCommand.append(param.getTimeout());
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 100000);
        CardInfoResult result = new CardInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte res = resp.readByte();
            if (res == (byte) 0) {
                result.cardInfo = PinInputState.OK;
            } else if (res == (byte) 2) {
                result.cardInfo = PinInputState.TIMEOUT;
            } else if (res != (byte) 6) {
                return result;
            } else {
                result.cardInfo = PinInputState.CANCEL;
            }
            // Only OK reads further: a count byte, then the body length selects the layout. 22
            // gives an 8-byte PIN block and 30 a 16-byte block (8 more). 32 gives an 8-byte block
            // plus a 10-byte digest (22 + 10), and 40 a 16-byte block plus the digest (30 + 10).
            // Other lengths read 8 bytes.
            if (result.cardInfo.equals(PinInputState.OK)) {
                Log.d(TAG, ">>>InputPin body len:" + resp.bodyLength);
                result.count = resp.readByte();
                if (resp.bodyLength == 22) {
                    result.payload = resp.readBytes(8);
                } else if (resp.bodyLength == 32) {
                    result.payload = resp.readBytes(8);
                    result.digest = resp.readBytes(10);
                } else if (resp.bodyLength == 40) {
                    result.payload = resp.readBytes(16);
                    result.digest = resp.readBytes(10);
                } else if (resp.bodyLength == 30) {
                    result.payload = resp.readBytes(16);
                } else {
                    result.payload = resp.readBytes(8);
                }
            }
        }
        return result;
    }

    /**
     * Reply handling is identical to inputPinParam; the request leaves out the timeout field. The
     * two parsers are separate copies, so a change to the reply layout has to be made in both.
     */
    public static CardInfoResult inputPin(byte inputMode, byte minlength, String pan, byte askSure) {
        SdkCommand sdkCommand = new SdkCommand(6689);
        sdkCommand.append(inputMode);
        sdkCommand.append(minlength);
        sdkCommand.write(pan);
        sdkCommand.append(askSure);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 100000);
        CardInfoResult result = new CardInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte res = resp.readByte();
            if (res == (byte) 0) {
                result.cardInfo = PinInputState.OK;
            } else if (res == (byte) 2) {
                result.cardInfo = PinInputState.TIMEOUT;
            } else if (res != (byte) 6) {
                return result;
            } else {
                result.cardInfo = PinInputState.CANCEL;
            }
            if (result.cardInfo.equals(PinInputState.OK)) {
                Log.d(TAG, ">>>InputPin body len:" + resp.bodyLength);
                result.count = resp.readByte();
                if (resp.bodyLength == 22) {
                    result.payload = resp.readBytes(8);
                } else if (resp.bodyLength == 32) {
                    result.payload = resp.readBytes(8);
                    result.digest = resp.readBytes(10);
                } else if (resp.bodyLength == 40) {
                    result.payload = resp.readBytes(16);
                    result.digest = resp.readBytes(10);
                } else if (resp.bodyLength == 30) {
                    result.payload = resp.readBytes(16);
                } else {
                    result.payload = resp.readBytes(8);
                }
            }
        }
        return result;
    }

    /**
     * length limits how much of data is appended. The body length sets the MAC size as in calPin
     * (20 → 8 bytes, 28 → 16, else 8). manufacturerId decides the trailer: for id 4 a 10-byte KSN
     * follows, and for every other id 8 random bytes. Example: id 4 and body length 28 give a
     * 16-byte mac and a 10-byte ksn.
     */
    public static MacResult calMac(CryptoMode macMode, byte[] data, int length) {
        SdkCommand sdkCommand = new SdkCommand(6690);
        sdkCommand.append(macMode.toByte());
        sdkCommand.append(data, length);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        MacResult result = new MacResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            Log.d(TAG, ">>>CalMac body len:" + resp.bodyLength);
            if (resp.bodyLength == 20) {
                result.mac = resp.readBytes(8);
            } else if (resp.bodyLength == 28) {
                result.mac = resp.readBytes(16);
            } else {
                result.mac = resp.readBytes(8);
            }
            if (manufacturerId == (byte) 4) {
                result.ksn = resp.readBytes(10);
            } else {
                result.random = resp.readBytes(8);
            }
        }
        return result;
    }

    /**
     * Sends the verify type and three written buffers; success is a 0 status byte.
     */
    public static SuccessResult verifyData(VerifyType verifyData, byte[] m1, byte[] m2, byte[] m3) {
        SdkCommand sdkCommand = new SdkCommand(14881);
        sdkCommand.append(verifyData.toByte());
        sdkCommand.write(m1);
        sdkCommand.write(m2);
        sdkCommand.write(m3);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        SuccessResult result = new SuccessResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean success;
            if (resp.readByte() == (byte) 0) {
                success = true;
            } else {
                success = false;
            }
            result.success = success;
        }
        return result;
    }

    /**
     * Request: key type, index and length bytes, then madk, checkValue and kvc as written fields.
     * accepted is true for a 0 status byte and stays unset on a transport error; the final log
     * line prints whichever it is.
     */
    public static TokenResult loadMainKey(KeyType keyType, KeyIndex keyIndex, KeyLength keyLen, byte[] madk, byte[] checkValue, byte[] kvc) {
        Log.d(TAG, ">>>>>>LoadMainKey");
        SdkCommand sdkCommand = new SdkCommand(14882);
        sdkCommand.append(keyType.toByte());
        sdkCommand.append(keyIndex.toByte());
        sdkCommand.append(keyLen.toByte());
        sdkCommand.write(madk);
        sdkCommand.write(checkValue);
        sdkCommand.write(kvc);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        TokenResult result = new TokenResult();
        result.resultCode = resp.getResult();
        Log.d(TAG, "LoadMainKey retMap.getResult():" + resp.getResult());
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean accepted;
            if (resp.readByte() == (byte) 0) {
                accepted = true;
            } else {
                accepted = false;
            }
            result.accepted = accepted;
        }
        Log.d(TAG, "LoadMainKey Result:" + result.accepted);
        return result;
    }

    /**
     * Splits mainKey into pin, vsh and mac groups of key, check value and KVC (8, 8 and 4 bytes).
     * All nine fields are always sent in that order, zero-filled where the mode lacks them.
     * Required keyLen: DOUBLE 40 (two full 20-byte groups), SIGNALE 24 (two 12-byte groups without
     * check values), SIGNALEMAG 36 (three 12-byte groups), DOUBLEMAG 60 (three full groups). A
     * mismatched keyLen returns PARAMSERR without contacting the device. keyLen is not compared
     * with mainKey.length, so mainKey must hold at least that many bytes.
     */
    public static EnabledResult loadWorkKey(KeyIndex keyIndex, WorkKeyType cipherMode, byte[] mainKey, int keyLen) {
        SdkCommand sdkCommand = new SdkCommand(14883);
        EnabledResult result = new EnabledResult();
        int len = 1;
        byte[] pinMadk = new byte[8];
        byte[] pinCv = new byte[8];
        byte[] pinKvc = new byte[4];
        byte[] vshMdk = new byte[8];
        byte[] vshCv = new byte[8];
        byte[] vshKvc = new byte[4];
        byte[] macMdk = new byte[8];
        byte[] macCv = new byte[8];
        byte[] macKvc = new byte[4];
        switch (cipherMode) {
            case SIGNALE:
                if (keyLen == 24) {
                    len = 1;
                    ByteUtils3.copyRange(pinMadk, 0, mainKey, 0, 8);
                    ByteUtils3.fillRange(pinCv, 0, 0, 8);
                    ByteUtils3.copyRange(pinKvc, 0, mainKey, 8, 4);
                    ByteUtils3.copyRange(vshMdk, 0, mainKey, 12, 8);
                    ByteUtils3.fillRange(vshCv, 0, 0, 8);
                    ByteUtils3.copyRange(vshKvc, 0, mainKey, 20, 4);
                    ByteUtils3.fillRange(macMdk, 0, 0, 8);
                    ByteUtils3.fillRange(macCv, 0, 0, 8);
                    ByteUtils3.fillRange(macKvc, 0, 0, 4);
                    break;
                }
                result.resultCode = ErrorCode2.PARAMSERR;
                return result;
            case DOUBLE:
                if (keyLen == 40) {
                    len = 2;
                    ByteUtils3.copyRange(pinMadk, 0, mainKey, 0, 8);
                    ByteUtils3.copyRange(pinCv, 0, mainKey, 8, 8);
                    ByteUtils3.copyRange(pinKvc, 0, mainKey, 16, 4);
                    ByteUtils3.copyRange(vshMdk, 0, mainKey, 20, 8);
                    ByteUtils3.copyRange(vshCv, 0, mainKey, 28, 8);
                    ByteUtils3.copyRange(vshKvc, 0, mainKey, 36, 4);
                    ByteUtils3.fillRange(macMdk, 0, 0, 8);
                    ByteUtils3.fillRange(macCv, 0, 0, 8);
                    ByteUtils3.fillRange(macKvc, 0, 0, 4);
                    break;
                }
                result.resultCode = ErrorCode2.PARAMSERR;
                return result;
            case DOUBLEMAG:
                if (keyLen == 60) {
                    len = 2;
                    ByteUtils3.copyRange(pinMadk, 0, mainKey, 0, 8);
                    ByteUtils3.copyRange(pinCv, 0, mainKey, 8, 8);
                    ByteUtils3.copyRange(pinKvc, 0, mainKey, 16, 4);
                    ByteUtils3.copyRange(vshMdk, 0, mainKey, 20, 8);
                    ByteUtils3.copyRange(vshCv, 0, mainKey, 28, 8);
                    ByteUtils3.copyRange(vshKvc, 0, mainKey, 36, 4);
                    ByteUtils3.copyRange(macMdk, 0, mainKey, 40, 8);
                    ByteUtils3.copyRange(macCv, 0, mainKey, 48, 8);
                    ByteUtils3.copyRange(macKvc, 0, mainKey, 56, 4);
                    break;
                }
                result.resultCode = ErrorCode2.PARAMSERR;
                return result;
            case SIGNALEMAG:
                if (keyLen == 36) {
                    len = 1;
                    ByteUtils3.copyRange(pinMadk, 0, mainKey, 0, 8);
                    ByteUtils3.fillRange(pinCv, 0, 0, 8);
                    ByteUtils3.copyRange(pinKvc, 0, mainKey, 8, 4);
                    ByteUtils3.copyRange(vshMdk, 0, mainKey, 12, 8);
                    ByteUtils3.fillRange(vshCv, 0, 0, 8);
                    ByteUtils3.copyRange(vshKvc, 0, mainKey, 20, 4);
                    ByteUtils3.copyRange(macMdk, 0, mainKey, 24, 8);
                    ByteUtils3.fillRange(macCv, 0, 0, 8);
                    ByteUtils3.copyRange(macKvc, 0, mainKey, 32, 4);
                    break;
                }
                result.resultCode = ErrorCode2.PARAMSERR;
                return result;
            // Any other WorkKeyType sends the nine zero-filled fields with a group count of 1.
            default:
                break;
        }
        // len is 1 for the modes without check values and 2 for those that carry them.
        sdkCommand.append(keyIndex.toByte());
        sdkCommand.append((byte) len);
        sdkCommand.write(pinMadk);
        sdkCommand.write(pinCv);
        sdkCommand.write(pinKvc);
        sdkCommand.write(vshMdk);
        sdkCommand.write(vshCv);
        sdkCommand.write(vshKvc);
        sdkCommand.write(macMdk);
        sdkCommand.write(macCv);
        sdkCommand.write(macKvc);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean enabled;
            if (resp.readByte() == (byte) 0) {
                enabled = true;
            } else {
                enabled = false;
            }
            result.enabled = enabled;
        }
        Log.d(TAG, "LoadWorkKey Result:" + result.enabled);
        return result;
    }

    /**
     * Like loadMainKey but without the kvc field. On success the reply adds a 4-byte token after
     * the status byte.
     */
    public static TokenResult loadPinKey(KeyType keyType, KeyIndex keyIndex, KeyLength keyLen, byte[] madk, byte[] checkValue, byte[] kvc) {
        SdkCommand sdkCommand = new SdkCommand(14885);
        sdkCommand.append(keyType.toByte());
        sdkCommand.append(keyIndex.toByte());
        sdkCommand.append(keyLen.toByte());
        sdkCommand.write(madk);
        sdkCommand.write(checkValue);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        TokenResult result = new TokenResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean accepted;
            if (resp.readByte() == (byte) 0) {
                accepted = true;
            } else {
                accepted = false;
            }
            result.accepted = accepted;
            result.token = resp.readBytes(4);
        }
        return result;
    }

    /**
     * Request order: keyType's byte, id's byte, state, then keyIndex, randcheckValue and keyValue
     * as written fields. The host waits up to 10000 ms.
     */
    public static EnabledResult loadEncryptedKey(KeyIndex keyType, WorkKeyType id, byte state, byte[] keyIndex, byte[] randcheckValue, byte[] keyValue) {
        SdkCommand sdkCommand = new SdkCommand(14886);
        EnabledResult result = new EnabledResult();
        sdkCommand.append(keyType.toByte());
        sdkCommand.append(id.toByte());
        sdkCommand.append(state);
        sdkCommand.write(keyIndex);
        sdkCommand.write(randcheckValue);
        sdkCommand.write(keyValue);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 10000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean enabled;
            if (resp.readByte() == (byte) 0) {
                enabled = true;
            } else {
                enabled = false;
            }
            result.enabled = enabled;
        }
        return result;
    }

    /**
     * Sends the index byte; approved is true for a 0 status byte.
     */
    public static ApprovedResult queryKeyInfo(KeyIndex keyIndex) {
        SdkCommand sdkCommand = new SdkCommand(14884);
        sdkCommand.append(keyIndex.toByte());
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        ApprovedResult result = new ApprovedResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean approved;
            if (resp.readByte() == (byte) 0) {
                approved = true;
            } else {
                approved = false;
            }
            result.approved = approved;
        }
        return result;
    }

    /**
     * Appends the mode byte and capkInfo, then reads one data field into response. status is set
     * to that field's length, or 0 when the field is null.
     */
    public static WriteBlockResult getKeyValue(DataKeyOp dcMode, byte[] capkInfo) {
        SdkCommand sdkCommand = new SdkCommand(7169);
        sdkCommand.append(dcMode.toByte());
        sdkCommand.append(capkInfo);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        WriteBlockResult result = new WriteBlockResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte[] publicKey = resp.readData();
            result.response = publicKey;
            if (publicKey != null) {
                result.status = publicKey.length;
            } else {
                result.status = 0;
            }
        }
        return result;
    }

    /**
     * Same pattern as getKeyValue with an AID action: block receives the data field and length its
     * size, or 0 for null.
     */
    public static ReadBlockResult getKeyValueByType(AidAction aidType, byte[] aid) {
        SdkCommand sdkCommand = new SdkCommand(7170);
        sdkCommand.append(aidType.toByte());
        sdkCommand.append(aid);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        ReadBlockResult result = new ReadBlockResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte[] publicKey = resp.readData();
            result.block = publicKey;
            if (publicKey != null) {
                result.length = publicKey.length;
            } else {
                result.length = 0;
            }
        }
        return result;
    }

    /**
     * With SaleScope.FULL, the amount, cash-back amount and transaction type go as three packed
     * TLV entries. Each amount becomes 12 '0'-padded digits decoded by decodeHexSlice, and
     * packTlvEntry returns the bytes it used, so len is the running end. Other scopes send an
     * empty written field instead. Then come the PIN bypass, scope and record bytes. The code
     * pauses 300 ms, then exchanges through the retrying send with 100000 and 1.
     */
    public static PresenceResult sendOnlineRequest(long cashAmount, long cashBackAmount, CardFunction funcValue, PinBypass requestPin, SaleScope supportSaleScope, YesNo readCardRecord) {
        SdkCommand sdkCommand = new SdkCommand(7173);
        if (supportSaleScope.equals(SaleScope.FULL)) {
            byte[] cmdValue = new byte[256];
            byte[] cashAmountBuff = ByteUtils3.decodeHexSlice(ByteUtils3.pad(String.valueOf(cashAmount), "0", 12, 0), 0, 12, 0);
            int len = ByteUtils3.packTlvEntry(cmdValue, 0, EmvTag.TAG_AMOUNT_AUTHORISED, EmvTag.TAG_AMOUNT_AUTHORISED.length, cashAmountBuff, cashAmountBuff.length);
            byte[] cashBackBuff = ByteUtils3.decodeHexSlice(ByteUtils3.pad(String.valueOf(cashBackAmount), "0", 12, 0), 0, 12, 0);
            len += ByteUtils3.packTlvEntry(cmdValue, len, EmvTag.TAG_AMOUNT_OTHER, EmvTag.TAG_AMOUNT_OTHER.length, cashBackBuff, cashBackBuff.length);
            // The type value is the single byte that PosConstants.getFuncCode assigns to the
            // function.
            byte[] bOnlineResult = new byte[1];
            bOnlineResult[0] = PosConstants.getFuncCode(funcValue);
            len += ByteUtils3.packTlvEntry(cmdValue, len, EmvTag.TAG_TRANS_TYPE, EmvTag.TAG_TRANS_TYPE.length, bOnlineResult, 1);
            sdkCommand.append(cmdValue, len);
        } else {
            sdkCommand.write("");
        }
        sdkCommand.append(requestPin.toByte());
        sdkCommand.append(supportSaleScope.toByte());
        sdkCommand.append(readCardRecord.toByte());
        ByteUtils3.sleepQuietly(300L);
        HexStream resp = MessageComm.sendAndReceiveWithRetry(sdkCommand, 100000, 1);
        PresenceResult result = new PresenceResult();
        result.resultCode = resp.getResult();
        // Reply: the online result byte mapped by toOnlineResult, then a presence byte where only
        // 1 means true.
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.info = PosConstants.toOnlineResult(resp.readByte());
            boolean present;
            if (resp.readByte() == (byte) 1) {
                present = true;
            } else {
                present = false;
            }
            result.present = present;
        }
        return result;
    }

    /**
     * Plain tag query without card-field filling.
     */
    public static BulkResult getTlvData(List<byte[]> tags) {
        return getTlvData(tags, false);
    }

    // Takes the four characters after the track 2 separator when no expiry date was read.
    public static String fillDefault(String sn, String tac) {
        // sn is returned unchanged unless it is null or empty and tac has text. getTlvData passes
        // the expiry as sn and the track 2 text as tac.
        if ((sn == null || sn.length() == 0) && tac != null && tac.length() > 0) {
            int pos = tac.indexOf("");
            if (pos == -1) {
                pos = tac.indexOf("=");
            }
            if (pos != -1) {
                sn = tac.substring(pos + 1, pos + 5);
            }
        }
        return sn;
    }

    /**
     * Concatenates the tags into one byte array in list order (two 2-byte tags give 4 tag bytes)
     * and sends it through the retrying send (5000, 3). Reply: a TLV data block into header, a
     * length into count, then 8 bytes into body.
     */
    public static BulkResult getTlvData(List<byte[]> tags, boolean isSnFill) {
        int totolSize = 0;
        for (byte[] bs : tags) {
            totolSize += bs.length;
        }
        byte[] b_tags = new byte[totolSize];
        int idx = 0;
        for (byte[] bs2 : tags) {
            System.arraycopy(bs2, 0, b_tags, idx, bs2.length);
            idx += bs2.length;
        }
        SdkCommand cmd = new SdkCommand(7172);
        cmd.append(b_tags);
        HexStream resp = MessageComm.sendAndReceiveWithRetry(cmd, 5000, 3);
        BulkResult result = new BulkResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.header = resp.readData();
            result.count = resp.readLength();
            result.body = resp.readBytes(8);
            // With isSnFill, a second exchange fills label (PAN), description (PAN sequence),
            // category (track 2) and note (expiry). Its result code replaces the first one, so a
            // failed fill reports failure even though header was read.
            if (isSnFill) {
                byte id = manufacturerId;
                // Manufacturers 0, 3 and 19 read the four tags through a nested getTlvData. All
                // others use getPinpadInfo and render its fields as two digits per byte, so an
                // 8-byte PAN field yields a 16-character string.
                if (id != 0 && id != 3 && id != 19) {
                    IcCardData pinpadInfo = getPinpadInfo();
                    result.resultCode = pinpadInfo.resultCode;
                    if (result.resultCode == ErrorCode2.NOERROR) {
                        result.label = ByteUtils3.bcdToString(pinpadInfo.panData, pinpadInfo.panData.length * 2, 0, true);
                        result.description = ByteUtils3.bcdToString(pinpadInfo.panSeqData, pinpadInfo.panSeqData.length * 2, 0, true);
                        result.category = ByteUtils3.bytesToHex(pinpadInfo.track2Data, pinpadInfo.track2Data.length * 2, 0);
                        result.note = ByteUtils3.bcdToString(pinpadInfo.expiryData, pinpadInfo.expiryData.length * 2, 0, true);
                    }
                } else {
                    // The nested call passes isSnFill false, so it cannot recurse further.
                    List<byte[]> cardTags = new ArrayList<>();
                    cardTags.add(EmvTag.TAG_PAN);
                    cardTags.add(EmvTag.TAG_PAN_SEQUENCE);
                    cardTags.add(EmvTag.TAG_TRACK2);
                    cardTags.add(EmvTag.TAG_EXPIRY_DATE);
                    BulkResult result2 = getTlvData(cardTags);
                    result.resultCode = result2.resultCode;
                    if (result2.resultCode == ErrorCode2.NOERROR) {
                        // A TLV parse error is only logged and keeps the fields found so far;
                        // fillDefault then still runs on note and category.
                        try {
                            Vector<TlvEntry> icinfo = new Vector<>();
                            ByteUtils3.parseTlvList(icinfo, result2.header, result2.count);
                            for (TlvEntry t : icinfo) {
                                if (t.isTag(EmvTag.TAG_PAN)) {
                                    result.label = t.getValue();
                                } else if (t.isTag(EmvTag.TAG_PAN_SEQUENCE)) {
                                    result.description = t.getValue();
                                } else if (t.isTag(EmvTag.TAG_EXPIRY_DATE)) {
                                    result.note = t.getValue();
                                } else if (t.isTag(EmvTag.TAG_TRACK2)) {
                                    result.category = t.getValue();
                                }
                            }
                        } catch (Exception e) {
                            Log.v(TAG, "parse  icinfo.tlvData error   s_nManufacturerID = " + manufacturerId);
                        }
                        result.note = fillDefault(result.note, result.category);
                    }
                }
            }
        }
        return result;
    }

    public static BulkResult getFuncData(CardFunction funcType) {
        return getFuncData(funcType, false);
    }

    /**
     * Returns a new mutable list, ordered as the tags are requested. Sale-type functions get 21
     * tags and FUNC_TC the same set without the DF name (20). FUNC_REVERSAL gets 5 and
     * FUNC_EMV_SCRIPE 11. Any other function gets an empty list, which getTlvData sends as an
     * empty tag request. Callers may add to the list, as doTransactionWithCheck does with the PAN
     * tag.
     */
    public static List<byte[]> getFuncTags(CardFunction funcType) {
        List<byte[]> arrayList = new ArrayList<>();
        switch (funcType) {
            case FUNC_BALANCE:
            case FUNC_SALE:
            case FUNC_PREAUTH:
            case FUNC_EC_PURCHASE:
            case FUNC_EC_LOAD_CASH:
            case FUNC_EC_NOT_BIND_IN:
            case FUNC_EC_VOID_LOAD_CASH:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
            case FUNC_INSTALMENT:
            case FUNC_EC_LOAD:
            case FUNC_QPBOC:
                arrayList.add(EmvTag.TAG_APP_CRYPTOGRAM);
                arrayList.add(EmvTag.TAG_CRYPTOGRAM_INFO);
                arrayList.add(EmvTag.TAG_ISSUER_APP_DATA);
                arrayList.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
                arrayList.add(EmvTag.TAG_ATC);
                arrayList.add(EmvTag.TAG_TVR);
                arrayList.add(EmvTag.TAG_TRANS_DATE);
                arrayList.add(EmvTag.TAG_TRANS_TYPE);
                arrayList.add(EmvTag.TAG_AMOUNT_AUTHORISED);
                arrayList.add(EmvTag.TAG_CURRENCY_CODE);
                arrayList.add(EmvTag.TAG_AIP);
                arrayList.add(EmvTag.TAG_COUNTRY_CODE);
                arrayList.add(EmvTag.TAG_AMOUNT_OTHER);
                arrayList.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
                arrayList.add(EmvTag.TAG_CVM_RESULTS);
                arrayList.add(EmvTag.TAG_TERMINAL_TYPE);
                arrayList.add(EmvTag.TAG_IFD_SERIAL);
                arrayList.add(EmvTag.TAG_DF_NAME);
                arrayList.add(EmvTag.TAG_APP_VERSION);
                arrayList.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                arrayList.add(EmvTag.TAG_CARD_PRODUCT_ID);
                break;
            case FUNC_REVERSAL:
                arrayList.add(EmvTag.TAG_TVR);
                arrayList.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                arrayList.add(EmvTag.TAG_ISSUER_APP_DATA);
                arrayList.add(EmvTag.TAG_ATC);
                arrayList.add(EmvTag.TAG_SCRIPT_RESULT);
                break;
            case FUNC_EMV_SCRIPE:
                arrayList.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
                arrayList.add(EmvTag.TAG_TVR);
                arrayList.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
                arrayList.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                arrayList.add(EmvTag.TAG_ISSUER_APP_DATA);
                arrayList.add(EmvTag.TAG_APP_CRYPTOGRAM);
                arrayList.add(EmvTag.TAG_ATC);
                arrayList.add(EmvTag.TAG_AIP);
                arrayList.add(EmvTag.TAG_SCRIPT_RESULT);
                arrayList.add(EmvTag.TAG_COUNTRY_CODE);
                arrayList.add(EmvTag.TAG_TRANS_DATE);
                break;
            case FUNC_TC:
                arrayList.add(EmvTag.TAG_APP_CRYPTOGRAM);
                arrayList.add(EmvTag.TAG_CRYPTOGRAM_INFO);
                arrayList.add(EmvTag.TAG_ISSUER_APP_DATA);
                arrayList.add(EmvTag.TAG_UNPREDICTABLE_NUMBER);
                arrayList.add(EmvTag.TAG_ATC);
                arrayList.add(EmvTag.TAG_TVR);
                arrayList.add(EmvTag.TAG_TRANS_DATE);
                arrayList.add(EmvTag.TAG_TRANS_TYPE);
                arrayList.add(EmvTag.TAG_AMOUNT_AUTHORISED);
                arrayList.add(EmvTag.TAG_CURRENCY_CODE);
                arrayList.add(EmvTag.TAG_AIP);
                arrayList.add(EmvTag.TAG_COUNTRY_CODE);
                arrayList.add(EmvTag.TAG_AMOUNT_OTHER);
                arrayList.add(EmvTag.TAG_TERMINAL_CAPABILITIES);
                arrayList.add(EmvTag.TAG_CVM_RESULTS);
                arrayList.add(EmvTag.TAG_TERMINAL_TYPE);
                arrayList.add(EmvTag.TAG_IFD_SERIAL);
                arrayList.add(EmvTag.TAG_APP_VERSION);
                arrayList.add(EmvTag.TAG_TRANS_SEQ_COUNTER);
                arrayList.add(EmvTag.TAG_CARD_PRODUCT_ID);
                break;
            default:
                break;
        }
        return arrayList;
    }

    /**
     * Requests the function's tag set through getTlvData.
     */
    public static BulkResult getFuncData(CardFunction funcType, boolean isSnFill) {
        return getTlvData(getFuncTags(funcType), isSnFill);
    }

    /**
     * Reply order: PAN, PAN sequence, track 2 and expiry as data fields, then 8 random bytes. Uses
     * the retrying send (3000, 3).
     */
    public static IcCardData getPinpadInfo() {
        HexStream resp = MessageComm.sendAndReceiveWithRetry(new SdkCommand(32772), 3000, 3);
        IcCardData result = new IcCardData();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.panData = resp.readData();
            result.panSeqData = resp.readData();
            result.track2Data = resp.readData();
            result.expiryData = resp.readData();
            result.randomData = resp.readBytes(8);
        }
        return result;
    }

    /**
     * Same exchange as getPinpadInfo(). It reads the four card fields but not the trailing 8
     * random bytes, so randomData stays unset.
     */
    public static IcCardData getPinpadInfo(String pinNo) {
        HexStream resp = MessageComm.sendAndReceiveWithRetry(new SdkCommand(32772), 3000, 3);
        IcCardData result = new IcCardData();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.panData = resp.readData();
            result.panSeqData = resp.readData();
            result.track2Data = resp.readData();
            result.expiryData = resp.readData();
        }
        return result;
    }

    /**
     * No cardId, so nothing is appended after the tags.
     */
    public static DetailResult emvProcess(boolean autoVerify, byte[] tags, int tagLen) {
        return emvProcess(autoVerify, tags, tagLen, null);
    }

    /**
     * The first byte is the inverse of the flag: 1 when autoVerify is false, 0 when it is true.
     * Only tagLen bytes of tags are sent, and cardId is appended only when it is non-null. The
     * host waits up to 20000 ms.
     */
    public static DetailResult emvProcess(boolean autoVerify, byte[] tags, int tagLen, String cardId) {
        SdkCommand sdkCommand = new SdkCommand(7174);
        sdkCommand.append((byte) (!autoVerify ? 1 : 0));
        sdkCommand.append(tags, tagLen);
        if (cardId != null) {
            sdkCommand.append(cardId);
        }
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 20000);
        DetailResult result = new DetailResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            // Status map: 1 SUCC, 2 GAC2_AAC, 3 GOTOONLINE, 4 REJECT, 0xFE GOTOSTRIPE. Any other
            // byte, and any transport error, falls through to FAIL; a transport error still shows
            // in resultCode.
            byte readResult = resp.readByte();
            if (readResult == (byte) 1) {
                result.detail = ReadStatus.SUCC;
                return result;
            } else if (readResult == (byte) 2) {
                result.detail = ReadStatus.GAC2_AAC;
                return result;
            } else if (readResult == (byte) 3) {
                result.detail = ReadStatus.GOTOONLINE;
                return result;
            } else if (readResult == (byte) 4) {
                result.detail = ReadStatus.REJECT;
                return result;
            } else if (readResult == (byte) 0xFE) {
                result.detail = ReadStatus.GOTOSTRIPE;
                return result;
            }
        }
        result.detail = ReadStatus.FAIL;
        return result;
    }

    /**
     * A short (500 ms) exchange whose only output is the result code; the reply body is not read.
     */
    public static NoopResult readPosInfo() {
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(new SdkCommand(7175), 500);
        NoopResult result = new NoopResult();
        result.resultCode = resp.getResult();
        return result;
    }

    /**
     * Reply: a fixed-length (15) serial that is then trimmed, type and status bytes, then version,
     * hardware version and app version strings. supportsSerial comes from checkVersion on the
     * version. This call does not update lastPosInfo.
     */
    public static SystemInfoResult readPosInfoFull() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(61697));
        SystemInfoResult result = new SystemInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.serialNo = resp.readString(15);
            result.serialNo = result.serialNo.trim();
            result.posType = resp.readByte();
            result.posStatus = resp.readByte();
            result.version = resp.readString(false);
            result.hardwareVersion = resp.readString(false);
            result.appVersion = resp.readString(false);
            result.supportsSerial = checkVersion(result.version);
        }
        return result;
    }

    /**
     * Accepts the reply only when its command id equals the one sent, so a reply that carries
     * another command id yields "" rather than a wrong serial.
     */
    public static String readPosSn() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32776));
        if (resp.getResult() == ErrorCode2.NOERROR && resp.getCmd() == 32776) {
            return resp.readString(false);
        }
        return "";
    }

    /**
     * Checks the reply's command id like readPosSn. On success the reply holds a model string
     * between hardware and app version, and the result is cached in lastPosInfo. Any failure,
     * including a transport error, is reported as PARAMSERR, so the original code is not kept.
     * checkFileSize and doTransactionWithCheck depend on this call.
     */
    public static SystemInfoResult readPosInfoDetail() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32776));
        SystemInfoResult result = new SystemInfoResult();
        result.resultCode = resp.getResult();
        Log.d(TAG, "readPosInfo getCmd:" + resp.getCmd());
        Log.d(TAG, "readPosInfo resultCode:" + result.resultCode);
        if (result.resultCode == ErrorCode2.NOERROR && resp.getCmd() == 32776) {
            result.serialNo = resp.readString(false);
            result.serialNo = result.serialNo.trim();
            result.posType = resp.readByte();
            result.posStatus = resp.readByte();
            result.version = resp.readString(false);
            result.hardwareVersion = resp.readString(false);
            result.model = resp.readString(false);
            result.appVersion = resp.readString(false);
            result.supportsSerial = checkVersion(result.version);
            lastPosInfo = result;
        } else {
            result.resultCode = ErrorCode2.PARAMSERR;
        }
        return result;
    }

    /**
     * Returns the hex of one data field only when the transport succeeded and the status byte is
     * 0; otherwise returns null.
     */
    public static String readPosParam(String value) {
        SdkCommand sdkCommand = new SdkCommand(7598);
        sdkCommand.append(value);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        if (resp.getResult() == ErrorCode2.NOERROR && resp.readByte() == (byte) 0) {
            return ByteUtils3.toHex(resp.readData());
        }
        return null;
    }

    /**
     * Parses the same command's reply as text instead of fields. The return value is lastPosInfo,
     * not result. A transport error or parse exception therefore yields the previously cached
     * info, or null when nothing was cached, and the result code of this exchange is lost.
     */
    public static SystemInfoResult readPosInfo3() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32776));
        Log.d(TAG, "ReadPosInfo3:" + Integer.toHexString(32776));
        SystemInfoResult result = new SystemInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            try {
                String sInfo = ByteUtils3.bytesToString(resp.readRemaining());
                Log.d(TAG, "ReadPosInfo3: " + sInfo);
                // The 0x8008 fields (as readPosInfoDetail reads them) are texts between length and
                // flag bytes: the control bytes separate them, the serial number comes first.
                String[] mString = sInfo.replaceAll("[\\x00-\\x1F]+", " ").split(" ");
                List<String> o = new ArrayList<>();
                for (String valueOf : mString) {
                    o.add(valueOf);
                }
                if (o.size() == 0) {
                    return null;
                }
                // Runs of control bytes become one space, so a leading control byte gives an empty
                // element 0. Example: "\x0fABC\x01\x02V1.0\x03X Y" becomes " ABC V1.0 X Y" and
                // splits into "", "ABC", "V1.0", "X", "Y". That gives serial ABC, version V1.0 and
                // description "X Y " with a trailing space. Fewer than three elements throw
                // IndexOutOfBoundsException, which the catch below absorbs.
                result.serialNo = o.get(1);
                result.version = o.get(2);
                StringBuilder sbuffer = new StringBuilder();
                for (int k = 3; k < o.size(); k++) {
                    sbuffer.append(o.get(k));
                    sbuffer.append(" ");
                }
                result.description = sbuffer.toString();
                lastPosInfo = result;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastPosInfo;
    }

    /**
     * Reads the same fields as readPosInfoDetail up to the version, but discards the device's
     * version string and reports the fixed "1.0.00". There is no command-id check and no
     * checkVersion; the result is cached in lastPosInfo on success.
     */
    public static SystemInfoResult readPosVersion() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32776));
        SystemInfoResult result = new SystemInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.serialNo = resp.readString(false);
            result.serialNo = result.serialNo.trim();
            result.posType = resp.readByte();
            result.posStatus = resp.readByte();
            resp.readString(false);
            result.version = "1.0.00";
            result.hardwareVersion = resp.readString(false);
            result.appVersion = resp.readString(false);
            lastPosInfo = result;
        }
        return result;
    }

    public static String getEmptyString() {
        return "";
    }

    /**
     * Reads an 8-byte serial from the reply.
     */
    public static SerialResult readPinpadInfo() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(61698));
        SerialResult result = new SerialResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.serial = resp.readBytes(8);
        }
        return result;
    }

    /**
     * Appends the two strings in order and reports only the result code; the reply body is not
     * read.
     */
    public static NoDataResult queryBalance(String tags, String defaultVal) {
        SdkCommand sdkCommand = new SdkCommand(61953);
        sdkCommand.append(tags);
        sdkCommand.append(defaultVal);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        NoDataResult result = new NoDataResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
        }
        return result;
    }

    /**
     * Reads two fixed-length strings, 15 then 8, into host and port.
     */
    public static AddressResult readCardNumber() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(61954));
        AddressResult result = new AddressResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.host = resp.readString(15);
            result.port = resp.readString(8);
        }
        return result;
    }

    /**
     * Sends the four ints as written fields; only the result code comes back.
     */
    public static BasicResult setParam(int log, int beep, int idleTime, int set) {
        SdkCommand sdkCommand = new SdkCommand(7425);
        sdkCommand.write(log);
        sdkCommand.write(beep);
        sdkCommand.write(idleTime);
        sdkCommand.write(set);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        BasicResult result = new BasicResult();
        result.resultCode = resp.getResult();
        return result;
    }

    /**
     * Uses a 100000 ms wait.
     */
    public static CodeResult setDateTime(String dateTime) {
        return setDateTime(dateTime, 100000);
    }

    /**
     * Request: the date-time text, then manufacturerId. A successful reply with no body counts as
     * code 0; otherwise the first byte is the code. connectPos treats code 0 as the connection
     * check passing.
     */
    public static CodeResult setDateTime(String dateTime, int timeout) {
        SdkCommand sdkCommand = new SdkCommand(7428);
        sdkCommand.append(dateTime);
        sdkCommand.append(manufacturerId);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, timeout);
        CodeResult result = new CodeResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            if (resp.isEnd()) {
                result.code = 0;
            } else {
                result.code = resp.readByte();
            }
        }
        return result;
    }

    /**
     * Reads a fixed-length (14) status title.
     */
    public static TitleResult readStatus() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(7429));
        TitleResult result = new TitleResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.title = resp.readString(14);
        }
        return result;
    }

    /**
     * Passthrough for callers that build their own SdkCommand; uses MessageComm's default wait.
     */
    public static HexStream sendCommand(SdkCommand cmd) {
        return MessageComm.sendAndReceive(cmd);
    }

    /**
     * Waits up to 5000 ms; ready is true for a 0 status byte.
     */
    public static ReadyResult checkReady() {
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(new SdkCommand(7432), 5000);
        ReadyResult readyresult = new ReadyResult();
        readyresult.resultCode = resp.getResult();
        if (readyresult.resultCode == ErrorCode2.NOERROR) {
            boolean ready;
            if (resp.readByte() == (byte) 0) {
                ready = true;
            } else {
                ready = false;
            }
            readyresult.ready = ready;
        }
        return readyresult;
    }

    /**
     * Appends len bytes of buff and returns one data field; timeout goes to MessageComm unchanged
     * as the wait.
     */
    public static PayloadResult sendPacket(byte[] buff, int len, int timeout) {
        SdkCommand sdkCommand = new SdkCommand(7434);
        sdkCommand.append(buff, len);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, timeout);
        PayloadResult result = new PayloadResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.payload = resp.readData();
        }
        return result;
    }

    /**
     * Sends the mode byte; only the result code is reported.
     */
    public static PlaceholderResult setTerminalMode(TerminalMode navigatemode) {
        SdkCommand sdkCommand = new SdkCommand(7435);
        sdkCommand.append(navigatemode.toByte());
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        PlaceholderResult result = new PlaceholderResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
        }
        return result;
    }

    /**
     * One step of a firmware upload, as driven by updatePos. Request: the state byte, nbegin
     * (total size for BEGIN, byte offset for chunks), and dataLen bytes of ndata. Reply: state, a
     * 2-character stage and a 20-byte signature. The host waits up to 10000 ms.
     */
    public static UpdateResult updateDevice(UpdateState bUpdatefw, int nbegin, byte[] ndata, int dataLen) {
        SdkCommand sdkCommand = new SdkCommand(7433);
        sdkCommand.append(bUpdatefw.toByte());
        sdkCommand.append(nbegin);
        sdkCommand.append(ndata, dataLen);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 10000);
        UpdateResult result = new UpdateResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.state = UpdateState.frombyte(resp.readByte());
            result.stage = UpdateStep.fromString(resp.readString(2));
            result.signature = resp.readBytes(20);
            // Only a non-empty UPDATEING chunk is checked: its SHA digest (SHA-1, 20 bytes, the
            // size of the reply field) must equal the device's signature for verified to become
            // true. BEGIN, END and empty chunks are marked verified without a check.
            if (bUpdatefw != UpdateState.UPDATEING || dataLen <= 0) {
                result.verified = true;
            } else {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                    messageDigest.update(ndata, 0, dataLen);
                    byte[] signdata = messageDigest.digest();
                    if (ByteUtils3.compareBytes(signdata, result.signature, signdata.length) == 0) {
                        result.verified = true;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    result.verified = false;
                }
            }
        }
        return result;
    }

    /**
     * Same step as updateDevice with a 15000 ms wait; updatePosAsync uses it for its larger
     * chunks.
     */
    public static UpdateResult updateDeviceAsync(UpdateState bUpdatefw, int nbegin, byte[] ndata, int dataLen) {
        SdkCommand sdkCommand = new SdkCommand(7433);
        sdkCommand.append(bUpdatefw.toByte());
        sdkCommand.append(nbegin);
        sdkCommand.append(ndata, dataLen);
        Log.d(TAG, "UpdatePinPad:" + Integer.toHexString(7433));
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 15000);
        UpdateResult result = new UpdateResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.state = UpdateState.frombyte(resp.readByte());
            result.stage = UpdateStep.fromString(resp.readString(2));
            result.signature = resp.readBytes(20);
            if (bUpdatefw != UpdateState.UPDATEING || dataLen <= 0) {
                result.verified = true;
            } else {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA");
                    messageDigest.update(ndata, 0, dataLen);
                    byte[] signdata = messageDigest.digest();
                    if (ByteUtils3.compareBytes(signdata, result.signature, signdata.length) == 0) {
                        result.verified = true;
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    result.verified = false;
                }
            }
        }
        return result;
    }

    /**
     * Upload sequence: reject the image via checkFileSize, then send BEGIN with the total size.
     * Next, send 512-byte chunks with their offsets while each reply has NOERROR and stage SUCC.
     * Finally send END with the SHA digest of everything sent; verified is true only when END
     * succeeds. The loop does not look at each chunk's verified flag.
     */
    public static UpdateResult updatePos(FirmwareSource firmware) {
        UpdateResult result = new UpdateResult();
        try {
            byte[] buff = new byte[512];
            MessageDigest digest = MessageDigest.getInstance("SHA");
            int totalLen = firmware.getTotalSize();
            Log.d(TAG, "UpdatePos totalSize:" + totalLen);
            if (!checkFileSize(totalLen)) {
                result.verified = false;
                return result;
            }
            int nSend = 0;
            result = updateDevice(UpdateState.BEGIN, totalLen, null, 0);
            // Example: totalLen 1300 sends chunks of 512, 512 and 276 at offsets 0, 512 and 1024
            // when each read fills its request. onProgress is called before each chunk with 0, 512
            // and 1024, never with 1300.
            while (nSend < totalLen && result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                firmware.onProgress(totalLen, nSend);
                int lenToSend = firmware.read(buff, 0, 512);
                // The running digest covers exactly the bytes sent, which is what END hands to the
                // device for comparison.
                digest.update(buff, 0, lenToSend);
                result = updateDevice(UpdateState.UPDATEING, nSend, buff, lenToSend);
                nSend += lenToSend;
            }
            if (result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                byte[] signdata = digest.digest();
                result = updateDevice(UpdateState.END, 0, signdata, signdata.length);
                if (result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                    result.verified = true;
                    return result;
                }
                return result;
            }
            Log.v(TAG, "UpdatePos " + result.describe());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Same sequence as updatePos with 9900-byte chunks and updateDeviceAsync; BEGIN carries 0
     * instead of the total size. Example: 20000 bytes go as 9900, 9900 and 200 at offsets 0, 9900
     * and 19800.
     */
    public static UpdateResult updatePosAsync(FirmwareSource firmware) {
        UpdateResult result = new UpdateResult();
        try {
            byte[] buff = new byte[9900];
            MessageDigest digest = MessageDigest.getInstance("SHA");
            int totalLen = firmware.getTotalSize();
            Log.d(TAG, "UpdatePos totalSize:" + totalLen);
            if (!checkFileSize(totalLen)) {
                result.verified = false;
                return result;
            }
            int nSend = 0;
            result = updateDeviceAsync(UpdateState.BEGIN, 0, null, 0);
            while (nSend < totalLen && result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                firmware.onProgress(totalLen, nSend);
                int lenToSend = firmware.read(buff, 0, 9900);
                digest.update(buff, 0, lenToSend);
                result = updateDeviceAsync(UpdateState.UPDATEING, nSend, buff, lenToSend);
                nSend += lenToSend;
            }
            if (result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                byte[] signdata = digest.digest();
                result = updateDeviceAsync(UpdateState.END, 0, signdata, signdata.length);
                if (result.resultCode == ErrorCode2.NOERROR && result.stage == UpdateStep.SUCC) {
                    result.verified = true;
                    return result;
                }
                return result;
            }
            Log.v(TAG, "UpdatePos " + result.describe());
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the audio link probe from the settings text: leadingnumber and npacklen as shorts,
     * then two single bytes. Each value comes from the parsed map or a default: defaultParams[3]
     * for leadingnumber, 0 for the others. Values are cut to the field width, so leadingnumber
     * 70000 sends 4464. A non-numeric value throws NumberFormatException, which is not caught.
     * connectPos calls this with a 1000 ms wait.
     */
    public static HexStream sendPacketWithTimeout(String pk_data, int timeout) {
        Map frame = DeviceAudioProfile.parseSettings(pk_data);
        SdkCommand sdkCommand = new SdkCommand(7594);
        if (frame.containsKey("leadingnumber")) {
            sdkCommand.append((short) Integer.parseInt((String) frame.get("leadingnumber")));
        } else {
            sdkCommand.append((short) DeviceAudioProfile.defaultParams[3]);
        }
        if (frame.containsKey("npacklen")) {
            sdkCommand.append((short) Integer.parseInt((String) frame.get("npacklen")));
        } else {
            sdkCommand.append((short) 0);
        }
        if (frame.containsKey("")) {
            sdkCommand.append((byte) Integer.parseInt((String) frame.get("")));
        } else {
            sdkCommand.append((byte) 0);
        }
        if (frame.containsKey("termtype")) {
            sdkCommand.append((byte) Integer.parseInt((String) frame.get("termtype")));
        } else {
            sdkCommand.append((byte) 0);
        }
        return MessageComm.sendAndReceiveWithTimeout(sdkCommand, timeout);
    }

    /**
     * Resolves the parameter string, connects, pauses 1000 ms, then verifies. On audio, a CANCEL
     * reply to the probe marks the device as unplugged. Links other than the serial port must
     * accept a clock update within 5000 ms with code 0, which also clears lastPosInfo. A
     * serial-port link skips the clock and derives deviceSn and sessionKey if either is missing; a
     * failed derivation does not fail the connection. Any failed check calls disconnectPos, which
     * also clears the session.
     */
    public static ConnectResult connectPos(String connectParams) {
        Log.d(TAG, ">>>>>>connectPos");
        long t = System.currentTimeMillis();
        Log.i(TAG, "connectPos  start ticks=" + t);
        connectParams = DeviceAudioProfile.resolveDeviceString(connectParams);
        ConnectResult connectResult = new ConnectResult();
        // message keeps this text even on success; it is only meaningful when connected is false.
        connectResult.message = "Connection failed";
        connectResult.connected = MessageComm.connect(connectParams);
        Log.d(TAG, "connectPos:" + connectResult.connected);
        ByteUtils3.sleepQuietly(1000L);
        if (connectResult.connected) {
            boolean isPlugOutPackage = false;
            if (getConnectType() == ConnectType.AUDIO && sendPacketWithTimeout(connectParams, 1000).getResult() == ErrorCode2.CANCEL) {
                isPlugOutPackage = true;
            }
            if (getConnectType() != ConnectType.SERIAL_PORT) {
                if (isPlugOutPackage) {
                    connectResult.connected = false;
                } else {
                    CodeResult setDateTimeResult = setDateTime(new SimpleDateFormat("").format(new Date()), 5000);
                    Log.d(TAG, "connectPos SetDatetime:" + setDateTimeResult.resultCode);
                    if (setDateTimeResult.resultCode == ErrorCode2.NOERROR) {
                        connectResult.connected = setDateTimeResult.code == 0;
                        lastPosInfo = null;
                    } else {
                        connectResult.connected = false;
                    }
                }
            }
            if (getConnectType() == ConnectType.SERIAL_PORT && (TextUtils.isEmpty(deviceSn) || sessionKey == null)) {
                deviceSn = readDeviceSnSafe();
                if (!TextUtils.isEmpty(deviceSn)) {
                    sessionKey = getSessionKey(deviceSn);
                }
            }
            if (!connectResult.connected) {
                disconnectPos();
            }
        }
        // For audio, bps is reported either way. A failure message is chosen from the headset
        // state: no receiver means init was not run, and unplugged means the plug is out;
        // otherwise the volume and recording hint stays.
        if (getConnectType() == ConnectType.AUDIO) {
            connectResult.bps = AudioRecorder.getBpsBase();
            if (!connectResult.connected) {
                connectResult.message = "Make sure the sound is turned off, the volume is the highest, and recording is allowed";
                HeadsetPlugReceiver headsetReceiver = AudioPlayer.headsetReceiver;
                if (headsetReceiver == null) {
                    connectResult.message = "Controler.Init() Not called";
                } else if (!headsetReceiver.plugged) {
                    connectResult.message = "Audio device is not plugged in";
                }
            }
        }
        Log.i(TAG, "connectPos  " + connectResult.connected + " ticks=" + (System.currentTimeMillis() - t));
        return connectResult;
    }

    /**
     * Request: a constant 1, offset 0 as a short, then the written serial. confirmed is true for a
     * 0 status byte.
     */
    public static ConfirmedResult setDeviceSn(String sno) {
        SdkCommand cmd = new SdkCommand(32770);
        cmd.append((byte) 1);
        cmd.append((short) 0);
        cmd.write(sno);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        ConfirmedResult result = new ConfirmedResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean confirmed;
            if (resp.readByte() == (byte) 0) {
                confirmed = true;
            } else {
                confirmed = false;
            }
            result.confirmed = confirmed;
        }
        return result;
    }

    /**
     * Asks for offset 0 and length 1024 as two shorts. The reply gives a status byte, then a
     * reason string.
     */
    public static ReasonResult getPosInfo() {
        SdkCommand cmd = new SdkCommand(32771);
        cmd.append((short) 0);
        cmd.append((short) 1024);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        ReasonResult result = new ReasonResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean success;
            if (resp.readByte() == (byte) 0) {
                success = true;
            } else {
                success = false;
            }
            result.success = success;
            result.reason = resp.readString(false);
        }
        return result;
    }

    /**
     * Same command as setDeviceSn, with the caller's index and the bytes appended rather than
     * written. Returns true only for NOERROR and a 0 status byte.
     */
    public static boolean writeData(short index, byte[] dataBuf) {
        SdkCommand cmd = new SdkCommand(32770);
        cmd.append((byte) 1);
        cmd.append(index);
        cmd.append(dataBuf);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        ConfirmedResult result = new ConfirmedResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return resp.readByte() == (byte) 0;
        } else {
            return false;
        }
    }

    /**
     * Same request as getPosInfo. Returns the data field when the status byte is 0, and null for
     * any other status or a transport error.
     */
    public static byte[] readData() {
        SdkCommand cmd = new SdkCommand(32771);
        cmd.append((short) 0);
        cmd.append((short) 1024);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        ReasonResult result = new ReasonResult();
        result.resultCode = resp.getResult();
        if (result.resultCode != ErrorCode2.NOERROR) {
            return null;
        }
        boolean success;
        if (resp.readByte() == (byte) 0) {
            success = true;
        } else {
            success = false;
        }
        result.success = success;
        if (result.success) {
            return resp.readData();
        }
        return null;
    }

    /**
     * Clears the session before MessageComm.disconnect, so the encrypted pinpad calls refuse at
     * once instead of using an old key.
     */
    public static void disconnectPos() {
        deviceSn = "";
        sessionKey = null;
        Log.d(TAG, ">>>>>>disconnectPos");
        MessageComm.disconnect();
    }

    /**
     * Besides reporting the link state, on a serial-port link with no session this runs
     * readDeviceSnSafe and getSessionKey. That means up to two device exchanges and a 100 ms
     * pause, so the first call after connecting can be slow.
     */
    public static boolean isConnected() {
        boolean connected = MessageComm.isConnected();
        if (connected && getConnectType() == ConnectType.SERIAL_PORT && (TextUtils.isEmpty(deviceSn) || sessionKey == null)) {
            deviceSn = readDeviceSnSafe();
            if (!TextUtils.isEmpty(deviceSn)) {
                sessionKey = getSessionKey(deviceSn);
            }
        }
        return connected;
    }

    /**
     * The reader ended the session (a cancel reply): the read's event callback is dropped.
     */
    public static void cancelSession() {
        // Only drops the callback; cancelComm is the call that sets MessageComm's cancel flag.
        paramListener = null;
    }

    public static void cancelComm() {
        Log.d(TAG, ">>>>>>CancelComm");
        MessageComm.setCancelled(true);
    }

    /**
     * Reads a fixed-length name (20) and value (16).
     */
    public static NameValueResult readDeviceInfo() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32775));
        NameValueResult result = new NameValueResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.name = resp.readString(20);
            result.value = resp.readString(16);
        }
        return result;
    }

    /**
     * The parameter shadows the static defaultName field, which this call does not change.
     */
    public static void setDeviceName(Context context, String defaultName) {
        CommTestHelper.setName(context, defaultName);
    }

    /**
     * Same as createSwiper(null).
     */
    public static Swiper createSwiper() {
        return createSwiper((MessageListener) null);
    }

    public static Swiper createSwiper(MessageListener listener) {
        return new CardSwiper(listener);
    }

    /**
     * Stores the read callback in paramListener for the whole exchange. A sale with amount 0 first
     * asks the device for the amount: the callback gets byte 4, and sendMessageCode collects 12
     * characters. A non-zero code returns with status 0; otherwise the text is parsed as the
     * amount. The host wait adds the two timing bytes as unsigned values plus 10 seconds: maxTime
     * 60 and waitTimeout 30 give 100000 ms, and a byte of 0xB4 counts as 180.
     */
    public static CardReadResult doTransaction(ReadCardParam p) {
        CardReadResult result = new CardReadResult();
        paramListener = p.getTransInfo();
        if (p.getAmount() == 0L && p.getFunction() == CardFunction.FUNC_SALE) {
            if (paramListener != null) {
                paramListener.handleByte((byte) 4);
            }
            MessageCodeResult amountResult = sendMessageCode(p.getTimeout(), p.getPrompt());
            result.resultCode = amountResult.resultCode;
            if (amountResult.resultCode != ErrorCode2.NOERROR) {
                return result;
            }
            if (amountResult.code != 0) {
                result.status = 0;
                return result;
            }
            // Long.parseLong throws NumberFormatException if the 12 characters are not all digits;
            // it is not caught here.
            p.setAmount(Long.parseLong(amountResult.message));
        }
        SdkCommand cmd = new SdkCommand(32777);
        p.writeTo(cmd);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (ByteUtils3.unsignedByte(p.getMaxTime()) + ByteUtils3.unsignedByte(p.getWaitTimeout()) + 10) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.readFrom(resp);
            result.setAmount(p.getAmount());
        }
        paramListener = null;
        return result;
    }

    /**
     * Reads a card-read result with the same parser as doTransaction, without sending parameters;
     * the amount is not set.
     */
    public static CardReadResult readTransResult() {
        CardReadResult result = new CardReadResult();
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(32787));
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.readFrom(resp);
        }
        return result;
    }

    /**
     * Drops any device session, stores the listener, switches Bluetooth on if it is off, and
     * restarts discovery. getDefaultAdapter returns null on hardware without Bluetooth, which
     * makes the isEnabled call throw.
     */
    @SuppressLint("MissingPermission")
    public static void connectBluetooth(DeviceListener l) {
        disconnectPos();
        deviceListener = l;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
        btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();
    }

    /**
     * Stops discovery and drops the listener; the device link itself is left as it is.
     */
    @SuppressLint("MissingPermission")
    public static void disconnectBluetooth() {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        deviceListener = null;
    }

    /**
     * Writes the pan and gives the reply to parseFields, with a 3000 ms wait. buildPrintData,
     * buildPrintString and buildPrintData2 build on it.
     */
    public static TlvSystemInfoResult queryCardInfo(String pan) {
        SdkCommand sdkCommand = new SdkCommand(32779);
        sdkCommand.write(pan);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 3000);
        TlvSystemInfoResult result = new TlvSystemInfoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.parseFields(resp);
        }
        return result;
    }

    /**
     * Builds a status string from six EMV tags. The result code is "00" or "01" from the
     * result-status tag. The card mode is "1" for cryptogram info "00", "2" for "40" when bit 0x40
     * of the fifth TVR byte is set, else "0". Mode 0 gives "61", result, "00", the amount in hex
     * and the currency hex without its first digit. Modes 1 and 2 give "71", result, a reason code
     * ("05" for mode 2), amount, currency, mode and a final "2" or "0". Returns "" when the tag
     * query fails.
     */
    public static String buildSignData() {
        String sign = "";
        List<byte[]> tags = new ArrayList<>();
        tags.add(EmvTag.TAG_REJECT_REASON);
        tags.add(EmvTag.TAG_RESULT_STATUS);
        tags.add(EmvTag.TAG_TVR);
        tags.add(EmvTag.TAG_CRYPTOGRAM_INFO);
        tags.add(EmvTag.TAG_AMOUNT_AUTHORISED);
        tags.add(EmvTag.TAG_CURRENCY_CODE);
        BulkResult emvInfo = getTlvData(tags);
        if (emvInfo.resultCode == ErrorCode2.NOERROR) {
            String resultCode, cardMode;
            byte[] tlvBuf = emvInfo.header;
            HashMap tlvMap = ByteUtils3.parseTlvMap(tlvBuf, tlvBuf.length);
            if (ByteUtils3.compareBytes(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_RESULT_STATUS), new byte[]{}, 5) == 0) {
                resultCode = "00";
            } else {
                resultCode = "01";
            }
            String cardType = ByteUtils3.toHex(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_CRYPTOGRAM_INFO));
            if (cardType.equals("00")) {
                cardMode = "1";
            } else {
                byte[] cardModeBuff = ByteUtils3.mapGet(tlvMap, EmvTag.TAG_TVR);
                if (cardType.equals("40") && (cardModeBuff[4] & 0x40) != 0) {
                    cardMode = "2";
                } else {
                    cardMode = "0";
                }
            }
            if (!cardMode.equals("1") && !cardMode.equals("2")) {
                sign = ("61" + resultCode) + "00";
                sign = sign + ByteUtils3.toHex(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_AMOUNT_AUTHORISED));
                // substring(1) drops the first hex digit of the two-byte currency value: bytes 01
                // 23 give "0123" and then "123".
                sign = sign + ByteUtils3.toHex(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_CURRENCY_CODE)).substring(1);
            } else {
                String tradeResult = "71" + resultCode;
                String refuseReason = new String(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_REJECT_REASON));
                if (cardMode.equals("1")) {
                    if (refuseReason.equals("")) {
                        tradeResult = tradeResult + "11";
                    } else if (refuseReason.equals("")) {
                        tradeResult = tradeResult + "13";
                    } else {
                        tradeResult = tradeResult + "00";
                    }
                } else if (cardMode.equals("2")) {
                    tradeResult = tradeResult + "05";
                } else {
                    tradeResult = tradeResult + "00";
                }
                tradeResult = tradeResult + ByteUtils3.toHex(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_AMOUNT_AUTHORISED));
                tradeResult = tradeResult + ByteUtils3.toHex(ByteUtils3.mapGet(tlvMap, EmvTag.TAG_CURRENCY_CODE)).substring(1);
                tradeResult = tradeResult + cardMode;
                sign = tradeResult + (cardMode.equals("2") ? "2" : "0");
            }
        }
        return sign;
    }

    // Appends a field with a three-digit length prefix; empty fields are skipped.
    private static String appendField(String tradeResult, String field) {
        // The first argument is the string built so far. buildPrintData passes a two-digit literal
        // there, so each call yields that literal, the three-digit length and the field. A null or
        // empty field leaves only the literal: appendField("02", null) is "02".
        if (field != null && field.length() > 0) {
            tradeResult = tradeResult + ByteUtils3.padInt(field.length(), "0", 3, 0);
            tradeResult = tradeResult + field;
        }
        return tradeResult;
    }

    /**
     * Unlike buildPrintString, this does not check the query's result code. On failure the card
     * fields are null and appendField leaves only their literals. The whole string gets an outer
     * length prefix, then lvEncode over its default-charset bytes, and the result is returned as
     * hex.
     */
    public static String buildPrintData(String pan) {
        TlvSystemInfoResult result = queryCardInfo(pan);
        String printData = "" + appendField("01", "03");
        printData = printData + appendField("02", result.tusnValue);
        printData = printData + appendField("03", result.randomValue);
        printData = printData + appendField("04", result.sndataValue);
        printData = appendField("", printData + appendField("05", ""));
        printData.length();
        return ByteUtils3.toHex(ByteUtils3.lvEncode(printData.getBytes()));
    }

    // Writes tag, length and value at pos and returns the position after it.
    private static int appendTlv(byte[] datas, int pos, byte tag, String value) {
        // The length goes in one byte, so values over 255 characters wrap, and callers must keep
        // the total within the 512-byte buffer they pass. A null or empty value writes nothing and
        // returns pos unchanged. Example: tag 4 with "03" writes 04 02 and the two characters,
        // then returns pos + 4.
        if (value != null && value.length() > 0) {
            int fieldLen = value.length();
            datas[pos] = tag;
            datas[pos + 1] = (byte) value.length();
            ByteUtils3.copyStringBytes(datas, pos + 2, value, fieldLen);
            pos = (pos + fieldLen) + 2;
        }
        return pos;
    }

    /**
     * Returns null when the query fails. Output layout: two leading bytes, the body length as
     * three ASCII digits, then the TLV body, all hex-encoded; datas is len + 5 bytes. Example:
     * only tag 4 with "03" gives len 4 and a 9-byte array.
     */
    public static String buildPrintString(String pan) {
        TlvSystemInfoResult result = queryCardInfo(pan);
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte[] buffer = new byte[512];
            int len = appendTlv(buffer, 0, (byte) 4, "03");
            len = appendTlv(buffer, len, (byte) 5, result.tusnValue);
            len = appendTlv(buffer, len, (byte) 6, result.randomValue);
            len = appendTlv(buffer, len, (byte) 7, result.sndataValue);
            len = appendTlv(buffer, len, (byte) 8, "");
            byte[] datas = new byte[(len + 5)];
            ByteUtils3.copyStringBytes(datas, 0, "", 2);
            ByteUtils3.copyStringBytes(datas, 2, ByteUtils3.padInt(len, "0", 3, 0), 3);
            ByteUtils3.copyRange(datas, 5, buffer, 0, len);
            return ByteUtils3.toHex(datas);
        }
        return null;
    }

    /**
     * The text form of buildPrintString, built with StringUtils.lengthPrefixed and a width of 3;
     * returns null on a failed query.
     */
    public static String buildPrintData2(String pan) {
        TlvSystemInfoResult result = queryCardInfo(pan);
        if (result.resultCode == ErrorCode2.NOERROR) {
            String printData = "" + StringUtils.lengthPrefixed("04", "03", 3);
            printData = printData + StringUtils.lengthPrefixed("05", result.tusnValue, 3);
            printData = printData + StringUtils.lengthPrefixed("06", result.randomValue, 3);
            printData = printData + StringUtils.lengthPrefixed("07", result.sndataValue, 3);
            return StringUtils.lengthPrefixed("", printData + StringUtils.lengthPrefixed("08", StringUtils.padString("", " ", 8, 1), 3), 3);
        }
        return null;
    }

    /**
     * Sends the tags with a 10000 ms wait and returns the status byte, or -1 on a transport error.
     * The byte is signed, so a status of 0xFF also comes back as -1.
     */
    public static int updateWorkKey(byte[] tags) {
        int returnVal = -1;
        SdkCommand sdkCommand = new SdkCommand(32782);
        Log.w(TAG, "updateWorkKey data.length" + tags.length);
        sdkCommand.append(tags, tags.length);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 10000);
        ErrorCode2 code = resp.getResult();
        if (code == ErrorCode2.NOERROR) {
            returnVal = resp.readByte();
        } else {
            Log.w(TAG, "updateWorkKey " + code.toDisplayName());
        }
        return returnVal;
    }

    /**
     * Prepares the read parameters: PIN flag 0 when a positive time limit exceeds the amount, else
     * 1; maximum PIN length 6; the function's tags plus the PAN tag. After a successful read,
     * empty track data and KSN become 24 'F' characters. A MAC is then computed with calMac over
     * the order number, PAN, track data, IC data and device serial, joined as hex text and decoded
     * to bytes.
     */
    public static CardReadResult doTransactionWithCheck(ReadCardParam p) {
        if (p.getTimeLimit() > 0L && p.getTimeLimit() > p.getAmount()) {
            p.setPinFlag((byte) 0);
        } else {
            p.setPinFlag((byte) 1);
        }
        p.setMaxPinLength((byte) 6);
        List<byte[]> funcTags = getFuncTags(p.getFunction());
        funcTags.add(EmvTag.TAG_PAN);
        p.setAidList(funcTags);
        CardReadResult result = doTransaction(p);
        if (result.isSuccess()) {
            String pan = result.pan;
            if (result.trackData == null || result.trackData.length() == 0) {
                result.trackData = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }
            if (result.trackKsn == null || result.trackKsn.length() == 0) {
                result.trackKsn = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }
            String field55 = result.trackData;
            String field62 = result.getIcData();
            // readPosInfoDetail keeps only a successful read in lastPosInfo, so a failed one is
            // read again on the next call.
            SystemInfoResult posInfo = lastPosInfo;
            if (posInfo == null) {
                posInfo = readPosInfoDetail();
            }
            // The order number enters as the hex of its default-charset bytes, so "A1" contributes
            // "4131"; the other parts are taken as hex text as they are.
            String mkey = ByteUtils3.toHex(p.getOrderNo().getBytes()) + pan + field55 + field62 + posInfo.serialNo;
            Log.w(TAG, "macdata length:" + mkey.length());
            byte[] buff = ByteUtils3.hexToBytes(mkey, mkey.length(), 0);
            result.mac = ByteUtils3.toHex(calMac(CryptoMode.ENCRYPTION_MAC_UPAY, buff, buff.length).mac);
        }
        return result;
    }

    /**
     * True when the device answers with NOERROR; the reply body is not read. It sends the same
     * command that icCtrlPinpad sends for mode 2 with ctrl 2.
     */
    public static boolean isPinpadReady() {
        if (MessageComm.sendAndReceive(new SdkCommand(30596)).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Command choice: mode 1 with ctrl 1 or 2 sends 30585 or 30595, and mode 2 sends 30586 or
     * 30596. Any other mode returns false without sending, while any other ctrl under a valid mode
     * sends command 0. Returns: mode 2 with ctrl 2 is true on NOERROR alone. Mode 1 with ctrl 2,
     * and ctrl 1 in either mode, need reply byte 1. Any other ctrl gives false.
     */
    public static boolean icCtrlPinpad(byte ctrl, byte mode) {
        int cmd = 0;
        if (mode == (byte) 1) {
            if (ctrl == (byte) 1) {
                cmd = 30585;
            } else if (ctrl == (byte) 2) {
                cmd = 30595;
            }
        } else if (mode != (byte) 2) {
            return false;
        } else {
            if (ctrl == (byte) 1) {
                cmd = 30586;
            } else if (ctrl == (byte) 2) {
                cmd = 30596;
            }
        }
        Log.w(TAG, "ic_ctrl_pinpad mode:" + ctrl);
        Log.w(TAG, "ic_ctrl_pinpad optype:" + mode);
        Log.d(TAG, "ic_ctrl_pinpad cmd:" + Integer.toHexString(cmd));
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(cmd));
        if (resp.getResult() == ErrorCode2.NOERROR) {
            if (ctrl == (byte) 2) {
                if (mode != (byte) 1) {
                    return true;
                }
                if (resp.readByte() == (byte) 1) {
                    return true;
                }
                return false;
            } else if (ctrl != (byte) 1 || resp.readByte() != (byte) 1) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Encrypts the single command byte under sessionKey after PKCS#7 padding to 8 bytes (the byte
     * plus seven 0x07 bytes). It decrypts the whole reply remainder, converts it to hex and strips
     * the length trailer. Returns "Device Sn Error!" without a session and null on a transport
     * error.
     */
    public static String pinpadGetSn(byte command) {
        if (TextUtils.isEmpty(deviceSn)) {
            return "Device Sn Error!";
        }
        byte[] key = sessionKey;
        byte[] orgBuff = new byte[]{command};
        SdkCommand cmd = new SdkCommand(30597);
        cmd.write(DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(orgBuff, 8)));
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            String lengthHex = ByteUtils3.toHex(DesUtil.tripleDesDecrypt(key, hexStream.readRemaining()));
            return CryptoUtils.removeLengthTrailer(lengthHex);
        }
        return null;
    }

    /**
     * Plain request of memory type and key index; returns the hex of one data field when the
     * status byte is 0, else null.
     */
    public static String pinpadReadValue(byte nMemoryType, byte keyIndex) {
        SdkCommand cmd = new SdkCommand(7176);
        cmd.append(nMemoryType);
        cmd.append(keyIndex);
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR && hexStream.readByte() == (byte) 0) {
            return ByteUtils3.toHex(hexStream.readData());
        }
        return null;
    }

    /**
     * Uses the same command id as pinpadGetSn, but sends the index unencrypted and parses a status
     * byte and one data field.
     */
    public static String pinpadReadString(byte keyIndex) {
        SdkCommand cmd = new SdkCommand(30597);
        cmd.append(keyIndex);
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR && hexStream.readByte() == (byte) 0) {
            return ByteUtils3.toHex(hexStream.readData());
        }
        return null;
    }

    /**
     * Appends type and data; returns one data field, or null on a transport error.
     */
    public static byte[] pinpadSend(byte encryptType, byte[] encryptDatas) {
        SdkCommand cmd = new SdkCommand(7177);
        cmd.append(encryptType);
        cmd.append(encryptDatas);
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() != ErrorCode2.NOERROR) {
            return null;
        }
        return hexStream.readData();
    }

    // Derives a 32-character key base from the pinpad serial number, or "" if it has an unexpected length.
    private static String readDeviceSnSafe() {
        try {
            SystemInfoResult result = readPosInfo3();
            ByteUtils3.sleepQuietly(100L);
            Log.d(TAG, "" + result.serialNo);
            // Only serial numbers of 14, 15 or 16 characters are accepted. readPosInfo3 also
            // refreshes lastPosInfo, and a null result throws inside the try, which gives "".
            if (result.serialNo.length() != 14 && result.serialNo.length() != 15 && result.serialNo.length() != 16) {
                return "";
            }
            String keyBase = CryptoUtils.toCharCodes(result.serialNo);
            // For a keyBase of n hex digits the loop appends 16 − n/2 + 1 pairs of "00", so 28, 30
            // and 32 digits all grow to 34 before the cut to 32.
            for (int i = 0; i <= 16 - (keyBase.length() / 2); i++) {
                keyBase = keyBase + "00";
            }
            return CryptoUtils.bytesToHex(ByteUtils3.hexStringToBytes(keyBase)).substring(0, 32);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * Reads the pinpad's key block and triple-DES decrypts it with deviceSn (32 hex digits, 16
     * bytes) as the key; the result becomes sessionKey. connectPos and isConnected call this only
     * after a non-empty deviceSn is read.
     */
    private static byte[] getSessionKey(String deviceSn) {
        String pinpadKey = ByteUtils3.toHex(readPinpadKey());
        return DesUtil.tripleDesDecrypt(HexUtils.hexToBytes(deviceSn), HexUtils.hexToBytes(pinpadKey));
    }

    /**
     * Sends one APDU encrypted under sessionKey: mode 2 uses 30590, and mode 1 or any other mode
     * uses 30587. PKCS#7 padding fills to the next multiple of 8, so a 5-byte APDU becomes 8 bytes
     * and an 8-byte one becomes 16. The decrypted reply is returned as hex without trailer
     * removal. A reply starting with FFFF gives "", a transport error null, and no session "Device
     * Sn Error!".
     */
    public static String icCmdPinpad(byte mode, byte[] apdu) {
        long t = System.currentTimeMillis();
        Log.d("mpossdk", "" + ByteUtils2.bytesToHex(apdu));
        if (TextUtils.isEmpty(deviceSn)) {
            return "Device Sn Error!";
        }
        byte[] key = sessionKey;
        int cmd = 30587;
        if (mode == (byte) 1) {
            cmd = 30587;
        } else if (mode == (byte) 2) {
            cmd = 30590;
        }
        SdkCommand sdkCommand = new SdkCommand(cmd);
        sdkCommand.write(DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(apdu, 8)));
        HexStream hexStream = MessageComm.sendAndReceive(sdkCommand);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            String resultString = ByteUtils3.toHex(DesUtil.tripleDesDecrypt(key, hexStream.readRemaining()));
            Log.d("mpossdk", "" + resultString);
            Log.d("mpossdk", "===========ApduElapsedTime: " + (System.currentTimeMillis() - t) + "");
            if (resultString.startsWith("FFFF")) {
                return "";
            }
            return resultString;
        }
        return null;
    }

    /**
     * Assembles the APDU from param before checking the session: CLA, INS, P1, P2, then Lc and the
     * data when Lc is positive, then Le unless it is 255. Example: Lc 0 and Le 0 give 5 bytes; Lc
     * 2 and Le 255 give 7. Sending follows icCmdPinpad, but a normal reply has its length trailer
     * removed.
     */
    public static String icCmdPinpadParam(byte mode, ApduCommand param) {
        long t = System.currentTimeMillis();
        int overtime = param.getLe();
        byte[] reqparam = new byte[512];
        reqparam[0] = param.getCla();
        reqparam[1] = param.getIns();
        reqparam[2] = param.getP1();
        reqparam[3] = param.getP2();
        int len = 4;
        // Lc goes in one byte and the data must fit the 512-byte buffer after the header, so Lc
        // values above 255 wrap in that byte.
        if (param.getLc() > 0) {
            reqparam[4] = (byte) param.getLc();
            System.arraycopy(param.getData(), 0, reqparam, 5, param.getLc());
            len = 5 + param.getLc();
        }
        // 255 means no Le byte is sent
        if (overtime != 255) {
            reqparam[len] = (byte) (overtime & 255);
            len++;
        }
        Log.d("mpossdk", "mode: " + mode + "" + ByteUtils2.bytesToHex(ByteUtils2.copyRange(reqparam, 0, len)));
        if (TextUtils.isEmpty(deviceSn)) {
            return "Device Sn Error!";
        }
        byte[] key = sessionKey;
        int cmd = 30587;
        if (mode == (byte) 1) {
            cmd = 30587;
        } else if (mode == (byte) 2) {
            cmd = 30590;
        }
        Log.w(TAG, "ic_cmd_pinpad mode:" + mode);
        Log.w(TAG, "ic_cmd_pinpad cmd:" + Integer.toHexString(cmd));
        SdkCommand sdkCommand = new SdkCommand(cmd);
        sdkCommand.write(DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(ByteUtils2.copyRange(reqparam, 0, len), 8)));
        HexStream hexStream = MessageComm.sendAndReceive(sdkCommand);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            String resultString = ByteUtils3.toHex(DesUtil.tripleDesDecrypt(key, hexStream.readRemaining()));
            Log.d("mpossdk", "" + resultString);
            Log.d("mpossdk", "===========ApduElapsedTime: " + (System.currentTimeMillis() - t) + "");
            if (resultString.startsWith("FFFF")) {
                Log.e("mpossdk", "");
                return "";
            }
            return CryptoUtils.removeLengthTrailer(resultString);
        }
        return null;
    }

    /**
     * Same command as pinpadSend, with every array appended in list order. The reply is read as
     * data fields until the stream ends, and a transport error gives an empty list, never null.
     */
    public static List<byte[]> sendList(byte encryptType, List<byte[]> encryptDatas) {
        List<byte[]> resultList = new ArrayList<>();
        SdkCommand cmd = new SdkCommand(7177);
        cmd.append(encryptType);
        for (byte[] encryptData : encryptDatas) {
            cmd.append(encryptData);
        }
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            while (!hexStream.isEnd()) {
                resultList.add(hexStream.readData());
            }
        }
        return resultList;
    }

    /**
     * Request: timeout byte, data bytes, the needReturn flag, then 1 when the data is not text and
     * 0 when it is. The host waits timeout × 1000 + 10 ms, so 30 seconds gives 30010. An encoding
     * failure is printed and the data bytes are left out of the request.
     */
    public static CountResult sendData(String data, int timeout, boolean needReturn, boolean isText) {
        CountResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(32783);
        cmd.append((byte) timeout);
        try {
            cmd.append(data.getBytes(""));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cmd.append(needReturn ? (byte) 1 : (byte) 0);
        cmd.append(!isText ? (byte) 1 : (byte) 0);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeout * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.count = resp.readByte();
        }
        return result;
    }

    /**
     * Text data without asking for a reply.
     */
    public static CountResult sendDataNoResp(String data, int timeout) {
        return sendData(data, timeout, false, true);
    }

    public static CountResult sendDataEx(String data, int timeout, boolean needReturn) {
        return sendData(data, timeout, needReturn, true);
    }

    /**
     * Same command as sendData, carrying only the timeout byte and the raw bytes, with no flags.
     */
    public static CountResult sendBytes(byte[] buf, int timeout) {
        CountResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(32783);
        cmd.append((byte) timeout);
        cmd.append(buf);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeout * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.count = resp.readByte();
        }
        return result;
    }

    /**
     * Waits up to 5000 ms and reads one string.
     */
    public static TextResult readQrCode() {
        TextResult result = new TextResult();
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(new SdkCommand(36865), 5000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.text = resp.readString(false);
        }
        return result;
    }

    /**
     * Converts hex text to bytes and reports only whether the device returned NOERROR.
     */
    public static boolean setEmvParam(String data) {
        Log.d(TAG, "SetEmvParam:" + data);
        SdkCommand cmd = new SdkCommand(7171);
        cmd.append(ByteUtils3.hexStringToBytes(data));
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Uses setEmvParam's command id and returns one data field, or null on a transport error.
     */
    public static byte[] getEmvParam() {
        SdkCommand cmd = new SdkCommand(7171);
        cmd.append(ByteUtils3.hexStringToBytes(""));
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            return hexStream.readData();
        }
        return null;
    }

    /**
     * Writes the decoded bytes as one field; true on NOERROR.
     */
    public static boolean setTrackData(String data) {
        SdkCommand cmd = new SdkCommand(36882);
        cmd.write(ByteUtils3.hexToBytes(data, data.length(), 1));
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Request: key type, index byte, then the IPEK and KSN blocks as written fields. Reply: a
     * status byte, where 0 means valid, and a 4-byte signature.
     */
    public static SignatureResult loadDukptKey(byte keyType, KeyIndex keyIndex, byte[] ipekCipher, byte[] ksnCipher) {
        Log.d(TAG, "");
        SdkCommand sdkCommand = new SdkCommand(36928);
        sdkCommand.append(keyType);
        sdkCommand.append(keyIndex.toByte());
        sdkCommand.write(ipekCipher);
        sdkCommand.write(ksnCipher);
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        SignatureResult result = new SignatureResult();
        Log.d(TAG, "" + resp.getResult());
        if (resp.getResult() == ErrorCode2.NOERROR) {
            boolean valid;
            if (resp.readByte() == (byte) 0) {
                valid = true;
            } else {
                valid = false;
            }
            result.valid = valid;
            result.signature = resp.readBytes(4);
        }
        Log.d(TAG, "LoadDukpt Result:" + result.valid);
        return result;
    }

    /**
     * Copies the set modules inside the matrix's enclosing rectangle into a new matrix anchored at
     * 0,0.
     */
    private static BitMatrix cropMatrix(BitMatrix matrix) {
        int[] enclosing = matrix.getEnclosingRectangle();
        int width = enclosing[2] + 1;
        int height = enclosing[3] + 1;
        BitMatrix newMatrix = new BitMatrix(width, height);
        newMatrix.clear();
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (matrix.get(enclosing[0] + i, enclosing[1] + j)) {
                    newMatrix.set(i, j);
                }
            }
        }
        return newMatrix;
    }

    // Encodes content as a 1-bit QR image, rows padded to whole bytes, dark modules as 0 bits.
    public static byte[] encodeQrCode(int size, String content) {
        try {
            if (content == null || "".equals(content) || content.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            // Low error correction and no margin. size is the requested pixel size, so one module
            // may span several pixels.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hst.put(EncodeHintType.MARGIN, Integer.valueOf(0));
            BitMatrix mtx = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hst);
            int[] enclosing = mtx.getEnclosingRectangle();
            int width = enclosing[2];
            int height = enclosing[3];
            int top = enclosing[0] + width;
            int bottom = enclosing[1] + height;
            // Each row takes (width + 7) / 8 bytes. A 21-pixel-wide code uses 3 bytes per row and
            // 63 bytes for 21 rows, and the last 3 bits of each row stay 1.
            byte[] buffer = new byte[(((width + 7) / 8) * height)];
            ByteUtils3.fillBytes(buffer, 255, buffer.length);
            int offset = 0;
            int y = enclosing[1];
            while (y < bottom) {
                int bitoffset = 1;
                int rowoffset = offset;
                for (int x = enclosing[0]; x < top; x++) {
                    if (bitoffset > 8) {
                        bitoffset = 1;
                        rowoffset++;
                    }
                    if (mtx.get(x, y)) {
                        // bitoffset 1 addresses the most significant bit (1 << 7 = 0x80), so the
                        // leftmost pixel of each byte is bit 7. XOR on a byte that starts as 0xFF
                        // clears that bit.
                        buffer[rowoffset] = (byte) (buffer[rowoffset] ^ (1 << (8 - bitoffset)));
                    }
                    bitoffset++;
                }
                offset = rowoffset + 1;
                y++;
            }
            return buffer;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request: tlen byte, timeout byte, then the data. The host wait is (tlen + 10) × 1000 ms, so
     * tlen 20 waits 30000.
     */
    public static ByteResult sendEncryptData(int timeout, int tlen, byte[] buf) {
        SdkCommand cmd = new SdkCommand(32784);
        cmd.append((byte) tlen);
        cmd.append((byte) timeout);
        cmd.append(buf);
        ByteResult result = new ByteResult();
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (tlen + 10) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.value = resp.readByte();
        }
        return result;
    }

    /**
     * Appends the twelve param fields in the listed order. The host wait is the unsigned timeout
     * byte × 1000 ms with no margin, so 0xC8 waits 200000.
     */
    public static ByteResult sendExtraParam(ExtraParam param) {
        SdkCommand cmd = new SdkCommand(32786);
        cmd.append(param.getTimeoutSec());
        cmd.append(param.getMode());
        cmd.append(param.getSubMode());
        cmd.append(param.getData1());
        cmd.append(param.getReserved1());
        cmd.append(param.getReserved2());
        cmd.append(param.getStatus());
        cmd.append(param.getErrorCode());
        cmd.append(param.getBuffer());
        cmd.append(param.getPayload());
        cmd.append(param.getRetries());
        cmd.append(param.getCounter());
        ByteResult result = new ByteResult();
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, ByteUtils3.unsignedByte(param.getTimeoutSec()) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.value = resp.readByte();
        }
        return result;
    }

    /**
     * Two-step transfer. First a header command carries the image length as 3 big-endian bytes
     * (70000 → 01 11 70). Then the raw bytes go through sendRawAndReceive with a 5000 ms wait.
     * Returns true only when both succeed and the header's reply has bytes left; lengths above
     * 16777215 lose their high bits.
     */
    public static boolean pinpadScreen(byte[] buf) {
        byte[] lenBuff = new byte[3];
        lenBuff[0] = (byte) ((buf.length >> 16) & 255);
        lenBuff[1] = (byte) ((buf.length >> 8) & 255);
        lenBuff[2] = (byte) (buf.length & 255);
        SdkCommand cmd = new SdkCommand(30583);
        cmd.write(lenBuff);
        BaseResult result = new ByteResult();
        Log.d(TAG, "pinpadScreen:" + Integer.toHexString(30583));
        HexStream resp = MessageComm.sendAndReceive(cmd);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.resultCode = MessageComm.sendRawAndReceive(buf, 5000).getResult();
            if (result.resultCode == ErrorCode2.NOERROR && resp.readRemaining().length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Send-only: same command id as sendEncryptData but with timeout before type, and no reply is
     * awaited.
     */
    public static void sendEncryptedCommand(int encryptType, int timeout, byte[] data) {
        SdkCommand cmd = new SdkCommand(32784);
        cmd.append((byte) timeout);
        cmd.append((byte) encryptType);
        cmd.append(data);
        MessageComm.sendOnly(cmd);
    }

    /**
     * Same command id as updateWorkKey with a different payload: timeout byte, written id, command
     * byte. code stays -1 unless a reply arrives, and the label is read only for code 0. The host
     * waits (timeoutseconds + 10) × 1000 ms.
     */
    public static LabelCodeResult sendSessionCommand(int timeoutseconds, String idstr, byte command) {
        LabelCodeResult result = new LabelCodeResult();
        SdkCommand cmd = new SdkCommand(32782);
        cmd.append((byte) timeoutseconds);
        cmd.write(idstr);
        cmd.append(command);
        result.code = -1;
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeoutseconds + 10) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.code = resp.readByte();
            if (result.code == 0) {
                result.label = resp.readString(false);
            }
        }
        return result;
    }

    /**
     * code stays -1 without a reply. Code 0 brings 12 bytes, turned into text with the default
     * charset. doTransaction uses this to collect a missing sale amount.
     */
    public static MessageCodeResult sendMessageCode(int timeoutseconds, String pan) {
        MessageCodeResult result = new MessageCodeResult();
        SdkCommand cmd = new SdkCommand(32781);
        cmd.append((byte) timeoutseconds);
        cmd.write(pan);
        result.code = -1;
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeoutseconds + 10) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.code = resp.readByte();
            if (result.code == 0) {
                byte[] credential = resp.readBytes(12);
                result.message = new String(credential);
            }
        }
        return result;
    }

    public static void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    /**
     * key is an ordinal into ConfigKey.values(); a value outside that range throws
     * ArrayIndexOutOfBoundsException. getConfigValue looks its key up the same way.
     */
    public static boolean setConfigValue(int key, String value) {
        ConfigKey configKey = ConfigKey.values()[key];
        return yeepayHelper.setValue(configKey, value);
    }

    public static String getConfigValue(int key) {
        ConfigKey configKey = ConfigKey.values()[key];
        return yeepayHelper.getValue(configKey);
    }

    /**
     * Appends the int and reports whether the device returned NOERROR.
     */
    public static boolean setDeviceValue(int value) {
        SdkCommand cmd = new SdkCommand(36874);
        cmd.append(value);
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Reads 4 bytes and combines only the first two, low byte first: 34 12 gives 0x1234 = 4660.
     * Returns -1 on a transport error.
     */
    public static int getDeviceValue() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(36875));
        if (resp.getResult() == ErrorCode2.NOERROR) {
            byte[] value = resp.readBytes(4);
            return (value[0] & 0xff) + (value[1] & 0xff) * 256;
        }
        return -1;
    }

    /**
     * Sends one empty written field; reports whether the device returned NOERROR.
     */
    public static boolean clearDeviceValue(int value) {
        SdkCommand cmd = new SdkCommand(36876);
        cmd.write(new byte[]{});
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * The type is copied into the result before sending, so it is set even when the exchange
     * fails.
     */
    public static TypedValueResult sendProtocolMessage(ProtocolMessage msg) {
        TypedValueResult result = new TypedValueResult();
        result.setType(msg.getType());
        SdkCommand cmd = new SdkCommand(8193);
        msg.writeTo(cmd);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.readFrom(resp);
        }
        return result;
    }

    /**
     * Reply: a status read into the sequence, then one data field.
     */
    public static SequencedResult sendPosRequest(PosRequest req) {
        SequencedResult result = new SequencedResult();
        SdkCommand cmd = new SdkCommand(24577);
        req.writeTo(cmd);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.setSequence(resp.readStatus());
            result.setData(resp.readData());
        }
        return result;
    }

    /**
     * Same command as emvGetFlag, told apart by the second field (1 here, 2 there); true for a 0
     * status byte.
     */
    public static boolean emvSetFlag(byte flag) {
        SdkCommand cmd = new SdkCommand(16385);
        cmd.append(flag);
        cmd.append(1);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        BaseResult result = new BaseResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return resp.readByte() == (byte) 0;
        }
        return false;
    }

    /**
     * Returns whether the status byte is 0, as emvSetFlag does.
     */
    public static boolean emvGetFlag(byte flag) {
        SdkCommand cmd = new SdkCommand(16385);
        cmd.append(flag);
        cmd.append(2);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        BaseResult result = new BaseResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return resp.readByte() == (byte) 0;
        }
        return false;
    }

    /**
     * Request: card byte, type int, then the trace buffer and hint as written fields. Reply: a
     * kind byte and one data field.
     */
    public static KindDataResult sendSignData(byte cardNo, int cardType, byte[] traceBuf, String hint) {
        SdkCommand cmd = new SdkCommand(16386);
        cmd.append(cardNo);
        cmd.append(cardType);
        cmd.write(traceBuf);
        cmd.write(hint);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        KindDataResult result = new KindDataResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.kind = resp.readByte();
            result.data = resp.readData();
        }
        return result;
    }

    /**
     * The timeout goes to the device as an int field; the host uses MessageComm's default wait,
     * not this value.
     */
    public static ChecksumResult sendDataWithLen(int timeout, byte[] termParams) {
        SdkCommand cmd = new SdkCommand(16387);
        cmd.append(timeout);
        cmd.append(termParams);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        ChecksumResult result = new ChecksumResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean valid;
            if (resp.readByte() == (byte) 0) {
                valid = true;
            } else {
                valid = false;
            }
            result.valid = valid;
            result.checksum = resp.readData();
        }
        return result;
    }

    /**
     * Each item becomes x, y, font size, style, alignment, the formatted UTF-8 byte length of its
     * content, and the content, joined without separators. Count, type and encoding precede the
     * content, which is appended as UTF-8. A NullPointerException or encoding error returns false;
     * otherwise true means a 0 status byte.
     */
    public static boolean showHkCard(int count, int encryptType, String encoding, List<PosRequestListItem> st) {
        StringBuilder content = new StringBuilder();
        try {
            for (int i = 0; i < st.size(); i++) {
                String textLen = String.format("", Integer.valueOf(st.get(i).getContent().getBytes("UTF-8").length));
                content.append(new StringBuilder().append(st.get(i).getPosX()).append(st.get(i).getPosY())
                        .append(st.get(i).getFontSize()).append(st.get(i).getFontStyle()).append(st.get(i).getAlign())
                        .append(textLen).append(st.get(i).getContent()).toString());
            }
            Log.d(TAG, "HKCardShow content:" + content.toString());
            SdkCommand cmd = new SdkCommand(16388);
            cmd.append(String.format("", Integer.valueOf(count)));
            cmd.append(String.format("", Integer.valueOf(encryptType)));
            cmd.append(encoding);
            cmd.append(content.toString(), "UTF-8");
            HexStream stream = MessageComm.sendAndReceive(cmd);
            BaseResult response = new BaseResult();
            response.resultCode = stream.getResult();
            if (response.resultCode == ErrorCode2.NOERROR) {
                return stream.readByte() == (byte) 0;
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends the twelve reader fields in order. flag is true when readStatus gives 0, and one
     * data field follows.
     */
    public static AuthResult sendCardParam(ReaderParam param) {
        SdkCommand cmd = new SdkCommand(16390);
        cmd.append(param.getData());
        cmd.append(param.getTimeout());
        cmd.append(param.getLength());
        cmd.append(param.getOffset());
        cmd.append(param.getStatus());
        cmd.append(param.getKey());
        cmd.append(param.getMode());
        cmd.append(param.getRetryCount());
        cmd.append(param.getMaxLength());
        cmd.append(param.getMinLength());
        cmd.append(param.getChannel());
        cmd.append(param.getFlags());
        HexStream resp = MessageComm.sendAndReceive(cmd);
        AuthResult result = new AuthResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean flag;
            if (resp.readStatus() == 0) {
                flag = true;
            } else {
                flag = false;
            }
            result.setFlag(flag);
            result.setData(resp.readData());
        }
        return result;
    }

    /**
     * True when the probe command returns NOERROR.
     */
    public static boolean isSupported() {
        if (MessageComm.sendAndReceive(new SdkCommand(16391)).getResult().equals(ErrorCode2.NOERROR)) {
            return true;
        }
        return false;
    }

    /**
     * flag is true for a 0 status, and one data field follows.
     */
    public static FlagDataResult sendCardInfo(int terminaltimeout, byte[] totalAmount) {
        SdkCommand cmd = new SdkCommand(16392);
        cmd.append(terminaltimeout);
        cmd.append(totalAmount);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        FlagDataResult result = new FlagDataResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean flag;
            if (resp.readStatus() == 0) {
                flag = true;
            } else {
                flag = false;
            }
            result.setFlag(flag);
            result.setData(resp.readData());
        }
        return result;
    }

    // True for "M60M-READER-V" firmware newer than 2.5.1.
    private static boolean checkVersion(String version) {
        int code;
        try {
            Log.d(TAG, "Controller version:" + version);
            // Null, a version without the prefix, or non-numeric characters 13 to 16 give false;
            // dots are removed before parsing.
            if (version == null) {
                return false;
            }
            if (!version.contains("M60M-READER-V")) {
                return false;
            }
            String versionCode = version.substring(13, 17);
            Log.d(TAG, "Controller versionCode:" + Integer.parseInt(versionCode.replace(".", "")));
            code = Integer.parseInt(versionCode.replace(".", ""));
        } catch (NumberFormatException e) {
            return false;
        }
        if (code > 251) {
            return true;
        }
        return false;
    }

    /**
     * The only synchronized method, so it serializes concurrent print calls and nothing else.
     * Request: print type byte, five ints, then the bitmap as encoded by
     * BmpUtil.encodeInvertedBmp. Reply: one status byte.
     */
    public static synchronized ByteResult printBitmap(PrintType printType, int width, int HeightWeight, int isUnderLine, int fontSize, int printstyle, Bitmap bm) {
        SdkCommand sdkCommand = new SdkCommand(32785);
        sdkCommand.append(printType.toByte());
        sdkCommand.append(width);
        sdkCommand.append(HeightWeight);
        sdkCommand.append(isUnderLine);
        sdkCommand.append(fontSize);
        sdkCommand.append(printstyle);
        sdkCommand.append(BmpUtil.encodeInvertedBmp(bm));
        ByteResult result = new ByteResult();
        HexStream resp = MessageComm.sendAndReceive(sdkCommand);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.value = resp.readByte();
        }
        return result;
    }

    /**
     * Replaces the global pluginListener, dropping the previous one. Plug-out calls
     * callback.onDisconnected; plug-in only logs.
     */
    public static void setBluetoothListener(final BluetoothCallback callback) {
        Log.d(TAG, ">>>>>>setBluetoothListener");
        pluginListener = new PluginListener() {

            @Override
            public void onPlugin(String displayName) {
                Log.d(Controller.TAG, "setBluetoothListener device_Plugin");
            }

            @Override
            public void onPlugout(String displayName) {
                Log.d(Controller.TAG, "setBluetoothListener device_Plugout");
                callback.onDisconnected();
            }
        };
    }

    /**
     * True on NOERROR; the reply body is not read.
     */
    public static boolean setPinpadFlag(int id, int flag) {
        SdkCommand cmd = new SdkCommand(7436);
        cmd.append(id);
        cmd.append(flag);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        BaseResult result = new BaseResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * code starts at -1 and the text is read only for code 0. The host waits (time + 10) × 1000
     * ms.
     */
    public static TextCodeResult getPinpadKeyInfo(int time) {
        TextCodeResult result = new TextCodeResult();
        SdkCommand cmd = new SdkCommand(36887);
        cmd.append((byte) time);
        result.setCode((byte) -1);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (time + 10) * 1000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.setCode(resp.readByte());
            if (result.getCode() == 0) {
                result.setText(resp.readString(false));
            }
        }
        return result;
    }

    /**
     * Writes buff as one field; true on NOERROR.
     */
    public static boolean sendRaw(byte[] buff) {
        SdkCommand cmd = new SdkCommand(7440);
        cmd.write(buff);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        BaseResult result = new BaseResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Reads 6 bytes into second, then 2 bytes into first, in that reply order; waits up to 15000
     * ms.
     */
    public static PairResult getLogInfo(byte checktype) {
        SdkCommand cmd = new SdkCommand(7178);
        cmd.append(checktype);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, 15000);
        PairResult result = new PairResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.setSecond(resp.readBytes(6));
            result.setFirst(resp.readBytes(2));
        }
        return result;
    }

    /**
     * The count byte is signed and must be positive, so counts of 128 or more yield no records.
     * Each record is a 79-byte slice of one data field: pan 8, expiry 6, serial 12, amount 12,
     * currency 4, merchant 4, terminal 20, random 1 and cryptogram 4. One separator byte follows
     * every field except random.
     */
    public static ItemListResult getLogRecord(byte checktype) {
        SdkCommand cmd = new SdkCommand(7179);
        cmd.append(checktype);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, 15000);
        ItemListResult result = new ItemListResult();
        result.resultCode = resp.getResult();
        byte count;
        if (result.resultCode == ErrorCode2.NOERROR && (count = resp.readByte()) > (byte) 0) {
            List<ItemListResult.Record> records = new ArrayList<>();
            byte[] buff = resp.readData();
            Log.d(TAG, "queryLogRecord record:" + ByteUtils3.toHex(buff));
            int index = 0;
            // Record i starts at i × 79, so the second record's pan is bytes 79 to 86.
            for (int i = 0; i < count; i++) {
                ItemListResult.Record record = new ItemListResult.Record();
                record.setPan(ByteUtils3.slice(buff, index, 8));
                record.setExpiry(ByteUtils3.slice(buff, index + 9, 6));
                record.setSerial(ByteUtils3.slice(buff, index + 16, 12));
                record.setAmount(ByteUtils3.slice(buff, index + 29, 12));
                record.setCurrency(ByteUtils3.slice(buff, index + 42, 4));
                record.setMerchant(ByteUtils3.slice(buff, index + 47, 4));
                record.setTerminal(ByteUtils3.slice(buff, index + 52, 20));
                record.setRandom(ByteUtils3.slice(buff, index + 73, 1));
                record.setCryptogram(ByteUtils3.slice(buff, index + 74, 4));
                index += 79;
                Log.d(TAG, "transDate:" + new String(record.getPan()));
                Log.d(TAG, "transTime:" + new String(record.getExpiry()));
                Log.d(TAG, "authAmount:" + new String(record.getSerial()));
                Log.d(TAG, "otherAmount:" + new String(record.getAmount()));
                Log.d(TAG, "" + new String(record.getCryptogram()));
                records.add(record);
            }
            result.setItems(records);
        }
        return result;
    }

    /**
     * Always sends the full TLV body of sendOnlineRequest (amount, cash-back, transaction type).
     * Then come the PIN bypass byte, a fixed scope byte of 1 and the record byte, through the
     * retrying send (15000, 1). On SUCCESS a TLV block yields the card number and, if present, the
     * track data, both as hex.
     */
    public static CardNoResult sendOnlineRequestEx(long cashAmount, long cashBackAmount, CardFunction funcValue, PinBypass requestPin, YesNo readCardRecord) {
        SdkCommand sdkCommand = new SdkCommand(7180);
        byte[] cmdValue = new byte[256];
        byte[] cashAmountBuff = ByteUtils3.decodeHexSlice(ByteUtils3.pad(String.valueOf(cashAmount), "0", 12, 0), 0, 12, 0);
        int len = ByteUtils3.packTlvEntry(cmdValue, 0, EmvTag.TAG_AMOUNT_AUTHORISED, EmvTag.TAG_AMOUNT_AUTHORISED.length, cashAmountBuff, cashAmountBuff.length);
        byte[] cashBackBuff = ByteUtils3.decodeHexSlice(ByteUtils3.pad(String.valueOf(cashBackAmount), "0", 12, 0), 0, 12, 0);
        len += ByteUtils3.packTlvEntry(cmdValue, len, EmvTag.TAG_AMOUNT_OTHER, EmvTag.TAG_AMOUNT_OTHER.length, cashBackBuff, cashBackBuff.length);
        byte[] bOnlineResult = new byte[1];
        bOnlineResult[0] = PosConstants.getFuncCode(funcValue);
        len += ByteUtils3.packTlvEntry(cmdValue, len, EmvTag.TAG_TRANS_TYPE, EmvTag.TAG_TRANS_TYPE.length, bOnlineResult, 1);
        sdkCommand.append(cmdValue, len);
        sdkCommand.append(requestPin.toByte());
        sdkCommand.append((byte) 1);
        sdkCommand.append(readCardRecord.toByte());
        HexStream resp = MessageComm.sendAndReceiveWithRetry(sdkCommand, 15000, 1);
        CardNoResult result = new CardNoResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.setStatus(CardNoResult.Status.toEnum(resp.readByte()));
            byte[] tlvBuff;
            if (result.getStatus() == CardNoResult.Status.SUCCESS && (tlvBuff = resp.readData()) != null) {
                Log.d(TAG, "" + ByteUtils3.toHex(tlvBuff));
                HashMap tlvMap = ByteUtils3.parseTlvMap(tlvBuff, tlvBuff.length);
                byte[] cardNoBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                byte[] trackBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                Log.d(TAG, "cardNo:" + ByteUtils3.toHex(cardNoBuff));
                Log.d(TAG, "" + ByteUtils3.toHex(trackBuff));
                result.setCardNo(ByteUtils3.toHex(cardNoBuff));
                if (trackBuff != null) {
                    result.setTrackData(ByteUtils3.toHex(trackBuff));
                }
            }
        }
        return result;
    }

    /**
     * Parses one TLV block, with a 15000 ms wait. The certificate type's hex text is parsed as a
     * decimal number: byte 0x12 → "12" → 12. A byte with digits A–F throws NumberFormatException,
     * which the catch does not cover. holderBuff is used last, so a missing holder entry throws
     * NullPointerException there, caught below, after the other fields are set.
     */
    public static CardHolderResult readCardHolderInfo() {
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(new SdkCommand(7181), 15000);
        CardHolderResult result = new CardHolderResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            try {
                byte[] buff = resp.readData();
                if (buff != null) {
                    Log.d(TAG, "" + ByteUtils3.toHex(buff));
                    HashMap tlvMap = ByteUtils3.parseTlvMap(buff, buff.length);
                    byte[] holderBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] certTypeBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] certNoBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    if (holderBuff != null) {
                        Log.d(TAG, "cardHolder:" + new String(holderBuff));
                    }
                    if (certTypeBuff != null) {
                        Log.d(TAG, "certificateType:" + ByteUtils3.toHex(certTypeBuff));
                        result.setCertificateType(String.format("", Integer.valueOf(Integer.parseInt(ByteUtils3.toHex(certTypeBuff)))));
                    }
                    if (certNoBuff != null) {
                        Log.d(TAG, "certificateNo:" + new String(certNoBuff));
                        result.setCertificateNo(new String(certNoBuff));
                    }
                    result.setHolderType(CardHolderType.toEnum(holderBuff[0]));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sends the query mode and parses one TLV block. Holder type, process result, bypass flag and
     * offline PIN count are set only when their entries exist, each from its first byte. The
     * certificate number hex fills both certificateNo and idNumber.
     */
    public static EmvProcessResult getEmvProcessResult(EmvQueryMode queryMode) {
        SdkCommand sdkCommand = new SdkCommand(7182);
        sdkCommand.append(queryMode.toByte());
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(sdkCommand, 15000);
        EmvProcessResult result = new EmvProcessResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            try {
                byte[] buff = resp.readData();
                if (buff != null) {
                    Log.d(TAG, "" + ByteUtils3.toHex(buff));
                    HashMap tlvMap = ByteUtils3.parseTlvMap(buff, buff.length);
                    byte[] holderBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] accountBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] certTypeBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] certNoBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] processBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] offlinePinBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    byte[] byPassBuff = ByteUtils3.mapGet(tlvMap, new byte[]{});
                    Log.d(TAG, "cardHolder:" + ByteUtils3.toHex(holderBuff));
                    Log.d(TAG, "certificateType:" + ByteUtils3.toHex(certTypeBuff));
                    Log.d(TAG, "certificateNo:" + ByteUtils3.toHex(certNoBuff));
                    Log.d(TAG, "processResult:" + ByteUtils3.toHex(processBuff));
                    Log.d(TAG, "offlinePinTimes:" + ByteUtils3.toHex(offlinePinBuff));
                    Log.d(TAG, "byPassPin:" + ByteUtils3.toHex(byPassBuff));
                    if (holderBuff != null) {
                        result.setHolderType(CardHolderType.toEnum(holderBuff[0]));
                    }
                    result.setCertificateNo(ByteUtils3.toHex(certNoBuff));
                    result.setIdNumber(ByteUtils3.toHex(certNoBuff));
                    result.setAccountData(ByteUtils3.toHex(accountBuff));
                    if (processBuff != null) {
                        result.setProcessResult(ProcessResult.toEnum(processBuff[0]));
                    }
                    if (byPassBuff != null) {
                        result.setBypassPin(byPassBuff[0]);
                    }
                    if (offlinePinBuff != null) {
                        result.setOfflinePinTimes(offlinePinBuff[0]);
                    }
                    Log.d(TAG, "getEmvProcessResult result:" + result.getSummary());
                }
            } catch (NullPointerException e) {
                try {
                    e.printStackTrace();
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reply: success when the status byte is 0, then one data field.
     */
    public static KeyDataResult sendKeyData(byte[] data) {
        SdkCommand cmd = new SdkCommand(14888);
        cmd.append(data);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        KeyDataResult result = new KeyDataResult();
        result.resultCode = resp.getResult();
        if (resp.getResult() == ErrorCode2.NOERROR) {
            result.setSuccess(resp.readByte() == 0);
            result.setData(resp.readData());
        }
        return result;
    }

    /**
     * True for NOERROR and a 0 status byte.
     */
    public static boolean checkKeyData(byte[] data) {
        SdkCommand cmd = new SdkCommand(14887);
        cmd.append(data);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte() == 0;
        }
        return false;
    }

    /**
     * Returns null without sending when tags is null or empty. Otherwise the tags are concatenated
     * in list order, followed by data appended and extra written, and the reply goes through the
     * card-read parser.
     */
    public static CardReadResult doTransactionWithTags(List<byte[]> tags, String data, String extra) {
        if (tags != null && tags.size() != 0) {
            CardReadResult result = new CardReadResult();
            SdkCommand cmd = new SdkCommand(32793);
            int totalSize = 0;
            for (byte[] bs : tags) {
                totalSize += bs.length;
            }
            byte[] tagBuff = new byte[totalSize];
            int idx = 0;
            for (byte[] bs : tags) {
                System.arraycopy(bs, 0, tagBuff, idx, bs.length);
                idx += bs.length;
            }
            cmd.append(tagBuff);
            cmd.append(data);
            cmd.write(extra);
            HexStream resp = MessageComm.sendAndReceive(cmd);
            result.resultCode = resp.getResult();
            if (result.resultCode == ErrorCode2.NOERROR) {
                result.readFrom(resp);
            }
            return result;
        }
        return null;
    }

    /**
     * Writes data as one field; true for NOERROR and a 0 status byte.
     */
    public static boolean sendConfigData(byte[] data) {
        SdkCommand cmd = new SdkCommand(36889);
        cmd.write(data);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte() == 0;
        }
        return false;
    }

    public static boolean writeKeyData(byte[] data) {
        SdkCommand cmd = new SdkCommand(14889);
        cmd.write(data);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte() == 0;
        }
        return false;
    }

    /**
     * Writes the two arrays as separate fields, first then second; true for a 0 status byte.
     */
    public static boolean writeKeyPair(byte[] first, byte[] second) {
        SdkCommand cmd = new SdkCommand(14896);
        cmd.write(first);
        cmd.write(second);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte() == 0;
        }
        return false;
    }

    /**
     * Returns the 10-byte KSN as hex, or "" on a transport error.
     */
    public static String readKsn(byte index) {
        SdkCommand cmd = new SdkCommand(36930);
        cmd.append(index);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readHex(10);
        }
        return "";
    }

    /**
     * Checks lengths before sending: trace number 6, date 4, reference 12 characters. The first
     * failing check, in that order, throws IllegalArgumentException. timeout is a signed byte, so
     * the wait of timeout × 1000 is positive only for values 1 to 127.
     */
    public static TransQueryResult queryTransaction(byte timeout, String traceNo, String transDate, String refNo) throws IllegalArgumentException {
        if (traceNo != null && traceNo.length() == 6) {
            if (transDate != null && transDate.length() == 4) {
                if (refNo != null && refNo.length() == 12) {
                    SdkCommand cmd = new SdkCommand(36888);
                    cmd.append(timeout);
                    cmd.append(traceNo);
                    cmd.append(transDate);
                    cmd.append(refNo);
                    HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, timeout * 1000);
                    TransQueryResult result = new TransQueryResult();
                    result.resultCode = resp.getResult();
                    if (resp.getResult() == ErrorCode2.NOERROR) {
                        result.setSuccess(resp.readByte() == 0);
                        result.setData(resp.readData());
                    }
                    return result;
                }
                throw new IllegalArgumentException("\u53c2\u8003\u53f7\u957f\u5ea6\u4e0d\u4e3a12");
            }
            throw new IllegalArgumentException("\u4ea4\u6613\u65e5\u671f\u957f\u5ea6\u4e0d\u4e3a4");
        }
        throw new IllegalArgumentException("\u6d41\u6c34\u53f7\u957f\u5ea6\u4e0d\u4e3a6");
    }

    // Rejects images larger than 450560 bytes for firmware versions below 189.
    private static boolean checkFileSize(int size) {
        // Any error reading or parsing the version allows the upload, as does a version text
        // without the marker. The limit of 450560 bytes equals 440 × 1024. This runs
        // readPosInfoDetail, which also refreshes lastPosInfo.
        int version;
        try {
            String versionText = readPosInfoDetail().version;
            if (!versionText.contains("")) {
                return true;
            }
            int start = versionText.indexOf("");
            String code = versionText.substring(versionText.indexOf("") + 1, start + 5).replace(".", "");
            Log.d(TAG, "" + code + "size:" + size);
            version = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
        if (version < 189 && size > 450560) {
            return false;
        }
        return true;
    }

    /**
     * The length byte is keyData.length cast to a byte, so key data beyond 255 bytes reports a
     * wrapped length.
     */
    public static TokenResult loadMainKeyEx(KeyType keyType, KeyIndex keyIndex, byte[] keyData, byte[] checkValue) {
        SdkCommand cmd = new SdkCommand(6695);
        cmd.append(keyType.toByte());
        cmd.append(keyIndex.toByte());
        cmd.append((byte) keyData.length);
        cmd.write(keyData);
        cmd.write(checkValue);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        TokenResult result = new TokenResult();
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.accepted = resp.readByte() == 0;
        }
        return result;
    }

    /**
     * Request order: group, key-info length byte, pair type, then key info and check value as
     * written fields; waits up to 10000 ms.
     */
    public static EnabledResult loadKeyPairEx(KeyIndex keyGroup, KeyPairType keyType, byte[] keyInfo, byte[] checkValue) {
        SdkCommand cmd = new SdkCommand(6696);
        EnabledResult result = new EnabledResult();
        cmd.append(keyGroup.toByte());
        cmd.append((byte) keyInfo.length);
        cmd.append(keyType.toByte());
        cmd.write(keyInfo);
        cmd.write(checkValue);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, 10000);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            boolean enabled;
            if (resp.readByte() == (byte) 0) {
                enabled = true;
            } else {
                enabled = false;
            }
            result.enabled = enabled;
        }
        return result;
    }

    /**
     * timeout only sets the host wait (timeout × 1000 + 10 ms); the request carries just the
     * written text.
     */
    public static CountResult sendTimedData(String text, int timeout) {
        CountResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(32788);
        cmd.write(text);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeout * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.count = resp.readByte();
        }
        return result;
    }

    /**
     * colPosition is sent first and the UTF-8 bytes follow. The host wait is colPosition × 1000 +
     * 10 ms.
     */
    public static CountResult sendTextData(String content, byte colPosition) {
        CountResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(32780);
        cmd.append(colPosition);
        cmd.append(content.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (colPosition * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.count = resp.readByte();
        }
        return result;
    }

    /**
     * Delegates to PackageScanner with two fixed numeric arguments; exceptions pass to the caller.
     */
    public static List<String> getPackageList(Context context) throws Exception {
        return PackageScanner.listPackages(context, 5552, 42240);
    }

    /**
     * Returns the status byte, or -1 on a transport error. The byte is signed, so 0xFF also reads
     * as -1.
     */
    public static int getPinpadResult(byte queryType) {
        SdkCommand cmd = new SdkCommand(32800);
        cmd.append(queryType);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte();
        }
        return -1;
    }

    /**
     * Sends the minimum and maximum length as one encrypted block (2 bytes plus 6 bytes of
     * padding). TRUE only means that a non-empty reply decrypted; its content is not checked.
     */
    public static Boolean setInputPinMode(int minPinLength, int maxPinLength) {
        if (TextUtils.isEmpty(deviceSn)) {
            return Boolean.FALSE;
        }
        byte[] key = sessionKey;
        SdkCommand cmd = new SdkCommand(30588);
        cmd.write(DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(new byte[]{(byte) minPinLength, (byte) maxPinLength}, 8)));
        Log.d(TAG, "setInputPinMode:" + Integer.toHexString(30588));
        Log.d(TAG, "minPinLength:" + minPinLength);
        Log.d(TAG, "maxPinLength:" + maxPinLength);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        byte[] resultBuff;
        if (resp.getResult() == ErrorCode2.NOERROR && (resultBuff = DesUtil.tripleDesDecrypt(key, resp.readRemaining())) != null
                && resultBuff.length > 0) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Polls the pinpad with an encrypted empty request, which padding turns into one full 8-byte
     * block. It stops only when the first decrypted byte is 01 and returns the whole decrypted
     * reply as hex. Elapsed time is compared with timeout (ms) at the start of each round, so one
     * round can run past it, and there is no pause between rounds. Other outcomes: "Timeout", ""
     * on a transport error, and "Device Sn Error!" or "Failed" without a session.
     */
    public static String readPinpadCard(int timeout) {
        long times = System.currentTimeMillis();
        String resultString = "";
        if (TextUtils.isEmpty(deviceSn)) {
            return "Device Sn Error!";
        }
        byte[] key = sessionKey;
        if (key == null) {
            return "Failed";
        }
        HexStream cHexStream;
        String codestr;
        byte[] cardData;
        do {
            if (System.currentTimeMillis() - times > timeout) {
                return "Timeout";
            }
            byte[] encrypt = DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(new byte[0], 8));
            SdkCommand cmd = new SdkCommand(30594);
            cmd.write(encrypt);
            Log.d(TAG, "pinpadReadCard cmd:" + Integer.toHexString(30594));
            cHexStream = MessageComm.sendAndReceive(cmd);
            if (cHexStream.getResult() != ErrorCode2.NOERROR) {
                return resultString;
            }
            cardData = DesUtil.tripleDesDecrypt(key, cHexStream.readRemaining());
            codestr = ByteUtils3.toHex(cardData).substring(0, 2);
        } while ("FF".equals(codestr) || !"01".equals(codestr));
        resultString = ByteUtils3.toHex(cardData);
        return resultString;
    }

    /**
     * Polls like readPinpadCard but loops only while the first byte is FF. 01 returns 1, any other
     * byte or a transport error returns 0, and a timeout or missing session returns -1.
     */
    public static int isMagCardExistPinpad(int timeout) {
        long times = System.currentTimeMillis();
        if (TextUtils.isEmpty(deviceSn)) {
            return -1;
        }
        byte[] key = sessionKey;
        if (key == null) {
            return -1;
        }
        String codestr;
        while (true) {
            long spentime = System.currentTimeMillis() - times;
            long limit = timeout;
            if (spentime > limit) {
                return -1;
            }
            byte[] encrypt = DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(new byte[0], 8));
            SdkCommand cmd = new SdkCommand(30594);
            cmd.write(encrypt);
            Log.d(TAG, "isMagCardExistPinpad cmd:" + Integer.toHexString(30594));
            HexStream cHexStream = MessageComm.sendAndReceive(cmd);
            if (cHexStream.getResult() != ErrorCode2.NOERROR) {
                return 0;
            }
            codestr = ByteUtils3.toHex(DesUtil.tripleDesDecrypt(key, cHexStream.readRemaining())).substring(0, 2);
            if (!"FF".equals(codestr)) {
                break;
            }
            Log.d("mytag", "isMagCardExistPinpad: Remaining time = " + (limit - spentime));
        }
        if ("01".equals(codestr)) {
            return 1;
        }
        return 0;
    }

    /**
     * Plain request; returns the status byte, or -1 on a transport error.
     */
    public static int isCardExistPinpad() {
        SdkCommand cmd = new SdkCommand(30584);
        Log.d(TAG, "isCardExistPinpad:" + Integer.toHexString(30584));
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readByte();
        }
        return -1;
    }

    /**
     * Decrypts the reply and maps its first byte: 00 INPUT_PIN, 01 BUTTON_OK, 02 BUTTON_CANCEL;
     * anything else leaves status unset. The framed payload is unwrapped, and dataLength is its
     * hex length / 2, so "414243" gives 3. A missing session returns FAIL, but a transport error
     * returns null.
     */
    public static PinpadStatusResult getPinpadStatus() {
        PinpadStatusResult result = new PinpadStatusResult();
        if (TextUtils.isEmpty(deviceSn)) {
            result.status = PinpadStatus.FAIL;
            return result;
        }
        byte[] key = sessionKey;
        SdkCommand cmd = new SdkCommand(30589);
        Log.d(TAG, "getPinpadStaus:" + Integer.toHexString(30589));
        cmd.write(DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(new byte[0], 8)));
        HexStream resp = MessageComm.sendAndReceive(cmd);
        if (resp.getResult() == ErrorCode2.NOERROR) {
            String resultString = ByteUtils2.bytesToHex(DesUtil.tripleDesDecrypt(key, resp.readRemaining()));
            if (!TextUtils.isEmpty(resultString) && resultString.length() > 1) {
                switch (resultString.substring(0, 2)) {
                    case "00":
                        result.status = PinpadStatus.INPUT_PIN;
                        break;
                    case "01":
                        result.status = PinpadStatus.BUTTON_OK;
                        break;
                    case "02":
                        result.status = PinpadStatus.BUTTON_CANCEL;
                        break;
                    default:
                        break;
                }
            }
            String payload = CryptoUtils.unwrapFrame(resultString);
            if (!TextUtils.isEmpty(payload)) {
                result.dataLength = payload.length() / 2;
                result.data = ByteUtils2.hexToString(payload);
            }
            return result;
        }
        return null;
    }

    /**
     * True on NOERROR; the log line comes after the exchange.
     */
    public static boolean clearPinpadTrackData() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(30592));
        Log.d(TAG, "clearPinpadTrackData:" + Integer.toHexString(30592));
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    public static boolean pinpadResetsToStandby() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(30603));
        Log.d(TAG, "pinpadResetsToStandby:" + Integer.toHexString(30603));
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Returns the reply remainder, which getSessionKey decrypts into the session key, or null on a
     * transport error.
     */
    public static byte[] readPinpadKey() {
        HexStream resp = MessageComm.sendAndReceive(new SdkCommand(30602));
        if (resp.getResult() == ErrorCode2.NOERROR) {
            return resp.readRemaining();
        }
        return null;
    }

    /**
     * Sends the low byte of the LED index and the operation; true on NOERROR.
     */
    public static boolean powerLed(int ledIndex, byte oper) {
        SdkCommand cmd = new SdkCommand(30591);
        cmd.append((byte) ledIndex);
        cmd.append(oper);
        Log.d(TAG, "powerLed:" + Integer.toHexString(30591));
        Log.d(TAG, "powerLed ledIndex:" + ledIndex);
        Log.d(TAG, "powerLed oper:" + oper);
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Returns the signed version byte, or -1 on a transport error.
     */
    public static int getPinpadVersion() {
        HexStream hexStream = MessageComm.sendAndReceive(new SdkCommand(30601));
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            return hexStream.readByte();
        }
        return -1;
    }

    /**
     * Sends frequency and duration as 16-bit big-endian values, so 2700 becomes 0A 8C; values over
     * 65535 keep only their low 16 bits.
     */
    public static boolean pinpadBeep(int freq, int millis) {
        SdkCommand cmd = new SdkCommand(30599);
        cmd.append((byte) ((freq >> 8) & 255));
        cmd.append((byte) (freq & 255));
        cmd.append((byte) ((millis >> 8) & 255));
        cmd.append((byte) (millis & 255));
        Log.d(TAG, "pinpad beep hz:" + freq);
        Log.d(TAG, "pinpad beep: time:" + millis);
        Log.d(TAG, "pinpad beep: cmd:" + Integer.toHexString(30599));
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        if (hexStream.getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * One encrypted search request per call. If the exchange took longer than timeout (ms), it
     * returns "timeout". Otherwise a decrypted reply longer than 2 bytes that starts with 01 is
     * unwrapped and returned. FF repeats the search by recursion with the time left, and anything
     * else gives "". Example: timeout 5000 with a 1200 ms exchange retries with 3800. Each FF
     * reply adds a stack frame.
     */
    public static String nfcSearch(int timeout) {
        String resultString = "";
        long times = System.currentTimeMillis();
        if (TextUtils.isEmpty(deviceSn)) {
            return "Device Sn Error!";
        }
        byte[] key = sessionKey;
        if (key == null) {
            return "Failed";
        }
        byte[] encrypt = DesUtil.tripleDesEncrypt(key, CryptoUtils.pkcs7Pad(new byte[0], 8));
        SdkCommand cmd = new SdkCommand(30598);
        Log.d(TAG, "nfcSearch:" + Integer.toHexString(30598));
        cmd.write(encrypt);
        HexStream cHexStream = MessageComm.sendAndReceive(cmd);
        long spentime = System.currentTimeMillis() - times;
        if (spentime > timeout) {
            return "timeout";
        }
        spentime = timeout - spentime;
        byte[] resultBuff;
        if (cHexStream.getResult() == ErrorCode2.NOERROR && (resultBuff = DesUtil.tripleDesDecrypt(key, cHexStream.readRemaining())).length > 2) {
            String codestr = ByteUtils3.toHex(resultBuff).substring(0, 2);
            switch (codestr) {
                case "01":
                    return CryptoUtils.unwrapFrame(ByteUtils2.bytesToHex(resultBuff));
                case "FF":
                    return nfcSearch((int) spentime);
                default:
                    break;
            }
        }
        return resultString;
    }

    /**
     * Sends a constant 1 and the data, waiting timeout × 1000 + 10 ms; true for a 0 status byte.
     */
    public static boolean sendWithTimeout(byte[] buff, int timeout) {
        BaseResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(36878);
        cmd.append((byte) 1);
        cmd.append(buff);
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(cmd, (timeout * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return resp.readByte() == (byte) 0;
        } else {
            return false;
        }
    }

    /**
     * Same command id as tripleDesCrypt but with an empty body; returns one data field in raw.
     */
    public static RawResult readPinpadTimed(int timeout) {
        RawResult result = new RawResult();
        HexStream resp = MessageComm.sendAndReceiveWithTimeout(new SdkCommand(6697), (timeout * 1000) + 10);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.raw = resp.readData();
            return result;
        }
        return result;
    }

    /**
     * Sends 1 or 0; true on NOERROR.
     */
    public static boolean setPinpadBool(boolean flag) {
        SdkCommand cmd = new SdkCommand(32801);
        cmd.append(flag ? (byte) 1 : (byte) 0);
        if (MessageComm.sendAndReceive(cmd).getResult() == ErrorCode2.NOERROR) {
            return true;
        }
        return false;
    }

    /**
     * Appends type, parameter and int; true for a 0 status byte.
     */
    public static boolean setPinpadByteInt(byte settype, byte customParam, int flag) {
        BaseResult result = new CountResult();
        SdkCommand cmd = new SdkCommand(32802);
        cmd.append(settype);
        cmd.append(customParam);
        cmd.append(flag);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        result.resultCode = resp.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            return resp.readByte() == 0;
        } else {
            return false;
        }
    }

    /**
     * The data length is split into hundreds and remainder, each passed through
     * MessageCodec.bcdToByte, so 1234 bytes give 12 and 34. Lengths above 9999 do not fit these
     * two-digit halves. Request order: cipher, DES mode, padding, key group, length, data. The
     * reply remainder is the output.
     */
    public static VerifiedResult tripleDesCrypt(CipherMode cipherType, DesMode desType, PaddingMode paddingmode, KeyIndex keyGroup, byte[] buf) {
        Log.d(TAG, ">>>>>>3DES Encrypt Or Decrypt");
        byte inlen1 = MessageCodec.bcdToByte((buf.length / 100) & 255);
        byte inlen2 = MessageCodec.bcdToByte((buf.length % 100) & 255);
        byte[] inlenBuff = new byte[]{inlen1, inlen2};
        SdkCommand cmd = new SdkCommand(6697);
        cmd.append(cipherType.toByte());
        cmd.append(desType.toByte());
        cmd.append(paddingmode.toByte());
        cmd.append(keyGroup.toByte());
        cmd.write(inlenBuff);
        cmd.write(buf);
        HexStream resp = MessageComm.sendAndReceive(cmd);
        VerifiedResult result = new VerifiedResult();
        result.resultCode = resp.getResult();
        Log.d(TAG, "encryptOrDecrypt retMap.getResult():" + resp.getResult());
        if (result.resultCode == ErrorCode2.NOERROR) {
            result.data = resp.readRemaining();
        }
        return result;
    }

    /**
     * Reads a long-length data field; size is its length, or 0 when it is null.
     */
    public static ContentResult sendPinpadCommand(byte[] buff) {
        SdkCommand cmd = new SdkCommand(6704);
        cmd.append(buff);
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        ContentResult result = new ContentResult();
        result.resultCode = hexStream.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte[] bData = hexStream.readLongData();
            result.content = bData;
            if (bData != null) {
                result.size = bData.length;
            } else {
                result.size = 0;
            }
        }
        return result;
    }

    /**
     * Uses the same length encoding as tripleDesCrypt, but the key group comes before the mode and
     * istail is written after the data. The output is a long-length data field.
     */
    public static ContentResult tripleDesCryptEx(EncryptMode cipherType, KeyIndex keyGroup, byte[] indata, byte[] istail) {
        byte inlen1 = MessageCodec.bcdToByte((indata.length / 100) & 255);
        byte inlen2 = MessageCodec.bcdToByte((indata.length % 100) & 255);
        byte[] inlenBuff = new byte[]{inlen1, inlen2};
        SdkCommand cmd = new SdkCommand(6705);
        cmd.append(keyGroup.toByte());
        cmd.append(cipherType.toByte());
        cmd.write(inlenBuff);
        cmd.write(indata);
        cmd.write(istail);
        HexStream hexStream = MessageComm.sendAndReceive(cmd);
        ContentResult result = new ContentResult();
        result.resultCode = hexStream.getResult();
        if (result.resultCode == ErrorCode2.NOERROR) {
            byte[] bData = hexStream.readLongData();
            result.content = bData;
            if (bData != null) {
                result.size = bData.length;
            } else {
                result.size = 0;
            }
        }
        return result;
    }

    public interface ProgressListener {
        void onProgress(int total, int done);
    }

    /**
     * Receives discovered devices; connectBluetooth stores the instance.
     */
    public interface DeviceListener {
        void onDeviceFound(BluetoothDevice device);
    }

    /**
     * Called from the listener that setBluetoothListener installs, when a plug-out is reported.
     */
    public interface BluetoothCallback {
        void onDisconnected();
    }

    /**
     * The static pluginListener holds one instance; setBluetoothListener swaps it.
     */
    public interface PluginListener {
        void onPlugin(String displayName);

        void onPlugout(String displayName);
    }
}
