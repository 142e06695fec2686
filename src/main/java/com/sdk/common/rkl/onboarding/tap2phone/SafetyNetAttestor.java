/*
 * Requests a SafetyNet attestation for one nonce and keeps the JWS from a successful response in a
 * field that callers poll through getJwsResult. attest reads the API key from the app's manifest
 * meta-data, starts the request and returns at once. The result field stays null until the success
 * listener runs, and a failure only logs, so in that case it stays null for good.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.torrovik.utils.logger.Logger;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.Task;

public class SafetyNetAttestor {
    private String nonce;

    private static final String TAG =
            "com.sdk.common.rkl.onboarding.tap2phone.l";

    /**
     * Written by the success listener and read by the polling thread; null means no successful
     * result yet.
     */
    private String jwsResult;

    public SafetyNetAttestor(String nonce) {
        this.nonce = nonce;
    }

    public void attest(Activity activity) {
        // If the package lookup fails or the meta-data has no SNKey entry, the request goes ahead
        // with a null key.
        String apiKey = null;

        // ключ SafetyNet берётся из meta-data приложения
        try {
            ApplicationInfo ai = activity.getPackageManager()
                    .getApplicationInfo(
                            activity.getPackageName(),
                            PackageManager.GET_META_DATA
                    );
            Bundle bundle = ai.metaData;
            if (bundle != null) {
                apiKey = bundle.getString("SNKey");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SafetyNetClient client = SafetyNet.getClient(activity);

        // The nonce string is turned into bytes with the platform default charset, which is UTF-8
        // on Android.
        Task<SafetyNetApi.AttestationResponse> task = client.attest(nonce.getBytes(), apiKey);
        // Binding both listeners to the activity means Play services drops them when the activity
        // stops, so a result arriving after that is never stored.
        task
                .addOnSuccessListener(
                        activity,
                        response -> {
                            jwsResult = response.getJwsResult();
                            Logger.instance().d(TAG, "Result: " + jwsResult);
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

    public String getJwsResult() {
        return jwsResult;
    }
}
