/*
 * Runs request and response exchanges with an external device over an RS232 serial port, either to
 * fetch the device's serial number or to send a certificate signing request and get back a
 * certificate chain. Each public call builds a BER-TLV payload and wraps it in an STX, length and
 * XOR-checksum frame. exchange then opens the port, writes the frame, and waits for an ACK byte,
 * an STX byte, a two-byte length and finally the body with its checksum. The reply is checked and
 * parsed, answered with ACK or NAK, and the port is closed on every path. No state is kept between
 * exchanges apart from the optional callback.
 */
package com.sdk.common.keystore;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseSerial;
import com.torrovik.cardterminal.hal.exception.serial.SerialCloseException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataReadException;
import com.torrovik.cardterminal.hal.exception.serial.SerialDataWriteException;
import com.torrovik.cardterminal.hal.exception.serial.SerialHardwareException;
import com.torrovik.cardterminal.hal.exception.serial.SerialInvalidParamsException;
import com.torrovik.cardterminal.hal.exception.serial.SerialNotOpenedException;
import com.torrovik.cardterminal.hal.exception.serial.SerialOpenException;
import com.torrovik.cardterminal.hal.exception.serial.SerialTimeoutException;
import com.torrovik.common.ErrorCode;
import com.torrovik.common.ModuleCode;
import com.payneteasy.tlv.BerTag;
import exceptions.FrameErrorException;
import exceptions.MissedAckException;
import exceptions.MissedStxException;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvBuilder;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CadClient {

    /**
     * NONE (0) has three uses: the length readLength returns when a read yields nothing, the
     * starting checksum value, and the success result code compared in requestCertificateChain.
     */
    static final int STX = 0x02;
    static final int ACK = 0x01;
    static final int NONE = 0;

    /**
     * TAG_* are single-byte BER tags: 0x40 holds the command byte, 0x41 the device's result code,
     * 0x42 the CSR text, 0x43 each certificate, 0x44 the serial number and 0x46 the terminal info.
     */
    private static final byte TAG_COMMAND = (byte) 0x40;

    private static final byte TAG_RESULT = (byte) 0x41;

    private static final byte TAG_CSR = (byte) 0x42;

    private static final byte TAG_CERTS = (byte) 0x43;

    private static final byte TAG_SERIAL = (byte) 0x44;

    private static final byte TAG_INFO = (byte) 0x46;

    /**
     * Command byte values placed under TAG_COMMAND: CMD_SERIAL asks for the serial number, and
     * CMD_STATUS is the value sent together with a CSR.
     */
    private static final byte CMD_SERIAL = (byte) 0x00;

    private static final byte CMD_STATUS = (byte) 0x05;

    /**
     * Wire control bytes: BYTE_STX opens a frame, and BYTE_ACK (0x06) and BYTE_NAK (0x15) accept
     * or reject one; these, not the int STX/ACK constants above, are what is read and written.
     */
    private static final byte BYTE_STX = (byte) 0x02;

    private static final byte BYTE_ACK = (byte) 0x06;

    private static final byte BYTE_NAK = (byte) 0x15;

    /**
     * Timeouts passed to the serial read calls: SHORT_TIMEOUT for the ACK, LONG_TIMEOUT for the
     * STX and the body, and READ_TIMEOUT for each of the two length bytes.
     */
    private static final int SHORT_TIMEOUT = 500;

    private static final int LONG_TIMEOUT = 5000;

    private static final int READ_TIMEOUT = 100;

    private static final int RESULT_OK = 0;

    private static final int CERT_CHAIN_SIZE = 3;

    /**
     * Optional listener. When it is null, ACKs are still handled but not reported.
     */
    private CadCallback cadCallback;

    public CadClient(CadCallback cadCallback) {
        this.cadCallback = cadCallback;
    }

    /**
     * Performs one round trip in a fixed order: open, write, ACK, STX, length, body. A missing ACK
     * or STX ends the exchange with its own exception. A length of NONE throws
     * FrameErrorException, because readLength returns NONE both on a failed read and on a real
     * zero length. Serial exceptions from any step propagate to the caller unchanged.
     */
    private BerTlvs exchange(byte[] request) throws SerialInvalidParamsException, SerialOpenException,
            SerialHardwareException, SerialTimeoutException,
            SerialDataReadException, SerialNotOpenedException,
            SerialDataWriteException, MissedAckException,
            MissedStxException, FrameErrorException{
        try {
            // Opens the port at 115200 baud, 8 data bits, no parity, 1 stop bit.
            AbstractTerminal.getInstance().getSerial().open(BaseSerial.BaudRate.BAUD_RATE_115200,
                    BaseSerial.DataBits.DATA_BITS_8, BaseSerial.Parity.NO,
                    BaseSerial.StopBits.STOP_BITS_1,
                    new BaseSerial.Port(BaseSerial.PortType.RS232, "/dev/ttyUSB", 1));
            AbstractTerminal.getInstance().getSerial().write(request);

            if (!readAck()) throw new MissedAckException();

            if (!readStx()) throw new MissedStxException();

            int responseLength = readLength();
            if (responseLength == NONE) throw new FrameErrorException();

            // The length field counts only the TLV body, so one extra byte is requested for the
            // trailing checksum; for a length of 3, four bytes are read.
            return readResponse(responseLength + 1);

        } finally {
            // Closing in finally releases the port even when a read throws or a marker is missing.
            // Close failures are only printed, so they never replace the exchange's own result or
            // exception.
            try {
                BaseSerial serial
                        = AbstractTerminal.getInstance().getSerial();
                if (serial != null) {
                    serial.close();
                }
            } catch (SerialNotOpenedException | SerialCloseException |
                    SerialHardwareException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the two length bytes one at a time, each with READ_TIMEOUT, and decodes them
     * big-endian. If either read returns null or an empty array, the method returns NONE. On a
     * timeout a NAK is sent before the exception is rethrown, so the device is told the frame was
     * dropped; if sendNak itself throws, that exception replaces the timeout.
     */
    private int readLength() throws SerialHardwareException,
            SerialInvalidParamsException, SerialNotOpenedException,
            SerialTimeoutException, SerialDataReadException, SerialDataWriteException, SerialOpenException {

        byte[] encodedLenArray = new byte[0x02];
        try {

            byte[] lengthArr = AbstractTerminal.getInstance().getSerial().read(READ_TIMEOUT, 0x01);
            if (lengthArr == null) {
                return NONE;
            }
            if (lengthArr.length == NONE) {
                return NONE;
            }
            encodedLenArray[0] = lengthArr[0];

            lengthArr = AbstractTerminal.getInstance().getSerial().read(READ_TIMEOUT, 0x01);

            if (lengthArr == null) {
                return NONE;
            }
            if (lengthArr.length == NONE) {
                return NONE;
            }
            encodedLenArray[1] = lengthArr[0];

        } catch (SerialTimeoutException ex) {
            sendNak();
            throw ex;
        } catch (SerialOpenException ex) {
            throw ex;
        }

        return decodeLength(encodedLenArray);
    }

    /**
     * Returns true only for exactly one byte equal to 0x06. A NAK, any other byte or an empty read
     * gives false, which exchange turns into MissedAckException. The callback fires here, before
     * the STX and body are awaited.
     */
    private boolean readAck() throws SerialHardwareException,
            SerialInvalidParamsException, SerialNotOpenedException,
            SerialTimeoutException, SerialDataReadException, SerialOpenException {
        byte[] ack = AbstractTerminal.getInstance().getSerial().read(SHORT_TIMEOUT, 0x01);
        if (ack != null && ack.length == 0x01 && ack[0] == BYTE_ACK) {
            if (cadCallback != null) cadCallback.onAck();
            return true;
        }
        return false;
    }

    /**
     * Returns true only when a single 0x02 byte arrives within LONG_TIMEOUT; any other byte, or no
     * byte, gives false.
     */
    private boolean readStx() throws SerialHardwareException,
            SerialInvalidParamsException, SerialNotOpenedException,
            SerialTimeoutException, SerialDataReadException, SerialOpenException {
        byte[] stx = AbstractTerminal.getInstance().getSerial().read(LONG_TIMEOUT, 0x01);
        if (stx != null && stx.length == 0x01) {
            return stx[0] == BYTE_STX;
        }
        return false;
    }

    /**
     * responseLength already includes the checksum byte. The method sends exactly one ACK or NAK,
     * except when a read exception is rethrown after its NAK.
     */
    private BerTlvs readResponse(int responseLength
    ) throws SerialHardwareException, SerialInvalidParamsException,
            SerialNotOpenedException, SerialTimeoutException,
            SerialDataReadException, SerialDataWriteException,
            FrameErrorException, SerialOpenException {
        byte[] data;
        try {
            data = AbstractTerminal.getInstance().getSerial().read(LONG_TIMEOUT, responseLength);
        } catch (SerialNotOpenedException | SerialInvalidParamsException
                 | SerialDataReadException | SerialHardwareException
                 | SerialTimeoutException | SerialOpenException ex) {
            sendNak();
            throw ex;
        }

        // A null or empty read, or a checksum mismatch, is rejected with a NAK and then
        // FrameErrorException. The empty check also keeps verifyChecksum from being called with a
        // zero-length array.
        if (data == null || data.length == NONE
                || !verifyChecksum(data)) {
            sendNak();

            throw new FrameErrorException();
        }

        BerTlvs tlvs = parseTlvs(data);
        // A reply that parses to no TLVs gets a NAK but no exception. An empty TLV set is returned
        // instead, so callers' find calls return null and they return null themselves.
        if (tlvs == null || tlvs.getList() == null || tlvs.getList().isEmpty()) {
            sendNak();
            return new BerTlvBuilder().buildTlvs();
        }
        // The ACK is sent only after both the checksum check and parsing have succeeded.
        sendAck();
        return tlvs;
    }

    private void sendNak() throws SerialHardwareException,
            SerialInvalidParamsException, SerialNotOpenedException,
            SerialDataWriteException, SerialOpenException {
        AbstractTerminal.getInstance().getSerial().write(new byte[]{BYTE_NAK});
    }

    private void sendAck() throws SerialHardwareException,
            SerialInvalidParamsException, SerialNotOpenedException,
            SerialDataWriteException, SerialOpenException {
        AbstractTerminal.getInstance().getSerial().write(new byte[]{BYTE_ACK});
    }

    /**
     * Builds the frame for CMD_SERIAL. The payload 40 01 00 (tag, length, value) becomes the frame
     * 02 00 03 40 01 00 40: 0x02^0x00^0x03^0x40^0x01^0x00 = 0x40.
     */
    private byte[] buildSerialNumberRequest() {

        byte[] data = new BerTlvBuilder()
                .addByte(new BerTag(TAG_COMMAND), CMD_SERIAL)
                .buildArray();

        return frame(data);
    }

    /**
     * The payload holds, in order, the command byte, the CSR, the terminal serial number and the
     * terminal info, all as text TLVs.
     */
    private byte[] buildCsrRequest(String csr
    ) {
        byte[] data = new BerTlvBuilder()
                .addByte(new BerTag(TAG_COMMAND), CMD_STATUS)
                .addText(new BerTag(TAG_CSR), csr)
                .addText(new BerTag(TAG_SERIAL), AbstractTerminal.getInstance().getSN())
                .addText(new BerTag(TAG_INFO), getTerminalInfo())
                .buildArray();

        return frame(data);
    }

    /**
     * Flattens multi-line info onto one line for the TLV field, so "a\nb" becomes "a, b"; a null
     * value becomes an empty string.
     */
    private String getTerminalInfo() {
        String info = AbstractTerminal.getInstance().getInfo();
        if (info != null) {
            info = info.replace("\n", ", ");
        } else {
            info = "";
        }
        return info;
    }

    /**
     * The length passed is one less than the array length, so the trailing checksum byte is left
     * out and the parser sees only the TLV body; the input must therefore still end with its
     * checksum.
     */
    private BerTlvs parseTlvs(byte[] responseMessage) {
        BerTlvParser parser = new BerTlvParser();

        return parser.parse(responseMessage, 0, responseMessage.length - 1);
    }

    // STX, two-byte big-endian length, data, then the XOR of all preceding bytes
    private byte[] frame(byte[] data) {
        byte[] length = encodeLength(data.length);

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        buffer.write(BYTE_STX);
        buffer.write(length, 0, length.length);
        buffer.write(data, 0, data.length);

        // The snapshot is taken before the checksum is appended, so the checksum covers STX, the
        // length and the data only. The second toByteArray then returns all of them plus the
        // checksum.
        byte[] frame = buffer.toByteArray();

        buffer.write(checksum(frame));

        return buffer.toByteArray();
    }

    /**
     * XOR of all bytes starting from 0. Byte order does not affect the result, and an empty array
     * gives 0.
     */
    private byte checksum(byte[] data
    ) {
        byte checksum = NONE;

        for (byte item : data) {
            checksum ^= item;
        }

        return checksum;
    }

    /**
     * Rebuilds a frame from every byte except the last, so the computed checksum also covers STX
     * and the two length bytes derived from the body size, just as the sender framed it. For a
     * received 40 01 00 40, the body 40 01 00 reframes to checksum 0x40, so the check passes.
     * Assumes at least one byte; a zero-length array would make the body allocation throw.
     */
    private boolean verifyChecksum(byte[] data
    ) {
        if (data == null) {
            return false;
        }

        byte[] body = new byte[data.length - 1];

        System.arraycopy(data, 0, body, 0, data.length - 1);

        byte[] framed = frame(body);

        byte expected = data[data.length - 1];
        byte given = framed[framed.length - 1];

        return expected == given;
    }

    /**
     * Keeps the low 16 bits, high byte first: 300 becomes 0x01 0x2C, and any value above 0xFFFF
     * loses its upper bits, so 65536 encodes as 0x00 0x00.
     */
    private byte[] encodeLength(int value) {
        byte[] data = new byte[2];

        data[0] = (byte) (value >> 8);
        data[1] = (byte) (value);

        return data;
    }

    /**
     * Masking each byte with 0xFF stops bytes of 0x80 and above from sign-extending: 0x01 0x2C
     * gives 300, and 0xFF 0xFF gives 65535, not -1.
     */
    private int decodeLength(byte[] data) {
        int length = 0;

        length |= (data[0] & 0xFF) << 8;
        length |= data[1] & 0xFF;

        return length;
    }

    /**
     * Returns the text of the first 0x44 tag in the reply, or null when it is absent, including
     * when the reply parsed to no TLVs. Exceptions from exchange propagate.
     */
    public String getSerialNumber() throws SerialTimeoutException,
            SerialHardwareException, SerialOpenException, SerialDataWriteException,
            SerialDataReadException, SerialInvalidParamsException, SerialNotOpenedException,
            MissedAckException, MissedStxException, FrameErrorException{
        BerTlvs response = exchange(buildSerialNumberRequest());
        if (response == null) {
            return null;
        }
        BerTlv serialField = response.find(new BerTag(TAG_SERIAL));
        if (serialField != null) {
            return serialField.getTextValue();
        }
        return null;
    }

    public List<String> requestCertificateChain(String csrPEM
    ) throws SerialTimeoutException, SerialHardwareException,
            SerialOpenException, SerialDataWriteException,
            SerialDataReadException, SerialInvalidParamsException,
            SerialNotOpenedException, MissedAckException,
            MissedStxException, FrameErrorException{
        // A null CSR returns null without touching the serial port.
        if (csrPEM == null) return null;

        BerTlvs response = exchange(buildCsrRequest(csrPEM));
        if (response == null) {
            return null;
        }

        // A result tag with a nonzero value rejects the reply. If the reply has no result tag at
        // all, this check is passed.
        BerTlv result = response.find(new BerTag(TAG_RESULT));
        if (result != null && result.getIntValue() != NONE) {
            return null;
        }

        List<BerTlv> certs = response.findAll(new BerTag(TAG_CERTS));
        // Accepts exactly three certificate tags, the same count as CERT_CHAIN_SIZE; two or four
        // also yield null.
        if (certs == null || certs.isEmpty() || certs.size() != 3) {
            return null;
        }

        // Certificates are returned as text values in the order they appear in the reply.
        List<String> certChain = new ArrayList<>();

        for (BerTlv cert : certs) {
            if (cert != null) {
                certChain.add(cert.getTextValue());
            } else {
                return null;
            }
        }
        return certChain;
    }

    /**
     * Error codes for this client. code() is the module value times 1000 plus the constant's own
     * value; for example, a module value of 12 would make CAD_FRAME_ERROR "12003".
     */
    public enum CadErrorCode implements ErrorCode {
        CAD_MISSED_ACK(1),
        CAD_MISSED_STX(2),
        CAD_FRAME_ERROR(3);

        private final int value;

        CadErrorCode(int value) {
            this.value = value;
        }

        @Override
        public ModuleCode getModuleCode() {
            return ModuleCode.MODULE_CAD;
        }

        @Override
        public int getValue() {
            return value;
        }

        @Override
        public String code() {
            return String.valueOf(getModuleCode().getValue() * 1000 + getValue());
        }
    }

    /**
     * onAck is called by readAck on the calling thread as soon as the device acknowledges a
     * request, before the response body is read.
     */
    public interface CadCallback {
        void onAck();
    }

}
