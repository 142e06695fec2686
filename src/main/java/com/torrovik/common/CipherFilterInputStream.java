/*
 * Runs bytes read from a wrapped stream through a Bouncy Castle buffered block cipher or stream
 * cipher. Every read method serves bytes from outBuffer between outPos and outLen, calling fill
 * when they meet. fill reads into inBuffer, runs the cipher into outBuffer and resets both
 * positions. At end of input, doFinal runs once to flush any held partial block.
 */
package com.torrovik.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.StreamCipher;

public class CipherFilterInputStream extends FilterInputStream {

    /**
     * The default buffer size in bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024 * 64;

    private static final int BUFFER_SIZE = DEFAULT_BUFFER_SIZE;
    private BufferedBlockCipher blockCipher;
    private StreamCipher streamCipher;
    private byte[] inBuffer;
    private byte[] outBuffer;
    /**
     * outPos and outLen bound the unread processed bytes; when equal, the next read calls fill.
     */
    private int outPos;
    private int outLen;
    /**
     * Set after end of input is handled, so doFinal is not called a second time.
     */
    private boolean finished;

    public CipherFilterInputStream(InputStream in, BufferedBlockCipher cipher) {
        super(in);
        blockCipher = cipher;
        // getOutputSize for a full input buffer sizes outBuffer so one processBytes call fits.
        outBuffer = new byte[cipher.getOutputSize(BUFFER_SIZE)];
        inBuffer = new byte[BUFFER_SIZE];
    }

    public CipherFilterInputStream(InputStream in, StreamCipher cipher) {
        super(in);
        streamCipher = cipher;
        outBuffer = new byte[BUFFER_SIZE];
        inBuffer = new byte[BUFFER_SIZE];
    }

    /**
     * fill the internal buffer from the underlying input stream and
     * return the number of processed bytes available in the output buffer.
     */
    private int fill() throws IOException {
        // Raised to 1 so the read below blocks for at least one byte; a zero-length read returns 0
        // and would never reach end of stream.
        int available = super.available();
        if (available <= 0) {
            available = 1;
        }

        int read;
        if (available > inBuffer.length) {
            read = super.read(inBuffer, 0, inBuffer.length);
        } else {
            read = super.read(inBuffer, 0, available);
        }

        // The wrapped stream ended: a block cipher emits pending output through doFinal, a stream
        // cipher has none, and -1 is returned when nothing is left.
        if (read < 0) {
            if (finished) {
                return -1;
            }

            try {
                if (blockCipher != null) {
                    outLen = blockCipher.doFinal(outBuffer, 0);
                } else {
                    outLen = 0;
                }
            } catch (Exception e) {
                throw new IOException("error processing stream: " + e.toString());
            }
            outPos = 0;

            finished = true;
            if (outLen == 0) {
                return -1;
            }

            return outLen;
        }

        outPos = 0;

        try {
            if (blockCipher != null) {
                outLen = blockCipher.processBytes(inBuffer, 0, read, outBuffer, 0);
            } else {
                streamCipher.processBytes(inBuffer, 0, read, outBuffer, 0);
                outLen = read;
            }

        } catch (Exception e) {
            throw new IOException("error processing stream: " + e.toString());
        }

        // A block cipher may hold input that does not fill a block and return 0 bytes, so fill
        // reads again until output appears or input ends.
        if (outLen == 0) {
            return fill();
        }

        return outLen;
    }

    @Override
    public int read() throws IOException {
        if (outPos == outLen) {
            if (fill() < 0) {
                return -1;
            }
        }

        // Masking maps the signed byte to 0–255, so 0xFF returns 255 rather than -1, the
        // end-of-stream signal.
        return outBuffer[outPos++] & 0xff;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (outPos == outLen) {
            if (fill() < 0) {
                return -1;
            }
        }

        // Serves only what is buffered without refilling, so with 10 buffered and len 64 it copies
        // and returns 10.
        if (len > (outLen - outPos)) {
            System.arraycopy(outBuffer, outPos, b, off, outLen - outPos);

            int gained = outLen - outPos;

            outPos = outLen;

            return gained;
        } else {
            System.arraycopy(outBuffer, outPos, b, off, len);

            outPos += len;

            return len;
        }
    }

    @Override
    public long skip(long n) throws IOException {
        if (n <= 0) {
            return 0;
        }

        // Skips only processed bytes and never reads the wrapped stream, so it returns 0 when the
        // buffer is drained.
        int available = outLen - outPos;

        if (n > available) {
            outPos = outLen;

            return available;
        }

        outPos += (int) n;

        return (int) n;
    }

    @Override
    public int available() throws IOException {
        return outLen - outPos;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}
