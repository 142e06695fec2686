package com.mf.mpos.pub;

import java.io.IOException;

/**
 * The firmware image an update sends in chunks: its total size, a read like InputStream.read, and
 * the progress after each chunk.
 */
public interface FirmwareSource {
    int getTotalSize() throws IOException;

    void onProgress(int total, int current);

    int read(byte[] buffer, int offset, int length) throws IOException;
}
