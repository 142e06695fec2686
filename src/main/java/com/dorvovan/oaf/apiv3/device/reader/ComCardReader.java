/*
 * Drives an external contactless reader over a serial port by wrapping Ddi serial calls in a
 * CommPort that ExtPinPadComm uses to send and receive framed commands. searchCard, activate,
 * powerOff and exchangeApdu each build a payload that starts with a command byte and send it with
 * the same two frame header bytes. searchCard and exchangeApdu then wait for an ack and parse the
 * reply frame. Both release the port before every return, so each call stands alone.
 */
package com.dorvovan.oaf.apiv3.device.reader;

import com.dorvovan.common.ByteUtils2;
import com.dorvovan.common.Logger2;
import com.dorvovan.external.ExtPinPadComm;
import com.dorvovan.external.comm.CommPort;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.Response2;

import java.util.Arrays;

public class ComCardReader {
    /**
     * Success code compared against frame-protocol results, and returned by searchCard and
     * exchangeApdu when a reply parses.
     */
    private static final int DEFAULT_CODE = 0;

    private int comPort;
    private Response2 serialConfig = new Response2();
    private CommPort transport;
    private ExtPinPadComm frameProtocol;

    public ComCardReader() {
        configureSerial();

        // In this CommPort, available() opens the port with serialConfig, flush() closes it and
        // close() clears it; the methods below rely on this mapping when they release the port.
        transport = new CommPort() {
            @Override
            public int available() {
                return Ddi.comOpen(comPort, serialConfig);
            }

            @Override
            public int write(byte[] buffer, int length) {
                return Ddi.ddi_com_write(comPort, buffer, length);
            }

            @Override
            public int read(byte[] buffer, int length) {
                // Remaps Ddi read results: -1 becomes 0, any other non-positive value becomes -1,
                // and a positive byte count passes through unchanged.
                int readSize;
                if ((readSize = Ddi.ddi_com_read(comPort, buffer, length)) == -1) {
                    return 0;
                }
                if (readSize <= 0) {
                    return -1;
                }
                return readSize;

            }

            @Override
            public void close() {
                Ddi.ddi_com_clear(comPort);
            }

            @Override
            public void flush() {
                Ddi.ddi_com_close(comPort);
            }

        };

        frameProtocol = new ExtPinPadComm(transport);

    }

    /**
     * Sets the fixed serial settings and port 0; the constructor runs it before the transport
     * exists, so every transport call sees these values.
     */
    private void configureSerial() {
        serialConfig.setType(38400);
        serialConfig.setStatus(0);
        serialConfig.setCode(8);
        serialConfig.setLength(1);

        comPort = 0;
    }

    /**
     * Returns 0 and fills uid when a card answers. Returns -1 on a send, ack or reply-format
     * failure, and otherwise passes through a nonzero receiveText code or a negative
     * receiveFrameData code.
     */
    public int searchCard(int timeout, byte[] uid) {
        byte[] buf = new byte[8];
        byte[] rxBuf = new byte[16];
        byte[] antibuf = new byte[4];

        buf[0] = 0x40;
        buf[1] = 0x03;

        int sndRet = frameProtocol
                .sendFrame(
                        ((byte) 0x12),
                        (byte) 0xdb,
                        Arrays.copyOf(buf, 2));
        if (sndRet != DEFAULT_CODE) {
            Logger2.debug("sendFrameData err {}", sndRet);
            transport.flush();
            return -1;
        }
        if (frameProtocol.receiveAck(100) != DEFAULT_CODE) {
            Logger2.debug("Ack err ");
            transport.flush();
            return -1;
        }
        int rxRet = frameProtocol.receiveText(timeout, 12);
        Logger2.debug("powerOn {}", rxRet);
        if (rxRet != DEFAULT_CODE) {
            transport.flush();
            return rxRet;
        }
        int len = frameProtocol.receiveFrameData(rxBuf, timeout);
        if (len < 0) {
            Logger2.debug("search ret = {}", len);
        } else {
            // A reply is accepted only if it starts with 0x46, is 3 to 16 bytes long, and len - 1
            // fits in uid.
            if (rxBuf[0] != 0x46 || len < 3 || len > rxBuf.length || len - 1 > uid.length) {
                len = -1;
            } else {
                byte status = rxBuf[1];
                byte cid = rxBuf[2];
                byte cardType = rxBuf[3];
                System.arraycopy(rxBuf, 4, antibuf, 0, 4);
                byte sak = rxBuf[len - 1];
                String data = ByteUtils2.bytesToHexString(antibuf);
                Logger2.debug(
                        "search status = {}, cid = {}, cardType = {}, sak = {}, data = {}",
                        status, cid, cardType, sak, data);
                // uid[0] holds the length, the data follows it
                uid[0] = (byte) (len - 2);
                // Example: len 9 gives uid[0] = 7 and copies rxBuf[2..8] to uid[1..7], so
                // uid[uid[0]] is the last reply byte, which RfSlot passes to toCardType.
                System.arraycopy(rxBuf, 2, uid, 1, len - 2);
                len = DEFAULT_CODE;
            }
        }
        // Closes the port.
        transport.flush();
        return len;

    }

    public int activate() {
        byte[] sendBuff = new byte[8];
        byte[] recvBuff = new byte[64];
        sendBuff[0] = 0x41;
        // The sendFrameData result is returned unchanged; no reply parsing is done here.
        int len = frameProtocol.sendFrameData(((byte) 0x12),
                (byte) 0xdb,
                Arrays.copyOf(sendBuff, 1), recvBuff,
                1000);
        Logger2.debug("active {}", len);
        return len;
    }

    public int powerOff() {// 下电
        byte[] sendBuff = new byte[1];
        sendBuff[0] = 0x43;
        int len = frameProtocol.sendFrameData(((byte) 0x12),
                (byte) 0xdb,
                sendBuff, null,
                500);
        Logger2.debug("powerOff {}", len);
        return len;
    }

    /**
     * Sends sendBuff after the two-byte prefix 0x42 0x00, so sendBuff may hold at most 382 bytes.
     * The reply must echo that prefix; its third byte is skipped, and the rest goes to recvBuff
     * with its count in recvLen[0]. Returns 0 or -1, or receiveFrameData's negative code.
     */
    public int exchangeApdu(byte[] sendBuff, byte[] recvBuff, int[] recvLen,
                            int timeOutMs) {
        byte[] buf = new byte[384];
        byte[] rxBuf = new byte[256];
        buf[0] = (byte) 0x42;
        buf[1] = 0x0;
        System.arraycopy(sendBuff, 0, buf, 2, sendBuff.length);
        int sndRet = frameProtocol.sendFrame(((byte) 0x12),
                (byte) 0xdb,
                Arrays.copyOf(buf, 2 + sendBuff.length));
        if (sndRet != DEFAULT_CODE) {
            Logger2.debug("exchangeApdu err {}", sndRet);
            transport.close();
            transport.flush();
            return -1;
        }
        if (frameProtocol.receiveAck(100) != DEFAULT_CODE) {
            Logger2.debug("Ack err ");
            transport.close();
            transport.flush();
            return -1;
        }

        int len = frameProtocol.receiveFrameData(rxBuf, timeOutMs);
        if (len < 0) {
            Logger2.debug("search ret = {}", len);
        } else {
            if (rxBuf[0] != 0x42 || rxBuf[1] != 0x0 || len < 3 || len > rxBuf.length
                    || len - 3 > recvBuff.length) {
                len = -1;
            } else {
                // Example: len 5 stores 2 bytes, rxBuf[3] and rxBuf[4].
                recvLen[0] = len - 3;
                System.arraycopy(rxBuf, 3, recvBuff, 0, recvLen[0]);
                byte[] bytes = Arrays.copyOfRange(rxBuf, 3, len);
                String data = ByteUtils2.bytesToHexString(bytes);
                Logger2.debug("RAPDU = {}", data);
                len = DEFAULT_CODE;
            }
        }
        // Clears and then closes the port on the success path too, as both error returns above do.
        transport.close();
        transport.flush();
        return len;
    }
}
