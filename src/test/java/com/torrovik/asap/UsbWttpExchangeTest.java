package com.torrovik.asap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.torrovik.asap.protocol.wttp.WTTPPacket;

import app.crypto.errors.ValidationException;
import app.crypto.errors.VerificationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The USB/serial transport: the ECR side (queued client) and the terminal side exchange an ASAP
 * message as WTTP frames over a serial line, here a pair of in-memory byte pipes.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbWttpExchangeTest {

    /** One end of a serial line: reads what the other end wrote. */
    static class LineEnd implements Channel {
        final LinkedBlockingQueue<Byte> in;
        final LinkedBlockingQueue<Byte> out;
        final LineEnd peer;
        boolean open;

        LineEnd(LinkedBlockingQueue<Byte> in, LinkedBlockingQueue<Byte> out, LineEnd peer) {
            this.in = in;
            this.out = out;
            this.peer = peer != null ? peer : new LineEnd(out, in, this);
        }

        @Override public Channel getClient() { return this; }
        @Override public Channel getServer() { return peer; }
        @Override public void open() { open = true; }
        @Override public void close() { open = false; }
        @Override public boolean isOpen() { return open; }

        @Override
        public byte[] read(int timeout, int size) throws ValidationException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            long end = System.currentTimeMillis() + timeout;
            try {
                while (bytes.size() < size) {
                    Byte b = in.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                    if (b == null) break;
                    bytes.write(b);
                }
            } catch (InterruptedException e) {
                throw new ValidationException("interrupted");
            }
            return bytes.toByteArray();
        }

        @Override
        public void write(byte[] data) {
            for (byte b : data) out.add(b);
        }
    }

    @Test
    public void multiFrameRequestReachesTheTerminalAndItsReplyReturns() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LineEnd ecr = new LineEnd(new LinkedBlockingQueue<>(), new LinkedBlockingQueue<>(), null);
        Transport terminal = ExchangeProvider.getUsbTransport(ecr.getServer());
        Transport client = ExchangeProvider.getQueuedTransport(ecr.getClient());
        StringBuilder received = new StringBuilder();
        terminal.receive(context, data -> {
            received.append(new String(data, StandardCharsets.UTF_8));
            terminal.send(context, ("<RSP>" + data.length + "</RSP>").getBytes(StandardCharsets.UTF_8));
        });

        StringBuilder request = new StringBuilder("<REQ>");
        while (request.length() < 2500) request.append("<FLD code=\"0\">1250</FLD>");
        request.append("</REQ>");
        try {
            byte[] reply = client.exchange(context, request.toString().getBytes(StandardCharsets.UTF_8), 10000);
            assertEquals(request.toString(), received.toString());
            assertEquals("<RSP>" + request.length() + "</RSP>", new String(reply, StandardCharsets.UTF_8));
        } finally {
            client.stop();
            terminal.stop();
        }
    }

    @Test
    public void anExchangeNobodyAnswersEndsAtItsTimeout() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LineEnd ecr = new LineEnd(new LinkedBlockingQueue<>(), new LinkedBlockingQueue<>(), null);
        Transport client = ExchangeProvider.getQueuedTransport(ecr.getClient());
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            caller.submit(() -> client.exchange(context, "<REQ/>".getBytes(StandardCharsets.UTF_8), 1000))
                    .get(30, TimeUnit.SECONDS);
            fail("an exchange nobody answered returned");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof VerificationException);
        } finally {
            client.stop();
            caller.shutdownNow();
        }
    }

    @Test
    public void framesAreSplitAt1024BytesAndACorruptedCrcIsDetected() throws Exception {
        byte[] id = new byte[16];
        id[0] = 7;
        List<WTTPPacket> packets = WTTPPacket.getListPacket(new byte[2100], id);
        // packet 0 carries the total length, then 1024 + 1024 + 52 bytes of data
        assertEquals(4, packets.size());
        assertEquals(1024, packets.get(1).getLengthData());
        assertEquals(52, packets.get(3).getLengthData());

        LineEnd line = new LineEnd(new LinkedBlockingQueue<>(), new LinkedBlockingQueue<>(), null);
        ExchangeProvider.BaseTransport reader = new ExchangeProvider.BaseTransport(line.getServer());
        byte[] frame = packets.get(1).toBytes();
        line.write(frame);
        assertTrue(reader.readPacket(500).isCorrectCrc16());

        frame[frame.length - 1] ^= 0x01;
        line.write(frame);
        try {
            reader.readPacket(500);
            assertFalse("a corrupted frame was accepted", true);
        } catch (ValidationException expected) {
            // the reader answers a bad frame with NAK and the frame id
            byte[] nak = line.read(100, 18);
            assertEquals(WTTPPacket.NAK, nak[0]);
            assertArrayEquals(id, java.util.Arrays.copyOfRange(nak, 2, 18));
        }
    }
}
