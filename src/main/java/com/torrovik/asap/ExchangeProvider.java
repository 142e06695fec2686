/*
 * Carries byte payloads over a Channel as HTTP-framed text split into WTTP packets, sent
 * stop-and-wait with one acknowledgement per packet. BaseTransport holds the framing: sendExchange
 * splits data with WTTPPacket.getListPacket and waits for an ACK after each packet, and
 * receiveExchange reads a length-carrying first packet and then numbered continuation packets,
 * acknowledging each. UsbTransport answers: its worker thread waits for incoming exchanges, hands
 * the HTTP body to a DataListener, and returns whatever send() stores within 60 seconds as an HTTP
 * response under the same exchange id. QueuedUsbTransport asks: exchange() queues an HTTP request
 * under a random UUID id and blocks until the worker delivers a reply with that id, or until the
 * timeout ends it.
 */
package com.torrovik.asap;

import android.content.Context;

import androidx.annotation.Nullable;

import app.crypto.errors.StateException;
import app.crypto.errors.ValidationException;
import app.crypto.errors.VerificationException;

import com.torrovik.asap.protocol.wttp.WTTPPacket;
import com.torrovik.asap.utils.Base64Codec;
import com.torrovik.asap.utils.Crc16;
import com.torrovik.asap.utils.DebugLog;
import com.torrovik.asap.utils.UuidCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * USB transports exchanging HTTP-wrapped data over the WTTP packet protocol.
 */
public class ExchangeProvider {

    /**
     * Cached instance for getUsbTransport; the getter replaces it when a different channel
     * arrives, without calling stop on the old instance.
     */
    private static UsbTransport usbTransport;
    private static QueuedUsbTransport queuedTransport;

    /**
     * Channels are compared by reference, so an equal but distinct Channel object still produces a
     * new transport.
     */
    public static Transport getUsbTransport(Channel channel) {
        if (usbTransport == null || channel != usbTransport.port) {
            usbTransport = new UsbTransport(channel);
        }
        return usbTransport;
    }

    public static Transport getQueuedTransport(Channel channel) {
        if (queuedTransport == null || channel != queuedTransport.port) {
            queuedTransport = new QueuedUsbTransport(channel);
        }
        return queuedTransport;
    }

    /**
     * One outgoing exchange: the id bytes are shared by every packet of it, and their Base64 text
     * is the map key in QueuedUsbTransport; callback is null for responses sent by UsbTransport.
     */
    static class ExchangeRequest {
        byte[] id;
        byte[] data;
        int timeoutMs;
        ResponseCallback callback;

        public ExchangeRequest(byte[] id, byte[] data, int timeoutMs, ResponseCallback callback) {
            this.id = id;
            this.data = data;
            this.timeoutMs = timeoutMs;
            this.callback = callback;
        }

        public byte[] getId() {
            return id;
        }

        public void setId(byte[] id) {
            this.id = id;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public int getTimeoutMs() {
            return timeoutMs;
        }

        public void setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        public ResponseCallback getCallback() {
            return callback;
        }

        public void setCallback(ResponseCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Reassembled payload of a received exchange together with the id carried by its first packet.
     */
    static class ExchangeResult {
        byte[] data;
        byte[] id;

        public ExchangeResult(byte[] data, byte[] id) {
            this.data = data;
            this.id = id;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getId() {
            return id;
        }

        public void setId(byte[] id) {
            this.id = id;
        }
    }

    static class BaseTransport {
        protected Channel port;
        protected Context context = null;
        /**
         * Tag passed to DebugLog; empty until a subclass constructor sets its own.
         */
        private String tag = "";

        BaseTransport(Channel port) {
            this.port = port;
        }

        /**
         * Time budget in milliseconds that grows with packet size, e.g. a 200-byte packet gets 300
         * ms; it is used both for waiting on an ACK and for reading packet data.
         */
        private int addOffset(int length) {
            return length + 100;
        }

        protected void setContext(Context context) {
            this.context = context;
        }

        protected void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Logging stays silent until setContext has been called, because DebugLog needs a Context.
         */
        protected void log(String data) {
            if (this.context != null) {
                DebugLog.debug(this.context, tag, data);
            }
        }

        /**
         * Each packet gets up to three attempts of write then read; a timeout (null), a NAK, a
         * data packet or a ValidationException leads to another attempt. Any ACK packet ends the
         * attempts, and its id is not compared with the exchange id. After three failed attempts
         * the exception stops the exchange, and the packets already acknowledged stay delivered.
         */
        protected void sendExchange(ExchangeRequest exchangeRequest) throws ValidationException {
            log("sendExchange");
            List<WTTPPacket> packets = WTTPPacket.getListPacket(exchangeRequest.data, exchangeRequest.id);
            for (WTTPPacket packet : packets) {
                boolean isSent = false;
                for (int i = 0; i < 3; i ++) {
                    try {
                        writePortBytes(packet.toBytes());
                        int timeoutRead = addOffset(packet.getLengthData());
                        // The first packet gets a longer wait because the receiver answers it only
                        // after parsing the total length, e.g. 4 data bytes give 4 + 100 + 500 =
                        // 604 ms, while a 200-byte continuation gives 200 + 100 + 300 = 600 ms.
                        timeoutRead += packet.getNumber() == 0 ? 500 : 300;
                        WTTPPacket pk = readPacket(timeoutRead);
                        if (pk instanceof WTTPPacket.ACKPacket) {
                            isSent = true;
                            break;
                        }
                    } catch (ValidationException e) {
                        log(e.getMessage());
                    }
                }
                if (!isSent) {
                    throw new ValidationException("Not sent data");
                }
            }
        }

        /**
         * Returns null when nothing arrives in time or when the first thing read is an ACK or a
         * NAK. Otherwise it expects packet number 0 holding the total length, then packets 1, 2, 3
         * and so on until that many bytes are collected, and it answers each one with an ACK or a
         * NAK on the exchange id.
         */
        protected ExchangeResult receiveExchange(int timeoutMs) throws ValidationException, StateException {
            log("receiveExchange");
            WTTPPacket packet0 = readPacket(timeoutMs);
            if (packet0 == null) {
                log("not receive paket");
                return null;
            } else if (packet0 instanceof WTTPPacket.NAKPacket) {
                log("receive NAKPacket");
                return null;
            } else if (packet0 instanceof WTTPPacket.ACKPacket) {
                log("receive ACKPacket");
                return null;
            } else if (packet0.number == 0) {
                // receiving the first packet
                if (packet0.data == null || packet0.data.length < 4) {
                    writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                    throw new ValidationException("Length data not correct");
                }
                // Only the first four bytes are read, little-endian, and any further bytes of
                // packet 0 are ignored; e.g. data 10 00 00 00 announces 16 bytes to follow.
                int lengthAllData = ByteBuffer.wrap(packet0.data).order(ByteOrder.LITTLE_ENDIAN).getInt();
                if (lengthAllData < 0) {
                    writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                    throw new ValidationException("Length data not correct");
                }
                // The sender waits for this ACK before it sends packet 1.
                writePortBytes(WTTPPacket.createACK(packet0.idExchange).toBytes());
                int lengthAllDataCur = 0;
                int numberPack = 0;
                ByteArrayOutputStream allData = new ByteArrayOutputStream();
                // A declared length of 0 skips the loop and yields an empty payload.
                while (lengthAllDataCur < lengthAllData) {
                    WTTPPacket packet = null;
                    boolean isPacket = false;
                    // Up to three reads of 300 ms each per continuation packet. A wrong id or an
                    // out-of-order number gets a NAK so the sender resends, and a read error such
                    // as a CRC failure (NAKed inside readPacket) also uses up one attempt.
                    for (int i = 0; i < 3; i ++) {
                        try {
                            packet = readPacket(300);
                            if (packet == null) continue;
                            if (!Arrays.equals(packet.idExchange, packet0.idExchange)) {
                                log("Not correct idExchange. Packet = " + Base64Codec.encode(packet.idExchange) + "; Packet0 = " + Base64Codec.encode(packet0.idExchange));
                                writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                                continue;
                            }
                            // Numbers must rise by exactly one from the last accepted packet, so
                            // after packet 2 only packet 3 is taken.
                            int nn = numberPack + 1;
                            if (nn != packet.getNumber()) {
                                log("Not correct number. Packet = " + packet.getNumber() + "; need = " + nn);
                                writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                                continue;
                            }
                        } catch (ValidationException e) {
                            continue;
                        }
                        isPacket = true;
                        break;
                    }
                    if (isPacket) {
                        if (packet != null) {
                            byte[] packetData = packet.data != null ? packet.data : new byte[0];
                            // A packet that would overrun the declared total aborts the exchange,
                            // e.g. a total of 16 with 10 already received rejects an 8-byte
                            // packet.
                            if (packetData.length > lengthAllData - lengthAllDataCur) {
                                writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                                throw new ValidationException("Length data not correct");
                            }
                            numberPack = packet.getNumber();
                            allData.write(packetData, 0, packetData.length);
                            lengthAllDataCur += packetData.length;
                            // The ACK carries the id of packet 0, which the checks above require
                            // every packet to share.
                            writePortBytes(WTTPPacket.createACK(packet0.idExchange).toBytes());
                        }
                    } else {
                        throw new ValidationException("Exchange not complete");
                    }
                }
                return new ExchangeResult(allData.toByteArray(), packet0.idExchange);
            } else {
                // A data packet numbered above 0 arriving first means the stream was joined
                // mid-exchange, so it is NAKed and reported as a state error, not a validation
                // error.
                log("first packet number not 0");
                writePortBytes(WTTPPacket.createNAK(packet0.idExchange).toBytes());
                throw new StateException("Not correct start packet");
            }
        }

        /**
         * Resynchronizes by discarding two-byte pairs until a pair holds ACK, NAK or STX followed
         * by the protocol version byte. Each pair read uses the full timeout, so noise on the line
         * can stretch the total wait. Any failed read returns null.
         */
        protected byte[] readSyncBytes(int timeout) {
            byte[] bStart = null;
            try {
                // read two-byte headers until a known frame type and the protocol version byte match
                do {
                    bStart = readPortBytes(timeout, 2);
                } while (bStart[0] != WTTPPacket.ACK && bStart[0] != WTTPPacket.NAK && bStart[0] != WTTPPacket.STX
                        || bStart[1] != WTTPPacket.VER);
            } catch (ValidationException e) {
                return null;
            }
            return bStart;
        }

        /**
         * Frame layout after the two sync bytes: ACK and NAK carry only a 16-byte exchange id,
         * while STX carries a 2-byte length, the 16-byte id, a 2-byte packet number, the data, and
         * a 2-byte CRC16. The 100 ms reads apply because the frame is already under way.
         */
        protected WTTPPacket readPacket(int timeout) throws ValidationException {
            log("readPacket");
            byte[] bStart = readSyncBytes(timeout);
            if (bStart == null) {
                return null;
            }
            if (bStart[0] == WTTPPacket.ACK) {
                byte[] bUID = readPortBytes(100,16);
                return WTTPPacket.createACK(bUID);
            }
            if (bStart[0] == WTTPPacket.NAK) {
                byte[] bUID = readPortBytes(100,16);
                return WTTPPacket.createNAK(bUID);
            }
            if (bStart[0] == WTTPPacket.STX) {
                WTTPPacket packet = new WTTPPacket();
                byte[] bLen = readPortBytes(100,2);
                packet.setLength(bLen);
                byte[] bUID = readPortBytes(100,16);
                packet.setIdExchange(bUID);
                byte[] bNum = readPortBytes(100,2);
                packet.setNumber(bNum);
                if (packet.getLengthData() < 0) {
                    writePortBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                    throw new ValidationException("Length data not correct");
                }
                // For a zero-length packet no data is read and data is left unset, which
                // receiveExchange treats as an empty array.
                if (packet.getLengthData() > 0) {
                    byte[] bData = readPortBytes(addOffset(packet.getLengthData()),packet.getLengthData());
                    packet.setData(bData);
                }
                byte[] bC16 = readPortBytes(100,2);
                packet.setCrc16(bC16);
                // On a CRC mismatch a NAK is sent first so the sender can retry, and the covered
                // bytes and both checksum values go to the log.
                if (!packet.isCorrectCrc16()) {
                    writePortBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                    log("Packet CRC bytes = " + Base64Codec.encode(packet.toBytesForCRC()) + "(" + packet.crc16 + ", " + Crc16.checksum(packet.toBytesForCRC()) +")");
                    throw new ValidationException("CRC16 not correct(" + packet.crc16 + ", " + Crc16.checksum(packet.toBytesForCRC()) + ")");
                }
                return packet;
            }
            throw new ValidationException("Bad bytes");
        }

        /**
         * Opens the port on demand. When opening fails it sleeps 3 seconds before rethrowing, so
         * the worker loops that call this do not spin on a missing device. A short read counts as
         * a failure just like no read.
         */
        protected byte[] readPortBytes(int timeout, int size) throws ValidationException {
            if (!port.isOpen()) {
                try {
                    port.open();
                } catch (ValidationException e) {
                    sleep(3000);
                    throw e;
                }
            }
            byte[] data = port.read(timeout,size);
            if (data == null || data.length < size) {
                throw new ValidationException("Not receive bytes (" + timeout + ", " + size + ")");
            }
            log("Read from port: " + Base64Codec.encode(data));
            return data;
        }

        protected void writePortBytes(byte[] data) throws ValidationException {
            if (!port.isOpen()) {
                try {
                    port.open();
                } catch (ValidationException e) {
                    sleep(3000);
                    throw e;
                }
            }
            log("Write to port: " + Base64Codec.encode(data));
            port.write(data);
        }

        /**
         * Returns everything after the first blank line written as CRLF CRLF, or an empty array
         * when there is none; e.g. the text "POST / HTTP/1.1\nContent-Length: 2\r\n\r\nok" gives
         * "ok". The body passes through a UTF-8 string, so it is handled as text.
         */
        protected byte[] extractHttpBody(byte[] data) {
            String response = new String(data, StandardCharsets.UTF_8);
            int bodyIndex = response.indexOf("\r\n\r\n");
            if (bodyIndex != -1) {
                String body = response.substring(bodyIndex + 4);
                return body.getBytes(StandardCharsets.UTF_8);
            }
            return new byte[0];
        }

        protected byte[] buildHttpResponse(byte[] data) {
            // Header lines end with a bare newline, but the last one ends with CRLF CRLF, which is
            // the separator extractHttpBody looks for. Content-Length is the byte count of data.
            return String.format(
                    "HTTP/1.1 200 OK\n" +
                    "Access-Control-Allow-Origin: *\n" +
                    "Access-Control-Allow-Methods: POST, GET, OPTIONS, DELETE, PUT\n" +
                    "Access-Control-Allow-Headers: Access-Control-Allow-Headers, Origin," +
                    "Accept, X-Requested-With, Content-Type, Access-Control-Request-Method, Access-Control-Request-Headers\n" +
                    "Server: MyWebServer\n" +
                    "Connection: keep-alive\n" +
                    "Content-Type: text/xml; charset=utf-8\n" +
                    "Content-Length: %d\r\n\r\n%s",
                    data.length, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }

        protected byte[] buildHttpRequest(byte[] data) {
            // Same framing as buildHttpResponse: the body follows CRLF CRLF, and Content-Length is
            // the byte count of data.
            return String.format(
                    "POST / HTTP/1.1\n" +
                    "Accept: */*\n" +
                    "Content-Type: text/xml; charset=utf-8\n" +
                    "Content-Length: %d\r\n\r\n%s",
                    data.length, new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }

        /**
         * Interruption is caught and printed, so interrupting a worker does not end it; the
         * workers stop through their stopped and worker fields.
         */
        protected void sleep(int ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A sent exchange waiting for its reply; the clock starts at construction, which
     * QueuedUsbTransport.run reaches only after sendExchange has finished.
     */
    static class PendingRequest {
        byte[] data;
        private int timeoutMs;
        private long startTime = 0;
        private ResponseCallback callback;

        public PendingRequest(byte[] data, int timeoutMs, ResponseCallback callback) {
            this.data = data;
            this.timeoutMs = timeoutMs;
            this.callback = callback;
            startTime = System.currentTimeMillis();
        }

        public PendingRequest(ExchangeRequest exchangeRequest) {
            // Here data holds the exchange id, not the payload.
            this.data = exchangeRequest.id;
            this.timeoutMs = exchangeRequest.timeoutMs;
            this.callback = exchangeRequest.callback;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * E.g. timeoutMs 5000 built at time t is expired from t + 5001 ms onward.
         */
        public boolean isExpired() {
            return (System.currentTimeMillis() - startTime > timeoutMs);
        }

        public ResponseCallback getCallback() {
            return callback;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    /**
     * Answering side: one worker thread receives exchanges, passes them to the listener, and sends
     * back the response handed in through send().
     */
    static class UsbTransport extends BaseTransport implements Transport, Runnable {

        private final String logTag = UsbTransport.class.getName();
        /**
         * Written by send() from another thread and read by the worker, hence volatile.
         */
        private volatile byte[] pendingResponse = null;
        volatile Thread worker = null;
        private volatile boolean stopped = false;
        DataListener callback;

        public UsbTransport(Channel port) {
            super(port);
            setTag(logTag);
        }

        @Override
        public TransportType getType() {
            return TransportType.USB;
        }

        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] body, long timeoutMs) throws VerificationException {
            // not reacted
            return new byte[0];
        }

        @Override
        public void send(Context context, byte[] response) {
            // store the response to be sent back by the worker
            pendingResponse = response;
        }

        /**
         * Registers the listener and starts the worker only if none is running; calling it again
         * just swaps the listener. It returns null, and the data reaches the caller through
         * DataListener.onData.
         */
        @Override
        public byte[] receive(Context context, DataListener callback) {
            super.setContext(context);
            // receive data from the USB
            try {
                port.open();
            } catch (ValidationException e) {
                log("Error open port: " + e.getMessage());
            }
            stopped = false;
            this.callback = callback;
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }
            return null;
        }

        /**
         * Clearing worker lets run exit at its next loop check, after the current receive or
         * response wait ends; the thread is not joined, and a later receive starts a fresh one.
         */
        @Override
        public void stop() {
            // stop the USB receiver
            stopped = true;
            worker = null;
            try {
                port.close();
            } catch (ValidationException e) {
                log("Error close port: " + e.getMessage());
            }
        }

        @Override
        public void run() {
            // Checking worker as well lets an old thread exit when a new one has replaced it.
            while (!stopped && worker == Thread.currentThread()) {
                try {
                    ExchangeResult data = receiveExchange(500);
                    if (data == null) continue;
                    if (callback != null) {
                        try {
                            log(new String(data.data, StandardCharsets.UTF_8));
                            // Cleared before the listener runs, so a late response from the
                            // previous exchange is not sent for this one, and a listener that
                            // calls send() straight away still counts.
                            pendingResponse = null;
                            callback.onData(extractHttpBody(data.data));
                            // wait for the response, up to 60 seconds, polling every 50 milliseconds
                            byte[] response = null;
                            // 1200 polls of 50 ms make a 60-second limit; with no response nothing
                            // is sent back and the requester runs into its own timeout.
                            for (int i = 0; ; i++) {
                                response = pendingResponse;
                                if (response != null || i >= 1200) {
                                    break;
                                }
                                sleep(50);
                            }
                            if (response != null) {
                                // The reply reuses the incoming exchange id so the requester can
                                // match it; sendExchange does not read the 12000 ms field, it uses
                                // its per-packet timings.
                                sendExchange(new ExchangeRequest(data.id, buildHttpResponse(response), 12000, null));
                                pendingResponse = null;
                            }
                        } catch (ValidationException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (ValidationException e) {
                    e.printStackTrace();
                } catch (StateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called on the worker thread that sends the requests and reads the replies.
     */
    public interface ResponseCallback {
        void onResponse(byte[] response);
        void onError();
    }

    /**
     * Asking side: callers of exchange() queue requests, and one worker thread sends them, reads
     * replies, and completes callbacks.
     */
    static class QueuedUsbTransport extends BaseTransport implements Transport, Runnable {
        /**
         * Queued requests not yet sent, keyed by Base64 of the id. Caller threads and the worker
         * both touch this map, so every access synchronizes on it; activeRequests is touched only
         * by the worker.
         */
        HashMap<String, ExchangeRequest> pendingExchanges = new HashMap<>();
        HashMap<String, PendingRequest> activeRequests = new HashMap<>();
        private final String logTag = QueuedUsbTransport.class.getName();

        /**
         * Copy of the latest outcome written by the callbacks; exchange reads its own
         * AtomicReference instead.
         */
        private byte[] response;
        boolean responseReceived;

        volatile Thread worker = null;
        private volatile boolean stopped = false;

        public QueuedUsbTransport(Channel port) {
            super(port);
            this.responseReceived = false;
            setTag(logTag);
        }

        /**
         * Starts a thread when none exists or the previous one has died, and resets stopped so the
         * new loop runs.
         */
        private void startWorker() {
            if (worker == null || !worker.isAlive()) {
                stopped = false;
                worker = new Thread(this);
                worker.start();
            }
        }

        private void stopWorker() {
            // stop the USB receiver
            if (worker != null) {
                stopped = true;
                worker = null;
            }
        }

        /**
         * Fails each request whose reply window has passed, removing it through the iterator so
         * the map is not changed behind the loop.
         */
        private void expireRequests() {
            Iterator<PendingRequest> iterator = activeRequests.values().iterator();
            while (iterator.hasNext()) {
                PendingRequest active = iterator.next();
                if (active.isExpired()) {
                    active.getCallback().onError();
                    iterator.remove();
                }
            }
        }

        /**
         * A random UUID supplies the 16-byte exchange id; the payload is wrapped in an HTTP POST
         * here, before it is queued.
         */
        private void enqueueExchange(byte[] requestData, int timeout, ResponseCallback callback) {
            byte[] id = UuidCodec.toBytes(UUID.randomUUID());
            synchronized (pendingExchanges) {
                pendingExchanges.put(Base64Codec.encode(id), new ExchangeRequest(id, buildHttpRequest(requestData), timeout, callback));
            }
        }

        /**
         * Matches by callback identity and returns true only while the request is still unsent,
         * which tells exchange whether the worker has already taken it.
         */
        private boolean dequeue(ResponseCallback callback) {
            synchronized (pendingExchanges) {
                Iterator<ExchangeRequest> iterator = pendingExchanges.values().iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().callback == callback) {
                        iterator.remove();
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public TransportType getType() {
            return TransportType.USB;
        }

        @Nullable
        @Override
        public byte[] exchange(Context context, byte[] request, long timeoutMs) throws VerificationException {
            super.setContext(context);
            startWorker();
            responseReceived = false;
            final AtomicReference<byte[]> result = new AtomicReference<>();
            final AtomicBoolean received = new AtomicBoolean(false);
            // add exchangeRequest
            final ResponseCallback callback = new ResponseCallback() {
                        @Override
                        public void onResponse(byte[] response) {
                            QueuedUsbTransport.this.response = response;
                            result.set(response);
                            responseReceived = true;
                            received.set(true);
                        }

                        @Override
                        public void onError() {
                            QueuedUsbTransport.this.response = null;
                            result.set(null);
                            responseReceived = true;
                            received.set(true);
                        }
                    };
            enqueueExchange(request, (int) timeoutMs, callback);
            long start = System.currentTimeMillis();
            while (!received.get()) {
                // A request still unsent when the timeout has passed, or when the worker stops, is withdrawn.
                if ((stopped || System.currentTimeMillis() - start > timeoutMs) && (dequeue(callback) || stopped)) {
                    throw new VerificationException();
                }
                sleep(300);
            }
            byte[] response = result.get();
            // A null result means onError ran, which is reported as a verification failure.
            if (response != null) {
                return response;
            } else {
                throw new VerificationException();
            }
        }

        @Override
        public void send(Context context, byte[] response) {
            // do nothing
        }

        /**
         * This side only asks, so there is nothing to receive; it returns an empty array.
         */
        @Override
        public byte[] receive(Context context, DataListener callback) {
            // do nothing
            return new byte[0];
        }

        @Override
        public void stop() {
            // stop the USB receiver
            stopWorker();
            try {
                port.close();
            } catch (ValidationException e) {
                log("Error close port: " + e.getMessage());
            }
        }

        @Override
        public void run() {
            // The port is opened once at start; if that fails, the read and write helpers try to
            // open it again later.
            try {
                port.open();
            } catch (ValidationException e) {
                log("Error open port: " + e.getMessage());
            }
            while (!stopped && worker == Thread.currentThread()) {
                try {
                    ExchangeResult data = null;
                    // Reads only while a reply is awaited, with a short 100 ms wait so queued
                    // requests are not held up.
                    if (!activeRequests.isEmpty()) {
                        data = receiveExchange(100);
                    }
                    if (data != null) {
                        PendingRequest request;
                        // A reply whose id matches no active request is dropped.
                        request = activeRequests.get(Base64Codec.encode(data.id));
                        if (request != null) {
                            request.getCallback().onResponse(extractHttpBody(data.data));
                            activeRequests.remove(Base64Codec.encode(data.id));
                        }
                    }
                    expireRequests();
                    // The queue is copied under the lock and sent outside it, so callers adding
                    // requests are not blocked by slow sends. Each sent request moves to
                    // activeRequests, and one that fails stays queued and is tried again on the
                    // next pass until its caller withdraws it.
                    List<String> remove = new ArrayList<>();
                    List<ExchangeRequest> queued;
                    synchronized (pendingExchanges) {
                        queued = new ArrayList<>(pendingExchanges.values());
                    }
                    for (ExchangeRequest ex : queued) {
                        try {
                            sendExchange(ex);
                            activeRequests.put(Base64Codec.encode(ex.id), new PendingRequest(ex));
                            remove.add(Base64Codec.encode(ex.id));
                        } catch (ValidationException e) {
                            log("sendExchange error: " + e.getMessage());
                            continue;
                        }
                    }
                    synchronized (pendingExchanges) {
                        for (String id : remove) {
                            pendingExchanges.remove(id);
                        }
                    }
                    remove.clear();
                    // Polls faster while replies are awaited.
                    sleep(((activeRequests.isEmpty())?100 : 50));
                } catch (ValidationException e) {
                    e.printStackTrace();
                } catch (StateException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
