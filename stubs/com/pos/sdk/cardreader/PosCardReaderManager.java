// Stand-in for the P2000L vendor SDK's card reader manager: one reader of each kind per terminal.
package com.pos.sdk.cardreader;

import android.content.Context;

public class PosCardReaderManager {
    private static PosCardReaderManager instance;

    private final PosIccCardReader iccCardReader = new PosIccCardReader();
    private final PosPiccCardReader piccCardReader = new PosPiccCardReader();
    private final PosMagCardReader magCardReader = new PosMagCardReader();

    public static synchronized PosCardReaderManager getDefault(Context context) {
        if (instance == null) {
            instance = new PosCardReaderManager();
        }
        return instance;
    }

    public PosIccCardReader getIccCardReader() {
        return iccCardReader;
    }

    public PosPiccCardReader getPiccCardReader() {
        return piccCardReader;
    }

    public PosMagCardReader getMagCardReader() {
        return magCardReader;
    }
}
