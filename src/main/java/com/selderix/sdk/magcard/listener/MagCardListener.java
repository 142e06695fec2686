package com.selderix.sdk.magcard.listener;

import android.os.Bundle;

/**
 * Outcome of a magnetic card search: the track bundle (TRACK1/2/3, PAN, EXPIRED_DATE,
 * SERVICE_CODE), an error code with its message, or the end of the search time.
 */
public interface MagCardListener {
    void onSuccess(Bundle bundle);

    void onError(int error, String message);

    void onTimeout();
}
