/*
 * Reacts to the face service process dying by dropping the detector's service reference, reached
 * through the connection it was built with.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import android.os.IBinder;

import com.dorvovan.common.Logger2;

class BinderDeathRecipient implements IBinder.DeathRecipient {

    final FaceServiceConnection connection;

    BinderDeathRecipient(FaceServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void binderDied() {
        Logger2.debug("set mCameraDecode = null");
        // With service null, detect returns -1 and getVersion returns null until the service
        // connects again.
        connection.detector.service = null;
    }
}
