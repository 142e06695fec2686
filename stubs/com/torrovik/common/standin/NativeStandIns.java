/*
 * Stand-in for the tap2phone terminal's native libraries (native3, native4, native5, not in the tree,
 * not served by a registry), as Robolectric shadows of the classes that load and call them: the
 * loader has nothing to load, native5 gives fresh nonces and keeps the tokens written to it.
 */
package com.torrovik.common.standin;

import com.sdk.common.services.aria.NativeAriaBridge;
import com.torrovik.common.NativeBridge;
import com.torrovik.common.NativeLibraryLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * The tokens the HAL writes to native code are kept as written (index, value), not interpreted.
 */
public final class NativeStandIns {
    static final List<int[]> tokens = new ArrayList<>();

    private NativeStandIns() {
    }

    /** The libraries are these Java stand-ins, so there is nothing to load. */
    @Implements(NativeLibraryLoader.class)
    public static class Loader {
        @Implementation
        protected void loadLibraries() {
        }
    }

    /** native5's configuration and token entry. */
    @Implements(NativeAriaBridge.class)
    public static class AriaBridge {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected void configure(int configurationId, byte value) {
            synchronized (tokens) {
                tokens.add(new int[]{configurationId, value});
            }
        }
    }

    /** native5's nonce and token entry of the common bridge. */
    @Implements(NativeBridge.class)
    public static class Bridge {
        @Implementation
        protected static void __staticInitializer__() {
        }

        /** A fresh 16-byte nonce on each call. */
        @Implementation
        protected byte[] readBytes() {
            byte[] nonce = new byte[16];
            new SecureRandom().nextBytes(nonce);
            return nonce;
        }

        @Implementation
        protected void writeByte(int index, byte b) {
            synchronized (tokens) {
                tokens.add(new int[]{index, b});
            }
        }
    }
}
