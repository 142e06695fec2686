/*
 * Drives a device reached through CommPort by exchanging command frames. Most operations build a
 * payload and call transmitCommand, which registers a one-shot handler on the shared frame
 * channel, sends, and blocks on a latch until a reply is stored in responses or the timeout
 * passes. The PIN methods instead hand the frame to a CommandThread and report through a
 * FrameListener. open must run first: it sets commInterface and channel, which isClosed checks at
 * the start of each command method. It also reads the device info string to set is4202, which
 * picks one of two payload layouts in many operations.
 */
package com.dorvovan.external.device;

import android.content.Context;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.comm.CommPort;
import com.dorvovan.external.comm.FrameHandler;
import com.dorvovan.external.comm.StateMachineFrameComm;
import device.protocol.CommandFrame;
import device.protocol.FrameListener;
import com.dorvovan.external.utils.UsbSerialComm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceController implements Device {
    /**
     * The single instance is created eagerly, and the private constructor forces callers through
     * getInstance, so every field below is shared by all callers.
     */
    private static DeviceController instance = new DeviceController();
    private static final int DES_BLOCK_SIZE = 8;
    private static final int AES_BLOCK_SIZE = 16;
    private static final int SM4_BLOCK_SIZE = 16;

    /**
     * Set by open and cleared by close. isClosed reports true whenever this or channel is null.
     */
    CommPort commInterface;
    /**
     * Built over commInterface in open. transmitCommand and CommandThread add a handler here
     * before sending and remove it after their wait.
     */
    StateMachineFrameComm channel;
    /**
     * Holds the latest reply per request sub-command, keyed by its hex text. takeResponse nulls
     * the entry after reading, so a reply is returned at most once.
     */
    private Map<String, CommandFrame> responses = new HashMap<>();
    /**
     * Stays false unless the upper-cased device info string read in open equals the fixed string
     * checked there.
     */
    private boolean is4202 = false;
    private Context context;
    private CommPort createdComm = null;
    /**
     * These defaults, like port below, are passed to UsbSerialComm.createConnection by openDevice.
     * setCommConfig replaces both, but the new values only take effect when openDevice next
     * creates a connection.
     */
    private int baudRate = 35329;
    private int port = 10570;

    private DeviceController() {

    }

    public static DeviceController getInstance() {
        return instance;
    }

    /**
     * Sends one request and blocks the caller until a handled frame is stored or timeOut
     * milliseconds pass. It returns -1 if the send fails or the stored reply's sub-command is 0xF3
     * or 0x2F. It returns -3 on timeout or interruption. Otherwise it returns the number of reply
     * data bytes copied into out, or 0 when out or the reply data is null.
     */
    private int transmitCommand(final int flag, byte command, byte subCommand, byte[] data, final byte[] out, int timeOut) {
        // The key comes from the request's sub-command, not the reply's, so whatever frame the
        // handler accepts is filed under the slot this call reads afterwards.
        final String key = ByteUtils2.byteToHex(subCommand);
        final CountDownLatch doneLatch = new CountDownLatch(1);
        boolean finished = false;

        Logger2.debug("timeOut = {}", timeOut);

        // This handler lives on the shared channel only for the duration of this call. Frames
        // handled after the latch is released still overwrite the map entry but wake no one.
        final FrameHandler frameHandler = new FrameHandler(commInterface) {

            @Override
            public void onFrame(CommandFrame cmd) {
                // Every branch except 0x20 stores the frame and releases the latch in the same
                // way; the separate cases differ only in what they log.
                switch (cmd.subCommand) {
                    case 0x20:
                        // with a flag set this frame is skipped and the final response is awaited
                        if (flag != 0) {
                            break;
                        }
                        storeResponse(key, cmd);
                        doneLatch.countDown();
                        break;
                    case 0x2F:
                        Logger2.debug("response Data error");
                        storeResponse(key, cmd);
                        doneLatch.countDown();
                        break;
                    case (byte) 0xF4:
                        storeResponse(key, cmd);
                        Logger2.debug("cmd exec ok");
                        doneLatch.countDown();
                        break;
                    case (byte) 0xF3:
                        Logger2.debug("cmd exec error");
                        storeResponse(key, cmd);
                        doneLatch.countDown();
                        break;
                    default:
                        storeResponse(key, cmd);
                        doneLatch.countDown();
                        break;
                }
            }
        };

        CommandFrame commandFrame = buildPacket(command, subCommand, data);

        // The handler is added before sending, so a reply that arrives immediately after the send
        // is still caught. On a send failure it is removed again at once.
        channel.addListener(frameHandler);
        int sendData = frameHandler.send(commandFrame);
        if (sendData < 0) {
            Logger2.info("sendData err = {}", sendData);
            channel.removeListener(frameHandler);
            return -1;
        }

        try {
            // An interruption leaves finished false, so the call returns -3 as it would for a
            // timeout.
            finished = doneLatch.await(timeOut, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        channel.removeListener(frameHandler);
        // takeResponse also runs on timeout, so a frame stored just as the wait ended is cleared
        // rather than handed to a later call with the same sub-command.
        CommandFrame frame = takeResponse(key);
        if (finished && frame != null) {

            // An error sub-command wins over any data in the frame: the call returns -1 even
            // though the latch was released.
            if (frame.subCommand == (byte) 0xF3 ||
                    frame.subCommand == 0x2F) {
                return -1;
            }
            if (frame.data != null && out != null) {
                // For example, a 20-byte reply into a 16-byte out copies 16 bytes, logs the
                // overflow and returns 16. Callers such as getDeviceInfo use this return value as
                // the valid length of out.
                int copyLen = Math.min(frame.data.length, out.length);
                if (copyLen < frame.data.length) {
                    Logger2.info("response too long {} > {}", frame.data.length, out.length);
                }
                System.arraycopy(frame.data, 0, out, 0, copyLen);
                return copyLen;
            } else {
                return 0;
            }
        } else {
            Logger2.info("time out");
            return -3;
        }
    }

    /**
     * This is the asynchronous counterpart of transmitCommand. It returns -2 for a null frame or
     * listener, otherwise 0 as soon as the CommandThread starts. The command's outcome, including
     * a timeout, reaches only the listener.
     */
    private int startReceiveThread(CommandFrame frame, int timeOut, FrameListener listener) {
        if (frame == null || listener == null) {
            return -2;
        }
        Thread mainThread = new CommandThread(this, "receive thread", listener, frame, timeOut);
        mainThread.setPriority(Thread.MAX_PRIORITY);
        mainThread.start();
        return 0;
    }

    /**
     * Wraps a payload in a CommandFrame with fixed header and flag values. data is stored by
     * reference, not copied, and null gives a frame with no payload.
     */
    private CommandFrame buildPacket(byte command, byte subCommand, byte[] data) {
        CommandFrame frame = new CommandFrame();
        frame.header = 1;
        frame.flag = 3;
        frame.subCommand = subCommand;

        frame.command = command;
        frame.data = data;

        return frame;
    }

    /**
     * Reads the entry and then sets it to null, so a second read of the same key, or a key never
     * stored, yields null.
     */
    private CommandFrame takeResponse(String key) {
        CommandFrame frame;
        if ((frame = responses.get(key)) != null) {
            responses.put(key, null);
        }
        return frame;
    }

    private void storeResponse(String key, CommandFrame frame) {
        responses.put(key, frame);
    }

    /**
     * Changes only what openDevice passes when it creates a connection. An existing connection is
     * kept until close clears createdComm.
     */
    public void setCommConfig(int pid, int baudRate) {
        this.baudRate = baudRate;
        this.port = pid;
    }

    /**
     * Creates and opens a connection only when none exists, and otherwise returns 0 without
     * reopening. It returns -1 if no connection can be created. If open returns nonzero, the new
     * connection is flushed and discarded so that a later call tries again.
     */
    public int openDevice(Context context) {
        this.context = context;
        if (createdComm == null) {
            createdComm = UsbSerialComm.createConnection(context, port, baudRate);
            if (createdComm == null) {
                return -1;
            } else {
                int result = open(createdComm);
                if (result != 0) {
                    createdComm.flush();
                    createdComm = null;
                }
                return result;
            }
        }
        return 0;
    }

    /**
     * Adopts and flushes the port, treating any nonzero available() result as an error code and
     * returning it unchanged. Only when that result is 0 does it clear stored replies, build the
     * channel and probe the device.
     */
    @Override
    public int open(CommPort commPort) {
        if (commPort == null) {
            Logger2.info("commInterface null");
            return -2;
        }
        commInterface = commPort;

        commInterface.flush();

        int commOpen = commInterface.available();
        if (commOpen != 0) {
            Logger2.info("commOpen err = {}", commOpen);
            return commOpen;
        }
        responses.clear();
        channel = new StateMachineFrameComm(commInterface);

        // getDeviceInfo can run here because commInterface and channel are now both set. A null or
        // different string leaves is4202 false, which selects the other payload layouts.
        String device = getDeviceInfo();
        Logger2.debug("device = {}", device);
        is4202 = device != null && "4202SCPU".equals(device.toUpperCase());

        return commOpen;
    }

    /**
     * Returns exactly as many reply bytes as transmitCommand reports, decoded with the platform
     * default charset; a reply over 48 bytes is cut to 48. It returns null when the device is
     * closed or the result is negative.
     */
    public String getDeviceInfo() {
        String deviceInfo;
        byte[] out = new byte[48];

        Logger2.debug("Enter getDeviceInfo");
        if (isClosed()) return null;

        int execCmd = transmitCommand(0, (byte) 0x13, (byte) 0xAF, null, out, 300);
        if (execCmd < 0) {
            Logger2.debug("execCmd = {}", execCmd);
            return null;
        } else {
            deviceInfo = new String(Arrays.copyOfRange(out, 0, execCmd));
        }
        return deviceInfo;
    }


    /**
     * Ignores the transmit result and inspects responseSn directly. When the buffer starts with
     * 0x04 then 0, bytes 2 to 12 become an 11-character serial. Because the buffer starts zeroed
     * and nothing is copied into it on failure or timeout, those cases return null.
     */
    public String getDeviceSn() {
        String dataSn = null;

        byte[] requestSn = new byte[16];
        byte[] responseSn = new byte[64];

        Logger2.debug("Enter getDeviceSn");
        if (isClosed()) return null;

        requestSn[0] = 0x04;
        int execCmd = transmitCommand(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(requestSn, 1), responseSn, 1000);

        Logger2.info("getDeviceSn | execCmd = {}", execCmd);
        if (responseSn[0] == 0x04 && responseSn[1] == 0) {
            dataSn = new String(Arrays.copyOfRange(responseSn, 2, 13));
            Logger2.info("SN = {}", dataSn);
        }
        return dataSn;
    }

    /**
     * Takes one of two paths depending on is4202. With is4202 set, a single request carries mode,
     * index, length and key. It succeeds with 0 only if at least one reply byte arrives and byte 0
     * is 0, and returns -1 otherwise. Without is4202, two requests run in order, and the transmit
     * result of the last one executed is returned.
     */
    public int writeMasterKey(int mid, byte[] key, int alg) {
        int result;

        byte[] wd = new byte[128];
        byte[] rsp = new byte[64];

        Logger2.debug("Enter writeMasterKey");
        if (isClosed()) return -1;
        if (is4202) {
            int mode;
            // For example, alg 1 gives mode 3 regardless of key length. Any other alg gives mode 0
            // for an 8-byte key and mode 1 for any other length.
            if (alg == 1) {
                mode = 0x03;
            } else {
                if (key.length == 8) mode = 0x00;
                else mode = 0x01;
            }
            wd[0] = (byte) 0x90;
            wd[1] = (byte) mode;
            wd[2] = (byte) mid;
            wd[3] = (byte) key.length;
            // wd holds 128 bytes, so a key longer than 124 bytes throws
            // ArrayIndexOutOfBoundsException here.
            System.arraycopy(key, 0, wd, 4, key.length);
            int ret = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(wd, 4 + key.length), rsp, 3000);
            Logger2.info("execCmd {}", ret);
            if (ret < 1 || rsp[0] != 0) {
                result = -1;
            } else {
                result = 0;
            }
        } else {
            byte keyId;
            // An 8-byte key uses mid as the index. Any other length is offset by 103, so mid 2
            // gives 105.
            if (key.length == 8) {
                keyId = (byte) mid;
            } else {
                keyId = (byte) (103 + mid);//0x67
            }
            Arrays.fill(wd, 0, 9, (byte) 0xFF);
            // With a null out, transmitCommand returns 0 on success, so any nonzero result here is
            // an error code. It stops the key from being sent.
            result = transmitCommand(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(wd, 9), null, 100);
            Logger2.info("UPDATE_MK_MODE {}", result);
            if (result != 0) return result;

            int dataLen = key.length + 1;

            wd[0] = keyId;
            System.arraycopy(key, 0, wd, 1, key.length);
            // The payload is keyId followed by the key, so a 16-byte key sends 17 bytes.
            result = transmitCommand(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(wd, dataLen), null, 500);
            Logger2.info("UPDATE_MK {}", result);
        }
        return result;
    }

    /**
     * With is4202 set, the key and both indexes go out in one request. It returns 0 only when
     * reply byte 0 is 0; otherwise it returns the transmit result, which is positive if a reply
     * with a nonzero status byte arrived. Without is4202, key is first run through calcByMasterKey
     * under mID with mode 1, and the result is written as a plain master key at emID.
     */
    public int writeEncMasterKey(int emID, int mID, int alg, byte[] key) {
        byte[] out = new byte[1024];
        byte[] wd = new byte[128];

        int result;
        Logger2.debug("Enter writeEncMasterKey");
        if (isClosed()) return -1;

        if (is4202) {
            byte teckid;
            if (alg == 1) {
                teckid = (byte) 0x97;
            } else {
                teckid = (byte) 0x93;
            }
            wd[0] = teckid;
            wd[1] = 0x00;
            wd[2] = (byte) mID;
            wd[3] = (byte) emID;
            wd[4] = 0x00;
            wd[5] = 0x00;
            wd[6] = (byte) key.length;
            wd[7] = 0x00;
            System.arraycopy(key, 0, wd, 8, key.length);
            int ret = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(wd, 8 + key.length), out, 3000);
            if (ret > 0 && out[0] == 0) {
                result = 0;
            } else {
                result = ret;
                Logger2.debug(" result = {}", out[0]);
            }
        } else {
            byte[] encMk = calcByMasterKey(mID, key, alg, 1);
            if (encMk == null) {
                return -1;
            }
            result = writeMasterKey(emID, encMk, alg);
        }
        Logger2.info("writeEncMasterKey ret = {}", result);

        return result;
    }

    /**
     * Runs the same two requests as the non-is4202 path of writeMasterKey, but with no is4202
     * check. Byte 0 of the first request is 3 instead of 0xFF, and emID is sent as given, with no
     * offset for key length.
     */
    public int writeMasterKeyEx(int emID, byte[] key) {
        byte[] wd = new byte[128];

        Logger2.debug("Enter writeEncMasterKey");
        if (isClosed()) return -1;

        wd[0] = 3;
        Arrays.fill(wd, 1, 9, (byte) 0xFF);
        int result = transmitCommand(0, (byte) 0x12, (byte) 0xEE, Arrays.copyOf(wd, 9), null, 500);
        Logger2.info("UPDATE_MK_MODE {}", result);
        if (result != 0) return result;

        wd[0] = (byte) emID;
        int dataLen = key.length + 1;

        System.arraycopy(key, 0, wd, 1, key.length);
        result = transmitCommand(0, (byte) 0x12, (byte) 0xFB, Arrays.copyOf(wd, dataLen), null, 500);
        Logger2.info("UPDATE_MK {}", result);

        return result;
    }

    /**
     * Sends data to the device under master key mId and returns the reply without its status
     * prefix. With is4202 set, the method returns from inside that branch. Otherwise the data is
     * zero-padded behind a short header, and the code after the if sends it and strips one prefix
     * byte, or five for alg 1.
     */
    public byte[] calcByMasterKey(int mId, byte[] data, int alg, int mode) {

        Logger2.debug("Enter calcByMasterKey");
        if (isClosed()) return null;
        if (data == null) {
            Logger2.info("data null");
            return null;
        }

        byte[] cmdData;
        int index = 0;
        int keyID;
        int dataRemain = data.length;
        byte[] out;
        byte cmdid;
        // Rounds data up to 16 bytes and adds 16 bytes of header room; for example, 20 bytes of
        // data gives 32 + 16 = 48.
        cmdData = new byte[(data.length + 15) / 16 * 16 + 16];
        if (is4202) {
            cmdid = (byte) 0x92;
            if (1 == alg) {
                cmdid = (byte) 0x96;
            }
            cmdData[0] = cmdid;
            cmdData[1] = 0x00;
            cmdData[2] = (byte) mId;
            cmdData[3] = 0;
            // The length goes out as two bytes, high then low; for example, 300 gives 1 and 44.
            cmdData[4] = (byte) (dataRemain / 256);
            cmdData[5] = (byte) (dataRemain % 256);
            cmdData[6] = 0x00;
            System.arraycopy(data, 0, cmdData, 7, data.length);
            // out4202 holds a status byte plus data.length bytes. That first byte is removed only
            // when the call returns a positive length and the byte is 0.
            byte[] out4202 = new byte[data.length + 1];
            if (transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(cmdData, 7 + data.length), out4202, 3000) > 0 && out4202[0] == 0x00) {
                out4202 = Arrays.copyOfRange(out4202, 1, out4202.length);
            } else {
                Logger2.debug(" result = {}", out4202[0]);
            }
            return out4202;
        } else {
            // Uses the same 103 offset as writeMasterKey, so mId 1 gives 104.
            keyID = 103 + mId;
            byte[] dataTemp;
            if (1 == alg) {
                dataTemp = new byte[(data.length + 15) / 16 * 16];
                System.arraycopy(data, 0, dataTemp, 0, data.length);
                cmdData[index++] = 0x01;
                cmdData[index++] = 0x11;
                cmdData[index++] = 0x10;
                cmdData[index++] = 0x25;
                cmdData[index++] = (byte) mode;
                cmdData[index++] = (byte) keyID;
                cmdData[index++] = 0x01;
                cmdData[index++] = 0x00;
            } else {
                // For any alg other than 1, the data is padded to 8-byte blocks, and mode 1
                // selects header byte 0x42 while any other mode selects 0x41.
                dataTemp = new byte[(data.length + 7) / 8 * 8];
                System.arraycopy(data, 0, dataTemp, 0, data.length);
                cmdData[index++] = mode == 1 ? (byte) 0x42 : (byte) 0x41;
                cmdData[index++] = 0x00;
                cmdData[index++] = 0x01;
                cmdData[index++] = (byte) keyID;
            }
            System.arraycopy(dataTemp, 0, cmdData, index, dataTemp.length);
            index += dataTemp.length;
        }

        int encLen;
        if (1 == alg) {
            // out holds the prefix plus data.length bytes, so transmitCommand drops any reply
            // bytes beyond that.
            out = new byte[data.length + 5];
            encLen = transmitCommand(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(cmdData, index), out, 3000);
        } else {
            out = new byte[data.length + 1];
            encLen = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(cmdData, index), out, 3000);
        }
        int resultIndex;
        if (1 != alg) {
            resultIndex = 1;
        } else {
            resultIndex = 5;
        }
        // Any positive length counts as success. The returned array then always has data.length
        // bytes, whatever the reply length was.
        if (encLen > 0) {
            Logger2.info("desByWorkKey {}", resultIndex);
            Logger2.info("desByWorkKey {}", out.length);
            return Arrays.copyOfRange(out, resultIndex, out.length);
        } else {
            Logger2.info("desByWorkKey {}", encLen);
            return null;
        }
    }

    /**
     * Only null (-2) and lengths other than 8 or 16 bytes (-2) are rejected up front. With is4202
     * set, one request carries algorithm mode, both indexes and the key, and the call returns 0 on
     * a zero status byte or -1 otherwise. Without is4202, two requests run in order: the first
     * carries the key twice, the second refers to wID. A negative result from either is returned
     * at once, and 0 is returned if both succeed.
     */
    public int writeWorkKey(int mID, int wID, byte[] key, int alg) {
        byte[] cmdData = new byte[128];
        byte[] out = new byte[128];
        int index = 0;
        int result;

        Logger2.debug("Enter writeWorkKey");
        Logger2.debug("mKeyIdx = {}; wKeyIdx = {}", mID, wID);
        if (isClosed()) return -1;

        if (key == null) {
            Logger2.info("wk null");
            return -2;
        }

        if (key.length != DES_BLOCK_SIZE && key.length != AES_BLOCK_SIZE) {
            Logger2.info("wk len err {}", key.length);
            return -2;
        }

        if (is4202) {
            cmdData[0] = (byte) 0x91;
            // For example, alg 1 gives 3, while any other alg gives 0 for an 8-byte key and 1 for
            // a 16-byte key.
            cmdData[1] = (byte) (alg == 1 ? 3 : (key.length == 8 ? 0 : 1));
            cmdData[2] = (byte) mID;
            cmdData[3] = (byte) wID;
            cmdData[4] = 0x00;
            cmdData[5] = (byte) key.length;
            cmdData[6] = 0x00;
            cmdData[7] = 0x00;
            System.arraycopy(key, 0, cmdData, 8, key.length);
            int ret = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(cmdData, 8 + key.length), out, 3000);
            if (ret > 0 && out[0] == 0x00) {
                result = 0;
            } else {
                Logger2.debug(" result = {}", out[0]);
                result = -1;
            }
            return result;
        } else {
            byte cmdid;
            // AES_BLOCK_SIZE / 2 is 8, so an 8-byte key uses mID and a 16-byte key uses mID plus
            // 103.
            if (key.length == AES_BLOCK_SIZE / 2) {
                cmdid = (byte) mID;
            } else {
                cmdid = (byte) (103 + mID);//0x67
            }

            // alg 1 accepts only 16-byte keys and adds a four-byte prefix in front of the payload.
            if (1 == alg) {
                if (key.length != AES_BLOCK_SIZE) {
                    Logger2.info("wk len err {}", key.length);
                    return -2;
                }
                cmdData[index++] = 0x01;
                cmdData[index++] = 0x11;
                cmdData[index++] = 0x10;
                cmdData[index++] = 0x20;
            }
            cmdData[index++] = cmdid;
            cmdData[index++] = (byte) key.length;
            System.arraycopy(key, 0, cmdData, index, key.length);
            index += key.length;
            // a length byte followed by that many zero bytes
            if (1 == alg) {
                cmdData[index] = 0x10;
                index += 17;
            } else {
                cmdData[index] = 0x08;
                index += 9;
            }
            // For any alg other than 1 with an 8-byte key, the payload ends up 40 bytes: a 19-byte
            // block, 0x2A, a second 19-byte block, then the closing 0x2B.
            cmdData[index++] = 0x2A;
            cmdData[index++] = cmdid;
            cmdData[index++] = (byte) key.length;
            System.arraycopy(key, 0, cmdData, index, key.length);
            index += key.length;
            if (1 == alg) {
                cmdData[index] = 0x10;
                index += 17;
            } else {
                cmdData[index] = 0x08;
                index += 9;
            }
            cmdData[index++] = 0x2B;//+

            if (1 == alg) {
                result = transmitCommand(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(cmdData, index), out, 1000);
            } else {
                result = transmitCommand(1, (byte) 0x12, (byte) 0xF9, Arrays.copyOf(cmdData, index), out, 1000);
            }
            Logger2.info("DECRYPT_WK {}", result);
            // A successful call returns a byte count or 0, so only negative values stop the
            // sequence.
            if (result < 0) return result;

            // cmdData is zeroed before being reused. The second payload is 0x2A and wID, repeated
            // twice, after the same alg 1 prefix as before.
            Arrays.fill(cmdData, (byte) 0);
            index = 0;
            if (1 == alg) {
                cmdData[index++] = 0x01;
                cmdData[index++] = 0x11;
                cmdData[index++] = 0x10;
                cmdData[index++] = 0x21;
            }
            byte len = (byte) wID;
            cmdData[index++] = 0x2A;
            cmdData[index++] = len;
            cmdData[index++] = 0x2A;
            cmdData[index++] = len;

            if (1 == alg) {
                result = transmitCommand(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(cmdData, index), out, 1000);
            } else {
                result = transmitCommand(1, (byte) 0x12, (byte) 0xF8, Arrays.copyOf(cmdData, index), out, 1000);
            }
            Logger2.info("UPDATE_WK {}", result);
            if (result < 0) return result;
        }
        return 0;
    }

    /**
     * Sends data under the key selected by mode and returns the reply after its one status byte:
     * data.length bytes, or null on null data, a closed device or a negative result. There is no
     * is4202 branch here. teckid sets bit 0x80 when direct is 0 and puts alg 1 or 2 into the low
     * bits.
     */
    public byte[] desByWorkKey(int mode, byte[] data, int alg, int direct) {
        Logger2.debug("Enter desByWorkKey");
        if (data == null) {
            Logger2.info("data null");
            return null;
        }
        if (isClosed()) return null;

        int len;
        int dataSize = 0;
        byte[] cmdData, outData;

        byte desCmd;
        byte teckid = 0;
        byte cmdid = (byte) 0x21;

        cmdData = new byte[(data.length + 16)];
        if (direct == 0){
            teckid |= (byte) 0x80;
        }

        if (alg == 1) teckid |= (byte) 0x01;
        else if (alg == 2) teckid |= (byte) 0x02;
        len = data.length;
        outData = new byte[len + 1];
        cmdData[0] = cmdid;
        cmdData[1] = teckid;
        cmdData[2] = (byte) mode;
        cmdData[3] = (byte) 0x01;
        // The length field is a single byte. Data over 128 bytes switches the command byte from
        // 0x12 to 0x15.
        cmdData[4] = (byte) len;
        System.arraycopy(data, 0, cmdData, 5, data.length);
        desCmd = len > 128 ? (byte) 0x15 : (byte) 0x12;

        dataSize = 5 + len;
        int outLen;
        // The timeout only exceeds 1000 ms for longer data; for example, 1500 bytes waits 1500 ms.
        if ((outLen = transmitCommand(1, desCmd, (byte) 0xDD, Arrays.copyOf(cmdData, dataSize), outData, Math.max(len, 1000))) < 0) {
            Logger2.info("desByWorkKey {}", outLen);
            return null;
        }

        return Arrays.copyOfRange(outData, 1, outData.length);
    }

    /**
     * With is4202 set, direct 1 picks 0x97 and any other value 0x96. The header carries a two-byte
     * length, high then low, and the status byte is stripped only when the call succeeds with a
     * zero status byte. Without is4202, an eight-byte header goes out on command 0x15, the first
     * five reply bytes are dropped, and null is returned only on a negative result.
     */
    public byte[] sm4ByWorkKey(int mode, byte[] data, int direct) {
        byte[] outData;
        byte[] out;
        byte[] cmdData;
        int dataSize = 0;
        int len;

        Logger2.debug("Enter sm4ByWorkKey");
        if (data == null) {
            Logger2.info("data null");
            return null;
        }
        if (isClosed()) return null;

        cmdData = new byte[(data.length + 16)];
        if (is4202) {
            byte cmdid;
            if (direct == 1) cmdid = (byte) 0x97;
            else cmdid = (byte) 0x96;
            cmdData[dataSize++] = cmdid;
            cmdData[dataSize++] = 0x01;
            cmdData[dataSize++] = (byte) mode;
            cmdData[dataSize++] = 0;
            cmdData[dataSize++] = (byte) (data.length / 256);
            cmdData[dataSize++] = (byte) (data.length % 256);
            cmdData[dataSize++] = 0x00;
            System.arraycopy(data, 0, cmdData, 7, data.length);
            out = new byte[data.length + 1];
            // The wait is at least 3000 ms and equals data.length for longer inputs.
            len = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(cmdData, 7 + data.length), out, Math.max(data.length, 3000));
            Logger2.info(" execCmd = {}", len);
            if (len > 0 && out[0] == 0) {
                out = Arrays.copyOfRange(out, 1, out.length);
            } else {
                Logger2.debug(" result = {}", out[0]);
            }
            return out;
        } else {
            byte cmdid = (byte) 0x26;
            cmdData[dataSize++] = 0x01;
            cmdData[dataSize++] = 0x11;
            cmdData[dataSize++] = 0x10;
            cmdData[dataSize++] = cmdid;
            byte teckid = direct == 1 ? (byte) 0x01 : 0;
            cmdData[dataSize++] = teckid;
            cmdData[dataSize++] = (byte) mode;
            cmdData[dataSize++] = 0x01;
            cmdData[dataSize++] = 0x10;
            System.arraycopy(data, 0, cmdData, 8, data.length);
            outData = new byte[data.length + 5];
            int ret = transmitCommand(1, (byte) 0x15, (byte) 0xDC, Arrays.copyOf(cmdData, 8 + data.length), outData, Math.max(data.length, 3000));
            Logger2.info("sm4ByWorkKey ret {}", ret);
            if (ret < 0) {
                return null;
            }
            return Arrays.copyOfRange(outData, 5, outData.length);
        }
    }

    /**
     * Works only with is4202 set. It returns null when closed, for null data, for macMode outside
     * 0 to 2, or for macMode 1 or 2 combined with algorithm 1. macMode 0 is computed by
     * xorEcbEncrypt. Modes 1 and 2 send the padded data and an optional IV in one request, with
     * byte 2 set to 0 for mode 1 and 1 for mode 2.
     */
    public byte[] calcMac(int mode, byte[] iv, byte[] data, int algorithm, int macMode) {
        Logger2.debug("Enter calcMac");
        if (data == null || isClosed() || !is4202) {
            Logger2.info("data null");
            return null;
        }
        if (macMode != 0 && macMode != 1 && macMode != 2) {
            Logger2.info("Mac alg not support");
            return null;

        }
        if ((macMode == 1 || macMode == 2) && algorithm == 1) {
            return null;

        }

        if (macMode == 0) {
            return xorEcbEncrypt(mode, algorithm, data);
        }

        byte[] outData, outData2 = null;
        byte[] dataTemp;
        byte cmdid;
        int dataSize = 0;
        int left;
        int dataRemain;
        // Pads to 8 bytes for algorithm 0 and to 16 bytes otherwise; for example, 13 bytes under
        // algorithm 0 becomes 16.
        left = algorithm == 0 ? DES_BLOCK_SIZE : AES_BLOCK_SIZE;
        dataRemain = (data.length + left - 1) / left * left;
        dataTemp = new byte[dataRemain];
        System.arraycopy(data, 0, dataTemp, 0, data.length);
        // The buffer has room for the padded data, the IV and 16 header bytes, of which six are
        // used.
        byte[] dataRemain2 = new byte[dataRemain + 16 + (iv == null ? 0 : iv.length)];
        cmdid = (byte) 0xA6;
        // left is reused as the reply size: one status byte plus up to 15 result bytes.
        left = AES_BLOCK_SIZE;
        outData = new byte[left];
        dataRemain2[dataSize++] = cmdid;
        dataRemain2[dataSize++] = (byte) mode;
        if (macMode == 1) {
            dataRemain2[dataSize++] = (byte) 0x00;
        } else {
            dataRemain2[dataSize++] = (byte) 0x01;
        }
        dataRemain2[dataSize++] = (byte) (dataRemain / 256);
        dataRemain2[dataSize++] = (byte) (dataRemain % 256);
        if (iv == null) {
            dataRemain2[dataSize++] = (byte) 0x00;
        } else {
            dataRemain2[dataSize++] = (byte) (iv.length);
            System.arraycopy(iv, 0, dataRemain2, dataSize, iv.length);
            dataSize += iv.length;
        }

        System.arraycopy(dataTemp, 0, dataRemain2, dataSize, dataRemain);
        dataSize += dataRemain;
        int rspLen = transmitCommand(1, (byte) 0x12, (byte) 0xDD, Arrays.copyOf(dataRemain2, dataSize), outData, Math.max(dataRemain, 3000));
        Logger2.info(" execCmd = {}", rspLen);
        if (rspLen > 0 && outData[0] == 0) {
            // Copies from byte 1 up to the smaller of 16 and the reply length; for example, a
            // 9-byte reply gives an 8-byte result.
            outData2 = Arrays.copyOfRange(outData, 1, Math.min(left, rspLen));
        } else {
            Logger2.debug(" result = {}", outData[0]);
        }

        return outData2;
    }

    /**
     * Computes the macMode 0 result. It XORs all zero-padded blocks together, then passes the
     * result through bytesToHex, upper-casing and toAscString2Bytes2. The first block-size slice
     * is encrypted on the device, XORed with the second slice and encrypted again. The final
     * ciphertext is converted the same way, and its first block-size bytes are returned. Any null
     * step returns null.
     */
    private byte[] xorEcbEncrypt(int mode, int algorithm, byte[] data) {
        if (data == null) {
            return null;
        }
        int blockSize = algorithm == 0 ? DES_BLOCK_SIZE : AES_BLOCK_SIZE;
        int padding = (data.length + blockSize - 1) / blockSize * blockSize;
        byte[] src = new byte[padding];
        System.arraycopy(data, 0, src, 0, data.length);
        Logger2.info("ecb srcData \n{}", ByteUtils2.toHexDump(src));

        byte[] temp = new byte[blockSize];
        byte[] result;
        // The XOR chain starts from a zero block; for example, 20 bytes under algorithm 0 pads to
        // 24 and folds three 8-byte blocks.
        for (int i = 0; i < (padding / blockSize); i++) {
            result = ByteUtils2.xor(temp, Arrays.copyOfRange(src, i * blockSize, (i + 1) * blockSize));
            if (result != null) {
                temp = result;
            } else {
                return null;
            }
        }
        Logger2.info("final Xor result {}", ByteUtils2.bytesToHex(temp));
        temp = ByteUtils2.toAscString2Bytes2(ByteUtils2.bytesToHex(temp).toUpperCase());
        Logger2.info("to asc {}", ByteUtils2.bytesToHex(temp));
        // algorithm 1 reaches this point only through macMode 0, because calcMac rejects it for
        // the other modes.
        if (algorithm == 1) {
            result = sm4ByWorkKey(mode, Arrays.copyOfRange(temp, 0, blockSize), 0);
        } else {
            result = desByWorkKey(mode, Arrays.copyOfRange(temp, 0, blockSize), 0, 0);
        }
        if (result != null) {
            Logger2.info("first {} byte encrypt {}", blockSize, ByteUtils2.bytesToHex(result));
            temp = ByteUtils2.xor(result, Arrays.copyOfRange(temp, blockSize, 2 * blockSize));
            if (temp != null) {
                Logger2.info("xor last {} byte {}", blockSize, ByteUtils2.bytesToHex(temp));
                // Zeroes the first ciphertext once it has been folded into temp, before result is
                // reused for the second encryption.
                Arrays.fill(result, (byte) 0x00);
                if (algorithm == 1) {
                    result = sm4ByWorkKey(mode, temp, 0);
                } else {
                    result = desByWorkKey(mode, temp, 0, 0);
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        if (result != null) {
            Logger2.info("last {} byte encrypt {}", blockSize, ByteUtils2.bytesToHex(result));
            temp = ByteUtils2.toAscString2Bytes2(ByteUtils2.bytesToHex(result).toUpperCase());
            Logger2.info("to asc {}", ByteUtils2.bytesToHex(temp));
            result = Arrays.copyOfRange(temp, 0, blockSize);
            Logger2.info("ecb {}", ByteUtils2.bytesToHex(result));
            return result;
        }
        return null;
    }

    /**
     * Fills rand with rand.length device-generated bytes, and only when is4202 is set. It returns
     * -2 for null rand. It returns -1 when closed, when is4202 is not set, or when the call fails
     * or reports a nonzero status byte. The request is a command byte followed by the count as two
     * bytes, high then low.
     */
    public int getRandom(byte[] rand) {
        Logger2.debug("Enter getRandom");
        if (rand == null) {
            Logger2.info("rand null");
            return -2;
        }
        if (isClosed()) {
            return -1;
        }
        byte[] out;
        byte[] wd;
        int dataRemain = rand.length;
        wd = new byte[3];
        out = new byte[dataRemain + 1];
        if (is4202) {
            wd[0] = (byte) 0xA7;
            wd[1] = (byte) (dataRemain / 256);
            wd[2] = (byte) (dataRemain % 256);
            int ret = transmitCommand(1, (byte) 0x12, (byte) 0xDD, wd, out, 3000);
            Logger2.info(" execCmd = {}", ret);
            if (ret > 0 && out[0] == 0) {
                System.arraycopy(out, 1, rand, 0, dataRemain);
                return 0;

            } else {
                Logger2.debug(" result = {}", out[0]);
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Starts PIN entry and returns at once. It returns -1 when closed, and -2 when min is below 4,
     * max is above 12, min exceeds max, timeOut is negative or listener is null. Otherwise it
     * returns startReceiveThread's result. timeOut is given in seconds and multiplied by 1000 for
     * the thread's wait.
     */
    public int inputPin(int mode, final int alg, final int min, final int max, String pan, final int timeOut, final FrameListener listener) {

        byte[] wd;
        byte[] panBlock = new byte[8];
        wd = new byte[128];
        if (isClosed()) return -1;
        // Reads the 12 characters before the last one as hex into panBlock bytes 2 to 7; for a
        // 16-character pan these are the characters at indexes 3 to 14.
        if (pan != null && pan.length() > 12) {
            Logger2.debug("pan length = {}", pan.length());
            System.arraycopy(ByteUtils2.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);//panBlock[2]起始位 panBlock[7]结束位
        }

        // Adapts the raw reply for the caller. Without is4202, a successful reply also triggers
        // cancel, which sends a cancel request and clears the channel's listeners. In the usual
        // layout, byte 0 equal to 1 means a PIN follows from byte 1. With is4202 and alg 1, byte 0
        // is a status byte that decides the code, and the PIN starts at byte 2.
        final FrameListener listener2 = new FrameListener() {
            @Override
            public void onData(int retCode, byte[] data) {
                byte[] pinBuf = null;
                Logger2.debug("retCode = {}", retCode);
                if (!is4202 && retCode == 0) {
                    cancel();
                }
                if (retCode == 0) {
                    if (!is4202 || alg != 1) {
                        if (data[0] == 1) {
                            pinBuf = Arrays.copyOfRange(data, 1, data.length);
                        }
                    } else {
                        retCode = data[0] == 0 ? 0 : -1; // 4202 SCPU result byte: 00 means success
                        if (data.length > 2) {
                            pinBuf = Arrays.copyOfRange(data, 2, data.length);
                        }
                    }
                }

                listener.onData(retCode, pinBuf);
            }
        };

        Logger2.debug("Enter inputPin");
        // For example, min 4 with max 6 passes, while min 3 or max 13 returns -2.
        if (min > max || min < 4 || max > 12 || timeOut < 0 || listener == null) {
            Logger2.debug("param error");
            return -2;
        }
        Arrays.fill(wd, (byte) 0);
        int dataSize = 0;
        if (is4202 && alg == 1) {// 4202 SCPU mode
            wd[dataSize++] = (byte) 0xA5;
            wd[dataSize++] = (byte) 3;
            wd[dataSize++] = 0;
            wd[dataSize++] = (byte) mode;
            wd[dataSize++] = (byte) min;
            wd[dataSize++] = (byte) max;
            wd[dataSize++] = (byte) timeOut;
            wd[dataSize++] = 1;
            wd[dataSize++] = 1;
            if (pan == null) {
                wd[dataSize] = 0;
            } else {
                wd[dataSize] = (byte) pan.length();
                System.arraycopy(pan.getBytes(), 0, wd, dataSize + 1, pan.length());
            }
            // only the first ten bytes are sent
            int ret = startReceiveThread(buildPacket((byte) 0x12, (byte) 0xDD, Arrays.copyOf(wd, 10)), timeOut * 1000, listener2);
            Logger2.info("inputPin {}", ret);
            return ret;
        } else {
            // The payload is mode, a type byte (4 for alg 1, 0 otherwise), the PAN block, 1, min
            // and max. alg 1 inserts eight zero bytes before the PAN block, giving 21 bytes
            // instead of 13.
            wd[dataSize++] = (byte) mode;
            if (1 == alg) {
                Logger2.info("Alg SM4 pin");
                wd[dataSize++] = 4;
                if (pan != null && pan.length() > 12) {
                    System.arraycopy(ByteUtils2.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);
                }
                dataSize += 8; // eight zero bytes precede the PAN block
                System.arraycopy(panBlock, 0, wd, dataSize, panBlock.length);
                dataSize += panBlock.length;
                wd[dataSize++] = 1;
                wd[dataSize++] = (byte) min;
                wd[dataSize++] = (byte) max;
            } else {
                wd[dataSize++] = 0;
                System.arraycopy(panBlock, 0, wd, dataSize, panBlock.length);
                dataSize += panBlock.length;
                wd[dataSize++] = 1;
                wd[dataSize++] = (byte) min;
                wd[dataSize++] = (byte) max;
            }

            int result = startReceiveThread(buildPacket((byte) 0x12, (byte) 0xE9, Arrays.copyOf(wd, dataSize)), timeOut * 1000, listener2);
            Logger2.info("inputPin {}", result);
            return result;
        }
    }

    /**
     * Works like inputPin's general layout, but is sent on command 0x15 and adds pkModulus, its
     * two-byte length and a four-byte mode after min and max. Its listener forwards data after a
     * leading 1 byte and, without is4202, calls cancel on success.
     */
    public int inputPinRsa(byte[] pkModulus, int mode, final int min, final int max, String pan, final int timeOut, final FrameListener listener) {

        byte[] wd;
        byte[] panBlock = new byte[8];
        wd = new byte[1024];
        if (isClosed()) return -1;
        // The 0xFFFF limit keeps the length within its two-byte field. wd holds 1024 bytes, so a
        // modulus over 1005 bytes still throws when copied.
        if (pkModulus == null || pkModulus.length > 0xFFFF) {
            Logger2.debug("pkModule param err");
            return -2;
        }
        if (pan != null && pan.length() > 12) {
            Logger2.debug("pan length = {}", pan.length());
            System.arraycopy(ByteUtils2.hexToBytes(pan.substring(pan.length() - 13, pan.length() - 1)), 0, panBlock, 2, 6);//panBlock[2]起始位 panBlock[7]结束位
        }

        final FrameListener listener2 = new FrameListener() {
            @Override
            public void onData(int retCode, byte[] data) {
                byte[] pinBuf = null;
                Logger2.debug("retCode = {}", retCode);
                if (!is4202 && retCode == 0) {
                    cancel();
                }
                if (retCode == 0) {
                    if (data[0] == 1) {
                        pinBuf = Arrays.copyOfRange(data, 1, data.length);
                    }
                }
                listener.onData(retCode, pinBuf);
            }
        };

        Logger2.debug("Enter inputPinRsa");
        if (min > max || min < 4 || max > 12 || timeOut < 0 || listener == null) {
            Logger2.debug("param error");
            return -2;
        }

        // The payload is 19 bytes plus the modulus; for example, a 256-byte modulus gives 275
        // bytes.
        Arrays.fill(wd, (byte) 0);
        wd[0] = 0x00;
        wd[1] = 0x05;
        System.arraycopy(panBlock, 0, wd, 2, panBlock.length);
        wd[10] = 0x01;
        wd[11] = (byte) min;
        wd[12] = (byte) max;
        System.arraycopy(ByteUtils2.intToBytes(pkModulus.length), 2, wd, 13, 2);
        System.arraycopy(pkModulus, 0, wd, 15, pkModulus.length);
        System.arraycopy(ByteUtils2.intToBytes(mode), 0, wd, 15 + pkModulus.length, 4);

        int result = startReceiveThread( buildPacket((byte) 0x15, (byte) 0xE9, Arrays.copyOf(wd, 19 + pkModulus.length)), timeOut * 1000, listener2);
        Logger2.info("inputPin {}", result);
        return result;

    }

    /**
     * Sends data for the 1-based line, converted to 0-based, together with offset, a reverse flag
     * and a trailing zero byte. It returns -2 for a line below 1 or null data and -1 on a negative
     * transmit result; the reply contents are ignored. wd holds 128 bytes, so data over 122 bytes
     * throws.
     */
    public int lcdDisplay(int line, int offset, boolean reverse, byte[] data) {
        byte[] mid, wd;
        mid = new byte[128];
        wd = new byte[128];
        Logger2.debug("Enter lcdDisplay");
        if (isClosed()) return -1;
        if (line < 1 || data == null) {
            return -2;
        }

        wd[0] = (byte) 0xA0;
        wd[1] = (byte) (line - 1);
        wd[2] = (byte) offset;
        wd[3] = 0;

        if (reverse) {
            wd[4] = 1;
        } else {
            wd[4] = 0;
        }
        System.arraycopy(data, 0, wd, 5, data.length);
        int size = data.length + 5;
        wd[size++] = 0x00;

        int execCmd = transmitCommand(1, (byte) 0x12, (byte) 0xDB, Arrays.copyOf(wd, size), mid, 1000);
        Logger2.info("lcdDisplay {}", execCmd);
        if (execCmd < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Sends the cancel request with a 20 ms wait, then clears the channel's listeners whatever the
     * result. Nothing is returned, so a failed request shows only in the log.
     */
    public void cancel() {
        int result;
        byte[] mid = new byte[16];
        if (isClosed()) return;
        Logger2.debug("Enter cancel");
        result = transmitCommand(0, (byte) 0x13, (byte) 0x8C, null, mid, 20);
        Logger2.info("cancel ret = {}", result);
        channel.clearListeners();
    }

    /**
     * After this, isClosed is true and openDevice creates a fresh connection, since createdComm is
     * also reset. Stored replies are dropped as well.
     */
    @Override
    public void close() {
        if (commInterface != null) {
            commInterface.flush();
        }
        createdComm = null;
        commInterface = null;
        if (channel != null) {
            channel.clearListeners();
        }
        channel = null;
        responses.clear();
    }

    /**
     * Each command method calls this first and returns its closed-device value, such as -1 or
     * null, whenever this is true.
     */
    @Override
    public boolean isClosed() {
        if (commInterface == null || channel == null) {
            Logger2.info("Device is closed!");
            return true;
        }
        return false;
    }
}
