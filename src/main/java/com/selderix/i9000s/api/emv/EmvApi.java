/*
 * Runs an EMV card transaction on the terminal by calling native kernels: UROPElibJni for contact
 * cards and the isQpboc contactless path, PayPassApiJni and MirApiJni for other contactless cards.
 * Every outcome goes out through EmvListener callbacks. checkCard polls the chip, magnetic and
 * contactless readers. startEmv or startQpboc then builds the application list, and
 * selectApplication reads the card and asks for the amount or a card-number confirmation.
 * sendConfirmCardnoResult runs card authentication and cardholder verification, which may ask for
 * a PIN. sendFinalConfirmResult runs risk analysis and either ends offline or asks for online
 * processing, which sendOnlineProcessResult completes. Static flags such as g_iret,
 * g_CardInterfaceType and isQpboc carry state between these calls.
 */
package com.selderix.i9000s.api.emv;

import android.app.Activity;
import android.content.Context;
import android.device.MagManager;
import android.device.SEManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garsatix.UROPElibJni;
import com.selderix.mirApi.MirApiJni;
import com.selderix.paypassApi.PayPassApiJni;
import com.selderix.sdk.pinpad.PinPadProviderImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Most flags here are static, so every EmvApi instance shares them, and a second instance changes
 * the state of the first. Per-instance state is limited to amounts, CVM and PIN bookkeeping, the
 * listener and the context.
 */
public class EmvApi {

    /**
     * When true, startEmv zeroes both amounts, and after ReadApp selectApplication calls
     * onRequestSetAmount instead of onRequestConfirmCardno. The setAmountEx overloads act only
     * while this is true.
     */
    public volatile static boolean isEnterAmtAfterReadRecord = false;//读完记录后再输入金额
    /**
     * Overloaded status flag. Start-up methods reset it to 0. It is set to 1 before control passes
     * to the listener and by the cancel methods. Polling loops in checkCard, UPI_SeePhoneFlow,
     * onCheckCardisOut and checkMaginEMVfallBack exit when they see 1. selectApplication also
     * stores the raw AppSel return code here.
     */
    public volatile static int g_iret = 0;//查询卡返回状态
    /**
     * Reset to 0 when checkCard starts and set to 1 once an inserted chip card passes the ATR
     * check. In the code shown it is only read by a log line in startEmv.
     */
    public static int g_checkCardRun = 0;//查询卡返回状态
    /**
     * Selects where tag data is read from: 0 is the contact kernel (UROPElibJni), 1 is
     * PayPassApiJni, 2 is MirApiJni. checkCard sets 0 on insertion and 1 on tap, and startEmv sets
     * 0 for non-isQpboc runs. getValByTag, getNfcField55, SetTLV, GetField55ForSAMA and
     * getCardSlot branch on it.
     */
    public static int g_CardInterfaceType = 0;//查询卡状态
    public static final int BUILD_INDIA = 0;
    public static final int BUILD_NORMAL = 1;
    //编译类型
    public static final int BUILD_TYPE = BUILD_NORMAL;
    /**
     * Set through setTransParams. process_selectAppRet only checks whether it contains the key
     * "NeedFallBackTryTimes", and it reaches that check on a -0xD8 result with the fallback switch
     * off. setTransParams must therefore have been called before such a result, or the lookup has
     * no table to read.
     */
    private volatile Hashtable<String, Object> mTransParams;
    /**
     * Shared counter of failed chip attempts, compared against a fallback threshold. checkCard
     * starts it at -1, process_selectAppRet increments it, and checkMaginEMVfallBack resets it to
     * 0. When the threshold is reached, fallback or magnetic-stripe use is allowed.
     */
    static int icoutMG = 0;//查插卡切换计数器

    /**
     * May be null (for example after the no-argument constructor). Every on... forwarder at the
     * end of the class then drops the event silently until SetListener supplies one.
     */
    private EmvListener mEmvListener;

    /**
     * Taken from entryParams key "supportQPBOC" in startEmv. It selects the first initTrans
     * argument, sends card-removed events to the NFC callbacks instead of
     * onReturnTransactionResult, and makes selectApplication run QPbocFDDA instead of the contact
     * confirmation steps.
     */
    public volatile static boolean isQpboc = false;
    /**
     * Both come from entryParams key "supportBypass". isContainSupportByPass records that the key
     * was present, and isSupportByPass that its value parsed to 1. Together they choose the
     * allowed PIN lengths on the secure keypad and whether an empty PIN counts as bypass.
     */
    public volatile static boolean isSupportByPass = false;
    public volatile static boolean isContainSupportByPass = false;

    /**
     * True while one of the card-polling loops runs. checkCard refuses to start a second loop
     * (DEVICE_BUSY), and cancelCheckCard only sets g_iret when this is true.
     */
    public volatile static boolean isRuningCheckCard = false;

    private static final String ACTIVITY_TAG = "emvlog";
    /**
     * Transaction type byte passed to initTrans. It comes from the first two hex characters of
     * "transactionType" (in startEmv or setAmount), so "20" gives 0x20. A missing value gives 0.
     */
    public byte T9C = 0;
    public long TransAmount = 0L;
    public long backamt;
    /**
     * Only the first two bytes are written, by AscToBcd from four digit characters. The rest stay
     * zero, and the whole array goes to UROPElibJni.setCurrencyCode.
     */
    public byte[] TransCurrCode = new byte[6];

    /**
     * Stop signal for CheckCardIsOutDuringTrans. That method sets it false on entry and polls it,
     * and CloseCheckCardIsOutDuringTrans sets it true from another thread to end the wait early.
     * The initial true means no wait is active.
     */
    private static volatile boolean CloseFlag = true;
    // CVM类型为签名
    public byte _NEED_SIGNED = 0x30;
    // CVM类型为出示证件
    public byte _NEED_SHOW_CERT = 0x31;
    // CVM类型为输入在线pin
    public byte _NEED_INPUT_ONLINE_PIN = 0x32;
    // CVM类型为输入明文离线pin
    public byte _NEED_INPUT_OFFPLAIN_PIN = 0x33;
    // CVM类型为输入密文离线pin
    public byte _NEED_INPUT_OFFENCRY_PIN = 0x34;
    /**
     * Holds the last nonzero return of CVMStart or CVMContinue, which may be one of the _NEED_
     * codes above or a negative card-removed code. StartCardAuth resets it to 0.
     * emv_proc_afterEnterPin and sendOnlineProcessResult read it to decide whether to show
     * APPROVED_PLEASE_SIGN.
     */
    public int g_CVMTYPE = 0;
    /**
     * Must be an Activity set through emv_setContext before any offline PIN prompt.
     * emv_proc_offencryp and emv_proc_offplain cast it to Activity to post the keypad onto the UI
     * thread.
     */
    public Context mContext;

    /**
     * Each offline PIN prompt and each pciDes call replaces mSEManager. The Runnable posted by
     * emv_proc_offencryp reads mSEManager and param when it runs on the UI thread, not when it was
     * posted.
     */
    SEManager mSEManager;
    Bundle param;
    //离线密码输入方式：0 SDK键盘输入，1 应用输入，2 应用校验
    public int PIN_PROCESS_ON_APP = 0;

    /**
     * Records the last PIN outcome (ENTERED, BYPASS or CANCEL). Within this class it is only
     * written.
     */
    public ContantPara.PinEntryResult g_PinEntryPro;

    /**
     * Tells later callbacks which kind of PIN is pending. sendPinEntryResult and
     * mPedInputListenerOFP pick the kernel call from it: 0 marks an online PIN, 1 runs
     * ProcOfflinePlantPin, 2 runs ProcEncryptPin.
     */
    int pinType = 0;
    //0:联机
    //1:脱机明文
    //2:脱机密文

    public EmvApi(EmvListener mEmvListener) {

        this.mEmvListener = mEmvListener;
        // Fixed storage directory for the kernel. initEmv writes the default parameters only when
        // this directory does not exist yet.
        initEmv("/sdcard/UROPE/");
        isRuningCheckCard = false;
        // PIN_PROCESS_ON_APP is chosen by Android API level. Below 26 it is 0, where offline PINs
        // go through the SDK secure keypad (emv_proc_offplain and emv_proc_offencryp). From 26 up
        // it is 2, where the listener verifies offline PINs itself and reports back through
        // sendOfflinePINVerifyResult.
        if (Build.VERSION.SDK_INT < 26) {
            PIN_PROCESS_ON_APP = 0;
        } else {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d(ACTIVITY_TAG, "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * Creates an instance without a listener, so callbacks are dropped until SetListener is
     * called. Initialisation is otherwise the same as the first constructor.
     */
    public EmvApi() {

        initEmv("/sdcard/UROPE/");
        isRuningCheckCard = false;
        if (Build.VERSION.SDK_INT < 26) {
            PIN_PROCESS_ON_APP = 0;
        } else {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d(ACTIVITY_TAG, "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * Same as the first constructor, but the kernel directory comes from filepath. initEmv passes
     * that string unchanged to both File.mkdirs and UROPElibJni.SETPath.
     */
    public EmvApi(EmvListener mEmvListener, String filepath) {

        this.mEmvListener = mEmvListener;
        initEmv(filepath);
        isRuningCheckCard = false;
        if (Build.VERSION.SDK_INT < 26) {
            PIN_PROCESS_ON_APP = 0;
        } else {
            PIN_PROCESS_ON_APP = 2;
        }
        LOG.d(ACTIVITY_TAG, "PIN_PROCESS_ON_APP=" + PIN_PROCESS_ON_APP);
    }

    /**
     * Opens the kernel with filePath as its storage directory, then returns. If the directory
     * already existed, it returns 0 at once and keeps the stored parameters. Otherwise it creates
     * the directory, clears all AIDs and CAPKs, loads the built-in CAPK and three AIDs, and writes
     * a default terminal configuration. In that case the return value is the status of the last
     * updateAID call; earlier statuses are overwritten.
     */
    private int initEmv(String filePath) {
        int exists = 0;
        String[] capks = new String[1];
        // Each built-in entry is an ASCII string of hex digits forming a TLV record. It is packed
        // two characters per byte before it reaches the kernel.
        capks[0] = "9F0605A0000003339F220103DF050420241231DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26BF010131DF070101";
        int aidNum = 3;
        String[] aids = new String[3];
        // The three AID records differ only in the AID value near the start. The remaining TLV
        // parameters are identical.
        aids[0] = "9F0608A000000333010101DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000001000000DF1906000001000000DF2006000001000000DF2106000001000000";
        aids[1] = "9F0608A000000333010102DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000001000000DF1906000001000000DF2006000001000000DF2106000001000000";
        aids[2] = "9F0608A000000333010103DF0101009F08020020DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000001000000DF1906000001000000DF2006000001000000DF2106000001000000";
        // Whether the directory existed is recorded before any native call. mkdirs creates any
        // missing parent directories too.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        } else {
            exists = 1;
        }
        // SETPath, GMax3250Open and PEDatasInit run on every construction, so the kernel is opened
        // even when the defaults are skipped. The GetVers result is thrown away here;
        // getEMVLibVers reads it again when asked.
        UROPElibJni.SETPath(filePath.getBytes(), filePath.getBytes().length);
        UROPElibJni.GetVers(new byte[100]);
        UROPElibJni.GMax3250Open();
        UROPElibJni.PEDatasInit();
        //目录已存在时不再写入默认参数
        if (exists == 1) {
            return 0;
        }
        // Reached only on first creation. Clearing first means the defaults replace whatever the
        // kernel may already hold instead of being added to it.
        UROPElibJni.ClearAID();
        UROPElibJni.ClearCAPK();
        byte[] capkAsc = capks[0].getBytes();
        // The byte length is half the character count because AscToBcd packs two hex characters
        // into one byte: "9F06" (4 characters) becomes 0x9F 0x06 (2 bytes).
        int capkLen = capkAsc.length / 2;
        byte[] capkBcd = new byte[capkLen];
        Funs.AscToBcd(capkBcd, capkAsc, capkAsc.length);
        int iret = UROPElibJni.updateCAPK(capkBcd, capkLen);
        // iret is overwritten on every pass, so the CAPK status and all AID statuses but the last
        // are lost from the return value.
        for (int i = 0; i < aidNum; i++) {
            byte[] aidAsc = aids[i].getBytes();
            int aidLen = aidAsc.length / 2;
            byte[] aidBcd = new byte[aidLen];
            Funs.AscToBcd(aidBcd, aidAsc, aidAsc.length);
            iret = UROPElibJni.updateAID(aidBcd, aidLen);
        }
        byte[] terminalId = {49, 50, 51, 52, 53, 54, 55, 56};
        byte[] merchantId = {56, 56, 56, 56, 56, 56, 56, 56};
        byte[] termCapability = {(byte) 0xE0, (byte) 0xF8, (byte) 0xC8};
        byte[] addTermCapability = {(byte) 0x60, (byte) 0x00, (byte) 0xF0, (byte) 0xA0, (byte) 0x01};
        byte[] countryCode = {0x03, 0x56};
        byte[] currencyCode = {0x03, 0x56};
        // The 8 after terminalId is its length in bytes. The other literal flags are passed to the
        // kernel as they stand.
        UROPElibJni.initTermConfig(termCapability, addTermCapability, terminalId, 8, countryCode, merchantId, (byte) 0x22, currencyCode, (byte) 2, (byte) 1, (byte) 1, (byte) 1,
                (byte) 1, (byte) 0);
        return iret;
    }

    /**
     * Replaces the listener for every later callback, including those from PIN keypad threads
     * already posted.
     */
    public void SetListener(EmvListener mEmvListener) {
        this.mEmvListener = mEmvListener;
    }

    /**
     * Contact and isQpboc transactions get field 55 from the kernel's GetF55ForOnlineTxForSAMA as
     * uppercase hex, or "" when that call fails. Other contactless transactions are built locally
     * by getNfcField55.
     */
    public String GetField55ForSAMA() {
        byte[] tmpF55 = new byte[1024];
        int[] Len = new int[2];
        if (g_CardInterfaceType == 0 || isQpboc) {
            if (UROPElibJni.GetF55ForOnlineTxForSAMA(tmpF55, Len) == 0) {
                return Funs.bytes2HexString(tmpF55, Len[0]).toUpperCase();
            } else {
                return "";
            }
        } else {
            return getNfcField55();
        }
    }

    /**
     * Picks the kernel's version index from the device model string. The "i9100" and "i2000"
     * checks are case-sensitive; "I9000S" is matched after upper-casing. A non-empty model
     * matching none of them leaves ilen at 0 and returns "".
     */
    public String getNewEMVLibVers() {
        String model = android.os.Build.MODEL;
        int ilen = 0;
        byte[] tmpbuf = new byte[100];
        if (!TextUtils.isEmpty(model)) {
            if (model.contains("i9100")) {
                ilen = UROPElibJni.GetEMVLibVers(0, tmpbuf);

            } else if (model.toUpperCase().contains("I9000S")) {
                ilen = UROPElibJni.GetEMVLibVers(1, tmpbuf);

            } else if (model.contains("i2000")) {
                ilen = UROPElibJni.GetEMVLibVers(2, tmpbuf);

            }
        } else {
            ilen = UROPElibJni.GetEMVLibVers(0, tmpbuf);
        }
        // Only the ilen bytes the kernel reported are decoded; the rest of the 100-byte buffer is
        // ignored.
        String VersList = new String(tmpbuf, 0, ilen);
        LOG.d(ACTIVITY_TAG, "emvlib version:" + VersList);
        return VersList;
    }

    /**
     * GetVers writes the version text into tmpbuf and returns its length.
     */
    public String getEMVLibVers() {
        byte[] tmpbuf = new byte[100];
        int ilen = UROPElibJni.GetVers(tmpbuf);
        String VersList = new String(tmpbuf, 0, ilen);
        LOG.d(ACTIVITY_TAG, "emvlib version:" + VersList);
        return VersList;
    }

    /**
     * Fixed version string of this Java layer, independent of the native kernel.
     */
    public String getEMVjarVers() {

        return "EMV2-nfc-jar V2.4";
    }

    /**
     * Splits a concatenated list of BER-TLV tags into ints and returns how many it found. A first
     * byte whose low five bits are all set marks a multi-byte tag, and bytes are read while bit
     * 0x80 stays set. Example: {0x9F,0x02,0x82} gives Tag = [0x9F02, 0x82] and returns 2. The
     * caller's Tag array must be large enough for every tag in the list.
     */
    private static int byteToInt(byte[] ByteT, int[] Tag) {
        int Len = ByteT.length;
        int Inv = 0;
        int i = 0;
        int j = 0;
        int Ctag = 0;

        i = 0;
        while (i < Len) {
            Ctag = 0;
            // Multi-byte branch. Each leading byte is OR-ed into bits 8–15 of Ctag, and the last
            // byte goes into bits 0–7 after the loop.
            if ((ByteT[i] & 0x1F) == 0x1F) {
                j = 0;
                do {
                    Ctag |= (ByteT[i++] & 0xff) << 8;
                    j++;
                    // Gives up with -1 when a tag runs to four continuation bytes.
                    if (j == 4) {
                        return -1; //Not support 5 byte tag
                    }
                } while ((ByteT[i] & 0x80) == 0x80);
            }
            // Single-byte tags skip the loop and land here directly, so 0x82 stays 0x82.
            Ctag |= (ByteT[i++] & 0xff);
            Tag[Inv++] = Ctag;
        }
        return Inv;
    }

    /**
     * Builds field 55 as uppercase hex text for the non-isQpboc contactless kernels. It asks the
     * kernel matching g_CardInterfaceType for each tag in tagList, keeps values of 1 to 255 bytes,
     * and appends tag 9F1E from CCgetIFD. Returns "" if nothing was collected. For an interface
     * type other than 1 or 2, taglen stays 0, so only 9F1E can appear.
     */
    private String getNfcField55() {

        byte[] tagList = {(byte) 0x9F, (byte) 0x02, (byte) 0x9F, (byte) 0x03, (byte) 0x9F, (byte) 0x26, (byte) 0x82, (byte) 0x50, (byte) 0x57, (byte) 0x9F, (byte) 0x36,
                (byte) 0x9F, (byte) 0x27, (byte) 0x9F, (byte) 0x34, (byte) 0x84, (byte) 0x9F, (byte) 0x10, (byte) 0x9F, (byte) 0x33, (byte) 0x9F, (byte) 0x1A, (byte) 0x9F,
                (byte) 0x35, (byte) 0x95, (byte) 0x5F, (byte) 0x2A, (byte) 0x9A, (byte) 0x9C, (byte) 0x9F, (byte) 0x37, (byte) 0x4F, (byte) 0x9F, (byte) 0x6E, (byte) 0x9F,
                (byte) 0x24, (byte) 0x9F, (byte) 0x12, (byte) 0x9F, (byte) 0x19, (byte) 0x9F, (byte) 0x66, (byte) 0x5A, (byte) 0x9F, (byte) 0x25, (byte) 0x9F, (byte) 0x6C};
        Log.i(ACTIVITY_TAG, "getNfcField55----");
        String str = "";
        int[] taglen = new int[1];
        byte[] Field55 = new byte[1024];
        int ifield55len = 0;
        byte[] tmpbuf = new byte[10];
        byte[] tmp2buf = new byte[10];
        byte[] tmp3buf = new byte[10];
        byte[] Bvle = new byte[256];
        byte[] Svle = new byte[512];
        // 0x2f (47) slots are enough for the 28 tags packed into tagList.
        int[] Tag = new int[0x2f];
        // m is the parsed tag count. A -1 from byteToInt would make the loop do nothing.
        int m = byteToInt(tagList, Tag);
        for (int n = 0; n < m; n++) {
            byte[] tagdata = new byte[256];
            // taglen[0] is the value length returned by the chosen kernel. Zero or negative means
            // the tag is absent and the tag is skipped.
            if (g_CardInterfaceType == 1) {
                taglen[0] = PayPassApiJni.NativeGetTagValue(Tag[n], tagdata);
            } else if (g_CardInterfaceType == 2) {
                taglen[0] = MirApiJni.NativeGetTagValue(Tag[n], tagdata);
            }
            // Values of 256 bytes or more are skipped, because Bvle holds 256 bytes and the length
            // is written as a single byte.
            if ((taglen[0] > 0) && (taglen[0] < 256)) {
                // Two-byte tags take 4 hex characters, one-byte tags 2. The third argument of
                // BcdToAsc counts output characters.
                if (Tag[n] > 0xff) {
                    tmpbuf[0] = (byte) ((Tag[n] >> 8) & 0xff);
                    tmpbuf[1] = (byte) (Tag[n] & 0xff);
                    Funs.BcdToAsc(tmp2buf, tmpbuf, 4);
                    System.arraycopy(tmp2buf, 0, Field55, ifield55len, 4);
                    ifield55len += 4;
                } else {
                    tmpbuf[0] = (byte) (Tag[n] & 0xff);
                    Funs.BcdToAsc(tmp2buf, tmpbuf, 2);
                    System.arraycopy(tmp2buf, 0, Field55, ifield55len, 2);
                    ifield55len += 2;
                }

                // The length is always one byte as two hex characters, with no 0x81 prefix.
                // Example: tag 9F02 with a 6-byte value adds "9F02" + "06" + 12 value characters =
                // 18 characters.
                tmp3buf[0] = (byte) (taglen[0] & 0xff);
                Funs.BcdToAsc(tmp2buf, tmp3buf, 2);
                System.arraycopy(tmp2buf, 0, Field55, ifield55len, 2);
                ifield55len += 2;

                // The value is staged in Bvle and expanded to twice its length in hex text before
                // being appended.
                System.arraycopy(tagdata, 0, Bvle, 0, taglen[0]);
                Funs.BcdToAsc(Svle, Bvle, taglen[0] * 2);
                System.arraycopy(Svle, 0, Field55, ifield55len, taglen[0] * 2);
                ifield55len += taglen[0] * 2;
            }
        }

        byte[] tagExtask = new byte[256];
        // 9F1E (Interface Device serial number) comes from the contact kernel's CCgetIFD rather
        // than the contactless kernel. Its 3-byte header (tag and length) is expanded into 6
        // characters at once.
        int iTagExtaskLen = UROPElibJni.CCgetIFD(tagExtask);
        if ((iTagExtaskLen > 0) && (iTagExtaskLen < 256)) //9F1E
        {
            tmpbuf[0] = (byte) 0x9F;
            tmpbuf[1] = (byte) 0x1E;
            // Only the low 8 bits of the length are stored, which the range check just above keeps
            // within one byte.
            tmpbuf[2] = (byte) iTagExtaskLen;
            Funs.BcdToAsc(tmp2buf, tmpbuf, 6);
            System.arraycopy(tmp2buf, 0, Field55, ifield55len, 6);
            ifield55len += 6;
            int len_str = iTagExtaskLen & 0xff;
            System.arraycopy(tagExtask, 0, Bvle, 0, len_str);
            Funs.BcdToAsc(Svle, Bvle, len_str * 2);
            System.arraycopy(Svle, 0, Field55, ifield55len, len_str * 2);
            ifield55len += len_str * 2;

        }
        // An empty result is returned as "" so callers can tell that no tags were found.
        if (ifield55len == 0) {
            return "";
        }
        // The whole 1024-byte buffer is decoded and then cut to ifield55len. This works because
        // the content is ASCII hex, one character per byte.
        str = new String(Field55).substring(0, ifield55len);
        str = str.toUpperCase();
        return str;
    }

    /**
     * Runs once the final confirmation is accepted. It calls ProcRiskActAnalyse and turns its
     * return code into an outcome. 0xDF asks for online processing with field 55. 0xCB returns
     * batch data and reports OFFLINE_APPROVAL. -0xE5 and -0xE1 decline. -0xC9 and -0xCA mean the
     * card was removed. Any other code terminates the transaction.
     */
    private void emv_proc_afterEnterPin() {
        LOG.i(ACTIVITY_TAG, "emv_proc_afterEnterPin---");

        // Called from both sendFinalConfirmResult overloads after CVM has finished, so g_CVMTYPE
        // still holds the CVM result chosen there.
        int iret = UROPElibJni.ProcRiskActAnalyse();
        // For 0xCC this method reports no transaction result. It only logs when tag 9F79 is
        // present, and asks for a signature when it is absent and the CVM was signature.
        if (iret == 0xCC) {
            byte[] AuthRespCode = new byte[12];
            if (UROPElibJni.GetTlv(0x9F79, AuthRespCode) > 0) {
                LOG.i("GetF55ForOnlineTx:", "UROPElibJni.GetTlv(0x9f79)");
            } else {
                if (g_CVMTYPE == _NEED_SIGNED) {
                    onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);
                }
            }
        } else if (iret == 0xDF) {
            // If field 55 cannot be built, the transaction ends as OFFLINE_DECLINED and no online
            // request is made.
            byte[] F55 = new byte[1024];
            int[] len = new int[2];

            if (UROPElibJni.GetF55ForOnlineTx(F55, len) == 0) {
                String tf55 = Funs.bytes2HexString(F55, len[0]).toUpperCase();
                onRequestOnlineProcess(tf55, null);
            } else {
                onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
            }
        } else if (iret == -0xE5)//拒绝
        {
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);

        } else if (iret == -0xE1)//拒绝
        {
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
        } else if (iret == 0xCB)//脱机批准
        {
            // Offline approval sends field 55 through onReturnBatchData before the result, so the
            // listener can store the record. A failed GetF55ForOnlineTx only skips the batch data;
            // the approval is still reported.
            byte[] F55 = new byte[520];
            int[] len = new int[2];

            if (UROPElibJni.GetF55ForOnlineTx(F55, len) == 0) {
                String tf55 = Funs.bytes2HexString(F55, len[0]).toUpperCase();
                onReturnBatchData(tf55);//脱机交易，需要返回55域数据
            }

            if (g_CVMTYPE == _NEED_SIGNED) {
                onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);

            }
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_APPROVAL);
        } else if ((iret == -0xC9) || (iret == -0xCA))//拔卡
        {
            onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
        } else {
            onReturnTransactionResult(ContantPara.TransactionResult.TERMINATED);
        }

    }

    /**
     * Second stage, started by sendConfirmCardnoResult(true). CardAuth runs first, and a failure
     * ends the transaction as card removed or terminated. On success it runs ProcRestric, then
     * CVMStart, and dispatches on the CVM code. PIN CVMs hand control to a PIN source and return.
     * Any other result, or zero, sets g_iret to 1 and asks the listener for final confirmation.
     */
    private void StartCardAuth() {

        LOG.i(ACTIVITY_TAG, "StartCardAuth ");
        // A nonzero CardAuth result stops here. -0xC9 and -0xCA are reported as card removed,
        // anything else as TERMINATED.
        int iret = UROPElibJni.CardAuth();
        LOG.d(ACTIVITY_TAG, "UROPElibJni.CardAuth ret=" + iret);
        if (iret != 0) {
            if ((iret == -0xC9) || (iret == -0xCA))//拔卡
            {
                onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
            } else {
                onReturnTransactionResult(ContantPara.TransactionResult.TERMINATED);

            }
        } else {
            // The ProcRestric return value is not checked, so processing continues to CVM whatever
            // it reports.
            UROPElibJni.ProcRestric();

            // Cleared before CVMStart so a signature CVM left from an earlier transaction does not
            // trigger the sign prompt later.
            g_CVMTYPE = 0;

            // Zero means no cardholder verification is pending. A nonzero value is a CVM code or
            // an error code and is kept in g_CVMTYPE.
            iret = UROPElibJni.CVMStart();
            LOG.d(ACTIVITY_TAG, "UROPElibJni.CVMStart ret=" + iret);
            if (iret != 0) {
                g_CVMTYPE = iret;

                // Online PIN: pinType 0 tells sendPinEntryResult to record the PIN as entered (CVR
                // 1) and continue CVM.
                if (g_CVMTYPE == _NEED_INPUT_ONLINE_PIN) {
                    pinType = 0;
                    onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                    return;
                } else if (g_CVMTYPE == _NEED_INPUT_OFFPLAIN_PIN) {
                    // Offline plaintext PIN. Mode 1 lets the app collect the PIN and return it
                    // through sendPinEntryResult. Mode 2 lets the app verify it and answer through
                    // sendOfflinePINVerifyResult. Mode 0 opens the SDK keypad, whose answer
                    // arrives in mPedInputListenerOFP.
                    if (PIN_PROCESS_ON_APP == 1) {
                        pinType = 1;
                        onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                        return;
                    } else if (PIN_PROCESS_ON_APP == 2) {
                        Bundle param = new Bundle();
                        onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 0, param);
                        return;
                    } else {
                        emv_proc_offplain(0);
                        return;
                    }
                } else if (g_CVMTYPE == _NEED_INPUT_OFFENCRY_PIN) {
                    // Encrypted offline PIN follows the same three modes as the plaintext case.
                    // pinMode 1 in the mode-2 request marks it as encrypted.
                    if (PIN_PROCESS_ON_APP == 1) {
                        pinType = 2;
                        onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                        return;
                    } else if (PIN_PROCESS_ON_APP == 2) {
                        LOG.i(ACTIVITY_TAG, "Encryp Offline PIN:");
                        byte[] Modulus = new byte[256];
                        int[] Lenm = new int[2];
                        byte[] Exponent = new byte[8];
                        int[] Lene = new int[2];
                        int ret = 0;
                        Bundle param = new Bundle();
                        // The card's PIN public key is fetched for the app. Modulus and exponent
                        // lengths come back in Lenm[0] and Lene[0], and the Bundle carries them
                        // under "pub", "publen", "exp" and "explen". The GetPublicKey status is
                        // only logged.
                        ret = UROPElibJni.GetPublicKey(Modulus, Lenm, Exponent, Lene);
                        LOG.i(ACTIVITY_TAG, "UROPElibJni.GetPublicKey = " + ret);
                        param.putByteArray("pub", Modulus);
                        param.putIntArray("publen", Lenm);
                        param.putByteArray("exp", Exponent);
                        param.putIntArray("explen", Lene);
                        LOG.i(ACTIVITY_TAG, "put array end!!!");
                        onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 1, param);
                        return;
                    } else {
                        emv_proc_offencryp(0);
                        return;
                    }
                }
                // Card-removed codes from CVMStart end the transaction. Other non-PIN codes
                // (signature, show certificate) fall through to final confirmation with g_CVMTYPE
                // kept.
                if ((g_CVMTYPE == -0xC9) || (g_CVMTYPE == -0xCA)) {
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                    return;
                }
            }
            // g_iret 1 marks that control now rests with the listener until it calls
            // sendFinalConfirmResult.
            g_iret = 1;
            onRequestFinalConfirm();
        }
    }

    /**
     * Appends one TLV to target from a hex-string value and returns the position after it. The tag
     * is always written as two bytes. The length is in bytes (characters / 2): under 128 uses one
     * byte, 128–255 uses 0x81 plus one byte, 256 and over uses 0x82 plus two bytes. Example: tag
     * 0x9F06 with "0A0B0C" writes 9F 06 03 0A 0B 0C and advances by 6. value must not be null, and
     * target must have room.
     */
    public static int tag_str_toTLV(byte[] target, int sourcePos, int tag, String value) {
        int cnt = 0;//The count of TLV length field.
        byte[] valuebuf;
        int len = value.length();

        valuebuf = Funs.StrToHexByte(value);

        // A one-byte tag is written with a leading 0x00, so every caller passes two-byte tags.
        target[sourcePos] = (byte) (tag >> 8 & 0xFF);
        sourcePos++;
        target[sourcePos] = (byte) (tag & 0xFF);
        sourcePos++;
        // An odd character count drops the last half byte.
        len = len / 2;
        // Example: 248 value bytes take the 0x81 form (81 F8), and 300 take the 0x82 form (82 01
        // 2C).
        if (len >= 256) {
            target[sourcePos] = (byte) 0x82;
            sourcePos++;
            target[sourcePos] = (byte) (len / 256);
            sourcePos++;
            target[sourcePos] = (byte) (len % 256);
            sourcePos++;
            cnt = 3;
        } else if (128 <= len) {
            target[sourcePos] = (byte) 0x81;
            sourcePos++;
            target[sourcePos] = (byte) (len & 0xFF);
            sourcePos++;
            cnt = 2;
        } else {
            target[sourcePos] = (byte) len;
            sourcePos++;
            cnt = 1;
        }
        // Copies exactly len bytes, so StrToHexByte must have produced at least that many.
        System.arraycopy(valuebuf, 0, target, sourcePos, len);
        sourcePos = sourcePos + len;
        return sourcePos;

    }

    /**
     * Byte-array form of the same encoder. len is the value length in bytes and must be under 256,
     * because only the one-byte and 0x81 length forms are written.
     */
    private static int tag_str_toTLV(byte[] target, int sourcePos, int tag, byte[] valuebuf, int len) {
        int cnt = 0;//The count of TLV length field.

        target[sourcePos] = (byte) (tag >> 8 & 0xFF);
        sourcePos++;
        target[sourcePos] = (byte) (tag & 0xFF);
        sourcePos++;

        // Example: len 200 writes 81 C8 before the 200 value bytes.
        if (128 <= len) {
            target[sourcePos] = (byte) 0x81;
            sourcePos++;
            target[sourcePos] = (byte) (len & 0xFF);
            sourcePos++;
            cnt = 2;
        } else {
            target[sourcePos] = (byte) len;
            sourcePos++;
            cnt = 1;
        }
        System.arraycopy(valuebuf, 0, target, sourcePos, len);
        sourcePos = sourcePos + len;
        return sourcePos;

    }

    /**
     * Sends contactless card data on the isQpboc path through onReturnNfcCardData, then asks the
     * holder to remove the card. EMVDATA is kernel field 55 as uppercase hex, or "" if it cannot
     * be built. TRACKDATA is tag 57 (Track 2 Equivalent Data), or "" when absent. QPBOCTYPE
     * carries the caller's label. Always returns 0.
     */
    private int returnUPINfcCardData(String qPBOCTYPE) {
        byte[] F55 = new byte[520];
        int[] len = new int[2];
        byte[] tempTrack = new byte[200];
        int[] tempTracklen = new int[2];
        byte[] CardKSN = new byte[20];
        String QICType = "";
        Hashtable<String, String> ret = new Hashtable<String, String>();

        // Unlike the other field 55 paths, no uppercase is applied until the value is put under
        // EMVDATA.
        int iret = UROPElibJni.GetF55ForOnlineTx(F55, len);
        if (iret == 0) {
            String tf55 = Funs.bytes2HexString(F55, len[0]);
            if (!tf55.isEmpty()) {
                QICType = tf55;
            }
        }

        int tempiret = 0;
        // GetTlv returns the value length. Zero or negative gives an empty TRACKDATA.
        tempiret = UROPElibJni.GetTlv(0x57, tempTrack);
        if (tempiret > 0) {
            tempTracklen[0] = tempiret;
        } else {
            tempTracklen[0] = 0;
        }
        // KSN is taken from CardKSN, which no call in this method fills.
        ret.put("EMVDATA", QICType.toUpperCase());
        ret.put("KSN", Funs.bytes2HexString(CardKSN, 10));
        ret.put("TRACKDATA", Funs.bytes2HexString(tempTrack, tempTracklen[0]));
        ret.put("QPBOCTYPE", qPBOCTYPE);
        onReturnNfcCardData(ret);

        // The remove-card prompt goes out after the data, so the listener already holds everything
        // it needs.
        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.PLS_REMOVE_CARD, "PLS_REMOVE_CARD");
        return 0;
    }

    /**
     * Non-isQpboc counterpart of returnUPINfcCardData. It reads the tags in tagqpboc from
     * PayPassApiJni only, in the same hex layout as getNfcField55, adds the encrypted track and
     * KSN from the kernel, and sends them through onReturnNfcCardData. Returns -1 with no callback
     * when no tag had a value.
     */
    private int returnNfcCardData() {
        String str = "";
        byte[] tagqpboc = {(byte) 0x9F, (byte) 0x02, (byte) 0x9F, (byte) 0x03, (byte) 0x9F, (byte) 0x26, (byte) 0x5F, (byte) 0x24,
                (byte) 0x82, (byte) 0x50, (byte) 0x5F, (byte) 0x34, (byte) 0x9F, (byte) 0x36,
                (byte) 0x9F, (byte) 0x07, (byte) 0x9F, (byte) 0x09, (byte) 0x9F, (byte) 0x27, (byte) 0x9F, (byte) 0x34, (byte) 0x84,
                (byte) 0x9F, (byte) 0x1E, (byte) 0x9F, (byte) 0x10, (byte) 0x9F, (byte) 0x33, (byte) 0x9F, (byte) 0x1A, (byte) 0x9F, (byte) 0x35,
                (byte) 0x95, (byte) 0x9F, (byte) 0x53, (byte) 0x5F, (byte) 0x2A, (byte) 0x9A, (byte) 0x9C, (byte) 0x9F, (byte) 0x37, (byte) 0x9F, (byte) 0x41,
                (byte) 0x9F, (byte) 0x63, (byte) 0x98, (byte) 0x4F, (byte) 0x5F, (byte) 0x20, (byte) 0x9f, (byte) 0x1d};
        LOG.i(ACTIVITY_TAG, "getNfcCardData---");
        int[] taglen = new int[1];

        byte[] EMVData = new byte[1024];
        byte[] CardKSN = new byte[20];
        int len = 0;
        byte[] tmpbuf = new byte[10];
        byte[] tmp2buf = new byte[10];
        byte[] tmp3buf = new byte[10];
        byte[] Bvle = new byte[256];
        byte[] Svle = new byte[512];
        // 52 slots hold the 30 tags packed into tagqpboc.
        int[] Tag = new int[52];

        int m = byteToInt(tagqpboc, Tag);
        for (int n = 0; n < m; n++) {
            byte[] tagdata = new byte[256];
            // Always the PayPassApiJni kernel, even if g_CardInterfaceType is 2.
            int iret = PayPassApiJni.NativeGetTagValue(Tag[n], tagdata);
            taglen[0] = iret;

            if ((taglen[0] > 0) && (taglen[0] < 256)) {
                if (Tag[n] > 0xff) {
                    tmpbuf[0] = (byte) ((Tag[n] >> 8) & 0xff);
                    tmpbuf[1] = (byte) (Tag[n] & 0xff);
                    Funs.BcdToAsc(tmp2buf, tmpbuf, 4);
                    System.arraycopy(tmp2buf, 0, EMVData, len, 4);
                    len += 4;
                } else {
                    tmpbuf[0] = (byte) (Tag[n] & 0xff);
                    Funs.BcdToAsc(tmp2buf, tmpbuf, 2);
                    System.arraycopy(tmp2buf, 0, EMVData, len, 2);
                    len += 2;
                }

                tmp3buf[0] = (byte) (taglen[0] & 0xff);
                Funs.BcdToAsc(tmp2buf, tmp3buf, 2);
                System.arraycopy(tmp2buf, 0, EMVData, len, 2);
                len += 2;

                System.arraycopy(tagdata, 0, Bvle, 0, taglen[0]);
                Funs.BcdToAsc(Svle, Bvle, taglen[0] * 2);
                System.arraycopy(Svle, 0, EMVData, len, taglen[0] * 2);
                len += taglen[0] * 2;
            }
        }
        // Without any tag data, the track is not requested and nothing is sent.
        if (len == 0) {
            return -1;
        }
        byte[] TrackData = new byte[200];
        int[] TrackLen = new int[2];
        // The kernel fills TrackData and TrackLen and writes the KSN into CardKSN. Ten KSN bytes
        // are reported.
        PayPassApiJni.NativeGetEncryptEmvTrack(TrackData, TrackLen, CardKSN);//加密磁道

        // ASCII hex, so cutting the decoded 1024-byte buffer at len keeps exactly the characters
        // written.
        str = new String(EMVData).substring(0, len);
        Hashtable<String, String> ret = new Hashtable<String, String>();
        ret.put("EMVDATA", str.toUpperCase());
        ret.put("KSN", Funs.bytes2HexString(CardKSN, 10));
        ret.put("TRACKDATA", Funs.bytes2HexString(TrackData, TrackLen[0]));
        onReturnNfcCardData(ret);
        return 0;
    }

    /**
     * Single 8-byte DES operation through SEManager. offondes 1 encrypts and any other value
     * decrypts, using key enter_keyid in direction enter_dir with an 8-byte zero IV. Returns the
     * SEManager status, and calcMac treats 0 as success. A new SEManager replaces the shared
     * mSEManager on each call.
     */
    private int pciDes(int enter_dir, int enter_keyid, int datalen, byte[] indata, byte[] outdata, int offondes) {

        int ret = -1;
        mSEManager = new SEManager();
        byte[] l_Bded = new byte[1];
        // Eight zero bytes used as the IV argument.
        byte[] Styifvale = Funs.StrToHexByte("0000000000000000");

        if (offondes == 1) {
            ret = mSEManager.encryptData(enter_dir, enter_keyid, 1, Styifvale, 8, 0, indata, datalen, outdata, l_Bded);
        } else {
            ret = mSEManager.decryptData(enter_dir, enter_keyid, 1, Styifvale, 8, 0, indata, datalen, outdata, l_Bded);
        }
        return ret;
    }

    /**
     * Runs when AppSel returns -240. It closes the contactless reader, prompts the holder, waits 2
     * s and reopens the reader. It then polls every 200 ms for up to 30 s. On detection it
     * rebuilds the application list and selects app 0, which may bring it back here. Timeout
     * reports CARD_REMOVED and a cancel (g_iret 1) reports TERMINATE; both close the reader.
     */
    private void UPI_SeePhoneFlow() {
        g_iret = 0;
        isRuningCheckCard = true;
        // isRuningCheckCard is set before the wait, so cancelCheckCard can stop this loop by
        // setting g_iret.
        UROPElibJni.PIccClose();
        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.SEE_PHONE_REMOVE_AND_PRESENT_CARD, "SEE_PHONE_REMOVE_AND_PRESENT_CARD");
        // The 2-second pause gives the holder time to take the card or phone away before polling
        // resumes.
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        UROPElibJni.PIccOpen();
        // Uses the shared timer in Funs, so another startTimer call during this loop would restart
        // it.
        Funs.startTimer(30000);

        while (true) {
            // checkTimer 0 means the 30 s window has run out.
            if (Funs.checkTimer() == 0) {
                onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                UROPElibJni.PIccClose();
                isRuningCheckCard = false;
                return;
            }
            // 0 means a contactless card is present.
            int Iret2 = UROPElibJni.PIccCheck();
            if (Iret2 == 0) {
                isRuningCheckCard = false;

                // Same error handling as startEmv: -201 or -202 asks for the magnetic stripe,
                // other failures go through process_selectAppRet. Success always selects app index
                // 0 with no list shown.
                int ret = UROPElibJni.CreateAppLists();
                LOG.d(ACTIVITY_TAG, "UROPElibJni.CreateAppLists ret=" + ret);
                if (ret != 0) {
                    if (ret == -201 || ret == -202) {
                        if (!isQpboc) {
                            onRequestDisplayText(ContantPara.DisplayText.USE_MAG_STRIPE);
                            onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                        } else {
                            onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.USE_MAG_STRIPE, "USE_MAG_STRIPE");
                            onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                        }
                    } else {
                        process_selectAppRet(ret);
                    }
                } else {
                    selectApplication(0);
                }
                break;
            }

            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Checked after each sleep, so a cancel takes effect within about 200 ms.
            if (g_iret == 1) {
                onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
                UROPElibJni.PIccClose();
                isRuningCheckCard = false;
                return;
            }
        }
    }

    /**
     * Starts a transaction on a card that checkCard has already detected. It resets the shared
     * flags, reads options from entryParams, calls initTrans, and builds the candidate list. Then
     * it selects automatically, asks the listener to choose, or reports no application or
     * fallback. "emvOption" must hold a ContantPara.EmvOption or null.
     */
    public void startEmv(Hashtable<String, Object> entryParams) {
        g_iret = 0;
        isQpboc = false;
        isRuningCheckCard = false;
        isSupportByPass = false;
        isContainSupportByPass = false;
        isEnterAmtAfterReadRecord = false;

        // START gives forceOnline 0 and START_WITH_FORCE_ONLINE gives 1. Any other value,
        // including null, leaves 0.
        Object emvOption = entryParams.get("emvOption");
        ContantPara.EmvOption entryMode = ContantPara.EmvOption.START;
        int forceOnline = 0;
        entryMode = (ContantPara.EmvOption) emvOption;
        if (entryMode == ContantPara.EmvOption.START) {
            forceOnline = 0;
        } else if (entryMode == ContantPara.EmvOption.START_WITH_FORCE_ONLINE) {
            forceOnline = 1;
        }

        // The value must be a Boolean because it is cast directly.
        if (entryParams.containsKey("isEnterAmtAfterReadRecord")) {
            isEnterAmtAfterReadRecord = (Boolean) entryParams.get("isEnterAmtAfterReadRecord");

        } else {
            isEnterAmtAfterReadRecord = false;
        }

        // Parsed through toString, so both Integer 1 and "1" turn bypass on. Any other number
        // turns it off but still marks the option as given.
        if (entryParams.containsKey("supportBypass")) {
            isContainSupportByPass = true;
            if (Integer.parseInt(entryParams.get("supportBypass").toString()) == 1) {
                isSupportByPass = true;
            } else {
                isSupportByPass = false;
            }
        } else {
            isContainSupportByPass = false;
        }

        // "cashbackAmount" goes through StrAmtToLong. "cashbackAmountEx" is read as a plain long.
        // Both are zeroed when the amount is entered after reading records, and setAmountEx
        // supplies them later.
        if (entryParams.containsKey("cashbackAmount")) {
            backamt = Funs.StrAmtToLong(entryParams.get("cashbackAmount").toString());
            if (isEnterAmtAfterReadRecord) {
                backamt = 0;
            }

        } else if (entryParams.containsKey("cashbackAmountEx")) {
            backamt = Long.parseLong(entryParams.get("cashbackAmountEx").toString());
            if (isEnterAmtAfterReadRecord) {
                backamt = 0;
            }
        } else {
            backamt = 0;
        }


        // Only the first two characters are used as hex. "20" gives 0x20, and a shorter string
        // throws.
        if (entryParams.containsKey("transactionType")) {
            String str = entryParams.get("transactionType").toString();
            T9C = (byte) (Integer.parseInt(str.substring(0, 2), 16));
        } else {
            T9C = 0;
        }

        // The timeout value is parsed but not stored, so it has no effect on this method.
        if (entryParams.containsKey("checkCardTimeout")) {
            Double.parseDouble(entryParams.get("checkCardTimeout").toString());
        }

        // Three ASCII digits are prefixed with '0' and packed. "123" becomes "0123", which becomes
        // bytes 0x01 0x23. The string needs at least three characters. Without the key, the kernel
        // keeps its current currency code.
        if (entryParams.containsKey("currencyCode")) {

            byte[] tcu = ((String) entryParams.get("currencyCode")).getBytes();
            byte[] temp = new byte[6];
            temp[0] = (byte) (0x30);
            for (int i = 0; i < 3; i++) {
                temp[i + 1] = tcu[i];
            }
            Funs.AscToBcd(TransCurrCode, temp, 4);
            UROPElibJni.setCurrencyCode(TransCurrCode);
        }

        LOG.d(ACTIVITY_TAG, "isEnterAmtAfterReadRecord=" + isEnterAmtAfterReadRecord);

        // Same parsing and zeroing as the cashback amount.
        if (entryParams.containsKey("amount")) {
            TransAmount = Funs.StrAmtToLong(entryParams.get("amount").toString());
            if (isEnterAmtAfterReadRecord) {
                TransAmount = 0;
            }
        } else if (entryParams.containsKey("amountEx")) {
            TransAmount = Long.parseLong(entryParams.get("amountEx").toString());
            if (isEnterAmtAfterReadRecord) {
                TransAmount = 0;
            }
        } else {
            TransAmount = 0;
        }

        LOG.d(ACTIVITY_TAG, "g_checkCardRun=" + g_checkCardRun);

        // Must hold a Boolean. When absent, isQpboc stays false from the reset above.
        if (entryParams.containsKey("supportQPBOC")) {
            isQpboc = (Boolean) entryParams.get("supportQPBOC");
        }
        LOG.d(ACTIVITY_TAG, "isQpboc==" + isQpboc);
        // The first initTrans argument selects the contactless (1) or contact (0) flow. The other
        // literal arguments are the same for both.
        if (isQpboc) {
            LOG.d(ACTIVITY_TAG, "isQpboc==true");
            UROPElibJni.initTrans((byte) 1, (byte) 1, (byte) 0, (byte) 1, T9C, (byte) forceOnline, TransAmount, backamt);
        } else {
            UROPElibJni.initTrans((byte) 0, (byte) 1, (byte) 0, (byte) 1, T9C, (byte) forceOnline, TransAmount, backamt);
        }

        // -201 or -202 tells the holder to use the magnetic stripe and ends as card removed, on
        // the contact or NFC callbacks. Any other nonzero result goes to process_selectAppRet.
        int ret = UROPElibJni.CreateAppLists();
        LOG.d(ACTIVITY_TAG, "UROPElibJni.CreateAppLists ret=" + ret);
        if (ret != 0) {
            if (ret == -201 || ret == -202) {
                if (!isQpboc) {
                    onRequestDisplayText(ContantPara.DisplayText.USE_MAG_STRIPE);
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                } else {
                    onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.USE_MAG_STRIPE, "USE_MAG_STRIPE");
                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            } else {
                process_selectAppRet(ret);
            }
            return;
        }

        // At most MAX_APP_NUM names are taken from the kernel's list when the listener must
        // choose.
        int MAX_APP_NUM = 7;
        final int iLen = 256;
        byte[] aic = new byte[iLen];
        byte[] Separator = new byte[5];
        byte[] Sc = new byte[50];
        int j = 0;
        ArrayList list = new ArrayList<>();
        // Names in aic are separated by CR LF (13, 10). Only the first two bytes of Separator are
        // compared.
        Separator[0] = 13;
        Separator[1] = 10;

        // Returns the number of candidates and fills aic with their names. -201 or -202 means the
        // card was removed.
        ret = UROPElibJni.GetManyApps(aic);
        LOG.d(ACTIVITY_TAG, "UROPElibJni.GetManyApps ret=" + ret);
        if ((ret == -201) || (ret == -202))//拔卡
        {
            if (!isQpboc) {
                onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
            } else {
                onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
            }
            return;
        }

        // Contact transactions reset the interface type to 0. isQpboc runs keep the value
        // checkCard set on tap.
        if (!isQpboc) {
            g_CardInterfaceType = 0;
        }

        // An empty candidate list sets entry mode "80" in PayPassApi. If the fallback switch is
        // on, NEED_FALLBACK is reported; otherwise NO_EMV_APPS.
        if (ret == 0) {
            PayPassApi.G_POSEntryMode = "80";

            if (PayPassApi.G_FallbackSwitch == 1) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                data.put("POSEntryMode", PayPassApi.G_POSEntryMode);
                data.put("FallbackType", "NOT_SUPPORT_AID");
                LOG.d(ACTIVITY_TAG, "Empty Candidate List Need Fallback!!!!");
                onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, data);
            } else {
                onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
            }
        } else if (ret == 1) {
            // A single application, or any multi-application isQpboc case, is selected
            // automatically without asking the listener.
            selectApplication(0);
        } else if ((ret > 1) && isQpboc) {
            selectApplication(0);
        } else {
            // Multiple contact applications, and negative results other than -201 and -202, parse
            // the name list for the listener.
            int i;
            for (i = 0; i < MAX_APP_NUM; i++) {
                int loc = 0;
                // Finds the next CR LF at or after j. Example: aic "A1\r\nB2\r\n" gives loc 2 and
                // name "A1", then j=4; loc 6 gives "B2", then j=8.
                loc = Funs.findSub(aic, j, iLen, Separator, 2);
                if (loc != -1) {
                    int l = loc - j;
                    Arrays.fill(Sc, (byte) 0);
                    System.arraycopy(aic, j, Sc, 0, l);
                    byte[] newbuf = new byte[l];
                    System.arraycopy(Sc, 0, newbuf, 0, l);
                    String appName = new String(newbuf);
                    // Skips the name and its two separator bytes.
                    j = j + l + 2;
                    list.add(appName);
                    // On the isQpboc path only the first name is taken. The extra i++ makes i 1,
                    // so the list is not treated as empty below.
                    if (isQpboc) {
                        i++;
                        break;
                    }
                } else {
                    break;
                }
            }

            // i 0 means no separator was found, so the list is empty and the no-application
            // handling above is repeated.
            if (i == 0) {
                PayPassApi.G_POSEntryMode = "80";
                if (PayPassApi.G_FallbackSwitch == 1) {
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    data.put("POSEntryMode", PayPassApi.G_POSEntryMode);
                    data.put("FallbackType", "NOT_SUPPORT_AID");
                    LOG.d(ACTIVITY_TAG, "Empty Candidate List Need Fallback!!!!");
                    onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, data);
                } else {
                    // 交易失败
                    // 没有可用应用
                    onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                }
            } else {
                // The listener's choice comes back through selectApplication(index) or
                // cancelSelectApplication.
                g_iret = 1;
                onRequestSelectApplication(list);
            }
        }
    }

    /**
     * Called by the app in PIN mode 2 after it verifies an offline PIN itself. 1 means bypass:
     * SetPinCVR(2) then CVMContinue. -0xCA and -199 end the transaction as card removed or
     * cancel/timeout. Any other value goes to CVMContinueOfflinePIN. The next CVM step is then
     * dispatched as in StartCardAuth. Always returns 0.
     */
    public int sendOfflinePINVerifyResult(int iResult) {
        int iret = 0;
        int g_PinTryCount = 0;

        LOG.i(ACTIVITY_TAG, "sendOfflinePINVerifyResult iResult=" + iResult);
        // The bypass CVR is set before the branch below, which calls plain CVMContinue for this
        // value.
        if ((iResult == 1)) {
            LOG.i(ACTIVITY_TAG, "sendOfflinePINVerifyResult bypass");
            UROPElibJni.SetPinCVR(2);//bypass
        }

        // These two values end the transaction without calling the kernel.
        if (iResult == -0xCA) {
            onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
            return 0;
        } else if (iResult == -199) {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED_OR_TIMEOUT);
            return 0;
        } else if (iResult == 1) {
            iret = UROPElibJni.CVMContinue();
        } else {
            // The app's verification result goes to the kernel unchanged, and the kernel decides
            // whether CVM continues or asks again.
            iret = UROPElibJni.CVMContinueOfflinePIN(iResult);
        }

        LOG.i(ACTIVITY_TAG, "procCVMcontinue:" + iret);
        // A zero result means CVM is done and control goes to final confirmation.
        if (iret != 0) {

            g_CVMTYPE = iret;
            if (g_CVMTYPE == _NEED_INPUT_ONLINE_PIN) {
                onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                return 0;
            } else if (g_CVMTYPE == _NEED_INPUT_OFFPLAIN_PIN) {
                // In mode 1 the remaining try count from CheckPinCnt is passed to the listener,
                // unlike StartCardAuth, which passes 0.
                if (PIN_PROCESS_ON_APP == 1) {
                    pinType = 1;
                    // Raw kernel count, without the -1 applied in getOfflinePinTryTimes.
                    g_PinTryCount = UROPElibJni.CheckPinCnt();
                    LOG.d(ACTIVITY_TAG, "PinTryCount:" + g_PinTryCount);
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, g_PinTryCount);
                    return 0;
                } else if (PIN_PROCESS_ON_APP == 2) {
                    Bundle param = new Bundle();
                    onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 0, param);
                    return 0;
                } else {
                    emv_proc_offplain(0);
                    return 0;
                }
            } else if (g_CVMTYPE == _NEED_INPUT_OFFENCRY_PIN) {
                if (PIN_PROCESS_ON_APP == 1) {
                    pinType = 2;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                    return 0;
                } else if (PIN_PROCESS_ON_APP == 2) {
                    LOG.i(ACTIVITY_TAG, "Encryp Offline PIN:");
                    byte[] Modulus = new byte[256];
                    int[] Lenm = new int[2];
                    byte[] Exponent = new byte[8];
                    int[] Lene = new int[2];
                    int ret = 0;
                    Bundle param = new Bundle();
                    ret = UROPElibJni.GetPublicKey(Modulus, Lenm, Exponent, Lene);
                    LOG.i(ACTIVITY_TAG, "UROPElibJni.GetPublicKey = " + ret);
                    param.putByteArray("pub", Modulus);
                    param.putIntArray("publen", Lenm);
                    param.putByteArray("exp", Exponent);
                    param.putIntArray("explen", Lene);
                    LOG.i(ACTIVITY_TAG, "put array end!!!");
                    onRequestOfflinePINVerify(ContantPara.PinEntrySource.KEYPAD, 1, param);
                    return 0;
                } else {
                    emv_proc_offencryp(0);
                    return 0;
                }
            } else if (g_CVMTYPE != _NEED_SIGNED && ((g_CVMTYPE == -0xC9) || (g_CVMTYPE == -0xCA))) {
                onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                return 0;
            }
        }
        // Reached for a zero result and for CVM codes not handled above, such as signature.
        g_iret = 1;
        onRequestFinalConfirm();
        return 0;
    }

    /**
     * Hands the PPSE hex string to the kernel (length = characters / 2) and then runs startEmv.
     * isQpboc still comes from entryParams, not from this call.
     */
    public void startQpboc(final String PPSE, Hashtable<String, Object> entryParams) {
        byte[] tmp = Funs.StrToHexByte(PPSE);
        // The PPSE must be set before startEmv, because CreateAppLists uses it.
        UROPElibJni.CCsetQpbocPPSE(tmp, PPSE.length() / 2);
        startEmv(entryParams);
    }

    /**
     * Continues CVM after a PIN step finishes (entered, bypassed or verified) and dispatches the
     * next CVM code. Unlike StartCardAuth, every mode other than 1 goes to the SDK keypad, and
     * there is no card-removed branch. Returns 0 whatever the kernel reported.
     */
    public int procCVMcontinue() {
        int iret = UROPElibJni.CVMContinue();

        LOG.i(ACTIVITY_TAG, "procCVMcontinue:" + iret);
        if (iret != 0) {

            g_CVMTYPE = iret;
            if (g_CVMTYPE == _NEED_INPUT_ONLINE_PIN) {
                pinType = 0;
                onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
                return 0;
            } else if (g_CVMTYPE == _NEED_INPUT_OFFPLAIN_PIN) {
                // The try count passed to the listener is always 0 here.
                if (PIN_PROCESS_ON_APP == 1) {
                    pinType = 1;
                    int g_PinTryCount = 0;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, g_PinTryCount);
                    return 0;
                } else {
                    emv_proc_offplain(0);
                    return 0;
                }
            } else if (g_CVMTYPE == _NEED_INPUT_OFFENCRY_PIN) {
                if (PIN_PROCESS_ON_APP == 1) {
                    pinType = 2;
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, 0);
                    return 0;
                } else {
                    emv_proc_offencryp(0);
                    return 0;
                }
            }
        }
        // Signature, show-certificate, error codes and zero all end up asking for final
        // confirmation.
        g_iret = 1;
        onRequestFinalConfirm();
        return 0;
    }

    /**
     * Receives the result of SEManager.getPinBlockEx for offline PINs, with pinType choosing
     * plaintext or encrypted processing. ret 0 means a PIN block was returned, or an empty entry.
     * ret 1 bypasses when either bypass flag is set. ret 2 returns without reporting anything. Any
     * other ret, or ret 1 without bypass support, reports CANCELED_OR_TIMEOUT.
     */
    private SEManager.PedInputListener mPedInputListenerOFP = new SEManager.PedInputListener() {
        @Override
        public void onChanged(int ret, int offlinepinlen, byte[] offlinepinblock) {
            int iret = 0;

            LOG.i(ACTIVITY_TAG, "pinType = " + pinType + ", result：" + ret);
            // On ret 0 an empty entry (offlinepinlen 0) is treated as bypass only when the
            // matching bypass flag is false. Otherwise iret stays 0 and CVM continues.
            if (ret == 0) {
                // Plaintext uses isSupportByPass for the empty-entry decision, while encrypted
                // below uses isContainSupportByPass.
                if (pinType == 1) {
                    if (offlinepinlen > 0) {
                        // The kernel checks the plaintext PIN against the card and returns a code.
                        iret = UROPElibJni.ProcOfflinePlantPin(offlinepinblock, offlinepinlen);
                    } else if (!isSupportByPass) {
                        // Bypass path: sets the CVR to 2 and continues CVM directly.
                        LOG.i("ContentValues", "onChanged: do bypass");
                        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                        UROPElibJni.SetPinCVR(2);//bypass
                        procCVMcontinue();
                        return;
                    }

                    // A result of 2 to 15 re-opens the keypad with that value as keyindex.
                    // Example: 3 shows "INCORRECT PIN", 2 shows the last-try message. 0 or 1 goes
                    // on to procCVMcontinue.
                    if ((iret > 1) && (iret <= 15)) {
                        emv_proc_offplain(iret);
                        return;
                    }
                } else if (pinType == 2) {
                    // Encrypted PIN block processed by the kernel, then the same 2–15 retry rule.
                    if (offlinepinlen > 0) {
                        iret = UROPElibJni.ProcEncryptPin(offlinepinblock, offlinepinlen);
                    } else if (!isContainSupportByPass) {
                        LOG.i("ContentValues", "onChanged: do bypass");
                        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                        UROPElibJni.SetPinCVR(2);//bypass
                        procCVMcontinue();
                        return;
                    }
                    // Same re-prompt rule as plaintext, through emv_proc_offencryp.
                    if ((iret > 1) && (iret <= 15)) {
                        emv_proc_offencryp(iret);
                        return;
                    }
                } else {
                    return;
                }
                // Reached when the PIN was processed without a retry code, or when an empty entry
                // was not treated as bypass.
                procCVMcontinue();
            } else {
                // ret 1 (bypass key) is honoured if bypass was configured at all. Without it the
                // transaction is reported as canceled or timed out.
                if (ret == 1) {
                    if (isSupportByPass || isContainSupportByPass) {
                        LOG.i("ContentValues", "onChanged: do bypass");
                        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
                        UROPElibJni.SetPinCVR(2);//bypass
                        procCVMcontinue();
                        return;
                    }
                } else if (ret == 2) {
                    // ret 2 ends the callback with no result and no CVM continuation.
                    return;
                }
                // Any other nonzero ret, and ret 1 without bypass support, ends the transaction.
                onReturnTransactionResult(ContantPara.TransactionResult.CANCELED_OR_TIMEOUT);
            }
        }
    };

    /**
     * Must be an Activity, because both offline PIN prompts cast it to post work to the UI thread.
     */
    public void emv_setContext(Context context) {
        mContext = context;
    }

    /**
     * Opens the SDK secure keypad for an encrypted offline PIN. The result goes to
     * mPedInputListenerOFP. keyindex selects the prompt: 0 gives the plain request, 2 the last-try
     * text, 3 and above the incorrect-PIN text. 1 keeps the default "(offline encrypt)" message.
     */
    public void emv_proc_offencryp(int keyindex) {
        mSEManager = new SEManager();

        param = new Bundle();

        // These Bundle keys and values are read by SEManager.getPinBlockEx. The literal values are
        // passed as they stand.
        param.putInt("KeyUsage", 3);
        param.putInt("PINKeyNo", 1);
        param.putInt("pinAlgMode", 1);
        // A fixed literal card number string, not one read from the card.
        param.putString("cardNo", "6210817200002086930");
        param.putBoolean("sound", true);
        param.putBoolean("onlinePin", false);
        param.putBoolean("FullScreen", true);
        param.putLong("timeOutMS", 60 * 1000);
        // "supportPinLen" lists the accepted PIN lengths. The list includes 0 (empty entry, later
        // handled as bypass) unless "supportBypass" was 1, in which case only 4–12 digits are
        // accepted.
        if (isContainSupportByPass) {
            if (isSupportByPass) {
                param.putString("supportPinLen", "4,5,6,7,8,9,10,11,12");
            } else if (!isSupportByPass) {
                param.putString("supportPinLen", "0,4,5,6,7,8,9,10,11,12");
            }
        } else {
            param.putString("supportPinLen", "0,4,5,6,7,8,9,10,11,12");
        }

        param.putString("title", "Security Keyboard");

        // Default message, replaced below unless keyindex is 1.
        param.putString("message", "Please Enter PIN \n (offline encrypt)");

        // Set before the keypad is shown so the listener routes the result to ProcEncryptPin.
        pinType = 2;

        // Example: keyindex 2 shows "INCORRECT PIN(Last PIN Try)", and keyindex 5 shows "INCORRECT
        // PIN".
        if (keyindex == 0) {
            param.putString("message", "Please Enter PIN ");
        } else if (2 == keyindex) {
            param.putString("message", "INCORRECT PIN(Last PIN Try)\n Please Enter PIN ");
        } else if (keyindex > 2) {
            param.putString("message", "INCORRECT PIN\n Please Enter PIN ");
        }


        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and reads the mSEManager and param fields at that moment.
                mSEManager.getPinBlockEx(param, mPedInputListenerOFP);
            }
        });

    }

    /**
     * Plaintext counterpart of emv_proc_offencryp with the same Bundle and length rules. With
     * keyindex 1 no "message" key is put. Sets pinType 1 so the listener calls
     * ProcOfflinePlantPin.
     */
    public void emv_proc_offplain(final int keyindex) {

        mSEManager = new SEManager();

        param = new Bundle();

        param.putInt("KeyUsage", 3);
        param.putInt("PINKeyNo", 1);
        param.putInt("pinAlgMode", 1);
        param.putString("cardNo", "6210817200002086930");
        param.putBoolean("sound", true);
        param.putBoolean("onlinePin", false);
        param.putBoolean("FullScreen", true);
        param.putLong("timeOutMS", 60 * 1000);
        if (isContainSupportByPass) {
            if (isSupportByPass) {
                param.putString("supportPinLen", "4,5,6,7,8,9,10,11,12");
            } else if (!isSupportByPass) {
                param.putString("supportPinLen", "0,4,5,6,7,8,9,10,11,12");
            }
        } else {
            param.putString("supportPinLen", "0,4,5,6,7,8,9,10,11,12");
        }

        param.putString("title", "Security Keyboard");

        // Same keyindex-to-message mapping as the encrypted prompt.
        if (keyindex == 0) {
            param.putString("message", "Please Enter PIN ");
        } else if (2 == keyindex) {
            param.putString("message", "INCORRECT PIN(Last PIN Try)\n Please Enter PIN ");
        } else if (keyindex > 2) {
            param.putString("message", "INCORRECT PIN\n Please Enter PIN ");
        }

        // Must be set before posting, because the keypad callback can arrive on another thread.
        pinType = 1;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses a fresh local SEManager instead of the mSEManager field created above.
                SEManager seManager = new SEManager();
                seManager.getPinBlockEx(param, mPedInputListenerOFP);
            }
        });

    }

    /**
     * Returns the stored AIDs as hex strings. The kernel fills aic with binary AIDs separated by
     * CR LF and returns their count. Each AID is cut at the separator and hex-encoded. Parsing
     * stops early if a separator is missing.
     */
    public List<String> getAIDList() {
        final int iLen = 1024;
        byte[] aic = new byte[iLen];
        byte[] Separator = new byte[5];
        byte[] Sc = new byte[50];
        int j = 0;
        List list = new ArrayList();
        Separator[0] = 13;
        Separator[1] = 10;

        // The count from the kernel bounds the loop. Zero or negative gives an empty list.
        int aidnums = UROPElibJni.getAIDList(aic);

        for (int i = 0; i < aidnums; i++) {
            int loc = 0;
            // The search starts after the previous separator and is limited to the 1024-byte
            // buffer.
            loc = Funs.findSub(aic, j, iLen, Separator, 2);

            if (loc != -1) {
                int l = loc - j;
                Arrays.fill(Sc, (byte) 0);
                System.arraycopy(aic, j, Sc, 0, l);
                byte[] newbuf = new byte[l];
                System.arraycopy(Sc, 0, newbuf, 0, l);

                // Moves past this AID and its two separator bytes.
                j = j + l + 2;
                list.add(Funs.bytesToHexString(newbuf));
            } else {
                break;
            }
        }
        return list;
    }

    /**
     * Lists stored CAPKs as tables with "RID" (first 5 bytes of each record, as hex) and "Index"
     * (the sixth byte, as hex). The record length comes from the CR LF position, and only these
     * six bytes are kept.
     */
    public List<Hashtable<String, String>> getCAPKList() {
        final int iLen = 1024;
        byte[] aic = new byte[iLen];
        byte[] Separator = new byte[5];
        byte[] Sc = new byte[50];
        int j = 0;
        List list = new ArrayList();
        Separator[0] = 13;
        Separator[1] = 10;

        // Returns the number of CAPK records written into aic.
        int capks = UROPElibJni.getCAPKList(aic);

        for (int i = 0; i < capks; i++) {
            int loc = 0;
            loc = Funs.findSub(aic, j, iLen, Separator, 2);

            if (loc != -1) {
                int l = loc - j;
                Arrays.fill(Sc, (byte) 0);
                // RID is always taken as exactly 5 bytes from the record start.
                System.arraycopy(aic, j, Sc, 0, 5);
                byte[] newbuf = new byte[5];
                System.arraycopy(Sc, 0, newbuf, 0, 5);

                Hashtable<String, String> capklist = new Hashtable<>();
                capklist.put("RID", Funs.bytesToHexString(newbuf));

                Arrays.fill(Sc, (byte) 0);
                // The byte straight after the RID is the key index.
                System.arraycopy(aic, j + 5, Sc, 0, 1);
                byte[] ryidx = new byte[1];
                System.arraycopy(Sc, 0, ryidx, 0, 1);

                capklist.put("Index", Funs.bytesToHexString(ryidx));
                // Advances by the full record length plus the separator, not by the 6 bytes read.
                j = j + l + 2;
                list.add(capklist);
            } else {
                break;
            }
        }

        return list;
    }

    /**
     * Returns the kernel's list as is, or an empty list when the kernel returns null. The elements
     * are assumed to be EmvAidData; the raw ArrayList is not checked.
     */
    public List<EmvAidData> getAIDDetail() {
        ArrayList aidDetail = UROPElibJni.getAIDDetail();
        if (aidDetail == null) {
            return new ArrayList<>();
        }
        return aidDetail;
    }

    /**
     * Same null-to-empty rule as getAIDDetail, with elements assumed to be CAPK.
     */
    public List<CAPK> getCAPKDetail() {
        ArrayList capkDetail = UROPElibJni.getCAPKDetail();
        if (capkDetail == null) {
            return new ArrayList<>();
        }
        return capkDetail;
    }

    /**
     * Always returns -1 and does not query any key.
     */
    public int CheckKeyStatus() {
        return -1;
    }


    /**
     * Builds the online data for the JIO format. Field 55 from the kernel is used as text. The
     * formatted track is encrypted with PIN-pad key encryptPinKeyIndex (mode 3), and "00C0=" with
     * the KSN and ", 00C2=" with the encrypted track are appended. Returns an empty table if field
     * 55 or the encryption fails.
     */
    public Hashtable<String, String> getField55ForJIO(int encryptPinKeyIndex) {
        byte[] tmpF55 = new byte[1024];
        byte[] tmpTrack = new byte[200];
        int[] tmpTrackLen = new int[2];
        byte[] newTrackdata = new byte[200];
        int[] newTracklen = new int[2];
        byte[] tmpKSN = new byte[20];
        int[] tmpKSNlen = new int[2];
        int[] Len = new int[2];
        int iret = -1;
        Hashtable<String, String> ret = new Hashtable<String, String>();

        // This kernel call returns field 55 already as characters, so it is decoded as a String
        // instead of hex-encoded.
        iret = UROPElibJni.GetF55ForOnlineTxForJio(tmpF55, Len);
        LOG.i(ACTIVITY_TAG, "GetF55ForOnlineTxForJio ret:" + iret);
        if (iret == 0) {
            UROPElibJni.GetFormatEmvTrack(tmpTrack, tmpTrackLen);

            LOG.d(ACTIVITY_TAG, "GetFormatEmvTrack track len:" + tmpTrackLen[0]);

            // Len[0] is the character count of the field 55 text.
            String sF55 = new String(tmpF55).substring(0, Len[0]);
            LOG.d(ACTIVITY_TAG, "GetF55ForOnlineTxForJio:" + sF55);

            // The track is encrypted by the PIN pad, which also returns a KSN. Ten KSN bytes are
            // reported.
            iret = PinPadProviderImpl.getInstance().encryptWithPEK(3, encryptPinKeyIndex, tmpTrack, tmpTrackLen[0], newTrackdata, newTracklen, tmpKSN, tmpKSNlen);
            LOG.i(ACTIVITY_TAG, "encryptWithPEK ret:" + iret);
            if (iret == 0) {
                // The two extra items are appended to the field 55 text. The encrypted track and
                // KSN are also returned under their own keys.
                sF55 += "00C0=";
                sF55 += Funs.bytes2HexString(tmpKSN, 10);
                sF55 += ", 00C2=";
                sF55 += Funs.bytes2HexString(newTrackdata, newTracklen[0]);

                LOG.d(ACTIVITY_TAG, "KSN:" + Funs.bytes2HexString(tmpKSN, 10));
                LOG.d(ACTIVITY_TAG, "TRACKDATA:" + Funs.bytes2HexString(newTrackdata, newTracklen[0]));

                ret.put("EMVDATA", sF55.toUpperCase());
                ret.put("KSN", Funs.bytes2HexString(tmpKSN, 10));
                ret.put("TRACKDATA", Funs.bytes2HexString(newTrackdata, newTracklen[0]).toUpperCase());
            }
        }
        // An empty table signals failure to the caller; null is never returned.
        return ret;
    }

    /**
     * Writes a tag only for contact or isQpboc transactions. For the other contactless kernels
     * nothing is written and 0 is returned.
     */
    public int SetTLV(int tag, byte[] Tagdata, int Len) {
        int iret = 0;
        if ((g_CardInterfaceType == 0) || isQpboc) {
            iret = UROPElibJni.SetTlv(tag, Tagdata, Len);
        }
        return iret;
    }

    /**
     * 1 turns on both Java logging (LOG.isLogEnable) and native logging. Any other value turns
     * both off.
     */
    public void LogOutEnable(int FixStart) {

        if (FixStart == 1) {
            LOG.isLogEnable = true;
        } else {
            LOG.isLogEnable = false;
        }
        UROPElibJni.LogOutEnable(FixStart);
    }

    /**
     * Returns the kernel's CheckPinCnt value minus one. Example: 3 gives 2. A negative kernel
     * result becomes more negative.
     */
    public int getOfflinePinTryTimes() {
        int iret = 0;
        iret = UROPElibJni.CheckPinCnt();
        return iret - 1;
    }

    /**
     * Passes straight through to the PayPassApiJni DUKPT initialisation and returns its status.
     */
    public int DukptInitial(int enter_dir, byte[] infirstPINKey, int inlen, byte[] KSN, int fs, byte[] P2, int p2len) {
        int iret = -1;
        iret = PayPassApiJni.NativeDukptInitial(enter_dir, infirstPINKey, inlen, KSN, fs, P2, p2len);
        return iret;
    }

    // enter_keyid失败时改用enter_keyid2
    public int calcMac(int enter_keyid, int enter_keyid2, int datalen, byte[] indata, byte[] outdata, int offon) {
        // Computes an 8-byte MAC over indata in one of five schemes chosen by offon, using pciDes.
        // Unknown offon values return -2. Any DES failure returns its status at once. outdata must
        // hold at least 8 bytes.
        int ret = -1;
        byte[] Eidata = new byte[17];
        byte[] Edata = new byte[17];
        // Eight spare zero bytes so the last partial block reads as zero padding. Example: datalen
        // 20 gives 3 blocks, the third being 4 data bytes and 4 zeros.
        byte[] Adata = new byte[datalen + 8];
        byte[] bufLen = new byte[0x9];
        System.arraycopy(indata, 0, Adata, 0, datalen);
        int length = 0;
        // Block count is datalen / 8 rounded up: 20 gives 3, and 16 gives 2.
        if (datalen % 8 != 0) {
            length = (datalen / 8) + 1;
        } else {
            length = (datalen / 8);
        }
        // Mode 0: XOR all blocks into one 8-byte value and encrypt it once with enter_keyid,
        // retrying with enter_keyid2 if that fails.
        if (offon == 0) {
            Arrays.fill(Eidata, (byte) 0);
            for (int i = 0; i < length; i++) {

                for (int j = 0; j < 0x8; j++) {
                    Eidata[j] ^= Adata[i * 8 + j];
                }
                // Eidata[8] lies outside the 8 bytes passed to pciDes.
                Eidata[8] = 0;
            }
            // The key pair acts as primary and backup here: the second id is tried only when the
            // first call fails.
            ret = pciDes(3, enter_keyid, 8, Eidata, Edata, 1);
            if (ret != 0) {
                ret = pciDes(3, enter_keyid2, 8, Eidata, Edata, 1);
            }
            if (ret != 0) {
                return ret;
            }

            System.arraycopy(Edata, 0, outdata, 0, 0x8);
            ret = 0;
        } else if (offon == 1) {
            // Mode 1: chained encryption. Y = E(block 0), then Y = E(Y xor block i) for each later
            // block, and the final Y is the MAC. Each step may fall back to enter_keyid2.
            byte[] Ydata = new byte[8];
            byte[] Xdata = new byte[8];
            Arrays.fill(Ydata, (byte) 0);
            Arrays.fill(Xdata, (byte) 0);
            for (int i = 0; i < length; i++) {
                // Xdata is loaded with block 0 on every pass but only read on the first; later
                // passes overwrite it with the encryption result.
                System.arraycopy(Adata, 0, Xdata, 0, 0x8);
                // Example with two blocks B0 and B1: the result is E(E(B0) xor B1).
                if (i == 0) {
                    ret = pciDes(3, enter_keyid, 8, Xdata, Ydata, 1);
                    if (ret != 0) {
                        ret = pciDes(3, enter_keyid2, 8, Xdata, Ydata, 1);
                    }
                    if (ret != 0) {
                        return ret;
                    }
                } else {
                    // XOR the current block into the running value before encrypting.
                    for (int j = 0; j < 0x8; j++) {
                        Ydata[j] ^= Adata[i * 8 + j];
                    }
                    ret = pciDes(3, enter_keyid, 8, Ydata, Xdata, 1);
                    if (ret != 0) {
                        ret = pciDes(3, enter_keyid2, 8, Ydata, Xdata, 1);
                    }
                    if (ret != 0) {
                        return ret;
                    }
                    System.arraycopy(Xdata, 0, Ydata, 0, 0x8);
                }
            }
            System.arraycopy(Ydata, 0, outdata, 0, 0x8);
            ret = 0;

        } else if (offon == 4) {
            // Mode 4: the same chain started from a zero value, so block 0 is XOR-ed with zeros
            // before its first encryption. Two blocks give E(E(B0) xor B1), with key fallback on
            // each step.
            byte[] Ydata = new byte[8];
            byte[] Xdata = new byte[8];
            Arrays.fill(Ydata, (byte) 0);
            Arrays.fill(Xdata, (byte) 0);
            for (int i = 0; i < length; i++) {
                System.arraycopy(Adata, 0, Xdata, 0, 0x8);

                for (int j = 0; j < 0x8; j++) {
                    Ydata[j] ^= Adata[i * 8 + j];
                }
                ret = pciDes(3, enter_keyid, 8, Ydata, Xdata, 1);
                if (ret != 0) {
                    ret = pciDes(3, enter_keyid2, 8, Ydata, Xdata, 1);
                }
                if (ret != 0) {
                    return ret;
                }
                System.arraycopy(Xdata, 0, Ydata, 0, 0x8);
            }

            // Xdata holds the last encryption output, equal to Ydata after the copy above.
            System.arraycopy(Xdata, 0, outdata, 0, 0x8);
            ret = 0;
        } else if (offon == 2) {
            // Mode 2: the mode-1 chain with enter_keyid only and no fallback. The final block is
            // then decrypted with enter_keyid2 and encrypted again with enter_keyid.
            byte[] Ydata = new byte[8];
            byte[] Xdata = new byte[8];
            Arrays.fill(Ydata, (byte) 0);
            Arrays.fill(Xdata, (byte) 0);
            for (int i = 0; i < length; i++) {
                System.arraycopy(Adata, 0, Xdata, 0, 0x8);
                if (i == 0) {
                    ret = pciDes(3, enter_keyid, 8, Xdata, Ydata, 1);
                    if (ret != 0) {
                        return ret;
                    }
                } else {
                    for (int j = 0; j < 0x8; j++) {
                        Ydata[j] ^= Adata[i * 8 + j];
                    }
                    ret = pciDes(3, enter_keyid, 8, Ydata, Xdata, 1);
                    if (ret != 0) {
                        return ret;
                    }
                    System.arraycopy(Xdata, 0, Ydata, 0, 0x8);
                }
            }
            // Seeds Xdata before the decrypt call overwrites it with the result.
            System.arraycopy(Ydata, 0, Xdata, 0, 0x8);
            // The second key is used for decryption (offondes 0), unlike every other mode.
            ret = pciDes(3, enter_keyid2, 8, Ydata, Xdata, 0);
            if (ret != 0) {
                return ret;
            }
            // The last encryption writes straight into outdata.
            ret = pciDes(3, enter_keyid, 8, Xdata, outdata, 1);
            if (ret != 0) {
                return ret;
            }
            ret = 0;
        } else if (offon == 3) {
            // Mode 3: XOR all blocks into Y, then work on Y's 16-character hex text H. R1 =
            // E(H[0..7]) and R2 = E(R1 xor H[8..15]). The output is the first 8 characters of R2's
            // hex text. Each DES step may fall back to enter_keyid2.
            Arrays.fill(Eidata, (byte) 0);
            byte[] Ydata = new byte[8];

            // Ydata starts zeroed as a new array, so this loop gives the XOR of all blocks.
            for (int i = 0; i < length; i++) {
                for (int j = 0; j < 0x8; j++) {
                    Ydata[j] ^= Adata[i * 8 + j];
                }
            }

            LOG.d(ACTIVITY_TAG, "calcMac " + Funs.bytes2HexString(Ydata, 8));
            // Expands the 8 XOR bytes into 16 ASCII hex characters in Edata.
            Funs.BcdToAsc(Edata, Ydata, 16);
            LOG.d(ACTIVITY_TAG, "calcMac BcdToAsc" + Funs.bytes2HexString(Edata, 16));
            Edata[16] = 0;
            // The first 8 hex characters form the first DES input block.
            System.arraycopy(Edata, 0, Ydata, 0, 0x8);
            // bufLen receives the 8-byte DES output. Its ninth byte is unused.
            ret = pciDes(3, enter_keyid, 8, Ydata, bufLen, 1);
            if (ret != 0) {
                ret = pciDes(3, enter_keyid2, 8, Ydata, bufLen, 1);
            }
            if (ret != 0) {
                return ret;
            }
            LOG.d(ACTIVITY_TAG, "calcMac BcdToAsc des Macbuf" + Funs.bytes2HexString(bufLen, 8));
            Arrays.fill(Ydata, (byte) 0);
            System.arraycopy(bufLen, 0, Ydata, 0, 8);
            // XOR with the second half of the hex text, H[8..15].
            for (int i = 0; i < 8; i++) {
                Ydata[i] ^= Edata[i + 8];
            }
            LOG.d(ACTIVITY_TAG, "calcMac^= buf" + Funs.bytes2HexString(Ydata, 8));

            Arrays.fill(bufLen, (byte) 0);
            // Second encryption. The log line sits between the call and its fallback, so it may
            // show the first attempt's output.
            ret = pciDes(3, enter_keyid, 8, Ydata, bufLen, 1);
            LOG.d(ACTIVITY_TAG, " calcMac BcdToAsc des 2 Macbuf" + Funs.bytes2HexString(bufLen, 8));
            if (ret != 0) {
                ret = pciDes(3, enter_keyid2, 8, Ydata, bufLen, 1);
            }
            if (ret != 0) {
                return ret;
            }
            Arrays.fill(Ydata, (byte) 0);
            System.arraycopy(bufLen, 0, Ydata, 0, 8);
            Arrays.fill(Edata, (byte) 0);
            // Hex-expands the final DES block to 16 characters.
            Funs.BcdToAsc(Edata, Ydata, 16);
            LOG.d(ACTIVITY_TAG, "calcMac BcdToAsc des result Macbuf" + Funs.bytes2HexString(Edata, 16));
            // Only the first 8 characters are returned, which is the hex text of the first 4 bytes
            // of R2.
            System.arraycopy(Edata, 0, outdata, 0, 0x8);
            ret = 0;

        } else {
            // -2 marks an unsupported mode, distinct from DES failures, which return the pciDes
            // status.
            ret = -2;
        }

        return ret;
    }

    /**
     * Passes straight through to the PayPassApiJni DUKPT encryption. Output data, its length and
     * the KSN are written by the kernel.
     */
    public int DukptEcryptData(int Dukpt_num, int mode, byte[] tempdata, int len, byte[] NewTrackData, int[] newtrackLen, byte[] KSN) {
        int iret = -1;
        iret = PayPassApiJni.NativeDukptEcryptData(Dukpt_num, mode, tempdata, len, NewTrackData, newtrackLen, KSN);
        return iret;
    }

    /**
     * Marks the PIN as cancelled, sets the cancel flag and reports CANCELED. It does not call into
     * the kernel or close an open keypad.
     */
    public void cancelPinEntry() {
        g_PinEntryPro = ContantPara.PinEntryResult.CANCEL;
        LOG.d(ACTIVITY_TAG, "PinEntryResult.CANCEL");
        g_iret = 1;
        onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
    }

    /**
     * Records bypass in the CVR (value 2) and moves CVM on, as the keypad listener does for a
     * bypass key.
     */
    public void bypassPinEntry() {
        g_PinEntryPro = ContantPara.PinEntryResult.BYPASS;
        UROPElibJni.SetPinCVR(2);//bypass
        procCVMcontinue();
    }

    /**
     * Asks the listener for the online PIN again without changing pinType or CVM state.
     */
    public void ProcOnlinePinAgain() {
        onRequestPinEntry(ContantPara.PinEntrySource.KEYPAD);
    }

    /**
     * Entry point for a PIN the app collected itself. For an online PIN (pinType 0) it only
     * records that a PIN was entered (CVR 1) and continues CVM; the block is not given to the
     * kernel here. In mode 1 an offline block goes to the kernel. In other modes an offline
     * pinType does nothing.
     */
    public void sendPinEntryResult(String pinBlock) {
        int iret = 0;

        // Online PIN handling does not depend on PIN_PROCESS_ON_APP.
        if (pinType == 0) {
            g_PinEntryPro = ContantPara.PinEntryResult.ENTERED;
            UROPElibJni.SetPinCVR(1);//输入了密码
            procCVMcontinue();
            return;
        }
        // Only mode 1 hands offline PINs to the kernel here. Modes 0 and 2 use the keypad listener
        // or sendOfflinePINVerifyResult instead.
        if (PIN_PROCESS_ON_APP == 1) {
            int len;
            len = pinBlock.length();
            // The PIN string's characters are passed as bytes, with the character count as the
            // length.
            byte[] userFormMessagebuf = pinBlock.getBytes();
            if (pinType == 1) {
                iret = UROPElibJni.ProcOfflinePlantPin(userFormMessagebuf, len);

                // A kernel result of 2–15 asks the listener for another entry and passes that
                // value as the try count.
                if ((iret > 1) && (iret <= 15)) {
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, iret);
                    return;
                }
            } else if (pinType == 2) {
                iret = UROPElibJni.ProcEncryptPin(userFormMessagebuf, len);
                if ((iret > 1) && (iret <= 15)) {
                    onRequestOfflinePinEntry(ContantPara.PinEntrySource.KEYPAD, iret);
                    return;
                }
            } else {
                return;
            }

            // Any other result, including 0 and 1, continues CVM.
            procCVMcontinue();
        }
    }

    /**
     * Returns a tag's value as hex, or "" when unavailable, reading from the kernel that owns the
     * current transaction. Contact and isQpboc use GetTlv, interface 2 uses MirApiJni, and others
     * use PayPassApiJni. For those others 9F1E comes from the contact kernel's CCgetIFD. Example:
     * 0x9F02 with a 6-byte value gives 12 hex characters.
     */
    public String getValByTag(int iTag) {
        String strTagVal = "";
        byte[] buf;
        int iRet = -1;
        // isQpboc wins over the interface type, because that flow runs entirely in UROPElibJni.
        if ((g_CardInterfaceType == 0) || (isQpboc)) {

            buf = new byte[256];
            iRet = UROPElibJni.GetTlv(iTag, buf);

            // Only -1 is treated as absent, and a length of 0 gives "".
            if (iRet != -1) {
                strTagVal = Funs.bytes2HexString(buf, iRet);
            }
        } else if (g_CardInterfaceType == 2) {
            // MirApiJni reads use the same -1 rule.
            buf = new byte[256];
            iRet = MirApiJni.NativeGetTagValue(iTag, buf);

            if (iRet != -1) {
                strTagVal = Funs.bytes2HexString(buf, iRet);
            }
        } else {
            // Any interface type other than 0 and 2 reads from PayPassApiJni.
            buf = new byte[256];
            // The interface device serial number is not kept by the contactless kernel, so it is
            // read from the contact kernel.
            if (iTag == 0x9F1E) {
                iRet = UROPElibJni.CCgetIFD(buf);
            } else {
                iRet = PayPassApiJni.NativeGetTagValue(iTag, buf);
            }

            // Here only lengths 1–255 count as present, which is stricter than the branches above.
            if ((iRet > 0) && (iRet < 256)) {
                strTagVal = Funs.bytes2HexString(buf, iRet);
            } else strTagVal = "";

        }

        return strTagVal;
    }

    /**
     * Concatenates TLVs for the given hex tag strings and skips tags with no value. Each entry is
     * tag text, a two-digit hex byte count, and the value hex. Example: "9F02" with value
     * "000000001000" gives "9F0206000000001000". Tags are parsed as hex, so "9f02" and "9F02" read
     * the same tag, but the text is copied as given.
     */
    public String getTlvByTagLists(List<String> tags) {
        int i = 0;
        String TlvData = "";
        String tempid = "";
        String tempTlvData = "";
        String tempdatalen = "";

        for (i = 0; i < tags.size(); i++) {
            tempid = tags.get(i);
            // A tag string that is not valid hex throws NumberFormatException.
            tempTlvData = getValByTag(Integer.parseInt(tempid, 16));
            if (!tempTlvData.isEmpty()) {
                TlvData += tempid;

                // Byte count in lowercase hex without a long-form prefix, so 200 bytes give "c8".
                tempdatalen = Integer.toHexString(tempTlvData.length() / 2);

                // Single-digit counts are zero-padded, so 6 becomes "06".
                if (tempdatalen.length() < 2) {
                    TlvData += "0";
                    TlvData += tempdatalen;
                } else {
                    TlvData += tempdatalen;
                }
                TlvData += tempTlvData;
            }
        }
        return TlvData;
    }

    /**
     * Accepts the terminal time and does nothing with it.
     */
    public void sendTerminalTime(String terminalTime) {
    }

    /**
     * Selects candidate appIndex in the kernel and reads its records. The contact flow then asks
     * for the amount or for card-number confirmation. The isQpboc flow runs QPbocFDDA and maps its
     * result to NFC callbacks. Selection errors are handled in place: card removed, -240
     * (see-phone flow) or process_selectAppRet.
     */
    public void selectApplication(int appIndex) {
        // appIndex is a position in the candidate list from GetManyApps, and 0 is used for
        // automatic selection.
        int iret = UROPElibJni.AppSel(appIndex);
        LOG.d(ACTIVITY_TAG, "UROPElibJni.AppSel ret=" + iret);
        // The raw AppSel code overwrites the cancel flag. Any nonzero value other than 1 is not
        // seen as a cancel by the polling loops.
        g_iret = iret;
        if (g_iret != 0) {
            if ((g_iret == -201) || (g_iret == -202))//拔卡
            {
                if (!isQpboc) {
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                } else {

                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            } else if (g_iret == -240) {
                // -240 restarts detection through UPI_SeePhoneFlow, which selects app 0 again if a
                // card comes back.
                UPI_SeePhoneFlow();
            } else {
                process_selectAppRet(g_iret);
            }
            return;
        }

        // ReadApp runs only after a successful AppSel.
        iret = UROPElibJni.ReadApp();
        LOG.d(ACTIVITY_TAG, "UROPElibJni.ReadApp ret=" + iret);

        if (iret != 0) {
            if ((iret == -201) || (iret == -202))//拔卡
            {
                if (!isQpboc) {
                    onReturnTransactionResult(ContantPara.TransactionResult.ICC_CARD_REMOVED);
                } else {

                    onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                }
            } else {
                onReturnTransactionResult(ContantPara.TransactionResult.INVALID_ICC_DATA);
            }
        } else {
            // The isQpboc result is decided straight after reading records, with no confirmation
            // round trip.
            if (isQpboc) {
                String getAid = getValByTag(0x84);
                String getCVMLimit = getValByTag(0xDF21);
                String getAmt = getValByTag(0x9f02);
                LOG.d(ACTIVITY_TAG, "getAid:" + getAid);
                LOG.d(ACTIVITY_TAG, "getCVMLimit:" + getCVMLimit);
                LOG.d(ACTIVITY_TAG, "getAmt:" + getAmt);
                // QPbocFDDA performs the contactless card authentication and returns the outcome
                // code mapped below.
                int qrt = UROPElibJni.QPbocFDDA();
                LOG.d(ACTIVITY_TAG, "QPbocFDDA ret=" + qrt);

                // Except when the AID equals the literal compared here, an amount below a
                // non-empty contactless CVM limit changes the outcome. 0x2D becomes 0xCB (offline
                // approval with no signature prompt), and 0x2E, 0x2F, signature or online PIN
                // become 0xDF (online). The hex values are parsed as decimal digits, so
                // "000000001000" and "000000050000" compare as 1000 < 50000.
                if (!getAid.equals("a000000333010101")) {
                    LOG.d(ACTIVITY_TAG, "is no debit");
                    // The limit is checked for emptiness but the amount is not. An empty 9F02
                    // value would make Long.parseLong throw.
                    if (!getCVMLimit.isEmpty() && Long.parseLong(getAmt) < Long.parseLong(getCVMLimit)) {
                        LOG.d(ACTIVITY_TAG, "<CVMLimit");
                        if (qrt == 0x2D) {
                            qrt = 0xCB;
                        } else if ((qrt == 0x2E) || (qrt == 0x2F) || (qrt == _NEED_SIGNED) || (qrt == _NEED_INPUT_ONLINE_PIN)) {
                            qrt = 0xDF;
                        }
                    }
                }

                // 0x2D, 0x2E, online PIN and 0xDF return at once. 0xCB, -0xE1, -0xBA, -0xEF and
                // the card-removed codes report their result and then reach the end of the method.
                // A zero result reports nothing.
                if (qrt != 0) {
                    if (qrt == 0x2D) {
                        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.NEED_SIGNATURE, "NEED_SIGNATURE");
                        returnUPINfcCardData("offline approve and signature");

                        onNFCTransResult(ContantPara.NfcTransResult.OFFLINE_APPROVAL);
                        return;
                    } else if (qrt == 0x2E) {
                        onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID.NEED_SIGNATURE, "NEED_SIGNATURE");
                        onUPINFCrequestOnline("online and signature");
                        return;
                    } else if (qrt == _NEED_INPUT_ONLINE_PIN) {
                        onNFCrequestImportPin(1, 0, "Please input online Pin!");
                        return;
                    } else if (qrt == 0xcb) {
                        returnUPINfcCardData("offline approve");
                        onNFCTransResult(ContantPara.NfcTransResult.OFFLINE_APPROVAL);

                    }
                    // 0xDF sends card data and then onNFCrequestOnline through
                    // onUPINFCrequestOnline.
                    if (qrt == 0xdf) {
                        onUPINFCrequestOnline("online");
                        return;
                    } else if (qrt == -0xE1) {
                        returnUPINfcCardData("decline");
                        onNFCTransResult(ContantPara.NfcTransResult.DECLINE_OFFLINE);
                    }

                    // The trailing comments give the decimal equivalents of these negative codes.
                    if (qrt == -0xBa)//-0xba -186
                    {
                        onNFCErrorInfor(ContantPara.NfcErrMessageID.QPBOC_FDDA_FAILED, "QPBOC_FDDA_FAILED");
                        onNFCTransResult(ContantPara.NfcTransResult.TERMINATE);
                    }

                    if (qrt == -0xef)//-0xef -239
                    {
                        onNFCErrorInfor(ContantPara.NfcErrMessageID.PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS, "PURE_ELE_CASH_CARD_NOT_ALLOW_ONLINE_TRANS");
                        returnUPINfcCardData("decline");
                        onNFCTransResult(ContantPara.NfcTransResult.DECLINE_OFFLINE);
                    }

                    if ((qrt == -0xC9) || (qrt == -0xCA))//拔卡
                    {
                        onNFCTransResult(ContantPara.NfcTransResult.CARD_REMOVED);
                    }
                }
            } else {
                // Contact flow: g_iret 1 before handing control to the listener, which answers
                // through setAmountEx or sendConfirmCardnoResult.
                if (isEnterAmtAfterReadRecord) {
                    g_iret = 1;
                    onRequestSetAmount();
                } else {

                    g_iret = 1;
                    onRequestConfirmCardno();
                }
            }
        }
    }

    /**
     * Only raises the cancel flag. No transaction result is reported here.
     */
    public void cancelSetAmount() {
        g_iret = 1;
    }

    /**
     * Has an effect only while a polling loop runs, and that loop reports the cancellation itself.
     */
    public void cancelCheckCard() {
        if (isRuningCheckCard) {
            g_iret = 1;
            isRuningCheckCard = false;
        }
    }

    /**
     * Values other than 0, 1 and 2 map to UNKNOWN.
     */
    public ContantPara.CardSlot getCardSlot() {
        if (g_CardInterfaceType == 0) {
            return ContantPara.CardSlot.ICC;
        } else if ((g_CardInterfaceType == 1) || (g_CardInterfaceType == 2)) {
            return ContantPara.CardSlot.PICC;
        } else {
            return ContantPara.CardSlot.UNKNOWN;
        }
    }

    /**
     * Supplies the amount after records were read. It parses both strings with StrAmtToLong (null
     * becomes 0), sends them to the kernel, and continues with card-number confirmation. Returns
     * false and changes nothing unless isEnterAmtAfterReadRecord is true.
     */
    public boolean setAmountEx(String amount, String cashbackAmount) {
        if (isEnterAmtAfterReadRecord) {
            if (null != amount) {
                TransAmount = Funs.StrAmtToLong(amount);
            } else {
                TransAmount = 0;
            }
            if (null != cashbackAmount) {
                backamt = Funs.StrAmtToLong(cashbackAmount);
            } else {
                backamt = 0;
            }
            // The kernel gets the new amounts before confirmation, so later risk analysis uses
            // them.
            UROPElibJni.SetAmt(TransAmount, backamt);
            // onRequestConfirmCardno runs on a new thread, so this method returns true before the
            // listener is called.
            new Thread(new Runnable() {
                public void run() {
                    g_iret = 1;
                    onRequestConfirmCardno();
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Same as the String overload but takes amounts as they are. null still becomes 0.
     */
    public boolean setAmountEx(Long amount, Long cashbackAmount) {
        if (isEnterAmtAfterReadRecord) {
            if (null != amount) {
                TransAmount = amount;
            } else {
                TransAmount = 0;
            }
            if (null != cashbackAmount) {
                backamt = cashbackAmount;
            } else {
                backamt = 0;
            }
            UROPElibJni.SetAmt(TransAmount, backamt);
            new Thread(new Runnable() {
                public void run() {
                    g_iret = 1;
                    onRequestConfirmCardno();
                }
            }).start();
            return true;
        }
        return false;
    }

    /**
     * Updates the stored amount, cashback and transaction type fields. Of these values, only the
     * currency code is sent to the kernel here; the amounts and type reach it only through a later
     * initTrans or SetAmt. Always returns true.
     */
    public boolean setAmount(String amount, String cashbackAmount, String currencyCode, String transactionType) {
        if (null != amount) {
            TransAmount = Funs.StrAmtToLong(amount);
        } else {
            TransAmount = 0;
        }
        if (null != cashbackAmount) {
            backamt = Funs.StrAmtToLong(cashbackAmount);
        } else {
            backamt = 0;
        }
        if (null != transactionType) {
            String str = transactionType;
            // Same two-hex-character rule as in startEmv.
            T9C = (byte) (Integer.parseInt(str.substring(0, 2), 16));
        } else {
            T9C = 0;
        }
        // Same "0" + three digits packing as in startEmv.
        if (null != currencyCode) {
            byte[] tcu = currencyCode.getBytes();
            byte[] temp = new byte[6];
            temp[0] = (byte) (0x30);
            for (int i = 0; i < 3; i++) {
                temp[i + 1] = tcu[i];
            }
            Funs.AscToBcd(TransCurrCode, temp, 4);
            UROPElibJni.setCurrencyCode(TransCurrCode);
        }
        return true;
    }

    // 选择应用结果处理
    private void process_selectAppRet(int sAppRet) {
        // Turns a selection failure code into a result. Codes not listed give SELECT_APP_FAIL.
        switch (sAppRet) {
            //交易失败
            case -0xE6:
                onReturnTransactionResult(ContantPara.TransactionResult.SELECT_APP_FAIL);
                break;
            // 交易失败
            // 应用被锁
            case -0xD6:
                onReturnTransactionResult(ContantPara.TransactionResult.CARD_BLOCKED_APP_FAIL);
                break;
            // 交易失败
            // 应用已被禁用
            case -0xD9:
                onReturnTransactionResult(ContantPara.TransactionResult.APPLICATION_BLOCKED_APP_FAIL);
                break;

            // -0xD8 sets entry mode "80". With the fallback switch on it reports NEED_FALLBACK
            // straight away. With it off, each occurrence increments icoutMG, and fallback is
            // reported once the count exceeds PayPassApi.NeedFallBackTryTimes.
            case -0xD8:
                PayPassApi.G_POSEntryMode = "80";
                Hashtable<String, String> data = new Hashtable<String, String>();
                data.put("POSEntryMode", PayPassApi.G_POSEntryMode);
                data.put("FallbackType", "NOT_SUPPORT_AID");
                if (PayPassApi.G_FallbackSwitch == 1) {
                    LOG.d(ACTIVITY_TAG, "Empty Candidate List Need Fallback!!!!");
                    onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, data);
                } else {
                    // icoutMG is shared with checkCard, which starts it at -1 for each detection
                    // run.
                    icoutMG++;
                    // Only the presence of the key in mTransParams matters. The threshold itself
                    // comes from PayPassApi.NeedFallBackTryTimes.
                    if (mTransParams.containsKey("NeedFallBackTryTimes")) {
                        // Example with a threshold of 2 and the counter starting at 0: the third
                        // -0xD8 makes it 3, which is greater than 2, so fallback is reported and
                        // the counter goes back to 0.
                        if (icoutMG > PayPassApi.NeedFallBackTryTimes) {
                            icoutMG = 0;
                            onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, data);
                        } else {
                            // End Immediately and return NO_EMV_APPS
                            onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                        }
                    } else {
                        // End Immediately and return NO_EMV_APPS
                        onReturnTransactionResult(ContantPara.TransactionResult.NO_EMV_APPS);
                    }
                }
                break;

            default:
                onReturnTransactionResult(ContantPara.TransactionResult.SELECT_APP_FAIL);
                break;
        }
    }

    /**
     * Reports CANCELED without calling into the kernel.
     */
    public void cancelSelectApplication() {
        onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
    }
    //确认用户卡号

    public void sendConfirmCardnoResult(boolean bOK) {
        // Accepting resets the cancel flag and runs card authentication and CVM on the caller's
        // thread. Declining reports CANCELED.
        if (bOK == true) {
            g_iret = 0;
            StartCardAuth();
        } else if (bOK == false) {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
        }
    }

    /**
     * Same as the one-argument overload; dataString is ignored.
     */
    public void sendFinalConfirmResult(boolean bOK, String dataString) {
        if (bOK == true) {
            g_iret = 0;
            emv_proc_afterEnterPin();
        } else {
            if (bOK == false) {
                onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
            }
        }
    }

    //最终确认
    public void sendFinalConfirmResult(boolean bOK) {
        // Accepting runs risk analysis on the caller's thread, which may end in an online request.
        if (bOK == true) {
            g_iret = 0;
            emv_proc_afterEnterPin();
        } else if (bOK == false) {
            onReturnTransactionResult(ContantPara.TransactionResult.CANCELED);
        }
    }

    /**
     * Gives the host's answer to the kernel and reports the final result. sOnlineResult true (host
     * reached) becomes 0 for SetProcF55, false becomes 1. respDataString is the issuer response in
     * hex, sent with its byte length. sOnlineResult must not be null, because it is unboxed.
     * Returns the kernel status.
     */
    public int sendOnlineProcessResult(Boolean sOnlineResult, String respDataString) {
        int Iret = -1;
        // Example: a host reply "8A023030" is 8 characters, so 4 bytes are passed.
        int sOnline = sOnlineResult == true ? 0 : 1;
        // An empty or null response goes to the kernel as no data.
        if (respDataString != null && !respDataString.equals("")) {
            Iret = UROPElibJni.SetProcF55(Funs.StrToHexByte(respDataString), respDataString.length() / 2, sOnline);
        } else {
            Iret = UROPElibJni.SetProcF55(null, 0, sOnline);
        }

        // -0xDF is reported as an offline decline.
        if (Iret == -0xDF)//联机失败
        {
            Log.d(ACTIVITY_TAG, "unable go online, offline decline(Z3)");
            onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_DECLINED);
        } else if (Iret != 0) {
            onReturnTransactionResult(ContantPara.TransactionResult.ONLINE_DECLINED);
        } else {
            // On approval the signature prompt comes before the result when the CVM was signature.
            if (g_CVMTYPE == _NEED_SIGNED) {
                onRequestDisplayText(ContantPara.DisplayText.APPROVED_PLEASE_SIGN);
            }
            // 8A为"Y3"时为无法联机的脱机批准
            if (!sOnlineResult && getValByTag(0x8A).toUpperCase().equals("5933")) {
                Log.d(ACTIVITY_TAG, "Unable to go online, offline approved (Y3)");
                onReturnTransactionResult(ContantPara.TransactionResult.OFFLINE_APPROVAL);
            } else {
                onReturnTransactionResult(ContantPara.TransactionResult.ONLINE_APPROVAL);
            }
        }
        return Iret;
    }

    /**
     * Accepts the request and does nothing with it.
     */
    public void findCAPKLocation(Hashtable<String, String> getCAPKLocation) {
    }

    public void enableInputAmount(Hashtable<String, Object> entryParams) {
    }

    //清空公钥文件列表
    public Boolean clearCAPK() {

        // Returns a boxed Boolean, true only when the kernel reports 0.
        int iret = UROPElibJni.ClearCAPK();
        if (iret == 0) {
            return true;

        } else {
            return false;
        }
    }


    public void disableInputAmount() {

    }

    public void getEmvReportList() {
    }

    public void getEmvReport(String reportName) {
    }

    public void readAID(String aid) {
    }

    /**
     * type 3 calls the kernel with no data, and any updatedata is ignored. Other types need a
     * non-empty hex string, which is converted to bytes. Returns true only when the kernel reports
     * 0.
     */
    public boolean updateExceptFile(int type, String updatedata) {
        // updatedata is not checked for type 3, so null is accepted there.
        if (type == 3) {
            int iret = UROPElibJni.updateExceptFile(3, null, 0);
            if (iret == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (TextUtils.isEmpty(updatedata)) {
                return false;
            }
            // Odd-length hex is handled by StrToHexByte, and its byte length is what the kernel
            // receives.
            byte[] data = Funs.StrToHexByte(updatedata);
            int iret = UROPElibJni.updateExceptFile(type, data, data.length);
            if (iret == 0) {
                return true;
            } else {
                return false;
            }
        }
    }
    
    //设置AID

    public boolean updateAID(Hashtable<String, String> aid) {

        // Packs one AID's parameters into a TLV buffer of up to 300 bytes and stores it in the
        // kernel. "aid", "appVersion", the three contact TAC keys and "defaultDDOL" are required,
        // because tag_str_toTLV cannot take null. Defaults fill AppSelIndicator,
        // TerminalAppPriority, terminalFloorLimit and terminalFloorLimitCheck, and the other
        // optional keys are left out when absent.
        String tmpval = "";
        byte[] tmpbuf = new byte[300];
        int index = 0;
        tmpval = aid.get("aid");
        // index is the running write position returned by each call.
        index = tag_str_toTLV(tmpbuf, index, 0x9F06, tmpval);
        tmpval = aid.get("appVersion");
        index = tag_str_toTLV(tmpbuf, index, 0x9F09, tmpval);

        // When a key is missing, the "00" default is written instead of omitting the tag.
        tmpval = aid.get("AppSelIndicator");
        if (tmpval == null) {
            tmpval = "00";
        }
        index = tag_str_toTLV(tmpbuf, index, 0xDF01, tmpval);

        tmpval = aid.get("TerminalAppPriority");
        if (tmpval == null) {
            tmpval = "00";
        }
        index = tag_str_toTLV(tmpbuf, index, 0xDF02, tmpval);

        tmpval = aid.get("contactTACDefault");
        index = tag_str_toTLV(tmpbuf, index, 0xDF11, tmpval);
        tmpval = aid.get("contactTACDenial");
        // TAC Denial is written under DF13 and TAC Online under DF12, the reverse of their order
        // in the key list.
        index = tag_str_toTLV(tmpbuf, index, 0xDF13, tmpval);
        tmpval = aid.get("contactTACOnline");
        index = tag_str_toTLV(tmpbuf, index, 0xDF12, tmpval);

        tmpval = aid.get("defaultTDOL");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF22, tmpval);
        }
        tmpval = aid.get("defaultDDOL");
        // Unlike defaultTDOL, defaultDDOL has no null check.
        index = tag_str_toTLV(tmpbuf, index, 0xDF14, tmpval);

        tmpval = aid.get("ThresholdValue");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF15, tmpval);
        }
        tmpval = aid.get("TargetPercentage");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF17, tmpval);
        }
        tmpval = aid.get("MaxTargetPercentage");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF16, tmpval);
        }

        //Set contactless CVM limit
        tmpval = aid.get("contactlessCVMRequiredLimit");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF21, tmpval);
        }

        //Set contactless floor limit
        tmpval = aid.get("contactlessFloorLimit");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF19, tmpval);
        }

        //Set contactless transaction limit
        tmpval = aid.get("contactlessTransactionLimit");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0xDF20, tmpval);
        }

        // Missing floor limit gives four zero bytes.
        tmpval = aid.get("terminalFloorLimit");
        if (tmpval == null) {
            tmpval = "00000000";
        }
        index = tag_str_toTLV(tmpbuf, index, 0x9F1B, tmpval);

        tmpval = aid.get("AcquirerIdentifier");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0x9F01, tmpval);
        }

        tmpval = aid.get("TerminalCapabilities");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0x9F33, tmpval);
        }
        tmpval = aid.get("terminalCountryCode");
        if (tmpval != null) {
            index = tag_str_toTLV(tmpbuf, index, 0x9F1A, tmpval);
        }

        tmpval = aid.get("terminalFloorLimitCheck");
        if (tmpval == null) {
            tmpval = "01";
        }
        // DF23 is always written, and a missing value defaults to 01.
        index = tag_str_toTLV(tmpbuf, index, 0xDF23, tmpval);
        // index is now the total TLV length in bytes.
        int istatus = UROPElibJni.updateAID(tmpbuf, index);
        if (istatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    //清空AID文件列表

    public Boolean clearAID() {

        // Returns a boxed Boolean, true only when the kernel reports 0.
        int iret = UROPElibJni.ClearAID();
        if (iret == 0) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Writes a CAPK using a different tag set from updateCAPK. DF06 01 and DF07 04 are fixed, the
     * expiry is a fixed literal, and no exponent is written. Returns true only when the kernel
     * reports 0. rid, index and modulus must be non-null hex strings.
     */
    public boolean updateCAPK_SM(CAPK CAPKMessage) {
        int CAPKIndex = 0;
        byte[] tmpbuf = new byte[500];
        // 38 hex characters, giving 19 bytes, used when the checksum is empty.
        String tmpval2 = "00000000000000000000000000000000000000";
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0x9F06, CAPKMessage.rid);
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0x9F22, CAPKMessage.index);


        // Fixed value written for every key stored by this method.
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF06, "01");

        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF05, "20401231");

        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF02, CAPKMessage.modulus);
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF07, "04");

        // TextUtils.isEmpty treats null and "" the same, so either selects the fixed string.
        if (!TextUtils.isEmpty(CAPKMessage.checksum)) {
            CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF03, CAPKMessage.checksum);
        } else {
            CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF03, tmpval2);
        }
        // CAPKIndex is the total encoded length. A 248-byte modulus alone takes 251 bytes with its
        // header, well within the 500-byte buffer.
        int istatus = UROPElibJni.updateCAPK(tmpbuf, CAPKIndex);
        if (istatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    //设置公钥文件

    public boolean updateCAPK(CAPK CAPKMessage) {
        // Standard CAPK record: RID, index, exponent (DF04), fixed expiry literal, modulus and
        // checksum, the same checksum default as updateCAPK_SM. Returns true only when the kernel
        // reports 0. rid, index, exponent and modulus must be non-null hex strings.
        int CAPKIndex = 0;
        byte[] tmpbuf = new byte[500];
        String tmpval2 = "00000000000000000000000000000000000000";
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0x9F06, CAPKMessage.rid);
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0x9F22, CAPKMessage.index);

        // Example: exponent "03" writes DF 04 01 03.
        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF04, CAPKMessage.exponent);

        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF05, "20401231");

        CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF02, CAPKMessage.modulus);

        if (!TextUtils.isEmpty(CAPKMessage.checksum)) {
            CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF03, CAPKMessage.checksum);
        } else {
            CAPKIndex = tag_str_toTLV(tmpbuf, CAPKIndex, 0xDF03, tmpval2);
        }
        int istatus = UROPElibJni.updateCAPK(tmpbuf, CAPKIndex);
        if (istatus == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets kernel options from the device model. An empty model is replaced with a default name,
     * "i9100" turns on that kernel mode, and the refund-CVM option is always set to 0.
     */
    public void SetModelName() {
        String model = android.os.Build.MODEL;

        // Makes the contains check below safe against a null model.
        if (TextUtils.isEmpty(model)) {
            model = "i9000S";
        }

        if (model.contains("i9100")) {
            PayPassApiJni.IsI9100Mode(1);
        }

        // Called whatever the model.
        PayPassApiJni.EnableRefundCVMForVisa(0);
    }

    /**
     * params is ignored and the ICCOpen status is not returned.
     */
    public void powerOnIcc(Hashtable<String, Object> params) {
        UROPElibJni.ICCOpen();
    }

    public void powerOffIcc() {
        UROPElibJni.ICCClose();
    }

    /**
     * Sends one APDU to the contact card and returns its response. "apdu" is hex text.
     * "apduLength" is its length in hex characters, halved before sending; it must be an Integer.
     * Returns null if sending fails, otherwise a table with the response hex and its byte count.
     */
    public Hashtable<String, Object> sendApdu(Hashtable<String, Object> params) {
        int iret = -1;
        byte[] tempbuf = new byte[300];
        int[] respLen = new int[5];
        byte[] outData = new byte[300];
        int Apdu_len = 0;
        String Apdu = null;
        String Apduresp = null;
        Hashtable<String, Object> ret = new Hashtable<String, Object>();

        // Without "apdu", the 300-byte zero buffer is sent with whatever length was given.
        if (params.containsKey("apdu")) {
            Apdu = params.get("apdu").toString();
            tempbuf = Funs.StrToHexByte(Apdu);
        }

        // Example: "00A40400" with apduLength 8 sends 4 bytes.
        if (params.containsKey("apduLength")) {
            Apdu_len = (Integer) params.get("apduLength");
        }

        // apduLength is trusted and is not compared with the actual byte count.
        iret = UROPElibJni.sendApdu(tempbuf, Apdu_len / 2);

        if (iret != 0) {
            return null;
        } else {
            // respLen[0] is the response length in bytes. The responseApdu status is not checked.
            iret = UROPElibJni.responseApdu(outData, respLen);
            Apduresp = Funs.bytesToHexString(Arrays.copyOf(outData, respLen[0]));
            ret.put("apdu", Apduresp);
            ret.put("apduLength", Apduresp.length() / 2);
        }

        return ret;
    }

    /**
     * Reads one terminal setting by tag and returns it as trimmed text. Example: "9F1A" gives
     * index 0x9F1A, and "9C" gives 0x9C. A two-byte tag whose second byte is 00 falls back to its
     * first byte alone. The kernel status is ignored, so a failed read returns "".
     */
    public String readTerminalSetting(String itag) {
        String Res = "";
        int iret = 0;
        int index = 0;
        byte[] tempbuf = new byte[100];
        // itag must give at least one byte, or the index read below fails.
        byte[] tempbuf2 = Funs.StrToHexByte(itag);
        // The second byte is used only when present and nonzero.
        if (tempbuf2.length > 1 && tempbuf2[1] != 0) {
            index = ((tempbuf2[0] & 0xff) << 8) | (tempbuf2[1] & 0xff);
        } else {
            index = tempbuf2[0] & 0xff;
        }

        LOG.i(ACTIVITY_TAG, String.format("readTerminalSetting itag:%02x", index));
        iret = UROPElibJni.EmvGetTerminalSeting(index, tempbuf);
        // The whole 100-byte buffer is decoded. trim removes trailing NUL and space padding as
        // well as leading whitespace.
        Res = new String(tempbuf);
        Res = Res.trim();
        LOG.d(ACTIVITY_TAG, "EmvGetTerminalSeting:" + Res);
        return Res;
    }

    /**
     * Passes the TLV text's bytes with the string's character count as the length, which match for
     * ASCII input. Returns true only when the kernel reports 0.
     */
    public boolean updateTerminalSetting(String itemTlvData) {
        int iret = UROPElibJni.EmvUpdateTerminalSetting(itemTlvData.getBytes(), itemTlvData.length());
        if (iret == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only the presence of "NeedFallBackTryTimes" in this table is read, by process_selectAppRet.
     */
    public void setTransParams(Hashtable<String, Object> transParams) {
        mTransParams = transParams;
    }

    /**
     * Reports the issuer-script field to the listener as hex with SUCCESS, or NO_OR_FAIL with
     * null. Returns the kernel status.
     */
    public int getIssuerScriptResult() {
        byte[] scriptData = new byte[256];
        int[] scriptLen = new int[2];
        int iret = UROPElibJni.GetF55ForScript(scriptData, scriptLen);
        if (iret == 0) {
            onReturnIssuerScriptResult(ContantPara.IssuerScriptResult.SUCCESS, Funs.bytes2HexString(scriptData, scriptLen[0]));
        } else {
            onReturnIssuerScriptResult(ContantPara.IssuerScriptResult.NO_OR_FAIL, null);
        }
        return iret;
    }

    /**
     * Magnetic-stripe-only polling for up to 30 s with the same track parsing as checkCard. A
     * readable track reports MSR and returns, and any other swipe reports BAD_SWIPE and keeps
     * polling. g_iret 1 stops it silently, and expiry reports TIMEOUT. Resets icoutMG, g_iret and
     * g_checkCardRun at the start.
     */
    private void checkMaginEMVfallBack() {
        MagManager magManager = new MagManager();
        Hashtable<String, String> result = new Hashtable<String, String>();
        icoutMG = 0;
        g_iret = 0;
        g_checkCardRun = 0;
        int validTrack = 0;
        magManager.open();
        // Uses the shared Funs timer, so other loops starting it change this deadline.
        Funs.startTimer(30000L);
        do {
            isRuningCheckCard = true;
            byte[] stripInfo = new byte[1024];
            byte[] cardNo = new byte[25];
            // A cancel returns without any callback.
            if (g_iret == 1) {
                isRuningCheckCard = false;
                return;
            }
            if (magManager.checkCard() == 0) {
                int allStripInfo = magManager.getAllStripInfo(stripInfo);
                // Over 8 bytes of strip data are needed before track 2 is parsed.
                if (allStripInfo > 8) {
                    // stripInfo[1] holds the track 1 length, and track 2 data starts four bytes
                    // past it (track1Len + 4).
                    int track1Len = stripInfo[1] & 0xff;
                    int pos = 1;
                    // 查找磁道中的'='分隔符
                    while (pos < 24) {
                        if (stripInfo[track1Len + 4 + pos] != '=') {
                            pos++;
                            continue;
                        }
                        // The separator must come after at least 12 leading characters for the
                        // track to count as valid. Example: a 16-digit account number puts '=' at
                        // position 16, so validTrack is 1.
                        if (pos > 11) {
                            validTrack = 1;
                        }
                        break;
                    }
                    // The four expiry digits follow '=', so the first service-code digit sits at
                    // pos + 5.
                    int track2Start = track1Len + 4;
                    byte chipTag = stripInfo[track2Start + pos + 5];
                    System.arraycopy(stripInfo, track2Start, cardNo, 0, pos);
                }
                // At least 16 bytes of strip data and a valid track are required for MSR.
                // validTrack is not reset between swipes.
                if (allStripInfo >= 16 && validTrack != 0) {
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    data.put("StripInfo", Funs.bytes2HexString(stripInfo, allStripInfo));
                    data.put("CardNo", new String(cardNo).trim());
                    onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, data);
                    isRuningCheckCard = false;
                    return;
                }
                // A fresh empty table is sent with BAD_SWIPE, and it is also what TIMEOUT reports.
                result = new Hashtable<String, String>();
                onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, result);
            }
        } while (Funs.checkTimer() != 0);
        // Reached only when the timer expires before a valid swipe or a cancel.
        LOG.d(ACTIVITY_TAG, "time out");
        onReturnCheckCardResult(ContantPara.CheckCardResult.TIMEOUT, result);
        isRuningCheckCard = false;
    }

    /**
     * Blocks until the contact card is removed, checking every 100 ms. Removal returns with no
     * callback. A cancel (g_iret 1) reports CANCEL after the wait.
     */
    public void onCheckCardisOut() {
        byte[] atrBuf = new byte[100];
        do {
            // Any nonzero ICCCheck result counts as removed, including errors.
            int iret = UROPElibJni.ICCCheck(atrBuf);
            LOG.i(ACTIVITY_TAG, "ICCCheck onCheckCardisOut ret:" + iret);
            if (iret != 0) {
                return;
            }
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (g_iret != 1);
        // Reached only through a cancel while the card was still inserted.
        onReturnCheckCardResult(ContantPara.CheckCardResult.CANCEL, new Hashtable<String, String>());
    }

    /**
     * Opens the contact reader and waits up to timeout ms for the card to be removed, checking
     * every 200 ms. Returns true on removal and false on timeout, and closes the reader in both
     * cases.
     */
    public boolean CheckCardIsOut(long timeout) {
        byte[] atrBuf = new byte[100];
        // The ICCOpen status is only logged, and polling proceeds either way.
        int iret = UROPElibJni.ICCOpen();
        LOG.i(ACTIVITY_TAG, "CheckCardIsOut ICCOpen() ret:" + iret);
        Funs.startTimer(timeout);
        while (true) {
            int checkRet = UROPElibJni.ICCCheck(atrBuf);
            LOG.i(ACTIVITY_TAG, "CheckCardIsOut ret:" + checkRet);
            if (checkRet != 0) {
                UROPElibJni.ICCClose();
                return true;
            }
            if (Funs.checkTimer() == 0) {
                UROPElibJni.ICCClose();
                return false;
            }
            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends a running CheckCardIsOutDuringTrans wait. Returns true when a wait was active
     * (CloseFlag false), false otherwise.
     */
    public boolean CloseCheckCardIsOutDuringTrans() {
        if (!CloseFlag) {
            CloseFlag = true;
            return true;
        }
        return false;
    }

    /**
     * Waits up to timeout ms for card removal without opening or closing the reader, checking
     * every 500 ms. True means removed; false means timeout or a stop request. synchronized
     * serialises concurrent waits. The stop method is not synchronized, so it can still interrupt.
     */
    public synchronized boolean CheckCardIsOutDuringTrans(long timeout) {
        byte[] atrBuf = new byte[100];
        // Cleared on entry so only a close request made during this wait can stop it.
        CloseFlag = false;
        Funs.startTimer(timeout);
        while (true) {
            int iret = UROPElibJni.ICCCheck(atrBuf);
            LOG.i(ACTIVITY_TAG, "CheckCardIsOutDuringTrans ret:" + iret);
            if (iret != 0) {
                return true;
            }
            if (Funs.checkTimer() == 0) {
                LOG.i(ACTIVITY_TAG, "CheckCardIsOutDuringTrans Timeout!!!");
                return false;
            }
            // Checked after the card and timer checks, so a stop request takes effect within one
            // 500 ms sleep.
            if (CloseFlag) {
                LOG.i(ACTIVITY_TAG, "CheckCardIsOutDuringTrans User cancel!!!");
                return false;
            }
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Polls the readers chosen by "checkCardMode" (all three by default), in the order chip,
     * cancel, magnetic stripe, contactless, timeout. It reports the first card found through
     * onReturnCheckCardResult. Failed chip reads and chip-card swipes are counted towards fallback
     * (threshold "NeedFallBackTryTimes", default 3). With "supportYSL" true, several intermediate
     * reports return immediately instead of continuing to poll. Blocks the caller until a result.
     */
    public void checkCard(Hashtable<String, Object> params) {
        MagManager magManager = new MagManager();
        Hashtable<String, String> result = new Hashtable<String, String>();
        boolean bCardMode_ICC = false;
        boolean bCardMode_PICC = false;
        boolean bCardMode_MAG = false;
        int hasTimeout = 0;
        int validTrack = 0;
        boolean supportYSL = false;
        // -1 so that the first failed chip read, after ++, brings the counter to 0.
        icoutMG = -1;
        g_iret = 0;
        g_checkCardRun = 0;
        int fallbackSwitch = 0;
        byte[] atrBuf = new byte[100];
        // Only one polling loop may run at a time. A second call reports DEVICE_BUSY and returns.
        if (isRuningCheckCard) {
            onReturnCheckCardResult(ContantPara.CheckCardResult.DEVICE_BUSY, new Hashtable<String, String>());
            return;
        }
        long timeout = 30000L;
        if (params.containsKey("supportYSL")) {
            supportYSL = (Boolean) params.get("supportYSL");
        }
        // "NeedFallBackTryTimes" is read through toString, so either an Integer or a string works.
        int needFallBackTryTimes;
        if (params.containsKey("NeedFallBackTryTimes")) {
            needFallBackTryTimes = Integer.valueOf(params.get("NeedFallBackTryTimes").toString());
        } else {
            needFallBackTryTimes = 3;
        }
        LOG.d(ACTIVITY_TAG, "NeedFallBackTryTimes:" + needFallBackTryTimes);
        // The timer only ends polling when "checkCardTimeout" was supplied (hasTimeout 1). Without
        // it the loop runs until a card or a cancel.
        if (params.containsKey("checkCardTimeout")) {
            timeout = Long.valueOf(params.get("checkCardTimeout").toString());
            hasTimeout = 1;
        }
        if (params.containsKey("FallbackSwitch") && params.get("FallbackSwitch").toString().equals("1")) {
            fallbackSwitch = 1;
        }
        // Values outside 1000–60000 ms become 30000. Example: 90000 with the key present gives a
        // 30 s timeout. Without the key the timer still starts but is never checked.
        if (timeout > 60000L || timeout < 1000L) {
            timeout = 30000L;
        }
        Funs.startTimer(timeout);
        // Must hold a ContantPara.CheckCardMode. Modes not in the switch enable all three readers.
        if (params.containsKey("checkCardMode")) {
            ContantPara.CheckCardMode mode = (ContantPara.CheckCardMode) params.get("checkCardMode");
            switch (mode) {
                case SWIPE:
                    bCardMode_MAG = true;
                    break;
                case INSERT:
                    bCardMode_ICC = true;
                    break;
                case TAP:
                    bCardMode_PICC = true;
                    break;
                case SWIPE_OR_TAP:
                    bCardMode_MAG = true;
                    bCardMode_PICC = true;
                    break;
                case INSERT_OR_TAP:
                    bCardMode_ICC = true;
                    bCardMode_PICC = true;
                    break;
                case SWIPE_OR_INSERT:
                    bCardMode_ICC = true;
                    bCardMode_MAG = true;
                    break;
                default:
                    bCardMode_ICC = true;
                    bCardMode_PICC = true;
                    bCardMode_MAG = true;
                    break;
            }
        } else {
            bCardMode_ICC = true;
            bCardMode_PICC = true;
            bCardMode_MAG = true;
        }
        // The chip reader is not opened here; only the magnetic and contactless readers are.
        if (bCardMode_MAG) {
            magManager.open();
        }
        if (bCardMode_PICC) {
            UROPElibJni.PIccOpen();
        }
        LOG.d(ACTIVITY_TAG, "bCardMode_ICC = " + bCardMode_ICC);
        LOG.d(ACTIVITY_TAG, "bCardMode_MAG = " + bCardMode_MAG);
        LOG.d(ACTIVITY_TAG, "bCardMode_PICC = " + bCardMode_PICC);
        // isRuningCheckCard is set on every pass, so cancelCheckCard can stop the loop at any
        // point.
        while (true) {
            isRuningCheckCard = true;
            int iccRet;
            // With the chip reader disabled, iccRet is forced nonzero so the chip branch is
            // skipped.
            if (bCardMode_ICC) {
                iccRet = UROPElibJni.ICCCheck(atrBuf);
            } else {
                iccRet = 1;
            }
            LOG.d(ACTIVITY_TAG, "ICCCheck ret:" + iccRet);
            if (iccRet != 0) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isRuningCheckCard = false;
                }
            } else {
                byte[] atr = new byte[100];
                int[] atrLen = new int[10];
                // A detected card is reset. Success leads to the ATR check, failure to NOT_ICC.
                int resetRet = UROPElibJni.IccReset(atr, atrLen);
                LOG.i(ACTIVITY_TAG, "IccReset ATR:" + Funs.bytes2HexString(atr, atrLen[0]));
                if (resetRet == 0) {
                    ATR atrChecker = new ATR();
                    // A nonzero result means the ATR was rejected.
                    int checkATR = atrChecker.checkATR(atr, atrLen[0]);
                    LOG.i(ACTIVITY_TAG, "checkATR iret:" + checkATR);
                    if (checkATR != 0) {
                        // A rejected ATR sets the counter to the threshold at once, so a later
                        // swipe of a chip card is accepted as MSR.
                        icoutMG = needFallBackTryTimes;
                        onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, result);
                        if (supportYSL) {
                            isRuningCheckCard = false;
                            return;
                        }
                        // Waits for the card to be removed, then keeps polling.
                        onCheckCardisOut();
                        continue;
                    }
                    // An accepted chip card resets the counter and sets interface type 0, then
                    // reports INSERTED_CARD after closing the other readers.
                    icoutMG = -1;
                    g_checkCardRun = 1;
                    g_CardInterfaceType = 0;
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.INSERTED_CARD, data);
                    isRuningCheckCard = false;
                    if (bCardMode_PICC) {
                        UROPElibJni.PIccClose();
                    }
                    if (bCardMode_MAG) {
                        magManager.close();
                    }
                    return;
                }
                // A failed reset reports NOT_ICC, waits for removal and counts the attempt.
                result = new Hashtable<String, String>();
                onReturnCheckCardResult(ContantPara.CheckCardResult.NOT_ICC, result);
                if (supportYSL) {
                    isRuningCheckCard = false;
                    return;
                }
                // Blocks until removal, so later readers are not polled while the card is still
                // in.
                onCheckCardisOut();
                // Example with threshold 3: the counter goes -1 to 0, 1, 2 on the first three
                // failures, and the fourth makes it 3 and reports NEED_FALLBACK.
                if (++icoutMG >= needFallBackTryTimes) {
                    result = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.NEED_FALLBACK, result);
                    if (supportYSL) {
                        isRuningCheckCard = false;
                        return;
                    }
                }
            }
            byte[] stripInfo = new byte[1024];
            byte[] cardNo = new byte[24];
            byte[] chipTag = new byte[2];
            // Cancel check for each pass. It closes whichever readers were opened and reports
            // CANCEL.
            if (g_iret == 1) {
                onReturnCheckCardResult(ContantPara.CheckCardResult.CANCEL, new Hashtable<String, String>());
                if (bCardMode_PICC) {
                    UROPElibJni.PIccClose();
                }
                if (bCardMode_MAG) {
                    magManager.close();
                }
                isRuningCheckCard = false;
                return;
            }
            // Only reached once per pass after the chip check, and only if the magnetic reader is
            // enabled.
            if (bCardMode_MAG && magManager.checkCard() == 0) {
                int allStripInfo = magManager.getAllStripInfo(stripInfo);
                if (allStripInfo > 8) {
                    // Same track layout as checkMaginEMVfallBack: track 1 length at index 1, track
                    // 2 starting at track1Len + 4.
                    int track1Len = stripInfo[1] & 0xff;
                    int pos = 1;
                    // 查找磁道中的'='分隔符
                    while (pos < 24) {
                        if (stripInfo[track1Len + 4 + pos] != '=') {
                            pos++;
                            continue;
                        }
                        if (pos > 11) {
                            validTrack = 1;
                        }
                        break;
                    }
                    // chipTag[0] takes the first service-code digit, four characters after '='.
                    int track2Start = track1Len + 4;
                    // Example: '=' at position 16 puts this digit at track2Start + 21.
                    chipTag[0] = stripInfo[track2Start + pos + 5];
                    System.arraycopy(stripInfo, track2Start, cardNo, 0, pos);
                }
                LOG.d(ACTIVITY_TAG, "mMagManager.checkCard allLen:" + allStripInfo);
                // A short or invalid track ends detection with BAD_SWIPE, unlike
                // checkMaginEMVfallBack, which keeps polling.
                if (allStripInfo < 16 || validTrack == 0) {
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    onReturnCheckCardResult(ContantPara.CheckCardResult.BAD_SWIPE, data);
                    isRuningCheckCard = false;
                    magManager.close();
                    if (bCardMode_PICC) {
                        UROPElibJni.PIccClose();
                    }
                    return;
                }
                // 服务码首位为'2'或'6'表示芯片卡
                if (fallbackSwitch != 0 || chipTag[0] != '2' && chipTag[0] != '6') {
                    // Reached when the fallback switch is on or the card has no chip. The track is
                    // accepted as MSR and the readers are closed.
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    data.put("StripInfo", Funs.bytes2HexString(stripInfo, allStripInfo));
                    data.put("CardNo", new String(cardNo).trim());
                    onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, data);
                    isRuningCheckCard = false;
                    magManager.close();
                    if (bCardMode_PICC) {
                        UROPElibJni.PIccClose();
                    }
                    return;
                }
                LOG.i(ACTIVITY_TAG, "(FallbackSwitch==0)&&(chipTag[0] == '2' || chipTag[0] == '6') icoutMG:" + icoutMG);
                // A chip card swiped after enough failed chip attempts is accepted as MSR, and the
                // counter resets to 0.
                if (icoutMG >= needFallBackTryTimes) {
                    icoutMG = 0;
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    data.put("StripInfo", Funs.bytes2HexString(stripInfo, allStripInfo));
                    data.put("CardNo", new String(cardNo).trim());
                    onReturnCheckCardResult(ContantPara.CheckCardResult.MSR, data);
                    isRuningCheckCard = false;
                    magManager.close();
                    if (bCardMode_PICC) {
                        UROPElibJni.PIccClose();
                    }
                    return;
                }
                Hashtable<String, String> data = new Hashtable<String, String>();
                // A chip card swiped too early is refused with USE_ICC_CARD and polling continues.
                onReturnCheckCardResult(ContantPara.CheckCardResult.USE_ICC_CARD, data);
                if (supportYSL) {
                    isRuningCheckCard = false;
                    return;
                }
                // Kept so a later timeout reports this last data table.
                result = data;
            }
            int piccRet;
            // With the contactless reader disabled, piccRet is forced nonzero.
            if (bCardMode_PICC) {
                piccRet = UROPElibJni.PIccCheck();
            } else {
                piccRet = 1;
            }
            // A tap sets interface type 1, closes only the magnetic reader and reports
            // TAP_CARD_DETECTED.
            if (piccRet == 0) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                g_CardInterfaceType = 1;
                LOG.i(ACTIVITY_TAG, "card is ContantPara.CheckCardResult.TAP_CARD_DETECTED---");
                onReturnCheckCardResult(ContantPara.CheckCardResult.TAP_CARD_DETECTED, data);
                isRuningCheckCard = false;
                if (bCardMode_MAG) {
                    magManager.close();
                }
                return;
            }
            // -2 means more than one card in the field, and detection ends with MULT_CARD.
            if (piccRet == -2) {
                onReturnCheckCardResult(ContantPara.CheckCardResult.MULT_CARD, result);
                isRuningCheckCard = false;
                if (bCardMode_PICC) {
                    UROPElibJni.PIccClose();
                }
                if (bCardMode_MAG) {
                    magManager.close();
                }
                return;
            }
            // Timeout applies only when a timeout was supplied, and reports the last intermediate
            // result table.
            if (Funs.checkTimer() == 0 && hasTimeout != 0) {
                LOG.i(ACTIVITY_TAG, "time out");
                onReturnCheckCardResult(ContantPara.CheckCardResult.TIMEOUT, result);
                isRuningCheckCard = false;
                if (bCardMode_PICC) {
                    UROPElibJni.PIccClose();
                }
                if (bCardMode_MAG) {
                    magManager.close();
                }
                return;
            }
        }
    }

    /**
     * Each on... forwarder below checks for a listener and drops the event when none is set.
     */
    public void onRequestSetAmount() {
        if (mEmvListener != null) {
            mEmvListener.onRequestSetAmount();
        }
    }

    void onReturnIssuerScriptResult(ContantPara.IssuerScriptResult result, String script) {
        if (mEmvListener != null) {
            mEmvListener.onReturnIssuerScriptResult(result, script);
        }
    }

    public void onRequestOfflinePINVerify(ContantPara.PinEntrySource source, int pinMode, Bundle bundle) {
        if (mEmvListener != null) {
            mEmvListener.onRequestOfflinePINVerify(source, pinMode, bundle);
        }
    }

    void onReturnCheckCardResult(ContantPara.CheckCardResult result, Hashtable<String, String> data) {
        if (mEmvListener != null) {
            mEmvListener.onReturnCheckCardResult(result, data);
        }
    }

    void onRequestSelectApplication(ArrayList<String> list) {
        if (mEmvListener != null) {
            mEmvListener.onRequestSelectApplication(list);
        }
    }

    void onRequestPinEntry(ContantPara.PinEntrySource source) {
        if (mEmvListener != null) {
            mEmvListener.onRequestPinEntry(source);
        }
    }

    void onRequestOfflinePinEntry(ContantPara.PinEntrySource source, int pinTryCount) {
        if (mEmvListener != null) {
            mEmvListener.onRequestOfflinePinEntry(source, pinTryCount);
        }
    }

    void onRequestConfirmCardno() {
        if (mEmvListener != null) {
            mEmvListener.onRequestConfirmCardno();
        }
    }

    void onRequestFinalConfirm() {
        if (mEmvListener != null) {
            mEmvListener.onRequestFinalConfirm();
        }
    }

    void onRequestOnlineProcess(String tlv, String data) {
        if (mEmvListener != null) {
            mEmvListener.onRequestOnlineProcess(tlv, data);
        }
    }

    void onReturnBatchData(String tlv) {
        if (mEmvListener != null) {
            mEmvListener.onReturnBatchData(tlv);
        }
    }

    /**
     * The single exit point for contact transaction outcomes in this class.
     */
    void onReturnTransactionResult(ContantPara.TransactionResult result) {
        if (mEmvListener != null) {
            mEmvListener.onReturnTransactionResult(result);
        }
    }

    void onRequestDisplayText(ContantPara.DisplayText text) {
        if (mEmvListener != null) {
            mEmvListener.onRequestDisplayText(text);
        }
    }

    /**
     * Sends the card data first (which also sends the remove-card prompt), then asks the listener
     * to go online.
     */
    public void onUPINFCrequestOnline(String qPBOCTYPE) {
        returnUPINfcCardData(qPBOCTYPE);
        if (mEmvListener != null) {
            mEmvListener.onNFCrequestOnline();
        }
    }

    public void onNFCrequestTipsConfirm(ContantPara.NfcTipMessageID id, String msg) {
        if (mEmvListener != null) {
            mEmvListener.onNFCrequestTipsConfirm(id, msg);
        }
    }

    public void onReturnNfcCardData(Hashtable<String, String> data) {
        if (mEmvListener != null) {
            mEmvListener.onReturnNfcCardData(data);
        }
    }

    /**
     * Does not reach the listener directly. It only sends the contactless card data, using the
     * isQpboc format or the kernel tag format.
     */
    public void onNFCrequestOnline() {
        if (isQpboc) {
            returnUPINfcCardData("online pin");
        } else {
            returnNfcCardData();
        }
    }

    /**
     * For a non-isQpboc offline approval, the card data is sent before the result so the listener
     * gets both.
     */
    public void onNFCTransResult(ContantPara.NfcTransResult result) {
        if (result == ContantPara.NfcTransResult.OFFLINE_APPROVAL && !isQpboc) {
            returnNfcCardData();
        }
        if (mEmvListener != null) {
            LOG.d(ACTIVITY_TAG, "onTransResult result=" + result);
            mEmvListener.onNFCTransResult(result);
        }
    }

    public void onNFCErrorInfor(ContantPara.NfcErrMessageID id, String msg) {
        if (mEmvListener != null) {
            mEmvListener.onNFCErrorInfor(id, msg);
        }
    }

    /**
     * type, lasttimeFlag and msg are passed on unchanged. selectApplication calls it with 1 and 0
     * for an online PIN.
     */
    public void onNFCrequestImportPin(int type, int lasttimeFlag, String msg) {
        LOG.i(ACTIVITY_TAG, "requestImportPin");
        if (mEmvListener != null) {
            mEmvListener.onNFCrequestImportPin(type, lasttimeFlag, msg);
        }
    }
}
