/*
 * Sends one SafetyNet attestation with a fixed 16-byte nonce and the API key literal below, and
 * only logs the outcome. Unlike SafetyNetAttestor, it keeps no result, reads no key from meta-data
 * and offers no getter, so nothing in these files can read what it got back.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.app.Activity;

import com.torrovik.utils.logger.Logger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;

public class SafetyNetProbe {
    private static final String TAG =
            "com.sdk.common.rkl.onboarding.tap2phone.m";

    public void attest(Activity activity) {
        String apiKey = "YOUR_SAFETYNET_API_KEY";
        // Логика запроса аттестации SafetyNet API.

        SafetyNetClient client = SafetyNet.getClient(activity);

        // The call returns at once; success and failure are reported only through the
        // activity-bound listeners below, which log the JWS or the error code and message.
        Task<SafetyNetApi.AttestationResponse> task = client.attest(new byte[16], apiKey);
        task
                .addOnSuccessListener(
                        activity,
                        response -> {
                            Logger.instance().d(TAG, "Result: " + response.getJwsResult());
                        }
                )
                .addOnFailureListener(
                        activity,
                        e -> {
                            if (e instanceof ApiException) {
                                // An error with the Google Play Services API contains some
                                // additional details.
                                ApiException apiException = (ApiException) e;

                                Logger.instance().d(TAG, "Code: " + apiException.getStatusCode());
                                Logger.instance().d(TAG, "Error: " + apiException.getMessage());
                            } else {
                                // A different, unknown type of error occurred.
                                Logger.instance().d(TAG, "Error: " + e.getMessage());
                            }
                        });
    }
}
