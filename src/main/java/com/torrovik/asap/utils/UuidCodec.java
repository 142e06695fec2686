package com.torrovik.asap.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * The 16 bytes of a UUID, most significant half first.
 */
public final class UuidCodec {

    private UuidCodec() {}

    public static byte[] toBytes(UUID uuid) {
        return ByteBuffer.allocate(16)
                .putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits())
                .array();
    }
}
