// Stand-in for the image-algorithm scanner library's camera capture dialog (not in the tree, not
// served by a registry). It is a plain dialog holding the scan settings and the callback; the
// library's camera capture and decoding are not here, so it never reports a decode; a cancel is
// handled by the caller's own cancel listener.
package com.imagealgorithm.client;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CaptureDialog extends Dialog {
    public interface DecodeCallback {
        void onDecodeComplete(int result, String codeValue);
    }

    private final DecodeCallback callback;
    private final Bundle settings;

    public CaptureDialog(Context context, DecodeCallback callback, Bundle settings) {
        super(context);
        this.callback = callback;
        this.settings = settings;
    }
}
