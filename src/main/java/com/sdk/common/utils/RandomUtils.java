package com.sdk.common.utils;

import java.security.SecureRandom;

public class RandomUtils {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
