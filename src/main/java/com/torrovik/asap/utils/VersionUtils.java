package com.torrovik.asap.utils;

/**
 * Dotted version strings ("0.2.6") and the "protocol:server" version token.
 */
public final class VersionUtils {

    private VersionUtils() {}

    /**
     * Compares part by part as numbers; a missing part counts as 0, so "0.2" equals "0.2.0".
     * Returns a negative value, zero or a positive value as a is below, equal to or above b.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parsePart(pa[i]) : 0;
            int vb = i < pb.length ? parsePart(pb[i]) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean containsString(String[] values, String value) {
        for (String v : values) {
            if (v.equals(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The part of the token before the first ':', or the whole token when it has none.
     */
    public static String beforeColon(String token) {
        int idx = token.indexOf(':');
        return idx < 0 ? token : token.substring(0, idx);
    }
}
