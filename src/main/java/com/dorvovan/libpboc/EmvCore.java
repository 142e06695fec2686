/*
 * Wraps a native kernel behind one shared instance and bridges it to app code through blocking
 * requests. Native methods, declared here without bodies, take configuration and run the
 * transaction, which runEmvProcessFlow starts after storing the caller's EmvCallback in a static
 * field. Each request method builds a model object, calls one callback method and blocks on a
 * one-count CountDownLatch. A response method, called from another thread, sets the static result
 * string and counts the latch down, so the request returns that string or "-1". An optional static
 * ExternalReader carries APDU exchanges when one is registered.
 */
package com.dorvovan.libpboc;

import app.model.CryptoBlock;
import app.model.DeviceConfig;
import app.model.Label;
import app.model.NamePair;
import app.model.StatusByte;
import app.model.TransactionData;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvCore {

    private EmvCore() {
    }

    /**
     * Returns the object stored in the static instance field, which is created during class
     * initialisation by a constructor with an empty body.
     */
    public static EmvCore getInstance() {
        return instance;
    }

    public native void init();

    public native int setIccConfigTLV(byte[] icconfig,byte[] tcharray,int iLen);
    public native void initEmvConfiguration();
    public native byte[] getIccReadTLV(byte[] tcharray,boolean reptag9ff51);
    public native int setTerminalAttribute(byte[] tcharray,int iLen);
    public native int setAid(byte[] tcharray,int iLen);
    public native int setCapk(byte[] tcharray,int iLen);
    public native void setAppId(String id);
    public native void clearLog();

    //交易
    private static EmvCallback callback;

    /**
     * The callback is static, so a second call replaces it for every request method, including
     * ones still waiting. Until this runs once, callback is null and every request method returns
     * "-1" without blocking.
     */
    public int runEmvProcessFlow(EmvTransData emvTransData, EmvCallback _Callback) {
        callback = _Callback;
        return emvProcessFlow1(emvTransData);
    }

    public native int emvProcessFlow1(EmvTransData emvTransData);
    public native int emvProcessFlow2(byte selApplIndex, byte[] onlineAuthFlag,byte[] arpc,byte[] iccRedata);
    public native void delAllCapk();
    public native void delAllAid();
    public native int delOneAid(byte[] aid,int LEN);
    public native int delOneCapk(byte[] rid,int index);
    /**
     * Takes an array of reader-limit records rather than one record, so several limit sets are
     * handed to the native side in a single call.
     */
    public native int setPaywaveDrl(DynamicReaderLimit[] dynamicReaderLimits);
    /**
     * Two separate arrays of the same record type are passed, one per scheme named in the
     * parameters, each built from DynamicReaderLimitForExpressPay objects.
     */
    public native int setExpresspayDrl(DynamicReaderLimitForExpressPay[] dynamicReaderLimitsForAmex,DynamicReaderLimitForExpressPay[] dynamicReaderLimitsForDiscover);

    public native int getQPBOCErrCode();
    public native void emvDebugLog(boolean istrue);
    public native int getEmvContectLessMode();
    public native boolean getSignNeed();
    public native int getAidNum();
    public native int getCapkNum();
    public native List<byte[]>  getAidList();
    public native List<byte[]> getCapkList();
    public native int selectAidFirst(byte selAidIndex,byte[] iccRetData);
    //pure
     public native void setPureImplOptions(byte pureOpt);
     public native int setPureKernelCapab(byte[] tag9F66array);
     public native int setPureMTOL(byte[] kernelArray,int len);
     public native void setPureTransTypeValueForAAT(byte value);

    public native int setContactAAC();
    public native void initUserSetTag();
    public native int getEmvContactlessCvmResult();
    public native int setJcbTIP(byte input[]);
    public native byte[] getJcbTIP();
    public native void setRupayTransType(byte type);
    public native int setEmvOfflineCipher( byte[] key,byte[] publicmodel);
    public native int contactlessAppendAidIntoKernel(int appendMode,byte num,byte[] appendAidArray);
    public native byte[] getPayWaveResult();
    public native boolean isPagoBancomatBTS();
    public native int setDigitBANCOMATKernelId(byte[] status, int statusLen,byte[] keyPar, int keyParLen);

    public native byte[] getEmvContactlessKernelId();

    public native int getBancomatSwitchInterface();
    public native void setContactlessSupportSPI(boolean value);
    public native int setOfflineEncipherPinPkData(byte[] key, int key_len);
    public native int setRupayServiceParam(InnerRupayServiceCommParam pIn, InnerRupayPRMACQKEY_L pInL, InnerRupayPRMACQKEY_NL[] pInNL);
    public native void setRupayParameter(byte type, byte kernelIndex);
    public native static void setMbcardCertSupport(boolean support);
    public native static void setRupayForceOnline(boolean isForceOnline);

    public native static void setExternalReader(int externalReader);
    /**
     * A non-null reader also switches the native side on through setExternalReader(1). Passing
     * null only clears the Java field and makes no native call.
     */
    public static void registerExternalReader(ExternalReader externalReader){
        if(externalReader != null){
            setExternalReader(1);
        }
        EmvCore.externalReader = externalReader;
    }

    public interface ExternalReader{
        int exchangeApdu(byte[] sendBuf,int sendLen,byte[] receiveBuf, int[] receiveLen);
        int exchangeApduShort(byte[] sendBuf,int sendLen);
    }

    /**
     * Static, so one registered reader serves all callers; exchangeApdu reads it on every call, so
     * registering a new reader takes effect on the next exchange.
     */
    private static ExternalReader externalReader = null;

    /**
     * Forwards the buffers unchanged and returns the reader's own result; with no reader
     * registered it returns -1 and leaves receiveBuf and receiveLen untouched.
     */
    public int exchangeApdu(byte[] sendBuf,int sendLen,byte[] receiveBuf, int[] receiveLen){
        if(externalReader != null){
            return externalReader.exchangeApdu(sendBuf,sendLen,receiveBuf,receiveLen);
        }
        return -1;
    }

    public int exchangeApduShort(byte[] sendBuf,int sendLen){
        return externalReader.exchangeApduShort(sendBuf,sendLen);
    }

    // Latch the request methods wait on until a response method answers
    private static CountDownLatch latch;
    /**
     * Written before countDown, so the waiting thread sees the value when await returns, because
     * CountDownLatch orders actions before countDown ahead of actions after a returned await. A
     * null here makes the request return "-1".
     */
    private static String result = "";

    /**
     * Each request method calls exactly one of these methods and then blocks. The implementation
     * must answer later, from another thread, through a response method or cancelTransaction;
     * answering inside the callback on the same thread would leave the request waiting for ever.
     */
    public interface EmvCallback {
        void onCardInfoRequest(TransactionData transactionData);
        void onCardNoRequest(Label label);
        void onAmountInput(DeviceConfig deviceConfig);
        void onSelectionRequest(NamePair namePair);
        void onAmountRequest();
        void onRefer();

        void onPinEntry();

        void onByteRequest(StatusByte statusByte);

        void onIntSelection(int i);

        void onCancel();
    }

    /**
     * Sets result to null before releasing the waiter, so the pending request returns "-1". With
     * no pending request it does nothing.
     */
    public void cancelTransaction() {
        Log.d("cancelTransaction", "cancelTransaction mController=" + latch);
        if (latch == null) {
            return;
        }
        result = null;
        Log.d("cancelTransaction", "cancelTransaction getCount=" + latch.getCount());
        // A latch already at zero has been released by a response; counting down again would have
        // no effect.
        if (latch.getCount() < 1) return;
        latch.countDown();

    }
    /**
     * The amount string is passed through as given and becomes the request's return value. A null
     * amount makes the request return "-1".
     */
    public void onAmountResponse(String amount) {
        Log.d("AmountResponse", "mController0=" + latch);
        if (latch == null) {
            return;
        }
        result = amount;
        latch.countDown();
        Log.d("onSetSelAppResponse", "mController1=" + latch);
    }
    /**
     * The index is returned as its decimal text; for example index 2 makes the waiting request
     * return "2".
     */
    public void onSetSelAppResponse(int index) {
        Log.d("onSetSelAppResponse", "mController0=" + latch);
        if (latch == null) return;
        Log.d("onSetSelAppResponse", "mController1=" + latch);
        result = String.valueOf(index);
        latch.countDown();
    }
    /**
     * Like the other boolean responses below, true yields "1" and false yields "-1", so a caller
     * cannot tell a false answer from a cancel or an interrupt.
     */
    public void onConfirmEcSwitchResponse(boolean confirm) {
        Log.d("ConfirmEcSwitchResponse", "mController0=" + latch);
        if (latch == null) {
            return;
        }
        result = confirm ? "1" : "-1";

        latch.countDown();
    }
    public void onConfirmResponse(boolean confirm) {
        if (latch == null) return;
        result = confirm ? "1" : "-1";

        latch.countDown();
    }
    public void onDecisionResponse(boolean confirm) {

        if (latch == null) return;
        result = confirm ? "1" : "-1";

        latch.countDown();
    }
    /**
     * Only the online case writes a value: online and execute gives "0", online without execute
     * gives "1". When IsOnline is false, result keeps the null set by the request, which then
     * returns "-1".
     */
    public void onOptionalResponse(boolean IsOnline, boolean IsExecute) {
        if (null == latch) return;
        if (IsOnline)
            result = IsExecute ? "0" : "1";
        latch.countDown();
    }
    public void onFlagResponse(boolean Execute) {
        if (latch == null) {
            return;
        }
        result = Execute ? "1" : "-1";

        latch.countDown();
    }
    public void onBoolResponse(boolean confirm) {
        if (latch == null) {
            return;
        }
        result = confirm ? "1" : "-1";

        latch.countDown();
    }
    public void onChoiceResponse(boolean flag) {
        if (latch == null) {
            return;
        }
        result = flag ? "1" : "-1";

        latch.countDown();
    }
    /**
     * Always answers "1", for requests that need only an acknowledgement.
     */
    public void onAcknowledge() {
        if (latch == null) {
            return;
        }
        result = "1";

        latch.countDown();
    }
    /**
     * Returns "-1" at once, without calling the callback, when data or the callback is null.
     * Otherwise each inner array becomes one CryptoBlock plus one display name, in the same order,
     * before the app is asked.
     */
    public String requestCardData(boolean isOnline, byte[][] data) {
        if (data == null || callback == null) return "-1";

        List<CryptoBlock> blocks = new ArrayList<>();
        List<String> strings = new ArrayList<>();

        // Build one block per record from its TLV values
        for (byte[] b : data) {
            CryptoBlock block = new CryptoBlock();

            // Each lookup hex-encodes the record and keeps only the first value found; a field
            // stays unset when the list is empty.
            List<String> lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                block.setData(ByteStringUtil.hexToBytes(lst.get(0)));
            }

            lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                block.setKey(ByteStringUtil.hexToBytes(lst.get(0)));
            }

            lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                block.setIv(ByteStringUtil.hexToBytes(lst.get(0)));
            }

            lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                // Only the first byte of the decoded value is kept for mode, and the same holds
                // for status below. An empty value would make this index fail.
                block.setMode(ByteStringUtil.hexToBytes(lst.get(0))[0]);
            }

            lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                block.setCipher(ByteStringUtil.hexToBytes(lst.get(0)));
            }

            lst = TlvParser.findTlvValues(ByteStringUtil.bytesToHex(b), "");
            if (!lst.isEmpty()) {
                block.setStatus(ByteStringUtil.hexToBytes(lst.get(0))[0]);
            }
            blocks.add(block);

            // Chooses the display name: the IV when present and mode is 0x01, else the key when
            // present, else the data. For example, a block with an IV and mode 0x02 but a key is
            // named by its key.
            String string;
            if (block.getIv() != null && block.getMode() == 0x01) {
                string = ByteStringUtil.bytesToString(block.getIv());
            } else if (block.getKey() != null) {
                string = ByteStringUtil.bytesToString(block.getKey());
            } else {
                string = ByteStringUtil.bytesToString(block.getData());
            }
            strings.add(string);
        }
        TransactionData transactionData = new TransactionData();
        transactionData.setEnabled(isOnline);
        transactionData.setNames(strings);
        transactionData.setItems(blocks);


        // Cleared first so that a result left by an earlier request cannot leak into this one.
        result = null;
        latch = new CountDownLatch(1);
        callback.onCardInfoRequest(transactionData);
        try {
            // An interrupt is only printed. The method then goes on with whatever result holds,
            // usually null, so it returns "-1".
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Nulled after waiting so late responses return early instead of counting down a latch
        // that no thread waits on.
        latch = null;
        return result == null ? "-1" : result + "";
    }
    /**
     * flag indexes a six-entry array, so it must be 0 to 5; any other value throws
     * ArrayIndexOutOfBoundsException before the callback is reached.
     */
    public String requestData(int flag, String title) {
        String[] MENU = {
                "", "", "", "", "", ""
        };
        if (callback == null) return "-1";


        NamePair namePair = new NamePair();
        namePair.setFirst(MENU[flag]);
        namePair.setSecond(title);

        result = null;
        latch = new CountDownLatch(1);
        callback.onSelectionRequest(namePair);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    /**
     * The three arguments are carried in DeviceConfig fields: flag as title, type as width and
     * threshold as height.
     */
    public String requestCardInput(String flag, int type, int threshold) {
        if (callback == null) return "-1";

        DeviceConfig deviceConfig = new DeviceConfig();
        deviceConfig.setTitle(flag);
        deviceConfig.setWidth(type);
        deviceConfig.setHeight(threshold);

        result = null;
        latch = new CountDownLatch(1);
        callback.onAmountInput(deviceConfig);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    /**
     * Hands the card number to the app wrapped in a Label and waits for a reply in the same way as
     * the other requests.
     */
    public String confirmCardNo(String cardNo) {
        if (callback == null) return "-1";

        Label label = new Label();
        label.setLabel(cardNo);

        result = null;
        latch = new CountDownLatch(1);
        callback.onCardNoRequest(label);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("jniConfirmCardNo", "mController1=" + latch);
        latch = null;
        return result == null ? "-1" : result + "";
    }
    public String requestOnlineConfirm() {
        if (callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.onAmountRequest();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    public String requestPinEntry() {
        if (callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.onRefer();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    public String requestDataByte(byte b) {
        if (callback == null) return "-1";

        StatusByte statusByte = new StatusByte();
        statusByte.setFlag(b);

        result = null;
        latch = new CountDownLatch(1);
        callback.onByteRequest(statusByte);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    public String requestRefer() {
        if (callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.onPinEntry();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }
    /**
     * The integer is passed to the app unchanged; the answer comes back as text.
     */
    public String requestIntSelection(int i) {
        if (callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.onIntSelection(i);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";


    }
    /**
     * Blocks until the app answers, like every other request, so the app must still call a
     * response method or cancelTransaction.
     */
    public String requestCancel() {
        if (callback == null) return "-1";

        result = null;
        latch = new CountDownLatch(1);
        callback.onCancel();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "-1" : result + "";
    }





    public interface PinCipherProvider{
        byte[] encipherPinData(byte[] pinRandom);
        byte[] getPinPublicKey();
    }

    /**
     * Declared after the other static fields. Because the constructor body is empty,
     * initialisation order does not affect it.
     */
    private static EmvCore instance = new EmvCore();
}
