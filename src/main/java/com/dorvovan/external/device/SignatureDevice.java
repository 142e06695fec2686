/*
 * Drives a USB-serial signature pad through one shared instance, exchanging RawFrames with header
 * 2 and etx 3 via an StxFrameComm. In callSign, a blocking sendCommand starts signing. An async
 * SendCommandTask then sends the text and waits on cancelLatch for the result frame, and a second
 * blocking sendCommand ends the session before the caller's listener is told. A blocking call
 * succeeds only if a message whose command equals the expected reply byte arrives within its
 * timeout. open must succeed first, since isClosed checks comm and dispatcher.
 */
package com.dorvovan.external.device;

import device.protocol.RawFrame;
import device.protocol.FrameListener;
import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.PacketHandler;
import com.dorvovan.external.comm.StxFrameComm;
import com.dorvovan.external.utils.UsbSerialComm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SignatureDevice implements Device {

  static private SignatureDevice instance = new SignatureDevice();
  StxFrameComm dispatcher;
  CommPort comm;
  private Context context;
  /**
   * Replies stored by sendCommand, keyed by the hex of the expected reply command.
   */
  private Map<String, RawFrame> pendingResponses = new HashMap<String, RawFrame>();
  private Thread thread = null;
  private CommPort initComm = null;
  /**
   * Latch of the running SendCommandTask, counted down by its first reply or by cancel.
   */
  CountDownLatch cancelLatch = null;

  private SignatureDevice() {

  }

  public static SignatureDevice getInstance() {
    return instance;
  }

  /**
   * @param commandId   主命令
   * @param paramData   data
   * @param key         子命令
   * @param timeoutMsec 超时时间
   * @return int -1:Error, -3:overtime, 0:success
   */
  private int sendCommand(final byte commandId, byte[] paramData, byte key, final int timeoutMsec) {
    final String strKey = ByteUtils2.toHex(key);
    CountDownLatch countDownLatch = new CountDownLatch(1);
    RawFrame rawFrame = buildPacket(commandId, paramData);
    PacketHandler packetHandler = new PacketHandler(comm) {
      @Override
      public void onMessage(RawFrame resp) {
        Logger2.info(String.format(Locale.UK, "commandId = %02X; resp = %02X", resp.command, key), new Object[0]);
        // Any message ends the wait, but only one whose command equals key is stored; a different
        // reply makes the call return -3 at once rather than after the timeout.
        if (resp.command == key) {
          putResponse(strKey, resp);
        } else {
          Logger2.info("resp = {}", key);
        }
        countDownLatch.countDown();
      }
    };

    int ret = 0;
    dispatcher.addListener(packetHandler);
    if ((ret = packetHandler.send(rawFrame)) < 0) {
      Logger2.info("sendData err = {}", ret);
      dispatcher.removeListener(packetHandler);
      return -1;
    }

    boolean isOk = false;
    try {
      isOk = countDownLatch.await(timeoutMsec, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      Logger2.info(e.getMessage());
    }
    dispatcher.removeListener(packetHandler);

    // -3 covers both a timeout and a mismatched reply; taking the reply also clears it for the
    // next call.
    if (!isOk || takeResponse(strKey) == null) {
      Logger2.info("time out");
      return -3;
    } else {
      Logger2.info("suc");
    }
    return 0;
  }

  /**
   * Returns -2 for a null listener, else 0 at once; send errors and results reach the listener
   * from the worker.
   */
  private int sendAsync(final RawFrame requestPkt, final byte commandId, final FrameListener listener,
                        final int timeoutMillis) {
    if (listener == null) {
      return -2;
    }
    thread = new Thread(new SendCommandTask(this, commandId, listener, requestPkt, timeoutMillis));
    thread.start();
    return 0;
  }

  static class SendCommandTask implements Runnable {

    final byte commandId;
    final FrameListener listener;
    final RawFrame packet;
    final int timeoutMs;
    final SignatureDevice device;

    SendCommandTask(SignatureDevice device, byte commandId, FrameListener listener, RawFrame packet, int timeoutMs) {
      this.device = device;
      this.commandId = commandId;
      this.listener = listener;
      this.packet = packet;
      this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
      // The latch is published before registering and sending, so cancel can release it as soon as
      // the request is out.
      CountDownLatch latch = new CountDownLatch(1);
      device.cancelLatch = latch;
      CommandTransaction commandTransaction = new CommandTransaction(this, device.comm);
      device.dispatcher.addListener(commandTransaction);

      int ret = 0;
      // On send failure the listener gets -1 from this worker thread and no wait happens.
      if ((ret = commandTransaction.send(packet)) < 0) {
        Logger2.info("sendData err = {}", ret);
        device.dispatcher.removeListener(commandTransaction);
        listener.onData(-1, null);
        return;
      }

      try {
        // A timeoutMs of 0 waits with no limit for a reply or cancel.
        if (timeoutMs == 0) {
          latch.await();
          device.dispatcher.removeListener(commandTransaction);
        } else {
          boolean isOk = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
          device.dispatcher.removeListener(commandTransaction);
          // Only a real timeout reports -3; a reply or a cancel has already counted the latch
          // down.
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
     * Maps a reply to a listener result: 0 with data when the command equals the expected byte, -6
     * for 0xc2, -1 for anything else. It runs on the thread that delivers the message and releases
     * the worker's latch first.
     */
    static class CommandTransaction extends PacketHandler {

      final SendCommandTask task;

      CommandTransaction(SendCommandTask task, CommPort commPort) {
        super(commPort);
        this.task = task;
      }

      @Override
      public void onMessage(RawFrame response) {
        task.device.cancelLatch.countDown();
        if (task.commandId == response.command) {
          task.listener.onData(0, response.data);
        } else if ((byte) 0xc2 == response.command) {
          task.listener.onData(-6, null);
        } else {
          task.listener.onData(-1, null);
        }
      }
    }

  }

  /**
   * Every pad frame uses header 2 and etx 3; data may be null, as for the finish command.
   */
  private RawFrame buildPacket(byte commandId, byte[] data) {
    RawFrame requestPkt = new RawFrame();
    requestPkt.header = 2;
    requestPkt.etx = 3;
    requestPkt.command = commandId;
    requestPkt.data = data;
    return requestPkt;
  }

  private RawFrame takeResponse(String key) {
    RawFrame cmd = pendingResponses.get(key);
    if (cmd != null) {
      pendingResponses.put(key, null);
    }
    return cmd;
  }

  private void putResponse(String key, RawFrame cmd) {
    pendingResponses.put(key, cmd);
  }

  public int init(final Context activity) {
    this.context = activity;
    if (initComm == null) {
      // Uses fixed vendor and product ids; returns 0 if a connection is already held, -1 if none
      // could be created, else open's result.
      initComm = UsbSerialComm.createConnection(activity, 0x294A, 0x3101);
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
    // A non-zero available() value is returned as the error; comm is already replaced, but no
    // dispatcher is built.
    int ret = comm.available();
    if (ret != 0) {
      Logger2.info("commOpen err = {}", ret);
      return ret;
    }
    pendingResponses.clear();
    dispatcher = new StxFrameComm(comm);
    return ret;
  }

  /**
   * @param text        text sent to the signature pad
   * @param timeoutMsec timeout in milliseconds
   * @param listener    receives the signature result
   * @return int -1:device closed or send error, -2:listener is null, -3:overtime, 0:success
   */
  public int callSign(String text, final int timeoutMsec, final FrameListener listener) {
    if (isClosed()) {
      return -1;
    }

    // The start step must get reply 0xe0 within timeoutMsec, else its -1 or -3 is returned and
    // nothing is sent async.
    int ret = sendCommand((byte) 0xd0, new byte[]{(byte) 0x1}, (byte) 0xe0, timeoutMsec);
    if (ret != 0) {
      return ret;
    }

    FrameListener listener2 = new FrameListener() {
      @Override
      public void onData(int result, byte[] data) {
        byte[] realData = null;
        if (result == 0) {
          // Strips the first three reply bytes, e.g. a 10-byte reply yields 7; on failure realData
          // stays null.
          realData = Arrays.copyOfRange(data, 3, data.length);
        }
        // The finish command runs on failure too, with a 10 ms limit; its result is only logged,
        // and the caller always gets the original result.
        int finishRet = sendCommand((byte) 0xa3, null, (byte) 0xb3, 10);
        Logger2.debug("call sign finish {}", finishRet);
        listener.onData(result, realData);
      }
    };

    // text must be non-null and is encoded with the platform default charset; reply 0xb2 is
    // expected.
    ret = sendAsync(buildPacket((byte) 0xa2, text.getBytes()), (byte) 0xb2, listener2, timeoutMsec);
    if (ret != 0) {
      Logger2.debug("call sign err{}", ret);
    }
    return ret;
  }

  /**
   * Releases a waiting SendCommandTask without any callback and clears every dispatcher listener,
   * which also stops an in-flight sendCommand from seeing its reply.
   */
  public void cancel() {
    Logger2.debug("Enter cancel");
    Logger2.debug("Enter cancelInput");
    if (cancelLatch != null) {
      cancelLatch.countDown();
      cancelLatch = null;
    }
    if (dispatcher != null) {
      dispatcher.clearListeners();
    }
  }

  /**
   * Unlike cancel, leaves cancelLatch untouched, so call cancel first to release a waiting
   * callSign worker.
   */
  @Override
  public void close() {
    if (comm != null) {
      comm.flush();
    }
    initComm = null;
    comm = null;

    if (dispatcher != null) {
      dispatcher.clearListeners();
    }
    dispatcher = null;

    pendingResponses.clear();
  }

  @Override
  public boolean isClosed() {
    // Closed when comm or dispatcher is missing, as after close or a failed first open.
    if (comm == null || dispatcher == null) {
      Logger2.info("Device is closed!");
      return true;
    }
    return false;
  }
}
