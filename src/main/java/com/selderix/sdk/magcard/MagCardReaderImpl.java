/*
 * Reads magnetic stripe cards on a dedicated HandlerThread. searchCard opens the reader and queues
 * a read request plus an optional timeout. The handler then starts a polling thread that checks
 * for a card, parses the track buffer into a Bundle and posts a success or failure message back.
 * Each outcome clears the polling flag, discards the poller and calls onSuccess, onError or
 * onTimeout; a read result also cancels the pending timeout. stopSearch clears the listener,
 * queues a stop, quits the looper and closes the reader.
 */
package com.selderix.sdk.magcard;

import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.selderix.file.logfile;
import com.selderix.sdk.magcard.listener.MagCardListener;

public class MagCardReaderImpl{

    private static final String TAG = "UROVO_printLog===>" + MagCardReaderImpl.class.getSimpleName();

    public static MagCardReaderImpl mMagCardReader;
    private MagCardListener mOnSearchMagCardListener;
    /**
     * Both are set together: creating the thread blocks until its looper exists, and startThread
     * then publishes the handler bound to that looper.
     */
    private WorkHandlerThread mWorkHandlerThread = null;
    private WorkHandler mWorkHandler = null;

    public static MagCardReaderImpl getInstance() {
        if (mMagCardReader == null) {
            mMagCardReader = new MagCardReaderImpl();
        }
        return mMagCardReader;
    }

    private MagManager MAGReader;

    private void enableCardReader(boolean bEnable) {
        if (MAGReader == null) {
            MAGReader = new MagManager();
        }

        if (bEnable) {
            MAGReader.open();
        } else {
            MAGReader.close();
        }
    }

    /**
     * start to read mag card
     *
     * @param mTimeOut
     *                 Card swiping timeout setting, unit: s
     * @param mOnSearchMagCardListener
     * @throws RemoteException
     */
    public void searchCard(int mTimeOut, final MagCardListener mOnSearchMagCardListener) throws RemoteException {
        // Callbacks still queued from an earlier search go to whichever listener is set when they
        // run.
        this.mOnSearchMagCardListener = mOnSearchMagCardListener;

        // stopSearch nulls the thread, so the next search builds a new thread and a fresh handler.
        if (mWorkHandlerThread == null) {
            mWorkHandlerThread = new WorkHandlerThread("MAG-CARD");
            mWorkHandlerThread.startThread();
        }

        enableCardReader(true);
        // Cancels a timeout left from a previous call, so only this call's timer can fire.
        mWorkHandler.removeMessages(WorkHandler.MESSAGE_READ_TIMEOUT);

        Message msg1 = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_CARD_READ);
        mWorkHandler.sendMessage(msg1);
        logfile.printLog(TAG + "===searchCard timeout" + mTimeOut);
        // Seconds become milliseconds, so 30 becomes 30000. Zero or a negative value means the
        // search waits with no timeout.
        if (mTimeOut > 0) {
            mWorkHandler.sendEmptyMessageDelayed(WorkHandler.MESSAGE_READ_TIMEOUT, mTimeOut * 1000);
        }
    }

    /**
     *  Stop searching for mag cards
     *
     * @throws RemoteException
     */
    public void stopSearch() throws RemoteException {
        logfile.printLog(TAG + "===stopSearch");

        // The listener is cleared first, so any result handled after this point reaches no
        // callback.
        mOnSearchMagCardListener = null;
        if (mWorkHandlerThread != null) {
            if (mWorkHandler != null) {
                Message msg1 = Message.obtain(mWorkHandler, WorkHandler.MESSAGE_STOP_WORK);
                mWorkHandler.sendMessage(msg1);
            }
            // quitSafely still delivers messages already due, including the MESSAGE_STOP_WORK just
            // queued, but discards delayed ones such as a pending timeout.
            mWorkHandlerThread.getLooper().quitSafely();
            // The poller copies this field into a local before posting, so once it is null, later
            // results are dropped instead of posted.
            mWorkHandler = null;
            mWorkHandlerThread.interrupt();
            mWorkHandlerThread = null;
        }

        enableCardReader(false);
    }

    private class WorkHandlerThread extends HandlerThread {
        private Looper myLooper;

        /**
         * getLooper waits until the started thread has prepared its looper, so myLooper is ready
         * when the constructor returns.
         */
        public WorkHandlerThread(String name) {
            super(name);
            this.start();
            myLooper = this.getLooper();
        }

        public void startThread() {
            mWorkHandler = new WorkHandler(myLooper);
        }
    }

    private class WorkHandler extends Handler {
        public static final int MESSAGE_CARD_READ = 1;
        public static final int MESSAGE_STOP_WORK = 2;
        public static final int MESSAGE_MSRCARD_DATA_OK = 3;
        public static final int MESSAGE_MSRCARD_DATA_FAIL = 4;
        public static final int MESSAGE_SHOW_READ_CARD = 5;
        public static final int MESSAGE_READ_TIMEOUT = 6;

        /**
         * The lock serializes starting and discarding the poller. The volatile flag is the
         * poller's run condition, and both the handler thread and the poller write it.
         */
        private final Object cardReadEvent = new Object();
        private volatile boolean cardReadNotified = false;
        /**
         * A Thread can start only once. After a stop, timeout or result discards this one,
         * cardFeedback builds a replacement.
         */
        private CardNotifyThread CardNotify = new CardNotifyThread();
        byte[] stripInfo = new byte[1024];

        private class CardNotifyThread extends Thread {
            public void run() {
                // Polls without sleeping: a non-zero checkCard just retries, and only clearing
                // cardReadNotified ends the loop.
                while (cardReadNotified) {
                    int retVal = MAGReader.checkCard();
                    if (retVal != 0) {
                        continue;
                    }
                    // A positive count is parsed as a swipe; zero or less ends polling with a
                    // failure message.
                    if (MAGReader.getAllStripInfo(stripInfo) > 0) {
                        logfile.printLog(TAG + "===stripInfo read");

                        // Every key starts as an empty string, so listeners find all six keys even
                        // when tracks are missing.
                        Bundle bundle = new Bundle();
                        bundle.putString("TRACK1", "");
                        bundle.putString("TRACK2", "");
                        bundle.putString("TRACK3", "");
                        bundle.putString("PAN", "");
                        bundle.putString("EXPIRED_DATE", "");
                        bundle.putString("SERVICE_CODE", "");

                        // each track is stored as a length byte followed by its data
                        int index = 1;
                        // Byte 0 is skipped, so track 1's length byte sits at index 1. Unlike
                        // tracks 2 and 3, track 1's text is not trimmed.
                        bundle.putString("TRACK1", readTrack(index));

                        // If track 1's length is 5, its data fills indexes 2 to 6, and the next
                        // length byte is read at 1 + 5 + 2 = 8.
                        index = nextTrackIndex(index);
                        String TRACK2 = readTrack(index);
                        bundle.putString("TRACK2", TRACK2.trim());

                        // Both branches read track 3 from the same next position; the else branch
                        // also splits track 2.
                        if (TextUtils.isEmpty(TRACK2)) {
                            index = nextTrackIndex(index);
                            bundle.putString("TRACK3", readTrack(index).trim());
                        } else {
                            // Track 2 is split at '=': "1234=5678901" gives PAN 1234, EXPIRED_DATE
                            // 5678 and SERVICE_CODE 901. Without '=', all three stay empty.
                            int sIdx = TRACK2.indexOf("=");
                            if (sIdx != -1) {
                                bundle.putString("PAN", TRACK2.substring(0, sIdx));
                                TRACK2 = TRACK2.substring(sIdx + 1);
                                // Fewer than 4 characters after '=' leaves both fields empty; 4 to
                                // 6 characters gives an expiry date but no service code.
                                if (TextUtils.isEmpty(TRACK2) || TRACK2.length() < 4) {
                                    bundle.putString("EXPIRED_DATE", "");
                                    bundle.putString("SERVICE_CODE", "");
                                } else {
                                    bundle.putString("EXPIRED_DATE", TRACK2.substring(0, 4));
                                    if (TRACK2.length() < 7) {
                                        bundle.putString("SERVICE_CODE", "");
                                    } else {
                                        bundle.putString("SERVICE_CODE", TRACK2.substring(4, 7));
                                    }
                                }
                            }
                            index = nextTrackIndex(index);
                            bundle.putString("TRACK3", readTrack(index).trim());
                        }
                        logfile.printLog(TAG + "===onCardSwiped");
                        // Cleared before posting so the loop exits after this pass.
                        cardReadNotified = false;

                        // Local copy, because stopSearch may null the field from another thread
                        // between the check and the send.
                        WorkHandler handler = mWorkHandler;
                        if (handler != null) {
                            Message mMessage = handler.obtainMessage(WorkHandler.MESSAGE_MSRCARD_DATA_OK);
                            mMessage.obj = bundle;
                            handler.sendMessage(mMessage);
                        }
                    } else {
                        cardReadNotified = false;
                        WorkHandler handler = mWorkHandler;
                        if (handler != null) {
                            handler.sendEmptyMessage(WorkHandler.MESSAGE_MSRCARD_DATA_FAIL);
                        }
                    }
                }
            }

            /**
             * Returns "" when the position is -1 or out of range. It also returns "" when the
             * length byte is zero, negative (bytes above 127 read as negative) or longer than the
             * rest of the buffer. Text is decoded with the platform default charset.
             */
            private String readTrack(int lenPos) {
                if (lenPos < 0 || lenPos >= stripInfo.length) {
                    return "";
                }
                int len = stripInfo[lenPos];
                if (len <= 0 || len > stripInfo.length - lenPos - 1) {
                    return "";
                }
                return new String(stripInfo, lenPos + 1, len);
            }

            /**
             * A negative length byte or a bad position gives -1. Every later readTrack call then
             * returns "" and every later nextTrackIndex call returns -1.
             */
            private int nextTrackIndex(int lenPos) {
                if (lenPos < 0 || lenPos >= stripInfo.length || stripInfo[lenPos] < 0) {
                    return -1;
                }
                return lenPos + stripInfo[lenPos] + 2;
            }
        }

        public WorkHandler(Looper looper) {
            super(looper);
        }

        /**
         * Refuses to start while a poller is flagged or alive. The flag is set before start so
         * that the new thread's loop runs.
         */
        private void cardFeedback() {
            synchronized (cardReadEvent) {
                if (CardNotify != null) {
                    if (cardReadNotified || CardNotify.isAlive()) {
                        logfile.printLog(TAG + "===CardNotify is working " + cardReadNotified);
                        return;
                    }
                } else {
                    CardNotify = new CardNotifyThread();
                }
                if (CardNotify != null) {
                    cardReadNotified = true;
                    CardNotify.start();
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            logfile.printLog(TAG + "===handleMessage Sub Thread ID------------>" + Thread.currentThread().getId() + "--msg----------->" + msg.what);
            switch (msg.what) {
                case MESSAGE_CARD_READ:
                    cardFeedback();
                    break;
                case MESSAGE_SHOW_READ_CARD:
                    break;
                // mWorkHandler may already be null here, because stopSearch clears it right after
                // queuing this message.
                case MESSAGE_STOP_WORK:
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
                case MESSAGE_READ_TIMEOUT:
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    // Listener exceptions are printed and swallowed, so the handler thread keeps
                    // processing messages.
                    if (mOnSearchMagCardListener != null) {
                        try {
                            mOnSearchMagCardListener.onTimeout();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MESSAGE_MSRCARD_DATA_OK:
                    // Removing the timeout here keeps a late MESSAGE_READ_TIMEOUT from following a
                    // successful read.
                    if (mWorkHandler != null)
                        mWorkHandler.removeMessages(MESSAGE_READ_TIMEOUT);
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    Bundle data = (Bundle) msg.obj;
                    if (mOnSearchMagCardListener != null) {
                        try {
                            mOnSearchMagCardListener.onSuccess(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MESSAGE_MSRCARD_DATA_FAIL:
                    if (mWorkHandler != null)
                        mWorkHandler.removeMessages(MESSAGE_READ_TIMEOUT);
                    cardReadNotified = false;
                    synchronized (cardReadEvent) {
                        if (CardNotify != null) {
                            CardNotify.interrupt();
                            CardNotify = null;
                        }
                    }
                    if (mOnSearchMagCardListener != null) {
                        try {
                            // Every failed read is reported with the fixed code 90 and an empty
                            // message.
                            mOnSearchMagCardListener.onError(90, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
