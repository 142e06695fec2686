/*
 * Drives a USB-serial keypad with a display, beeper and lights through one process-wide instance.
 * init or open binds a CommPort and builds a StateMachineFrameComm. Each request method builds a
 * 0x15/0xdc frame whose payload starts with 0x01 0x20 0x00 plus an operation byte, and
 * sendAndReceive sends it and blocks up to 200 ms for the reply. Key input instead runs a worker
 * thread (WaitResponseTask) that listens for unsolicited data frames and posts them to the main
 * looper until a timeout or cancelInput releases cancelLatch. isClosed tests that comm and handler
 * are non-null, so open must succeed before any request, and close resets both.
 */
package com.dorvovan.external.device;

import device.protocol.FrameListener;
import device.protocol.CommandFrame;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.FrameHandler;
import com.dorvovan.external.comm.StateMachineFrameComm;
import com.dorvovan.external.utils.UsbSerialComm;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class KeyboardDevice implements Device {

  /**
   * Created eagerly at class load; every caller shares this one device state.
   */
  static private KeyboardDevice instance = new KeyboardDevice();
  StateMachineFrameComm handler;
  CommPort comm;
  private Context context;
  /**
   * Replies stored by sendAndReceive, keyed by the hex string of the request's subCommand; every
   * request here uses 0xdc, so they all share one key.
   */
  private Map<String, CommandFrame> pendingResponses = new HashMap<String, CommandFrame>();
  /**
   * Last worker started by startAsync; it is never reset, and close uses its non-null value to
   * decide whether to call cancelInput.
   */
  private Thread thread = null;
  /**
   * Written by the worker thread at the start of each run and counted down by cancelInput; null
   * before the first wait and after a cancel.
   */
  CountDownLatch cancelLatch = null;
  private HandlerThread handlerThread;
  private CommPort initComm = null;
  /**
   * Used by init to locate the USB device; change them with setDeviceIds before the first init.
   */
  private int productId = 0x8B01;
  private int vendorId = 0x294A;

  private KeyboardDevice() {
    handlerThread = new HandlerThread("number keyboard", -20);
    handlerThread.start();
  }

  public static KeyboardDevice getInstance() {
    return instance;
  }

  /**
   * @param type 0: an ack frame (0x20) completes the call; otherwise only a data frame does
   * @return length of the data copied into recvData, 0 if none, -1:send error, -3:overtime
   */
  private int sendAndReceive(int type, byte command, byte subCommand, byte[] paramData, byte[] recvData) {
    // Key under which onFrame stores a data reply for takeResponse to collect after the wait.
    final String key = ByteUtils2.toHex(subCommand);
    CountDownLatch countDownLatch = new CountDownLatch(1);
    CommandFrame cmdFrame = buildPacket(command, subCommand, paramData);
    FrameHandler frameHandler = new FrameHandler(comm) {
      @Override
      public void onFrame(CommandFrame frame) {
        // An ack (0x20) ends the wait only for type 0; for type 1 the ack is ignored and the latch
        // keeps waiting for a data frame, as getVersion needs.
        if (frame.subCommand == (byte) 0x20) {
          if (type == 0) {
            Logger2.debug("response Data ok");
            countDownLatch.countDown();
          }
        } else if (frame.subCommand == (byte) 0x2F) {
          Logger2.debug("response Data error");
          countDownLatch.countDown();
        } else {
          // Any other frame counts as the data reply; it is stored before the latch is released so
          // the waiting thread finds it.
          putResponse(key, frame);
          countDownLatch.countDown();
        }
      }
    };
    comm.close();
    int ret = 0;
    // The listener is registered before sending so a fast reply is not missed; every exit path
    // below removes it again.
    handler.addListener(frameHandler);
    if ((ret = frameHandler.send(cmdFrame)) < 0) {
      Logger2.info("sendData err = {}", ret);
      handler.removeListener(frameHandler);
      return -1;
    }
    boolean isOk = false;
    try {
      // Fixed 200 ms budget; an interrupt leaves isOk false and is reported as a timeout (-3).
      isOk = countDownLatch.await(200, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    Logger2.info("CountDownLatch.await {}", isOk);
    handler.removeListener(frameHandler);
    // Taken before isOk is checked, so any stored reply is cleared on both the success and the
    // timeout path.
    CommandFrame resp = takeResponse(key);
    if (isOk) {
      if (resp != null && resp.data != null && recvData != null) {
        // Copies at most recvData.length bytes; e.g. a 12-byte reply into getVersion's 8-byte
        // buffer copies 8 bytes and returns 8.
        int length = Math.min(resp.data.length, recvData.length);
        System.arraycopy(resp.data, 0, recvData, 0, length);
        return length;
      }
    } else {
      Logger2.info("time out");
      return -3;
    }
    // Reached after an ack, an error frame, a reply without data, or when recvData is null.
    return 0;
  }

  /**
   * Returns -2 for a null listener, otherwise 0 at once; results arrive later through the
   * listener.
   */
  private int startAsync(final FrameListener listener, final int timeoutMillis) {
    if (listener == null) {
      return -2;
    }
    // Data frames reach the listener on the main thread through this Handler as onData(msg.what,
    // msg.obj); the -3 timeout call is made directly on the worker thread instead.
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger2.debug("msg.what {}", msg.what);
        listener.onData(msg.what, (byte[]) msg.obj);
      }
    };

    // Replaces the thread field without stopping an earlier worker; each worker keeps its own
    // listener until it times out or is cancelled.
    thread = new Thread(new WaitResponseTask(this, uiHandler, timeoutMillis, listener));
    thread.start();

    return 0;
  }

  /**
   * Worker that keeps a frame listener registered for a fixed time or until cancelled, forwarding
   * every data frame to the UI handler.
   */
  static class WaitResponseTask implements Runnable {

    final Handler handler;
    final int timeoutMs;
    final FrameListener listener;
    final KeyboardDevice device;

    WaitResponseTask(KeyboardDevice device, Handler handler, int timeoutMs, FrameListener listener) {
      this.device = device;
      this.handler = handler;
      this.timeoutMs = timeoutMs;
      this.listener = listener;
    }

    @Override
    public void run() {
      // A fresh latch per run; cancelInput counts down whichever latch is current, so a newer run
      // takes over cancellation from an older one.
      device.cancelLatch = new CountDownLatch(1);
      DataTransaction dataTransaction = new DataTransaction(this, device.comm);
      device.handler.addListener(dataTransaction);
      try {
        // A timeoutMs of 0 means waiting with no limit until cancelInput.
        if (timeoutMs == 0) {
          if (device.cancelLatch != null) {
            device.cancelLatch.await();
          }
          device.handler.removeListener(dataTransaction);
        } else {
          // A cancel also makes isOk true, so only a real timeout reports -3 to the listener; a
          // cancel sends no callback.
          boolean isOk = device.cancelLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
          device.handler.removeListener(dataTransaction);
          if (!isOk) {
            Logger2.debug("time out");
            listener.onData(-3, null);
          }
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    /**
     * Forwards each data frame as a main-looper message with what 0; acks and error frames are
     * only logged. No frame ends the wait, so one session may deliver several keys.
     */
    static class DataTransaction extends FrameHandler {

      final WaitResponseTask task;

      DataTransaction(WaitResponseTask task, CommPort commPort) {
        super(commPort);
        this.task = task;
      }

      @Override
      public void onFrame(CommandFrame frame) {
        if (frame.subCommand == (byte) 0x20) {
          Logger2.debug("response Data ok");
        } else if (frame.subCommand == (byte) 0x2F) {
          Logger2.debug("response Data error");
        } else {

          Logger2.debug("data {}", ByteUtils2.toHex(frame.data));

          Message messages = new Message();
          messages.what = 0x00;
          messages.obj = frame.data;
          task.handler.sendMessage(messages);
        }
      }

    }

  }

  /**
   * Every keypad frame gets header 1 and flag 3; the payload is used as given.
   */
  private CommandFrame buildPacket(byte command, byte subCommand, byte[] data) {
    CommandFrame commandFrame = new CommandFrame();
    commandFrame.header = 1;
    commandFrame.flag = 3;
    commandFrame.subCommand = subCommand;
    commandFrame.command = command;
    commandFrame.data = data;
    return commandFrame;
  }

  /**
   * Clears by storing null rather than removing, so the key stays in the map; returns null when
   * nothing is pending.
   */
  private CommandFrame takeResponse(String key) {
    CommandFrame cmd = pendingResponses.get(key);
    if (cmd != null) {
      pendingResponses.put(key, null);
    }
    return cmd;
  }

  private void putResponse(String key, CommandFrame cmd) {
    pendingResponses.put(key, cmd);
  }

  /**
   * Only affects the next init that creates a connection; an already held initComm keeps the ids
   * it was made with.
   */
  public void setDeviceIds(int vendorId, int productId) {
    this.productId = productId;
    this.vendorId = vendorId;
  }

  /**
   * Returns 0 if a connection from an earlier init is still held, -1 if no USB connection could be
   * created, otherwise open's result; when open fails, initComm is dropped so the next init
   * retries.
   */
  public int init(final Context activity) {
    this.context = activity;
    if (initComm == null) {
      initComm = UsbSerialComm.createConnection(activity, vendorId, productId);
      if (initComm != null) {
        int ret = open(initComm);
        if (ret != 0) {
          initComm.flush();
          initComm = null;
        }
        return ret;
      }
    } else {
      return 0;
    }
    return -1;
  }

  @Override
  public int open(final CommPort commPort) {
    if (commPort == null) {
      Logger2.info("commInterface null");
      return -2;
    }
    comm = commPort;
    comm.flush();
    // A non-zero available() value is passed back as the error; comm has already been replaced,
    // but handler is not rebuilt.
    int ret = comm.available();
    if (ret != 0) {
      Logger2.info("commOpen err = {}", ret);
      return ret;
    }
    pendingResponses.clear();
    // A new frame handler per open; listeners from an earlier handler are not carried over.
    handler = new StateMachineFrameComm(comm);
    handler.setScheduleTiming(10, 50);
    return ret;
  }

  /**
   * Blocks for up to timeoutMillis and returns byte 3 of the first data frame; returns 0xFF when
   * closed, and 0 on timeout or for a frame shorter than 4 bytes. Must not run on the main thread:
   * the data arrives through a main-looper Handler, so a main-thread caller stays blocked until
   * the timeout.
   */
  public byte getInputKey(final int timeoutMillis) {
    CountDownLatch countDownLatch = new CountDownLatch(1);
    final byte[] key = new byte[4];
    if (isClosed()) {
      return (byte) 0xFF;
    }
    int ret = startAsync(new FrameListener() {
      @Override
      public void onData(int result, byte[] data) {
        if (result == 0) {
          // Shorter frames are ignored but still end the wait, leaving key all zero.
          if (data != null && data.length >= 4) {
            System.arraycopy(data, 0, key, 0, 4);
          }
        }
        countDownLatch.countDown();
      }
    }, timeoutMillis);
    // startAsync fails only for a null listener, which cannot happen here.
    if (ret < 0) {
      Logger2.info("getInputKey ret = {}", ret);
      return 0;
    }

    try {
      // With timeoutMillis 0 this returns at once and the method yields 0 while the worker waits
      // until cancelInput; otherwise the worker still runs until its own timeout after this method
      // returns.
      countDownLatch.await(timeoutMillis, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }

    Logger2.info(ByteUtils2.toHex(key));
    return key[3];
  }

  /**
   * Starts a key-input session and returns at once: -1 if closed, -2 for a null listener, else 0;
   * the listener gets each key frame with result 0, and -3 if timeoutMillis elapses first.
   */
  public int inputNumber(final int timeoutMillis, final FrameListener listener) {
    Logger2.info("enter inputNumber");
    if (isClosed()) {
      return -1;
    }
    int ret = startAsync(listener, timeoutMillis);
    if (ret != 0) {
      Logger2.info("inputNumber ret = {}", ret);
    }
    return ret;
  }

  public void clearScreen(int mode) {
    byte[] paramData = new byte[128];
    byte rgbMask;
    int offset = 0;
    Logger2.info("enter clearScreen");
    if (isClosed()) {
      return;
    }
    // Mode 0 sends mask 0xFF; any other mode sends mode-1, e.g. mode 1 becomes 0x00 and mode 4
    // becomes 0x03.
    if (mode == 0) {
      rgbMask = (byte) 0xFF;
    } else {
      rgbMask = (byte) (mode - 1);
    }

    paramData[offset++] = 0x01;
    paramData[offset++] = 0x20;
    paramData[offset++] = 0;
    paramData[offset++] = 0x01;
    paramData[offset++] = rgbMask;

    // Trims the 128-byte buffer to the bytes written, here 5; the send result is discarded, so
    // clearScreen reports no status.
    byte[] paramDataFixed = Arrays.copyOf(paramData, offset);
    sendAndReceive(0, (byte) 0x15, (byte) 0xdc, paramDataFixed, null);
  }

  public int setLineDisplay(int line, int offset, int alignMode, String content) {
    byte[] paramData = new byte[128];
    if (isClosed()) {
      return -1;
    }
    // The 16 limit counts chars, not encoded bytes; at most two GB2312 bytes per char keeps the
    // payload within 7 + 32 bytes of the 128-byte buffer.
    if (content == null || content.length() > 16) {
      return -2;
    }
    Logger2.info("enter setLineDisplay {}", content);

    int offsetParam = 0;
    paramData[offsetParam++] = 0x01;
    paramData[offsetParam++] = 0x20;
    paramData[offsetParam++] = 0;
    paramData[offsetParam++] = 0x02;

    paramData[offsetParam++] = (byte) (line - 1);
    paramData[offsetParam++] = (byte) (offset);
    // Checked after the buffer is partly filled, but no frame has been sent when this returns -2.
    if (alignMode < 0 || alignMode > 2) {
      Logger2.info("align err {}", alignMode);
      return -2;
    }
    paramData[offsetParam++] = (byte) (alignMode);
    byte[] data = null;
    try {
      // Encoded as GB2312 for the display; a runtime without that charset makes the method return
      // -2.
      data = content.getBytes("GB2312");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      Logger2.info("UnsupportedEncodingException");
      return -2;
    }
    Logger2.info(" {}", ByteUtils2.toHex(data));
    System.arraycopy(data, 0, paramData, offsetParam, data.length);
    offsetParam += data.length;

    byte[] cmdParam = Arrays.copyOf(paramData, offsetParam);
    // Returns 0 on ack or error frame, -1 on send failure, -3 after 200 ms; never positive,
    // because recvData is null.
    int ret = sendAndReceive(0, (byte) 0x15, (byte) 0xdc, cmdParam, null);
    Logger2.info("ret = {}", ret);
    return ret;
  }

  public int setBeepConfig(byte lowBeep, boolean isBeepOn) {
    byte[] paramData = new byte[128];
    if (isClosed()) {
      return -1;
    }

    int offset = 0;
    paramData[offset++] = 0x01;
    paramData[offset++] = 0x20;
    paramData[offset++] = 0;
    paramData[offset++] = 0x05;
    paramData[offset++] = lowBeep;
    // isBeepOn is sent as 0x01 or 0x00; lowBeep passes through unchanged.
    paramData[offset++] = (byte) (isBeepOn ? 0x01 : 0);

    byte[] cmdParam = Arrays.copyOf(paramData, offset);
    int ret = sendAndReceive(0, (byte) 0x15, (byte) 0xdc, cmdParam, null);
    Logger2.info("ret = {}", ret);
    return ret;
  }

  public int setLight(boolean isCallLight, boolean isAllMode, int contactless) {
    byte color;
    byte[] paramData = new byte[128];
    if (isClosed()) {
      return -1;
    }
    // The two flags map to one byte: call and all give 0xFF, call only 0x01, all only 0x02,
    // neither 0x00.
    if (isCallLight) {
      color = (byte) (isAllMode ? 0xFF : 0x01);
    } else {
      color = (byte) (isAllMode ? 0x02 : 0x00);
    }
    int offset = 0;
    paramData[offset++] = 0x01;
    paramData[offset++] = 0x20;
    paramData[offset++] = 0;
    paramData[offset++] = 0x07;
    paramData[offset++] = color;
    // contactless is cut to its low byte, e.g. 0x101 is sent as 0x01.
    paramData[offset++] = (byte) contactless;

    byte[] cmdParam = Arrays.copyOf(paramData, offset);
    int ret = sendAndReceive(0, (byte) 0x15, (byte) 0xdc, cmdParam, null);
    Logger2.info("ret = {}", ret);
    return ret;
  }

  public byte[] getVersion() {
    byte[] paramData = new byte[128];
    // Eight-byte receive buffer; the version is read from its bytes 4 to 7.
    byte[] resp = new byte[8];
    if (isClosed()) {
      return null;
    }
    int offset = 0;
    paramData[offset++] = 0x01;
    paramData[offset++] = 0x20;
    paramData[offset++] = 0;
    paramData[offset++] = 0x04;

    byte[] cmdParam = Arrays.copyOf(paramData, offset);
    int ret = sendAndReceive(1, (byte) 0x15, (byte) 0xdc, cmdParam, resp);
    Logger2.info("getVersion ret = {}", ret);
    // a non-negative result is the number of bytes copied into resp
    if (ret >= 0) {
      // When ret is 0 (error frame or no data) or the reply is shorter than 8 bytes, the missing
      // bytes come back as zeros; e.g. a 6-byte reply gives bytes 4, 5, 0, 0.
      return Arrays.copyOfRange(resp, 4, 8);
    }
    return null;
  }

  /**
   * Releases the current worker's wait without a -3 callback; nulling the field makes a second
   * call a no-op until the next worker starts.
   */
  public void cancelInput() {
    Logger2.debug("Enter cancelInput");
    if (cancelLatch != null) {
      cancelLatch.countDown();
      cancelLatch = null;
    }
  }

  /**
   * Because thread is never reset, cancelInput runs here after any input session has ever been
   * started.
   */
  @Override
  public void close() {
    if (thread != null) {
      cancelInput();
    }
    if (comm != null) {
      comm.flush();
    }
    // Dropping initComm lets the next init create a fresh connection.
    initComm = null;
    comm = null;

    // Detaches every frame listener, including one an active sendAndReceive is waiting on.
    if (handler != null) {
      handler.clearListeners();
    }
    handler = null;

    pendingResponses.clear();

  }

  @Override
  public boolean isClosed() {
    // Closed means comm or handler is missing, as after close or a failed first open.
    if (comm == null || handler == null) {
      Logger2.info("Device is closed!");
      return true;
    }
    return false;
  }
}
