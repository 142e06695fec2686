/*
 * Bridges a JNI-backed EMV kernel to app code: most methods are native, and the Java side holds
 * one shared listener, an optional external card reader, and a latch-and-result pair. A flow
 * starts through startEmvFlow or runFlow1, and both store the listener before the kernel runs. The
 * request and waitStatus methods then push a prompt to that listener and block the calling thread
 * until one of the on*Result methods or cancelWait counts down the latch. Because latch and result
 * are static and single-valued, only one such wait can be outstanding at a time, and an answer
 * that arrives while no wait is active is dropped.
 */
package com.dorvovan.libpboc;

import app.emv.EmvL2Manager;
import app.model.CryptoBlock;
import app.model.DeviceConfig;
import app.model.Label;
import app.model.NamePair;
import app.model.StatusByte;
import app.model.TransactionData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class EmvL2 {

    /**
     * Answer slot for the current blocking wait; each waiter sets it to null first and reads it
     * after the latch opens, returning an empty string when it is still null.
     */
    private static String result = "";
    /**
     * Created eagerly as the sole instance; the constructor is private, so getInstance always
     * returns this object.
     */
    private static EmvL2 Instance = new EmvL2();
    /**
     * Static, so the listener set by the latest startEmvFlow or runFlow1 call serves every later
     * prompt until it is replaced.
     */
    private static EmvListener listener;
    /**
     * Null until setCardReader is given a reader; processCardData checks it and returns -1 when it
     * is absent.
     */
    private static EmvCardReader externalReader = null;
    /**
     * Non-null only while a request or waitStatus method is blocked; each callback tests it to
     * decide whether to record an answer.
     */
    private static CountDownLatch latch;

    private EmvL2() {
    }

    public static EmvL2 getInstance() {
        return Instance;
    }

    /**
     * Reached only through startEmvFlow, which registers the listener and card I/O and runs init
     * before calling it.
     */
    private native byte[] startEmv(byte[] rc, int ycb, boolean boole, byte[] yzf);

    public native static void setExternalReader(int value);

    public native static void setMbcardCertSupport(boolean enable);

    /**
     * Switches native code to external-reader mode only for a non-null reader; passing null clears
     * the Java field without any native call.
     */
    public static void setCardReader(EmvCardReader reader) {
        if (reader != null) {
            setExternalReader(1);
        }
        externalReader = reader;
    }

    public native void init();//初始化emv内核

    /**
     * Order matters: the listener and card I/O are registered and the kernel initialised before
     * startEmv runs, so all of them are already in place when the native flow executes.
     */
    public byte[] startEmvFlow(byte[] rc, int ycb, boolean boole, byte[] yzf, EmvCardIo cardIo, EmvListener listener) {//启动emv流程
        EmvL2.listener = listener;
        EmvL2Manager.getInstance().setEmvL2(cardIo);
        init();
        return startEmv(rc, ycb, boole, yzf);
    }

    public native byte[] secondAuthorize(byte[] hczh, int hccd);

    public native int setIccConfigTLV(byte[] libpbocConfigByte, byte[] aidCmp, int size);

    public native byte[] getIccReadTLV(byte[] tagList, boolean isECCard);

    public native int setTerminalAttribute(byte[] sdkParaByte, int length);

    public native int setAid(byte[] sdkAidParaByte, int length);

    public native int setCapk(byte[] sdkCapkParaByte, int length);

    public native void setAppId(String appIdInput);

    public native void clearLog();

    /**
     * Assigns the static listener through this, then hands the transaction data to the native
     * first-stage flow and returns its code unchanged.
     */
    public int runFlow1(EmvTransData emvTransData, EmvListener listener)
    {
        this.listener = listener;
        return emvProcessFlow1(emvTransData);
    }

    public native int emvProcessFlow1(EmvTransData emvTransData);

    public native int emvProcessFlow2(byte cardFlag, byte[] newStatusword, byte[] newResponseData, byte[] newIccRespData);

    public native List<byte[]> readEcLog(boolean isSimple, byte[] balance);

    public native List<byte[]> readEcLoadLog(boolean isSimple, byte[] lastLoadLog);

    public native void delAllCapk();

    public native void delAllAid();

    public native int delOneAid(byte[] sdkDelAidParaByte, int length);

    public native int delOneCapk(byte[] sdkDelCapkParaByte, int length);

    public native int setDrl(DynamicReaderLimit[] drl, int nums);

    public native int getQPBOCErrCode();

    public native void emvDebugLog(boolean enable);

    public native int getEmvContectLessMode();

    public native boolean getSignNeed();

    public native int getAidNum();

    public native int getCapkNum();

    public native List<byte[]> getAidList();

    public native List<byte[]> getCapkList();

    public native int selectAidFirst(boolean forceonline, byte startFlag, byte[] termRiskManageData);

    public native int newSetAid(byte[] sdkAidParaByte, int length);

    public native int newSetCapk(byte[] sdkCapkParaByte, int length);

    public native void newDelAllCapk();

    public native void newDelAllAid();

    public native int newDelOneAid(byte[] sdkDelAidParaByte, int length);

    public native int newDelOneCapk(byte[] sdkDelCapkParaByte, int length);

    public native int newGetAidNum();

    public native int newGetCapkNum();

    public native List<byte[]> newGetAidList();

    public native List<byte[]> newGetCapkList();

    public native void setPureImplOptions(byte flag);

    public native int setPureKernelCapab(byte[] drllimit);

    public native int setContactAAC();

    public native void initUserSetTag();

    public native int setEmvOfflineCipher(byte[] pin, byte[] iccRandom);

    public native int contactlessAppendPureAidIntoKernel(byte mpuflag, byte[] temp_tlv);

    public native byte[] getPayWaveResult();

    public native void setRupayParameter(byte rupayTranstype, byte structId);

    public native void setRupayTransType(byte transType);

    /**
     * Receives each prompt raised by the blocking request methods; every prompt must eventually be
     * answered through an on*Result method or cancelWait, or the waiting thread stays blocked.
     */
    public interface EmvListener {//emv回调接口
        void onTransStart(TransactionData transactionData);
        void onStop();
        void onTextRequest(Label textRequest);
        void onAmountRequest(DeviceConfig amountRequest);
        void onMessageRequest(NamePair messageRequest);
        void onByteRequest(StatusByte byteRequest);
        void onComplete();
        void onCode(int code);
        void onCancel();
        void onStart();
    }

    /**
     * Handed to EmvL2Manager by startEmvFlow before the kernel starts.
     */
    public interface EmvCardIo {//emv卡操作接口
        byte[] transform(byte[] events);

        byte[] getData();
    }

    /**
     * Releases a pending wait with a null answer, so the blocked method returns an empty string;
     * it counts down only while the latch is still closed.
     */
    public void cancelWait() {
        if (latch == null) return;
        result = null;
        if (latch.getCount() >= 1) {
            latch.countDown();
        }
    }

    /**
     * Stores the text as given and opens the latch; with no wait active, the value is discarded.
     */
    public void onStringResult(String res) {
        if (latch == null) return;
        result = res;
        latch.countDown();
    }

    /**
     * Converts the number to decimal text before releasing the waiter, so 42 is returned as "42".
     */
    public void onIntResult(int res) {
        if (latch == null) return;
        result = String.valueOf(res);
        latch.countDown();
    }

    public void onDResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    public void onCResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    public void onBResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    /**
     * Only a true first flag updates result. When it is false, result keeps the null set by the
     * waiter, so the blocked call returns an empty string; the latch opens either way.
     */
    public void onPairResult(boolean one, boolean two) {
        if (latch == null) return;
        if (one) {
            result = two ? "" : "";
        }
        latch.countDown();
    }

    public void onFResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    public void onAResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    public void onEResult(boolean res) {
        if (latch == null) return;
        result = res ? "" : "";
        latch.countDown();
    }

    public void onGResult() {
        if (latch == null) return;
        result = "";
        latch.countDown();
    }

    /**
     * 解析各应用的TLV数据，通过 onTransStart 回调并等待结果
     *
     * @param events 每项为一个应用的TLV数据
     */
    public String sendCardData(boolean st, byte[][] events) {
        // With no events or no listener, the method returns an empty string at once, without
        // prompting or waiting.
        if (events == null) return "";
        if (listener == null) return "";
        List<CryptoBlock> blocks = new ArrayList<>();
        List<String> singles = new ArrayList<>();
        TransactionData transactionData = new TransactionData();
        transactionData.setEnabled(st);
        // Builds one CryptoBlock per entry. Each field takes the first TLV value found for its
        // tag, and a field whose tag is absent is left unset.
        for (byte[] event : events) {
            CryptoBlock cryptoBlock = new CryptoBlock();
            List<String> tagValues = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues.isEmpty()) {
                cryptoBlock.setData(ByteStringUtil.fromHex(tagValues.get(0)));
            }
            List<String> tagValues2 = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues2.isEmpty()) {
                cryptoBlock.setKey(ByteStringUtil.fromHex(tagValues2.get(0)));
            }
            List<String> tagValues3 = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues3.isEmpty()) {
                cryptoBlock.setIv(ByteStringUtil.fromHex(tagValues3.get(0)));
            }
            List<String> tagValues4 = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues4.isEmpty()) {
                // Mode and status keep only the first byte of their values, so those values must
                // be at least one byte long.
                cryptoBlock.setMode(ByteStringUtil.fromHex(tagValues4.get(0))[0]);
            }
            List<String> tagValues5 = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues5.isEmpty()) {
                cryptoBlock.setCipher(ByteStringUtil.fromHex(tagValues5.get(0)));
            }
            List<String> tagValues6 = TlvParser.findTlvValues(ByteStringUtil.toHex(event), "");
            if (!tagValues6.isEmpty()) {
                cryptoBlock.setStatus(ByteStringUtil.fromHex(tagValues6.get(0))[0]);
            }
            blocks.add(cryptoBlock);
            byte[] nameBytes = null;
            // Picks a display name for each entry: the IV when present and status is 0x01,
            // otherwise the key, otherwise the data. Names and blocks stay index-aligned with
            // events.
            if (cryptoBlock.getIv() != null && cryptoBlock.getStatus() == 0x01)
                nameBytes = cryptoBlock.getIv();
            else if (cryptoBlock.getKey() != null)
                nameBytes = cryptoBlock.getKey();
            else
                nameBytes = cryptoBlock.getData();
            singles.add(ByteStringUtil.toText(nameBytes));
        }
        transactionData.setNames(singles);
        transactionData.setItems(blocks);
        // Result is cleared and the latch created before onTransStart fires, so an answer given
        // synchronously inside the callback is still caught and not overwritten.
        result = null;
        latch = new CountDownLatch(1);
        listener.onTransStart(transactionData);
        try {
            // Blocks with no timeout. On interruption, the stack trace is printed and the method
            // returns whatever result holds.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Clearing the latch makes later on*Result calls no-ops until the next wait begins.
        latch = null;
        // A null result, from cancelWait or from a callback that set none, becomes an empty
        // string.
        return result == null ? "" : result + "";
    }

    /**
     * Delegates to the external reader and passes its return code through; -1 means no reader is
     * set.
     */
    public int processCardData(byte[] events, int sw, byte[] cmds, int[] res) {
        if (externalReader == null) return -1;
        return externalReader.readCard(events, sw, cmds, res);
    }

    public int processData(byte[] sw, int xdx) {
        return externalReader.readSimple(sw, xdx);
    }

    /**
     * Supplied through setCardReader; its return codes are passed back verbatim by processCardData
     * and processData.
     */
    public interface EmvCardReader {
        int readCard(byte[] events, int sw, byte[] cmds, int[] res);

        int readSimple(byte[] sw, int xdx);
    }

    /**
     * tag 是内部数组的索引，超出范围会抛出异常
     */
    public String requestTagValue(int tag, String plId) {
        String[] parent = new String[]{"", "", "", "", "", ""};
        // With no listener, the method returns before indexing, so an out-of-range tag throws only
        // when a listener is set.
        if (listener == null) return "";
        NamePair messageRequest = new NamePair();
        messageRequest.setFirst(parent[tag]);
        messageRequest.setSecond(plId);
        result = null;
        latch = new CountDownLatch(1);
        listener.onMessageRequest(messageRequest);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    /**
     * Uses the same handshake as sendCardData: it wraps the text in a Label, raises onTextRequest
     * and blocks for the answer.
     */
    public String requestText(String textRequest) {
        if (listener == null) return "";
        Label label = new Label();
        label.setLabel(textRequest);
        result = null;
        latch = new CountDownLatch(1);
        listener.onTextRequest(label);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    /**
     * Raises onStart with no payload and blocks until answered; waitStatusD, waitStatusC and
     * waitStatusF do the same through onStop, onComplete and onCancel.
     */
    public String waitStatusE() {
        if (listener == null) return "";
        result = null;
        latch = new CountDownLatch(1);
        listener.onStart();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    public String waitStatusD() {
        if (listener == null) return "";
        result = null;
        latch = new CountDownLatch(1);
        listener.onStop();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    /**
     * Wraps the byte as the flag of a StatusByte and blocks on onByteRequest like the other
     * prompts.
     */
    public String requestByte(byte byteRequest) {
        if (listener == null) return "";
        StatusByte statusByte = new StatusByte();
        statusByte.setFlag(byteRequest);
        result = null;
        latch = new CountDownLatch(1);
        listener.onByteRequest(statusByte);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    /**
     * lo and len travel as the width and height of the DeviceConfig passed to onAmountRequest, and
     * the answer comes back as the returned string.
     */
    public String requestInput(String title, int lo, int len) {
        if (listener == null) return "";
        DeviceConfig amountRequest = new DeviceConfig();
        amountRequest.setTitle(title);
        amountRequest.setWidth(lo);
        amountRequest.setHeight(len);
        result = null;
        latch = new CountDownLatch(1);
        listener.onAmountRequest(amountRequest);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    public String waitStatusC() {
        if (listener == null) return "";
        result = null;
        latch = new CountDownLatch(1);
        listener.onComplete();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    /**
     * Passes the code unchanged to onCode and waits like the other requests.
     */
    public String requestCode(int code) {
        if (listener == null) return "";
        result = null;
        latch = new CountDownLatch(1);
        listener.onCode(code);
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }

    public String waitStatusF() {
        if (listener == null) return "";
        result = null;
        latch = new CountDownLatch(1);
        listener.onCancel();
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        latch = null;
        return result == null ? "" : result + "";
    }
}
