/*
 * Drives one contactless card reader (PiccManager) through a lazily created singleton that offers
 * card search, activation, APDU exchange and block and value operations. searchCard opens the
 * reader and starts an "RFCARD" HandlerThread. Its WorkHandler starts a CardNotifyThread that
 * polls request and antisel until a card answers, then posts the found CardInfo back to the
 * handler thread, which passes it to the RFSearchListener. The found card is kept in a field that
 * authBlock requires, so a search must succeed before authentication. stopSearch posts a stop
 * message, quits the looper and closes the reader.
 */
package com.selderix.sdk.rfcard;

import android.device.PiccManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.selderix.file.logfile;
import com.selderix.sdk.rfcard.listener.RFSearchListener;
import com.selderix.sdk.rfcard.utils.CardInfo;
import com.selderix.sdk.rfcard.utils.RFCardType;
import com.selderix.sdk.utils.BytesUtil;
import com.selderix.sdk.utils.Funs;

import java.util.Arrays;

public class RFCardHandlerImpl {
    private static final String TAG = "UROVO_printLog===>"+ RFCardHandlerImpl.class.getSimpleName();
    /**
     * Public static slot for the singleton; getInstance creates an instance only while this is
     * null.
     */
    public static RFCardHandlerImpl reRfCardHandler = null;
    /**
     * Static, so every instance shares one reader; most hardware methods return an error value
     * instead of calling it while it is null.
     */
    private static PiccManager RFReader = null;
    /**
     * Written by CardNotifyThread on its own thread when a card is found, and read by authBlock
     * for the card UID.
     */
    private CardInfo cardInfo;
    private WorkHandlerThread mWorkHandlerThread;
    private RFSearchListener mOnPassListener;
    private WorkHandler mWorkHandler;

    /**
     * Response buffer shared by exchangeApdu(byte[]) and exchangeApdu_idcard; only exchangeApdu
     * zeroes it after each use.
     */
    byte[] dataOut = new byte[2048];
    /**
     * Status word buffer that the reader fills on apduTransmit; its two bytes are appended after
     * the response data.
     */
    byte[] sw = new byte[2];


    /**
     * The constructor starts the thread at once, and getLooper blocks until the looper is ready.
     * startThread then binds the outer mWorkHandler to that looper, so it must run before any
     * message is posted.
     */
    private class WorkHandlerThread extends HandlerThread {

        private Looper myLooper;

        public WorkHandlerThread(String str) {
            super(str);
            start();
            myLooper = this.getLooper();
        }

        public void startThread() {
            mWorkHandler = new WorkHandler(myLooper);
        }
    }

    /**
     * Creates the singleton and the reader on first use; later calls return the same instance.
     */
    public static RFCardHandlerImpl getInstance() {
        if (reRfCardHandler == null) {
            reRfCardHandler = new RFCardHandlerImpl();
        }

        if (RFReader == null) {
            RFReader = new PiccManager();
        }

        return reRfCardHandler;
    }

    /**
     * Opens or closes the shared reader, creating it first if needed; searchCard passes true and
     * stopSearch passes false.
     */
    private void enableCardReader(boolean bEnable) {
        if (RFReader == null) {
            RFReader = new PiccManager();
        }

        if (bEnable) {
            RFReader.open();
        } else {
            RFReader.close();
        }
    }

    /**
     * cardType only gates the call: it must be CPU, PRO, S50 or S70, or -1 is returned, and it is
     * never passed to the reader. activateEx fills a 128-byte scratch buffer, and a positive count
     * is copied into the caller's atr. For example, ret 12 fills atr[0..11]. An atr shorter than
     * ret makes System.arraycopy throw IndexOutOfBoundsException.
     */
    public int activate(String cardType, byte[] atr) throws RemoteException {
        logfile.printLog(TAG+"===activate: driver="+cardType);
        if(cardType==null || (!"CPU".equals(cardType) && !"PRO".equals(cardType) && !"S50".equals(cardType) && !"S70".equals(cardType))){
            logfile.printLog(TAG + "===activate error driver: " + cardType);
            return -1;

        }
        if (atr == null) {
            logfile.printLog(TAG + "===activate error responseData ");
            return -1;
        }
        int ret = -1;
        byte[] atr_arry = new byte[128];
        if (RFReader != null) {
            ret = RFReader.activateEx(atr_arry);
            if (ret > 0) {
                System.arraycopy(atr_arry, 0, atr, 0, ret);
            }
            logfile.printLog(TAG + "===activate  ret = " + ret + ", " + Funs.bytesToHexString(atr));
        }

        return ret;
    }

    /**
     * Passes the call straight through with no null check, so getInstance must have created the
     * reader first.
     */
    public int idcard_init() {
        int ret = -1;
        logfile.printLog(TAG + "===idcard_init");
        ret = RFReader.idcard_init();
        logfile.printLog(TAG + "===idcard_init:" + ret);
        return ret;
    }

    /**
     * A non-negative ret is the response length in dataOut, and that many bytes are copied into a
     * new array, so ret 0 gives an empty array. Unlike exchangeApdu, no status word is appended
     * and dataOut is not cleared.
     */
    public byte[] exchangeApdu_idcard(byte[] command) throws RemoteException {
        if (command == null || command.length == 0) {
            logfile.printLog(TAG + "===exchangeApdu_idcard error apdu ");
            return null;
        }
        logfile.printLog(TAG + "===exchangeApdu_idcard, apdu=" + Funs.bytesToHexString(command));
        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.idcard_apduTransmit(command, command.length, dataOut);
            logfile.printLog(TAG + "===exchangeApdu_idcard ret: " + ret);
            if (ret >= 0) {
                byte[] data_temp = new byte[ret];
                System.arraycopy(dataOut, 0, data_temp, 0, ret);
                logfile.printLog(TAG + "===exchangeApdu_idcard response: " + Funs.bytesToHexString(data_temp));
                return data_temp;
            }
        }
        return null;

    }

    /**
     * The switch handles only STOP_WORK, CARD_READ, MSRCARD_DATA_OK, RFREAD_MULTI_CARD and
     * READ_TIMEOUT. Every other code is only logged.
     */
    private class WorkHandler extends Handler {

        public static final int MESSAGE_CARD_READ = 0X01;
        public static final int MESSAGE_STOP_WORK = 0X02;
        public static final int MESSAGE_MSRCARD_DATA_OK = 0X03;
        public static final int MESSAGE_READ_RFCARD = 0X04;
        public static final int MESSAGE_STOP_RFCARD = 0X05;
        public static final int MESSAGE_READ_TIMEOUT = 0X06;
        public static final int MESSAGE_RFREAD_TIMEOUT = 0X07;
        public static final int MESSAGE_RFREAD_MULTI_CARD = 0X08;
        public static final int MESSAGE_READ_ERROR = 0X09;

        /**
         * Lock held while CardNotify is created, started or torn down, so that start and teardown
         * cannot overlap.
         */
        private final Object cardReadEvent = new Object();
        /**
         * Loop flag for the polling thread; clearing it ends the loop once the current request
         * call returns. Interrupting the thread alone does not stop the loop.
         */
        private volatile boolean cardReadNotified = false;
        /**
         * A Thread can be started only once, so teardown sets this to null and cardFeedback builds
         * a fresh thread on the next search.
         */
        private CardNotifyThread CardNotify = new CardNotifyThread();
        byte[] atrBcd = new byte[128];
        /**
         * Scratch buffers that request and antisel overwrite on every poll; sak holds a single
         * byte.
         */
        byte[] mode = new byte[32];
        byte[] Atqa = new byte[32];
        byte sak[] = {0x01};
        byte[] sn = new byte[32];



        public WorkHandler(Looper looper) {
            super(looper);
        }

        /**
         * Returns early while the flag is set or the thread is alive, so only one poll loop runs
         * at a time. The flag is set before start, so the loop condition already holds when run
         * begins.
         */
        private void cardFeedback() {
            //非阻塞，检测卡线程拉起
            synchronized (cardReadEvent) {
                if (CardNotify == null) {
                    CardNotify = new CardNotifyThread();
                } else {
                    if ((cardReadNotified == true) || (CardNotify.isAlive())) {
                        logfile.printLog(TAG + "===CardNotify is working " + cardReadNotified);
                        return;
                    }
                }
                if (CardNotify != null) {
                    cardReadNotified = true;
                    CardNotify.start();
                }
            }

        }

        private class CardNotifyThread extends Thread {
            @Override
            public void run() {
                Message msg;
                // Spins on request until a card answers; a positive flag is both success and the
                // ATQA length.
                while (cardReadNotified) {
                    logfile.printLog(TAG+"===request start");
                    int flag = RFReader.request(mode, Atqa);
                    logfile.printLog(TAG+"===request:"+flag);
                    if (flag > 0) {
                        logfile.printLog(TAG+"===mode:"+ BytesUtil.bytes2HexString(mode));
                        logfile.printLog(TAG+"===Atq:"+ BytesUtil.bytes2HexString(Atqa));
                        // Cleared straight after a hit, so the loop ends after reporting this one
                        // card.
                        cardReadNotified = false;
                        logfile.printLog(TAG+"===antisel start");
                        int UIDLen = RFReader.antisel(sn, sak);
                        logfile.printLog(TAG+"===antisel:"+UIDLen);
                        logfile.printLog(TAG+"===SAK:"+ BytesUtil.bytes2HexString(sak));
                        // A negative antisel result is clamped to 0, which yields an empty UID
                        // instead of a failed array allocation.
                        if(UIDLen < 0){
                            UIDLen = 0;
                        }
                        cardInfo = new CardInfo();
                        cardInfo.MODE = mode[0];
                        cardInfo.SAK = sak[0];
                        // For example, request returning 2 and antisel returning 4 give a 2-byte
                        // ATQA and a 4-byte UID.
                        cardInfo.UID = new byte[UIDLen];
                        System.arraycopy(sn, 0, cardInfo.UID, 0, UIDLen);
                        logfile.printLog(TAG+"===UID:"+ BytesUtil.bytes2HexString(cardInfo.UID));
                        cardInfo.ATQA = new byte[flag];
                        System.arraycopy(Atqa, 0, cardInfo.ATQA, 0, flag);
                        // The field is copied to a local because stopSearch can null it on another
                        // thread between the check and the send.
                        WorkHandler handler = mWorkHandler;
                        if (handler != null) {
                            msg = handler.obtainMessage(MESSAGE_MSRCARD_DATA_OK);
                            msg.obj = cardInfo;
                            handler.sendMessage(msg);
                        }
                    }else {
                        // Only this one result is forwarded, in both arg1 and obj. The flag stays
                        // set, so polling continues afterwards, and any other non-positive result
                        // simply polls again.
                        if (flag == -10499) {
                           WorkHandler handler = mWorkHandler;
                           if (handler != null) {
                               msg = handler.obtainMessage(MESSAGE_RFREAD_MULTI_CARD);
                               msg.obj = flag;
                               msg.arg1 = flag;
                               handler.sendMessage(msg);
                           }
                        }
                    }
                }
            }
        }


        /**
         * Runs on the RFCARD thread, so listener callbacks arrive there and not on the caller's
         * thread.
         */
        @Override
        public void handleMessage(Message msg) {
            logfile.printLog(TAG + "===handleMessage Sub Thread ID------------>" + Thread.currentThread().getId() + " pid " + Binder.getCallingPid() + " Uid " + Binder.getCallingUid() + "--msg----------->"+ msg.what);

            switch (msg.what) {
                case MESSAGE_STOP_WORK:
                    // This handler is the same object as mWorkHandler, so pending timeout messages
                    // are removed from its own queue.
                    if (mWorkHandler != null)
                        mWorkHandler.removeMessages(MESSAGE_READ_TIMEOUT);
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    break;

                case MESSAGE_CARD_READ:
                    cardFeedback();//启动射频读卡
                    break;

                case MESSAGE_MSRCARD_DATA_OK:
                    // Polling is stopped before the callback, so the listener sees a single card
                    // per search.
                    removeMessages(MESSAGE_READ_TIMEOUT);
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    CardInfo cardInfo = (CardInfo) msg.obj;
                    byte[] uid = cardInfo.UID;
                    // Reads two ATQA bytes, so it relies on request having reported a length of at
                    // least 2.
                    int cardType = RFCardType.getCardType(cardInfo.SAK, cardInfo.ATQA[0], cardInfo.ATQA[1], cardInfo.MODE);
                    logfile.printLog(TAG + "===CardNotifyThread()->pCardType " + cardType);

                    if (mOnPassListener != null) {
                        // Listener exceptions are caught and printed so the handler thread keeps
                        // processing messages.
                        try {
                            mOnPassListener.onCardPass(cardType, uid, cardInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case MESSAGE_RFREAD_MULTI_CARD:
                    int error_code = msg.arg1;
                    if (mOnPassListener != null) {
                        try {
                            mOnPassListener.onFail(error_code, "Multi card");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Same teardown as the stop case, but with no listener callback.
                case MESSAGE_READ_TIMEOUT:
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Returns the response data followed by the two status bytes. For example, ret 3 gives a
     * 5-byte array with data in [0..2] and the status word in [3] and [4]. Both shared buffers are
     * zeroed afterwards. A negative ret or a missing reader gives null.
     */
    public byte[] exchangeApdu(byte[] command) throws RemoteException {
        if (command == null || command.length == 0) {
            logfile.printLog(TAG + "===exchangeApdu error apdu ");
            return null;
        }
        logfile.printLog(TAG + "===exchangeApdu, apdu=" + Funs.bytesToHexString(command));
        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.apduTransmit(command, command.length, dataOut, sw);
            logfile.printLog(TAG + "===exchangeApdu ret: " + ret);
            if (ret >= 0) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));
            } else {
                return null;
            }
            byte[] data_temp = new byte[ret + 2];
            System.arraycopy(dataOut, 0, data_temp, 0, ret);
            System.arraycopy(sw, 0, data_temp, ret, 2);
            logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(data_temp));
            Arrays.fill(dataOut, (byte) 0);
            Arrays.fill(sw, (byte) 0);
            return data_temp;
        }
        return null;
    }

    /**
     * The second argument, logged as expectRspLen, sets the size of a local response buffer that
     * hides the dataOut field; sw is still the shared field. A negative value makes the allocation
     * throw NegativeArraySizeException. Otherwise the result is built as in exchangeApdu(byte[]).
     */
    public byte[] exchangeApdu(byte[] command, int timeout) throws RemoteException {
        if (command == null || command.length == 0) {
            logfile.printLog(TAG + "===exchangeApdu error apdu ");
            return null;
        }
        logfile.printLog(TAG + "===exchangeApdu, apdu=" + Funs.bytesToHexString(command) + ", expectRspLen:" + timeout);
        byte dataOut[] = new byte[timeout];
        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.apduTransmit(command, command.length, dataOut, sw);
            logfile.printLog(TAG + "===exchangeApdu ret: " + ret);
            if (ret >= 0) {
                logfile.printLog(TAG + "===exchangeApdu sw: " + Funs.bytesToHexString(sw));
            } else {
                return null;
            }
            byte[] data_temp = new byte[ret + 2];
            System.arraycopy(dataOut, 0, data_temp, 0, ret);
            System.arraycopy(sw, 0, data_temp, ret, 2);
            logfile.printLog(TAG + "===exchangeApdu response: " + Funs.bytesToHexString(data_temp));
            Arrays.fill(dataOut, (byte) 0);
            Arrays.fill(sw, (byte) 0);
            return data_temp;
        }
        return null;
    }

    /**
     * Activates again and returns a copy of the ATR. Failure or a missing reader gives an empty
     * array instead of null, and ret 0 also gives an empty array.
     */
    public byte[] cardReset() throws RemoteException {
        int ret = -1;
        byte[] atr = new byte[128];
        if (RFReader != null) {
            ret = RFReader.activateEx(atr);
            if (ret < 0) {
                logfile.printLog(TAG + "===cardReset  ret = " + ret);
                return new byte[0];
            }
            byte[] temp = new byte[ret];
            System.arraycopy(atr, 0, temp, 0, ret);
            logfile.printLog(TAG + "===cardReset  ret = " + ret + " " + Funs.bytesToHexString(temp));
            return temp;
        }
        return new byte[0];
    }

    /**
     * Also closes the reader; searchCard is the shown path that opens it again.
     */
    public void halt() throws RemoteException {
        if (RFReader != null) {
            RFReader.deactivate((byte) 1);
            RFReader.close();
        }
    }

    /**
     * Block 0–255 and key type 0 or 1 are checked. key must not be null, since its length is read,
     * and the UID comes from the card found by the last successful search.
     */
    public int authBlock(int blkNo, int keyType, byte[] key) throws RemoteException {
        logfile.printLog(TAG + "===authBlock: blockNo=" + blkNo + ", keyType=" + keyType + "，keyLen=" + (key == null ? 0 : key.length));

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===authBlock error blockNo: " + blkNo);
            return -1;
        }
        if (keyType != 0 && keyType != 1) {
            logfile.printLog(TAG + "===authBlock error keyType: " + keyType);
            return -1;
        }
        if (cardInfo == null) {
            logfile.printLog(TAG + "===authBlock no check card ");
            return -1;
        }
        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_keyAuth(keyType, blkNo, key.length, key, cardInfo.UID.length, cardInfo.UID);
            logfile.printLog(TAG + "===authBlock ret: " + ret);
        }
        return ret;

    }

    /**
     * blkValue is a caller-supplied, non-empty buffer that the reader fills. It is logged before
     * the read, and the reader's result is returned unchanged.
     */
    public int readBlock(int blkNo, byte[] blkValue) throws RemoteException {
        logfile.printLog(TAG + "===readBlock: blkNo=" + blkNo + ", blkValue=" + Funs.bytesToHexString(blkValue));

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===readBlock error blockNo: " + blkNo);
            return -1;
        }

        if (blkValue == null || blkValue.length == 0) {
            logfile.printLog(TAG + "===readBlock error blkValue: " + blkNo);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_readBlock(blkNo, blkValue);
            logfile.printLog(TAG + "===readBlock------------ret =>" + ret);

        }

        return ret;
    }

    /**
     * The length comes from blkValue. Any non-negative reader result becomes 0 (for example 16
     * gives 0), and negative results pass through.
     */
    public int writeBlock(int blkNo, byte[] blkValue) throws RemoteException {
        logfile.printLog(TAG + "===writeBlock: blkNo=" + blkNo + ", blkValue=" + Funs.bytesToHexString(blkValue));

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===writeBlock error blockNo: " + blkNo);
            return -1;
        }

        if (blkValue == null || blkValue.length == 0) {
            logfile.printLog(TAG + "===writeBlock error blkValue: " + blkNo);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_writeBlock(blkNo, blkValue.length, blkValue);
            logfile.printLog(TAG + "===m1_writeBlock------------ret =>" + ret);
            if (ret >= 0) {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Rejects negative values with -1 before the reader is called, as it does for blocks outside
     * 0–255.
     */
    public int m1_amount_init(int blkNo, int value) throws RemoteException {
        logfile.printLog(TAG + "===m1_amount_init: blockNo=" + blkNo + "，value=" + value);

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===blockNo error blockNo: " + blkNo);
            return -1;
        }

        if (value < 0) {
            logfile.printLog(TAG + "===blockNo error value: " + value);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_init(blkNo, value);
            logfile.printLog(TAG + "===m1_init  ------------ret =>" + ret);

        }

        return ret;
    }

    /**
     * Callers get -1 both for an out-of-range block and for a missing reader; otherwise the
     * reader's result is returned as-is.
     */
    public int m1_amount_read(int blkNo) throws RemoteException {
        logfile.printLog(TAG + "===m1_amount_read: blockNo=" + blkNo);

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===blockNo error blockNo: " + blkNo);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_amount(blkNo);
            logfile.printLog(TAG + "===m1_amount  ------------ret: " + ret);

        }

        return ret;
    }

    /**
     * Same block check as the other value operations; the reader's restore result is returned
     * unchanged.
     */
    public int m1_amount_restore(int blkNo) throws RemoteException {
        logfile.printLog(TAG + "===m1_amount_restore: blockNo=" + blkNo);

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===blockNo error blockNo: " + blkNo);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_restore(blkNo);
            logfile.printLog(TAG + "===m1_restore  ------------ret: " + ret);

        }

        return ret;
    }

    /**
     * Same block check; the reader's transfer result is returned unchanged.
     */
    public int m1_amount_transfer(int blkNo) throws RemoteException {
        logfile.printLog(TAG + "===m1_amount_transfer: blockNo=" + blkNo);

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===blockNo error blockNo: " + blkNo);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_transfer(blkNo);
            logfile.printLog(TAG + "===m1_increment  ------------ret: " + ret);

        }

        return ret;
    }

    /**
     * Negative amounts are rejected, so the direction is set by the method chosen and not by the
     * sign.
     */
    public int increaseValue(int blkNo, int value) throws RemoteException {
        logfile.printLog(TAG + "===increaseValue: blockNo=" + blkNo + ", value=" + value);

        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===blockNo error blockNo: " + blkNo);
            return -1;
        }

        if (value < 0) {
            logfile.printLog(TAG + "===blockNo error value: " + value);
            return -1;
        }

        int ret = -1;
        if (RFReader != null) {
            ret = RFReader.m1_increment(blkNo, value);
            logfile.printLog(TAG + "===m1_increment  ------------ret: " + ret);

        }

        return ret;
    }

    /**
     * Same checks as increaseValue, with ret serving as both the preset error value and the
     * result.
     */
    public int decreaseValue(int blkNo, int value) throws RemoteException {
        logfile.printLog(TAG + "===decreaseValue: blockNo=" + blkNo + ", value=" + value);

        int ret = -1;
        if (blkNo < 0 || blkNo > 255) {
            logfile.printLog(TAG + "===authBlock error blockNo: " + blkNo);
            return ret;
        }

        if (value < 0) {
            logfile.printLog(TAG + "===authBlock error value: " + value);
            return ret;
        }

        if (RFReader != null) {
            ret = RFReader.m1_decrement(blkNo, value);
            logfile.printLog(TAG + "===decreaseValue, ret: " + ret);

        }

        return ret;
    }


    /**
     * A single poll with its own buffers that leaves cardInfo and the search thread's buffers
     * untouched. Returns true only when request reports a positive length, and false when there is
     * no reader.
     */
    public boolean isExist() throws RemoteException {
        logfile.printLog(TAG + ": isExist");
        boolean ret = false;

        if (RFReader != null) {
            byte[] mode = new byte[32];
            byte[] Atq = new byte[32];
            int flag = RFReader.request(mode, Atq);
            logfile.printLog(TAG+"===request:"+flag);
            if (flag > 0) {
                ret = true;
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * The listener is cleared first so no callbacks reach the old caller. STOP_WORK is queued
     * before quitSafely, which still delivers messages already due, so the polling teardown runs
     * before the looper ends. The reader is closed even when no search was running.
     */
    public void stopSearch() throws RemoteException {
        logfile.printLog(TAG + "===stopSearch");
        mOnPassListener = null;
        if (mWorkHandlerThread != null){
            logfile.printLog(TAG + "===stopSearch release");
            if(mWorkHandler != null){
                Message msg = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_STOP_WORK);
                mWorkHandler.sendMessage(msg);
            }
            mWorkHandlerThread.getLooper().quitSafely(); // 确保 Looper 已经初始化、退出消息循环并终止持有该 Looper 的线程
            mWorkHandler = null;
            mWorkHandlerThread.interrupt();
            mWorkHandlerThread = null;
            logfile.printLog(TAG + "===stopSearch release end");
        }
        enableCardReader(false);
    }

    /**
     * Replaces the listener on every call but creates the handler thread only once. It returns
     * immediately after queuing CARD_READ. A repeated call while polling is active hits
     * cardFeedback's early return, but the new listener receives the result.
     */
    public void searchCard(RFSearchListener rc) throws RemoteException {
        logfile.printLog(TAG + "===searchCard");
        mOnPassListener = rc;

        if (mWorkHandlerThread == null){
            logfile.printLog(TAG + ": searchCard mWorkHandlerThread");
            mWorkHandlerThread = new WorkHandlerThread("RFCARD");
            mWorkHandlerThread.startThread();
        }

        enableCardReader(true);

        mWorkHandler.removeMessages(WorkHandler.MESSAGE_READ_TIMEOUT);
        //非阻塞启动..检测卡
        Message msg = Message.obtain(mWorkHandler,WorkHandler.MESSAGE_CARD_READ);
        mWorkHandler.sendMessage(msg);
    }
}
