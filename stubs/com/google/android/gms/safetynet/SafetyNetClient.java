// Stand-in for the Play services SafetyNet client. Attestation needs Google Play services on the
// device, which this build has none of, so every request fails as the real client does when the
// services are missing: with an ApiException carrying status API_NOT_CONNECTED (17).
package com.google.android.gms.safetynet;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    public static final int API_NOT_CONNECTED = 17;

    SafetyNetClient(Activity activity) {
    }

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Task.failed(new ApiException(API_NOT_CONNECTED, "Google Play services are not available"));
    }
}
