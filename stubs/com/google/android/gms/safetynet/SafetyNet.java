// Stand-in for the Play services SafetyNet entry point (the registry does not serve the library):
// hands out the client that the attestation goes through.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient(activity);
    }
}
