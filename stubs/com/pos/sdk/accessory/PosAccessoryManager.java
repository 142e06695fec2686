// Stand-in for the P2000L vendor SDK's accessory manager: the terminal's version strings.
package com.pos.sdk.accessory;

import java.util.HashMap;
import java.util.Map;

/**
 * getVersion takes the vendor's version kind (1 SDK, 2 baseband, 4 hardware, 9 kernel...); a kind
 * the terminal does not report gives null.
 */
public class PosAccessoryManager {
    private static final PosAccessoryManager instance = new PosAccessoryManager();

    private final Map<Integer, String> versions = new HashMap<>();

    public static PosAccessoryManager getDefault() {
        return instance;
    }

    public synchronized void setVersion(int kind, String version) {
        versions.put(kind, version);
    }

    public synchronized String getVersion(int kind) {
        return versions.get(kind);
    }
}
